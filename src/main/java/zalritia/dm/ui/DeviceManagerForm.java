/*
 * Builds and drives the main Swing window of the device manager: a menu bar, a toolbar and a
 * wrapping list showing the devices of a shared InputDeviceListModel. Menu items, toolbar buttons
 * and popup entries are bound to shared AbstractAction objects, so enabling or renaming an action
 * changes every control bound to it at once. Device work such as connecting, beeping, presenter
 * changes and lock-all runs in SwingWorker tasks. Selection changes, discovery callbacks and
 * device state changes all funnel into updateForm, which resets the connect icon, the lock,
 * autoconnect and presenter labels, and the actions the selected device type allows.
 */
package zalritia.dm.ui;

import com.gtcocalcomp.secondinstanceservice.SecondInstanceEvent;
import com.gtcocalcomp.secondinstanceservice.SecondInstanceListener;
import com.gtcocalcomp.secondinstanceservice.SecondInstanceService;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DiscoveryListener;
import zalritia.dm.DiscoveryManager;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.InputDevice;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.connections.bluetooth.BluetoothDeviceDiscovery;
import zalritia.dm.connections.bluetooth.BluetoothDeviceInformation;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.devices.MobiTouchCommandMap;
import zalritia.dm.devices.MobiTouchMessageProcessor;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.calibration.CalibrateForm;
import zalritia.dm.ui.events.LocaleEvent;
import zalritia.dm.ui.events.LocaleListener;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.UniversalString;
import zalritia.dm.ui.properties.PropertiesForm;
import zalritia.dm.ui.renderers.DeviceCellRenderer;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.JTextComponent;

import performance.MemoryMonitor;

/**
 * The main User Interface for the Device Manager.
 *
 */
public class DeviceManagerForm extends JFrame implements DiscoveryListener, IDeviceListener, LocaleListener, SecondInstanceListener {

    private static final Logger logger = Logger.getLogger(DeviceManagerForm.class.getName());
    /**
     * Static, so the form and the static helpers updateBluetoothAvailabilityStatus and
     * getListModel read the same model; both setModel and the constructor overwrite it, so the
     * model given last wins.
     */
    private static InputDeviceListModel listModel = null;
    private WorkingIndicator workingIndicator;
    /**
     * The one window handed out by the static accessors and used as the dialog parent by most
     * actions; setModel assigns it, and so does initMyComponents during construction.
     */
    private static DeviceManagerForm formInstance = null;
    private PreferencesAction preferencesAction;
    /**
     * The public static actions can be reached by other classes without a form reference; they are
     * reassigned by addFileActions, addOptionsActions and addHelpActions, so they belong to the
     * form built most recently.
     */
    public static ExitAction exitAction;
    public static AddBluetoothDeviceAction addBluetoothDeviceAction;
    public static AddOldSerialDeviceAction addOldSerialDeviceAction;
    private PropertiesAction propertiesAction;
    public static CalibrateAction calibrateAction;
    private LockAction lockAction;
    private BeepAction beepAction;
    private PresenterAction presenterAction;
    private AutoconnectAction autoconnectAction;
    private ConnectAction connectAction;
    private RemoveDeviceAction removeDeviceAction;
    public static DiscoverDevicesAction discoverDevicesAction;
    public static LockAllPadsAction lockAllPadsAction;
    public static OSGestureAction osGestureAction;
    private HelpAction helpAction;
    private LogAction logAction;
    private MemoryMonitorAction memoryMonitorAction;
    private AboutAction aboutAction;
    public static ClearAllDevicePropertiesAction deleteXmlFileAction;
    /**
     * Created here rather than in initComponents because getPopupMenu places this same item in
     * every popup it builds; setFont, updateConnectActionIcon and updateConnectActionText keep its
     * font, icon and text current along with the menu-bar connect item.
     */
    private JMenuItem connectPopupMenuItem = new JMenuItem();

    /**
     * The window is built only for the first non-null model; later calls replace the static model
     * and register the existing form with InputDeviceListModel again. A null model changes nothing
     * and returns the current instance, which is null if no form exists yet. The method is
     * synchronized on the class, so two concurrent first calls still build a single form.
     */
    public synchronized static DeviceManagerForm setModel(InputDeviceListModel listModel) {
        if (listModel != null) {
            if (formInstance == null) {
                formInstance = new DeviceManagerForm(listModel);
            }
            DeviceManagerForm.listModel = listModel;
            InputDeviceListModel.addDeviceListener(formInstance);
        }
        return formInstance;
    }

    /**
     * Returns null until a form has been built by setModel or by the constructor.
     */
    public synchronized static DeviceManagerForm getInstance() {
        return formInstance;
    }

