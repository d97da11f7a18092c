/*
 * Fixes the behaviour of ByteUtil's hex conversions and its zero-terminated text decoding, with
 * and without the Gen3 converter.
 */
package zalritia.dm.receivers.gen2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import zalritia.dm.receivers.gen3.Gen3ByteToUnicodeConverter;

public class ByteUtilTest {

    @Test
    public void hexRoundTripIsUpperCase() {
        byte[] bytes = {0x00, 0x7F, (byte) 0x80, (byte) 0xAB, (byte) 0xFF};
        String hex = ByteUtil.toHexString(bytes, 0, bytes.length);
        assertEquals("007F80ABFF", hex);
        // Parsing accepts lower case even though formatting writes upper case.
        assertArrayEquals(bytes, ByteUtil.fromHexString(hex.toLowerCase()));
        // With an odd length the first digit stands alone, so "ABC" gives 0x0A, 0xBC.
        assertArrayEquals(new byte[] {0x0A, (byte) 0xBC}, ByteUtil.fromHexString("ABC"));
        // The third argument is an exclusive end index: 2 to 4 gives 0x80 and 0xAB.
        assertEquals("80AB", ByteUtil.toHexString(bytes, 2, 4));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void hexOfARangePastTheEndThrows() {
        ByteUtil.toHexString(new byte[4], 2, 6);
    }

    @Test(expected = NumberFormatException.class)
    public void nonHexTextIsRefused() {
        ByteUtil.fromHexString("12G4");
    }

    @Test
    public void textStopsAtTheFirstZeroByte() {
        byte[] bytes = {'x', 'A', 'b', (byte) 0x81, (byte) 0x82, 0, 'z'};
        // Decoding starts at index 1, skipping 'x', and stops at the zero byte at index 5, so 'z'
        // never appears; without a converter each byte becomes the char with the same code.
        assertEquals("Ab\u0081\u0082", ByteUtil.toAsciiString(bytes, 1, 7));
        // The converter turns 0x81 and 0x82 into U+2265 and U+221A.
        assertEquals("Ab\u2265\u221A", ByteUtil.toAsciiString(bytes, 1, 7, new Gen3ByteToUnicodeConverter()));
        assertEquals("Ab", ByteUtil.toAsciiString(bytes, 1, 3, new Gen3ByteToUnicodeConverter()));
        // 0xF0 comes out as "?".
        assertEquals("?", ByteUtil.toAsciiString(new byte[] {(byte) 0xF0}, 0, 1, new Gen3ByteToUnicodeConverter()));
    }
}
