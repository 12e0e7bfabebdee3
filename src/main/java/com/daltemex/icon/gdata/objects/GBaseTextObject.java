/*
 * Builds and draws a text object from its data: the content is split into GTextLine lines (on
 * newlines, or one character per line for vertical text), measured with a TextPaint set up from
 * the font, and scaled by a factor koef chosen by the scaling mode. The constructor needs init
 * before prepare, because prepare configures the paints that init creates and then calls
 * prepareText to fill and measure the lines. On screen the background, border and lines are drawn
 * straight onto the canvas, clipped to the object. For printing, background and text are drawn on
 * separate bitmaps, and each is dithered unless its color is plain black or white. Reflected text
 * is drawn a second time, rotated 180 degrees. Subclasses supply content through getTextInfos.
 */
package com.daltemex.icon.gdata.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.PrintWrapper;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.ColorWithAlpha;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Font;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.objects.Barcodes.GBarcode;

import java.util.ArrayList;

public class GBaseTextObject extends GObject<BaseTextData> {
    /**
     * Tallest line height seen so far; both measuring loops only ever raise it.
     */
    private float lineMaxHeight;

    //Text info
    protected Font font;
    /**
     * Object-level foreground, compared against each text info in setupTextInfo.
     */
    protected ColorWithAlpha colorWithAlphaForeground;
    /**
     * ARGB values taken in prepare; used for the paints and for the print dither checks.
     */
    protected int foreground;
    protected int background;

    /**
     * Rebuilt by fillGTextInfos on every prepareText; list order is the top-to-bottom draw order.
     */
    public ArrayList<GTextLine> lines;

    RectF textRect = new RectF();
    /**
     * Fit factor applied to the measured text size; reset to 1 before each fit, and left at 1 when
     * no fit applies.
     */
    float koef;

    TextPaint paintForForeground;
    Paint paintForBackground;
    Paint pBorder;
    RectF rectBorder = new RectF();

    /**
     * Stroke width in pixels, truncated from the data width times scale; it also insets the text
     * area on every side.
     */
    int borderWidth = 0;

    float fontSize;


    /**
     * Size of the whole text block in scaled pixels, already multiplied by koef once measuring
     * ends.
     */
    float textWidth;
    float textHeight;

    boolean isReflected;
    boolean isTextVertical;
    boolean hasBorder;





    /**
     * Clears the data's text infos if any entry has null text; init must come before prepare,
     * which sets the colors, size and typeface on the paints init creates.
     */
    public GBaseTextObject(GBaseManager manager, BaseTextData dObject, float scale) {
        super(manager, dObject, scale);
        lines = new ArrayList<>();
        koef = 1;
        checkTextInfosForNull(dObject);
        init();
        prepare();
    }

    protected void init() {
        // Left alignment is used because horizontal placement comes from each line's
        // setHorizontalAlignment, not from the paint.
        paintForForeground = new TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG | android.graphics.Paint.LINEAR_TEXT_FLAG);

        paintForForeground.setTextAlign(Paint.Align.LEFT);

        paintForBackground = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paintForBackground.setStyle(Paint.Style.FILL);

