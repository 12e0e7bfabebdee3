/*
 * Code128 fixed to subset B. CodeInputData emits START_B, then one B-table entry per character,
 * and IsValid accepts up to 40 printable ASCII characters. Checksum, stop symbol, drawing and the
 * width ratio of 2 are inherited from GBarcodeCode128Auto.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.RectF;

import com.daltemex.icon.data.objects.BarcodeData;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Code128В implementation
public class GBarcodeCode128B extends GBarcodeCode128Auto {


    /**
     * Same character set as GBarcodeCode128Auto: printable ASCII and whitespace, with 1 to 40
     * characters.
     */
    private static final Pattern sPattern = Pattern.compile("^[\\d\\s!\"#\\$%\\&'\\(\\)\\*\\+,\\-\\./0-9\\:;<=>\\?A-Z@\\[\\\\\\]\\^_`a-z\\{\\|\\}~]{1,40}$");

    @Override
    protected ArrayList<Tuple<String,Integer>> CodeInputData (){
        // START_B is taken from Code128CTable. codingTable is never set here, so it stays None and
        // the inherited checksum step searches the C table for the check symbol.
        Tuple<String,Integer> startSymbol = Code128CTable.get("START_B");
        ArrayList<Tuple<String,Integer>> totalElements = new ArrayList<>();
        totalElements.add(startSymbol);


        String inputData = barcodeData.getText();

        int i=0;
        while  (i < inputData.length()){
            String  sym = Character.toString(inputData.charAt(i));
            Tuple<String,Integer> code =  Code128BTable.get(sym);
            totalElements.add(code);
            i++;
        }

        return totalElements;
    }

    public GBarcodeCode128B(BarcodeData barcodeObj, RectF rect) {
        super(barcodeObj,rect);
    }

    @Override
    protected boolean IsValid(String inputData) {
        // Checked ahead of the pattern, so input over 40 characters reports the length error
        // rather than the character-set error.
        if(inputData.length() > 40){
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceed40DigitsLimit;
            return false;
        }
        Matcher m = sPattern.matcher(inputData);
        if(m.matches()){
            return true;
        }else{
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeAbcDigitsOnly;
            return false;
        }
    }
}
