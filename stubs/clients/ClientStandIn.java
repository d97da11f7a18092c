package clients;

import zalritia.dm.workspace.WorkspaceCommandId;
import zalritia.dm.workspace.WorkspaceCommandMessage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the two client applications that connect to the device manager on this machine:
 * the Workspace application (server zalritia.dm.applications.WorkSpaceApplication, setting
 * dm.workspace.port) and the MobiKwik client (server zalritia.dm.devices.MobiKwikServiceManager,
 * setting dm.mobikwik.port). It connects to 127.0.0.1:port and prints each message it receives:
 * for Workspace the command id, the device id and the message bytes; for MobiKwik the XML.
 * <p>
 * Usage: {@code java -cp <classes> clients.ClientStandIn workspace|mobikwik [port]}
 * (default ports 47201 and 47202).
 * <p>
 * Framing: a Workspace message carries its own length (see WorkspaceCommandMessage: magic, command
 * id, payload length, then length-prefixed fields, the first the device id); a MobiKwik
 * message is a 4-byte big-endian length followed by that many bytes of UTF-8 XML.
 */
public class ClientStandIn {

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || !args[0].matches("workspace|mobikwik")) {
            System.err.println("usage: ClientStandIn workspace|mobikwik [port]");
            System.exit(2);
        }
        boolean workspace = args[0].equals("workspace");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : (workspace ? 47201 : 47202);
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            System.out.println("connected to " + args[0] + " server on port " + port);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                System.out.println(workspace ? readWorkspaceMessage(in) : readMobiKwikMessage(in));
            }
        } catch (EOFException e) {
            System.out.println("server closed the connection");
        }
    }

    static String readMobiKwikMessage(DataInputStream in) throws IOException {
        byte[] xml = new byte[in.readInt()];
        in.readFully(xml);
        return "xml: " + new String(xml, StandardCharsets.UTF_8);
    }

    /**
     * Reads one WorkspaceCommandMessage: magic 0x5A, command id (1 byte), payload length (4 bytes),
     * payload of fields (each a 4-byte length and its bytes; the first is the device id).
     */
    static String readWorkspaceMessage(DataInputStream in) throws IOException {
        byte[] header = new byte[6];
        in.readFully(header);
        byte[] payload = new byte[ByteBuffer.wrap(header, 2, 4).getInt()];
        in.readFully(payload);
        if (header[0] != WorkspaceCommandMessage.MAGIC) {
            return "bad magic " + hex(header) + " " + hex(payload);
        }
        int id = header[1] & 0xFF;
        StringBuilder text = new StringBuilder("command: ").append(id);
        for (WorkspaceCommandId commandId : WorkspaceCommandId.values()) {
            if (commandId.getCommandId() == id) {
                text.append(' ').append(commandId);
            }
        }
        ByteBuffer fields = ByteBuffer.wrap(payload);
        for (int i = 0; fields.remaining() >= 4; i++) {
            byte[] field = new byte[Math.min(fields.getInt(), fields.remaining())];
            fields.get(field);
            text.append(i == 0 ? " device: " : " field: ");
            text.append(isText(field) ? new String(field, StandardCharsets.UTF_8) : field.length + " bytes");
        }
        return text.append("\n  bytes: ").append(hex(header)).append(' ').append(hex(payload)).toString();
    }

    /** Image fields (PNG) hold control bytes; text fields do not. */
    static boolean isText(byte[] field) {
        for (byte b : field) {
            if (b >= 0 && b < 0x20) {
                return false;
            }
        }
        return true;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }
}
