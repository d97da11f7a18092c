/*
 * Scans the Bluetooth devices HardwareBus reports, turns each one into a
 * BluetoothDeviceInformation and records it in a static map keyed by address and shared by all
 * instances. The map loads lazily from the XML file on first use through remembered(). Every
 * static method that touches the map is synchronized on the class, so discovery, lookups, saves
 * and the remote server's additions take turns. An instance only carries the strategy, filter and
 * address for its discover() calls. The remote connection server is a daemon thread that polls for
 * incoming devices and remembers and saves each one at once.
 */
package zalritia.dm.connections.bluetooth;

import hardware.HardwareBus;
import hardware.HardwareDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import zalritia.dm.AbstractDevice;
import zalritia.dm.DeviceManager;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;

/**
 * Finds the Bluetooth devices in range and remembers the ones found, across a restart, in
 * {@code <dm.user>.zalriTiaBluetoothDevices.xml}. Also runs the remote connection server that
 * takes in devices which connect to this computer by themselves.
 */
public class BluetoothDeviceDiscovery {

    private static final Logger logger = Logger.getLogger(BluetoothDeviceDiscovery.class.getName());

    public static final String FILE_NAME = ".zalriTiaBluetoothDevices.xml";

    /**
     * How long the remote connection server waits for a device at a time.
     */
    private static final int ACCEPT_TIMEOUT_MILLIS = 500;

    /**
     * How the devices are found.
     */
    public enum StrategyType {
        /** Search the devices in range. */
        DISCOVER_DEVICES
    }

    /**
     * Which of the found devices discover() returns.
     */
    public enum FilterType {
        /** Every device found. */
        NONE,
        /** The devices whose address ends in the same four characters as the given address. */
        LAST_FOUR_BLUETOOTH_ADDRESS
    }

    /**
     * The remembered devices by upper-case address; null until loaded.
     */
    private static Map<String, BluetoothDeviceInformation> rememberedDevices;

    /**
     * Names the one live server thread. A thread loops only while it is still the value held here,
     * so replacing or clearing this field ends the old thread.
     */
    private static volatile Thread remoteConnectionServer;

    /**
     * strategy is only logged; filter and address decide which devices discover returns.
     */
    private final StrategyType strategy;
    private final FilterType filter;
    private final String address;

    private BluetoothDeviceDiscovery(StrategyType strategy, FilterType filter, String address) {
        this.strategy = strategy;
        this.filter = filter;
        this.address = address;
    }

    public static BluetoothDeviceDiscovery getInstance(StrategyType strategy, FilterType filter, String address) {
        // Returns a new instance on every call, while the remembered-device map those instances
        // use stays shared and static.
        return new BluetoothDeviceDiscovery(strategy, filter, address);
    }

    /**
     * True when this computer has a Bluetooth adapter.
     */
    public static boolean deviceAttached() {
        return HardwareBus.bluetoothAdapterPresent();
    }

    /**
     * Searches the Bluetooth devices in range, keeps those the filter lets through and remembers
     * them. Empty without an adapter.
     */
    public List<BluetoothDeviceInformation> discover() {
        List<BluetoothDeviceInformation> found = new ArrayList<BluetoothDeviceInformation>();
        // Checked first, so the bus is never listed when there is no adapter.
        if (!deviceAttached()) {
            logger.warning("No Bluetooth adapter: nothing discovered");
            return found;
        }
        logger.info("Bluetooth discovery " + strategy + ", filter " + filter + (address == null ? "" : " " + address));
        for (HardwareDevice hardware : HardwareBus.list(ConnectionType.BLUETOOTH.name())) {
            // For example, the wanted address 00:1A:7D:DA:71:13 keeps the candidate
            // 00-11-22-33-71-13, because both normalize to end in 7113.
            if (filter == FilterType.LAST_FOUR_BLUETOOTH_ADDRESS && !sameLastFour(address, hardware.getAddress())) {
                continue;
            }
            BluetoothDeviceInformation info = new BluetoothDeviceInformation(hardware.getName(), hardware.getAddress(),
                    toDeviceType(hardware.getDeviceType()));
            found.add(info);
            // The device is remembered in memory only. saveDiscoveredDevices writes it to the
            // file.
            remember(info);
        }
        logger.info("Bluetooth devices found: " + found.size());
        return found;
    }

    /**
     * True when both addresses end in the same four characters; separators (':' and '-') and
     * case do not count.
     */
    static boolean sameLastFour(String wanted, String candidate) {
        if (wanted == null || candidate == null) {
            return false;
        }
        String a = normalize(wanted);
        String b = normalize(candidate);
        // After normalizing, addresses shorter than four characters must match in full. For
        // example, AB matches ab but not 0AB.
        if (a.length() < 4 || b.length() < 4) {
            return a.equals(b);
        }
        return a.substring(a.length() - 4).equals(b.substring(b.length() - 4));
    }

    private static String normalize(String address) {
        // The root locale keeps the upper-casing independent of the default locale.
        return address.replace(":", "").replace("-", "").trim().toUpperCase(Locale.ROOT);
    }

    private static DeviceType toDeviceType(String name) {
        try {
            // An unknown or null type name becomes DeviceType.UNKNOWN. valueOf throws
            // IllegalArgumentException or NullPointerException for these, and both are
            // RuntimeExceptions.
            return DeviceType.valueOf(name);
        } catch (RuntimeException ex) {
            return DeviceType.UNKNOWN;
        }
    }

    /**
     * The address part of a device id {@code DEVICETYPE@ADDRESS}; an id without '@' is taken to
     * be an address already.
     */
    public static String extractBluetoothAddress(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        // Null is answered here, so AbstractDevice.addressOf is never called with null from this
        // method.
        return AbstractDevice.addressOf(deviceId);
    }

