package zalritia.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zalritia.dm.StandInHardware.waitFor;

import zalritia.dm.applications.LoopbackTestClient;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.workspace.WorkspaceCommandId;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Device input and the rules of the pointer devices, on stand-in hardware.
 */
public class InputDeviceTest {
    /**
     * Shared by all tests and never cleared. The list type allows adding while a test reads it.
     */
    private static final List<String> told = new CopyOnWriteArrayList<String>();
    private StandInHardware hardware;
    private InputDevice device;

    @BeforeClass
    public static void listen() {
        InputDeviceListModel.addDeviceListener(new IDeviceListener() {
            public void handleDeviceStateChanged(IDevice d, DeviceStateChange change) {
                told.add(change + " " + d.getDeviceId());
            }

            public void activeDevice(IDevice d, TabletTransducer transducer) {
                told.add("ACTIVE " + transducer + " " + d.getDeviceId());
            }
        });
    }

    private InputDevice attach(String line, ConnectionType type, String deviceId) throws IOException {
        hardware = new StandInHardware(line);
        device = (InputDevice) InputDeviceListModel.getInstance().addElement(type, deviceId);
        assertTrue(device.isConnected());
        return device;
    }

    @After
    public void remove() {
        if (device != null) {
            device.disconnect();
            InputDeviceListModel.getInstance().removeElement(device);
        }
    }

    @Test
    public void penReportsMoveAndClickThePointerThroughTheCalibrationUnlessLocked() throws Exception {
        attach("USB PAD_GENERIC C1Q1 Pad", ConnectionType.USB, "PAD_GENERIC@C1Q1");
        List<String> mouse = new CopyOnWriteArrayList<String>();
        // An undecorated frame covering the top-left 600 by 600 pixels. The pointer at 300,350
        // falls inside it, so its listener sees the presses.
        JFrame target = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            target.setUndecorated(true);
            target.setBounds(0, 0, 600, 600);
            target.getContentPane().addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    mouse.add("pressed " + e.getButton() + " " + e.getX() + "," + e.getY());
                }

