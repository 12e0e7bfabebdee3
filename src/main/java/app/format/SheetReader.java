/*
 * Loads one sheet's cells into a list of Row objects, either from a CSV file or from a sheet read
 * through XML pull parsers that the Workbook supplies. getRows runs a single lazy load. The CSV
 * path detects the delimiter, splits quoted fields and pads rows to the widest line. The XLSX path
 * first reads number formats and cell styles from the styles parser, then walks the sheet's row
 * and c elements, turning shared-string indexes into text and formatting numbers through the
 * style's numFmtId. After an XLSX load, column indexes that are empty in every row go to each
 * Row's removeColumns, and reset clears the loaded state so the next getRows reads again.
 */
package app.format;

import android.text.format.DateFormat;

import com.daltemex.icon.core.FilePath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class SheetReader {

    /**
     * Source of the styles parser, the sheet parser and shared strings; it stays null when the
     * name-and-label constructor is used.
     */
    private Workbook workbook;
    private String name;
    private String label;
    /**
     * Pattern strings keyed by builtin numFmtId, filled by the static block; builtinFormat returns
     * null for ids absent here, such as 23 to 26.
     */
    private static HashMap<Integer, String> BUILTIN_FORMATS = new HashMap<>();
    /**
     * Upper bound for columnCount and for how far a row array is widened to fit a cell reference.
     */
    private static final int MAX_COLUMNS = 16384;
    /**
     * Number of filled slots in numFmts and cellStyles; those arrays grow in steps, so their
     * length is capacity, not count.
     */
    private Integer numFmtCount = 0, xfCount = 0;
    private boolean empty = false;
    /**
     * Custom number formats from the styles; slots past numFmtCount are null after growth, and
     * findNumFmt skips them.
     */
    private FormatSpec[] numFmts = {};
    /**
     * Cell styles indexed by a cell's s attribute; stays null until a cellXfs tag is seen, so xf
     * tags met before that are not recorded.
     */
    private Segment[] cellStyles = null;
    private Workbook.FileType fileType = Workbook.FileType.XLSX;
    private int columnLimit = 163;
    /**
     * Set before reading starts, so a load that fails partway is not retried until reset.
     */
    private boolean loaded = false;
    /**
     * Widest row seen so far in an XLSX sheet, from spans and from cell references; new rows with
     * spans are allocated at this width, and trimEmptyColumns scans this many columns.
     */
    private int columnCount = 0;
    private String filePath = "";
    /**
     * Rows with content, in file order; getRows hands out this same list, so callers also see it
     * emptied by reset.
     */
    private ArrayList<Row> rows = new ArrayList<>();


    private enum NumberFormatType {
        CustomFormat,
        General,
        Number,
        Currency,
        Accounting,
        Date,
        Time,
        Percentage,
        Fraction,
        Scientific,
        Text,
        Special
    }

    /**
     * Builds a reader with no workbook and no path; fileType stays XLSX and nothing loads until
     * getRows.
     */
    SheetReader(String name,String label) {
        this.name = name;
        this.label = label;
    }

    /**
     * Picks CSV only when the extension equals "csv" exactly and XLSX otherwise, then loads every
     * row at once, because computeEmpty calls getRows.
     */
    SheetReader(Workbook book, String name, String path) {
        workbook = book;
        this.name = name;
        filePath = path;
        fileType = FilePath.getFileExtension(path).equals("csv") ? Workbook.FileType.CSV : Workbook.FileType.XLSX;
        computeEmpty();
    }
    /**
     * Zero-length array shared by rows without spans; readXlsx widens it with Arrays.copyOf before
     * a cell is stored, so the shared array never holds cells.
     */
    public static final Cell[] EMPTY_ROW = {};

    /**
     * Ids 1, 2, 9, 10, 14 to 21 and 49 are fixed here even if the styles define a custom format
     * with the same id. Any other id is CustomFormat when numFmts holds it, else General, which
     * formatCellValue leaves unchanged. Time ids 18 to 21 have no case in formatCellValue, so they
     * keep their raw value.
     */
    private NumberFormatType cellType(int formatIdx) {

        switch (formatIdx) {
            case 1:
            case 2:
                return NumberFormatType.Number;
            case 9:
            case 10:
                return NumberFormatType.Percentage;
            case 14:
            case 15:
            case 16:
            case 17:
                return NumberFormatType.Date;
            case 18:
            case 19:
            case 20:
            case 21:
                return NumberFormatType.Time;
            case 49:
                return NumberFormatType.Text;
            default:
                return (findNumFmt(formatIdx) != null) ? NumberFormatType.CustomFormat : NumberFormatType.General;
        }
    }

    /**
     * Forces the load, since getRows reads the file on its first call; reset does not recompute
     * this flag.
     */
    private void computeEmpty() {
        empty = getRows().size() == 0;
    }

    public boolean isEmpty() {
        return empty;
    }

    String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    /**
     * Loads at most once per reset; if readXlsx or readCsv hits an exception, loaded is still true
     * and whatever rows were collected are returned.
     */
    public ArrayList<Row> getRows() {
        if (!loaded && fileType == Workbook.FileType.XLSX) {
            loaded = true;
            readXlsx();
        } else if (!loaded && fileType == Workbook.FileType.CSV) {
            loaded = true;
            readCsv();
        }
        return rows;
    }

    /**
     * Reads the whole file in the detected encoding. Blank lines are skipped, every other line
     * becomes one row of string cells, rows without content are dropped, and padRows then widens
     * all rows to the longest line. Exceptions are printed, and the rows read so far are kept.
     */
    private void readCsv() {
        BufferedReader br = null;
        int maxCol = 0;
        int col = 0;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            String encoding = EncodingDetector.detectEncoding(filePath);
            br = new BufferedReader(new InputStreamReader(fis, encoding));
            String line = "";
            // detectDelimiter opens and reads the whole file a second time on its own stream.
            char delimiter = detectDelimiter(encoding);
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    col = 0;
                    String value = "";
                    ArrayList<String> valueList = new ArrayList<>();
                    // isStart stays true until the field's first quote, which is dropped; qemNum
                    // counts later quotes, and an even count appends a quote. A delimiter ends the
                    // field only when no quote was seen or the count is odd. In "a""b",c the open
                    // quote is dropped, quotes 1 and 2 add one quote, quote 3 follows b, and the
                    // comma with count 3 ends the field as a"b.
                    boolean isStart = true;
                    int qemNum = 0;
                    while (col < line.length()) {
                        char c = line.charAt(col);
                        if (c == '"') {
                            if (isStart) {
                                isStart = false;
                            } else {
                                qemNum++;
                                if (qemNum % 2 == 0) {
                                    value += c;
                                }
                            }
                        } else if (c == delimiter) {
                            if (isStart) {
                                valueList.add(value);
                                value = "";
                                qemNum = 0;
                                isStart = true;
                            } else {
                                // In "x,y" the comma arrives with count 0, so it is kept as text
                                // inside the field.
                                if (qemNum % 2 == 1) {
                                    valueList.add(value);
                                    value = "";
                                    qemNum = 0;
                                    isStart = true;
                                } else {
                                    value += c;
                                }
                            }
                        } else {
                            value += c;
                        }
                        col++;
                    }
                    // The last field has no delimiter after it, so it is added here; a line that
                    // ends in a delimiter therefore gets a final empty field.
                    valueList.add(value);
                    // maxCol counts every nonblank line, including lines dropped below for lacking
                    // content.
                    if (valueList.size() > maxCol) {
                        maxCol = valueList.size();
                    }
                    Cell[] cells = new Cell[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        String item = valueList.get(i);
                        cells[i] = new Cell(item);
                    }
                    Row row = new Row(cells);
                    if (row.hasContent()) {
                        rows.add(new Row(cells));
                    }
                }
            }
            padRows(maxCol);
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the cell array of each row shorter than maxCol with a copy padded by empty-string
     * cells: for maxCol 3, a row [a] becomes [a, "", ""]. Rows already that wide are left alone.
     */
    private void padRows(int maxCol) {
        for (Row row : rows) {
            Cell[] oldCells = row.getCells();
            int width = maxCol - oldCells.length;
            if (width > 0) {
                Cell[] newCells = new Cell[maxCol];
                for (int i = 0; i < maxCol; i++) {
                    if (i < oldCells.length) {
                        newCells[i] = oldCells[i];
                    } else {
                        newCells[i] = new Cell("");
                    }
                }
                row.setCells(newCells);
            }
        }
    }

    /**
     * Joins all lines with nothing between them and counts the pieces from splitting on comma,
     * semicolon and tab, so text without a given separator still counts 1 for it. The largest
     * count wins; ties go to comma, then tab. For "a;b;c" the counts are 1, 3 and 1, which gives
     * semicolon.
     */
    private char detectDelimiter(String encoding) {
        InputStream ips = null;
        int commaCount, semiColonCount, tabCount;
        try {
            File file = new File(filePath);
            ips = new FileInputStream(file);
            String line = "";
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(ips, encoding));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            commaCount = sb.toString().split(",").length;
            semiColonCount = sb.toString().split(";").length;
            tabCount = sb.toString().split("\t").length;
            //等于均返回","
            if (commaCount >= semiColonCount && commaCount >= tabCount) {
                return ',';
            } else if (tabCount >= semiColonCount && tabCount >= commaCount) {
                return '\t';
            } else {
                return ';';
            }
        } catch (Exception e) {
            e.printStackTrace();
            //抛错返回“,”
            return ',';
        } finally {
            //关闭输入流
            if (ips != null) {
                try {
                    ips.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the styles parser from its current event to the end, after zeroing both counters.
     * numFmts and cellXfs tags start fresh arrays when their first attribute is count, numFmt tags
     * append custom formats, and xf tags append cell styles only once cellXfs has been seen. An
     * exception is printed, and what was read so far is kept.
     */
    private void readStyles() {
        XmlPullParser parser = workbook.getStylesParser();
        try {
            numFmtCount = 0;
            xfCount = 0;
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("numFmts".equals(parser.getName())) {
                            readNumFmtCount(parser);
                        }
                        if ("numFmt".equals(parser.getName())) {
                            readNumFmt(parser);
                        }
                        if ("cellXfs".equals(parser.getName())) {
                            readCellStyleCount(parser);
                        }
                        if ("xf".equals(parser.getName()) && cellStyles != null) {
                            readCellStyle(parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // The helpers called above only read attributes and never move the parser, so this
                // is the sole place it advances.
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Running count passed to each new Segment; neither readStyles nor reset sets it back to zero.
     */
    private int styleIndex = 0;

    /**
     * Requires the tag to carry at least one attribute, since it reads the name at index 0.
     */
    private void readCellStyleCount(XmlPullParser parser) {
        if (parser.getAttributeName(0).equals("count")) {
            cellStyles = new Segment[0];
        }
    }

    /**
     * Records one xf as a Segment built from its numFmtId, xfId, styleIndex and applyNumberFormat,
     * at slot xfCount, so a cell's s attribute indexes it directly. When the array is full it
     * doubles, with 16 as the minimum size. An xf with no attributes is not stored.
     */
    private void readCellStyle(XmlPullParser parser) {
        String name = "";
        String idx = "";
        boolean applyNumberFormat = false;
        if (parser.getAttributeCount() > 0) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (key.equals("numFmtId")) {
                    name = value;
                } else if (key.equals("xfId")) {
                    idx = value;
                } else if (key.equals("applyNumberFormat")) {
                    applyNumberFormat = Boolean.parseBoolean(value);
                }
            }
            if (xfCount >= cellStyles.length) {
                cellStyles = Arrays.copyOf(cellStyles, Math.max(16, cellStyles.length * 2));
            }
            cellStyles[xfCount] = new Segment(name, idx, styleIndex, applyNumberFormat);
            styleIndex++;
            xfCount++;
        }
    }

    private void readNumFmtCount(XmlPullParser parser) {
        if ("count".equals(parser.getAttributeName(0))) {
            numFmts = new FormatSpec[0];
        }
    }

    /**
     * Builds one custom format from numFmtId and whichever other attribute comes last, then
     * appends it at numFmtCount with the same doubling growth.
     */
    private void readNumFmt(XmlPullParser parser) {
        String key = "";
        String value = "";
        if (parser.getAttributeCount() > 0) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeVal = parser.getAttributeValue(i);
                if (attributeName.equals("numFmtId")) {
                    key = attributeVal;
                } else {
                    value = attributeVal;
                }
            }
            if (numFmtCount >= numFmts.length) {
                numFmts = Arrays.copyOf(numFmts, Math.max(16, numFmts.length * 2));
            }
            numFmts[numFmtCount] = new FormatSpec(key, value);
            numFmtCount++;
        }
    }

    static {
        // These puts run once when the class loads; the ids are not contiguous, and
        // formatCellValue uses the pattern only for ids 1, 2, 9, 10 and 14 to 17.
        BUILTIN_FORMATS.put(0, "General");
        BUILTIN_FORMATS.put(1, "0");
        BUILTIN_FORMATS.put(2, "0.00");
        BUILTIN_FORMATS.put(3, "#,##0");
        BUILTIN_FORMATS.put(4, "#,##0.00");
        BUILTIN_FORMATS.put(5, "$#,##0;-$#,##0");
        BUILTIN_FORMATS.put(6, "$#,##0;[Red]-$#,##0");
        BUILTIN_FORMATS.put(7, "$#,##0.00;-$#,##0.00");
        BUILTIN_FORMATS.put(8, "$#,##0.00;[Red]-$#,##0.00");
        BUILTIN_FORMATS.put(9, "0%");
        BUILTIN_FORMATS.put(10, "0.00%");
        BUILTIN_FORMATS.put(11, "0.00E+00");
        BUILTIN_FORMATS.put(12, "# ?/?");
        BUILTIN_FORMATS.put(13, "# ??/??");
        BUILTIN_FORMATS.put(14, "MM/dd/yy");
        BUILTIN_FORMATS.put(15, "d-MMM-yy");
        BUILTIN_FORMATS.put(16, "d-MMM");
        BUILTIN_FORMATS.put(17, "MMM-yy");
        BUILTIN_FORMATS.put(18, "h:mm AM/PM");
        BUILTIN_FORMATS.put(19, "h:mm:ss AM/PM");
        BUILTIN_FORMATS.put(20, "h:mm");
        BUILTIN_FORMATS.put(21, "h:mm:ss");
        BUILTIN_FORMATS.put(22, "M/d/yy h:mm");
        BUILTIN_FORMATS.put(27, "[$-404]e/m/d");
        BUILTIN_FORMATS.put(30, "M/d/yy");
        BUILTIN_FORMATS.put(36, "[$-404]e/m/d");
        BUILTIN_FORMATS.put(37, "#,##0 ;(#,##0)");
        BUILTIN_FORMATS.put(38, "#,##0 ;[Red](#,##0)");
        BUILTIN_FORMATS.put(39, "#,##0.00;(#,##0.00)");
        BUILTIN_FORMATS.put(40, "#,##0.00;[Red](#,##0.00)");
        BUILTIN_FORMATS.put(44, "_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)");
        BUILTIN_FORMATS.put(45, "mm:ss");
        BUILTIN_FORMATS.put(46, "[h]:mm:ss");
        BUILTIN_FORMATS.put(47, "mmss.0");
        BUILTIN_FORMATS.put(48, "##0.0E+0");
        BUILTIN_FORMATS.put(49, "@");
        BUILTIN_FORMATS.put(50, "[$-404]e/m/d");
        BUILTIN_FORMATS.put(57, "[$-404]e/m/d");
        BUILTIN_FORMATS.put(59, "t0");
        BUILTIN_FORMATS.put(60, "t0.00");
        BUILTIN_FORMATS.put(61, "t#,##0");
        BUILTIN_FORMATS.put(62, "t#,##0.00");
        BUILTIN_FORMATS.put(67, "t0%");
        BUILTIN_FORMATS.put(68, "t0.00%");
        BUILTIN_FORMATS.put(69, "t# ?/?");
        BUILTIN_FORMATS.put(70, "t# ??/??");
    }

    /**
     * Reads the styles first so cellStyles and numFmts are ready when cells are formatted. Each
     * row tag then allocates a cell array, each c tag fills one slot through readCell, and each
     * closing row tag keeps the row if it has content. An exception stops the walk but keeps the
     * rows gathered so far.
     */
    private void readXlsx() {
        readStyles();
        XmlPullParser parser = workbook.getSheetParser(filePath);
        Cell cells[] = null;
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("row".equals(parser.getName())) {
                            String val = parser.getAttributeValue(null, "spans");
                            if (val == null) {
                                // Rows without spans start from the zero-length EMPTY_ROW and are
                                // widened as their cells arrive.
                                cells = EMPTY_ROW;
                            } else {
                                // A spans value such as "1:5" splits into two parts and raises the
                                // width to at least 5. "1:3 5:8" splits into three parts, so only
                                // its first range "1:3" is used, and a one-column first range such
                                // as "4:4" leaves the width unchanged. The new array takes the
                                // running columnCount, which may exceed this row's own span.
                                String[] split = val.split(":");
                                if (split.length > 2) {
                                    split = val.split(" ")[0].split(":");
                                    int startCol = Integer.valueOf(split[0]);
                                    int endCol = Integer.valueOf(split[1]);
                                    if (startCol != endCol) {
                                        if (endCol > columnCount) {
                                            columnCount = Math.min(endCol, MAX_COLUMNS);
                                        }
                                    }
                                } else {
                                    int startCol = Integer.valueOf(split[0]);
                                    int endCol = Integer.valueOf(split[1]);
                                    if (endCol > columnCount) {
                                        columnCount = Math.min(endCol, MAX_COLUMNS);
                                    }
                                }
                                cells = new Cell[columnCount];
                            }
                        } else if ("c".equals(parser.getName())) {
                            // A cell outside any row ends the parse; the outer catch prints it,
                            // and trimEmptyColumns still runs.
                            if (cells == null) {
                                throw new IllegalStateException("<c> mal-format");
                            }
                            String ref = parser.getAttributeValue(null, "r");
                            if (ref != null) {
                                int col = columnIndex(ref);
                                // Cell AB3 in a 5-wide row gives index 27 and a 28-wide copy, and
                                // columnCount rises with it so later rows start that wide. Nothing
                                // widens the array for an index at or past MAX_COLUMNS, so
                                // readCell's store fails inside its own catch and that cell is
                                // lost.
                                if (col >= cells.length && col < MAX_COLUMNS) {
                                    // Taking the larger of col + 1 and columnCount lets an
                                    // EMPTY_ROW row grow straight to the sheet's running width.
                                    cells = Arrays.copyOf(cells, Math.max(col + 1, columnCount));
                                    columnCount = Math.max(columnCount, col + 1);
                                }
                            }
                            readCell(parser, cells);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("row".equals(parser.getName())) {
                            Row row = new Row(cells);
                            // Rows for which hasContent is false are not added, so list positions
                            // can differ from sheet row numbers.
                            if (row.hasContent()) {
                                rows.add(row);
                            }
                        }
                        break;
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so that the empty-column pass runs even after a parse error.
            trimEmptyColumns();
        }
    }

    /**
     * Collects each column index below columnCount that is missing or null in every row. The inner
     * loop breaks at the first non-null cell, which leaves emptyCount below rows.size. With no
     * rows every index qualifies, because both counts are zero. Each row then gets the full list
     * and columnCount through removeColumns.
     */
    private void trimEmptyColumns() {
        ArrayList<Integer> removeList = new ArrayList<Integer>();
        try {
            for (int i = 0; i < columnCount; i++) {
                int emptyCount = 0;
                for (Row row : rows) {
                    if (i < row.getCells().length) {
                        if (row.getCells()[i] != null) {
                            break;
                        }
                        emptyCount++;
                    } else {
                        emptyCount++;
                    }
                }
                if (emptyCount == rows.size()) {
                    removeList.add(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //删除空列
        for (Row row : rows) {
            row.removeColumns(removeList, columnCount);
        }
    }

    /**
     * Reads the t, s and r attributes, then advances to the closing c tag, keeping the text of the
     * last v element. Consuming the element here lets readXlsx resume after it. At the close,
     * t="s" swaps the value for a shared string by index; otherwise an s attribute formats it
     * through the cell style, and a cell with neither keeps its raw text. Any exception is
     * printed, and that cell is not stored.
     */
    private void readCell(XmlPullParser parser, Cell[] cells) {
        try {
            String tagName = "";
            String value = null;
            String format = parser.getAttributeValue(null, "t");
            String style = parser.getAttributeValue(null, "s");
            String ref = parser.getAttributeValue(null, "r");
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                } else if (event == XmlPullParser.END_TAG && "c".equals(parser.getName())) {
                    if ("s".equals(format)) {//string
                        int idx = Integer.valueOf(value);
                        value = workbook.getSharedString(idx);
                    } else if (style != null) {
                        int idx = Integer.parseInt(style);
                        // An index at or past xfCount finds null, either past the array or in an
                        // unfilled slot, and the cell then gets a null value instead of its raw
                        // text.
                        Segment cellStyle = idx < cellStyles.length ? cellStyles[idx] : null;
                        if (cellStyle != null) {
                            // The Segment was created with the xf's numFmtId as its first
                            // argument; its name parsed as an integer picks the format, so id 9
                            // shows 0.25 as 25%.
                            value = formatCellValue(Integer.parseInt(cellStyle.getName()), value);
                        }else{
                            value = null;
                        }
                    }
                    int col = columnIndex(ref);
                    cells[col] = new Cell(ref, value);
                    break;
                } else {
                    if (event == XmlPullParser.TEXT) {
                        if ("v".equals(tagName)) {
                            value = parser.getText();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the letters before the first digit of a cell reference to a zero-based column in
     * base 26, with A as 1: "A1" gives 0, and "AB12" gives 1*26+2-1 = 27. Only uppercase letters
     * map this way.
     */
    private int columnIndex(String ref) {
        int col = 0;
        for (int i = 0; i < ref.length(); i++) {
            char c = ref.charAt(i);
            if (Character.isDigit(c)) break;
            col = col * 26 + (c - 64);
        }
        return col - 1;
    }

    /**
     * Chooses a formatter from cellType; General, Time and the other kinds fall through with the
     * value unchanged.
     */
    private String formatCellValue(int record, String value) {
        if (value == null) {
            return null;
        }

        String numFmt = builtinFormat(record);
        String result = value;
        NumberFormatType nft = cellType(record);
        switch (nft) {
            case Number:
                result = formatNumber(numFmt, value);
                break;
            case Percentage:
                result = formatPercent(numFmt, value);
                break;
            case CustomFormat:
                result = formatCustom(value, record);
                break;
            case Date:
                // Only the day part of a serial is used, so the time of a value such as "45000.5"
                // is dropped.
                int valInt = (int) Double.parseDouble(value);
                result = formatDate(valInt, numFmt, false);
                break;
            case Text:
                // For builtin 49, the raw value is shown as stored.
                result = value;
                break;
        }
        return result;
    }

    /**
     * Formats according to the kind of the matching custom FormatSpec. Dates use only the whole
     * day with the posix locale flag, times use the full fraction, and other kinds return the
     * value unchanged. With no match the result is the empty string, though formatCellValue calls
     * this only when findNumFmt found one.
     */
    private String formatCustom(String value, int record) {
        FormatSpec nfs = findNumFmt(record);
        String result = "";
        if (nfs != null) {
            switch (nfs.getType()) {
                case Date:
                    int valInt = (int) Double.parseDouble(value);
                    result = formatDate(valInt, nfs.getDateFormat(), true);
                    break;
                case Time:
                    double dval = Double.parseDouble(value);
                    result = formatTime(dval, nfs.getDateFormat());
                    break;
                // With decimals, the value goes through a DecimalFormat built from
                // getCurrencySymbol and the literal is put in front; without decimals, the literal
                // follows the raw text.
                case Currency:
                    if (nfs.getCurrencyDecimals() > 0) {
                        dval = Double.parseDouble(value);
                        DecimalFormat df = new DecimalFormat(nfs.getCurrencySymbol());
                        String tmp = df.format(dval);
                        result = nfs.getCurrencyLiteral() + tmp;
                    } else {
                        result = value + nfs.getCurrencyLiteral();
                    }
                    break;
                case Number:
                    String numFmt = nfs.getNumberPattern();
                    result = formatNumber(numFmt, value);
                    break;
                default:
                    result = value;
                    break;
            }
        }
        return result;
    }

    /**
     * The decimal count is the number of pattern characters after the first decimal mark. The mark
     * is '.' when a dot appears after position 0 and ',' otherwise, so "#,##0" counts the three
     * characters after its comma.
     */
    private String formatNumber(String numFmt, String value) {
        double val = Double.parseDouble(value);
        char decimal = numFmt.indexOf('.') > 0 ? '.' : ',';
        boolean decFlag = false;
        int decLen = 0;
        for (int i = 0; i < numFmt.length(); i++) {
            char c = numFmt.charAt(i);
            if (decFlag) {
                decLen++;
            }
            if (c == decimal) {
                decFlag = true;
            }
        }
        // String.format uses the default locale, so the decimal separator can be a comma. The
        // value is a double, with about 15 significant digits. "0.00" with "3.14159" gives "3.14".
        return String.format("%." + decLen + "f", val);
    }

    /**
     * Multiplies by 100 and counts the characters between the mark and the first '%': "0.00%" with
     * 0.1234 gives 12.34%, and "0%" gives no decimals. The pattern must contain '%', because the
     * scan reads until it finds one.
     */
    private String formatPercent(String numFmt, String value) {
        double val = Double.parseDouble(value) * 100;
        char decimal = numFmt.indexOf('.') > 0 ? '.' : ',';
        boolean decFlag = false;
        int decLen = 0;
        int i = 0;
        while (true) {
            char c = numFmt.charAt(i);
            if (c == '%') break;
            i++;
            if (decFlag) {
                decLen++;
            }
            if (c == decimal) {
                decFlag = true;
            }
        }
        return String.format("%." + decLen + "f%%", val);
    }

    /**
     * Turns a day fraction into hours, minutes and seconds added to a midnight calendar, rounding
     * each part up and letting the next part carry a negative correction. For 0.3 that is 7.2
     * hours rounded up to 8, then about -48 minutes, leaving 7 h 12 min after midnight. Whole days
     * in val move the date too, which shows only if the pattern has date fields.
     */
    private String formatTime(double val, String numFmt) {
        GregorianCalendar cal = new GregorianCalendar(1900, 0, 1);
        double h = val * 24;
        int hInt = (int) Math.ceil(h);
        double m = (h - hInt) * 60;
        int mInt = (int) Math.ceil(m);
        double s = (m - mInt) * 60;
        int sInt = (int) Math.ceil(s);
        cal.add(Calendar.HOUR, hInt);
        cal.add(Calendar.MINUTE, mInt);
        cal.add(Calendar.SECOND, sInt);
        return DateFormat.format(numFmt, cal.getTimeInMillis()).toString();
    }

    /**
     * Offsets by 2 from the calendar's first day: serial 2 adds nothing, and each further serial
     * adds one day. This lines up with the spreadsheet serial scheme, which also counts a
     * nonexistent leap day in 1900, for serials after that day. Custom formats use the posix
     * locale and builtin ones the device default; output uses the calendar's own time zone, so
     * midnight is not shifted.
     */
    private String formatDate(double val, String numFmt, boolean posix) {
        GregorianCalendar cal = new GregorianCalendar(1900, 0, 1);
        cal.add(Calendar.DAY_OF_MONTH, (int) val - 2);
        Date dt = cal.getTime();
        DateFormat.format(numFmt, cal.getTimeInMillis());
        Locale loc = posix ? new Locale("en_US_POSIX") : Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat(numFmt, loc);
        sdf.setTimeZone(cal.getTimeZone());
        return sdf.format(Long.valueOf(dt.getTime()));
    }

    /**
     * The null for a missing id reaches only kinds that ignore the pattern, because ids classed as
     * Number, Percentage or Date all have entries.
     */
    private String builtinFormat(int idx) {
        if (!BUILTIN_FORMATS.containsKey(idx)) {
            return null;
        }

        return BUILTIN_FORMATS.get(idx);
    }

    /**
     * Linear search that parses each entry's formatText as an integer; null slots left by growth
     * are skipped, and a non-numeric formatText throws NumberFormatException to the caller.
     */
    private FormatSpec findNumFmt(int idx) {
        for (FormatSpec format : numFmts) {
            if (format != null && Integer.parseInt(format.formatText) == idx) {
                return format;
            }
        }
        return null;
    }

    /**
     * Drops styles and rows and clears loaded, so the next getRows reads the file again; empty and
     * columnCount keep their current values.
     */
    public void reset() {
        cellStyles = null;
        numFmts = new FormatSpec[0];
        loaded = false;
        if (rows != null) {
            rows.clear();
        }
    }
}
