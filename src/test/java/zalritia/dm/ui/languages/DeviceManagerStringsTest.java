/*
 * Checks the English lookup of DmResourceBundle: an unknown key comes back as itself, and the
 * firmware texts keep the {RECEIVER} placeholder.
 */
package zalritia.dm.ui.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The English strings bundle.
 */
public class DeviceManagerStringsTest {

    @Test
    public void aMissingKeyGivesTheKey() {
        assertEquals("NO_SUCH_STRING_KEY", DmResourceBundle.getString("NO_SUCH_STRING_KEY"));
    }

    @Test
    public void firmwareTextsNameTheReceiver() {
        for (String key : new String[] {"UPDATE_BASE_FIRMWARE_1", "UPDATE_BASE_FIRMWARE_2",
                "UPDATE_BOOTLOADER_ERROR", "BOOTLOADER_NOT_FOUND", "UPDATE_BASE_ERR_1"}) {
            // The key is the failure message; only the literal placeholder is checked here.
            assertTrue(key, DmResourceBundle.getString(key).contains("{RECEIVER}"));
        }
    }
}
