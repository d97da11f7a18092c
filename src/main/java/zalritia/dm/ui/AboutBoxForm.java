/*
 * Builds the About dialog: a logo at the top, the bold name and version in the centre, and a
 * centred OK button below. All layout happens before setVisible, which is the constructor's last
 * step. getVersion takes the version from the package's Implementation-Version and falls back to
 * DEFAULT_VERSION when there is none.
 */
package zalritia.dm.ui;

import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.UniversalString;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Help > About: the program's name, version and logo, and an OK button. The constructor shows the
 * modal dialog and returns when it is closed.
 */
public class AboutBoxForm extends JDialog {

    /** The version shown when the classes do not come from a jar whose manifest names one. */
    static final String DEFAULT_VERSION = "1.0";

    /**
     * Shows the modal dialog over the owner.
     *
     * @param owner the main window, may be null
     */
    public AboutBoxForm(Frame owner) {
        // The final argument true makes the dialog modal; the title joins the localised menu text
        // and the program name.
        super(owner, DmResourceBundle.getString("ABOUT_MENU_ITEM") + " " + UniversalString.DEVICE_MANAGER_NAME, true);

        JLabel logo = new JLabel(IconFactory.getImageIcon(IconFactory.System.ZALRITIA_LOGO));
        // Empty borders add padding in pixels, in the order top, left, bottom, right.
        logo.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));

        JLabel name = new JLabel(UniversalString.DEVICE_MANAGER_NAME.toString(), SwingConstants.CENTER);
        // deriveFont keeps the label's font family and sets it to bold at 16 points.
        name.setFont(name.getFont().deriveFont(Font.BOLD, 16f));
        JLabel version = new JLabel(DmResourceBundle.getString("VERSION") + " " + getVersion(), SwingConstants.CENTER);
        // The grid has two rows and one column, with 4 pixels between the name and the version.
        JPanel text = new JPanel(new GridLayout(2, 1, 0, 4));
        text.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        text.add(name);
        text.add(version);

        JButton okButton = new JButton(DmResourceBundle.getString("OK"));
        // dispose closes the dialog, which ends the modal wait in setVisible.
        okButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(okButton);

        getContentPane().add(logo, BorderLayout.NORTH);
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // pack sizes the dialog before setLocationRelativeTo centres it, so the centring uses the
        // final size; a null owner centres it on the screen.
        pack();
        setLocationRelativeTo(owner);
        // This must stay last: a modal dialog blocks here until it closes, so any code after it
        // would only run then.
        setVisible(true);
    }

    /**
     * The program's version: the jar manifest's Implementation-Version, else DEFAULT_VERSION.
     *
     * @return the version text
     */
    public static String getVersion() {
        String version = AboutBoxForm.class.getPackage().getImplementationVersion();
        // getImplementationVersion is null when the manifest has no such entry, for example when
        // running from class folders.
        return version == null || version.isEmpty() ? DEFAULT_VERSION : version;
    }
}
