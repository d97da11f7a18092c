/*
 * Two question kinds, which isTrueFalse tells apart.
 */
package zalritia.dm.deviceapi.xml;

/**
 * The kind of question asked.
 */
public enum QuestionType {
    MULTIPLE_CHOICE, TRUE_FALSE;

    public boolean isTrueFalse() {
        return this == TRUE_FALSE;
    }
}
