/*
 * Lets callers open a device link, exchange byte reports over it and close it without knowing
 * which kind of transport carries it.
 */
package zalritia.dm.connections;

import zalritia.dm.types.ConnectionType;

/**
 * The link to one attached device.
 */
public interface IConnection {
    ConnectionType getConnectionType();

    String getAddress();

    boolean open();

    void close();

    boolean isOpen();

    /**
     * Writes one report to the device; false when the device is not open or the write failed.
     */
    boolean write(byte[] report);

    /**
     * Waits up to timeoutMillis for the next report from the device; null when none came.
     */
    byte[] read(int timeoutMillis);
}
