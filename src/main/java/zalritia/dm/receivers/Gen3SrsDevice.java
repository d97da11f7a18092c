/*
 * Adds only its type and its own XML root name to SrsDevice. PulseFirmwareUpdater's public
 * constructor accepts only this type.
 */
package zalritia.dm.receivers;

import zalritia.dm.types.ConnectionType;

import org.simpleframework.xml.Root;

/**
 * A Gen3 receiver (base firmware .hex, clicker firmware and string tables through it).
 */
@Root(name = "gen3SrsDevice")
public class Gen3SrsDevice extends SrsDevice {

    public Gen3SrsDevice() {
    }

    public Gen3SrsDevice(ConnectionType connectionType, String deviceId, String name) {
        super(connectionType, deviceId, name);
    }
}
