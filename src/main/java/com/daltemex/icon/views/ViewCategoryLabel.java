/*
 * Draws a label's outline as a white filled rounded rectangle sized from a LabelInfo given in
 * millimetres. setLabelInfo stores the info and calls prepare, which turns the millimetre strings
 * into pixels with the display metrics, multiplies them by the scale, and builds the shape and
 * paint. onMeasure runs prepare again, so setScale and setPanelWidth take effect at the next
 * measure, and it reports the computed size within the parent's limits. onDraw paints the shape
 * only when a LabelInfo is set.
 */
package com.daltemex.icon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.daltemex.icon.data.labels.catalog.LabelInfo;

public class ViewCategoryLabel extends View
{
    //region Private class members

    private static final CharSequence INFINITY = "\u221e";
    /**
     * radius, width and height hold millimetres right after parsing and are then overwritten with
     * scaled pixels, which onMeasure and the shape use.
     */
    float[] outerRadii = null;
    float radius = 0;
    float width = 0;
    float height = 0;

    float pixelWidth = 0;
    float pixelHeight = 0;
    float pixelRadius = 0;

    float scale = 1;
    /**
     * Width in pixels, used for a label whose width text contains the infinity sign.
     */
    float panelWidth = 0;

    //endregion

    //region Instance members

    private Context context;
    private LabelInfo labelInfo;

    private RoundRectShape rectangle;
    private Paint rectanglePaint;

    //endregion

    //region Constructors

    public ViewCategoryLabel(Context context)
    {
        super(context);
        this.context = context;
    }

    public ViewCategoryLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public ViewCategoryLabel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    //endregion

    //region Instance members

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public void setPanelWidth(float width)
    {
        this.panelWidth = width;
    }

    private void prepare()
    {
        if(this.labelInfo != null)
        {
            // The strings must parse as floats, or Float.valueOf throws NumberFormatException.
            // Millimetres convert by the screen's horizontal density, so 10 mm at 160 dpi is 10 ×
            // 160 / 25.4 ≈ 63 px.
            radius = Float.valueOf(this.labelInfo.getCornerRadiusMM());
            pixelRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, radius, context.getResources().getDisplayMetrics());

            if(!this.labelInfo.getUserFriendlyWidthMM().contains(INFINITY))
            {
                width = Float.valueOf(this.labelInfo.getUserFriendlyWidthMM());
                pixelWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, width, context.getResources().getDisplayMetrics());
            }
            else
            {
                // panelWidth is already in pixels, so it skips conversion but is still multiplied
                // by scale below.
                pixelWidth = panelWidth;
            }

            height = Float.valueOf(this.labelInfo.getUserFriendlyHeightMM());
            pixelHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, height, context.getResources().getDisplayMetrics());

            // With scale 0.5, the 63 px width becomes 31.5, which onMeasure truncates to 31.
            radius = pixelRadius * scale;
            width = pixelWidth * scale;
            height = pixelHeight * scale;

            this.outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            this.rectangle = new RoundRectShape(this.outerRadii, null, null);
            // The shape keeps this size even when onMeasure reports a different one.
            this.rectangle.resize(this.width, this.height);

            this.rectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.rectanglePaint.setStyle(Paint.Style.FILL);
            this.rectanglePaint.setColor(Color.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(labelInfo != null)
        {
            this.rectangle.draw(canvas, this.rectanglePaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (this.labelInfo != null)
        {
            prepare();

            int widthValue = (int) this.width;
            int heightValue = (int) this.height;

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // EXACTLY takes the parent's size, AT_MOST clamps the computed size (120 against a
            // limit of 100 gives 100), and UNSPECIFIED keeps the computed size.
            if (widthMode == MeasureSpec.EXACTLY)
            {
                widthValue = widthSize;
            }
            else if (widthMode == MeasureSpec.AT_MOST)
            {
                widthValue = Math.min(widthValue, widthSize);
            }

            if (heightMode == MeasureSpec.EXACTLY)
            {
                heightValue = heightSize;
            }
            else if (heightMode == MeasureSpec.AT_MOST)
            {
                heightValue = Math.min(heightValue, heightSize);
            }

            setMeasuredDimension(widthValue, heightValue);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setLabelInfo(LabelInfo labelInfo)
    {
        this.labelInfo = labelInfo;

        prepare();

        // A changed size needs a new layout; the redraw follows it.
        requestLayout();
        invalidate();
    }

    //endregion
}
