/*
 * Runs a long task on a background thread and then calls back on the Swing event thread. A
 * subclass implements construct() for the work and may override finished() for the follow-up.
 * start() makes a new daemon thread that stores construct()'s result. Whether it succeeds or
 * fails, it queues finished() with invokeLater. get() joins that thread and returns the stored
 * result, so finished() can call get() without blocking for long.
 */
package zalritia.dm.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event thread.
 */
public abstract class SwingWorker {

    private static final Logger logger = Logger.getLogger(SwingWorker.class.getName());

    /**
     * Written by the worker thread and read by get() on any thread. It stays null until
     * construct() returns normally.
     */
    private volatile Object value;
    /**
     * Guarded by this. It is null until start(), and start() replaces it on every call.
     */
    private Thread thread;

    /**
     * The work, off the event thread; its result is what get() returns.
     */
    public abstract Object construct();

    /**
     * Runs on the event thread once construct() has returned.
     */
    public void finished() {
    }

    /**
     * The result of construct(), waiting for it if it still runs (null if it failed or the
     * wait was interrupted).
     */
    public Object get() {
        Thread worker;
        synchronized (this) {
            worker = thread;
        }
        // Before start() there is nothing to wait for, so get() returns null. On the worker thread
        // itself join would never return, so it is skipped there too.
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag, so the caller can still see that it was
                // interrupted.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return value;
    }

    public synchronized void start() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    value = construct();
                } catch (RuntimeException ex) {
                    // A failed task is only logged, and value keeps its old content (null on a
                    // first run).
                    logger.log(Level.SEVERE, "Background task failed", ex);
                } finally {
                    // In finally, so finished() runs on the event thread even when construct()
                    // threw.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        }, getClass().getName());
        // A daemon thread does not keep the JVM alive when the program exits.
        thread.setDaemon(true);
        thread.start();
    }
}
