/*
 * Reuses Gen2HubFirmwareUpdater's directive builder unchanged. Only the target byte at index 7
 * differs: 4 instead of 2.
 */
package zalritia.dm.firmware;

import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.receivers.gen2.Gen2HubFirmwareFileConfiguration;

/**
 * Base firmware update of a Gen2 wedge from a .hx4 file: the Gen2 block directives of
 * Gen2HubFirmwareUpdater with the wedge as target.
 */
public class Gen2WedgeFirmwareUpdater extends Gen2HubFirmwareUpdater {

    public Gen2WedgeFirmwareUpdater(SrsDevice device, Gen2HubFirmwareFileConfiguration firmware) {
        super(device, firmware);
    }

    @Override
    protected byte getTarget() {
        return TARGET_WEDGE;
    }
}
