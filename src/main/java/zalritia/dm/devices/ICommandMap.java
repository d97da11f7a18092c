package zalritia.dm.devices;

/**
 * Which command each button of a device runs. Stored with the preferences (implementations carry
 * the Simple XML annotations).
 */
public interface ICommandMap {
}
