/*
 * Each test stores one USB pad in a StandInHardware user folder, then opens DeviceManagerForm over
 * a model loaded from the stored devices. After the test, the form is unregistered from the
 * second-instance service and the locale manager and disposed on the event thread. Two tests start
 * a separate JVM with this class path and user folder. One starts the program against the running
 * instance's port. The other runs EscapeMain and then reads its output file and the devices it
 * saved.
 */
package zalritia.dm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gtcocalcomp.secondinstanceservice.SecondInstanceService;

import zalritia.dm.StandInHardware;
import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DeviceManager;
import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import performance.MemoryMonitor;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window: its start, a language change, the memory monitor, Escape, and a second launch.
 */
public class DeviceManagerFormTest {

    /**
     * The StandInHardware folder; it is also dm.user for the child JVMs and the place of their
     * out.txt.
     */
    private File userFolder;
    private DeviceManagerForm form;

    @BeforeClass
    public static void useAFreeSecondInstancePort() {
        // Port 0 is used unless a value is already set, e.g. on the command line, in which case
        // that value is kept.
        if (System.getProperty("dm.secondinstance.port") == null) {
            System.setProperty("dm.secondinstance.port", "0");
        }
    }

    @Before
    public void storeAPad() throws Exception {
        // The argument is one devices.txt line: connection, type, address, name. Saving the pad
        // afterwards gives openForm a stored device to load.
        userFolder = new StandInHardware("USB PAD_GENERIC USB-0001 Pad").dir;
        DeviceDMSerializer.save(Arrays.asList(DeviceDiscoveryService.createDevice(ConnectionType.USB, "PAD_GENERIC@USB-0001")));
    }

    @After
    public void closeForm() throws Exception {
        if (form != null) {
            // Without removing the listeners, the disposed form would still get later locale
            // changes and second-launch calls from these shared services.
            SecondInstanceService.getInstance().removeSecondInstanceListener(form);
            LocaleManager.removeLocaleListener(form);
            SwingUtilities.invokeAndWait(form::dispose);
        }
    }

    private void openForm() throws Exception {
        // The model is loaded off the event thread; only the form is created and shown on it, and
        // invokeAndWait makes sure form is set when this method returns.
        final InputDeviceListModel model = new InputDeviceListModel(DeviceDMSerializer.load());
        SwingUtilities.invokeAndWait(() -> {
            form = new DeviceManagerForm(model);
            form.setVisible(true);
        });
    }

    /**
     * True for text that looks like an untranslated key: null, empty, or capitals, digits and
     * underscores with an optional "...", e.g. "FILE_OPEN...".
     */
    private static boolean isRawKey(String text) {
        return text == null || text.isEmpty() || text.matches("[A-Z][A-Z0-9_]*(\\.\\.\\.)?");
    }

    @Test
    public void theWindowOpensTitledLabelledWithTheStoredDevices() throws Exception {
        openForm();
        assertEquals("Device Manager", form.getTitle());
        JMenuBar menuBar = form.getJMenuBar();
        assertEquals(Arrays.asList("File", "Options", "Help"), Arrays.asList(menuBar.getMenu(0).getText(),
                menuBar.getMenu(1).getText(), menuBar.getMenu(2).getText()));
        for (int m = 0; m < menuBar.getMenuCount(); m++) {
            for (JMenuItem item : UiTestSupport.find(menuBar.getMenu(m).getPopupMenu(), JMenuItem.class)) {
                // Every item in each menu's popup must show a translated label.
                assertFalse(item.getText(), isRawKey(item.getText()));
            }
        }
        JToolBar toolBar = UiTestSupport.find(form.getContentPane(), JToolBar.class).get(0);
        for (JButton button : UiTestSupport.find(toolBar, JButton.class)) {
            assertNotNull(button.getIcon());
            assertFalse(button.getToolTipText(), isRawKey(button.getToolTipText()));
        }
        JList<?> list = UiTestSupport.find(form.getContentPane(), JList.class).get(0);
        assertEquals(1, list.getModel().getSize());
        assertEquals("PAD_GENERIC@USB-0001", ((IDevice) list.getModel().getElementAt(0)).getDeviceId());
    }

