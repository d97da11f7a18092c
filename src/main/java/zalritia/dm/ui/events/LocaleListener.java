/*
 * Implemented by windows that relabel themselves. LocaleManager calls localeChanged on the event
 * thread after the strings bundle has switched.
 */
package zalritia.dm.ui.events;

import java.util.EventListener;

import javax.swing.Action;

/**
 * Told when the program's language changes.
 */
public interface LocaleListener extends EventListener {
    /**
     * The icon key of the actions a listener relabels (DeviceManagerForm sets action icons through
     * it).
     */
    String SMALL_ICON = Action.SMALL_ICON;

    /**
     * Delivered on the event thread when sent through LocaleManager.setLocale. An exception here
     * is logged and the other listeners are still called.
     */
    void localeChanged(LocaleEvent event);
}
