/*
 * Persists StoredPreferences as an XML file through the Simple XML Persister. Each public call
 * loads the file again: load() reads the manager with its list of entries, or builds a new manager
 * holding one default entry when the file is unreadable or fails to parse. getPreferences picks an
 * entry by list size, and savePreferences replaces the whole list with the given entry and writes
 * it back. A static lock serializes these file reads and writes within the process.
 */
package zalritia.dm.ui.serialization;

import zalritia.dm.DeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Handles persistence of configured preferences
 */
@Root(strict=false)
public class StoredPreferencesManager
{
    private static final Logger logger = Logger.getLogger(StoredPreferencesManager.class.getName());
    /**
     * Held around each load, and around the full load-replace-save sequence in savePreferences, so
     * two saves cannot interleave their reads and writes of the file.
     */
    private static final Object globalLock = new Object();
    
    /**
     * When the list holds more than one entry, index 1 is taken as the user's entry; when it holds
     * exactly one, index 0 is used.
     */
    private static final int DEFAULT_PREFERENCE_ELEMENT_INDEX = 0;
    private static final int USER_PREFERENCE_ELEMENT_INDEX = 1;
    @ElementList
    private ArrayList<StoredPreferences> storedPreferences = new ArrayList<StoredPreferences>();
    
    /**
     * Seeding one default entry lets a manager created without any file still answer
     * getPreferences, which then returns index 0.
     */
    protected StoredPreferencesManager()
    {
        storedPreferences.add(new StoredPreferences());
    }

    /**
     * Returns the currently-configured StoredPreferences instance. If not found, returns a default
     * instance with all default settings
     * 
     * @return the currently-configured StoredPreferences instance
     */
    public static StoredPreferences getPreferences()
    {
        try
        {
            StoredPreferencesManager instance;
            synchronized (globalLock)
            {
                instance = load();
            }
            
            // For example, a file listing two entries yields the second one, while a file listing
            // one entry yields that entry.
            if (instance.storedPreferences.size() > 1)
            {
                return instance.storedPreferences.get(USER_PREFERENCE_ELEMENT_INDEX);
            }
            else
            {
                return instance.storedPreferences.get(DEFAULT_PREFERENCE_ELEMENT_INDEX);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Failed to retrieve preferences.", ex);
            // Any failure, including a file whose list is empty so that get(0) throws, returns
            // fresh defaults without writing them to disk.
            return new StoredPreferences();
        }
    }
    
    /**
     * Replaces the current user saved preferences with new ones
     * 
     * @param preferences
     *            the new preferences
     */
    public static void savePreferences(StoredPreferences preferences)
    {
        synchronized (globalLock)
        {
            StoredPreferencesManager instance = load();
            // After this step the list holds only the given entry, so the next getPreferences
            // reads it back from index 0.
            instance.storedPreferences.clear();
            instance.storedPreferences.add(preferences);
            // The boolean returned by save() is ignored here; a write failure is only logged.
            instance.save();
        }
    }

    private boolean save()
    {
        boolean result = false;
        try
        {
            File preferencesFile = new File(getStorageFilename());
            Serializer serializer = new Persister();
            serializer.write(this, preferencesFile);
            result = true;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Failed to save stored devices", ex);
        }
        return result;
    }
    
    private static StoredPreferencesManager load()
    {
        StoredPreferencesManager instance = null;
        try
        {
            File preferencesFile = new File(getStorageFilename());
            // A missing or unreadable file leaves the instance null, so the default manager is
            // used.
            if (preferencesFile.canRead())
            {
                Serializer serializer = new Persister();
                instance = serializer.read(StoredPreferencesManager.class, preferencesFile);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Failed to load stored devices; initializing new empty set instead", ex);
        }
        
        if (instance == null)
        {
            instance = new StoredPreferencesManager();
        }
        
        return instance;
    }

    /**
     * Returns the path of the user's preferences file.
     * 
     * @return the preferences file path
     */
    public static String getStorageFilename()
    {
        // The file name is formed by appending directly to the "dm.user" property value; no path
        // separator is inserted between the two.
        return DeviceManager.getProperty("dm.user")
                + ".zalriTiaDeviceManagerPreferences.xml";
    }
}
