/*
 * Fixed texts that are never translated. Each constant's toString returns its text, so string
 * concatenation shows the text.
 */
package zalritia.dm.ui.languages;

/**
 * Strings that are the same in every language.
 */
public enum UniversalString {
    DEVICE_MANAGER_NAME("Device Manager");

    private final String text;

    private UniversalString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Used wherever the constant is concatenated or shown as a label.
        return text;
    }
}
