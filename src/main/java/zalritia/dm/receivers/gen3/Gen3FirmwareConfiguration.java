/*
 * Loads a keypad firmware S-record file and computes its Gen3 CRC once, in the constructor, over
 * the formatted image. getCrcMSB and getCrcLSB split that CRC into the two bytes a directive
 * carries.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.firmware.FirmwareFileConfiguration;
import zalritia.dm.firmware.FirmwareImage;

/**
 * Clicker (keypad) firmware for download through a Gen3 receiver: a Motorola S-record file (.s19),
 * see FirmwareImage. The CRC is the Gen3CRC16 of the padded image; Gen3Directives continues it over
 * the string table sent behind the firmware. The revisions come from the file name
 * {@code name_MAJOR_MINOR.s19}, else 0.
 */
public class Gen3FirmwareConfiguration extends FirmwareFileConfiguration implements IDownloadDirectiveConfiguration {
    private final int crc;

    private Gen3FirmwareConfiguration(String path) {
        super(path, FirmwareImage::readSRecords);
        Gen3CRC16 crc16 = new Gen3CRC16();
        // An invalid file skips the loop, so the CRC stays at the seed 0 and both CRC bytes read
        // 0.
        if (isValid()) {
            for (byte b : getFormattedBytes()) {
                crc16.update(b);
            }
        }
        // The mask keeps crc within 0 to 0xFFFF whatever value holds.
        crc = crc16.value & 0xFFFF;
    }

    /**
     * Reads the file; never null, invalid when the file is unreadable or malformed.
     */
    public static Gen3FirmwareConfiguration getInstance(String path) {
        return new Gen3FirmwareConfiguration(path);
    }

    public byte getCrcMSB() {
        // For example a crc of 0xA1B2 gives 0xA1 here and 0xB2 from getCrcLSB.
        return (byte) (crc >> 8);
    }

    public byte getCrcLSB() {
        return (byte) crc;
    }
}