        pBorder = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        pBorder.setStyle(Paint.Style.STROKE);
        pBorder.setColor(Color.BLACK);
    }

    @Override
    public boolean canResizeOnContinuous() {
        // Only AutoFit objects may be resized in continuous mode.
        return dObject.getScalingMode() == Enums.ScalingMode.AutoFit;
    }

    /**
     * A single null text empties the whole list; the loop breaks right after clear() so it never
     * keeps iterating a list it has just modified.
     */
    private void checkTextInfosForNull(BaseTextData baseText) {
        if (baseText.getTextInfos() != null) {
            for (TextInfo textInfo : baseText.getTextInfos()
            ) {
                if (textInfo.getText() == null && baseText.getTextInfos() != null) {
                    baseText.getTextInfos().clear();
                    break;
                }
            }
        }
    }

    @Override
    public void prepare() {
        foreground = dObject.getForeground().getARGB();
        background = dObject.getBackground().getARGB();
        colorWithAlphaForeground = dObject.getForeground();
        font = dObject.getFont();
        // Kept unscaled, while the paint below receives the scaled size.
        fontSize = font.getSizeTWIPS();

        paintForForeground.setColor(foreground);
        paintForForeground.setTextSize(scaled(font.getSizeTWIPS()));
        paintForForeground.setUnderlineText(font.getUnderline());
        paintForForeground.setFakeBoldText(font.getBold());

        // Italic is derived with Typeface.create, while bold comes from fake-bold on the paint
        // rather than from the typeface style.
        Typeface tf = GFont.getTypefaceByName(font.getFamily());
        if (font.getItalic()) {
            Typeface italic = Typeface.create(tf, android.graphics.Typeface.ITALIC);
            paintForForeground.setTypeface(italic);
        } else {
            Typeface style = Typeface.create(tf, android.graphics.Typeface.NORMAL);
            paintForForeground.setTypeface(style);
        }

        paintForBackground.setColor(background);
        // Any style other than "None" draws a border; the switch below gives every unlisted style,
        // "None" included, the long dash effect.
        hasBorder = !dObject.getBorderStyle().equals("None");

        switch (dObject.getBorderStyle()) {
            case "Line":
                pBorder.setPathEffect(null);
                break;
            case "SmallDashedLine":
                // Dash lengths shrink as scale grows: with pixelInDP 2 and scale 1, this gives 3
                // on and 2 off, while the default branch gives 12 on and 4 off.
                float lineDashSmall = 3 * AppConfig.pixelInDP / scale;
                float blankDashSmall = 2 * AppConfig.pixelInDP / scale;
                pBorder.setPathEffect(new DashPathEffect(new float[]{lineDashSmall / 2, blankDashSmall / 2}, 0));
                break;
            default:
                float lineDash = 12 * AppConfig.pixelInDP / scale;
                float blankDash = 4 * AppConfig.pixelInDP / scale;
                pBorder.setPathEffect(new DashPathEffect(new float[]{lineDash / 2, blankDash / 2}, 0));
                break;
        }

        // Example: a data width of 1.5 at scale 1 truncates to 1 pixel.
        borderWidth = (int) (dObject.getBorderWidth() * scale);

        pBorder.setStrokeWidth(borderWidth);

        // Runs last because measuring depends on the text size, typeface, hasBorder and
        // borderWidth set above.
        prepareText();
    }

    /**
     * The flags are read first because fillGTextInfos branches on isTextVertical and the fit
     * height depends on isReflected.
     */
    void prepareText() {

        isReflected = dObject.getReflected();
        isTextVertical = dObject.getIsTextVertical();

        fillGTextInfos();


        calculateTextWidthHeight(paintForForeground);
    }

    /**
     * Example: an available height of 200 gives 100 for reflected text.
     */
    public float getProposedTextHeight() {
        // reflected text takes only half of the height
        return isReflected
                ? getCurrentScaledHeight() / 2
                : getCurrentScaledHeight();
    }

    /**
     * Continuous objects measure their rect with margins; in both cases the border is taken off
     * each edge, so a height of 100 with borderWidth 3 gives 94.
     */
    private float getCurrentScaledHeight() {
        float result;

        if (isContinuous) {
            RectF rectScaledF = getScaledRectWithMarginsRotated(dObject.getRotateAngleDegrees());
            result = rectScaledF.height();
        } else {
            RectF rectScaledF = getScaledRotatedRectF(dObject.getRotateAngleDegrees());
            result = rectScaledF.height();
        }
        if (hasBorder) {
            result -= borderWidth * 2;
        }

        return result;
    }

    /**
     * Same as the height calculation but for width, with the border taken off both sides.
     */
    private float getCurrentScaledWidth() {
        float result;

        if (isContinuous) {
            RectF rectScaledF = getScaledRectWithMarginsRotated(dObject.getRotateAngleDegrees());
            result = rectScaledF.width();
        } else {
            RectF rectScaledF = getScaledRotatedRectF(dObject.getRotateAngleDegrees());
            result = rectScaledF.width();
        }

        if (hasBorder) {
            result -= borderWidth * 2;
        }
        return result;
    }

    /**
     * Measures every line unscaled, then picks koef against the available area and applies it, so
     * the alignment steps at the end work with the final size.
     */
    private void calculateTextWidthHeight(TextPaint txtPaint) {
        textWidth = 0;
        textHeight = 0;

        // Vertical text is measured one character per line.
        boolean isVertical = dObject.getIsTextVertical();

        // Width is the width of the widest line, height is the sum of all line heights.

        for (int i = 0; i < lines.size(); i++) {
            GTextLine l = lines.get(i);
            if (isVertical) {
                l.calculateBoundsForVertical(txtPaint, getScale(), 1);
            } else {

                l.calculateBounds(txtPaint, getScale(), 1, false);

            }
            textHeight += l.height;
            if (textWidth < l.width) {
                textWidth = l.width;
            }

            if (l.height > lineMaxHeight) {
                lineMaxHeight = l.height;
            }

        }
        // Reset here so repeated calls do not compound an earlier fit.
        koef = 1f;

        float proposedTextHeight = getProposedTextHeight();
        if (getDObject().getScalingMode() == Enums.ScalingMode.ShrinkToFit) {
            // Example: textWidth 300 in a width of 200, with textHeight 50 and a height of 100,
            // gives koef = min(200/300, 100/50) ≈ 0.667, so the block becomes 200 by about 33.3.
            if (textWidth > getCurrentScaledWidth() || textHeight > proposedTextHeight) {
                calculateFitScale(proposedTextHeight);
            }
        } else if (getDObject().getScalingMode() == Enums.ScalingMode.AutoFit) {
            // AutoFit always refits, so text may grow as well as shrink.
            calculateFitScale(proposedTextHeight);
        }
        textHeight *= koef;
        textWidth *= koef;

        // Alignment runs after koef is applied, against the screen drawing bounds.
        calculateVerticalShift();
        calculateHorizontalShift(koef);
    }

    @Override
    public void prepareObjectBeforeContinuousRecalculations() {
        prepareText();
    }

    /**
     * In the result, x is the width and y is the height.
     */
    @Override
    public PointF calculateContinuousObjectSize() {
        // Measures the lines without koef, then derives a size that keeps the block's aspect ratio
        // against the current area.
        PointF result = new PointF();
        float linesHeight = 0;
        float linesWidth = 0;

        boolean isVertical = dObject.getIsTextVertical();
        for (int i = 0; i < lines.size(); i++) {
            GTextLine l = lines.get(i);
            if (isVertical) {
                l.calculateBoundsForVertical(paintForForeground, getScale(), 1);
            } else {
                l.calculateBounds(paintForForeground, getScale(), 1, false);

            }
            linesHeight += l.height;
            if (linesWidth < l.width) {
                linesWidth = l.width;
            }

            if (l.height > lineMaxHeight) {
                lineMaxHeight = l.height;
            }

        }

        float resultHeight;
        if (isVertical) {
            resultHeight = linesHeight * getCurrentScaledWidth() / linesWidth;
        } else {
            resultHeight = (bounds.width * getScale() * linesHeight) / linesWidth;
            if (getIsRotated() && isContinuous) {
                linesWidth = linesHeight * getCurrentScaledWidth() / linesWidth;
            } else {
                linesWidth = linesWidth * getCurrentScaledHeight() / linesHeight;
            }

        }

        result.x = linesWidth;
        result.y = resultHeight;
        return result;
    }

    /**
     * The smaller of the width and height ratios makes both dimensions fit while keeping the
     * aspect ratio.
     */
    private void calculateFitScale(float h) {
        if (getIsRotated() && isContinuous) {
            koef = Math.min(h / textHeight, getCurrentScaledWidth() / textWidth);
        } else {
            koef = Math.min(getCurrentScaledWidth() / textWidth, h / textHeight);
        }
    }

    /**
     * Print-space rect inset by borderWidth on each side so the text stays inside the stroke.
     */
    private RectF getDrawingBoundsForPrint() {
        RectF result;
        if (isContinuous) {
            result = getScaledRectWithMarginsRotatedForPrint(dObject.getRotateAngleDegrees());
        } else {
            result = getScaledRotatedRectForPrint(dObject.getRotateAngleDegrees());
        }
        if (hasBorder) {
            result.left += borderWidth;
            result.top += borderWidth;
            result.right -= borderWidth;
            result.bottom -= borderWidth;
        }
        return result;
    }

    /**
     * Screen-space text area: the rotated scaled rect, with margins when continuous, inset by the
     * border.
     */
    public RectF getDrawingBounds() {
        RectF br;
        if (isContinuous) {
            br = getScaledRectWithMarginsRotated(dObject.getRotateAngleDegrees());
        } else {
            br = getScaledRotatedRectF(dObject.getRotateAngleDegrees());
        }

        if (hasBorder) {
            br.left += borderWidth;
            br.top += borderWidth;
            br.right -= borderWidth;
            br.bottom -= borderWidth;
        }
        return br;
    }


    /**
     * Full object rect without the border inset; used for the background fill and the clip.
     */
    RectF getObjectDrawingBounds() {
        return isContinuous ? getScaledRectFWithMargins() : getScaledRectF();
    }

    private void fillTextInfoVertical() {
        lines.clear();
        ArrayList<TextInfo> textInfos = getTextInfos();

        if (textInfos == null) return;
        // one line per character
        int lineNum = 0;
        for (TextInfo textInfo : textInfos) {
            String oneLine = textInfo.getText();
            for (int i = 0; i < oneLine.length(); i++) {
                GTextLine line = new GTextLine();
                lines.add(line);
                line.LineNumber = lineNum;
                lineNum++;
                // text info with a single character
                TextInfo txtInfo = setupTextInfo(textInfo, "" + oneLine.charAt(i));
                line.items.add(txtInfo);
            }
        }
    }

    /**
     * With limit -1, split keeps trailing empty strings, so a trailing newline yields an empty
     * line. The first fragment joins the current line, and text after the last newline continues
     * on that line for the next info: "ab\ncd" then "ef" gives ["ab"] and ["cd", "ef"].
     */
    private void fillGTextInfos() {
        if (isTextVertical) {
            fillTextInfoVertical();
            return;
        }
        lines.clear();
        ArrayList<TextInfo> textInfos = getTextInfos();

        if (textInfos == null) return;

        GTextLine line = new GTextLine();
        lines.add(line);
        line.LineNumber = 0;
        for (TextInfo textInfo : textInfos) {
            String[] paragraphs = textInfo.getText().split("\n", -1);

            if (paragraphs.length > 1) {
                TextInfo txtInfo = setupTextInfo(textInfo, paragraphs[0]);
                line.items.add(txtInfo);

                for (int i = 1; i < paragraphs.length; i++) {
                    // This new text info copy
                    txtInfo = setupTextInfo(textInfo, paragraphs[i]);
                    line = new GTextLine();
                    line.items.add(txtInfo);
                    lines.add(line);
                }

            } else {
                // Infos without a newline are added as they are, not copied.
                line.items.add(textInfo);
            }
        }
    }

    /**
     * Changes the source info's foreground in place, then returns a new info holding only the
     * given fragment, so the source text is left untouched.
     */
    private TextInfo setupTextInfo(TextInfo textInfo, String str) {
        // Unless this is placeholder text, the text info takes the foreground color of the text object.
        if (!textInfo.getForeground().equals(colorWithAlphaForeground) && !dObject.isPlaceholderText) {
            textInfo.setForeground(colorWithAlphaForeground);
        }
        TextInfo txtInfo = new TextInfo();
        txtInfo.setFont(textInfo.getFont());
        txtInfo.setForeground(textInfo.getForeground());
        txtInfo.setText(str);
        return txtInfo;
    }


    /**
     * Both layers are composed on an object-sized bitmap, which is then drawn at the scaled rect's
     * top-left; each intermediate bitmap is recycled once composited.
     */
    private void drawForPrint(Canvas canvas) {
        int fakeWidth = (int) getScaledWidth();
        int fakeHeight = (int) getScaledHeight();
        Bitmap tempBitmap = Bitmap.createBitmap(fakeWidth, fakeHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        Paint txtPaint = new Paint();
        txtPaint.setStyle(Paint.Style.STROKE);

        Bitmap printBitmap;
        Canvas printCanvas;

        // Background and text are drawn on separate bitmaps so each can be dithered on its own.

        printBitmap = Bitmap.createBitmap(fakeWidth, fakeHeight, Bitmap.Config.ARGB_8888);
        printCanvas = new Canvas(printBitmap);

        drawBackgroundForPrint(printCanvas);

        // Filtering is switched on only for a dithered layer and switched off again after each
        // composite.
        if (needDitherBackground()) {
            txtPaint.setFilterBitmap(true);
            PrintWrapper.processImage(printBitmap);
        }

        tempCanvas.drawBitmap(printBitmap, 0, 0, txtPaint);
        printBitmap.recycle();



        txtPaint.setFilterBitmap(false);

        // text only
        printBitmap = Bitmap.createBitmap(fakeWidth, fakeHeight, Bitmap.Config.ARGB_8888);
        printCanvas = new Canvas(printBitmap);

        drawTextForPrint(printCanvas);

        if (needDitherForeground()) {
            txtPaint.setFilterBitmap(true);
            PrintWrapper.processImage(printBitmap);
        }
        tempCanvas.drawBitmap(printBitmap, 0, 0, txtPaint);
        printBitmap.recycle();

        txtPaint.setFilterBitmap(false);

        Rect target = new Rect();
        target.left = getScaledRect().left;
        target.top = getScaledRect().top;
        target.right = target.left + fakeWidth;
        target.bottom = target.top + fakeHeight;
        canvas.drawBitmap(tempBitmap, null, target, txtPaint);
        tempBitmap.recycle();
    }


    /**
     * The rect is moved to the origin because this canvas is an object-sized bitmap; barcodes skip
     * the fill.
     */
    private void drawBackgroundForPrint(Canvas canvas) {
        RectF viewRect = getObjectDrawingBounds();
        int fakeWidth = (int) viewRect.width();
        int fakeHeight = (int) viewRect.height();
        viewRect.left = 0;
        viewRect.top = 0;
        viewRect.right = fakeWidth;
        viewRect.bottom = fakeHeight;

        if (!(this instanceof GBarcode)) {
            canvas.drawRect(viewRect, paintForBackground);
        }

        if (hasBorder) {
            // The stroke is inset by half its width so it lies inside the rect; integer division
            // gives 1 for a width of 3.
            rectBorder.left = viewRect.left + borderWidth / 2;
            rectBorder.right = viewRect.right - borderWidth / 2;
            rectBorder.top = viewRect.top + borderWidth / 2;
            rectBorder.bottom = viewRect.bottom - borderWidth / 2;
            canvas.drawRect(rectBorder, pBorder);
        }
    }

    /**
     * Rotates about the bitmap center, since the print canvas is the object's own size.
     */
    private void drawTextForPrint(Canvas canvas) {
        RectF rect = getDrawingBoundsForPrint();
        if (isReflected) {
            // reflected text: shift down by half of the height
            rect.top += rect.height() / 2;
        }
        canvas.save();
        float rotationPointX = canvas.getWidth() / 2;
        float rotationPointY = canvas.getHeight() / 2;
        canvas.rotate(dObject.getRotateAngleDegrees(), rotationPointX, rotationPointY);

        // Placeholder text is not printed; restore is still called to balance the save above.
        if (isPrintingNow && dObject.isPlaceholderText) {
            canvas.restore();
            return;
        }
        drawLinesForPrint(canvas, rect, true, false);

        if (isReflected) {
            drawLinesForPrint(canvas, rect, true, true);
        }
        canvas.restore();
    }

    /**
     * The background is always drawn; while editing, it stops there, with no border or text. The
     * clip keeps rotated text inside the object.
     */
    private void drawTextInRect(Canvas canvas, boolean rotate) {


        RectF rect = getDrawingBounds();
        RectF br = getObjectDrawingBounds();
        if (isReflected) {
            // reflected text: shift down by half of the height
            rect.top += rect.height() / 2;
        }

        float rotationPointX = getScaledCenterX();
        float rotationPointY = getScaledCenterY();

        if (!(this instanceof GBarcode)) {
            canvas.drawRect(br, paintForBackground);
        }
        if (isEditingNow) {
            return;
        }
        if (hasBorder) {
            rectBorder.left = br.left + borderWidth / 2;
            rectBorder.right = br.right - borderWidth / 2;
            rectBorder.top = br.top + borderWidth / 2;
            rectBorder.bottom = br.bottom - borderWidth / 2;
            canvas.drawRect(rectBorder, pBorder);
        }
        canvas.save();
        canvas.clipRect(br);
        canvas.rotate(dObject.getRotateAngleDegrees(), rotationPointX, rotationPointY);
        if (isPrintingNow && dObject.isPlaceholderText) {
            canvas.restore();
            return;
        }
        drawLines(canvas, rect, rotate, false);

        if (isReflected) {
            drawLines(canvas, rect, rotate, true);
        }
        canvas.restore();
    }


    /**
     * Alignment is recomputed against the print rect, replacing the shifts stored in the lines
     * from the screen bounds.
     */
    private void drawLinesForPrint(Canvas canvas, RectF rect, boolean rotate, boolean reflected) {


        float rotationPointX = canvas.getWidth() / 2;
        float rotationPointY = canvas.getHeight() / 2;


        // This 180-degree turn adds to the caller's rotation; the caller's restore undoes both.
        if (reflected) {
            canvas.rotate(180f, rotationPointX, rotationPointY);
        }

        // Each line's draw returns where the next line starts.
        float top = rect.top;
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).setHorizontalAlignment(dObject.getHorizontalAlignment(), rect, textWidth, koef);
        }
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).setVerticalAlignment(dObject.getVerticalAlignment(), rect.height(), textHeight);
        }

        for (GTextLine oneLine : lines) {
            top = oneLine.draw(canvas, paintForForeground, top, koef, getScale(), rotate);
        }
    }


    /**
     * Uses the alignment the lines received in calculateHorizontalShift and
     * calculateVerticalShift.
     */
    void drawLines(Canvas canvas, RectF rect, boolean rotate, boolean reflected) {
        float rotationPointX = getScaledCenterX();
        float rotationPointY = getScaledCenterY();

        if (reflected) {
            canvas.rotate(180f, rotationPointX, rotationPointY);
        }

        float top = rect.top;

        for (GTextLine oneLine : lines) {
            top = oneLine.draw(canvas, paintForForeground, top, koef, getScale(), rotate);
        }
    }

    /**
     * Plain white, black or fully transparent backgrounds print without dithering.
     */
    private boolean needDitherBackground() {
        return !(background == Color.WHITE || background == Color.BLACK || background == 0);
    }

    private boolean needDitherForeground() {
        return !(foreground == Color.WHITE || foreground == Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isPrintingNow) {
            drawForPrint(canvas);
            return;
        }
        drawTextInRect(canvas, true);
    }

    void calculateHorizontalShift(float k) {
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).setHorizontalAlignment(dObject.getHorizontalAlignment(), getDrawingBounds(), textWidth, k);
        }
    }

    /**
     * Reflected text is aligned within half the height, matching getProposedTextHeight.
     */
    protected void calculateVerticalShift() {
        for (int i = 0; i < lines.size(); i++) {
            RectF drawingBounds = getDrawingBounds();
            lines.get(i).setVerticalAlignment(dObject.getVerticalAlignment(), isReflected ? drawingBounds.height() / 2 : drawingBounds.height(), textHeight);
        }
    }

    /**
     * Content hook for subclasses; this null result leaves lines empty.
     */
    public ArrayList<TextInfo> getTextInfos() {
        return null;
    }
}
