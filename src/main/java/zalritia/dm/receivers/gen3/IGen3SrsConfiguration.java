/*
 * Exposes every setting that a Gen3 session's config directive carries, for the code that builds
 * that directive. setNumberOfQuestions is the only setter here, so the question count is the only
 * value this interface lets callers change after the configuration exists.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.receivers.ISrsConfiguration;

/**
 * The settings of one Gen3 polling session, as the config directive sends them.
 */
public interface IGen3SrsConfiguration extends ISrsConfiguration {
    short getNumberOfPolledKeypads();

    short getNumberOfQuestions();

    void setNumberOfQuestions(short numberOfQuestions);

    /**
     * Gen3KeypadMask already limits the mask to 24 bits.
     */
    Gen3KeypadMask getKeypadMask();

    boolean isFirmwareUpdate();

    boolean isMustAnswerCorrectBeforeChangingQuestion();

    boolean isAllowLongSMS();

    short getMaximumNumberOfAttemptsPerQuestion();

    boolean isDataDumpHomework();

    boolean isDataToDownload();

    boolean isSparkEnabled();

    boolean isPromptForUpgrade();

    boolean isDataDumpInClassAnswers();

    boolean isPingAllKeypads();

    short getAddressGreaterThan1000();

    boolean isAcceptingVotes();

    boolean isLockAllKeys();

    boolean isTlsma();

    boolean isSma();

    boolean isUseAllCharactersBeforeSending();

    boolean isUseEachCharacterOnce();

    AnswerFormat getCurrentAnswerFormat();

    boolean isMultipleTestsInSMA();

    short getNumberOfAvailableSmaTests();

    boolean isClearSmaAnswers();

    boolean isClearSmaAnswersOnPowerDown();

    String getCorrectAnswer();

    /**
     * Gen3WiFiAvoidance always supplies exactly ten channel bytes.
     */
    Gen3WiFiAvoidance getGen3WiFiAvoidance();

    short getMessagingPriority();
}
