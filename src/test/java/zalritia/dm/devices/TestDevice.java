package zalritia.dm.devices;

import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.IConnection;
import zalritia.dm.deviceapi.xml.DeviceType;

/**
 * A minimal pointer device for the command tests: its id follows the contract (type@address);
 * it reports the connected, locked and presenter state it is given and sends nothing.
 */
public class TestDevice implements IPointerDevice {
    private final DeviceType type;
    private final String address;
    public boolean connected;
    public volatile boolean locked;
    public boolean presenter;

    public TestDevice(DeviceType type, String address, boolean connected) {
        this.type = type;
        this.address = address;
        this.connected = connected;
    }

    public String getDisplayName() {
        return address;
    }

    public String getProductName() {
        return type.getProductName();
    }

    public DeviceType getDeviceType() {
        return type;
    }

    public String getDeviceId() {
        return type.name() + "@" + address;
    }

    public IConnection getConnection() {
        return null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean connect() {
        connected = true;
        return true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public void setIsPresenter(boolean presenter) {
        this.presenter = presenter;
    }

    public void beep() {
    }

    public void startProcessInputThread() {
    }

    public boolean sendMessageToDevice(byte[] message) {
        return true;
    }

    public boolean connectOnStartup() {
        return false;
    }

    public void setConnectOnStartup(boolean connectOnStartup) {
    }
}
