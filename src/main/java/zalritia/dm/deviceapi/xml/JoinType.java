/*
 * Four record kinds, with UNKNOWN for anything else. No labels or behaviour are attached.
 */
package zalritia.dm.deviceapi.xml;

/**
 * The kind of join record a keypad sends.
 */
public enum JoinType {
    REQUEST, CONFIRMATION, PING, UNKNOWN;
}
