/*
 * Radio group that, once its XML children are inflated, gives every direct child the
 * segment_button_merge_middle background.
 */
package com.daltemex.icon.uicontrollers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.daltemex.icon.R;

public class SegmentControlMerge extends RadioGroup {

    public SegmentControlMerge(Context context) {
        super(context);
    }

    public SegmentControlMerge(Context context, AttributeSet attributeSet) {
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
            v.setBackgroundResource(R.drawable.segment_button_merge_middle);
        }
    }
}
