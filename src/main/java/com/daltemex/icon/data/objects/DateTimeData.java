/*
 * Holds the settings of a label object that prints a date and an optional time between two pieces
 * of fixed text, and turns them into a display string. getText builds that string on every call.
 * It creates date and time formatters from the stored format names and, depending on the DateInfo
 * mode, asks the date formatter for today, for a day offset or for a stored date string. As a side
 * effect it records the chosen Date in selectedDate, so getSelectedDate reflects the last render.
 * Setters raise a property-changed event, and copyTo, equals and hashCode cover the text and
 * format fields, with equality and hashing leaving out the date mode and its value.
 */
package com.daltemex.icon.data.objects;

import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gdata.elements.GDateFormat;
import com.daltemex.icon.gdata.elements.GTimeFormat;
import com.daltemex.icon.gdata.objects.Barcodes.Tuple;
import com.daltemex.icon.util.LocalizationManager;

import java.util.Date;

public class DateTimeData extends BaseTextData {
    /**
     * Set only inside getFullText, and only when the date format reports itself present, so it
     * stays null until such a render has happened.
     */
    private Date selectedDate;
    /**
     * DateInfo selects the date mode: "Today", "DaysFromToday", "SelectedDate" or
     * "SelectedFromCalendar". DateInfoSelectedDate is the stored date string read by the two
     * selected-date modes.
     */
    private String TextBefore, TextAfter, DateFormat, TimeFormat, DateInfo, DateInfoSelectedDate;
    /**
     * Day offset read in the "DaysFromToday" mode; exposed as a string through getDateInfoDays and
     * getDateInfoValue.
     */
    private int DateInfoDays;

    public DateTimeData() {
        TextBefore = "";
        TextAfter = "";
        DateFormat = "System";
        TimeFormat = "None";
        DateInfo = "Today";
        DateInfoDays = 0;
        DateInfoSelectedDate = "";

        objectType = Enums.ObjectType.DateTime;
        // The stored date string starts as today's date from the date formatter, so switching to a
        // selected-date mode without setting a value still yields a date.
        DateInfoSelectedDate = GDateFormat.getTodatDate();
    }

