/*
 * Drives editing of fixed-size die-cut labels. A single GDieCutResizer follows the selected
 * object, while select-all mode builds one handle-less resizer per object in resizers.
 * setSelectedObject, addObjectWithType and setLastEditedObjectById all attach the selection
 * through setObjectForResizer. draw scales and centres the canvas, draws the objects, then the
 * resizer or resizers. When a merge drop is allowed it also draws a red marker at draggablePoint.
 * The single resizer exists only for editable labels, and the methods that dereference it rely on
 * that.
 */
package com.daltemex.icon.gdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.gdata.objects.GLabelPaper;
import com.daltemex.icon.gdata.resizers.GDieCutResizer;

import java.util.ArrayList;

public class GDieCutManager extends GBaseManager {
    /**
     * Filled only while select-all mode is on, with one resizer per object, and cleared when the
     * mode is turned off.
     */
    ArrayList<GDieCutResizer> resizers = new ArrayList<>();
    /**
     * Stays null for read-only labels.
     */
    GDieCutResizer resizer;

    public GDieCutManager(Context context, Label label, float parentWidth, boolean isReadonly) {
        super(context, label, parentWidth, isReadonly);
    }

    public GDieCutManager(Label label, float parentWidth) {
        super(label, parentWidth);
    }

    protected void setupManager(Label label, float parentWidth, float controlSizePX, float minSizePX) {
        super.setupManager(label, parentWidth, controlSizePX, minSizePX);
        if (!isReadOnlyLabel) {
            this.resizer = new GDieCutResizer(this);
            this.resizer.setControlSize(controlSizePX);
            // Line thickness is a third of the control size, so a 30 px control gets a 10 px line.
            this.resizer.setControlThickness(controlSizePX / 3.0F);
            this.resizer.setMinSize(minSizePX);
        }
    }

    public GObject<?> addObjectWithType(Enums.GObjectType objectType, Object objectData) {
        GObject object = super.addObjectWithType(objectType, objectData);
        // The resizer is attached to editingGObject, not to the returned object.
        setObjectForResizer(this.editingGObject);
        return object;
    }

