/*
 * Holds a fixed 10-byte channel list, all zeros by default, and hands out copies, so the list
 * cannot change after construction.
 */
package zalritia.dm.receivers.gen3;

/**
 * The ten Wi-Fi avoidance channel bytes of the config directive; all 0 avoids nothing.
 */
public class Gen3WiFiAvoidance {
    public static final int CHANNEL_COUNT = 10;

    private final byte[] channels = new byte[CHANNEL_COUNT];

    public Gen3WiFiAvoidance() {
    }

    /**
     * Takes up to ten channel bytes; missing ones stay 0.
     */
    public Gen3WiFiAvoidance(byte[] channels) {
        // Bytes past the tenth are ignored, so a 12-byte array keeps its first ten.
        System.arraycopy(channels, 0, this.channels, 0, Math.min(channels.length, CHANNEL_COUNT));
    }

    public byte[] getWiFiAvoidanceChannels() {
        return channels.clone();
    }
}
