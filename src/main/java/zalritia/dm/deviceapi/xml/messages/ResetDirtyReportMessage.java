/*
 * Holds only its creation time in milliseconds, which the Simple XML library writes as the
 * timestamp attribute of a ResetDirtyReport element.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Asks the client to reset its dirty Mobi data. Sent to the MobiKwik client as XML.
 */
@Root(name = "ResetDirtyReport")
public class ResetDirtyReportMessage {
    @Attribute(name = "timestamp")
    private long timestamp = System.currentTimeMillis();
}
