/*
 * Builds the 65-byte packets sent to a Gen3 receiver (ping, configuration, join, messaging,
 * request-bootload, and firmware or test download) and decodes vote and join records from a
 * packet. Every packet built here leaves byte 0 zero and puts its command at byte 1. Each one ends
 * with a Gen3CRC16 taken over bytes 1–62, stored low byte at 63 and high byte at 64, so every
 * other byte must be set before that CRC is computed. Decoding walks variable-length records
 * inside one packet, moving past the null that ends each record's text. Download data is split
 * into 32-byte blocks with one directive per block, and every block carries a CRC of the whole
 * image.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.ClickerMode;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.receivers.gen2.ByteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gen3Directives
{
    /**
     * Range checked against the sequence count in getJoinDirectiveBytes; the maximum, 84 (0x54),
     * fits in the seven bits below the 0x80 first-block flag of byte 2.
     */
    public static final int MIN_JOIN_SEQUENCE_COUNT = 0;
    public static final int MAX_JOIN_SEQUENCE_COUNT = 84;
    /**
     * Range for the keypad list size; 12 keypads at 5 bytes each fill bytes 3–62 exactly, up to
     * the CRC.
     */
    public static final int MIN_STUDENTS_PER_JOIN = 0;
    public static final int MAX_STUDENTS_PER_JOIN = 12;

    /**
     * Bounds for getMessagingDirectiveBytes: four messages of 2 address bytes, 1 persist/line byte
     * and at most 12 text bytes take 60 bytes from byte 3, ending at byte 62 just before the CRC.
     */
    public static final int MIN_MESSAGES = 1;
    public static final int MAX_MESSAGES = 4;
    public static final int MIN_MESSAGE_LENGTH = 1;
    public static final int MAX_MESSAGE_LENGTH = 12;
    /**
     * Persist time is shifted left two bits, so 63 becomes 0xFC and bits 0–1 stay free for the
     * line number 1–3.
     */
    public static final int MIN_MESSAGE_PERSIST_TIME = 0;
    public static final int MAX_MESSAGE_PERSIST_TIME = 63;
    public static final int MIN_LINE_NUMBER = 1;
    public static final int MAX_LINE_NUMBER = 3;

    /**
     * Written as header byte 13 of each download directive; together with the command byte it
     * selects which download branch runs.
     */
    public static final int BOOTLOADER_DATA_TYPE = 0;
    public static final int SMA_DATA_TYPE = 1;

    public static final int GEN2_SERIAL_BYTE_LENGTH = 3;
    public static final int GEN3_SERIAL_BYTE_LENGTH = 4;

    /**
     * Command bytes placed at index 1 of the outgoing packets.
     */
    public static final byte CONFIG_DIRECTIVE = 0x0010;
    public static final byte PING_DIRECTIVE = 0x0011;
    public static final byte JOIN_DIRECTIVE = 0x0020;
    public static final byte MESSAGING_DIRECTIVE = 0x0030;
    /**
     * The multiple-test and keypad-firmware commands share the value 0x48, so the download builder
     * tells them apart only by the data type argument.
     */
    public static final byte MULTIPLE_TEST_DOWNLOAD_DIRECTIVE = 0x0048;
    public static final byte KEYPAD_FIRMWARE_DOWNLOAD_DIRECTIVE = 0x0048;
    public static final byte BASE_FIRMWARE_DOWNLOAD_DIRECTIVE = 0x004B;
    public static final byte REQUEST_BOOTLOAD_DIRECTIVE = 0x4A;

    public static final byte KEYPAD_VOTE_DIRECTIVE = (byte) 0x80;
    public static final byte KEYPAD_JOIN_DIRECTIVE = (byte) 0x81;
    
    public static final byte ACKNOWLEDGE_DIRECTIVE = (byte) 0x90;
    public static final byte STATUS_OK = 0x0;

    /**
     * Compared with the hex form of a join record's student ID field; 40 hex digits are 20 bytes,
     * and a match is reported as an empty student ID.
     */
    private static final String MFG_DEFAULT_STUDENT_ID_HEX_STRING = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";// 40 F's

    static final Gen3CRC16 crc = new Gen3CRC16();

    /**
     * Ping is the command byte alone; every other byte before the CRC stays zero.
     */
    public static byte[] getPingDirectiveBytes()
    {
        byte[] ping = new byte[65];
        ping[1] = PING_DIRECTIVE;
        generateCrc(ping);
        return ping;
    }

    /**
     * Packs the configuration into fixed offsets: 16-bit counts at 2–5 with the most significant
     * byte first, single values at 6–7, the keypad mask at 8–10, flag bytes 11–15, the correct
     * answer at 19–38, channel avoidance at 43–52 and three single bytes at 56–58. Bytes not
     * written stay zero, and byte 55 is set only by the two-argument overload.
     */
    public static byte[] getConfigDirectiveBytes(IGen3SrsConfiguration config)
    {
        byte[] configCmd = new byte[65];
        configCmd[1] = CONFIG_DIRECTIVE;
        configCmd[2] = ByteUtil.getMSB((short) (config.getNumberOfPolledKeypads()));
        configCmd[3] = ByteUtil.getLSB((short) (config.getNumberOfPolledKeypads()));
        configCmd[4] = ByteUtil.getMSB((short) config.getNumberOfQuestions());
        configCmd[5] = ByteUtil.getLSB((short) config.getNumberOfQuestions());
        configCmd[6] = (byte) (config.getNumberOfTimeSlotsForAsynchronousJoinRequests());
        // Only the low four bits of the power level survive the shift into the high nibble, e.g.
        // level 3 gives 0x30; the low nibble of byte 7 stays zero.
        configCmd[7] = (byte) (((byte) config.getPowerLevel()) << 4);

        // With a null mask, bytes 8–10 stay zero; otherwise the first three mask bytes are copied.
        Gen3KeypadMask keypadMask = config.getKeypadMask();
        if (keypadMask != null) {
            configCmd[8] = keypadMask.getBytes()[0];
            configCmd[9] = keypadMask.getBytes()[1];
            configCmd[10] = keypadMask.getBytes()[2];
        }

        System.out.println("Show correct: " + config.isShowCorrectAnswer() );
        // 0x90 sets bits 7 and 4, which stay clear of the low nibble that carries the attempt
        // count below.
        if (config.isShowCorrectAnswer() && !config.isFirmwareUpdate()) {
                configCmd[11] |= (byte) 0x90;    // 1001 0000
        }

        if (config.isMustAnswerCorrectBeforeChangingQuestion() ||
            config.isAllowLongSMS()) {
            configCmd[11] |= (byte) 0x40;
        }
        if (config.isMaskResponse()) {
            configCmd[11] |= (byte) 0x20;
        }
        // The low nibble holds the maximum attempts per question, so only counts 0–15 are carried.
        configCmd[11] |= ByteUtil.getLowNibble(config.getMaximumNumberOfAttemptsPerQuestion());

        if (config.isDataDumpHomework()) {
            configCmd[12] |= (byte) 0x80;
        }
        
        // Reduces to: data to download and not (Spark enabled with a firmware update). Example:
        // Spark on, data on and firmware off gives 0x40 here and 0x10 in byte 13; adding a
        // firmware update drops this 0x40, and byte 13 gets 0x18.
        if ((config.isDataToDownload() && !config.isSparkEnabled())
            || (config.isDataToDownload() && config.isSparkEnabled() && !config.isFirmwareUpdate()) ) {
            configCmd[12] |= (byte) 0x40;
        }

        // Without Spark the firmware-update flag lives here; with Spark it moves to 0x08 of byte
        // 13.
        if (config.isFirmwareUpdate() && !config.isSparkEnabled()) {
            configCmd[12] |= (byte) 0x20;
        }
        
        if (config.isPromptForUpgrade()) {
            configCmd[12] |= (byte) 0x10;
        }
        
        if (config.isDataDumpInClassAnswers()) {
            configCmd[12] |= (byte) 0x8;
        }
        
        if (config.isPingAllKeypads()) {
            configCmd[12] |= (byte) (0x04);
        }

        // OR'd in without a mask, so whatever bits it sets merge with the flags above; only 0x02
        // and 0x01 are not used by them.
        configCmd[12] |= config.getAddressGreaterThan1000();

        if (config.isAcceptingVotes()) {
            configCmd[13] |= (byte) 0x04;
        }
        
        if (config.isLockAllKeys()) {
            configCmd[13] |= (byte) 0x02;
        }

        if (config.isPowerOn()) {
            configCmd[13] |= (byte) 0x01;
        }
        
        if (config.isSparkEnabled() && config.isDataToDownload()) {
            configCmd[13] |= (byte) (0x10);
        }
        
        if (config.isSparkEnabled() && config.isFirmwareUpdate() ) {
            configCmd[13] |= (byte) (0x8);
        }
        
        if (config.isTlsma()) {
            configCmd[14] |= (byte) (0x80);
        }
        
        if (config.isSma()) {
            configCmd[14] |= (byte) (0x40);
        }

        if (config.isAutoSendResponse()) {
            configCmd[14] |= (byte) (0x20);
        }
        
        if (config.isUseAllCharactersBeforeSending()) {
            configCmd[14] |= (byte) (0x10);
        }
        
        if (config.isUseEachCharacterOnce()) {
            configCmd[14] |= (byte) (0x8);
        }
        
        // The answer format uses the two low bits: alpha 0x2, numeric 0x1, and SMS text both bits,
        // 0x3.
        if (config.getCurrentAnswerFormat().isAlpha()) {
            configCmd[14] |= (byte) (0x2);
        }

        if (config.getCurrentAnswerFormat().isNumeric()) {
            configCmd[14] |= (byte) (0x1);
        }

        if (config.getCurrentAnswerFormat().isSmsTextMessaging()) {
            configCmd[14] |= (byte) (0x3);
        }
        
        if (config.isMultipleTestsInSMA()) {
            configCmd[15] |= (byte) 0x20;
        }
        // Low nibble of the available test count shifted two bits left, e.g. 3 tests gives 0x0C.
        configCmd[15] |= ByteUtil.getLowNibble(config.getNumberOfAvailableSmaTests()) << 2;
        if (config.isClearSmaAnswers()) {
            configCmd[15] |= (byte) (0x2);
        }

        if (config.isClearSmaAnswersOnPowerDown()) {
            configCmd[15] |= (byte) (0x1);
        }


        // Copies at most 20 characters into bytes 19–38, each cut to its low 8 bits; a shorter
        // answer leaves the rest zero and longer text is dropped.
        String correctAnswer = config.getCorrectAnswer();
        for (int i = 0; i < 20; i++) {
            if (correctAnswer.length() > i) {
                configCmd[19 + i] = (byte) correctAnswer.charAt(i);
            }
        }
        
        // Takes exactly ten bytes from the channel array into 43–52; an array shorter than ten
        // throws ArrayIndexOutOfBoundsException.
        byte[] wiFiAvoidanceChannels = config.getGen3WiFiAvoidance().getWiFiAvoidanceChannels();
        int arrayIndex = 0;
        for (int byteIndex = 43; byteIndex <= 52; byteIndex ++) {
            configCmd[byteIndex] = wiFiAvoidanceChannels[arrayIndex ++];
        }
        
        configCmd[56] = ((byte)config.getMessagingPriority());
        configCmd[57] = ((byte)config.getJoinMessagingPerformance());
        configCmd[58] = ((byte)config.getBaseChannel());
                
        // Must come after every byte in 1–62 is set, or the CRC won't match the packet.
        generateCrc(configCmd);

        return configCmd;
    }
    
    /**
     * Runs a fresh Gen3CRC16 over bytes 1–62 and writes the low byte to 63 and the high byte to
     * 64. Because 63–64 lie outside that span, calling it again after a change simply refreshes
     * the CRC.
     */
    private static void generateCrc(byte[] gen3SlotData) {
        byte[] dataForCRC = new byte[62];
        System.arraycopy(gen3SlotData, 1, dataForCRC, 0, 62);
        Gen3CRC16 crc = new Gen3CRC16();
        for (byte crcByte : dataForCRC) {
            crc.update(crcByte);
        }
        gen3SlotData[63] = ByteUtil.getLSB((short)crc.value);
        gen3SlotData[64] = ByteUtil.getMSB((short)crc.value);
    }
    
    /**
     * Builds the normal config packet, then overwrites byte 55 with one of two polling-cycle
     * counts (the Question value when the flag is true, NoQuestion when false). It recomputes the
     * CRC so the new byte is covered.
     */
    public static byte[] getConfigDirectiveBytes(IGen3SrsConfiguration config, boolean fullRosterJoinQuestion){
        byte[] configDirective = getConfigDirectiveBytes(config);
        configDirective[55] = (byte)(fullRosterJoinQuestion ? 
                config.getPollingCyclesBetweenSendingFullRosterJoinQuestion() :
                config.getPollingCyclesBetweenSendingFullRosterJoinNoQuestion());
        
        generateCrc(configDirective);
                
        return configDirective;
    }

    /**
     * Decodes up to 15 vote records from one packet. Each record has a 9-byte header at 3+index
     * and a null-terminated vote text from 12+index, read up to 32+index or the packet end.
     */
    public static List<IKeypadData> getResponses(byte[] responseDirective)
    {
        // Parses the vote records carried in a single response packet.
        List<IKeypadData> result = new ArrayList<>();
        // Only the low nibble counts records, so at most 15 are read even if more would fit.
        int seqCount = responseDirective[2] & 0x0F;
        int index = 0;
        for (int i = 0; i < seqCount; i++) {
            if (12 + index >= responseDirective.length) {
                break;  // no further complete record header in this packet
            }
            // Caps the vote text range at the array end so a short packet isn't read past its
            // length.
            int voteEnd = Math.min(32 + index, responseDirective.length);

            Response response = new Response();

            int clickerId = 0;

            response.setKeypadType(KeypadType.GEN3RF);

            // Bits 5–4 of byte 6 become a 0–3 prefix value written in front of the three ID bytes.
            clickerId |= (responseDirective[6 + index] & 0x30) >> 4;    // add MSB of keypad ID to response

            response.setClickerId(ByteUtil.toHexString((byte) clickerId) + ByteUtil.toHexString(responseDirective, 3 + index, 6 + index));

            // Byte 6 packs the battery level (bits 7–6), the clicker ID's top bits (5–4) and the
            // pad ID's high nibble (3–0); the mask stops the signed shift from leaking sign bits.
            response.setBatteryLevel((short) ((responseDirective[6 + index] >> 6) & 0x3));

            // 12-bit pad ID with byte 6's low nibble as the high part and byte 7 as the low byte,
            // e.g. 0x05 and 0x3C give 0x53C = 1340.
            response.setPadID((responseDirective[6 + index] & 0x0F) << 8 | (responseDirective[7 + index] & 0xFF));
            
            // Bits 6–4 of byte 8 are stored zero-based, so the version ranges 1–8; bit 7 flags
            // homework.
            response.setTestVersion(((responseDirective[8 + index] & 0x70) >> 4) + 1);

            response.setHomework(((responseDirective[8 + index] & 0x80)>>7) == 1);

            response.setQuestionNumber(responseDirective[9 + index] & 0xFF);

            // Bits 7–6 of byte 10, masked to 0–3 after the signed shift.
            response.setVoteNum( (byte)(((byte)(responseDirective[10 + index] >> 6)) & 0x3));

            // Stored as the raw signed byte.
            response.setTransmissionsRemain(responseDirective[11 + index]);

            response.setVote(ByteUtil.toAsciiString(responseDirective, 12 + index, voteEnd, new Gen3ByteToUnicodeConverter()).toUpperCase());

            // The length of the vote is variable.
            for (int byteLookupIndex = 12 + index; byteLookupIndex <= 32 + index && byteLookupIndex < responseDirective.length; byteLookupIndex ++) {
                if (responseDirective[byteLookupIndex] == 0) {  // found a null.  This will end the vote string.
                    // The next header, read at 3+index, begins right after the null. Example: a
                    // vote "AB" at 12–13 with its null at 14 gives index 12, so the next header
                    // starts at 15 and its vote at 24.
                    index = (byteLookupIndex + 1) - 3; // Next record starts right after the null.
                    break;
                }
            }

            // Vote records carry no student ID, so it is set empty.
            response.setStudentId("");

            result.add(response);
        }

        return result;
    }



    /**
     * Decodes join records with the same walk as getResponses. The low nibble of byte 2 gives up
     * to 15 records, each with a header at 3+index and a null-terminated student ID from 12+index.
     */
    public static List<IKeypadData> getJoins(byte[] JoinDirectiveSlot)
    {
        List<IKeypadData> result = new ArrayList<>();

        int seqCount = JoinDirectiveSlot[2] & 0x0F;
        int index = 0;

        for (int i = 0; i < seqCount; i++) {
            if (12 + index >= JoinDirectiveSlot.length) {
                break;  // no further complete record header in this packet
            }
            // Same end cap as the vote text.
            int idEnd = Math.min(32 + index, JoinDirectiveSlot.length);

            Join join = new Join();

            // Default type, replaced below only when byte 8 marks the other keypad type.
            join.setKeypadType(KeypadType.GEN3RF);

            int clickerId = 0;

            // Bits 2 and 3 of byte 10 become bits 4 and 5 of the clicker ID's top byte.
            clickerId |= (JoinDirectiveSlot[10 + index] & 0x0C) << 2;
            // Bits 4 and 5 of byte 6 become its last two bits.
            clickerId |= (JoinDirectiveSlot[6 + index] & 0x30) >> 4;
            // Example: byte 10 = 0x08 and byte 6 = 0x10 give the prefix 0x20 | 0x01 = 0x21. The
            // same bits 2–3 of byte 10 also pick the clicker mode below.
            join.setClickerId(ByteUtil.toHexString((byte) clickerId) + ByteUtil.toHexString(JoinDirectiveSlot, 3 + index, 6 + index));

            // Now get the type of message
            switch ((JoinDirectiveSlot[10 + index] & 0xE0) >> 5) {

                // Bits 7–5 of byte 10: 1 is request, 2 confirmation, 3 ping; 0 and 4–7 map to
                // UNKNOWN.
                case 1:
                    join.setType(JoinType.REQUEST);

                    break;

                case 2:
                    join.setType(JoinType.CONFIRMATION);

                    break;

                case 3:
                    join.setType(JoinType.PING);

                    break;

                default:
                    join.setType(JoinType.UNKNOWN);
                    break;
            }

            // The two bits give the values 0–3, and each maps to one mode.
            switch ((JoinDirectiveSlot[10 + index] & 0x0C) >> 2) {

                case 0:
                    join.setClickerMode(ClickerMode.HE);
                    break;

                case 1:
                    join.setClickerMode(ClickerMode.HE_LOANER);
                    break;

                case 2:
                    join.setClickerMode(ClickerMode.K12);
                    break;

                case 3:
                    join.setClickerMode(ClickerMode.PRS);
                    break;

                default:
                    join.setClickerMode(ClickerMode.UNKNOWN);
                    break;
            }
            // Same 12-bit pad ID layout as in vote records.
            join.setPadID((JoinDirectiveSlot[6 + index] & 0x0F) << 8 | (JoinDirectiveSlot[7 + index] & 0xFF));

            // The top 3 bits of byte 8 give the keypad type.
            switch ((JoinDirectiveSlot[8 + index] & 0xE0) >> 5) {

                // Only value 1 changes the type; every other value keeps GEN3RF.
                case 1:
                    join.setKeypadType(KeypadType.GEN3_SPARK);
                    break; // SPARK

                default:
                    break;
            }

            join.setKeyPadVersion((short) JoinDirectiveSlot[9 + index]);

            String tempID;
            // The ID field is first rendered as hex only to test it against the factory default;
            // if that throws IndexOutOfBoundsException, the ASCII form is tested instead.
            try {
                tempID = ByteUtil.toHexString(JoinDirectiveSlot, 12 + index, idEnd);
            }
            catch (IndexOutOfBoundsException ioobe) {
                tempID = ByteUtil.toAsciiString(JoinDirectiveSlot, 12 + index, idEnd);
            }

            // A match needs the hex of the whole field to equal the 40-digit constant; any other
            // content is decoded as ASCII.
            if (tempID.equals(MFG_DEFAULT_STUDENT_ID_HEX_STRING)) {
                tempID = "";
            }
            else {
                tempID = ByteUtil.toAsciiString(JoinDirectiveSlot, 12 + index, idEnd);
            }

            join.setStudentId(tempID);
            join.setBatteryLevel((short) ((JoinDirectiveSlot[6 + index] >> 6) & 0x3));


            // Moves index past the null that ends the ID, as in getResponses, so the next record's
            // header begins at the byte after it.
            for (int byteLookupIndex = 12 + index; byteLookupIndex <= 32 + index && byteLookupIndex < JoinDirectiveSlot.length; byteLookupIndex ++) {
                if (JoinDirectiveSlot[byteLookupIndex] == 0) {  // found a null.  This will end the ID string.
                    index = (byteLookupIndex + 1) - 3; // Next record starts right after the null.
                    break;
                }
            }

            result.add(join);
        }

        return result;
    }

    /**
     * Builds one join packet for up to 12 keypads at 5 bytes each from byte 3: three clicker-ID
     * bytes, then a byte with the ID's top byte in its high nibble and the student number's high
     * bits in its low nibble, then the student number's low byte. Unused slots stay zero. It
     * throws IllegalArgumentException for a sequence count outside 0–84, a null list or more than
     * 12 keypads.
     */
    public static byte[] getJoinDirectiveBytes(boolean firstJoinBlock, int sequenceCount, List<IResponder> keypadList,  int joinSequenceCommand)
        throws IllegalArgumentException
    {
        // Up to 12 keypads are packed into one directive; the output array is
        // 64 bytes + 1 for the HID report reference.

        if (sequenceCount < MIN_JOIN_SEQUENCE_COUNT || sequenceCount > MAX_JOIN_SEQUENCE_COUNT) {
            throw new IllegalArgumentException("joinSequenceCount must be within the range " + MIN_JOIN_SEQUENCE_COUNT +
                " - " + MAX_JOIN_SEQUENCE_COUNT + ".  Value = " + sequenceCount);
        }

        if (keypadList == null) {
            throw new IllegalArgumentException("students cannot be null");
        }

        if (keypadList.size() < MIN_STUDENTS_PER_JOIN || keypadList.size() > MAX_STUDENTS_PER_JOIN) {
            throw new IllegalArgumentException("students size must be within the range " + MIN_STUDENTS_PER_JOIN +
                " - " + MAX_STUDENTS_PER_JOIN + ".  Value = " + keypadList.size());
        }

        byte[] joinDirectiveRecord = new byte[65];  // zero element of the byte array will be 0.
        int index = 1;

        joinDirectiveRecord[index++] = JOIN_DIRECTIVE;        // Byte 1: command byte is JOIN_DIRECTIVE (0x20)

        byte sequenceAndIndexByte = 0;
        if (firstJoinBlock) {
            sequenceAndIndexByte = (byte) 0x80;           // Byte 2: top bit flags the first join block.
        }
        // sequenceCount is at most 84, so it never reaches the 0x80 flag bit.
        sequenceAndIndexByte |= (byte) (sequenceCount);    //        The remaining bits hold the sequence count.
        joinDirectiveRecord[index++] = sequenceAndIndexByte;

        // Now add the (up to 12) keypad join elements to the array at the indexed position.

        for (IResponder keypad : keypadList) {

            // The clicker ID's hex is decoded to bytes, and an ID of up to three bytes is
            // right-aligned into four, e.g. A1B2C3 becomes 00 A1 B2 C3, so source[0] is the top
            // byte. With more than four bytes, only the first four are read.
            byte[] source = ByteUtil.fromHexString(keypad.getClickerId());

            if (source.length <= 3) {  // convert from 3 byte to 4 byte
                byte[] destination = new byte[4];
                int destinationIndex = 3 - source.length + 1; // right-align in the 4 byte array
                System.arraycopy(source, 0, destination, destinationIndex, source.length);
                source = destination;
            }

            joinDirectiveRecord[index++] = source[1];    // keypad id MSB

            joinDirectiveRecord[index++] = source[2];    // keypad id MS byte

            joinDirectiveRecord[index++] = source[3];    // keypad id LS byte

            byte keypadMSB = 0;
            // Only the low nibble of the top byte survives the shift into the 8-bit slot, e.g.
            // 0x02 becomes 0x20.
            keypadMSB |= (source[0] << 4);    // top byte of the keypad id goes in the high nibble

            // The student number is the responder ID minus 1000 per join sequence command.
            // Example: ID 2345 with command 2 gives 345 = 0x0159, so with top byte 0x02 this slot
            // becomes 0x21 and the next one 0x59. A number of 0x1000 or more would push its high
            // byte into the ID nibble.
            int studentId = keypad.getId() - (joinSequenceCommand * 1000);
            keypadMSB |= ByteUtil.getMSB((short) studentId);    // high byte of the student id

            joinDirectiveRecord[index++] = keypadMSB;

            joinDirectiveRecord[index++] = ByteUtil.getLSB((short) studentId);
        }

        // Generate CRC and add it to the join record.
        Gen3CRC16 crc = new Gen3CRC16();

        // CRC over bytes 1–62, the same span generateCrc uses.
        for (int i = 1; i < 63; i ++) {
            crc.update(joinDirectiveRecord[i]);
        }

        byte highByteCRC = ByteUtil.getMSB((short) crc.value);
        byte lowByteCRC = ByteUtil.getLSB((short) crc.value);

        joinDirectiveRecord[63] = lowByteCRC; // LSB of CRC is byte 63
        joinDirectiveRecord[64] = highByteCRC; // MSB of CRC is Byte 64

        return joinDirectiveRecord;
    }


    /**
     * Builds one messaging packet for 1–4 messages packed back to back from byte 3: the keypad
     * address big-endian, a persist/line byte, then 1–12 message bytes. Each message is checked as
     * it is written, so any bad field throws IllegalArgumentException and no packet is returned.
     */
    static  public byte[] getMessagingDirectiveBytes(List<IGen3MessageConfiguration> messages)
        throws IllegalArgumentException
    {
        byte[] messageDirectiveSlotBytes = new byte[65];

        if (messages == null) {
            throw new IllegalArgumentException("Messages must not be null.");
        }
        if (messages.size() < MIN_MESSAGES || messages.size() > MAX_MESSAGES) {
            throw new IllegalArgumentException("The number of messages must be in the range " + MIN_MESSAGES + " - " +
                MAX_MESSAGES + ". Value = " + messages.size());
        }

        int dataIndex = 1;
        messageDirectiveSlotBytes[dataIndex++] = MESSAGING_DIRECTIVE;

        // Byte 2 is the message count, 1–4.
        messageDirectiveSlotBytes[dataIndex++] = (byte) messages.size();

        for (IGen3MessageConfiguration message : messages) {
            String address = message.getKeypadAddress();
            short keypadID = 0;

            try {
                // The address is parsed as a decimal short, so non-numeric text or values outside
                // −32768 to 32767 are reported as an invalid address.
                keypadID = Short.parseShort(address);
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid keypad address");
            }

            messageDirectiveSlotBytes[dataIndex++] = ByteUtil.getMSB(keypadID);
            messageDirectiveSlotBytes[dataIndex++] = ByteUtil.getLSB(keypadID);

            int messagePersistTime = message.getMessagePersistTime();
            if (messagePersistTime < MIN_MESSAGE_PERSIST_TIME || messagePersistTime > MAX_MESSAGE_PERSIST_TIME) {
                throw new IllegalArgumentException("Message persist time must be in the range " + MIN_MESSAGE_PERSIST_TIME + " - " +
                    MAX_MESSAGE_PERSIST_TIME + ". Value = " + messagePersistTime);
            }

            int lineNumber = message.getLineNumber();
            if (lineNumber < MIN_LINE_NUMBER || lineNumber > MAX_LINE_NUMBER) {
                throw new IllegalArgumentException("Line number must be in the range " + MIN_LINE_NUMBER + " - " +
                    MAX_LINE_NUMBER + ". Value = " + lineNumber);
            }

            // Persist time goes in bits 7–2 and the line number in bits 1–0, e.g. 10 and 2 give
            // 0x28 | 0x02 = 0x2A.
            messageDirectiveSlotBytes[dataIndex++] = (byte) ((byte) (messagePersistTime << 2) | lineNumber);

            if (message.getMessage().length < MIN_MESSAGE_LENGTH || message.getMessage().length > MAX_MESSAGE_LENGTH) {
                throw new IllegalArgumentException("Message length must be in the range " + MIN_MESSAGE_LENGTH + " - " +
                    MAX_MESSAGE_LENGTH + ". Value = " + message.getMessage().length);
            }

            // Message bytes are copied as given, with no terminator; the next message starts right
            // after them.
            System.arraycopy(message.getMessage(), 0, messageDirectiveSlotBytes, dataIndex, message.getMessage().length);
            dataIndex += message.getMessage().length;
        }

        // Generate CRC and append it to the message directive.
        Gen3CRC16 crc = new Gen3CRC16();

        // CRC over bytes 1–62.
        for (int i = 1; i < 63; i ++) {
            crc.update(messageDirectiveSlotBytes[i]);
        }

        byte highByteCRC = ByteUtil.getMSB((short) crc.value);
        byte lowByteCRC = ByteUtil.getLSB((short) crc.value);

        messageDirectiveSlotBytes[63] = lowByteCRC; // LSB of CRC is byte 63
        messageDirectiveSlotBytes[64] = highByteCRC; // MSB of CRC is Byte 64

        return messageDirectiveSlotBytes;
    }


    /**
     * Base firmware uses its own command byte with the bootloader data type.
     */
    static public List<byte[]> getBaseFirmwareDownloadDirectiveBytes(Gen3HubFirmwareConfiguration firmwareConfig)
    {
        return getFirmwareAndMultipleTestDownloadDirectiveBytes(BASE_FIRMWARE_DOWNLOAD_DIRECTIVE, firmwareConfig, null, BOOTLOADER_DATA_TYPE);
    }
    
    /**
     * Strings-only keypad update: passing no firmware configuration selects the strings branch of
     * the shared builder.
     */
    static public List<byte[]> getKeypadG3StringUpdate(Gen3StringsDownloadConfiguration g3StringsConfig)
    {
        return getFirmwareAndMultipleTestDownloadDirectiveBytes(KEYPAD_FIRMWARE_DOWNLOAD_DIRECTIVE, null, g3StringsConfig, BOOTLOADER_DATA_TYPE);
    }

    /**
     * Keypad firmware plus strings; both configurations must be non-null or the builder throws
     * IllegalArgumentException.
     */
    static public List<byte[]> getKeypadFirmwareDownloadDirectiveBytes(Gen3FirmwareConfiguration firmwareConfig, Gen3StringsDownloadConfiguration g3StringsConfig)
    {
        return getFirmwareAndMultipleTestDownloadDirectiveBytes(KEYPAD_FIRMWARE_DOWNLOAD_DIRECTIVE, firmwareConfig, g3StringsConfig, BOOTLOADER_DATA_TYPE);
    }

    /**
     * Uses the same command value as keypad firmware; the SMA data type routes it to the test
     * branch.
     */
    static public List<byte[]> getMultipleTestDownloadDirectiveBytes(Gen3SMATestSuiteConfiguration multipleTestConfig)
    {
        return getFirmwareAndMultipleTestDownloadDirectiveBytes(MULTIPLE_TEST_DOWNLOAD_DIRECTIVE, multipleTestConfig, null, SMA_DATA_TYPE);
    }

    /**
     * This method is used to create download directive byte arrays for keypad and base firmware updates, as well as
     * for multiple test downloads to keypads and base.
     *
     * @param directive the download directive command byte
     * @param firmwareConfiguration the firmware or test suite data
     * @param g3StringsConfiguration the keypad strings data
     * @param dataType BOOTLOADER_DATA_TYPE or SMA_DATA_TYPE
     * @return one 65 byte directive per 32 byte block
     */
    static private List<byte[]> getFirmwareAndMultipleTestDownloadDirectiveBytes(byte directive, IDownloadDirectiveConfiguration firmwareConfiguration,
                                                                                IDownloadDirectiveConfiguration g3StringsConfiguration, int dataType)
    {
        List<byte[]> downloadDirectives = new ArrayList<byte[]>(52);    // Estimate the size
        byte[] formattedBytes;
        short virtualAddressStart;
        int blockStart = 0x0;
        int vector;
        byte CRCbyte1, CRCbyte2;
        Gen3CRC16 crc_new;
        byte majorRevision, minorRevision;

        // Each branch sets the image bytes, a CRC of the whole image, the starting virtual
        // address, the block start and vector written into every block, and the revision bytes.
        // CRCbyte1 holds the high byte and CRCbyte2 the low byte.
        if ((directive == MULTIPLE_TEST_DOWNLOAD_DIRECTIVE) && (dataType == SMA_DATA_TYPE)) {  // Multiple Tests (SMA Tests)
            formattedBytes = firmwareConfiguration.getFormattedBytes();

            // generate CRC for the multiple tests at once.
            crc_new = new Gen3CRC16();

            for (byte formattedByte : formattedBytes) {
                crc_new.update(formattedByte);
            }

            CRCbyte1 = ByteUtil.getMSB((short)crc_new.value);
            CRCbyte2 = ByteUtil.getLSB((short)crc_new.value);

            // Tests use fixed addresses and zero revisions.
            virtualAddressStart = (short)0x7280;        // All multiple test block data will go into vector 0x7280.
            blockStart = 0x7280;
            vector = 0x78FF;
            majorRevision = 0x0;
            minorRevision = 0x0;
        }
        else if ((directive == BASE_FIRMWARE_DOWNLOAD_DIRECTIVE) && (dataType == BOOTLOADER_DATA_TYPE)) { // Firmware to the HUB
            formattedBytes = firmwareConfiguration.getFormattedBytes();

            // generate CRC for the whole base firmware at once.
            crc_new = new Gen3CRC16();
            for (byte formattedByte : formattedBytes) {
                crc_new.update(formattedByte);
            }
            CRCbyte1 = ByteUtil.getMSB((short)crc_new.value);
            CRCbyte2 = ByteUtil.getLSB((short)crc_new.value);
            virtualAddressStart = (short) 0x5000;       // This will increase by 0x20 for each 32 byte block
            blockStart = 0x5000;
            vector = 0xFFFF;
            // The casts expect a hub firmware configuration, as
            // getBaseFirmwareDownloadDirectiveBytes passes; any other type throws
            // ClassCastException.
            majorRevision = ((Gen3HubFirmwareConfiguration) firmwareConfiguration).getFirmwareMajorRevision();
            minorRevision = ((Gen3HubFirmwareConfiguration) firmwareConfiguration).getFirmwareMinorRevision();
        }
        //Keypad G3 Descriptions update or both firmware and string updates
        else if ((directive == KEYPAD_FIRMWARE_DOWNLOAD_DIRECTIVE) && (dataType == BOOTLOADER_DATA_TYPE)){
            //Keypad G3 Descriptions update
            if (firmwareConfiguration == null && g3StringsConfiguration != null) {
                // Chosen only when firmware is null and strings are present; the strings go at
                // 0x7C00 with zero revisions.
                formattedBytes = g3StringsConfiguration.getFormattedBytes();
                crc_new = new Gen3CRC16();
                for (byte formattedByte : formattedBytes) {
                    crc_new.update(formattedByte);
                }

                CRCbyte1 = ByteUtil.getMSB((short) crc_new.value);
                CRCbyte2 = ByteUtil.getLSB((short) crc_new.value);
                virtualAddressStart = (short) 0x7C00;             // This will increase by 0x20 for each 32 byte block
                blockStart = 0x7C00;
                vector = 0x7FBF;
                majorRevision = 0x0;
                minorRevision = 0x0;
            }
            // Keypad firmware and strings update.
            else {
                // Reached when firmware is present or both are null, and throws when either one is
                // missing.
                if (firmwareConfiguration == null || g3StringsConfiguration == null) {
                    throw new IllegalArgumentException("Gen3Directives line 742: One of firmwareConfiguration or g3StringConfiguration is null");
                }

                // The image is the firmware bytes followed by the strings bytes.
                formattedBytes = new byte[firmwareConfiguration.getFormattedBytes().length +
                    g3StringsConfiguration.getFormattedBytes().length];
                System.arraycopy(firmwareConfiguration.getFormattedBytes(), 0 , formattedBytes, 0, firmwareConfiguration.getFormattedBytes().length);
                System.arraycopy(g3StringsConfiguration.getFormattedBytes(), 0 , formattedBytes, firmwareConfiguration.getFormattedBytes().length,
                    g3StringsConfiguration.getFormattedBytes().length);

                // Start from the CRC given in the firmware configuration.

                int origFirmwareCRC = 0;
                // The firmware configuration's stored CRC (high byte, then low) is passed to the
                // Gen3CRC16 constructor. Only the strings bytes are fed in after it, so the
                // firmware bytes are not hashed again here.
                origFirmwareCRC |= (((Gen3FirmwareConfiguration)firmwareConfiguration).getCrcMSB()&0xFF) << 8;
                origFirmwareCRC |= ((Gen3FirmwareConfiguration)firmwareConfiguration).getCrcLSB()&0xFF;

                crc_new = new Gen3CRC16(origFirmwareCRC);

                // now continue computing the block CRC from the beginning of the strings section.
                int index = firmwareConfiguration.getFormattedBytes().length;
                while(index < firmwareConfiguration.getFormattedBytes().length + g3StringsConfiguration.getFormattedBytes().length) {
                   crc_new.update(formattedBytes[index]);
                   index ++;
                }

                CRCbyte1 = ByteUtil.getMSB((short) crc_new.value);
                CRCbyte2 = ByteUtil.getLSB((short) crc_new.value);
                virtualAddressStart = (short) 0x0;             // We'll always be starting at 0
                blockStart = 0x0;
                vector = 0x7FBF;
                majorRevision = ((Gen3FirmwareConfiguration) firmwareConfiguration).getFirmwareMajorRevision();
                minorRevision = ((Gen3FirmwareConfiguration) firmwareConfiguration).getFirmwareMinorRevision();
            }
        }
        else {
            throw new IllegalArgumentException("Invalid directive/dataType combination.");
        }

       // Every block is exactly 32 bytes, so the image length must be a multiple of 32; otherwise
       // the copy at the last block throws IndexOutOfBoundsException.
       int maxBlockSize = 32;
        byte[] blockBytes = new byte[maxBlockSize];

        for (int i = 0; i < formattedBytes.length; i += 32) {
            System.arraycopy(formattedBytes, i, blockBytes, 0, 32);

            byte[] payload = new byte[65];
            int index = 0;

            byte sequenceCount = 0;

            // Only the block ending exactly at the image end gets 1 in byte 4, e.g. 96 bytes give
            // blocks at 0, 32 and 64 marked 0x40, 0x40 and 0x41.
            if ((i + 32) == formattedBytes.length) {
                sequenceCount = 1;      // marks the last block
            }

            // Pre-increment leaves byte 0 zero and writes header bytes 1–13; bytes 14–30 stay
            // zero.
            payload[++index] = directive;                               // Download directive

            // Multi-byte header values here are low byte first, unlike the configuration and
            // messaging packets.
            payload[++index] = ByteUtil.getLSB(virtualAddressStart);    // Virtual address (2 bytes)

            payload[++index] = ByteUtil.getMSB(virtualAddressStart);

            payload[++index] = (byte) (0x40 | sequenceCount);

            // The whole-image CRC, the same in every block, low byte first.
            payload[++index] = CRCbyte2;                              // CRC (2 bytes)

            payload[++index] = CRCbyte1;

            payload[++index] = majorRevision;                           // Major revision

            payload[++index] = minorRevision;                           // Minor revision

            // Block start and vector are the same in every block; only the virtual address
            // changes.
            payload[++index] = ByteUtil.getLSB((short) blockStart);     // LSB of Starting block

            payload[++index] = ByteUtil.getMSB((short) blockStart);    // MSB of Starting block

            payload[++index] = ByteUtil.getLSB((short) vector);      // LSB of Vector value

            payload[++index] = ByteUtil.getMSB((short) vector);     // MSB of Vector value

            payload[++index] = (byte) dataType;                          // Data type

            // The block's 32 data bytes fill 31–62, right up to the packet CRC.
            System.arraycopy(formattedBytes, i, payload, 31, 32);

            // now generate CRC.
            Gen3CRC16 crc = new Gen3CRC16();

            // Per-packet CRC over 1–62, separate from the image CRC in bytes 5–6.
            for (int i2 = 1; i2 < 63; i2++) {
                crc.update(payload[i2]);
            }

            payload[63] = ByteUtil.getLSB((short) crc.value);
            payload[64] = ByteUtil.getMSB((short) crc.value);

            downloadDirectives.add(payload);

            // Clear the array.
            Arrays.fill(blockBytes, (byte) 0);
            // Advances the address by 0x20 per block, e.g. base firmware blocks go to 0x5000,
            // 0x5020 and 0x5040.
            virtualAddressStart += 32;
            Gen3Directives.crc.reset();
        }

        return downloadDirectives;
    }

    /**
     * Request-bootload packet: the command byte only, then the usual CRC over bytes 1–62.
     */
    static public byte[] getRequestBootloadDirectiveBytes()
    {
        byte[] payload = new byte[65];
        payload[1] = REQUEST_BOOTLOAD_DIRECTIVE;

        Gen3CRC16 crc = new Gen3CRC16();
        for (int i2 = 1; i2 < 63; i2++) {
            crc.update(payload[i2]);
        }

        payload[63] = ByteUtil.getLSB((short) crc.value);
        payload[64] = ByteUtil.getMSB((short) crc.value);

        return payload;
    }


}
