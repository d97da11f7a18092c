/*
 * Exposes one process-wide LoopbackServer for the Workspace client and forwards each command
 * message to it as raw bytes, logging the message only after a successful write.
 */
package zalritia.dm.applications;

import zalritia.dm.workspace.WorkspaceCommandMessage;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * The local server the Workspace application connects to (loopback, port setting
 * dm.workspace.port). Workspace commands go to it as the bytes of their WorkspaceCommandMessage,
 * which carry their own length.
 */
public class WorkSpaceApplication {
    private static final Logger logger = Logger.getLogger(WorkSpaceApplication.class.getName());
    private static final WorkSpaceApplication INSTANCE = new WorkSpaceApplication();
    /**
     * Created with the instance but not listening until start is called. Until then, every send
     * fails as not connected.
     */
    private final LoopbackServer server = new LoopbackServer("Workspace", "dm.workspace.port");

    private WorkSpaceApplication() {
    }

    public static WorkSpaceApplication getInstance() {
        return INSTANCE;
    }

    public void start() {
        server.start();
    }

    public boolean isConnected() {
        return server.isConnected();
    }

    /**
     * @throws IOException when the Workspace application is not connected or the write fails
     */
    public void sendMessageToClient(WorkspaceCommandMessage msg) throws IOException {
        // No framing is added here; the message bytes go out as they are. The log line is skipped
        // when send throws.
        server.send(msg.getBytes());
        logger.fine("Sent to Workspace: " + msg);
    }
}
