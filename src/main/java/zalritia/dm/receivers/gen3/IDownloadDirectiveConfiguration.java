package zalritia.dm.receivers.gen3;

/**
 * Data sent to a receiver or keypads by download directives, in 32-byte blocks.
 */
public interface IDownloadDirectiveConfiguration {
    /**
     * @return the image to send; its length is a multiple of 32
     */
    byte[] getFormattedBytes();
}
