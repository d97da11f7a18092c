/*
 * Every property is a setter and getter pair, so one object can be filled in step by step and read
 * later. The flags say which question kinds, homework and messaging modes are supported, and the
 * ints cap choices, students, tests, questions, correct answers and answer lengths. Nothing here
 * sets defaults or units.
 */
package zalritia.dm.deviceapi.xml;

/**
 * The features and limits a receiver reports.
 */
public interface IReceiverCapabilities {
    void setNumericSupported(boolean isNumericSupported);

    boolean isNumericSupported();

    void setSmaSupported(boolean isSmaSupported);

    boolean isSmaSupported();

    void setSymbolicNumericSupported(boolean isSymbolicNumericSupported);

    boolean isSymbolicNumericSupported();

    void setMaxChoices(int maxChoices);

    int getMaxChoices();

    void setShouldShowChannel(boolean shouldShowChannel);

    /**
     * This getter has no is or get prefix, so JavaBeans introspection does not see it as a
     * property getter.
     */
    boolean shouldShowChannel();

    void setEssayAnswerSupported(boolean isEssayAnswerSupported);

    boolean isEssayAnswerSupported();

    void setMaxNumberOfEssayAnswerCharacters(int maxNumberOfEssayAnswerCharacters);

    int getMaxNumberOfEssayAnswerCharacters();

    /**
     * Availability sits beside the feature flags. The interface ties it to none of the other
     * values.
     */
    void setAvailable(boolean isAvailable);

    boolean isAvailable();

    void setMaxNumberOfStudents(int maxNumberOfStudents);

    int getMaxNumberOfStudents();

    /**
     * The property name is singular (MaxNumberOfTest), unlike its neighbours, and implementations
     * must use this exact spelling.
     */
    void setMaxNumberOfTest(int maxNumberOfTest);

    int getMaxNumberOfTest();

    void setMaxNumberOfQuestions(int maxNumberOfQuestions);

    int getMaxNumberOfQuestions();

    void setMaxNumberOfCorrectAnswers(int maxNumberOfCorrectAnswers);

    int getMaxNumberOfCorrectAnswers();

    void setShortAnswerSupported(boolean isShortAnswerSupported);

    boolean isShortAnswerSupported();

    void setMaxNumberOfShortAnswerCharacters(int maxNumberOfShortAnswerCharacters);

    int getMaxNumberOfShortAnswerCharacters();

    void setGlobalMessagingSupported(boolean isGlobalMessagingSupported);

    boolean isGlobalMessagingSupported();

    void setHomeworkSupported(boolean isHomeworkSupported);

    boolean isHomeworkSupported();

    void setIndividualMessagingSupported(boolean isIndividualMessagingSupported);

    boolean isIndividualMessagingSupported();
}
