/*
 * Turns one Gen3 keypad byte into a displayable character; it holds no state, so one instance can
 * serve every conversion.
 */
package zalritia.dm.receivers.gen3;

/**
 * Maps the byte codes of the Gen3 keypad character set to characters: printable ASCII as is,
 * and three math symbols above 0x7F. Any other code reads as '?'.
 */
public class Gen3ByteToUnicodeConverter {
    public static final byte LESS_THAN_OR_EQUAL = (byte) 0x80;
    public static final byte GREATER_THAN_OR_EQUAL = (byte) 0x81;
    public static final byte SQUARE_ROOT = (byte) 0x82;

    public char convert(byte code) {
        switch (code) {
            case LESS_THAN_OR_EQUAL:
                return '\u2264';
            case GREATER_THAN_OR_EQUAL:
                return '\u2265';
            case SQUARE_ROOT:
                return '\u221A';
            default:
                // Java bytes are signed, so every code from 0x80 up that is not one of the three
                // symbols is negative here and becomes '?'; 0x7F is excluded too.
                return (code >= 0x20 && code < 0x7F) ? (char) code : '?';
        }
    }
}
