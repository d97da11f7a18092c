/*
 * Holds the shared receiver settings, with fixed defaults. Setters store values as given, with no
 * range checks. The static copy method moves every setting between any two ISrsConfiguration
 * implementations through their accessors, so one generation's configuration can take over the
 * shared part of another's.
 */
package zalritia.dm.receivers;

/**
 * Receiver settings shared by every receiver generation.
 */
public class SrsConfiguration implements ISrsConfiguration {
    /**
     * These are the defaults a new instance starts with. The minimum-polled limit is off at 0, the
     * channel is 0, the power level is 3 and power is on, and join settings are automatic. There
     * are 32 time slots and a join performance of 32, one polling cycle between full-roster joins
     * both with and without a question, and the three answer options are off.
     */
    private boolean allowMinimumKeypadsPolled = false;
    private int minimumKeypadsPolled = 0;
    private int baseChannel = 0;
    private int powerLevel = 3;
    private boolean powerOn = true;
    private boolean autoJoinSettings = true;
    private int numberOfTimeSlotsForAsynchronousJoinRequests = 32;
    private int joinMessagingPerformance = 32;
    private int pollingCyclesBetweenSendingFullRosterJoinQuestion = 1;
    private int pollingCyclesBetweenSendingFullRosterJoinNoQuestion = 1;
    private boolean showCorrectAnswer = false;
    private boolean maskResponse = false;
    private boolean autoSendResponse = false;

    /**
     * Copies every shared setting from source to target.
     */
    public static void copy(ISrsConfiguration target, ISrsConfiguration source) {
        // Copies in declaration order through the interface, so target and source may be different
        // implementations. A null argument throws NullPointerException at the first call. A setter
        // that throws leaves the settings before it already copied.
        target.setAllowMinimumKeypadsPolled(source.allowMinimumKeypadsPolled());
        target.setMinimumKeypadsPolled(source.getMinimumKeypadsPolled());
        target.setBaseChannel(source.getBaseChannel());
        target.setPowerLevel(source.getPowerLevel());
        target.setPowerOn(source.isPowerOn());
        target.setAutoJoinSettings(source.isAutoJoinSettings());
        // Each getter must feed its own setter. A swapped pair of these long names would still
        // compile and would copy silently into the wrong setting.
        target.setNumberOfTimeSlotsForAsynchronousJoinRequests(source.getNumberOfTimeSlotsForAsynchronousJoinRequests());
        target.setJoinMessagingPerformance(source.getJoinMessagingPerformance());
        target.setPollingCyclesBetweenSendingFullRosterJoinQuestion(source.getPollingCyclesBetweenSendingFullRosterJoinQuestion());
        target.setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(source.getPollingCyclesBetweenSendingFullRosterJoinNoQuestion());
        target.setShowCorrectAnswer(source.isShowCorrectAnswer());
        target.setMaskResponse(source.isMaskResponse());
        target.setAutoSendResponse(source.isAutoSendResponse());
    }

    /**
     * Named without get or is, unlike the other getters; copy reads it by this name.
     */
    public boolean allowMinimumKeypadsPolled() {
        return allowMinimumKeypadsPolled;
    }

    public void setAllowMinimumKeypadsPolled(boolean allowMinimumKeypadsPolled) {
        this.allowMinimumKeypadsPolled = allowMinimumKeypadsPolled;
    }

    public int getMinimumKeypadsPolled() {
        return minimumKeypadsPolled;
    }

    public void setMinimumKeypadsPolled(int minimumKeypadsPolled) {
        this.minimumKeypadsPolled = minimumKeypadsPolled;
    }

    public int getBaseChannel() {
        return baseChannel;
    }

    public void setBaseChannel(int baseChannel) {
        this.baseChannel = baseChannel;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    /**
     * Stored only; nothing in this class changes the join values when it flips.
     */
    public boolean isAutoJoinSettings() {
        return autoJoinSettings;
    }

    public void setAutoJoinSettings(boolean autoJoinSettings) {
        this.autoJoinSettings = autoJoinSettings;
    }

    public int getNumberOfTimeSlotsForAsynchronousJoinRequests() {
        return numberOfTimeSlotsForAsynchronousJoinRequests;
    }

    public void setNumberOfTimeSlotsForAsynchronousJoinRequests(int numberOfTimeSlots) {
        this.numberOfTimeSlotsForAsynchronousJoinRequests = numberOfTimeSlots;
    }

    public int getJoinMessagingPerformance() {
        return joinMessagingPerformance;
    }

    public void setJoinMessagingPerformance(int joinMessagingPerformance) {
        this.joinMessagingPerformance = joinMessagingPerformance;
    }

    public int getPollingCyclesBetweenSendingFullRosterJoinQuestion() {
        return pollingCyclesBetweenSendingFullRosterJoinQuestion;
    }

    public void setPollingCyclesBetweenSendingFullRosterJoinQuestion(int pollingCycles) {
        this.pollingCyclesBetweenSendingFullRosterJoinQuestion = pollingCycles;
    }

    public int getPollingCyclesBetweenSendingFullRosterJoinNoQuestion() {
        return pollingCyclesBetweenSendingFullRosterJoinNoQuestion;
    }

    public void setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(int pollingCycles) {
        this.pollingCyclesBetweenSendingFullRosterJoinNoQuestion = pollingCycles;
    }

    public boolean isShowCorrectAnswer() {
        return showCorrectAnswer;
    }

    public void setShowCorrectAnswer(boolean showCorrectAnswer) {
        this.showCorrectAnswer = showCorrectAnswer;
    }

    public boolean isMaskResponse() {
        return maskResponse;
    }

    public void setMaskResponse(boolean maskResponse) {
        this.maskResponse = maskResponse;
    }

    public boolean isAutoSendResponse() {
        return autoSendResponse;
    }

    /**
     * This is the last setting that copy transfers. A new field here needs its own line there as
     * well.
     */
    public void setAutoSendResponse(boolean autoSendResponse) {
        this.autoSendResponse = autoSendResponse;
    }
}
