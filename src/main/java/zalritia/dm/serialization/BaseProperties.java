/*
 * Loads one properties resource in the constructor and answers lookups from it. getProperty reads
 * only the file, while isPropertyEnabled lets a JVM System property of the same key take
 * precedence. Subclasses choose which resource is read.
 */
package zalritia.dm.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Program settings read from a properties file shipped in the resources. A System property of the
 * same key overrides the file for the flags.
 */
public class BaseProperties {

    private static final Logger logger = Logger.getLogger(BaseProperties.class.getName());

    /**
     * The on/off settings the program asks for, with their keys in the file.
     */
    public enum PropertiesEnum {
        BLUETOOTH_SCAN("bluetooth.scan");

        private final String key;

        private PropertiesEnum(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final Properties properties = new Properties();

    /**
     * Reads the properties file found beside the given class; a missing file leaves no settings.
     */
    protected BaseProperties(Class<?> owner, String resourceName) {
        // A name without a leading '/' resolves against the owner class's package.
        // Try-with-resources closes the stream and skips the close when the stream is null.
        try (InputStream in = owner.getResourceAsStream(resourceName)) {
            if (in == null) {
                logger.warning("Settings file not found: " + resourceName);
            } else {
                properties.load(in);
            }
        } catch (IOException ex) {
            // Errors are logged, not thrown, so construction always completes.
            logger.log(Level.SEVERE, "Failed to read settings " + resourceName, ex);
        }
    }

    /**
     * The value the file gives for the key, or null.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * True when the setting (System property first, then the file) is "true".
     */
    public boolean isPropertyEnabled(PropertiesEnum property) {
        String value = System.getProperty(property.getKey());
        if (value == null) {
            value = getProperty(property.getKey());
        }
        // Boolean.parseBoolean ignores case, so "TRUE" and " true " (after trim) both count as
        // true; any other text, such as "yes" or "1", counts as false. A System property of
        // "false" overrides "true" in the file.
        return value != null && Boolean.parseBoolean(value.trim());
    }
}
