/*
 * Receives devices' state changes, and the device that became active together with the transducer
 * it was used with.
 */
package zalritia.dm;

import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;

import java.io.IOException;

public interface IDeviceListener {
    void handleDeviceStateChanged(IDevice device, DeviceStateChange change);

    void activeDevice(IDevice device, TabletTransducer transducer) throws IOException;
}
