/*
 * The base for per-format firmware configurations. A subclass passes a path and an ImageReader,
 * and the constructor reads the file at once and parses the revisions from its name. Read failures
 * are logged and leave the configuration invalid instead of throwing, so callers must check
 * isValid before relying on getFormattedBytes, which then returns null.
 */
package zalritia.dm.firmware;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A firmware file read once, when made: its padded image (see FirmwareImage), or invalid when
 * the file is unreadable or malformed. The revisions come from the file name
 * {@code name_MAJOR_MINOR.ext}, else they are 0.
 */
public abstract class FirmwareFileConfiguration implements IFirmwareFileConfiguration<byte[]> {
    private static final Logger logger = Logger.getLogger(FirmwareFileConfiguration.class.getName());

    /**
     * Reads one file format into a padded image.
     */
    protected interface ImageReader {
        byte[] read(File file) throws IOException;
    }

    private final String path;
    private final byte[] image;
    private final byte[] revisions;

    protected FirmwareFileConfiguration(String path, ImageReader reader) {
        this.path = path;
        byte[] read = null;
        try {
            read = reader.read(new File(path));
        } catch (IOException | RuntimeException ex) {
            logger.log(Level.WARNING, "Invalid firmware file " + path + ": " + ex.getMessage());
        }
        image = read;
        // The revisions depend on the name alone, so an invalid file can still report them.
        revisions = FirmwareImage.revisionsFromName(path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean isValid() {
        return image != null;
    }

    @Override
    public byte[] getFormattedBytes() {
        // Returns a new copy on each call, so callers cannot alter the stored image.
        return image == null ? null : image.clone();
    }

    @Override
    public byte getFirmwareMajorRevision() {
        // A Java byte, so revisions 128 to 255 read back as negative values.
        return revisions[0];
    }

    @Override
    public byte getFirmwareMinorRevision() {
        return revisions[1];
    }
}
