package zalritia.dm.deviceapi.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * What DMSerializer strips and how it names the question classes.
 */
public class DMSerializerRulesTest {
    private final DMSerializer serializer = new DMSerializer();

    @Test
    public void forbiddenCharactersAreStrippedAndOthersKept() throws Exception {
        assertEquals(29, DMSerializer.NON_SUPPORTED_XML_CHARS.length);
        String xml = "<question class=\"Question\" qstem=\"a\u0000b\u001Fc\u000Bd\u00E9\u2264\" id=\"\u00013\"/>";
        IQuestion question = serializer.deserialize(xml, IQuestion.class);
        assertEquals("abcd\u00E9\u2264", question.getStem());
        assertEquals(3, question.getId());
    }

    @Test
    public void writesShortClassNamesAndReadsThemBack() throws Exception {
        Question question = serializer.deserialize("<question class=\"Question\" ans=\"A\" qstem=\"Q\"><qchoices>"
            + "<IQuestionChoice class=\"Choice\" credit=\"0.5\" stem=\"One\" order=\"1\" sequenceOrder=\"2\"/></qchoices></question>",
            Question.class);
        question.setCorrectAnswers(Arrays.asList("A", "C"));

        String xml = serializer.serialize(question);
        assertTrue(xml, xml.contains("class=\"Choice\""));
        Question copy = serializer.deserialize(xml, Question.class);
        assertEquals(Arrays.asList("A", "C"), copy.getCorrectAnswers());
        IQuestionChoice choice = copy.getChoices().get(0);
        assertEquals("One", choice.getStem());
        assertEquals(0.5, choice.getCredit(), 0);
        assertEquals(2, choice.getSequenceOrder());
    }
}
