package zalritia.dm.receivers.gen3;

/**
 * One text message for a keypad's display, sent by the messaging directive.
 */
public interface IGen3MessageConfiguration {
    /**
     * @return the keypad's address as a decimal number
     */
    String getKeypadAddress();

    /**
     * @return how long the message stays shown, 0 to 63
     */
    int getMessagePersistTime();

    /**
     * @return the display line, 1 to 3
     */
    int getLineNumber();

    /**
     * @return the message in Gen3 character codes, 1 to 12 bytes
     */
    byte[] getMessage();
}
