package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.objects.BarcodeData;

import java.util.HashMap;
import java.util.regex.Pattern;

public class GBarcodeEAN13 extends GLinearBarcode
{

    private static final Pattern sPattern = Pattern.compile("");
    protected String _text0;
    protected String _text1;
    protected String _text2;
    protected float currentFontHeight;
    protected float fontSize;
    // width of the first character and the gap after it
    protected float w0;
    protected float w01;
    // widths of the start, left, middle, right and end bar groups
    protected float w1;
    protected float w2;
    protected float w3;
    protected float w4;
    protected float w5;
    protected float CodeToTextGapWidth = 1;
    private HashMap<Character, char[]> ParityTable = new HashMap<Character, char[]>();
    protected String[] EAN_CodeL = new String[10];
    private String[] EAN_CodeG = new String[10];
    protected String[] EAN_CodeR = new String[10];
    // Complete barcode start end X positions
    protected float startX = -1.0f;
    protected float middleX = -1.0f;
    protected float endX = -1.0f;
    protected float firstCharOffset = 0;

    protected String _startStopBar = "101";
    protected String _middleBar = "01010";

    public GBarcodeEAN13(BarcodeData bdata, RectF r)
    {
        super(bdata, r);
        SetupParityTable();
        SetupEAN_CodeL();
        SetupEAN_CodeG();
        SetupEAN_CodeR();
    }
    
    // Setup and initialize the lookup tables
    private void SetupParityTable()
    {
        ParityTable.put('0', new char[] {});
        ParityTable.put('1', new char[] {});
        ParityTable.put('2', new char[] {});
        ParityTable.put('3', new char[] {});
        ParityTable.put('4', new char[] {});
        ParityTable.put('5', new char[] {});
        ParityTable.put('6', new char[] {});
        ParityTable.put('7', new char[] {});
        ParityTable.put('8', new char[] {});
        ParityTable.put('9', new char[] {});
    }

    private void SetupEAN_CodeL()
    {
        EAN_CodeL[0] = "";
        EAN_CodeL[1] = "";
        EAN_CodeL[2] = "";
        EAN_CodeL[3] = "";
        EAN_CodeL[4] = "";
        EAN_CodeL[5] = "";
        EAN_CodeL[6] = "";
        EAN_CodeL[7] = "";
        EAN_CodeL[8] = "";
        EAN_CodeL[9] = "";
    }

    private void SetupEAN_CodeG()
    {
        EAN_CodeG[0] = "";
        EAN_CodeG[1] = "";
        EAN_CodeG[2] = "";
        EAN_CodeG[3] = "";
        EAN_CodeG[4] = "";
        EAN_CodeG[5] = "";
        EAN_CodeG[6] = "";
        EAN_CodeG[7] = "";
        EAN_CodeG[8] = "";
        EAN_CodeG[9] = "";
    }

    private void SetupEAN_CodeR()
    {
        EAN_CodeR[0] = "";
        EAN_CodeR[1] = "";
        EAN_CodeR[2] = "";
        EAN_CodeR[3] = "";
        EAN_CodeR[4] = "";
        EAN_CodeR[5] = "";
        EAN_CodeR[6] = "";
        EAN_CodeR[7] = "";
        EAN_CodeR[8] = "";
        EAN_CodeR[9] = "";
    }

    @Override
    protected String FormatInputData()
    {
        String text = barcodeData.getText();
        if (text.length() == 12)
        {
            int mod = CalculateCRC(text);
            text = String.format("", text, mod);
        }
        return text;
    }

    protected int CalculateCRC(String input)
    {
        int mod = 0;
        int evenChecksum = 0;
        int oddChecksum = 0;

        /*Start counting from the first digit that is the leftmost digit with index 1*/
        for (int i = 1; i < (input.length()) + 1; i++)
        {
            /*To reduce amount of computation lets treat digits with even indexes
            and digits with odd indexes separately*/
            int parity = (i % 2);

            evenChecksum += (parity == 0) ? (input.charAt(i - 1) - '0') : 0;
            oddChecksum += (parity != 0) ? (input.charAt(i - 1) - '0') : 0;
        }

        // weighted value of number is calculated as sum of odd numbers value and 3 times sum of even numbers value
        int validatedValue = (oddChecksum + 3 * evenChecksum);

        // modulo 10 substraction
        mod = ((validatedValue % 10) != 0) ? 10 - (validatedValue % 10) : 0;
        return mod;
    }

