/*
 * Parses a spreadsheet number-format string into semicolon-separated sections and skips the
 * text-only '@' section. For each section, parseSection pulls out quoted and bracketed literals,
 * '#'-led digit runs and the leftover characters, and sets a first type. toExcelPattern then turns
 * the leftover text into a date/time pattern, and it may retype the section as Date or Time. Each
 * getter scans the sections in order, returns a value from the first section of the matching type,
 * and uses its own default when none matches.
 */
package app.format;

import java.util.ArrayList;

class FormatSpec
{
    String sourceText;
    String formatText;

    ArrayList<String> bracketCodes = new ArrayList<String>();
    ArrayList<Section> sections = new ArrayList<Section>();

    /**
     * One part of the format, filled by parseSection; toExcelPattern later sets datePattern and
     * may overwrite type.
     */
    class Section
    {
        int decimalCount = 0;
        String numberText = "";
        FormatType type = FormatType.Unknown;
        String currencySymbol = "";
        String digitPattern = "";
        String datePattern = "";
        /**
         * Set by quoted text, cleared again when the currency comes from a [$...] code.
         */
        boolean literal = false;

        ArrayList<String> bracketList = new ArrayList<String>();

        public String toExcelPattern()
        {
            // A section with a digit run is numeric, so it keeps its type and its empty
            // datePattern.
            if (digitPattern.length() > 0) return "";

            // 'm' means month until an hour or second letter appears, and minutes after that;
            // 'mm/dd/yy' gives 'MM/dd/yy' while 'h:mm' stays 'h:mm' as Time.
            boolean m_is_month = true;
            String space = numberText;
            String excel_format = "";

            for (int index = 0; index < space.length(); index++)
            {
                char c = space.charAt(index);
                if (c == 'd') {
                    excel_format += c;
                    type = FormatType.Date;
                } else if (c == 'm') {
                    excel_format += m_is_month ? "M" : "m";
                    if (m_is_month)
                        type = FormatType.Date;
                    else
                        type = FormatType.Time;
                } else if (c == 's' || c == 'S' || c == 'h' || c == 'H') {
                    excel_format += c;
                    // An hour or second in a section already typed Date leaves it Date, so a
                    // combined date-time stays a date.
                    if (type != FormatType.Date)
                        type = FormatType.Time;
                    else
                        type = FormatType.Date;
                    m_is_month = false;
                } else if (c == 'y') {
                    excel_format += c;
                    type = FormatType.Date;
                } else if (c != '\\') {
                    excel_format += c;
                }
            }

            /* The AM/PM marker becomes the 'aa' pattern */

            if (type == FormatType.Time)
            {
                if (excel_format.contains(" AM/PM"))
                    excel_format = excel_format.replace(" AM/PM", " aa");
                if (excel_format.contains(" am/pm"))
                    excel_format = excel_format.replace(" am/pm", " aa");
            }

            /* A leading 'dddd,' weekday becomes 'EEEE,' */

            if (type == FormatType.Date)
            {
                boolean dshort = excel_format.indexOf("dddd,") == 0 && excel_format.indexOf("dd,") > 0;
                if (dshort) excel_format = excel_format.replace("dddd,", "EEEE,");
            }

            // Stored so that getDateFormat can return it without reparsing.
            datePattern = excel_format;
            return excel_format;
        }
    }

    /**
     * formatText is only kept; every parsed section comes from _source.
     */
    FormatSpec(String _format, String _source)
    {
        formatText = _format;
        sourceText = _source;

        /* Capture format specific details */

        _source = _source.replace("&quot;", "'");

        // Before the split, &quot; entities become single quotes so parseSection reads them as
        // quoted literals; 'positive;negative;zero' then yields up to three sections.
        String[] spaces = _source.split(";");
        for (String space : spaces)
        {
            if (space.equals("@")) continue;

            Section section = parseSection(space);
            // Called for its side effects: it fills datePattern and may change type.
            section.toExcelPattern();
            sections.add(section);
        }
    }

    /**
     * Returns the digit run of the first Currency section, such as '#,##0.00'.
     */
    public String getCurrencySymbol()
    {
        for (Section section : sections)
            if (section.type == FormatType.Currency)
                return section.digitPattern;
        return "";
    }

    public enum FormatType
    {
        Unknown, Number, Currency, Accounting, Date, Time, Percentage, Fraction, Scientific, Special
    }

