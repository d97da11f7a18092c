package zalritia.dm.ui.serialization;

import zalritia.dm.devices.ICommandMap;
import zalritia.dm.firmware.FirmwareUpdateInterval;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Container class for storing general preferences
 */
@Root(strict=false)
public class StoredPreferences
{
    /**
     * Default for serverPath. Because the class is read with strict=false, unknown elements in a
     * stored file are ignored instead of failing the load.
     */
    private static final String FIRMWARE_SERVERPATH = "http://autoupdates.vendor.example/firmware/";
    /**
     * Every field is optional. When an element is missing from the file, the value set by the
     * field initializer or constructor stays in place.
     */
    @Element(required=false)
    private boolean showFirstLook;
    @Element(required=false)
    private Locale locale = Locale.getDefault();
    @Element(required=false)
    private boolean log = true;
    /**
     * Stored as the int of a java.util.logging.Level rather than its name, e.g. Level.WARNING is
     * 900.
     */
    @Element(required=false)
    private int logLevel = Level.WARNING.intValue();
    @Element(required=false)
    private ICommandMap commandMap;
    @Element(required=false)
    private boolean reminderEnabled = true;
    /**
     * Kept as the int code of a FirmwareUpdateInterval; computeNextFirmwareUpdateStartDate turns
     * it back with valueOf.
     */
    @Element(required=false)
    private int firmwareUpdateIntervalValue = FirmwareUpdateInterval.WEEKLY.getValue();
    @Element(required=false)
    private String serverPath = FIRMWARE_SERVERPATH;    //default
    
    /**
     * Set by the constructor, not derived when reading; see the constructor.
     */
    @Element(required=false)
    private Date firmwareUpdateStartTime;
    
    @Element(required=false)
    private int ppsProcessedIndex = 5;
    
    /**
     * Default constructor.
     */
    public StoredPreferences()
    {
        // Field initializers have already run, so this uses the weekly default interval. The
        // serializer fills fields after construction, so a file without this element keeps now
        // plus the default interval, not its own stored interval.
        this.firmwareUpdateStartTime = computeNextFirmwareUpdateStartDate(this);
    }
    
    /**
     * Returns whether the 'first look' dialog should be shown
     * 
     * @return boolean value whether the 'first look' dialog should be shown
     */
    public boolean getShowFirstLook() { return showFirstLook; }
    /**
     * Sets whether the 'first look' dialog should be shown
     * 
     * @param showFirstLook
     *            whether the 'first look' dialog should be shown
     */
    public void setShowFirstLook(boolean showFirstLook) { this.showFirstLook = showFirstLook; }

    /**
     * Returns the locale for language/money/etc
     * 
     * @return the locale for language/money/etc
     */
    public Locale getLocale() { return locale; }
    /**
     * Sets the locale for language/money/etc
     * 
     * @param locale
     *            the locale for language/money/etc
     */
    public void setLocale(Locale locale) { this.locale = locale; }

    /**
     * Returns whether logging is enabled
     * 
     * @return whether logging is enabled
     */
    public boolean isLog() { return log; }
    /**
     * Sets whether logging is enabled
     * 
     * @param log
     *            whether logging is enabled
     */
    public void setLog(boolean log) { this.log = log; }

    /**
     * Returns the logging level (warning, debugging, etc.)
     * 
     * @return the logging level (warning, debugging, etc.)
     */
    public int getLogLevel() { return logLevel; }
    /**
     * Sets the logging level (warning, debugging, etc.)
     * 
     * @param logLevel
     *            the logging level (warning, debugging, etc.)
     */
    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }

    /**
     * Returns the command map instance
     * 
     * @return the command map instance
     */
    public ICommandMap getCommandMap() { return this.commandMap; }
    /**
     * Sets the command map instance
     * 
     * @param commandMap
     *            the command map instance
     */
    public void setCommandMap(ICommandMap commandMap) { this.commandMap = commandMap; }
    
    /**
     * Returns whether or not reminders are enabled
     *   
     * @return whether or not reminders are enabled  
     */
    public boolean isReminderEnabled() { return this.reminderEnabled; }  
    /**
     * Sets whether or not reminders are enabled
     * 
     * @param reminderEnabled
     *          whether or not reminders are enabled
     */
    public void setReminderEnabled(boolean reminderEnabled) { this.reminderEnabled = reminderEnabled; }
 
    /**
     * Returns the interval value between checks for firmware updates
     * 
     * @return the interval value between checks for firmware updates 
     */
    public int getFirmwareUpdateIntervalValue() { return this.firmwareUpdateIntervalValue; }
    /**
     * Sets the interval value between checks for firmware updates
     * 
     * @param intervalValue
     *          the interval value between checks for firmware updates
     */
    public void setFirmwareUpdateIntervalValue(int intervalValue) { this.firmwareUpdateIntervalValue = intervalValue; }
    
    /**
     * Returns the path for the server which holds the firmware updates
     * 
     * @return the path for the server which holds the firmware updates
     */
    public String getServerPath() { return serverPath; }
    /**
     * Sets the path for the server which holds the firmware updates
     * @param serverPath
     *          the path for the server which holds the firmware updates
     */
    public void setServerPath(String serverPath) { this.serverPath = serverPath; }
    
    /**
     * Returns the start date to begin checking for firmware updates 
     * 
     * @return the start date to begin checking for firmware updates
     */
    public Date getFirmwareUpdateStartTime() { return firmwareUpdateStartTime; }
    /**
     * Sets the start date to check for firmware updates
     * 
     * @param startDate
     *          the start date to begin checking for firmware updates
     */
    public void setFirmwareUpdateStartTime(Date startDate) { this.firmwareUpdateStartTime = startDate; }
    
    /**
     * Returns the next date to start checking for firmware updates
     * 
     * @param preferences
     *            the storedPreferences holding the interval to get the next start date
     * @return the next date to start checking for updates
     */
    public static Date computeNextFirmwareUpdateStartDate(StoredPreferences preferences)
    {
        Date nextDate = null;
        // A null argument yields null rather than an exception.
        if (preferences != null)
        {
            // Starts from the current time in the default time zone.
            Calendar calendar = Calendar.getInstance();
            // Adding to DAY_OF_MONTH carries into the next month or year, e.g. day 28 of a 31-day
            // month plus 7 days gives day 4 of the following month.
            calendar.add(Calendar.DAY_OF_MONTH, FirmwareUpdateInterval.valueOf(preferences.getFirmwareUpdateIntervalValue()).getNumberOfDays());
            nextDate = calendar.getTime();
        }
        return nextDate;
    }
    
    
    /**
     * Setter method for the ppsProcessedIndex.
     */
    public void setPpsProcessedIndex(int ppsProcessedIndex)
    {
        this.ppsProcessedIndex = ppsProcessedIndex;
    }
    
    /**
     * Getter method for the ppsProcessedIndex.
     * @return value of field
     */
    public int getPpsProcessedIndex()
    {
        return this.ppsProcessedIndex;
    }
    

}
