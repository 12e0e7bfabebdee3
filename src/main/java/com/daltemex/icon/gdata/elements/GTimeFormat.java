/*
 * Maps the names "Hours12" and "Hours24" to a locale-aware time formatter. Any other name leaves
 * no formatter, but the raw name is still returned by getFormat().
 */
package com.daltemex.icon.gdata.elements;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GTimeFormat {
    private String format;
    private SimpleDateFormat sdf;

    public GTimeFormat(String format) {
        setFormat(format);
    }

    public void setFormat( String format ) {
        this.format = format;
        if ( format == null || format.length() == 0 ) {
            setTimeFormat(null);
        } else {
            if ( format.equals( "None" ) ) {
                setTimeFormat(null);
            } else if ( format.equals("Hours12") ) {
                // "hh" counts hours 1 to 12, and "a" adds the AM or PM marker.
                sdf = new SimpleDateFormat( "hh:mm a" , getLocale() );
                setTimeFormat(sdf);
            } else if ( format.equals("Hours24") ) {
                // "HH" counts hours 0 to 23, so midnight shows as 00:mm.
                sdf = new SimpleDateFormat( "HH:mm" , getLocale() );
                setTimeFormat(sdf);
            } else {
                // An unknown name, like "None", leaves isPresent() false, and getTodayDate() would
                // then throw NullPointerException.
                setTimeFormat(null);
            }
        }
    }

    public String getFormat() {
        return format;
    }

    public boolean isPresent() {
        return sdf != null;
    }

    private Locale getLocale() {
        return Locale.getDefault();
    }

    public SimpleDateFormat getDateFormat() {
        return sdf;
    }

    public void setTimeFormat(SimpleDateFormat sdf ) {
        this.sdf = sdf;
    }
    public String getTodayDate() {
        return sdf.format( new Date() );
    }

}
