/*
 * Lists the answer kinds a keypad accepts, with a check method for three of them;
 * LET_USER_CHOOSE_KEY_TYPE has none.
 */
package zalritia.dm.deviceapi.xml;

/**
 * The kind of answer a keypad accepts for a question.
 */
public enum AnswerFormat {
    NUMERIC, ALPHA, LET_USER_CHOOSE_KEY_TYPE, SMS_TEXT_MESSAGING;

    public boolean isNumeric() {
        return this == NUMERIC;
    }

    public boolean isAlpha() {
        return this == ALPHA;
    }

    public boolean isSmsTextMessaging() {
        return this == SMS_TEXT_MESSAGING;
    }
}
