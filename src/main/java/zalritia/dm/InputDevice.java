/*
 * Links stored pointer settings to live input. A connect bumps a generation number and resends the
 * lock; discovery then starts one input thread per generation, and that thread turns each report
 * into pointer moves, button presses, commands or log lines. The lock, presenter and calibration
 * are stored with the device and read by the input thread without the device's monitor, hence
 * volatile. When the connection stops delivering, the thread of the current generation releases
 * the buttons and ends the connected state, while threads of older generations just stop. One
 * shared Robot drives the system pointer for all devices.
 */
package zalritia.dm;

import zalritia.dm.connections.IConnection;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.deviceapi.xml.DeviceManagerAPICommand;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.receivers.gen2.ByteUtil;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * A pointer device: pad, tablet, whiteboard, touchboard, iPanel or Mobi device. Its input thread
 * reads the device's reports:
 * <ul>
 * <li>pen report {@code 01 flags xLo xHi yLo yHi} (flags bit0 tip down, bit1 barrel button; raw
 * x, y 0..65535): moves the system pointer through the calibration, presses / releases the left
 * button on tip changes and the right one on barrel button changes, and makes the device the
 * active device; ignored while the device is locked, and given to the raw point consumer
 * instead while one is set;</li>
 * <li>key report {@code 02 commandId}: runs the WorkspaceCommand with that id;</li>
 * <li>Mobi key report {@code 03 code}: runs the DeviceManagerAPICommand of the code (1 next
 * report, 2 previous report, 3 next page, 4 previous page, 5 reset dirty, 6 heartbeat);</li>
 * <li>status report {@code 04 locked battery}: logged.</li>
 * </ul>
 * Every report from a Mobi device first makes it the current Mobi device of MobiKwikServiceManager.
 */
@Root(name = "inputDevice")
public class InputDevice extends AbstractDevice implements IPointerDevice {
    private static final Logger logger = Logger.getLogger(InputDevice.class.getName());

    public static final byte PEN_REPORT = 0x01;
    public static final byte KEY_REPORT = 0x02;
    public static final byte MOBI_KEY_REPORT = 0x03;
    private static final int TIP = 0x01;
    private static final int BARREL = 0x02;
    /**
     * The largest raw coordinate, since each raw axis takes 16 bits.
     */
    private static final double RAW_MAX = 65535.0;

    /**
     * The device that gave the last pen input, or null.
     */
    public static volatile IDevice activeDevice;

    private static Robot robot;
    /**
     * Once creating the Robot has failed, it is never tried again, and pointer moves and clicks
     * are skipped.
     */
    private static boolean robotFailed;

    @Attribute(name = "locked", required = false)
    private volatile boolean locked;
    @Attribute(name = "presenter", required = false)
    private volatile boolean presenter;
    /**
     * a..f of screenX = a*rawX + b*rawY + c, screenY = d*rawX + e*rawY + f; null scales the raw
     * range to the screen.
     */
    @ElementArray(name = "calibration", required = false)
    private volatile double[] calibration;

    private volatile Consumer<Point> rawPointConsumer;
    /** Counts connects, so an input thread of an earlier connection stops. */
    private volatile int generation;
    private Thread inputThread;
    /**
     * The generation that inputThread was started for.
     */
    private int inputGeneration;
    /** The pen flags last applied to the system pointer. */
    private int pressedFlags;

    public InputDevice() {
    }

    public InputDevice(ConnectionType connectionType, String deviceId, String name) {
        super(connectionType, deviceId, name);
    }

