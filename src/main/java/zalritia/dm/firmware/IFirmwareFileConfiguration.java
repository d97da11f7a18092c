/*
 * FirmwareUpdater.update calls isValid before anything else. The Gen2 builder reads the image
 * through getFormattedBytes and writes the two revision bytes into every directive.
 */
package zalritia.dm.firmware;

/**
 * A firmware file read for download.
 *
 * @param <T> the form of the image handed to the directive builders
 */
public interface IFirmwareFileConfiguration<T> {
    /**
     * True when the file was readable and every record of it is well formed.
     */
    boolean isValid();

    /**
     * The image to download, or null when the file is not valid.
     */
    T getFormattedBytes();

    byte getFirmwareMajorRevision();

    byte getFirmwareMinorRevision();
}
