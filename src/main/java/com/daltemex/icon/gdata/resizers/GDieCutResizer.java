/*
 * Draws the selection frame and its square handles around the selected graphic object, and turns
 * handle drags into new bounds. setGObject picks the object and its resize mode,
 * setupTouchControls rebuilds the handle rectangles from the object's scaled rectangle,
 * checkPressedControlId records in currentPosition which handle a touch hit, and resizeObject then
 * applies each drag step to that handle. Free resizing moves the dragged edges to the pointer,
 * while proportional resizing grows or shrinks by the dominant drag component and keeps the image
 * aspect ratio. In both modes the result is clamped to the drawing area and copied into the
 * object's data model.
 */
package com.daltemex.icon.gdata.resizers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.elements.GBounds;
import com.daltemex.icon.gdata.objects.GImage;

public class GDieCutResizer extends GBaseResizer {
    /**
     * Set by setGObject for objects whose class simple name is GLine; resizeObject then forces the
     * line back to zero thickness.
     */
    private boolean isGLine;
    /**
     * True when the line had zero height at selection, so its height rather than its width is held
     * at zero.
     */
    private boolean isHorisontalLine;

    public GDieCutResizer(GBaseManager gManager) {
        super(gManager);
    }

    /**
     * Corner handle rectangles in scaled label coordinates; they are refreshed only outside
     * continuous mode, and checkPressedControlId skips any that are still null.
     */
    protected RectF leftTopRectF, leftBottomRectF, rightTopRectF, rightBottomRectF;

    /**
     * Chooses between proportional and free resizing in resizeObject; set from the object's
     * proportional flag on selection and by resetResizerMode.
     */
    protected Enums.ResizerMode resizerMode = Enums.ResizerMode.None;

    @Override
    public void setGObject(GObject<?> gObject) {
        super.setGObject(gObject);
        if(gObject == null) {
            return;
        }
        // The drawing area is taken from the manager on each selection, replacing any value given
        // earlier through setDrawingArea.
        drawingArea = gManager.getDrawingArea();
        setupTouchControls();

        // Lines are detected by simple class name; a line with zero height counts as horizontal,
        // and any other line as vertical.
        if(gObject.getClass().getSimpleName().equals("GLine")) {
            isGLine = true;
            isHorisontalLine = gObject.getBounds().height == 0;
        }
        else {
            isGLine = false;
        }

        resizerMode = (gObject.isProportional()) ? Enums.ResizerMode.Proportional : Enums.ResizerMode.None;
    }

    public void resetResizerMode() {
        resizerMode = (gObject.isProportional()) ? Enums.ResizerMode.Proportional : Enums.ResizerMode.None;
    }

    /**
     * Second visibility switch, checked per handle in the draw helpers, on top of the
     * shouldDrawResizeHandlers flag tested in draw.
     */
    private boolean showResizeHandlers = true;

    public void resetHandlerVisibility(boolean resizeHandlers) {
        showResizeHandlers = resizeHandlers;
    }

