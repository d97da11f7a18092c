/*
 * Gives each device an identity, built either from a device id or from stored XML, and a
 * connection made from that identity on first use. A connect opens the connection under the
 * device's monitor, raises the online flag, runs the connected hook and then tells the listeners.
 * A disconnect, or a subclass noticing that input has ended, goes through connectionLost, whose
 * atomic flag sends at most one DISCONNECTED per connect. The connected state needs both the flag
 * and an open connection.
 */
package zalritia.dm;

import zalritia.dm.connections.HardwareConnection;
import zalritia.dm.connections.IConnection;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;

/**
 * What every device shares: its stored identity (Simple XML attributes), its connection and the
 * connect / disconnect rules. The state changes go to the listeners of InputDeviceListModel.
 */
public abstract class AbstractDevice implements IDevice {
    private static final Logger logger = Logger.getLogger(AbstractDevice.class.getName());

    @Attribute(name = "deviceId")
    private String deviceId;
    @Attribute(name = "name", required = false)
    private String name;
    @Attribute(name = "deviceType", required = false)
    private DeviceType deviceType;
    @Attribute(name = "connectionType", required = false)
    private ConnectionType connectionType;
    @Attribute(name = "connectOnStartup", required = false)
    private boolean connectOnStartup;

    /**
     * Made on the first getConnection call from connectionType and the address part of deviceId,
     * then kept for the device's life.
     */
    private IConnection connection;
    /**
     * Set while connected; cleared by whoever notices the end of the connection first, which
     * then tells the listeners.
     */
    private final AtomicBoolean online = new AtomicBoolean();

    protected AbstractDevice() {
    }

    /**
     * The device type is derived from the id, so the id must already have the DEVICETYPE@address
     * form to get a known type.
     */
    protected AbstractDevice(ConnectionType connectionType, String deviceId, String name) {
        this.connectionType = connectionType;
        this.deviceId = deviceId;
        this.deviceType = typeOf(deviceId);
        this.name = name;
    }

    /**
     * The DeviceType a device id names (the part before '@'); UNKNOWN when it names none.
     */
    public static DeviceType typeOf(String deviceId) {
        // Requiring '@' after the first character rules out an id such as "@COM3", which has no
        // type part, before valueOf is tried.
        if (deviceId != null && deviceId.indexOf('@') > 0) {
            try {
                // valueOf needs an exact constant name; any other prefix throws, and the method
                // falls through to UNKNOWN.
                return DeviceType.valueOf(deviceId.substring(0, deviceId.indexOf('@')));
            } catch (IllegalArgumentException e) {
                logger.fine("Unknown device type in " + deviceId);
            }
        }
        return DeviceType.UNKNOWN;
    }

    /**
     * The hardware address a device id names (the part after '@'; the whole id without '@').
     */
    public static String addressOf(String deviceId) {
        // deviceId must not be null. With no '@', indexOf gives -1 and the substring starts at 0,
        // so "COM3" stays "COM3", while "X@COM3" gives "COM3".
        return deviceId.substring(deviceId.indexOf('@') + 1);
    }

    @Override
    public String getDisplayName() {
        // A name made only of spaces counts as no name.
        return name != null && !name.trim().isEmpty() ? name : getProductName();
    }

    @Override
    public String getProductName() {
        return deviceType == null ? DeviceType.UNKNOWN.getProductName() : deviceType.getProductName();
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public synchronized IConnection getConnection() {
        if (connection == null) {
            // connectionType is optional in the stored form, so a device read from XML may pass
            // null here.
            connection = new HardwareConnection(connectionType, addressOf(deviceId));
        }
        return connection;
    }

    @Override
    public boolean isConnected() {
        // Both must hold: the flag alone can still be set after the connection closed but before
        // connectionLost ran, and an open connection alone does not count until connect has raised
        // the flag.
        return online.get() && getConnection().isOpen();
    }

    /**
     * Opens the connection and tells the listeners CONNECT_SUCCEEDED (or CONNECT_FAILED).
     *
     * @return true when the device is connected
     */
    @Override
    public boolean connect() {
        boolean opened;
        // The check and the open share the monitor, so two threads calling connect at once open
        // the connection only once.
        synchronized (this) {
            if (isConnected()) {
                return true;
            }
            opened = getConnection().open();
            if (opened) {
                // Set before connected() runs, so the hook, and any isConnected it calls, already
                // sees the device as online.
                online.set(true);
                connected();
            }
        }
        logger.info((opened ? "Connected: " : "Connect failed: ") + deviceId);
        // The log line and the event come after the monitor is released, so listeners run without
        // holding this device's lock. A device that was already connected returned earlier and
        // sends no event.
        InputDeviceListModel.fireDeviceStateChanged(this,
                opened ? DeviceStateChange.CONNECT_SUCCEEDED : DeviceStateChange.CONNECT_FAILED);
        return opened;
    }

    /**
     * Called once the connection is open, before the listeners hear of it.
     */
    protected void connected() {
    }

    @Override
    public void disconnect() {
        // Closing first means an input thread reading the connection sees it closed; whichever of
        // that thread or this call wins the flag in connectionLost sends the event.
        getConnection().close();
        connectionLost();
    }

    /**
     * Ends the connected state; the first call after a connect tells the listeners DISCONNECTED.
     */
    protected void connectionLost() {
        // getAndSet lets only the caller that finds the flag set send the event; a call on a
        // device never connected does nothing.
        if (online.getAndSet(false)) {
            logger.info("Disconnected: " + deviceId);
            InputDeviceListModel.fireDeviceStateChanged(this, DeviceStateChange.DISCONNECTED);
        }
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isPresenter() {
        return false;
    }

    @Override
    public boolean connectOnStartup() {
        return connectOnStartup;
    }

    @Override
    public void setConnectOnStartup(boolean connectOnStartup) {
        this.connectOnStartup = connectOnStartup;
    }

    @Override
    public String toString() {
        return getDisplayName() + " (" + deviceId + ")";
    }
}
