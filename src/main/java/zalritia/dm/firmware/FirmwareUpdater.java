/*
 * Runs one firmware download. update() validates the file configuration, takes the subclass's
 * block directives, fires STARTED and blocks in awaitConfirmation until setUserAction answers,
 * whether it is called from another thread or by a listener. It then sends the bootloader request,
 * a ping and each block through send, which retries and checks every reply with acknowledged.
 * Listeners get VALID or INVALID, STARTED, progress after each block and one closing event.
 * userAction and the updater's monitor are the only state shared across threads.
 */
package zalritia.dm.firmware;

import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.gen3.Gen3Directives;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Downloads a base firmware image to a receiver. update() checks the file, fires STARTED and waits
 * for the user's answer (setUserAction; a headless updater proceeds unless a listener answered
 * Cancel), requests the bootloader, pings it, then sends the image's block directives one by one,
 * each acknowledged by the receiver, and fires COMPLETED or the failure that happened. Listeners
 * are called on the updating thread.
 */
public abstract class FirmwareUpdater {
    /** The token of the strings that stands for the receiver's name. */
    public static final String RECEIVER_NAME_KEY = "{RECEIVER}";
    private static final Logger logger = Logger.getLogger(FirmwareUpdater.class.getName());
    /** Tries of each directive (the bootloader ping and every block) before giving up. */
    static final int ATTEMPTS = 3;
    /**
     * This is the pause between two tries of one directive, and send skips it after the last try.
     * A directive that never succeeds therefore costs two pauses, 600 ms, on top of its three
     * sends.
     */
    static final long RETRY_MILLIS = 300;
    /** How long a non-headless update waits for the user's answer before it gives up. */
    static final long ANSWER_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    private final ISrsDevice device;
    private final IFirmwareFileConfiguration<byte[]> configuration;
    /**
     * Copy-on-write lets a listener add or remove listeners while it is being notified. Each fire
     * loop walks the list as it was when the loop began.
     */
    private final List<IFirmwareUpdateListener> listeners = new CopyOnWriteArrayList<IFirmwareUpdateListener>();
    private boolean headless;
    /**
     * Null means no answer yet. It is guarded by the updater's monitor, which update,
     * setUserAction and awaitConfirmation all take.
     */
    private Integer userAction;

    protected FirmwareUpdater(ISrsDevice device, IFirmwareFileConfiguration<byte[]> configuration) {
        this.device = device;
        this.configuration = configuration;
    }

    /**
     * The image's block directives, in the order they are sent.
     */
    protected abstract List<byte[]> getBlockDirectives();

    public ISrsDevice getDevice() {
        return device;
    }

    /**
     * A headless updater does not wait for the user's answer to STARTED.
     */
    public void setHeadless(boolean headless) {
        this.headless = headless;
    }