    /**
     * Rebuilds the string on each call, so a change to any field shows at once and selectedDate is
     * refreshed each time.
     */
    public String getText() {
        return getFullText();
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Parts are appended in this order: TextBefore, the date part, the time part, then TextAfter.
     * For example, with TextBefore "Best before: ", mode "Today", a present date format and no
     * time format, the result is that text followed by today's formatted date.
     */
    private String getFullText() {
        StringBuilder sb = new StringBuilder();
        if (TextBefore.length() > 0)
            sb.append(TextBefore);

        // An unrecognised mode adds no date part and leaves selectedDate as it was.
        switch (DateInfo) {
            case "Today":
                if (getGDateFormat().isPresent()) {
                    sb.append(getGDateFormat().getTodayDate());
                    selectedDate = new Date();
                }
                break;
            case "DaysFromToday":
                if (getGDateFormat().isPresent()) {
                    // The formatter returns both the Date and its text in one tuple, so the stored
                    // Date and the printed text come from the same computation.
                    Tuple tuple = getGDateFormat().getDateWithDays(DateInfoDays);
                    selectedDate = tuple.dateValue;
                    sb.append(tuple.strValue);
                }
                break;
            case "SelectedDate":
            // Both selected-date modes parse the same stored string.
            case "SelectedFromCalendar":
                if (getGDateFormat().isPresent()) {
                    Tuple tuple = getGDateFormat().getDateWithValue(DateInfoSelectedDate);
                    selectedDate = tuple.dateValue;
                    sb.append(tuple.strValue);
                }
                break;
            default:
                break;
        }

        if (getGTimeFormat().isPresent()) {
            // One space separates the time from what came before, but only if the builder is
            // non-empty and does not already end in a space. "Exp: " gets no extra space, while
            // "Exp:" gets one.
            boolean wildcard = sb.length() > 0;
            wildcard = wildcard && !sb.toString().endsWith(" ");
            if (wildcard)
                sb.append(' ');
            sb.append(getGTimeFormat().getTodayDate());
        }

        if (TextAfter.length() > 0)
            sb.append(TextAfter);

        // If the surrounding text, the date and the time all produced nothing, the localized
        // placeholder is shown instead of an empty label.
        if (sb.length() == 0)
            return getPlaceholderString();

        return sb.toString();
    }

    @Override
    public String getPlaceholderString() {
        return LocalizationManager.getInstance().getDatetimePLaceholderText();
    }

    @Override
    public boolean includedInLabelNameGeneration() {
        return false;
    }

    public String getDateInfo() {
        return DateInfo;
    }

    public void setDateInfo(String dateInfo) {
        DateInfo = dateInfo;
        raiseOnPropertyChanged();
    }

    public String getDateInfoDays() {
        return String.valueOf(DateInfoDays);
    }

    public String getDateInfoSelectedDate() {
        return DateInfoSelectedDate;
    }

    /**
     * The date string is returned in the two selected-date modes. Every other mode returns the
     * day offset.
     */
    public String getDateInfoValue() {
        if (DateInfo.equals("SelectedDate")
                || DateInfo.equals("SelectedFromCalendar"))
            return DateInfoSelectedDate;
        else
            return String.valueOf(DateInfoDays);
    }

    /**
     * The argument is read according to the current DateInfo, so setDateInfo must come first when
     * both change. In a day-offset mode, "5" stores 5.
     */
    public void setDateInfoValue(String dateInfoDays) {
        if (DateInfo.equals("SelectedDate")
                || DateInfo.equals("SelectedFromCalendar"))
            DateInfoSelectedDate = dateInfoDays;
        else {
            try {
                DateInfoDays = Integer.valueOf(dateInfoDays);
            } catch (Exception ex) {
                ex.printStackTrace();
                DateInfoDays = 0;
            }
        }
        // Raised on both branches, including after a failed parse.
        raiseOnPropertyChanged();
    }

    public String getTextBefore() {
        return TextBefore;
    }

    public void setTextBefore(String textBefore) {
        TextBefore = textBefore;
        raiseOnPropertyChanged();
    }

    public String getTextAfter() {
        return TextAfter;
    }

    public void setTextAfter(String textAfter) {
        TextAfter = textAfter;
        raiseOnPropertyChanged();
    }

    public String getDateFormat() {
        return DateFormat;
    }

    public void setDateFormat(String dateFormat) {
        DateFormat = dateFormat;
        raiseOnPropertyChanged();
    }

    public String getTimeFormat() {
        return TimeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        TimeFormat = timeFormat;
        raiseOnPropertyChanged();
    }

    /**
     * A new formatter is built from the format name on each call, so there is no cached formatter
     * to refresh when the format changes.
     */
    private GDateFormat getGDateFormat() {
        return new GDateFormat(DateFormat);
    }

    private GTimeFormat getGTimeFormat() {
        return new GTimeFormat(TimeFormat);
    }

    /**
     * Writes the fields directly instead of through the setters, so the target raises no
     * property-changed events; selectedDate is not copied and is set on the copy's next render.
     */
    public void copyTo(DateTimeData newDateTimeData) {
        super.copyTo(newDateTimeData);

        newDateTimeData.TextBefore = TextBefore;
        newDateTimeData.TextAfter = TextAfter;
        newDateTimeData.DateFormat = DateFormat;
        newDateTimeData.TimeFormat = TimeFormat;

        newDateTimeData.DateInfo = DateInfo;
        newDateTimeData.DateInfoDays = DateInfoDays;
        newDateTimeData.DateInfoSelectedDate = DateInfoSelectedDate;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((DateFormat == null) ? 0 : DateFormat.hashCode());
        result = prime * result + ((TextAfter == null) ? 0 : TextAfter.hashCode());
        result = prime * result + ((TextBefore == null) ? 0 : TextBefore.hashCode());
        result = prime * result + ((TimeFormat == null) ? 0 : TimeFormat.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The base comparison runs first, and the exact class check then keeps a subclass instance
        // from comparing equal.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateTimeData other = (DateTimeData) obj;
        if (DateFormat == null) {
            if (other.DateFormat != null)
                return false;
        } else if (!DateFormat.equals(other.DateFormat))
            return false;
        if (TextAfter == null) {
            if (other.TextAfter != null)
                return false;
        } else if (!TextAfter.equals(other.TextAfter))
            return false;
        if (TextBefore == null) {
            if (other.TextBefore != null)
                return false;
        } else if (!TextBefore.equals(other.TextBefore))
            return false;
        if (TimeFormat == null) {
            if (other.TimeFormat != null)
                return false;
        } else if (!TimeFormat.equals(other.TimeFormat))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "DateTimeData [Id=" + Id + ", Left=" + Left + ", Top=" + Top + ", Width=" + Width + ", Height="
                + Height + ", Editable=" + Editable + ", RotateAngle=" + RotateAngle + ", Foreground="
                + Foreground + ", Background=" + Background + ", Reflected=" + Reflected
                + ", HorizontalAlignment=" + horizontalAlignment + ", VerticalAlignment="
                + verticalAlignment + ", IsTextVertical=" + IsTextVertical + ", ScalingMode="
                + scalingMode + ", Font=" + Font
                + ", TextBefore=" + TextBefore + ", TextAfter=" + TextAfter + ", DateFormat=" + DateFormat
                + ", TimeFormat=" + TimeFormat + "]";
    }
}
