/*
 * A mutable holder for one decoded vote. It records who sent the vote (keypad type, clicker id,
 * pad id, student id, battery) and what it answers (question number, test version, homework flag,
 * vote text, vote number and transmissions left). Setters fill it, and IKeypadData exposes only
 * the sender part, so the answer fields are read through this class. Each field is null, zero or
 * false until set.
 */
package zalritia.dm.deviceapi.xml;

/**
 * One vote a keypad sent.
 */
public class Response implements IKeypadData {
    private KeypadType keypadType;
    private String clickerId;
    /**
     * A short, matching the IKeypadData getter.
     */
    private short batteryLevel;
    private int padID;
    private int testVersion;
    private boolean homework;
    private int questionNumber;
    /**
     * Stored as a Java byte, so values above 127 read back negative. A caller wanting 0 to 255
     * masks with 0xFF: a raw 0xC8 reads as -56 and gives 200 after masking.
     */
    private byte voteNum;
    /**
     * Signed in the same way as voteNum.
     */
    private byte transmissionsRemain;
    /**
     * The answer as text, null until setVote runs.
     */
    private String vote;
    private String studentId;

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

    public short getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(short batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getPadID() {
        return padID;
    }

    public void setPadID(int padID) {
        this.padID = padID;
    }

    public int getTestVersion() {
        return testVersion;
    }

    public void setTestVersion(int testVersion) {
        this.testVersion = testVersion;
    }

    public boolean isHomework() {
        return homework;
    }

    public void setHomework(boolean homework) {
        this.homework = homework;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public byte getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(byte voteNum) {
        this.voteNum = voteNum;
    }

    public byte getTransmissionsRemain() {
        return transmissionsRemain;
    }

    public void setTransmissionsRemain(byte transmissionsRemain) {
        this.transmissionsRemain = transmissionsRemain;
    }

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
