package zalritia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zalritia.dm.StandInHardware.printed;
import static zalritia.dm.StandInHardware.waitFor;

import zalritia.dm.receivers.Gen3SrsDevice;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.DeviceManagerForm;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;

import com.gtcocalcomp.secondinstanceservice.SecondInstanceService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The device actions started from the window, on stand-in hardware.
 */
public class DeviceActionsTest {
    private StandInHardware hardware;
    private InputDeviceListModel model;
    private DeviceManagerForm form;

    @Before
    public void openWindow() throws Exception {
        // Covers USB pads, a Bluetooth MobiTouch, a Gen3 receiver and two serial devices, so
        // discovery can be checked for what it picks up and what it leaves out.
        hardware = new StandInHardware("USB PAD_GENERIC C1P1 Pad One", "USB PAD_GENERIC C1P2 Pad Two",
                "BLUETOOTH MOBI_TOUCH C1B1 Mobi", "USB RECEIVER_GEN3 C1R1 Receiver",
                "SERIAL GEN2_WEDGE C1W1 Wedge", "SERIAL OLD_CPS_IR C1S1 Old");
        model = InputDeviceListModel.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            form = new DeviceManagerForm(model);
            form.setVisible(true);
        });
    }

    @After
    public void closeWindow() throws Exception {
        for (IDevice device : model.getInputDeviceList()) {
            if (device.getDeviceId().contains("@C1")) {
                device.disconnect();
                model.removeElement(device);
            }
        }
        // The form is unregistered from the static listener lists before disposal, so later events
        // do not reach a disposed window.
        SecondInstanceService.getInstance().removeSecondInstanceListener(form);
        LocaleManager.removeLocaleListener(form);
        SwingUtilities.invokeAndWait(form::dispose);
        // Restores the default discovery period for tests that follow.
        System.clearProperty("discovery.period.seconds");
    }

    /**
     * Adding through the model is expected to connect the device at once.
     */
    private IDevice add(ConnectionType type, String deviceId) {
        IDevice device = model.addElement(type, deviceId);
        assertTrue(device.isConnected());
        return device;
    }

    /** Selects the device and clicks the menu item of the action class, once it is enabled. */
    private void click(IDevice device, String actionClass) throws Exception {
        // Selection is done on the event thread; a null device clears the selection, which is how
        // an action needing no device is clicked.
        SwingUtilities.invokeAndWait(() -> find(form.getContentPane(), JList.class).get(0).setSelectedValue(device, false));
        JMenuItem item = null;
        // Searches every menu's popup for an item whose action has that simple class name; the
        // last match found is used.
        for (int m = 0; m < form.getJMenuBar().getMenuCount(); m++) {
            for (JMenuItem c : find(form.getJMenuBar().getMenu(m).getPopupMenu(), JMenuItem.class)) {
                if (c.getAction() != null && c.getAction().getClass().getSimpleName().equals(actionClass)) {
                    item = c;
                }
            }
        }
        final JMenuItem menuItem = item;
        // Actions enable themselves after the selection changes, so the click waits until the item
        // is enabled.
        waitFor(actionClass + " enabled", () -> menuItem.isEnabled());
        SwingUtilities.invokeAndWait(menuItem::doClick);
    }

    /** The components of that type inside the container, depth first. */
    private static <T> List<T> find(Container container, Class<T> type) {
        // Recurses into every nested container, so items deep in menus and panels are found too.
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    @Test
    public void discoverListsAndConnectsUsbAndSerialDevicesAndThePeriodicOneFindsLaterOnes() throws Exception {
        // Discovery needs no selected device.
        click(null, "DiscoverDevicesAction");
        // Only the USB and newer serial devices are expected to connect. The receiver line must
        // produce a `Gen3SrsDevice`.
        waitFor("found", () -> connected("C1P1") && connected("C1P2") && connected("C1R1") && connected("C1W1"));
        assertTrue(model.getInputDevice("C1R1") instanceof Gen3SrsDevice);
        assertNull("Bluetooth is found by its own search", model.getInputDevice("C1B1"));
        assertNull("old serial devices are added by port", model.getInputDevice("C1S1"));

        // A one-second period lets the periodic run see a listing change within the test's wait.
        System.setProperty("discovery.period.seconds", "1");
        DeviceDiscoveryService service = new DeviceDiscoveryService(model);
        service.startPeriodicDiscovery();
        try {
            // Replaces the listing with one that adds a pad not seen at the first discovery.
            hardware.list("USB PAD_GENERIC C1P1 Pad One", "USB PAD_GENERIC C1P3 Late Pad");
            waitFor("plugged in later", () -> connected("C1P3"));
            // The display name comes from the hardware listing.
            assertEquals("Late Pad", model.getInputDevice("C1P3").getDisplayName());
        } finally {
            // Stopped in `finally` so the periodic runs do not outlive the test.
            service.stopPeriodicDiscovery();
        }
    }

    private boolean connected(String address) {
        IDevice device = model.getInputDevice(address);
        return device != null && device.isConnected();
    }

    @Test
    public void connectDisconnectAndRemove() throws Exception {
        IDevice pad = add(ConnectionType.USB, "PAD_GENERIC@C1P1");
        // The same Connect action toggles the connection: the first click disconnects the pad and
        // the second reconnects it.
        click(pad, "ConnectAction");
        waitFor("disconnected", () -> !pad.isConnected());
        click(pad, "ConnectAction");
        waitFor("connected", pad::isConnected);
        click(pad, "RemoveDeviceAction");
        waitFor("removed", () -> model.getInputDevice("C1P1") == null);
        assertFalse(pad.isConnected());
        // Removal must also reach the stored device file, which is polled until the pad no longer
        // appears in it.
        waitFor("saved", () -> DeviceDMSerializer.load().stream().noneMatch(d -> d.getDeviceId().equals("PAD_GENERIC@C1P1")));
    }

    @Test
    public void beepReachesThePad() throws Exception {
        click(add(ConnectionType.USB, "PAD_GENERIC@C1P1"), "BeepAction");
        waitFor("beep written", () -> printed("[hardware] C1P1 <- 0502"));
    }

    @Test
    public void lockUnlockAPadAndAllPadsButThePresenter() throws Exception {
        IPointerDevice pad = (IPointerDevice) add(ConnectionType.USB, "PAD_GENERIC@C1P1");
        IPointerDevice presenter = (IPointerDevice) add(ConnectionType.USB, "PAD_GENERIC@C1P2");
        IPointerDevice mobi = (IPointerDevice) add(ConnectionType.BLUETOOTH, "MOBI_TOUCH@C1B1");
        click(pad, "LockAction");
        assertTrue(pad.isLocked());
        // Lock and unlock are each written to the pad right away, so these checks need no wait.
        assertTrue(printed("[hardware] C1P1 <- 050301"));
        click(pad, "LockAction");
        assertFalse(pad.isLocked());
        assertTrue(printed("[hardware] C1P1 <- 050300"));

        click(pad, "PresenterAction");
        waitFor("presenter", pad::isPresenter);
        // The pad is locked first to show that making it presenter unlocks it and takes the role
        // from the previous presenter.
        presenter.setLock(true);
        click(presenter, "PresenterAction");
        waitFor("presenter moved, unlocked", () -> presenter.isPresenter() && !pad.isPresenter() && !presenter.isLocked());
        // Resets the lock-all action's toggle state so the first click locks rather than unlocks.
        SwingUtilities.invokeAndWait(() -> DeviceManagerForm.lockAllPadsAction.updateAction(false));
        click(pad, "LockAllPadsAction");
        // Lock-all covers the MobiTouch as well as pads, but leaves the presenter unlocked.
        waitFor("all locked", () -> pad.isLocked() && mobi.isLocked());
        assertFalse(presenter.isLocked());
        click(pad, "LockAllPadsAction");
        waitFor("all unlocked", () -> !pad.isLocked() && !mobi.isLocked());
        // Unlocking all is expected to make the MobiTouch receive this status request.
        waitFor("MobiTouch asked for its status", () -> printed("[hardware] C1B1 <- 0501"));
        click(presenter, "LockAction");
        assertTrue(presenter.isLocked());
        // Locking the presenter takes away its presenter role.
        assertFalse("a locked pad is no presenter", presenter.isPresenter());
    }

    @Test
    public void autoconnectIsStoredAndConnectsAtTheNextStart() throws Exception {
        IDevice auto = add(ConnectionType.USB, "PAD_GENERIC@C1P1");
        IDevice manual = add(ConnectionType.USB, "PAD_GENERIC@C1P2");
        // The autoconnect choice must be saved to the device file at once.
        click(auto, "AutoconnectAction");
        assertTrue(DeviceDMSerializer.load().stream().anyMatch(d -> d.getDeviceId().equals(auto.getDeviceId()) && d.connectOnStartup()));
        auto.disconnect();
        manual.disconnect();
        // Both devices are disconnected before discovery runs. This way, only the stored
        // autoconnect flag decides which one comes back.
        System.setProperty("discovery.period.seconds", "0");
        new DeviceDiscoveryService(model).startPeriodicDiscovery();
        waitFor("autoconnected", auto::isConnected);
        assertFalse(manual.isConnected());
    }

    @Test
    public void clearDevicePropertiesResetsMobiTouchButtonsAndDeletesTheStoredDevices() throws Exception {
        add(ConnectionType.BLUETOOTH, "MOBI_TOUCH@C1B1");
        assertTrue(new File(hardware.dir, ".zalriTiaDevices.xml").exists());
        // `invokeLater` rather than `invokeAndWait`: the action opens a modal confirmation, and
        // waiting on it would block the test until the dialog closed.
        SwingUtilities.invokeLater(() -> DeviceManagerForm.deleteXmlFileAction.actionPerformed(null));
        waitFor("asked", () -> dialog() != null);
        SwingUtilities.invokeAndWait(() -> {
            for (JButton button : find(dialog(), JButton.class)) {
                // The OK button is matched by its localized text.
                if (button.getText().equals(DmResourceBundle.getString("OK"))) {
                    button.doClick();
                }
            }
        });
        // Clearing properties must send the MobiTouch this button setup before the stored file is
        // deleted.
        waitFor("buttons set up", () -> printed("[hardware] C1B1 <- 05040B0C0D0F1001"));
        waitFor("deleted", () -> !new File(hardware.dir, ".zalriTiaDevices.xml").exists());
        // Saving after the delete must write an empty device list, not the old devices.
        model.saveDevices();
        assertTrue("not written back", DeviceDMSerializer.load().isEmpty());
    }

    /**
     * Returns the first showing dialog, or null while none has appeared yet.
     */
    private static JDialog dialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return (JDialog) window;
            }
        }
        return null;
    }
}