    public void draw(Canvas canvas) {
        if(gObject == null || !gObject.isSelected()) {
            return;
        }

        // Both paints get one shared colour, so locked and unlocked handles differ only by that
        // colour.
        if(gManager.isLock()) {
            paintResizer.setColor(lockedColor);
            paintTouchControl.setColor(lockedColor);
        }
        else {
            paintResizer.setColor(activeColor);
            paintTouchControl.setColor(activeColor);
        }

        // Handles are rebuilt on each draw so they follow the object's current scaled rectangle
        // after moves or zoom.
        setupTouchControls();
        canvas.drawRect(resizerRectF, paintResizer);

        // Middle handles are hidden on small objects: the left and right ones need a height above
        // minObjectSizeForHideMiddleControl, and the top and bottom ones need a width above it.
        boolean drawMiddleControlLeftRight = isDrawMiddleControlLeftRight();
        boolean drawMiddleControlTopBottom = isDrawMiddleControlTopBottom();

        boolean isContinuous = gManager.getIsContinuous();

        if(shouldDrawResizeHandlers) {
            if(gManager.isLock()) {
                // Corner handles are left out in continuous mode, matching setupTouchControls.
                if(!isContinuous) {
                    drawLockedTouchControl(canvas, leftTopRectF);
                    drawLockedTouchControl(canvas, leftBottomRectF);
                    drawLockedTouchControl(canvas, rightTopRectF);
                    drawLockedTouchControl(canvas, rightBottomRectF);
                }

                if (drawMiddleControlLeftRight) {
                    drawLockedTouchControl(canvas, leftCenterRectF);
                    drawLockedTouchControl(canvas, rightCenterRectF);
                }

                if (drawMiddleControlTopBottom) {
                    drawLockedTouchControl(canvas, topCenterRectF);
                    drawLockedTouchControl(canvas, bottomCenterRectF);
                }
            } else {
                if(!isContinuous) {
                    drawUnLockedTouchControl(canvas, leftTopRectF);
                    drawUnLockedTouchControl(canvas, leftBottomRectF);
                    drawUnLockedTouchControl(canvas, rightTopRectF);
                    drawUnLockedTouchControl(canvas, rightBottomRectF);
                }

                if (drawMiddleControlLeftRight) {
                    drawUnLockedTouchControl(canvas, leftCenterRectF);
                    drawUnLockedTouchControl(canvas, rightCenterRectF);
                }

                if (drawMiddleControlTopBottom) {
                    drawUnLockedTouchControl(canvas, topCenterRectF);
                    drawUnLockedTouchControl(canvas, bottomCenterRectF);
                }
            }
        }
    }

    public void setupTouchControls() {
        resizerRectF = gObject.getScaledRectF();

        // Corner controls are not used in continuous mode
        if(!gManager.getIsContinuous()) {
            leftTopRectF = getTouchControl(resizerRectF.left, resizerRectF.top);
            leftBottomRectF = getTouchControl(resizerRectF.left, resizerRectF.bottom);
            rightTopRectF = getTouchControl(resizerRectF.right, resizerRectF.top);
            rightBottomRectF = getTouchControl(resizerRectF.right, resizerRectF.bottom);
        }

        // Middle handles sit at the centre of each edge; for a rectangle 0,0,100,40 the top one is
        // centred at (50,0).
        topCenterRectF = getTouchControl(resizerRectF.centerX(), resizerRectF.top);
        bottomCenterRectF = getTouchControl(resizerRectF.centerX(), resizerRectF.bottom);
        leftCenterRectF = getTouchControl(resizerRectF.left, resizerRectF.centerY());
        rightCenterRectF = getTouchControl(resizerRectF.right, resizerRectF.centerY());
    }

    private boolean isDrawMiddleControlTopBottom() {
        float width = resizerRectF.right - resizerRectF.left;
        return (minObjectSizeForHideMiddleControl < width);
    }

    private boolean isDrawMiddleControlLeftRight() {
        float height = resizerRectF.bottom - resizerRectF.top;
        return (minObjectSizeForHideMiddleControl < height);
    }

    /**
     * With a control size of 10 the half size is 5, and touches count up to 30 units outside each
     * handle, see checkPressedArea.
     */
    public void setControlSize(float controlSize) {
        controlHalfSize = controlSize / 2;
        additionalPressArea = 3 * controlSize;
    }

    public void setControlThickness(float thickness) {
        this.thickness = thickness;
    }

    private void drawUnLockedTouchControl(Canvas canvas, RectF rectF) {
        if(!showResizeHandlers) return;

        canvas.drawRect(rectF, paintTouchControl);
    }

    private void drawLockedTouchControl(Canvas canvas, RectF rectF) {
        if(!showResizeHandlers) return;

        canvas.drawRect(rectF, paintTouchControl);
    }

