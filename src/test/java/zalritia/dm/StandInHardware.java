/*
 * Sets up a temporary user folder whose devices.txt lists devices, lets tests feed hex input lines
 * to those devices through per-address .in files, and records everything written to System.out.
 * The constructor points the dm.user and hardware.devices system properties at the folder, so it
 * must run before the code under test reads them; list and feed then change files under that
 * folder. Output capture is static and shared by every instance and test in the JVM: printed and
 * count search one buffer, and waitFor polls for up to five seconds.
 */
package zalritia.dm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a temporary user folder with a device list for the hardware stand-in, input fed to
 * its devices, and what the stand-in printed (the writes it saw).
 */
public class StandInHardware {
    /**
     * Never cleared, so it holds every character written to System.out since this class was
     * loaded, and a search can match text printed by an earlier test.
     */
    private static final StringBuffer printed = new StringBuffer();
    public final File dir;

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.append((char) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                // ISO-8859-1 turns each byte into one char, so multi-byte UTF-8 output lands here
                // as several chars and only ASCII search text matches as it was printed.
                printed.append(new String(b, off, len, StandardCharsets.ISO_8859_1));
            }
        }, true));
    }

    /** Points dm.user and hardware.devices at a new folder listing these lines. */
    public StandInHardware(String... lines) throws IOException {
        dir = Files.createTempDirectory("dmC1").toFile();
        System.setProperty("dm.user", dir.getPath() + File.separator);
        // Only filled when absent, so a port set earlier in the JVM is kept.
        if (System.getProperty("dm.secondinstance.port") == null) {
            System.setProperty("dm.secondinstance.port", "0");
        }
        System.setProperty("hardware.devices", new File(dir, "devices.txt").getPath());
        list(lines);
    }

    /** Replaces the device list (plugs devices in and out). */
    public void list(String... lines) throws IOException {
        Files.write(new File(dir, "devices.txt").toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Feeds one input report (hex) to the device at that address. */
    public void feed(String address, String hex) throws IOException {
        Files.write(new File(dir, address + ".in").toPath(), (hex + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** True once the stand-in has printed that text. */
    public static boolean printed(String text) {
        return printed.indexOf(text) >= 0;
    }

    /** How often the stand-in has printed that text. */
    public static int count(String text) {
        int count = 0;
        // Each search starts one past the last hit, so overlapping hits count: "aa" in "aaa" gives
        // 2.
        for (int i = printed.indexOf(text); i >= 0; i = printed.indexOf(text, i + 1)) {
            count++;
        }
        return count;
    }

    /** Waits up to five seconds for the condition. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
