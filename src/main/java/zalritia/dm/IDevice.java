/*
 * The contract that discovery and the device classes share: identity, a connection, connect and
 * disconnect, and the lock, presenter and startup settings.
 */
package zalritia.dm;

import zalritia.dm.connections.IConnection;
import zalritia.dm.deviceapi.xml.DeviceType;

/**
 * A device known to the device manager.
 */
public interface IDevice {
    String getDisplayName();

    String getProductName();

    DeviceType getDeviceType();

    /**
     * The stored identity of the device: its DeviceType name and address, see InputDeviceListModel.
     */
    String getDeviceId();

    IConnection getConnection();

    boolean isConnected();

    boolean connect();

    void disconnect();

    boolean isLocked();

    boolean isPresenter();

    boolean connectOnStartup();

    void setConnectOnStartup(boolean connectOnStartup);
}
