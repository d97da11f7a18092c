package zalritia.dm.receivers;

import zalritia.dm.IDevice;

/**
 * A clicker receiver.
 */
public interface ISrsDevice extends IDevice {
    /**
     * Sends a 65-byte directive and waits for the receiver's acknowledgement (0x90).
     *
     * @return the acknowledgement report, or null when none came in time
     */
    byte[] sendDirective(byte[] directive);
}
