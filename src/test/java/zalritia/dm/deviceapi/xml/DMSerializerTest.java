package zalritia.dm.deviceapi.xml;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

import org.apache.commons.lang.time.StopWatch;

public class DMSerializerTest extends TestCase {
    DMSerializer dmSerializer = new DMSerializer();
    private static final String VALID_GEN3_XML_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,/*+-()=^@|&gt;&lt;\u2264\u2265\u221A";

    private static final String QUESTION_ONE_BAD_CHARACTER = "<question class=\"Question\" fmt=\"ALPHA\" type=\"MULTIPLE_CHOICE\" " +
            "ans=\"A\" qstem=\"Where were you born?\" id=\"1\" allRequiredForCorrect=\"true\" isTemporary=\"false\" chances=\"1\" " +
            "choicesIndex=\"0\"><qchoices class=\"java.util.ArrayList\"><IQuestionChoice class=\"Choice\" credit=\"0.0\" " +
            "stem=\"Texas\" order=\"0\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" " +
            "stem=\"Other \rUSA\" order=\"1\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" " +
            "stem=\"\tOther Americas\" order=\"2\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" " +
            "stem=\"Oceania\" order=\"3\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Europe\" " +
            "order=\"4\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Africa\" order=\"5\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Australasia\" order=\"6\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Middle East/\u000BSouth West Asia\" " +
            "order=\"7\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Other\" order=\"8\" " +
            "sequenceOrder=\"0\"/> </qchoices></question>";

    private static final String QUESTION_ALL_INVALID_CHARACTERS = "<question class=\"Question\" fmt=\"ALPHA\" type=\"MULTIPLE_CHOICE\" " +
            "ans=\"A\" qstem=\"Where were you born?\" id=\"1\" allRequiredForCorrect=\"true\" isTemporary=\"false\" chances=\"1\" " +
            "choicesIndex=\"0\"><qchoices class=\"java.util.ArrayList\"><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Texas\" " +
            "order=\"0\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Other \rUSA\" order=\"1\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"\tOther Americas\" order=\"2\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Oceania\" order=\"3\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Europe\" order=\"4\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Africa\" order=\"5\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Australasia\" " +
            "order=\"6\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Non Supported: " +
            String.valueOf(DMSerializer.NON_SUPPORTED_XML_CHARS) + "\" order=\"7\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" " +
            "credit=\"0.0\" stem=\"Other\" order=\"8\" sequenceOrder=\"0\"/> </qchoices></question>";

    private static final String QUESTION_ALL_VALID_GEN3_XML_CHARACTERS = "<question class=\"Question\" fmt=\"ALPHA\" type=\"MULTIPLE_CHOICE\" " +
            "ans=\"A\" qstem=\"Supported: " + VALID_GEN3_XML_CHARACTERS + "\" id=\"1\" allRequiredForCorrect=\"true\" isTemporary=\"false\" " +
            "chances=\"1\" " +
            "choicesIndex=\"0\"><qchoices class=\"java.util.ArrayList\"><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Texas\" " +
            "order=\"0\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Other \rUSA\" order=\"1\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"\tOther Americas\" order=\"2\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Oceania\" order=\"3\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Europe\" order=\"4\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Africa\" order=\"5\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Australasia\" " +
            "order=\"6\" sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" credit=\"0.0\" stem=\"Bob\" order=\"7\" " +
            "sequenceOrder=\"0\"/><IQuestionChoice class=\"Choice\" " +
            "credit=\"0.0\" stem=\"Other\" order=\"8\" sequenceOrder=\"0\"/> </qchoices></question>";

    private ByteArrayInputStream stream = new ByteArrayInputStream(QUESTION_ONE_BAD_CHARACTER.getBytes());

    public void testInvalidXmlCharactersInQuestionAsString() {
        try {
            StopWatch watch = new StopWatch();
            watch.start();

            Question question = (Question)dmSerializer.deserialize(QUESTION_ONE_BAD_CHARACTER, IQuestion.class);

            watch.stop();
            System.out.println("Time to DeSerialize: " + watch.getTime());
            watch.reset();

            System.out.println("q=" + question);
        } catch(Exception e) {
            fail("Deserialization of question failed.");
        }
    }  

    public void testInvalidXmlCharactersInQuestionAsStream() {
        try {
            IQuestion question = dmSerializer.deserialize(stream, IQuestion.class);
            System.out.println("q=" + question);
            assertNotNull(question);
        } catch(Exception e) {
            fail("Deserialization of question failed.");
        }
    }

    public void testAllInvalidXmlCharactersInQuestionAsString() {
        try {
            IQuestion question = dmSerializer.deserialize(QUESTION_ALL_INVALID_CHARACTERS, IQuestion.class);
            System.out.println("q=" + question);
            assertNotNull(question);
        } catch(Exception e) {
            fail("Deserialization of question failed.");
        }
    }

    public void testAllValidGen3XmlCharactersInQuestionAsString() {
        try {
            IQuestion question = dmSerializer.deserialize(QUESTION_ALL_VALID_GEN3_XML_CHARACTERS, IQuestion.class);
            System.out.println("q=" + question);
            assertEquals(question.getStem().replace("&gt;", ">").replace("&lt;", "<"), question.getStem());
            assertNotNull(question);
        } catch(Exception e) {
            fail("Deserialization of question failed.");
        }
    }
}
