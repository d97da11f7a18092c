/*
 * Loads images and Swing icons from classpath resources that sit in this class's package, and
 * holds the file names of those resources as string constants grouped into nested classes by UI
 * area. Callers pass one of the constants to getImage, getIcon or getImageIcon. Each getter
 * follows the same steps: a null or empty name becomes the placeholder name, a name with no
 * resource behind it falls back to the placeholder's URL, and any exception during lookup or
 * loading leads to a second attempt with the placeholder. Nothing is cached here; each call
 * performs a new resource lookup.
 */
package zalritia.dm.ui.resources.deviceIcons;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Factory for loading and providing icons for the e!DeviceManager UI
 */
public class IconFactory {
    /**
     * Convenience method to return an image given a resource name.
     * 
     * If the passed-in parameter is null or empty, or if an image does not exist at that location,
     * image-failed.gif will be returned instead
     * 
     * @param imageName
     *            the resource name of the image
     * @return the loaded image
     */
    public static Image getImage(String imageName) {
        // An empty name is swapped for the placeholder before the lookup, so getResource is never
        // asked for an empty string.
        if (imageName == null || imageName.length() == 0) {
            imageName = IconFactory.System.IMAGEFAILED16;
        }

        Image image = null;
        try {
            // Class.getResource resolves a name without a leading slash against this class's
            // package, so "green-note.png" is searched for next to IconFactory in
            // zalritia/dm/ui/resources/deviceIcons. A name starting with "/" is searched for from
            // the classpath root instead. The call returns null when no such resource exists.
            URL imageURL = IconFactory.class.getResource(imageName);
            // A name that resolves to nothing is answered with the placeholder image rather than a
            // null URL.
            if (imageURL == null) {
                imageURL = IconFactory.class.getResource(IconFactory.System.IMAGEFAILED16);
            }
            // Toolkit.getImage(URL) returns at once and loads the pixels later, so the returned
            // Image may still report a width and height of -1 until loading completes. The default
            // Toolkit may also hand back a shared Image for a URL it has already seen.
            image = Toolkit.getDefaultToolkit().getImage(imageURL);
        } catch (Exception ex) {
            // Any exception from the lookup or the load is discarded without logging, and the
            // placeholder is loaded in its place.
            URL imageURL = IconFactory.class.getResource(IconFactory.System.IMAGEFAILED16);
            image = Toolkit.getDefaultToolkit().getImage(imageURL);
        }

        return image;
    }

    /**
     * Convenience method to return an icon given a resource name.
     * 
     * If the passed-in parameter is null or empty, or if an icon does not exist at that location,
     * image-failed.gif will be returned instead
     * 
     * @param imageName
     *            the resource name of the image
     * @return the loaded icon
     */
    public static Icon getIcon(String imageName) {
        // Uses the same name check and fallback steps as getImage, but builds an ImageIcon and
        // returns it through the Icon interface.
        if (imageName == null || imageName.length() == 0) {
            imageName = IconFactory.System.IMAGEFAILED16;
        }

        Icon icon = null;
        try {
            URL imageURL = IconFactory.class.getResource(imageName);
            if (imageURL == null) {
                imageURL = IconFactory.class.getResource(IconFactory.System.IMAGEFAILED16);
            }
            // The ImageIcon(URL) constructor waits for the image to finish loading before it
            // returns, so getIconWidth and getIconHeight are already known to the caller.
            icon = new ImageIcon(imageURL);
        } catch (Exception ex) {
            URL imageURL = IconFactory.class.getResource(IconFactory.System.IMAGEFAILED16);
            icon = new ImageIcon(imageURL);
        }

        return icon;
    }
    
    /**
     * Convenience method to return an imageIcon given a resource name.
     * 
     * If the passed-in parameter is null or empty, or if an icon does not exist at that location,
     * image-failed.gif will be returned instead
     * 
     * @param imageName
     *            the resource name of the image
     * @return the loaded image icon
     */
    public static ImageIcon getImageIcon(String imageName) {
        // Identical to getIcon except for the declared return type, which gives callers access to
        // ImageIcon methods such as getImage and setDescription.
        if (imageName == null || imageName.length() == 0) {
            imageName = IconFactory.System.IMAGEFAILED16;
        }

        ImageIcon imageIcon = null;
        try {
            URL imageURL = IconFactory.class.getResource(imageName);
            if (imageURL == null) {
                imageURL = IconFactory.class.getResource(IconFactory.System.IMAGEFAILED16);
            }
            imageIcon = new ImageIcon(imageURL);
        } catch (Exception ex) {
            URL imageURL = IconFactory.class.getResource(IconFactory.System.IMAGEFAILED16);
            imageIcon = new ImageIcon(imageURL);
        }

        return imageIcon;
    }
    
