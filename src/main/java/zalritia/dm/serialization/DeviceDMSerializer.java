/*
 * Saves and reloads the device list as one XML file under the dm.user folder using Simple XML's
 * Persister, with StoredDevices as the root element. load, save and delete share the class lock.
 * delete records the file it removed so that later saves in this run skip it.
 */
package zalritia.dm.serialization;

import zalritia.dm.DeviceManager;
import zalritia.dm.IDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Stores the device list as XML in the user's folder (the device classes carry the Simple XML
 * annotations; each stored device names its class).
 */
public class DeviceDMSerializer {

    private static final Logger logger = Logger.getLogger(DeviceDMSerializer.class.getName());
    private static final String FILE_NAME = ".zalriTiaDevices.xml";
    /** The file deleted in this run: no save writes it back (the change takes effect at restart). */
    private static File deleted;

    /**
     * The root element of the stored file.
     */
    @Root(name = "devices")
    static class StoredDevices {
        /**
         * inline places each device directly under the root, and required = false lets a file with
         * no device entries load.
         */
        @ElementList(inline = true, entry = "device", required = false)
        List<IDevice> devices = new ArrayList<IDevice>();
    }

    static File getFile() {
        // The file name is appended directly to the dm.user value, so that value must end with a
        // separator for the file to land inside the folder.
        return new File(DeviceManager.getProperty("dm.user") + FILE_NAME);
    }

    /**
     * The stored devices; an empty list when there is no file or it cannot be read.
     */
    public static synchronized List<IDevice> load() {
        File file = getFile();
        if (file.canRead()) {
            try {
                StoredDevices stored = new Persister().read(StoredDevices.class, file);
                // A file without entries can leave the list null; that case falls through to a new
                // empty list.
                if (stored.devices != null) {
                    return stored.devices;
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Failed to read stored devices " + file, ex);
            }
        }
        return new ArrayList<IDevice>();
    }

    public static synchronized void save(List<IDevice> devices) {
        File file = getFile();
        // Once deleted, this path is never rewritten in this run; if dm.user pointed elsewhere,
        // the new path would still be saved.
        if (file.equals(deleted)) {
            return;
        }
        StoredDevices stored = new StoredDevices();
        synchronized (devices) {
            // The copy is made under the list's own lock, so a caller that guards the list the
            // same way cannot change it mid-copy.
            stored.devices.addAll(devices);
        }
        try {
            new Persister().write(stored, file);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to save stored devices " + file, ex);
        }
    }

    /**
     * Deletes the stored devices file.
     */
    public static synchronized void delete() {
        File file = getFile();
        // The file is recorded before deleting, so saves stay blocked even if the delete fails.
        deleted = file;
        if (file.exists() && !file.delete()) {
            logger.warning("Could not delete " + file);
        }
    }
}