    @Override
    protected void connected() {
        // An input thread of the previous connection sees the new number at its next check and
        // ends without calling connectionLost.
        generation++;
        if (locked) {
            // A stored lock is sent again, because the device is told about it only while
            // connected.
            sendMessageToDevice(RFCommHIDMessageFactory.buildLockMessage());
        }
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * Locks or unlocks the device: a locked device's pen does not move the pointer. The device is
     * told, so it can show it.
     */
    @Override
    public void setLock(boolean locked) {
        this.locked = locked;
        // A device that is not connected only stores the lock, and connected() sends it at the
        // next connect. The event fires even when the value did not change.
        if (isConnected()) {
            sendMessageToDevice(locked ? RFCommHIDMessageFactory.buildLockMessage()
                    : RFCommHIDMessageFactory.buildUnlockMessage());
        }
        InputDeviceListModel.fireDeviceStateChanged(this, DeviceStateChange.LOCK_CHANGED);
    }

    @Override
    public boolean isPresenter() {
        return presenter;
    }

    /**
     * Sets or clears the presenter; a presenter is never locked, so setting it unlocks the device.
     */
    @Override
    public void setIsPresenter(boolean presenter) {
        boolean changed = this.presenter != presenter;
        this.presenter = presenter;
        // Unlocking first means listeners hear LOCK_CHANGED before PRESENTER_CHANGED; the
        // presenter event fires only when the value changes.
        if (presenter && locked) {
            setLock(false);
        }
        if (changed) {
            InputDeviceListModel.fireDeviceStateChanged(this, DeviceStateChange.PRESENTER_CHANGED);
        }
    }

    @Override
    public void beep() {
        sendMessageToDevice(RFCommHIDMessageFactory.buildBeepMessage());
    }

    /**
     * Writes the message to the device.
     *
     * @return false when the device is not connected or the write failed
     */
    @Override
    public boolean sendMessageToDevice(byte[] message) {
        IConnection connection = getConnection();
        // Short-circuit evaluation means a null message or a closed connection is never written.
        boolean sent = message != null && connection.isOpen() && connection.write(message);
        logger.fine((sent ? "Sent to " : "Not sent to ") + getDeviceId() + ": "
                + (message == null ? null : ByteUtil.toHexString(message, 0, message.length)));
        return sent;
    }

    /**
     * Starts the thread reading the reports of the connected device, unless it runs already.
     */
    @Override
    public synchronized void startProcessInputThread() {
        // A thread starts when none exists, when the last one has ended, or when it belongs to an
        // earlier connection. After a reconnect bumps generation from 1 to 2, the old thread may
        // still be alive, but inputGeneration 1 differs, so a new one starts and the old one quits
        // at its next check.
        if (!isConnected() || (inputThread != null && inputThread.isAlive() && inputGeneration == generation)) {
            return;
        }
        final int thisGeneration = generation;
        inputGeneration = thisGeneration;
        inputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processInput(thisGeneration);
            }
        }, "Input " + getDeviceId());
        inputThread.setDaemon(true);
        inputThread.start();
    }

    private void processInput(int thisGeneration) {
        IConnection connection = getConnection();
        // Ends when a newer connect changes generation or when the connection closes.
        while (thisGeneration == generation && connection.isOpen()) {
            byte[] report = connection.read(250);
            // Checked again after the read, so a report that arrives just after a reconnect is not
            // handled by the old thread.
            if (report != null && report.length > 0 && thisGeneration == generation) {
                try {
                    processReport(report);
                } catch (RuntimeException e) {
                    // A failing report is logged and reading goes on.
                    logger.log(Level.WARNING, "Report " + ByteUtil.toHexString(report, 0, report.length)
                            + " of " + getDeviceId() + " failed", e);
                }
            }
        }
        // Only the thread of the current connection releases held buttons and ends the connected
        // state; an older thread must not mark the newer connection lost.
        if (thisGeneration == generation) {
            applyButtons(0);
            connectionLost();
        }
    }

    /**
     * Acts on one report of the device (layouts in the class comment).
     */
    private void processReport(byte[] report) {
        DeviceType type = getDeviceType();
        if (type != null && type.isMobi()) {
            // Done before dispatch, for every report, including ones that are not handled.
            MobiKwikServiceManager.getInstance().setCurrentMobiDevice(this);
        }
        if (report[0] == PEN_REPORT && report.length >= 6) {
            // Coordinates are little-endian: 01 01 34 12 78 56 gives tip down, x 0x1234 = 4660 and
            // y 0x5678 = 22136. A pen report shorter than 6 bytes falls through to the not-handled
            // branch.
            processPen(report[1], (report[2] & 0xff) | (report[3] & 0xff) << 8, (report[4] & 0xff) | (report[5] & 0xff) << 8);
        } else if (report[0] == KEY_REPORT && report.length >= 2) {
            // & 0xff turns the signed byte into 0..255 before the command lookup.
            runCommand(WorkspaceCommand.getCommand(report[1] & 0xff), report);
        } else if (report[0] == MOBI_KEY_REPORT && report.length >= 2) {
            runCommand(getMobiCommand(report[1]), report);
        } else if (report[0] == RFCommHIDMessageFactory.STATUS_REPORT_ID && report.length >= 3) {
            logger.info("Status of " + getDeviceId() + ": locked " + (report[1] != 0) + ", battery " + (report[2] & 0xff) + "%");
        } else {
            logger.fine("Report not handled: " + ByteUtil.toHexString(report, 0, report.length));
        }
    }

    private static IDeviceCommand getMobiCommand(byte code) {
        switch (code) {
            case 1:
                return DeviceManagerAPICommand.nextMobiReportCommand;
            case 2:
                return DeviceManagerAPICommand.previousMobiReportCommand;
            case 3:
                return DeviceManagerAPICommand.nextMobiPageCommand;
            case 4:
                return DeviceManagerAPICommand.previousMobiPageCommand;
            case 5:
                return DeviceManagerAPICommand.resetDirtyCommand;
            case 6:
                return DeviceManagerAPICommand.deviceHeartbeatCommand;
            // Any other code gives null, which runCommand logs.
            default:
                return null;
        }
    }

    private void runCommand(IDeviceCommand command, byte[] report) {
        if (command == null) {
            logger.info("No command for report " + ByteUtil.toHexString(report, 0, report.length) + " of " + getDeviceId());
        } else {
            logger.fine(getDeviceId() + " runs " + command.getActionString());
            command.execute(this);
        }
    }

    private void processPen(int flags, int rawX, int rawY) {
        Consumer<Point> consumer = rawPointConsumer;
        if (consumer != null) {
            // Buttons are released first so no press stays held while points are collected, and
            // only tip-down points are passed on. A raw point consumer takes priority over the
            // lock.
            applyButtons(0);
            if ((flags & TIP) != 0) {
                consumer.accept(new Point(rawX, rawY));
            }
            return;
        }
        if (locked) {
            // A locked device releases any held button and leaves the pointer where it is.
            applyButtons(0);
            return;
        }
        Robot pointer = getRobot();
        if (pointer != null) {
            Point screen = toScreen(rawX, rawY);
            // The pointer moves before the buttons change, so a press lands at the new position.
            pointer.mouseMove(screen.x, screen.y);
        }
        // flags arrives as a sign-extended byte; masking keeps only the tip and barrel bits.
        applyButtons(flags & (TIP | BARREL));
        if (activeDevice != this) {
            activeDevice = this;
            DeviceType type = getDeviceType();
            // Touchboards are reported as TOUCH and every other type as PEN; the event fires only
            // when a different device was active before.
            InputDeviceListModel.fireActiveDevice(this, type != null && type.isTouchboard() ? TabletTransducer.TOUCH : TabletTransducer.PEN);
        }
    }

    /**
     * Presses and releases the pointer's buttons so they match the flags (tip: left, barrel: right).
     */
    private synchronized void applyButtons(int flags) {
        Robot pointer = getRobot();
        // XOR keeps the bits that differ. Tip held (01) followed by barrel only (02) gives 03, so
        // the left button is released and the right one pressed.
        int changed = flags ^ pressedFlags;
        if (pointer != null && changed != 0) {
            for (int bit : new int[] {TIP, BARREL}) {
                if ((changed & bit) != 0) {
                    int mask = bit == TIP ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
                    if ((flags & bit) != 0) {
                        pointer.mousePress(mask);
                    } else {
                        pointer.mouseRelease(mask);
                    }
                }
            }
        }
        pressedFlags = flags;
    }

    /**
     * The screen point of a raw point, through the calibration, kept on the screen.
     */
    private Point toScreen(int rawX, int rawY) {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds();
        double[] c = calibration;
        double x;
        double y;
        // A stored calibration of any other length is ignored, and the default scaling is used.
        if (c != null && c.length == 6) {
            // The coefficients give absolute screen coordinates, not ones relative to the screen's
            // origin.
            x = c[0] * rawX + c[1] * rawY + c[2];
            y = c[3] * rawX + c[4] * rawY + c[5];
        } else {
            // By default, raw 0..65535 spans the screen's pixels. On a 1920-wide screen at x 0,
            // raw 65535 gives 1919, and raw 32768 gives about 959.5, which rounds to 960.
            x = screen.x + rawX * (screen.width - 1) / RAW_MAX;
            y = screen.y + rawY * (screen.height - 1) / RAW_MAX;
        }
        // Clamped to the default screen's bounds, so a calibration that points off the screen
        // stops at its edge.
        return new Point((int) Math.max(screen.x, Math.min(screen.x + screen.width - 1, Math.round(x))),
                (int) Math.max(screen.y, Math.min(screen.y + screen.height - 1, Math.round(y))));
    }

    /**
     * Static and synchronized, so all input threads share one Robot, made at most once.
     */
    private static synchronized Robot getRobot() {
        if (robot == null && !robotFailed) {
            try {
                robot = new Robot();
            } catch (AWTException | RuntimeException e) {
                robotFailed = true;
                logger.warning("The system pointer cannot be driven: " + e);
            }
        }
        return robot;
    }

    /**
     * While not null, each pen-down raw point goes to the consumer and the pointer is not moved
     * (calibration).
     */
    public void setRawPointConsumer(Consumer<Point> consumer) {
        this.rawPointConsumer = consumer;
    }

    /**
     * @param mapping the six coefficients a..f (see the field), or null for the default; kept, not
     *            copied
     */
    public void setCalibration(double[] mapping) {
        if (mapping != null && mapping.length != 6) {
            // Rejected here, unlike a stored array of the wrong length, which toScreen ignores.
            throw new IllegalArgumentException("A calibration has 6 coefficients, not " + mapping.length);
        }
        calibration = mapping;
    }

    public double[] getCalibration() {
        // The live array is returned, so changes made to it reach toScreen.
        return calibration;
    }
}
