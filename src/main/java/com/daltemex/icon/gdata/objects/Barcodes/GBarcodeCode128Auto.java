/*
 * Encodes text as Code128, switching automatically between subsets B and C. Runs of four or more
 * digits are packed two digits per symbol in C; everything else goes one character per symbol in
 * B. CodeInputData builds the list of table entries with start and switch symbols.
 * AddChecksumAndStop appends the weighted modulo-103 check symbol and the stop symbol, then joins
 * each entry's 1/0 module string, and DrawBarcode paints each run of 1 modules as a black
 * rectangle. The codingTable field carries the active subset across those steps.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseIntArray;

import com.daltemex.icon.data.objects.BarcodeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Code128Auto implementation
public class GBarcodeCode128Auto extends GLinearBarcode {


    /**
     * Accepts printable ASCII from space to ~ plus other whitespace, with 1 to 40 characters.
     */
    private static final Pattern sPattern = Pattern.compile("^[\\d\\s!\"\\#\\$%\\&'\\(\\)\\*\\+,\\-\\./0-9\\:;<=>\\?A-Z@\\[\\\\\\]\\^_`a-z\\{\\|\\}~]{1,40}$");
    /**
     * Only digit runs of at least four characters qualify for subset C.
     */
    static final Pattern codeCpattern = Pattern.compile("\\d{4,}");
    protected HashMap<String,Tuple<String,Integer>> Code128CTable = null;
    protected HashMap<String,Tuple<String,Integer>> Code128BTable = null;

    private enum CodingTable {
        None,
        B,
        C
    }

    /**
     * Active subset while CodeInputData runs. AddChecksumAndStop reads its final value to pick the
     * table it searches for the check symbol.
     */
    CodingTable codingTable = CodingTable.None;

    public GBarcodeCode128Auto(BarcodeData barcodeObj, RectF rect) {
        super(barcodeObj,rect);
        Code128CTable = BarcodeHelper.sharedinstance().getCode128CTable();
        Code128BTable = BarcodeHelper.sharedinstance().getCode128BTable();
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
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeAbcDigitsOnly;
            return false;
        }
    }
    @Override
    protected String GenerateCodingString(String inputData) {
        // Reset so that each encoding starts with a start symbol again instead of continuing in
        // the previous subset.
        codingTable = CodingTable.None;

        ArrayList<Tuple<String,Integer>> totalElements =  CodeInputData();
        return AddChecksumAndStop(totalElements);
    }

    private String AddChecksumAndStop(ArrayList<Tuple<String,Integer>> totalElements){
        try {
            int sumOfDigits = 0;
            int indxElement = 0;
            for (Tuple<String, Integer> element : totalElements) {
                // The start symbol and the first data symbol both have weight 1, and later symbols
                // are weighted by their position; for example, values 10, 20 and 30 give 10 + 20 +
                // 60 = 90, and 90 % 103 = 90.
                int elIndex = indxElement == 0 ? 1 : indxElement;
                sumOfDigits += element.intValue * elIndex;
                indxElement++;
            }

            int checksumDigit = sumOfDigits % 103;
            // Subset B searches the B table. C or None, as the A and B subclasses leave it,
            // searches the C table.
            HashMap<String, Tuple<String, Integer>> table = codingTable == CodingTable.B ? Code128BTable : Code128CTable;
            for (Map.Entry<String, Tuple<String, Integer>> entry : table.entrySet()) {
                Tuple<String, Integer> el = entry.getValue();
                if (el.intValue == checksumDigit) {
                    totalElements.add(entry.getValue());
                    break;
                }
            }
            // The stop entry always comes from the B table.
            totalElements.add(Code128BTable.get("STOP"));

            StringBuilder sb = new StringBuilder();
            for (Tuple<String, Integer> element : totalElements) {
                sb.append(element.strValue);
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            // A character without a table entry leaves a null element, and reading its fields
            // throws, so the whole result becomes an empty string.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reports whether i lies inside any recorded run, meaning start <= i < start + length, by
     * scanning every entry.
     */
    private boolean isAny( SparseIntArray sparseArr, int i){
        for (int j = 0; j < sparseArr.size(); j++) {
            int key = sparseArr.keyAt(j);
            int value = sparseArr.get(key);
            if(key<=i && key+value>i)
                return true;
        }
        return false;
    }

    protected  ArrayList<Tuple<String,Integer>> CodeInputData (){
        String inputData = barcodeData.getText();
        // For example, AB12345 has one run at index 2, trimmed to length 4. That gives START_B, A,
        // B, CODE_C, 12, 34, CODE_B, 5.
        SparseIntArray cDigitsList = GetCode128Cpos(codeCpattern.matcher(inputData));


        ArrayList<Tuple<String,Integer>> totalElements = new ArrayList<>();

        int i=0;
        while  (i < inputData.length()){
            // Inside a C run, two digits form one symbol; the run's even length keeps i+1 inside
            // the run.
            if(isAny(cDigitsList, i)){
                // The first symbol chooses the start code. Later changes emit CODE_C from the B
                // table or CODE_B from the C table.
                if(codingTable == CodingTable.None){
                    codingTable = CodingTable.C;
                    totalElements.add(Code128CTable.get("START_C"));
                }
                if(codingTable == CodingTable.B){
                    totalElements.add(Code128BTable.get("CODE_C"));
                    codingTable = CodingTable.C;
                }
                String  sym = Character.toString(inputData.charAt(i)) + Character.toString(inputData.charAt(i+1));
                Tuple<String,Integer> code =  Code128CTable.get(sym);
                totalElements.add(code);
                i +=2;
            }else{
                if(codingTable == CodingTable.None){
                    codingTable = CodingTable.B;
                    totalElements.add(Code128BTable.get("START_B"));
                }
                if(codingTable == CodingTable.C){
                    codingTable = CodingTable.B;
                    totalElements.add(Code128CTable.get("CODE_B"));
                }
                String  sym = Character.toString(inputData.charAt(i));
                Tuple<String,Integer> code =  Code128BTable.get(sym);
                totalElements.add(code);
                i++;
            }
        }

        return totalElements;
    }

    /**
     * Maps each qualifying run's start index to its length rounded down to an even number, so an
     * odd run's last digit is left for subset B; for example, 12345 at index 2 records (2, 4).
     */
    private SparseIntArray GetCode128Cpos(Matcher m){
        SparseIntArray sparseArr = new SparseIntArray();
        while (m.find()) {
            String group = m.group();
            Integer groupLen = group.length()%2 == 0 ? group.length() : group.length()-1;//Code128C sybset processing
            sparseArr.put(m.start(), groupLen);
        }
        return sparseArr;
    }

    @Override
    protected void DrawBarcode(Canvas canvas, String inputData, String codingString) {
        ValidateTextHeight(codingString, inputData);

        Paint paintline = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintline.setStyle(Paint.Style.FILL_AND_STROKE);

        RectF r = new RectF();
        r.top = barcodeTop;
        r.bottom =  barcodeTop + barcodeHeight;

        float currentWidth = 0;
        float scale = getCurrentScale();
        // Each 1 or 0 module is one scaled bar width.
        float width = scale * getBarWidth();

        float startLeft = barcodeLeft;

        // The inner loops advance i over each run of equal modules
        for (int i=0; i<codingString.length(); ) {

            // Consecutive equal modules merge into one rectangle: runs of 1 are drawn, and runs of
            // 0 only move startLeft forward.
            if (codingString.charAt(i) == '1'){
                currentWidth = 0;
                while (i<codingString.length() && codingString.charAt(i) == '1'){
                    currentWidth += width;
                    i++;
                }
                r.left = startLeft;
                r.right = r.left + currentWidth;
                startLeft = r.right;

                paintline.setColor(Color.BLACK);
                canvas.drawRect(r,paintline);

            }else{
                currentWidth = 0;
                while (i<codingString.length() && codingString.charAt(i) == '0'){
                    currentWidth += width;
                    i++;
                }
                r.left = startLeft;
                r.right = r.left + currentWidth;
                startLeft = r.right;

            }
        }
    }

    @Override
    protected float getBarcodeWidth(String inputData, String codingString) {
        // When GBarcode calls this, the first argument is the module string, so the width is the
        // module count times BarWidth times scale; for example, 35 modules at BarWidth 2 and scale
        // 1 give 70.
        return BarWidth * inputData.length() * getCurrentScale();
    }

    @Override
    protected float getWidthRatio() {
        return 2;
    }
}
