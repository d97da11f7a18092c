/*
 * Checks that a LoopbackServer whose start cannot listen stays unconnected and makes send throw
 * IOException, once because another socket already holds the configured port and once because the
 * port setting was never set.
 */
package zalritia.dm.applications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Error paths of the loopback servers: a start that cannot listen leaves the server
 * unconnected, and sending then fails.
 */
public class LoopbackServerTest {

    private static void assertSendFails(LoopbackServer server) {
        assertFalse(server.isConnected());
        try {
            server.send(new byte[] {1});
            fail("sent without a client");
        } catch (IOException expected) {
        }
    }

    @Test
    public void portInUseOrNoSettingDoesNotStart() throws IOException {
        // Port 0 lets the system pick a free loopback port; keeping this socket open while the
        // server starts is what makes that port busy.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("test.loopback.taken", String.valueOf(taken.getLocalPort()));
            LoopbackServer server = new LoopbackServer("Taken", "test.loopback.taken");
            server.start();
            assertSendFails(server);
        }
        LoopbackServer unset = new LoopbackServer("Unset", "test.loopback.unset");
        unset.start();
        assertSendFails(unset);
    }
}
