/*
 * Defines the commands a device can trigger in a separate workspace application. Each command is a
 * public static final anonymous subclass that supplies a WorkspaceCommandId, a display label and
 * an execute method. Most execute methods pass their id to the private executeCommand helper. That
 * helper builds a WorkspaceCommandMessage for the device and sends it through the
 * WorkSpaceApplication singleton, but only while both that application and the device report being
 * connected. A few commands act inside this program instead, firing DeviceManagerForm actions or
 * opening Swing windows. getAllCommands and getSupportedCommands collect the public fields by
 * reflection on their first call and cache the sorted results in two static vectors, and
 * getCommand searches the full list by numeric id.
 */
package zalritia.dm.devices;

import zalritia.dm.IDevice;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.ui.DeviceManagerForm;
import zalritia.dm.ui.DeviceManagerTray;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.properties.PropertiesForm;
import zalritia.dm.workspace.RawDataId;
import zalritia.dm.workspace.WorkspaceCommandId;
import zalritia.dm.workspace.WorkspaceCommandMessage;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.simpleframework.xml.Attribute;

/**
 * Commands sent to the connected workspace application. Each public static
 * field holds one command; the command lists are collected from these fields
 * by reflection.
 */
public class WorkspaceCommand extends DeviceCommandAdapter {
	/**
	 * Shared by all commands. Reflection failures and failures in the first two send helpers go
	 * out at severe level, and each message actually sent is recorded at config level. The
	 * image-sending overload prints its stack trace instead of using this logger.
	 */
	private static final Logger logger = Logger
	    .getLogger(WorkspaceCommand.class.getName());
	/**
	 * Lazy caches filled by getAllCommands and getSupportedCommands. Both stay null until the
	 * first call and are then returned as they are on every later call, so a caller that changes
	 * the returned vector changes what all later callers see. isCommandSupported is evaluated only
	 * while the cache is being built.
	 */
	private static Vector<IDeviceCommand> allCommands, supportedCommands;
	/**
	 * Bound to the supported XML attribute by the Simple XML framework. The base
	 * isCommandSupported returns this value, but any subclass that overrides isCommandSupported
	 * ignores it. It defaults to true, so a command without an override counts as supported.
	 */
	@Attribute(name = "supported")
	private boolean commandSupported = true;

