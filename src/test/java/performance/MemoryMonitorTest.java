package performance;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Help > Memory monitor opens a window showing the used and total memory.
 */
public class MemoryMonitorTest {

    @Test
    public void showsUsedAndTotalMemory() throws Exception {
        MemoryMonitor.runMemoryMonitor();
        JFrame monitor = null;
        for (long end = System.currentTimeMillis() + 5000; monitor == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Frame frame : Frame.getFrames()) {
                if (MemoryMonitor.TITLE.equals(frame.getTitle()) && frame.isShowing()) {
                    monitor = (JFrame) frame;
                }
            }
        }
        assertTrue(monitor != null);
        JLabel label = (JLabel) monitor.getContentPane().getComponent(0);
        assertTrue(label.getText(), label.getText().matches("Used: \\d+ MB +Total: \\d+ MB.*"));
        Window window = monitor;
        SwingUtilities.invokeAndWait(window::dispose);
    }
}
