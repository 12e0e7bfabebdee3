/*
 * Turns a stored pattern name into a locale-aware SimpleDateFormat and uses it to format today, an
 * offset from today or a parsed date. An empty, null or "None" pattern leaves no formatter, and
 * then isPresent() is false and the formatting methods throw NullPointerException.
 */
package com.daltemex.icon.gdata.elements;

import com.daltemex.icon.gdata.objects.Barcodes.Tuple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GDateFormat {
    private String format;
    private SimpleDateFormat sdf;


    public GDateFormat(String format) {
        setFormat(format);
    }

    static public String getTodatDate() {

        // Uses a fixed year-first pattern and ignores any instance's format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format( new Date() );

    }

    public void setFormat( String format ) {
        this.format = format;
        if ( format == null || format.length() == 0 ) {
            setDateFormat(null);
        } else {
            if ( format.equals( "None" ) ) {
                setDateFormat(null);
           } else if ( format.equals("System") ) {
                // Russian, Ukrainian and Belarusian put the day first; every other language puts
                // the month first.
                String lang = getLocale().getLanguage();
            	if ( lang.equals("ru") || lang.equals("uk") || lang.equals("be") )
            		setDateFormat(new SimpleDateFormat( "dd MMMMM, yyyy" , getLocale() ));
            	else
            		setDateFormat(new SimpleDateFormat( "MMMM dd,yyyy" , getLocale() ));
            } else {
                setDateFormat(new SimpleDateFormat( format , getLocale() ));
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
	public void setDateFormat(SimpleDateFormat sdf ) {
		this.sdf = sdf;
	}

    public String getTodayDate() {
        return sdf.format( new Date() );
    }

    public Tuple<Date, String> getDateWithValue( String value ) {
        Date date;
        String format = "dd/MM/yyyy";
        // A first slash at index 2, or no slash at all (index -1), means day-first; four year
        // digits put it at index 4, which means year-first.
        if ( value.indexOf("/") < 4 ) {
            format = "dd/MM/yyyy";
        } else {
            format = "yyyy/MM/dd";
        }
        SimpleDateFormat sdf_parser = new SimpleDateFormat(format);
        try {
            date = sdf_parser.parse( value );
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable value falls back to the current moment.
            date = new Date();
        }
        String stringDate = sdf.format( date );
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone( cal.getTimeZone() );
        try {
            // Formatting and then reparsing with sdf resets any field the pattern omits to its
            // parse default, for example the time of day when only the date is shown.
            cal.setTime( sdf.parse(stringDate) );
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date today = new Date ( cal.getTimeInMillis() );
        return new Tuple<Date, String>(today, sdf.format( today ));
    }

    public Tuple<Date, String> getDateWithDays( int days ) {

      Calendar cal = java.util.Calendar.getInstance();
      cal.setTime(new Date());
      cal.add(Calendar.DATE, days);
      Date today = new Date ( cal.getTimeInMillis() );
      return new Tuple<Date, String>(today, sdf.format( today ) );

    }
}
