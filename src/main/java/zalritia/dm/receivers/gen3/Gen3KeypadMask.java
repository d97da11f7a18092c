/*
 * Holds a key mask cut to 24 bits and hands it out as three big-endian bytes.
 */
package zalritia.dm.receivers.gen3;

/**
 * The 24-bit mask of the keypad keys a session allows, sent in bytes 8 to 10 of the config
 * directive.
 */
public class Gen3KeypadMask {
    private final int mask;

    public Gen3KeypadMask(int mask) {
        // Bits above 23 are dropped, so 0x1ABCDEF keeps 0xABCDEF.
        this.mask = mask & 0xFFFFFF;
    }

    /**
     * @return the three mask bytes, most significant first
     */
    public byte[] getBytes() {
        return new byte[] {(byte) (mask >> 16), (byte) (mask >> 8), (byte) mask};
    }
}