                public void mouseReleased(MouseEvent e) {
                    mouse.add("released " + e.getButton());
                }
            });
            target.setVisible(true);
        });
        try {
            // With these six numbers, 0.01 × 20000 + 100 = 300 and 0.01 × 30000 + 50 = 350.
            device.setCalibration(new double[] {0.01, 0, 100, 0, 0.01, 50});
            hardware.feed("C1Q1", "01 00 204E 3075"); // raw 20000, 30000 -> screen 300, 350
            waitFor("moved", () -> new Point(300, 350).equals(MouseInfo.getPointerInfo().getLocation()));
            assertSame(device, InputDevice.activeDevice);
            assertTrue(told.contains("ACTIVE PEN PAD_GENERIC@C1Q1"));
            // A pen-down report, then a pen-up report at the same point, make one press and one
            // release of button 1.
            hardware.feed("C1Q1", "01 01 204E 3075");
            hardware.feed("C1Q1", "01 00 204E 3075");
            waitFor("clicked", () -> mouse.contains("pressed 1 300,350") && mouse.contains("released 1"));

            // Once locked, the report must not move the pointer or add mouse events.
            device.setLock(true);
            hardware.feed("C1Q1", "01 01 1027 1027");
            // The wait is fixed because the check is for something that must not happen.
            Thread.sleep(400);
            assertEquals(new Point(300, 350), MouseInfo.getPointerInfo().getLocation());
            assertEquals(2, mouse.size());
        } finally {
            SwingUtilities.invokeAndWait(target::dispose);
        }
    }

    @Test
    public void aRawPointConsumerTakesPenDownPointsInsteadOfThePointer() throws Exception {
        attach("USB WHITEBOARD_SINGLE C1Q2 Board", ConnectionType.USB, "WHITEBOARD_SINGLE@C1Q2");
        List<Point> raw = new CopyOnWriteArrayList<Point>();
        // With a consumer set, pen-down points go to it instead of moving the pointer.
        device.setRawPointConsumer(raw::add);
        // The first report is not pen-down, so it must not reach the consumer.
        hardware.feed("C1Q2", "01 00 0100 0200");
        hardware.feed("C1Q2", "01 01 FFFF 0300");
        waitFor("taken", () -> raw.size() == 1);
        // Gives any extra point time to arrive before checking that there was only one.
        Thread.sleep(100);
        // Coordinates reach the consumer raw, with no calibration applied.
        assertEquals(new Point(65535, 3), raw.get(0));
        assertEquals(1, raw.size());
    }

    @Test
    public void keyReportsRunTheirWorkspaceCommand() throws Exception {
        // Sets up the port property this loopback client uses.
        LoopbackTestClient.usePort("dm.workspace.port");
        WorkSpaceApplication.getInstance().start();
        // The client waits until the application reports it is connected; closing it at the end of
        // the block ends the link.
        try (LoopbackTestClient workspace = new LoopbackTestClient("dm.workspace.port", () -> WorkSpaceApplication.getInstance().isConnected())) {
            attach("USB PAD_GENERIC C1Q3 Pad", ConnectionType.USB, "PAD_GENERIC@C1Q3");
            // A key report carrying the UNDO id as its single data byte.
            hardware.feed("C1Q3", String.format("02 %02x", WorkspaceCommandId.UNDO.getCommandId()));
            // The application must send exactly the message built for UNDO and this device's id.
            byte[] expected = WorkspaceCommandId.UNDO.buildWorkspaceCommandMessage("PAD_GENERIC@C1Q3").getBytes();
            byte[] received = new byte[expected.length];
            workspace.in.readFully(received);
            assertArrayEquals(expected, received);
        }
    }

    @Test
    public void mobiKeysRunTheApiCommandsForTheCurrentMobiDevice() throws Exception {
        LoopbackTestClient.usePort("dm.mobikwik.port");
        MobiKwikServiceManager.getInstance().start();
        try (LoopbackTestClient mobiKwik = new LoopbackTestClient("dm.mobikwik.port", () -> MobiKwikServiceManager.getInstance().isConnected())) {
            attach("BLUETOOTH MOBI_TEACHER C1M1 Teacher", ConnectionType.BLUETOOTH, "MOBI_TEACHER@C1M1");
            hardware.feed("C1M1", "03 01");
            // The reply is read as a four-byte length, then that many bytes of XML.
            byte[] xml = new byte[mobiKwik.in.readInt()];
            mobiKwik.in.readFully(xml);
            // The key report also makes this device the current MobiTouch device.
            assertSame(device, MobiKwikServiceManager.getInstance().getCurrentMobiDevice());
            assertTrue(new String(xml, StandardCharsets.UTF_8), new String(xml, StandardCharsets.UTF_8).contains("extReport"));
        }
    }

    @Test
    public void anUnpluggedDeviceIsToldDisconnectedAndAnAbsentOneDoesNotConnect() throws Exception {
        attach("USB PAD_GENERIC C1Q4 Pad", ConnectionType.USB, "PAD_GENERIC@C1Q4");
        // A listing that no longer contains the pad counts as unplugged.
        hardware.list("USB PAD_GENERIC C1Q5 Other");
        waitFor("unplugged", () -> !device.isConnected() && told.contains("DISCONNECTED PAD_GENERIC@C1Q4"));
        // Connecting an absent device fails and is reported as CONNECT_FAILED.
        assertFalse(device.connect());
        assertTrue(told.contains("CONNECT_FAILED PAD_GENERIC@C1Q4"));
    }

    @Test
    public void aPresenterIsUnlockedAndTheDeviceIsToldItsLockOnConnect() throws Exception {
        attach("USB PAD_GENERIC C1Q6 Pad", ConnectionType.USB, "PAD_GENERIC@C1Q6");
        device.setLock(true);
        device.disconnect();
        assertTrue(device.connect());
        // The lock is written twice: once when set, and again when connecting tells the device its
        // lock state.
        assertEquals(2, StandInHardware.count("[hardware] C1Q6 <- 050301"));
        device.setIsPresenter(true);
        // Making the pad presenter clears its lock.
        assertFalse(device.isLocked());
    }
}
