/*
 * Static helpers that split shorts into bytes, print and parse hex, and turn 0-terminated byte
 * ranges into text. The text is read byte for byte as Latin-1, or through the Gen3 keypad
 * character map. The array hex form builds on the single-byte one, and no helper keeps state.
 */
package zalritia.dm.receivers.gen2;

import zalritia.dm.receivers.gen3.Gen3ByteToUnicodeConverter;

/**
 * Byte helpers for the receiver directives.
 */
public class ByteUtil {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteUtil() {
    }

    /**
     * @return the high byte of the value
     */
    public static byte getMSB(short value) {
        // The cast keeps only bits 8 to 15, so 0x1234 gives 0x12 and (short) 0xFF00 gives (byte)
        // 0xFF.
        return (byte) (value >> 8);
    }

    /**
     * @return the low byte of the value
     */
    public static byte getLSB(short value) {
        return (byte) value;
    }

    /**
     * @return the low four bits of the value
     */
    public static byte getLowNibble(int value) {
        return (byte) (value & 0x0F);
    }

    /**
     * @return two upper-case hex digits
     */
    public static String toHexString(byte value) {
        // The mask after the shift matters for negative bytes: (byte) 0xA5 >> 4 sign-extends to
        // -6, and & 0x0F turns that into 10, the digit 'A', so the result is "A5".
        return new String(new char[] {HEX_DIGITS[(value >> 4) & 0x0F], HEX_DIGITS[value & 0x0F]});
    }

    /**
     * @return two upper-case hex digits for each byte from index from up to, not including, toExclusive
     * @throws IndexOutOfBoundsException when the range does not lie inside the array
     */
    public static String toHexString(byte[] bytes, int from, int toExclusive) {
        // An empty range (from == toExclusive) passes and yields an empty string.
        if (from < 0 || toExclusive > bytes.length || from > toExclusive) {
            throw new IndexOutOfBoundsException("Range " + from + " - " + toExclusive + " of " + bytes.length + " bytes");
        }
        StringBuilder hex = new StringBuilder();
        for (int i = from; i < toExclusive; i++) {
            hex.append(toHexString(bytes[i]));
        }
        return hex.toString();
    }

    /**
     * Reads pairs of hex digits, either case; an odd count is read as if led by a 0.
     *
     * @throws NumberFormatException when the text holds a character that is not a hex digit
     */
    public static byte[] fromHexString(String hex) {
        if (hex.length() % 2 != 0) {
            // For example "ABC" is read as "0ABC" and gives {0x0A, 0xBC}; an empty string gives an
            // empty array.
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new NumberFormatException("Not a hex string: " + hex);
            }
            // For example 'f' and '3' give 15 << 4 | 3 = 0xF3, which is stored as the byte -13.
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    /**
     * Each byte from index from up to, not including, to read as one character (ISO 8859-1);
     * a 0 byte ends the text.
     */
    public static String toAsciiString(byte[] bytes, int from, int to) {
        StringBuilder text = new StringBuilder();
        // The loop stops at the first 0 or at to, whichever comes first, so to must not pass the
        // array's end unless a 0 comes before it.
        for (int i = from; i < to && bytes[i] != 0; i++) {
            // & 0xFF maps negative bytes to 128 to 255, so (byte) 0xE9 becomes U+00E9 instead of a
            // sign-extended char.
            text.append((char) (bytes[i] & 0xFF));
        }
        return text.toString();
    }

    /**
     * As {@link #toAsciiString(byte[], int, int)}, with each byte mapped by the converter.
     */
    public static String toAsciiString(byte[] bytes, int from, int to, Gen3ByteToUnicodeConverter converter) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to && bytes[i] != 0; i++) {
            // Unlike the plain form, codes outside the converter's table come out as '?'.
            text.append(converter.convert(bytes[i]));
        }
        return text.toString();
    }
}
