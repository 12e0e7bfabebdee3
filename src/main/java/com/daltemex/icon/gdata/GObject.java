/*
 * Base class for objects drawn on a label. It wraps a data object and keeps two boxes in label
 * units: bounds, the outer box, and boundsWithMargin, the box inset by the object's margins. Both
 * are turned into screen rectangles by multiplying by scale. When the data object is a BaseData,
 * bounds are copied from it at construction and after every move, and move keeps the object inside
 * the drawing area unless the label is continuous. On continuous labels the scaled size, centre
 * and Rect getters use the inset box; otherwise they use the outer one. Subclasses supply prepare,
 * which draw calls.
 */
package com.daltemex.icon.gdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.objects.ObjectMargin;
import com.daltemex.icon.gdata.elements.GBounds;

public abstract class GObject<T> {

    /**
     * Copied from the manager once, at construction. It selects which box the scaled getters use
     * and turns off clamping in move.
     */
    public boolean isContinuous;

    /**
     * Multiplier from label units to canvas units; scaled and descaled convert in either
     * direction.
     */
    protected float scale = 1;

    protected GBounds bounds = new GBounds();
    protected GBounds boundsWithMargin = new GBounds();
    /**
     * Null unless the data object is a BaseData; move does nothing in that case.
     */
    private BaseData baseData;
    private GBounds drawingArea;
    /**
     * Can be null, and then boundsWithMargin is not recomputed from bounds.
     */
    private ObjectMargin objectMargins;
    protected T dObject;

    protected boolean isPortrait;

    protected boolean isPrintingNow = false;
    boolean isSelected = false; // selected one or all
    private boolean isShowDebugInfo = true;
    private Paint paintClearContent;

    public boolean isEditingNow = false;

    private Paint paintObjectMargins = new Paint();
    private Paint paintMergeObject = new Paint();

    /**
     * The data object is stored before the BaseData check, and the drawing area is read from the
     * manager last. Bounds are set from the data in between, which does not use the drawing area.
     */
    public GObject(GBaseManager manager, T dObject, float pScale) {
        this.isContinuous = manager.getIsContinuous();
        this.isPortrait = manager.getIsPortrait();
        setDObject(dObject);
        setScale(pScale);

        paintObjectMargins.setStyle(Paint.Style.STROKE);
        paintObjectMargins.setColor(Color.LTGRAY);

        paintMergeObject.setStyle(Paint.Style.STROKE);
        paintMergeObject.setStrokeWidth(3);
        paintMergeObject.setColor(Color.LTGRAY);

        paintClearContent = new Paint();
        paintClearContent.setStyle(Paint.Style.FILL);
        paintClearContent.setColor(Color.WHITE);
        if (dObject instanceof BaseData) {
            this.baseData = (BaseData) dObject;
            this.objectMargins = ((BaseData) dObject).getObjectMargin();
            setBounds(baseData);
        }

        drawingArea = manager.getDrawingArea();

    }

    public void setDrawingArea(GBounds drawingArea) {
        this.drawingArea = drawingArea;
    }

    public boolean getIsAuto() {
        return ((BaseData) dObject).getIsAuto();
    }

    public boolean isProportional() {
        return ((BaseData) this.getDObject()).isProportional();
    }

    public boolean getIsRotated() {
        // Only exactly 90 or -90 degrees counts as rotated; other angles, such as 270, do not.
        return ((BaseData) dObject).getRotateAngleDegrees() == 90
                || ((BaseData) dObject).getRotateAngleDegrees() == -90;
    }

    public void draw(Canvas canvas) {
        // The base draw only prepares; drawing is left to subclasses.
        prepare();

    }

    public abstract void prepare();

    public boolean isAllowPaste() {
        return false;
    }