    /**
     * Creates new form DeviceManagerForm
     *
     * @param listModel The deviceListModel to be used as the display list.
     */
    public DeviceManagerForm(InputDeviceListModel listModel) {
        // The widgets must exist before the model, renderer and listeners are attached below, and
        // before initMyComponents binds actions to them and writes their texts.
        initComponents();

        // Writes the static field through this, so the form and every static helper share the
        // model the list displays.
        this.listModel = listModel;
        deviceJList.setModel(this.listModel);
        deviceJList.setCellRenderer(new DeviceCellRenderer());
        deviceJList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                // Intermediate events during a mouse drag or keyboard run are skipped, so the form
                // is rebuilt once, when the selection settles.
                if (!evt.getValueIsAdjusting()) {
                    logger.info("Input Device Selected: " + getSelectedDevice());
                    updateForm(getSelectedDevice());
                }
            }
        });
        deviceJList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                // Get index of item clicked and select it
                int index = deviceJList.locationToIndex(evt.getPoint());
                // locationToIndex returns the nearest cell, not -1, when the click lands on empty
                // space and the list has items, so a click beside the last cell selects that cell;
                // a right click also selects before the popup is shown.
                deviceJList.setSelectedIndex(index);
                // Refreshed here as well as in the selection listener because clicking a cell that
                // is already selected fires no selection event, while the device's connection
                // state may have changed since it was last drawn.
                initConnectAction();
                setButtonState();

                if (evt.getButton() == MouseEvent.BUTTON1) {
                    // A double left click opens properties for a connected device; otherwise it
                    // runs ConnectAction, which connects a disconnected device and does nothing
                    // when nothing is selected.
                    if (evt.getClickCount() >= 2) {
                        IDevice selectedDevice = getSelectedDevice();
                        if (selectedDevice != null && selectedDevice.isConnected()) {
                            propertiesAction.actionPerformed(null);
                        } else {
                            connectAction.actionPerformed(null);
                        }
                    }
                } else if (evt.getButton() == MouseEvent.BUTTON3) {
                     // The popup is built fresh on each right click, after the clicked cell has
                     // been selected, so its entries act on that cell.
                     getPopupMenu().show(evt.getComponent(), evt.getPoint().x, evt.getPoint().y);
                }
            }
        });

        deviceJList.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter mirrors the double click, Delete removes the selected device, and Escape
                // goes to the same exit path as the Exit menu item.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    IDevice selectedDevice = getSelectedDevice();
                    if (selectedDevice != null && selectedDevice.isConnected()) {
                        propertiesAction.actionPerformed(null);
                    } else {
                        connectAction.actionPerformed(null);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removeDeviceAction.actionPerformed(null);
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // The event's source is the anonymous KeyAdapter and its id is the key code;
                    // ExitAction only logs the event it receives.
                    thisWindowClosing(new ActionEvent(this, KeyEvent.VK_ESCAPE, "Escape Key Pressed"));
                }
            }
        });
        addListeners();
        initMyComponents();
    }

    private void addListeners() {
        CloseAction closeAction = new CloseAction();
        // The no-argument getInputMap is the WHEN_FOCUSED map, so this Escape binding fires only
        // while the root pane itself has focus; when the device list has focus its key listener
        // handles Escape instead.
        getRootPane().getActionMap().put("CloseAction", closeAction);
        getRootPane().getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "CloseAction");
    }

    // ==========================================================================
    //  IDeviceListener implementation methods
    // ==========================================================================
    @Override
    public void handleDeviceStateChanged(IDevice device, DeviceStateChange change) {
        // Only a successful connect and a disconnect refresh the form; every other change is
        // ignored. The refresh is for the selected device, whichever device reported the change,
        // and updateForm moves the work to the event thread if this callback arrives on another
        // thread.
        switch (change) {
            case CONNECT_SUCCEEDED:
                updateForm(getSelectedDevice());
                break;
            case DISCONNECTED:
                updateForm(getSelectedDevice());
                break;
        }
    }

    /**
     * Required by IDeviceListener; the form takes no action when a device becomes active.
     */
    @Override
    public void activeDevice(IDevice device, TabletTransducer t) throws IOException {
    }

    /**
     * A context menu that groups the most commonly used device properties
     *
     * @return the popup menu
     */
    private JPopupMenu getPopupMenu() {
        // Brings the lock, autoconnect and presenter labels up to date for the selection before
        // entries are created from those actions; the call runs inline here because popups are
        // opened from a mouse event on the event thread.
        updateActions();
        JPopupMenu menu = new JPopupMenu();
        // A Swing component has a single parent, so adding the shared connect item here moves it
        // out of any earlier popup.
        menu.add(this.connectPopupMenuItem);
        // The other entries are new items over the actions held by the menu-bar items, so their
        // enabled state and text follow setButtonState and updateActions.
        menu.add(new JMenuItem(removeDeviceMenuItem.getAction()));
        menu.add(new JMenuItem(beepMenuItem.getAction()));
        menu.add(new JMenuItem(calibrateMenuItem.getAction()));
        menu.add(new JMenuItem(lockMenuItem.getAction()));
        menu.add(new JMenuItem(presenterMenuItem.getAction()));
        menu.add(new JMenuItem(autoconnectMenuItem.getAction()));
        menu.add(new JMenuItem(propertiesMenuItem.getAction()));
        // An empty list has no selected device, so the touch settings item is left out then.
        if (OSdetection.isGestureSupported() && getSelectedDevice() != null
                && getSelectedDevice().getDeviceType().isTouchboard()) {
            menu.add(new JMenuItem(osGestureMenuItem.getAction()));
        }
        return menu;
    }
    /**
     * Initialize other components
     *
     */
    private void initMyComponents() {
        // Besides the icon and title, this registers the form with the locale, discovery and
        // second-instance services; ExitAction later removes only the second-instance listener.
        this.setIconImage(IconFactory.getImage("ei_logo64_shadow.png"));
        this.setTitle(UniversalString.DEVICE_MANAGER_NAME.toString());
        // Set here as well as in setModel, so a form built directly through the constructor also
        // becomes the parent that actions use for their dialogs.
        formInstance = this;
        LocaleManager.addLocaleListener(this);

        DiscoveryManager.addDiscoveryListener(this);

        SecondInstanceService.getInstance().addSecondInstanceListener(this);

        if (OSdetection.isLinuxOS()) {
            // On Linux only, a focus manager listener returns focus to a text component when focus
            // leaves it for no other component.
            initializeKeyboardFocusManager();
        }

        // The three add*Actions calls create and bind the actions; they must run before
        // initActions, which writes text into every one of them and would otherwise meet null
        // fields.
        addFileActions();
        addOptionsActions();
        addHelpActions();


        initActions();
        // Size the window to a third of the screen and center it
        Dimension screenSize = Utilities.getScreenDimension();
        // The cast applies to the width before the division, so integer division drops the
        // remainder; a 1920 by 1080 screen gives a 640 by 360 window.
        setSize((int) screenSize.getWidth() / 3, (int) screenSize.getHeight() / 3);
        // Centering is redone after the resize because the first centering in initComponents used
        // the packed size; a frame with no owner is centered on the screen.
        super.setLocationRelativeTo(getOwner());

        // Mirrors discoveryStarted for a discovery already under way when the window is built;
        // discoveryFinished re-enables the action.
        if (DiscoveryManager.isDiscovering()) {
            discoverDevicesAction.setEnabled(false);
        }

        // Created last; setIsWorking checks for null because the discovery listener registered
        // above can report before this line runs.
        workingIndicator = WorkingIndicator.newDefaultInstance(this);
    }

    // ==========================================================================
    //  LocaleListener implementation methods
    // ==========================================================================

    @Override
    public void localeChanged(LocaleEvent event) {
        // Fonts are changed before texts, and validate then lays the components out again because
        // the new strings and font can change their sizes.
        setFont();
        initActions();
        validate();
        repaint();
    }

    private void setFont() {
        // The new font keeps the File menu's current size and style and lets the resource bundle
        // pick a font suited to the locale; the same font goes to every menu and menu item listed,
        // including the shared popup connect item.
        FontUIResource fontToSet = DmResourceBundle.getLocaleBasedFontUIResource(fileMenu.getFont().getSize(),
                fileMenu.getFont().getStyle());
        fileMenu.setFont(fontToSet);
        preferencesMenuItem.setFont(fontToSet);
        exitMenuItem.setFont(fontToSet);

        optionsMenu.setFont(fontToSet);
        addBluetoothDeviceMenuItem.setFont(fontToSet);
        addOldSerialDeviceMenuItem.setFont(fontToSet);
        propertiesMenuItem.setFont(fontToSet);
        calibrateMenuItem.setFont(fontToSet);
        lockMenuItem.setFont(fontToSet);
        discoverDevicesMenuItem.setFont(fontToSet);
        lockAllPadsMenuItem.setFont(fontToSet);

        connectMenuItem.setFont(fontToSet);
        connectPopupMenuItem.setFont(fontToSet);
        removeDeviceMenuItem.setFont(fontToSet);
        beepMenuItem.setFont(fontToSet);
        presenterMenuItem.setFont(fontToSet);
        autoconnectMenuItem.setFont(fontToSet);

        helpMenu.setFont(fontToSet);
        helpMenuItem.setFont(fontToSet);
        logMenuItem.setFont(fontToSet);
        memoryMonitorMenuItem.setFont(fontToSet);
        aboutMenuItem.setFont(fontToSet);
        deleteXmlMenuItem.setFont(fontToSet);
    }

    /**
     * Init the action icons and the text associated with the action
     *
     */
    private void initActions() {

        // Runs at construction and again on each locale change, so every label is read from the
        // resource bundle anew.
        fileMenu.setText(DmResourceBundle.getString("FILE"));

        optionsMenu.setText(DmResourceBundle.getString("OPTIONS"));

        helpMenu.setText(DmResourceBundle.getString("HELP"));

        preferencesAction.setText(DmResourceBundle.getString("APPLICATION_PREFERENCES"));

        exitAction.setText(DmResourceBundle.getString("EXIT_MENU_ITEM"));

        addBluetoothDeviceAction.setText(DmResourceBundle.getString("FIND_BT_DEVICES_MENU_ITEM_RV2"));
        // This only disables the Bluetooth action, when the scan property is off or
        // BluetoothDeviceDiscovery.deviceAttached reports false; updateBluetoothAvailabilityStatus
        // is what enables it again.
        if (!DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN)
                || !BluetoothDeviceDiscovery.deviceAttached()) {

            addBluetoothDeviceAction.setEnabled(false);

        }
        // Buttons get the 24-pixel image, overriding the 16-pixel SMALL_ICON that their action
        // supplies to the menu items.
        addBluetoothDeviceButton.setIcon(IconFactory.getIcon("find-BT-merged-24x24.png"));
        // Each button is bound to an action whose NAME is copied onto it, so the button text is
        // cleared right after every setText to keep the toolbar icon-only.
        addBluetoothDeviceButton.setText("");

        addOldSerialDeviceAction.setText(DmResourceBundle.getString("ADD_OLD_DEVICE"));

        propertiesAction.setText(DmResourceBundle.getString("PROPERTIES_MENU_ITEM"));
        propertiesButton.setIcon(IconFactory.getIcon("properties-24x24.png"));
        propertiesButton.setText("");

        calibrateAction.setText(DmResourceBundle.getString("CALIBRATE_MENU_ITEM"));
        calibrateButton.setIcon(IconFactory.getIcon("calibration-24x24.png"));
        calibrateButton.setText("");

        lockAction.setText(DmResourceBundle.getString("LOCK_MENU_ITEM"));
        lockButton.setIcon(IconFactory.getIcon("locked-24x24-3D.png"));
        lockButton.setText("");

        beepAction.setText(DmResourceBundle.getString("BEEP_MENU_ITEM"));
        beepButton.setIcon(IconFactory.getIcon("beep-24x24.png"));
        beepButton.setText("");

        presenterAction.setText(DmResourceBundle.getString("SET_MASTER_LABEL_R2"));
        presenterButton.setIcon(IconFactory.getIcon("master-24x24.png"));
        presenterButton.setText("");

        autoconnectAction.setText(DmResourceBundle.getString("AUTOCONNECT_SET"));
        autoconnectButton.setIcon(IconFactory.getIcon("autoconnect-24x24.png"));
        autoconnectButton.setText("");

        // The connect item has no fixed label or icon: both depend on the selected device, so they
        // are composed here, and setButtonState then enables the actions the selection allows, or
        // disables them when nothing is selected.
        initConnectAction();
        setButtonState();

        removeDeviceAction.setText(DmResourceBundle.getString("REMOVE"));
        removeDeviceButton.setIcon(IconFactory.getIcon("trash-24x24-Aqua.png"));
        removeDeviceButton.setText("");

        discoverDevicesAction.setText(DmResourceBundle.getString("DISCOVER_DEVICES_MENU_ITEM"));

        lockAllPadsAction.setText(DmResourceBundle.getString("LOCK_ALL_PADS"));

        helpAction.setText(DmResourceBundle.getString("HELP"));

        logAction.setText(DmResourceBundle.getString("LOG_MENU_ITEM"));

        memoryMonitorAction.setText(DmResourceBundle.getString("MEMORY_MONITOR"));

        aboutAction.setText(DmResourceBundle.getString("ABOUT_MENU_ITEM"));

        // The trailing ellipsis marks that this item opens a confirmation dialog before clearing
        // anything.
        deleteXmlFileAction.setText(DmResourceBundle.getString("CLEAR_DEVICE_PROPERTIES") + "...");

        osGestureAction.setText(DmResourceBundle.getString("TOUCH_SETTINGS"));
    }

    /**
     * Initalize all the File Menu Items Actions
     *
     */
    private void addFileActions() {
        // The preferences and exit actions appear only in the File menu; exitAction is also
        // reached from the Escape key through thisWindowClosing.
        preferencesAction = new PreferencesAction();
        preferencesMenuItem.setAction(preferencesAction);

        exitAction = new ExitAction();
        exitMenuItem.setAction(exitAction);
    }

    /**
     * Initalize all the Option Menu Items
     *
     */
    private void addOptionsActions() {

        // Binding a menu item or button to an action copies the action's enabled state, icon and
        // name to it and keeps them synchronized, so each action below drives its menu item and,
        // where present, its toolbar button as one control.
        addBluetoothDeviceAction = new AddBluetoothDeviceAction();
        addBluetoothDeviceMenuItem.setAction(addBluetoothDeviceAction);
        addBluetoothDeviceButton.setAction(addBluetoothDeviceAction);

        addOldSerialDeviceAction = new AddOldSerialDeviceAction();
        addOldSerialDeviceMenuItem.setAction(addOldSerialDeviceAction);

        propertiesAction = new PropertiesAction();
        propertiesMenuItem.setAction(propertiesAction);
        propertiesButton.setAction(propertiesAction);

        calibrateAction = new CalibrateAction();
        calibrateMenuItem.setAction(calibrateAction);
        calibrateButton.setAction(calibrateAction);

        lockAction = new LockAction();
        lockMenuItem.setAction(lockAction);
        lockButton.setAction(lockAction);

        beepAction = new BeepAction();
        beepMenuItem.setAction(beepAction);
        beepButton.setAction(beepAction);

        presenterAction = new PresenterAction();
        presenterMenuItem.setAction(presenterAction);
        presenterButton.setAction(presenterAction);

        autoconnectAction = new AutoconnectAction();
        autoconnectMenuItem.setAction(autoconnectAction);
        autoconnectButton.setAction(autoconnectAction);

        // Connect is the one action bound to three controls: the menu item, the popup item and the
        // toolbar button.
        connectAction = new ConnectAction();
        connectMenuItem.setAction(connectAction);
        connectPopupMenuItem.setAction(connectAction);
        connectButton.setAction(connectAction);

        removeDeviceAction = new RemoveDeviceAction();
        removeDeviceMenuItem.setAction(removeDeviceAction);
        removeDeviceButton.setAction(removeDeviceAction);

        // Discover and lock-all exist only as menu items, so the toolbar lock button belongs to
        // LockAction even though LockAllPadsAction also changes its icon.
        discoverDevicesAction = new DiscoverDevicesAction();
        discoverDevicesMenuItem.setAction(discoverDevicesAction);

        lockAllPadsAction = new LockAllPadsAction();
        lockAllPadsMenuItem.setAction(lockAllPadsAction);
        
        // Its menu item starts hidden and disabled in initComponents; setButtonState and
        // disableActions decide when it is shown.
        osGestureAction = new OSGestureAction();
        osGestureMenuItem.setAction(osGestureAction);
    }

    /**
     * Init Help Menu and the related actions
     *
     */
    private void addHelpActions() {
        // The delete item in the Help menu is bound to ClearAllDevicePropertiesAction, which is
        // kept in the static deleteXmlFileAction field.
        helpAction = new HelpAction();
        helpMenuItem.setAction(helpAction);

        logAction = new LogAction();
        logMenuItem.setAction(logAction);

        memoryMonitorAction = new MemoryMonitorAction();
        memoryMonitorMenuItem.setAction(memoryMonitorAction);

        aboutAction = new AboutAction();
        aboutMenuItem.setAction(aboutAction);

        deleteXmlFileAction = new ClearAllDevicePropertiesAction();
        deleteXmlMenuItem.setAction(deleteXmlFileAction);
    }

    @Override
    public void discoveryStarted() {
        // Discovery cannot be started again while one runs; setIsWorking switches to the event
        // thread itself if this callback comes from another thread.
        discoverDevicesAction.setEnabled(false);
        setIsWorking(true);
    }

    @Override
    public void discoveryFinished() {
        // The form is refreshed after discovery because discovery may have connected or added the
        // selected device.
        discoverDevicesAction.setEnabled(true);
        setIsWorking(false);
        updateForm(getSelectedDevice());
    }

    /**
     * Called from the event thread and from discovery, device and worker callbacks; off the event
     * thread it posts itself with the device captured in a final parameter. The given device
     * drives the connect icon and text and the final presenter label, while updateActions and
     * setButtonState read the list's current selection.
     */
    private void updateForm(final IDevice device) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateForm(device);
                }
            });
        } else {
            initConnectAction(device);
            updateActions();
            setButtonState();
            // Runs after setButtonState, which sets the presenter label for the selection, so the
            // label for the passed device is the one left showing.
            initPresenter(device);
        }

    }

    /**
     * Starts or stops the window's busy indicator, reposting itself to the event thread when
     * needed; a null indicator, before initMyComponents has created it, is skipped.
     */
    private void setIsWorking(final boolean isWorking) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    setIsWorking(isWorking);
                }
            });
        } else {
            if (workingIndicator != null) {
                if (isWorking) {
                    workingIndicator.startWait();
                } else {
                    workingIndicator.stopWait();
                }
            }
        }
    }

    /**
     * This handles closing of this window by invoking the Exit Action.
     *
     * @param evt the event
     */
    private void thisWindowClosing(final ActionEvent evt) {
        // Reached from the Escape key through the list's key listener and the root-pane
        // CloseAction; the title-bar close button instead calls the no-argument overload.
        exitAction.actionPerformed(evt);
    }

    /**
     * Window close handler; closing the window does not shut the application down.
     */
    private void thisWindowClosing() {
    }

    /* ================================
     * START OF ACTION CLASSES
     * ================================ */

    private class PreferencesAction extends AbstractAction {

        /**
         * Opens the preferences dialog from the File menu, with a fixed 16-pixel icon that is not
         * scaled like the other actions' icons.
         */
        public PreferencesAction() {
            putValue(SMALL_ICON, IconFactory.getImageIcon("application-preferences-16x16.png"));
        }

        /**
         * Sets the label and tooltip together; every action here with a setText does the same,
         * except AddOldSerialDeviceAction and RemoveDeviceAction, which take their tooltip from a
         * fixed resource key.
         */
        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "PreferencesAction", e);

            PreferencesForm form = new PreferencesForm(formInstance);
            form.setVisible(true);
            // clearBluetoothList is read as soon as setVisible returns, so the user's choice is
            // seen only if the dialog blocks until it closes; clearing is followed by a save so
            // the emptied list is also written out.
            if (form.clearBluetoothList()) {
                BluetoothDeviceDiscovery.clearList();
                BluetoothDeviceDiscovery.saveDiscoveredDevices();
            }
        }
    }

    public class ExitAction extends AbstractAction {

        public ExitAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("quit-16x16.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        /**
         * With the tray icon visible, exit closes only this window and stops it reacting to
         * second-instance launches, leaving the program running in the tray; without it,
         * DeviceManagerTray.shutdownDm shuts the device manager down.
         */
        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "ExitAction", e);

            if (DeviceManagerTray.INSTANCE.isTrayIconVisible()) {
                SecondInstanceService.getInstance().removeSecondInstanceListener(DeviceManagerForm.this);
                dispose();
            } else {
                DeviceManagerTray.INSTANCE.shutdownDm();
            }
        }
    }

    /**
     * Shortcut to handle the Escape key.
     */
    private class CloseAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Bound to Escape in the root pane's input map by addListeners, so it runs the same
            // exit path as the menu.
            thisWindowClosing(e);
        }
    }

    /**
     * Lets the user pick a Bluetooth device in AddDeviceForm and then connects or adds it in the
     * background; initActions and updateBluetoothAvailabilityStatus decide whether it is enabled.
     */
    private class AddBluetoothDeviceAction extends AbstractAction {

        public AddBluetoothDeviceAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("find-BT-merged-24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "AddBluetoothAction", e);
            AddDeviceForm addDeviceForm = new AddDeviceForm(formInstance, true);
            addDeviceForm.setVisible(true);
            // The form is built with true as its second argument and read once setVisible returns;
            // a null id means no device was chosen and nothing happens.
            String deviceId = addDeviceForm.getDeviceId();
            if (deviceId != null) {
                connectBluetoothDevice(deviceId);
            }
        }

        /* --------------------------------------------------------------------
         *  Connect the chosen device
         * -------------------------------------------------------------------- */
        private void connectBluetoothDevice(final String deviceId) {
            // The lookup and connection run on a SwingWorker with the busy indicator shown, and
            // finished turns the indicator off again.
            if (deviceId != null) {
                logger.log(Level.INFO, "Adding Bluetooth device: " + deviceId);
                setIsWorking(true);
                new SwingWorker() {

                    @Override
                    public Object construct() {
                        String address = BluetoothDeviceDiscovery.extractBluetoothAddress(deviceId);

                        // A device already in the list and disconnected is reconnected in place;
                        // every other case resolves the address to a device id, first from what
                        // BluetoothDeviceDiscovery has stored and then by a fresh discovery, and
                        // adds a new list entry.
                        final IPointerDevice device = (IPointerDevice) listModel.getInputDevice(address);
                        if ((device != null) && !(device.isConnected())) {
                            if (device.connect()) {
                                // The input thread is started only after connect reports success,
                                // so a failed connect leaves the device disconnected with no
                                // reader.
                                device.startProcessInputThread();
                            }
                        } else {
                            // Look the device up in the stored properties first
                            //
                            String deviceID = BluetoothDeviceDiscovery.getDeviceID(address);
                            // A null id means the address is not among the stored devices, so a
                            // discovery filtered on the address is run instead.
                            if (deviceID != null) {
                                logger.log(Level.INFO, "Adding Bluetooth device: " + deviceID);
                                listModel.addElement(ConnectionType.BLUETOOTH, deviceID);
                            } else {
                                // Go out and discover it again
                                //
                                List<BluetoothDeviceInformation> devices = BluetoothDeviceDiscovery.getInstance(BluetoothDeviceDiscovery.StrategyType.DISCOVER_DEVICES,
                                        BluetoothDeviceDiscovery.FilterType.LAST_FOUR_BLUETOOTH_ADDRESS, address).discover();
                                // Only the first match is added; an empty result leaves the list
                                // unchanged and reports nothing to the user.
                                if (devices.size() > 0) {
                                    final BluetoothDeviceInformation foundDevice = devices.get(0);
                                    if (foundDevice != null) {
                                        logger.log(Level.INFO, "Adding Bluetooth device: " + foundDevice.getDeviceId());
                                        listModel.addElement(ConnectionType.BLUETOOTH, foundDevice.getDeviceId());
                                    }
                                }
                            }
                        }
                        // The discovered-device list is saved on every path through construct,
                        // including when nothing was added.
                        BluetoothDeviceDiscovery.saveDiscoveredDevices();
                        return null;
                    }

                    public void finished() {
                        // setIsWorking moves itself to the event thread, so the indicator stops
                        // correctly whichever thread runs finished.
                        setIsWorking(false);
                    }
                }.start();
            }
        }
    }

    /**
     * Opens the dialog for adding a device on a serial port, or a warning when AddOldDeviceForm
     * reports no COM port.
     */
    public class AddOldSerialDeviceAction extends AbstractAction {

        public AddOldSerialDeviceAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("cpsIrClicker256.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            // The tooltip comes from its own resource key, not from the label passed in.
            putValue(SHORT_DESCRIPTION, DmResourceBundle.getString("ADD_OLD_DEVICE_TOOLTIP"));
        }

        public void actionPerformed(ActionEvent e) {

            // Reposts itself so the dialog is always built on the event thread; e is effectively
            // final and can be captured by the Runnable.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        actionPerformed(e);
                    }
                });
            } else {
                AddOldDeviceForm addOldDeviceForm = new AddOldDeviceForm(formInstance);
                // The form is constructed in both cases, but it is shown only when a COM port is
                // available; otherwise a warning names the missing serial ports.
                if (addOldDeviceForm.isComPortAvailable()) {
                    addOldDeviceForm.showDialog();
                } else {
                    JOptionPane.showMessageDialog(formInstance, DmResourceBundle.getString("NO_SERAIL_PORTS"), DmResourceBundle.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
                }
            }
        }

    }

    private class PropertiesAction extends AbstractAction {

        public PropertiesAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("properties-24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "PropertiesAction", e);

            // Three outcomes: a disconnected device gets a warning, an ISrsDevice gets a session
            // warning while ReceiverServiceManager reports a class running, and any other device
            // gets a new PropertiesForm that this action does not keep.
            IDevice device = getSelectedDevice();
            if (!device.isConnected()) {
                JOptionPane.showMessageDialog(formInstance, DmResourceBundle.getString("DISCONNECTED_PROPERTIES_WARNING"), DmResourceBundle.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
            } else if (ReceiverServiceManager.getInstance().isClassRunning() && device instanceof ISrsDevice) {
                JOptionPane.showMessageDialog(formInstance, DmResourceBundle.getString("SESSION_WARNING"), DmResourceBundle.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
            } else {
                new PropertiesForm(formInstance, device);

            }

        }
    }

    /**
     * Opens the calibration form for a pointer device; it is public and static so calibration can
     * be started from outside the form.
     */
    public class CalibrateAction extends AbstractAction {

        public CalibrateAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("calibration-24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(final ActionEvent e) {

            // Reposts itself to the event thread, so calibration can be requested from any thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        actionPerformed(e);
                    }
                });
            } else {

                try {
                    logger.log(Level.INFO, "CalibrateAction", e);

                    IPointerDevice pointerDevice;

                    // A caller can calibrate a specific device by passing it as the event's
                    // source; menu and toolbar clicks have a component as source, so the selected
                    // device is used.
                    Object source = e.getSource();
                    if (source instanceof IPointerDevice) {
                        pointerDevice = (IPointerDevice) source;
                    } else {
                        pointerDevice = getSelectedPointerDevice();
                    }
                    new CalibrateForm(formInstance, pointerDevice);
                } catch (Exception excpt) {
                    // Any exception while opening the form is logged with its message only and is
                    // not rethrown.
                    logger.severe(excpt.getMessage());
                }
            }
        }
    }

    public class LockAction extends AbstractAction {

        /**
         * Both 16-pixel icons are scaled once per action instance; updateActions scales its own
         * copies each time it runs.
         */
        ImageIcon scaled16Locked = Utilities.getScaledImage(IconFactory.getImageIcon("locked-24x24-3D.png"), 16, 16);
        ImageIcon scaled16UnLocked = Utilities.getScaledImage(IconFactory.getImageIcon("unlocked-24x24-3D.png"), 16, 16);

        public LockAction() {
            putValue(SMALL_ICON, scaled16Locked);
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        /**
         * Toggles the selected pad's lock and then makes the icon and label describe the next
         * click, so a pad that is now locked shows the unlocked image and the Unlock text.
         */
        public void actionPerformed(final ActionEvent e) {

            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        actionPerformed(e);
                    }
                });
            } else {
                // Posted to the event thread when needed, because it changes Swing labels and
                // icons directly.
                logger.log(Level.INFO, "LockAction", e);
                // assumes it is a pad device
                IPointerDevice pointerDevice = getSelectedPointerDevice();
                pointerDevice.setLock(!pointerDevice.isLocked());
                // update the icon and button text to reflect the lock action
                if (pointerDevice.isLocked()) {
                    putValue(SMALL_ICON, scaled16UnLocked);
                    lockButton.setIcon(IconFactory.getIcon("unlocked-24x24-3D.png"));
                    setText(DmResourceBundle.getString("UN_LOCK_MENU_ITEM"));
                    // Locking a presenter clears its presenter role, and PresenterAction unlocks a
                    // device it makes presenter, so these two actions keep a device from being
                    // both locked and presenter.
                    if (pointerDevice.isPresenter()) {
                        pointerDevice.setIsPresenter(false);
                    }
                } else {
                    putValue(SMALL_ICON, scaled16Locked);
                    lockButton.setIcon(IconFactory.getIcon("locked-24x24-3D.png"));
                    setText(DmResourceBundle.getString("LOCK_MENU_ITEM"));
                    if (pointerDevice.getDeviceType().isMobiTouch()) {
                        // When a MobiTouch device is unlocked it is sent a query-status command
                        // message built by RFCommHIDMessageFactory.
                        pointerDevice.sendMessageToDevice(RFCommHIDMessageFactory.buildQueryStatusCommandMessage());
                    }
                }
                lockButton.setText("");

                // check if we are locking all pads with the lock action and update the
                // lock buttons icon appropriately
                lockAllPadsAction.updateAction(isAllPadsLocked());

                // updateActions sets the same icon and text again from the device state, then the
                // list is saved through saveDevices; the null check skips saving when
                // InputDeviceListModel has no instance.
                updateActions();
                if (InputDeviceListModel.getInstance() != null) {
                    InputDeviceListModel.getInstance().saveDevices();
                }
                DeviceManagerForm.this.repaint();
            }
        }
    }

    /**
     * Locks or unlocks every pad in one step from the menu or from a WorkspaceCommand; the text on
     * its menu item doubles as the record of the next state to apply.
     */
    public class LockAllPadsAction extends AbstractAction {

        ImageIcon scaled16Locked = Utilities.getScaledImage(IconFactory.getImageIcon("locked-24x24-3D.png"), 16, 16);
        ImageIcon scaled16UnLocked = Utilities.getScaledImage(IconFactory.getImageIcon("unlocked-24x24-3D.png"), 16, 16);

        public LockAllPadsAction() {
            putValue(SMALL_ICON, scaled16Locked);
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public String getText() {
            return (String) getValue(NAME);
        }

        /**
         * True when the label currently reads the unlock-all text, meaning the last update left
         * the pads locked; the comparison is case-insensitive against the current locale's string.
         */
        public boolean isLockAllPads() {
            return getText().equalsIgnoreCase(DmResourceBundle.getString("UN_LOCK_ALL_PADS"));
        }

        public boolean getLockState(String command) {
            boolean lockState = false;
            // "padlock" and "lock all pads", in any case, mean lock; any other text, including a
            // label that is not one of these two literals, yields false, which unlocks.
            if (command.equalsIgnoreCase("padlock") || command.equalsIgnoreCase("lock all pads")) {
                lockState = true;
            }
            return lockState;
        }

        /**
         * The target state is decided from the event, applied to the pads on a worker thread, and
         * then shown in the label and saved. A source that is neither a WorkspaceCommand nor a
         * JMenuItem leaves lockState false, so it unlocks.
         */
        public void actionPerformed(final ActionEvent e) {
            logger.log(Level.INFO, "LockAllAction", e);
            // If this was initiated from the workspace command we have to get
            // the current state from the action command. Otherwise we will get the
            // state selected from the text attribute.
            new SwingWorker() {

                @Override
                public Object construct() {
                    Object source = e.getSource();
                    boolean lockState = false;
                    // A workspace command carries the wanted state in its action command, while a
                    // menu click carries it in the item's label.
                    if (source instanceof WorkspaceCommand) {  // workspace command
                        lockState = getLockState(e.getActionCommand().toLowerCase());
                    } else if (source instanceof JMenuItem) {  // menu item
                        lockState = getLockState(getText().toLowerCase());
                    }
                    
                    // Presenter pads and pads already in the target state are left alone, so only
                    // pads that actually unlock now get the MobiTouch query-status message.
                    for (IPointerDevice device : listModel.getPointerDeviceList()) {
                        // skip any devices that has been set as the presenter for the class
                        if (device.getDeviceType().isPad() && !device.isPresenter() && device.isLocked() != lockState) {
                            device.setLock(lockState);
                            if (device.getDeviceType().isMobiTouch() && !lockState) {
                                device.sendMessageToDevice(RFCommHIDMessageFactory.buildQueryStatusCommandMessage());
                            }
                        }
                    }
                    // The applied state is returned so finished can read it through get().
                    return Boolean.valueOf(lockState);
                }

                @Override
                public void finished() {
                    // get() yields the Boolean from construct; true switches the item to the
                    // unlock-all icon and label.
                    boolean lockState = (Boolean) get();
                    // update the lock all action
                    LockAllPadsAction.this.updateAction(lockState);
                    if (InputDeviceListModel.getInstance() != null) {
                        InputDeviceListModel.getInstance().saveDevices();
                    }
                    DeviceManagerForm.this.repaint();
                }
            }.start();
        }

        /**
         * Besides the lock-all menu item, this sets the toolbar lock button's icon, which
         * otherwise belongs to LockAction; updateActions resets that icon for the selected device
         * on the next refresh.
         */
        public void updateAction(boolean lockState) {
            if (lockState) {
                putValue(SMALL_ICON, scaled16UnLocked);
                lockButton.setIcon(IconFactory.getIcon("unlocked-24x24-3D.png"));
                setText(DmResourceBundle.getString("UN_LOCK_ALL_PADS"));
            } else {
                putValue(SMALL_ICON, scaled16Locked);
                lockButton.setIcon(IconFactory.getIcon("locked-24x24-3D.png"));
                setText(DmResourceBundle.getString("LOCK_ALL_PADS"));
            }
        }
    }

    /**
     * Makes the selected pointer device beep on a worker thread, keeping the window responsive
     * while the device is contacted.
     */
    private class BeepAction extends AbstractAction {

        public BeepAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("beep-24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(final ActionEvent e) {
            new SwingWorker() {

                @Override
                public Object construct() {
                    getSelectedPointerDevice().beep();
                    logger.log(Level.INFO, "BeepAction", e);
                    return null;
                }
            }.start();
        }
    }

    /**
     * Makes the selected pointer device the one presenter, or clears it when it already was: every
     * other pointer device is first set non-presenter, then the selection's flag is flipped. With
     * A as presenter and B selected, A is cleared and B becomes presenter; running it again on B
     * leaves no presenter.
     */
    private class PresenterAction extends AbstractAction {

        public PresenterAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("master-24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(final ActionEvent e) {
            new SwingWorker() {

                @Override
                public Object construct() {
                    logger.log(Level.INFO, "PresenterAction", e);
                    final IPointerDevice selected = getSelectedPointerDevice();
                    for (IPointerDevice device : listModel.getPointerDeviceList()) {
                        if (selected != device) {
                            device.setIsPresenter(false);
                        }
                    }
                    selected.setIsPresenter(!selected.isPresenter());
                    // a presenter is never left locked
                    if (selected.isPresenter() && selected.isLocked()) {
                        // Making a device presenter unlocks it; clearing the role leaves its lock
                        // unchanged.
                        selected.setLock(false);
                    }
                    return selected;
                }

                @Override
                public void finished() {
                    // Uses the device returned by construct, not the current selection, since the
                    // selection may have changed while the worker ran; the list is then redrawn,
                    // the labels refreshed and the devices saved.
                    initPresenter((IPointerDevice) get());
                    DeviceManagerForm.this.validate();
                    DeviceManagerForm.this.repaint();
                    updateActions();
                    if (InputDeviceListModel.getInstance() != null) {
                        InputDeviceListModel.getInstance().saveDevices();
                    }
                }
            }.start();
        }
    }

    /**
     * Toggles whether the selected device connects at startup; the label then names the opposite
     * choice, the one the next click makes.
     */
    private class AutoconnectAction extends AbstractAction {

        public AutoconnectAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("autoconnect-24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "AutoconnectAction", e);

            IDevice device = getSelectedDevice();
            device.setConnectOnStartup(!device.connectOnStartup());
            if (device.connectOnStartup()) {
                autoconnectAction.setText(DmResourceBundle.getString("AUTOCONNECT_UNSET"));
            } else {
                autoconnectAction.setText(DmResourceBundle.getString("AUTOCONNECT_SET"));
            }
            // Cleared again because setting the action's name copies that text onto the bound
            // toolbar button.
            autoconnectButton.setText("");

            DeviceManagerForm.this.repaint();
            if (InputDeviceListModel.getInstance() != null) {
                InputDeviceListModel.getInstance().saveDevices();
            }
        }
    }

    /**
     * Connects or disconnects the selected device; setButtonState leaves it disabled for a
     * connected workspace table, so such a device cannot be disconnected from here.
     */
    private class ConnectAction extends AbstractAction {

        public ConnectAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("unknown-connected-64x64-Aqua.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(final ActionEvent evt) {
            // Disabled first so repeated clicks cannot start overlapping connects; finished calls
            // updateForm, whose setButtonState enables it again where the device's state allows.
            connectAction.setEnabled(false);
            logger.log(Level.INFO, "ConnectAction", evt);

            // The device is captured at click time, so a change of selection while the worker runs
            // does not change which device is toggled.
            final IDevice device = getSelectedDevice();

            new SwingWorker() {

                @Override
                public Object construct() {
                    if (device != null) {
                        if (device.isConnected()) {
                            device.disconnect();
                        } else {
                            // Pointer devices get an input thread after a successful connect; a
                            // failed connect shows a warning asking the user to make sure the
                            // device is awake, parented on the main window.
                            if (device.connect()) {
                                if (device instanceof IPointerDevice) {
                                    ((IPointerDevice) device).startProcessInputThread();
                                }
                            } else {
                                JOptionPane.showMessageDialog(getInstance(),
                                        DmResourceBundle.getString("MAKE_SURE_AWAKE"),
                                        DmResourceBundle.getString("CONNECTION_WARNING"), JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    }

                    return null;
                }

                public void finished() {
                    updateForm(device);
                }
            }.start();
        }
    }

    /**
     * Removes the selected device from the list after disconnecting it in the background; its
     * tooltip is a fixed removal warning rather than the label.
     */
    private class RemoveDeviceAction extends AbstractAction {

        public RemoveDeviceAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("trash-24x24-Aqua.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, DmResourceBundle.getString("DEVICE_REMOVAL_WARNING"));
        }

        public void actionPerformed(ActionEvent evt) {
            logger.log(Level.INFO, "RemoveDeviceAction", evt);

            final IDevice device = getSelectedDevice();
            new SwingWorker() {

                public Object construct() {
                    if (device != null) {
                        device.disconnect();
                        // The static InputDevice.activeDevice is cleared so it does not keep
                        // pointing at a device that is no longer listed.
                        if (device == InputDevice.activeDevice) {
                            InputDevice.activeDevice = null;
                        }
                    }
                    return null;
                }

                public void finished() {
                    // Removal happens in finished, after the disconnect has returned, and the form
                    // is then refreshed for whatever the list selects next.
                    listModel.removeElement(device);
                    updateForm(getSelectedDevice());
                }
            }.start();

        }
    }

    /**
     * Public and static so discovery can be started from outside the form; its enabled state
     * during a run is kept by discoveryStarted and discoveryFinished.
     */
    public class DiscoverDevicesAction extends AbstractAction {

        public DiscoverDevicesAction() {
            putValue(SMALL_ICON, IconFactory.getImageIcon("discover-16x16.png"));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent evt) {
            logger.log(Level.INFO, "Discovering Devices from GUI....");
            // Nothing runs until a model exists.
            if (listModel != null) {
                new SwingWorker() {

                    @Override
                    public Object construct() {
                        DeviceDiscoveryService discoveryService = new DeviceDiscoveryService(listModel);
                        discoveryService.discoverAndConnectAllDevices();
                        // Rechecks the Bluetooth adapter after discovery, which can enable the
                        // Bluetooth action and start the remote connection server.
                        updateBluetoothAvailabilityStatus();
                        return null;

                    }

                    @Override
                    public void finished() {

                    }
                }.start();
            }
        }
    }

    /**
     * ******************************************************************************
     * Admin actions
     ******************************************************************************
     */
    public class ClearAllDevicePropertiesAction extends AbstractAction {

        /**
         * Clears the stored device properties after a confirmation dialog, first pushing the
         * default button commands to connected MobiTouch devices.
         */
        public ClearAllDevicePropertiesAction() {
            putValue(SMALL_ICON, IconFactory.getIcon("delscript_16x16.png"));

        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "DeleteXmlFileAction", e);

            String title = DmResourceBundle.getString("CLEAR_DEVICE_PROPERTIES");

            // The message joins the clear warning, a restart notice and a continue prompt with
            // line breaks, with a blank line before the prompt.
            String message = DmResourceBundle.getString("CLEAR_DEVICE_PROPERTIES_MSG") + "\n" + DmResourceBundle.getString("RESTART") + "\n\n" + DmResourceBundle.getString("CONTINUE");

            Object[] options = {DmResourceBundle.getString("OK"), DmResourceBundle.getString("CANCEL")};
            // Cancel, options[1], is the default button; choosing OK returns index 0, equal to
            // YES_OPTION, while Cancel returns 1 and closing the dialog returns CLOSED_OPTION, so
            // both leave everything unchanged. A null parent centers the dialog on the screen
            // rather than on this window.
            int n = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
            if (n == JOptionPane.YES_OPTION) {
                // Devices are reset before the file is deleted, so connected MobiTouch devices are
                // already back on the default commands when the stored settings disappear.
                resetMobiTouchAnnotationTools();
                DeviceDMSerializer.delete();

            }

        }

        private void resetMobiTouchAnnotationTools() {
            // Fills the array with the command id of each WorkspaceCommand in the default command
            // map, in the map's iteration order, narrowing each id to a byte; slots left over stay
            // zero.
            byte[] buttons = new byte[18];
            int offset = 0;
            for (Object commandObject : MobiTouchCommandMap.defaultCommandMap.values()) {
                if (commandObject instanceof WorkspaceCommand) {
                    buttons[offset++] = (byte) ((WorkspaceCommand) commandObject).getWorkspaceCommandID().getCommandId();
                }
            }

            // Only connected MobiTouch devices are reset, each receiving the same
            // setup-workspace-buttons message built from the array.
            List<IPointerDevice> mobiTouchDevices = InputDeviceListModel.getInstance().getConnectedDevices(DeviceType.MOBI_TOUCH);
            for (final IPointerDevice mobiTouchDevice : mobiTouchDevices) {
                if (mobiTouchDevice != null) {
                    MobiTouchMessageProcessor.sendMessageToDevice(mobiTouchDevice, RFCommHIDMessageFactory.buildSetupWorkspaceButtonsMessage(buttons));
                }
            }
        }
    }

    /**
     * Opens the HTML help in a browser, picking a help folder from the resource bundle's locale.
     */
    private class HelpAction extends AbstractAction {

        public HelpAction() {
            putValue(SMALL_ICON, IconFactory.getIcon("help-16x16.png"));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(final ActionEvent e) {
            new SwingWorker() {

                @Override
                public Object construct() {
                    logger.log(Level.INFO, "HelpAction", e);
                    String path = "help" + File.separator;
                    // For a French-France locale the path is help/fr_FR/DeviceManager.htm,
                    // relative to the working directory; when that file is missing it falls back
                    // to help/en_US/DeviceManager.htm, because Locale.US prints as en_US.
                    String locale = DmResourceBundle.getLocale().getLanguage() + "_" + DmResourceBundle.getLocale().getCountry() + File.separator;
                    logger.info("Help action -- locale is " + locale);
                    String file = "DeviceManager.htm";

                    String fullPath = path + locale + file;

                    // check if file exists
                    File helpFile = new File(fullPath);
                    logger.log(Level.INFO, "Attempting to open help file at " + helpFile.getAbsolutePath());
                    if (!helpFile.exists()) {
                        logger.log(Level.INFO, "Help file path not found, opening US locale help...");
                        fullPath = path + Locale.US + File.separator + file;
                        helpFile = new File(fullPath);
                    }
                    logger.log(Level.INFO, "Help path is " + helpFile.getAbsolutePath());

                    // The fallback file is opened without checking that it exists, as a file: URL
                    // built from its absolute path.
                    ApplicationLauncher.openBrowser("file:".concat(helpFile.getAbsolutePath()));
                    return null;
                }
            }.start();
        }
    }

    private class LogAction extends AbstractAction {

        public LogAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("log-24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "LogAction", e);
            // A new LogForm is created on each click; this action keeps no reference to earlier
            // ones.
            LogForm logForm = new LogForm();
            logForm.setVisible(true);
        }
    }

    private class MemoryMonitorAction extends AbstractAction {

        public MemoryMonitorAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("database_24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "MemoryAction", e);
            // Starts the memory monitor from the performance package; this action keeps no
            // reference to it.
            MemoryMonitor.runMemoryMonitor();
        }
    }

    private class AboutAction extends AbstractAction {

        public AboutAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("about-24x24.png"), 16, 16));
        }

        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }

        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "AboutAction", e);
            // The about box is created with the main window as parent and is not kept by this
            // action.
            new AboutBoxForm(formInstance);
        }
    }
    
    /**
     * Opens the operating system's touch settings on a worker thread; its menu item is shown only
     * for touchboards where OSdetection reports gesture support.
     */
    private class OSGestureAction extends AbstractAction {

        public OSGestureAction() {
            putValue(SMALL_ICON, IconFactory.getImageIcon("touch-16x16.png"));
        }

        /**
         * Set the name and short description of the action
         * @param text the text of the action
         */
        public void setText(String text) {
            putValue(NAME, text);
            putValue(SHORT_DESCRIPTION, text);
        }
        
        
        public void actionPerformed(final ActionEvent e) {
            new SwingWorker() {

                    public Object construct() {
                        ApplicationLauncher.openTouchSettings();
                        logger.log(Level.INFO, "OSGestureAction", e);
                        return null;
                    }
                }.start();
           
        }
    }

    /* ================================
     * END OF ACTION CLASSES
     * ================================ */
    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void initComponents() {

        // Builds the widgets and layout only; no actions are bound yet, so items and buttons stay
        // without text or icon until addFileActions, addOptionsActions, addHelpActions and
        // initActions run.
        JMenuBar menuBar = new JMenuBar();
        fileMenu = new JMenu();
        preferencesMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();
        optionsMenu = new JMenu();
        addBluetoothDeviceMenuItem = new JMenuItem();
        addOldSerialDeviceMenuItem = new JMenuItem();
        discoverDevicesMenuItem = new JMenuItem();
        lockAllPadsMenuItem = new JMenuItem();
        connectMenuItem = new JMenuItem();
        removeDeviceMenuItem = new JMenuItem();
        beepMenuItem = new JMenuItem();
        calibrateMenuItem = new JMenuItem();
        lockMenuItem = new JMenuItem();
        presenterMenuItem = new JMenuItem();
        autoconnectMenuItem = new JMenuItem();
        propertiesMenuItem = new JMenuItem();
        osGestureMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        helpMenuItem = new JMenuItem();
        logMenuItem = new JMenuItem();
        memoryMonitorMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();
        deleteXmlMenuItem = new JMenuItem();
        JToolBar toolBar = new JToolBar();
        addBluetoothDeviceButton = new JButton();
        connectButton = new JButton();
        removeDeviceButton = new JButton();
        beepButton = new JButton();
        calibrateButton = new JButton();
        lockButton = new JButton();
        presenterButton = new JButton();
        autoconnectButton = new JButton();
        propertiesButton = new JButton();
        JScrollPane scrollPane = new JScrollPane();
        deviceJList = new JList<IDevice>();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing from the title bar calls the empty overload, so the window does whatever
                // the frame's default close operation does, without running ExitAction.
                thisWindowClosing();
            }
        });
        Container contentPane = getContentPane();
        // One growing column; the rows are a zero-height spacer, a line gap, the toolbar in row 3,
        // a line gap, the list in row 5 which fills and grows, a 7-dlu gap, and a default row 7
        // that nothing here uses.
        contentPane.setLayout(new FormLayout(
                "default:grow",
                "0dlu, $lgap, default, $lgap, fill:default:grow, 7dlu, default"));

        //======== fileMenu ========

        fileMenu.add(preferencesMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);

        //======== optionsMenu ========

        optionsMenu.add(addBluetoothDeviceMenuItem);
        optionsMenu.add(addOldSerialDeviceMenuItem);
        optionsMenu.add(discoverDevicesMenuItem);
        optionsMenu.add(lockAllPadsMenuItem);
        optionsMenu.addSeparator();
        optionsMenu.add(connectMenuItem);
        optionsMenu.add(removeDeviceMenuItem);
        optionsMenu.add(beepMenuItem);
        optionsMenu.add(calibrateMenuItem);
        optionsMenu.add(lockMenuItem);
        optionsMenu.add(presenterMenuItem);
        optionsMenu.add(autoconnectMenuItem);
        optionsMenu.add(propertiesMenuItem);
        // Starts hidden and disabled; setButtonState and disableActions show it for a selected
        // touchboard.
        osGestureMenuItem.setEnabled(false);
        osGestureMenuItem.setVisible(false);
        optionsMenu.add(osGestureMenuItem);
        
        menuBar.add(optionsMenu);

        //======== helpMenu ========

        helpMenu.add(helpMenuItem);
        helpMenu.add(logMenuItem);
        helpMenu.add(memoryMonitorMenuItem);
        helpMenu.add(aboutMenuItem);
        helpMenu.add(deleteXmlMenuItem);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);

        //======== toolBar ========
        {
            // The toolbar cannot be dragged off or take focus, and each button below refuses focus
            // on click, so keyboard focus stays on the device list where Enter, Delete and Escape
            // are handled.
            toolBar.setFloatable(false);
            toolBar.setBorderPainted(false);
            toolBar.setVerifyInputWhenFocusTarget(false);
            toolBar.setRollover(true);
            toolBar.setRequestFocusEnabled(false);
            toolBar.setFocusable(false);

            //---- addBluetoothDeviceButton ----
            addBluetoothDeviceButton.setRequestFocusEnabled(false);
            addBluetoothDeviceButton.setBorderPainted(false);
            toolBar.add(addBluetoothDeviceButton);

            //---- connectButton ----
            connectButton.setRequestFocusEnabled(false);
            connectButton.setBorderPainted(false);
            toolBar.add(connectButton);

            //---- removeDeviceButton ----
            removeDeviceButton.setRequestFocusEnabled(false);
            removeDeviceButton.setBorderPainted(false);
            toolBar.add(removeDeviceButton);

            //---- beepButton ----
            beepButton.setRequestFocusEnabled(false);
            beepButton.setBorderPainted(false);
            toolBar.add(beepButton);

            //---- calibrateButton ----
            calibrateButton.setRequestFocusEnabled(false);
            calibrateButton.setBorderPainted(false);
            toolBar.add(calibrateButton);

            //---- lockButton ----
            lockButton.setRequestFocusEnabled(false);
            lockButton.setBorderPainted(false);
            toolBar.add(lockButton);

            //---- presenterButton ----
            presenterButton.setRequestFocusEnabled(false);
            presenterButton.setBorderPainted(false);
            toolBar.add(presenterButton);

            //---- autoconnectButton ----
            autoconnectButton.setRequestFocusEnabled(false);
            autoconnectButton.setBorderPainted(false);
            toolBar.add(autoconnectButton);

            //---- propertiesButton ----
            propertiesButton.setRequestFocusEnabled(false);
            propertiesButton.setBorderPainted(false);
            toolBar.add(propertiesButton);
        }
        contentPane.add(toolBar, cc.xy(1, 3));

        //======== scrollPane ========
        {

            //---- deviceJList ----
            deviceJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Cells flow left to right and wrap; a visible row count of -1 lets the list use as
            // many rows as the viewport width needs.
            deviceJList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            deviceJList.setVisibleRowCount(-1);
            scrollPane.setViewportView(deviceJList);
        }
        contentPane.add(scrollPane, cc.xy(1, 5));
        // Packed and centered here; initMyComponents later resizes to a third of the screen and
        // centers again.
        pack();
        super.setLocationRelativeTo(getOwner());
    }

    private IDevice getSelectedDevice() {
        // Null when nothing is selected, which every per-device method here treats as no device.
        return deviceJList.getSelectedValue();
    }

    private IPointerDevice getSelectedPointerDevice() {
        IDevice device = deviceJList.getSelectedValue();
        // Null both when nothing is selected and when the selection is not a pointer device.
        return (device instanceof IPointerDevice ? (IPointerDevice) device : null);
    }

    private boolean isAllPadsLocked() {
        // Locked state over all pads in the list; the loop stops at the first unlocked pad. With
        // pads A locked and B unlocked the result is false; once B is locked it is true. A list
        // with no pads, or a null list, also gives true.
        List<IDevice> devices = InputDeviceListModel.getInstance().getInputDeviceList();
        boolean allLocked = true;
        if (devices != null) {
            // Iterates while holding the list's monitor, so other code that synchronizes on the
            // same list cannot change it mid-loop.
            synchronized (devices) {
                for (IDevice device : devices) {
                    if (device.getDeviceType().isPad()) {
                        if (device.isLocked()) {
                            continue;
                        } else {
                            allLocked = false;
                            break;
                        }
                    }
                }
            }
        }
        return allLocked;
    }

    private void initPresenter(IDevice device) {

        // A null device gets the set-presenter text, the same as a device that is not presenter.
        if (device != null && device.isPresenter()) {
            presenterAction.setText(DmResourceBundle.getString("UNSET_MASTER_LABEL_R2"));
        } else {
            presenterAction.setText(DmResourceBundle.getString("SET_MASTER_LABEL_R2"));
        }
        presenterButton.setText("");
    }

    private void initConnectAction() {
        // Uses the current selection; updateForm passes its own device to the overload instead.
        initConnectAction(getSelectedDevice());
    }

    private void initConnectAction(IDevice device) {

        boolean isConnected = false;
        if (device != null) {
            isConnected = device.isConnected();
            // The icon comes from the cell renderer, so the connect item shows the same image as
            // the device's cell; with no device the renderer's icon for null is used.
            updateConnectActionIcon(DeviceCellRenderer.getImageIcon(device), isConnected);
            updateConnectActionText(isConnected);
        } else {
            updateConnectActionIcon(DeviceCellRenderer.getImageIcon(null), false);
            updateConnectActionText(false);
        }
    }

    private void updateConnectActionIcon(ImageIcon icon, boolean isConnected) {
        // The device icon is copied into an ARGB image so the red X can be painted over it. For a
        // 64 by 64 icon and a 24-pixel X the X is drawn at x = 40, y = 0, in the top right corner,
        // marking that the item will disconnect.
        BufferedImage bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.drawImage(icon.getImage(), 0, 0, null);

        if (isConnected) {
            ImageIcon connectedIcon = IconFactory.getImageIcon("redX-24x24.png");
            g2d.drawImage(connectedIcon.getImage(), icon.getIconWidth() - connectedIcon.getIconWidth(), 0, null);
        }
        g2d.dispose();

        // toolbar icons are 24 x 24
        ImageIcon newLargeIcon = Utilities.getScaledImage(bufferedImage, 24, 24);

        // menu item icons are 16 x 16
        ImageIcon newSmallIcon = Utilities.getScaledImage(bufferedImage, 16, 16);

        connectMenuItem.setIcon(newSmallIcon);
        connectPopupMenuItem.setIcon(newSmallIcon);
        connectButton.setIcon(newLargeIcon);
    }

    private void updateConnectActionText(boolean isConnected) {
        String connectText = null;
        if (isConnected) {
            // The connect text goes straight onto the components rather than onto the action, so
            // the shared action's name is never changed; the toolbar button gets the tooltip only,
            // keeping it icon-only.
            connectText = DmResourceBundle.getString("DISCONNECT");
        } else {
            connectText = DmResourceBundle.getString("CONNECT_BUTTON");
        }
        connectMenuItem.setText(connectText);
        connectMenuItem.setToolTipText(connectText);
        connectPopupMenuItem.setText(connectText);
        connectPopupMenuItem.setToolTipText(connectText);
        connectButton.setToolTipText(connectText);
        connectButton.setText("");
    }

    private void updateActions() {
        // Posts itself to the event thread when called from elsewhere, such as a worker's
        // construct.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateActions();
                }
            });
        } else {


            // A locked device gets the unlocked image and the Unlock text, the action the next
            // click performs.
            ImageIcon scaled16Locked = Utilities.getScaledImage(IconFactory.getImageIcon("locked-24x24-3D.png"), 16, 16);
            ImageIcon scaled16UnLocked = Utilities.getScaledImage(IconFactory.getImageIcon("unlocked-24x24-3D.png"), 16, 16);

            // With no selection nothing changes here, so the lock, presenter and autoconnect
            // labels keep their last values.
            IDevice iDevice = getSelectedDevice();

            if (iDevice != null) {
                if (iDevice.isLocked()) {
                    lockAction.putValue(SMALL_ICON, scaled16UnLocked);
                    lockButton.setIcon(IconFactory.getIcon("unlocked-24x24-3D.png"));
                    lockAction.setText(DmResourceBundle.getString("UN_LOCK_MENU_ITEM"));
                } else {
                    lockAction.putValue(SMALL_ICON, scaled16Locked);
                    lockButton.setIcon(IconFactory.getIcon("locked-24x24-3D.png"));
                    lockAction.setText(DmResourceBundle.getString("LOCK_MENU_ITEM"));
                }
                lockButton.setText("");

                initPresenter(iDevice);

                if (iDevice.connectOnStartup()) {
                    autoconnectAction.setText(DmResourceBundle.getString("AUTOCONNECT_UNSET"));
                } else {
                    autoconnectAction.setText(DmResourceBundle.getString("AUTOCONNECT_SET"));
                }
                autoconnectButton.setText("");
            }
        }
    }

    /**
     * Sets which per-device actions are enabled from the selection's connection state and device
     * type. A disconnected device allows only connect, remove and autoconnect; a connected device
     * of unknown or unlisted type allows only remove; no selection disables everything.
     */
    private void setButtonState() {
        // Hidden first; only the touchboard branch and disableActions can show it again.
        osGestureMenuItem.setVisible(false);
        IDevice device = getSelectedDevice();

        if (device == null) {
            disableActions();
        } else {
            if (device.isConnected()) {

                DeviceType deviceType = device.getDeviceType();
                if (deviceType != null && !deviceType.isUnknown()) {
                    // A connected workspace table cannot be disconnected here: connect is disabled
                    // while remove, presenter, autoconnect and properties stay on.
                    if (deviceType.isWorkspaceTable()) {
                        autoconnectAction.setEnabled(true);
                        connectAction.setEnabled(false);
                        removeDeviceAction.setEnabled(true);
                        lockAction.setEnabled(false);
                        presenterAction.setEnabled(true);
                        propertiesAction.setEnabled(true);
                        calibrateAction.setEnabled(false);
                        beepAction.setEnabled(false);
                    } else if (deviceType.isGenericPad() || deviceType.isTablet() || deviceType.isMobi()) {
                        autoconnectAction.setEnabled(true);
                        connectAction.setEnabled(true);
                        removeDeviceAction.setEnabled(true);
                        lockAction.setEnabled(true);
                        presenterAction.setEnabled(true);
                        propertiesAction.setEnabled(true);
                        calibrateAction.setEnabled(false);
                        // Among connected pads, tablets and mobi devices, beep is off for
                        // PAD_CADPRO and for a digitizer not connected over Bluetooth, and on for
                        // the rest; calibrate is off for all of them.
                        if (deviceType == DeviceType.PAD_CADPRO) {
                            beepAction.setEnabled(false);
                        } else if (deviceType.isDigitizer() && !device.getConnection().getConnectionType().isBluetooth()) {
                            beepAction.setEnabled(false);
                        } else {
                            beepAction.setEnabled(true);
                        }

                    } else if (deviceType.isTouchboard() || deviceType.isTouchboardDfu()) {
                        autoconnectAction.setEnabled(true);
                        connectAction.setEnabled(true);
                        removeDeviceAction.setEnabled(true);
                        lockAction.setEnabled(false);
                        presenterAction.setEnabled(true);
                        propertiesAction.setEnabled(true);
                        calibrateAction.setEnabled(true);
                        beepAction.setEnabled(false);
                        // The touch settings item appears only when OSdetection reports gesture
                        // support; otherwise it stays hidden from the reset above.
                        if (OSdetection.isGestureSupported()) {
                            osGestureMenuItem.setVisible(true);
                            osGestureAction.setEnabled(true);
                        }
                    } else if (deviceType.isSingleWhiteboard() || deviceType.isDualWhiteboard()) {
                        autoconnectAction.setEnabled(true);
                        connectAction.setEnabled(true);
                        removeDeviceAction.setEnabled(true);
                        lockAction.setEnabled(false);
                        presenterAction.setEnabled(true);
                        propertiesAction.setEnabled(true);
                        calibrateAction.setEnabled(true);
                        beepAction.setEnabled(true);
                    } else if (deviceType.isIpanel()) {
                        autoconnectAction.setEnabled(true);
                        connectAction.setEnabled(true);
                        removeDeviceAction.setEnabled(true);
                        lockAction.setEnabled(false);
                        presenterAction.setEnabled(true);
                        propertiesAction.setEnabled(true);
                        calibrateAction.setEnabled(true);
                        beepAction.setEnabled(false);
                        
                    } else if (deviceType.isReceiver()) {
                        autoconnectAction.setEnabled(true);
                        connectAction.setEnabled(true);
                        removeDeviceAction.setEnabled(true);
                        lockAction.setEnabled(false);
                        presenterAction.setEnabled(false);
                        propertiesAction.setEnabled(true);
                        calibrateAction.setEnabled(false);
                        beepAction.setEnabled(false);

                    } else { // a device type without its own action set
                        disableActions();
                        removeDeviceAction.setEnabled(true);
                    }
                } else {
                    disableActions();
                    removeDeviceAction.setEnabled(true);
                }
            } else {
                disableActions();
                connectAction.setEnabled(true);
                removeDeviceAction.setEnabled(true);
                autoconnectAction.setEnabled(true);
            }
            // Runs for every selected device, connected or not, so the presenter label always
            // describes the selection.
            initPresenter(device);
        }
    }

    /**
     * Disables the per-device actions only; discover, lock-all, add Bluetooth and the menu-only
     * actions keep their state.
     */
    private void disableActions() {
        connectAction.setEnabled(false);
        removeDeviceAction.setEnabled(false);
        lockAction.setEnabled(false);
        presenterAction.setEnabled(false);
        propertiesAction.setEnabled(false);
        beepAction.setEnabled(false);
        calibrateAction.setEnabled(false);
        autoconnectAction.setEnabled(false);
        try {
                // For a selected touchboard where gestures are supported the item stays visible
                // but disabled; with no selection the call chain throws and the catch below hides
                // it instead.
                if (OSdetection.isGestureSupported() && getSelectedDevice().getDeviceType().isTouchboard()) {
            osGestureMenuItem.setVisible(true);
            osGestureAction.setEnabled(false);
        } else {
             osGestureMenuItem.setVisible(false);
            osGestureAction.setEnabled(false);
        }
            } catch (Exception e) {
            // no usable selection: hide the touch settings item
            osGestureMenuItem.setVisible(false);
            osGestureAction.setEnabled(false);
           }
    }

    /**
     * Raises the window when another launch is detected. Minimized windows are restored; otherwise
     * Linux and macOS hide and reshow the window, and Windows versions other than Windows 8
     * briefly set always-on-top. toFront runs last on every platform.
     */
    public void setToFront() {
        if (OSdetection.isLinuxOS()) {
            if (getExtendedState() == Frame.ICONIFIED) {
                setExtendedState(Frame.NORMAL);
            } else {
                setVisible(false);
                setVisible(true);
            }
        } else if (OSdetection.isWindowsOS() || OSdetection.isVistaOS()) {
            if (getExtendedState() == Frame.ICONIFIED) // Un-minimize
            {
                setExtendedState(Frame.NORMAL);
            } else if (OSdetection.isWindows8() == false) {
                // Turning always-on-top on and straight off lifts the window above others without
                // leaving it pinned there.
                setAlwaysOnTop(true);
                setAlwaysOnTop(false);
            }
        } else if (OSdetection.isMacOS()) {
            if (getExtendedState() == Frame.ICONIFIED) // Un-minimize
            {
                setExtendedState(Frame.NORMAL);
            } else {
                setVisible(false);
                setVisible(true);
            }
        }
        toFront();
    }

    @Override
    public void secondInstanceAction(SecondInstanceEvent evt) {
        // A second launch of the program brings this existing window forward instead of opening
        // another.
        setToFront();
    }

    // Enable/Disable add Bluetooth button on and off as Bluetooth comes on and off
    public static void updateBluetoothAvailabilityStatus() {
        // Does nothing when the scan property is off or before the actions exist; otherwise the
        // action follows adapter presence, and once Bluetooth is available the remote connection
        // server is started with the static model if it is not already running.
        if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN)) {
            if (addBluetoothDeviceAction != null) {
                addBluetoothDeviceAction.setEnabled(BluetoothDeviceDiscovery.deviceAttached());

                // Start the remote connetion service if it is not running
                if (addBluetoothDeviceAction.isEnabled() && !BluetoothDeviceDiscovery.isRemoteConnectionServerRunning()) {
                    BluetoothDeviceDiscovery.startRemoteConnectionServer(listModel);
                }
            }
        }
    }

    public static InputDeviceListModel getListModel() {
        // Null until a model has been given through setModel or the constructor.
        return listModel;
    }

    /**
     * Keeps focus on a text field when focus is lost to no other component.
     *
     */
    public void initializeKeyboardFocusManager() {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Installed on the global focus manager, so it acts on text components in every window of
        // the program, and it stays installed for the program's lifetime.
        kfm.addPropertyChangeListener("focusOwner", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                // Each time a text component gains focus it receives a one-shot listener for its
                // next focus loss.
                if (e.getNewValue() instanceof JTextComponent) {
                    final JTextComponent textField = (JTextComponent) e.getNewValue();
                    textField.addFocusListener(new FocusAdapter() {

                        public void focusLost(FocusEvent e) {
                            // Each focus gain adds this listener, so each loss removes it.
                            textField.removeFocusListener(this);
                            // A null opposite component means focus went to no component in this
                            // program, for example to another application, so focus is requested
                            // back within the text component's window.
                            if (e.getOppositeComponent() == null) {
                                textField.requestFocusInWindow();
                            }
                        }
                    });
                }
            }
        });
    }
    // Variables declaration
    private JButton addBluetoothDeviceButton;
    private JButton connectButton;
    private JButton removeDeviceButton;
    private JButton beepButton;
    private JButton calibrateButton;
    private JButton lockButton;
    private JButton presenterButton;
    private JButton autoconnectButton;
    private JButton propertiesButton;
    private JMenu fileMenu;
    private JMenuItem preferencesMenuItem;
    private JMenuItem exitMenuItem;
    private JMenu optionsMenu;
    private JMenuItem addBluetoothDeviceMenuItem;
    private JMenuItem addOldSerialDeviceMenuItem;
    private JMenuItem discoverDevicesMenuItem;
    private JMenuItem lockAllPadsMenuItem;
    private JMenuItem connectMenuItem;
    private JMenuItem removeDeviceMenuItem;
    private JMenuItem beepMenuItem;
    private JMenuItem calibrateMenuItem;
    private JMenuItem lockMenuItem;
    private JMenuItem presenterMenuItem;
    private JMenuItem autoconnectMenuItem;
    private JMenuItem propertiesMenuItem;
    /**
     * The one menu item whose visibility changes at run time, through setButtonState and
     * disableActions.
     */
    private JMenuItem osGestureMenuItem;
   
    
    private JMenu helpMenu;
    private JMenuItem helpMenuItem;
    private JMenuItem logMenuItem;
    private JMenuItem memoryMonitorMenuItem;
    private JMenuItem aboutMenuItem;
    private JMenuItem deleteXmlMenuItem;
    /**
     * Its selected value drives every per-device action; its model is the shared static listModel.
     */
    private JList<IDevice> deviceJList;
    // End of variables declaration
}
