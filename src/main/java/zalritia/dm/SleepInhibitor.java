/*
 * Holds the system awake by running one long-lived child process whose existence is the sleep
 * block, shared process-wide through the single instance. start and stop are a counted pair
 * guarded by the instance lock. Only the first start launches the process, and only the stop that
 * brings the count back to zero destroys it, so a nested caller never ends another caller's block.
 * getCommand picks the command for the operating system once onPath finds the needed programs
 * executable on PATH.
 */
package zalritia.dm;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the system from sleeping while a firmware update runs, where the system offers a command
 * for it: {@code systemd-inhibit} on Linux, {@code caffeinate} on macOS. Elsewhere, or when the
 * command is missing, start and stop do nothing. Starts nest: the system may sleep again after as
 * many stops as starts.
 */
public class SleepInhibitor {
    private static final Logger logger = Logger.getLogger(SleepInhibitor.class.getName());
    private static final SleepInhibitor INSTANCE = new SleepInhibitor();

    /**
     * Starts not yet matched by a stop. It never goes below zero because stop ignores calls at
     * zero.
     */
    private int starts;
    /**
     * The running inhibitor, or null when none runs or launching failed. The count still rises
     * after a failed launch, so stops still balance.
     */
    private Process process;

    private SleepInhibitor() {
    }

    public static SleepInhibitor getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        starts++;
        // Only the 0 to 1 step launches anything. For example, start, start, stop, stop gives one
        // launch on the first start and one destroy on the last stop.
        if (starts > 1) {
            return;
        }
        List<String> command = getCommand();
        if (command == null) {
            logger.fine("No way to keep the system awake here");
            return;
        }
        try {
            // Error output is merged into standard output, which is discarded, so the child never
            // blocks on a full pipe.
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            logger.info("Keeping the system awake: " + command.get(0));
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Cannot keep the system awake", ex);
        }
    }

    public synchronized void stop() {
        if (starts == 0) {
            return;
        }
        starts--;
        if (starts == 0 && process != null) {
            // Descendants are destroyed first because the inhibiting command runs its own child
            // (sleep), which could outlive a destroyed parent.
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
            process = null;
            logger.info("The system may sleep again");
        }
    }

    /**
     * The command that holds the system awake until it is ended, or null.
     */
    static List<String> getCommand() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("linux") && onPath("systemd-inhibit") && onPath("sleep")) {
            // The inhibitor holds its block while sleep infinity runs, so the block lasts until
            // the process is destroyed.
            return Arrays.asList("systemd-inhibit", "--what=sleep:idle", "--who=Device Manager",
                    "--why=Firmware update", "--mode=block", "sleep", "infinity");
        }
        if (os.contains("mac") && onPath("caffeinate")) {
            return Arrays.asList("caffeinate", "-i", "-s");
        }
        return null;
    }

    private static boolean onPath(String name) {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            // Each PATH entry is tried in order, and the first directory holding an executable
            // file of that name answers true.
            if (new File(dir, name).canExecute()) {
                return true;
            }
        }
        return false;
    }
}
