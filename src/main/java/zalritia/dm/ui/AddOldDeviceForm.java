/*
 * A modal dialog that lists the serial ports HardwareBus reports and, on OK, adds a receiver on
 * the chosen port. The port list is read once when the dialog is built. isComPortAvailable can be
 * checked against that list before showDialog is called. OK first closes the dialog, then builds a
 * device id from the port and the hardware listed there. It passes the id to the shared
 * InputDeviceListModel on a daemon thread, so connecting never blocks the event thread. A warning
 * appears when the device is not connected afterwards.
 */
package zalritia.dm.ui;

import hardware.HardwareBus;
import hardware.HardwareDevice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.languages.DmResourceBundle;

/**
 * Options &gt; Add old serial device: the user chooses the serial port of an old receiver, which
 * is then added to the device list and connected.
 */
public class AddOldDeviceForm extends JDialog {

    private static final Logger logger = Logger.getLogger(AddOldDeviceForm.class.getName());

    /**
     * Filled once from the port snapshot; when there are no ports the selection is null and OK
     * only closes the dialog.
     */
    final JComboBox<String> portCombo = new JComboBox<String>();
    final JButton okButton = new JButton(DmResourceBundle.getString("OK"));
    final JButton cancelButton = new JButton(DmResourceBundle.getString("CANCEL"));

    private final List<String> ports;

    public AddOldDeviceForm(Frame owner) {
        super(owner, DmResourceBundle.getString("ADD_OLD_DEVICE").replace("...", ""), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Kept as a field so isComPortAvailable answers from the same snapshot the combo shows.
        ports = HardwareBus.serialPorts();
        for (String port : ports) {
            portCombo.addItem(port);
        }

        okButton.addActionListener(e -> {
            String port = (String) portCombo.getSelectedItem();
            // Disposing first ends the modal setVisible call before the device work starts; the
            // warning later uses getOwner, which is still set after dispose.
            dispose();
            if (port != null) {
                addDevice(port);
            }
        });
        cancelButton.addActionListener(e -> dispose());

        JPanel choice = new JPanel(new BorderLayout(6, 0));
        choice.add(new JLabel(DmResourceBundle.getString("SERIAL_PORT")), BorderLayout.WEST);
        choice.add(portCombo, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(DmResourceBundle.getString("ADD_OLD_DEVICE_TOOLTIP")), BorderLayout.NORTH);
        content.add(choice, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        // Escape closes the dialog without adding anything, like Cancel.
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke("ESCAPE"),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * True when this computer has a serial port.
     */
    public boolean isComPortAvailable() {
        return !ports.isEmpty();
    }

    /**
     * Shows the dialog (modal); OK adds the receiver on the chosen port.
     */
    public void showDialog() {
        setVisible(true);
    }

    /**
     * The id of the device on that port: the device type listed there, else an old serial CPS IR
     * receiver.
     */
    static String deviceIdFor(String port) {
        // Used when the port has no listed hardware or when its type string names no DeviceType
        // constant.
        DeviceType type = DeviceType.OLD_CPS_IR;
        HardwareDevice hardware = HardwareBus.find(port);
        if (hardware != null) {
            try {
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for null; both are caught, so the default type stays.
                type = DeviceType.valueOf(hardware.getDeviceType());
            } catch (RuntimeException ex) {
                logger.warning("Unknown device type on " + port + ": " + hardware.getDeviceType());
            }
        }
        // Example: port COM3 with no hardware found gives "OLD_CPS_IR@COM3".
        return type.name() + "@" + port;
    }

    /**
     * Adds and connects the device on that port on a worker thread; warns when it does not
     * connect.
     */
    private void addDevice(final String port) {
        final String deviceId = deviceIdFor(port);
        logger.info("Adding old serial device: " + deviceId);
        // Connecting can take a while, so it runs off the event thread; the warning dialog is
        // posted back to it with invokeLater.
        Thread adder = new Thread("Add old serial device") {
            @Override
            public void run() {
                try {
                    IDevice device = InputDeviceListModel.getInstance().addElement(ConnectionType.SERIAL, deviceId);
                    // Null means no device could be made for the id; both cases get the same
                    // wake-up warning.
                    if (device == null || !device.isConnected()) {
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getOwner(),
                                DmResourceBundle.getString("MAKE_SURE_AWAKE"),
                                DmResourceBundle.getString("CONNECTION_WARNING"), JOptionPane.WARNING_MESSAGE));
                    }
                } catch (RuntimeException ex) {
                    logger.log(Level.SEVERE, "Could not add " + deviceId, ex);
                }
            }
        };
        // A daemon thread, so a connect still in progress does not keep the JVM running.
        adder.setDaemon(true);
        adder.start();
    }
}
