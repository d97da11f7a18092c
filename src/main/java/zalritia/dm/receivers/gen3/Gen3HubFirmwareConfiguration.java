/*
 * Wraps one receiver base firmware file, parsed as Intel HEX. Through
 * IDownloadDirectiveConfiguration it hands its formatted image to the download directives.
 * getInstance makes a new instance on every call, and the private constructor leaves no other way
 * to get one.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.firmware.FirmwareFileConfiguration;
import zalritia.dm.firmware.FirmwareImage;

/**
 * Base firmware of a Gen3 receiver (.hex) or of a Gen2 HID receiver (.hx5): an Intel HEX file,
 * see FirmwareImage. The revisions come from the file name {@code name_MAJOR_MINOR.hex}, else 0.
 */
public class Gen3HubFirmwareConfiguration extends FirmwareFileConfiguration implements IDownloadDirectiveConfiguration {

    private Gen3HubFirmwareConfiguration(String path) {
        super(path, FirmwareImage::readIntelHex);
    }

    /**
     * Reads the file; never null, invalid when the file is unreadable or malformed.
     */
    public static Gen3HubFirmwareConfiguration getInstance(String path) {
        return new Gen3HubFirmwareConfiguration(path);
    }
}
