/*
 * A read-only view of a question: its stem, ordered choices, type and answer format, plus the
 * correct answers and the scoring settings such as chances and all-correct.
 */
package zalritia.dm.deviceapi.xml;

import java.util.List;

/**
 * A question put to the keypads.
 */
public interface IQuestion {
    List<String> getCorrectAnswers();

    int getCustomKeypadMask();

    int getNumberOfChances();

    AnswerFormat getAnswerFormat();

    QuestionType getType();

    List<IQuestionChoice> getChoices();

    String getStem();

    int getId();

    boolean requiresAllCorrect();

    boolean isTemporary();
}
