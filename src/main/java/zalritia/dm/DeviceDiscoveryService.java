/*
 * Keeps the device list in step with the USB and serial hardware on the bus. A full discovery runs
 * at start and on request: it tells the DiscoveryManager listeners, connects stored and listed
 * devices, and lists unlisted ones. The quiet periodic run instead compares the addresses attached
 * now with those of the previous run, lists the new ones and disconnects listed devices whose
 * address has gone. All runs share one lock and the remembered attached set, so a periodic run
 * never interleaves with a requested one. createDevice turns a found DEVICETYPE@address id into
 * the matching device class.
 */
package zalritia.dm;

import zalritia.dm.connections.HardwareConnection;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.Gen3SrsDevice;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;

import hardware.HardwareBus;
import hardware.HardwareDevice;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the devices attached over USB and serial ports, lists the new ones and connects them.
 * Bluetooth devices are found by BluetoothDeviceDiscovery instead, and old serial receivers, which
 * cannot be found, are added by port (AddOldDeviceForm).
 */
public class DeviceDiscoveryService {
    private static final Logger logger = Logger.getLogger(DeviceDiscoveryService.class.getName());
    private static final int DEFAULT_PERIOD_SECONDS = 10;
    /** One discovery at a time. */
    private static final Object discoveryLock = new Object();

    private static DeviceDiscoveryService instance;
    /**
     * Volatile because it is set from other threads and read on the scheduler thread.
     */
    private static volatile boolean paused;

    private final InputDeviceListModel listModel;
    private ScheduledExecutorService scheduler;
    /** The USB and serial addresses attached at the last run. */
    private Set<String> attached = new HashSet<String>();

