/*
 * A read-only view of one choice: its credit, its text and two ordering values.
 */
package zalritia.dm.deviceapi.xml;

/**
 * One choice of a question.
 */
public interface IQuestionChoice {
    double getCredit();

    String getStem();

    int getOrder();

    int getSequenceOrder();
}
