/*
 * Tests BluetoothDeviceDiscovery against a devices.txt in a temporary user folder listing two
 * Bluetooth devices and one USB device. Each test starts from that list reloaded, and tearDown
 * stops the remote connection server and clears the adapter setting so neither leaks into the next
 * test. The tests cover saving and reloading remembered devices, a device connecting through the
 * server via incoming.txt, the last-four address filter with its helpers, and the behaviour with
 * no adapter.
 */
package zalritia.dm.connections.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zalritia.dm.IDevice;
import zalritia.dm.ui.InputDeviceListModel;

/**
 * Remembered Bluetooth devices, the remote connection server and the address filter.
 */
public class BluetoothDeviceDiscoveryTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("bt").toFile();
        System.setProperty("dm.user", dir.getPath() + File.separator);
        File devices = new File(dir, "devices.txt");
        Files.write(devices.toPath(), ("BLUETOOTH MOBI_TOUCH 00:11:22:33:00:01 Mobi\n"
                + "BLUETOOTH TABLET 00:11:22:33:00:02 Tablet\nUSB PAD_GENERIC P-1 Pad\n").getBytes("UTF-8"));
        System.setProperty("hardware.devices", devices.getPath());
        BluetoothDeviceDiscovery.loadDiscoveredDevices();
    }

    @After
    public void tearDown() {
        BluetoothDeviceDiscovery.stopRemoteConnectionServer();
        System.clearProperty("hardware.bluetooth.adapter");
    }

    private static List<BluetoothDeviceInformation> discover(BluetoothDeviceDiscovery.FilterType filter, String address) {
        return BluetoothDeviceDiscovery.getInstance(BluetoothDeviceDiscovery.StrategyType.DISCOVER_DEVICES, filter, address).discover();
    }

    @Test
    public void testDiscoveredDevicesAreRememberedAcrossARestart() {
        // Only the two BLUETOOTH lines are found and the USB line is not, so the count is 2.
        assertEquals(2, discover(BluetoothDeviceDiscovery.FilterType.NONE, null).size());
        BluetoothDeviceDiscovery.saveDiscoveredDevices();
        BluetoothDeviceDiscovery.loadDiscoveredDevices();
        // Device IDs read back as type@address, built from the second and third fields of the list
        // line.
        assertEquals("TABLET@00:11:22:33:00:02", BluetoothDeviceDiscovery.getDeviceID("00:11:22:33:00:02"));
        // Preferences' "clear the Bluetooth device list" is kept too.
        BluetoothDeviceDiscovery.clearList();
        BluetoothDeviceDiscovery.saveDiscoveredDevices();
        BluetoothDeviceDiscovery.loadDiscoveredDevices();
        // getDeviceID returns null for an address that is not remembered.
        assertNull(BluetoothDeviceDiscovery.getDeviceID("00:11:22:33:00:02"));
    }

    @Test
    public void testRemoteConnectionServerAddsADeviceThatConnectsByItself() throws Exception {
        Files.write(new File(dir, "incoming.txt").toPath(), "BLUETOOTH MOBI_TOUCH BT-0042 Mobi\n".getBytes("UTF-8"));
        InputDeviceListModel listModel = InputDeviceListModel.getInstance();
        BluetoothDeviceDiscovery.startRemoteConnectionServer(listModel);
        IDevice device = null;
        // Polls every 50 ms for up to five seconds until the device named in incoming.txt is in
        // the list model and connected.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && (device == null || !device.isConnected()); Thread.sleep(50)) {
            device = listModel.getInputDevice("BT-0042");
        }
        assertTrue(device.isConnected());
        assertEquals("MOBI_TOUCH@BT-0042", BluetoothDeviceDiscovery.getDeviceID("BT-0042"));
        // The list model is a shared instance, so the device is disconnected and removed to keep
        // it out of later tests.
        device.disconnect();
        listModel.removeElement(device);
    }

    @Test
    public void testLastFourFilterKeepsOnlyTheMatchingAddress() {
        // The filter is given the address without separators and still matches 00:11:22:33:00:02,
        // leaving only the tablet.
        List<BluetoothDeviceInformation> found = discover(BluetoothDeviceDiscovery.FilterType.LAST_FOUR_BLUETOOTH_ADDRESS, "001122330002");
        assertEquals(1, found.size());
        assertEquals("TABLET@00:11:22:33:00:02", found.get(0).getDeviceId());
        assertTrue(discover(BluetoothDeviceDiscovery.FilterType.LAST_FOUR_BLUETOOTH_ADDRESS, "AA:BB:CC:DD:99:99").isEmpty());
        // Compares the last four hex digits across case and separator differences; a null address
        // gives false.
        assertTrue(BluetoothDeviceDiscovery.sameLastFour("00:11:22:33:ab:cd", "FF-FF-FF-FF-AB-CD"));
        assertFalse(BluetoothDeviceDiscovery.sameLastFour(null, "BT-0001"));
        assertEquals("00:11:22:33:00:02", BluetoothDeviceDiscovery.extractBluetoothAddress("TABLET@00:11:22:33:00:02"));
    }

    @Test
    public void testWithoutAnAdapterNothingIsFoundAndTheServerStops() throws Exception {
        System.setProperty("hardware.bluetooth.adapter", "false");
        assertFalse(BluetoothDeviceDiscovery.deviceAttached());
        assertTrue(discover(BluetoothDeviceDiscovery.FilterType.NONE, null).isEmpty());
        BluetoothDeviceDiscovery.startRemoteConnectionServer(InputDeviceListModel.getInstance());
        // Empty loop body: it only waits, up to two seconds, for the server to stop by itself.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end
                && BluetoothDeviceDiscovery.isRemoteConnectionServerRunning(); Thread.sleep(20)) {
        }
        assertFalse(BluetoothDeviceDiscovery.isRemoteConnectionServerRunning());
    }
}
