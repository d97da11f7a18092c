/*
 * Tests WorkspaceCommand against the WorkSpaceApplication singleton and a loopback test client.
 * setUp lists four CadPro pads, connects the first and picks the port before start; tearDown
 * disconnects the pad and closes the client, waiting for the disconnect. Messages are read in
 * order, so tests expecting nothing sent rely on the next message read being the one sent
 * afterwards. The pad-lock test works through the shared list model and DeviceManagerForm instead
 * of the socket.
 */
package zalritia.dm.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.StandInHardware;
import zalritia.dm.applications.LoopbackTestClient;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.DeviceManagerForm;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.workspace.WorkspaceCommandId;
import zalritia.dm.workspace.WorkspaceCommandMessage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Workspace commands reach the connected Workspace application. The pad-lock test opens
 * the window's form (run under xvfb-run).
 */
public class WorkspaceCommandTest {
    private static final String PORT = "dm.workspace.port";
    private final WorkSpaceApplication workspace = WorkSpaceApplication.getInstance();
    private IDevice pad;
    private LoopbackTestClient client;

    @Before
    public void setUp() throws IOException {
        new StandInHardware("USB PAD_CADPRO C1K1 Pad", "USB PAD_CADPRO C1K2 Pad", "USB PAD_CADPRO C1K3 Pad", "USB PAD_CADPRO C1K4 Presenter");
        pad = DeviceDiscoveryService.createDevice(ConnectionType.USB, "PAD_CADPRO@C1K1");
        assertTrue(pad.connect());
        LoopbackTestClient.usePort(PORT);
        workspace.start();
    }

    @After
    public void tearDown() throws IOException {
        pad.disconnect();
        if (client != null) {
            client.close();
        }
    }

    private void connect() throws IOException {
        client = new LoopbackTestClient(PORT, () -> WorkSpaceApplication.getInstance().isConnected());
    }

    /** Reads one message and checks its header, command id and device id. */
    private void assertReceived(WorkspaceCommandId id, String deviceId) throws IOException {
        byte[] header = new byte[WorkspaceCommandMessage.HEADER_LENGTH];
        client.in.readFully(header);
        assertEquals(WorkspaceCommandMessage.MAGIC, header[0]);
        // Masking with 0xFF reads the id byte unsigned, so ids above 127 compare as their positive
        // value.
        assertEquals(id.getCommandId(), header[1] & 0xFF);
        // Bytes 2 to 5 of the header are the payload length, read big-endian as ByteBuffer does by
        // default: 0, 0, 0, 5 gives 5.
        byte[] payload = new byte[ByteBuffer.wrap(header, 2, 4).getInt()];
        // Reading the whole payload, not just the device field, keeps the stream on the start of
        // the next message.
        client.in.readFully(payload);
        ByteBuffer fields = ByteBuffer.wrap(payload);
        // The first field is a four-byte length plus that many UTF-8 bytes of device id; later
        // fields are not checked.
        byte[] device = new byte[fields.getInt()];
        fields.get(device);
        assertEquals(deviceId, new String(device, StandardCharsets.UTF_8));
    }

    @Test
    public void keyReportCommandReachesConnectedWorkspace() throws IOException {
        connect();
        assertTrue(WorkspaceCommand.undoCommand.execute(pad));
        assertReceived(WorkspaceCommandId.UNDO, "PAD_CADPRO@C1K1");
        // Only the device id of the TEXT payload is checked; the extra arguments stay unread
        // inside it.
        assertTrue(WorkspaceCommand.executeCommand(WorkspaceCommandId.TEXT, pad, "a", "b"));
        assertReceived(WorkspaceCommandId.TEXT, pad.getDeviceId());
    }

