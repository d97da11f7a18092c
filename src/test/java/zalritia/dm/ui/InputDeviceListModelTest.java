/*
 * setUp registers three devices with StandInHardware, connects the pad, and builds a model over
 * the pad and the Bluetooth device. The tests query the model, add and remove devices, read back
 * what DeviceDMSerializer stored, and fire listener events through the static methods. Building
 * the model makes it the instance returned by getInstance, as the first test checks. After each
 * test every listed device is disconnected.
 */
package zalritia.dm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.StandInHardware;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The window's device list: look-ups, changes saved to the stored devices, listeners.
 */
public class InputDeviceListModelTest {

    private IDevice pad;
    private IDevice mobi;
    private InputDeviceListModel model;

    @Before
    public void setUp() throws Exception {
        // The USB-0007 pad is attached but not in the model, so only the add test lists it.
        new StandInHardware("USB PAD_GENERIC USB-0001 Pad", "BLUETOOTH MOBI_TOUCH BT-0002 Mobi", "USB PAD_GENERIC USB-0007 Pad Seven");
        pad = DeviceDiscoveryService.createDevice(ConnectionType.USB, "PAD_GENERIC@USB-0001");
        mobi = DeviceDiscoveryService.createDevice(ConnectionType.BLUETOOTH, "MOBI_TOUCH@BT-0002");
        assertTrue(pad.connect());
        // Only the pad is connected at the start; mobi stays disconnected.
        model = new InputDeviceListModel(Arrays.<IDevice>asList(pad, mobi));
    }

    @After
    public void disconnect() {
        for (IDevice device : model.getInputDeviceList()) {
            device.disconnect();
        }
    }

    @Test
    public void devicesAreFoundByAddressOrIdAndFilteredByTypeAndConnection() {
        assertSame(model, InputDeviceListModel.getInstance());
        assertSame(mobi, model.getInputDevice("BT-0002"));
        // getInputDevice accepts either a bare address or the full device id; an unknown one gives
        // null.
        assertSame(pad, model.getInputDevice("PAD_GENERIC@USB-0001"));
        assertNull(model.getInputDevice("BT-9999"));
        // Both listed devices count as pointer devices; getConnectedDevices filters by type and by
        // connection, so mobi appears only after connect.
        assertEquals(2, model.getPointerDeviceList().size());
        assertTrue(model.getConnectedDevices(DeviceType.MOBI_TOUCH).isEmpty());
        mobi.connect();
        assertEquals(Arrays.asList(mobi), model.getConnectedDevices(DeviceType.MOBI_TOUCH));
    }

    @Test
    public void addingAListedDeviceConnectsItOnceAndRemovingSaves() {
        // Adding a device that is already listed returns the listed object and connects it, with
        // no second entry in the list or in the stored devices.
        assertSame(mobi, model.addElement(ConnectionType.BLUETOOTH, "MOBI_TOUCH@BT-0002"));
        assertTrue(mobi.isConnected());
        assertEquals(2, model.getSize());
        assertEquals(2, DeviceDMSerializer.load().size());

        // removeElement rewrites the stored devices, leaving only mobi.
        assertTrue(model.removeElement(pad));
        List<IDevice> stored = DeviceDMSerializer.load();
        assertEquals(1, stored.size());
        assertEquals("MOBI_TOUCH@BT-0002", stored.get(0).getDeviceId());
    }

    @Test
    public void addingANewAttachedDeviceListsConnectsAndStoresIt() throws Exception {
        IDevice added = model.addElement(ConnectionType.USB, "PAD_GENERIC@USB-0007");
        assertTrue(added.isConnected());
        assertSame(added, model.getInputDevice("USB-0007"));
        // The display name comes from the hardware's devices line ("Pad Seven"), and the new
        // device is stored last, at index 2.
        assertEquals("Pad Seven", added.getDisplayName());
        List<IDevice> stored = DeviceDMSerializer.load();
        assertEquals(3, stored.size());
        assertEquals("PAD_GENERIC@USB-0007", stored.get(2).getDeviceId());
    }

    @Test
    public void listenersAreToldOfStateChangesAndTheActiveDevice() {
        final List<String> heard = new ArrayList<String>();
        // Listeners hear events in firing order; each call is recorded as text so that both kinds
        // of event can be compared in one list.
        InputDeviceListModel.addDeviceListener(new IDeviceListener() {
            public void handleDeviceStateChanged(IDevice device, DeviceStateChange change) {
                heard.add(device.getDeviceId() + " " + change);
            }

            public void activeDevice(IDevice device, TabletTransducer transducer) {
                heard.add(device.getDeviceId() + " active " + transducer);
            }
        });
        InputDeviceListModel.fireDeviceStateChanged(pad, DeviceStateChange.DISCONNECTED);
        InputDeviceListModel.fireActiveDevice(mobi, TabletTransducer.PEN);
        assertEquals(Arrays.asList("PAD_GENERIC@USB-0001 DISCONNECTED", "MOBI_TOUCH@BT-0002 active PEN"), heard);
    }
}
