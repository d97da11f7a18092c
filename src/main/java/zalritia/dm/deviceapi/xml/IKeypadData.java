/*
 * Lets callers read the keypad identity, pad id, student id and battery from either kind of
 * record.
 */
package zalritia.dm.deviceapi.xml;

/**
 * What a receiver reports about one keypad: a vote ({@link Response}) or a join ({@link Join}).
 */
public interface IKeypadData {
    KeypadType getKeypadType();

    String getClickerId();

    int getPadID();

    String getStudentId();

    short getBatteryLevel();
}
