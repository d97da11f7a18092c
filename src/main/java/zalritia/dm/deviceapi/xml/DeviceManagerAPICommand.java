/*
 * Defines device-manager commands as shared anonymous-subclass constants. Each builds one message
 * object and sends it through sendMessageToClient on the MobiKwikServiceManager singleton. The
 * report and page commands act only when the device passed to execute equals the singleton's
 * current Mobi device, while heartbeat and reset-dirty send whatever device is passed. execute
 * returns false only when something inside its try throws (sending, or for heartbeat also reading
 * the device name); any Exception there is caught and logged at SEVERE. The supported flag is the
 * one per-instance field and is mapped to XML.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.messages.MobiNextPageMessage;
import zalritia.dm.deviceapi.xml.messages.MobiPreviousPageMessage;
import zalritia.dm.deviceapi.xml.messages.NextReportMobiMessage;
import zalritia.dm.deviceapi.xml.messages.PreviousMobiReportMessage;
import zalritia.dm.deviceapi.xml.messages.ResetDirtyReportMessage;
import zalritia.dm.devices.DeviceCommandAdapter;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;

/**
 * Device commands specific to device manager.
 */
public class DeviceManagerAPICommand extends DeviceCommandAdapter {
    private static final Logger logger = Logger.getLogger(DeviceManagerAPICommand.class.getName());

    /**
     * Mapped by the Simple XML framework to the supported attribute; instances made in code,
     * including each constant below, keep the initializer's true.
     */
    @Attribute(name = "supported")
    private boolean commandSupported = true;

    public boolean isCommandSupported() {
        return commandSupported;
    }

    /**
     * Returns the same shared instance as the nextMobiReportCommand field, not a new command.
     */
    public static IDeviceCommand getNextReportCommand() {
        return nextMobiReportCommand;
    }

    /**
     * The device only feeds the log line; the heartbeat goes to the service manager's client
     * whatever device is passed.
     */
    public static final DeviceManagerAPICommand deviceHeartbeatCommand = new DeviceManagerAPICommand() {
        @Override
        public String getActionString() {
            return "Heartbeat";
        }

        @Override
        public boolean execute(IDevice device) {
            DeviceHeartbeatMessage message = new DeviceHeartbeatMessage();
            try {
                // Runs inside the try, so a null device throws here, is caught below, and makes
                // execute return false.
                logger.log(Level.FINE, "Firing heartbeat for device: " + device.getDisplayName());
                MobiKwikServiceManager.getInstance().sendMessageToClient(message);
                return true;
            } catch(Exception e) {
                logger.log(Level.SEVERE, "IOException thrown attempting to send heartbeat to client. " + e.getMessage());
                return false;
            }
        }
    };

    public static final DeviceManagerAPICommand nextMobiReportCommand = new DeviceManagerAPICommand() {
        @Override
        public String getActionString() {
            // The label is built on each call from the resource bundle's REPORT string, so it
            // reflects whatever the bundle returns at that moment, prefixed with KWIK.
            return "KWIK " + DmResourceBundle.getString("REPORT");
        }

        @Override
        public boolean execute(IDevice device) {
            // The null check keeps equals from being called on null when no Mobi device is
            // current; when the devices differ nothing is sent and execute still returns true, so
            // true means no send failed rather than that a message went out.
            if(getCurrentMobiDevice() != null && getCurrentMobiDevice().equals(device)) {
                logger.info("Execute Next Report Command");
                NextReportMobiMessage targetCommand = new NextReportMobiMessage();
                try {
                    MobiKwikServiceManager.getInstance().sendMessageToClient(targetCommand);
                } catch(Exception e) {
                    logger.log(Level.SEVERE, "IOException thrown attempting to ask client for the next Mobi report -- " + e.getMessage());
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Same gating as the next-report command, but sends a PreviousMobiReportMessage.
     */
    public static final DeviceManagerAPICommand previousMobiReportCommand = new DeviceManagerAPICommand() {
        @Override
        public String getActionString() {
            return "Get previous Mobi report.";
        }

        @Override
        public boolean execute(IDevice device) {
            if(getCurrentMobiDevice() != null && getCurrentMobiDevice().equals(device)) {
                logger.info("Execute Previous Report Command");
                PreviousMobiReportMessage targetCommand = new PreviousMobiReportMessage();
                try {
                    MobiKwikServiceManager.getInstance().sendMessageToClient(targetCommand);
                } catch(Exception e) {
                    logger.log(Level.SEVERE, "IOException thrown attempting to ask client for the next Mobi report -- " + e.getMessage());
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Sends a MobiPreviousPageMessage, again only for the current Mobi device.
     */
    public static final DeviceManagerAPICommand previousMobiPageCommand = new DeviceManagerAPICommand() {
        @Override
        public String getActionString() {
            return "Get previous Mobi page.";
        }

        @Override
        public boolean execute(IDevice device) {
            if(getCurrentMobiDevice() != null && getCurrentMobiDevice().equals(device)) {
                logger.info("Execute Previous Page Command");
                MobiPreviousPageMessage targetCommand = new MobiPreviousPageMessage();
                try {
                    MobiKwikServiceManager.getInstance().sendMessageToClient(targetCommand);
                } catch(Exception e) {
                    logger.log(Level.SEVERE, "IOException thrown attempting to ask client for the next Mobi report -- " + e.getMessage());
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Sends a MobiNextPageMessage, again only for the current Mobi device.
     */
    public static final DeviceManagerAPICommand nextMobiPageCommand = new DeviceManagerAPICommand() {
        @Override
        public String getActionString() {
            return "Get next Mobi page.";
        }

        @Override
        public boolean execute(IDevice device) {
            if(getCurrentMobiDevice() != null && getCurrentMobiDevice().equals(device)) {
                logger.info("Execute Next Page Command");
                MobiNextPageMessage targetCommand = new MobiNextPageMessage();
                try {
                    MobiKwikServiceManager.getInstance().sendMessageToClient(targetCommand);
                } catch(Exception e) {
                    logger.log(Level.SEVERE, "IOException thrown attempting to ask client for the next Mobi report -- " + e.getMessage());
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Unlike the report and page commands, this sends its reset message without comparing the
     * device to the current Mobi device.
     */
    public static final DeviceManagerAPICommand resetDirtyCommand = new DeviceManagerAPICommand() {
        @Override
        public String getActionString() {
            return "Reset dirty mobi data.";
        }

        @Override
        public boolean execute(IDevice device) {
            logger.info("Execute Reset Dirty Command");
            ResetDirtyReportMessage resetMessage = new ResetDirtyReportMessage();
            try {
                MobiKwikServiceManager.getInstance().sendMessageToClient(resetMessage);
                return true;
            } catch(Exception e) {
                logger.log(Level.SEVERE, "IOException thrown attempting to ask client to reset dirty data -- " + e.getMessage());
                return false;
            }
        }
    };

    /**
     * Every command here reports an empty short description.
     */
    public String getShortDescription() {
        return "";
    }

    /**
     * Looked up from the singleton on each call, so the gating in execute compares against
     * whatever device is current at that moment.
     */
    private static IDevice getCurrentMobiDevice() {
        return MobiKwikServiceManager.getInstance().getCurrentMobiDevice();
    }
}
