/*
 * Draws a one-dimensional barcode onto an Android Canvas inside a bounds rectangle, or draws an
 * error panel in its place. draw() first runs prepare(), which sets the bar width from the size
 * setting and records whether the text is empty, spans several lines or is rejected by the
 * subclass's IsValid; any of these draws an error image and message instead. Otherwise the text is
 * formatted and encoded by the subclass into a coding string. That string is checked against the
 * available width (and height for PDF417) and drawn by the subclass, with the caption laid out by
 * ValidateTextHeight and drawn by DrawText. setGObject, setGManager and setBackgroundRectF supply
 * references that the drawing path dereferences, so they need to be set before draw.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Font;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.gdata.GBaseManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class GLinearBarcode {
    /**
     * Width of one narrow bar; draw replaces it through applySize before any measuring.
     */
    float BarWidth = 1.6f;
    protected Paint paintBarcode = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    /**
     * Codes a subclass leaves in BarcodeLastError when validation fails; draw hands the code to
     * BarcodeHelper to look up the title and message it shows.
     */
    protected enum BarcodeErrorCode {
        BarcodeErrorCodeOk(0),
        BarcodeErrorCodeDigitsOnly(1),
        BarcodeErrorCodeDigitsSelectSymbolsOnly(2),
        BarcodeErrorCodeAbcDigitsOnly(3),
        BarcodeErrorCodeUpperAbcDigitsOnly(4),
        BarcodeErrorCodeWrongChecksum(5),
        BarcodeErrorCodeEmptyString(6),
        BarcodeErrorCodeExceed40DigitsLimit(7),
        BarcodeErrorCodeExceed60DigitsLimit(8),
        BarcodeErrorCodeEvenCharactersOnly(9),
        BarcodeErrorCodeExceedEAN8Limit(10),
        BarcodeErrorCodeExceedEAN13Limit(11),
        BarcodeErrorCodeExceedUPCALimit(12),
        BarcodeErrorCodeExceedUPCELimit(13),
        BarcodeErrorCodeExceedITF14Limit(14),
        BarcodeErrorCodeWrongSystemNumber(15),
        BarcodeErrorCodeCanNotConvertToUPCE(16),

        /**
         * Used by draw when the encoded barcode does not fit; it is shown with the caution image
         * rather than the error image.
         */
        BarcodeWarningDoesNotFit(17),
        BarcodeErrorCodeCOUNT(18),
        BarcodeErrorCodeTooManyCharacters(19);

        private int value;

        BarcodeErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    protected BarcodeData barcodeData;
    protected RectF boundsRectF;
    private RectF backgroundRect;
    private GBaseManager gManager;
    private Paint paintBackground = new Paint();
    private Paint paintError = new Paint();

    GBarcode gBarcode;

    /**
     * These three flags are recomputed by prepare on every draw and pick which error branch, if
     * any, draw takes.
     */
    private boolean isEmptyText = false;
    private boolean hasMoreThanOneLine = false;
    private boolean isValid = false;
    boolean hasValidationErrors = false;

    /**
     * Layout positions shared with subclasses, filled in by ValidateTextHeight.
     */
    float barcodeCenterX = 0;
    protected float barcodeTop = 0;
    float barcodeLeft = 0;
    float barcodeHeight = 0;
    float barcodeTextTop = 0;
    float barcodeTextHeight = 0;
    protected float barcodeWidth = 0;

    /**
     * draw sets this itself only for empty text; for invalid text it shows whatever code IsValid
     * left here.
     */
    protected BarcodeErrorCode BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeOk;

    /**
     * Bars and caption are filled black, and the background is filled white.
     */
    public GLinearBarcode(BarcodeData barcodeData, RectF boundsRect) {
        this.barcodeData = barcodeData;
        this.boundsRectF = boundsRect;

        paintBarcode.setColor(Color.BLACK);
        paintBarcode.setStyle(Paint.Style.FILL);
        paintBarcode.setFilterBitmap(true);

        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setColor(Color.WHITE);

    }

    void setBackgroundRectF(RectF backgroundRect) {
        this.backgroundRect = backgroundRect;
    }

    public void setGManager(GBaseManager gManager) {
        this.gManager = gManager;
    }

    /**
     * prepare calls this with the raw text even when it is null or empty, so implementations
     * receive those values too.
     */
    protected abstract boolean IsValid(String data);

    /**
     * Receives the first line of the formatted text; getSumBarcodeWidth reads the result as 'n'
     * for a narrow element and any other character for a wide one.
     */
    protected abstract String GenerateCodingString(String data);

    /**
     * IsFitting adds this to the measured width only when the type is "ITF_14".
     */
    protected float getQuietZone() {
        return 0;
    }

    /**
     * IsFitting calls this with the coding string first and the input text second, and compares
     * the result with the available width.
     */
    protected abstract float getBarcodeWidth(String data, String text);

    protected float getBarWidth() {
        return BarWidth;
    }
    /**
     * Multiple of BarWidth used for every non-'n' element in getSumBarcodeWidth.
     */
    protected float getWidthRatio() {
        return 2;
    }

    /**
     * Only consulted by IsFitting for the PDF417 height check.
     */
    protected float getBarcodeHeight() {
        return 0;
    }

    /**
     * draw passes the first line of formatted text followed by its coding string.
     */
    protected abstract void DrawBarcode(Canvas canvas, String data, String text);

    /**
     * Lays out the caption through ValidateTextHeight, which sets the paint size and
     * barcodeCenterX and barcodeTextTop. It then draws the full barcodeData text, not the
     * validatedText argument, centered on barcodeCenterX with its baseline at barcodeTextTop.
     */
    protected void DrawText(Canvas canvas, String validatedText, String barcodeData) {

        String text = this.barcodeData.getText();
        ValidateTextHeight(barcodeData, validatedText);

        Rect boundsText = new Rect();
        paintBarcode.getTextBounds(text, 0, text.length(), boundsText);
        // For example, a center of 500 and a text width of 120 start the text at 440.
        float startXText = barcodeCenterX - (boundsText.width() / 2.0f);
        canvas.drawText(text, startXText, barcodeTextTop, paintBarcode);
    }

    public void setGObject(GBarcode parent) {
        this.gBarcode = parent;
    }

    /**
     * Adds one BarWidth for each 'n' and BarWidth times getWidthRatio for every other character.
     * With BarWidth 14.4 and ratio 2, "nwn" totals 14.4 + 28.8 + 14.4 = 57.6.
     */
    public float getSumBarcodeWidth(String barcodeData) {
        float totalWidth = 0;
        for (int i=0; i<barcodeData.length(); i++) {
            if (barcodeData.charAt(i) == 'n') {
                totalWidth += BarWidth;
            } else {
                totalWidth += BarWidth * getWidthRatio();
            }
        }
        return totalWidth;
    }

    public void prepare() {
        applySize();
        String text = this.barcodeData.getText();
        isEmptyText = (text == null || text.isEmpty());
        // A 2D barcode never counts as multi-line, so only linear types can fail that check.
        if(this.barcodeData.getIs2DBarcode()) {
            hasMoreThanOneLine = false;
        } else {
            hasMoreThanOneLine = this.barcodeData.getHasMoreThanOneLine();
        }
        isValid = IsValid(text);
        if(isEmptyText || hasMoreThanOneLine || !isValid)
            hasValidationErrors = true;
        else
            hasValidationErrors = false;
    }

    /**
     * Applies bold, typeface, italic and underline from the object's font to paintBarcode. It then
     * steps down from font one point at a time until the text is shorter than half the bounds
     * height and narrower than maxWidthInTwips. A start below 8 skips the loop and returns font
     * unchanged. If no size fits, a start of 12 tries 12 through 8 and returns 7, while the paint
     * keeps the size for 8.
     */
    protected float checkFontSize(float font, String text, float maxWidthInTwips) {
        float defaultFontSize = 8;
        float fontSize = barcodeData.getFont() == null ? defaultFontSize : barcodeData.getFont().getSize();

        float fontSizeInTwip = Converter.ptToTwip(fontSize);
        float currentScale = gBarcode.getScale();
        fontSizeInTwip *= currentScale;
        Font fontParam = gBarcode.getDObject().getFont();
        paintBarcode.setFakeBoldText(fontParam.getBold());
        Typeface typeface = GFont.getTypefaceByName(fontParam.getFamily());
        if (fontParam.getItalic()) {
            paintBarcode.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
        } else {
            paintBarcode.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        }
        paintBarcode.setUnderlineText(fontParam.getUnderline());

        float fontTextHeight = (boundsRectF.height() / 2);
        float textWidth = maxWidthInTwips;

        Rect boundsText = new Rect();
        float realFontSize = font;
        // Shrink from the requested size until the text fits half the height and the given width
        for(realFontSize = font; realFontSize >= defaultFontSize; realFontSize--) {
            fontSizeInTwip = Converter.ptToTwip(realFontSize);
            fontSizeInTwip *= currentScale;
            paintBarcode.setTextSize(fontSizeInTwip);

            paintBarcode.getTextBounds(text, 0, text.length(), boundsText);
            if(boundsText.height() < fontTextHeight && boundsText.width() < textWidth) {
                break;
            }
        }

        return realFontSize;
    }

    /**
     * The background is filled on every call, even while editing, before any other check.
     */
    public void draw(Canvas canvas) {
        prepare();

        canvas.drawRect(backgroundRect,paintBackground);

        // Returning before canvas.save means this path owes no restore; every later branch
        // restores the rotation it applies.
        if (gBarcode.isEditingNow) return;

        float objectX = gBarcode.getScaledCenterX();
        float objectY = gBarcode.getScaledCenterY();

        canvas.save();
        canvas.rotate(barcodeData.getRotateAngleDegrees(), objectX, objectY);

        if (isEmptyText) {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeEmptyString;
            Tuple error = BarcodeHelper.sharedinstance().getErrorText(BarcodeLastError);
            DrawError(canvas, Enums.BarcodeErrorType.Error, error.strValue, error.strValue2);
            canvas.restore();
            return;
        }

        // The title is empty here, so DrawError shows the message alone.
        if (hasMoreThanOneLine) {
            String message = BarcodeHelper.sharedinstance().errorMsgToManyLines;
            DrawError(canvas, Enums.BarcodeErrorType.Error, "", message);

            canvas.restore();
            return;
        }

        if (!isValid) {
            Tuple error = BarcodeHelper.sharedinstance().getErrorText(BarcodeLastError);
            DrawError(canvas, Enums.BarcodeErrorType.Error, error.strValue, error.strValue2);
            canvas.restore();
            return;
        }

        String text = barcodeData.getText();

        String validated = FormatInputData();
        // Only the part before the first "\r\n" is encoded, so "123\r\n456" encodes "123"; a bare
        // "\n" does not split.
        String[] textArray = validated.split("\r\n");
        String validatedText = textArray[0];
        String dataForEncoding = GenerateCodingString(validatedText);
        if (IsFitting(validatedText, dataForEncoding)) {
            DrawBarcode(canvas, validatedText, dataForEncoding);

            // No caption is drawn for QR_Code or PDF417 types, or when the text alignment is None.
            if (!barcodeData.getType().equals("QR_Code") && !barcodeData.getType().equals("PDF417") && barcodeData.getTextAlignment() != Enums.TextAlignment.None) {
                DrawText(canvas, validatedText, dataForEncoding);
            }

            canvas.restore();
        }  else {
            Tuple error = BarcodeHelper.sharedinstance().getErrorText(BarcodeErrorCode.BarcodeWarningDoesNotFit);
            DrawError(canvas, Enums.BarcodeErrorType.Warning, error.strValue, error.strValue2);
            canvas.restore();
        }
    }

    protected String FormatInputData() {
        return barcodeData.getText();
    }

    /**
     * Compares the barcode width, rounded to two decimals HALF_UP, with the available width
     * rounded the same way. When rotated, the background height serves as that width. A read-only
     * label adds 10 of slack: a view of 295 then accepts a barcode up to 305 wide.
     */
    private boolean IsFitting(String inputStr, String barcodeStr) {

        boolean isFitting = true;
        float widthInPoints = getBarcodeWidth(barcodeStr, inputStr);
        float quetsZone = 0;
        if (barcodeData.getType().equals("ITF_14")) {
            quetsZone = getQuietZone();
            widthInPoints += quetsZone;
        }

        float barcodeViewWidth = 0;
        if (gBarcode.getIsRotated()) {
            barcodeViewWidth = backgroundRect.height();
        } else {
            barcodeViewWidth = boundsRectF.width();
        }


        BigDecimal bdBarcodeViewWidth = new BigDecimal((double)barcodeViewWidth);
        BigDecimal bdRoundedBarcodeViewWidth = bdBarcodeViewWidth.setScale(2, RoundingMode.HALF_UP);
        barcodeViewWidth = bdRoundedBarcodeViewWidth.floatValue();

        BigDecimal bdBarcodeWidthInPoints = new BigDecimal((double)widthInPoints);
        BigDecimal bdRoundedBarcodeWidthInPoints = bdBarcodeWidthInPoints.setScale(2, RoundingMode.HALF_UP);
        widthInPoints = bdRoundedBarcodeWidthInPoints.floatValue();

        float readOnlyLabelAdditionalWidth = 0;
        if (gManager.getIsReadOnlyLabel()) {
            readOnlyLabelAdditionalWidth = 10;
        }
        if (barcodeViewWidth + readOnlyLabelAdditionalWidth < widthInPoints) {
            isFitting = false;
        }

        // PDF417 must also fit vertically: the rounded view height, plus 10 for a read-only label,
        // must be at least getBarcodeHeight(), and both checks must pass.
        if( barcodeData.getType().equals("PDF417")) {
            boolean isWidthFitting = isFitting;
            float barcodeViewHeight = boundsRectF.height();
            float barcodeHeight = getBarcodeHeight();

            BigDecimal bdBarcodeViewHeight = new BigDecimal((double)barcodeViewHeight);
            BigDecimal bdRoundedBarcodeViewHeight = bdBarcodeViewHeight.setScale(2, RoundingMode.HALF_UP);
            barcodeViewHeight = bdRoundedBarcodeViewHeight.floatValue();

            BigDecimal bdBarcodeHeight = new BigDecimal((double)barcodeHeight);
            BigDecimal bdRoundedBarcodeHeight = bdBarcodeHeight.setScale(2, RoundingMode.HALF_UP);
            barcodeHeight = bdRoundedBarcodeHeight.floatValue();

            float readOnlyLabelAdditionalHeight = 0;
            if (gManager.getIsReadOnlyLabel()) {
                readOnlyLabelAdditionalHeight = 10;
            }

            boolean isHeightFitting = false;
            if (barcodeViewHeight + readOnlyLabelAdditionalHeight >= barcodeHeight) {
                isHeightFitting = true;
            }


            isFitting = isHeightFitting && isWidthFitting;
        }
        return isFitting;
    }

    /**
     * Starts from the data font size (12 when none is set), scaled to twips, and shrinks one point
     * at a time while the text is taller than half the bounds or wider than the barcode, stopping
     * at 8 even if it still does not fit. It then places the bars and caption and returns the
     * caption height.
     */
    protected float ValidateTextHeight(String data, String text) {
        float fontSize=12;
        fontSize = barcodeData.getFont() == null ? fontSize : barcodeData.getFont().getSize();

        float fontSizeInTwip = Converter.ptToTwip(fontSize);
        float currentScale = gBarcode.getScale();
        fontSizeInTwip *= currentScale;
        Font fontParam = gBarcode.getDObject().getFont();
        paintBarcode.setTextSize(fontSizeInTwip);
        paintBarcode.setFakeBoldText(fontParam.getBold());
        Typeface typeface = GFont.getTypefaceByName(fontParam.getFamily());
        if (fontParam.getItalic()) {
            paintBarcode.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
        } else {
            paintBarcode.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        }
        paintBarcode.setUnderlineText(fontParam.getUnderline());


        Rect boundsText = new Rect();
        paintBarcode.getTextBounds(text, 0, text.length(), boundsText);
        barcodeWidth = getBarcodeWidth(data, text);
        barcodeTextHeight = boundsText.height();
        float textWidth = boundsText.width();

        while(fontSize > 8 && (barcodeTextHeight > ((boundsRectF.height() / 2)) || textWidth > barcodeWidth)) {
            fontSize--;
            fontSizeInTwip = Converter.ptToTwip(fontSize);
            fontSizeInTwip *= currentScale;
            paintBarcode.setTextSize(fontSizeInTwip);
            paintBarcode.getTextBounds(text, 0, text.length(), boundsText);
            barcodeTextHeight = boundsText.height();
            textWidth = boundsText.width();
        }

        // By default the caption baseline sits at the bottom of the bounds and the bars start at
        // the top; with a bounds height of 200 and a text height of 40, the bars get 200 - 44 =
        // 156.
        barcodeTextTop = boundsRectF.top + boundsRectF.height();
        barcodeTop = boundsRectF.top;
        barcodeHeight = boundsRectF.height() - (barcodeTextHeight * 1.1f);

        Enums.TextAlignment textAlignment = barcodeData.getTextAlignment();
        // Top alignment puts the baseline one text height below the top and moves the bars down by
        // 1.1 text heights, keeping their height so they end at the bounds bottom.
        if (textAlignment == Enums.TextAlignment.Top) {
            barcodeTextTop = boundsRectF.top + barcodeTextHeight;
            barcodeTop = boundsRectF.top + (barcodeTextHeight * 1.1f);
        }
        if (textAlignment == Enums.TextAlignment.None) {
            barcodeTextTop = 0;
            barcodeTextHeight = 0;
            // barcodeTextHeight is zeroed first, so the bars start at boundsRectF.top and fill the
            // whole height.
            barcodeTop = boundsRectF.top + (barcodeTextHeight * 1.1f);
            barcodeHeight = boundsRectF.height();
        }

        // Any alignment other than Center or Right is treated as left. With left 0, width 1000 and
        // barcode width 600, Right gives a center of 700 and a left edge of 400.
        Enums.HorizontalAlignment horizontalAlignment = barcodeData.getHorizontalAlignment();
        if (horizontalAlignment == Enums.HorizontalAlignment.Center) {
            barcodeCenterX = boundsRectF.left + boundsRectF.width() / 2;
        } else if (horizontalAlignment == Enums.HorizontalAlignment.Right) {
            barcodeCenterX = ((boundsRectF.left + boundsRectF.width()) - barcodeWidth / 2);
        } else {
            barcodeCenterX = boundsRectF.left + barcodeWidth / 2;
        }

        barcodeLeft = barcodeCenterX - barcodeWidth / 2;

        return barcodeTextHeight;
    }


    /**
     * Bold default typeface, left-aligned; DrawError uses it for the title.
     */
    protected Paint getPaintWithFontSizeBold(float textSize){
        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tmpPaint.setTextSize(textSize);
        tmpPaint.setStyle(Paint.Style.FILL);
        tmpPaint.setTextAlign(Paint.Align.LEFT);
        tmpPaint.setTypeface(Typeface.DEFAULT_BOLD);
        return tmpPaint;
    }

    public float getCurrentScale() {
        return gBarcode.getScale();
    }

    private float calcTextFontSize(TextPaint paint, String text, float requiredWidth) {
        paint.setTextSize(requiredWidth);
        Rect boundtext = new Rect();
        paint.getTextBounds(text, 0, text.length(), boundtext);
        float multi = requiredWidth / boundtext.width();
        return paint.getTextSize() * multi;
    }

    private TextPaint createTextPaint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        return paint;
    }

    /**
     * Raises the text size from 1 toward 40 until the text overflows maxWidth or maxHeight, then
     * sets the size one step back. The returned bounds are those measured at the overflowing size.
     * If nothing overflows, the paint keeps size 39 and the bounds for it.
     */
    private Rect _checkErrorFontSize(Paint paint, String text, float maxWidth, float maxHeight) {
        Rect bounds = new Rect();
        for(float textSize = 1; textSize < 40; textSize+=1){
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
            if (bounds.width() > maxWidth || bounds.height() > maxHeight) {
                paint.setTextSize(textSize-1);
                break;
            }
        }
        return bounds;
    }

    /**
     * Shows the error or caution bitmap with an optional title and a message, stacked and centered
     * vertically in the bounds. An empty message takes the title's place and drops the title.
     */
    public void DrawError(Canvas canvas, Enums.BarcodeErrorType type, String strTitle, String strMessage) {

        Bitmap bitmapError;
        if (type == Enums.BarcodeErrorType.Error) {
            bitmapError = BarcodeHelper.sharedinstance().getErrorImage();
        } else {
            bitmapError = BarcodeHelper.sharedinstance().getCautionImage();
        }
        int errorImageSize = bitmapError.getHeight();

        if (strMessage.isEmpty()) {
            strMessage = strTitle;
            strTitle = null;
        }

        float rectLeft = boundsRectF.left;
        float rectHeight = boundsRectF.height();
        float rectWidth = boundsRectF.width();

        // The image side is the smaller of the bounds width and half its height, capped at the
        // bitmap's pixel height: bounds of 400x300 with a 64-pixel bitmap give min(400, 150) =
        // 150, capped to 64.
        float errorImageSizeF = Math.min(rectWidth,rectHeight/2);
        if (errorImageSizeF > errorImageSize)
            errorImageSizeF = errorImageSize;

        RectF rectF = new RectF();
        rectF.left = rectLeft + ((rectWidth - errorImageSizeF) / 2);
        rectF.right = rectF.left + errorImageSizeF;
        // The height left after the image is shared by the text; with a title it is halved so the
        // title and message each get half.
        rectHeight -= errorImageSizeF;

        float textWidth = boundsRectF.width() * 0.9f;

        Paint tmpPaint = getPaintWithFontSizeBold(2);

        Rect boundTitle = null;
        if (strTitle != null && !strTitle.isEmpty()) {
            rectHeight /= 2;
            boundTitle = _checkErrorFontSize(tmpPaint, strTitle, textWidth, rectHeight);
        }

        TextPaint messagePaint = createTextPaint();
        Rect boundMessage = _checkErrorFontSize(messagePaint, strMessage, textWidth, rectHeight);

        // The stack is centered in the bounds. With a height of 300, image 64, title 20 and
        // message 16, the total is 100 and the image starts 100 below the top.
        float fullHeight = errorImageSizeF + (boundTitle == null ? 0 : boundTitle.height()) + boundMessage.height();
        float top = (boundsRectF.height() - fullHeight) / 2;

        rectF.top = boundsRectF.top + top;
        rectF.bottom = rectF.top + errorImageSizeF;

        canvas.drawBitmap(bitmapError, null, rectF, paintError);

        float x;
        float y;

        if (boundTitle != null) {
            x = rectLeft + ((rectWidth - boundTitle.width()) / 2);
            // The title baseline sits one title height below the image, and the message baseline
            // one message height below that.
            y = rectF.top + (errorImageSizeF + (boundTitle.height()));
            canvas.drawText(strTitle, x, y, tmpPaint);
            x = rectLeft + ((rectWidth - boundMessage.width()) / 2);
            y += boundMessage.height();
            canvas.drawText(strMessage, x, y, messagePaint);
        } else {
            x = rectLeft + ((rectWidth - boundMessage.width()) / 2);
            y = rectF.top + (errorImageSizeF + (boundMessage.height()));
            canvas.drawText(strMessage, x, y, messagePaint);
        }

    }

    /**
     * "Small" and any unrecognized size give 14.4, "Medium" 24 and "Large" 38.4; a null size
     * throws NullPointerException because a String switch dereferences it.
     */
    public void applySize() {
        switch (this.barcodeData.getSize()) {
            case "Small":
            default:
                BarWidth = 14.4f;
                break;
            case "Medium":
                BarWidth = 24f;
                break;
            case "Large":
                BarWidth = 38.4f;
                break;
        }
    }

}
