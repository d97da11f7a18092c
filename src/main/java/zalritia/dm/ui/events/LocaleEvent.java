/*
 * Carries a new program language to LocaleListeners. LocaleManager creates it with the
 * LocaleManager class itself as the source.
 */
package zalritia.dm.ui.events;

import java.util.EventObject;
import java.util.Locale;

/**
 * A change of the program's language.
 */
public class LocaleEvent extends EventObject {

    /**
     * The language now in effect. DmResourceBundle already serves its strings when listeners are
     * told.
     */
    private final Locale locale;

    public LocaleEvent(Object source, Locale locale) {
        super(source);
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
