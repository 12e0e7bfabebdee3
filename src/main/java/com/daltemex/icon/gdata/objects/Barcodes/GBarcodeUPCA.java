/*
 * Draws a UPC-A barcode on an Android canvas, reusing the EAN-13 drawing base and overriding its
 * validation, encoding, checksum, sizing and text placement. Input of 10 or 11 digits is padded to
 * 12 by FormatInputData, checked by IsValid, and turned into a string of 84 module characters by
 * GenerateCodingString using two seven-character tables per digit. getBarcodeWidth, reached
 * through ValidateTextHeight, fills the segment widths w0 to w5, the text slices and the font size
 * that DrawBarcode and DrawText then read as shared fields.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.objects.BarcodeData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GBarcodeUPCA extends GBarcodeEAN13 {

    /**
     * Accepts only whole strings of 10 to 12 ASCII digits; a mismatch is classified later in
     * IsValid's else branch.
     */
    private static final Pattern sPattern = Pattern.compile("^\\d{10,12}$");
    /**
     * Top and height of the shorter data bars, set by ValidateTextHeight; the guard bars use
     * barcodeTop and barcodeHeight instead.
     */
    private float barcodeSmoleLineTop = 0f;
    private float barcodeSmoleLineHeight = 0f;
    /**
     * Per-digit pattern tables indexed by digit value, filled once in the constructor after the
     * base constructor returns.
     */
    private String[] UPC_CodeL = new String[10];
    private String[] UPC_CodeR = new String[10];
    /**
     * The check digit text and its pixel width, set in getBarcodeWidth and read in DrawText to
     * right-align it under the barcode.
     */
    private String lastText;
    private float lastTextWidth;

    public GBarcodeUPCA(BarcodeData barcodeData, RectF boundsRectF) {
        super(barcodeData, boundsRectF);

        SetupUPC_CodeR();
        SetupUPC_CodeL();
    }

    @Override
    protected String FormatInputData() {
        // A 10-digit value gets a leading zero, then falls into the 11-digit case below and gets
        // its check digit appended, so both shorter lengths end as 12 digits.
        String sourceData = barcodeData.getText();
        if (sourceData.length() == 10) {
            sourceData = "0" + sourceData;
        }

        if (sourceData.length() == 11) {
            sourceData = String.format("%s%s", sourceData, CalculateCRC(sourceData));
        }

        return sourceData;
    }

    public boolean IsCodeValid(String inspectedString) {
        return IsValid(inspectedString);
    }


    @Override
    protected boolean IsValid(String inspectedString) {
        Matcher m = sPattern.matcher(inspectedString);
        if (m.matches()) // Checking if found matches
        {
            // With 12 digits the last one must equal the checksum of the first 11; with 10 or 11
            // digits no check is made here, because FormatInputData computes it.
            if (inspectedString.length() == 12) // UPC-A with SUM
            {
                if ((inspectedString.charAt(inspectedString.length() - 1) - '0') != CalculateCRC(inspectedString.substring(0, inspectedString.length() - 1)))
                {
                    BarcodeLastError = GLinearBarcode.BarcodeErrorCode.BarcodeErrorCodeWrongChecksum;
                    return false;
                }
            }

            return true;
        } else// error code check
        {
            // On a pattern mismatch, the error is DigitsOnly when the helper reports no non-digits
            // and the length is 10 to 12, and ExceedUPCALimit otherwise.
            if (!BarcodeHelper.sharedinstance().getContainsNonDigits(inspectedString) &&
                    (inspectedString.length() == 10 || inspectedString.length() == 11 || inspectedString.length() == 12)) {
                BarcodeLastError = GLinearBarcode.BarcodeErrorCode.BarcodeErrorCodeDigitsOnly;
            } else {
                BarcodeLastError = GLinearBarcode.BarcodeErrorCode.BarcodeErrorCodeExceedUPCALimit;
            }

            return false;
        }
    }



    @Override
    protected void DrawText(Canvas canvas, String sourceData, String codeString) {

        // Shifts barcodeCenterX in place by firstCharOffset (left for Right alignment, right for
        // Left); ValidateTextHeight recomputes it from the bounds on its next call.
        if (barcodeData.getHorizontalAlignment() != Enums.HorizontalAlignment.Center) {
            if (barcodeData.getHorizontalAlignment() == Enums.HorizontalAlignment.Right) {
                barcodeCenterX -= firstCharOffset;
            }else {
                barcodeCenterX += firstCharOffset;
            }
        }

        float textLeft = (barcodeCenterX - barcodeWidth / 2);
        // first character
        canvas.drawText(_text0, textLeft, barcodeTextTop, paintBarcode);

        // left part
        Rect barRect = new Rect();
        paintBarcode.getTextBounds(_text1, 0, _text1.length(), barRect);
        // The left five digits start after the first character, its gap and the start guard,
        // centered within w2, the width of the left data bars.
        textLeft = barcodeCenterX - barcodeWidth / 2 + w0 + w01 + w1 + (w2 - barRect.width()) / 2;
        canvas.drawText(_text1, textLeft, barcodeTextTop, paintBarcode);

        // right part
        paintBarcode.getTextBounds(_text2, 0, _text2.length(), barRect);
        // The right five digits start half the middle guard past the center, centered within w4,
        // the width of the right data bars.
        textLeft = barcodeCenterX + w3 / 2 + (w4 - barRect.width()) / 2;
        canvas.drawText(_text2, textLeft, barcodeTextTop, paintBarcode);


        // last character
        textLeft = barcodeCenterX + barcodeWidth / 2 - lastTextWidth;

        canvas.drawText(lastText, textLeft, barcodeTextTop, paintBarcode);
    }

    @Override
    protected float ValidateTextHeight(String codeString, String sourceData) {
        // Computes widths and the text slices first, because the text bounds below depend on the
        // font size that getBarcodeWidth sets.
        barcodeWidth = getBarcodeWidth(codeString, sourceData);

        Rect barRect = new Rect();
        paintBarcode.getTextBounds(sourceData, 0, sourceData.length(), barRect);

        barcodeTextHeight = barRect.height();
        barcodeTextTop = boundsRectF.top + boundsRectF.height();
        barcodeTop = boundsRectF.top;
        // Default layout puts text at the bottom; the data bars end 0.7 text heights above the
        // guard bars. Example: bounds top 0, height 100, text height 20 give bar height 90 and
        // short bar height 76.
        barcodeHeight = boundsRectF.height() - barcodeTextHeight / 2f;
        barcodeSmoleLineHeight = barcodeHeight - barcodeTextHeight * 0.7f;

        Enums.TextAlignment alignment = barcodeData.getTextAlignment();
        switch (alignment) {
            case Top: {
                // With the same numbers, Top alignment places the text baseline at 20, the guard
                // bars from 10 and the short bars from 24.
                barcodeTextTop = (boundsRectF.top + barcodeTextHeight);
                barcodeTop = (boundsRectF.top + barcodeTextHeight / 2f);
                barcodeSmoleLineTop = barcodeTop + barcodeTextHeight * 0.7f;
                break;
            }
            case Bottom: {
                barcodeTextTop = (boundsRectF.top + boundsRectF.height());
                barcodeTop = boundsRectF.top;
                barcodeSmoleLineTop = barcodeTop;
                break;
            }
            case None: {
                barcodeTextTop = (0f);
                // Text height is zeroed before barcodeTop is computed, so with no text the bars
                // start at the bounds top and fill the full height.
                barcodeTextHeight = (0f);
                barcodeTop = barcodeSmoleLineTop = (boundsRectF.top + barcodeTextHeight);
                barcodeHeight = barcodeSmoleLineHeight = (boundsRectF.height());
            }
        }

        Enums.HorizontalAlignment haAlignment = barcodeData.getHorizontalAlignment();
        if (haAlignment == Enums.HorizontalAlignment.Center) {
            barcodeCenterX = (boundsRectF.left + boundsRectF.width() / 2f); //center
        }
        else if (haAlignment == Enums.HorizontalAlignment.Right) {
            barcodeCenterX = (boundsRectF.left + boundsRectF.width() - barcodeWidth / 2f); //right
        }
        else {
            barcodeCenterX = (boundsRectF.left + barcodeWidth / 2f); //left
        }

        barcodeLeft = barcodeCenterX - barcodeWidth / 2;

        return barcodeTextHeight;
    }

    @Override
    protected void DrawBarcode(Canvas canvas, String sourceData, String codeString) {
        // Recomputes every layout field before drawing, so the bar positions below read current
        // values.
        ValidateTextHeight(codeString, sourceData);

        // Bars begin after the first digit's width w0 and its 10% gap w01; only Right alignment is
        // shifted here.
        float barLeft = (barcodeCenterX - barcodeWidth / 2) + w0 + w01;

        if (barcodeData.getHorizontalAlignment() != Enums.HorizontalAlignment.Center) {
            if (barcodeData.getHorizontalAlignment() == Enums.HorizontalAlignment.Right) {
                barLeft -= firstCharOffset;
            }
        }

        // DrawBars returns the x just past what it drew, chaining the five segments left to right;
        // guard bars use full height, data halves the shorter height.
        barLeft = DrawBars(_startStopBar, barLeft, barcodeTop, barcodeHeight, canvas);
        barLeft = DrawBars(codeString.substring(0, codeString.length() / 2), barLeft, barcodeSmoleLineTop, barcodeSmoleLineHeight, canvas);
        barLeft = DrawBars(_middleBar, barLeft, barcodeTop, barcodeHeight, canvas);
        barLeft = DrawBars(codeString.substring(codeString.length() / 2), barLeft, barcodeSmoleLineTop, barcodeSmoleLineHeight, canvas);
        DrawBars(_startStopBar, barLeft, barcodeTop, barcodeHeight, canvas);
    }

    @Override
    protected float getBarcodeWidth(String codeString, String sourceData) {
        w1 = calculateBarsOffset(_startStopBar);
        w2 = calculateBarsOffset(codeString.substring(0, codeString.length() / 2));
        w3 = calculateBarsOffset(_middleBar);
        w4 = calculateBarsOffset(codeString.substring(codeString.length() / 2));
        w5 = calculateBarsOffset(_startStopBar);

        // Falls back to 8 points when the barcode data has no font.
        float fontSize = barcodeData.getFont() == null ? 8f : barcodeData.getFont().getSize();

        _text0 = sourceData.substring(0, 1);
        // Slices the 12 digits as 1, 5, 5 and the rest; lastText takes everything from index 11,
        // so it is one digit for 12-digit data.
        _text1 = sourceData.substring(1, 1 + 5);
        _text2 = sourceData.substring(6, 6 + 5);
        lastText = sourceData.substring(11);

        // Takes the smaller size that checkFontSize allows for either five-digit half and its bar
        // width, then converts points to twips and applies the scale.
        float twipFontSize = Converter.ptToTwip(Math.min(checkFontSize(fontSize, _text1, w2),
                checkFontSize(fontSize, _text2, w4))) * gBarcode.getScale();
        paintBarcode.setTextSize(twipFontSize);

        Rect textRect = new Rect();
        paintBarcode.getTextBounds(_text0, 0, _text0.length(), textRect);
        w0 = textRect.width();
        w01 = w0 * 0.1f;

        paintBarcode.getTextBounds(lastText, 0, lastText.length(), textRect);
        lastTextWidth = textRect.width();

        // For 12 digits codeString has 84 characters, so the width is 95 times BarWidth times the
        // current scale.
        return (BarWidth * codeString.length() + BarWidth * 11) * getCurrentScale();
    }

    @Override
    protected String GenerateCodingString(String sourceData) {
        StringBuilder codeString = new StringBuilder();

        // Code for left part
        for (int i = 0; i < 6; i++) {
            // Digits 1 to 6 use the left table and digits 7 to 12 the right table; for example '5'
            // at index 2 appends UPC_CodeL[5]. Fewer than 12 characters throw
            // StringIndexOutOfBoundsException.
            codeString.append(UPC_CodeL[sourceData.charAt(i) - '0']);
        }

        // Code for right part
        for (int i = 6; i < 12; i++) {
            codeString.append(UPC_CodeR[sourceData.charAt(i) - '0']);
        }
        return codeString.toString();
    }

    @Override
    protected int CalculateCRC(String inData) {
        int CheckSum = 0;
        int EvenSum = 0;
        int OddSum = 0;

        // Positions count from 1: odd positions get weight 3, even ones weight 1. For
        // "12345678901" the odd digits sum to 26 (78 weighted) and the even ones to 20, total 98,
        // remainder 8, check digit 2.
        for (int i = 1; i < inData.length() + 1; i++) {
            int Switch = i % 2;

            EvenSum += (Switch == 0) ? (inData.charAt(i - 1) - '0') : 0;
            OddSum += (Switch != 0) ? (inData.charAt(i - 1) - '0') : 0;
        }

        CheckSum = (EvenSum + OddSum * 3) % 10;

        // A remainder of 0 maps to 0, not 10, keeping the result a single digit.
        CheckSum = (CheckSum == 0) ? 0 : 10 - CheckSum;

        return CheckSum;
    }

    private void SetupUPC_CodeL() {
        UPC_CodeL[0] = "0001101";
        UPC_CodeL[1] = "0011001";
        UPC_CodeL[2] = "0010011";
        UPC_CodeL[3] = "0111101";
        UPC_CodeL[4] = "0100011";
        UPC_CodeL[5] = "0110001";
        UPC_CodeL[6] = "0101111";
        UPC_CodeL[7] = "0111011";
        UPC_CodeL[8] = "0110111";
        UPC_CodeL[9] = "0001011";
    }

    private void SetupUPC_CodeR() {
        UPC_CodeR[0] = "1110010";
        UPC_CodeR[1] = "1100110";
        UPC_CodeR[2] = "1101100";
        UPC_CodeR[3] = "1000010";
        UPC_CodeR[4] = "1011100";
        UPC_CodeR[5] = "1001110";
        UPC_CodeR[6] = "1010000";
        UPC_CodeR[7] = "1000100";
        UPC_CodeR[8] = "1001000";
        UPC_CodeR[9] = "1110100";
    }


}
