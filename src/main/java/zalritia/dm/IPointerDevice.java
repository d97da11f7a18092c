/*
 * Adds to a device what pen input needs: lock, presenter, beep, raw messages and the thread that
 * reads reports.
 */
package zalritia.dm;

/**
 * A device whose pen input drives the system pointer: pads, tablets, whiteboards, Mobi devices.
 */
public interface IPointerDevice extends IDevice {
    void setLock(boolean locked);

    void setIsPresenter(boolean presenter);

    void beep();

    void startProcessInputThread();

    boolean sendMessageToDevice(byte[] message);
}
