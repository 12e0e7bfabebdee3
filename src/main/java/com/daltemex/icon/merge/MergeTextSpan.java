/*
 * Draws a run of text over a filled rounded rectangle, as a span inside Android text. getSize
 * reports the run's width so layout reserves room for it. draw paints the background across that
 * width and then the text on top.
 */
package com.daltemex.icon.merge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class MergeTextSpan extends ReplacementSpan
{
    private int backgroundColor = 0, textColor = 0;
    private RectF rectBounds;

    public MergeTextSpan() {
        super();
        rectBounds = new RectF();
        backgroundColor = Color.parseColor("#C7D7F1");
        textColor = Color.BLACK;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width is rounded to the nearest pixel; fm is left untouched, so the span keeps the
        // line's normal height.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
        Paint paint) {
        // The rectangle fills the whole line box from top to bottom, while the text sits on
        // baseline y; corners use a radius of 10.
        rectBounds.left = x;
        rectBounds.top = top;
        rectBounds.right = x + measureText(paint, text, start, end);
        rectBounds.bottom = bottom;

        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rectBounds, 10, 10, paint);
        // The shared paint still holds the text color after draw returns.
        paint.setColor(textColor);

        canvas.drawText(text, start, end, x, y, paint);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

}
