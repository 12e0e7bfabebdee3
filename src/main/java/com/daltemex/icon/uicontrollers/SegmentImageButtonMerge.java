/*
 * Same image radio button as SegmentImageButton, except for the image tint: the checked image is
 * drawn untinted and the unchecked image is tinted light grey. The background is greyed when the
 * button is disabled, and the image is scaled down to fit and centered.
 */
package com.daltemex.icon.uicontrollers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.daltemex.icon.R;

public class SegmentImageButtonMerge extends AppCompatRadioButton {

    private Drawable image;

    public SegmentImageButtonMerge(Context context) {
        // This constructor skips init, so image stays null and onDraw adds nothing to the default
        // drawing.
        super(context);
    }

    public SegmentImageButtonMerge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);
        // Index 0 is the first entry of the CompoundButton styleable array; if that attribute is
        // absent, image is null.
        image = attributes.getDrawable(0);
        setButtonDrawable(android.R.color.transparent);
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (image != null) {
            image.setState(getDrawableState());

            if (isEnabled()) {
                getBackground().setColorFilter(null);
            } else {
                getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            }

            // Unlike SegmentImageButton, the unchecked state is the one that gets the light grey
            // tint.
            if (isChecked()) {
                image.setColorFilter(null);
            } else {
                image.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            }

            final int actualHeight = image.getIntrinsicHeight();
            final int actualWidth = image.getIntrinsicWidth();
            final int width = getWidth();
            final int height = getHeight();
            float scaledWidth;
            float scaledHeight;

            final float scale;
            // For example, a 48 by 96 image in a 120 by 60 button gives scales of 2.5 and 0.625,
            // so it is drawn at 30 by 60.
            if (actualWidth > width || actualHeight > height) {
                final float scaleWidth = width / (float) actualWidth;
                final float scaleHeight = height / (float) actualHeight;
                scale = Math.min(scaleWidth, scaleHeight);
            } else scale = 1.0f;

            //The variable scale is now a uniform factor for scaling both height and width
            scaledWidth = scale * actualWidth;
            // With the example above, x is (int)(0.5 + 45), which is 45, and y is 0, so the bounds
            // are 45, 0, 75, 60.
            final int x = (int) (0.5f + (width - scaledWidth) * 0.5f);

            scaledHeight = scale * actualHeight;
            final int y = (int) (0.5f + (height - scaledHeight) * 0.5f);

            image.setBounds(x, y, (int) (x + scaledWidth), (int) (y + scaledHeight));
            image.draw(canvas);
        }
    }
}
