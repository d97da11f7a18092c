/*
 * Builds firmware test files in Intel HEX and S-record text. hexRecord and sRecord lay out one
 * record's header fields as hex pairs and hand them to record, which appends the data and a
 * checksum over every header and data byte. file splits a byte array into 16-byte data records,
 * adds the format's header and end records, and stores the text through write.
 */
package zalritia.dm.firmware;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Writes firmware test files: Intel HEX and S-records with right checksums.
 */
public final class FirmwareFiles {
    private FirmwareFiles() {
    }

    /** An Intel HEX record with its checksum. */
    public static String hexRecord(int address, int type, byte... data) {
        // The header is byte count, 16-bit address and record type as hex pairs; xor 0 selects the
        // two's complement checksum, so hexRecord(0, 1) gives head "00000001", sum 1, checksum
        // 0xFF, text ":00000001FF".
        return record(":", String.format("%02X%04X%02X", data.length, address & 0xFFFF, type), data, 0);
    }

    /** An S-record with a 16-bit address (S0, S1, S5, S9) and its checksum. */
    public static String sRecord(int type, int address, byte... data) {
        // The count field covers the two address bytes and the checksum byte as well as the data,
        // hence +3; 0xFF selects the one's complement checksum.
        return record("S" + type, String.format("%02X%04X", data.length + 3, address & 0xFFFF), data, 0xFF);
    }

    /**
     * head must be an even-length hex string, because each pair is parsed back into a byte so the
     * checksum includes the count, address and type fields. xor works only as a switch: 0 negates
     * the sum, any other value inverts it.
     */
    private static String record(String start, String head, byte[] data, int xor) {
        StringBuilder sb = new StringBuilder(start).append(head);
        int sum = 0;
        for (int i = 0; i < head.length(); i += 2) {
            sum += Integer.parseInt(head.substring(i, i + 2), 16);
        }
        for (byte b : data) {
            sb.append(String.format("%02X", b));
            sum += b & 0xFF;
        }
        // Only the low byte of the sum counts: for a sum of 0x1FE, -sum gives 0x02 and ~sum gives
        // 0x01.
        return sb.append(String.format("%02X", (xor == 0 ? -sum : ~sum) & 0xFF)).toString();
    }

    /** Bytes 0, 1, 2, ... of the given length. */
    public static byte[] counting(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast wraps, so from index 128 the values are negative and the pattern repeats
            // every 256 bytes.
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    /** An Intel HEX (or, s19 true, S-record) file with the bytes at the address, 16 a record. */
    public static File file(File dir, String name, int address, byte[] data, boolean s19) throws IOException {
        // S-record files start with an S0 record holding one data byte at address 0, and Intel HEX
        // files start with no header record. Data records end in \r\n while header and end records
        // end in \n, so readers of these files meet both line endings.
        StringBuilder sb = new StringBuilder(s19 ? sRecord(0, 0, (byte) 'h') + "\n" : "");
        int records = 0;
        for (int i = 0; i < data.length; i += 16, records++) {
            byte[] chunk = Arrays.copyOfRange(data, i, Math.min(i + 16, data.length));
            // The address is masked to 16 bits inside each record, and Intel HEX gets no extended
            // address record, so an image reaching past 0xFFFF wraps to 0.
            sb.append(s19 ? sRecord(1, address + i, chunk) : hexRecord(address + i, 0, chunk)).append("\r\n");
        }
        // S5 carries the data record count in its address field, so 100 bytes give 7 records (six
        // of 16, one of 4) and S5 address 7; S9 ends with start address 0, and Intel HEX ends with
        // an empty type 1 record.
        sb.append(s19 ? sRecord(5, records) + "\n" + sRecord(9, 0) : hexRecord(0, 1)).append('\n');
        return write(dir, name, sb.toString());
    }

    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // An existing file of the same name is overwritten.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
