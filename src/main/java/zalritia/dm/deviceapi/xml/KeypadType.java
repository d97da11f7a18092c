/*
 * Labels each keypad kind for display and groups the kinds through predicates. These decide how a
 * keypad is treated: whether it is an instructor keypad, belongs to the maker's own lines, or
 * needs its responses converted. Because toString returns the label, printing or concatenating a
 * constant shows text such as Higher Ed RF instead of HERF, while name() and valueOf still use the
 * constant name.
 */
package zalritia.dm.deviceapi.xml;

/**
 * The kinds of keypads (clickers) that answer questions, with their display labels.
 */
public enum KeypadType {
    INFRARED("Infrared"),
    K12RF("K12 RF"),
    HERF("Higher Ed RF"),
    GEN2RF("Gen2 RF"),
    CPSIR("CPS IR"),
    CPS("CPS"),
    IR("PRS IR"),
    PRS_RF("PRS RF"),
    CRICKET("Cricket RF"),
    CRICKET_CLASSPACK("Cricket ClassPack RF"),
    VPRS_PDA("Virtual Clicker - PDA"),
    VPRS_DESKTOP("Virtual Clicker - PC"),
    LCD_MASTER("Instructor Clicker"),
    MAESTRO("Maestro"),
    IR_MASTER("IR Instructor"),
    GEN3RF("Gen3 RF"),
    GEN3_SPARK("Gen3 Spark");

    private final String label;

    private KeypadType(String label) {
        this.label = label;
    }

    /**
     * valueOf does not accept these labels and needs the constant name, so a label cannot be
     * parsed back.
     */
    public String toString() {
        return label;
    }

    public boolean isRfLCD() {
        return this == PRS_RF;
    }

    public boolean isIr() {
        return this == IR;
    }

    public boolean isCricketClasspack() {
        return this == CRICKET_CLASSPACK;
    }

    /**
     * Covers IR and CRICKET only. CRICKET_CLASSPACK is not part of it.
     */
    public boolean isHigherEdCricketOrIr() {
        return this == IR || this == CRICKET;
    }

    public boolean isHigherEdCricket() {
        return this == CRICKET;
    }

    public boolean isMaestro() {
        return this == MAESTRO;
    }

    public boolean isLcdMaster() {
        return this == LCD_MASTER;
    }

    public boolean isRfInstructor() {
        // The RF instructor keypads are LCD_MASTER and MAESTRO. IR_MASTER is kept apart, in
        // isIrInstructor.
        return this == LCD_MASTER || this == MAESTRO;
    }

    public boolean isIrInstructor() {
        return this == IR_MASTER;
    }

    public boolean isLCDorVirtual() {
        return this == PRS_RF || this == VPRS_DESKTOP || this == VPRS_PDA;
    }

    /**
     * The keypads of this maker's own lines, as opposed to the PRS family.
     */
    public boolean isZalritiaClicker() {
        // The default branch catches the PRS kinds, the virtual clickers and the instructor
        // keypads. A newly added constant therefore counts as not the maker's own until it is
        // listed here.
        switch (this) {
            case INFRARED:
            case K12RF:
            case HERF:
            case GEN2RF:
            case CPSIR:
            case CPS:
            case GEN3RF:
            case GEN3_SPARK:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for the keypads whose raw responses must be converted before use.
     */
    public boolean convertClickerResponse() {
        // INFRARED is in the maker's own set yet still needs conversion, while IR, CRICKET and
        // CRICKET_CLASSPACK fall under the default branch of isZalritiaClicker.
        return this == IR || this == CRICKET || this == CRICKET_CLASSPACK || this == INFRARED;
    }
}
