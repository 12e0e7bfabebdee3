/*
 * Carries two values in public fields chosen by constructor overload; each constructor sets two of
 * the five fields, the others keep their defaults, and no member uses T or R.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import java.util.Date;

public class Tuple<T, R> {
    public String strValue = "";
    public String strValue2 = "";
    public Integer intValue = -1;
    public Integer intValue2 = -1;
    public Date dateValue = new Date();

    public Tuple(Integer value1, String value2) {
        intValue = value1;
        strValue = value2;
    }
    public Tuple(String value1, Integer value2) {
        strValue = value1;
        intValue = value2;
    }
    public Tuple(Date value1, String value2) {
        dateValue = value1;
        strValue = value2;
    }
    public Tuple(Integer value1, Integer value2) {
        intValue = value1;
        intValue2 = value2;
    }
    public Tuple(String value1, String value2) {
        strValue = value1;
        strValue2 = value2;
    }
}
