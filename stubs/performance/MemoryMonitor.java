package performance;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * STAND-IN for the outside memory monitor library that the Help > Memory monitor menu item
 * starts. It opens a small window showing the used and total memory of this JVM, refreshed
 * every second by a Swing timer.
 */
public class MemoryMonitor {

    public static final String TITLE = "Memory Monitor";

    /**
     * Opens the monitor window (on the event thread); closing it stops its timer.
     */
    public static void runMemoryMonitor() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(MemoryMonitor::runMemoryMonitor);
            return;
        }
        final JFrame frame = new JFrame(TITLE);
        final JLabel label = new JLabel();
        label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        final JProgressBar bar = new JProgressBar();
        bar.setStringPainted(true);
        final Timer timer = new Timer(1000, e -> refresh(label, bar));
        refresh(label, bar);
        frame.getContentPane().add(label, BorderLayout.CENTER);
        frame.getContentPane().add(bar, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                timer.stop();
            }
        });
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        timer.start();
    }

    private static void refresh(JLabel label, JProgressBar bar) {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long used = total - runtime.freeMemory();
        label.setText("Used: " + mb(used) + " MB   Total: " + mb(total) + " MB   Max: " + mb(runtime.maxMemory()) + " MB");
        bar.setMaximum((int) mb(total));
        bar.setValue((int) mb(used));
        bar.setString(mb(used) + " / " + mb(total) + " MB");
    }

    private static long mb(long bytes) {
        return bytes / (1024 * 1024);
    }
}
