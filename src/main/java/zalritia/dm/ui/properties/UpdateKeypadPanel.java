/*
 * Builds the Swing panel that sends a keypad string table, and firmware found beside it, to a
 * device. The user picks Pulse or Spark with the radio buttons, and that choice sets the start
 * folder and file filter of the string-table chooser. Picking a string file builds a strings
 * configuration, then takes an .s19 file from the same folder as the firmware configuration. The
 * Update button is enabled only while the strings configuration is valid, and clicking it starts a
 * Gen3FirmwareUpdateThread with both configurations. Changing the radio selection clears both
 * choices and disables Update.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.firmware.Gen3FirmwareUpdateThread;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.gen3.Gen3FirmwareConfiguration;
import zalritia.dm.receivers.gen3.Gen3StringsDownloadConfiguration;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;

public class UpdateKeypadPanel extends DevicePropertiesBasePanel {
	private final JFileChooser stringTableFileChooser = new JFileChooser();
	private final JFileChooser firmwareFileChooser = new JFileChooser();
	private final ISrsDevice device;
	/**
	 * Parent component for the error dialogs shown after a file is picked.
	 */
	UpdateKeypadPanel panel = this;
	/**
	 * Stays null until a firmware file is found or picked, and is set back to null when the radio
	 * selection changes.
	 */
	Gen3FirmwareConfiguration firmwareConfg;
	Gen3StringsDownloadConfiguration stringsConfig;

	/**
	 * Passed to the update thread; set from the constructor's dialog argument.
	 */
	PropertiesForm propertiesForm = null;


	/**
	 * Components must exist before setText and initFileFilter run, because both write to the
	 * fields initComponents creates; the cast throws ClassCastException unless the dialog is a
	 * PropertiesForm.
	 */
	public UpdateKeypadPanel(JDialog frame, ISrsDevice device) {
		this.device = device;
		initComponents();
		setText();
		initFileFilter();
		propertiesForm = (PropertiesForm)frame;
	}

	private void setText() {
		sourceLabel.setText(DmResourceBundle.getString("CLICKER_FIRMWARE_FILE") + ":");
		browseFirmwareFileButton.setText(DmResourceBundle.getString("BROWSE") + "...");
		updateButton.setText(DmResourceBundle.getString("UPDATE"));
		stringTableLabel.setText(DmResourceBundle.getString("STRING_TABLE_FILE") + ":");
		browseStringTableFileButton.setText(DmResourceBundle.getString("BROWSE") + "...");
		helpTextPane.setText(DmResourceBundle.getString("UPDATE_FIRMWARE_HELP"));
		progressLabel.setText(DmResourceBundle.getString("SENDING_DATA"));
	}

	/**
	 * Only the firmware chooser gets a fixed filter here; the string-table chooser's filter
	 * depends on the radio choice and is rebuilt on each browse.
	 */
	private void initFileFilter() {
		
		// Filter for firmware files
		ExtensionFileFilter filter = new ExtensionFileFilter("ASCII Encoded File (.s19)",
													new String[]{"s19"});
		firmwareFileChooser.setFileFilter(filter);
	}

	private void browseFirmwareActionPerformed() {
		firmwareFileChooser.setCurrentDirectory(getDirectory());
		firmwareFileChooser.setSelectedFile(new File(""));
		int result = firmwareFileChooser.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = firmwareFileChooser.getSelectedFile();
			fileTextField.setText(file.getPath());
			firmwareConfg = Gen3FirmwareConfiguration.getInstance(file.getPath());
			if (!firmwareConfg.isValid()) {
				JOptionPane.showMessageDialog(panel, DmResourceBundle.getString("INVALID_FIRMWARE_FILE"),
						DmResourceBundle.getString("INVALID_FILE"), JOptionPane.ERROR_MESSAGE);
			}

			// The button state here follows only the strings configuration, as enableUpdateButton
			// checks; the firmware result above only decides whether the error dialog appears.
			if(enableUpdateButton()) {
				updateButton.setEnabled(true);
			} else {
				updateButton.setEnabled(false);
			}
		}
	}
	
	private void browseStringTableActionPerformed() {
		
		stringTableFileChooser.setCurrentDirectory(getDirectory());
		// Filters are rebuilt on every browse; without the reset, each browse would add another
		// entry to the chooser's filter list.
		stringTableFileChooser.resetChoosableFileFilters();//reset the file filter
		
		if(sparkButton.isSelected()) {
			// Turning off the accept-all filter limits the dialog to the one extension of the
			// chosen mode.
			stringTableFileChooser.setAcceptAllFileFilterUsed(false);
			ExtensionFileFilter filter = new ExtensionFileFilter("Spark String File (.sparkstring)",
					 new String[]{"sparkstring"});
			stringTableFileChooser.setFileFilter(filter);
		}
		
		if(pulseButton.isSelected()) {
			stringTableFileChooser.setAcceptAllFileFilterUsed(false);
			ExtensionFileFilter filter = new ExtensionFileFilter("Pulse String File (.pulsestring)",
					 new String[]{"pulsestring"});
			stringTableFileChooser.setFileFilter(filter);
		}
		
		// Clears any file picked earlier so the dialog does not open with it preselected.
		stringTableFileChooser.setSelectedFiles(new File[]{new File("")});
		int result = stringTableFileChooser.showOpenDialog(this);
		
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = stringTableFileChooser.getSelectedFile();
			stringTableTextField.setText(file.getPath());
			stringsConfig = Gen3StringsDownloadConfiguration.getInstance(file.getPath());
			if(!stringsConfig.isValid()) {
				JOptionPane.showMessageDialog(panel, DmResourceBundle.getString("INVALID_STRING_FILE"),
						DmResourceBundle.getString("INVALID_FILE"), JOptionPane.ERROR_MESSAGE);
			}
			
			// Look for companion firmware file
			File firmwareFile = getFirmwareFile(file);
			// If the folder holds no .s19 file, firmwareConfg keeps its earlier value, which is
			// null right after a radio change and so leads to the error dialog below.
			if (firmwareFile != null) {
				fileTextField.setText(firmwareFile.getPath());
				firmwareConfg = Gen3FirmwareConfiguration.getInstance(firmwareFile.getPath());
			}
			
			if(firmwareConfg == null || !firmwareConfg.isValid()) {
				JOptionPane.showMessageDialog(panel, DmResourceBundle.getString("INVALID_FIRMWARE_FILE"),
						DmResourceBundle.getString("INVALID_FILE"), JOptionPane.ERROR_MESSAGE);
			}

			if(enableUpdateButton()) {
				updateButton.setEnabled(true);
			} else {
				updateButton.setEnabled(false);
			}
		}
	}
	
    /**
     * Scans the string file's folder and matches names case-insensitively, so "KEYPAD.S19" and
     * "keypad.s19" both count; when several match, the last one in the order File.list returns
     * wins, and null means none matched.
     */
    private File getFirmwareFile(File stringsFile)
    {
        File selectedFile = null;
        File pulseDir = stringsFile.getParentFile();

        String[] list = pulseDir.list();
        for (String fileName : list)
        {
            if (fileName.toLowerCase().endsWith(".s19"))
            {
                selectedFile = new File(pulseDir, fileName);
            }
        }

        return selectedFile;
    }

	/**
	 * Returns true only for a non-null, valid strings configuration; the firmware configuration is
	 * never consulted, so Update can be enabled while the firmware file is missing or invalid.
	 */
	private boolean enableUpdateButton() {
		if(stringsConfig != null && stringsConfig.isValid()) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Shows or hides the "sending data" label and the progress bar together.
     */
    @Override
    public void setVisibleFirmwareProgress(boolean show) {
        progressLabel.setVisible(show);
        firmwareProgress.setVisible(show);
    }

	/**
	 * Starts a new thread on every click, passing the Update button and the owning form, plus true
	 * for Spark and false for Pulse.
	 */
	private void updateButtonActionPerformed() {
		new Gen3FirmwareUpdateThread(device, firmwareConfg, stringsConfig, this, updateButton, propertiesForm, sparkButton.isSelected()).start();
	}

	/**
	 * Resolves against the working directory; for example, with a working directory of /opt/app
	 * and Spark selected, this gives /opt/app/FirmwareUpdates/CPSSpark/Languages. If
	 * getCanonicalPath fails, the stack trace is printed and null is returned, which
	 * JFileChooser.setCurrentDirectory treats as the user's default directory.
	 */
	private File getDirectory()
	{
		File selectedFile = null;
		try
		{
			if (pulseButton.isSelected())
			{
				selectedFile = new File(new File(".", "FirmwareUpdates/CPSPulse/Languages").getCanonicalPath());
			}
			else if(sparkButton.isSelected())
			{
				selectedFile = new File(new File(".", "FirmwareUpdates/CPSSpark/Languages").getCanonicalPath());	
			}
			else
			{
				selectedFile = new File(new File(".", "FirmwareUpdates").getCanonicalPath());
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return selectedFile;
	}

	/**
	 * Only Pulse has a listener, but because both buttons share a ButtonGroup, choosing Spark
	 * deselects Pulse and fires this too; each switch fires it twice (deselect and select), which
	 * is harmless since the clearing gives the same result both times.
	 */
	private void pulseButtonItemStateChanged(ItemEvent e) {
		stringTableTextField.setText("");
		stringsConfig = null;
		fileTextField.setText("");
		firmwareConfg = null;
		
		if(enableUpdateButton()) {
			updateButton.setEnabled(true);
		} else {
			updateButton.setEnabled(false);
		}
	}


	private void initComponents() {
		JPanel dialogPane = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		helpTextPane = new JTextPane();
		pulseLabel = new JLabel();
		// The icons passed here are removed again below; the device pictures are shown by
		// pulseLabel and sparkLabel instead.
		pulseButton = new JRadioButton("Pulse", new ImageIcon(getClass().getResource("/zalritia/dm/ui/resources/deviceIcons/09_gen3_64.png")));
		sparkLabel = new JLabel();
		sparkButton = new JRadioButton("Spark", new ImageIcon(getClass().getResource("/zalritia/dm/ui/resources/deviceIcons/09_gen3_64.png")));
		stringTableLabel = new JLabel();
		stringTableTextField = new JTextField();
		browseStringTableFileButton = new JButton();
		sourceLabel = new JLabel();
		fileTextField = new JTextField();
		browseFirmwareFileButton = new JButton();
		JPanel updateButtonPanel = new JPanel();
		updateButton = new JButton();
		progressLabel = new JLabel();
		firmwareProgress = new JProgressBar();
		// The main layout has eleven columns: labels in 3, fields spanning 5 to 7, browse buttons
		// in 9. Content sits in odd rows 3 to 21, with row 15 spanning all columns for the Update
		// button.
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"10dlu, $lcgap, right:default, $lcgap, default, $lcgap, default:grow, 2*($lcgap, default)",
			"top:10dlu, $lgap, default, 10dlu, 8*(default, $lgap), default"));

		//======== dialogPane ========
		{
			dialogPane.setLayout(new FormLayout(
				"center:default:grow",
				"default"));

			//======== scrollPane ========
			{
				scrollPane.setBorder(null);

				//---- helpTextPane ----
				helpTextPane.setBackground(UIManager.getColor("Label.background"));
				helpTextPane.setBorder(null);
				helpTextPane.setForeground(Color.blue);
				helpTextPane.setEditable(false);
				// Disabling the pane keeps the help text from being focused or selected, and the
				// disabled text color keeps it blue.
				helpTextPane.setEnabled(false);
				helpTextPane.setDisabledTextColor(Color.blue);
				scrollPane.setViewportView(helpTextPane);
			}
			dialogPane.add(scrollPane, cc.xy(1, 1));
		}
		add(dialogPane, cc.xywh(5, 3, 3, 1));

		//---- pulseLabel ----
		pulseLabel.setIcon(new ImageIcon(getClass().getResource("/zalritia/dm/ui/resources/deviceIcons/09_gen3_64.png")));
		add(pulseLabel, cc.xy(5, 5));

		//---- pulseButton ----
		pulseButton.setText("Pulse");
		// Pulse is selected before its listener is added, so no item event fires while the panel
		// is built, and getDirectory always has a mode on the first browse.
		pulseButton.setSelected(true);
		pulseButton.setSelectedIcon(null);
		pulseButton.setIcon(null);
		pulseButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				pulseButtonItemStateChanged(e);
			}
		});
		add(pulseButton, cc.xywh(7, 5, 3, 1));

		//---- sparkLabel ----
		sparkLabel.setIcon(new ImageIcon(getClass().getResource("/zalritia/dm/ui/resources/deviceIcons/09_gen3_64.png")));
		add(sparkLabel, cc.xy(5, 7));

		//---- sparkButton ----
		sparkButton.setText("Spark");
		sparkButton.setSelectedIcon(null);
		sparkButton.setIcon(null);
		add(sparkButton, cc.xywh(7, 7, 3, 1));

		//---- stringTableLabel ----
		add(stringTableLabel, cc.xy(3, 9));

		//---- stringTableTextField ----
		stringTableTextField.setEditable(false);
		add(stringTableTextField, cc.xywh(5, 9, 3, 1));

		//---- browseStringTableFileButton ----
		browseStringTableFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				browseStringTableActionPerformed();
			}
		});
		add(browseStringTableFileButton, cc.xy(9, 9));

		//---- sourceLabel ----
		add(sourceLabel, cc.xy(3, 11));

		//---- fileTextField ----
		fileTextField.setEditable(false);
		add(fileTextField, cc.xywh(5, 11, 3, 1));

		//---- browseFirmwareFileButton ----
		browseFirmwareFileButton.setVisible(false);
		browseFirmwareFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				browseFirmwareActionPerformed();
			}
		});
		// This button is hidden, so in practice the firmware file is set only by the companion
		// lookup after a string table is chosen.
		add(browseFirmwareFileButton, cc.xy(9, 11));

		//======== updateButtonPanel ========
		{
			updateButtonPanel.setLayout(new FormLayout(
				"center:default:grow",
				"default, $lgap, default"));

			//---- updateButton ----
			updateButton.setEnabled(false);
			// Update starts disabled and is enabled only through the enableUpdateButton checks
			// after a browse.
			updateButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updateButtonActionPerformed();
				}
			});
			updateButtonPanel.add(updateButton, cc.xy(1, 1));

		}
		add(updateButtonPanel, cc.xywh(1, 15, 11, 1));

		//---- progressLabel ----
		progressLabel.setVisible(false);
		add(progressLabel, cc.xywh(5, 19, 3, 1));

		//---- firmwareProgress ----
		firmwareProgress.setVisible(false);
		// Indeterminate, so the bar animates without a progress value while data is sent.
		firmwareProgress.setIndeterminate(true);
		add(firmwareProgress, cc.xywh(5, 21, 3, 1));

		// Grouping makes the two radio buttons mutually exclusive, which is what lets the single
		// Pulse listener see every mode change.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(pulseButton);
		buttonGroup.add(sparkButton);
		

	}

	private JTextPane helpTextPane;
	private JLabel pulseLabel;
	private JRadioButton pulseButton;
	private JLabel sparkLabel;
	private JRadioButton sparkButton;
	private JLabel stringTableLabel;
	private JTextField stringTableTextField;
	private JButton browseStringTableFileButton;
	private JLabel sourceLabel;
	private JTextField fileTextField;
	private JButton browseFirmwareFileButton;
	private JButton updateButton;
	private JLabel progressLabel;
	private JProgressBar firmwareProgress;
}
