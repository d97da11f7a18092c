/*
 * Gives each device kind a fixed display product name and sorts the kinds into groups through
 * predicates, so callers can test a group instead of comparing constants. The group predicates
 * build on the single ones. isPad covers generic pads, tablets (which include the digitizer) and
 * the three Mobi kinds. isReceiver covers the eight receiver kinds. The whiteboards, touchboards,
 * iPanel, WORKSPACE_TABLE and UNKNOWN belong to neither group.
 */
package zalritia.dm.deviceapi.xml;

/**
 * The kinds of device the device manager handles. The constant name is what the stored devices and
 * the hardware device list give.
 */
public enum DeviceType {
    PAD_GENERIC("Pad"),
    PAD_CADPRO("CadPro Pad"),
    SCHOOLPAD("SchoolPad"),
    TABLET("Tablet"),
    DIGITIZER("Digitizer"),
    WHITEBOARD_SINGLE("Whiteboard"),
    WHITEBOARD_DUAL("Dual Whiteboard"),
    TOUCHBOARD("Touchboard"),
    TOUCHBOARD_DFU("Touchboard (DFU)"),
    IPANEL("iPanel"),
    MOBI_TEACHER("Mobi Teacher"),
    MOBI_STUDENT("Mobi Student"),
    MOBI_TOUCH("MobiTouch"),
    RECEIVER_GEN3("Gen3 Receiver"),
    GEN2_HID("Gen2 HID Receiver"),
    CPS_RF_GEN2_STICK("Gen2 RF Receiver"),
    GEN2_WEDGE("Gen2 Wedge Receiver"),
    GTCO_RF("RF Receiver"),
    GTCO_IR_RECEIVER("PRS IR Receiver"),
    CPS_IR("CPS IR Receiver"),
    OLD_CPS_IR("Serial CPS IR Receiver"),
    WORKSPACE_TABLE("Workspace Table"),
    UNKNOWN("Unknown Device");

    /**
     * Fixed per constant. The enum has no lookup from this label back to a constant, so parsing
     * must go through the constant name.
     */
    private final String productName;

    private DeviceType(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isGenericPad() {
        return this == PAD_GENERIC || this == PAD_CADPRO || this == SCHOOLPAD;
    }

    public boolean isDigitizer() {
        return this == DIGITIZER;
    }

    public boolean isTablet() {
        // DIGITIZER counts as a tablet too: isTablet is true for both, while isDigitizer is true
        // only for DIGITIZER, and isPad inherits this.
        return this == TABLET || this == DIGITIZER;
    }

    public boolean isSingleWhiteboard() {
        return this == WHITEBOARD_SINGLE;
    }

    public boolean isDualWhiteboard() {
        return this == WHITEBOARD_DUAL;
    }

    public boolean isTouchboard() {
        return this == TOUCHBOARD;
    }

    public boolean isTouchboardDfu() {
        return this == TOUCHBOARD_DFU;
    }

    public boolean isIpanel() {
        return this == IPANEL;
    }

    public boolean isMobiTeacher() {
        return this == MOBI_TEACHER;
    }

    public boolean isMobiStudent() {
        return this == MOBI_STUDENT;
    }

    public boolean isMobiTouch() {
        return this == MOBI_TOUCH;
    }

    public boolean isMobi() {
        return isMobiTeacher() || isMobiStudent() || isMobiTouch();
    }

    public boolean isPad() {
        // Example: MOBI_TOUCH is a pad through isMobi and DIGITIZER through isTablet, while
        // TOUCHBOARD and WHITEBOARD_DUAL give false.
        return isGenericPad() || isTablet() || isMobi();
    }

    public boolean isReceiverGen3() {
        return this == RECEIVER_GEN3;
    }

    public boolean isGen2HID() {
        return this == GEN2_HID;
    }

    public boolean isCpsRfGen2Stick() {
        return this == CPS_RF_GEN2_STICK;
    }

    public boolean isGen2Wedge() {
        return this == GEN2_WEDGE;
    }

    public boolean isGtcoRF() {
        return this == GTCO_RF;
    }

    public boolean isGtcoIrReceiver() {
        return this == GTCO_IR_RECEIVER;
    }

    public boolean isCPSIR() {
        return this == CPS_IR;
    }

    public boolean isOldCPSIR() {
        return this == OLD_CPS_IR;
    }

    public boolean isReceiver() {
        // A new receiver constant needs its own term here, or it falls outside the receiver group.
        return isReceiverGen3() || isGen2HID() || isCpsRfGen2Stick() || isGen2Wedge() || isGtcoRF()
                || isGtcoIrReceiver() || isCPSIR() || isOldCPSIR();
    }

    public boolean isWorkspaceTable() {
        return this == WORKSPACE_TABLE;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }
}
