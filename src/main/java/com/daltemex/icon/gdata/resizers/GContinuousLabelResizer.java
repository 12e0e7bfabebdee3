package com.daltemex.icon.gdata.resizers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.daltemex.icon.gdata.GBaseManager;

/**
 * The length handle of continuous and custom-size labels: scissors on the cut edge, which is the
 * right edge in landscape and the bottom edge in portrait, in the middle of that edge. Dragging it
 * changes the label length (the manager's changeContinuousLabelWidth). Coordinates are the
 * manager's scaled label coordinates, with the label paper starting at 0,0.
 */
public class GContinuousLabelResizer extends GBaseResizer {

    private Bitmap scissorsBitmap;
    private final Paint paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GContinuousLabelResizer(GBaseManager gManager) {
        super(gManager);
    }

    /**
     * The picture drawn on the cut edge, already turned for portrait labels.
     */
    public void setScissorsBitmap(Bitmap scissorsBitmap) {
        this.scissorsBitmap = scissorsBitmap;
    }

    private PointF getHandleCenter() {
        float width = gManager.getLabelWidth();
        float height = gManager.getLabelHeight();
        return gManager.getIsPortrait() ? new PointF(width / 2, height) : new PointF(width, height / 2);
    }

    /**
     * The touch square around the handle, grown to cover the scissors picture.
     */
    private RectF getHandleRect(PointF center) {
        RectF rect = getTouchControl(center.x, center.y);
        if (scissorsBitmap != null) {
            float halfWidth = scissorsBitmap.getWidth() / 2f;
            float halfHeight = scissorsBitmap.getHeight() / 2f;
            rect.union(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);
        }
        return rect;
    }

    public void draw(Canvas canvas) {
        PointF center = getHandleCenter();
        if (scissorsBitmap != null) {
            canvas.drawBitmap(scissorsBitmap, center.x - scissorsBitmap.getWidth() / 2f,
                    center.y - scissorsBitmap.getHeight() / 2f, paintBitmap);
        } else {
            paintTouchControl.setColor(activeColor);
            canvas.drawCircle(center.x, center.y, controlHalfSize / 2, paintTouchControl);
        }
    }

    public boolean isPressedOnResizer(float x, float y) {
        return getHandleRect(getHandleCenter()).contains(x, y);
    }
}
