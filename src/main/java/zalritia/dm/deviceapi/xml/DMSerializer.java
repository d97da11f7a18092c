/*
 * Wraps one Simple XML Persister whose VisitorStrategy rewrites class attributes, so short names
 * in the XML map to full class names on read and back again on write. Both deserialize overloads
 * end in the String one, which removes forbidden control characters before parsing; serialize
 * strips nothing. The forbidden set is computed once from isSupportedXmlChar, the same test that
 * drives stripping, so the two cannot disagree.
 */
package zalritia.dm.deviceapi.xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Visitor;
import org.simpleframework.xml.strategy.VisitorStrategy;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Reads and writes the XML messages of the device API through Simple XML. Before reading, the
 * characters XML 1.0 forbids are stripped. The short class names "Question" and "Choice" in a
 * class attribute stand for {@link Question} and {@link QuestionChoice}, both ways.
 */
public class DMSerializer {
    private static final Logger logger = Logger.getLogger(DMSerializer.class.getName());

    /**
     * The control characters XML 1.0 does not allow: all below 0x20 except tab, LF and CR.
     */
    public static final char[] NON_SUPPORTED_XML_CHARS = nonSupportedXmlChars();

    private static final String CLASS_ATTRIBUTE = "class";
    /**
     * Insertion order fixes the order in which write tries the short names.
     */
    private static final Map<String, Class<?>> SHORT_NAMES = new LinkedHashMap<String, Class<?>>();

    static {
        SHORT_NAMES.put("Question", Question.class);
        SHORT_NAMES.put("Choice", QuestionChoice.class);
    }

    /**
     * Built once per instance and reused for every read and write.
     */
    private final Serializer serializer = new Persister(new VisitorStrategy(new ShortClassNameVisitor()));

    public <T> T deserialize(String xml, Class<T> type) throws Exception {
        return serializer.read(type, stripNonSupportedXmlChars(xml));
    }

    /**
     * Reads the whole stream as UTF-8, then reads it as {@link #deserialize(String, Class)} does.
     */
    public <T> T deserialize(InputStream stream, Class<T> type) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        // The whole stream is collected before decoding, so a multi-byte UTF-8 character split
        // across two buffer reads still decodes intact.
        return deserialize(new String(bytes.toByteArray(), StandardCharsets.UTF_8), type);
    }

    public String serialize(Object object) throws Exception {
        StringWriter writer = new StringWriter();
        serializer.write(object, writer);
        return writer.toString();
    }

    /**
     * @return the text without the characters of NON_SUPPORTED_XML_CHARS; null stays null
     */
    static String stripNonSupportedXmlChars(String text) {
        if (text == null) {
            return null;
        }
        // Sized to the input, which is the longest the result can be.
        StringBuilder cleaned = new StringBuilder(text.length());
        int stripped = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isSupportedXmlChar(c)) {
                cleaned.append(c);
            } else {
                stripped++;
            }
        }
        if (stripped > 0) {
            logger.fine("Stripped " + stripped + " characters XML does not allow.");
        }
        return cleaned.toString();
    }

    private static boolean isSupportedXmlChar(char c) {
        // Only characters below 0x20 can fail. For example, a, U+0001, b, tab, c becomes a, b,
        // tab, c.
        return c >= 0x20 || c == '\t' || c == '\n' || c == '\r';
    }

    private static char[] nonSupportedXmlChars() {
        StringBuilder chars = new StringBuilder();
        // Covers 0x00 to 0x1F and keeps 29 characters: all 32 less tab, LF and CR.
        for (char c = 0; c < 0x20; c++) {
            if (!isSupportedXmlChar(c)) {
                chars.append(c);
            }
        }
        return chars.toString().toCharArray();
    }

    /**
     * Swaps a short class name for the full one when reading, and back when writing.
     */
    private static class ShortClassNameVisitor implements Visitor {
        public void read(Type type, NodeMap<InputNode> node) throws Exception {
            InputNode className = node.get(CLASS_ATTRIBUTE);
            if (className != null) {
                // A value that is not a known short name, such as a full class name, is left as it
                // is.
                Class<?> actual = SHORT_NAMES.get(className.getValue());
                if (actual != null) {
                    // The visitor runs before Simple XML resolves the class, so the full name
                    // written here is the one used to load it.
                    node.put(CLASS_ATTRIBUTE, actual.getName());
                }
            }
        }

        public void write(Type type, NodeMap<OutputNode> node) throws Exception {
            OutputNode className = node.get(CLASS_ATTRIBUTE);
            if (className != null) {
                // Only an exact full class name matches, and each full name appears once in the
                // map.
                for (Map.Entry<String, Class<?>> shortName : SHORT_NAMES.entrySet()) {
                    if (shortName.getValue().getName().equals(className.getValue())) {
                        node.put(CLASS_ATTRIBUTE, shortName.getKey());
                    }
                }
            }
        }
    }
}
