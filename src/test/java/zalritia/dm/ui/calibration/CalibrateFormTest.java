/*
 * Drives a CalibrateForm for one whiteboard listed in a temporary hardware file, and checks the
 * result of a calibration. The first test feeds one pen report per target through the board's
 * input file, then checks the mapping stored on the board and written to the settings file. The
 * second test checks that Escape closes the form and keeps the earlier mapping. The third calls
 * computeMapping directly with exact, noisy and collinear points. setUp points both System
 * properties at a new temp folder before the device is added, so every test starts with one
 * attached board.
 */
package zalritia.dm.ui.calibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zalritia.dm.InputDevice;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;

/**
 * Calibrating a whiteboard, and the least-squares mapping.
 */
public class CalibrateFormTest {

    /**
     * Per-test temp folder holding devices.txt, the board's input file WB-1.in and the saved
     * .zalriTiaDevices.xml that the first test reads back.
     */
    private File dir;
    private InputDevice board;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("cal").toFile();
        // The user folder becomes the temp folder, so the saved settings checked in the first test
        // are looked for in dir.
        System.setProperty("dm.user", dir.getPath() + File.separator);
        File devices = new File(dir, "devices.txt");
        // One USB line in the format type, address, name: device type WHITEBOARD_SINGLE, address
        // WB-1, name Board. It is written before addElement because the hardware list is read from
        // this file.
        Files.write(devices.toPath(), "USB WHITEBOARD_SINGLE WB-1 Board\n".getBytes("UTF-8"));
        System.setProperty("hardware.devices", devices.getPath());
        // The device id is the device type and the address joined by '@'; the cast relies on
        // addElement returning the InputDevice it created.
        board = (InputDevice) InputDeviceListModel.getInstance().addElement(ConnectionType.USB, "WHITEBOARD_SINGLE@WB-1");
    }

    @After
    public void tearDown() {
        // getInstance returns one shared model, so the board is disconnected and removed here;
        // otherwise it would still be in the model when later tests run.
        board.disconnect();
        InputDeviceListModel.getInstance().removeElement(board);
    }

    /**
     * Builds the form on the event thread and waits for it, so construction and any showing it
     * does are finished when this returns. A constructor exception comes back from get() as an
     * ExecutionException.
     */
    private static CalibrateForm open(InputDevice device) throws Exception {
        FutureTask<CalibrateForm> form = new FutureTask<CalibrateForm>(() -> new CalibrateForm(null, device));
        SwingUtilities.invokeAndWait(form);
        return form.get();
    }

    @Test
    public void testCalibrationStoresAndSavesTheMapping() throws Exception {
        CalibrateForm form = open(board);
        // The test never calls setVisible, so the constructor must show the form itself.
        assertTrue(form.isShowing());
        Point[] targets = form.getTargets();
        for (int i = 0; i < targets.length; i++) {
            // The board's pen report: raw = 20 * screen + 1000 across, 30 * screen + 500 down.
            int x = targets[i].x * 20 + 1000;
            // Example: target (100, 50) gives raw x = 100 * 20 + 1000 = 3000 and raw y = 50 * 30 +
            // 500 = 2000.
            int y = targets[i].y * 30 + 500;
            // Pen report: 01, flags 01 (tip down), then x and y as low byte and high byte. Raw x
            // 3000 = 0x0BB8 becomes "b8 0b", and raw y 2000 = 0x07D0 becomes "d0 07". x >> 8 fits
            // in one byte only while the raw value stays below 65536.
            String report = String.format("01 01 %02x %02x %02x %02x%n", x & 0xff, x >> 8, y & 0xff, y >> 8);
            Files.write(new File(dir, "WB-1.in").toPath(), report.getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            // Polls for up to 3 seconds, every 20 ms, until the form reads the report and moves
            // past target i.
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && form.getTargetIndex() == i; ) {
                Thread.sleep(20);
            }
            // Each report must move the form on by exactly one target.
            assertEquals(i + 1, form.getTargetIndex());
            // Waits longer than NEW_TOUCH_MILLIS so the next report counts as a new touch. The
            // second test shows that a point within the same touch does not advance.
            Thread.sleep(CalibrateForm.NEW_TOUCH_MILLIS + 50);
        }
        // An empty task on the event thread returns only after the tasks queued before it, so the
        // form's closing has been handled before the checks below.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(form.isDisplayable());
        // Inverting the pen report: screen x = (raw x - 1000) / 20 = 0.05 * raw x - 50, and screen
        // y = (raw y - 500) / 30 = raw y / 30 - 50 / 3. The x terms are m[0..2] and the y terms
        // are m[3..5]. The points are exact, so the tolerance is 1e-9.
        assertArrayEquals(new double[] {0.05, 0, -50, 0, 1 / 30.0, -50 / 3.0}, board.getCalibration(), 1e-9);
        String saved = new String(Files.readAllBytes(new File(dir, ".zalriTiaDevices.xml").toPath()), "UTF-8");
        // The file content is the assertion message, so a failure shows what was saved.
        assertTrue(saved, saved.contains("calibration"));
    }

    @Test
    public void testEscapeCancelsAndKeepsTheOldMapping() throws Exception {
        // Identity mapping; the test later checks that this same array object is still on the
        // board.
        double[] old = {1, 0, 0, 0, 1, 0};
        board.setCalibration(old);
        CalibrateForm form = open(board);
        SwingUtilities.invokeAndWait(() -> {
            // A second point of the same touch does not move on to the next target.
            form.takeRawPoint(new Point(10, 10), 1000);
            // This point comes half of NEW_TOUCH_MILLIS after the first one, so it belongs to the
            // same touch and the index stays at 1.
            form.takeRawPoint(new Point(500, 500), 1000 + CalibrateForm.NEW_TOUCH_MILLIS / 2);
            assertEquals(1, form.getTargetIndex());
            // The Escape key is sent as KEY_PRESSED straight to the form, inside the same
            // event-thread task.
            form.dispatchEvent(new KeyEvent(form, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        });
        assertFalse(form.isDisplayable());
        // assertSame, not only equal values: cancelling must leave the board's mapping array
        // untouched.
        assertSame(old, board.getCalibration());
        // No device: nothing is shown.
        assertFalse(open(null).isShowing());
    }

    @Test
    public void testLeastSquaresMapping() {
        // Exact affine points (with a shear) give the mapping back; one point off by 4 spreads
        // the error, the offsets summing to zero; points on one line cannot be fitted.
        Point[] screen = {new Point(100, 100), new Point(900, 100), new Point(900, 700), new Point(100, 700)};
        Point[] raw = new Point[4];
        for (int i = 0; i < 4; i++) {
            // The screen points are mapped with a shear: raw x = 2 * sx + sy and raw y = 3 * sy +
            // 40. For example, (900, 700) becomes (2500, 2140), and the inverse is sy = (ry - 40)
            // / 3, sx = (rx - sy) / 2.
            raw[i] = new Point(screen[i].x * 2 + screen[i].y, screen[i].y * 3 + 40);
        }
        double[] m = CalibrateForm.computeMapping(raw, screen);
        for (int i = 0; i < 4; i++) {
            // The fitted mapping is applied as x = m[0..2] times (raw x, raw y, 1) and y = m[3..5]
            // times the same.
            assertEquals(screen[i].x, m[0] * raw[i].x + m[1] * raw[i].y + m[2], 1e-6);
            assertEquals(screen[i].y, m[3] * raw[i].x + m[4] * raw[i].y + m[5], 1e-6);
        }
        // Only the third point is moved, 4 to the right, so four points no longer fit one affine
        // map exactly.
        Point[] noisy = {new Point(100, 100), new Point(900, 100), new Point(904, 700), new Point(100, 700)};
        m = CalibrateForm.computeMapping(noisy, screen);
        double sum = 0;
        for (int i = 0; i < 4; i++) {
            double fitted = m[0] * noisy[i].x + m[1] * noisy[i].y + m[2];
            assertEquals(screen[i].x, fitted, 1.5);
            sum += fitted - screen[i].x;
        }
        // In a least-squares fit that has a constant term, the residuals sum to zero, because that
        // is the normal equation for the offset column. This holds even though no single point is
        // exact.
        assertEquals(0, sum, 1e-6);
        // Three raw points on one line make the fit's system singular, so the result is null
        // instead of a mapping.
        assertNull(CalibrateForm.computeMapping(new Point[] {new Point(1, 1), new Point(2, 2), new Point(3, 3)},
                new Point[] {new Point(0, 0), new Point(5, 0), new Point(0, 5)}));
    }
}
