/*
 * Holds the factory button-to-command table for the MobiTouch, built once when the class loads.
 * The class is the XML root of a stored command map but declares no fields of its own.
 */
package zalritia.dm.devices;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.simpleframework.xml.Root;

/**
 * The Workspace commands of the MobiTouch buttons. A MobiTouch is set up with the command id of
 * each button and reports that id when the button is pressed (see InputDevice).
 */
@Root(name = "mobiTouchCommandMap")
public class MobiTouchCommandMap implements ICommandMap {

    /**
     * The factory setting: button number (1..18) to command, in button order.
     */
    public static final Map<Integer, WorkspaceCommand> defaultCommandMap;

    static {
        // Array order is button order: index 0 becomes button 1, so pen1 is button 1 and keyboard
        // is button 18. Reordering or inserting here renumbers every later button.
        WorkspaceCommand[] commands = {
            WorkspaceCommand.pen1Command, WorkspaceCommand.pen2Command, WorkspaceCommand.pen3Command,
            WorkspaceCommand.highlighterCommand, WorkspaceCommand.eraserCommand, WorkspaceCommand.mouseModeCommand,
            WorkspaceCommand.undoCommand, WorkspaceCommand.redoCommand, WorkspaceCommand.selectCommand,
            WorkspaceCommand.insertTextCommand, WorkspaceCommand.newPageCommand, WorkspaceCommand.clearPageCommand,
            WorkspaceCommand.previousPageCommand, WorkspaceCommand.nextPageCommand, WorkspaceCommand.screenCaptureCommand,
            WorkspaceCommand.spotlightCommand, WorkspaceCommand.curtainCommand, WorkspaceCommand.keyboardCommand};
        // The TreeMap keeps keys sorted, so iterating the map visits buttons 1 to 18 in order.
        Map<Integer, WorkspaceCommand> map = new TreeMap<Integer, WorkspaceCommand>();
        for (int i = 0; i < commands.length; i++) {
            map.put(i + 1, commands[i]);
        }
        // Unmodifiable because the map is a shared static default: any put or remove on it throws
        // UnsupportedOperationException.
        defaultCommandMap = Collections.unmodifiableMap(map);
    }
}
