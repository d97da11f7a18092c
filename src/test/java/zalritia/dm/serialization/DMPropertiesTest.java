/*
 * Checks where settings come from: a system property set during a test wins over the settings
 * file, and dm.user always gains a trailing separator. Because the tests change global system
 * properties, restore runs after every test, always clearing bluetooth.scan and putting back the
 * dm.user value captured when the test instance was made.
 */
package zalritia.dm.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import zalritia.dm.DeviceManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * The settings file and the setting rules of DeviceManager.getProperty.
 */
public class DMPropertiesTest {

    /**
     * JUnit makes a fresh instance for each test, so this holds the value from just before that
     * test.
     */
    private final String savedUser = System.getProperty("dm.user");

    @After
    public void restore() {
        System.clearProperty("bluetooth.scan");
        if (savedUser == null) {
            System.clearProperty("dm.user");
        } else {
            System.setProperty("dm.user", savedUser);
        }
    }

    @Test
    public void bluetoothScanIsOnInTheFileAndASystemPropertyTurnsItOff() {
        assertTrue(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN));
        System.setProperty("bluetooth.scan", "false");
        // The same check now gives false, so the system property is read at call time.
        assertFalse(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN));
    }

    @Test
    public void settingsComeFromTheSystemThenTheFile() {
        String key = "discovery.period.seconds";
        String saved = System.getProperty(key);
        System.clearProperty(key);
        try {
            // With no system property, "10" comes from the settings file.
            assertEquals("10", DeviceManager.getProperty(key));
            System.setProperty(key, "3");
            assertEquals("3", DeviceManager.getProperty(key));
        } finally {
            if (saved == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, saved);
            }
        }
        // dm.workspace.port is read directly through DMProperties from the file.
        assertEquals("47201", DMProperties.getInstance().getProperty("dm.workspace.port"));
        // An unknown key gives null, not an exception.
        assertNull(DeviceManager.getProperty("no.such.setting"));
    }

    @Test
    public void userFolderAlwaysEndsWithASeparator() {
        System.setProperty("dm.user", "somewhere");
        assertEquals("somewhere" + File.separator, DeviceManager.getProperty("dm.user"));
        System.clearProperty("dm.user");
        // Without dm.user, the user's home folder plus a separator is returned.
        assertEquals(System.getProperty("user.home") + File.separator, DeviceManager.getProperty("dm.user"));
    }
}
