/*
 * The shared Swing list model of devices, created lazily by getInstance from the stored devices.
 * Changes made from worker threads go through onEventThread. It runs the change at once on the
 * event thread, or waits for the event thread to run it, so callers get results synchronously.
 * Every add or remove is followed by saving the whole list. A static listener list receives device
 * state changes and the active device; a state change also redraws that device's row.
 */
package zalritia.dm.ui;

import zalritia.dm.AbstractDevice;
import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/**
 * The devices the window lists: loaded from and saved to the stored devices, changed on the event
 * thread. Also tells the registered device listeners of state changes and of the active device.
 */
public class InputDeviceListModel extends DefaultListModel<IDevice> {

    private static final Logger logger = Logger.getLogger(InputDeviceListModel.class.getName());
    /**
     * Copy-on-write so device threads can fire events while listeners are added; each loop sees a
     * snapshot of the list.
     */
    private static final List<IDeviceListener> listeners = new CopyOnWriteArrayList<IDeviceListener>();
    /**
     * Guarded by the class lock; set by the constructor, so the most recently built model is the
     * shared one.
     */
    private static InputDeviceListModel instance;

    /**
     * A model listing the given devices; it becomes the shared instance.
     */
    InputDeviceListModel(List<IDevice> devices) {
        for (IDevice device : devices) {
            // The base addElement is called directly, without hopping to the event thread or
            // saving, because no list view listens to a model still being built.
            super.addElement(device);
        }
        synchronized (InputDeviceListModel.class) {
            // Uses the class lock, the same lock as the static synchronized getInstance and the
            // read in fireDeviceStateChanged.
            instance = this;
        }
    }

    /**
     * The shared model, created on the first call with the stored devices.
     */
    public static synchronized InputDeviceListModel getInstance() {
        if (instance == null) {
            // The constructor stores itself in instance, so the new object is not kept here.
            new InputDeviceListModel(DeviceDMSerializer.load());
        }
        return instance;
    }

    public static void addDeviceListener(IDeviceListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Tells the listeners that a device changed state and redraws its cell.
     */
    public static void fireDeviceStateChanged(IDevice device, DeviceStateChange change) {
        // Each listener failure is logged so the remaining listeners are still told.
        for (IDeviceListener listener : listeners) {
            try {
                listener.handleDeviceStateChanged(device, change);
            } catch (RuntimeException ex) {
                logger.log(Level.WARNING, "Device listener failed", ex);
            }
        }
        final InputDeviceListModel model;
        synchronized (InputDeviceListModel.class) {
            // Read under the class lock because device threads call this method.
            model = instance;
        }
        if (model != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the task runs on the event thread, so a device
                    // removed in the meantime gets -1 and is skipped.
                    int index = model.indexOf(device);
                    if (index >= 0) {
                        model.fireContentsChanged(model, index, index);
                    }
                }
            });
        }
    }

    /**
     * Tells the listeners which device gave the last pen input.
     */
    public static void fireActiveDevice(IDevice device, TabletTransducer transducer) {
        for (IDeviceListener listener : listeners) {
            try {
                listener.activeDevice(device, transducer);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Device listener failed", ex);
            }
        }
    }

    /**
     * The listed device with that hardware address (or that device id), or null.
     */
    public IDevice getInputDevice(String address) {
        if (address == null) {
            return null;
        }
        for (IDevice device : getInputDeviceList()) {
            String id = device.getDeviceId();
            // Either the full device id or the address part that AbstractDevice.addressOf takes
            // from it matches.
            if (id != null && (id.equals(address) || AbstractDevice.addressOf(id).equals(address))) {
                return device;
            }
        }
        return null;
    }

    /**
     * Lists the device (unless listed already), connects it, starts the input of a pointer
     * device and saves the list. Returns the device, or null when it cannot be made.
     */
    public IDevice addElement(ConnectionType connectionType, String deviceId) {
        // An id that is already listed reuses that device, so adding it again only reconnects and
        // saves.
        IDevice device = getInputDevice(deviceId);
        if (device == null) {
            device = DeviceDiscoveryService.createDevice(connectionType, deviceId);
            if (device == null) {
                logger.warning("Cannot make a device for " + deviceId);
                return null;
            }
            final IDevice added = device;
            // Blocks until the event thread has listed the device; the contains check keeps one
            // object from being listed twice.
            onEventThread(new Runnable() {
                @Override
                public void run() {
                    if (!contains(added)) {
                        InputDeviceListModel.super.addElement(added);
                    }
                }
            });
            logger.info("Device added: " + deviceId);
        }
        // connect is called only on a device that is not yet connected, and the input thread
        // starts only when connect returned true for a pointer device.
        if (!device.isConnected() && device.connect() && device instanceof IPointerDevice) {
            ((IPointerDevice) device).startProcessInputThread();
        }
        // Saved whether the device was new or old and whether or not it connected.
        saveDevices();
        return device;
    }

    @Override
    public boolean removeElement(final Object device) {
        // The array carries the result out of the event-thread task; it stays false if the wait is
        // interrupted or the task throws.
        final boolean[] removed = new boolean[1];
        onEventThread(new Runnable() {
            @Override
            public void run() {
                removed[0] = InputDeviceListModel.super.removeElement(device);
            }
        });
        // Only an actual removal is logged and saved.
        if (removed[0]) {
            logger.info("Device removed: " + device);
            saveDevices();
        }
        return removed[0];
    }

    public List<IPointerDevice> getPointerDeviceList() {
        List<IPointerDevice> pointerDevices = new ArrayList<IPointerDevice>();
        for (IDevice device : getInputDeviceList()) {
            if (device instanceof IPointerDevice) {
                pointerDevices.add((IPointerDevice) device);
            }
        }
        return pointerDevices;
    }

    /**
     * The connected pointer devices of that type.
     */
    public List<IPointerDevice> getConnectedDevices(DeviceType deviceType) {
        List<IPointerDevice> connected = new ArrayList<IPointerDevice>();
        for (IPointerDevice device : getPointerDeviceList()) {
            if (device.getDeviceType() == deviceType && device.isConnected()) {
                connected.add(device);
            }
        }
        return connected;
    }

    /**
     * A synchronized copy of the listed devices.
     */
    public List<IDevice> getInputDeviceList() {
        List<IDevice> devices = new ArrayList<IDevice>();
        for (Object device : toArray()) {
            devices.add((IDevice) device);
        }
        // Built from toArray, so later changes to the model do not show in the returned list.
        return Collections.synchronizedList(devices);
    }

    public void saveDevices() {
        DeviceDMSerializer.save(getInputDeviceList());
    }

    /**
     * Runs the task directly on the event thread, where invokeAndWait would throw, otherwise
     * blocks until the event thread has run it. An interrupt is restored and a task failure is
     * logged, not rethrown.
     */
    private static void onEventThread(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                logger.log(Level.SEVERE, "Device list change failed", ex.getCause());
            }
        }
    }
}
