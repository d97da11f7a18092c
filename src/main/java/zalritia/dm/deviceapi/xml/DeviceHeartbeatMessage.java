/*
 * Holds only the time it was built, in milliseconds, which the Simple XML library writes as the
 * timestamp attribute of a DeviceHeartbeat element.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Tells the client that the device manager and a Mobi device are alive. Sent to the MobiKwik client as XML.
 */
@Root(name = "DeviceHeartbeat")
public class DeviceHeartbeatMessage {
    @Attribute(name = "timestamp")
    private long timestamp = System.currentTimeMillis();
}
