/*
 * Keeps a running 16-bit CRC. Callers feed it one byte at a time through update and read value
 * when they are done. reset returns to the seed, so one instance can checksum several messages.
 */
package zalritia.dm.receivers.gen3;

/**
 * 16-bit CRC with polynomial 0x1021 for the Gen3 directives. Each data bit, most significant
 * first, is shifted into the low end of the register; when the bit shifted out of bit 15 was
 * set, the register is xored with 0x1021. No zero bytes are appended, so the value of a message
 * followed by two 0 bytes equals the CRC-16/XMODEM of the message.
 */
public class Gen3CRC16 {
    private static final int POLYNOMIAL = 0x1021;

    private final int seed;

    /**
     * The current 16-bit value.
     */
    public int value;

    public Gen3CRC16() {
        this(0);
    }

    /**
     * Starts from the given value, e.g. a CRC of earlier data to continue from.
     */
    public Gen3CRC16(int seed) {
        this.seed = seed & 0xFFFF;
        this.value = this.seed;
    }

    public void update(byte data) {
        for (int bit = 7; bit >= 0; bit--) {
            boolean carry = (value & 0x8000) != 0;
            // The mask keeps value within 16 bits, so the carry tested at the start of each step
            // is always bit 15 of the previous value.
            value = ((value << 1) | ((data >> bit) & 1)) & 0xFFFF;
            if (carry) {
                value ^= POLYNOMIAL;
            }
        }
    }

    /**
     * Back to the starting value.
     */
    public void reset() {
        // This restores the seed, not 0, so a CRC that continued earlier data starts over from
        // that earlier point.
        value = seed;
    }
}
