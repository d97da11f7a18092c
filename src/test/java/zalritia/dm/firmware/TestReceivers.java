/*
 * Provides receivers whose sendDirective records a copy of each outgoing directive in a Recorder
 * before handing it on to the device's own method. attach writes the device list and sets the
 * system properties that point the hardware layer and the user folder at a given folder. Tests
 * call attach before making devices, then read recorder.sent or set recorder.silent to drop one
 * command.
 */
package zalritia.dm.firmware;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import zalritia.dm.receivers.Gen3SrsDevice;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.types.ConnectionType;

/**
 * Receivers of the stand-in hardware (a device list in a temp folder) that record the directives
 * sent to them and can leave one command unanswered.
 */
public final class TestReceivers {
    private TestReceivers() {
    }

    /** Points the stand-in and the user folder at the folder and lists the receivers and a pad. */
    public static void attach(File dir) throws IOException {
        // Each line gives connection type, kind, serial and name; the device ids the tests use
        // join the second and third fields with @.
        FirmwareFiles.write(dir, "devices.txt", "USB RECEIVER_GEN3 G3-1 Gen3 Receiver\nUSB GEN2_HID H-1 Hid\n"
                + "USB CPS_RF_GEN2_STICK S-1 Stick\nSERIAL GEN2_WEDGE W-1 Wedge\nUSB PAD_GENERIC P-1 Pad\n");
        System.setProperty("hardware.devices", new File(dir, "devices.txt").getPath());
        // The trailing separator matches the form DeviceManager.getProperty returns for dm.user.
        System.setProperty("dm.user", dir.getPath() + File.separator);
    }

    /** The directives sent; the command in silent is not written and gets no answer. */
    public static class Recorder {
        /**
         * Synchronized because an updater thread adds while the test thread reads.
         */
        public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
        /**
         * Volatile so a value set by the test is seen by the sending thread; it is compared after
         * a cast to byte.
         */
        public volatile int silent = -1;

        byte[] send(byte[] directive, UnaryOperator<byte[]> real) {
            sent.add(directive.clone());
            // The clone keeps later changes to the caller's array out of the record; a silenced
            // command is still recorded, so tests can count retries, and the caller gets null as
            // its reply.
            return directive[1] == (byte) silent ? null : real.apply(directive);
        }

        public List<Integer> commands() {
            List<Integer> commands = new ArrayList<Integer>();
            for (byte[] d : sent) {
                // Masking gives 0 to 255, so entries equal int literals such as 0x4A.
                commands.add(d[1] & 0xFF);
            }
            return commands;
        }
    }

    public static class Gen3 extends Gen3SrsDevice {
        public final Recorder recorder = new Recorder();

        public Gen3() {
            super(ConnectionType.USB, "RECEIVER_GEN3@G3-1", "Gen3 Receiver");
        }

        @Override
        public byte[] sendDirective(byte[] directive) {
            // super::sendDirective is the device's own send, so unsilenced directives behave as on
            // an unwrapped device.
            return recorder.send(directive, super::sendDirective);
        }
    }

    /** A Gen2 RF stick (CPS_RF_GEN2_STICK@S-1) or wedge (GEN2_WEDGE@W-1). */
    public static class Gen2 extends SrsDevice {
        public final Recorder recorder = new Recorder();

        public Gen2(ConnectionType type, String deviceId) {
            // The device id serves as the name too.
            super(type, deviceId, deviceId);
        }

        @Override
        public byte[] sendDirective(byte[] directive) {
            return recorder.send(directive, super::sendDirective);
        }
    }
}
