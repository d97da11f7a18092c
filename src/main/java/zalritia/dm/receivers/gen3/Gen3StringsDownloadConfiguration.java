/*
 * Builds the byte image of a clicker string table once, in the constructor: it reads the text
 * file, checks every line and encodes each one into a fixed 16-byte slot. Any failure is logged
 * and leaves the table null, which isValid reports. read does the layout, and toKeypadCode maps
 * each character, the reverse of Gen3ByteToUnicodeConverter. getFormattedBytes hands out a copy,
 * so callers cannot change the stored table.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.firmware.FirmwareImage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A clicker string table (.pulsestring for Pulse, .sparkstring for Spark clickers).
 * <p>
 * Format: UTF-8 text (a leading byte order mark is skipped), one string a line, in the order the
 * clicker numbers them; at most {@value #MAX_STRINGS} lines of at most {@value #STRING_LENGTH}
 * characters: printable ASCII (space to '~') and the symbols ≤ ≥ √. Each string becomes one
 * {@value #STRING_LENGTH}-byte slot of Gen3 keypad codes (ASCII, and 0x80 to 0x82 for the symbols,
 * see Gen3ByteToUnicodeConverter), filled up with 0x00; the
 * table is padded with 0xFF to whole 32-byte blocks. 60 slots fill the clicker's string area
 * (0x7C00 up to the vector at 0x7FBF, see Gen3Directives).
 * <p>
 * Invalid when unreadable, without a non-empty line, or with a line too long, a character outside
 * that range or too many lines.
 */
public class Gen3StringsDownloadConfiguration implements IDownloadDirectiveConfiguration {
    public static final int STRING_LENGTH = 16;
    public static final int MAX_STRINGS = 60;
    private static final Logger logger = Logger.getLogger(Gen3StringsDownloadConfiguration.class.getName());

    private final byte[] table;

    private Gen3StringsDownloadConfiguration(String path) {
        byte[] read = null;
        try {
            // read throws IOException for both file errors and format errors, so both end as an
            // invalid instance instead of an exception to the caller.
            read = read(new File(path));
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Invalid string table " + path + ": " + ex.getMessage());
        }
        table = read;
    }

    /**
     * Reads the file; never null, invalid when the file is unreadable or malformed.
     */
    public static Gen3StringsDownloadConfiguration getInstance(String path) {
        return new Gen3StringsDownloadConfiguration(path);
    }

    private static byte[] read(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Only the first line can start with a byte order mark; if it stayed, U+FEFF would be
        // rejected as a character a clicker cannot show.
        if (!lines.isEmpty() && lines.get(0).startsWith("\uFEFF")) {
            lines.set(0, lines.get(0).substring(1));
        }
        if (lines.size() > MAX_STRINGS) {
            throw new IOException(lines.size() + " strings, at most " + MAX_STRINGS);
        }
        // This allocates one slot per line, rounded up by padToBlocks; for example 3 lines take 48
        // bytes padded to 64, and 60 lines fill exactly 960.
        byte[] table = new byte[FirmwareImage.padToBlocks(lines.size() * STRING_LENGTH)];
        // The table is filled with 0xFF first and each used slot is then reset to 0, so only the
        // padding after the last slot keeps 0xFF.
        Arrays.fill(table, (byte) 0xFF);
        boolean anyText = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Counting chars is the same as counting keypad bytes, because every accepted char
            // maps to exactly one byte.
            if (line.length() > STRING_LENGTH) {
                throw new IOException("line " + (i + 1) + " is longer than " + STRING_LENGTH);
            }
            // An empty line still gets an all-zero slot, so later strings keep their numbered
            // position.
            Arrays.fill(table, i * STRING_LENGTH, (i + 1) * STRING_LENGTH, (byte) 0);
            for (int c = 0; c < line.length(); c++) {
                table[i * STRING_LENGTH + c] = toKeypadCode(line.charAt(c), i + 1);
            }
            // Empty lines are allowed as long as at least one line has text.
            anyText |= !line.isEmpty();
        }
        if (!anyText) {
            throw new IOException("no strings");
        }
        return table;
    }

    /**
     * The Gen3 keypad code of a character (see Gen3ByteToUnicodeConverter).
     */
    private static byte toKeypadCode(char ch, int lineNumber) throws IOException {
        // Printable ASCII maps to itself; control characters such as tab, and 0x7F, fall through
        // to the switch and are rejected there.
        if (ch >= 0x20 && ch <= 0x7E) {
            return (byte) ch;
        }
        switch (ch) {
        case '\u2264':
            return Gen3ByteToUnicodeConverter.LESS_THAN_OR_EQUAL;
        case '\u2265':
            return Gen3ByteToUnicodeConverter.GREATER_THAN_OR_EQUAL;
        case '\u221A':
            return Gen3ByteToUnicodeConverter.SQUARE_ROOT;
        default:
            throw new IOException("line " + lineNumber + " has a character a clicker cannot show");
        }
    }

    public boolean isValid() {
        return table != null;
    }

    @Override
    public byte[] getFormattedBytes() {
        // Returns a copy, so the caller's changes never reach the stored table; returns null when
        // the instance is invalid.
        return table == null ? null : table.clone();
    }
}
