/*
 * Central lookup of the program's translated strings. It holds one current locale and a lazily
 * loaded ResourceBundle for it. setLocale drops the bundle, so the next getString loads the new
 * language. All access is synchronized on the class.
 */
package zalritia.dm.ui.languages;

import java.awt.Font;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.plaf.FontUIResource;

/**
 * The program's strings, from the DeviceManagerStrings bundle beside this class, in the current
 * locale.
 */
public class DmResourceBundle {
    private static final Logger logger = Logger.getLogger(DmResourceBundle.class.getName());
    public static final String BUNDLE_NAME = "zalritia.dm.ui.languages.DeviceManagerStrings";

    /**
     * Starts as the JVM default, until setLocale is called.
     */
    private static Locale locale = Locale.getDefault();
    /**
     * Null until first needed and again after every setLocale.
     */
    private static ResourceBundle bundle;

    /**
     * The text for a key; a key the bundle lacks is logged and returned as it is.
     */
    public static synchronized String getString(String key) {
        try {
            if (bundle == null) {
                // getBundle falls back through the less specific bundle files and the default
                // locale. If no file is found at all, it throws, bundle stays null, and the load
                // is retried on the next call.
                bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
            }
            return bundle.getString(key);
        } catch (MissingResourceException ex) {
            logger.warning("Missing string resource: " + key);
            // Returning the key keeps the label readable instead of blank or null.
            return key;
        }
    }

    public static synchronized Locale getLocale() {
        return locale;
    }

    public static synchronized void setLocale(Locale newLocale) {
        locale = newLocale;
        // Forces the next getString to reload in the new locale.
        bundle = null;
    }

    /**
     * A dialog font of the given size and style, which draws the characters of every shipped
     * language.
     */
    public static FontUIResource getLocaleBasedFontUIResource(int size, int style) {
        // Returns a new object on every call. Note the argument order: style comes before size in
        // the Font constructor.
        return new FontUIResource(Font.DIALOG, style, size);
    }
}
