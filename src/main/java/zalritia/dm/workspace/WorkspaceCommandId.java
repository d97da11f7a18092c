/*
 * Gives each Workspace command a fixed numeric id and builds its command message. The id goes into
 * a `WorkspaceCommandMessage` header, and the device id and any values or image become its fields.
 * The `String` and image builders each return a message object. `buildMessage` goes one step
 * further and returns that message's bytes directly.
 */
package zalritia.dm.workspace;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The commands the Workspace application carries out, each with its own id (1 to 255; UNKNOWN
 * is 0). Key reports and MobiTouch buttons send the id as one byte.
 */
public enum WorkspaceCommandId {
    /**
     * Ids are written into the header as one byte, so they must stay within 0 to 255. The largest
     * here is 104.
     */
    UNKNOWN(0), MOUSE(1), UNDO(2), REDO(3), CUT(4), COPY(5), PASTE(6), KEYBOARD(7), VIDEO_FILE(8),
    STAMP(9), CURTAIN(10), PEN1(11), PEN2(12), PEN3(13), PEN4(14), HIGHLIGHTER(15), ERASER(16),
    CAPTURE(17), BLANKPAGE(18), GRIDPAGE(19), GALLERY(20), IMAGEPAGE(21), SPOTLIGHT(22),
    ANNOTATE_OVER_DESKTOP(23), AUDIO_FILE(24), PREFERENCES(25), BACKWARD(26), CALENDAR(27),
    CAPTURE_DLG(28), CAPTURE_WINDOW(29), CLEARALL(30), COMPASS(31), DELETEPAGE(32), SAVE(33),
    PRINT(34), NEW(35), OPEN(36), HYPERLINK(37), LINE(38), TEXT(39), RECTANGLE(40), PADLOCKING(41),
    PADUNLOCKING(42), AUDIONOTES(43), NEXTPAGE(44), PREVIOUSPAGE(45), SELECT(46), SELECTALL(47),
    PARTIALCAPTUREPAGE(48), GROUPENTITIES(49), UNGROUPENTITIES(50), EXPORTJPG(51), PAGESORTER(52),
    QUIT(53), DUPLICATEPAGE(54), INSERTPICTURE(55), TOFRONT(56), TOBACK(57), FORWARD(58), TIMER(59),
    EXPORTHTML(60), FHTR(61), MCPEN(62), PAGEUP(63), PAGEDOWN(64), PAN(65), PDF_EXPORT(66),
    PDF_MAIL(67), PICTUREPEN(68), SAVEAS(69), ZOOM(70), SHAPES(71), FILL(72), OPEN_EXAMVIEW(73),
    PROTRACTOR180(74), PROTRACTOR360(75), RULER(76), LEFT_TRIANGLE(77), RIGHT_TRIANGLE(78),
    CALIBRATE(79), RIGHTCLICK(80), DOUBLECLICK(81), FREEHANDSHAPE(82), MUSANDBOX(83), MUUSERS2(84),
    MUUSERS4(85), MUUSERS6(86), MUUSERS9(87), MUEXIT(88), CUSTOMIZE_WS_TOOL(89),
    ADD_FAVORITES_TOOL(90), PASTENOTE(91), FHTRDIALOG(92), RECORD_AND_PLAYBACK(93), LESSON_MODE(94),
    FLASH_PLAYER(95), GRADIENT_PAGE(96), NEW_PAGE_SETUP(97), IMPORT_FROM_DEVICE(98),
    INTERNET_BROWSER(99), START_SRS(100), LINK_HISTORY(101), SRS_FUNCTIONS(102), DEVICEMANAGER(103),
    FREEHANDEQUATION(104);

    private final int commandId;

    private WorkspaceCommandId(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }

    /**
     * @return the bytes of this command's message for the device with that number
     */
    public byte[] buildMessage(int deviceNumber) {
        // The device number becomes a decimal device id with no other fields; for example, 7
        // becomes the one-field message for "7".
        return buildWorkspaceCommandMessage(String.valueOf(deviceNumber)).getBytes();
    }

    public WorkspaceCommandMessage buildWorkspaceCommandMessage(String deviceId) {
        return new WorkspaceCommandMessage(this, deviceId);
    }

    public WorkspaceCommandMessage buildWorkspaceCommandMessage(String deviceId, String value1, String value2) {
        return new WorkspaceCommandMessage(this, deviceId, value1, value2);
    }

    /**
     * The image goes as PNG bytes after the raw data id.
     *
     * @throws IOException when the image cannot be encoded
     */
    public WorkspaceCommandMessage buildWorkspaceCommandMessage(String deviceId, RawDataId rawDataId, BufferedImage image)
        throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // `ImageIO.write` returns false when no PNG writer accepts the image, which is turned into
        // an exception. A null image skips encoding and sends a zero-length image field.
        if (image != null && !ImageIO.write(image, "png", png)) {
            throw new IOException("No PNG writer for the image");
        }
        // The fields go in order: device id, the raw data kind's enum name as text, then the PNG
        // bytes.
        return new WorkspaceCommandMessage(this, deviceId, rawDataId.name(), png.toByteArray());
    }
}
