/*
 * Runs WorkspaceCommand.main with System.out redirected into a buffer and compares the single
 * printed line with the expected bytes.
 */
package zalritia.dm.devices;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * WorkspaceCommand.main prints the bytes of the PEN1 message for device 0.
 */
public class WorkspaceCommandMainTest {

    @Test
    public void mainPrintsThePen1Message() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            WorkspaceCommand.main(new String[0]);
        } finally {
            // Restored in finally so a failing main does not leave later output going into this
            // buffer.
            System.setOut(original);
        }
        // Magic 0x5A, PEN1's id 11, payload length 5, then the device id "0" as one field.
        assertEquals("message: [90, 11, 0, 0, 0, 5, 0, 0, 0, 1, 48]", out.toString("UTF-8").trim());
    }
}
