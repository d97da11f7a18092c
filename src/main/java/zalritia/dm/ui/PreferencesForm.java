/*
 * Shows the Preferences dialog and applies the user's choices. The constructor reads the stored
 * preferences and fills the language list with the locales that have a strings file. It preselects
 * the closest match and sets up the logging controls. OK writes the choices back through
 * StoredPreferencesManager, sets the root logger level, and switches the program language through
 * LocaleManager only when it differs from the current one. clearBluetoothList() is read after the
 * modal dialog closes, and it is true only when OK was used.
 */
package zalritia.dm.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.renderers.MyComboBoxRenderer;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The File > Preferences dialog: language, logging on/off and level, and clearing the list of
 * Bluetooth devices. OK saves the choices in the stored preferences and applies them; Cancel
 * changes nothing.
 */
public class PreferencesForm extends JDialog {

    private static final Logger logger = Logger.getLogger(PreferencesForm.class.getName());
    /** Resource path of the strings bundle, without the locale suffix and extension. */
    private static final String BUNDLE_PATH = DmResourceBundle.BUNDLE_NAME.replace('.', '/');
    /** The levels offered, most severe first. */
    static final Level[] LEVELS = {Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG,
        Level.FINE, Level.FINER, Level.FINEST, Level.ALL};

    /**
     * The object that OK changes and saves. It is fetched once when the dialog is built.
     */
    private final StoredPreferences preferences;
    final JComboBox<Locale> languageComboBox;
    /**
     * What bestMatch chose for the stored locale. okPressed compares against it to tell whether
     * the user changed the language.
     */
    private final Locale preselectedLocale;
    final JCheckBox logCheckBox;
    final JComboBox<Level> levelComboBox;
    final JCheckBox clearBluetoothCheckBox;
    final JButton okButton;
    final JButton cancelButton;
    /**
     * Set only by the OK action. It gates clearBluetoothList, so Cancel, Escape and the close box
     * all leave it false.
     */
    private boolean okPressed;

