package zalritia.dm.devices;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.simpleframework.xml.ElementMap;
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
        WorkspaceCommand[] commands = {
            WorkspaceCommand.pen1Command, WorkspaceCommand.pen2Command, WorkspaceCommand.pen3Command,
            WorkspaceCommand.highlighterCommand, WorkspaceCommand.eraserCommand, WorkspaceCommand.mouseModeCommand,
            WorkspaceCommand.undoCommand, WorkspaceCommand.redoCommand, WorkspaceCommand.selectCommand,
            WorkspaceCommand.insertTextCommand, WorkspaceCommand.newPageCommand, WorkspaceCommand.clearPageCommand,
            WorkspaceCommand.previousPageCommand, WorkspaceCommand.nextPageCommand, WorkspaceCommand.screenCaptureCommand,
            WorkspaceCommand.spotlightCommand, WorkspaceCommand.curtainCommand, WorkspaceCommand.keyboardCommand};
        Map<Integer, WorkspaceCommand> map = new TreeMap<Integer, WorkspaceCommand>();
        for (int i = 0; i < commands.length; i++) {
            map.put(i + 1, commands[i]);
        }
        defaultCommandMap = Collections.unmodifiableMap(map);
    }

    /**
     * Button number to WorkspaceCommandId id, as stored.
     */
    @ElementMap(entry = "button", key = "number", value = "command", attribute = true, inline = true, required = false)
    private Map<Integer, Integer> buttons = new TreeMap<Integer, Integer>();

    /**
     * A map holding the factory setting.
     */
    public MobiTouchCommandMap() {
        for (Map.Entry<Integer, WorkspaceCommand> entry : defaultCommandMap.entrySet()) {
            buttons.put(entry.getKey(), entry.getValue().getWorkspaceCommandID().getCommandId());
        }
    }

    @Override
    public IDeviceCommand getCommand(int button) {
        Integer id = buttons.get(button);
        return id == null ? null : WorkspaceCommand.getCommand(id);
    }
}
