/*
 * Each builder returns a new array on every call, so a caller may change or keep the result
 * without affecting later messages.
 */
package zalritia.dm.connections;

/**
 * Builds the output reports sent to pointer devices (pads, Mobi devices, whiteboards) over USB HID
 * or Bluetooth RFCOMM. Layout: {@code [0] = 0x05} (output report id), {@code [1]} = the command,
 * then its arguments:
 * <ul>
 * <li>{@code 05 01} query status (the device answers {@code 04 locked battery});</li>
 * <li>{@code 05 02} beep;</li>
 * <li>{@code 05 03 01} lock, {@code 05 03 00} unlock;</li>
 * <li>{@code 05 04 id1 .. id18} set up the 18 Workspace buttons of a MobiTouch (WorkspaceCommandId ids).</li>
 * </ul>
 */
public class RFCommHIDMessageFactory {

    public static final byte OUTPUT_REPORT_ID = 0x05;
    public static final byte QUERY_STATUS = 0x01;
    public static final byte BEEP = 0x02;
    public static final byte LOCK = 0x03;
    public static final byte SETUP_WORKSPACE_BUTTONS = 0x04;
    /** The input report that answers QUERY_STATUS: {@code 04 locked battery}. */
    public static final byte STATUS_REPORT_ID = 0x04;
    /** The number of MobiTouch buttons. */
    public static final int BUTTON_COUNT = 18;

    private RFCommHIDMessageFactory() {
    }

    public static byte[] buildQueryStatusCommandMessage() {
        return new byte[] {OUTPUT_REPORT_ID, QUERY_STATUS};
    }

    public static byte[] buildBeepMessage() {
        return new byte[] {OUTPUT_REPORT_ID, BEEP};
    }

    public static byte[] buildLockMessage() {
        // Lock and unlock share command 0x03, and the third byte picks the state.
        return new byte[] {OUTPUT_REPORT_ID, LOCK, 1};
    }

    public static byte[] buildUnlockMessage() {
        return new byte[] {OUTPUT_REPORT_ID, LOCK, 0};
    }

    /**
     * @param buttons the command id of each button (1..18 in order); missing buttons are sent as 0
     */
    public static byte[] buildSetupWorkspaceButtonsMessage(byte[] buttons) {
        // The length is fixed at 20: two header bytes plus 18 button slots, which Java fills with
        // zero.
        byte[] message = new byte[2 + BUTTON_COUNT];
        message[0] = OUTPUT_REPORT_ID;
        message[1] = SETUP_WORKSPACE_BUTTONS;
        // Ids past the 18th are dropped. For example, 5 ids fill bytes 2 to 6, and bytes 7 to 19
        // stay 0.
        System.arraycopy(buttons, 0, message, 2, Math.min(buttons.length, BUTTON_COUNT));
        return message;
    }
}
