/*
 * Carries an already formatted test image to the download directives; the array is stored and
 * returned exactly as given.
 */
package zalritia.dm.receivers.gen3;

/**
 * The formatted bytes of the tests to download to the keypads for self-paced (SMA) sessions.
 */
public class Gen3SMATestSuiteConfiguration implements IDownloadDirectiveConfiguration {
    private final byte[] formattedBytes;

    public Gen3SMATestSuiteConfiguration(byte[] formattedBytes) {
        this.formattedBytes = formattedBytes;
    }

    public byte[] getFormattedBytes() {
        return formattedBytes;
    }
}
