/*
 * A read-only window that shows one row per log record. The constructor finds the log file from
 * the dm.user property and fills a non-editable, sortable table from readRecords. It then scrolls
 * to the last row. readRecords decodes the file with readText, keeps the last run's section up to
 * its last complete record, closes it, and parses it with DOM. child then pulls the time, level,
 * logger and message out of each record.
 */
package zalritia.dm.ui;

import zalritia.dm.DeviceManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.UniversalString;
import zalritia.dm.ui.renderers.MyTableCellRenderer;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Help > Log: this run's log records (time, level, logger, message) in a table, read from the
 * XML log file that the start writes. The file lacks its closing tag while the program runs.
 */
public class LogForm extends JFrame {

    private static final Logger logger = Logger.getLogger(LogForm.class.getName());
    /**
     * Captures the value of the encoding attribute in the XML declaration.
     */
    private static final Pattern ENCODING = Pattern.compile("encoding=\"([^\"]+)\"");

    final DefaultTableModel tableModel;

    /**
     * Builds the window with the records of the log file; setVisible(true) shows it.
     */
    public LogForm() {
        super(DmResourceBundle.getString("LOG_MENU_ITEM") + " - " + UniversalString.DEVICE_MANAGER_NAME);
        setIconImage(IconFactory.getImage(IconFactory.System.ZALRITIA64));
        tableModel = new DefaultTableModel(new String[] {DmResourceBundle.getString("LOG_TIME"),
            DmResourceBundle.getString("LEVEL"), DmResourceBundle.getString("LOG_LOGGER"),
            DmResourceBundle.getString("LOG_MESSAGE")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // Plain concatenation: no path separator is added between the dm.user value and the file
        // name.
        File logFile = new File(DeviceManager.getProperty("dm.user") + DeviceManager.LOG_FILE_NAME);
        try {
            for (String[] record : readRecords(logFile)) {
                tableModel.addRow(record);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the log file " + logFile, ex);
        }

        JTable table = new JTable(tableModel);
        table.setDefaultRenderer(Object.class, new MyTableCellRenderer());
        // Sorts cell text; with the yyyy-MM-dd HH:mm:ss.SSS format of millis times, text order is
        // also time order.
        table.setAutoCreateRowSorter(true);
        // The four widths add up to 900, the window width set below.
        table.getColumnModel().getColumn(0).setPreferredWidth(170);
        table.getColumnModel().getColumn(1).setPreferredWidth(70);
        table.getColumnModel().getColumn(2).setPreferredWidth(220);
        table.getColumnModel().getColumn(3).setPreferredWidth(440);

        JButton okButton = new JButton(DmResourceBundle.getString("OK"));
        okButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);

        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(900, 450);
        setLocationRelativeTo(null);
        // Show the newest records.
        if (table.getRowCount() > 0) {
            table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
        }
    }

    /**
     * Reads the records of the last run in a java.util.logging.XMLFormatter file: the part after
     * the last log start tag, up to the last complete record, so a file that is still being
     * written (or appended by several runs) reads too.
     *
     * @param logFile the log file
     * @return one row (time, level, logger, message) per record, oldest first; empty when the
     *         file does not exist
     * @throws Exception when the file cannot be read or parsed
     */
    static List<String[]> readRecords(File logFile) throws Exception {
        List<String[]> rows = new ArrayList<String[]>();
        if (!logFile.isFile()) {
            return rows;
        }
        String text = readText(logFile);
        // The last start tag marks the section of the latest run when several runs appended to one
        // file.
        int start = text.lastIndexOf("<log>");
        int end = text.lastIndexOf("</record>");
        // Empty when no record was finished after the last start tag, which includes a last
        // complete record that belongs to an earlier run.
        if (start < 0 || end < start) {
            return rows;
        }
        // Example: "<?xml…?><!DOCTYPE log…><log><record>A</record><record>B" gives
        // "<log><record>A</record></log>"; the unfinished record and the file's header are both
        // dropped.
        String xml = text.substring(start, end + "</record>".length()) + "</log>";

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        NodeList records = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getElementsByTagName("record");
        // Formats in the JVM's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        for (int i = 0; i < records.getLength(); i++) {
            Element record = (Element) records.item(i);
            String millis = child(record, "millis");
            // millis is preferred; a record without it shows its date text as-is, and a
            // non-numeric millis throws, so the whole read fails and the table stays empty.
            String time = millis.isEmpty() ? child(record, "date") : format.format(new Date(Long.parseLong(millis)));
            String message = child(record, "message");
            NodeList exceptions = record.getElementsByTagName("exception");
            if (exceptions.getLength() > 0) {
                // Only the first exception's message is added, in brackets: "Could not add X" with
                // exception message "Port busy" becomes "Could not add X [Port busy]".
                message = message + " [" + child((Element) exceptions.item(0), "message") + "]";
            }
            rows.add(new String[] {time, child(record, "level"), child(record, "logger"), message});
        }
        return rows;
    }

    /** The file's text in the encoding its XML declaration names (UTF-8 when it names none). */
    private static String readText(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        Charset charset = StandardCharsets.UTF_8;
        // ISO-8859-1 maps each byte to one char, so the ASCII declaration in the first 100 bytes
        // reads correctly before the real encoding is known.
        String head = new String(bytes, 0, Math.min(bytes.length, 100), StandardCharsets.ISO_8859_1);
        Matcher matcher = ENCODING.matcher(head);
        // A missing or unsupported name keeps UTF-8.
        if (matcher.find() && Charset.isSupported(matcher.group(1))) {
            charset = Charset.forName(matcher.group(1));
        }
        return new String(bytes, charset);
    }

    /** The text of the element's first child element of that name, or "". */
    private static String child(Element element, String name) {
        // Only direct children are searched, so a record's message is never taken from its nested
        // exception element, unlike getElementsByTagName.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return node.getTextContent().trim();
            }
        }
        return "";
    }
}