    @Test
    public void aRightClickOnAnEmptyListShowsThePopupWhereGesturesAreSupported() throws Exception {
        String version = System.getProperty("os.version");
        // Sets os.version to 6.1 for the form's gesture check; the old value is restored in
        // finally even if an assertion fails.
        System.setProperty("os.version", "6.1");
        try {
            SwingUtilities.invokeAndWait(() -> {
                form = new DeviceManagerForm(new InputDeviceListModel(new java.util.ArrayList<IDevice>()));
                form.setVisible(true);
                JList<?> list = UiTestSupport.find(form.getContentPane(), JList.class).get(0);
                // A right-button click at (5,5) on the empty list. The popup counts as shown when
                // the menu selection manager holds a non-empty path, which is then cleared so that
                // no popup stays open.
                list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_CLICKED,
                        0, 0, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
                assertTrue(javax.swing.MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
                javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
            });
        } finally {
            System.setProperty("os.version", version);
        }
    }

    @Test
    public void aLanguageChangeRelabelsTheWindow() throws Exception {
        openForm();
        Locale before = DmResourceBundle.getLocale();
        try {
            // The assertions expect the "zz" strings to give "Zz-File" for the File menu but no
            // Options entry, so that label stays English.
            LocaleManager.setLocale(new Locale("zz"));
            StandInHardware.waitFor("relabelled", () -> "Zz-File".equals(form.getJMenuBar().getMenu(0).getText()));
            assertEquals("Options", form.getJMenuBar().getMenu(1).getText());
        } finally {
            LocaleManager.setLocale(before);
        }
        StandInHardware.waitFor("labelled back", () -> "File".equals(form.getJMenuBar().getMenu(0).getText()));
    }

    @Test
    public void helpMemoryMonitorShowsTheMonitor() throws Exception {
        openForm();
        // The third item of the Help menu (index 2) is expected to open the memory monitor, found
        // afterwards as a showing frame titled MemoryMonitor.TITLE.
        SwingUtilities.invokeAndWait(() -> form.getJMenuBar().getMenu(2).getItem(2).doClick());
        StandInHardware.waitFor("monitor shown", () -> Arrays.stream(java.awt.Frame.getFrames())
                .anyMatch(frame -> MemoryMonitor.TITLE.equals(frame.getTitle()) && frame.isShowing()));
    }

    @Test
    public void aSecondLaunchShowsTheFirstWindowAndEnds() throws Exception {
        SecondInstanceService service = SecondInstanceService.getInstance();
        // Skipped when the service reports this JVM as a second instance.
        Assume.assumeFalse(service.isSecondInstance());
        openForm();
        // The window is hidden first, so its showing again proves that the second launch reached
        // it.
        SwingUtilities.invokeAndWait(() -> form.setVisible(false));

        Process second = startJava(DeviceManager.class.getName(),
                "-Ddm.secondinstance.port=" + service.getPort());
        try {
            // The second launch must end with exit code 0 within 30 seconds; destroyForcibly in
            // finally ends it if it hangs.
            assertTrue("second launch ended", second.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, second.exitValue());
        } finally {
            second.destroyForcibly();
        }
        StandInHardware.waitFor("window shown", () -> form.isShowing());
    }

    @Test
    public void escapeWithoutATrayIconSavesDisconnectsAndExits() throws Exception {
        // The child reads the StandInHardware devices.txt through hardware.devices and gets the
        // same dm.user, so this JVM can read its output and saved devices afterwards.
        Process child = startJava(EscapeMain.class.getName(), "-Ddm.secondinstance.port=0",
                "-Dhardware.devices=" + new File(userFolder, "devices.txt"));
        try {
            assertTrue("program ended", child.waitFor(30, TimeUnit.SECONDS));
        } finally {
            child.destroyForcibly();
        }
        String output = new String(Files.readAllBytes(new File(userFolder, "out.txt").toPath()), StandardCharsets.UTF_8);
        // The child's output is the assertion message, so a wrong exit code shows what it printed;
        // EscapeMain exits with 3 if it is still running after 10 seconds.
        assertEquals(output, 0, child.exitValue());
        assertTrue(output, output.contains("[hardware] USB-0001 <- 050301") && output.contains("Disconnected: PAD_GENERIC@USB-0001"));
        assertTrue(DeviceDMSerializer.load().get(0).isLocked());
    }

    /**
     * Starts a Java program with this test's class path and user folder, its output to out.txt.
     */
    private Process startJava(String mainClass, String... options) throws Exception {
        // Uses the java binary of the running JRE and the same class path.
        java.util.List<String> command = new java.util.ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                "-Ddm.user=" + userFolder.getPath() + File.separator));
        // The options go before the main class so that the child JVM takes them as system
        // properties, not as program arguments.
        command.addAll(Arrays.asList(options));
        command.add(mainClass);
        // Standard error is merged into standard output, and both replace any earlier out.txt in
        // the user folder.
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(userFolder, "out.txt")).start();
    }

    /**
     * The program of the Escape test: the window over a connected, locked pad, then Escape.
     */
    public static class EscapeMain {
        public static void main(String[] args) throws Exception {
            IPointerDevice pad = (IPointerDevice) DeviceDiscoveryService.createDevice(ConnectionType.USB, "PAD_GENERIC@USB-0001");
            pad.connect();
            pad.setLock(true);
            InputDeviceListModel model = new InputDeviceListModel(Arrays.<IDevice>asList(pad));
            SwingUtilities.invokeAndWait(() -> {
                DeviceManagerForm form = DeviceManagerForm.setModel(model);
                form.setVisible(true);
                // Looks up the action bound to Escape in the root pane's input and action maps and
                // runs it directly, with a null event.
                Object key = form.getRootPane().getInputMap().get(javax.swing.KeyStroke.getKeyStroke("ESCAPE"));
                form.getRootPane().getActionMap().get(key).actionPerformed(null);
            });
            // If Escape ends the program, this line is never passed; otherwise exit code 3 after
            // 10 seconds marks the failure.
            Thread.sleep(10000);
            System.exit(3);
        }
    }
}
