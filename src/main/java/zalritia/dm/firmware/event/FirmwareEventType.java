/*
 * Names each outcome FirmwareUpdater reports. VALID and INVALID reach validationPerformed and the
 * rest reach updatePerformed. An update that passes validation ends with one of CANCELLED, the two
 * bootloader failures, FAILED or COMPLETED.
 */
package zalritia.dm.firmware.event;

/**
 * The kinds of FirmwareEvent.
 */
public enum FirmwareEventType {
    /** The file configuration was checked and is valid (validationPerformed). */
    VALID,
    /** The file configuration was checked and is not valid (validationPerformed). */
    INVALID,
    /** The update is about to start; the listener answers through FirmwareUpdater.setUserAction. */
    STARTED,
    /** The user cancelled at the confirmation; nothing was sent. */
    CANCELLED,
    /** The receiver did not acknowledge the bootloader request. */
    BOOTLOADER_REQUEST_FAILED,
    /** The receiver did not answer the ping after the bootloader request. */
    BOOTLOADER_NOT_FOUND,
    /** A block of the image was not acknowledged. */
    FAILED,
    /** Every block was acknowledged. */
    COMPLETED;

    /**
     * These are convenience tests. VALID, INVALID and CANCELLED have none, so compare against the
     * constant directly.
     */
    public boolean isStarted() {
        return this == STARTED;
    }

    public boolean isBootloaderRequestFailed() {
        return this == BOOTLOADER_REQUEST_FAILED;
    }

    public boolean isBootloaderNotFound() {
        return this == BOOTLOADER_NOT_FOUND;
    }

    public boolean isFailed() {
        return this == FAILED;
    }

    public boolean isCompleted() {
        return this == COMPLETED;
    }
}
