/*
 * FirmwareUpdater fires one event with 0 done before the first block and one after each
 * acknowledged block, so workDone runs from 0 up to totalWork.
 */
package zalritia.dm.firmware.event;

import java.util.EventObject;

/**
 * How many of the blocks of a download were acknowledged so far.
 */
public class ProgressEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int workDone;
    private final int totalWork;

    public ProgressEvent(Object source, int workDone, int totalWork) {
        super(source);
        this.workDone = workDone;
        this.totalWork = totalWork;
    }

    public int getWorkDone() {
        return workDone;
    }

    public int getTotalWork() {
        return totalWork;
    }
}
