package app.format;

import android.util.Xml;

import com.daltemex.icon.core.FilePath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

/**
 * A merge data file: one sheet for a CSV file, the listed sheets for an XLSX file. The sheets are
 * read when the workbook is opened.
 */
public class Workbook {

    public enum FileType {
        XLSX,
        CSV,
        /**
         * Opens an XLSX file only to tell whether it holds data; the file is closed again at once.
         */
        CHECK_XLSX
    }

    private ZipFile zipFile;
    private byte[] styles;
    private ArrayList<String> sharedStrings = new ArrayList<>();
    private ArrayList<SheetReader> sheets = new ArrayList<>();
    private SheetReader activeSheet;

    public Workbook(File file) {
        this(file, FileType.XLSX);
    }

    public Workbook(File file, FileType type) {
        if (type == FileType.CSV) {
            sheets.add(new SheetReader(this, FilePath.getFileNameWithoutExtension(file.getPath()), file.getPath()));
        } else {
            readXlsx(file);
            // The caller of a check never closes the workbook.
            if (type == FileType.CHECK_XLSX) {
                close();
            }
        }
        if (sheets.size() > 0) {
            activeSheet = sheets.get(0);
        }
    }

    private void readXlsx(File file) {
        try {
            zipFile = new ZipFile(file);
            readSharedStrings();
            styles = readEntry("xl/styles.xml");
            // Sheet part paths by relationship id, e.g. rId1 -> xl/worksheets/sheet1.xml.
            HashMap<String, String> targets = new HashMap<>();
            XmlPullParser parser = getSheetParser("xl/_rels/workbook.xml.rels");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "Relationship".equals(parser.getName())) {
                    String target = parser.getAttributeValue(null, "Target");
                    targets.put(parser.getAttributeValue(null, "Id"), target.startsWith("/") ? target.substring(1) : "xl/" + target);
                }
            }
            // Sheets come in workbook order; r:id is read by its local name.
            parser = getSheetParser("xl/workbook.xml");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "sheet".equals(parser.getName())) {
                    String path = targets.get(parser.getAttributeValue(null, "id"));
                    if (path != null) {
                        sheets.add(new SheetReader(this, parser.getAttributeValue(null, "name"), path));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readSharedStrings() throws Exception {
        XmlPullParser parser = getSheetParser("xl/sharedStrings.xml");
        if (parser == null) {
            return;
        }
        // Each si is one string: its own t, or the t of each rich-text run r. Phonetic runs (rPh)
        // are left out.
        StringBuilder text = null;
        boolean phonetic = false;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    if ("si".equals(name)) {
                        text = new StringBuilder();
                    } else if ("rPh".equals(name)) {
                        phonetic = true;
                    } else if ("t".equals(name) && !phonetic) {
                        text.append(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("si".equals(name)) {
                        sharedStrings.add(text.toString());
                        text = null;
                    } else if ("rPh".equals(name)) {
                        phonetic = false;
                    }
                    break;
            }
        }
    }

    private byte[] readEntry(String path) throws Exception {
        ZipEntry entry = zipFile.getEntry(path);
        if (entry == null) {
            return null;
        }
        InputStream is = zipFile.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            is.close();
        }
    }

    private XmlPullParser newParser(InputStream is) throws Exception {
        // Namespaces are processed, so tag and attribute names come without prefixes.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, null);
        return parser;
    }

    /**
     * A parser at START_DOCUMENT over a part of the XLSX file, or null when it has no such part.
     */
    XmlPullParser getSheetParser(String path) {
        try {
            if (zipFile != null && zipFile.getEntry(path) != null) {
                return newParser(zipFile.getInputStream(zipFile.getEntry(path)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new parser at START_DOCUMENT over xl/styles.xml for each sheet, or null without styles.
     */
    XmlPullParser getStylesParser() {
        try {
            if (styles != null) {
                return newParser(new ByteArrayInputStream(styles));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    String getSharedString(int index) {
        return sharedStrings.get(index);
    }

    /**
     * True when at least one sheet holds data.
     */
    public boolean isValid() {
        for (SheetReader sheet : sheets) {
            if (!sheet.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void close() {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            zipFile = null;
        }
    }

    public SheetReader getActiveSheet() {
        return activeSheet;
    }

    /**
     * An unknown name, such as the "" used for CSV files, keeps the active sheet.
     */
    public void selectSheet(String name) {
        for (SheetReader sheet : sheets) {
            if (sheet.getName().equals(name)) {
                activeSheet = sheet;
                return;
            }
        }
    }

    public int getSheetCount() {
        return sheets.size();
    }

    public ArrayList<String> getSheetNames() {
        ArrayList<String> names = new ArrayList<>();
        for (SheetReader sheet : sheets) {
            names.add(sheet.getName());
        }
        return names;
    }

    public List<SheetReader> getSheets() {
        return sheets;
    }
}