    /**
     * The first section with a non-Unknown type decides the type of the whole format.
     */
    public FormatType getType()
    {
        for (Section section : sections)
            if (section.type != FormatType.Unknown)
                return section.type;
        return FormatType.Unknown;
    }

    public String getDateFormat()
    {
        for (Section section : sections)
            if (section.type == FormatType.Date || section.type == FormatType.Time)
                return section.datePattern;

        // Default pattern used when no section is Date or Time.
        return "MM/dd/yy";
    }

    public int getCurrencyDecimals()
    {
        for (Section section : sections)
            if (section.type == FormatType.Currency)
                return section.decimalCount;
        // -1 signals that no section is Currency.
        return -1;
    }

    public String getCurrencyLiteral()
    {
        for (Section section : sections)
            if (section.type == FormatType.Currency)
                return section.currencySymbol;
        return "";
    }

    public String getNumberPattern()
    {
        for (Section section : sections)
            if (section.type == FormatType.Number)
                return section.numberText;
        // Default used when no section is Number.
        return "0.0";
    }

    /**
     * Scans one section character by character; quoted text, brackets and '#' runs advance index
     * themselves and then skip the final append.
     */
    private Section parseSection(String space)
    {
        Section section = new Section();

        String bracket = "";

        for (int index = 0; index < space.length(); index++)
        {
            char c = space.charAt(index);

            // Text between single quotes goes to currencySymbol; an unclosed quote consumes the
            // rest of the section.
            if (c == '\'')
            {
                index++;
                for ( ; index < space.length(); index++)
                {
                    char cid = space.charAt(index);
                    if (cid == '\'') break;
                    section.currencySymbol += cid;
                    section.literal = true;
                }
                continue;
            }

            // Bracket content is stored without the brackets, e.g. 'Red' or '$USD-409', and is
            // examined after the scan.
            if (c == '[')
            {
                index++;
                for ( ; index < space.length(); index++)
                {
                    char cid = space.charAt(index);
                    if (cid == ']') break;
                    bracket += cid;
                }
                section.bracketList.add(bracket);
                bracket = "";
                continue;
            }

            switch (c)
            {
                case '"':
                    index++;
                    for ( ; index < space.length(); index++)
                    {
                        char cid = space.charAt(index);
                        if (cid == '"') break;
                        section.currencySymbol += cid;
                        section.literal = true;
                    }
                    continue;

                // Takes the whole run of '#', '0', ',' and '.'; zeros after the point count as
                // decimals, so '#,##0.00' gives 2. A run must start with '#', so '0.00' alone
                // lands in numberText.
                case '#':
                {
                    boolean point = false;
                    section.decimalCount = 0;
                    for (; index < space.length(); index++)
                    {
                        char cid = space.charAt(index);
                        if (cid != '#' && cid != '.' && cid != ',' && cid != '0') break;
                        if (cid == '.' && !point) point = true;
                        if (point && cid == '0') section.decimalCount++;
                        section.digitPattern += cid;
                    }
                    // Steps back one so the loop increment lands on the character that ended the
                    // run.
                    index--;
                }
                continue;
            }
            section.numberText += c;
        }

        // No earlier step sets the type, so while bracketCodes is empty every section starts as
        // Number.
        if (section.type == FormatType.Unknown && bracketCodes.size() == 0)
            section.type = FormatType.Number;

        for (String code : section.bracketList)
        {
            for (int index = 0; index < code.length(); index++)
            {
                char c = code.charAt(index);
                // '$' not followed by '-' names a currency up to the next '-', so '$USD-409' adds
                // 'USD'; '$-' followed by a locale code marks a Date section.
                if (c == '$')
                {
                    index++;
                    if (index >= code.length() || code.charAt(index) != '-')
                    {
                        section.type = FormatType.Currency;
                        section.literal = false;
                        for ( ; index < code.length(); index++)
                        {
                            char c_id = code.charAt(index);
                            if (c_id == '-') break;
                            section.currencySymbol += c_id;
                        }
                    }
                    else
                        section.type = FormatType.Date;
                }
            }
        }

        // Any quoted text also makes the section Currency; '#,##0 "kg"' becomes Currency with
        // symbol 'kg'.
        if (section.currencySymbol.length() > 0)
            section.type = FormatType.Currency;

        return section;
    }
}
