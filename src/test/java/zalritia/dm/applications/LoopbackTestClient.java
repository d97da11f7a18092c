/*
 * Connects a test socket to a loopback server on the port named by a setting and blocks until the
 * server's own connected flag agrees. usePort must run before the server starts so both sides use
 * the same port; close waits for the flag to drop so the next test does not meet the old
 * connection.
 */
package zalritia.dm.applications;

import static org.junit.Assert.assertTrue;

import zalritia.dm.DeviceManager;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * A test client of the loopback servers: picks a free port for the server's setting (unless set),
 * connects and waits until the server sees it.
 */
public class LoopbackTestClient implements Closeable {
    public final DataInputStream in;
    private final Socket socket;
    private final BooleanSupplier connected;

    public static void usePort(String portKey) throws IOException {
        if (System.getProperty(portKey) == null) {
            // Binding port 0 and closing again gives a port that was free at that moment; the
            // system property then stays set for the whole JVM.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty(portKey, String.valueOf(free.getLocalPort()));
            }
        }
    }

    public LoopbackTestClient(String portKey, BooleanSupplier connected) throws IOException {
        this.connected = connected;
        socket = new Socket(InetAddress.getLoopbackAddress(),
                Integer.parseInt(DeviceManager.getProperty(portKey)));
        // A read with no message throws SocketTimeoutException after five seconds instead of
        // blocking the test.
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        waitFor(connected, true);
    }

    public static void waitFor(BooleanSupplier condition, boolean value) {
        long end = System.currentTimeMillis() + 5000;
        while (condition.getAsBoolean() != value && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("waited for " + value, condition.getAsBoolean() == value);
    }

    @Override
    public void close() throws IOException {
        socket.close();
        waitFor(connected, false);
    }
}