    public void drawMergeFrame(Canvas canvas) {
        canvas.drawRect(getScaledRect(), paintMergeObject);

    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float scaled(float value) {
        return value * scale;
    }

    public float descaled(float value) {
        return value / scale;
    }

    public PointF descaled(PointF point) {
        return new PointF(descaled(point.x), descaled(point.y));
    }

    public T getDObject() {
        return dObject;
    }

    public void setDObject(T pDObject) {
        this.dObject = pDObject;
    }

    /**
     * delta is in canvas units and moves each side outward, so a negative value shrinks the
     * rectangle.
     */
    public RectF getScaledResizedRectF(float delta) {
        RectF rectF = getScaledRectF();
        rectF.left -= delta;
        rectF.top -= delta;
        rectF.right += delta;
        rectF.bottom += delta;
        return rectF;

    }

    public RectF getScaledRectForBorder(float borderWidth) {
        // Insets by half the border so a stroke centred on the rectangle edge stays inside the
        // object. Example: border 4 at scale 2 insets each side by 4 px.
        return getScaledResizedRectF(scaled(-borderWidth / 2));
    }

    public RectF getScaledRectForObjectWithBorder(float borderWidth) {
        // Insets by the whole border width, leaving room for content inside a border.
        return getScaledResizedRectF(scaled(-borderWidth));
    }

    public GBounds getBounds() {
        return bounds;
    }

    public void setBounds(GBounds b) {
        this.bounds = b.clone();
    }

    public GBounds getMarginsBounds() {
        return boundsWithMargin;
    }

    /**
     * Sets every margin to 0 and stores the margins on the data object. boundsWithMargin is not
     * recomputed here.
     */
    public void setupInternetmarkeObjectBounds() {
        objectMargins = new ObjectMargin();
        objectMargins.setLeft(0);
        objectMargins.setRight(0);
        objectMargins.setTop(0);
        objectMargins.setBottom(0);
        ((BaseData) dObject).setObjectMargin(objectMargins);
    }

    /**
     * Margins only on the left and right sides; setupObjectBoundsForPortrait puts them on top and
     * bottom instead.
     */
    public void setupObjectBoundsForLandscape() {
        objectMargins = new ObjectMargin();
        objectMargins.setLeft(85.0F);
        objectMargins.setRight(85.0F);
        objectMargins.setTop(0.0F);
        objectMargins.setBottom(0.0F);
        ((BaseData)dObject).setObjectMargin(objectMargins);
    }

    public void setupObjectBoundsForPortrait() {
        objectMargins = new ObjectMargin();
        objectMargins.setLeft(0.0F);
        objectMargins.setRight(0.0F);
        objectMargins.setTop(85.0F);
        objectMargins.setBottom(85.0F);
        ((BaseData)dObject).setObjectMargin(objectMargins);

    }

    public ObjectMargin getObjectMargins() {
        return objectMargins;
    }

    public void setBounds(float top, float left, float width, float height) {
        this.bounds.top = top;
        this.bounds.left = left;
        this.bounds.width = width;
        this.bounds.height = height;
    }

    /**
     * The argument is the inset width, and the outer width adds both side margins. Example:
     * margins 85 and 85 with width 1000 give bounds.width 1170.
     */
    public void setWidth(float width) {
        boundsWithMargin.width = width;
        bounds.width = objectMargins.getLeft() + objectMargins.getRight() + width;
    }

    public void setDeltaWidth(float delta) {
        // The delta variants change both boxes by the same amount and keep the margins unchanged.
        bounds.width += delta;
        boundsWithMargin.width += delta;
    }

    public void setHeight(float height) {
        boundsWithMargin.height = height;
        bounds.height = objectMargins.getTop() + objectMargins.getBottom() + height;
    }

    public void setDeltaHeight(float delta) {
        bounds.height += delta;
        boundsWithMargin.height += delta;
    }

    public void move(float moveDeltaX, float moveDeltaY) {
        // Screen deltas are turned into label units first. Example: a 40 px drag at scale 2 moves
        // 20 units.
        float scaledDeltaX = descaled(moveDeltaX);
        float scaledDeltaY = descaled(moveDeltaY);
        if (baseData == null) {
            return;
        }
        baseData.setLeft(bounds.left + scaledDeltaX);
        baseData.setTop(bounds.top + scaledDeltaY);
        // The left and top clamps run before the right and bottom ones, so the later checks decide
        // the final position when both apply. On continuous labels no clamp is applied.
        if (baseData.getLeft() < drawingArea.left) {
            if (!isContinuous) {
                baseData.setLeft(drawingArea.left);
            }
        }
        if (baseData.getTop() < drawingArea.top) {
            if (!isContinuous) {
                baseData.setTop(drawingArea.top);
            }
        }
        if (baseData.getRight() > drawingArea.getRight()) {
            if (!isContinuous) {
                baseData.setLeft(drawingArea.getRight() - bounds.width);
            }
        }
        if (baseData.getBottom() > drawingArea.getBottom()) {
            if (!isContinuous) {
                baseData.setTop(drawingArea.getBottom() - bounds.height);
            }
        }
        // bounds and the inset box are rebuilt from the updated data, so they follow the clamped
        // position.
        setBounds(baseData);
    }

    private void setBounds(BaseData baseData) {
        setBounds(baseData.getTop(),
                baseData.getLeft(),
                baseData.getWidth(),
                baseData.getHeight());

        if (objectMargins == null) {
            return;
        }
        setBoundsWithMargins();
    }

    public void prepareObjectBeforeContinuousRecalculations() {
    }

    /**
     * The inset box is bounds shrunk by the margins. When a result goes negative the offending
     * margins are set to 0 on the stored ObjectMargin and the value is recomputed. Example: height
     * 100 with top and bottom margins of 85 gives -70. The bottom margin becomes 0 and the top of
     * 85 is kept because it is not above 100, leaving 15.
     */
    public void setBoundsWithMargins() {
        boundsWithMargin.left = bounds.left + objectMargins.getLeft();
        boundsWithMargin.top = bounds.top + objectMargins.getTop();

        boundsWithMargin.width = bounds.width - (objectMargins.getLeft() + objectMargins.getRight());
        boundsWithMargin.height = bounds.height - (objectMargins.getTop() + objectMargins.getBottom());

        if (boundsWithMargin.left < 0) {
            objectMargins.setLeft(0);
            boundsWithMargin.left = bounds.left + objectMargins.getLeft();
        }
        if (boundsWithMargin.top < 0) {
            objectMargins.setTop(0);
            boundsWithMargin.top = bounds.top + objectMargins.getTop();
        }

        if (boundsWithMargin.height < 0) {
            objectMargins.setBottom(0);
            // If the top margin alone exceeds the height, it is dropped as well, which leaves the
            // full height.
            if (objectMargins.getTop() > bounds.height) {
                objectMargins.setTop(0);
            }
            boundsWithMargin.height = bounds.height - (objectMargins.getTop() + objectMargins.getBottom());
        }
        if (boundsWithMargin.width < 0) {
            objectMargins.setRight(0);
            if (objectMargins.getLeft() > bounds.width) {
                objectMargins.setLeft(0);
            }
            boundsWithMargin.width = bounds.width - (objectMargins.getLeft() + objectMargins.getRight());
        }

    }

    /**
     * Always uses the outer box, whatever isContinuous is; contains relies on this.
     */
    public RectF getScaledRectF() {
        return bounds.getScaledRectF(scale);
    }

    public RectF getScaledRectFWithMargins() {
        return boundsWithMargin.getScaledRectF(scale);
    }

    public Rect getScaledRect() {
        if (isContinuous) {
            return boundsWithMargin.getScaledRect(scale);
        } else {
            return bounds.getScaledRect(scale);
        }
    }

    public float getScaledWidth() {
        if (isContinuous) {
            return boundsWithMargin.getScaledWidth(scale);
        } else {
            return bounds.getScaledWidth(scale);
        }
    }

    public float getScaledHeight() {
        if (isContinuous) {
            return boundsWithMargin.getScaledHeight(scale);
        } else {
            return bounds.getScaledHeight(scale);
        }
    }

    public float getScaledCenterX() {
        if (isContinuous) {
            return boundsWithMargin.getScaledCenterX(scale);
        } else {
            return bounds.getScaledCenterX(scale);
        }
    }

    public float getScaledCenterY() {
        if (isContinuous) {
            return boundsWithMargin.getScaledCenterY(scale);
        } else {
            return bounds.getScaledCenterY(scale);
        }
    }

    public RectF getScaledRotatedRectForPrint(float angle) {
        // normalise our bounds to the origin before rotating them
        GBounds temp = new GBounds();
        temp.left = 0;
        temp.top = 0;
        // With left and top at 0, right and bottom become the original width and height, so only
        // the size is rotated and scaled.
        temp.setRight(bounds.getRight() - bounds.left);
        temp.setBottom(bounds.getBottom() - bounds.top);
        return temp.getRotated(angle).getScaledRectF(scale);
    }

    public RectF getScaledRotatedRectF(float angle) {
        return bounds.getRotated(angle).getScaledRectF(scale);
    }

    public RectF getScaledRectWithMarginsRotatedForPrint(float angle) {
        GBounds temp = new GBounds();
        temp.left = 0;
        temp.top = 0;
        temp.setRight(boundsWithMargin.getRight() - boundsWithMargin.left);
        temp.setBottom(boundsWithMargin.getBottom() - boundsWithMargin.top);
        return temp.getRotated(angle).getScaledRectF(scale);
    }

    public RectF getScaledRectWithMarginsRotated(float angle) {
        return boundsWithMargin.getRotated(angle).getScaledRectF(scale);
    }

    public RectF getScaledRotatedRectForObjectWithBorder(float angle, float b) {
        // Shrinks by b in label units before rotating and scaling.
        GBounds resizedBounds = bounds.clone().getResized(-b);
        return resizedBounds.getRotated(angle).getScaledRectF(scale);
    }

    /**
     * p is in canvas coordinates and is tested against the scaled outer box. A null point never
     * matches.
     */
    public boolean contains(PointF p) {
        if (p == null) {
            return false;
        }
        return getScaledRectF().contains(p.x, p.y);
    }

    public void setSelected(boolean pSelected) {
        isSelected = pSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public String toString() {
        return "[bounds=" + bounds + ", dObject=" + dObject + ", isSelected=" + isSelected + ", scale=" + scale
                + ", drawingArea=" + drawingArea + ", isShowDebugInfo=" + isShowDebugInfo + "]";
    }

    /**
     * Defaults for subclasses: no continuous size (null), not editable, not resizable on
     * continuous labels, not a shape and no dithering.
     */
    public PointF calculateContinuousObjectSize() {
        return null;
    }

    public boolean canBeEdited() {
        return false;
    }

    public boolean canResizeOnContinuous() {
        return false;
    }

    public boolean isShapeObject() {
        return false;
    }

    protected boolean needDither() {
        return false;
    }
}
