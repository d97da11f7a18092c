/*
 * Runs a keypad download on its own thread. run marks the UI busy, keeps the machine awake and
 * pauses device discovery, then calls download. A finally block restores sleep and discovery, and
 * the result is posted to the Swing thread. download sends one config directive and then the
 * keypad directives from Gen3Directives, each through FirmwareUpdater.send with its retries, and
 * stops at the first one not acknowledged. succeeded is the only state shared with the Swing
 * thread and with callers of isSucceeded.
 */
package zalritia.dm.firmware;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.gen3.Gen3Directives;
import zalritia.dm.receivers.gen3.Gen3FirmwareConfiguration;
import zalritia.dm.receivers.gen3.Gen3SrsConfiguration;
import zalritia.dm.receivers.gen3.Gen3StringsDownloadConfiguration;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.properties.DevicePropertiesBasePanel;
import zalritia.dm.ui.properties.PropertiesForm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Clicker (keypad) update through a Gen3 receiver: a config directive that puts the receiver into
 * firmware-update / data-download mode (Spark or Pulse), then the keypad download directives of
 * the string table, behind the clicker firmware when that is valid; each directive must be
 * acknowledged. The panel's progress shows meanwhile and the properties dialog cannot be closed;
 * the Update button comes back and the result is told in a dialog (when there is a panel).
 */
public class Gen3FirmwareUpdateThread extends Thread {
    private static final Logger logger = Logger.getLogger(Gen3FirmwareUpdateThread.class.getName());

    private final ISrsDevice device;
    private final Gen3FirmwareConfiguration firmware;
    private final Gen3StringsDownloadConfiguration strings;
    private final DevicePropertiesBasePanel panel;
    private final JButton updateButton;
    private final PropertiesForm propertiesForm;
    /**
     * Passed into the config directive through setIsSparkEnabled, where it picks Spark or Pulse
     * mode.
     */
    private final boolean spark;
    /**
     * Volatile because download's result is written on this thread while showRunning's Swing task
     * and isSucceeded read it from other threads.
     */
    private volatile boolean succeeded;

    public Gen3FirmwareUpdateThread(ISrsDevice device, Gen3FirmwareConfiguration firmware,
            Gen3StringsDownloadConfiguration strings, DevicePropertiesBasePanel panel, JButton updateButton,
            PropertiesForm propertiesForm, boolean spark) {
        super("Keypad Firmware Updater");
        this.device = device;
        this.firmware = firmware;
        this.strings = strings;
        this.panel = panel;
        this.updateButton = updateButton;
        this.propertiesForm = propertiesForm;
        this.spark = spark;
    }

    @Override
    public void run() {
        // Posted rather than run here, since Swing components may only be touched on the event
        // dispatch thread. The panel and button change some time after this call returns.
        showRunning(true);
        SleepInhibitor.getInstance().start();
        // Discovery stays paused for the whole download. The finally block unpauses it, so an
        // exception in download cannot leave discovery stopped or sleep inhibited.
        DeviceDiscoveryService.setPauseDiscovery(true);
        try {
            succeeded = download();
        } catch (RuntimeException ex) {
            logger.log(Level.WARNING, "Keypad update failed", ex);
            succeeded = false;
        } finally {
            DeviceDiscoveryService.setPauseDiscovery(false);
            SleepInhibitor.getInstance().stop();
        }
        logger.info("Keypad update " + (succeeded ? "sent" : "failed"));
        // Called after succeeded is set, so the dialog posted here reads the final result.
        showRunning(false);
    }

    /**
     * True when the last run sent every directive with an acknowledgement.
     */
    public boolean isSucceeded() {
        return succeeded;
    }

    private boolean download() {
        // Without a valid string table nothing is sent to the receiver, not even the config
        // directive.
        if (strings == null || !strings.isValid()) {
            logger.warning("Keypad update refused: no valid string table");
            return false;
        }
        // Builds a blank configuration with only three flags set; everything else stays as the
        // constructor leaves it.
        Gen3SrsConfiguration config = new Gen3SrsConfiguration(null, (short) 0, (short) 0, null);
        config.setFirmwareUpdate(true);
        config.setDataToDownload(true);
        config.setIsSparkEnabled(spark);
        if (!FirmwareUpdater.send(device, Gen3Directives.getConfigDirectiveBytes(config))) {
            logger.warning("Keypad update config directive not acknowledged");
            return false;
        }
        List<byte[]> directives;
        // A valid clicker firmware is sent together with the strings. Otherwise only the strings
        // go, so a missing or invalid firmware file does not stop a string update.
        if (firmware != null && firmware.isValid()) {
            directives = Gen3Directives.getKeypadFirmwareDownloadDirectiveBytes(firmware, strings);
        } else {
            directives = Gen3Directives.getKeypadG3StringUpdate(strings);
        }
        logger.info("Keypad update: " + directives.size() + " blocks, firmware "
                + (firmware != null && firmware.isValid()));
        for (int i = 0; i < directives.size(); i++) {
            // Each directive gets FirmwareUpdater.ATTEMPTS tries. The first one that still fails
            // ends the download with false, and no more directives are sent.
            if (!FirmwareUpdater.send(device, directives.get(i))) {
                logger.warning("Keypad block " + i + " not acknowledged");
                return false;
            }
        }
        return true;
    }

    private void showRunning(final boolean running) {
        // Every step is null-checked, so the thread also runs without a panel, button or form. The
        // result dialog needs the panel as its parent and is skipped without one.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.setVisibleFirmwareProgress(running);
                }
                if (updateButton != null) {
                    updateButton.setEnabled(!running);
                }
                if (propertiesForm != null) {
                    // The started and completed events bracket the download for the properties
                    // form.
                    propertiesForm.taskPerformed(new TaskEvent(running ? TaskEventState.TASK_STARTED
                            : TaskEventState.TASK_COMPLETED));
                }
                if (!running && panel != null) {
                    if (succeeded) {
                        JOptionPane.showMessageDialog(panel, DmResourceBundle.getString("CLICKER_UPDATE_SENT"),
                                DmResourceBundle.getString("UPDATE"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(panel, DmResourceBundle.getString("CLICKER_UPDATE_FAILED"),
                                DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }
}