    /**
     * Converts the touch to label coordinates and stores the first matching area in
     * currentPosition, which resizeObject later reads. Handles are tested in a fixed order, so
     * where enlarged press areas overlap on a small object the earlier one wins; the object body
     * is tested last and without enlargement, giving COMMON.
     */
    public boolean checkPressedControlId(PointF p) {
        p = gManager.convertPointToLabel(p);
        currentPosition = Enums.Position.NONE;
        if(leftTopRectF      != null && checkPressedArea(leftTopRectF,      p)) {
            currentPosition = Enums.Position.LEFT_TOP;
            return true;
        }
        if(topCenterRectF    != null && checkPressedArea(topCenterRectF,    p)) {
            currentPosition = Enums.Position.TOP_CENTER;
            return true;
        }
        if(rightTopRectF     != null && checkPressedArea(rightTopRectF,     p)) {
            currentPosition = Enums.Position.RIGHT_TOP;
            return true;
        }
        if(leftCenterRectF   != null && checkPressedArea(leftCenterRectF,   p)) {
            currentPosition = Enums.Position.LEFT_CENTER;
            return true;
        }
        if(rightCenterRectF  != null && checkPressedArea(rightCenterRectF,  p)) {
            currentPosition = Enums.Position.RIGHT_CENTER;
            return true;
        }
        if(leftBottomRectF   != null && checkPressedArea(leftBottomRectF,   p)) {
            currentPosition = Enums.Position.LEFT_BOTTOM;
            return true;
        }
        if(bottomCenterRectF != null && checkPressedArea(bottomCenterRectF, p)) {
            currentPosition = Enums.Position.BOTTOM_CENTER;
            return true;
        }
        if(rightBottomRectF  != null && checkPressedArea(rightBottomRectF,  p)) {
            currentPosition = Enums.Position.RIGHT_BOTTOM;
            return true;
        }
        if(resizerRectF      != null && checkPressedAreaWithoutAdditional(resizerRectF,  p)) {
            currentPosition = Enums.Position.COMMON;
            return true;
        }
        // Reached only when nothing matched, so this returns false with currentPosition left at
        // NONE.
        return (currentPosition != Enums.Position.NONE);
    }

    /**
     * Same handle hit test as checkPressedControlId, without the body test and without changing
     * currentPosition.
     */
    public boolean isPressedResizerControl(PointF p) {
        p = gManager.convertPointToLabel(p);
        return(leftTopRectF      != null && checkPressedArea(leftTopRectF,      p) ||
                topCenterRectF    != null && checkPressedArea(topCenterRectF,    p) ||
                rightTopRectF     != null && checkPressedArea(rightTopRectF,     p) ||
                leftCenterRectF   != null && checkPressedArea(leftCenterRectF,   p) ||
                rightCenterRectF  != null && checkPressedArea(rightCenterRectF,  p) ||
                leftBottomRectF   != null && checkPressedArea(leftBottomRectF,   p) ||
                bottomCenterRectF != null && checkPressedArea(bottomCenterRectF, p) ||
                rightBottomRectF  != null && checkPressedArea(rightBottomRectF,  p)
        );
    }

    private boolean checkPressedAreaWithoutAdditional(RectF rec, PointF p) {
        return((p != null) && rec.contains(p.x, p.y));
    }

    // Hit test on the control enlarged by the additional press area on every side
    private boolean checkPressedArea(RectF rec, PointF p) {
        if(p == null) {
            return false;
        }
        // Works on a copy so the stored handle rectangle is not enlarged.
        RectF newRec = new RectF(rec);
        newRec.left -= additionalPressArea;
        newRec.top -= additionalPressArea;
        newRec.right += additionalPressArea;
        newRec.bottom += additionalPressArea;
        return(newRec.contains(p.x, p.y));
    }

    /**
     * Expects currentPosition to have been set by an earlier checkPressedControlId call.
     */
    public void resizeObject(PointF p, float translateX, float translateY) {
        p = gManager.convertPointToLabel(p);

        if(currentPosition == null) {
            return;
        }

        // descaledAndCheckBounds turns the label point into object units; the four deltas measure
        // it from each edge, so pointer x 50 with left 10 and right 110 gives dX1 40 and dX2 -60.
        PointF correctPoint = descaledAndCheckBounds(p);
        GBounds bounds = gObject.getBounds();

        float dX1 = correctPoint.x - bounds.left;
        float dY1 = correctPoint.y - bounds.top;
        float dX2 = correctPoint.x - bounds.getRight();
        float dY2 = correctPoint.y - bounds.getBottom();

        if(resizerMode == Enums.ResizerMode.Proportional) {
            processProportionalResize(bounds, translateX, translateY);
        }
        else {
            processNoneResize(bounds, dX1, dY1, correctPoint.x, correctPoint.y, dY2, dX2);
        }

        // Clamping runs before the line step below, because it may raise a zero line height to the
        // minimum size.
        checkDrawableBounds(bounds);

        // A straight line keeps zero thickness along its minor axis
        if(isGLine && !gObject.isContinuous) {
            if (isHorisontalLine) {
                bounds.height = 0;
            } else {
                bounds.width = 0;
            }
        }

        // The resized bounds are copied into the data model, which is what keeps the change.
        BaseData data = (BaseData) gObject.getDObject();
        data.setLeft(bounds.left);
        data.setTop(bounds.top);
        data.setWidth(bounds.width);
        data.setHeight(bounds.height);
    }

