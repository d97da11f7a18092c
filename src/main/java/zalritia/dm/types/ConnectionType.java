/*
 * Names the three ways a device can be attached, with a shortcut test for Bluetooth.
 */
package zalritia.dm.types;

/**
 * How a device is attached to this computer.
 */
public enum ConnectionType {
    USB, SERIAL, BLUETOOTH;

    public boolean isBluetooth() {
        return this == BLUETOOTH;
    }
}
