/*
 * Encodes a command id and an ordered list of fields into the byte frame described below. The
 * whole frame is built once in the constructor and kept. `getBytes` hands out copies of it, and
 * `toString` summarises the fields and total length for logs.
 */
package zalritia.dm.workspace;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A command message as the Workspace application receives it. Layout, integers big-endian:
 * <pre>
 * byte 0      MAGIC (0x5A)
 * byte 1      command id (WorkspaceCommandId.getCommandId(), unsigned)
 * bytes 2-5   payload length N
 * bytes 6-    payload: N bytes of fields, each a 4-byte length followed by that many bytes
 * </pre>
 * The first field is the device id in UTF-8. Text fields (the two values of a command with
 * values, the RawDataId name) are UTF-8; an image field holds PNG bytes.
 */
public class WorkspaceCommandMessage {
    /**
     * First header byte of every message.
     */
    public static final byte MAGIC = 0x5A;
    /**
     * One magic byte, one command id byte and a four-byte payload length.
     */
    public static final int HEADER_LENGTH = 6;

    private final WorkspaceCommandId commandId;
    /**
     * Kept only so `toString` can describe the fields; the wire form is already in `bytes`.
     */
    private final Object[] fields;
    private final byte[] bytes;

    /**
     * @param fields each a String (sent as UTF-8, null as empty) or a byte[]
     */
    public WorkspaceCommandMessage(WorkspaceCommandId commandId, Object... fields) {
        this.commandId = commandId;
        this.fields = fields;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // Each field gets a four-byte big-endian length (`ByteBuffer`'s default order) before its
        // data. This lets an empty or null field still occupy a slot.
        for (Object field : fields) {
            byte[] data = toBytes(field);
            payload.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
            payload.writeBytes(data);
        }
        // The cast keeps the low eight bits of the id. For example, UNDO (2) for device "7" gives
        // 5A 02, a payload length of 5, then 00 00 00 01 and the single byte of "7", which is 11
        // bytes in all.
        bytes = ByteBuffer.allocate(HEADER_LENGTH + payload.size()).put(MAGIC).put((byte) commandId.getCommandId())
            .putInt(payload.size()).put(payload.toByteArray()).array();
    }

    /**
     * A `byte[]` goes through unchanged and null becomes zero bytes. Any other object is sent as
     * its `toString` in UTF-8.
     */
    private static byte[] toBytes(Object field) {
        if (field instanceof byte[]) {
            return (byte[]) field;
        }
        return field == null ? new byte[0] : field.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the whole message, header included
     */
    public byte[] getBytes() {
        // Returns a copy so callers cannot change the stored frame.
        return bytes.clone();
    }

    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(commandId).append('(').append(commandId.getCommandId()).append(") [");
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            if (fields[i] instanceof byte[]) {
                text.append(((byte[]) fields[i]).length).append(" bytes");
            } else {
                // Null text fields print as empty quotes, which matches their empty form on the
                // wire.
                text.append('"').append(fields[i] == null ? "" : fields[i]).append('"');
            }
        }
        return text.append("] ").append(bytes.length).append(" bytes").toString();
    }
}
