/*
 * Join implements this and returns its pad id from getId.
 */
package zalritia.dm.deviceapi.xml;

/**
 * A keypad taking part in a session: its hexadecimal clicker id and the id it is polled by.
 */
public interface IResponder {
    String getClickerId();

    int getId();
}
