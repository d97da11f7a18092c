/*
 * Static parsers that turn a text firmware file into one contiguous byte array. Both readers go
 * line by line into a map from absolute address to byte, sorted by address. toImage then lays that
 * map out from its lowest address. Any malformed record ends the read with an IOException that
 * carries the line number. revisionsFromName is a separate helper used by
 * FirmwareFileConfiguration.
 */
package zalritia.dm.firmware;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the firmware file formats into a download image.
 * <p>
 * Intel HEX (.hex, .hx3, .hx4, .hx5): records {@code :LLAAAATT<data>CC}; data (00), end of file
 * (01), extended segment (02) and extended linear (04) address, start address (03, 05, ignored).
 * Each record's checksum (two's complement of the sum of its bytes) is checked, the end of file
 * record must be present and be the last record.
 * <p>
 * Motorola S-records (.s19): {@code S<type><count><address><data><checksum>}; header S0 (ignored),
 * data S1/S2/S3 (16, 24, 32 bit address), count S5/S6 (checked against the data records read),
 * termination S7/S8/S9, which must be present and last. The checksum is the one's complement of
 * the low byte of the sum of count, address and data bytes.
 * <p>
 * Blank lines are skipped. The image runs from the lowest to the highest data address of the file,
 * gaps filled with 0xFF, and is padded with 0xFF to whole 32-byte blocks. It may be at most 64 KB.
 */
public final class FirmwareImage {
    public static final int BLOCK_SIZE = 32;
    public static final int MAX_IMAGE_SIZE = 0x10000;
    /**
     * The greedy .* means the last _N_N before the extension wins: fw_v_1_2_3_4.hex gives 3 and 4.
     * The extension may contain no dot, so a_1_2.tar.gz does not match.
     */
    private static final Pattern REVISION_NAME = Pattern.compile(".*_(\\d{1,3})_(\\d{1,3})\\.[^.]*");

    private FirmwareImage() {
    }