    /**
     * Left and top edges move to the pointer only if the remaining size stays above the minimum:
     * left 10, width 100 and pointer x 50 give width 60, kept if the minimum is below 60, with the
     * right edge fixed at 110. Right and bottom edges move without that check and rely on
     * checkDrawableBounds.
     */
    private void processNoneResize(GBounds bounds, float dX1, float dY1, float x, float y, float dY2, float dX2) {
        boolean processWidth = (bounds.width - dX1 > getMinObjectSize());
        boolean processHeight = (bounds.height - dY1 > getMinObjectSize());

        switch (currentPosition) {
            case NONE:
                break;
            case COMMON:
                break;
            case LEFT_TOP:
                if (processWidth) {
                    bounds.setLeft(x);
                    bounds.setWidth(bounds.width - dX1);
                }
                if (processHeight) {
                    bounds.setTop(y);
                    bounds.setHeight(bounds.height - dY1);
                }
                break;
            case TOP_CENTER:
                if (processHeight) {
                    bounds.setTop(y);
                    bounds.setHeight(bounds.height - dY1);
                }
                break;
            case RIGHT_TOP:
                bounds.setRight(x);
                if (processHeight) {
                    bounds.setTop(y);
                    bounds.setHeight(bounds.height - dY1);
                }
                break;
            case LEFT_CENTER:
                if (processWidth) {
                    bounds.setLeft(x);
                    bounds.setWidth(bounds.width - dX1);
                }
                break;
            case RIGHT_CENTER:
                bounds.setRight(x);
                break;
            case LEFT_BOTTOM:
                if (processWidth) {
                    bounds.setLeft(x);
                    bounds.setWidth(bounds.width - dX1);
                }
                // dY2 is the pointer's offset below the bottom edge, so top 0, height 100 and
                // pointer y 130 give height 130.
                bounds.setHeight(bounds.height + dY2);
                break;
            case BOTTOM_CENTER:
                bounds.setHeight(bounds.height + dY2);
                break;
            case RIGHT_BOTTOM:
                bounds.setHeight(bounds.height + dY2);
                bounds.setWidth(bounds.width + dX2);
                break;
        }
    }

    /**
     * Predicts the size a proportional step would give without changing bounds. Left and top
     * handles add the step and right and bottom handles subtract it, while the two mixed corners
     * pick the sign by the dominant drag axis: RIGHT_TOP acts as a right edge when the drag is
     * mostly horizontal, and LEFT_BOTTOM as a bottom edge when it is mostly vertical.
     */
    private boolean canProcessResize(GBounds bounds, float translateX, float translateY) {
        // The dominant drag component is divided by the object scale to get object units, so a
        // drag of (3, -8) at scale 2 gives -4.
        float translate = deltaXY(translateX, translateY) / gObject.getScale();

        float newWidth = 0;
        float newHeight = 0;

        switch (currentPosition) {
            case NONE:
                break;
            case COMMON:
                break;
            case LEFT_TOP:
            case TOP_CENTER:
            case LEFT_CENTER:
                newWidth = bounds.width + translate;
                newHeight = bounds.height + translate;
                break;
            case RIGHT_TOP:
                if (Math.abs(translateY) < Math.abs(translateX)) {
                    newWidth = bounds.width - translate;
                    newHeight = bounds.height - translate;
                }
                else {
                    newWidth = bounds.width + translate;
                    newHeight = bounds.height + translate;
                }
                break;
            case RIGHT_CENTER:
            case BOTTOM_CENTER:
            case RIGHT_BOTTOM:
                newWidth = bounds.width - translate;
                newHeight = bounds.height - translate;
                break;
            case LEFT_BOTTOM:
                if (Math.abs(translateY) > Math.abs(translateX)) {
                    newWidth = bounds.width - translate;
                    newHeight = bounds.height - translate;
                }
                else {
                    newWidth = bounds.width + translate;
                    newHeight = bounds.height + translate;
                }
                break;
        }


        // For NONE and COMMON both sizes stay 0, so the step is refused whenever the minimum size
        // is not negative.
        boolean processWidth = (newWidth > getMinObjectSize());
        boolean processHeight = (newHeight > getMinObjectSize());

        // An object already exactly as tall or as wide as the drawing area may not grow further
        // along that axis.
        boolean isLargeHeight = ((bounds.height == drawingArea.height ) && (newHeight >= drawingArea.height));
        boolean isLargeWidth = ((bounds.width == drawingArea.width) && (newWidth >= drawingArea.width));

        return(processWidth && processHeight && !isLargeHeight && !isLargeWidth);
    }

