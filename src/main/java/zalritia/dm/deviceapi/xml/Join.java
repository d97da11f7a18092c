/*
 * A plain mutable holder for one decoded join record. Setters fill it, and callers read it through
 * the IKeypadData and IResponder views. Each field stays null or zero until its setter runs, and
 * nothing checks that a record is complete.
 */
package zalritia.dm.deviceapi.xml;

/**
 * One join record a keypad sent. As a responder its id is the pad id.
 */
public class Join implements IKeypadData, IResponder {
    private KeypadType keypadType;
    private String clickerId;
    /**
     * The record kind, one of JoinType. It is null until setType runs, so callers that switch on
     * it must handle null.
     */
    private JoinType type;
    private ClickerMode clickerMode;
    private int padID;
    /**
     * Settable and readable only through this class. Neither interface exposes it.
     */
    private short keyPadVersion;
    private String studentId;
    private short batteryLevel;

    public KeypadType getKeypadType() {
        return keypadType;
    }

    public void setKeypadType(KeypadType keypadType) {
        this.keypadType = keypadType;
    }

    public String getClickerId() {
        return clickerId;
    }

    public void setClickerId(String clickerId) {
        this.clickerId = clickerId;
    }

    public JoinType getType() {
        return type;
    }

    public void setType(JoinType type) {
        this.type = type;
    }

    public ClickerMode getClickerMode() {
        return clickerMode;
    }

    public void setClickerMode(ClickerMode clickerMode) {
        this.clickerMode = clickerMode;
    }

    public int getPadID() {
        return padID;
    }

    public void setPadID(int padID) {
        this.padID = padID;
    }

    /**
     * Returns the same field as getPadID, so a join's responder id and its keypad pad id always
     * agree.
     */
    public int getId() {
        return padID;
    }

    public short getKeyPadVersion() {
        return keyPadVersion;
    }

    public void setKeyPadVersion(short keyPadVersion) {
        this.keyPadVersion = keyPadVersion;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public short getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(short batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
