/*
 * Encodes an even-length digit string as interleaved 2 of 5 and draws it as filled rectangles.
 * FormatInputData pads odd input with a leading zero, GenerateCodingString turns each digit pair
 * into a run of 'n' and 'w' elements between start and stop patterns, and DrawBarcode walks that
 * run alternating bar and space. CalculateCrc supplies the mod-10 check digit that GBarcodeITF14
 * uses, and the per-digit patterns come from a table held by BarcodeHelper.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.daltemex.icon.data.objects.BarcodeData;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GBarcodeInterleaved2Of5 extends GLinearBarcode {
    private static final Pattern sPattern = Pattern.compile("^\\d{2,40}$");

    /**
     * Maps each digit character to its element pattern; the interleaving reads both patterns of a
     * pair at the same indexes, so they need equal lengths.
     */
    private HashMap<Character, String> CodeTable = null;

    public GBarcodeInterleaved2Of5(BarcodeData barcodeData, RectF boundsRect) {
        super(barcodeData, boundsRect);

        CodeTable = BarcodeHelper.sharedinstance().getInterleavedCodeTable();
    }

    /**
     * Right-justifies s with spaces to width n; longer strings come back unchanged.
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    @Override
    protected String FormatInputData() {
        // Interleaving needs digit pairs, so "123" becomes "0123".
        String data = barcodeData.getText();
        // if odd number of characters, prepend zero
        if (data.length() % 2 != 0) data = "0" + data;

        return data;
    }

    protected int CalculateCrc(String sCode)
    {
        // weighted digit sum: digits at odd positions (1-based) count three times
        int evenDigitSum =  0;
        int oddDigitSum = 0;

        for (int i =1; i< sCode.length() +1 ;i++)
        {
            evenDigitSum += (i % 2 == 0) ? sCode.charAt(i-1) - '0' : 0;
            oddDigitSum += (i % 2 != 0) ? sCode.charAt(i-1) - '0': 0;
        }

        // For "123": odd positions 1 + 3 = 4, weighted to 12, plus even 2 gives 14, so the check
        // digit is 10 - 4 = 6.
        int checkDigits = (evenDigitSum + oddDigitSum * 3) % 10;

        // A sum already ending in 0 gives 0 rather than 10.
        return (checkDigits != 0) ? 10 - checkDigits : 0;
    }

    @Override
    protected boolean IsValid(String code)
    {
        // Checks run in this order, so a string with a non-digit reports that error whatever its
        // length.
        if (BarcodeHelper.sharedinstance().getContainsNonDigits(code))
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeDigitsOnly;
            return false;
        }

        if (code.length() > 40)
        {
            // field is limited to 40 characters
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceed40DigitsLimit;
            return false;
        }

        if (code.length() == 0)
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeEmptyString;
            return false;
        }

        if (code.length() % 2 > 0)
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeEvenCharactersOnly;
            return false;
        }

        Pattern pattern = sPattern;
        Matcher matcher = pattern.matcher(code);

        // After the checks above this only confirms 2 to 40 ASCII digits.
        return matcher.matches();
    }

    @Override
    protected String GenerateCodingString(String sCode)
    {

        StringBuilder builder = new StringBuilder();

        // Takes digits two at a time; an unpaired last digit would be skipped.
        for (int i = 0; i < sCode.length() - 1; i += 2)
        {
            Character digit1 = sCode.charAt(i);
            Character digit2 = sCode.charAt(i + 1);

            String code1 = CodeTable.get(digit1);
            String code2 = CodeTable.get(digit2);

            // The first digit's pattern supplies the bars and the second digit's the spaces,
            // merged character by character.
            for (int n = 0; n < code1.length(); n++ )
            {
                char c1 = code1.charAt(n);
                char c2 =code2.charAt(n);

                String codePartNew = String.format("%s%s", c1, c2);

                builder.append(codePartNew);
            }
        }

        // add start-stop characters
        builder.append("wnn");
        // The start pattern is prefixed and the stop pattern appended, so the run still alternates
        // bar and space from its first character.
        return String.format("%s%s", "nnnn", builder);
    }

    @Override
    protected void DrawBarcode(Canvas canvas, String data, String codingData) {

        ValidateTextHeight(codingData, data);

        RectF r = new RectF();
        float offset = 0;
        // Even characters are bars drawn over the full barcode height from barcodeLeft; odd
        // characters are spaces that only advance offset.
        for (int i = 0; i < codingData.length(); i += 2) {

            float widthX = codingData.charAt(i) == 'n'? BarWidth: BarWidth * getWidthRatio();
            widthX *= getCurrentScale();

            r.left = barcodeLeft + offset;
            r.top = barcodeTop;
            r.right = r.left + widthX;
            r.bottom = barcodeTop + barcodeHeight;

            canvas.drawRect(r, paintBarcode);
            offset += widthX;

            if (i + 1 < codingData.length()) {
                widthX = codingData.charAt(i + 1) == 'n'? BarWidth: BarWidth * getWidthRatio();
                widthX *= getCurrentScale();

                offset += widthX;
            }

        }
    }

    @Override
    protected float getBarcodeWidth(String data, String codingData) {

        // The sum is scaled here, so the parent's total is in unscaled units.
        return super.getSumBarcodeWidth(data) * getCurrentScale();

    }

    @Override
    protected float getWidthRatio() {
        return 3;
    }

}
