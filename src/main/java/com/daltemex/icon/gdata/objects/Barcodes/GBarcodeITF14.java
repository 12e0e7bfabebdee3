/*
 * Draws an ITF-14 barcode on an Android canvas by reusing the interleaved 2 of 5 coding and
 * replacing input formatting, validation, width bookkeeping and drawing. Input of 13 digits gets a
 * check digit appended, while 14-digit input must already end in a matching one. getBarcodeWidth
 * sets the bearer width and quiet zone that getQuietZone, DrawText and DrawBarcode read, so those
 * values are zero until it has run. The bars are drawn inside a stroked bearer rectangle that
 * spans both quiet zones, and the digits are printed in spaced groups.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.objects.BarcodeData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GBarcodeITF14 extends GBarcodeInterleaved2Of5  {

    private static final Pattern sPattern = Pattern.compile("^\\d{13,14}$");

    /**
     * Bearer stroke width and one-side quiet zone, both scaled to pixels; they stay 0 until
     * getBarcodeWidth runs.
     */
    private float _bearWidth;
    private float _quietZone;

    public GBarcodeITF14(BarcodeData barcodeData, RectF boundsRect) {
        super(barcodeData, boundsRect);

    }

    @Override
    protected String FormatInputData() {
        // for 13 digit add CRC
        // for 14 digit don't touch string
        String data = barcodeData.getText();
        // Replaces the parent's zero padding: "1234567890123" gets check digit 1 and becomes
        // "12345678901231", and any other length is returned unchanged.
        if (data.length() == 13){
            int crc = CalculateCrc(data);
            return data += crc;
        }
        return data;
    }


    public boolean IsCodeValid(String sCode){
        return IsValid(sCode);
    }

    @Override
    public float getQuietZone(){

        // Doubled because the quiet zone sits on both sides of the bars.
        return _quietZone * 2;
    }

    @Override
    protected boolean IsValid(String code) {

        // check code contains only digits
        Pattern pattern = sPattern;
        Matcher matcher = pattern.matcher(code);
        if (!matcher.matches()){
            // A 13- or 14-character string that fails the pattern must contain a non-digit; every
            // other failure, including an all-digit string of the wrong length, is reported as
            // exceeding the ITF-14 limit.
            if (!code.matches("[0-9]+") && code.length() >= 13 && code.length() <= 14){
                BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeDigitsOnly;
                return false;
            }

            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceedITF14Limit;
            return false;
        }

        // if 14 digits, check crc
        if (code.length() == 14){
            // Only 14-digit codes are checked, since a 13-digit code gets its check digit from
            // FormatInputData.
            int crc = code.charAt(code.length()-1) - '0';
            if (crc != CalculateCrc(code.substring(0, code.length() - 1))) {
                BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeWrongChecksum;
                return false;
            }
        }

        return true;
    }

    @Override
    protected float getBarcodeWidth(String data, String codingData) {

        // Bearer is 2 narrow bars wide and each quiet zone 14 narrow bars, so with BarWidth 1 and
        // scale 2 they are 4 and 28 pixels.
        _bearWidth = BarWidth * 2 * getCurrentScale();
        _quietZone = BarWidth * 14 * getCurrentScale();

        return super.getBarcodeWidth(data,codingData);

    }

    @Override
    protected void DrawText(Canvas canvas, String data, String codingData) {


        // Spaces at 1, 4, 10 and 16 split 14 digits as 1-2-5-5-1, e.g. "1 23 45678 90123 1"; each
        // insert needs the text to reach that position.
        String text = data;
        text = insert(1, " ", text);
        text = insert(4, " ", text);
        text = insert(10, " ", text);
        text = insert(16, " ", text);

        ValidateTextHeight(codingData, text);

        Rect rect = new Rect();
        paintBarcode.getTextBounds(text, 0, text.length(), rect);

        float offset;
        // Left and right alignment shift the symbol away from the aligned edge by one quiet zone,
        // using the same offsets as DrawBarcode so text and bars stay on one center.
        if (barcodeData.getHorizontalAlignment() == Enums.HorizontalAlignment.Center) {
            offset = barcodeCenterX;
        } else if (barcodeData.getHorizontalAlignment() == Enums.HorizontalAlignment.Right) {
            offset = barcodeCenterX - (_quietZone);
        } else {
            offset = barcodeCenterX + (_quietZone);
        }

        // The x expression reduces to offset minus half the text width, which centers the text on
        // offset.
        canvas.drawText(text, (offset - barcodeWidth / 2.0F) + (barcodeWidth - rect.width()) / 2.0F, barcodeTextTop, paintBarcode);

    }

    @Override
    protected void DrawBarcode(Canvas canvas, String data, String codingData) {


        ValidateTextHeight(codingData, data);

        float offset, startX;

        if (barcodeData.getHorizontalAlignment() == Enums.HorizontalAlignment.Center) {
            startX = barcodeCenterX;
        } else if (barcodeData.getHorizontalAlignment() == Enums.HorizontalAlignment.Right) {
            startX = barcodeCenterX - (_quietZone);
        } else {
            startX = barcodeCenterX + (_quietZone);
        }

        offset = startX - (barcodeWidth / 2.0F);

        RectF r = new RectF();
        // Even characters are bars and are drawn; odd characters are spaces and only advance
        // offset. 'n' is BarWidth and anything else is getWidthRatio times wider.
        for (int i = 0; i < codingData.length(); i += 2) {

            float widthX = codingData.charAt(i) == 'n' ? BarWidth : BarWidth * getWidthRatio();
            widthX *= getCurrentScale();

            r.left = offset;
            // Bars are inset one pixel at top and bottom of the area left above the text.
            r.top = barcodeTop + 1;
            r.right = r.left + widthX;
            r.bottom = r.top + boundsRectF.height() - barcodeTextHeight - 2;

            canvas.drawRect(r, paintBarcode);
            offset += widthX;

            if (i + 1 < codingData.length()) {
                widthX = codingData.charAt(i + 1) == 'n' ? BarWidth : BarWidth * getWidthRatio();
                widthX *= getCurrentScale();

                offset += widthX;
            }

        }

        // bearer bar frame around the barcode including quiet zones
        r.left = (startX - (barcodeWidth / 2.0F)) - _quietZone + (_bearWidth / 2);
        // A stroke is centered on the rectangle edge, so insetting by half the bearer width puts
        // the outer edge of the frame exactly on the quiet zone boundary.
        r.right = (startX + (barcodeWidth / 2.0F)) + _quietZone - (_bearWidth / 2);
        r.top = barcodeTop + (_bearWidth / 2);
        r.bottom = r.top + boundsRectF.height() - barcodeTextHeight - _bearWidth;


        // A separate paint keeps the stroke style and width off paintBarcode, which the bars and
        // text use.
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(_bearWidth);
        p.setColor(Color.BLACK);
        canvas.drawRect(r, p);
    }

    private String insert(int position, String key, String data)
    {
        StringBuilder buildK = new StringBuilder();
        buildK.append(data);
        buildK.insert(position, key);

        return buildK.toString();
    }

    @Override
    protected float getWidthRatio() {
        // Wide elements are three times the narrow width.
        return 3;
    }

}