    /**
     * The remembered device id for that address, or null.
     */
    public static synchronized String getDeviceID(String address) {
        if (address == null) {
            return null;
        }
        // Keys are upper-cased both when stored and when looked up, so case does not matter, but
        // separators still do.
        BluetoothDeviceInformation info = remembered().get(address.toUpperCase(Locale.ROOT));
        return info == null ? null : info.getDeviceId();
    }

    static synchronized void remember(BluetoothDeviceInformation info) {
        // A later entry for the same address replaces the earlier one but keeps the earlier one's
        // place in the LinkedHashMap order.
        remembered().put(info.getAddress().toUpperCase(Locale.ROOT), info);
    }

    /**
     * Forgets the remembered devices (saveDiscoveredDevices keeps that).
     */
    public static synchronized void clearList() {
        remembered().clear();
    }

    /**
     * Writes the remembered devices to their file.
     */
    public static synchronized void saveDiscoveredDevices() {
        File file = getFile();
        try {
            RememberedDevices stored = new RememberedDevices();
            // The map values are copied into the stored form, so the file lists each address once,
            // in insertion order.
            stored.devices.addAll(remembered().values());
            // Any failure, from I/O or serialization, is only logged, so the caller gets no sign
            // that the file was not written.
            new Persister().write(stored, file);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Could not save the Bluetooth devices to " + file, ex);
        }
    }

    /**
     * Reads the remembered devices from their file, as a start does.
     */
    static synchronized void loadDiscoveredDevices() {
        // The map is replaced before reading. A missing or unreadable file then leaves an empty
        // map rather than null, so remembered() does not reload on every call.
        rememberedDevices = new LinkedHashMap<String, BluetoothDeviceInformation>();
        File file = getFile();
        if (!file.isFile()) {
            return;
        }
        try {
            RememberedDevices stored = new Persister().read(RememberedDevices.class, file);
            for (BluetoothDeviceInformation info : stored.devices) {
                // Going through remember re-keys the stored entries by upper-cased address, which
                // merges duplicates.
                remember(info);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Could not read the Bluetooth devices from " + file, ex);
        }
    }

    private static Map<String, BluetoothDeviceInformation> remembered() {
        // Every caller is a synchronized static method, so this lazy load cannot run twice at
        // once.
        if (rememberedDevices == null) {
            loadDiscoveredDevices();
        }
        return rememberedDevices;
    }

    static File getFile() {
        // The file name is joined directly onto the dm.user setting, with no separator added.
        return new File(DeviceManager.getProperty("dm.user") + FILE_NAME);
    }

    public static synchronized boolean isRemoteConnectionServerRunning() {
        return remoteConnectionServer != null && remoteConnectionServer.isAlive();
    }

    /**
     * Starts a daemon thread that adds (and so connects) each device that connects to this
     * computer by itself. It ends when the adapter goes away or stopRemoteConnectionServer is
     * called.
     */
    public static synchronized void startRemoteConnectionServer(final InputDeviceListModel listModel) {
        // Checked under the class lock, so two starts at the same time launch at most one live
        // thread.
        if (isRemoteConnectionServerRunning()) {
            return;
        }
        final Thread server = new Thread("Bluetooth remote connection server") {
            @Override
            public void run() {
                logger.info("Bluetooth remote connection server started");
                // The field is volatile, so the thread sees a stop or a newer server on its next
                // check. The loop also ends once the adapter is gone.
                while (remoteConnectionServer == this && deviceAttached()) {
                    try {
                        // The bounded wait lets the loop recheck its exit conditions between
                        // waits. Null means no device connected in that time.
                        HardwareDevice hardware = HardwareBus.acceptIncoming(ACCEPT_TIMEOUT_MILLIS);
                        if (hardware != null) {
                            acceptDevice(listModel, hardware);
                        }
                    } catch (RuntimeException ex) {
                        logger.log(Level.WARNING, "Bluetooth remote connection failed", ex);
                    }
                }
                logger.info("Bluetooth remote connection server stopped");
            }
        };
        server.setDaemon(true);
        // Assigned before start, so the new thread's first check finds itself as the current
        // server.
        remoteConnectionServer = server;
        server.start();
    }

    private static void acceptDevice(InputDeviceListModel listModel, HardwareDevice hardware) {
        BluetoothDeviceInformation info = new BluetoothDeviceInformation(hardware.getName(), hardware.getAddress(),
                toDeviceType(hardware.getDeviceType()));
        logger.info("Bluetooth device connects by itself: " + info.getDeviceId());
        remember(info);
        // Saved at once, unlike discover(), so a device that connected by itself is remembered
        // after a restart.
        saveDiscoveredDevices();
        // Runs on the server thread and passes the id in its DEVICETYPE@ADDRESS form.
        listModel.addElement(ConnectionType.BLUETOOTH, info.getDeviceId());
    }

    /**
     * Stops the remote connection server (it ends within its accept timeout).
     */
    static synchronized void stopRemoteConnectionServer() {
        // Only clears the field; the thread notices at its next loop check and ends by itself.
        remoteConnectionServer = null;
    }

    /**
     * The stored form of the remembered devices.
     */
    @Root(name = "bluetoothDevices")
    static class RememberedDevices {
        /**
         * Inline and optional, so each device is a direct child of the root, and a root with no
         * children reads as an empty list.
         */
        @ElementList(inline = true, required = false)
        List<BluetoothDeviceInformation> devices = new ArrayList<BluetoothDeviceInformation>();
    }
}
