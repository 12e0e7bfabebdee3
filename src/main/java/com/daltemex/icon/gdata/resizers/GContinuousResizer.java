/*
 * Draws a dashed outline around an object in a continuous layout, with two drag handles. Each
 * handle is a line ending in a ringed dot: at the top-left and bottom-right corners, pointing
 * sideways in portrait and vertically otherwise. setGObject and draw rebuild the enlarged touch
 * rectangles from the object's scaled rectangle. isPointerOnResizer hit-tests those rectangles and
 * records which edge was grabbed. resizeObject then changes that edge of the object's bounds,
 * subject to the continuous manager's size checks, and lays the content out again.
 */
package com.daltemex.icon.gdata.resizers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.elements.GBounds;
import com.daltemex.icon.util.Utility;

public class GContinuousResizer extends GBaseResizer {

    private int outerRadius = 13;
    private int touchRadius = 8;

    private int handlerLineHeight = 50;
    /**
     * This is computed from the raw values 8 and 50, so it starts at 58. The constructor converts
     * that sum to DPI as a whole rather than adding the converted parts.
     */
    private int handlerAllHeight = touchRadius + handlerLineHeight;

    private Paint paintOuterRadius = new Paint();

    private boolean showResizeHandlers = true;

    private RectF rectLeftTopMover;
    private RectF rectRightBottomMover;

    private GContinuousManager gContinuousManager;

    public GContinuousResizer(GBaseManager manager, Context context) {
        super(manager);

        // The manager passed in must be a GContinuousManager, or this cast throws
        // ClassCastException.
        gContinuousManager = (GContinuousManager) manager;

        handlerLineHeight = Utility.getDPIValueFromInt(handlerLineHeight, context);
        handlerAllHeight = Utility.getDPIValueFromInt(handlerAllHeight, context);

        outerRadius = Utility.getDPIValueFromInt(outerRadius, context);
        touchRadius = Utility.getDPIValueFromInt(touchRadius, context);

        // The outline is dashed, 12 units drawn and 4 skipped.
        paintResizer.setPathEffect(new DashPathEffect(new float[]{12, 4}, 0));

        paintOuterRadius.setColor(Color.WHITE);
        paintTouchControl.setStrokeWidth(thickness / 2);
        paintTouchControl.setStyle(Paint.Style.FILL);

        Paint paint2 = new Paint();
        paint2.setColor(activeColor);
        paint2.setStrokeWidth(2);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setPathEffect(new DashPathEffect(new float[]{12, 4}, 0));
    }

    @Override
    public void setGObject(GObject<?> gObject) {
        super.setGObject(gObject);
        // Building the touch rectangles here lets hit tests work before the first draw.
        setupTouchControls();
    }

    public boolean canDraw() {
        return gObject != null;
    }

    public void resetHandlerVisibility(boolean showhandler) {
        showResizeHandlers = showhandler;
    }

    /**
     * Callers check canDraw first, because with no object the call to getScaledRectF below fails.
     */
    public void draw(Canvas canvas) {
        if (!showResizeHandlers)
            return;

        resizerRectF = gObject.getScaledRectF();
        float l = resizerRectF.left;
        float r = resizerRectF.right;
        float t = resizerRectF.top;
        float b = resizerRectF.bottom;

        // Rebuilt on every frame so the hit areas follow the object as it moves or is resized.
        setupTouchControls();

        if (gManager.isLock()) {
            paintTouchControl.setColor(lockedColor);
            paintResizer.setColor(lockedColor);
        } else {
            paintTouchControl.setColor(activeColor);
            paintResizer.setColor(activeColor);
        }

        canvas.drawRect(resizerRectF, paintResizer);

        if (gManager.getIsPortrait()) {
            canvas.drawLine(l - handlerLineHeight, t, l, t, paintTouchControl);
            canvas.drawLine(r, b, r + handlerLineHeight, b, paintTouchControl);

            // The white outer circle is drawn first, so the smaller coloured dot sits on it and
            // looks like a ring.
            canvas.drawCircle(l - handlerAllHeight, t, outerRadius, paintOuterRadius);
            canvas.drawCircle(l - handlerAllHeight, t, touchRadius, paintTouchControl);
            canvas.drawCircle(r + handlerAllHeight, b, outerRadius, paintOuterRadius);
            canvas.drawCircle(r + handlerAllHeight, b, touchRadius, paintTouchControl);
        } else {
            canvas.drawLine(l, t, l, t - handlerLineHeight, paintTouchControl);
            canvas.drawLine(r, b, r, b + handlerLineHeight, paintTouchControl);

            canvas.drawCircle(l, t - handlerAllHeight, outerRadius, paintOuterRadius);
            canvas.drawCircle(l, t - handlerAllHeight, touchRadius, paintTouchControl);
            canvas.drawCircle(r, b + handlerAllHeight, outerRadius, paintOuterRadius);
            canvas.drawCircle(r, b + handlerAllHeight, touchRadius, paintTouchControl);
        }
    }

    private RectF setupAdditinalArea(RectF touchControl) {
        // Grows the rectangle in place on all four sides. A 60-unit square with
        // additionalPressArea 15 becomes 90 units across.
        touchControl.left -= additionalPressArea;
        touchControl.top -= additionalPressArea;
        touchControl.right += additionalPressArea;
        touchControl.bottom += additionalPressArea;
        return touchControl;
    }

