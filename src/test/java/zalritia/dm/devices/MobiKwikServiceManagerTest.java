/*
 * Drives the device-manager API commands against the MobiKwikServiceManager singleton and reads
 * what a loopback test client receives. setUp lists two Mobi devices, picks the port before start
 * so server and client agree, and makes the first Mobi current; tearDown clears the current device
 * and closes the client, waiting until the manager reports it disconnected. Each message arrives
 * as a four-byte length followed by UTF-8 XML.
 */
package zalritia.dm.devices;

import static org.junit.Assert.assertTrue;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.StandInHardware;
import zalritia.dm.applications.LoopbackTestClient;
import zalritia.dm.deviceapi.xml.DeviceManagerAPICommand;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The device-manager API commands reach a connected MobiKwik client as XML.
 */
public class MobiKwikServiceManagerTest {
    private static final String PORT = "dm.mobikwik.port";
    private final MobiKwikServiceManager manager = MobiKwikServiceManager.getInstance();
    private IDevice mobi;
    private IDevice otherMobi;
    private LoopbackTestClient client;

    @Before
    public void setUp() throws IOException {
        new StandInHardware("BLUETOOTH MOBI_TOUCH C1J1 Mobi", "BLUETOOTH MOBI_TOUCH C1J2 Other Mobi");
        mobi = DeviceDiscoveryService.createDevice(ConnectionType.BLUETOOTH, "MOBI_TOUCH@C1J1");
        otherMobi = DeviceDiscoveryService.createDevice(ConnectionType.BLUETOOTH, "MOBI_TOUCH@C1J2");
        LoopbackTestClient.usePort(PORT);
        manager.start();
        manager.setCurrentMobiDevice(mobi);
    }

    @After
    public void tearDown() throws IOException {
        manager.setCurrentMobiDevice(null);
        if (client != null) {
            client.close();
        }
    }

    private void connect() throws IOException {
        client = new LoopbackTestClient(PORT, () -> MobiKwikServiceManager.getInstance().isConnected());
    }

    private void assertReceived(String root) throws IOException {
        // readInt reads the length big-endian; readFully then takes exactly that many bytes, so
        // the stream stays on the start of the next message.
        byte[] bytes = new byte[client.in.readInt()];
        client.in.readFully(bytes);
        String xml = new String(bytes, StandardCharsets.UTF_8);
        // The root name must be followed by a space, so a longer name beginning with it is not
        // accepted, and the element must carry a timestamp attribute.
        assertTrue(xml, xml.trim().startsWith("<" + root + " ") && xml.contains("timestamp="));
    }

    @Test
    public void commandsReachConnectedClientAsXml() throws IOException {
        connect();
        assertTrue(DeviceManagerAPICommand.nextMobiReportCommand.execute(mobi));
        assertReceived("NextReportMobi");
        assertTrue(DeviceManagerAPICommand.previousMobiReportCommand.execute(mobi));
        assertReceived("PreviousMobiReport");
        assertTrue(DeviceManagerAPICommand.nextMobiPageCommand.execute(mobi));
        assertReceived("MobiNextPage");
        assertTrue(DeviceManagerAPICommand.previousMobiPageCommand.execute(mobi));
        assertReceived("MobiPreviousPage");
        // Reset-dirty and heartbeat are sent for otherMobi even though mobi is the current device.
        assertTrue(DeviceManagerAPICommand.resetDirtyCommand.execute(otherMobi));
        assertReceived("ResetDirtyReport");
        assertTrue(DeviceManagerAPICommand.deviceHeartbeatCommand.execute(otherMobi));
        assertReceived("DeviceHeartbeat");
    }

    @Test
    public void reportAndPageCommandsOfAnotherMobiSendNothing() throws IOException {
        connect();
        // Report and page commands for a Mobi that is not current still return true but send
        // nothing.
        assertTrue(DeviceManagerAPICommand.nextMobiReportCommand.execute(otherMobi));
        assertTrue(DeviceManagerAPICommand.previousMobiReportCommand.execute(otherMobi));
        assertTrue(DeviceManagerAPICommand.nextMobiPageCommand.execute(otherMobi));
        assertTrue(DeviceManagerAPICommand.previousMobiPageCommand.execute(otherMobi));
        // With no current Mobi, even mobi's report command sends nothing.
        manager.setCurrentMobiDevice(null);
        assertTrue(DeviceManagerAPICommand.nextMobiReportCommand.execute(mobi));
        // the first message the client gets is the one sent next
        assertTrue(DeviceManagerAPICommand.resetDirtyCommand.execute(mobi));
        // Messages arrive in order, so if any earlier command had sent, its root would be read
        // here instead and the check would fail.
        assertReceived("ResetDirtyReport");
    }
}
