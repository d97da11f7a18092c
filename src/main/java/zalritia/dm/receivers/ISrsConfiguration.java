/*
 * Declares getter and setter pairs for the receiver settings. SrsConfiguration implements them,
 * and its copy method moves every value across through this interface, so a setting added here
 * also needs a line in copy.
 */
package zalritia.dm.receivers;

/**
 * Receiver settings shared by every receiver generation.
 */
public interface ISrsConfiguration {
    /**
     * @return true when a session polls at least getMinimumKeypadsPolled() keypads
     */
    boolean allowMinimumKeypadsPolled();

    void setAllowMinimumKeypadsPolled(boolean allowMinimumKeypadsPolled);

    int getMinimumKeypadsPolled();

    void setMinimumKeypadsPolled(int minimumKeypadsPolled);

    /**
     * SrsConfiguration stores these ints exactly as given, with no range check.
     */
    int getBaseChannel();

    void setBaseChannel(int baseChannel);

    int getPowerLevel();

    void setPowerLevel(int powerLevel);

    boolean isPowerOn();

    void setPowerOn(boolean powerOn);

    /**
     * @return true when the join settings follow the number of polled keypads
     */
    boolean isAutoJoinSettings();

    void setAutoJoinSettings(boolean autoJoinSettings);

    int getNumberOfTimeSlotsForAsynchronousJoinRequests();

    void setNumberOfTimeSlotsForAsynchronousJoinRequests(int numberOfTimeSlots);

    int getJoinMessagingPerformance();

    void setJoinMessagingPerformance(int joinMessagingPerformance);

    int getPollingCyclesBetweenSendingFullRosterJoinQuestion();

    void setPollingCyclesBetweenSendingFullRosterJoinQuestion(int pollingCycles);

    int getPollingCyclesBetweenSendingFullRosterJoinNoQuestion();

    void setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(int pollingCycles);

    boolean isShowCorrectAnswer();

    void setShowCorrectAnswer(boolean showCorrectAnswer);

    boolean isMaskResponse();

    void setMaskResponse(boolean maskResponse);

    boolean isAutoSendResponse();

    void setAutoSendResponse(boolean autoSendResponse);
}
