/*
 * Starts the program in a fixed order. The logging configuration and preferences come first, the
 * single-copy check comes before the log file is opened, and the window is shown on the Swing
 * thread before the background servers and discovery start. getProperty is the one place settings
 * are looked up, with System properties overriding the settings file. The log file handler joins
 * the root logger, whose level the stored preferences then set.
 */
package zalritia.dm;

import com.gtcocalcomp.secondinstanceservice.SecondInstanceService;

import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.ui.DeviceManagerForm;
import zalritia.dm.ui.DeviceManagerTray;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.resources.ResourceUtilities;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.io.File;
import java.io.InputStream;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.XMLFormatter;

import javax.swing.SwingUtilities;

/**
 * The program: reads the settings and preferences, starts logging, makes sure only one copy runs,
 * then shows the window with the stored devices and starts the servers and the device discovery.
 */
public class DeviceManager {

    private static final Logger logger = Logger.getLogger(DeviceManager.class.getName());

    public static final String LOG_FILE_NAME = "zalriTiaDeviceManager.log";
    /**
     * Both the settings lookup and the System property read by the single-instance library use
     * this key.
     */
    static final String SECOND_INSTANCE_PORT = "dm.secondinstance.port";

    /**
     * Set once by openLogFile; a later call returns without adding another handler.
     */
    private static FileHandler logFileHandler;

    /**
     * A setting: the System property, else the value in the settings file, else null. "dm.user",
     * the folder of the user's files, defaults to the home folder and always ends with a separator.
     */
    public static String getProperty(String key) {
        // A System property, for example one given with -D on the command line, wins over the
        // settings file.
        String value = System.getProperty(key);
        if (value == null) {
            value = DMProperties.getInstance().getProperty(key);
        }
        if ("dm.user".equals(key)) {
            // With no setting and a home folder of "/home/u", the result is "/home/u/", so callers
            // can append a file name directly.
            if (value == null || value.isEmpty()) {
                value = System.getProperty("user.home");
            }
            if (!value.endsWith(File.separator)) {
                value += File.separator;
            }
        }
        return value;
    }

    public static void main(String[] args) throws Exception {
        readLoggingConfiguration();
        StoredPreferences preferences = StoredPreferencesManager.getPreferences();

        // The outside single-instance library takes its port from a System property.
        if (System.getProperty(SECOND_INSTANCE_PORT) == null && getProperty(SECOND_INSTANCE_PORT) != null) {
            // Copied only when not already given, so a command-line value wins.
            System.setProperty(SECOND_INSTANCE_PORT, getProperty(SECOND_INSTANCE_PORT));
        }
        // Checked before openLogFile: its FileHandler opens with append false and would overwrite
        // the running copy's log.
        if (SecondInstanceService.getInstance().isSecondInstance()) {
            logger.info("The Device Manager already runs; it was asked to show its window.");
            System.exit(0);
        }

        openLogFile();
        applyPreferences(preferences);
        logger.info("Device Manager starting, user folder " + getProperty("dm.user"));

        final InputDeviceListModel listModel = InputDeviceListModel.getInstance();
        // Waits until the tray icon and the window exist before the servers start.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                DeviceManagerTray.INSTANCE.showTrayIcon();
                DeviceManagerForm.setModel(listModel).setVisible(true);
            }
        });
        // A second launch also shows the window when it was closed to the tray.
        SecondInstanceService.getInstance().addSecondInstanceListener(
                evt -> DeviceManagerTray.INSTANCE.setDMFormVisible());

        WorkSpaceApplication.getInstance().start();
        MobiKwikServiceManager.getInstance().start();
        // This service becomes the shared one unless getInstance made one earlier.
        new DeviceDiscoveryService(listModel).startPeriodicDiscovery();
        DeviceManagerForm.updateBluetoothAvailabilityStatus();
    }

    /**
     * Reads the logging configuration shipped with the program (console logging).
     */
    static void readLoggingConfiguration() {
        // The name is resolved next to the ResourceUtilities class; without the resource, the
        // JVM's default configuration stays in place.
        try (InputStream in = ResourceUtilities.class.getResourceAsStream("zalriTiaLogging.properties")) {
            if (in != null) {
                LogManager.getLogManager().readConfiguration(in);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Failed to read the logging configuration", ex);
        }
    }

    /**
     * Adds the XML log file in the user's folder to the root logger.
     */
    static synchronized void openLogFile() {
        if (logFileHandler != null) {
            return;
        }
        String path = getProperty("dm.user") + LOG_FILE_NAME;
        try {
            // Creates the user folder if it does not exist yet.
            new File(path).getParentFile().mkdirs();
            // FileHandler treats % in a pattern as a placeholder (%h, %t, %g, %u), so a literal %
            // in the user folder is doubled. Append false starts a fresh file on each run.
            logFileHandler = new FileHandler(path.replace("%", "%%"), false);
            logFileHandler.setFormatter(new XMLFormatter());
            // The handler passes every record; the root logger's level, set in applyPreferences,
            // decides what is written.
            logFileHandler.setLevel(Level.ALL);
            Logger.getLogger("").addHandler(logFileHandler);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot write the log file " + path, ex);
        }
    }

    /**
     * Applies the stored preferences: the log switch and level, and the language.
     */
    static void applyPreferences(StoredPreferences preferences) {
        Level level = Level.OFF;
        if (preferences.isLog()) {
            try {
                // Level.parse accepts names such as INFO and numbers such as 800; anything else
                // falls back to WARNING.
                level = Level.parse(String.valueOf(preferences.getLogLevel()));
            } catch (IllegalArgumentException ex) {
                level = Level.WARNING;
            }
        }
        // OFF when logging is switched off, which silences both the file and the console for
        // loggers without a level of their own.
        Logger.getLogger("").setLevel(level);
        if (preferences.getLocale() != null) {
            LocaleManager.setLocale(preferences.getLocale());
        }
    }
}
