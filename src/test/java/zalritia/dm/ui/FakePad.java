package zalritia.dm.ui;

import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.IConnection;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A storable pointer device for the tests of the list model and the window; it prints its
 * disconnects so that a test can watch a child process.
 */
@Root(name = "fakePad")
public class FakePad implements IPointerDevice {

    @Attribute
    private String deviceId;
    @Attribute
    private boolean locked;
    @Attribute
    private boolean presenter;
    @Attribute
    private boolean connectOnStartup;
    private boolean connected;

    public FakePad() {
    }

    public FakePad(String deviceId, boolean connected) {
        this.deviceId = deviceId;
        this.connected = connected;
    }

    public String getDisplayName() {
        return "Fake " + deviceId;
    }

    public String getProductName() {
        return getDeviceType().getProductName();
    }

    public DeviceType getDeviceType() {
        return DeviceType.valueOf(deviceId.substring(0, deviceId.indexOf('@')));
    }

    public String getDeviceId() {
        return deviceId;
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
        System.out.println("DISCONNECTED " + deviceId);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean connectOnStartup() {
        return connectOnStartup;
    }

    public void setConnectOnStartup(boolean connectOnStartup) {
        this.connectOnStartup = connectOnStartup;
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
}
