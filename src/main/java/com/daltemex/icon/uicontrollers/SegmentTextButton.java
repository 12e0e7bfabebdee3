package com.daltemex.icon.uicontrollers;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A segment that shows only its text and toggles on each click, independently of its neighbours
 * (bold, italic, underline). Like SegmentImageButton it hides the standard mark; checked shows
 * white text, so the checked state reads on the segment background.
 */
public class SegmentTextButton extends AppCompatCheckBox {

    public SegmentTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(android.R.color.transparent);
        setGravity(Gravity.CENTER);
        updateTextColor();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateTextColor();
    }

    private void updateTextColor() {
        setTextColor(isChecked() ? Color.WHITE : Color.BLACK);
    }
}
