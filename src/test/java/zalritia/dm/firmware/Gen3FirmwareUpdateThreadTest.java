/*
 * Runs Gen3FirmwareUpdateThread to its end against a recording Gen3 receiver and inspects the
 * directives it wrote. setUp prepares a three-line string table and a 90-byte S-record clicker
 * image. run starts the thread, waits for it, drains the Swing event queue so the button shows the
 * final state, and returns the recorded directives. Each test then checks the first directive's
 * flags, the block addresses and the order of firmware and string blocks.
 */
package zalritia.dm.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalritia.dm.receivers.gen3.Gen3CRC16;
import zalritia.dm.receivers.gen3.Gen3FirmwareConfiguration;
import zalritia.dm.receivers.gen3.Gen3StringsDownloadConfiguration;

/**
 * Clicker updates through a Gen3 receiver with Pulse and Spark string tables, with and
 * without clicker firmware.
 */
public class Gen3FirmwareUpdateThreadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestReceivers.Gen3 receiver;
    private Gen3StringsDownloadConfiguration strings;
    private Gen3FirmwareConfiguration firmware;

    @Before
    public void setUp() throws Exception {
        TestReceivers.attach(tmp.getRoot());
        receiver = new TestReceivers.Gen3();
        assertTrue(receiver.connect());
        // 3 strings of 16 bytes: 2 blocks; 90 bytes of firmware: 3 blocks.
        strings = Gen3StringsDownloadConfiguration.getInstance(FirmwareFiles.write(tmp.getRoot(), "en.pulsestring", "A\nB\nC\n").getPath());
        firmware = Gen3FirmwareConfiguration.getInstance(
                FirmwareFiles.file(tmp.getRoot(), "clicker_2_5.s19", 0, FirmwareFiles.counting(90), true).getPath());
    }

    private List<byte[]> run(Gen3FirmwareConfiguration fw, boolean spark, boolean succeeds) throws Exception {
        JButton button = new JButton();
        Gen3FirmwareUpdateThread thread = new Gen3FirmwareUpdateThread(receiver, fw, strings, null, button, null, spark);
        thread.start();
        // The wait is capped at 10 seconds, so a stuck thread ends in assertion failures instead
        // of a hung test.
        thread.join(10000);
        // An empty task run through invokeAndWait finishes only after tasks queued earlier on the
        // event thread, so the button check sees their effect.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(succeeds, thread.isSucceeded());
        assertTrue(button.isEnabled());
        // Whatever the inputs, the first directive has command 0x10.
        assertEquals(0x10, receiver.recorder.sent.get(0)[1]);
        return receiver.recorder.sent;
    }

    @Test
    public void pulseStringsOnly() throws Exception {
        List<byte[]> sent = run(null, false, true);
        assertEquals(0x40 | 0x20, sent.get(0)[12] & 0x60);   // data to download, firmware update
        assertEquals(0, sent.get(0)[13] & 0x18);
        // One 0x10 directive and two string blocks: with no firmware nothing more is sent.
        assertEquals(3, sent.size());
        assertEquals(0x48, sent.get(1)[1]);
        // The block address is read low byte first from bytes 2 and 3; strings sent without
        // firmware go to 0x7C00.
        assertEquals(0x7C00, (sent.get(1)[2] & 0xFF) | (sent.get(1)[3] & 0xFF) << 8);
        assertEquals('A', sent.get(1)[31]);
        // The second string block is the last one sent, so it carries 0x41.
        assertEquals(0x41, sent.get(2)[4]);
    }

    @Test
    public void sparkStringsWithFirmware() throws Exception {
        List<byte[]> sent = run(firmware, true, true);
        assertEquals(0, sent.get(0)[12] & 0x60);
        assertEquals(0x18, sent.get(0)[13] & 0x18);          // Spark: data and firmware flags
        assertEquals(1 + 3 + 2, sent.size());
        // Firmware blocks start at address 0 and the strings follow them, which is why the first
        // string block is at index 4.
        assertEquals(0, sent.get(1)[2] | sent.get(1)[3]);
        // Bytes 7 and 8 equal the two numbers in the file name clicker_2_5.s19.
        assertEquals(2, sent.get(1)[7]);
        assertEquals(5, sent.get(1)[8]);
        assertEquals('A', sent.get(4)[31]);
        // The header's CRC is that of firmware and strings together.
        Gen3CRC16 crc = new Gen3CRC16();
        for (byte b : firmware.getFormattedBytes()) {
            crc.update(b);
        }
        for (byte b : strings.getFormattedBytes()) {
            crc.update(b);
        }
        assertEquals(crc.value, (sent.get(1)[5] & 0xFF) | (sent.get(1)[6] & 0xFF) << 8);
    }

    @Test
    public void unacknowledgedBlockFails() throws Exception {
        receiver.recorder.silent = 0x48;
        // One 0x10 directive, then ATTEMPTS unanswered sends of the first 0x48 block before the
        // thread gives up and reports failure.
        assertEquals(1 + FirmwareUpdater.ATTEMPTS, run(firmware, false, false).size());
    }
}