    @Override
    protected boolean IsValid(String text)
    {
        // do we have any invalid characters?
        if (!sPattern.matcher(text).matches())
        {
            // if we are dealing with the proper struc
            if ((text.length() == 12 || text.length() == 13) 
                    && !BarcodeHelper.sharedinstance().getContainsNonDigits(text))
            {
                BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeDigitsOnly;
            }
            else
            {
                BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceedEAN13Limit;
            }
            return false;
        }

        int modulo;
        char digit = text.charAt(text.length() - 1);

        // Only 13 digit barcodes with checksum will be validated
        if (text.length() == 13)
        {
            modulo = digit - '0';

            if (modulo != CalculateCRC(text.substring(0, text.length() - 1)))
            {
            	BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeWrongChecksum;
                return false;
            }
        }
        return true;
    }

    @Override
    protected String GenerateCodingString(String text)
    {
        //get the first character and its parity table
        char firstCharacter = text.charAt(0);
        char[] firstCharacterParity = ParityTable.get(firstCharacter);
        StringBuilder encoded = new StringBuilder();

        //skip first and encode second and so on. There is an offset because
        //of the first bar parity code that is missing in text
        for (int i = 0; i < 6; i++)
        {
            //as we already read parity content of first digit in text, so the offset is 1
            String[] activeTable = firstCharacterParity[i] == 'L' ? EAN_CodeL : EAN_CodeG;
            encoded.append(activeTable[text.charAt(i + 1) - '0']);
        }

        for (int i = 6; i < text.length() - 1; i++)
        {
            /*Similarly here as we skipped parity bars pattern of first digit*/
            encoded.append(EAN_CodeR[text.charAt(i + 1) - '0']);
        }    

        return encoded.toString();
    }
    
    protected float calcTextFontSize(Paint p, String text, float width)
    {
        p.setTextSize(width);
        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        return p.getTextSize() * (width / bounds.width());
    }
    
    @Override
    protected float ValidateTextHeight(String encoded, String text)
    {
        Rect textBounds = new Rect();
        paintBarcode.getTextBounds(text, 0, text.length(), textBounds);
        barcodeWidth = getBarcodeWidth(encoded, text);
        barcodeTextHeight = textBounds.height();
        barcodeTextTop = boundsRectF.top + boundsRectF.height();
        barcodeTop = boundsRectF.top;
        barcodeHeight = boundsRectF.height() - (barcodeTextHeight * 1.1f);
        
        Enums.TextAlignment textAlignment = barcodeData.getTextAlignment();
        if (textAlignment == Enums.TextAlignment.Top)
        {
            barcodeTextTop = boundsRectF.top + barcodeTextHeight;
            barcodeTop = boundsRectF.top + (barcodeTextHeight * 1.1f);
        }
        if (textAlignment == Enums.TextAlignment.None)
        {
            barcodeTextTop = 0;
            barcodeTextHeight = 0;
            barcodeTop = boundsRectF.top + (barcodeTextHeight * 1.1f);
            barcodeHeight = boundsRectF.height();
        }

        Enums.HorizontalAlignment hAlignment = barcodeData.getHorizontalAlignment();
        if (hAlignment == Enums.HorizontalAlignment.Center)
        {
            barcodeCenterX = boundsRectF.left + (boundsRectF.width() / 2.0f);
        }
        else if (hAlignment == Enums.HorizontalAlignment.Right)
        {
            barcodeCenterX = boundsRectF.left + boundsRectF.width() - (barcodeWidth / 2.0f);
        }
        else // left == default
        {
            barcodeCenterX = boundsRectF.left + (barcodeWidth / 2.0f);
        }
        barcodeLeft = barcodeCenterX - (barcodeWidth / 2.0f);
        return barcodeTextHeight;
    }