    @Override
    public void draw(Canvas canvas) {
        // save/restore confine the scale and translation to this frame's drawing.
        canvas.save();
        if (!isReadOnlyLabel) {
            applyScaleAndTransition(canvas);
        }
        // drawLabelObjects returns the object being edited, whose handles are drawn unless it is
        // printing.
        GObject<?> editingObject = drawLabelObjects(canvas);
        if (editingGObject != null && editingGObject.isEditingNow) {
            onChangedCoords.changed();
        }
        if (isSelectAllMode) {
            for (GDieCutResizer resizer : resizers) {
                resizer.draw(canvas);
            }
        } else if (editingObject != null && !editingObject.isPrintingNow) {
            resizer.draw(canvas);
        }
        if (this.getIsMergeAllowDrop()) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            // Radius 10 is in canvas units after scaling, so the marker's on-screen size follows
            // scalePercent.
            canvas.drawCircle(draggablePoint.x, draggablePoint.y, 10, paint);
        }
        canvas.restore();
    }

    public void setIsSelectAllMode(boolean selectAllMode) {
        // Returning early keeps a repeated true from adding a second set of resizers for the same
        // objects.
        if (isSelectAllMode == selectAllMode) {
            return;
        }
        super.setIsSelectAllMode(selectAllMode);
        if (selectAllMode) {
            // Detaching the single resizer first stops its handles from being drawn alongside the
            // per-object frames.
            setObjectForResizer(null);
            for (GObject gObject : gObjects) {
                gObject.isSelected = true;

                GDieCutResizer dieCutResizer = new GDieCutResizer(this);
                dieCutResizer.setGObject(gObject);
                dieCutResizer.setShouldDrawResizeHandlers(false);
                resizers.add(dieCutResizer);
            }

        } else {
            for (GObject gObject : gObjects) {
                gObject.isSelected = false;
            }
            resizers.clear();
        }
    }

    /**
     * Centres the label on both axes. Example: parent 1000, label 300 at scale 2 leaves a 200 px
     * margin on each side, translated by 100 label units. The pan is applied only when the scaled
     * label exceeds the parent on some axis; otherwise it is reset to 0.
     */
    public void applyScaleAndTransition(Canvas canvas) {
        float scaledLabelWidth = getLabelWidth() * scalePercent;
        float scaledLabelHeight = getLabelHeight() * scalePercent;
        float scaledDeltaWidth = (parentWidth - scaledLabelWidth) / 2;
        float scaledDeltaHeight = (parentHeight - scaledLabelHeight) / 2;

        float scaledTransX = scaledDeltaWidth / scalePercent;
        float scaledTransY = scaledDeltaHeight / scalePercent;

        canvas.scale(scalePercent, scalePercent);
        canvas.translate(scaledTransX, scaledTransY);
        if (scaledLabelWidth < parentWidth && scaledLabelHeight < parentHeight) {
            translateX = translateY = 0;
        } else {
            canvas.translate(translateX, translateY);
        }
    }

    protected boolean isPressedOnObject(GObject<?> gObject, PointF p) {
        // The label paper background is never picked as a selected object.
        if (gObject instanceof GLabelPaper) {
            return false;
        } else {
            return gObject.contains(p);
        }
    }

    @Override
    public GObject<?> setSelectedObject(PointF point) {
        GObject gObject = super.setSelectedObject(point);
        setObjectForResizer(gObject);
        return gObject;
    }

    @Override
    public void setObjectForResizer(GObject<?> gObject) {
        super.setObjectForResizer(gObject);
        // In select-all mode the single resizer is always cleared, even when an object is given.
        if (gObject != null && !this.isSelectAllMode) {
            this.resizer.setGObject(gObject);
        } else {
            this.resizer.setGObject(null);
        }
    }

    @Override
    public void resetResizerMode() {
        if (this.editingGObject != null && !this.isSelectAllMode) {
            resizer.resetResizerMode();
        }
    }

    protected void resetResizerView(boolean visibility) {
        resizer.resetHandlerVisibility(visibility);
    }

    @Override
    public boolean checkPressedControlId(PointF point) {
        return this.resizer.checkPressedControlId(point);
    }

    @Override
    public boolean isPressedResizerControl(PointF p) {
        // Hidden handles cannot be pressed.
        return showResizeHandlers && this.resizer.isPressedResizerControl(p);
    }

    @Override
    public void afterTouchUp() {
        resizer.afterTouchUp();
        // Clearing the merge-drop flag removes the red marker on the next draw.
        setMergeAllowDrop(false);
    }

    @Override
    public void resizeObject(PointF delta, float touchMoveX, float touchMoveY) {
        super.resizeObject(delta, touchMoveX, touchMoveY);
        this.resizer.resizeObject(delta, touchMoveX, touchMoveY);
    }

    @Override
    public void moveObject(float x, float y) {
        super.moveObject(x, y);
        // The screen delta is divided by scalePercent here, and GObject.move then divides by the
        // object's own scale. editingGObject must already be set.
        this.editingGObject.move(x / scalePercent, y / scalePercent);
    }

    @Override
    public void setLastEditedObjectById(String objectId) {
        // Every object is scanned without stopping, so if several share the id the last one ends
        // up as the edited object. Each match is selected.
        for (GObject go : gObjects) {
            BaseData data = (BaseData) go.getDObject();
            if (data.getId().equals(objectId)) {
                setObjectForResizer(go);
                editingGObject = go;
                editingGObject.setSelected(true);
                // Resize handles are hidden for InternetMarke objects and shown for all other
                // types.
                showResizeHandlers = ((BaseData) editingGObject.dObject).objectType != Enums.ObjectType.InternetMarke;
                resetResizerView(showResizeHandlers);
            }
        }
    }

    @Override
    public int getAdditionalPrintLen() {
        // Extra print length reported for die-cut labels; the custom-size manager returns 0.
        return 20;
    }
}
