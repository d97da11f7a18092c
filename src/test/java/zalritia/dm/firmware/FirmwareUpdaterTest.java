/*
 * Runs each receiver kind's firmware updater against recording receivers and checks both the
 * listener's event log and the directives written. run attaches a listener that logs progress as
 * "done/total" strings and other events as their types, and that answers STARTED through
 * setUserAction with the answer field. assertUpdated compares that log, the command sequence and
 * each block's data, flag and CRC with the 100-byte image. setUp must write the device list before
 * any receiver is made.
 */
package zalritia.dm.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zalritia.dm.firmware.event.FirmwareEventType.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.gen2.Gen2HubFirmwareFileConfiguration;
import zalritia.dm.receivers.gen3.Gen3CRC16;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;
import zalritia.dm.types.ConnectionType;

/**
 * Base firmware updates of the four receiver kinds through the stand-in receivers.
 */
public class FirmwareUpdaterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * counting gives bytes 0 to 99, so the fourth block holds 4 image bytes and 28 bytes of
     * padding.
     */
    private final byte[] image = FirmwareFiles.counting(100);   // 4 blocks of 32
    /**
     * Progress strings and event types share one list, so a single equals check covers both order
     * and content.
     */
    private final List<Object> events = new ArrayList<Object>();
    /** The listener's answer to STARTED; null: none. */
    private Integer answer = JOptionPane.OK_OPTION;

    @Before
    public void setUp() throws Exception {
        TestReceivers.attach(tmp.getRoot());
    }

    /**
     * Every updater reads the same image at 0x5000 in 16-byte Intel HEX records; only the file
     * name changes.
     */
    private String hex(String name) throws Exception {
        return FirmwareFiles.file(tmp.getRoot(), name, 0x5000, image, false).getPath();
    }

    private boolean run(final FirmwareUpdater updater, boolean headless) {
        updater.setHeadless(headless);
        updater.addListener(new IFirmwareUpdateListener() {
            public void progressChanged(ProgressEvent evt) {
                events.add(evt.getWorkDone() + "/" + evt.getTotalWork());
            }

            public void validationPerformed(FirmwareEvent evt) {
                events.add(evt.getType());
            }

            public void updatePerformed(FirmwareEvent evt) {
                events.add(evt.getType());
                // The answer is given only for STARTED and only when answer is non-null, so a null
                // answer leaves the updater waiting for another caller.
                if (evt.getType().isStarted() && answer != null) {
                    updater.setUserAction(answer);
                }
            }
        });
        return updater.update();
    }

    @Test
    public void eachReceiverKindGetsBootloaderRequestAndEveryBlock() throws Exception {
        TestReceivers.Gen3 gen3 = new TestReceivers.Gen3();
        // The HID receiver comes from DeviceDiscoveryService rather than a recording subclass,
        // which is why its directives go unchecked (null recorder).
        Gen2SrsHidDevice hid = (Gen2SrsHidDevice) DeviceDiscoveryService.createDevice(ConnectionType.USB, "GEN2_HID@H-1");
        TestReceivers.Gen2 stick = new TestReceivers.Gen2(ConnectionType.USB, "CPS_RF_GEN2_STICK@S-1");
        TestReceivers.Gen2 wedge = new TestReceivers.Gen2(ConnectionType.SERIAL, "GEN2_WEDGE@W-1");
        assertTrue(gen3.connect() && hid.connect() && stick.connect() && wedge.connect());

        // Gen3 and HID updates are expected to send 0x4B for each block, the Gen2 stick and wedge
        // 0x4C.
        assertUpdated(new PulseFirmwareUpdater(gen3, Gen3HubFirmwareConfiguration.getInstance(hex("b.hex"))), gen3.recorder, 0x4B);
        assertUpdated(new Gen2HidFirmwareUpdater(hid, Gen3HubFirmwareConfiguration.getInstance(hex("b.hx5"))), null, 0x4B);
        assertUpdated(new Gen2HubFirmwareUpdater(stick, Gen2HubFirmwareFileConfiguration.getInstance(hex("b.hx3"))),
                stick.recorder, 0x4C);
        assertUpdated(new Gen2WedgeFirmwareUpdater(wedge, Gen2HubFirmwareFileConfiguration.getInstance(hex("b.hx4"))),
                wedge.recorder, 0x4C);
        // Index 2 is the first block directive after the two leading commands; its byte 7 is where
        // stick and wedge updates differ.
        assertEquals(Gen2HubFirmwareUpdater.TARGET_RF_STICK, stick.recorder.sent.get(2)[7]);
        assertEquals(Gen2HubFirmwareUpdater.TARGET_WEDGE, wedge.recorder.sent.get(2)[7]);
        // {RECEIVER} becomes the name passed to the Gen3 constructor; a null configuration is
        // enough for this call.
        assertEquals("Gen3 Receiver is ready", FirmwareUpdater.replaceNameKeyWithActualName(
                new PulseFirmwareUpdater(gen3, null), "{RECEIVER} is ready"));
    }

    private void assertUpdated(FirmwareUpdater updater, TestReceivers.Recorder recorder, int command) {
        events.clear();
        assertTrue(run(updater, true));
        // Progress is reported once before the first block and after each block, so four blocks
        // give five progress entries between STARTED and COMPLETED.
        assertEquals(Arrays.asList(VALID, STARTED, "0/4", "1/4", "2/4", "3/4", "4/4", COMPLETED), events);
        if (recorder == null) {
            return;
        }
        // Two leading commands, 0x4A then 0x11, come before one command per block.
        assertEquals(Arrays.asList(0x4A, 0x11, command, command, command, command), recorder.commands());
        byte[] padded = Arrays.copyOf(image, 128);
        // The expected blocks are the image padded to 128 bytes with 0xFF.
        Arrays.fill(padded, 100, 128, (byte) 0xFF);
        for (int block = 0; block < 4; block++) {
            byte[] directive = recorder.sent.get(2 + block);
            // Block data sits at bytes 31 to 62 of each directive, and byte 4 is 0x41 only on the
            // last block.
            assertArrayEquals(Arrays.copyOfRange(padded, block * 32, block * 32 + 32), Arrays.copyOfRange(directive, 31, 63));
            assertEquals(block == 3 ? 0x41 : 0x40, directive[4]);
            Gen3CRC16 crc = new Gen3CRC16();
            // The CRC runs over bytes 1 to 62 and is stored low byte first, so a value 0x1234
            // appears as 0x34 at 63 and 0x12 at 64.
            for (int i = 1; i < 63; i++) {
                crc.update(directive[i]);
            }
            assertEquals(crc.value, (directive[63] & 0xFF) | (directive[64] & 0xFF) << 8);
        }
    }

    @Test
    public void cancelSendsNothingAndOkIsAwaited() throws Exception {
        final TestReceivers.Gen3 gen3 = new TestReceivers.Gen3();
        assertTrue(gen3.connect());
        answer = JOptionPane.CANCEL_OPTION;
        assertFalse(run(new PulseFirmwareUpdater(gen3, Gen3HubFirmwareConfiguration.getInstance(hex("b.hex"))), false));
        assertEquals(Arrays.asList(VALID, STARTED, CANCELLED), events);
        assertTrue(gen3.recorder.sent.isEmpty());

        answer = null;   // not headless: nothing is sent until a later thread answers OK
        final FirmwareUpdater updater = new PulseFirmwareUpdater(gen3, Gen3HubFirmwareConfiguration.getInstance(hex("b.hex")));
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            assertTrue(gen3.recorder.sent.isEmpty());
            updater.setUserAction(JOptionPane.OK_OPTION);
        }).start();
        // run blocks until the helper thread answers OK; the six directives are the two leading
        // commands and four blocks.
        assertTrue(run(updater, false));
        assertEquals(6, gen3.recorder.sent.size());
    }

    @Test
    public void invalidFileIsRefused() throws Exception {
        TestReceivers.Gen3 gen3 = new TestReceivers.Gen3();
        assertTrue(gen3.connect());
        // A file with one data byte and no end record is refused at validation, before STARTED, so
        // nothing is sent.
        String bad = FirmwareFiles.write(tmp.getRoot(), "bad.hex", FirmwareFiles.hexRecord(0, 0, (byte) 1) + "\n").getPath();
        assertFalse(run(new PulseFirmwareUpdater(gen3, Gen3HubFirmwareConfiguration.getInstance(bad)), true));
        assertEquals(Arrays.asList(INVALID), events);
        assertTrue(gen3.recorder.sent.isEmpty());
    }

    @Test
    public void failuresAreReported() throws Exception {
        TestReceivers.Gen2 stick = new TestReceivers.Gen2(ConnectionType.USB, "CPS_RF_GEN2_STICK@S-1");
        assertTrue(stick.connect());
        Gen2HubFirmwareFileConfiguration file = Gen2HubFirmwareFileConfiguration.getInstance(hex("b.hx3"));
        // Each row is the command left unanswered and the directive count expected: silencing 0x4A
        // stops after one send, silencing 0x11 gives 0x4A plus ATTEMPTS tries, and silencing 0x4C
        // gives both leading commands plus ATTEMPTS tries of the first block.
        int[][] cases = { { 0x4A, 1 }, { 0x11, 1 + FirmwareUpdater.ATTEMPTS }, { 0x4C, 2 + FirmwareUpdater.ATTEMPTS } };
        Object[] expected = { BOOTLOADER_REQUEST_FAILED, BOOTLOADER_NOT_FOUND, FAILED };
        for (int i = 0; i < cases.length; i++) {
            // sent is cleared each round but events is not, so only the last logged event is
            // compared.
            stick.recorder.sent.clear();
            stick.recorder.silent = cases[i][0];
            assertFalse(run(new Gen2HubFirmwareUpdater(stick, file), true));
            assertEquals(expected[i], events.get(events.size() - 1));
            assertEquals(cases[i][1], stick.recorder.sent.size());
        }
    }
}
