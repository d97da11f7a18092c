/*
 * Holds one Bluetooth device's name, address and DeviceType in a form Simple XML stores as
 * attributes and rebuilds through the no-argument constructor.
 */
package zalritia.dm.connections.bluetooth;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import zalritia.dm.deviceapi.xml.DeviceType;

/**
 * A Bluetooth device found in range: its name, address and device type. Remembered by
 * BluetoothDeviceDiscovery (stored with Simple XML).
 */
@Root(name = "bluetoothDevice")
public class BluetoothDeviceInformation {

    /**
     * Optional, so a device without a name still saves and loads.
     */
    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "address")
    private String address;

    @Attribute(name = "deviceType")
    private DeviceType deviceType;

    /**
     * For Simple XML.
     */
    public BluetoothDeviceInformation() {
    }

    public BluetoothDeviceInformation(String name, String address, DeviceType deviceType) {
        this.name = name;
        this.address = address;
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * The id the device is listed under: its DeviceType name and address.
     */
    public String getDeviceId() {
        // The address keeps its own case and separators, so two spellings of one address give two
        // different ids.
        return deviceType.name() + "@" + address;
    }

    /**
     * The text the device list of AddDeviceForm shows.
     */
    @Override
    public String toString() {
        // A missing or empty name falls back to the product name, which then appears twice in the
        // text.
        String shown = (name == null || name.isEmpty()) ? deviceType.getProductName() : name;
        return shown + "  (" + deviceType.getProductName() + ", " + address + ")";
    }
}
