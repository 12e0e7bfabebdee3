/*
 * Encodes text as Code39. It wraps the text in * start and stop characters and checks it against
 * an uppercase set of at most 40 characters. Each character is turned into its wide/narrow pattern
 * from a shared table, and the bars are drawn with a narrow gap between characters.
 * getBarcodeWidth repeats the drawing loop's arithmetic, so the measured width and the drawn width
 * agree.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.daltemex.icon.data.objects.BarcodeData;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GBarcode39 extends GLinearBarcode  {


    /**
     * Allows digits, A-Z, whitespace, and - . $ / + % *, with 1 to 40 characters; an empty string
     * fails the match.
     */
    private static final Pattern sPattern = Pattern.compile("^[\\dA-Z\\-\\.\\s\\$/\\+%\\*]{1,40}$");
    protected HashMap<Character,String> CodeTable = BarcodeHelper.sharedinstance().getCode39CodeTable();

    public GBarcode39(BarcodeData barcodeObj, RectF rect) {
        super(barcodeObj,rect);

    }

    @Override
    protected String FormatInputData() {
        return String.format("*%s*",barcodeData.getText());
    }
    @Override
    protected boolean IsValid(String inputData) {
        // Checked before the pattern, so overlong input reports the 40-character error rather than
        // the character-set error.
        if(inputData.length() > 40){
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceed40DigitsLimit;
            return false;
        }
        Matcher m = sPattern.matcher(inputData);
        if(m.matches()){
            return true;
        }else{
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeUpperAbcDigitsOnly;
            return false;
        }
    }
    @Override
    protected String GenerateCodingString(String inputData) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<inputData.length(); i++) {
            Character c = inputData.charAt(i);
            sb.append(CodeTable.get(c));
        }
        return sb.toString();
    }

    @Override
    protected void DrawBarcode(Canvas canvas, String inputData, String codingString) {
        ValidateTextHeight(codingString, inputData);
        RectF r = new RectF();

        float currentWidth = 0;
        float width = 0;

        float barcodeWidth = getBarWidth();;

        // The coding string is read as groups of nine n/w elements, one group per character.
        for (int i=0; i<codingString.length(); i++) {
            if (codingString.charAt(i) == 'n') {
                width = barcodeWidth;
            }else{
                width = barcodeWidth * getWidthRatio();
            }
            width  = width * getCurrentScale();


            // i/9 + i equals 10*(i/9) + i%9, so the parity is that of the position within the
            // character: positions 0, 2, 4, 6 and 8 are bars and odd positions are spaces. For
            // example, i = 9 gives 1 + 9 = 10, which is a bar.
            if((i/9 + i)%2 == 0){

                r.left = barcodeLeft + currentWidth;
                r.top = barcodeTop;
                r.right = r.left + width;
                r.bottom =  barcodeTop + barcodeHeight;
                canvas.drawRect(r,paintBarcode);
            }

            currentWidth += width;
            // After each ninth element, one narrow-width gap separates characters.
            if((i+1)%9==0){
                currentWidth += (barcodeWidth * getCurrentScale());
            }
        }
    }

    @Override
    protected float getBarcodeWidth(String inputData, String codingString) {
        float width = 0;
        for (int i=0; i<inputData.length(); i++) {
            Character c = inputData.charAt(i);
            if(c == 'n'){
                width +=getBarWidth();
            }else{
                width +=getBarWidth()*getWidthRatio();
            }

        }
        // Adds one narrow gap between each pair of characters, matching DrawBarcode; for example,
        // a 27-element coding string (three characters) gets 3 - 1 = 2 gaps. When GBarcode calls
        // this, the first argument holds the coding string, so the n/w test applies.
        float gapWidth = ((inputData.length()/9) * getBarWidth()) - getBarWidth();
        width +=gapWidth;
        width = width* getCurrentScale();
        return width;
    }
}