    /**
     * The first service made becomes the shared one.
     */
    public DeviceDiscoveryService(InputDeviceListModel listModel) {
        this.listModel = listModel;
        // Services made later keep working on their own list model but do not replace the shared
        // one.
        synchronized (DeviceDiscoveryService.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    /**
     * The shared service, made for the shared list model when there is none yet.
     */
    public static synchronized DeviceDiscoveryService getInstance() {
        if (instance == null) {
            // The constructor stores itself as instance, so nothing is assigned here; its lock on
            // the class is re-entered by this thread.
            new DeviceDiscoveryService(InputDeviceListModel.getInstance());
        }
        return instance;
    }

    /**
     * While paused (firmware updates), the periodic discoveries are skipped.
     */
    public static void setPauseDiscovery(boolean pause) {
        paused = pause;
        logger.info("Periodic discovery " + (pause ? "paused" : "resumed"));
    }

    /**
     * Lists and connects the attached devices that are not listed, and connects the attached
     * listed ones that are not connected.
     */
    public void discoverAndConnectAllDevices() {
        // Unlike the startup run, it ignores connectOnStartup and connects every listed wired
        // device that is attached.
        discover(true, false);
    }

    /**
     * Starts discovering: a first run now that also connects the attached stored devices set to
     * connect on startup, then every discovery.period.seconds a run that lists and connects the
     * devices plugged in since; runs due while paused are skipped.
     */
    public synchronized void startPeriodicDiscovery() {
        // A second start while a scheduler exists is ignored; after stopPeriodicDiscovery a new
        // scheduler is made.
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "Device discovery");
                // A daemon thread does not keep the JVM alive on its own.
                thread.setDaemon(true);
                return thread;
            }
        });
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    // The startup run is also skipped if discovery is paused when it comes due.
                    discover(false, true);
                }
            }
        });
        int period = getPeriodSeconds();
        if (period > 0) {
            // With a fixed delay, the next run is timed from the end of the last one on the single
            // thread, so slow runs never overlap. A period of 0 or less leaves only the startup
            // run.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        runQuietly();
                    }
                }
            }, period, period, TimeUnit.SECONDS);
        }
    }

    /**
     * Stops the periodic discoveries.
     */
    public synchronized void stopPeriodicDiscovery() {
        if (scheduler != null) {
            // Interrupts a run in progress as well as cancelling the future ones.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    static int getPeriodSeconds() {
        String value = DeviceManager.getProperty("discovery.period.seconds");
        try {
            // The value is trimmed, so " 30 " gives 30; a missing or non-numeric value gives 10.
            return value == null ? DEFAULT_PERIOD_SECONDS : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            logger.warning("discovery.period.seconds is not a number: " + value);
            return DEFAULT_PERIOD_SECONDS;
        }
    }

    /**
     * A periodic run, the discovery listeners not told: lists and connects the devices plugged in
     * since the last run and disconnects the listed ones unplugged since.
     */
    private void runQuietly() {
        try {
            synchronized (discoveryLock) {
                // Kept before addNewDevices replaces attached, then compared with the new set.
                // With A and B attached before and B and C now, C is listed and the listed device
                // at A is disconnected.
                Set<String> before = attached;
                addNewDevices(before);
                for (String address : before) {
                    // A vanished address that has no listed device is skipped.
                    IDevice unplugged = attached.contains(address) ? null : listModel.getInputDevice(address);
                    if (unplugged != null) {
                        unplugged.disconnect();
                    }
                }
            }
        } catch (RuntimeException e) {
            // Caught so the exception does not reach the scheduled task, which would cancel all
            // later runs.
            logger.log(Level.WARNING, "Periodic discovery failed", e);
        }
    }

    private void discover(boolean connectListed, boolean connectOnStartup) {
        // Fired before the try and paired with the finally, so DiscoveryManager's running count
        // returns to its earlier value even when the run throws.
        DiscoveryManager.fireDiscoveryStarted();
        try {
            synchronized (discoveryLock) {
                if (connectOnStartup) {
                    for (IDevice device : listModel.getInputDeviceList()) {
                        // Stored devices are connected before new ones are listed, and only when
                        // their hardware is present.
                        if (device.connectOnStartup() && !device.isConnected() && isAttached(device)) {
                            connect(device);
                        }
                    }
                }
                // null makes addNewDevices compare each found address with the list model rather
                // than with the previous run.
                addNewDevices(null);
                if (connectListed) {
                    for (IDevice device : listModel.getInputDeviceList()) {
                        ConnectionType type = device.getConnection().getConnectionType();
                        // Bluetooth devices, and devices whose connection has no type, are skipped
                        // here.
                        if (!device.isConnected() && type != null && !type.isBluetooth() && isAttached(device)) {
                            connect(device);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, "Discovery failed", e);
        } finally {
            DiscoveryManager.fireDiscoveryFinished();
        }
    }

    /**
     * Lists (and so connects) the attached USB and serial devices that are not listed, or, given
     * the addresses attached before, those not attached before; remembers the attached addresses.
     */
    private void addNewDevices(Set<String> before) {
        Set<String> now = new HashSet<String>();
        for (ConnectionType type : new ConnectionType[] {ConnectionType.USB, ConnectionType.SERIAL}) {
            for (HardwareDevice found : HardwareBus.list(type.name())) {
                // Old IR receivers are skipped entirely and not even recorded as attached, so the
                // quiet run never lists or disconnects them by address.
                if (DeviceType.OLD_CPS_IR.name().equals(found.getDeviceType())) {
                    continue;
                }
                now.add(found.getAddress());
                // Without before, a device counts as new when the list model has none at its
                // address. With before, it counts as new when its address was not attached at the
                // last run, even if it is already listed.
                if (before == null ? listModel.getInputDevice(found.getAddress()) == null : !before.contains(found.getAddress())) {
                    // The id joins the reported type name and the address; a type T at COM4 gives
                    // "T@COM4", which typeOf and addressOf later split apart again.
                    String deviceId = found.getDeviceType() + "@" + found.getAddress();
                    logger.info("Found " + deviceId);
                    listModel.addElement(type, deviceId);
                }
            }
        }
        // Only a run that completes replaces the set; a run that throws keeps the previous one.
        attached = now;
    }

    private static boolean isAttached(IDevice device) {
        return HardwareConnection.isAttached(device.getConnection().getConnectionType(), device.getConnection().getAddress());
    }

    private static void connect(IDevice device) {
        // The input thread starts only after a successful connect, and only for pointer devices.
        if (device.connect() && device instanceof IPointerDevice) {
            ((IPointerDevice) device).startProcessInputThread();
        }
    }

    /**
     * A new device for the id (DEVICETYPE@address): a receiver class for receivers, else an
     * InputDevice; named as the attached device calls itself, else by its product name.
     */
    public static IDevice createDevice(ConnectionType connectionType, String deviceId) {
        // A null type, a null id, or an id with no '@' or starting with '@' gives null, not an
        // exception.
        if (connectionType == null || deviceId == null || deviceId.indexOf('@') <= 0) {
            logger.warning("Not a device id: " + deviceId);
            return null;
        }
        DeviceType type = AbstractDevice.typeOf(deviceId);
        HardwareDevice attached = HardwareBus.find(AbstractDevice.addressOf(deviceId));
        // The name comes from the attached hardware when some is found at that address.
        String name = attached != null ? attached.getName() : type.getProductName();
        // The tests run in this order and the first match wins, so a type that passes several
        // tests gets the class of the earliest one.
        if (type.isReceiverGen3()) {
            return new Gen3SrsDevice(connectionType, deviceId, name);
        } else if (type.isGen2HID()) {
            return new Gen2SrsHidDevice(connectionType, deviceId, name);
        } else if (type.isReceiver()) {
            return new SrsDevice(connectionType, deviceId, name);
        }
        return new InputDevice(connectionType, deviceId, name);
    }
}
