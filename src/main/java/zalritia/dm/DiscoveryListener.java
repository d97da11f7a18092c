/*
 * Called on whichever thread runs the discovery, not necessarily the Swing thread.
 */
package zalritia.dm;

/**
 * Told when a device discovery starts and when it ends.
 */
public interface DiscoveryListener {
    void discoveryStarted();

    void discoveryFinished();
}
