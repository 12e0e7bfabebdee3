/*
 * Plain linear layout, so children get no radio exclusivity, that gives every direct XML child the
 * segment_button_middle background.
 */
package com.daltemex.icon.uicontrollers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.daltemex.icon.R;

public class SegmentControlLinear extends LinearLayout {

    public SegmentControlLinear(Context context) {
        super(context);
    }

    public SegmentControlLinear(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyTemplate();
    }

    private void applyTemplate() {
        final int childCount = super.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View v = super.getChildAt(i);
            v.setBackgroundResource(R.drawable.segment_button_middle);
        }
    }
}
