/*
 * Lets the user drag the four edge midpoints of an object's margin rectangle in a continuous
 * layout, and stores the moved margin back in the object's data. It reuses the parent's hit
 * testing and drawing but builds handles from the margin rectangle. Margins are clamped to the
 * object's own bounds, and the continuous manager is asked to relayout after every drag step.
 */
package com.daltemex.icon.gdata.resizers;

import android.graphics.PointF;

import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.elements.GBounds;

public class GMarginsResizer extends GDieCutResizer {

    /**
     * The manager given to the constructor must be a GContinuousManager, or the cast below throws
     * ClassCastException.
     */
    private GContinuousManager gContinuousManager;

    public GMarginsResizer(GBaseManager gManager) {
        super(gManager);
        gContinuousManager = (GContinuousManager) gManager;
    }

    @Override
    public void setGObject(GObject<?> gObject) {
        super.setGObject(gObject);
        if(gObject == null) {
            return;
        }
        // Margins are clamped within the object's own bounds instead of the manager's drawing area
        // that the parent set.
        drawingArea = this.gObject.getBounds();
        setupTouchControls();
    }

    /**
     * Only middle handles are built here. The corner fields are assigned only by the parent's
     * version, which this override replaces, so they stay null and hit tests skip them.
     */
    @Override
    public void setupTouchControls() {
        if(gObject == null) {
            return;
        }
        resizerRectF = gObject.getScaledRectFWithMargins();

        topCenterRectF = getTouchControl(resizerRectF.centerX(), resizerRectF.top);
        bottomCenterRectF = getTouchControl(resizerRectF.centerX(), resizerRectF.bottom);
        leftCenterRectF = getTouchControl(resizerRectF.left, resizerRectF.centerY());
        rightCenterRectF = getTouchControl(resizerRectF.right, resizerRectF.centerY());
    }

    @Override
    public void resetResizerMode() {
        resizerMode = (gObject.isProportional()) ? Enums.ResizerMode.Proportional : Enums.ResizerMode.None;
    }

    /**
     * The resize mode is not consulted: every drag goes through the margin-specific free resize
     * below.
     */
    @Override
    public void resizeObject(PointF p, float translateX, float translateY) {
        if(gObject == null) {
            return;
        }
        p = gManager.convertPointToLabel(p);

        if(currentPosition == null) {
            return;
        }
        PointF correctPoint = descaledAndCheckBounds(p);
        GBounds bounds = gObject.getMarginsBounds();

        float dX1 = correctPoint.x - bounds.left;
        float dY1 = correctPoint.y - bounds.top;
        float dY2 = correctPoint.y - bounds.getBottom();

        // The pointer coordinates are passed as y then x, matching this class's own parameter
        // order.
        processNoneResize(bounds, dX1, dY1, correctPoint.y, correctPoint.x, dY2);
    }

    private void processProportionalResize(GBounds bounds) {
        //do nothing
    }

    /**
     * Only the middle handles change a margin, one side at a time. RIGHT_CENTER needs the pointer
     * more than the minimum size right of the left margin, and BOTTOM_CENTER needs the new height
     * to stay above that minimum.
     */
    private void processNoneResize(GBounds bounds, float dX1, float dY1, float y, float x, float dY2) {
        boolean processWidth = (bounds.width - dX1 > getMinObjectSize());
        boolean processHeight = (bounds.height - dY1 > getMinObjectSize());

        ChangeMargin changeMargin = ChangeMargin.Unknown;

        switch (currentPosition) {
            case NONE:
                break;
            case COMMON:
                break;
            case LEFT_TOP:
                //ignored
                break;
            case TOP_CENTER:
                if (processHeight) {
                    changeMargin = ChangeMargin.Top;
                    bounds.setTop(y);
                    bounds.setHeight(bounds.height - dY1);
                }
                break;
            case RIGHT_TOP:
                //ignored
                break;
            case LEFT_CENTER:
                if (processWidth) {
                    changeMargin = ChangeMargin.Left;
                    bounds.setLeft(x);
                    bounds.setWidth(bounds.width - dX1);
                }
                break;
            case RIGHT_CENTER:
                if (dX1 > getMinObjectSize()) {
                    changeMargin = ChangeMargin.Right;
                    bounds.setRight(x);
                }
                break;
            case LEFT_BOTTOM:
                //ignored
                break;
            case BOTTOM_CENTER:
                if (bounds.height + dY2 > getMinObjectSize()) {
                    changeMargin = ChangeMargin.Bottom;
                    bounds.setHeight(bounds.height + dY2);
                }
                break;
            case RIGHT_BOTTOM:
                //ignored
                break;
        }

        checkDrawableBounds(bounds);

        BaseData data = (BaseData) gObject.getDObject();

        // Only the field for the dragged side is written, so clamping changes on other sides are
        // not stored.
        switch (changeMargin) {
            case Left:
                data.setMarginLeft(bounds.left);
                break;
            case Top:
                data.setMarginTop(bounds.top);
                break;
            case Right:
                data.setMarginWidth(bounds.width);
                break;
            case Bottom:
                data.setMarginHeight(bounds.height);
                break;
        }

        // The layout is refreshed after every call, even when no margin changed.
        gContinuousManager.updateContinuousLayout();
    }

    private enum ChangeMargin {
        Left,
        Top,
        Right,
        Bottom,
        Unknown
    }
}
