package zalritia.dm.firmware;

import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.gen3.Gen3Directives;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;

import java.util.List;

/**
 * Base firmware update of a Gen2 HID receiver from a .hx5 file. This receiver takes the same
 * bootloader and download directives as a Gen3 receiver.
 */
public class Gen2HidFirmwareUpdater extends FirmwareUpdater {
    private final Gen3HubFirmwareConfiguration firmware;

    public Gen2HidFirmwareUpdater(Gen2SrsHidDevice device, Gen3HubFirmwareConfiguration firmware) {
        super(device, firmware);
        this.firmware = firmware;
    }

    @Override
    protected List<byte[]> getBlockDirectives() {
        return Gen3Directives.getBaseFirmwareDownloadDirectiveBytes(firmware);
    }
}
