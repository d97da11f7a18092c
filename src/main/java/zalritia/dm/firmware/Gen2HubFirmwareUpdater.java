/*
 * Builds Gen2 block directives for an RF stick. getGen2BlockDirectives cuts the formatted image
 * into fixed blocks and wraps each in a 65-byte directive carrying the whole-image CRC and its own
 * CRC. FirmwareUpdater.update then sends them in list order. Subclasses change only getTarget.
 */
package zalritia.dm.firmware;

import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.receivers.gen2.Gen2HubFirmwareFileConfiguration;
import zalritia.dm.receivers.gen3.Gen3CRC16;

import java.util.ArrayList;
import java.util.List;

/**
 * Base firmware update of a Gen2 RF stick from a .hx3 file.
 * <p>
 * Gen2 block directive (65 bytes, one per 32-byte block of the image):
 * <pre>
 * [0]      0 (report id)
 * [1]      0x4C  GEN2_FIRMWARE_DOWNLOAD_DIRECTIVE
 * [2..3]   block offset in the image, LSB first
 * [4]      0x40, | 0x01 on the last block
 * [5..6]   Gen3CRC16 of the whole image, LSB first
 * [7]      target: 2 = RF stick, 4 = wedge
 * [8..9]   block number, LSB first
 * [10..11] number of blocks, LSB first
 * [12]     major revision, [13] minor revision
 * [31..62] the 32 bytes of the block
 * [63..64] Gen3CRC16 of bytes 1 to 62, LSB first
 * </pre>
 */
public class Gen2HubFirmwareUpdater extends FirmwareUpdater {
    public static final byte GEN2_FIRMWARE_DOWNLOAD_DIRECTIVE = 0x4C;
    public static final byte TARGET_RF_STICK = 2;
    public static final byte TARGET_WEDGE = 4;
    private final Gen2HubFirmwareFileConfiguration firmware;

    public Gen2HubFirmwareUpdater(SrsDevice device, Gen2HubFirmwareFileConfiguration firmware) {
        super(device, firmware);
        this.firmware = firmware;
    }

    /**
     * The target byte is written at index 7 of every directive. Gen2WedgeFirmwareUpdater overrides
     * this method.
     */
    protected byte getTarget() {
        return TARGET_RF_STICK;
    }

    @Override
    protected List<byte[]> getBlockDirectives() {
        return getGen2BlockDirectives(firmware, getTarget());
    }

    /**
     * The Gen2 block directives of a valid image, laid out as the class comment says.
     */
    static List<byte[]> getGen2BlockDirectives(IFirmwareFileConfiguration<byte[]> firmware, byte target) {
        byte[] image = firmware.getFormattedBytes();
        // The image CRC is computed once over every byte and then repeated in each directive.
        Gen3CRC16 imageCrc = new Gen3CRC16();
        for (byte b : image) {
            imageCrc.update(b);
        }
        // Counts whole blocks only. For example, a 4096-byte image with 32-byte blocks gives 128
        // directives, and the last of them gets flag 0x41.
        int count = image.length / FirmwareImage.BLOCK_SIZE;
        List<byte[]> directives = new ArrayList<byte[]>(count);
        for (int block = 0; block < count; block++) {
            int offset = block * FirmwareImage.BLOCK_SIZE;
            byte[] directive = new byte[65];
            directive[1] = GEN2_FIRMWARE_DOWNLOAD_DIRECTIVE;
            // Offset and block number are written as two bytes, low byte first. Block 129 at
            // offset 4128 gives bytes 0x20 0x10 and 0x81 0x00.
            directive[2] = (byte) offset;
            directive[3] = (byte) (offset >> 8);
            directive[4] = (byte) (block == count - 1 ? 0x41 : 0x40);
            directive[5] = (byte) imageCrc.value;
            directive[6] = (byte) (imageCrc.value >> 8);
            directive[7] = target;
            directive[8] = (byte) block;
            directive[9] = (byte) (block >> 8);
            directive[10] = (byte) count;
            directive[11] = (byte) (count >> 8);
            directive[12] = firmware.getFirmwareMajorRevision();
            directive[13] = firmware.getFirmwareMinorRevision();
            // Bytes 14 to 30 stay zero because new arrays are zero-filled.
            System.arraycopy(image, offset, directive, 31, FirmwareImage.BLOCK_SIZE);
            Gen3CRC16 crc = new Gen3CRC16();
            // The directive CRC covers bytes 1 to 62 after the block is copied in, so it must be
            // computed last. Index 0 is left out of it.
            for (int i = 1; i < 63; i++) {
                crc.update(directive[i]);
            }
            directive[63] = (byte) crc.value;
            directive[64] = (byte) (crc.value >> 8);
            directives.add(directive);
        }
        return directives;
    }
}
