/*
 * Calibrates a pointer device with a borderless, always-on-top window that covers the owner's
 * screen. The device's raw-point consumer timestamps each pen point and queues it to the event
 * thread. There takeRawPoint keeps the first point of each touch, pairs it with the current
 * target, and advances targetIndex, which the paint code reads to draw the next target. After the
 * fourth point, computeMapping fits the affine mapping. Success stores it and saves the device
 * list. Points on one line restart at the first target. Both completion and Escape detach the
 * consumer and dispose the window.
 */
package zalritia.dm.ui.calibration;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import zalritia.dm.IPointerDevice;
import zalritia.dm.InputDevice;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.languages.DmResourceBundle;

/**
 * Calibrates a whiteboard or touchboard: a full-screen window shows four targets near the
 * corners in turn; the device's raw pen point at each target is taken, the affine mapping from raw
 * to screen points is fitted by least squares and stored on the device, and the devices are
 * saved. Escape cancels and leaves the old mapping.
 */
public class CalibrateForm extends JDialog {

    private static final Logger logger = Logger.getLogger(CalibrateForm.class.getName());

    /**
     * A pen point that comes later than this after the previous one starts a new touch.
     */
    static final long NEW_TOUCH_MILLIS = 200;

    /**
     * Radius in pixels of the target circle. The cross lines reach twice as far.
     */
    private static final int TARGET_RADIUS = 20;

    private final InputDevice device;
    private final Point[] targets;
    /**
     * The screen bounds in desktop coordinates. The window covers exactly this area, and painting
     * subtracts its origin to get window coordinates.
     */
    private Rectangle screen;
    /**
     * Parallel to targets: rawPoints[i] is the pen reading taken while targets[i] was shown.
     */
    private final Point[] rawPoints;
    private int targetIndex;
    /**
     * Starts at 0, so the very first pen point always counts as a new touch.
     */
    private long lastRawPointTime;
    /**
     * Set by close(), so points already queued to the event thread are then ignored.
     */
    private boolean finished;

