/*
 * Lets the user pick a firmware file for one device, checks it, and runs the update on a
 * background thread while the panel shows progress. The device type is checked the same way in
 * each step. It chooses the chooser's file filter, the configuration class that parses the chosen
 * file, and the updater the Update button builds. FirmwareThread pauses device discovery, runs the
 * updater, and receives its callbacks, which it reposts to the event dispatch thread to show
 * dialogs and move the progress bar. Showing or hiding the bar toggles both buttons and tells
 * registered task listeners that the update started or completed.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.firmware.FirmwareUpdater;
import zalritia.dm.firmware.Gen2HidFirmwareUpdater;
import zalritia.dm.firmware.Gen2HubFirmwareUpdater;
import zalritia.dm.firmware.Gen2WedgeFirmwareUpdater;
import zalritia.dm.firmware.IFirmwareFileConfiguration;
import zalritia.dm.firmware.IFirmwareUpdateListener;
import zalritia.dm.firmware.PulseFirmwareUpdater;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.Gen3SrsDevice;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.receivers.gen2.Gen2HubFirmwareFileConfiguration;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class UpdateBasePanel extends JPanel
{
    /**
     * One chooser serves every browse, so the filter set in initFileFilter stays in force and the
     * chooser reopens in the folder last shown.
     */
    private final JFileChooser firmwareFileChooser = new JFileChooser();
    
    /**
     * The device's type picks the filter, configuration and updater, and
     * updateButtonActionPerformed casts the device to the concrete class that the updater needs.
     */
    private final ISrsDevice device;
    /**
     * Inner and anonymous classes use this field as the parent for their dialogs.
     */
    UpdateBasePanel panel = this;
    /**
     * Holds the configuration parsed from the last chosen file. The Update handler casts it to the
     * class that browseFirmwareActionPerformed created for the same device type.
     */
    IFirmwareFileConfiguration<byte[]> firmwareConfg;
    /**
     * Listeners are called on the event dispatch thread, because fireTaskEvent is only reached
     * through setProgressBarVisible.
     */
    private List<ITaskListener> listeners = new ArrayList<ITaskListener>();
    private static final Logger logger = Logger.getLogger(UpdateBasePanel.class.getName());

    /** Creates new form UpdateBasePanel
     */
    public UpdateBasePanel(JDialog dialog, ISrsDevice device)
    {
        // initComponents must run before setText and initFileFilter, because both use components
        // or fields that it creates.
        this.device = device;
        initComponents();
        setText();
        initFileFilter();
    }
    
    private void setText()
    {
        // Visible text comes from the resource bundle, with the separator characters appended here
        // rather than stored in the bundle.
        sourceLabel.setText(DmResourceBundle.getString("BASE_FIRMWARE_FILE") 
                + ":");
        browseFirmwareFileButton.setText(DmResourceBundle.getString("BROWSE") 
                + "...");
        updateButton.setText(DmResourceBundle.getString("UPDATE"));
        helpTextPane.setText(DmResourceBundle.getString("BASE_UPDATE_FIRMWARE_HELP"));
    }
    
    /**
     * Picks one extension filter per device type, with the first matching check winning. For
     * example, a Gen3 receiver shows only .hex files. A device matching none of the four checks
     * leaves the chooser unfiltered.
     */
    private void initFileFilter()
    {
        ExtensionFileFilter filter = null;
        
        if(device.getDeviceType().isReceiverGen3()) {
            filter = new ExtensionFileFilter("Hex Encoded File (.hex)", new String[] {
                "hex" });
        } else if(device.getDeviceType().isCpsRfGen2Stick()) {
            filter = new ExtensionFileFilter("hx3 Encoded File (.hx3)", new String[] {
                "hx3" });
        } else if(device.getDeviceType().isGen2Wedge()) {
            filter = new ExtensionFileFilter("hx4 Encoded File (.hx4)", new String[] {
                "hx4" });
        } else if(device.getDeviceType().isGen2HID())
        {
            filter = new ExtensionFileFilter("hx5 Encoded File (.hx5)", new String[] {
                "hx5" });
        }        
        
        if(filter != null) {
            firmwareFileChooser.setFileFilter(filter);
        }
    }    
    
    private void browseFirmwareActionPerformed()
    {
        // Cancelling the dialog leaves the path field, the configuration and the button state
        // unchanged.
        int option = firmwareFileChooser.showOpenDialog(this);
        
        if(option == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile = firmwareFileChooser.getSelectedFile();
            fileTextField.setText(selectedFile.getPath());
            
            // Gen3 receivers and Gen2 HID devices both parse with Gen3HubFirmwareConfiguration.
            // Every other device type parses with Gen2HubFirmwareFileConfiguration.
            if(device.getDeviceType().isReceiverGen3()){
                firmwareConfg = Gen3HubFirmwareConfiguration.getInstance(selectedFile.getPath()); 
            } else if(device.getDeviceType().isGen2HID()){
                firmwareConfg = Gen3HubFirmwareConfiguration.getInstance(selectedFile.getPath());
            }
            else {
                 firmwareConfg = Gen2HubFirmwareFileConfiguration.getInstance(selectedFile.getPath());
            }
            // A null configuration disables the Update button.
            updateButton.setEnabled(false);
            if(firmwareConfg != null)
            {
                // An unreadable file gives a configuration that reports invalid. The user sees an
                // error, and the button stays disabled until a later browse gives a valid file.
                if(firmwareConfg.isValid())
                {
                    updateButton.setEnabled(true);
                }
                else
                {
                    JOptionPane.showMessageDialog(panel, 
                            DmResourceBundle.getString("INVALID_FIRMWARE_FILE"),
                            DmResourceBundle.getString("INVALID_FILE"), 
                            JOptionPane.ERROR_MESSAGE);
                    updateButton.setEnabled(false);
                }
            }
        }
    }
    
    /**
     * Builds the updater that matches the device type. The button is enabled only after a valid
     * file is chosen, so firmwareConfg is set here and its class matches the cast for the same
     * type. A device type matching no branch starts no thread.
     */
    private void updateButtonActionPerformed()
    {
        FirmwareThread thread = null;
        
        if(device.getDeviceType().isReceiverGen3())
        {
            thread = new FirmwareThread(new PulseFirmwareUpdater((Gen3SrsDevice)device, 
                    (Gen3HubFirmwareConfiguration)firmwareConfg));
        } else if(device.getDeviceType().isGen2HID())
        {
            thread = new FirmwareThread(new Gen2HidFirmwareUpdater((Gen2SrsHidDevice)device, 
                    (Gen3HubFirmwareConfiguration)firmwareConfg));
        }
        else if(device.getDeviceType().isCpsRfGen2Stick())
        {
            thread = new FirmwareThread(new Gen2HubFirmwareUpdater((SrsDevice)device,
                    (Gen2HubFirmwareFileConfiguration)firmwareConfg));
        }
        else if(device.getDeviceType().isGen2Wedge())
        {
            thread = new FirmwareThread(new Gen2WedgeFirmwareUpdater((SrsDevice)device,
                    (Gen2HubFirmwareFileConfiguration)firmwareConfg));
        }
        if(thread != null)
        {
            // Off until the thread hides the progress bar, so a second press starts no second
            // update before the first one reports that it has started.
            updateButton.setEnabled(false);
            thread.start();
        }
    }
    
    private void setProgressBarValue(final int percent)
    {
        // The firmware thread calls this through progressChanged. Swing components may only be
        // touched on the event dispatch thread, so the call reposts itself there with the same
        // value.
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    setProgressBarValue(percent);
                }
            });
        }
        else
        {
            firmwareUpdateProgressBar.setValue(percent);
        }
    }
    
    private void setProgressBarVisible(final boolean visible)
    {
        // Same reposting as setProgressBarValue. The rest of the method then runs only on the
        // event dispatch thread.
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    setProgressBarVisible(visible);
                }
            });
        }
        else
        {
            // Resetting to zero when showing the bar keeps a second update from starting at the
            // first one's final percentage.
            if(visible)
            {
                firmwareUpdateProgressBar.setValue(0);
            }
            
            firmwareUpdateProgressBar.setVisible(visible);
            // Both buttons are disabled while the bar is visible and enabled again when it hides.
            // Changing files or starting another update is therefore blocked for the whole run.
            updateButton.setEnabled(!visible);     
            browseFirmwareFileButton.setEnabled(!visible);
            
            // A visible bar fires TASK_STARTED and a hidden one fires TASK_COMPLETED, so listeners
            // see the same start and end as the buttons.
            fireTaskEvent(visible);
        }
    }
    
    synchronized private void fireTaskEvent(boolean started)
    {
        TaskEventState state = TaskEventState.TASK_STARTED;
        if(!started)
        {
            state = TaskEventState.TASK_COMPLETED;
        }
        
        TaskEvent event = new TaskEvent(state);
        
        for(ITaskListener l: listeners)
        {
            l.taskPerformed(event);
        }
    }
    
    /**
     * The list accepts duplicates, so a listener added twice is called twice for each event.
     */
    public boolean addTaskListener(ITaskListener listener)
    {
        return listeners.add(listener);
    }
    
    /**
     * Removes one occurrence and returns false if the listener was never added.
     */
    public boolean removeTaskListener(ITaskListener listener)
    {
        return listeners.remove(listener);
    }
    
    /**
     * Thread that runs a firmware update and reports its progress to the panel.
     */
    class FirmwareThread extends Thread implements IFirmwareUpdateListener
    {
        /**
         * Set once in the constructor. The thread registers itself as this updater's listener for
         * the length of run.
         */
        private FirmwareUpdater updater;
        
        /**
         * Constructor for a Firmware updater thread
         * @param newUpdater -- Member to be assigned.
         */
        public FirmwareThread(FirmwareUpdater newUpdater){
            // The thread name only labels the thread; nothing in the panel reads it.
            super("Receiver Thread Updater");
            updater = newUpdater;
            newUpdater.setHeadless(false);
        }
        
        /**
         * Run the firmware updater thread
         */
        @Override
        public void run(){
            // The listener is registered before update so that the STARTED, progress and result
            // events reach this panel. Discovery is paused while the updater holds the device. The
            // finally block stops the sleep inhibitor even if update throws.
            try {
                SleepInhibitor.getInstance().start();                
                updater.addListener(this);
                DeviceDiscoveryService.setPauseDiscovery(true);
                // Blocks this thread until the updater finishes. Devices are rediscovered and
                // connected only when it returns true.
                boolean update = updater.update();
                // Hiding the bar runs on the event dispatch thread; it enables the buttons again
                // and fires TASK_COMPLETED.
                setProgressBarVisible(false);
                //Trigger a rediscovery of all devices
                if(update) {
                	DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
                }
                DeviceDiscoveryService.setPauseDiscovery(false);
                updater.removeListener(this);
            } finally {
                SleepInhibitor.getInstance().stop();
            }
        }

        /**
         * Event Handler for reception of a Progress Event.
         * @param evt -- Progress event received
         */
        @Override
        public void progressChanged(ProgressEvent evt)
        {
            // Converts to double before dividing, because integer division would give 0 for any
            // partial progress. For example, 30 of 120 gives 0.25 × 100, which is 25 percent.
            int percent = (int)(((double)evt.getWorkDone() / (double)evt.getTotalWork()) * 100.0);
            setProgressBarValue(percent);
        }

        /**
         * Validation events need no response from the panel.
         */
        @Override
        public void validationPerformed(FirmwareEvent evt)
        {
        }

        
        /**
         * Updated performed 
         */
        @Override
        public void updatePerformed(final FirmwareEvent evt)
        {
            // The updater calls this on the firmware thread; the dialogs are shown on the event
            // dispatch thread, and the updater waits for the answer to STARTED.
            if(!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updatePerformed(evt);
                    }
                });
                return;
            }
            // The chain is checked in order and only the first matching event type shows a dialog.
            // The confirm dialog returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION, and that value
            // is passed on to the updater unchanged.
            if(evt.getType().isStarted() == true)
            {
                //Show a dialog to ask for confirmation on the update
                int option = JOptionPane.showConfirmDialog(panel,
                        replaceNameKeyWithActualName("UPDATE_BASE_FIRMWARE_1"),
                        DmResourceBundle.getString("UPDATE"), 
                        JOptionPane.OK_CANCEL_OPTION);
                updater.setUserAction(option);
                
                //An update is started, so make the JProgressBar visible
                setProgressBarVisible(true);
            }
            else if(evt.getType().isBootloaderRequestFailed())
            {
                JOptionPane.showMessageDialog(panel,
                        replaceNameKeyWithActualName("UPDATE_BOOTLOADER_ERROR"),
                        DmResourceBundle.getString("ERROR"), 
                        JOptionPane.ERROR_MESSAGE);
            }
            else if(evt.getType().isBootloaderNotFound())
            {
                JOptionPane.showMessageDialog(panel, 
                        replaceNameKeyWithActualName("BOOTLOADER_NOT_FOUND"),
                        DmResourceBundle.getString("ERROR"), 
                        JOptionPane.ERROR_MESSAGE);                
            }
            else if(evt.getType().isFailed())
            {
                JOptionPane.showMessageDialog(panel, 
                        replaceNameKeyWithActualName("UPDATE_BASE_ERR_1"),
                        DmResourceBundle.getString("ERROR"), 
                        JOptionPane.ERROR_MESSAGE);                
            }
            else if(evt.getType().isCompleted()) {
                // The answer to this completion dialog is not read; it only tells the user the
                // update finished.
                JOptionPane.showConfirmDialog(panel, 
                        replaceNameKeyWithActualName("UPDATE_BASE_FIRMWARE_2"),
                        DmResourceBundle.getString("UPDATE"),
                        JOptionPane.OK_CANCEL_OPTION); 
            }
        }
        /**
         * Replace the name key with actual name
         * @param key -- resource key of the input text
         * @return -- new string with key replaced 
         */
        private String replaceNameKeyWithActualName(String key){
            String text = DmResourceBundle.getString(key);
            return FirmwareUpdater.replaceNameKeyWithActualName(updater, text);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {

        JPanel helpPanel = new JPanel();
        JScrollPane scrollPane = new JScrollPane();
        helpTextPane = new JTextPane();
        sourceLabel = new JLabel();
        fileTextField = new JTextField();
        browseFirmwareFileButton = new JButton();
        JPanel updateButtonPanel = new JPanel();
        updateButton = new JButton();
        progressPanel = new JPanel();
        firmwareUpdateProgressBar = new JProgressBar();
        CellConstraints cc = new CellConstraints();

        // The nine columns are: a 10dlu margin, a right-aligned label column 3, a growing column
        // 5, and button columns 7 and 9, with gaps between them. In the rows, the help text is on
        // row 3, the file row is 6, the Update button panel is 10 and the progress panel is 12.
        setLayout(new FormLayout(
            "10dlu, $lcgap, right:default, $lcgap, default:grow, 2*($lcgap, default)",
            "top:10dlu, $lgap, default, 10dlu, 5*($lgap, default)"));

        helpPanel.setLayout(new FormLayout(
            "left:default:grow",
            "default"));

        scrollPane.setBorder(null);

        // The help pane is read-only and disabled so that it acts as a label. Setting the disabled
        // text colour keeps the text blue instead of the greyed colour that disabling would
        // otherwise give.
        helpTextPane.setBackground(UIManager.getColor("Label.background"));
        helpTextPane.setBorder(null);
        helpTextPane.setForeground(Color.blue);
        helpTextPane.setEditable(false);
        helpTextPane.setEnabled(false);
        helpTextPane.setDisabledTextColor(Color.blue);
        scrollPane.setViewportView(helpTextPane);

        helpPanel.add(scrollPane, cc.xy(1, 1));

        add(helpPanel, cc.xy(5, 3));

        add(sourceLabel, cc.xy(3, 6));

        // Read-only, so the path can change only through the browse dialog, which also rebuilds
        // the configuration.
        fileTextField.setEditable(false);
        add(fileTextField, cc.xy(5, 6));

        browseFirmwareFileButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                browseFirmwareActionPerformed();
            }
        });
        add(browseFirmwareFileButton, cc.xy(7, 6));

        updateButtonPanel.setLayout(new FormLayout(
            "10dlu, $lcgap, right:default, $lcgap, center:default:grow, 2*($lcgap, default)",
            "default, $lgap, default"));

        // Starts disabled; only a valid file chosen through browse enables it.
        updateButton.setEnabled(false);
        updateButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                updateButtonActionPerformed();
            }
        });
        updateButtonPanel.add(updateButton, cc.xy(5, 1));

        // Spans all nine columns so the centred button in column 5 of the inner panel lines up
        // with the outer layout.
        add(updateButtonPanel, cc.xywh(1, 10, 9, 1));

        // Two 20dlu columns on each side inset the bar, which sits in the growing column 5, middle
        // row 3.
        progressPanel.setLayout(new FormLayout(
            "2*(20dlu, $lcgap), default:grow, 2*($lcgap, 20dlu)",
            "2*(default, $lgap), default"));

        // Hidden until the updater reports STARTED and updatePerformed shows it.
        firmwareUpdateProgressBar.setVisible(false);
        progressPanel.add(firmwareUpdateProgressBar, cc.xy(5, 3));

        add(progressPanel, cc.xywh(1, 12, 9, 1));
    }

    /**
     * These components are created in initComponents, so every method that uses them must run
     * after the constructor has called it.
     */
    private JTextPane helpTextPane;

    private JLabel sourceLabel;

    private JTextField fileTextField;

    private JButton browseFirmwareFileButton;

    private JButton updateButton;

    private JPanel progressPanel;

    private JProgressBar firmwareUpdateProgressBar;
}
