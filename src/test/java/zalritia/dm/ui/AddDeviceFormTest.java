/*
 * Each test points dm.user at a fresh temporary folder and hardware.devices at a devices.txt
 * listing two Bluetooth devices, a serial receiver on COM7 and a USB pad. It then drives
 * AddDeviceForm or AddOldDeviceForm. Fields are read and buttons clicked on the event thread
 * through onEdt, while waitFor polls from the test thread. Each device added to the shared
 * InputDeviceListModel instance is disconnected and removed again, so later tests start without
 * it.
 */
package zalritia.dm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import zalritia.dm.IDevice;
import zalritia.dm.connections.bluetooth.BluetoothDeviceDiscovery;
import zalritia.dm.types.ConnectionType;

/**
 * Find Bluetooth devices and Add old serial device, through their dialogs.
 */
public class AddDeviceFormTest {

    /**
     * The devices.txt of the current test; the last test rewrites it so that no serial device is
     * left.
     */
    private File devices;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("add").toFile();
        System.setProperty("dm.user", dir.getPath() + File.separator);
        devices = new File(dir, "devices.txt");
        Files.write(devices.toPath(), ("BLUETOOTH TABLET BT-0001 Tablet\nBLUETOOTH MOBI_TOUCH BT-0002 Mobi\n"
                + "SERIAL OLD_CPS_IR COM7 Old receiver\nUSB PAD_GENERIC P-1 Pad\n").getBytes("UTF-8"));
        System.setProperty("hardware.devices", devices.getPath());
    }

    /**
     * Runs the task on the event thread, blocks until it ends, and returns its result; an
     * exception thrown by the task comes back from future.get() wrapped in an ExecutionException.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    /**
     * Calls the condition every 50 ms until it returns true or 5000 ms have passed; on timeout it
     * returns quietly, so the assertions that follow report the failure.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !condition.call(); ) {
            Thread.sleep(50);
        }
    }

    @Test
    public void testFindBluetoothDevicesAddsAndConnectsTheChosenOne() throws Exception {
        AddDeviceForm form = onEdt(() -> new AddDeviceForm(null, false));
        // The list is read only once the form no longer reports a search in progress.
        waitFor(() -> onEdt(() -> !form.isSearching()));
        // The devices in range are listed (devices that connected by themselves stay in range).
        String listed = onEdt(() -> form.devicesModel.toString());
        assertTrue(listed, listed.contains("BT-0001") && listed.contains("BT-0002") && !listed.contains("P-1"));
        // The row with address BT-0002 is selected and OK pressed in one event-thread task, so the
        // id is read right after OK is handled; it is the device type and the address joined by
        // "@".
        String deviceId = onEdt(() -> {
            for (int i = 0; i < form.devicesModel.size(); i++) {
                if (form.devicesModel.get(i).getAddress().equals("BT-0002")) {
                    form.devicesList.setSelectedIndex(i);
                }
            }
            form.okButton.doClick();
            return form.getDeviceId();
        });
        assertEquals("MOBI_TOUCH@BT-0002", deviceId);

        // What Find Bluetooth devices does with the choice.
        String address = BluetoothDeviceDiscovery.extractBluetoothAddress(deviceId);
        IDevice device = InputDeviceListModel.getInstance().addElement(ConnectionType.BLUETOOTH,
                BluetoothDeviceDiscovery.getDeviceID(address));
        assertTrue(device.isConnected());
        assertEquals(device, InputDeviceListModel.getInstance().getInputDevice(address));
        device.disconnect();
        InputDeviceListModel.getInstance().removeElement(device);

        AddDeviceForm cancelled = onEdt(() -> new AddDeviceForm(null, false));
        onEdt(() -> {
            cancelled.cancelButton.doClick();
            return null;
        });
        assertNull(cancelled.getDeviceId());
    }

    @Test
    public void testAddOldSerialDeviceAddsTheReceiverOnTheChosenPort() throws Exception {
        AddOldDeviceForm form = onEdt(() -> new AddOldDeviceForm(null));
        assertTrue(form.isComPortAvailable());
        // invokeLater lets this thread go on even if showDialog blocks until the dialog closes;
        // the test then waits until the dialog shows.
        SwingUtilities.invokeLater(form::showDialog);
        waitFor(() -> onEdt(form::isShowing));
        onEdt(() -> {
            form.portCombo.setSelectedItem("COM7");
            form.okButton.doClick();
            return null;
        });
        InputDeviceListModel listModel = InputDeviceListModel.getInstance();
        // The device is not necessarily listed and connected by the time doClick returns, so the
        // test polls for it.
        waitFor(() -> listModel.getInputDevice("COM7") != null && listModel.getInputDevice("COM7").isConnected());
        IDevice device = listModel.getInputDevice("COM7");
        assertEquals("OLD_CPS_IR@COM7", device.getDeviceId());
        assertEquals(ConnectionType.SERIAL, device.getConnection().getConnectionType());
        device.disconnect();
        listModel.removeElement(device);
    }

    @Test
    public void testWithoutASerialPortThereIsNoComPort() throws Exception {
        // Rewriting devices.txt after setUp leaves only the USB pad, so no COM port is available;
        // deviceIdFor still builds an id from any port name, e.g. COM9 gives OLD_CPS_IR@COM9.
        Files.write(devices.toPath(), "USB PAD_GENERIC P-1 Pad\n".getBytes("UTF-8"));
        assertFalse(onEdt(() -> new AddOldDeviceForm(null)).isComPortAvailable());
        assertEquals("OLD_CPS_IR@COM9", AddOldDeviceForm.deviceIdFor("COM9"));
    }
}
