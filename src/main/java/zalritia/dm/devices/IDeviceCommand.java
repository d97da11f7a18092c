/*
 * The contract for a device command, plus a comparator that sorts commands for display by their
 * action strings.
 */
package zalritia.dm.devices;

import zalritia.dm.IDevice;

import java.util.Comparator;

/**
 * A command a device can run, such as a button press mapped to a Workspace tool.
 */
public interface IDeviceCommand {
    /**
     * The text shown for the command.
     */
    String getActionString();

    /**
     * Runs the command for the device that asked for it.
     *
     * @return true when the command was carried out
     */
    boolean execute(IDevice device);

    String getShortDescription();

    boolean isCommandSupported();

    /**
     * Orders commands by their action strings, ignoring case; a null command or action string
     * sorts first.
     */
    class StringComparator implements Comparator<IDeviceCommand> {
        @Override
        public int compare(IDeviceCommand first, IDeviceCommand second) {
            // A null command is treated the same as a command whose action string is null.
            String a = first == null ? null : first.getActionString();
            String b = second == null ? null : second.getActionString();
            if (a == null || b == null) {
                // Null sorts before any string, and two nulls compare equal.
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            int order = a.compareToIgnoreCase(b);
            // Ties under the case-blind order fall back to the case-sensitive order, so Pen sorts
            // before pen. Two strings compare equal only when identical, which keeps sorted sets
            // from dropping commands that differ only in case.
            return order != 0 ? order : a.compareTo(b);
        }
    }
}
