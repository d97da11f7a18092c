/*
 * Holds the global list of locale listeners and switches the language. setLocale first points
 * DmResourceBundle at the new locale, so every later getString uses it. It then calls each
 * listener on the event thread, at once when already there and otherwise through invokeLater. All
 * state is static and shared by the whole program.
 */
package zalritia.dm.ui.events;

import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Sets the program's language and tells the listeners (windows that relabel themselves) on the
 * event thread.
 */
public class LocaleManager {

    private static final Logger logger = Logger.getLogger(LocaleManager.class.getName());
    /**
     * Copy-on-write iteration works on a snapshot, so listeners may add or remove listeners while
     * being notified without breaking the loop.
     */
    private static final List<LocaleListener> listeners = new CopyOnWriteArrayList<LocaleListener>();

    private LocaleManager() {
    }

    public static void addLocaleListener(LocaleListener listener) {
        // Null and repeated registrations are ignored, so a listener is called at most once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeLocaleListener(LocaleListener listener) {
        listeners.remove(listener);
    }

    public static void setLocale(Locale locale) {
        logger.info("Locale set to " + locale);
        // Switched before any listener runs, so relabelling code already reads the new strings.
        DmResourceBundle.setLocale(locale);
        final LocaleEvent event = new LocaleEvent(LocaleManager.class, locale);
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (LocaleListener listener : listeners) {
                    // Each listener is isolated, so one failing listener does not stop the others.
                    try {
                        listener.localeChanged(event);
                    } catch (RuntimeException ex) {
                        logger.log(Level.WARNING, "Locale listener failed", ex);
                    }
                }
            }
        };
        // Runs synchronously on the event thread, so callers there see all windows relabelled when
        // setLocale returns.
        if (SwingUtilities.isEventDispatchThread()) {
            notify.run();
        } else {
            SwingUtilities.invokeLater(notify);
        }
    }
}