    /**
     * Moves the dragged edge by the step, derives the other side from the aspect ratio, and shifts
     * the opposite edges so the object grows away from the handle. With ratio 2, height 50 and
     * step 10 at LEFT_TOP, top and left drop by 10, height becomes 60 and width 120.
     */
    private void processProportionalResize(GBounds bounds, float translateX, float translateY) {
        if(!canProcessResize(bounds, translateX, translateY)) {
            return;
        }

        float translate = deltaXY(translateX, translateY) / gObject.getScale();
        // Proportional mode depends on this cast, since the aspect ratio comes from the image.
        GImage gImage = (GImage) gObject;

        switch (currentPosition) {
            case NONE:
                break;
            case COMMON:
                break;
            case LEFT_TOP:
                bounds.setTop   (bounds.top - translate);
                bounds.setLeft  (bounds.left - translate);
                bounds.setHeight(bounds.height + translate);
                bounds.setWidth (bounds.height * gImage.getAspectRation());
                break;
            case TOP_CENTER:
                bounds.setTop   (bounds.top - translate);
                // Left moves by half the step, so with a ratio of 1 the object widens evenly on
                // both sides.
                bounds.setLeft  (bounds.left - (translate / 2));
                bounds.setHeight(bounds.height + translate);
                bounds.setWidth (bounds.height * gImage.getAspectRation());
                break;
            case RIGHT_TOP:
                if (Math.abs(translateY) < Math.abs(translateX)) {
                    bounds.setTop   (bounds.top + translate);
                    bounds.setHeight(bounds.height - translate);
                    bounds.setWidth (bounds.height * gImage.getAspectRation());
                } else {
                    bounds.setTop   (bounds.top - translate);
                    bounds.setHeight(bounds.height + translate);
                    bounds.setWidth (bounds.height * gImage.getAspectRation());
                }
                break;
            case LEFT_CENTER:
                bounds.setLeft  (bounds.left - translate);
                // The height changes by the step divided by the ratio, and top moves by half of
                // that, so the object grows evenly above and below.
                bounds.setTop   (bounds.top - (translate / (2.f * gImage.getAspectRation())));
                bounds.setWidth (bounds.width + translate);
                bounds.setHeight(bounds.width / gImage.getAspectRation());
                break;
            case RIGHT_CENTER:
                // Here a positive step shrinks the object, and the top moves down by half the
                // step.
                bounds.setTop   (bounds.top    + (translate / 2.f));
                bounds.setHeight(bounds.height - translate);
                bounds.setWidth (bounds.height * gImage.getAspectRation());
                break;
            case LEFT_BOTTOM:
                if (Math.abs(translateY) > Math.abs(translateX)) {
                    bounds.setLeft  (bounds.left + translate);
                    bounds.setWidth (bounds.width - translate);
                    bounds.setHeight(bounds.width / gImage.getAspectRation());
                } else {
                    bounds.setLeft  (bounds.left - translate);
                    bounds.setWidth (bounds.width + translate);
                    bounds.setHeight(bounds.width / gImage.getAspectRation());
                }
                break;
            case BOTTOM_CENTER:
                bounds.setLeft  (bounds.left   + (translate / 2.f));
                bounds.setWidth (bounds.width  - translate);
                bounds.setHeight(bounds.width / gImage.getAspectRation());
                break;
            case RIGHT_BOTTOM:
                bounds.setHeight(bounds.height - translate);
                bounds.setWidth (bounds.height * gImage.getAspectRation());
                break;

        }

        // Repeat until the bounds fit inside the drawing area
        while (checkProportionalBounds(bounds)) {
        }
    }

