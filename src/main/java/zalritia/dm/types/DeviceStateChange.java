/*
 * Lists the kinds of device state change that are passed to listeners.
 */
package zalritia.dm.types;

/**
 * State changes a device reports to its listeners.
 */
public enum DeviceStateChange {
    CONNECT_SUCCEEDED, CONNECT_FAILED, DISCONNECTED, LOCK_CHANGED, PRESENTER_CHANGED
}
