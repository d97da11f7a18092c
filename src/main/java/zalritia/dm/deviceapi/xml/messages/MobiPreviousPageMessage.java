/*
 * Holds only its creation time in milliseconds, which the Simple XML library writes as the
 * timestamp attribute of a MobiPreviousPage element.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Asks the client for the previous page, from the current Mobi device. Sent to the MobiKwik client as XML.
 */
@Root(name = "MobiPreviousPage")
public class MobiPreviousPageMessage {
    @Attribute(name = "timestamp")
    private long timestamp = System.currentTimeMillis();
}
