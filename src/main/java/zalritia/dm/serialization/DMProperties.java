/*
 * Gives one shared set of device manager settings, created on the first call to getInstance.
 */
package zalritia.dm.serialization;

/**
 * The device manager's settings, from DeviceManager.properties beside this class.
 */
public class DMProperties extends BaseProperties {

    private static DMProperties instance;

    private DMProperties() {
        super(DMProperties.class, "DeviceManager.properties");
    }

    /**
     * The method is synchronized, so two threads asking at once still get the same instance.
     */
    public static synchronized DMProperties getInstance() {
        if (instance == null) {
            instance = new DMProperties();
        }
        return instance;
    }
}
