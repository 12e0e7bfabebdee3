/*
 * Code39 with a modulo-43 check character. It sums the table values of the text's characters,
 * appends the character whose value equals the sum mod 43, and wraps the result in * before the
 * inherited Code39 encoding and drawing run.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.RectF;

import com.daltemex.icon.data.objects.BarcodeData;

import java.util.HashMap;
import java.util.Map;

//Code39Checksum implementation
public class GBarcode39Checksum extends GBarcode39 {
    HashMap<Character,Integer> CheckSumCodeTable = BarcodeHelper.sharedinstance().getCheckSumCode39Table();

    public GBarcode39Checksum(BarcodeData barcodeObj, RectF rect) {
        super(barcodeObj,rect);
    }

    @Override
    protected String FormatInputData() {
        try {

            // The field is null if this runs from the superclass constructor before field
            // initializers, so the table is fetched here instead.
            if (CheckSumCodeTable == null){
                CheckSumCodeTable = BarcodeHelper.sharedinstance().getCheckSumCode39Table();
            }
            String inputStr = barcodeData.getText();

            // -1 means no character was counted. Empty or all-asterisk text keeps it, and -1 % 43
            // is -1 in Java, so the check character stays a space unless some table value is -1.
            int summOfDigits = -1;
            for (int i = 0; i < inputStr.length(); i++) {
                Character c = inputStr.charAt(i);
                if ((char) c != '*') {
                    // A character missing from the table makes get return null, and unboxing null
                    // throws; the catch below then returns an empty string.
                    int sym = CheckSumCodeTable.get(c);
                    if (summOfDigits == -1)
                        summOfDigits = 0;
                    summOfDigits += sym;
                }
            }

            char newSymbol = ' ';
            for (Map.Entry<Character, Integer> entry : CheckSumCodeTable.entrySet()) {
                // For example, values summing to 50 give 50 % 43 = 7, and the key whose value is 7
                // is appended.
                if (entry.getValue() == summOfDigits % 43) {
                    newSymbol = entry.getKey();
                    break;
                }
            }

            return String.format("*%s%s*", inputStr, String.valueOf(newSymbol));
        }
    catch (Exception e)
    {
        e.printStackTrace();
        return "";
    }
    }
}
