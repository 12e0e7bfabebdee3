/*
 * Draws a preview of a continuous border style chosen by the view's tag: a horizontal line, solid
 * or dashed, or the text "None". The tag string, set in layout XML or through setTagValue, is
 * parsed by setupBorderStyle into a style, a width and a dash effect on the shared Paint, and
 * onDraw then uses them. The setters replace style and width directly and do not redraw.
 */
package com.daltemex.icon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daltemex.icon.data.commons.Enums;

public class ContinuousBorderView extends View
{
    private Enums.ContinuousBorderStyle borderStyle = Enums.ContinuousBorderStyle.None;
    private float borderWidth = 0.0f;
    private Paint paintBorder = new Paint();

    //region Constructors

    public ContinuousBorderView(Context context)
    {
        super(context);
        internalInit();
    }

    public ContinuousBorderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        internalInit();
    }

    public ContinuousBorderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        internalInit();
    }

    //endregion

    //region Instance members

    public void setTagValue(String value)
    {
        setTag(value);
        setupBorderStyle();
        invalidate();
    }

    private void internalInit()
    {
        paintBorder.setStyle(Paint.Style.FILL);
        paintBorder.setColor(Color.BLACK);

        // In the layout editor the tag is not parsed, and a view made in code has no tag until
        // setTagValue, so the style stays None and the view shows the "None" text.
        if (isInEditMode() || getTag() == null)
            return;

        setupBorderStyle();
    }

    private void setupBorderStyle()
    {
        // The tag must be a numeric string, or Integer.valueOf throws NumberFormatException; a tag
        // that is not a String fails the cast.
        int tag = Integer.valueOf((String)getTag());

        // Cleared before the switch so that a solid case does not keep a dash effect from an
        // earlier tag; a tag outside 1 to 5 keeps the old style and width but drops the dash.
        paintBorder.setPathEffect(null);

        switch (tag)
        {
            case 1:
                borderStyle = Enums.ContinuousBorderStyle.Line;
                borderWidth = 1.0f;
                break;

            case 2:
                borderStyle = Enums.ContinuousBorderStyle.Line;
                borderWidth = 2.0f;
                break;

            case 3:
                borderStyle = Enums.ContinuousBorderStyle.Line;
                borderWidth = 3.0f;
                break;

            // The dashed cases leave borderWidth as it was, which is 0 unless a solid case ran
            // earlier; the dashes are 3 px on, 2 off here and 12 on, 4 off below.
            case 4:
                borderStyle = Enums.ContinuousBorderStyle.SmallDashedLine;
                paintBorder.setPathEffect(new DashPathEffect(new float[]{3.0f, 2.0f}, 0.0f));
                break;

            case 5:
                borderStyle = Enums.ContinuousBorderStyle.DashedLine;
                paintBorder.setPathEffect(new DashPathEffect(new float[]{12.0f, 4.0f}, 0.0f));
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (borderStyle != Enums.ContinuousBorderStyle.None)
        {
            paintBorder.setStrokeWidth(borderWidth);

            // Integer division centres the line, so a height of 15 puts it at y 7, running from x
            // 20 to the right edge.
            canvas.drawLine(20, this.getHeight() / 2, this.getWidth(), this.getHeight() / 2, paintBorder);
        }
        else
        {
            canvas.drawText("None", 10, this.getHeight(), paintBorder);
        }
    }

    public Enums.ContinuousBorderStyle getBorderStyle()
    {
        return borderStyle;
    }

    public void setBorderStyle(Enums.ContinuousBorderStyle borderStyle)
    {
        this.borderStyle = borderStyle;
    }

    public float getBorderWidth()
    {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth)
    {
        this.borderWidth = borderWidth;
    }

    //endregion
}
