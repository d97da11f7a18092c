/*
 * Carries a receiver's feature flags and numeric limits as a bean that the Simple framework maps
 * to a ReceiverCapabilities XML element, with one child element per field. Each setter stores its
 * value unchanged and each getter returns it, with no checks, so zero or negative limits pass
 * through as given. Every element is optional, so a missing one leaves the field at its Java
 * default of false or 0. After reading, an absent element cannot be told apart from one written as
 * false or 0. strict=false lets reading ignore elements that have no matching field.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ReceiverCapabilities", strict=false)
public class ReceiverCapabilities implements IReceiverCapabilities {

	/**
	 * With no name given, Simple uses the field name as the tag, so this is written as
	 * isNumericSupported. Renaming a field changes its tag, and older documents would then leave
	 * it at its default without error, because the element is optional.
	 */
	@Element (required = false)
	private boolean isNumericSupported;
	
	@Element (required = false)
	private boolean isSmaSupported;
	
	@Element (required = false)
	private boolean isSymbolicNumericSupported;

	@Element (required = false)
	private boolean isAvailable;

	/**
	 * An int limit; 0 is both the default and the value left when the element is missing.
	 */
	@Element (required = false)
	private int maxChoices;
	
	@Element (required = false)
	private boolean shouldShowChannel;
	
	@Element (required = false)
	private int maxNumberOfStudents;
	
	@Element (required = false)
	private int maxNumberOfQuestions;
	
	@Element (required = false)
	private int maxNumberOfCorrectAnswers;
	
	@Element (required = false)
	private int maxNumberOfTest;
	
	@Element (required = false)
	private boolean isShortAnswerSupported;
	
	/**
	 * This class does not tie this limit to isShortAnswerSupported, so a limit can be set while
	 * the flag is false.
	 */
	@Element (required = false)
	private int maxNumberOfShortAnswerCharacters;
	
	@Element (required = false)
	private boolean isEssayAnswerSupported;
	
	/**
	 * Like the short-answer limit, this is independent of its flag.
	 */
	@Element (required = false)
	private int maxNumberOfEssayAnswerCharacters;
	
	@Element (required = false)
	private boolean isHomeworkSupported;
	
	@Element (required = false)
	private boolean isGlobalMessagingSupported;
	
	@Element (required = false)
	private boolean isIndividualMessagingSupported;

    @Override
    public void setNumericSupported(boolean isNumericSupported) {
        this.isNumericSupported = isNumericSupported;
    }

    @Override
	public boolean isNumericSupported() {
		return isNumericSupported;
	}

    @Override
	public void setSmaSupported(boolean isSmaSupported) {
		this.isSmaSupported = isSmaSupported;
	}

    @Override
	public boolean isSmaSupported() {
		return isSmaSupported;
	}

    @Override
	public void setSymbolicNumericSupported(boolean isSymbolicNumericSupported) {
		this.isSymbolicNumericSupported = isSymbolicNumericSupported;
	}

    @Override
	public boolean isSymbolicNumericSupported() {
		return isSymbolicNumericSupported;
	}

    @Override
	public void setMaxChoices(int maxChoices) {
		this.maxChoices = maxChoices;
	}

    @Override
	public int getMaxChoices() {
		return maxChoices;
	}

    @Override
	public void setShouldShowChannel(boolean shouldShowChannel) {
		this.shouldShowChannel = shouldShowChannel;
	}

    /**
     * Unlike the other accessors, this getter has no "is" or "get" prefix; the field name
     * shouldShowChannel is still the XML tag.
     */
    @Override
	public boolean shouldShowChannel() {
		return shouldShowChannel;
	}

    @Override
	public void setEssayAnswerSupported(boolean isEssayAnswerSupported) {
		this.isEssayAnswerSupported = isEssayAnswerSupported;
	}

    @Override
	public boolean isEssayAnswerSupported() {
		return isEssayAnswerSupported;
	}

    @Override
	public void setMaxNumberOfEssayAnswerCharacters(int maxNumberOfEssayAnswerCharacters) {
		this.maxNumberOfEssayAnswerCharacters = maxNumberOfEssayAnswerCharacters;
	}

    @Override
	public int getMaxNumberOfEssayAnswerCharacters() {
		return maxNumberOfEssayAnswerCharacters;
	}

    @Override
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	@Override
	public boolean isAvailable() {
		return isAvailable;
	}

    @Override
	public void setMaxNumberOfStudents(int maxNumberOfStudents) {
		this.maxNumberOfStudents = maxNumberOfStudents;
	}

    @Override
	public int getMaxNumberOfStudents() {
		return maxNumberOfStudents;
	}

    @Override
	public void setMaxNumberOfTest(int maxNumberOfTest) {
		this.maxNumberOfTest = maxNumberOfTest;
	}

    @Override
	public int getMaxNumberOfTest() {
		return maxNumberOfTest;
	}

    @Override
	public void setMaxNumberOfQuestions(int maxNumberOfQuestions) {
		this.maxNumberOfQuestions = maxNumberOfQuestions;
	}

    @Override
	public int getMaxNumberOfQuestions() {
		return maxNumberOfQuestions;
	}

    @Override
	public void setMaxNumberOfCorrectAnswers(int maxNumberOfCorrectAnswers) {
		this.maxNumberOfCorrectAnswers = maxNumberOfCorrectAnswers;
	}

    @Override
	public int getMaxNumberOfCorrectAnswers() {
		return maxNumberOfCorrectAnswers;
	}

    @Override
	public void setShortAnswerSupported(boolean isShortAnswerSupported) {
		this.isShortAnswerSupported = isShortAnswerSupported;
	}

    @Override
	public boolean isShortAnswerSupported() {
		return isShortAnswerSupported;
	}

    @Override
	public void setMaxNumberOfShortAnswerCharacters(int maxNumberOfShortAnswerCharacters) {
		this.maxNumberOfShortAnswerCharacters = maxNumberOfShortAnswerCharacters;
	}

    @Override
	public int getMaxNumberOfShortAnswerCharacters() {
		return maxNumberOfShortAnswerCharacters;
	}

    @Override
	public void setGlobalMessagingSupported(boolean isGlobalMessagingSupported) {
		this.isGlobalMessagingSupported = isGlobalMessagingSupported;
	}

    @Override
	public boolean isGlobalMessagingSupported() {
		return isGlobalMessagingSupported;
	}

    @Override
	public void setHomeworkSupported(boolean isHomeworkSupported) {
		this.isHomeworkSupported = isHomeworkSupported;
	}

    @Override
	public boolean isHomeworkSupported() {
		return isHomeworkSupported;
	}

    @Override
	public void setIndividualMessagingSupported(boolean isIndividualMessagingSupported) {
		this.isIndividualMessagingSupported = isIndividualMessagingSupported;
	}

    @Override
	public boolean isIndividualMessagingSupported() {
		return isIndividualMessagingSupported;
	}

}