    private void setupTouchControls() {
        if (gObject == null)
            return;

        resizerRectF = gObject.getScaledRectF();

        float l = resizerRectF.left;
        float r = resizerRectF.right;
        float t = resizerRectF.top;
        float b = resizerRectF.bottom;

        if (gManager.getIsPortrait()) {
            // The centres are handlerAllHeight away from the corner, matching the circle centres
            // that draw uses.
            rectLeftTopMover = setupAdditinalArea(getTouchControl(l - handlerAllHeight, t));
            rectRightBottomMover = setupAdditinalArea(getTouchControl(r + handlerAllHeight, b));
        } else {
            rectLeftTopMover = setupAdditinalArea(getTouchControl(l, t - handlerAllHeight));
            rectRightBottomMover = setupAdditinalArea(getTouchControl(r, b + handlerAllHeight));
        }
    }


    public boolean isPointerOnResizer(PointF point) {
        // The point is converted to label coordinates before it is compared with the scaled touch
        // rectangles.
        PointF p = gManager.convertPointToLabel(point);

        // The top-left handle is tested first, so when the two areas overlap on a small object,
        // that handle wins.
        if (checkPressedArea(rectLeftTopMover, p)) {
            if (gManager.getIsPortrait()) {
                currentPosition = Enums.Position.TOP_CENTER;
            } else {
                currentPosition = Enums.Position.LEFT_CENTER;
            }
            return true;
        } else if (checkPressedArea(rectRightBottomMover, p)) {
            if (gManager.getIsPortrait()) {
                currentPosition = Enums.Position.BOTTOM_CENTER;
            } else {
                currentPosition = Enums.Position.RIGHT_CENTER;
            }
            return true;
        }

        return false;
    }

    public void setControlSize(float newSize) {
        // The margin is three times the control size, so a size of 5 adds 15 on every side of each
        // touch area.
        additionalPressArea = 3 * newSize;
    }


    private boolean checkPressedArea(RectF rect, PointF point) {
        if (rect == null || point == null)
            return false;

        return rect.contains(point.x, point.y);
    }


    /**
     * The left and top edges take their new size from the passed differences. The right and bottom
     * edges move straight to the unscaled pointer position.
     */
    public void resizeObject(PointF point, float widthDiff, float heightDiff) {
        if (gObject == null)
            return;

        PointF p = gManager.convertPointToLabel(point);

        // This returns when isPointerOnResizer has not recorded a handle.
        if (currentPosition == null)
            return;

        PointF descaledP = gObject.descaled(p);
        GBounds bounds = gObject.getBounds();
        float minSize = getMinObjectSize();

        switch (currentPosition) {
            case LEFT_CENTER:

                // For example, width 200 with widthDiff 30 gives 170. In auto-label mode the left
                // edge also jumps to the pointer; otherwise only the width changes.
                float newSize = bounds.width - widthDiff;

                if (gContinuousManager.isAutoLabel()) {
                    if (gContinuousManager.canResizeGObjectWidth(gObject, newSize, minSize)) {
                        bounds.setLeft(descaledP.x);
                        bounds.setWidth(newSize);
                    }
                } else {
                    if (gContinuousManager.canResizeGObjectWidth(gObject, newSize, minSize)) {
                        bounds.setWidth(newSize);
                        gContinuousManager.validateWidthHeightOnResize(gObject);
                    }
                }
                break;

            case RIGHT_CENTER:
                if (gContinuousManager.canResizeGObjectWidth(gObject, descaledP.x, minSize)) {
                    bounds.setRight(descaledP.x);
                    gContinuousManager.validateWidthHeightOnResize(gObject);
                }
                break;

            case BOTTOM_CENTER:
                if (gContinuousManager.canResizeGObjectHeight(gObject, descaledP.y, minSize)) {
                    bounds.setBottom(descaledP.y);
                    gContinuousManager.validateWidthHeightOnResize(gObject);
                }
                break;

            case TOP_CENTER:

                // This reuses the newSize variable declared in the LEFT_CENTER case, since the
                // switch cases share one scope.
                newSize = bounds.height - heightDiff;

                if (gContinuousManager.isAutoLabel()) {
                    if (gContinuousManager.canResizeGObjectHeight(gObject, newSize, minSize)) {
                        bounds.setTop(descaledP.y);
                        bounds.setHeight(newSize);
                        gContinuousManager.validateWidthHeightOnResize(gObject);
                    }
                } else {
                    if (gContinuousManager.canResizeGObjectHeight(gObject, newSize, minSize)) {
                        bounds.setHeight(newSize);
                        gContinuousManager.validateWidthHeightOnResize(gObject);
                    }
                }
                break;

            default:
                break;
        }

        ((BaseData) gObject.getDObject()).setIsAuto(false);

        // Lays out, re-validates the object's size against that layout, then lays out again so the
        // result reflects the validated size.
        gContinuousManager.updateContinuousLayout();
        gContinuousManager.validateWidthHeightOnResize(gObject);
        gContinuousManager.updateContinuousLayout();

    }

}
