/*
 * Tests how MergeManager loads spreadsheet and CSV data files that are built on the fly in a
 * temporary folder. The xlsx helper zips a minimal workbook with a sheet list, relationships,
 * shared strings, a four-entry style table and one worksheet per name/content pair. open
 * initializes MergeManager and hands it the file path, and each test compares the cell texts of
 * the selected sheet's rows. The expected texts show which number formats apply by style index,
 * that rich-text runs are joined and phonetic runs dropped, that CSV quoting is kept, and that
 * broken or empty workbooks are refused with the path reset.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltemex.icon.merge.MergeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens merge data files as the merge screens do, through MergeManager.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbookTest {

    private static final String MAIN = "xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"";
    private static final String REL = "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";

    /**
     * Each test gets a new folder that is deleted afterwards, so file names can't clash between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * init runs before setPathToDataFile, and the tests inspect the result of that call for
     * sheets, rows or an error.
     */
    private MergeManager open(File file) {
        MergeManager manager = MergeManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.setPathToDataFile(file.getPath());
        return manager;
    }

    /**
     * sheets alternates names and sheetData XML. For example, ("A", rowsA, "B", rowsB) makes
     * sheet1.xml and sheet2.xml, linked as rId1 and rId2.
     */
    private File xlsx(String name, String sharedStrings, String... sheets) throws Exception {
        File file = folder.newFile(name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        StringBuilder list = new StringBuilder();
        StringBuilder rels = new StringBuilder();
        for (int i = 0; i < sheets.length; i += 2) {
            // n is 1-based: the pairs at i = 0 and i = 2 give sheets 1 and 2, and that number is
            // shared by sheetId, rId and the part name.
            int n = i / 2 + 1;
            list.append("<sheet name=\"").append(sheets[i]).append("\" sheetId=\"").append(n)
                    .append("\" r:id=\"rId").append(n).append("\"/>");
            // The first target is relative to xl/, the others absolute, as writers vary.
            rels.append("<Relationship Id=\"rId").append(n).append("\" Target=\"")
                    .append(n == 1 ? "" : "/xl/").append("worksheets/sheet").append(n).append(".xml\"/>");
            put(zip, "xl/worksheets/sheet" + n + ".xml", "<worksheet " + MAIN + "><sheetData>" + sheets[i + 1] + "</sheetData></worksheet>");
        }
        put(zip, "xl/workbook.xml", "<workbook " + MAIN + " " + REL + "><sheets>" + list + "</sheets></workbook>");
        put(zip, "xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">" + rels + "</Relationships>");
        put(zip, "xl/sharedStrings.xml", "<sst " + MAIN + ">" + sharedStrings + "</sst>");
        // Cells pick a format with their s attribute: 0 is general, 1 is the built-in numFmtId 2
        // (two decimals), 2 is numFmtId 14 (short date) and 3 is numFmtId 49 (text).
        put(zip, "xl/styles.xml", "<styleSheet " + MAIN + "><cellStyleXfs count=\"1\"><xf numFmtId=\"0\"/></cellStyleXfs>"
                + "<cellXfs count=\"4\"><xf numFmtId=\"0\" xfId=\"0\"/><xf numFmtId=\"2\" xfId=\"0\" applyNumberFormat=\"1\"/>"
                + "<xf numFmtId=\"14\" xfId=\"0\" applyNumberFormat=\"1\"/><xf numFmtId=\"49\" xfId=\"0\" applyNumberFormat=\"1\"/></cellXfs></styleSheet>");
        // Closing the zip writes its central directory, and without it the file would not open as
        // a zip.
        zip.close();
        return file;
    }

    private void put(ZipOutputStream zip, String name, String xml) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        // Every part gets an XML declaration and UTF-8 bytes, so the non-ASCII shared strings
        // arrive intact.
        zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * An empty cell slot stays null rather than "", so a gap in a row shows up in the compared
     * list.
     */
    private String[] texts(Row row) {
        String[] texts = new String[row.getCells().length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = row.getCells()[i] == null ? null : row.getCells()[i].getText();
        }
        return texts;
    }

    @Test
    public void xlsxRichTextNumbersAndDates() throws Exception {
        // Shared string 4 has two runs, the second bold with xml:space preserve, plus a phonetic
        // rPh part. Another sheet comes first, so the second sheet has to be found by its name.
        File file = xlsx("Adressen.xlsx",
                "<si><t>Notiz</t></si><si><t>Name</t></si><si><t>Ort</t></si><si><t>Jörg Müller</t></si>"
                        + "<si><r><t>Köln-</t></r><r><rPr><b/></rPr><t xml:space=\"preserve\">Süd 東京</t></r><rPh sb=\"0\" eb=\"1\"><t>x</t></rPh></si>",
                "Notizen", "<row r=\"1\" spans=\"1:1\"><c r=\"A1\" t=\"s\"><v>0</v></c></row>",
                "Übersicht", "<row r=\"1\" spans=\"1:4\"><c r=\"A1\" t=\"s\"><v>1</v></c><c r=\"B1\" t=\"s\"><v>2</v></c></row>"
                        + "<row r=\"2\" spans=\"1:4\"><c r=\"A2\" t=\"s\"><v>3</v></c><c r=\"B2\" t=\"s\"><v>4</v></c>"
                        + "<c r=\"C2\" s=\"1\"><v>3.14159</v></c><c r=\"D2\" s=\"2\"><v>45000</v></c></row>");
        MergeManager manager = open(file);

        manager.setSelectedSheetName("Übersicht");
        ArrayList<Row> rows = manager.getSelectedSheet().getRows();
        // In row 2, the two runs are joined and the rPh text is left out. 3.14159 under style 1
        // rounds to two decimals, and 45000 under style 2 shows in the short date format.
        assertEquals(Arrays.asList("Jörg Müller", "Köln-Süd 東京", "3.14", "03/15/23"), Arrays.asList(texts(rows.get(1))));
    }

    /**
     * Rows without spans, as not every writer saves them: a date with a time of day, an amount
     * with more digits than a float holds, and a number in a cell formatted as text.
     */
    @Test
    public void xlsxRowsWithoutSpans() throws Exception {
        File file = xlsx("Liste.xlsx", "<si><t>Name</t></si><si><t>Anna</t></si>",
                "Liste", "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c></row>"
                        + "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>1</v></c><c r=\"B2\" s=\"2\"><v>45000.5</v></c>"
                        + "<c r=\"C2\" s=\"1\"><v>1234567.891</v></c><c r=\"D2\" s=\"3\"><v>12345</v></c></row>");
        MergeManager manager = open(file);

        manager.setSelectedSheetName("Liste");
        ArrayList<Row> rows = manager.getSelectedSheet().getRows();
        // 45000.5 gives the same text as 45000, so the time of day is dropped. 1234567.891 is
        // rounded to 1234567.89, which a float could not hold. 12345 under the text format is
        // shown as it is.
        assertEquals(Arrays.asList("Anna", "03/15/23", "1234567.89", "12345"), Arrays.asList(texts(rows.get(1))));
    }

    @Test
    public void csvIsOneSheet() throws Exception {
        File file = folder.newFile("kunden.csv");
        // The fields are semicolon-separated, and the second field is quoted because it contains
        // the separator, so it must come back as one cell.
        Files.write(file.toPath(), "Name;Ort\nSmith;\"Berlin; Mitte\"\n".getBytes(StandardCharsets.US_ASCII));
        MergeManager manager = open(file);

        // A CSV file gives exactly one sheet, so no sheet choice is needed.
        assertEquals(1, manager.getSheets().size());
        assertFalse(manager.needChooseSheet());
        // A recent merge of a CSV file selects the sheet "".
        manager.setSelectedSheetName("");
        // Field names come from the first row, and index 1 is its second header.
        assertEquals("Ort", manager.getFieldNames().get(1).getReadableFieldName());
        assertEquals(Arrays.asList("Smith", "Berlin; Mitte"), Arrays.asList(texts(manager.getSelectedSheet().getRows().get(1))));
    }

    @Test
    public void invalidXlsxIsRefused() throws Exception {
        File text = folder.newFile("notes.xlsx");
        Files.write(text.toPath(), "not a zip".getBytes(StandardCharsets.US_ASCII));
        File blank = xlsx("blank.xlsx", "", "Tabelle1", "");
        // There are two failures: a file that is not a zip, and a valid zip whose only sheet has
        // no rows. Both must raise the error alert, clear the stored path and leave no workbook
        // loaded.
        for (File file : new File[] {text, blank}) {
            MergeManager manager = open(file);
            assertTrue(manager.getShouldShowErrorAlert());
            assertEquals("", manager.getPathToDataFile());
            assertFalse(manager.isWorkookLoaded());
        }
    }
}
