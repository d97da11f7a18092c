/*
 * Holds the single tray icon of the program and its Open and Exit menu. The icon is built once by
 * showTrayIcon, which then registers for locale changes so the menu labels follow the language.
 * setDMFormVisible always does its work on the event thread. shutdownDm saves and disconnects
 * every listed device, then removes the icon and exits. trayIcon is guarded by the enum instance's
 * monitor.
 */
package zalritia.dm.ui;

import zalritia.dm.IDevice;
import zalritia.dm.ui.events.LocaleEvent;
import zalritia.dm.ui.events.LocaleListener;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.UniversalString;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The program's icon in the system tray (where the system has one), with Open and Exit; and the
 * program's shutdown.
 */
public enum DeviceManagerTray implements LocaleListener {
    /**
     * The enum's only constant, so every caller shares one tray icon.
     */
    INSTANCE;

    private static final Logger logger = Logger.getLogger(DeviceManagerTray.class.getName());

    /**
     * Non-null only once the icon is really in the tray; it also makes later showTrayIcon calls
     * return at once.
     */
    private TrayIcon trayIcon;
    private MenuItem openItem;
    private MenuItem exitItem;

    /**
     * Puts the icon in the system tray; does nothing where the system has no tray.
     */
    public synchronized void showTrayIcon() {
        if (trayIcon != null || !SystemTray.isSupported()) {
            return;
        }
        PopupMenu popup = new PopupMenu();
        openItem = new MenuItem();
        openItem.addActionListener(e -> setDMFormVisible());
        exitItem = new MenuItem();
        exitItem.addActionListener(e -> shutdownDm());
        popup.add(openItem);
        popup.addSeparator();
        popup.add(exitItem);
        // Sets the labels for the current language now; localeChanged ignores its event, so null
        // is accepted, and it must run after both items exist.
        localeChanged(null);

        TrayIcon icon = new TrayIcon(IconFactory.getImage(IconFactory.System.TRAYICON32),
                UniversalString.DEVICE_MANAGER_NAME.toString(), popup);
        icon.setImageAutoSize(true);
        // The icon's own action event opens the window, just as the Open item does.
        icon.addActionListener(e -> setDMFormVisible());
        try {
            SystemTray.getSystemTray().add(icon);
            trayIcon = icon;
            // Registered only after a successful add; if the add fails, trayIcon stays null and a
            // later call tries again.
            LocaleManager.addLocaleListener(this);
        } catch (AWTException ex) {
            logger.log(Level.WARNING, "No tray icon", ex);
        }
    }

    @Override
    public void localeChanged(LocaleEvent event) {
        openItem.setLabel(DmResourceBundle.getString("OPEN"));
        exitItem.setLabel(DmResourceBundle.getString("EXIT_MENU_ITEM"));
    }

    public synchronized boolean isTrayIconVisible() {
        return trayIcon != null;
    }

    /**
     * Shows the main window and brings it to the front.
     */
    public void setDMFormVisible() {
        // Tray menu events may come from another thread, so the call is re-posted to the event
        // thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::setDMFormVisible);
            return;
        }
        DeviceManagerForm form = DeviceManagerForm.getInstance();
        if (form != null) {
            // A minimized window is restored first; otherwise setVisible and toFront would leave
            // it iconified.
            if (form.getExtendedState() == Frame.ICONIFIED) {
                form.setExtendedState(Frame.NORMAL);
            }
            form.setVisible(true);
            form.toFront();
            form.requestFocus();
        }
    }

    /**
     * Saves and disconnects the devices, then ends the program.
     */
    public void shutdownDm() {
        logger.info("Device Manager shutting down");
        try {
            InputDeviceListModel model = InputDeviceListModel.getInstance();
            // Saved before anything is disconnected; each disconnect failure is logged and the
            // other devices are still disconnected.
            model.saveDevices();
            for (IDevice device : model.getInputDeviceList()) {
                try {
                    if (device.isConnected()) {
                        device.disconnect();
                    }
                } catch (RuntimeException ex) {
                    logger.log(Level.WARNING, "Failed to disconnect " + device, ex);
                }
            }
        } finally {
            // In finally, so even when saving or loading the list throws, the icon is removed and
            // the program ends.
            synchronized (this) {
                if (trayIcon != null) {
                    SystemTray.getSystemTray().remove(trayIcon);
                    trayIcon = null;
                }
            }
            // Exits with status 0 even when the shutdown steps failed.
            System.exit(0);
        }
    }
}
