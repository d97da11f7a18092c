/*
 * Wraps one Gen2 hub firmware file, which the shared FirmwareFileConfiguration constructor parses
 * as Intel HEX. Instances come only from getInstance, which builds a new one on every call.
 */
package zalritia.dm.receivers.gen2;

import zalritia.dm.firmware.FirmwareFileConfiguration;
import zalritia.dm.firmware.FirmwareImage;

/**
 * Base firmware of a Gen2 RF stick (.hx3) or a Gen2 wedge (.hx4): an Intel HEX file, see
 * FirmwareImage. The revisions come from the file name {@code name_MAJOR_MINOR.hx3}, else 0.
 */
public class Gen2HubFirmwareFileConfiguration extends FirmwareFileConfiguration {

    private Gen2HubFirmwareFileConfiguration(String path) {
        super(path, FirmwareImage::readIntelHex);
    }

    /**
     * Reads the file; never null, invalid when the file is unreadable or malformed.
     */
    public static Gen2HubFirmwareFileConfiguration getInstance(String path) {
        return new Gen2HubFirmwareFileConfiguration(path);
    }
}