    /**
     * Image filenames for note icons
     */
    public static class Note {
        /**
         * Each value is a resource file name meant for the getters above, for example
         * getIcon(IconFactory.Note.GREEN_NOTE).
         */
        public static final String GREEN_NOTE = "green-note.png";
        public static final String BLUE_NOTE = "blue-note.png";
        public static final String YELLOW_NOTE = "yellow-note.png";
        public static final String WHITE_NOTE = "white-note.png";
    }

    /**
     * Image filenames for general system icons
     */
    public static class System {
        /**
         * Every getter uses IMAGEFAILED16 as its fallback, so this file must stay in the package
         * under this name. Because this nested class is named System, the bare name System inside
         * IconFactory refers to this class, and java.lang.System has to be written out in full.
         */
        public static final String IMAGEFAILED16 = "image-failed.gif";
        public static final String ZALRITIA64 = "ei_logo64_shadow.png";
        public static final String ZALRITIA_LOGO = "eI_horizontal.png";
        public static final String INTERWRITE_LEARNING24 = "interwrite-learning-24x24-sharp-3D.png";
        public static final String WORKSPACE = "Interwrite.png";
        public static final String WORKSPACE48 = "workspace-logo-48x48-3D.png";
        public static final String WORKSPACE_LINUX = "IWLearningLinuxIcon3D.png";
        public static final String TRAYICON32 = "TrayIcon.png";
        public static final String WORKING = "working.gif";
        public static final String GREEN_CHECK24 = "green-check-24x24.png";
        public static final String REDX24 = "redX-24x24.png";
        public static final String REDX64 = "redX-64x64.png";
        public static final String SEARCH_MOUSE_DOWN14 = "search-14x14-mouse-down.png";
        public static final String SEARCH_ROLLOVER22 = "search-22x22-rollover.png";
        public static final String SEARCH22 = "search-22x22.png";
        public static final String ONE24 = "1-24x24-3D-Aqua.png";
        public static final String TWO24 = "2-24x24-3D-Aqua.png";
        public static final String ARROW_DOWN = "arrow-down.gif";
        public static final String ARROW_UP = "arrow-up.gif";
        public static final String ARROW_DEPENDANT = "dependantArrow.png";
        public static final String DELETE_FILE16 = "delscript_16x16.png";
        public static final String PEN_BLACK24 = "penBlack.png";
        public static final String GREEN_CHECK32 = "greenCheck32.png";
        public static final String COM_PORT32 = "commPort.png";
        public static final String CPS_IR_CLICKER226 = "cpsIrClicker256.png";
        public static final String QUESTION_MARK32 = "questionMark32.png";
    }

    /**
     * Image filenames of properties icons
     */
    public static class Properties {
        /**
         * Inside IconFactory the bare name Properties refers to this nested class and not to
         * java.util.Properties.
         */
        public static final String URL24 = "url-24x24.png";
        public static final String BOX_CLOSED = "box-closed-bevel-89x100.png";
        public static final String BOX_HALF_OPEN = "box-half-open-bevel-89x100.png";
        public static final String BOX_OPEN = "box-open-tux-bevel-89x100.png";
        public static final String DISPLAY_CHECKED128 = "display-128x128-checked.png";
        public static final String DISPLAY128 = "display-128x128.png";
        public static final String DISPLAY48 = "display-48x48.png";
        public static final String MACRO24 = "macro-24x24.png";
        public static final String OPEN24 = "open-24x24.png";
    }

    /**
     * Filenames of icons for options
     */
    public static class Options {
        /**
         * Constant names do not always echo their file names: PLUS24 resolves to
         * find-BT-merged-24x24.png and PRESENTER24 to master-24x24.png, so look up a constant's
         * value before swapping its file.
         */
        public static final String PLUS24 = "find-BT-merged-24x24.png";
        public static final String TRASH24 = "trash-24x24-Aqua.png";
        public static final String BEEP24 = "beep-24x24.png";
        public static final String CALIBRATION24 = "calibration-24x24.png";
        public static final String LOCK24 = "locked-24x24-3D.png";
        public static final String UNLOCKED24 = "unlocked-24x24-3D.png";
        public static final String PRESENTER24 = "master-24x24.png";
        public static final String AUTOCONNECT24 = "autoconnect-24x24.png";
        public static final String PROPERTIES24 = "properties-24x24.png";
        public static final String TOUCHSETTINGS24 = "touch-24x24.png";
        public static final String TOUCHSETTINGS16 = "touch-16x16.png";
        public static final String DISCOVER24 = "discover-24x24.png";
        public static final String DISCOVER16 = "discover-16x16.png";
    }

