/*
 * Opens the About dialog on the Swing event thread and finds it among the open windows. It checks
 * the labels for the product name, the version and an icon, presses the first button, and waits
 * until the dialog is no longer showing.
 */
package zalritia.dm.ui;

import zalritia.dm.StandInHardware;
import zalritia.dm.ui.languages.UniversalString;

import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Help > About shows the name, the version and the logo, and OK closes it.
 */
public class AboutBoxFormTest {

    /**
     * Returns the first showing AboutBoxForm among all windows of this JVM, or null while none
     * shows; hidden or disposed instances are skipped.
     */
    private static AboutBoxForm showing() {
        for (Window window : Window.getWindows()) {
            if (window instanceof AboutBoxForm && window.isShowing()) {
                return (AboutBoxForm) window;
            }
        }
        return null;
    }

    @Test
    public void showsNameVersionAndLogo() throws Exception {
        SwingUtilities.invokeLater(() -> new AboutBoxForm(null));
        StandInHardware.waitFor("About shown", () -> showing() != null);
        AboutBoxForm about = showing();

        List<JLabel> labels = UiTestSupport.find(about.getContentPane(), JLabel.class);
        // Joined with "|" so that a failed assertion prints every label text at once.
        String texts = labels.stream().map(JLabel::getText).collect(Collectors.joining("|"));
        assertTrue(texts, texts.contains(UniversalString.DEVICE_MANAGER_NAME.toString()));
        assertTrue(texts, texts.contains(AboutBoxForm.getVersion()));
        assertTrue(labels.stream().anyMatch(label -> label.getIcon() != null));

        JButton ok = UiTestSupport.find(about.getContentPane(), JButton.class).get(0);
        SwingUtilities.invokeAndWait(ok::doClick);
        StandInHardware.waitFor("About closed", () -> !about.isShowing());
    }
}