    @Test
    public void nothingSentForDisconnectedDevice() throws IOException {
        connect();
        pad.disconnect();
        assertFalse(WorkspaceCommand.undoCommand.execute(pad));
        assertFalse(WorkspaceCommand.executeCommand(WorkspaceCommandId.TEXT, pad, "a", "b"));
        assertFalse(WorkspaceCommand.undoCommand.execute(null));
        // the first message the client gets is the one sent next
        assertTrue(pad.connect());
        assertTrue(WorkspaceCommand.redoCommand.execute(pad));
        assertReceived(WorkspaceCommandId.REDO, pad.getDeviceId());
    }

    @Test
    public void workspaceThatLeftIsNoLongerConnected() throws IOException {
        connect();
        // close waits until the application reports the client gone, so the next command already
        // sees no connection.
        client.close();
        assertFalse(WorkspaceCommand.undoCommand.execute(pad));
        connect();
        assertTrue(WorkspaceCommand.undoCommand.execute(pad));
        assertReceived(WorkspaceCommandId.UNDO, pad.getDeviceId());
    }

    @Test
    public void unsupportedCommandsStayOutOfSupportedList() {
        // pen2 is among all commands but not offered as supported; the others follow the running
        // OS: video files on Windows only, curtain everywhere but Linux, audio notes on macOS
        // only.
        assertFalse(WorkspaceCommand.getSupportedCommands().contains(WorkspaceCommand.pen2Command));
        assertTrue(WorkspaceCommand.getAllCommands().contains(WorkspaceCommand.pen2Command));
        assertEquals(OSdetection.isWindowsOS(),
                WorkspaceCommand.getSupportedCommands().contains(WorkspaceCommand.videoFileCommand));
        assertEquals(!OSdetection.isLinuxOS(),
                WorkspaceCommand.getSupportedCommands().contains(WorkspaceCommand.curtainCommand));
        assertEquals(OSdetection.isMacOS(),
                WorkspaceCommand.getSupportedCommands().contains(WorkspaceCommand.audioNoteCommand));
    }

    /** PADLOCKING / PADUNLOCKING lock and unlock the window's pads, presenters excepted. */
    @Test
    public void padLockingCommandsLockAndUnlockAllPads() throws Exception {
        InputDeviceListModel model = InputDeviceListModel.getInstance();
        // The form's model is set on the Swing event thread and invokeAndWait blocks until that is
        // done, so the form is ready before commands run.
        SwingUtilities.invokeAndWait(() -> DeviceManagerForm.setModel(model));
        IPointerDevice pad1 = (IPointerDevice) model.addElement(ConnectionType.USB, "PAD_CADPRO@C1K2");
        IPointerDevice pad2 = (IPointerDevice) model.addElement(ConnectionType.USB, "PAD_CADPRO@C1K3");
        IPointerDevice presenter = (IPointerDevice) model.addElement(ConnectionType.USB, "PAD_CADPRO@C1K4");
        presenter.setIsPresenter(true);
        try {
            // The lock command needs no device and returns true; the locking shows up later, hence
            // the waits.
            assertTrue(WorkspaceCommand.padLockCommand.execute(null));
            LoopbackTestClient.waitFor(() -> pad1.isLocked() && pad2.isLocked(), true);
            LoopbackTestClient.waitFor(() -> DeviceManagerForm.lockAllPadsAction.isLockAllPads(), true);
            assertFalse(presenter.isLocked());

            // Unlocking through pad1 unlocks both pads and clears the form's lock-all flag.
            assertTrue(WorkspaceCommand.padUnlockCommand.execute(pad1));
            LoopbackTestClient.waitFor(() -> pad1.isLocked() || pad2.isLocked(), false);
            LoopbackTestClient.waitFor(() -> DeviceManagerForm.lockAllPadsAction.isLockAllPads(), false);
        } finally {
            // The list model is shared, so all three are disconnected and removed even when an
            // assertion fails.
            for (IDevice device : Arrays.asList(pad1, pad2, presenter)) {
                device.disconnect();
                model.removeElement(device);
            }
        }
    }
}