    /**
     * Image filenames of e!DeviceManager "Help" icons
     */
    public static class Help {
        /**
         * MEMORY24 resolves to database_24x24.png, which uses an underscore where most file names
         * in these groups use hyphens.
         */
        public static final String HELP16 = "help-16x16.png";
        public static final String LOG24 = "log-24x24.png";
        public static final String LOG_CLOSED16 = "log-closed-16x16.png";
        public static final String LOG_CLOSED24 = "log-closed-24x24.png";
        public static final String ERASER24 = "eraser-24x24-Aqua.png";
        public static final String ABOUT24 = "about-24x24.png";
        public static final String MEMORY24 = "database_24x24.png";
    }

    /**
     * Image filenames of e!DeviceManager "File" icons
     */
    public static class File {
        /**
         * Inside IconFactory the bare name File refers to this nested class, so java.io.File needs
         * its full name there.
         */
        public static final String PREFERENCES16 = "application-preferences-16x16.png";
        public static final String QUIT3D16 = "quit-16x16-3D.png";
        public static final String QUIT16 = "quit-16x16.png";
    }

    /**
     * Image filenames of e!DeviceManager device icons
     */
    public static class Devices {
        /**
         * Connection-state icons come in a 16 and a 24 variant for both the connected and the
         * disconnected state.
         */
        public static final String CONNECTED16 = "connected-16x16-3DAqua.png";
        public static final String CONNECTED24 = "connected-24x24-3DAqua.png";
        public static final String DISCONNECTED16 = "disconnected-16x16-3DAqua.png";
        public static final String DISCONNECTED24 = "disconnected-24x24-3DAqua.png";

        public static final String IPANEL_CONNECTED64 = "ipanel-connected-64x64-3DAqua.png";
        public static final String PAD_CONNECTED64 = "pad-connected-64x64-3DAqua.png";
        public static final String UNKNOWN_CONNECTED64 = "unknown-connected-64x64-Aqua.png";
        public static final String WHITEBOARD_CONNECTED64 = "wb-connected-64x64-3DAqua.png";

        public static final String DUAL_WHITEBOARD_64       = "DM_dualboard_64.png";
        public static final String STUDENT_MOBI_64          = "DM_studmobi_64.png";
        public static final String TEACHER_MOBI_64          = "DM_teachmobi_64.png";
        public static final String TOUCH_MOBI_64            = "DM_touchmobi_64.png";
        
        public static final String RF_HUB_64 = "rfHub-64x64.png";
        
        /**
         * These file names carry numeric prefixes from 01 to 08, and the constants do not follow
         * that numbering: CPS_RF3_HUB_64 maps to 01, CPS_IR3_HUB_64 to 02 and CPS_RF2_HUB_64 to
         * 03.
         */
        public static final String CPS_RF3_HUB_64 = "01_cps_hub_rf_64.png";
        public static final String CPS_RF2_HUB_64 = "03_cps_gen2_64.png";
        public static final String CPS_RFWEDGE_HUB_64 = "04_wedge_hub_64.png";
        public static final String CPS_IR3_HUB_64 = "02_cps_receiver_64.png";
        public static final String CPS_IR2_HUB_64 = "05_prs_ir_64.png";
        public static final String CPS_CHALKBOARD_64 = "06_chalkboard_64.png";
        public static final String SCHOOLPAD_64 = "07_schoolpad_64.png";
        public static final String VCLICKER_64 = "08_vclicker_64.png"; 
        public static final String TOUCHBOARD_64 = "TouchBoard_64.png";
        public static final String GEN2_HID_64 = "Gen2_HID_64.png";
        public static final String WORKSPACE_TABLET_64 = "workspace-tablet-64x64.png";
        public static final String PROJECTOR_64 = "projector-64x64.png";
    }

    /**
     * Image filenames of e!DeviceManager "Connections" icons
     */
    public static class Connections {
        /**
         * The 64 variants use file names with no size in them (bluetooth.png, usb.png), while the
         * 32 variants add "32".
         */
        public static final String BLUETOOTH64 = "bluetooth.png";
        public static final String BLUETOOTH32 = "bluetooth32.png";
        public static final String USB64 = "usb.png";
        public static final String USB32 = "usb32.png";
    }
}
