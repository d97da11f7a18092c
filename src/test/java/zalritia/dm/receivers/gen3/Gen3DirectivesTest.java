/*
 * Checks the byte layouts of the Gen3 directives and the vote and join parsers. assertPacket holds
 * each built directive to a common frame: 65 bytes, a zero first byte, the command at index 1, and
 * a CRC over bytes 1 to 62 stored low byte first at 63 and 64. That CRC is recomputed here by
 * xmodem and expectedCrc rather than by Gen3CRC16. The other tests compare fixed byte ranges with
 * values traced from the settings given.
 */
package zalritia.dm.receivers.gen3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.ClickerMode;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.receivers.SrsConfiguration;

/**
 * Builds each Gen3 directive and parses vote and join packets; CRCs are checked against a
 * plain CRC-16/XMODEM written here.
 */
public class Gen3DirectivesTest {

    /** CRC-16/XMODEM: the message times x^16, modulo 0x11021. */
    private static int xmodem(byte[] data, int from, int to) {
        // The register starts at 0; each byte is xored into its high byte and then shifted out bit
        // by bit, xoring 0x1021 whenever the top bit leaves, with a mask to stay within 16 bits.
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    /** Gen3CRC16 appends no zero bytes: its value is XMODEM of all but the last two bytes xor those two. */
    private static int expectedCrc(byte[] data, int from, int to) {
        // Gen3CRC16 reduces everything fed to it modulo 0x11021, and XMODEM of the first n-2 bytes
        // is that part times x^16. The last two bytes form a value below x^16, so they add to the
        // result as a plain xor.
        return xmodem(data, from, to - 2) ^ ((data[to - 2] & 0xFF) << 8 | (data[to - 1] & 0xFF));
    }

    private static void assertPacket(byte command, byte[] packet) {
        assertEquals(65, packet.length);
        assertEquals(0, packet[0]);
        assertEquals(command, packet[1]);
        int crc = expectedCrc(packet, 1, 63);
        assertEquals((byte) crc, packet[63]);
        assertEquals((byte) (crc >> 8), packet[64]);
    }

    @Test
    public void crcKnownValues() {
        Gen3CRC16 crc = new Gen3CRC16();
        // Two trailing zero bytes make Gen3CRC16 give the standard XMODEM check value of
        // "123456789", 0x31C3.
        for (byte b : "123456789\0\0".getBytes()) {
            crc.update(b);
        }
        assertEquals(0x31C3, crc.value);
        // A seed followed by two zero bytes equals XMODEM of the seed's two bytes, so the seed
        // acts like bytes already fed.
        Gen3CRC16 seeded = new Gen3CRC16(0x1234);
        seeded.update((byte) 0);
        seeded.update((byte) 0);
        assertEquals(xmodem(new byte[] {0x12, 0x34}, 0, 2), seeded.value);
    }

    @Test
    public void configDirective() {
        SrsConfiguration base = new SrsConfiguration();
        base.setPowerLevel(3);
        base.setBaseChannel(7);
        base.setShowCorrectAnswer(true);
        base.setPollingCyclesBetweenSendingFullRosterJoinQuestion(5);
        Gen3SrsConfiguration config = new Gen3SrsConfiguration(base, (short) 2, (short) 300, null);
        config.setMaximumNumberOfAttemptsPerQuestion((short) 3);
        config.setKeypadMask(new Gen3KeypadMask(0x0A0B0C));
        config.setCurrentAnswerFormat(AnswerFormat.ALPHA);
        config.setCorrectAnswer("b");
        config.setAcceptingVotes(true);
        config.setNumberOfAvailableSmaTests((short) 3);
        config.setMessagingPriority((short) 9);
        config.setGen3WiFiAvoidance(new Gen3WiFiAvoidance(new byte[] {1, 6, 11}));

        byte[] packet = Gen3Directives.getConfigDirectiveBytes(config);
        assertPacket(Gen3Directives.CONFIG_DIRECTIVE, packet);
        // 0x012C is 300, the keypad count given to the constructor, stored high byte first; bytes
        // 8 to 10 hold the mask 0x0A0B0C in the same order.
        assertArrayEquals(new byte[] {0x01, 0x2C, 0x00, 0x02, 64, 0x30, 0x0A, 0x0B, 0x0C, (byte) 0x93},
            Arrays.copyOfRange(packet, 2, 12));
        assertEquals(0x05, packet[13]); // accepting votes, power on
        assertEquals(0x02, packet[14]); // alpha
        assertEquals(0x0C, packet[15]); // three tests in bits 2 to 5
        // The correct answer "b" is stored upper-cased and followed by a zero byte.
        assertEquals('B', packet[19]);
        assertEquals(0, packet[20]);
        // The Wi-Fi avoidance channels 1, 6, 11 are copied to bytes 43 to 45, with a zero after
        // them.
        assertArrayEquals(new byte[] {1, 6, 11, 0}, Arrays.copyOfRange(packet, 43, 47));
        // 9 is the messaging priority and 7 the base channel set above.
        assertArrayEquals(new byte[] {9, 64, 7}, Arrays.copyOfRange(packet, 56, 59));

        // The auto join settings reset both roster cycles to 1; the question variant sets byte 55.
        config.setPollingCyclesBetweenSendingFullRosterJoinQuestion(5);
        byte[] roster = Gen3Directives.getConfigDirectiveBytes(config, true);
        assertPacket(Gen3Directives.CONFIG_DIRECTIVE, roster);
        assertEquals(5, roster[55]);
        assertEquals(1, Gen3Directives.getConfigDirectiveBytes(config, false)[55]);
    }

    @Test
    public void pingJoinMessagingAndBootloadDirectives() {
        assertPacket(Gen3Directives.PING_DIRECTIVE, Gen3Directives.getPingDirectiveBytes());
        assertPacket(Gen3Directives.REQUEST_BOOTLOAD_DIRECTIVE, Gen3Directives.getRequestBootloadDirectiveBytes());

        Join keypad = new Join();
        keypad.setClickerId("0212AB34");
        keypad.setPadID(1234);
        byte[] join = Gen3Directives.getJoinDirectiveBytes(true, 5, Arrays.<IResponder>asList(keypad), 1);
        assertPacket(Gen3Directives.JOIN_DIRECTIVE, join);
        // Bytes 3 to 5 are the last six hex digits of the clicker id "0212AB34".
        assertArrayEquals(new byte[] {(byte) 0x85, 0x12, (byte) 0xAB, 0x34, 0x20, (byte) 0xEA, 0},
            Arrays.copyOfRange(join, 2, 9));

        IGen3MessageConfiguration message = new IGen3MessageConfiguration() {
            public String getKeypadAddress() { return "300"; }
            public int getMessagePersistTime() { return 10; }
            public int getLineNumber() { return 2; }
            public byte[] getMessage() { return "Hi".getBytes(); }
        };
        byte[] messaging = Gen3Directives.getMessagingDirectiveBytes(Arrays.asList(message));
        assertPacket(Gen3Directives.MESSAGING_DIRECTIVE, messaging);
        assertArrayEquals(new byte[] {1, 0x01, 0x2C, 0x2A, 'H', 'i', 0}, Arrays.copyOfRange(messaging, 2, 9));
    }

    @Test
    public void multipleTestDownloadDirectives() {
        byte[] image = new byte[64];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        List<byte[]> blocks = Gen3Directives.getMultipleTestDownloadDirectiveBytes(new Gen3SMATestSuiteConfiguration(image));
        // A 64-byte image fills exactly two 32-byte blocks.
        assertEquals(2, blocks.size());
        // Every block carries the CRC of the whole image, low byte first at bytes 5 and 6.
        int imageCrc = expectedCrc(image, 0, 64);
        for (int i = 0; i < 2; i++) {
            byte[] block = blocks.get(i);
            assertPacket(Gen3Directives.MULTIPLE_TEST_DOWNLOAD_DIRECTIVE, block);
            // The block address starts at 0x7280 (stored 0x80, 0x72) and grows by 32 per block;
            // byte 4 is 0x40 plus the block index, so the second and last block has 0x41.
            assertArrayEquals(new byte[] {(byte) (0x80 + 32 * i), 0x72, (byte) (0x40 | i), (byte) imageCrc, (byte) (imageCrc >> 8),
                0, 0, (byte) 0x80, 0x72, (byte) 0xFF, 0x78, 1, 0}, Arrays.copyOfRange(block, 2, 15));
            assertArrayEquals(Arrays.copyOfRange(image, 32 * i, 32 * i + 32), Arrays.copyOfRange(block, 31, 63));
        }
    }

    @Test
    public void parsesVotesAndJoins() {
        byte[] votes = new byte[65];
        votes[1] = Gen3Directives.KEYPAD_VOTE_DIRECTIVE;
        votes[2] = 1;
        // Id 1/12AB34, battery 2, pad 0x512, test version 3, question 7, vote number 1, text "a<=".
        byte[] record = {0x12, (byte) 0xAB, 0x34, (byte) 0x95, 0x12, 0x20, 7, 0x40, 2, 'a', (byte) 0x80, 0};
        System.arraycopy(record, 0, votes, 3, record.length);
        Response vote = (Response) Gen3Directives.getResponses(votes).get(0);
        assertEquals("0112AB34", vote.getClickerId());
        assertEquals(2, vote.getBatteryLevel());
        assertEquals(0x512, vote.getPadID());
        assertEquals(3, vote.getTestVersion());
        assertEquals(7, vote.getQuestionNumber());
        assertEquals(1, vote.getVoteNum());
        // The vote text is upper-cased, byte 0x80 becomes U+2264, and decoding stops at the zero
        // byte.
        assertEquals("A\u2264", vote.getVote());

        byte[] joins = new byte[65];
        joins[1] = Gen3Directives.KEYPAD_JOIN_DIRECTIVE;
        joins[2] = 1;
        record = new byte[] {0x12, (byte) 0xAB, 0x34, 0x50, 0x07, 0x20, 4, 0x28, 0, 'S', '1', 0};
        System.arraycopy(record, 0, joins, 3, record.length);
        Join join = (Join) Gen3Directives.getJoins(joins).get(0);
        // The same three id bytes give prefix "21" here but "01" for the vote, so the prefix
        // depends on other bytes of the record.
        assertEquals("2112AB34", join.getClickerId());
        assertEquals(JoinType.REQUEST, join.getType());
        assertEquals(ClickerMode.K12, join.getClickerMode());
        assertEquals(KeypadType.GEN3_SPARK, join.getKeypadType());
        assertEquals(7, join.getPadID());
        assertEquals(4, join.getKeyPadVersion());
        assertEquals("S1", join.getStudentId());
    }
}
