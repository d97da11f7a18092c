/*
 * Adds nothing to PulseFirmwareUpdater except a public constructor typed for a Gen2SrsHidDevice,
 * which reaches its protected SrsDevice constructor.
 */
package zalritia.dm.firmware;

import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;

/**
 * Base firmware update of a Gen2 HID receiver from a .hx5 file. This receiver takes the same
 * bootloader and download directives as a Gen3 receiver.
 */
public class Gen2HidFirmwareUpdater extends PulseFirmwareUpdater {

    public Gen2HidFirmwareUpdater(Gen2SrsHidDevice device, Gen3HubFirmwareConfiguration firmware) {
        super(device, firmware);
    }
}
