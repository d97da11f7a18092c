/*
 * Enumerates the clicker modes, pairing each constant with a display label and a serial prefix
 * string, with an empty prefix for UNKNOWN. Each is* check compares this constant to one fixed
 * constant, and CLICKER_MODES() returns a static array of all five in declaration order.
 */
package zalritia.dm.deviceapi.xml;

public enum ClickerMode {
    HE("Higher Ed", "0"),
    HE_LOANER("Higher Ed loaner", "1"),
    K12("K12", "2"),
    PRS("PRS", "3"),
    UNKNOWN("Unknown", "");

    private final String name;
    private final String serialPrefix;
    private static ClickerMode[] CLICKER_MODES = {HE, HE_LOANER, K12, PRS, UNKNOWN};

    private ClickerMode(String name, String serialPrefix) {
        this.name = name;
        this.serialPrefix = serialPrefix;
    }

    /**
     * Returns the label rather than the constant name, so valueOf on it fails for HE ("Higher
     * Ed").
     */
    public String toString() {
        return name;
    }

    public String getSerialPrefix() {
        return serialPrefix;
    }

    public boolean isHE() {
        return this.equals(HE);
    }

    public boolean isHELoaner() {
        return this.equals(HE_LOANER);
    }

    public boolean isK12() {
        return this.equals(K12);
    }

    public boolean isPRS() {
        return this.equals(PRS);
    }

    public boolean isUnknown() {
        return this.equals(UNKNOWN);
    }

    public static ClickerMode[] CLICKER_MODES() {
        return CLICKER_MODES;
    }
}
