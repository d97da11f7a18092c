/*
 * Implements IConnection over the HardwareBus device list. A device is looked up by
 * connection-type name and exact address, opened once, and kept in a volatile field. Reads, writes
 * and state checks use a local copy of that field without locking, while open and close are
 * synchronized with each other.
 */
package zalritia.dm.connections;

import zalritia.dm.types.ConnectionType;

import hardware.HardwareBus;
import hardware.HardwareDevice;

import java.util.logging.Logger;

/**
 * The link to one device attached over USB HID, a serial port or Bluetooth, reached through the
 * system's hardware access (the hardware stand-in of stubs/ here).
 */
public class HardwareConnection implements IConnection {
    private static final Logger logger = Logger.getLogger(HardwareConnection.class.getName());

    private final ConnectionType connectionType;
    private final String address;
    /**
     * Set only after a successful open, and null before the first one.
     */
    private volatile HardwareDevice device;

    public HardwareConnection(ConnectionType connectionType, String address) {
        this.connectionType = connectionType;
        this.address = address;
    }

    /**
     * True when a device of this connection type and address is attached (in range for
     * Bluetooth).
     */
    public static boolean isAttached(ConnectionType connectionType, String address) {
        return findAttached(connectionType, address) != null;
    }

    private static HardwareDevice findAttached(ConnectionType connectionType, String address) {
        if (connectionType != null) {
            // The bus is queried with the enum constant's name, so that name is what selects the
            // device list.
            for (HardwareDevice attached : HardwareBus.list(connectionType.name())) {
                // Addresses compare exactly, with case and separators counting. A null connection
                // type finds nothing.
                if (attached.getAddress().equals(address)) {
                    return attached;
                }
            }
        }
        return null;
    }

    @Override
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    @Override
    public String getAddress() {
        return address;
    }

    /**
     * Opens the attached device; false when it is not attached or does not open.
     */
    @Override
    public synchronized boolean open() {
        // A device that is already open is reused rather than looked up again.
        if (isOpen()) {
            return true;
        }
        HardwareDevice attached = findAttached(connectionType, address);
        // The field changes only when the open succeeds, so a failed open leaves the field as it
        // was.
        if (attached != null && attached.open()) {
            device = attached;
            return true;
        }
        logger.info("Cannot open " + connectionType + " " + address);
        return false;
    }

    @Override
    public synchronized void close() {
        if (device != null) {
            device.close();
        }
    }

    @Override
    public boolean isOpen() {
        HardwareDevice current = device;
        return current != null && current.isOpen();
    }

    @Override
    public boolean write(byte[] report) {
        HardwareDevice current = device;
        // With no device this returns false instead of throwing, as IConnection promises.
        return current != null && current.write(report);
    }

    @Override
    public byte[] read(int timeoutMillis) {
        HardwareDevice current = device;
        return current == null ? null : current.read(timeoutMillis);
    }

    @Override
    public String toString() {
        return connectionType + " " + address;
    }
}