    public void addListener(IFirmwareUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IFirmwareUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The user's answer to STARTED: JOptionPane.OK_OPTION goes on, anything else cancels.
     */
    public synchronized void setUserAction(int option) {
        userAction = option;
        // Wakes awaitConfirmation, which may be blocked on this monitor in wait(left).
        notifyAll();
    }

    /**
     * The text with {RECEIVER} replaced by the display name of the updater's receiver.
     */
    public static String replaceNameKeyWithActualName(FirmwareUpdater updater, String text) {
        if (text == null || updater == null || updater.getDevice() == null) {
            return text;
        }
        // Falls back to the device type's product name when the display name is null or empty. For
        // example, "Update {RECEIVER}?" with an empty display name reads with the product name.
        String name = updater.getDevice().getDisplayName();
        if (name == null || name.isEmpty()) {
            name = updater.getDevice().getDeviceType().getProductName();
        }
        return text.replace(RECEIVER_NAME_KEY, name);
    }

    /**
     * Runs the update; true when every block was acknowledged.
     */
    public boolean update() {
        // The configuration is checked before getBlockDirectives is called, so the subclass
        // builders only ever see a valid image.
        boolean valid = configuration != null && configuration.isValid();
        fireValidation(valid ? FirmwareEventType.VALID : FirmwareEventType.INVALID);
        if (!valid) {
            logger.warning("Firmware update refused: invalid file configuration");
            return false;
        }
        List<byte[]> blocks = getBlockDirectives();

        synchronized (this) {
            // Clears an answer left from an earlier run. This happens before STARTED is fired, so
            // a listener that answers synchronously inside fireUpdate is not wiped.
            userAction = null;
        }
        fireUpdate(FirmwareEventType.STARTED);
        if (!awaitConfirmation()) {
            logger.info("Firmware update cancelled");
            fireUpdate(FirmwareEventType.CANCELLED);
            return false;
        }

        logger.info("Firmware update of " + device.getDeviceId() + ": " + blocks.size() + " blocks");
        // The bootloader request is sent once, not through send. Its reply must echo
        // REQUEST_BOOTLOAD_DIRECTIVE rather than byte 1 of the sent bytes.
        if (!acknowledged(device.sendDirective(Gen3Directives.getRequestBootloadDirectiveBytes()),
                Gen3Directives.REQUEST_BOOTLOAD_DIRECTIVE)) {
            logger.warning("Bootloader request not acknowledged");
            fireUpdate(FirmwareEventType.BOOTLOADER_REQUEST_FAILED);
            return false;
        }
        // The ping goes through send, so it gets ATTEMPTS tries with pauses between them while the
        // bootloader comes up.
        if (!send(device, Gen3Directives.getPingDirectiveBytes())) {
            logger.warning("Bootloader not found");
            fireUpdate(FirmwareEventType.BOOTLOADER_NOT_FOUND);
            return false;
        }

        // Progress reads 0 of n before the first block and i+1 of n after each acknowledged one.
        // With 3 blocks, listeners see 0/3, 1/3, 2/3, 3/3 and then COMPLETED.
        fireProgress(0, blocks.size());
        for (int i = 0; i < blocks.size(); i++) {
            // The first unacknowledged block ends the update, and the later blocks are never sent.
            if (!send(device, blocks.get(i))) {
                logger.warning("Block " + i + " of " + blocks.size() + " not acknowledged");
                fireUpdate(FirmwareEventType.FAILED);
                return false;
            }
            fireProgress(i + 1, blocks.size());
        }
        logger.info("Firmware update completed");
        fireUpdate(FirmwareEventType.COMPLETED);
        return true;
    }

    /**
     * Returns true to go on. The loop ends when an answer arrives or the updater is headless. The
     * deadline is fixed once, so a spurious wakeup only shortens the next wait. A timeout or an
     * interrupt counts as a cancel, and the interrupt flag is restored for the caller.
     */
    private synchronized boolean awaitConfirmation() {
        long end = System.currentTimeMillis() + ANSWER_TIMEOUT_MILLIS;
        while (userAction == null && !headless) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // userAction can be null here only for a headless run with no answer, which proceeds. Any
        // answer other than OK_OPTION, such as CANCEL_OPTION, cancels even a headless run.
        return userAction == null || userAction == JOptionPane.OK_OPTION;
    }

    /**
     * Sends the directive until the receiver acknowledges it with status OK, at most ATTEMPTS times.
     */
    static boolean send(ISrsDevice device, byte[] directive) {
        // Makes tries 1 to ATTEMPTS. The command checked in the reply is directive[1], so every
        // directive must carry its command byte there.
        for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
            if (acknowledged(device.sendDirective(directive), directive[1])) {
                return true;
            }
            logger.log(Level.FINE, "Directive 0x{0} not acknowledged, attempt {1}",
                    new Object[] { Integer.toHexString(directive[1] & 0xFF), attempt });
            if (attempt < ATTEMPTS) {
                try {
                    Thread.sleep(RETRY_MILLIS);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and gives up without any further tries.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True when the report acknowledges the command with status OK.
     */
    public static boolean acknowledged(byte[] report, byte command) {
        // The length check guards index 3. A null report, which sendDirective returns when no
        // answer came, counts as not acknowledged.
        return report != null && report.length > 3 && report[1] == Gen3Directives.ACKNOWLEDGE_DIRECTIVE
                && report[2] == command && report[3] == Gen3Directives.STATUS_OK;
    }

    private void fireValidation(FirmwareEventType type) {
        FirmwareEvent event = new FirmwareEvent(this, type);
        for (IFirmwareUpdateListener listener : listeners) {
            listener.validationPerformed(event);
        }
    }

    private void fireUpdate(FirmwareEventType type) {
        FirmwareEvent event = new FirmwareEvent(this, type);
        for (IFirmwareUpdateListener listener : listeners) {
            listener.updatePerformed(event);
        }
    }

    private void fireProgress(int done, int total) {
        ProgressEvent event = new ProgressEvent(this, done, total);
        for (IFirmwareUpdateListener listener : listeners) {
            listener.progressChanged(event);
        }
    }
}
