package zalritia.dm.types;

/**
 * How a device is attached to this computer.
 */
public enum ConnectionType {
    USB, SERIAL, BLUETOOTH;

    public boolean isUsb() {
        return this == USB;
    }

    public boolean isSerial() {
        return this == SERIAL;
    }

    public boolean isBluetooth() {
        return this == BLUETOOTH;
    }
}
