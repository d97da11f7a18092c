/*
 * A serializable form of a question choice whose four values are optional XML attributes. An
 * attribute missing from the input keeps its default: credit 0, an empty stem, and both orders 0.
 * The copy constructor turns any IQuestionChoice into this form.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One choice of a question, stored as XML attributes. DMSerializer names it "Choice" in the class
 * attribute.
 */
@Root(name = "Choice", strict = false)
public class QuestionChoice implements IQuestionChoice {
    @Attribute(name = "credit", required = false)
    private double credit = 0;
    @Attribute(name = "stem", required = false)
    private String stem = "";
    @Attribute(name = "order", required = false)
    private int order = 0;
    @Attribute(name = "sequenceOrder", required = false)
    private int sequenceOrder = 0;

    /**
     * Lets the XML reader create an instance with the defaults before it sets the attributes.
     */
    public QuestionChoice() {
    }

    /**
     * Copy constructor; a null source keeps the defaults.
     */
    public QuestionChoice(IQuestionChoice choice) {
        if (choice == null) {
            return;
        }
        credit = choice.getCredit();
        // The stem is copied as given, so a null stem from the source replaces the empty default.
        stem = choice.getStem();
        order = choice.getOrder();
        sequenceOrder = choice.getSequenceOrder();
    }

    @Override
    public double getCredit() {
        return credit;
    }

    @Override
    public String getStem() {
        return stem;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public int getSequenceOrder() {
        return sequenceOrder;
    }
}
