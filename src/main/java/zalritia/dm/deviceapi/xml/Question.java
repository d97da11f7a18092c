/*
 * Holds a question and maps it to and from a Question XML element with the Simple framework. Each
 * field is an optional attribute, except the choices, which are an optional element list. The
 * correct answers are serialized only as one ":;"-joined string in csvAnswers. The correctAnswers
 * list has no annotation, and getCorrectAnswers rebuilds a new list from the string on each call.
 * The copying constructor takes every value from another IQuestion, passing its answers through
 * setCorrectAnswers so that the joined string stays in step.
 */
package zalritia.dm.deviceapi.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict=false lets reading skip XML attributes and elements that have no matching field.
 */
@Root(name = "Question", strict=false)
public class Question implements IQuestion {
    /**
     * Set only through setCorrectAnswers and used to build csvAnswers; getCorrectAnswers never
     * reads it.
     */
    private List<String> correctAnswers = new ArrayList<String>();
    @Attribute(name = "fmt", required = false)
	private AnswerFormat answerFormat = AnswerFormat.NUMERIC;
	@Attribute(name = "type", required = false)
    private QuestionType type = QuestionType.MULTIPLE_CHOICE;
	//the answers concatenated with :;
	@Attribute(name = "ans", required = false)
	private String csvAnswers = "";
	@Attribute(name = "qstem", required = false)
	private String stem = "";
	@ElementList(name = "qchoices", required = false)
	private List<IQuestionChoice> choices = new ArrayList<IQuestionChoice>();
	@Attribute(name = "id", required = false)
    private int id = 0;
	@Attribute(name = "allRequiredForCorrect",required = false)
	private boolean allRequiredForCorrect = false;
	@Attribute(name = "isTemporary" ,required = false)
	private boolean isTemporaryQuestion = false;
	@Attribute(name = "chances", required = false)
	private int numberOfChances = 0;
    @Attribute(name = "choicesIndex", required = false)
    private int customKeypadMask = 0;

    private static final String DELIMETER = ":;";
	
	public Question() {}
	
	public Question(IQuestion q) {
		// A null source leaves every field at its default value.
		if (q == null) return;

		setCorrectAnswers(q.getCorrectAnswers());
		answerFormat = q.getAnswerFormat();
		type = q.getType();
		stem = q.getStem();
		id = q.getId();
		allRequiredForCorrect = q.requiresAllCorrect();
		isTemporaryQuestion = q.isTemporary();
		numberOfChances = q.getNumberOfChances();
        customKeypadMask = q.getCustomKeypadMask();

		List<IQuestionChoice> qList = q.getChoices();
		if (qList != null) 
			for (IQuestionChoice choice: qList)
				choices.add(new QuestionChoice(choice));
	}
	
	@Override
	public List<String> getCorrectAnswers() {
		// Reads csvAnswers rather than the list field, so answers loaded from XML are returned
		// too.
		return convertCsvAnswersToStringList();
	}

    @Override
    public int getCustomKeypadMask() {
        return customKeypadMask;
    }

	@Override
	public int getNumberOfChances() {
		return numberOfChances;
	}
	
	@Override
	public AnswerFormat getAnswerFormat() {
		return answerFormat;
	}
	@Override
	public QuestionType getType() {
		return type;
	}
	
	public void setCorrectAnswers(List<String> correctAnswers){
		// A null list is ignored and the previous answers remain. A non-null list is stored by
		// reference and joined at once so csvAnswers matches it.
		if (correctAnswers != null){
			this.correctAnswers = correctAnswers;
			csvAnswers = convertStringListToCsv();
		}
	}
    private String convertStringListToCsv(){
        StringBuilder b = new StringBuilder();
		if (correctAnswers != null) {
	        int listSize = correctAnswers.size();
	        for (int i=0; i<correctAnswers.size(); i++){
				b.append(correctAnswers.get(i));
				// The delimiter goes only between items: ["A","C"] becomes "A:;C", and an empty
				// list becomes "".
				if (i+1 < listSize)
				b.append(DELIMETER);

			}
		}
        return b.toString();
    }

    private List<String> convertCsvAnswersToStringList(){
        List<String> csl = new ArrayList<String>();
		if (csvAnswers != null) {
	        // split treats ":;" as a regular expression, which here matches literally, so "A:;C"
	        // gives ["A","C"]. Trailing empty pieces are dropped, so "A:;" gives ["A"]. An empty
	        // csvAnswers gives one empty string rather than an empty list.
	        String[] CSL = csvAnswers.split(DELIMETER);
	        for (String item : CSL) { csl.add(item);}
		}

        return csl;
    }
	@Override
	public List<IQuestionChoice> getChoices() {
		return choices;
	}
	@Override
	public String getStem() {
		return stem;
	}
	@Override
	public int getId() {
        return id;
    }
	
    @Override
    public boolean requiresAllCorrect() {	return allRequiredForCorrect;}

    @Override
    public boolean isTemporary() {
		return isTemporaryQuestion;
	}
	
	public void setIsTemporary(boolean isTemporary) {
		this.isTemporaryQuestion = isTemporary;
	}

    @Override
    public String toString() {
        // Shows the joined answer string but only the count of choices, and ends with three
        // newline characters.
        return "Question{" +
                "answerFormat=" + answerFormat +
                ", type=" + type +
                ", csvAnswers='" + csvAnswers + '\'' +
                ", stem='" + stem + '\'' +
                ", Num of Choices=" + choices.size() +
                ", id=" + id +
                ", allRequiredForCorrect=" + allRequiredForCorrect +
                ", isTemporaryQuestion=" + isTemporaryQuestion +
                ", numberOfChances=" + numberOfChances +
                ", customKeypadMask=" + customKeypadMask +
                '}' +"\n\n\n";
    }
}
