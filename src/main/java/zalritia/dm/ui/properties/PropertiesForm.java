/*
 * Shows a device's properties in a modal tabbed dialog whose constructor blocks until it closes.
 * The general page lists name, product, type and connection. Firmware update pages are added
 * according to the device type. The base update page reports task starts and completions through
 * taskPerformed, which counts them. The count disables Close and makes close() ignore the button,
 * the close box and Escape while an update runs. The static isVisible flag is true for exactly the
 * time setVisible blocks.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.IDevice;
import zalritia.dm.connections.IConnection;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * The properties dialog of a device: a general page (name, product, type, connection), the base
 * firmware update page of receivers that have one (Gen3, Gen2 HID, Gen2 RF stick, Gen2 wedge) and
 * the clicker update page of Gen3 receivers. The constructors show it, modal, and return when it is
 * closed. Close (and the window's close box, and Escape) do nothing while an update runs.
 */
public class PropertiesForm extends JDialog implements ITaskListener {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(PropertiesForm.class.getName());

    /** True while a properties dialog is open. */
    public static boolean isVisible = false;

    private final IDevice device;
    /** The pages; package visible for the tests. */
    final JTabbedPane tabbedPane = new JTabbedPane();
    final JButton closeButton = new JButton();
    /**
     * Started minus completed tasks. It is touched only on the event thread and never goes below
     * zero.
     */
    private int runningTasks;

    public PropertiesForm(Frame owner, IDevice device) {
        // Opens on the general page.
        this(owner, device, 0);
    }

    /**
     * @param page the page to show first, clamped to the pages the device has
     */
    public PropertiesForm(Frame owner, IDevice device, int page) {
        // The device must not be null, because its display name goes into the title.
        super(owner, DmResourceBundle.getString("PROPERTIES_MENU_ITEM") + " - " + device.getDisplayName(), true);
        this.device = device;
        initComponents();
        // Clamped to the tabs that exist. For example, page 2 on a device with only the general
        // and base pages selects 1, and -1 selects 0.
        tabbedPane.setSelectedIndex(Math.max(0, Math.min(page, tabbedPane.getTabCount() - 1)));
        // Not packed: the help texts of the update pages would ask for one long line.
        setSize(new Dimension(640, 480));
        setLocationRelativeTo(owner);
        logger.info("Properties of " + device.getDeviceId() + ", page " + tabbedPane.getSelectedIndex());
        isVisible = true;
        try {
            // Blocks until the dialog is disposed, because the dialog is modal.
            setVisible(true);
        } finally {
            // In finally, so the flag is cleared even if showing the dialog throws.
            isVisible = false;
        }
    }

    /**
     * True for the receivers whose base firmware can be updated.
     */
    static boolean hasBaseFirmware(DeviceType type) {
        return type.isReceiverGen3() || type.isGen2HID() || type.isCpsRfGen2Stick() || type.isGen2Wedge();
    }

    private void initComponents() {
        // Closing is routed through the listener to close(), so the running-task check also
        // applies to the close box.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        tabbedPane.addTab(DmResourceBundle.getString("GENERAL"), createGeneralPanel());
        // Only this page is registered here as a task source for the Close lock.
        if (device instanceof ISrsDevice && hasBaseFirmware(device.getDeviceType())) {
            UpdateBasePanel basePanel = new UpdateBasePanel(this, (ISrsDevice) device);
            basePanel.addTaskListener(this);
            tabbedPane.addTab(DmResourceBundle.getString("BASE_FIRMWARE"), basePanel);
        }
        // The clicker page is only for Gen3 receivers that are ISrsDevices.
        if (device instanceof ISrsDevice && device.getDeviceType().isReceiverGen3()) {
            tabbedPane.addTab(DmResourceBundle.getString("CLICKER_FIRMWARE"),
                    new UpdateKeypadPanel(this, (ISrsDevice) device));
        }

        closeButton.setText(DmResourceBundle.getString("CLOSE"));
        closeButton.addActionListener(e -> close());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(closeButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter activates Close, which is subject to the same running-task check.
        getRootPane().setDefaultButton(closeButton);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        getRootPane().getActionMap().put("close", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
    }

    private JPanel createGeneralPanel() {
        JPanel panel = new JPanel(new FormLayout("right:default, 6dlu, default:grow",
                "default, 4dlu, default, 4dlu, default, 4dlu, default"));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        IConnection connection = device.getConnection();
        // An empty text when the device has no connection.
        String connectionText = "";
        if (connection != null) {
            connectionText = connection.getConnectionType() + " " + connection.getAddress();
        }
        String[][] rows = {
            { "DEVICE_NAME", device.getDisplayName() },
            { "PRODUCT", device.getProductName() },
            { "DEVICE_TYPE", device.getDeviceType().getProductName() },
            { "CONNECTION", connectionText },
        };
        CellConstraints cc = new CellConstraints();
        for (int i = 0; i < rows.length; i++) {
            // Rows 1, 3, 5 and 7 hold the entries, and the even rows are gaps. For example, i = 3
            // puts the connection in row 7.
            panel.add(new JLabel(DmResourceBundle.getString(rows[i][0]) + ":"), cc.xy(1, 1 + 2 * i));
            // A null value shows as empty instead of the text "null".
            panel.add(new JLabel(rows[i][1] == null ? "" : rows[i][1]), cc.xy(3, 1 + 2 * i));
        }
        return panel;
    }

    private void close() {
        // Ignored while an update runs, for every way of closing.
        if (runningTasks == 0) {
            dispose();
        }
    }

    /**
     * Counts the running tasks of the pages; Close is off while any runs. Called on the event
     * dispatch thread.
     */
    @Override
    public void taskPerformed(TaskEvent event) {
        if (event.getState() == TaskEventState.TASK_STARTED) {
            runningTasks++;
        } else if (runningTasks > 0) {
            runningTasks--;
        }
        // Close is re-enabled only when the last running task completes.
        closeButton.setEnabled(runningTasks == 0);
    }
}
