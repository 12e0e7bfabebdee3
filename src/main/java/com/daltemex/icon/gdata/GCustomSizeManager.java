/*
 * Manages an editable label whose length along one axis can be stretched by dragging, adding a
 * continuous label resizer on top of the die-cut editing behaviour. A drag reaches
 * changeContinuousLabelWidth, which adds the descaled delta to the current length and passes it to
 * setLabelLength. The validate methods then grow the length so the furthest object still fits, and
 * raise it to a minimum length in millimetres or inches. setLabelLength rebuilds the drawing area
 * and pushes it to every object, the object resizer and the label paper. Drawing centres the label
 * across its short axis and pans along its length.
 */
package com.daltemex.icon.gdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.resizers.GContinuousLabelResizer;
import com.daltemex.icon.gdata.resizers.GDieCutResizer;

public class GCustomSizeManager extends GDieCutManager {
    /**
     * When true, the cross axis is centred on the parent; when false, the stored
     * translateXBeforeResize/translateYBeforeResize offsets are used instead. afterTouchUp sets it
     * back to true.
     */
    private boolean shouldCenterLabel = true;
    private float translateXBeforeResize = 0;
    private float translateYBeforeResize = 0;
    /**
     * Null for read-only labels. The field has no initializer, so a value assigned from inside the
     * super constructor is not overwritten when field initializers run.
     */
    private GContinuousLabelResizer labelResizer;

    /**
     * If read-only, setupManager leaves labelResizer null, so the scissors bitmap is only set when
     * a labelResizer exists.
     */
    public GCustomSizeManager(Context context, Label label, float parentWidth, boolean isReadonly, Bitmap scissorsBitmap) {
        super(context, label, parentWidth, isReadonly);
        if (labelResizer != null) {
            labelResizer.setScissorsBitmap(scissorsBitmap);
        }
    }

    @Override
    protected void setupManager(Label label, float parentWidth, float controlSizePX, float minSize) {
        super.setupManager(label, parentWidth, controlSizePX, minSize);
        if (!isReadOnlyLabel) {
            labelResizer = new GContinuousLabelResizer(this);
        }
    }

    protected void resetResizerView(boolean visibility) {
        resizer.resetHandlerVisibility(visibility);
    }

    /**
     * Length is in TWIPS and goes to the height in portrait and the width in landscape. The
     * drawing area is fetched again after the length change and rotated in portrait. Every object,
     * the object resizer and the label paper then see the same area.
     */
    public void setLabelLength(float length) {
        if (isPortrait) {
            label.getBaseLabel().setLabelHeightTWIPS(length);
        } else {
            label.getBaseLabel().setLabelWidthTWIPS(length);
        }
        label.getBaseLabel().getLabelInfo().setLabelLength(length);
        drawingArea = label.getBaseLabel().getLabelInfo().getDrawingAreaTWIP();
        if (isPortrait) {
            drawingArea = drawingArea.rotated();
        }
        for (GObject object : gObjects) {
            object.setDrawingArea(drawingArea);
        }
        resizer.setDrawingArea(drawingArea);
        labelPaper.prepare();
    }

    /**
     * Returns the furthest extent of any object along the length axis: the bottom edge in
     * portrait, the right edge in landscape. The drawing-area offset is then added. Example:
     * objects ending at 500 and 1200 with drawingArea.left 100 give 1300. With no objects the
     * result is just the offset.
     */
    public float getMostObjectRight() {
        float mostRight = 0;
        for (GObject object : gObjects) {
            float right = 0;
            if (isPortrait) {
                right = object.bounds.getBottom();
            } else {
                right = object.bounds.getRight();
            }
            if (mostRight < right) {
                mostRight = right;
            }
        }
        if (isPortrait) {
            mostRight += drawingArea.top;
        } else {
            mostRight += drawingArea.left;
        }
        return mostRight;
    }