    /**
     * Shows the calibration window for the device; a null device (or one that is not connected)
     * shows nothing and is logged.
     */
    public CalibrateForm(Frame owner, IPointerDevice pointerDevice) {
        super(owner);
        // A null device also fails the instanceof test and lands here.
        if (!(pointerDevice instanceof InputDevice) || !pointerDevice.isConnected()) {
            logger.warning("Nothing to calibrate: " + (pointerDevice == null ? "no device" : pointerDevice.getDeviceId() + " not connected"));
            device = null;
            targets = new Point[0];
            rawPoints = new Point[0];
            // Disposed before it was ever shown. The empty arrays keep the final fields assigned
            // on this path.
            dispose();
            return;
        }
        device = (InputDevice) pointerDevice;
        setTitle(DmResourceBundle.getString("CALIBRATE_MENU_ITEM"));
        setUndecorated(true);
        setAlwaysOnTop(true);
        // The close box does nothing. Only Escape or a completed calibration closes the window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Uses the owner's screen so the targets appear where the main window is. Without an owner
        // it uses the default screen.
        GraphicsConfiguration gc = owner != null ? owner.getGraphicsConfiguration()
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        screen = gc.getBounds();
        setBounds(screen);
        targets = targetsFor(screen);
        rawPoints = new Point[targets.length];

        setContentPane(new TargetPanel());
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancel();
                }
            }
        });

        logger.info("Calibrating " + device.getDeviceId());
        // The time is taken when the point arrives, not when the event thread gets to it. Queueing
        // delays therefore cannot merge or split touches. Handing over with invokeLater keeps
        // targetIndex and rawPoints on the event thread that paints them.
        device.setRawPointConsumer(raw -> {
            long time = System.currentTimeMillis();
            SwingUtilities.invokeLater(() -> takeRawPoint(raw, time));
        });
        // The dialog is not modal, so the constructor returns while calibration goes on.
        setVisible(true);
        toFront();
        // Focus is needed for the Escape key listener to receive key events.
        requestFocus();
    }

    /**
     * The targets in screen coordinates, in the order they are shown: near the top left, top
     * right, bottom right and bottom left corners.
     */
    static Point[] targetsFor(Rectangle screen) {
        // Integer eighths of the screen. On a 1920 by 1080 screen at 0,0 this gives left 240,
        // right 1680, top 135 and bottom 945.
        int left = screen.x + screen.width / 8;
        int right = screen.x + screen.width * 7 / 8;
        int top = screen.y + screen.height / 8;
        int bottom = screen.y + screen.height * 7 / 8;
        // The order matters, because rawPoints is filled in this same index order.
        return new Point[] {new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
    }

    /**
     * The index of the target shown now (on the event thread).
     */
    int getTargetIndex() {
        return targetIndex;
    }

    Point[] getTargets() {
        return targets.clone();
    }

    /**
     * Takes the first point of each touch (a point that came at that time) for the current
     * target; on the last target the mapping is fitted and stored.
     */
    void takeRawPoint(Point raw, long time) {
        // The time is updated even for ignored points, so a continuous stroke stays one touch
        // however long it lasts.
        boolean newTouch = time - lastRawPointTime > NEW_TOUCH_MILLIS;
        lastRawPointTime = time;
        if (finished || !newTouch) {
            return;
        }
        logger.fine("Calibration point " + (targetIndex + 1) + ": raw " + raw.x + "," + raw.y);
        // Copies the point, so the device can reuse its Point object. The index then moves to the
        // next target.
        rawPoints[targetIndex++] = new Point(raw);
        if (targetIndex < targets.length) {
            repaint();
            return;
        }
        // Only reached once all four raw points are filled.
        double[] mapping = computeMapping(rawPoints, targets);
        if (mapping == null) {
            logger.warning("Calibration points do not span the screen; starting again");
            // A restart overwrites the old raw points one by one as new touches come in.
            targetIndex = 0;
            repaint();
            return;
        }
        logger.info("Calibration of " + device.getDeviceId() + ": " + Arrays.toString(mapping));
        device.setCalibration(mapping);
        // Saved only after the device holds the new mapping.
        InputDeviceListModel.getInstance().saveDevices();
        close();
    }

    /**
     * Closes the window and leaves the old mapping.
     */
    void cancel() {
        logger.info("Calibration cancelled");
        close();
    }

    private void close() {
        // The flag is set before the consumer is detached, so points still in the event queue are
        // dropped.
        finished = true;
        device.setRawPointConsumer(null);
        dispose();
    }

    /**
     * The least-squares affine mapping from the raw points to the screen points: six coefficients
     * a..f with screenX = a*rawX + b*rawY + c and screenY = d*rawX + e*rawY + f; null when the raw
     * points lie on one line (or there are fewer than three).
     */
    public static double[] computeMapping(Point[] raw, Point[] screen) {
        // Fewer than three points cannot fix six coefficients, and the arrays must pair up one to
        // one.
        if (raw.length < 3 || raw.length != screen.length) {
            return null;
        }
        // Normal equations (A^T A) p = A^T s, with the rows of A being (rawX, rawY, 1).
        double[][] ata = new double[3][3];
        double[] atx = new double[3];
        double[] aty = new double[3];
        // Sums the products of each row (rawX, rawY, 1) with itself and with the screen
        // coordinates. One 3 by 3 matrix serves both the x and the y fit.
        for (int i = 0; i < raw.length; i++) {
            double[] row = {raw[i].x, raw[i].y, 1};
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    ata[r][c] += row[r] * row[c];
                }
                atx[r] += row[r] * screen[i].x;
                aty[r] += row[r] * screen[i].y;
            }
        }
        double det = det(ata);
        // Relative to the diagonal product, the determinant of A^T A lies between 0 and 1.
        if (Math.abs(det) <= 1e-9 * ata[0][0] * ata[1][1] * ata[2][2]) {
            return null;
        }
        // For example, raw corners (0,0), (10,0), (10,10) and (0,10) with screen points at twice
        // those values give x = [2, 0, 0] and y = [0, 2, 0].
        double[] x = solve(ata, atx, det);
        double[] y = solve(ata, aty, det);
        // Order a, b, c for screen x followed by d, e, f for screen y, as setCalibration receives
        // it.
        return new double[] {x[0], x[1], x[2], y[0], y[1], y[2]};
    }

    private static double det(double[][] m) {
        // Cofactor expansion along the first row.
        return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
                - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
                + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
    }

    /**
     * Cramer's rule.
     */
    private static double[] solve(double[][] m, double[] b, double det) {
        // Each unknown is the determinant of m with that column replaced by b, divided by m's own
        // determinant. The caller has already checked that this determinant is not near zero.
        double[] result = new double[3];
        for (int col = 0; col < 3; col++) {
            double[][] mc = new double[3][];
            for (int r = 0; r < 3; r++) {
                // Rows are cloned so the shared matrix is not changed between columns or between
                // the x and y solves.
                mc[r] = m[r].clone();
                mc[r][col] = b[r];
            }
            result[col] = det(mc) / det;
        }
        return result;
    }

    /**
     * Draws the current target and the instructions.
     */
    private class TargetPanel extends JComponent {
        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics;
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            // Clears the whole window, so the previous target disappears on every repaint.
            g.fillRect(0, 0, getWidth(), getHeight());
            // After the last point targetIndex equals the length. Only the text is drawn until the
            // window closes.
            if (targetIndex < targets.length) {
                // Targets are in desktop coordinates, and the window's origin is screen.x,
                // screen.y.
                Point target = new Point(targets[targetIndex].x - screen.x, targets[targetIndex].y - screen.y);
                g.setColor(Color.RED);
                g.setStroke(new BasicStroke(3));
                g.drawOval(target.x - TARGET_RADIUS, target.y - TARGET_RADIUS, 2 * TARGET_RADIUS, 2 * TARGET_RADIUS);
                g.drawLine(target.x - 2 * TARGET_RADIUS, target.y, target.x + 2 * TARGET_RADIUS, target.y);
                g.drawLine(target.x, target.y - 2 * TARGET_RADIUS, target.x, target.y + 2 * TARGET_RADIUS);
            }
            g.setColor(Color.DARK_GRAY);
            Font font = DmResourceBundle.getLocaleBasedFontUIResource(20, Font.PLAIN);
            g.setFont(font);
            FontMetrics metrics = g.getFontMetrics();
            String[] lines = {
                DmResourceBundle.getString("CALIBRATE_INSTRUCTIONS"),
                (Math.min(targetIndex + 1, targets.length)) + " / " + targets.length
            };
            // The first line starts one line height above the middle. Lines are 1.5 line heights
            // apart and each is centred horizontally.
            int y = getHeight() / 2 - metrics.getHeight();
            for (String line : lines) {
                g.drawString(line, (getWidth() - metrics.stringWidth(line)) / 2, y);
                y += metrics.getHeight() * 3 / 2;
            }
        }
    }
}
