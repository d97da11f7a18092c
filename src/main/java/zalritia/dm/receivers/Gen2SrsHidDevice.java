/*
 * Adds only its type and the XML root name gen2SrsHidDevice to SrsDevice. Gen2HidFirmwareUpdater
 * takes it for a Pulse-directive update.
 */
package zalritia.dm.receivers;

import zalritia.dm.types.ConnectionType;

import org.simpleframework.xml.Root;

/**
 * A Gen2 HID receiver (base firmware .hx5).
 */
@Root(name = "gen2SrsHidDevice")
public class Gen2SrsHidDevice extends SrsDevice {

    public Gen2SrsHidDevice() {
    }

    public Gen2SrsHidDevice(ConnectionType connectionType, String deviceId, String name) {
        super(connectionType, deviceId, name);
    }
}
