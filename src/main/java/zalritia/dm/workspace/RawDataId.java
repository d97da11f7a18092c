/*
 * Names the one raw data kind a command message can carry.
 */
package zalritia.dm.workspace;

/**
 * The kind of raw data a workspace command message carries.
 */
public enum RawDataId {
    IMAGE;
}
