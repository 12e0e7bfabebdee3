/*
 * Shared state and helpers for the on-canvas resize handles of one graphic object. It holds the
 * paints, the colours, the handle half-size, the object and the handle being dragged. Subclasses
 * must call setGObject before any method that reads gObject. They record the grabbed handle in
 * currentPosition, and afterTouchUp resets it to NONE when the gesture ends. setMinSize turns a
 * size into the object's unscaled units.
 */
package com.daltemex.icon.gdata.resizers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GDieCutManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.elements.GBounds;

public class GBaseResizer {

    Paint paintResizer;
    Paint paintTouchControl;

    float thickness = 5;

    float additionalPressArea;

    int activeColor;
    int lockedColor;

    float controlHalfSize = 30;

    GObject<?> gObject;
    RectF resizerRectF;
    GBounds drawingArea;
    Enums.Position currentPosition;
    RectF topCenterRectF;
    RectF rightCenterRectF;
    RectF bottomCenterRectF;
    RectF leftCenterRectF;
    private float minObjectSize;
    float minObjectSizeForHideMiddleControl;

    protected GBaseManager gManager;


    boolean shouldDrawResizeHandlers = true;

    GBaseResizer(GBaseManager gManager) {
        this.gManager = gManager;

        paintResizer = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintResizer.setStyle(Paint.Style.STROKE);

        // Read once here, so later changes in the manager are not picked up by this resizer.
        minObjectSizeForHideMiddleControl = this.gManager.getMinObjectSizeForHideMiddleControl();

        activeColor = GDieCutManager.appColorMain;
        lockedColor = Color.LTGRAY;

        paintTouchControl = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTouchControl.setStyle(Paint.Style.STROKE);
        paintTouchControl.setStrokeWidth(thickness);
        // Setting FILL replaces the STROKE style set two lines up, so touch controls are drawn
        // filled.
        paintTouchControl.setStyle(Paint.Style.FILL);
    }

    /**
     * Descales the point and clamps it to the drawing area.
     */
    PointF descaledAndCheckBounds(PointF point) {
        PointF converted = gObject.descaled(point);

        // Each coordinate is clamped on its own, so a point left of and above the area becomes its
        // top-left corner. For example, with left 0 and top 0, the point (-5, -8) becomes (0, 0).
        if (drawingArea.getLeft() > converted.x)
            converted.x = drawingArea.getLeft();
        if (drawingArea.getTop() > converted.y)
            converted.y = drawingArea.getTop();
        if (drawingArea.getRight() < converted.x)
            converted.x = drawingArea.getRight();
        if (drawingArea.getBottom() < converted.y)
            converted.y = drawingArea.getBottom();

        return converted;
    }

    /**
     * draw resize handlers or not
     */
    public void setShouldDrawResizeHandlers(boolean shouldDrawResizeHandlers) {
        this.shouldDrawResizeHandlers = shouldDrawResizeHandlers;
    }

    public void setMinSize(float minSize) {
        float scale = gManager.getScale();
        float scaleRatio = (scale / Catalog.getOneToOneScale());
        // The scale cancels out, leaving minSize divided by the one-to-one scale. For example,
        // minSize 40 with a one-to-one scale of 2 gives 20, whatever the current zoom.
        this.minObjectSize = (minSize / scale) * scaleRatio;
    }

    public float getMinObjectSize() {
        return minObjectSize;
    }

    RectF getTouchControl(float x, float y) {
        // Builds a square of side 2*controlHalfSize centred on (x, y). With the default 30, (100,
        // 100) gives (70, 70, 130, 130).
        return new RectF(x - controlHalfSize, y - controlHalfSize, x + controlHalfSize, y + controlHalfSize);
    }

    public void setGObject(GObject<?> gObject) {
        this.gObject = gObject;
    }


    public void afterTouchUp() {
        // NONE sends a later resizeObject call in a subclass to the switch's default branch.
        currentPosition = Enums.Position.NONE;
    }


}
