/*
 * Shows a label without editing it. setReadonlyTemplate picks a drawing manager from the label's
 * type, and onDraw hands the canvas to that manager. When the manager marks the label as
 * read-only, the view measures itself to the label's size.
 */
package com.daltemex.icon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GDieCutManager;

public class ViewLabelReadOnly extends ViewGroup {

    protected Context context;

    protected boolean shouldDraw = true;
    protected GBaseManager gManager;
    
    public boolean keyboardRequested = false;

    public ViewLabelReadOnly(Context context) {
        super(context);
        internalInit(context);
    }

    public ViewLabelReadOnly(Context context, AttributeSet attrs) {
        super(context, attrs);
        internalInit(context);
    }

    public ViewLabelReadOnly(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        internalInit(context);
    }

    protected void internalInit(Context context) {
        this.context = context;

        // ViewGroup skips onDraw by default, and clearing this flag makes the label draw.
        setWillNotDraw(false);
    }

    public GBaseManager getGManager() {
        return gManager;
    }

    public void setReadonlyTemplate(Label label, float zoomFactor) {
        // Die-cut and custom-size labels share the die-cut manager. Any other type leaves the
        // previous manager, or null, in place.
        switch (label.getBaseLabel().labelType) {
            case Continuous:
                gManager = new GContinuousManager(label, zoomFactor);
                break;
            case DieCut:
                gManager = new GDieCutManager(label, zoomFactor);
                break;
            case CustomSize:
                gManager = new GDieCutManager(label, zoomFactor);
                break;
            default:
                break;

        }

        // Asks for a new layout pass because the label size used by onMeasure may have changed.
        invalidate();
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (gManager != null) {
            gManager.draw(canvas);
        }
        super.onDraw(canvas);
    }
    
    protected void keyboardDidAppeared() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Uses the label's own size only for read-only labels. In every other case the measure
        // specs decide.
        if (gManager != null && gManager.getIsReadOnlyLabel() == true) {
            setMeasuredDimension((int) gManager.getLabelWidth(), (int) gManager.getLabelHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
