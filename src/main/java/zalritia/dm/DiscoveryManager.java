/*
 * Counts the discoveries in progress and tells every registered listener as each one starts and
 * finishes. The counter changes before the listeners are called, so a listener that asks
 * isDiscovering already sees the new state.
 */
package zalritia.dm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells the discovery listeners when device discoveries start and finish.
 */
public class DiscoveryManager {
    private static final Logger logger = Logger.getLogger(DiscoveryManager.class.getName());
    /**
     * Copy-on-write lets the fire methods iterate while listeners are added from another thread.
     */
    private static final List<DiscoveryListener> listeners = new CopyOnWriteArrayList<DiscoveryListener>();
    /** The discoveries running now. */
    private static final AtomicInteger running = new AtomicInteger();

    private DiscoveryManager() {
    }

    public static void addDiscoveryListener(DiscoveryListener listener) {
        // Null and repeated listeners are ignored, so each listener hears every event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * True while a discovery runs.
     */
    public static boolean isDiscovering() {
        return running.get() > 0;
    }

    static void fireDiscoveryStarted() {
        running.incrementAndGet();
        for (DiscoveryListener listener : listeners) {
            // Each listener's failure is logged, and the remaining listeners are still told.
            try {
                listener.discoveryStarted();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Discovery listener failed", e);
            }
        }
    }

    static void fireDiscoveryFinished() {
        running.decrementAndGet();
        for (DiscoveryListener listener : listeners) {
            try {
                listener.discoveryFinished();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Discovery listener failed", e);
            }
        }
    }
}
