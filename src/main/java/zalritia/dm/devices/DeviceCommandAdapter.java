/*
 * Supplies defaults so a command class overrides only what it needs. By default execute returns
 * false, meaning nothing was done, and getActionString returns null, which StringComparator sorts
 * first.
 */
package zalritia.dm.devices;

import zalritia.dm.IDevice;

/**
 * Base of the device commands: a command that does nothing, has no text and is supported.
 * Subclasses override what they do.
 */
public abstract class DeviceCommandAdapter implements IDeviceCommand {

    @Override
    public String getActionString() {
        return null;
    }

    @Override
    public boolean execute(IDevice device) {
        return false;
    }

    @Override
    public String getShortDescription() {
        return "";
    }

    @Override
    public boolean isCommandSupported() {
        return true;
    }
}