	/**
	 * Placeholder that sends nothing: execute only prints the device's display name to standard
	 * output and reports success. Its id is UNKNOWN and its label is empty. It does not override
	 * isCommandSupported, so it is kept in the supported list as well as the full list.
	 * getDisplayName is called on the device directly, so a null device makes execute throw
	 * NullPointerException instead of returning false.
	 */
	public static final WorkspaceCommand noOpCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.UNKNOWN;
		}

		public String getActionString() {
			return "";
		}

		public boolean execute(IDevice iDev) {
			System.out.println("no-opCommand: " + iDev.getDisplayName());
			return true;
		}
	};

	/**
	 * Typical forwarding command. The id names the workspace operation, the label comes from
	 * DmResourceBundle under a fixed key, and execute delegates to the private executeCommand. Its
	 * result is therefore true only when the message was actually handed to the workspace
	 * application. Every command below that calls executeCommand the same way behaves alike and
	 * differs only in id, label key and support rule.
	 */
	public static final WorkspaceCommand mouseModeCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.MOUSE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("MOUSE_MODE");
		}

		public boolean execute(IDevice iDev) {
			// Passes getWorkspaceCommandID rather than naming MOUSE again, so the id sent is
			// always the same id that getCommand matches on.
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Undo and redo are separate ids sent the same way. Nothing in this class keeps any undo
	 * history; each call just sends its own id for the device.
	 */
	public static final WorkspaceCommand undoCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.UNDO;
		}

		public String getActionString() {
			return DmResourceBundle.getString("UNDO");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand redoCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.REDO;
		}

		public String getActionString() {
			return DmResourceBundle.getString("REDO");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Cut, copy and paste send no payload beyond the device id that executeCommand passes to
	 * buildWorkspaceCommandMessage.
	 */
	public static final WorkspaceCommand cutCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CUT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("CUT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand copyCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.COPY;
		}

		public String getActionString() {
			return DmResourceBundle.getString("COPY");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand pasteCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PASTE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PASTE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand keyboardCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.KEYBOARD;
		}

		public String getActionString() {
			return DmResourceBundle.getString("KEYBOARD");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Offered only on Windows, because isCommandSupported returns OSdetection.isWindowsOS. On
	 * other systems the command drops out of getSupportedCommands. It stays in getAllCommands,
	 * though, and can still be found and executed through getCommand.
	 */
	public static final WorkspaceCommand videoFileCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.VIDEO_FILE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("VIDEO_FILE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * The label key is STAMPS while the id is STAMP. The key only picks the display text; lookups
	 * by getCommand use the id's number.
	 */
	public static final WorkspaceCommand stampCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.STAMP;
		}

		public String getActionString() {
			return DmResourceBundle.getString("STAMPS");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Hidden only where OSdetection reports Linux. On any other system, including one that none of
	 * the OS checks recognizes, it is listed as supported.
	 */
	public static final WorkspaceCommand curtainCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return !OSdetection.isLinuxOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CURTAIN;
		}

		public String getActionString() {
			return DmResourceBundle.getString("CURTAIN");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * PEN1 is the only pen with the default support value; the pen 2, 3 and 4 commands below
	 * return false unconditionally and appear only in the full list.
	 */
	public static final WorkspaceCommand pen1Command = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PEN1;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PEN_1");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Fixed at false on every operating system. It still has a label and a working execute, so a
	 * caller that reaches it through getCommand sends PEN2 like any other forwarding command.
	 */
	public static final WorkspaceCommand pen2Command = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PEN2;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PEN_2");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand pen3Command = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PEN3;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PEN_3");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand pen4Command = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PEN4;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PEN_4");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand highlighterCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.HIGHLIGHTER;
		}

		public String getActionString() {
			return DmResourceBundle.getString("HIGHLIGHTER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand eraserCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.ERASER;
		}

		public String getActionString() {
			return DmResourceBundle.getString("ERASER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Full-screen capture. captureDialogCommand, captureWindowCommand and partialCaptureCommand
	 * send distinct ids for the other capture modes.
	 */
	public static final WorkspaceCommand screenCaptureCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CAPTURE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("SCREEN_CAPTURE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * The field name and the label key say new page, but the id sent is BLANKPAGE. getCommand
	 * matches on that id's number, not on the field name.
	 */
	public static final WorkspaceCommand newPageCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.BLANKPAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("NEW_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Sends GRIDPAGE. gradientPageCommand and newPageSetupCommand further down are page-related
	 * too, but both are fixed as unsupported.
	 */
	public static final WorkspaceCommand gridPageCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.GRIDPAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("GRID_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand galleryCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.GALLERY;
		}

		public String getActionString() {
			return DmResourceBundle.getString("GALLERY");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand imagePageCommand = new WorkspaceCommand() {
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.IMAGEPAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("IMAGE_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Same support rule as curtainCommand: supported everywhere except where OSdetection reports
	 * Linux.
	 */
	public static final WorkspaceCommand spotlightCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return !OSdetection.isLinuxOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.SPOTLIGHT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("SPOTLIGHT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Windows-only, like the file, media and measuring-tool commands that use the same isWindowsOS
	 * check.
	 */
	public static final WorkspaceCommand annotateOverDesktopCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.ANNOTATE_OVER_DESKTOP;
		}

		public String getActionString() {
			return DmResourceBundle.getString("ANNOTATE_OVER_DESKTOP");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand audioFileCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.AUDIO_FILE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("AUDIO_FILE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand applicationPrefsCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PREFERENCES;
		}

		public String getActionString() {
			return DmResourceBundle.getString("APPLICATION_PREFERENCES");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * backwardCommand and forwardCommand send their ids with no direction value or payload.
	 */
	public static final WorkspaceCommand backwardCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.BACKWARD;
		}

		public String getActionString() {
			return DmResourceBundle.getString("BACKWARD");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand calendarCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CALENDAR;
		}

		public String getActionString() {
			return DmResourceBundle.getString("CALENDAR");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand captureDialogCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CAPTURE_DLG;
		}

		public String getActionString() {
			return DmResourceBundle.getString("CAPTURE_DIALOG");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * The only rule in this class that excludes macOS. It is supported on Windows, on Linux, and
	 * on any system not detected as macOS.
	 */
	public static final WorkspaceCommand captureWindowCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return !OSdetection.isMacOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CAPTURE_WINDOW;
		}

		public String getActionString() {
			return DmResourceBundle.getString("CAPTURE_WINDOW");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * The label key is CLEAR_PAGE but the id sent is CLEARALL. deletePageCommand below sends
	 * DELETEPAGE as a separate operation.
	 */
	public static final WorkspaceCommand clearPageCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CLEARALL;
		}

		public String getActionString() {
			return DmResourceBundle.getString("CLEAR_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand compassCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.COMPASS;
		}

		public String getActionString() {
			return DmResourceBundle.getString("COMPASS");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand deletePageCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.DELETEPAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("DELETE_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Save, save-as, new and open each send only their id. Nothing in this class chooses or passes
	 * a file name, so any file selection is outside these commands.
	 */
	public static final WorkspaceCommand fileSaveCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.SAVE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FILE_SAVE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand printCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PRINT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PRINT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand fileNewCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.NEW;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FILE_NEW");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand fileOpenCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.OPEN;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FILE_OPEN");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Fixed as unsupported. The label key INSERT_HYPERLINK differs from the id name HYPERLINK,
	 * which is the name that getCommand matches through its number.
	 */
	public static final WorkspaceCommand hyperlinkCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.HYPERLINK;
		}

		public String getActionString() {
			return DmResourceBundle.getString("INSERT_HYPERLINK");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand lineCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.LINE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("LINE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand insertTextCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.TEXT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("INSERT_TEXT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Fixed as unsupported. Unlike lineCommand above, it never appears in getSupportedCommands.
	 */
	public static final WorkspaceCommand rectangleCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}
		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.RECTANGLE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("RECTANGLE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Handled inside this program instead of being sent. It fires the shared
	 * DeviceManagerForm.lockAllPadsAction on the calling thread. The event source is this command
	 * object, the event id is the numeric command id, and the action command is PadLock. It
	 * returns true without checking whether the workspace application or any device is connected,
	 * and it does not use iDev.
	 */
	public static final WorkspaceCommand padLockCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PADLOCKING;
		}

		public String getActionString() {
			return DmResourceBundle.getString("LOCK_ALL_PADS");
		}

		public boolean execute(IDevice iDev) {
			// The event id is the number from getCommandId, not one of the AWT event-type
			// constants.
			DeviceManagerForm.lockAllPadsAction.actionPerformed(new ActionEvent(
			    this, getWorkspaceCommandID().getCommandId(), "PadLock"));
			return true;
		}
	};

	public static final WorkspaceCommand padUnlockCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PADUNLOCKING;
		}

		public String getActionString() {
			return DmResourceBundle.getString("UN_LOCK_ALL_PADS");
		}

		// Fires the same action object as padLockCommand. Only the event id, taken from
		// PADUNLOCKING, and the PadUnlock command string differ, so the action has to tell lock
		// from unlock by reading the event.
		public boolean execute(IDevice iDev) {
			DeviceManagerForm.lockAllPadsAction.actionPerformed(new ActionEvent(
			    this, getWorkspaceCommandID().getCommandId(), "PadUnlock"));
			return true;
		}
	};

	/**
	 * The only command here restricted to macOS; on Windows and Linux it is left out of the
	 * supported list.
	 */
	public static final WorkspaceCommand audioNoteCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isMacOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.AUDIONOTES;
		}

		public String getActionString() {
			return DmResourceBundle.getString("INSERT_AUDIO_NOTE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * nextPageCommand and previousPageCommand send their ids only. The page number is not tracked
	 * or passed here.
	 */
	public static final WorkspaceCommand nextPageCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.NEXTPAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("NEXT_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand previousPageCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PREVIOUSPAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PREVIOUS_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand selectCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.SELECT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("SELECT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand selectAllCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.SELECTALL;
		}

		public String getActionString() {
			return DmResourceBundle.getString("SELECT_ALL");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand partialCaptureCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PARTIALCAPTUREPAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PARTIAL_CAPTURE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand groupCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.GROUPENTITIES;
		}

		public String getActionString() {
			return DmResourceBundle.getString("GROUP");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand ungroupCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.UNGROUPENTITIES;
		}

		public String getActionString() {
			return DmResourceBundle.getString("UN_GROUP");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Export commands, this one and exportHtmlCommand, pdfExportCommand and pdfEmailCommand, send
	 * just their id. No target file or address is supplied by this class.
	 */
	public static final WorkspaceCommand exportJpgCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.EXPORTJPG;
		}

		public String getActionString() {
			return DmResourceBundle.getString("EXPORT_JPG");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand pageSorterCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PAGESORTER;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PAGE_SORTER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Sends QUIT to the workspace application through executeCommand like any other command. It
	 * does not stop this program.
	 */
	public static final WorkspaceCommand quitCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.QUIT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("QUIT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand duplicatePageCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.DUPLICATEPAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("DUPLICATE_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand insertPictureCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.INSERTPICTURE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("INSERT_PICTURE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand toFrontCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.TOFRONT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("TO_FRONT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand toBackCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.TOBACK;
		}

		public String getActionString() {
			return DmResourceBundle.getString("TO_BACK");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand forwardCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.FORWARD;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FORWARD");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand timerCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.TIMER;
		}

		public String getActionString() {
			return DmResourceBundle.getString("TIMER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand exportHtmlCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.EXPORTHTML;
		}

		public String getActionString() {
			return DmResourceBundle.getString("EXPORT_HTML");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Supported on every system with the label key FHTR_PEN. The dialog variant,
	 * freehandTextRecognitionDialogCommand, uses the key FHTR and is limited to Windows.
	 */
	public static final WorkspaceCommand freehandTextRecognitionCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.FHTR;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FHTR_PEN");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand multiColorPenCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.MCPEN;
		}

		public String getActionString() {
			return DmResourceBundle.getString("MCPEN");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * pageUpCommand and pageDownCommand are both Windows-only and carry no step size.
	 */
	public static final WorkspaceCommand pageUpCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PAGEUP;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PAGE_UP");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand pageDownCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PAGEDOWN;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PAGE_DOWN");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Pan has the default support value; zoomCommand below is limited to Windows.
	 */
	public static final WorkspaceCommand panCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PAN;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PAN");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand pdfExportCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PDF_EXPORT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PDF_EXPORT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand pdfEmailCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PDF_MAIL;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PDF_EMAIL");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand picturePenCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PICTUREPEN;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PICTURE_PEN");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand saveAsCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.SAVEAS;
		}

		public String getActionString() {
			return DmResourceBundle.getString("SAVE_AS");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Windows-only by isWindowsOS. On other systems it can still be found with getCommand, and
	 * executing it sends ZOOM if both ends are connected.
	 */
	public static final WorkspaceCommand zoomCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.ZOOM;
		}

		public String getActionString() {
			return DmResourceBundle.getString("ZOOM");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand shapesCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.SHAPES;
		}

		public String getActionString() {
			return DmResourceBundle.getString("SHAPES");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Windows-only. shapesCommand above it has no support override and is offered on every system.
	 */
	public static final WorkspaceCommand fillToolCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.FILL;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FILL_TOOL");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand openExamviewFileCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.OPEN_EXAMVIEW;
		}

		public String getActionString() {
			return DmResourceBundle.getString("OPEN_EXAMVIEW_FILE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * The two protractors, the ruler and the two triangles all use the same Windows-only rule.
	 * Each sends its own id with no angle or position.
	 */
	public static final WorkspaceCommand protractor180Command = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PROTRACTOR180;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PROTRACTOR_180");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand protractor360Command = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PROTRACTOR360;
		}

		public String getActionString() {
			return DmResourceBundle.getString("PROTRACTOR_360");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand rulerCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.RULER;
		}

		public String getActionString() {
			return DmResourceBundle.getString("RULER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand triangleLeftCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.LEFT_TRIANGLE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("TRIANGLE_LEFT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand triangleRightCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.RIGHT_TRIANGLE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("TRIANGLE_RIGHT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Never listed as supported, but still reachable through getAllCommands or getCommand. Its
	 * execute fires DeviceManagerForm.calibrateAction on the calling thread instead of sending a
	 * message. Unlike the pad-lock commands it passes the device, not the command, as the event
	 * source. It returns true whatever the connection state.
	 */
	public static final WorkspaceCommand calibrateCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CALIBRATE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("CALIBRATE_MENU_ITEM");
		}

		public boolean execute(IDevice iDev) {
			DeviceManagerForm.calibrateAction.actionPerformed(new ActionEvent(
			    iDev, getWorkspaceCommandID().getCommandId(), "Calibrate"));
			// The result is always true; the outcome of calibrateAction is not observed here.
			return true;
		}
	};

	/**
	 * rightClick and doubleClick are fixed as unsupported but would still be forwarded by
	 * executeCommand if invoked directly.
	 */
	public static final WorkspaceCommand rightClick = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.RIGHTCLICK;
		}

		public String getActionString() {
			return DmResourceBundle.getString("RIGHT_CLICK");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand doubleClick = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.DOUBLECLICK;
		}

		public String getActionString() {
			return DmResourceBundle.getString("DOUBLE_CLICK");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand freehandShapeRecognitionCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.FREEHANDSHAPE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FREEHANDSHAPE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * The multi-user group, sandbox, the 2, 4, 6 and 9 user layouts and exit, is fixed as
	 * unsupported. Each member forwards its own id, so the user count travels only inside the id
	 * chosen.
	 */
	public static final WorkspaceCommand multiUserSandbox = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.MUSANDBOX;
		}

		public String getActionString() {
			return DmResourceBundle.getString("MUSANDBOX");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand multiUserUsers2 = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.MUUSERS2;
		}

		public String getActionString() {
			return DmResourceBundle.getString("MUUSERS2");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand multiUserUsers4 = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.MUUSERS4;
		}

		public String getActionString() {
			return DmResourceBundle.getString("MUUSERS4");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand multiUserUsers6 = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.MUUSERS6;
		}

		public String getActionString() {
			return DmResourceBundle.getString("MUUSERS6");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand multiUserUsers9 = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.MUUSERS9;
		}

		public String getActionString() {
			return DmResourceBundle.getString("MUUSERS9");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand multiUserExit = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.MUEXIT;
		}

		public String getActionString() {
			return DmResourceBundle.getString("MUEXIT");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Opens a properties window locally rather than messaging the workspace. The static
	 * PropertiesForm.isVisible flag is checked on the calling thread, before the Runnable runs, so
	 * that a second window is not opened while one is showing. Its label is literal text, not a
	 * bundle lookup.
	 */
	public static final WorkspaceCommand customizeWorkspaceTool = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.CUSTOMIZE_WS_TOOL;
		}

		public String getActionString() {
			return "Customize Workspace Tool";
		}

		public boolean execute(IDevice iDev) {
			if (false == PropertiesForm.isVisible) {
				// Swing components should be created on the event dispatch thread, so the form is
				// built later there. execute returns before the window exists, and it reports true
				// even when the visibility check skipped the whole step.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Shows the main device manager form before the properties window is
						// built; that window then receives DeviceManagerForm.getInstance() as its
						// first argument.
						DeviceManagerTray.INSTANCE.setDMFormVisible();
						// last argument selects the properties page to show
						new PropertiesForm(DeviceManagerForm.getInstance(), iDev, 1);
					}
				});
			}
			return true;
		}
	};

	/**
	 * Follows the same flow as customizeWorkspaceTool but passes 2 as the page argument. Its label
	 * is also literal text, so it is not translated by DmResourceBundle.
	 */
	public static final WorkspaceCommand addFavorites = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.ADD_FAVORITES_TOOL;
		}

		public String getActionString() {
			return "Add Favorties";
		}

		public boolean execute(IDevice iDev) {
			if (false == PropertiesForm.isVisible) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						DeviceManagerTray.INSTANCE.setDMFormVisible();
						// last argument selects the properties page to show
						new PropertiesForm(DeviceManagerForm.getInstance(), iDev, 2);
					}
				});
			}
			return true;
		}
	};

	/**
	 * Fixed as unsupported, with a literal label. execute still forwards PASTENOTE through
	 * executeCommand.
	 */
	public static final WorkspaceCommand pasteNote = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.PASTENOTE;
		}

		public String getActionString() {
			return "Paste Note";
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * The dialog form of freehand text recognition, offered only on Windows.
	 */
	public static final WorkspaceCommand freehandTextRecognitionDialogCommand = new WorkspaceCommand() {

		public boolean isCommandSupported() {
			return OSdetection.isWindowsOS();
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.FHTRDIALOG;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FHTR");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Recorder, lesson mode, flash player and the following page, import, browser and
	 * response-system commands are all fixed as unsupported. Each still forwards its own id if
	 * executed directly.
	 */
	public static final WorkspaceCommand recordAndPlaybackCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.RECORD_AND_PLAYBACK;
		}

		public String getActionString() {
			return DmResourceBundle.getString("RECORDER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand lessonModeCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.LESSON_MODE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("LESSON_MODE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand flashPlayerCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.FLASH_PLAYER;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FLASH_PLAYER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand gradientPageCommand = new WorkspaceCommand() {

		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.GRADIENT_PAGE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("GRADIENT_PAGE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand newPageSetupCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.NEW_PAGE_SETUP;
		}

		public String getActionString() {
			return DmResourceBundle.getString("NEW_PAGE_SETUP");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand importFromDeviceCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.IMPORT_FROM_DEVICE;
		}

		public String getActionString() {
			return DmResourceBundle.getString("IMPORT_FROM_DEVICE");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand internetBrowserCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.INTERNET_BROWSER;
		}

		public String getActionString() {
			return DmResourceBundle.getString("INTERNET_BROWSER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand startSRSCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.START_SRS;
		}

		public String getActionString() {
			return DmResourceBundle.getString("START_SRS");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand linkHistoryCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.LINK_HISTORY;
		}

		public String getActionString() {
			return DmResourceBundle.getString("LINK_HISTORY");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	public static final WorkspaceCommand srsFunctionsCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.SRS_FUNCTIONS;
		}

		public String getActionString() {
			return DmResourceBundle.getString("SRS_FUNCTIONS");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Shows the device manager form directly on the calling thread, unlike the two properties
	 * commands that defer to invokeLater. It returns true without any connection check and ignores
	 * iDev.
	 */
	public static final WorkspaceCommand deviceManagerCommand = new WorkspaceCommand() {
		public boolean isCommandSupported() {
			return false;
		}

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.DEVICEMANAGER;
		}

		public String getActionString() {
			return "Device Manager";
		}

		public boolean execute(IDevice iDev) {
			DeviceManagerTray.INSTANCE.setDMFormVisible();
			return true;
		}
	};

	/**
	 * Has no support override, so it is offered on every system, unlike the Windows-only text
	 * recognition dialog.
	 */
	public static final WorkspaceCommand freehandEquationRecognitionDialogCommand = new WorkspaceCommand() {

		public WorkspaceCommandId getWorkspaceCommandID() {
			return WorkspaceCommandId.FREEHANDEQUATION;
		}

		public String getActionString() {
			return DmResourceBundle.getString("FHER");
		}

		public boolean execute(IDevice iDev) {
			return WorkspaceCommand.executeCommand(getWorkspaceCommandID(), iDev);
		}
	};

	/**
	 * Base rule returning the serialized flag. The many anonymous overrides replace it with a
	 * fixed false or an OSdetection test.
	 */
	public boolean isCommandSupported() {
		return commandSupported;
	}

	/**
	 * Synchronized on the class, so two threads making the first call cannot both build the cache.
	 * The first call walks every public field of WorkspaceCommand, keeps each value that is a
	 * WorkspaceCommand whose isCommandSupported is true at that moment, and sorts the result;
	 * later calls return that same vector. Example: on Windows videoFileCommand is kept and
	 * audioNoteCommand dropped. On macOS the reverse holds, and captureWindowCommand is dropped as
	 * well.
	 */
	public static synchronized Vector<IDeviceCommand> getSupportedCommands() {
		if (null == supportedCommands) {
			supportedCommands = new Vector<IDeviceCommand>();
			Object obj;
			// getFields returns only public fields, so logger and the private caches are never
			// examined. The order it returns is not specified, which is why the list is sorted
			// afterwards.
			for (Field field : WorkspaceCommand.class.getFields()) {
				try {
					// Every candidate field is static, so the receiver argument is ignored and
					// null is accepted.
					obj = field.get(null);
					if (obj instanceof WorkspaceCommand
					    && true == ((WorkspaceCommand) obj).isCommandSupported()) {
						// Reads the field a second time. Because the field is static, the obj
						// argument is ignored and the same instance is added.
						supportedCommands.add((WorkspaceCommand) field.get(obj));
					}
				} catch (Exception ex) {
					// A field that cannot be read is logged and skipped and the scan goes on. The
					// cache is still kept, so that command stays missing for the rest of the run.
					logger.severe(ex.toString());
				}
			}
			// Sorted with IDeviceCommand.StringComparator, so callers see a stable order that does
			// not depend on declaration or reflection order.
			Collections.sort(supportedCommands, new IDeviceCommand.StringComparator());
		}
		return supportedCommands;
	}

	/**
	 * Same reflective scan without the support filter, so unsupported commands such as pen2Command
	 * and calibrateCommand are included. It keeps its own cache and its own sort, independent of
	 * getSupportedCommands.
	 */
	public static synchronized Vector<IDeviceCommand> getAllCommands() {
		if (null == allCommands) {
			allCommands = new Vector<IDeviceCommand>();
			for (Field field : WorkspaceCommand.class.getFields()) {
				try {
					if (field.get(null) instanceof WorkspaceCommand) {
						// Reads the static field again with a null receiver and adds the instance
						// found by the check above.
						allCommands.add((WorkspaceCommand) field.get(null));
					}
				} catch (Exception ex) {
					// Failures are logged and the field is left out, exactly as in
					// getSupportedCommands.
					logger.severe(ex.toString());
				}
			}
			Collections.sort(allCommands, new IDeviceCommand.StringComparator());
		}
		return allCommands;
	}

	/**
	 * Linear search of the full, sorted list for the first command whose WorkspaceCommandId yields
	 * commandId; it returns null when none matches. If two listed commands ever share an id, the
	 * one that sorts first is returned. Unsupported commands are found too, so a caller that must
	 * respect support has to check isCommandSupported on the result.
	 */
	public static WorkspaceCommand getCommand(int commandId) {
		WorkspaceCommand wsCommand = null;
		// Goes through getAllCommands, so the first lookup also builds that cache under the class
		// lock.
		for (IDeviceCommand dc : getAllCommands()) {
			// Each element was added as a WorkspaceCommand, so this test only guards the cast.
			if (dc instanceof WorkspaceCommand) {
				wsCommand = (WorkspaceCommand) dc;
				if (wsCommand.getWorkspaceCommandID().getCommandId() == commandId) {
					break;
				} else {
					// Reset after each mismatch, so that finishing the loop without a match cannot
					// return the last command examined.
					wsCommand = null;
				}
			}
		}
		return wsCommand;
	}

	/**
	 * Default for a plain instance; every public command field overrides it with its own id.
	 */
	public WorkspaceCommandId getWorkspaceCommandID() {
		return WorkspaceCommandId.UNKNOWN;
	}

	/**
	 * The default does nothing and reports failure; each public command overrides it.
	 */
	public boolean execute(IDevice iDev) {
		return false;
	}

	/**
	 * Base label is null. Every public command supplies its own text, and noOpCommand supplies an
	 * empty string.
	 */
	public String getActionString() {
		return null;
	}

	/**
	 * None of the commands in this class overrides it, so each one reports an empty description.
	 */
	public String getShortDescription() {
		return "";
	}

	/**
	 * Shared sender for the forwarding commands. It returns true only after sendMessageToClient
	 * finishes without throwing. That needs, in order, the WorkSpaceApplication singleton
	 * reporting connected, a message built for the device id, and the device reporting connected.
	 * Any exception, including the one a null iDev causes, is logged at severe level and yields
	 * false. Example: with the workspace connected but the device disconnected, the message is
	 * built, nothing is sent or logged, and the result is false.
	 */
	private static boolean executeCommand(WorkspaceCommandId id, IDevice iDev) {
		boolean rc = false;
		WorkspaceCommandMessage msg;

		// Checked first, so no message is built while there is no client to receive it.
		if (WorkSpaceApplication.getInstance().isConnected()) {
			try {
				// Built before the device check, so an error while building is logged even when
				// the device is offline.
				msg = id.buildWorkspaceCommandMessage(iDev.getDeviceId());
				if (iDev.isConnected() == true) {
					WorkSpaceApplication.getInstance().sendMessageToClient(msg);
					rc = true;
					// Logged at config level, which java.util.logging's default configuration does
					// not print. The message text comes from WorkspaceCommandMessage.toString.
					logger.config(String.format(
					    "Command Execute command: %s id: %d byte[] message: %s",
					    id.toString(), id.getCommandId(), msg.toString()));
				}
			} catch (Exception e) {
				logger.severe(e.toString());
			}
		}
		// Stays false for every path except a completed send.
		return rc;
	}

	/**
	 * Sends a workspace command carrying two string values to the connected
	 * workspace application.
	 */
	public static boolean executeCommand(WorkspaceCommandId id, IDevice iDev,
	    String value1, String value2) {
		// Unlike the private overload it tests iDev for null, so a null device returns false with
		// no exception and no log entry. value1 and value2 go unchanged to
		// buildWorkspaceCommandMessage, and what they mean depends on id.
		boolean rc = false;
		WorkspaceCommandMessage msg;

		// Same first gate as the private overload: no message is built unless the workspace
		// application reports connected.
		if (WorkSpaceApplication.getInstance().isConnected()) {
			try {
				if (iDev != null) {
					msg = id.buildWorkspaceCommandMessage(iDev.getDeviceId(), value1,
					    value2);
					// Only a connected device causes a send; otherwise the built message is
					// discarded and false is returned.
					if (iDev.isConnected() == true) {
						WorkSpaceApplication.getInstance()
						    .sendMessageToClient(msg);
						rc = true;
						logger.config(String.format(
						    "Command Execute command: %s id: %d byte[] message: %s",
						    id.toString(), id.getCommandId(), msg.toString()));
					}
				}
			} catch (Exception e) {
				logger.severe(e.toString());
			}
		}
		return rc;
	}

	/**
	 * Sends an image payload: rid and bImage go with the device id into
	 * buildWorkspaceCommandMessage. It applies the same two connection checks as the other
	 * overloads but has no null check on iDev.
	 */
	public static boolean executeCommand(WorkspaceCommandId id, IDevice iDev,
	    RawDataId rid, BufferedImage bImage) {
		boolean rc = false;
		WorkspaceCommandMessage msg;

		if (WorkSpaceApplication.getInstance().isConnected()) {
			try {
				msg = id.buildWorkspaceCommandMessage(iDev.getDeviceId(), rid, bImage);
				if (iDev.isConnected() == true) {
					WorkSpaceApplication.getInstance().sendMessageToClient(msg);
					rc = true;
					logger.config(String.format(
					    "Command Execute command: %s id: %d byte[] message: %s",
					    id.toString(), id.getCommandId(), msg.toString()));
				}
			} catch (Exception e) {
				// Failures here are printed to standard error with a stack trace instead of going
				// to logger, so they do not appear in the logger's output.
				e.printStackTrace();
			}
		}
		return rc;
	}

	/**
	 * Stand-alone check that builds the message bytes for PEN1 with argument 0 and prints them as
	 * an array. It touches neither the workspace connection nor any device.
	 */
	public static void main(String[] args) {
		byte[] result = WorkspaceCommandId.PEN1.buildMessage(0);
		System.out.println("message: " + Arrays.toString(result));

	}
}