    @Override
    public void applyScaleAndTransition(Canvas canvas) {
        // Label size is in label units and scalePercent turns it into parent pixels. The centring
        // delta is divided by scalePercent again because translate runs after scale. Example:
        // parent 1000, label 400, scale 2 gives 800, a 100 px margin and a 50 unit translation.
        float scaledLabelWidth = getLabelWidth() * scalePercent;
        float scaledLabelHeight = getLabelHeight() * scalePercent;
        float scaledDeltaWidth = (parentWidth - scaledLabelWidth) / 2;
        float scaledDeltaHeight = (parentHeight - scaledLabelHeight) / 2;

        float scaledTransX = scaledDeltaWidth / scalePercent;
        float scaledTransY = scaledDeltaHeight / scalePercent;

        canvas.scale(scalePercent, scalePercent);
        // Only the cross axis is centred: x in portrait, y in landscape. The length axis starts at
        // the label's beginning.
        if (shouldCenterLabel) {
            if (isPortrait) {
                canvas.translate(scaledTransX, 0);
            } else {
                canvas.translate(0, scaledTransY);
            }
        } else {
            if (isPortrait) {
                canvas.translate(translateXBeforeResize, 0);
            } else {
                canvas.translate(0, translateYBeforeResize);
            }
        }
        // If the whole label fits, any pan is discarded. Otherwise a positive pan along the length
        // axis is clamped to 0, so the start of the label cannot be dragged away from the parent's
        // edge.
        if (scaledLabelWidth < parentWidth && scaledLabelHeight < parentHeight) {
            if (shouldCenterLabel) {
                translateX = translateY = 0;
                canvas.translate(translateX, translateY);
            }
        } else {
            if (isPortrait) {
                if (translateY > 0)
                    translateY = 0;
            } else {
                if (translateX > 0)
                    translateX = 0;
            }
            canvas.translate(translateX, translateY);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        if (!isReadOnlyLabel) {
            applyScaleAndTransition(canvas);
        }
        GObject<?> editingObject = drawLabelObjects(canvas);
        // The coordinate listener fires on every frame while the edited object is being changed.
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
        if (!isReadOnlyLabel && !isMergeTemplate) {
            labelResizer.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void afterTouchUp() {
        // Ending a touch restores centring and clears the offsets saved before a resize.
        super.afterTouchUp();
        shouldCenterLabel = true;
        translateXBeforeResize = 0;
        translateYBeforeResize = 0;
    }

    /**
     * Only ever grows the length, so that it covers the lowest object in portrait. The
     * minimum-length check always runs afterwards.
     */
    private void validateLabelHeight() {
        float height = getMostObjectRight();
        if (label.getBaseLabel().getLabelHeightTWIPS() < height) {
            setLabelLength(height);
        }
        validateSmallestLabelLength();
    }

    private void validateLabelWidth() {
        float width = getMostObjectRight();
        if (label.getBaseLabel().getLabelWidthTWIPS() < width) {
            setLabelLength(width);
        }
        validateSmallestLabelLength();
    }

    /**
     * The current length is converted into the unit chosen by the catalog's metric setting. It is
     * compared with that unit's minimum, and if smaller the minimum is converted back to TWIPS and
     * applied.
     */
    private void validateSmallestLabelLength() {
        float min = AppConstant.MINCUSTOMSIZELENGTHINCH;
        float labelLengthTWIPS = 0;
        if (isPortrait) {
            labelLengthTWIPS = label.getBaseLabel().getLabelHeightTWIPS();
        } else {
            labelLengthTWIPS = label.getBaseLabel().getLabelWidthTWIPS();
        }
        if (Catalog.getIsUseMetric()) {
            min = AppConstant.MINCUSTOMSIZELENGTHMM;
            float currentLabelHeightMM = Converter.twipToMm(labelLengthTWIPS);
            if (currentLabelHeightMM < min) {
                setLabelLength(Converter.mmToTwip(min));
            }
        } else {
            float currentLabelHeightInch = Converter.twipToInch(labelLengthTWIPS);
            if (currentLabelHeightInch < min) {
                setLabelLength(Converter.inchToTwip(min));
            }
        }
    }

    @Override
    public void changeContinuousLabelWidth(float x, float y) {
        // Orientation here comes from the label itself rather than isPortrait. The drag component
        // along the length axis is divided by the scale to get label units. Example: 60 px at
        // scale 3 adds 20. The validate call then snaps back any shrink that would cut off an
        // object.
        if (label.isOrientationLandscape()) {
            float deltaW = x / getScale();
            setLabelLength(label.getBaseLabel().getLabelWidthTWIPS() + deltaW);
            validateLabelWidth();
        } else {
            float delta = y / getScale();
            setLabelLength(label.getBaseLabel().getLabelHeightTWIPS() + delta);
            validateLabelHeight();
        }
    }

    @Override
    public boolean isPressedOnLabelResizer(float x, float y) {
        PointF point = new PointF(x, y);
        // A null conversion means the touch cannot be mapped onto the label, so it is not treated
        // as a press.
        PointF scaledPoint = convertPointToLabel(point);
        if (scaledPoint == null) {
            return false;
        }
        if (labelResizer != null) {
            // Records whether a label resize has started, as a side effect of the hit test.
            isResizingLabel = labelResizer.isPressedOnResizer(scaledPoint.x, scaledPoint.y);
            return isResizingLabel;
        }
        return false;
    }

    @Override
    public int getAdditionalPrintLen() {
        return 0;
    }

}
