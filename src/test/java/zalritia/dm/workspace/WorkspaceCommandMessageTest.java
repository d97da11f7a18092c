/*
 * Checks WorkspaceCommandId values and the byte layout of built messages. A message is a magic
 * byte, one command-id byte, a 4-byte payload length, then fields that each carry a 4-byte length
 * and their bytes. fields() parses a message back and asserts the header. The tests then check
 * text fields as UTF-8 and an image field as a PNG that ImageIO can read.
 */
package zalritia.dm.workspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Command ids fit one byte and differ; messages follow the documented layout.
 */
public class WorkspaceCommandMessageTest {

    /** Reads the fields back after checking the header. */
    private static List<byte[]> fields(WorkspaceCommandId id, WorkspaceCommandMessage message) {
        // A wrapped ByteBuffer is big-endian by default, so the length fields are read as
        // big-endian.
        ByteBuffer bytes = ByteBuffer.wrap(message.getBytes());
        assertEquals(WorkspaceCommandMessage.MAGIC, bytes.get());
        // & 0xFF turns the signed byte back into 0..255, so ids above 127 still compare equal.
        assertEquals(id.getCommandId(), bytes.get() & 0xFF);
        // The payload length counts everything after the header; a message with no fields would
        // carry 0.
        assertEquals(bytes.capacity() - WorkspaceCommandMessage.HEADER_LENGTH, bytes.getInt());
        List<byte[]> fields = new ArrayList<byte[]>();
        while (bytes.hasRemaining()) {
            // A length that runs past the end makes bytes.get throw BufferUnderflowException,
            // which fails the test.
            byte[] field = new byte[bytes.getInt()];
            bytes.get(field);
            fields.add(field);
        }
        return fields;
    }

    @Test
    public void commandIdsAreDistinctSingleBytes() {
        Set<Integer> ids = new HashSet<Integer>();
        for (WorkspaceCommandId id : WorkspaceCommandId.values()) {
            // Set.add returns false on a repeated id; the message names the enum constant and its
            // number.
            assertTrue(id + " " + id.getCommandId(), ids.add(id.getCommandId()));
            // Every id must fit in one unsigned byte, and only UNKNOWN may be 0.
            assertTrue(id.getCommandId() >= (id == WorkspaceCommandId.UNKNOWN ? 0 : 1) && id.getCommandId() <= 255);
        }
    }

    @Test
    public void messageCarriesDeviceIdAndValues() {
        // The value "é" is one character but two UTF-8 bytes, C3 A9. The null third argument still
        // yields a field, an empty one, so there are three fields.
        WorkspaceCommandMessage message = WorkspaceCommandId.TEXT.buildWorkspaceCommandMessage("MOBI_TOUCH@BT-0001", "\u00E9", null);
        List<byte[]> fields = fields(WorkspaceCommandId.TEXT, message);
        assertEquals(3, fields.size());
        assertEquals("MOBI_TOUCH@BT-0001", new String(fields.get(0), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[] {(byte) 0xC3, (byte) 0xA9}, fields.get(1));
        assertEquals(0, fields.get(2).length);
    }

    @Test
    public void imageTravelsAsPng() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 1, 0x00FF00);
        // RawDataId.IMAGE travels as its name "IMAGE" in field 1, and the image follows as field
        // 2.
        WorkspaceCommandMessage message = WorkspaceCommandId.CAPTURE.buildWorkspaceCommandMessage("PAD@1", RawDataId.IMAGE, image);
        List<byte[]> fields = fields(WorkspaceCommandId.CAPTURE, message);
        assertEquals("IMAGE", new String(fields.get(1), StandardCharsets.UTF_8));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(fields.get(2)));
        // PNG is lossless, so the pixel comes back exactly; the mask drops the alpha byte that
        // getRGB adds.
        assertEquals(0x00FF00, read.getRGB(2, 1) & 0xFFFFFF);
    }
}
