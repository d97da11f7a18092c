/*
 * FirmwareUpdater calls these synchronously, so a listener that blocks stalls the download. A
 * listener that touches Swing must hand that work to the event thread.
 */
package zalritia.dm.firmware;

import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.ProgressEvent;

/**
 * Told of the steps of a FirmwareUpdater's update, on the updater's thread.
 */
public interface IFirmwareUpdateListener {
    void progressChanged(ProgressEvent evt);

    void validationPerformed(FirmwareEvent evt);

    void updatePerformed(FirmwareEvent evt);
}
