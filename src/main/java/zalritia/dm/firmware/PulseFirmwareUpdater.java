/*
 * Gives FirmwareUpdater the Gen3 base firmware directives that Gen3Directives builds from the hex
 * configuration. The rest of the update, including the bootloader steps and retries, belongs to
 * the base class.
 */
package zalritia.dm.firmware;

import zalritia.dm.receivers.Gen3SrsDevice;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.receivers.gen3.Gen3Directives;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;

import java.util.List;

/**
 * Base firmware update of a Gen3 (Pulse) receiver from a .hex file, in Gen3 base firmware
 * download directives.
 */
public class PulseFirmwareUpdater extends FirmwareUpdater {
    private final Gen3HubFirmwareConfiguration firmware;

    public PulseFirmwareUpdater(Gen3SrsDevice device, Gen3HubFirmwareConfiguration firmware) {
        // The cast selects the protected SrsDevice constructor; without it this call would name
        // this same constructor again.
        this((SrsDevice) device, firmware);
    }

    /**
     * For the other receivers that take the Gen3 directives.
     */
    protected PulseFirmwareUpdater(SrsDevice device, Gen3HubFirmwareConfiguration firmware) {
        super(device, firmware);
        this.firmware = firmware;
    }

    @Override
    protected List<byte[]> getBlockDirectives() {
        return Gen3Directives.getBaseFirmwareDownloadDirectiveBytes(firmware);
    }
}
