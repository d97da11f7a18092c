/*
 * Exercises DeviceDMSerializer's save, load and delete in a fresh temporary folder that dm.user
 * points to before each test, so every test starts with no stored file. Devices made by
 * DeviceDiscoveryService are saved as one list and loaded back in the same order, with their
 * concrete class and their lock and startup flags. They always come back disconnected.
 */
package zalritia.dm.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.InputDevice;
import zalritia.dm.receivers.Gen3SrsDevice;
import zalritia.dm.types.ConnectionType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The stored devices file in the user's folder.
 */
public class DeviceDMSerializerTest {

    private File folder;

    @Before
    public void useTempFolder() throws Exception {
        folder = Files.createTempDirectory("dmuser").toFile();
        // The trailing separator matches the form DeviceManager returns for dm.user.
        System.setProperty("dm.user", folder.getPath() + File.separator);
    }

    @Test
    public void devicesRoundTripWithTheirClassAndSettings() {
        // A missing file gives an empty list.
        assertTrue(DeviceDMSerializer.load().isEmpty());
        InputDevice pad = (InputDevice) DeviceDiscoveryService.createDevice(ConnectionType.USB, "PAD_GENERIC@USB-0001");
        pad.setLock(true);
        pad.setConnectOnStartup(true);
        IDevice receiver = DeviceDiscoveryService.createDevice(ConnectionType.USB, "RECEIVER_GEN3@USB-0004");
        DeviceDMSerializer.save(Arrays.asList(pad, receiver));

        List<IDevice> loaded = DeviceDMSerializer.load();
        assertEquals(2, loaded.size());
        // The concrete class is restored, not just the interface.
        assertEquals(InputDevice.class, loaded.get(0).getClass());
        assertEquals("PAD_GENERIC@USB-0001", loaded.get(0).getDeviceId());
        assertTrue(loaded.get(0).isLocked());
        assertTrue(loaded.get(0).connectOnStartup());
        // A device is loaded unconnected even when it is set to connect on startup.
        assertFalse(loaded.get(0).isConnected());
        assertEquals(Gen3SrsDevice.class, loaded.get(1).getClass());
        // The receiver keeps the startup flag it was created with.
        assertFalse(loaded.get(1).connectOnStartup());

        DeviceDMSerializer.delete();
        // delete removes the stored file from the user folder, and a later load is empty again.
        assertFalse(new File(folder, ".zalriTiaDevices.xml").exists());
        assertTrue(DeviceDMSerializer.load().isEmpty());
    }

    @Test
    public void anUnreadableFileGivesNoDevices() throws Exception {
        // A truncated XML file makes load return an empty list instead of throwing.
        Files.write(new File(folder, ".zalriTiaDevices.xml").toPath(), "<devices><device".getBytes("UTF-8"));
        assertTrue(DeviceDMSerializer.load().isEmpty());
    }
}
