/*
 * Writes firmware files into a temporary folder with the FirmwareFiles helpers and checks what the
 * Gen2 and Gen3 readers make of them. Images come out padded with 0xFF, the S-record reader also
 * gives a CRC that Gen3CRC16 must reproduce over the padded image, and revisions come from the
 * numbers in the file name. Each malformed file, built by changing one thing in a good one, must
 * make isValid return false.
 */
package zalritia.dm.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zalritia.dm.firmware.FirmwareFiles.counting;
import static zalritia.dm.firmware.FirmwareFiles.hexRecord;
import static zalritia.dm.firmware.FirmwareFiles.sRecord;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalritia.dm.receivers.gen2.Gen2HubFirmwareFileConfiguration;
import zalritia.dm.receivers.gen3.Gen3CRC16;
import zalritia.dm.receivers.gen3.Gen3FirmwareConfiguration;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;
import zalritia.dm.receivers.gen3.Gen3StringsDownloadConfiguration;

/**
 * The firmware file readers: records, checksums, padding, revisions, CRC, string tables.
 */
public class FirmwareFileConfigurationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String name, String text) throws Exception {
        return FirmwareFiles.write(tmp.getRoot(), name, text).getPath();
    }

    @Test
    public void intelHexImageIsPaddedWithFfToWholeBlocks() throws Exception {
        // 20 bytes at 0x5000 (behind an extended linear address of 0), a gap, 2 bytes at 0x5030.
        String text = hexRecord(0, 4, (byte) 0, (byte) 0) + "\n" + hexRecord(0x5000, 0, counting(16)) + "\n"
                + hexRecord(0x5010, 0, Arrays.copyOfRange(counting(20), 16, 20)) + "\n\n"
                + hexRecord(0x5030, 0, (byte) 0xAA, (byte) 0xBB) + "\n" + hexRecord(0, 1) + "\n";
        Gen3HubFirmwareConfiguration config = Gen3HubFirmwareConfiguration.getInstance(path("base_3_12.hex", text));
        byte[] image = config.getFormattedBytes();
        byte[] expected = new byte[64];
        Arrays.fill(expected, (byte) 0xFF);
        System.arraycopy(counting(20), 0, expected, 0, 20);
        expected[0x30] = (byte) 0xAA;
        expected[0x31] = (byte) 0xBB;
        // The image starts at the lowest address 0x5000, so 0x5030 lands at offset 0x30; the gap
        // 0x14 to 0x2F is 0xFF, and the 50 bytes spanned are padded with 0xFF to 64.
        assertArrayEquals(expected, image);
        assertEquals(3, config.getFirmwareMajorRevision());
        assertEquals(12, config.getFirmwareMinorRevision());
    }

    @Test
    public void badIntelHexIsInvalid() throws Exception {
        String good = hexRecord(0x100, 0, counting(8));
        String eof = hexRecord(0, 1);
        // In order: last two characters replaced with 00, no end record, first character dropped,
        // an extra 0 at the end, a data record with no bytes, data after the end record, and the
        // same data under two extended linear addresses.
        String[] bad = { good.substring(0, good.length() - 2) + "00\n" + eof, good + "\n", good.substring(1) + "\n" + eof,
            good + "0\n" + eof, hexRecord(0, 0) + "\n" + eof, eof + "\n" + good,
            hexRecord(0, 4, (byte) 0, (byte) 1) + "\n" + good + "\n" + hexRecord(0, 4, (byte) 0, (byte) 0) + "\n" + good + "\n" + eof };
        assertTrue(Gen2HubFirmwareFileConfiguration.getInstance(path("ok.hx3", good + "\n" + eof)).isValid());
        for (int i = 0; i < bad.length; i++) {
            assertEquals(bad[i], false, Gen2HubFirmwareFileConfiguration.getInstance(path(i + ".hx4", bad[i])).isValid());
        }
        assertEquals(false, Gen3HubFirmwareConfiguration.getInstance(tmp.getRoot() + "/none.hx5").isValid());
    }

    @Test
    public void sRecordsGiveImageAndCrc() throws Exception {
        String path = FirmwareFiles.file(tmp.getRoot(), "clicker_1_2.s19", 0, counting(40), true).getPath();
        Gen3FirmwareConfiguration config = Gen3FirmwareConfiguration.getInstance(path);
        byte[] image = config.getFormattedBytes();
        assertEquals(64, image.length);
        assertArrayEquals(counting(40), Arrays.copyOf(image, 40));
        // Bytes 40 to 63 are 0xFF padding, which reads as -1 as a signed byte.
        assertEquals(-1, image[40]);
        Gen3CRC16 crc = new Gen3CRC16();
        for (byte b : image) {
            crc.update(b);
        }
        // The CRC covers the padded image, not only the 40 data bytes; masking with 0xFF keeps a
        // byte such as (byte) 0x9C, which is -100, from sign-extending before the shift.
        assertEquals(crc.value, (config.getCrcMSB() & 0xFF) << 8 | (config.getCrcLSB() & 0xFF));
        assertEquals(1, config.getFirmwareMajorRevision());

        String data = sRecord(1, 0x10, counting(4));
        String end = sRecord(9, 0);
        // In order: checksum replaced with FF, an S5 count of 2 for one data record, no S9 end
        // record, X in place of the leading S, and an S4 record.
        String[] bad = { data.substring(0, data.length() - 2) + "FF\n" + end, data + "\n" + sRecord(5, 2) + "\n" + end,
            data + "\n", "X" + data.substring(1) + "\n" + end, sRecord(4, 0x10, counting(4)) + "\n" + end };
        assertTrue(Gen3FirmwareConfiguration.getInstance(path("ok.s19", data + "\n" + sRecord(5, 1) + "\n" + end)).isValid());
        for (int i = 0; i < bad.length; i++) {
            assertEquals(bad[i], false, Gen3FirmwareConfiguration.getInstance(path(i + ".s19", bad[i])).isValid());
        }
    }

    @Test
    public void stringTableSlotsAndRules() throws Exception {
        // The leading byte order mark is dropped, each string gets a 16-byte slot padded with
        // zeros, the unused slot after three strings is 0xFF, and the character U+2264 is stored
        // as the single byte 0x80.
        byte[] table = Gen3StringsDownloadConfiguration.getInstance(path("en.pulsestring", "\uFEFFYes\nNo\n\u2264 5\n"))
                .getFormattedBytes();
        byte[] expected = new byte[64];
        Arrays.fill(expected, 48, 64, (byte) 0xFF);
        System.arraycopy(new byte[] { 'Y', 'e', 's' }, 0, expected, 0, 3);
        System.arraycopy(new byte[] { 'N', 'o' }, 0, expected, 16, 2);
        System.arraycopy(new byte[] { (byte) 0x80, ' ', '5' }, 0, expected, 32, 3);
        assertArrayEquals(expected, table);

        StringBuilder many = new StringBuilder();
        for (int i = 0; i <= Gen3StringsDownloadConfiguration.MAX_STRINGS; i++) {
            many.append(i).append('\n');
        }
        // Only the first is valid: exactly 16 characters fit a slot, 17 do not, and an empty file,
        // empty lines, a tab and one string more than MAX_STRINGS are rejected.
        String[] texts = { "0123456789ABCDEF\n", "0123456789ABCDEFG\n", "", "\n\n", "tab\there\n", many.toString() };
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], i == 0, Gen3StringsDownloadConfiguration.getInstance(path(i + ".sparkstring", texts[i])).isValid());
        }
    }
}
