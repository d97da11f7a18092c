/*
 * Shows a busy state on a frame by swapping in a transparent glass pane with the working icon and
 * setting the wait cursor. Calls to startWait and stopWait are counted, so nested operations keep
 * the indicator up until the outermost one stops. The counter is not synchronized, which is why
 * the event-thread rule applies.
 */
package zalritia.dm.ui;

import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Cursor;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A busy indicator over a window: the window's glass pane shows the working animation and the
 * window shows the wait cursor. Starts and stops may nest; call them on the event thread.
 */
public class WorkingIndicator {

    private final JFrame frame;
    private final JPanel glassPane = new JPanel(new GridBagLayout());
    /**
     * The number of startWait calls not yet matched by stopWait. The indicator is visible exactly
     * while this is above zero.
     */
    private int waits;

    private WorkingIndicator(JFrame frame) {
        this.frame = frame;
        glassPane.setOpaque(false);
        glassPane.add(new JLabel(IconFactory.getImageIcon(IconFactory.System.WORKING)));
        glassPane.setVisible(false);
        // Replaces whatever glass pane the frame had before.
        frame.setGlassPane(glassPane);
    }

    public static WorkingIndicator newDefaultInstance(JFrame frame) {
        return new WorkingIndicator(frame);
    }

    public void startWait() {
        // Only the change from 0 to 1 shows the pane. For example, start, start, stop leaves it
        // busy with waits at 1.
        if (waits++ == 0) {
            glassPane.setVisible(true);
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void stopWait() {
        // An unmatched stopWait does nothing and never drives the count below zero. Only the
        // change from 1 to 0 hides the pane.
        if (waits > 0 && --waits == 0) {
            glassPane.setVisible(false);
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }
}
