/*
 * Saves preferences to a temporary user directory, then applies them the way startup does. It
 * checks that the locale and root logger level follow the stored values, and that switching
 * logging off sets the level to OFF. The previous locale and level are restored after each test.
 */
package zalritia.dm;

import static org.junit.Assert.assertEquals;

import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
 * The start applies the stored preferences: language, log switch and level.
 */
public class DeviceManagerTest {

    /**
     * Captured when JUnit creates the test instance, which happens before the test changes them.
     */
    private final Locale savedLocale = DmResourceBundle.getLocale();
    private final Level savedLevel = Logger.getLogger("").getLevel();

    @After
    public void restore() {
        DmResourceBundle.setLocale(savedLocale);
        Logger.getLogger("").setLevel(savedLevel);
    }

    @Test
    public void theStartAppliesTheStoredPreferences() throws Exception {
        // Points the preference store at a fresh directory; the path is given with a trailing
        // separator.
        System.setProperty("dm.user", Files.createTempDirectory("dmuser").toString() + File.separator);
        StoredPreferences preferences = new StoredPreferences();
        preferences.setLocale(Locale.CANADA_FRENCH);
        preferences.setLog(true);
        // The level is stored as its integer value and turned back into a `Level` when applied.
        preferences.setLogLevel(Level.SEVERE.intValue());
        StoredPreferencesManager.savePreferences(preferences);

        DeviceManager.applyPreferences(StoredPreferencesManager.getPreferences());
        assertEquals(Locale.CANADA_FRENCH, DmResourceBundle.getLocale());
        assertEquals(Level.SEVERE, Logger.getLogger("").getLevel());

        // With logging switched off, the level becomes OFF whatever level is stored.
        preferences.setLog(false);
        StoredPreferencesManager.savePreferences(preferences);
        DeviceManager.applyPreferences(StoredPreferencesManager.getPreferences());
        assertEquals(Level.OFF, Logger.getLogger("").getLevel());
    }
}
