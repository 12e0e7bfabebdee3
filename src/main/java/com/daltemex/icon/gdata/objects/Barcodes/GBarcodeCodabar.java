/*
 * Encodes text as Codabar. FormatInputData adds A as the start character and B as the stop
 * character when the text lacks A-D at either end. Each character maps to a seven-element n/w
 * pattern from a local table, and DrawBarcode paints alternating bars and spaces centred on the
 * barcode's centre. Validation limits input to 40 characters from exactly the set the table
 * covers.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.daltemex.icon.data.objects.BarcodeData;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GBarcodeCodabar extends GLinearBarcode {

    /**
     * Digits, A-D and - $ . / : +, with 1 to 40 characters. These are exactly the CodeTable keys,
     * so every character of a valid string has a pattern.
     */
    private static final Pattern sPattern = Pattern.compile("^[\\d\\-\\$A-D\\./\\:\\+]{1,40}$");
    private HashMap<Character,String> CodeTable = new HashMap<>();

    public GBarcodeCodabar(BarcodeData barcodeObj, RectF rect) {
        super(barcodeObj,rect);
        SetupCodeTable();
    }

    @Override
    protected String FormatInputData() {
        String inputStr = barcodeData.getText();
        // For example, 123 becomes A123B and C123 becomes C123B. An empty string becomes A, which
        // already ends with a stop letter, so nothing more is added.
        if (!(inputStr.startsWith("A") || inputStr.startsWith("B") || inputStr.startsWith("C") || inputStr.startsWith("D"))) {
            inputStr = "A" + inputStr;
        }

        if (!(inputStr.endsWith("A") || inputStr.endsWith("B") || inputStr.endsWith("C") || inputStr.endsWith("D"))) {
            inputStr = inputStr + "B";
        }
        return inputStr;
    }

    @Override
    protected boolean IsValid(String inputData) {
        if(inputData.length() > 40){
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceed40DigitsLimit;
            return false;
        }
        Matcher m = sPattern.matcher(inputData);
        if(m.matches()){
            return true;
        }else{
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeDigitsSelectSymbolsOnly;
            return false;
        }
    }

    @Override
    protected String GenerateCodingString(String inputData) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<inputData.length(); i++) {
            char c = inputData.charAt(i);
            String str = CodeTable.get(c);
            // A narrow space separates characters but none follows the last; for example, A1B
            // yields 3 * 7 + 2 = 23 elements.
            if (i < inputData.length() - 1) {
                sb.append(str + "n");
            }else {
                sb.append(str);
            }
        }
        return sb.toString();
    }

    @Override
    protected void DrawBarcode(Canvas canvas, String inputData, String codingString) {
        ValidateTextHeight(codingString, inputData);

        float width = 0;
        float currentWidth = 0;

        RectF r = new RectF();
        for (int i=0; i<codingString.length(); i++) {
            if (codingString.charAt(i) == 'n') {
                width = BarWidth;
            }else {
                width = BarWidth * getWidthRatio();
            }
            width = width * getCurrentScale();

            // Each seven-element pattern plus its separator is eight elements, so every character
            // starts at an even index and even indices are always bars.
            if (i%2 == 0) {

                // Bars start half the barcode width left of barcodeCenterX, so the run is centred
                // horizontally.
                r.left = barcodeCenterX - barcodeWidth / 2 + currentWidth;
                r.top = barcodeTop;
                r.right = r.left + width;
                // Bar height is the bounds height minus barcodeTextHeight.
                r.bottom =  barcodeTop + boundsRectF.height() - barcodeTextHeight;
                canvas.drawRect(r,paintBarcode);
            }
            currentWidth += width;
        }
    }

    /**
     * Every pattern has seven elements that alternate bar and space, starting with a bar; w
     * elements are drawn at getWidthRatio times the narrow width.
     */
    private void SetupCodeTable() {
        CodeTable.put('0',"nnnnnww");
        CodeTable.put('1',"nnnnwwn");
        CodeTable.put('2',"nnnwnnw");
        CodeTable.put('3',"wwnnnnn");
        CodeTable.put('4',"nnwnnwn");
        CodeTable.put('5',"wnnnnwn");
        CodeTable.put('6',"nwnnnnw");
        CodeTable.put('7',"nwnnwnn");
        CodeTable.put('8',"nwwnnnn");
        CodeTable.put('9',"wnnwnnn");
        CodeTable.put('-',"nnnwwnn");
        CodeTable.put('$',"nnwwnnn");
        CodeTable.put('A',"nnwwnwn");
        CodeTable.put('B',"nwnwnnw");
        CodeTable.put('C',"nnnwnww");
        CodeTable.put('D',"nnnwwwn");
        CodeTable.put('.',"wnwnwnn");
        CodeTable.put('/',"wnwnnnw");
        CodeTable.put(':',"wnnnwnw");
        CodeTable.put('+',"nnwnwnw");
    }

    @Override
    protected float getBarcodeWidth(String inputData, String codingString) {
        return super.getSumBarcodeWidth(inputData) * getCurrentScale();
    }
}
