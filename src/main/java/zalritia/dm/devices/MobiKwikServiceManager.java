/*
 * A process-wide singleton that owns one loopback server for the client connection and sends it
 * length-framed XML messages. start opens the server, and isConnected reports whether a client is
 * attached. It also remembers the Mobi device that last reported input, which other code reads
 * back through getCurrentMobiDevice.
 */
package zalritia.dm.devices;

import zalritia.dm.IDevice;
import zalritia.dm.applications.LoopbackServer;
import zalritia.dm.deviceapi.xml.DMSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * The local server the MobiKwik client connects to (loopback, port setting dm.mobikwik.port).
 * Each message goes as its XML (DMSerializer) in UTF-8, framed by a 4-byte big-endian length of
 * the XML bytes. Also holds the Mobi device that last gave input.
 */
public class MobiKwikServiceManager {
    private static final Logger logger = Logger.getLogger(MobiKwikServiceManager.class.getName());
    private static final MobiKwikServiceManager INSTANCE = new MobiKwikServiceManager();
    private final LoopbackServer server = new LoopbackServer("MobiKwik", "dm.mobikwik.port");
    /**
     * Volatile, so a read on another thread sees the latest device written by setCurrentMobiDevice
     * without a lock.
     */
    private volatile IDevice currentMobiDevice;

    private MobiKwikServiceManager() {
    }

    public static MobiKwikServiceManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        server.start();
    }

    public boolean isConnected() {
        return server.isConnected();
    }

    /**
     * @throws IOException when the message cannot be written as XML, the client is not
     *                     connected or the write fails
     */
    public void sendMessageToClient(Object message) throws IOException {
        String xml;
        try {
            // A new serializer is made on each call, so calls share no serializer state. Any
            // failure is rethrown as an IOException that keeps the cause.
            xml = new DMSerializer().serialize(message);
        } catch (Exception e) {
            throw new IOException("Cannot write " + message + " as XML: " + e, e);
        }
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream(body.length + 4);
        DataOutputStream out = new DataOutputStream(frame);
        // Frame example: XML of 300 UTF-8 bytes goes out as 00 00 01 2C followed by those 300
        // bytes. The length counts bytes, not characters, so non-ASCII text makes it larger than
        // the string length.
        out.writeInt(body.length);
        out.write(body);
        server.send(frame.toByteArray());
        // Logged only after send returns, so a send that throws is never logged as sent.
        logger.fine("Sent to MobiKwik: " + xml);
    }

    public IDevice getCurrentMobiDevice() {
        return currentMobiDevice;
    }

    /**
     * Called on each input report of a Mobi device.
     */
    public void setCurrentMobiDevice(IDevice device) {
        currentMobiDevice = device;
    }
}
