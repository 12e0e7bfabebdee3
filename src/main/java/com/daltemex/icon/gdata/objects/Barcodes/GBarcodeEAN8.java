package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.objects.BarcodeData;

import java.util.regex.Pattern;

public class GBarcodeEAN8 extends GBarcodeEAN13
{
	private static final Pattern sPattern = Pattern.compile("");

	public GBarcodeEAN8(BarcodeData bdata, RectF r)
    {
        super(bdata, r);
    }
	
	@Override
	protected String FormatInputData()
	{
	    String text = barcodeData.getText();
        if (text.length() == 7)
        {
            int mod = CalculateCRC(text);
            text = String.format("", text, mod);
        }
		return text;
	}

	@Override
	protected boolean IsValid(String text)
	{
        // do we have any invalid characters?
        if (!sPattern.matcher(text).matches())
        {
            // if we are dealing with the proper struc
            if ((text.length() == 7 || text.length() == 8)
                    && BarcodeHelper.sharedinstance().getContainsNonDigits(text))
            {
                BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeDigitsOnly;
            }
            else
            {
                BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceedEAN8Limit;
            }
            return false;
        }

	    // only 8 digit barcodes carry a checksum to verify
	    if (text.length() == 8)
	    {
	        int mod = text.charAt(text.length() - 1) - '0';
	        if (mod != CalculateCRC(text.substring(0, text.length() - 1)))
	        {
	            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeWrongChecksum;
	            return false;
	        }
	    }
		return true;
	}
	
	@Override
	protected void DrawText(Canvas canvas, String text, String encoded)
	{
	    // Draw the bottom part of the barcode - left part
        Rect rectangle = new Rect();
        paintBarcode.getTextBounds(_text0, 0, _text0.length(), rectangle);
        float barcodeX = barcodeCenterX - (barcodeWidth / 2.0f) + w1 + 
                ((w2 - rectangle.width()) / 2.0f);
        canvas.drawText(_text0, barcodeX, barcodeTextTop, paintBarcode);

        // Draw the bottom part of the barcode - right part
        paintBarcode.getTextBounds(_text1, 0, _text1.length(), rectangle);
        barcodeX = barcodeCenterX - (barcodeWidth / 2.0f) + w1 + w2 + w3 + 
                ((w4 - rectangle.width()) / 2.0f);
        canvas.drawText(_text1, barcodeX, barcodeTextTop, paintBarcode);
	}

    protected void DrawText_ORIGINAL(Canvas canvas, String text, String encoded)
    {
        String leftpart = text.substring(0, text.length() / 2);
        float barWidth = getBarWidth() * 7 ;
        float maxTextWidth = (this.barcodeWidth / 2) - barWidth;
        Rect bounds = new Rect();
        this.paintBarcode.getTextBounds(leftpart, 0, leftpart.length(), bounds);
        if (bounds.width() > maxTextWidth)
        {
            float newfontSize = this.paintBarcode.getTextSize() * (maxTextWidth / bounds.width());
            this.paintBarcode.setTextSize(newfontSize);
            this.paintBarcode.getTextBounds(leftpart, 0, leftpart.length(), bounds);
        }
        canvas.drawText(leftpart, 
                this.barcodeCenterX - (this.barcodeWidth / 4) - (bounds.width() / 2.0f), 
                this.barcodeTextTop, paintBarcode);

        String rightpart = text.substring(text.length() / 2, text.length());
        this.paintBarcode.getTextBounds(rightpart, 0, rightpart.length(), bounds);
        if (bounds.width() > maxTextWidth)
        {
            float newfontSize = this.paintBarcode.getTextSize() * (maxTextWidth / bounds.width());
            this.paintBarcode.setTextSize(newfontSize);
            this.paintBarcode.getTextBounds(rightpart, 0, rightpart.length(), bounds);
        }
        canvas.drawText(rightpart,
                this.barcodeCenterX + (this.barcodeWidth / 4) - (bounds.width() / 2.0f) - getBarWidth(),
                this.barcodeTextTop, paintBarcode);
    }
	
	@Override
	protected void DrawBarcode(Canvas canvas, String text, String encoded)
	{
        super.DrawBarcode(canvas, text, encoded);
	}

    @Override
    protected float getBarcodeWidth(String encoded, String text)
    {
        w1 = calculateBarsOffset(_startStopBar);
        w2 = calculateBarsOffset(encoded.substring(0, encoded.length() / 2));
        w3 = calculateBarsOffset(_middleBar);
        w4 = calculateBarsOffset(encoded.substring(encoded.length() / 2));
        w5 = calculateBarsOffset(_startStopBar);

        //Lets extract different parts of the barcode
        // 0 - is the left half of the digits
        // 1 - is the right half of the digits
        float fontSize = (barcodeData.getFont() == null ? 12 : barcodeData.getFont().getSize());
        _text0 = text.substring(0, text.length() / 2);
        _text1 = text.substring(text.length() / 2, text.length());

        // given the widths of the bars for the various parts, detect the smallest size to fit all parts
        float twips = Converter.ptToTwip(Math.min(
                checkFontSize(fontSize, _text0, w2),
                checkFontSize(fontSize, _text1, w4)
        )) * gBarcode.getScale();
        paintBarcode.setTextSize(twips);

        return (BarWidth * encoded.length() + (BarWidth * 11f)) * getCurrentScale();
    }

	@Override
	protected int CalculateCRC(String input)
	{
	    int mod = 0;
        int evenChecksum = 0;
        int oddChecksum = 0;

        /*Start counting from the first digit that is the leftmost digit with index 1*/
        for (int i = 1; i < (input.length()) + 1; i++)
        {
            //To reduce amount of computation lets treat digits with even indexes separately from digits with odd indexes
            int parity = (i % 2);
            // digits in even index positions
            evenChecksum += (parity == 0) ? (input.charAt(i - 1) - '0') : 0;
            // digits in odd index positions
            oddChecksum += (parity != 0) ? (input.charAt(i - 1) - '0') : 0;
        }

        // weighted value of number is calculated as sum of even numbers value plus 3 times sum of odd numbers value
        // then take modulo 10 of this sum
        int validatedValue = (evenChecksum + 3 * oddChecksum) % 10;
        mod = (validatedValue != 0) ? 10 - validatedValue : 0;

        return mod;
	}

	@Override
	protected String GenerateCodingString(String text)
	{
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < text.length() / 2; i++)
        {
            encoded.append(EAN_CodeL[text.charAt(i) - '0']);
        }

        /*In EAN8 barcode there is no parity character, so there will be no offset*/
        for (int i = text.length() / 2; i < text.length(); i++)
        {
            encoded.append(EAN_CodeR[text.charAt(i) - '0']);
        }
        return encoded.toString();
	}
}