    /**
     * Builds the modal dialog from the stored preferences; setVisible(true) shows it.
     *
     * @param owner the main window
     */
    public PreferencesForm(Frame owner) {
        super(owner, DmResourceBundle.getString("APPLICATION_PREFERENCES"), true);
        // Read before the combos are filled, because the preselections come from it.
        preferences = StoredPreferencesManager.getPreferences();

        languageComboBox = new JComboBox<Locale>();
        languageComboBox.setRenderer(new MyComboBoxRenderer());
        List<Locale> locales = getLanguageLocales(PreferencesForm.class.getClassLoader());
        for (Locale locale : locales) {
            languageComboBox.addItem(locale);
        }
        // May be null when no strings file is found at all, and then setSelectedItem leaves
        // nothing selected.
        preselectedLocale = bestMatch(locales, preferences.getLocale());
        languageComboBox.setSelectedItem(preselectedLocale);

        logCheckBox = new JCheckBox(DmResourceBundle.getString("LOGGING"), preferences.isLog());
        levelComboBox = new JComboBox<Level>(LEVELS);
        levelComboBox.setRenderer(new MyComboBoxRenderer());
        // WARNING is the fallback when the stored level matches none of LEVELS. For example, a
        // stored 850 or Level.OFF leaves WARNING selected, because the loop below only overrides
        // it on an exact intValue match.
        levelComboBox.setSelectedItem(Level.WARNING);
        for (Level level : LEVELS) {
            if (level.intValue() == preferences.getLogLevel()) {
                levelComboBox.setSelectedItem(level);
            }
        }
        // The level list starts disabled when logging is off. The listener on the next line keeps
        // its enabled state tied to the checkbox afterwards.
        levelComboBox.setEnabled(logCheckBox.isSelected());
        logCheckBox.addActionListener(e -> levelComboBox.setEnabled(logCheckBox.isSelected()));

        clearBluetoothCheckBox = new JCheckBox(DmResourceBundle.getString("CLEAR_BLUETOOTH_LIST"));

        // Columns are label, gap, field. Rows are language, logging box and level, with gaps
        // between them. The clear-Bluetooth box spans all three columns in row 7.
        JPanel fields = new JPanel(new FormLayout("right:pref, 6dlu, pref:grow",
                "pref, 6dlu, pref, 3dlu, pref, 6dlu, pref"));
        fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        CellConstraints cc = new CellConstraints();
        fields.add(new JLabel(DmResourceBundle.getString("LANGUAGE")), cc.xy(1, 1));
        fields.add(languageComboBox, cc.xy(3, 1));
        fields.add(logCheckBox, cc.xy(3, 3));
        fields.add(new JLabel(DmResourceBundle.getString("LOG_LEVEL")), cc.xy(1, 5));
        fields.add(levelComboBox, cc.xy(3, 5));
        fields.add(clearBluetoothCheckBox, cc.xyw(1, 7, 3));

        okButton = new JButton(new AbstractAction(DmResourceBundle.getString("OK")) {
            public void actionPerformed(ActionEvent e) {
                okPressed();
            }
        });
        AbstractAction cancelAction = new AbstractAction(DmResourceBundle.getString("CANCEL")) {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        cancelButton = new JButton(cancelAction);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        // Escape runs the same action as Cancel, so it closes without saving.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", cancelAction);
        // The close box disposes without setting okPressed, exactly like Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    /**
     * Whether the Bluetooth device list should be cleared.
     *
     * @return true only when OK was pressed with the box ticked
     */
    public boolean clearBluetoothList() {
        return okPressed && clearBluetoothCheckBox.isSelected();
    }

    private void okPressed() {
        okPressed = true;
        // Null only when the language list is empty. In that case the locale is left as stored.
        Locale selected = (Locale) languageComboBox.getSelectedItem();
        // An untouched language choice keeps the stored locale (e.g. en_US when English is listed).
        if (selected != null && !selected.equals(preselectedLocale)) {
            preferences.setLocale(selected);
        }
        preferences.setLog(logCheckBox.isSelected());
        // The level is saved even when logging is off, so the choice comes back when logging is
        // turned on again.
        preferences.setLogLevel(((Level) levelComboBox.getSelectedItem()).intValue());
        StoredPreferencesManager.savePreferences(preferences);
        logger.info("Preferences saved: locale " + preferences.getLocale() + ", log " + preferences.isLog()
                + ", level " + preferences.getLogLevel());

        // Applies at once to the root logger. Logging off means Level.OFF, and on means the chosen
        // level, whatever level the dialog preselected.
        Logger.getLogger("").setLevel(preferences.isLog() ? (Level) levelComboBox.getSelectedItem() : Level.OFF);
        // Compared with the locale in use, not with the preselection. A stored locale that was
        // never applied still switches the language here.
        if (!preferences.getLocale().equals(DmResourceBundle.getLocale())) {
            LocaleManager.setLocale(preferences.getLocale());
        }
        dispose();
    }

    /**
     * The locales whose strings bundle file the class loader finds, by display name. The bundle
     * file without a locale suffix is English and stands for English when no English file ships.
     *
     * @param loader the class loader to probe
     * @return the locales to offer
     */
    static List<Locale> getLanguageLocales(ClassLoader loader) {
        List<Locale> locales = new ArrayList<Locale>();
        // Probes every locale the JVM knows. For example, de_DE looks for
        // ".../DeviceManagerStrings_de_DE.properties".
        for (Locale locale : Locale.getAvailableLocales()) {
            String suffix = locale.toString();
            // The root locale's empty suffix is skipped, because the unsuffixed file is handled
            // below as English.
            if (!suffix.isEmpty() && loader.getResource(BUNDLE_PATH + "_" + suffix + ".properties") != null) {
                locales.add(locale);
            }
        }
        // Any locale whose language is "en" counts, so a shipped en_GB file stops the unsuffixed
        // file from adding a second English entry.
        boolean english = locales.stream().anyMatch(l -> l.getLanguage().equals("en"));
        if (!english && loader.getResource(BUNDLE_PATH + ".properties") != null) {
            locales.add(Locale.ENGLISH);
        }
        // Display names come from the JVM's default display locale, not from the program's current
        // language.
        locales.sort(Comparator.comparing(Locale::getDisplayName));
        return locales;
    }

    /**
     * The listed locale equal to the wanted one, else the first of its language, else the first
     * English one, else the first listed (null for an empty list).
     */
    static Locale bestMatch(List<Locale> locales, Locale wanted) {
        // First pass is an exact match on language, country and variant.
        for (Locale locale : locales) {
            if (locale.equals(wanted)) {
                return locale;
            }
        }
        // Second pass takes the first listed locale of the wanted language, then the first English
        // one. For example, with [Deutsch, English, français] and fr_CA wanted, it returns fr. A
        // null wanted tries "" and then "en".
        for (String language : new String[] {wanted == null ? "" : wanted.getLanguage(), "en"}) {
            for (Locale locale : locales) {
                if (locale.getLanguage().equals(language)) {
                    return locale;
                }
            }
        }
        // The final fallback for a list with neither the wanted language nor English.
        return locales.isEmpty() ? null : locales.get(0);
    }
}
