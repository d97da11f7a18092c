package hardware;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * STAND-IN for one attached device (USB HID, serial or Bluetooth RFCOMM) and its driver; the real
 * program reaches the hardware through the system. Listed by HardwareBus.
 * <p>
 * Writes: every write is logged as one line to stdout, {@code [hardware] ADDRESS <- hex}, and
 * answered as the device would answer:
 * <ul>
 * <li>a receiver (a DeviceType whose isReceiver() is true) acknowledges any write with a 65-byte
 * report {@code [0]=00 [1]=90 [2]=the command byte written (written[1]) [3]=00 (status OK)};</li>
 * <li>a pointer device answers the status query {@code 05 01} with the status report
 * {@code 04 locked battery} (locked 1 after the lock message {@code 05 03 01}, 0 after the unlock
 * message {@code 05 03 00} or none; battery in percent, this stand-in's batteries are full: 100).
 * The beep {@code 05 02} and the button setup {@code 05 04 id1..id18} are not answered.</li>
 * </ul>
 * Input: reports are fed by appending lines of hex bytes (one report a line, e.g. {@code 01 01 00 80 00 80})
 * to {@code <address>.in} beside the device list file (characters of the address other than
 * letters, digits, '.', '_' and '-' become '_'); only lines appended after open are delivered.
 * Report layouts the program reads:
 * <ul>
 * <li>pen report {@code 01 flags xLo xHi yLo yHi}: flags bit0 tip down, bit1 barrel button; raw x, y 0..65535;</li>
 * <li>key report {@code 02 commandId}: the id of a WorkspaceCommandId;</li>
 * <li>Mobi key report {@code 03 code}: 1 next report, 2 previous report, 3 next page,
 * 4 previous page, 5 reset dirty, 6 heartbeat;</li>
 * <li>status report {@code 04 locked battery} (above).</li>
 * </ul>
 * A device whose line leaves the list file is unplugged: it closes and reads return null.
 */
public class HardwareDevice {

    private final String connectionType;
    private final String deviceType;
    private final String address;
    private final String name;
    private final Deque<byte[]> answers = new ArrayDeque<byte[]>();
    private volatile boolean open;
    private long inputOffset;
    private long lastPresenceCheck;
    private boolean locked;

    HardwareDevice(String connectionType, String deviceType, String address, String name) {
        this.connectionType = connectionType;
        this.deviceType = deviceType;
        this.address = address;
        this.name = name;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /**
     * Opens the device; false when it is no longer attached.
     */
    public synchronized boolean open() {
        if (!attached()) {
            return false;
        }
        File in = inputFile();
        inputOffset = in != null && in.isFile() ? in.length() : 0;
        answers.clear();
        open = true;
        return true;
    }

    public synchronized void close() {
        open = false;
        notifyAll();
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Writes one report to the device; false when it is not open.
     */
    public synchronized boolean write(byte[] report) {
        if (!open || report == null) {
            return false;
        }
        System.out.println("[hardware] " + address + " <- " + hex(report));
        if (HardwareBus.isReceiver(deviceType)) {
            byte[] ack = new byte[65];
            ack[1] = (byte) 0x90;
            ack[2] = report.length > 1 ? report[1] : 0;
            answers.add(ack);
        } else if (report.length >= 2 && report[0] == 0x05) {
            if (report[1] == 0x03 && report.length >= 3) {
                locked = report[2] != 0;
            } else if (report[1] == 0x01) {
                answers.add(new byte[] {0x04, (byte) (locked ? 1 : 0), 100});
            }
        }
        notifyAll();
        return true;
    }

    /**
     * Waits up to timeoutMillis for the next report: an answer to a write, else the next line
     * appended to the input file.
     *
     * @return the report, or null when none came or the device is closed
     */
    public synchronized byte[] read(int timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (open) {
            if (!answers.isEmpty()) {
                return answers.poll();
            }
            byte[] input = nextInputLine();
            if (input != null) {
                return input;
            }
            long now = System.currentTimeMillis();
            if (now - lastPresenceCheck > 1000) {
                lastPresenceCheck = now;
                if (!attached()) {
                    System.out.println("[hardware] " + address + " unplugged");
                    open = false;
                    break;
                }
            }
            if (now >= end) {
                break;
            }
            try {
                wait(Math.min(20, end - now));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return null;
    }

    private boolean attached() {
        for (HardwareDevice device : HardwareBus.list(connectionType)) {
            if (device.address.equals(address)) {
                return true;
            }
        }
        return false;
    }

    private File inputFile() {
        return HardwareBus.sideFile(address.replaceAll("[^A-Za-z0-9._-]", "_") + ".in");
    }

    /** The next complete line appended to the input file since the last one, parsed. */
    private byte[] nextInputLine() {
        File in = inputFile();
        while (in != null && in.isFile() && in.length() > inputOffset) {
            try (RandomAccessFile file = new RandomAccessFile(in, "r")) {
                file.seek(inputOffset);
                byte[] rest = new byte[(int) Math.min(file.length() - inputOffset, 65536)];
                file.readFully(rest);
                String text = new String(rest, StandardCharsets.ISO_8859_1);
                int newline = text.indexOf('\n');
                if (newline < 0) {
                    return null;
                }
                inputOffset += newline + 1;
                String line = text.substring(0, newline).replaceAll("[^0-9A-Fa-f]", "");
                if (line.length() >= 2) {
                    byte[] report = new byte[line.length() / 2];
                    for (int i = 0; i < report.length; i++) {
                        report[i] = (byte) Integer.parseInt(line.substring(2 * i, 2 * i + 2), 16);
                    }
                    return report;
                }
            } catch (IOException e) {
                System.out.println("[hardware] cannot read " + in + ": " + e);
                return null;
            }
        }
        return null;
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return connectionType + " " + deviceType + " " + address + " " + name;
    }
}
