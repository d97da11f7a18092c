/*
 * Holds the radio and session settings for one third-generation receiver session, built on the
 * shared settings of its base configuration class. The constructor fixes the polled keypad count
 * first, then copies channel, power and join settings from an existing configuration, and finally
 * takes the answer format and first correct answer from the current question. The join time slots
 * and join messaging performance are derived from that keypad count, so the count must be in place
 * before autoJoinSettings runs. Most numeric setters clamp out-of-range input into a fixed range
 * instead of rejecting it; setDataEntryType is the one that throws.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.SrsConfiguration;

public class Gen3SrsConfiguration extends SrsConfiguration implements
		IGen3SrsConfiguration {

	/**
	 * Despite the names, the smallest allowed priority value is 1 and the largest is 255;
	 * setMessagingPriority uses both as the inclusive bounds.
	 */
	private short MAX_MESSAGING_PRIORITY = 1;
	private short MIN_MESSAGING_PRIORITY = (short) 255;

	/**
	 * Starts at 1, which is also the lower clamp of setNumberOfPolledKeypads, so passing 1 to the
	 * constructor leaves this value unchanged.
	 */
	private short numberOfPolledKeypads = 1;
	private short numberOfQuestions;
	private boolean mustAnswerCorrectBeforeChangingQuestion = false;
	private short maximumNumberOfAttemptsPerQuestion;
	private boolean dataToDownload = false;
	private boolean acceptingVotes = false;
	private boolean lockAllKeys = false;
	private boolean tlsma = false;
	private boolean sma = false;
	private AnswerFormat currentAnswerFormat = AnswerFormat.LET_USER_CHOOSE_KEY_TYPE;
	private boolean clearSmaAnswers = false;
	private boolean clearSmaAnswersOnPowerDown = false;
	private boolean multipleTestsInSMA = false;
	private short numberOfAvailableSmaTests;
	private String correctAnswer = "";
	private short messagingPriority = MAX_MESSAGING_PRIORITY;
	private short addressGreaterThan1000;
	private boolean pingAllKeypads = false;
	private boolean useEachCharacterOnce = false;
	private boolean useAllCharactersBeforeSending = false;
	private boolean dataDumpInClassAnswers = false;
	private boolean dataDumpHomework = false;
	/**
	 * Stays null until setKeypadMask is called.
	 */
	private Gen3KeypadMask keypadMask;

	/**
	 * Holds -1 until a valid type is set, because the setter only stores values 0 through 3.
	 */
	private int dataEntryType = -1;
	
	private boolean firmwareUpdate = false;
	
	private boolean promptForUpgrade = false;
	
	private boolean longSMSAllow = false;
	
	private IQuestion question;

	private boolean isSparkEnabled;

	public boolean isSparkEnabled() {
		return isSparkEnabled;
	}

	public void setIsSparkEnabled(boolean isSparkEnabled) {
		this.isSparkEnabled = isSparkEnabled;
	}

	/**
	 * Starts as a fresh instance, so getGen3WiFiAvoidance returns non-null unless a caller sets
	 * null.
	 */
	private Gen3WiFiAvoidance gen3WiFiAvoidance = new Gen3WiFiAvoidance();

	public Gen3WiFiAvoidance getGen3WiFiAvoidance() {
		return gen3WiFiAvoidance;
	}

	public void setGen3WiFiAvoidance(Gen3WiFiAvoidance gen3WiFiAvoidance) {
		this.gen3WiFiAvoidance = gen3WiFiAvoidance;
	}

	public boolean isPromptForUpgrade() {
		return promptForUpgrade;
	}

	public void setPromptForUpgrade(boolean promptForUpgrade) {
		this.promptForUpgrade = promptForUpgrade;
	}

	public boolean isFirmwareUpdate() {
		return firmwareUpdate;
	}

	public void setFirmwareUpdate(boolean firmwareUpdate) {
		this.firmwareUpdate = firmwareUpdate;
	}

	public int getDataEntryType() {
		return dataEntryType;
	}

	public void setDataEntryType(int dataEntryType) {
		// Accepts only 0 through 3. Any other value throws IllegalArgumentException and leaves the
		// current value unchanged.
		if (dataEntryType < 0 || dataEntryType > 3)
			throw new IllegalArgumentException(
					"dataEntryType must be between 0-4.  Current value: "
							+ dataEntryType);

		this.dataEntryType = dataEntryType;
	}

	public Gen3SrsConfiguration(ISrsConfiguration config, short numberOfQuesitons, short numberOfPolledKeypads,
			IQuestion question) {
		this.question = question;
		// Assigned directly, so the 1000 cap applied by setNumberOfQuestions does not act on this
		// constructor argument.
		this.numberOfQuestions = numberOfQuesitons;
		// if the configuration enforces a minimum number of polled keypads,
		// raise numberOfPolledKeypads to at least that minimum
		if (config != null && config.allowMinimumKeypadsPolled()
				&& numberOfPolledKeypads < config.getMinimumKeypadsPolled())
			numberOfPolledKeypads = (short) config.getMinimumKeypadsPolled();

		// The count has to be set before the config branch below, because autoJoinSettings derives
		// its join values from numberOfPolledKeypads. For example, 350 becomes 64 time slots and a
		// join messaging performance of 128.
		setNumberOfPolledKeypads(numberOfPolledKeypads);
		if (config != null) {
			// The channel, power level and power-on values are set explicitly from config after
			// copy runs.
			copy(this, config);
			setBaseChannel(config.getBaseChannel());
			setPowerLevel(config.getPowerLevel());
			setPowerOn(config.isPowerOn());

			// With auto-join on, the join values follow the keypad count. With it off, both fall
			// back to 32.
			if (config.isAutoJoinSettings())
				autoJoinSettings();
			else
				resetDefaultJoinSettings();
		}

		if (question != null) {
			currentAnswerFormat = question.getAnswerFormat();
			// Only the first correct answer is kept. A null or empty list leaves correctAnswer as
			// the empty string.
			if (question.getCorrectAnswers() != null
					&& question.getCorrectAnswers().size() > 0)
				correctAnswer = question.getCorrectAnswers().get(0);
		}

	}

	public Gen3SrsConfiguration(ISrsConfiguration config, short numberOfQuestions, short numberOfPolledKeypads,
			IQuestion question, int addressGreaterThan1000) {
		this(config, numberOfQuestions, numberOfPolledKeypads, question);
		// Cast straight to short, so values outside 0..3 are kept here, unlike in
		// setAddressGreaterThan1000. For example, 5 stays 5.
		this.addressGreaterThan1000 = (short) addressGreaterThan1000;

	}

	@Override
	public short getNumberOfPolledKeypads() {
		return numberOfPolledKeypads;
	}

	public void setNumberOfPolledKeypads(short numberOfPolledKeypads) {
		// An equal value returns early. Otherwise the value is clamped to 1..1000, so 0 or a
		// negative number becomes 1 and 1500 becomes 1000.
		if (this.numberOfPolledKeypads != numberOfPolledKeypads) {

			if (numberOfPolledKeypads > 1000)
				this.numberOfPolledKeypads = 1000;
			else if (numberOfPolledKeypads < 1)
				this.numberOfPolledKeypads = 1;
			else
				this.numberOfPolledKeypads = numberOfPolledKeypads;

		}
	}

	/**
	 * Both full-roster polling intervals are set to 1 here, just as in resetDefaultJoinSettings.
	 * Only the time slots and messaging performance depend on the keypad count.
	 */
	public void autoJoinSettings() {
		updateJoinTimeSlots();
		updateJoinMessagingPerformance();

		setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(1);
		setPollingCyclesBetweenSendingFullRosterJoinQuestion(1);
	}

	public void resetDefaultJoinSettings() {
		setNumberOfTimeSlotsForAsynchronousJoinRequests(32);
		setJoinMessagingPerformance(32);
		setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(1);
		setPollingCyclesBetweenSendingFullRosterJoinQuestion(1);
	}

	private void updateJoinTimeSlots() {
		// Keypad counts from 1 to 200 give 32 slots and counts from 201 to 500 give 64. Because
		// the count is clamped to 1..1000, the final branch covers 501 to 1000 and gives 128.
		if (numberOfPolledKeypads > 0 && numberOfPolledKeypads <= 200)
			setNumberOfTimeSlotsForAsynchronousJoinRequests(32);
		else if (numberOfPolledKeypads > 200 && numberOfPolledKeypads <= 500)
			setNumberOfTimeSlotsForAsynchronousJoinRequests(64);
		else
			setNumberOfTimeSlotsForAsynchronousJoinRequests(128);
	}

	private void updateJoinMessagingPerformance() {
		// The tiers are 1–100 for 32, 101–300 for 64, 301–600 for 128, and 601–1000 for 255. For
		// example, 601 keypads give 255.
		if (numberOfPolledKeypads > 0 && numberOfPolledKeypads <= 100)
			setJoinMessagingPerformance(32);
		else if (numberOfPolledKeypads > 100 && numberOfPolledKeypads <= 300)
			setJoinMessagingPerformance(64);
		else if (numberOfPolledKeypads > 300 && numberOfPolledKeypads <= 600)
			setJoinMessagingPerformance(128);
		else
			setJoinMessagingPerformance(255);
	}

	@Override
	public short getNumberOfQuestions() {
		return numberOfQuestions;
	}

	@Override
	public void setNumberOfQuestions(short numberOfQuestions) {
		// Only the upper end is capped at 1000. Zero and negative values are stored as given.
		if (numberOfQuestions > 1000)
			this.numberOfQuestions = 1000;
		else
			this.numberOfQuestions = numberOfQuestions;
	}

	public void setMustAnswerCorrectBeforeChangingQuestion(
			boolean mustAnswerCorrectBeforeChangingQuestion) {
		this.mustAnswerCorrectBeforeChangingQuestion = mustAnswerCorrectBeforeChangingQuestion;
	}

	public boolean isMustAnswerCorrectBeforeChangingQuestion() {
		return mustAnswerCorrectBeforeChangingQuestion;
	}

	public void setMaximumNumberOfAttemptsPerQuestion(
			short maximumNumberOfAttemptsPerQuestion) {
		// Clamped to 0..15. For example, 20 becomes 15 and -2 becomes 0.
		if (maximumNumberOfAttemptsPerQuestion > 15)
			this.maximumNumberOfAttemptsPerQuestion = 15;
		else if (maximumNumberOfAttemptsPerQuestion < 0)
			this.maximumNumberOfAttemptsPerQuestion = 0;
		else
			this.maximumNumberOfAttemptsPerQuestion = maximumNumberOfAttemptsPerQuestion;
	}

	public short getMaximumNumberOfAttemptsPerQuestion() {
		return maximumNumberOfAttemptsPerQuestion;
	}

	public void setDataToDownload(boolean dataToDownload) {
		this.dataToDownload = dataToDownload;
	}

	public boolean isDataToDownload() {
		return dataToDownload;
	}

	public boolean isAcceptingVotes() {
		return acceptingVotes;
	}

	public void setAcceptingVotes(boolean acceptingVotes) {
		this.acceptingVotes = acceptingVotes;
	}

	public boolean isLockAllKeys() {
		return lockAllKeys;
	}

	public void setLockAllKeys(boolean lockAllKeys) {
		this.lockAllKeys = lockAllKeys;
	}

	public boolean isTlsma() {
		return tlsma;
	}

	public void setTlsma(boolean tlsma) {
		this.tlsma = tlsma;
	}

	public boolean isSma() {
		return sma;
	}

	public void setSma(boolean sma) {
		this.sma = sma;
	}

	public AnswerFormat getCurrentAnswerFormat() {
		return currentAnswerFormat;
	}

	public void setCurrentAnswerFormat(AnswerFormat currentAnswerFormat) {
		this.currentAnswerFormat = currentAnswerFormat;
	}

	public boolean isClearSmaAnswers() {
		return clearSmaAnswers;
	}

	public void setClearSmaAnswers(boolean clearSmaAnswers) {
		this.clearSmaAnswers = clearSmaAnswers;
	}

	public boolean isClearSmaAnswersOnPowerDown() {
		return clearSmaAnswersOnPowerDown;
	}

	public void setClearSmaAnswersOnPowerDown(boolean clearSmaAnswersOnPowerDown) {
		this.clearSmaAnswersOnPowerDown = clearSmaAnswersOnPowerDown;
	}

	public boolean isMultipleTestsInSMA() {
		return multipleTestsInSMA;
	}

	public void setMultipleTestsInSMA(boolean multipleTestsInSMA) {
		this.multipleTestsInSMA = multipleTestsInSMA;
	}

	public short getNumberOfAvailableSmaTests() {
		return numberOfAvailableSmaTests;
	}

	public void setNumberOfAvailableSmaTests(short numberOfAvailableSmaTests) {
		// Clamped to 0..7, so 9 is stored as 7.
		if (numberOfAvailableSmaTests > 7)
			this.numberOfAvailableSmaTests = 7;
		else if (numberOfAvailableSmaTests < 0)
			this.numberOfAvailableSmaTests = 0;
		else
			this.numberOfAvailableSmaTests = numberOfAvailableSmaTests;
	}

	public String getCorrectAnswer() {
		// The stored answer is never changed. Only the returned copy is translated or re-cased.
		String correctAnswer = this.correctAnswer;
		// For a true/false question, "T" or "t" maps to "A" and "F" or "f" maps to "B". Any other
		// text is returned as stored, and the answer format is not consulted.
		if (question != null && question.getType().isTrueFalse()) {
			if (this.correctAnswer.equalsIgnoreCase("T"))
				correctAnswer = "A";
			else if (this.correctAnswer.equalsIgnoreCase("F"))
				correctAnswer = "B";
		} else if (currentAnswerFormat != null) {
			// Numeric formats return the answer in lower case and all other formats return it in
			// upper case, so "abc" becomes "ABC" for a letter format. When both question and
			// currentAnswerFormat are null, the answer is returned as stored.
			if (currentAnswerFormat.isNumeric())
				correctAnswer = this.correctAnswer.toLowerCase();
			else
				correctAnswer = this.correctAnswer.toUpperCase();
		}
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public short getMessagingPriority() {
		return messagingPriority;
	}

	public void setMessagingPriority(short messagingPriority) {
		// Any value outside 1..255 is replaced with 1 rather than clamped to the nearest bound, so
		// 0 and 300 both store 1.
		if (messagingPriority < MAX_MESSAGING_PRIORITY
				|| messagingPriority > MIN_MESSAGING_PRIORITY) {
			this.messagingPriority = MAX_MESSAGING_PRIORITY;
		} else {
			this.messagingPriority = messagingPriority;
		}
	}

	public short getAddressGreaterThan1000() {
		return addressGreaterThan1000;
	}

	public void setAddressGreaterThan1000(short addressGreaterThan1000) {
		// Clamped to 0..3. For example, 7 becomes 3.
		if (addressGreaterThan1000 > 3)
			this.addressGreaterThan1000 = 3;
		else if (addressGreaterThan1000 < 0)
			this.addressGreaterThan1000 = 0;
		else
			this.addressGreaterThan1000 = addressGreaterThan1000;
	}

	public boolean isPingAllKeypads() {
		return pingAllKeypads;
	}

	public void setPingAllKeypads(boolean pingAllKeypads) {
		this.pingAllKeypads = pingAllKeypads;
	}

	public boolean isUseEachCharacterOnce() {
		return useEachCharacterOnce;
	}

	public void setUseEachCharacterOnce(boolean useEachCharacterOnce) {
		this.useEachCharacterOnce = useEachCharacterOnce;
	}

	public boolean isUseAllCharactersBeforeSending() {
		return useAllCharactersBeforeSending;
	}

	public void setUseAllCharactersBeforeSending(
			boolean useAllCharactersBeforeSending) {
		this.useAllCharactersBeforeSending = useAllCharactersBeforeSending;
	}

	public boolean isDataDumpInClassAnswers() {
		return dataDumpInClassAnswers;
	}

	public void setDataDumpInClassAnswers(boolean dataDumpInClassAnswers) {
		this.dataDumpInClassAnswers = dataDumpInClassAnswers;
	}

	public boolean isDataDumpHomework() {
		return dataDumpHomework;
	}

	public void setDataDumpHomework(boolean dataDumpHomework) {
		this.dataDumpHomework = dataDumpHomework;
	}

	public Gen3KeypadMask getKeypadMask() {
		return keypadMask;
	}

	public void setKeypadMask(Gen3KeypadMask keypadMask) {
		this.keypadMask = keypadMask;
	}

	public boolean isAllowLongSMS() {
		return longSMSAllow;
	}
	
	public void setAllowLongSMS(boolean longSMSAllow) {
		this.longSMSAllow = longSMSAllow;
	}

}