    @Override
    protected void DrawBarcode(Canvas canvas, String text, String encoded)
    {
        ValidateTextHeight(encoded, text);     
        float height = boundsRectF.height();
        float barcode_x = 0;
        barcode_x = barcodeLeft + w0 + w01;
        
        /*Lets get charactaristics of left bar. The parity character of
        left bar is barText's first  char at index 0*/
        String firstBar = text.substring(0, 1);
        float firstBarOffset = 0;
        if ((barcodeData.getHorizontalAlignment() != Enums.HorizontalAlignment.Center)
            && (barcodeData.getHorizontalAlignment() != Enums.HorizontalAlignment.Right))
        {
            firstBarOffset = firstCharOffset;
        }
        startX = DrawBars(_startStopBar, barcode_x + firstBarOffset, boundsRectF.top, height, canvas);

        /*Lets draw the left group of bars*/
        barcode_x = startX;
        String leftBars = encoded.substring(0, encoded.length() / 2);
        middleX = DrawBars(leftBars, barcode_x, barcodeTop, barcodeHeight, canvas);

        barcode_x = middleX;
        middleX = DrawBars(_middleBar, barcode_x, boundsRectF.top, height, canvas);

        /*Lets draw the right group of bars*/
        barcode_x = middleX;
        String rightBars = encoded.substring(encoded.length() / 2);
        endX = DrawBars(rightBars, barcode_x, barcodeTop, barcodeHeight, canvas);

        /*Lets draw the end bars*/
        barcode_x = endX;
        endX = DrawBars(_startStopBar, barcode_x, boundsRectF.top, height, canvas);
    }

    /**
     * This method calculates how wide the bars of the pattern are at the current scale, without drawing them.
     * @param pattern - lets analyze the pattern to extract the various segments
     * @return the total width of the pattern
     */
    protected float calculateBarsOffset(String pattern)
    {
        // Create a paint object to process the results.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        float barWidth = getBarWidth() * getCurrentScale();

        //Lets measure bars using the pattern
        int barsamount = pattern.length();
        float barWidthSize = 0;
        float lastx = 0;
        
        RectF rectangle = new RectF();
        int i = 0;
        while (i < barsamount)
        {
            char code = pattern.charAt(i);
            barWidthSize = 0;
            if (code == '1')
            {
                while (i < barsamount && pattern.charAt(i) == '1')
                {
                    barWidthSize += barWidth;
                    i++;
                }

                // calculate the bounds of the rectangle
                rectangle.left = lastx;
                rectangle.right = rectangle.left + barWidthSize;
                lastx = rectangle.right;
            }
            else
            {
                while (i < barsamount && pattern.charAt(i) == '0')
                {
                    barWidthSize += barWidth;
                    i++;
                }

                // calculate the bounds of the rectangle
                rectangle.left = lastx;
                rectangle.right = rectangle.left + barWidthSize;
                lastx = rectangle.right;
            }
        } // while pass

        return lastx;
    }
    
    /**
     * Draw bars using current scale factor and units
     * @param pattern - lets analyze the pattern to extract the various segments plus we take into account the scale factor 
     * @param barcode_x - starting canvas point
     * @param barcodeTop - top starting canvas point
     * @param barcodeHeight - height of the drawing
     * @param canvas - where to draw the segments
     * @return the x position after the last segment
     */
    protected float DrawBars(String pattern, float barcode_x, float barcodeTop, float barcodeHeight, Canvas canvas)
    {
        // Create a paint object to process the results.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                
        float barWidth = getBarWidth() * getCurrentScale();

        //Lets draw bars using the pattern
        int barsamount = pattern.length();
        float barWidthSize = 0;
        float lastx = barcode_x;

        RectF rectangle = new RectF();
        rectangle.top = barcodeTop;
        rectangle.bottom = rectangle.top + barcodeHeight;

        int i = 0;
        while (i < barsamount)
        {
            char code = pattern.charAt(i);
            barWidthSize = 0;
            if (code == '1')
            {
                while (i < barsamount && pattern.charAt(i) == '1')
                {
                    barWidthSize += barWidth;
                    i++;
                }

                // calculate the bounds of the rectangle to draw
                rectangle.left = lastx;
                rectangle.right = rectangle.left + barWidthSize;
                lastx = rectangle.right;
                
                paint.setColor(Color.BLACK);
                canvas.drawRect(rectangle, paint);
            }
            else
            {
                while (i < barsamount && pattern.charAt(i) == '0')
                {
                    barWidthSize += barWidth;
                    i++;
                }

                // calculate the bounds of the rectangle
                rectangle.left = lastx;
                rectangle.right = rectangle.left + barWidthSize;
                lastx = rectangle.right;
            }
        } // while pass
        return lastx;
    }

