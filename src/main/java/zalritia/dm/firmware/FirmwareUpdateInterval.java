/*
 * Maps a stored preference int to an update interval and its length in days. valueOf(int) never
 * returns null, so a stored value outside 1 to 3 reads back as WEEKLY.
 */
package zalritia.dm.firmware;

/**
 * How often to look for firmware updates. The int value is what the stored preferences keep.
 */
public enum FirmwareUpdateInterval {
    /**
     * The first number is the stored value and the second the days between checks; a new constant
     * needs a value no other one uses.
     */
    DAILY(1, 1), WEEKLY(2, 7), MONTHLY(3, 30);

    private final int value;
    private final int numberOfDays;

    private FirmwareUpdateInterval(int value, int numberOfDays) {
        this.value = value;
        this.numberOfDays = numberOfDays;
    }

    public int getValue() {
        return value;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    /**
     * @return the interval with that value; WEEKLY, the default, for an unknown value
     */
    public static FirmwareUpdateInterval valueOf(int value) {
        // This overloads the enum's valueOf(String) and scans the three constants in order. For
        // example, 0 matches none of them and falls through to WEEKLY.
        for (FirmwareUpdateInterval interval : values()) {
            if (interval.value == value) {
                return interval;
            }
        }
        return WEEKLY;
    }
}