    /**
     * Pushes proportional bounds back inside the drawing area and reports whether anything moved,
     * so the caller repeats until a pass changes nothing; a shift left for a right overflow can
     * push the left edge out, which the next pass handles. With an area of 0..100, left 90 and
     * width 30 end at 120, so left becomes 70.
     */
    private boolean checkProportionalBounds(GBounds bounds) {
        boolean isChanged = false;

        if (bounds.top < drawingArea.top) {
            // If the object is taller than the area, width and height both shrink by the excess
            // and left moves by half of it.
            float difference = bounds.height - drawingArea.height;
            bounds.setTop(drawingArea.top);

            if (difference > 0) {
                bounds.setLeft(bounds.left + (difference / 2.f));
                bounds.setHeight(bounds.height - difference);
                bounds.setWidth(bounds.width - difference);
            }

            isChanged = true;
        }
        if (bounds.left < drawingArea.left) {
            float difference = bounds.width - drawingArea.width;
            bounds.setLeft(drawingArea.left);

            if (difference > 0) {
                bounds.setHeight(bounds.height - difference);
                bounds.setWidth(bounds.width - difference);
            }

            isChanged = true;
        }
        if (bounds.getRight() > drawingArea.getRight()) {
            float difference = bounds.getRight() - drawingArea.getRight();
            bounds.setLeft(bounds.left - difference);
            isChanged = true;
        }
        if (bounds.getBottom() > drawingArea.getBottom()) {
            float difference = bounds.getBottom() - drawingArea.getBottom();
            bounds.setTop(bounds.top - difference);
            isChanged = true;
        }
        return isChanged;
    }

    // Returns the component with the larger magnitude, keeping its sign
    private static float deltaXY(float x, float y) {
        int signY = (y <= 0) ? -1 : 1;
        int signX = (x <= 0) ? -1 : 1;

        float moduleX = Math.abs(x);
        float moduleY = Math.abs(y);


        // Ties go to x: (4, 4) gives 4 and (3, -5) gives -5; a zero component gets sign -1 but
        // keeps magnitude 0.
        if(moduleX < moduleY) {
            return signY * moduleY;
        }
        else {
            return moduleX * signX;
        }
    }

    /**
     * Replaced again by the next setGObject call, which takes the area from the manager.
     */
    public void setDrawingArea(GBounds drawingArea) {
        this.drawingArea = drawingArea;
    }


    /**
     * Raises width and height to the minimum size, then keeps at least that much of the object
     * within the drawing area on each side. With area left 0 and minimum 10, an object ending at x
     * -10 gets its right edge placed at 10.
     */
    void checkDrawableBounds(GBounds bounds) {
        float minimalSize = getMinObjectSize();
        if(bounds.width < minimalSize) {
            bounds.width = minimalSize;
        }
        if(bounds.height < minimalSize) {
            bounds.height = minimalSize;
        }

        if (drawingArea.getLeft() > bounds.getRight() - minimalSize)
        {
            bounds.setRight(drawingArea.getLeft() + minimalSize);
        }
        if (drawingArea.getTop() > bounds.getBottom() - minimalSize)
        {
            bounds.setBottom(drawingArea.getTop() + minimalSize);
        }
        if (drawingArea.getRight() < bounds.getLeft() + minimalSize)
        {
            bounds.setLeft(drawingArea.getRight() - minimalSize);
        }
        if (drawingArea.getBottom() < bounds.getTop() + minimalSize)
        {
            bounds.setTop(drawingArea.getBottom() - minimalSize);
        }
    }
}
