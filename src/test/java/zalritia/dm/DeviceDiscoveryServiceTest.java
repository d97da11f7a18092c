package zalritia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zalritia.dm.StandInHardware.waitFor;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules of device creation, receiver directives and the periodic discovery.
 */
public class DeviceDiscoveryServiceTest {

    @Test
    public void devicesAreMadeByTypeAndNamedByTheHardware() throws Exception {
        // The hardware listing supplies the display name for this address.
        new StandInHardware("USB GEN2_HID C1H1 My Receiver");
        // The text before '@' selects the device class and the text after it is the address.
        IDevice hid = DeviceDiscoveryService.createDevice(ConnectionType.USB, "GEN2_HID@C1H1");
        assertTrue(hid instanceof Gen2SrsHidDevice);
        assertEquals("My Receiver", hid.getDisplayName());
        IDevice stick = DeviceDiscoveryService.createDevice(ConnectionType.USB, "CPS_RF_GEN2_STICK@C1H2");
        assertSame(SrsDevice.class, stick.getClass());
        // This address is not in the hardware listing, so the device keeps its type's default
        // name.
        assertEquals("Gen2 RF Receiver", stick.getDisplayName());
        // An unrecognised type still produces a plain `InputDevice`, with device type `UNKNOWN`.
        IDevice odd = DeviceDiscoveryService.createDevice(ConnectionType.USB, "NO_SUCH_TYPE@C1H3");
        assertSame(InputDevice.class, odd.getClass());
        assertSame(DeviceType.UNKNOWN, odd.getDeviceType());
        // An id without a type part produces no device at all.
        assertNull(DeviceDiscoveryService.createDevice(ConnectionType.USB, "C1H4"));
    }

    @Test
    public void aDirectiveWaitsForItsAcknowledgementSkippingOtherReports() throws Exception {
        StandInHardware hardware = new StandInHardware("USB RECEIVER_GEN3 C1G1 Receiver");
        SrsDevice receiver = (SrsDevice) DeviceDiscoveryService.createDevice(ConnectionType.USB, "RECEIVER_GEN3@C1G1");
        // A directive sent while disconnected returns null rather than waiting.
        assertNull("not connected", receiver.sendDirective(new byte[] {0, 0x21}));
        assertTrue(receiver.connect());
        // Queues a report that is not the acknowledgement, so the directive must read past it.
        hardware.feed("C1G1", "00 91 21 00");
        byte[] ack = receiver.sendDirective(new byte[] {0, 0x21});
        receiver.disconnect();
        // The acknowledgement is a 65-byte report with 0x90, 0x21, 0 in bytes 1 to 3.
        assertEquals(65, ack.length);
        assertEquals(Arrays.asList((byte) 0x90, (byte) 0x21, (byte) 0), Arrays.asList(ack[1], ack[2], ack[3]));
    }

    @Test
    public void thePeriodicDiscoveryIsSkippedWhilePaused() throws Exception {
        StandInHardware hardware = new StandInHardware();
        InputDeviceListModel model = InputDeviceListModel.getInstance();
        System.setProperty("discovery.period.seconds", "1");
        DeviceDiscoveryService service = new DeviceDiscoveryService(model);
        // Pausing before the start means every periodic run must be skipped until the pause ends.
        DeviceDiscoveryService.setPauseDiscovery(true);
        try {
            service.startPeriodicDiscovery();
            hardware.list("USB PAD_GENERIC C1D1 Pad");
            // One and a half seconds covers at least one one-second period, so an unpaused run
            // would have listed the pad by now.
            Thread.sleep(1500);
            assertNull(model.getInputDevice("C1D1"));
            DeviceDiscoveryService.setPauseDiscovery(false);
            waitFor("found after the pause", () -> model.getInputDevice("C1D1") != null);
        } finally {
            // The pause flag is static, so it is cleared here even if an assertion failed.
            DeviceDiscoveryService.setPauseDiscovery(false);
            service.stopPeriodicDiscovery();
            System.clearProperty("discovery.period.seconds");
            IDevice pad = model.getInputDevice("C1D1");
            if (pad != null) {
                pad.disconnect();
                model.removeElement(pad);
            }
        }
    }

    @Test
    public void thePeriodicDiscoveryFollowsPlugsAndLeavesRemovedDevicesOff() throws Exception {
        StandInHardware hardware = new StandInHardware("USB RECEIVER_GEN3 C1U1 Receiver", "USB PAD_GENERIC C1U2 Pad");
        InputDeviceListModel model = InputDeviceListModel.getInstance();
        System.setProperty("discovery.period.seconds", "1");
        DeviceDiscoveryService service = new DeviceDiscoveryService(model);
        try {
            service.startPeriodicDiscovery();
            waitFor("listed", () -> model.getInputDevice("C1U1") != null && model.getInputDevice("C1U2") != null);
            IDevice receiver = model.getInputDevice("C1U1");
            // The pad is disconnected and removed while it is still in the hardware listing.
            model.getInputDevice("C1U2").disconnect();
            model.removeElement(model.getInputDevice("C1U2"));
            // The receiver leaves the listing, which is treated as unplugged.
            hardware.list("USB PAD_GENERIC C1U2 Pad");
            waitFor("unplugged, disconnected", () -> !receiver.isConnected());
            // Both devices are listed again, so discovery must reconnect the receiver.
            hardware.list("USB RECEIVER_GEN3 C1U1 Receiver", "USB PAD_GENERIC C1U2 Pad");
            waitFor("plugged back, connected", receiver::isConnected);
            // A device the user removed is not re-added, even though it never left the listing.
            assertNull("removed while attached", model.getInputDevice("C1U2"));
        } finally {
            service.stopPeriodicDiscovery();
            System.clearProperty("discovery.period.seconds");
            model.getInputDevice("C1U1").disconnect();
            model.removeElement(model.getInputDevice("C1U1"));
        }
    }

    @Test
    public void commandsSortByActionStringNullsFirst() {
        IDeviceCommand none = new WorkspaceCommand();
        // `Arrays.asList` gives a fixed-size list, which still allows sorting in place.
        List<IDeviceCommand> commands = Arrays.asList(WorkspaceCommand.redoCommand, null, WorkspaceCommand.cutCommand, none);
        commands.sort(new IDeviceCommand.StringComparator());
        // Null comes first, then a command with no action string, then the others by action
        // string.
        assertEquals(Arrays.asList(null, none, WorkspaceCommand.cutCommand, WorkspaceCommand.redoCommand), commands);
    }
}
