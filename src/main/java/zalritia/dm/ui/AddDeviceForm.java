/*
 * Shows the Bluetooth devices found in range and records the one the user picks. search runs
 * discovery in a SwingWorker's construct and fills the list in finished. The searching flag blocks
 * a second search while one runs, and together with the selection it decides which buttons are
 * enabled. OK, a double click or Enter call choose, which stores the id and closes the dialog;
 * Cancel, Escape or closing the window leave the id null. The constructor starts the first search
 * before the caller shows the dialog.
 */
package zalritia.dm.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import zalritia.dm.connections.bluetooth.BluetoothDeviceDiscovery;
import zalritia.dm.connections.bluetooth.BluetoothDeviceInformation;
import zalritia.dm.ui.languages.DmResourceBundle;

/**
 * Options &gt; Find Bluetooth devices: searches the Bluetooth devices in range and lets the user
 * pick one. getDeviceId() is the chosen device's id, or null when the dialog was cancelled.
 */
public class AddDeviceForm extends JDialog {

    private static final Logger logger = Logger.getLogger(AddDeviceForm.class.getName());

    final DefaultListModel<BluetoothDeviceInformation> devicesModel = new DefaultListModel<BluetoothDeviceInformation>();
    final JList<BluetoothDeviceInformation> devicesList = new JList<BluetoothDeviceInformation>(devicesModel);
    final JLabel statusLabel = new JLabel(" ");
    final JButton searchButton = new JButton(DmResourceBundle.getString("SEARCH_AGAIN"));
    final JButton okButton = new JButton(DmResourceBundle.getString("OK"));
    final JButton cancelButton = new JButton(DmResourceBundle.getString("CANCEL"));

    private String deviceId;
    private volatile boolean searching;

    public AddDeviceForm(Frame owner, boolean modal) {
        // replace removes the ellipsis from the menu text, so the title reads as a plain name.
        super(owner, DmResourceBundle.getString("FIND_BT_DEVICES_MENU_ITEM_RV2").replace("...", ""), modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        devicesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        devicesList.setVisibleRowCount(8);
        // Each selection change re-evaluates OK, so it is enabled only while a device is selected
        // and no search runs.
        devicesList.addListSelectionListener(e -> updateButtons());
        devicesList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click is ignored when nothing is selected.
                if (e.getClickCount() == 2 && devicesList.getSelectedValue() != null) {
                    choose();
                }
            }
        });

        okButton.addActionListener(e -> choose());
        cancelButton.addActionListener(e -> dispose());
        searchButton.addActionListener(e -> search());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(searchButton);
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(statusLabel, BorderLayout.NORTH);
        content.add(new JScrollPane(devicesList), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        // Escape closes the dialog like Cancel, leaving deviceId null.
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke("ESCAPE"),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        setSize(460, 300);
        setLocationRelativeTo(owner);
        // The search starts before the caller shows the dialog, so it is already running while a
        // modal dialog waits for the user.
        search();
    }

    /**
     * Searches the devices in range on a worker thread and lists them.
     */
    final void search() {
        // This stops Search again from starting a second search while one runs; searching is
        // volatile so every thread reading it sees the latest value.
        if (searching) {
            return;
        }
        searching = true;
        // Clearing first removes the previous results, so the list shows only this search's
        // devices.
        devicesModel.clear();
        statusLabel.setText(DmResourceBundle.getString("SEARCHING_BT_DEVICES"));
        updateButtons();
        new SwingWorker() {
            @Override
            public Object construct() {
                try {
                    // Discovery runs with no filter, so every device found is listed.
                    List<BluetoothDeviceInformation> found = BluetoothDeviceDiscovery.getInstance(
                            BluetoothDeviceDiscovery.StrategyType.DISCOVER_DEVICES,
                            BluetoothDeviceDiscovery.FilterType.NONE, null).discover();
                    // This runs inside construct, after discovery, before the list is handed to
                    // finished.
                    BluetoothDeviceDiscovery.saveDiscoveredDevices();
                    return found;
                } catch (Exception ex) {
                    // Any failure becomes an empty list, so finished still reports that no devices
                    // were found and clears the searching flag.
                    logger.log(Level.WARNING, "Bluetooth search failed", ex);
                    return Collections.emptyList();
                }
            }

            @Override
            public void finished() {
                @SuppressWarnings("unchecked")
                List<BluetoothDeviceInformation> found = (List<BluetoothDeviceInformation>) get();
                // This guard keeps null away from the loop and the isEmpty checks below.
                if (found == null) {
                    found = Collections.emptyList();
                }
                for (BluetoothDeviceInformation info : found) {
                    devicesModel.addElement(info);
                }
                if (!found.isEmpty()) {
                    // Selecting the first device enables OK at once, so Enter accepts it.
                    devicesList.setSelectedIndex(0);
                }
                statusLabel.setText(DmResourceBundle.getString(found.isEmpty() ? "NO_BT_DEVICES_FOUND" : "SELECT_BT_DEVICE"));
                // The flag is cleared only after the list is filled, so a new search cannot clear
                // the model while results are being added. It is cleared before updateButtons so
                // that call re-enables the buttons.
                searching = false;
                updateButtons();
            }
        }.start();
    }

    /**
     * True while a search runs.
     */
    boolean isSearching() {
        return searching;
    }

    private void updateButtons() {
        // OK needs a finished search and a selection; Search again only needs the search to be
        // over.
        okButton.setEnabled(!searching && devicesList.getSelectedValue() != null);
        searchButton.setEnabled(!searching);
    }

    private void choose() {
        BluetoothDeviceInformation chosen = devicesList.getSelectedValue();
        // With nothing selected the dialog stays open and deviceId keeps its value.
        if (chosen != null) {
            // deviceId is set before dispose, so a caller that reads getDeviceId once a modal
            // dialog returns sees the choice.
            deviceId = chosen.getDeviceId();
            logger.info("Bluetooth device chosen: " + deviceId);
            dispose();
        }
    }

    /**
     * The chosen device's id, or null when none was chosen.
     */
    public String getDeviceId() {
        return deviceId;
    }
}
