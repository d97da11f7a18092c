/*
 * Carries the updater that fired it as its source, so a listener can reach getDevice on it or
 * answer STARTED through setUserAction. The type is fixed at construction.
 */
package zalritia.dm.firmware.event;

import java.util.EventObject;

/**
 * A step of a firmware update; its type says which.
 */
public class FirmwareEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final FirmwareEventType type;

    public FirmwareEvent(Object source, FirmwareEventType type) {
        super(source);
        this.type = type;
    }

    public FirmwareEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "FirmwareEvent[" + type + "]";
    }
}
