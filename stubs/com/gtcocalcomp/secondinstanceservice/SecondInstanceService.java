/*
 * Stand-in for the outside single-instance library (com.gtcocalcomp.secondinstanceservice), which
 * cannot be had here.
 *
 * The first process to call getInstance() listens on a loopback port (System property
 * "dm.secondinstance.port", default 47203; 0 picks a free port, see getPort()). A later process
 * finds the port taken, connects, sends "SECOND_INSTANCE", waits for "OK" and reports
 * isSecondInstance(); the first process tells its listeners on the event thread.
 */
package com.gtcocalcomp.secondinstanceservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Tells the first running copy of a program when it is launched again.
 */
public class SecondInstanceService {

    private static final Logger logger = Logger.getLogger(SecondInstanceService.class.getName());
    public static final String PORT_PROPERTY = "dm.secondinstance.port";
    public static final int DEFAULT_PORT = 47203;
    private static final String HELLO = "SECOND_INSTANCE";
    private static final String ANSWER = "OK";
    private static final int TIMEOUT_MILLIS = 3000;

    private static SecondInstanceService instance;

    private final List<SecondInstanceListener> listeners = new CopyOnWriteArrayList<SecondInstanceListener>();
    private ServerSocket serverSocket;
    private boolean secondInstance;
    private int port;

    private SecondInstanceService() {
        port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        try {
            serverSocket = new ServerSocket();
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            port = serverSocket.getLocalPort();
            Thread listener = new Thread(this::listen, "SecondInstanceService");
            listener.setDaemon(true);
            listener.start();
        } catch (BindException ex) {
            secondInstance = tellFirstInstance();
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Single-instance check unavailable on port " + port, ex);
        }
    }

    public static synchronized SecondInstanceService getInstance() {
        if (instance == null) {
            instance = new SecondInstanceService();
        }
        return instance;
    }

    /**
     * True when another copy of the program already ran here and has been told of this launch.
     */
    public boolean isSecondInstance() {
        return secondInstance;
    }

    /**
     * The loopback port the first copy listens on.
     */
    public int getPort() {
        return port;
    }

    public void addSecondInstanceListener(SecondInstanceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSecondInstanceListener(SecondInstanceListener listener) {
        listeners.remove(listener);
    }

    private boolean tellFirstInstance() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            out.println(HELLO);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            return ANSWER.equals(in.readLine());
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Port " + port + " is taken by something else", ex);
            return false;
        }
    }

    private void listen() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(TIMEOUT_MILLIS);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                if (HELLO.equals(in.readLine())) {
                    new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println(ANSWER);
                    logger.info("Second launch detected");
                    SwingUtilities.invokeLater(this::fireSecondInstance);
                }
            } catch (IOException ex) {
                logger.log(Level.FINE, "Second-instance connection failed", ex);
            }
        }
    }

    private void fireSecondInstance() {
        SecondInstanceEvent event = new SecondInstanceEvent(this);
        for (SecondInstanceListener listener : listeners) {
            try {
                listener.secondInstanceAction(event);
            } catch (RuntimeException ex) {
                logger.log(Level.WARNING, "Second-instance listener failed", ex);
            }
        }
    }
}
