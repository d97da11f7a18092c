/*
 * Sends 65-byte directive reports to a clicker receiver and picks out the reply whose byte 2
 * echoes the directive's command byte. sendDirective is synchronized, so one directive and its
 * acknowledgement finish before another caller writes; otherwise one caller could take another
 * caller's reply as its own. Short directives are padded with zeros and written once. Reads then
 * repeat until the deadline, and any report that is not the matching acknowledgement is logged and
 * dropped.
 */
package zalritia.dm.receivers;

import zalritia.dm.AbstractDevice;
import zalritia.dm.connections.IConnection;
import zalritia.dm.receivers.gen2.ByteUtil;
import zalritia.dm.receivers.gen3.Gen3Directives;
import zalritia.dm.types.ConnectionType;

import java.util.Arrays;
import java.util.logging.Logger;

import org.simpleframework.xml.Root;

/**
 * A clicker receiver (RF stick, wedge and the other receivers; Gen3 and Gen2 HID receivers have
 * their own subclasses). Directives are 65-byte reports; the receiver answers each with an
 * acknowledgement {@code [1] = 0x90, [2] = the command byte, [3] = status}.
 */
@Root(name = "srsDevice")
public class SrsDevice extends AbstractDevice implements ISrsDevice {
    private static final Logger logger = Logger.getLogger(SrsDevice.class.getName());

    /**
     * Shorter directives are zero-padded up to this length; longer ones are written unchanged.
     */
    public static final int DIRECTIVE_LENGTH = 65;
    /** How long sendDirective waits for the acknowledgement. */
    public static final int ACKNOWLEDGE_TIMEOUT_MILLIS = 3000;

    public SrsDevice() {
    }

    public SrsDevice(ConnectionType connectionType, String deviceId, String name) {
        super(connectionType, deviceId, name);
    }

    /**
     * Writes the directive (padded to 65 bytes) and waits for its acknowledgement; other reports
     * that come meanwhile are skipped.
     *
     * @return the acknowledgement, or null when the receiver is not connected or none came in time
     */
    @Override
    public synchronized byte[] sendDirective(byte[] directive) {
        IConnection connection = getConnection();
        // At least two bytes are needed because byte 1 is the command byte that the
        // acknowledgement must echo.
        if (directive == null || directive.length < 2 || !connection.isOpen()) {
            return null;
        }
        // Arrays.copyOf fills the tail with 0, so a 3-byte directive is sent as those 3 bytes plus
        // 62 zero bytes; a directive of 65 or more bytes is sent as given.
        byte[] report = directive.length < DIRECTIVE_LENGTH ? Arrays.copyOf(directive, DIRECTIVE_LENGTH) : directive;
        if (!connection.write(report)) {
            return null;
        }
        // The deadline is fixed once, so skipped reports use up the same 3000 ms instead of
        // restarting it. Each read gets only the time left, e.g. 1200 ms after 1800 ms of skipped
        // traffic.
        long end = System.currentTimeMillis() + ACKNOWLEDGE_TIMEOUT_MILLIS;
        for (long left = ACKNOWLEDGE_TIMEOUT_MILLIS; left > 0; left = end - System.currentTimeMillis()) {
            byte[] answer = connection.read((int) left);
            // The length check makes sure the status at index 3 exists before the reply is
            // returned.
            if (answer != null && answer.length > 3 && answer[1] == Gen3Directives.ACKNOWLEDGE_DIRECTIVE
                    && answer[2] == report[1]) {
                return answer;
            }
            if (answer != null) {
                logger.fine("Skipped while waiting for an acknowledgement: " + ByteUtil.toHexString(answer, 0, answer.length));
            }
        }
        logger.warning("No acknowledgement of directive " + ByteUtil.toHexString(report, 0, 2) + " from " + getDeviceId());
        return null;
    }
}
