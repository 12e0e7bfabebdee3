/*
 * Date/time text object with shared date-format tables. The first two of the sixteen masks are
 * named entries and the rest are DateFormat patterns. A parallel array holds one sample string per
 * mask, for showing the formats to the user. setupUserFriendlyDateFormats must run before any
 * user-friendly lookup, because those lookups index that array. Each instance's content is one
 * TextInfo refreshed from the data's font, foreground and text.
 */
package com.daltemex.icon.gdata.objects;

import android.text.format.DateFormat;

import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.objects.DateTimeData;
import com.daltemex.icon.gdata.GBaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GDateTime extends GBaseTextObject {


    private static String[] dateFormats =
            {

                    "None",                     // 0
                    "System",                   // 1

                    "EEEE, MMMM dd, yyyy",      // 2
                    "EEEE, dd MMMM, yyyy",      // 3
                    "MMMM dd, yyyy",            // 4
                    "dd MMMM, yyyy",            // 5
                    "MM-dd-yyyy",               // 6
                    "dd-MM-yyyy",               // 7
                    "MM-dd-yy",                 // 8
                    "dd-MM-yy",                 // 9
                    "MM.dd.yyyy",               // 10
                    "dd.MM.yyyy",               // 11
                    "yyyy-MM-dd",               // 12
                    "yyyy-dd-MM",               // 13
                    "dd-MMM-yyyy",              // 14
                    "MMM-dd-yyyy"               // 15
            };


    /**
     * Same indexes as dateFormats; null until setupUserFriendlyDateFormats runs.
     */
    private static String[] userfriendlyDateFormats;
    /**
     * Built on first lookup so indexOf can search the masks.
     */
    private static List<String> keys = null;

    public static String getFormatMask(int index) {
        return dateFormats[index];
    }

    /**
     * Exact, case-sensitive match: "dd.MM.yyyy" gives 11, and an unknown mask gives -1.
     */
    public static int getDateFormatIndexByType(String type) {
        if (keys == null) {
            keys = new ArrayList<>(Arrays.asList(dateFormats));
        }
        return keys.indexOf(type);
    }

    public static String getUserFriendlyDateFormatByFormat(String type) {
        return getUserFriendlyDateFormat(getDateFormatIndexByType(type));
    }

    /**
     * Needs an index from 0 to 15 and a prior setup call.
     */
    public static String getUserFriendlyDateFormat(int index) {
        return userfriendlyDateFormats[index];
    }

    /**
     * Slots 0 and 1 are set only when noneFormat is non-null. A null date means the current time,
     * and masks 2 to 15 are each rendered for that one date as a sample.
     */
    public static void setupUserFriendlyDateFormats(String noneFormat, String systemFormat, Date date) {
        if (userfriendlyDateFormats == null) {
            userfriendlyDateFormats = new String[16];
        }
        if (noneFormat != null) {
            userfriendlyDateFormats[0] = noneFormat;
            userfriendlyDateFormats[1] = systemFormat;
        }

        if (date == null) {
            date = new Date();
        }
        for (int i = 2; i < dateFormats.length; i++) {
            String userFriendlyDate = (String) DateFormat.format(dateFormats[i], date);
            userfriendlyDateFormats[i] = userFriendlyDate;
        }

    }

    /**
     * Returns the shared array itself, so later setup calls change what callers hold.
     */
    public static String[] getLocalizedDateFormats() {
        return userfriendlyDateFormats;
    }


    private ArrayList<TextInfo> textInfos;
    private TextInfo txtInfo = null;

    public GDateTime(GBaseManager manager, DateTimeData dObject, float scale) {
        super(manager, dObject, scale);
        // The base constructor's first pass runs before this class's field initializers, which
        // then reset txtInfo to null; this second pass rebuilds the lines from a fresh list.
        prepare();
    }


    @Override
    public ArrayList<TextInfo> getTextInfos() {
        // The list and its single entry are created once, and later calls only overwrite their
        // fields.
        if (txtInfo == null) {
            textInfos = new ArrayList<>();
            txtInfo = new TextInfo();
            textInfos.add(txtInfo);
        }
        txtInfo.setFont(dObject.getFont());
        txtInfo.setForeground(dObject.getForeground());
        txtInfo.setText(dObject.getText());
        return textInfos;
    }

}