    protected float DrawBars_ORIGINAL(String pattern, float barcode_x, float barcodeTop, float barcodeHeight, Canvas canvas)
    {
        float barWidth = getBarWidth() * getCurrentScale();
        //Lets draw bars using the pattern
        for (int i = 0; i < pattern.length(); i++)
        {
            if (pattern.charAt(i) == '1')
            {  
                RectF rectangle = new RectF();
                rectangle.left = barcode_x;
                rectangle.top = barcodeTop;
                rectangle.right = rectangle.left + barWidth;
                rectangle.bottom = rectangle.top + barcodeHeight;
                canvas.drawRect(rectangle, paintBarcode);
            }
            barcode_x = barcode_x + barWidth;
        }
        return barcode_x;
    }

    @Override
    protected void DrawText(Canvas canvas, String text, String encoded)
    {
        // Calculate the various x positions and widths
        // this will be used to place and move the barcode elements

        if ((barcodeData.getHorizontalAlignment() != Enums.HorizontalAlignment.Center)
            && (barcodeData.getHorizontalAlignment() != Enums.HorizontalAlignment.Right))
        {
            barcodeCenterX += firstCharOffset;
        }

        // draw the first character of the string left of the bars
        float barcode_x0 = barcodeCenterX - (barcodeWidth / 2.0f);
        canvas.drawText(_text0, barcode_x0, barcodeTextTop, paintBarcode);

        // Draw the bottom part of the barcode - left part
        Rect textBounds = new Rect();
        paintBarcode.getTextBounds(_text1, 0, _text1.length(), textBounds);
        float barcode_x1 = barcodeCenterX - (barcodeWidth / 2.0f) + w0 + w01 + w1 + (w2 - textBounds.width()) / 2.0f;
        canvas.drawText(_text1, barcode_x1, barcodeTextTop, paintBarcode);
        
        // Draw the bottom part of the barcode - right part
        paintBarcode.getTextBounds(_text2, 0, _text2.length(), textBounds);
        float barcode_x = barcodeCenterX + (w0 + w01 + w3) / 2.0f + (w4 - textBounds.width()) / 4.0f;
        canvas.drawText(_text2, barcode_x, barcodeTextTop, paintBarcode);
    }
    
    @Override
    protected float getBarcodeWidth(String encoded, String text)
    {
        w1 = calculateBarsOffset(_startStopBar);
        w2 = calculateBarsOffset(encoded.substring(0, encoded.length() / 2));
        w3 = calculateBarsOffset(_middleBar);
        w4 = calculateBarsOffset(encoded.substring(encoded.length() / 2));
        w5 = calculateBarsOffset(_startStopBar);

        //Lets extract different parts of the barcode, starting and and end strings
        // 0 - is just the first parity character
        // 1 - is the 6 numbers for bars after parity bits (no caclulation)
        // 2 - is the 6 numbers for the bars after middle bars (plus checksum if exists)
        float fontSize = barcodeData.getFont() == null ? 12 : barcodeData.getFont().getSize();
        _text0 = text.substring(0, 1);
        _text1 = text.substring(1, 7);
        _text2 = text.substring(7);

        // given the widths of the bars for the various parts, detect the smallest size to fit all parts
        float twips = Converter.ptToTwip(Math.min(
                checkFontSize(fontSize, _text1, w2), 
                checkFontSize(fontSize, _text2, w4)
            )) * gBarcode.getScale();
        paintBarcode.setTextSize(twips);

        // lets calculate the gap between first character and the rest of the string
        Rect rectangle = new Rect();
        paintBarcode.getTextBounds(_text0, 0, _text0.length(), rectangle);
        w0 = rectangle.width();
        w01 = w0 * 0.1f;

        return (BarWidth * encoded.length() + (BarWidth * 11f)) * getCurrentScale();
    }
    
}
