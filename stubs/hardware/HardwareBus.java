package hardware;

import zalritia.dm.deviceapi.xml.DeviceType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the system's USB HID, serial-port and Bluetooth access and for the devices attached
 * to them (the real program talks to drivers and radios that cannot be had here).
 * <p>
 * The attached devices are listed in the text file named by System property
 * {@code hardware.devices}, one a line: {@code CONNECTIONTYPE DEVICETYPE ADDRESS Name with spaces}
 * (CONNECTIONTYPE is USB, SERIAL or BLUETOOTH, DEVICETYPE a DeviceType constant name; empty lines
 * and lines starting with # are skipped). The file is re-read on every call, so editing it plugs
 * devices in and out. Bluetooth devices listed there are the ones in range; none are in range when
 * System property {@code hardware.bluetooth.adapter} is "false". A device that connects by itself
 * over Bluetooth is a line of {@code incoming.txt} beside the list file (see acceptIncoming).
 * See HardwareDevice for writes, answers and input reports.
 */
public final class HardwareBus {

    /** Devices that connected by themselves (acceptIncoming), by list file; they stay in range. */
    private static final Map<String, List<HardwareDevice>> arrived = new HashMap<String, List<HardwareDevice>>();

    private HardwareBus() {
    }

    /**
     * The attached devices of one connection type ("USB", "SERIAL", "BLUETOOTH").
     */
    public static List<HardwareDevice> list(String connectionType) {
        List<HardwareDevice> result = new ArrayList<HardwareDevice>();
        if ("BLUETOOTH".equals(connectionType) && !bluetoothAdapterPresent()) {
            return result;
        }
        for (HardwareDevice device : all()) {
            if (device.getConnectionType().equals(connectionType)) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * The listed device with that address, or null.
     */
    public static HardwareDevice find(String address) {
        for (HardwareDevice device : all()) {
            if (device.getAddress().equals(address)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The machine's serial ports: the addresses of the SERIAL lines.
     */
    public static List<String> serialPorts() {
        List<String> ports = new ArrayList<String>();
        for (HardwareDevice device : list("SERIAL")) {
            ports.add(device.getAddress());
        }
        return ports;
    }

    public static boolean bluetoothAdapterPresent() {
        return !"false".equals(System.getProperty("hardware.bluetooth.adapter"));
    }

    /**
     * Waits up to timeoutMillis for a Bluetooth device that connects by itself: takes the first
     * line of incoming.txt beside the device list file and removes it from that file.
     *
     * @return the device, or null when none came in time
     */
    public static HardwareDevice acceptIncoming(int timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            HardwareDevice device = takeIncoming();
            if (device != null) {
                return device;
            }
            if (!sleep(100)) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static synchronized HardwareDevice takeIncoming() {
        File file = sideFile("incoming.txt");
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            while (!lines.isEmpty()) {
                HardwareDevice device = parse(lines.remove(0));
                if (device != null) {
                    Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
                    System.out.println("[hardware] " + device.getAddress() + " connects by itself");
                    List<HardwareDevice> here = arrived.computeIfAbsent(System.getProperty("hardware.devices"),
                            path -> new ArrayList<HardwareDevice>());
                    here.removeIf(known -> known.getAddress().equals(device.getAddress()));
                    here.add(device);
                    return device;
                }
            }
        } catch (IOException e) {
            System.out.println("[hardware] cannot read " + file + ": " + e);
        }
        return null;
    }

    /** Every listed device, the list file re-read. */
    private static synchronized List<HardwareDevice> all() {
        List<HardwareDevice> devices = new ArrayList<HardwareDevice>();
        String path = System.getProperty("hardware.devices");
        if (path != null && new File(path).isFile()) {
            try {
                for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                    HardwareDevice device = parse(line);
                    if (device != null) {
                        devices.add(device);
                    }
                }
            } catch (IOException e) {
                System.out.println("[hardware] cannot read " + path + ": " + e);
            }
        }
        for (HardwareDevice device : arrived.getOrDefault(path, new ArrayList<HardwareDevice>())) {
            devices.add(new HardwareDevice(device.getConnectionType(), device.getDeviceType(), device.getAddress(), device.getName()));
        }
        return devices;
    }

    private static HardwareDevice parse(String line) {
        String[] parts = line.trim().split("\\s+", 4);
        if (line.trim().startsWith("#") || parts.length < 3) {
            return null;
        }
        return new HardwareDevice(parts[0].toUpperCase(), parts[1], parts[2], parts.length > 3 ? parts[3] : parts[1]);
    }

    /** A file beside the device list file, or null without a list file. */
    static File sideFile(String name) {
        String path = System.getProperty("hardware.devices");
        if (path == null) {
            return null;
        }
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return new File(parent, name);
    }

    static boolean isReceiver(String deviceType) {
        try {
            return DeviceType.valueOf(deviceType).isReceiver();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
