/*
 * Static helpers that pick a command for the running system from os.name and start it with
 * ProcessBuilder. openBrowser first tries java.awt.Desktop and uses the system opener command only
 * when Desktop cannot browse or fails. toUri and the command builders are pure functions, kept
 * apart from run, which only starts the process. A failed start is logged and reported in an error
 * dialog posted to the event thread.
 */
package zalritia.dm.ui;

import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts outside applications: the system's browser, and the pen and touch settings of Windows.
 */
public class ApplicationLauncher {

    private static final Logger logger = Logger.getLogger(ApplicationLauncher.class.getName());

    /**
     * Opens the address in the system's browser: through java.awt.Desktop when it can browse,
     * else through the system's opener command. Failures are logged.
     *
     * @param url the address; "file:" followed by a plain file path is accepted too
     */
    public static void openBrowser(String url) {
        // Outside the try, so an address that is neither a valid URI nor a "file:" path throws
        // IllegalArgumentException to the caller before anything is opened.
        URI uri = toUri(url);
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
                return;
            }
        } catch (Exception ex) {
            // Any Desktop failure, including an IOException from browse, falls through to the
            // opener command.
            logger.log(Level.INFO, "Desktop browse failed, trying the system's opener", ex);
        }
        run(openerCommand(System.getProperty("os.name"), uri.toString()));
    }

    /**
     * Opens the pen and touch settings on Windows; elsewhere does nothing.
     */
    public static void openTouchSettings() {
        String[] command = touchSettingsCommand(System.getProperty("os.name"));
        if (command == null) {
            logger.info("No touch settings on " + System.getProperty("os.name"));
        } else {
            run(command);
        }
    }

    /**
     * The address as a URI. "file:" with a plain path (backslashes, spaces) becomes the file's URI.
     */
    static URI toUri(String url) {
        try {
            URI uri = new URI(url);
            // Kept as parsed when the scheme is not file, or when a file URI has a path such as
            // "file:/C:/a.html"; an opaque "file:" URI has a null path.
            if (!"file".equals(uri.getScheme()) || uri.getPath() != null) {
                return uri;
            }
        } catch (URISyntaxException ex) {
            if (!url.startsWith("file:")) {
                // Only "file:" addresses get the plain-path fallback; any other unparsable address
                // is rejected.
                throw new IllegalArgumentException(url, ex);
            }
        }
        // Example: "file:C:\docs\a b.html" does not parse because of its backslashes and space, so
        // it becomes new File("C:\docs\a b.html").toURI(); File.toURI also makes a relative path
        // absolute.
        return new File(url.substring("file:".length())).toURI();
    }

    /**
     * The command that opens the address with the system's default application.
     *
     * @param osName the os.name system property
     * @param url the address
     * @return the command and its arguments
     */
    static String[] openerCommand(String osName, String url) {
        // Matched by prefix, so every Windows or Mac os.name value matches; any other system is
        // given xdg-open.
        if (osName.startsWith("Windows")) {
            return new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
        } else if (osName.startsWith("Mac")) {
            return new String[] {"open", url};
        }
        return new String[] {"xdg-open", url};
    }

    /**
     * The command that opens the pen and touch settings.
     *
     * @param osName the os.name system property
     * @return the command, or null when the system has none
     */
    static String[] touchSettingsCommand(String osName) {
        if (osName.startsWith("Windows")) {
            return new String[] {"control.exe", "/name", "Microsoft.PenAndTouch"};
        }
        return null;
    }

    private static void run(String[] command) {
        try {
            logger.info("Starting " + String.join(" ", command));
            // The process is started and not waited on; its exit code and output are never read.
            new ProcessBuilder(command).start();
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Cannot start " + command[0], ex);
            final String text = DmResourceBundle.getString("CANNOT_START") + "\n" + String.join(" ", command);
            // Posted with invokeLater because run can be called from threads other than the event
            // thread.
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, text,
                    DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE));
        }
    }
}
