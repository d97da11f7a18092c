package zalritia.dm.ui.properties;

import javax.swing.JPanel;

/**
 * A page of the properties dialog that can show the progress of a firmware download.
 */
public abstract class DevicePropertiesBasePanel extends JPanel {
    /**
     * Shows or hides the panel's progress indication. Called on the event dispatch thread.
     */
    public abstract void setVisibleFirmwareProgress(boolean show);
}
