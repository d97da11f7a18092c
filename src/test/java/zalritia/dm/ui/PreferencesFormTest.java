/*
 * Each test points dm.user at an empty temporary folder, so no stored preferences exist at the
 * start. It also keeps the current locale and root logger level, which tearDown restores. The
 * dialog is built with invokeAndWait but shown with invokeLater, and the test waits until it
 * shows. All control changes and button clicks then run in one event-thread task. Results are read
 * from the form, from DmResourceBundle and the root logger, and from StoredPreferencesManager's
 * file.
 */
package zalritia.dm.ui;

import zalritia.dm.StandInHardware;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * File > Preferences: OK saves and applies language and logging, Cancel changes nothing, and the
 * languages offered are those whose strings file ships.
 */
public class PreferencesFormTest {

    private Locale locale;
    private Level rootLevel;

    @Before
    public void setUp() throws Exception {
        UiTestSupport.useTempUserFolder();
        locale = DmResourceBundle.getLocale();
        rootLevel = Logger.getLogger("").getLevel();
    }

    @After
    public void tearDown() {
        DmResourceBundle.setLocale(locale);
        Logger.getLogger("").setLevel(rootLevel);
    }

    private static PreferencesForm open() throws Exception {
        PreferencesForm[] form = new PreferencesForm[1];
        SwingUtilities.invokeAndWait(() -> form[0] = new PreferencesForm(null));
        // invokeLater keeps this thread free to go on even if setVisible blocks while the dialog
        // is open.
        SwingUtilities.invokeLater(() -> form[0].setVisible(true));
        StandInHardware.waitFor("dialog shown", () -> form[0].isShowing());
        return form[0];
    }

    @Test
    public void okSavesLanguageAndLoggingForTheNextStart() throws Exception {
        PreferencesForm form = open();
        SwingUtilities.invokeAndWait(() -> {
            // Stands for a shipped French strings file.
            form.languageComboBox.addItem(Locale.FRENCH);
            form.languageComboBox.setSelectedItem(Locale.FRENCH);
            form.logCheckBox.setSelected(true);
            form.levelComboBox.setSelectedItem(Level.FINE);
            form.clearBluetoothCheckBox.setSelected(true);
            form.okButton.doClick();
        });
        assertFalse(form.isShowing());
        // After OK, the form reports the Clear Bluetooth choice for the caller to read once the
        // dialog has closed.
        assertTrue(form.clearBluetoothList());
        assertEquals(Locale.FRENCH, DmResourceBundle.getLocale());
        assertEquals(Level.FINE, Logger.getLogger("").getLevel());

        // Read anew from the file, as on the next start.
        StoredPreferences stored = StoredPreferencesManager.getPreferences();
        assertEquals(Locale.FRENCH, stored.getLocale());
        assertTrue(stored.isLog());
        // The level is stored as its int value, not as the Level object.
        assertEquals(Level.FINE.intValue(), stored.getLogLevel());

        PreferencesForm again = open();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(Level.FINE, again.levelComboBox.getSelectedItem());
            again.logCheckBox.setSelected(false);
            again.okButton.doClick();
        });
        // A new form starts with the Clear Bluetooth box unticked, so the choice does not carry
        // over.
        assertFalse(again.clearBluetoothList());
        // Turning logging off sets the root logger to OFF.
        assertEquals(Level.OFF, Logger.getLogger("").getLevel());
        assertFalse(StoredPreferencesManager.getPreferences().isLog());
        // The untouched language choice keeps the stored language.
        assertEquals(Locale.FRENCH, StoredPreferencesManager.getPreferences().getLocale());
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        PreferencesForm form = open();
        SwingUtilities.invokeAndWait(() -> {
            form.logCheckBox.setSelected(!form.logCheckBox.isSelected());
            form.clearBluetoothCheckBox.setSelected(true);
            form.cancelButton.doClick();
        });
        assertFalse(form.isShowing());
        assertFalse(form.clearBluetoothList());
        // Cancel writes no preferences file at all, and the locale and root level stay as setUp
        // found them.
        assertFalse(new File(StoredPreferencesManager.getStorageFilename()).exists());
        assertEquals(locale, DmResourceBundle.getLocale());
        assertEquals(rootLevel, Logger.getLogger("").getLevel());
    }

    @Test
    public void offersTheLocalesWhoseStringsFileShips() throws Exception {
        // Builds a class path root holding four strings files: the base file, _de, _fr_CA and _xx.
        File root = Files.createTempDirectory("strings").toFile();
        File folder = new File(root, "zalritia/dm/ui/languages");
        folder.mkdirs();
        for (String name : new String[] {"", "_de", "_fr_CA", "_xx"}) {
            new File(folder, "DeviceManagerStrings" + name + ".properties").createNewFile();
        }
        // The parent class loader is null, so only the temporary folder is searched and the
        // project's own strings files are not seen.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {root.toURI().toURL()}, null)) {
            // The file without suffix is English; a suffix that names no locale is left out.
            List<Locale> locales = PreferencesForm.getLanguageLocales(loader);
            assertEquals(3, locales.size());
            assertTrue(locales.containsAll(Arrays.asList(Locale.ENGLISH, Locale.CANADA_FRENCH, Locale.GERMAN)));
        }
        // With the project's class loader, the shipped base strings file yields English.
        assertTrue(PreferencesForm.getLanguageLocales(getClass().getClassLoader()).contains(Locale.ENGLISH));
        // bestMatch picks English for Locale.US because the language matches, even though the
        // country does not.
        assertEquals(Locale.ENGLISH, PreferencesForm.bestMatch(Arrays.asList(Locale.GERMAN, Locale.ENGLISH), Locale.US));
    }
}
