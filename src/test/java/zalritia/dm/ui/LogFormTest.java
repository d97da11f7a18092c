/*
 * The first test writes one record into the log file of a temporary user folder, through a
 * java.util.logging FileHandler with XMLFormatter. It opens LogForm while the handler still holds
 * the file open. The second test calls LogForm.readRecords on hand-written XML holding two runs
 * and an unfinished record. Rows are string arrays whose index 1 is the level, 2 the logger and 3
 * the message.
 */
package zalritia.dm.ui;

import zalritia.dm.DeviceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.XMLFormatter;

import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Help > Log: the records of this run's XML log file, also while the file is still written.
 */
public class LogFormTest {

    @Test
    public void showsThisRunsRecords() throws Exception {
        File folder = UiTestSupport.useTempUserFolder();
        // The file named LOG_FILE_NAME in the folder that useTempUserFolder put into dm.user.
        FileHandler handler = new FileHandler(new File(folder, DeviceManager.LOG_FILE_NAME).getPath());
        handler.setFormatter(new XMLFormatter());
        Logger logger = Logger.getLogger("zalritia.dm.test");
        logger.addHandler(handler);
        try {
            logger.warning("pen <1> connected");
            // A one-element array lets the lambda on the event thread hand the form back.
            LogForm[] form = new LogForm[1];
            SwingUtilities.invokeAndWait(() -> form[0] = new LogForm());
            assertEquals(1, form[0].tableModel.getRowCount());
            assertEquals("WARNING", form[0].tableModel.getValueAt(0, 1));
            assertEquals("zalritia.dm.test", form[0].tableModel.getValueAt(0, 2));
            assertEquals("pen <1> connected", form[0].tableModel.getValueAt(0, 3));
            SwingUtilities.invokeAndWait(() -> form[0].dispose());
        } finally {
            logger.removeHandler(handler);
            handler.close();
        }
    }

    @Test
    public void readsTheLastRunUpToItsLastCompleteRecord() throws Exception {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
                + "<!DOCTYPE log SYSTEM \"logger.dtd\">\n<log>\n";
        // Only the second <log> counts, as the last run, and the cut-off record at the end is
        // dropped; entities are decoded, so "&amp; &lt;b&gt;" reads "& <b>".
        String text = head + record("earlier run") + "</log>\n" + head + record("caf\u00e9 &amp; &lt;b&gt;")
                + record("second") + "<record>\n  <date>2024-01-0";
        File file = File.createTempFile("log", ".xml");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));

        List<String[]> rows = LogForm.readRecords(file);
        assertEquals(2, rows.size());
        assertEquals("caf\u00e9 & <b>", rows.get(0)[3]);
        // An exception's message is appended to the record's message in brackets.
        assertEquals("second [boom]", rows.get(1)[3]);
        assertEquals("INFO", rows.get(1)[1]);

        Files.write(file.toPath(), head.getBytes(StandardCharsets.UTF_8));
        // A header with no records gives no rows, and a missing file gives an empty list instead
        // of an error.
        assertEquals(0, LogForm.readRecords(file).size());
        file.delete();
        assertTrue(LogForm.readRecords(file).isEmpty());
    }

    private static String record(String message) {
        // Only the record named "second" gets an exception element.
        String exception = message.equals("second") ? "  <exception>\n    <message>boom</message>\n  </exception>\n" : "";
        return "<record>\n  <date>1970-01-01T00:00:00Z</date>\n  <millis>5</millis>\n  <sequence>1</sequence>\n"
                + "  <logger>x.Y</logger>\n  <level>INFO</level>\n  <message>" + message + "</message>\n"
                + exception + "</record>\n";
    }
}
