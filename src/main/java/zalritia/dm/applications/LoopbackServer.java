/*
 * Runs a single-client TCP server bound only to the loopback interface, with its port taken from a
 * DeviceManager setting. start opens the socket once and hands it to a daemon thread running
 * serve. serve accepts one client, publishes it in the volatile client field, drains its input
 * until the stream ends, then clears the field and accepts the next client. send and isConnected
 * read that field from other threads. send closes a socket whose write fails, which ends the serve
 * thread's read and frees the slot for a new client.
 */
package zalritia.dm.applications;

import zalritia.dm.DeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A server on the loopback address that one local client application at a time connects to.
 * A daemon thread accepts the client, then reads (and ignores) what it sends until it leaves,
 * and only then accepts the next one. Messages are written to the connected client.
 */
public class LoopbackServer {
    private static final Logger logger = Logger.getLogger(LoopbackServer.class.getName());
    private final String name;
    private final String portKey;
    /**
     * Null until a start succeeds. Non-null means started, which is what keeps start from opening
     * a second socket.
     */
    private ServerSocket serverSocket;
    /**
     * Written only by the serve thread and read by senders. It is volatile so a sender sees a new
     * client, or its removal, at once.
     */
    private volatile Socket client;

    /**
     * @param name    the client's name, for the log and the thread
     * @param portKey the setting (DeviceManager.getProperty) holding the port
     */
    public LoopbackServer(String name, String portKey) {
        this.name = name;
        this.portKey = portKey;
    }

    /**
     * Opens the server and starts its daemon thread. Does nothing when already started; logs and
     * returns when the port setting is missing or wrong or the port cannot be opened.
     */
    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        String value = DeviceManager.getProperty(portKey);
        try {
            // A missing setting becomes an empty string, so it falls into the
            // NumberFormatException branch along with the other bad values.
            int port = Integer.parseInt(value == null ? "" : value.trim());
            // A backlog of 1 fits serving one client at a time. Binding to the loopback address
            // keeps the port unreachable from other machines.
            serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        } catch (NumberFormatException e) {
            logger.severe(name + " server not started, bad setting " + portKey + "=" + value);
            return;
        } catch (IOException e) {
            logger.severe(name + " server not started on port " + value + ": " + e);
            return;
        }
        Thread thread = new Thread(this::serve, name + " server");
        thread.setDaemon(true);
        thread.start();
        logger.info(name + " server listening on " + serverSocket.getLocalSocketAddress());
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!serverSocket.isClosed()) {
            // try-with-resources closes the client socket once its input ends or fails, before the
            // loop accepts the next client.
            try (Socket socket = serverSocket.accept()) {
                client = socket;
                logger.info(name + " client connected from " + socket.getRemoteSocketAddress());
                InputStream in = socket.getInputStream();
                // This read is what detects a disconnect: it returns -1 at end of stream, or
                // throws once send has closed the socket.
                while (in.read(buffer) >= 0) {
                    // the client has nothing to tell; what it sends is dropped
                }
            } catch (IOException e) {
                logger.log(Level.FINE, name + " client connection ended", e);
            } finally {
                // Cleared in finally so that isConnected and send report no client even after a
                // connection that failed.
                client = null;
            }
            logger.info(name + " client disconnected");
        }
    }

    public boolean isConnected() {
        // Copied to a local so the null check and the isClosed call both see the same socket.
        Socket socket = client;
        return socket != null && !socket.isClosed();
    }

    /**
     * Writes the bytes to the connected client.
     *
     * @throws IOException when no client is connected or the write fails (the connection is then
     *                     closed, so the next client can connect)
     */
    public synchronized void send(byte[] bytes) throws IOException {
        // The method lock stops two callers' writes from interleaving their bytes on the one
        // stream.
        Socket socket = client;
        if (socket == null || socket.isClosed()) {
            throw new IOException(name + " client is not connected");
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
}