    /**
     * Reads an Intel HEX file into a padded image.
     *
     * @throws IOException when the file is unreadable or a record is malformed
     */
    public static byte[] readIntelHex(File file) throws IOException {
        // Sorted by address, so records may arrive in any order. A later data byte for the same
        // address replaces the earlier one.
        TreeMap<Long, Byte> data = new TreeMap<Long, Byte>();
        // The offset set by the latest type 02 or 04 record and added to every following data
        // address. It starts at 0.
        long base = 0;
        boolean ended = false;
        int lineNumber = 0;
        // US-ASCII suffices for hex text. try-with-resources closes the reader on every exit,
        // including the errors thrown inside.
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.US_ASCII)) {
            String line;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                // Trimming lets leading or trailing spaces and tabs pass.
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // Tested only on non-blank lines, so blank lines after the end record are allowed.
                if (ended) {
                    throw error(lineNumber, "record after the end of file record");
                }
                if (line.charAt(0) != ':') {
                    throw error(lineNumber, "no ':' at the start");
                }
                byte[] record = parseHex(line.substring(1), lineNumber);
                // A record is the count byte, two address bytes, the type, the data and the
                // checksum, so it is 5 bytes plus the count. Example: :0300300002337A1E parses to
                // 8 bytes with count 3, and 5 + 3 = 8.
                if (record.length < 5 || record.length != 5 + (record[0] & 0xFF)) {
                    throw error(lineNumber, "wrong record length");
                }
                // Summing every byte, the checksum included, gives 0 modulo 256 for a valid
                // record. For the example above, the first seven bytes sum to 0xE2, and 0xE2 +
                // 0x1E = 0x100.
                if (sum(record, 0, record.length) != 0) {
                    throw error(lineNumber, "checksum mismatch");
                }
                int length = record[0] & 0xFF;
                // A big-endian 16-bit offset. The example gives 0x0030.
                int address = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
                int type = record[3] & 0xFF;
                switch (type) {
                case 0:
                    for (int i = 0; i < length; i++) {
                        // The absolute address is base plus offset plus index, with no wrap at 16
                        // bits. With base 0x10000 and offset 0xFFFF, the second byte lands at
                        // 0x20000.
                        data.put(base + address + i, record[4 + i]);
                    }
                    break;
                case 1:
                    ended = true;
                    break;
                case 2:
                case 4:
                    // Guarantees that record[4] and record[5] are data bytes. In a shorter record
                    // they would be the checksum or past the end.
                    if (length != 2) {
                        throw error(lineNumber, "wrong address record length");
                    }
                    long value = ((record[4] & 0xFF) << 8) | (record[5] & 0xFF);
                    // Type 02 shifts by 4 and type 04 by 16. A value of 0x1000 gives base 0x10000
                    // for type 02 and 0x10000000 for type 04.
                    base = type == 2 ? value << 4 : value << 16;
                    break;
                // Accepted after the general length and checksum checks, with no check of their
                // own length.
                case 3:
                case 5:
                    break;
                default:
                    throw error(lineNumber, "unknown record type " + type);
                }
            }
        }
        // An empty file, or one with only blank lines, fails here.
        if (!ended) {
            throw new IOException("no end of file record");
        }
        // toImage throws when no data byte was read or when the span exceeds 64 KB.
        return toImage(data);
    }

    /**
     * Reads a Motorola S-record file into a padded image.
     *
     * @throws IOException when the file is unreadable or a record is malformed
     */
    public static byte[] readSRecords(File file) throws IOException {
        TreeMap<Long, Byte> data = new TreeMap<Long, Byte>();
        boolean ended = false;
        // Counts S1 to S3 records for the S5/S6 check. A count record compares against the records
        // read before it, not against the whole file.
        int dataRecords = 0;
        int lineNumber = 0;
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.US_ASCII)) {
            String line;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (ended) {
                    throw error(lineNumber, "record after the termination record");
                }
                // A type digit such as 4 passes this test and is rejected later, in addressLength.
                if (line.length() < 2 || line.charAt(0) != 'S' || !Character.isDigit(line.charAt(1))) {
                    throw error(lineNumber, "no S record type");
                }
                int type = line.charAt(1) - '0';
                byte[] record = parseHex(line.substring(2), lineNumber);
                // The count byte covers address, data and checksum, so the record is one byte
                // longer than the count. Example: S10500000102F7 gives the bytes 05 00 00 01 02
                // F7, which is 6 = 1 + 5.
                if (record.length < 1 || record.length != 1 + (record[0] & 0xFF)) {
                    throw error(lineNumber, "wrong record length");
                }
                // Adding the one's-complement checksum to the other bytes gives 0xFF. In the
                // example, 05 + 00 + 00 + 01 + 02 = 0x08, and 0x08 + 0xF7 = 0xFF.
                if (sum(record, 0, record.length) != 0xFF) {
                    throw error(lineNumber, "checksum mismatch");
                }
                // An unknown type throws here, before any address is read.
                int addressBytes = addressLength(type, lineNumber);
                // At least the address and the checksum must follow the count byte. A data record
                // with no data bytes passes, is counted, and adds nothing to the image.
                if (record.length < 2 + addressBytes) {
                    throw error(lineNumber, "record too short");
                }
                long address = 0;
                for (int i = 1; i <= addressBytes; i++) {
                    // Address bytes are big-endian: for S2, the bytes 01 23 45 give 0x012345.
                    address = (address << 8) | (record[i] & 0xFF);
                }
                if (type >= 1 && type <= 3) {
                    dataRecords++;
                    for (int i = 1 + addressBytes; i < record.length - 1; i++) {
                        // Data runs up to, but not including, the checksum at the last index, and
                        // the address advances by one per byte.
                        data.put(address++, record[i]);
                    }
                } else if ((type == 5 || type == 6) && address != dataRecords) {
                    throw error(lineNumber, "count record says " + address + " data records, read " + dataRecords);
                } else if (type >= 7) {
                    ended = true;
                }
            }
        }
        if (!ended) {
            throw new IOException("no termination record");
        }
        return toImage(data);
    }

    /**
     * Address width by record type. Each termination type has the width of its matching data type:
     * S9 with S1, S8 with S2, S7 with S3.
     */
    private static int addressLength(int type, int lineNumber) throws IOException {
        switch (type) {
        case 0:
        case 1:
        case 5:
        case 9:
            return 2;
        case 2:
        case 6:
        case 8:
            return 3;
        case 3:
        case 7:
            return 4;
        default:
            throw error(lineNumber, "unknown record type S" + type);
        }
    }

    /**
     * The bytes from the lowest to the highest address, gaps 0xFF, padded with 0xFF to whole blocks.
     */
    static byte[] toImage(TreeMap<Long, Byte> data) throws IOException {
        // A file with no data records, such as one holding only an end record, is rejected, so the
        // image is never empty.
        if (data.isEmpty()) {
            throw new IOException("no data records");
        }
        long first = data.firstKey();
        // The span is inclusive: addresses 0x100 to 0x13F give 64 bytes.
        long span = data.lastKey() - first + 1;
        // Checked before the int cast below, so spans from large base addresses cannot wrap the
        // array size.
        if (span > MAX_IMAGE_SIZE) {
            throw new IOException("image of " + span + " bytes is larger than " + MAX_IMAGE_SIZE);
        }
        // Example: a span of 70 pads to 96 bytes, and bytes 70 to 95 stay 0xFF, as do any address
        // gaps.
        byte[] image = new byte[padToBlocks((int) span)];
        Arrays.fill(image, (byte) 0xFF);
        for (Map.Entry<Long, Byte> entry : data.entrySet()) {
            // Offsets are relative to the lowest address, so the image itself does not record its
            // start address.
            image[(int) (entry.getKey() - first)] = entry.getValue();
        }
        return image;
    }

    /**
     * The length rounded up to whole 32-byte blocks.
     */
    public static int padToBlocks(int length) {
        // Integer ceiling: 1 gives 32, 32 gives 32, 33 gives 64. 0 gives 0, which toImage never
        // passes because its span is at least 1.
        return (length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
    }

    /**
     * The major and minor revision from a file name {@code name_MAJOR_MINOR.ext} (decimal, 0 to
     * 255), else 0 and 0.
     */
    public static byte[] revisionsFromName(String path) {
        // Only the last path element is matched, so a directory named with _N_N does not count.
        Matcher matcher = REVISION_NAME.matcher(new File(path).getName());
        if (matcher.matches()) {
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            // Three digits allow up to 999, so values above 255 are rejected and both revisions
            // fall back to 0: fw_300_1.hex gives 0 and 0. Leading zeros are fine, so fw_01_002.hex
            // gives 1 and 2.
            if (major <= 255 && minor <= 255) {
                return new byte[] { (byte) major, (byte) minor };
            }
        }
        return new byte[] { 0, 0 };
    }

    private static byte[] parseHex(String text, int lineNumber) throws IOException {
        // Each byte needs two digits, so an odd count means a cut-off record.
        if (text.length() % 2 != 0) {
            throw error(lineNumber, "odd number of hex digits");
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Accepts upper and lower case, and returns -1 for a character that is not a hex
            // digit.
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw error(lineNumber, "not a hex digit");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xFF;
        }
        // Only the low 8 bits are kept, which is what both checksum tests compare.
        return sum & 0xFF;
    }

    /**
     * Line numbers start at 1 and count blank lines too, so they match the line in the file.
     */
    private static IOException error(int lineNumber, String message) {
        return new IOException("line " + lineNumber + ": " + message);
    }
}
