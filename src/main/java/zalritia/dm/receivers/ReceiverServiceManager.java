/*
 * Holds one shared flag, set from outside, that says whether a class session is running. The
 * eagerly built static instance and the volatile field let any thread read the latest value
 * without locking.
 */
package zalritia.dm.receivers;

/**
 * The clicker class sessions run through the receivers. This program starts none; a session
 * started elsewhere is told here, and the receivers' properties are then off limits.
 */
public class ReceiverServiceManager {

    private static final ReceiverServiceManager instance = new ReceiverServiceManager();

    private volatile boolean classRunning;

    private ReceiverServiceManager() {
    }

    public static ReceiverServiceManager getInstance() {
        return instance;
    }

    public boolean isClassRunning() {
        return classRunning;
    }

    public void setClassRunning(boolean classRunning) {
        this.classRunning = classRunning;
    }
}
