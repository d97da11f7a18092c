package zalritia.dm.ui.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.firmware.TestReceivers;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;

/**
 * The properties dialog of a connected device has the device's pages, the page picks the
 * tab, and Close is off while a task runs.
 */
public class PropertiesFormTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), for a showing PropertiesForm. It fails with
     * an AssertionError if none appears.
     */
    private PropertiesForm open(ConnectionType type, String deviceId, int page) throws Exception {
        TestReceivers.attach(tmp.getRoot());
        final IDevice device = DeviceDiscoveryService.createDevice(type, deviceId);
        assertTrue(device.connect());
        SwingUtilities.invokeLater(() -> new PropertiesForm(null, device, page));
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof PropertiesForm && window.isShowing()) {
                    // Lets event-thread tasks already queued during the dialog's setup run before
                    // the test inspects it.
                    SwingUtilities.invokeAndWait(() -> { });
                    return (PropertiesForm) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no properties dialog");
    }

    private void close(PropertiesForm form) throws Exception {
        // The button is clicked on the event thread, and the empty task after it waits for
        // whatever the click queued.
        SwingUtilities.invokeAndWait(() -> form.closeButton.doClick());
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(form.isShowing());
        assertFalse(PropertiesForm.isVisible);
    }

    @Test
    public void gen3ReceiverHasBothUpdatePagesAndCloseWaitsForTasks() throws Exception {
        final PropertiesForm form = open(ConnectionType.USB, "RECEIVER_GEN3@G3-1", 9);
        assertTrue(PropertiesForm.isVisible);
        assertEquals(3, form.tabbedPane.getTabCount());
        assertTrue(form.tabbedPane.getComponentAt(1) instanceof UpdateBasePanel);
        assertTrue(form.tabbedPane.getComponentAt(2) instanceof UpdateKeypadPanel);
        // The test expects page 9 to select the third tab, the keypad update panel.
        assertEquals(2, form.tabbedPane.getSelectedIndex());
        // updateButton is private in UpdateBasePanel, so it is read by reflection.
        java.lang.reflect.Field field = UpdateBasePanel.class.getDeclaredField("updateButton");
        field.setAccessible(true);
        javax.swing.JButton update = (javax.swing.JButton) field.get(form.tabbedPane.getComponentAt(1));
        SwingUtilities.invokeAndWait(() -> {
            // doClick on a disabled JButton fires no action, so the button is enabled first.
            update.setEnabled(true);
            update.doClick();
            // Checked in the same event-thread task as the click: the button must already be off
            // before any later event could press it again.
            assertFalse("a second press would start a second update", update.isEnabled());
        });
        // Blocks until update::isEnabled turns true again, which the test takes as the end of the
        // update.
        zalritia.dm.StandInHardware.waitFor("update ended", update::isEnabled);

        SwingUtilities.invokeAndWait(() -> {
            // A started task is reported first, so the window-closing event that follows must be
            // refused: Close goes off and the dialog stays showing.
            form.taskPerformed(new TaskEvent(TaskEventState.TASK_STARTED));
            form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING));
        });
        assertFalse(form.closeButton.isEnabled());
        assertTrue(form.isShowing());
        // Once the task completes, close() is expected to succeed.
        SwingUtilities.invokeAndWait(() -> form.taskPerformed(new TaskEvent(TaskEventState.TASK_COMPLETED)));
        close(form);
    }

    @Test
    public void pagesOfOtherDevices() throws Exception {
        PropertiesForm wedge = open(ConnectionType.SERIAL, "GEN2_WEDGE@W-1", 1);
        // A serial wedge gets two tabs, with page 1 selecting the second; a generic USB pad gets
        // one tab.
        assertEquals(2, wedge.tabbedPane.getTabCount());
        assertEquals(1, wedge.tabbedPane.getSelectedIndex());
        close(wedge);
        PropertiesForm pad = open(ConnectionType.USB, "PAD_GENERIC@P-1", 2);
        assertEquals(1, pad.tabbedPane.getTabCount());
        close(pad);
    }
}
