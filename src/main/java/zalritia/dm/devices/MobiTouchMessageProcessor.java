/*
 * A static-only helper that checks the device, logs the bytes as hex at fine level, and hands them
 * to the device, returning the device's own result.
 */
package zalritia.dm.devices;

import zalritia.dm.IPointerDevice;
import zalritia.dm.receivers.gen2.ByteUtil;

import java.util.logging.Logger;

/**
 * Sends messages built by RFCommHIDMessageFactory to a MobiTouch.
 */
public class MobiTouchMessageProcessor {
    private static final Logger logger = Logger.getLogger(MobiTouchMessageProcessor.class.getName());

    private MobiTouchMessageProcessor() {
    }

    /**
     * Writes the message to the device.
     *
     * @return false when the device is not connected or the write failed
     */
    public static boolean sendMessageToDevice(IPointerDevice device, byte[] message) {
        // A null device or null message is handled like a disconnected device: it is logged as a
        // warning and nothing is sent.
        if (device == null || message == null || !device.isConnected()) {
            logger.warning("Not sent, device not connected: " + device);
            return false;
        }
        // The hex dump reads the whole array, which the null check above makes possible.
        logger.fine("To " + device.getDeviceId() + ": " + ByteUtil.toHexString(message, 0, message.length));
        return device.sendMessageToDevice(message);
    }
}
