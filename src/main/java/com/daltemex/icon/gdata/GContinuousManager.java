/*
 * Lays out, draws and edits the objects of a continuous (tape) label, stacking them along one
 * axis: top to bottom in portrait, left to right in landscape, after a leader and before a trailer
 * of equal size. On auto labels the label length follows the summed object sizes. On fixed labels
 * the user sets the length, and objects are shrunk or clamped to fit it. Most edits end in
 * layoutContinuousLabel: placeObject sets each object's cross-axis extent, correctObjectTopLeft
 * chains it after its predecessor, the length or clipping is recomputed, and the view is
 * recentred. Touches go to three resizers (object length, margins, label length); a drag removes
 * the edited object, tracks a drop index while drawing and reinserts it at that index in both
 * gObjects and the label's element list.
 */
package com.daltemex.icon.gdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.data.labels.ContinuousLabelEsselte;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.gdata.elements.GBounds;
import com.daltemex.icon.gdata.objects.Barcodes.GBarcode;
import com.daltemex.icon.gdata.objects.GInternetMarke;
import com.daltemex.icon.gdata.resizers.GContinuousLabelResizer;
import com.daltemex.icon.gdata.resizers.GContinuousResizer;
import com.daltemex.icon.gdata.resizers.GMarginsResizer;
import com.daltemex.icon.util.BufferManager;

import java.util.ArrayList;

public class GContinuousManager extends GBaseManager {

    /**
     * One outline-only margins resizer per object, built only while select-all mode is on and
     * emptied when it turns off; draw shows these instead of the single-object resizers.
     */
    private ArrayList<GMarginsResizer> resizers = new ArrayList<>();
    /**
     * Set by checkPressedControlId to decide whether resizeObject drives the margins resizer or
     * the length resizer; afterTouchUp resets it to None.
     */
    private Enums.ContinuousResizeMode resizeMode = Enums.ContinuousResizeMode.None;
    /**
     * Gap in label units kept between a drawn border and the objects; it counts only when the
     * border width is above 0. placeObject and correctObjectTopLeft add it together with the
     * border width at each end.
     */
    private float inset = 100;
    /**
     * Drop position in gObjects for a dragged object, recomputed on every frame by
     * getMoverHelperCoordinates; it starts at -1 and validateInsertIndex clamps it before use.
     */
    private int insertIndex = -1;
    /**
     * When false, applyScaleAndTransition reuses the offsets captured in resizeObject instead of
     * recentring. It is cleared when a length handle is pressed and set again on touch-up.
     */
    private boolean shouldCenterLabel = true;
    /**
     * True from startMovingObject until afterTouchUp; while set, draw shows only the dragged
     * object and its drop marker.
     */
    private boolean isObjectReadyForMove = false;
    /**
     * startMovingObject clears this around its delete call so the dragged object's length is not
     * given to another object, since the object will be reinserted.
     */
    private boolean needExpandObject = true;

    /* Resizers */
    private ContinuousLabelEsselte continuousLabel;
    /**
     * The three resizers are created only for editable labels; on a read-only manager they stay
     * null, so touch, resize and space methods that use them must not be called there.
     */
    private GContinuousResizer continuousResizer;
    private GMarginsResizer marginsResizer;
    private GContinuousLabelResizer labelResizer;

    /**
     * Last touch point in screen coordinates: moveObject turns successive points into deltas, and
     * getMoverHelperCoordinates converts it to label coordinates to find the drop slot.
     */
    private float startX = 0;
    private float startY = 0;

    /* Paints */
    private Paint paintContinuousBorder;
    /**
     * Reused and overwritten by every border draw; it holds canvas coordinates, not label units.
     */
    private RectF rectContinuousBorder;
    /**
     * Object taken out of gObjects during a drag; it belongs to no list until dropMovedObject
     * inserts it again.
     */
    private GObject<?> movingObject;
    private Paint paintMoverBorder;
    private Paint paintMoverFill;

    /* Variables */
    private float translateXBeforeResize = 0;
    private float translateYBeforeResize = 0;

    //CONSTRUCTORS

    public GContinuousManager(Context activityContext, Label label, float scalePercent, boolean isMD, Bitmap theScissorBitmap, boolean isMerge) {
        // This class's field initializers run only after the super constructor returns, so any
        // value written earlier to an initialized field such as inset or resizers is replaced by
        // its initializer. labelResizer is null for read-only labels, so no scissors bitmap is set
        // for them.
        super(activityContext, label, scalePercent, isMD, isMerge);
        if (labelResizer != null) {
            labelResizer.setScissorsBitmap(theScissorBitmap);
        }
    }

    public GContinuousManager(Context activityContext, Label label, float scalePercent, boolean isMD, Bitmap theScissorBitmap) {
        super(activityContext, label, scalePercent, isMD);
        if (labelResizer != null) {
            labelResizer.setScissorsBitmap(theScissorBitmap);
        }
    }

    /**
     * Creates the manager without a Context or scissors bitmap; the label resizer never gets a
     * scissors image this way.
     */
    public GContinuousManager(Label label, float scalePercent) {
        super(label, scalePercent);
    }

    @Override
    protected void setupManager(Label label, float scalePercent, float controlSize, float minSize) {
        // The base label must be a ContinuousLabelEsselte, otherwise this cast throws; it is
        // assigned before the base setup so continuousLabel is ready during it.
        continuousLabel = (ContinuousLabelEsselte) label.getBaseLabel();
        super.setupManager(label, scalePercent, controlSize, minSize);
        // create new paints
        paintContinuousBorder = new Paint();
        rectContinuousBorder = new RectF();
        // Fixed colours for the drop marker's outer band and inner fill, used by drawMovingObject.
        paintMoverBorder = new Paint();
        paintMoverBorder.setColor(Color.parseColor("#00884E"));
        paintMoverFill = new Paint();
        paintMoverFill.setColor(Color.parseColor("#A8DCCA"));

        //applying border to the label
        paintContinuousBorder.setColor(Color.BLACK);
        paintContinuousBorder.setStyle(Paint.Style.STROKE);
        // Read-only labels get no resizers; controlSize and minSize matter only for the editable
        // case.
        if (!isReadOnlyLabel) {
            continuousResizer = new GContinuousResizer(this, context); // object's resizer
            continuousResizer.setMinSize(minSize);
            continuousResizer.setControlSize(controlSize);

            marginsResizer = new GMarginsResizer(this); // object's margins resizer
            marginsResizer.setControlSize(controlSize);
            // Margin handles are one third as thick as the control size, e.g. 30 for a control
            // size of 90.
            marginsResizer.setControlThickness(controlSize / 3);
            marginsResizer.setMinSize(minSize);

            labelResizer = new GContinuousLabelResizer(this); // label width resizer
        }
    }

    @Override
    protected void initLabel(BaseLabel baseLabel) {
        super.initLabel(baseLabel);
        // inset goes back to 100 before layout, because layout, placement and length checks all
        // read it.
        inset = 100;
        layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
        //if have objects in continuous from MD, arrange in the manager
        if (isReadOnlyLabel) {
            for (GObject<?> gObject : gObjects) {
                placeObject(gObject);
                correctObjectTopLeft(gObject);
            }
        }
    }
    //OVERRIDES

    //------------------------------------------------------------------------------------
    //----------------------------object operations-----------------------------------------
    //------------------------------------------------------------------------------------

    @Override
    public float getAvailableSpaceOnLabel(boolean excludeEditingObject) {
        // Returns the usable length along the stacking axis minus leader and trailer and minus
        // what objects need. Auto objects count only at their minimum (margins plus minimum size)
        // because they can shrink; fixed objects count in full. Example: height 10000, leader 500,
        // an auto object with margins 100+100 and minimum 300, plus a fixed 2000 object: 10000 -
        // 1000 - 500 - 2000 = 6500.
        float minSize = continuousResizer.getMinObjectSize();
        float manuallyResizedObjectsLength = 0;
        for (GObject<?> gObject : gObjects) {
            // When excludeEditingObject is true, the editing object is skipped.
            if (excludeEditingObject && gObject == editingGObject) {
                continue;
            }
            GBounds bounds = gObject.getBounds();
            if (isPortrait) {
                if (gObject.getIsAuto()) {
                    manuallyResizedObjectsLength += gObject.getObjectMargins().getTop() + minSize + gObject.getObjectMargins().getBottom();
                } else {
                    manuallyResizedObjectsLength += bounds.height;
                }
            } else {
                if (gObject.getIsAuto()) {
                    manuallyResizedObjectsLength += gObject.getObjectMargins().getLeft() + minSize + gObject.getObjectMargins().getRight();

                } else {
                    manuallyResizedObjectsLength += bounds.width;
                }
            }
        }
        if (isPortrait) {
            return continuousLabel.getLabelHeightTWIPS() - continuousLabel.getLabelLeader() * 2 - manuallyResizedObjectsLength;
        } else {
            return continuousLabel.getLabelWidthTWIPS() - continuousLabel.getLabelLeader() * 2 - manuallyResizedObjectsLength;
        }
    }

    /**
     * Picks the portrait or landscape pass; the argument is the new object's length along the
     * stacking axis.
     */
    private void recalcObjectOnAdd(float gObjectNewLength) {
        if (isPortrait) {
            recalcObjectOnAddPortrait(gObjectNewLength);
        } else {
            recalcObjectOnAddLandscape(gObjectNewLength);
        }
    }

    /**
     * Runs when free space (usable length minus all current object heights) is below the new
     * height. It walks backward from the second-last object. An auto object whose slack above its
     * minimum exceeds |free| takes free as a height delta and the walk stops; otherwise the object
     * drops to minimum height, free is recomputed and the walk continues. Example: free -1000,
     * object 3000 with margins 200 and minimum 500 has slack 2300, so it becomes 2000.
     */
    private void recalcObjectOnAddPortrait(float gObjectNewHeight) {
        float labelOrilLengthWithoutLeaderTrailer = continuousLabel.getLabelHeightTWIPS() - continuousLabel.getLabelLeader() * 2;
        float objectsHeight = getAllObjectsHeight();
        float minObjectHeight = continuousResizer.getMinObjectSize();

        float freeSpaceOnLabel = labelOrilLengthWithoutLeaderTrailer - objectsHeight;
        if (freeSpaceOnLabel < gObjectNewHeight) {
            // The walk starts at size-2 so the last object, the one just added, is never shrunk by
            // this pass.
            for (int i = gObjects.size() - 2; i >= 0; i--) {
                GObject<?> currentGObject = gObjects.get(i);
                if (currentGObject.getIsAuto()) {
                    float objectPossibleAutoHeightDelta = currentGObject.bounds.height - (currentGObject.getObjectMargins().getTop() + minObjectHeight + currentGObject.getObjectMargins().getBottom());
                    if (objectPossibleAutoHeightDelta > Math.abs(freeSpaceOnLabel)) {
                        currentGObject.setDeltaHeight(freeSpaceOnLabel);
                        break;
                    } else {
                        currentGObject.setHeight(minObjectHeight);
                        freeSpaceOnLabel = labelOrilLengthWithoutLeaderTrailer - getAllObjectsHeight();
                    }
                }
            }
        }
    }

    /**
     * Width counterpart of recalcObjectOnAddPortrait, walking backward from the second-last object
     * in the same way. It also refreshes each changed object's margin bounds right after the
     * change.
     */
    private void recalcObjectOnAddLandscape(float gObjectNewLength) {
        float labelOrilLengthWithoutLeaderTrailer = continuousLabel.getLabelWidthTWIPS() - continuousLabel.getLabelLeader() * 2;
        float objectsWidth = getAllObjectsWidth();
        float minObjectWidth = continuousResizer.getMinObjectSize();
        float freeSpaceOnLabel = labelOrilLengthWithoutLeaderTrailer - objectsWidth;
        if (freeSpaceOnLabel < gObjectNewLength) {
            for (int i = gObjects.size() - 2; i >= 0; i--) {
                GObject<?> currentGObject = gObjects.get(i);
                if (currentGObject.getIsAuto()) {
                    float objectPossibleAutoWidthDelta = currentGObject.bounds.width - (currentGObject.getObjectMargins().getLeft() + minObjectWidth + currentGObject.getObjectMargins().getRight());
                    if (objectPossibleAutoWidthDelta > Math.abs(freeSpaceOnLabel)) {
                        currentGObject.setDeltaWidth(freeSpaceOnLabel);
                        currentGObject.setBoundsWithMargins();
                        break;
                    } else {
                        currentGObject.setWidth(minObjectWidth);
                        currentGObject.setBoundsWithMargins();
                        freeSpaceOnLabel = labelOrilLengthWithoutLeaderTrailer - getAllObjectsWidth();
                    }
                }

            }
        }
    }

    /**
     * Copies position and size into the data model and refreshes the margin bounds. Unlike
     * setBaseDataBounds, it also writes width and height for GInternetMarke objects.
     */
    private void setupBaseDataBounds(GObject<?> gObject) {
        BaseData baseData = (BaseData) gObject.getDObject();
        baseData.setLeft(gObject.bounds.left);
        baseData.setTop(gObject.bounds.top);
        baseData.setWidth(gObject.bounds.width);
        baseData.setHeight(gObject.bounds.height);
        gObject.setBoundsWithMargins();
    }

    /**
     * Default margins depend on orientation, so this must run again whenever the stacking axis
     * changes for an object.
     */
    private void setupDefaultMargins(GObject<?> gObject) {
        if (isPortrait) {
            gObject.setupObjectBoundsForPortrait();
        } else {
            gObject.setupObjectBoundsForLandscape();
        }
    }

    @Override
    public void resetResizerMode() {
        // The margins resizer serves one edited object, so nothing is reset without one or while
        // all objects are selected.
        if (editingGObject == null || isSelectAllMode) {
            return;
        }
        marginsResizer.resetResizerMode();
    }

    @Override
    public GObject<?> addObjectWithType(Enums.GObjectType gObjectType, Object objectToRestore) {
        // A fixed label without room returns null here, so callers must handle a missing object.
        if (!canAddObject()) {
            return null;
        }
        // Read before the base class appends the object, so an empty label can be detected.
        boolean isFirstObject = gObjects.size() == 0;
        GObject<?> gObject = super.addObjectWithType(gObjectType, objectToRestore);
        BaseData baseData = (BaseData) gObject.getDObject();
        if (baseData.objectType == Enums.ObjectType.Barcode) {
            BarcodeData barcodeData = (BarcodeData) baseData;
            // QR codes are made square with a side equal to the drawing area's cross-axis size:
            // its width in portrait, its height in landscape.
            if (barcodeData.getType().equals("QR_Code")) {
                float newWidth = isPortrait ? getDrawingArea().width : getDrawingArea().height;
                gObject.setWidth(newWidth);
                gObject.setHeight(newWidth);
                setBaseDataBounds(gObject);
            }
        } else if (baseData.objectType == Enums.ObjectType.InternetMarke) {
            // Centres the stamp across the tape: (cross size - height) / 2, e.g. (1000 - 600) / 2
            // = 200; then it is clipped along the stacking axis if the label end is passed.
            float gObjectTop = ((isPortrait ? getDrawingArea().width : getDrawingArea().height) - gObject.getBounds().height) / 2;
            gObject.getBounds().setTop(gObjectTop);
            validateWidthHeightOnResize(gObject);
        }
        setupDefaultMargins(gObject);
        // On fixed labels other auto objects are shrunk to make room first, then the new object
        // gets its cross-axis extent and its place in the chain.
        if (!isAutoLabel()) {
            gObject.setWidth(gObject.bounds.width);
            recalcObjectOnAdd(isPortrait ? gObject.bounds.height : gObject.bounds.width);
            placeObject(gObject);
            correctObjectTopLeft(gObject);
        }
        //change the label length to fit new object
        if (isAutoLabel()) {
            // For the first object on an auto label, the length is first collapsed to just leader
            // plus trailer, and the layout then adds the object sizes.
            if (isFirstObject) {
                float labelOldLength = continuousLabel.getLabelLeader() * 2;
                continuousLabel.setLabelLength(labelOldLength);
            }
            layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
        } else {
            // Fixed labels restack every object and clip the last one if it runs past the label
            // end.
            recalculateFixedAfterAddingNewObject();
        }
        setObjectForResizer(gObject);
        centerLabel();
        return gObject;
    }

    /**
     * Relayout in the default mode, used after deletions, drags and text changes that may alter
     * object sizes.
     */
    public void updateContinuousLayout() {
        layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
    }


    /**
     * Returns the first auto object in stacking order (topmost in portrait), or null when every
     * object has a fixed size.
     */
    private GObject<?> getFirstAutoObjectFromLeft() {
        for (GObject<?> gObject : gObjects) {
            if (gObject.getIsAuto()) {
                return gObject;
            }
        }
        return null;
    }

    @Override
    public void deleteSelectedObjects() {
        // Deleting several objects leaves gaps, so a default relayout closes them and recomputes
        // the length.
        super.deleteSelectedObjects();
        updateContinuousLayout();
    }


    @Override
    public boolean deleteSelectedObject() {
        // The length is read before the base delete, which can clear editingGObject.
        // editingGObject must be non-null when this runs.
        float objectDeltaLength;
        if (isPortrait) {
            objectDeltaLength = editingGObject.getBounds().height;
        } else {
            objectDeltaLength = editingGObject.getBounds().width;
        }

        boolean deleteResult = super.deleteSelectedObject();
        if (deleteResult) {
            setObjectForResizer(null);
            // On fixed labels the freed length goes to the first auto object so the label stays
            // filled. This is skipped during a drag and on auto labels, whose length is recomputed
            // instead.
            if (needExpandObject && !isAutoLabel()) {
                GObject<?> gObject = getFirstAutoObjectFromLeft();
                if (gObject != null) {
                    if (isPortrait) {
                        gObject.setDeltaHeight(objectDeltaLength);
                    } else {
                        gObject.setDeltaWidth(objectDeltaLength);
                    }

                }
            }
        }
        // Layout and data-model sync run even when the delete failed, so bounds stay in step with
        // the chain.
        updateContinuousLayout();
        for (GObject<?> gObject: gObjects) {
            setupBaseDataBounds(gObject);
        }
        return deleteResult;
    }

    @Override
    public void draw(Canvas canvas) {
        //saving canvas
        canvas.save();
        //if not just showing label
        if (!isReadOnlyLabel) {
            // Read-only labels skip scaling and centring and are drawn with the caller's current
            // canvas transform.
            applyScaleAndTransition(canvas);
        }

        //drawing objects
        GObject<?> objectWithResizer = drawLabelObjects(canvas);

        //drawing resizers
        if (editingGObject != null && editingGObject.isEditingNow) {
            //update views position if editing occurs
            onChangedCoords.changed();
        }

        // While dragging, only the moving object and its drop marker are drawn; all resizers,
        // including the label resizer, are hidden.
        if (isObjectReadyForMove) {
            drawMovingObject(canvas);
        } else {
            if (isSelectAllMode) {
                // Select-all mode draws an outline for every object, without handles.
                for (GMarginsResizer resizerManager : resizers) {
                    resizerManager.draw(canvas);
                }
            } else {
                // Handles are left out while the object is printing, so they never reach printed
                // output.
                if (objectWithResizer != null && !objectWithResizer.isPrintingNow) {

                    // The length resizer's canDraw decides for both resizers together.
                    if (continuousResizer.canDraw()) {
                        continuousResizer.draw(canvas);
                        marginsResizer.draw(canvas);
                    }
                }
            }

            // The label-length handle is left out for read-only labels and merge templates.
            if (!isReadOnlyLabel && !isMergeTemplate) {
                labelResizer.draw(canvas);
            }
        }


        //drawing border if needed
        drawContinuousBorderIfExists(canvas);

        //restoring canvas to prevent points shift
        canvas.restore();
    }


    @Override
    public boolean isPressedOnLabelResizer(float pointX, float pointY) {
        // Screen point to label coordinates; a null result counts as a miss. A hit is also stored
        // in isResizingLabel.
        PointF pointFLocation = convertPointToLabel(new PointF(pointX, pointY));
        if (pointFLocation == null) {
            return false;
        }
        if (labelResizer != null) {
            isResizingLabel = labelResizer.isPressedOnResizer(pointFLocation.x, pointFLocation.y);
            return isResizingLabel;
        }
        return false;
    }

    @Override
    public void setIsSelectAllMode(boolean isSelectAllMode) {
        // Returns early when the mode is unchanged, so per-object resizers are never added twice.
        if (this.isSelectAllMode == isSelectAllMode) {
            return;
        }
        super.setIsSelectAllMode(isSelectAllMode);
        if (isSelectAllMode) {
            // The single-object resizer loses its object so its handles do not draw next to the
            // select-all outlines.
            continuousResizer.setGObject(null); // need to clear previous resizer
            for (GObject<?> gObject : gObjects) {
                gObject.isSelected = true;
                // A fresh margins resizer per object with handles off; the list is rebuilt each
                // time select-all turns on.
                GMarginsResizer resizer = new GMarginsResizer(this);
                resizer.setGObject(gObject);
                resizer.setShouldDrawResizeHandlers(false);
                resizers.add(resizer);
            }
        } else {
            for (GObject<?> gObject : gObjects) {
                gObject.isSelected = false;
            }
            resizers.clear();
        }
    }

    //paste object
    @Override
    protected Enums.OnPasteAction canAddObjectOnPaste(GObject<?> gObject) {
        // Fixed labels need room of more than the minimum object size, otherwise CannotAdd.
        if (!canAddObject()) {
            return Enums.OnPasteAction.CannotAdd;
        }
        if (!isAutoLabel()) {
            // Length along the stacking axis, read before room is made: height in portrait, width
            // in landscape. If placing the object changes it, the chain is rebuilt and
            // AddWithChanges tells the caller the pasted size changed. Auto labels always report
            // AddWithoutChanges after the room check.
            float origWidth = isPortrait ? gObject.bounds.height : gObject.bounds.width;
            gObject.setWidth(gObject.bounds.width);
            recalcObjectOnAdd(isPortrait ? gObject.bounds.height : gObject.bounds.width);
            float newWidth = isPortrait ? gObject.bounds.height : gObject.bounds.width;
            placeObject(gObject);
            correctObjectTopLeft(gObject);
            if (origWidth != newWidth) {
                recalculateFixedAfterAddingNewObject();
                return Enums.OnPasteAction.AddWithChanges;
            }
        }
        return Enums.OnPasteAction.AddWithoutChanges;
    }


    @Override
    public Enums.PasteObjectResult pasteObjectsFromBuffer() {
        // Copy of the list taken before pasting, so newly pasted objects can be told apart from
        // existing ones.
        ArrayList<GObject<?>> existingGObjects = new ArrayList<>(gObjects);
        Enums.PasteObjectResult pasteResult = super.pasteObjectsFromBuffer();
        if (pasteResult != Enums.PasteObjectResult.OK) {
            return pasteResult;
        }
        for (GObject<?> gObject: gObjects) {
            // GInternetMarke objects set up their own bounds. New objects copied from a die-cut
            // label get default continuous margins. Every object is synced to the data model
            // before one relayout.
            if (gObject instanceof GInternetMarke) {
                gObject.setupInternetmarkeObjectBounds();
            } else if (BufferManager.getSharedInstance().isCopiedFromDieCut && !existingGObjects.contains(gObject)) {
                setupDefaultMargins(gObject);
            }
            setupBaseDataBounds(gObject);
        }
        layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
        return Enums.PasteObjectResult.OK;
    }

    //------------------------------------------------------------------------------------
    //---------------------------Label operations-----------------------------------------
    //------------------------------------------------------------------------------------

    @Override
    public void applyScaleAndTransition(Canvas canvas) {
        // Label size in screen pixels.
        float labelPaperWidthScaled = getLabelWidth() * scalePercent;
        float labelPaperHeightScaled = getLabelHeight() * scalePercent;

        // The centring offset is found in pixels and divided by the scale because the canvas is
        // scaled before translating. Example: parent 1080, label 2000 at scale 0.4 → 800 px, (1080
        // - 800) / 2 = 140 px, 140 / 0.4 = 350 label units.
        float translateRectCanvasX = ((parentWidth - labelPaperWidthScaled) / 2) / scalePercent;
        float translateRectCanvasY = ((parentHeight - labelPaperHeightScaled) / 2) / scalePercent;
        // scale canvas
        canvas.scale(scalePercent, scalePercent);
        // if should center content on screen
        if (shouldCenterLabel) {
            if (isPortrait) {
                canvas.translate(translateRectCanvasX, 0);
            } else {
                canvas.translate(0, translateRectCanvasY);
            }
        } else {
            // While a resize is active, the captured offsets keep the label still as its length
            // changes.
            if (isPortrait) {
                canvas.translate(translateXBeforeResize, 0);
            } else {
                canvas.translate(0, translateYBeforeResize);
            }
        }


        // calculate transition
        if (labelPaperWidthScaled >= parentWidth || labelPaperHeightScaled >= parentHeight) {
            if (isPortrait) {
                if (translateY > 0) {
                    translateY = 0;
                }
            } else {
                if (translateX > 0) {
                    translateX = 0;
                }
            }
            // translate canvas
            canvas.translate(translateX, translateY);

        } else {
            // center rect on canvas
            if (shouldCenterLabel) {
                translateX = 0;
                translateY = 0;
                //translate canvas
                canvas.translate(translateX, translateY);
            }
        }
    }

    /**
     * Detaches the edited object for dragging. The touch point is stored, the object is kept in
     * movingObject and removed with deleteSelectedObject. needExpandObject is cleared around the
     * delete so no neighbour grows, and a relayout closes the gap. Clearing editingGObject keeps
     * the resizers off it. Nothing happens when no object is being edited.
     */
    public void startMovingObject(float startX, float startY) {
        if (editingGObject == null) {
            return;
        }
        this.startX = startX;
        this.startY = startY;
        editingGObject.setSelected(false);
        movingObject = editingGObject;
        isObjectReadyForMove = true;
        needExpandObject = false;
        deleteSelectedObject();
        needExpandObject = true;
        layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
        editingGObject = null;
    }

    /**
     * Finds the edge where the drop marker is drawn and sets insertIndex to match. The upper or
     * left half of an object inserts before it, the other half after it. An empty
     * gObjects inserts at 0.
     */
    private float getMoverHelperCoordinates() {
        PointF pointF = new PointF();
        pointF.x = startX;
        pointF.y = startY;
        // The marker is found in label coordinates, while hit tests use each object's scaled
        // rectangle.
        PointF labelPointFromPoint = convertPointToLabel(pointF);
        // Example: an object with top 1000 and height 800: y 1300 is in the upper half → insert at
        // its index, marker at 1000; y 1600 → index + 1, marker at 1800.
        for (GObject<?> gObject : gObjects) {
            //check if inside existing object
            RectF scaledRectF = gObject.getScaledRectF();
            if (isPortrait) {
                if (scaledRectF.top < labelPointFromPoint.y && labelPointFromPoint.y < scaledRectF.bottom) {
                    if (labelPointFromPoint.y > scaledRectF.top && labelPointFromPoint.y < scaledRectF.top + scaledRectF.height() / 2) {
                        insertIndex = gObjects.indexOf(gObject) != 0 ? gObjects.indexOf(gObject) : 0;
                        return scaledRectF.top;
                    } else {
                        insertIndex = gObjects.indexOf(gObject) + 1;
                        return scaledRectF.bottom;
                    }
                }
            } else {
                if (scaledRectF.left < labelPointFromPoint.x && labelPointFromPoint.x < scaledRectF.right) {
                    if (labelPointFromPoint.x > scaledRectF.left && labelPointFromPoint.x < scaledRectF.left + scaledRectF.width() / 2) {
                        insertIndex = gObjects.indexOf(gObject) != 0 ? gObjects.indexOf(gObject) : 0;
                        return scaledRectF.left;
                    } else {
                        insertIndex = gObjects.indexOf(gObject) + 1;
                        return scaledRectF.right;
                    }
                }
            }
        }
        // With no objects, the marker sits at 0 and the object goes first.
        if (gObjects.isEmpty()) {
            insertIndex = 0;
            return 0;
        }
        // Points before the first object insert at 0, points past the last object append at size.
        if (isPortrait) {
            if (labelPointFromPoint.y < gObjects.get(0).getScaledRectF().top) {
                insertIndex = 0;
                return gObjects.get(0).getScaledRect().top;
            } else if (labelPointFromPoint.y > gObjects.get(gObjects.size() - 1).getScaledRectF().bottom) {
                insertIndex = gObjects.size();
                return gObjects.get(gObjects.size() - 1).getScaledRectF().bottom;
            }
        } else {
            if (labelPointFromPoint.x < gObjects.get(0).getScaledRectF().left) {
                insertIndex = 0;
                return gObjects.get(0).getScaledRect().left;
            } else if (labelPointFromPoint.x > gObjects.get(gObjects.size() - 1).getScaledRectF().right) {
                insertIndex = gObjects.size();
                return gObjects.get(gObjects.size() - 1).getScaledRectF().right;
            }
        }
        // A point exactly on an edge matches no case: the marker is drawn at 0 and insertIndex
        // keeps its value from the previous frame.
        return 0;
    }

    /**
     * Reinserts the dragged object at the same index in both gObjects and the label's element
     * list, so the two stay in the same order. It becomes the selected edited object. No layout
     * runs here; positions update on the next layout call.
     */
    public void dropMovedObject() {
        if (movingObject == null) {
            return;
        }

        // Clears the stored touch point, so the next moveObject delta is measured from 0.
        startX = 0;
        startY = 0;
        //check if we are in left or right side of item and insert
        validateInsertIndex();
        gObjects.add(insertIndex, movingObject);
        continuousLabel.getLabelElements().add(insertIndex, (BaseData) movingObject.dObject);
        editingGObject = movingObject;
        editingGObject.setSelected(true);
        movingObject = null;
    }

    /**
     * Clamps a negative index to 0 and an index above the list size to the list size, so add()
     * cannot go out of range.
     */
    private void validateInsertIndex() {
        if (insertIndex < 0) {
            insertIndex = 0;
        } else if (insertIndex > gObjects.size()) {
            insertIndex = gObjects.size();
        }
    }

    /**
     * Called on every frame while dragging, so insertIndex always follows the latest touch. The
     * marker is a band 20 units thick starting at the found edge and spanning the label's cross
     * size. A border rectangle 2 units larger on each side is drawn first, then the fill over it.
     */
    private void drawMovingObject(Canvas canvas) {
        if (movingObject != null) {
            movingObject.draw(canvas);
            float drawingRectCoordinate = getMoverHelperCoordinates();
            if (isPortrait) {
                canvas.drawRect(0, drawingRectCoordinate - 2, getLabelWidth(), drawingRectCoordinate + 20 + 2, paintMoverBorder);
                canvas.drawRect(2, drawingRectCoordinate, getLabelWidth() - 2, drawingRectCoordinate + 20, paintMoverFill);
            } else {
                canvas.drawRect(drawingRectCoordinate - 2, 0, drawingRectCoordinate + 20 + 2, getLabelHeight(), paintMoverBorder);
                canvas.drawRect(drawingRectCoordinate, 2, drawingRectCoordinate + 20, getLabelHeight() - 2, paintMoverFill);
            }

        }
    }

    /**
     * Draws only the border, for callers that draw objects separately.
     */
    @Override
    public void drawAdditional(Canvas canvas) {
        //drawing border if needed
        drawContinuousBorderIfExists(canvas);
    }

    /**
     * Relayouts only when both the label and the object are auto and the object can resize on
     * continuous labels; otherwise sizes stay as they are.
     */
    public void setNewWidthDelta(GObject<?> gObject) {
        //changes bounds if delta happens
        boolean shouldResizeContinuous = continuousLabel.isContinuousAuto() && gObject.getIsAuto() && gObject.canResizeOnContinuous();
        if (shouldResizeContinuous) {
            updateContinuousLayout();
        }
    }

    // resize object helpers
    public boolean canResizeGObjectHeight(GObject<?> gObject, float newHeight, float minHeight) {
        boolean canIncreaseObjectSize = false;
        GBounds gObjectBounds = gObject.getBounds();
        float gObjectNewHeight = newHeight - gObjectBounds.top;
        //check if we resizing with any changes
        if (gObjectBounds.height >= gObjectNewHeight) {
            //we reduce height of object
            if (gObjectNewHeight - (gObject.getObjectMargins().getTop() + gObject.getObjectMargins().getBottom()) >= minHeight) {
                canIncreaseObjectSize = true;
            }
        } else {
            //we increase height of object
            if (continuousLabel.isContinuousAuto()) {
                return true;
            }
            canIncreaseObjectSize = hasAvailableSpaceAtBottom(gObject);
        }
        return canIncreaseObjectSize;
    }

    /**
     * Same rule as canResizeGObjectHeight on the horizontal axis: newWidth is an absolute right
     * edge, and growth on fixed labels needs hasAvailableSpaceAtRight.
     */
    public boolean canResizeGObjectWidth(GObject<?> gObject, float newWidth, float minWidth) {
        boolean canIncreaseObjectSize = false;
        GBounds gObjectBounds = gObject.getBounds();
        float gObjectNewWidth = newWidth - gObjectBounds.left;
        //check if we resizing with any changes
        if (gObjectBounds.width >= gObjectNewWidth) {
            //we reduce width of object
            if (gObjectNewWidth - (gObject.getObjectMargins().getLeft() + gObject.getObjectMargins().getRight()) >= minWidth) {
                canIncreaseObjectSize = true;
            }
        } else {
            //we increase width of object
            if (continuousLabel.isContinuousAuto()) {
                return true;
            }
            canIncreaseObjectSize = hasAvailableSpaceAtRight(gObject);
        }
        return canIncreaseObjectSize;
    }

    /**
     * On fixed labels, the end limit is label length - leader - border, minus inset when a border
     * exists. If the last object's far edge passes it, the given object shrinks by the overshoot
     * and true is returned. Example: 10000 - 500 - 20 - 100 = 9380; a right edge at 9600 shrinks
     * it by 220. Requires at least one object.
     */
    public boolean validateWidthHeightOnResize(GObject<?> gObject) {
        if (isAutoLabel()) {
            return true;
        }
        GObject<?> lastGObject = gObjects.get(gObjects.size() - 1);
        float gObjectBoundsEdge = 0;
        if (isPortrait) {
            gObjectBoundsEdge = lastGObject.bounds.getBottom();
        } else {
            gObjectBoundsEdge = lastGObject.bounds.getRight();
        }
        float border = continuousLabel.getBorderWidth();
        float objectInset = border > 0 ? inset : 0;
        if (isPortrait) {
            float labelHeight = continuousLabel.getLabelHeightTWIPS() - continuousLabel.getLabelLeader() - border - objectInset;
            if (labelHeight < gObjectBoundsEdge) {
                float delta = labelHeight - gObjectBoundsEdge;
                gObject.setDeltaHeight(delta);
                gObject.setBoundsWithMargins();
                return true;
            }
        } else {
            float labelWidth = continuousLabel.getLabelWidthTWIPS() - continuousLabel.getLabelLeader() - border - objectInset;
            if (labelWidth < gObjectBoundsEdge) {
                float delta = labelWidth - gObjectBoundsEdge;
                gObject.setDeltaWidth(delta);
                gObject.setBoundsWithMargins();
                return true;
            }
        }
        return false;
    }

    /**
     * Sums heights from the object itself to the end of the list: auto objects add only their
     * height above the minimum, fixed ones their full height, plus inset*2 with a border. It
     * returns whether label length - leader - the object's top - sum is still ≥ 0.
     */
    private boolean hasAvailableSpaceAtBottom(GObject<?> gObjectToResize) {
        float labelMaxHeight = continuousLabel.getLabelHeightTWIPS() - continuousLabel.getLabelLeader();
        float minObjectHeight = continuousResizer.getMinObjectSize();
        int gObjectIndex = gObjects.indexOf(gObjectToResize);
        float totalObjectsHeight = 0;
        while (gObjectIndex < gObjects.size()) {
            GObject<?> currentGObject = gObjects.get(gObjectIndex);
            GBounds bounds = currentGObject.getBounds();
            if (currentGObject.getIsAuto()) {
                totalObjectsHeight += bounds.height - minObjectHeight;
            } else {
                totalObjectsHeight += bounds.height;
            }
            gObjectIndex += 1;

        }
        float border = continuousLabel.getBorderWidth();
        if (border > 0) {
            totalObjectsHeight += inset * 2;
        }
        return (labelMaxHeight - gObjectToResize.bounds.top - totalObjectsHeight) >= 0;
    }

    /**
     * Width counterpart of hasAvailableSpaceAtBottom, but the sum starts with the object after the
     * given one, so the object's own width is not included.
     */
    private boolean hasAvailableSpaceAtRight(GObject<?> gObjectToResize) {
        float labelMaxWidth = continuousLabel.getLabelWidthTWIPS() - continuousLabel.getLabelLeader();
        float minObjectWidth = continuousResizer.getMinObjectSize();
        int gObjectIndex = gObjects.indexOf(gObjectToResize) + 1;
        float totalObjectsWidth = 0;
        while (gObjectIndex < gObjects.size()) {
            GObject<?> currentGObject = gObjects.get(gObjectIndex);
            GBounds bounds = currentGObject.getBounds();
            if (currentGObject.getIsAuto()) {
                totalObjectsWidth += bounds.width - minObjectWidth;
            } else {
                totalObjectsWidth += bounds.width;
            }
            gObjectIndex += 1;
        }
        float border = continuousLabel.getBorderWidth();
        if (border > 0) {
            totalObjectsWidth += inset * 2;
        }
        return (labelMaxWidth - gObjectToResize.bounds.left - totalObjectsWidth) >= 0;
    }

    // leader, trailer changing
    public void changeContinuousLeaderTrailer(float newDelta) {
        // The leader is stored first; the relayout in LeaderTrailerChanged mode then applies its
        // delta to the length. The relayout is skipped while no labelPaper exists.
        continuousLabel.setLabelLeader(newDelta, true);
        if (labelPaper != null) {
            layoutContinuousLabel(Enums.ContinuousLayoutMode.LeaderTrailerChanged);
        }
    }

    // coil height changing
    public void changeContinuousLabelHeight(float newHeight, int catIdNumber) {
        // Switches tape: label info is looked up by paper width from the given number, then the
        // drawing area is rebuilt (rotated in portrait) before layout, because placeObject reads
        // drawingArea. The height is reset and the paper prepared before the relayout.
        LabelInfo labelInfoFromContext = Catalog.getLabelInfoByPaperWidth(String.valueOf(catIdNumber));
        //need to re-init label in case the label to change tape was changed before
        label.setLabelInfo(labelInfoFromContext);
        label.getBaseLabel().setId(labelInfoFromContext.getID());

        //we should recalculate drawing area of label
        if (isPortrait) {
            drawingArea = label.getBaseLabel().getLabelInfo().getDrawingAreaTWIP().rotated();
        } else {
            drawingArea = label.getBaseLabel().getLabelInfo().getDrawingAreaTWIP();
        }
        continuousLabel.resetHeight();
        labelPaper.prepare();
        layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
    }

    @Override
    public void changeContinuousLabelWidth(float deltaWidth, float deltaHeight) {
        // Dragging the label end turns it into a fixed label. The screen delta is divided by the
        // scale into label units. The length is validated before the object pass so that pass sees
        // the clamped length, and again after it because objects may have changed.
        continuousLabel.setIsAutoLabel(false);
        if (label.isOrientationLandscape()) {
            continuousLabel.setDeltaLabelLength(deltaWidth / getScale());
            validateLabelWidth();
            if (gObjects.size() > 0) {
                processObjectsWidthOnLabelResize(deltaWidth);
            }
            validateLabelWidth();
        } else {
            continuousLabel.setDeltaLabelLength(deltaHeight / getScale());
            validateLabelHeight();
            if (gObjects.size() > 0) {
                processObjectsHeightOnLabelResize(deltaHeight);
            }
            validateLabelHeight();
        }
    }

    /**
     * Compares the length in the user's unit system with that unit's minimum and raises it to the
     * minimum converted back to twips.
     */
    private void validateSmallestLabelLength() {
        float labelLength = continuousLabel.getLabelLength();
        if (Catalog.getIsUseMetric()) {
            float labelSizeMM = Converter.twipToMm(labelLength);
            if (labelSizeMM < AppConstant.MINCUSTOMSIZELENGTHMM) {
                float labelSizeTwip = Converter.mmToTwip(AppConstant.MINCUSTOMSIZELENGTHMM);
                continuousLabel.setLabelLength(labelSizeTwip);
            }
        } else {
            float labelSizeInch = Converter.twipToInch(labelLength);
            if (labelSizeInch < AppConstant.MINCUSTOMSIZELENGTHINCH) {
                float labelSizeTwip = Converter.inchToTwip(AppConstant.MINCUSTOMSIZELENGTHINCH);
                continuousLabel.setLabelLength(labelSizeTwip);
            }
        }
    }

    /**
     * The loop leaves the flag true only when every object other than GInternetMarke is at or
     * below minimum size with margins, so nothing can shrink. The label then cannot be shorter
     * than the last object's bottom plus leader, plus inset*2 with a border. Example: 6000 + 500 +
     * 200 = 6700 lifts a 6400 label.
     */
    private void validateLabelHeight() {
        float labelLength = continuousLabel.getLabelLength();
        if (gObjects.size() > 0) {
            boolean hasOnlyInternetMarke = true;
            for (GObject<?> gObject : gObjects) {
                if (gObject instanceof GInternetMarke) {
                    continue;
                }
                if (gObject.boundsWithMargin.height > continuousResizer.getMinObjectSize()) {
                    hasOnlyInternetMarke = false;
                    break;
                }
            }
            if (hasOnlyInternetMarke) {
                //all objects are internet marke or have minimal size, so the label must fit the last object bottom
                float newLabelLength = gObjects.get(gObjects.size() - 1).bounds.getBottom() + continuousLabel.getLabelLeader();
                if (continuousLabel.getBorderWidth() > 0) {
                    newLabelLength += inset * 2;
                }
                if (labelLength < newLabelLength) {
                    continuousLabel.setLabelLength(newLabelLength);
                }
            }
        }
        validateSmallestLabelLength();
    }

    /**
     * Width counterpart of validateLabelHeight, using right edges and widths with margins.
     */
    private void validateLabelWidth() {
        float labelLength = continuousLabel.getLabelLength();
        if (gObjects.size() > 0) {
            boolean hasOnlyInternetMarke = true;
            for (GObject<?> gObject : gObjects) {
                if (gObject instanceof GInternetMarke) {
                    continue;
                }
                if (gObject.boundsWithMargin.width > continuousResizer.getMinObjectSize()) {
                    hasOnlyInternetMarke = false;
                    break;
                }
            }
            if (hasOnlyInternetMarke) {
                //all objects are internet marke or have minimal size, so the label must fit the last object right
                float newLabelLength = gObjects.get(gObjects.size() - 1).bounds.getRight() + continuousLabel.getLabelLeader();
                if (continuousLabel.getBorderWidth() > 0) {
                    newLabelLength += inset * 2;
                }
                if (labelLength < newLabelLength) {
                    continuousLabel.setLabelLength(newLabelLength);
                }
            }
        }
        validateSmallestLabelLength();
    }

    /**
     * Runs only when the last object's bottom passes the end limit. Objects at or below the
     * minimum are set to it. When the label shrank (delta ≤ 0), the first larger object shrinks by
     * delta / scale. If that drops it under the minimum it is clamped and the next object is
     * tried. Otherwise it is marked non-auto so auto layout keeps its size, synced, relaid out,
     * and the loop stops. A growing label changes no larger object.
     */
    private void processObjectsHeightOnLabelResize(float deltaHeight) {
        GObject<?> lastGObject = gObjects.get(gObjects.size() - 1);
        float borderDelta = (continuousLabel.getBorderWidth() > 0) ? (inset * 2) : 0;
        if ((continuousLabel.getLabelHeightTWIPS() - continuousLabel.getLabelLeader() - borderDelta - lastGObject.bounds.getBottom()) < 0) {
            float preferredMinHeight = continuousResizer.getMinObjectSize();
            for (GObject<?> gObject : gObjects) {
                //doesn't change size of internet marke
                if (gObject instanceof GInternetMarke) {
                    continue;
                }
                if (gObject.boundsWithMargin.height <= preferredMinHeight) {
                    gObject.setHeight(preferredMinHeight);
                } else {
                    if (deltaHeight > 0) {
                        continue;
                    }
                    gObject.setDeltaHeight(deltaHeight / scale);
                    if (gObject.boundsWithMargin.height < preferredMinHeight) {
                        gObject.setHeight(preferredMinHeight);
                    } else {
                        // if delta was applied set is auto to false
                        BaseData baseData = (BaseData) gObject.getDObject();
                        baseData.setIsAuto(false);
                        setBaseDataBounds(gObject);
                        updateContinuousLayout();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Width counterpart of processObjectsHeightOnLabelResize; here the shrunk object keeps its
     * auto flag.
     */
    private void processObjectsWidthOnLabelResize(float deltaWidth) {
        GObject<?> lastGObject = gObjects.get(gObjects.size() - 1);
        float borderDelta = (continuousLabel.getBorderWidth() > 0) ? (inset * 2) : 0;
        if ((continuousLabel.getLabelWidthTWIPS() - continuousLabel.getLabelLeader() - borderDelta - lastGObject.bounds.getRight()) < 0) {
            float preferredMinWidth = continuousResizer.getMinObjectSize();
            for (GObject<?> gObject : gObjects) {
                //doesn't change size of internet marke
                if (gObject instanceof GInternetMarke) {
                    continue;
                }
                if (gObject.boundsWithMargin.width <= preferredMinWidth) {
                    gObject.setWidth(preferredMinWidth);
                } else {
                    if (deltaWidth > 0) {
                        continue;
                    }
                    gObject.setDeltaWidth(deltaWidth / scale);
                    if (gObject.boundsWithMargin.width < preferredMinWidth) {
                        gObject.setWidth(preferredMinWidth);
                    } else {
                        setBaseDataBounds(gObject);
                        updateContinuousLayout();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The stroke width is set on every draw. "Line" is solid, "SmallDashedLine" uses 3dp dashes
     * with 2dp gaps, and any other style 12dp dashes with 4dp gaps. Each interval is divided by
     * the scale and by 2, e.g. pixelInDP 2 at scale 0.5 gives a small dash of 2*3/0.5/2 = 6.
     */
    private void drawBorderOnCanvas(Canvas canvas, float lineWidth) {

        paintContinuousBorder.setStrokeWidth(lineWidth);
        switch (continuousLabel.getStyle()) {
            case "Line":
                paintContinuousBorder.setPathEffect(null);
                break;
            case "SmallDashedLine":
                float smallDashesWidth = AppConfig.pixelInDP * 3;
                float smallSpaceWidth = AppConfig.pixelInDP * 2;
                paintContinuousBorder.setPathEffect(new DashPathEffect(new float[]{smallDashesWidth / scale / 2, smallSpaceWidth / scale / 2}, 0));
                break;
            default:
                float bigDashesWidth = AppConfig.pixelInDP * 12;
                float bigSpaceWidth = AppConfig.pixelInDP * 4;
                paintContinuousBorder.setPathEffect(new DashPathEffect(new float[]{bigDashesWidth / scale / 2, bigSpaceWidth / scale / 2}, 0));
                break;
        }
        canvas.drawRect(rectContinuousBorder, paintContinuousBorder);
    }

    /**
     * Spans leader to length minus leader along the stacking axis and the drawing area across it.
     * Every edge moves inward by half the stroke so the stroke stays inside. Values are scaled to
     * canvas units.
     */
    private void drawAutoLabelBorder(Canvas canvas, float scale) {
        float borderWidthScaled = continuousLabel.getBorderWidth() * scale;
        float halfBorderWidth = (borderWidthScaled / 2);
        if (isPortrait) {
            rectContinuousBorder.top = continuousLabel.getLabelLeader() * scale + halfBorderWidth;
            rectContinuousBorder.bottom = (continuousLabel.getLabelHeightTWIPS() - continuousLabel.getLabelLeader()) * scale - halfBorderWidth;
            rectContinuousBorder.left = drawingArea.left * scale + halfBorderWidth;
            rectContinuousBorder.right = drawingArea.getRight() * scale - halfBorderWidth;
        } else {
            rectContinuousBorder.left = continuousLabel.getLabelLeader() * scale + halfBorderWidth;
            rectContinuousBorder.right = (continuousLabel.getLabelWidthTWIPS() - continuousLabel.getLabelLeader()) * scale - halfBorderWidth;
            rectContinuousBorder.top = drawingArea.top * scale + halfBorderWidth;
            rectContinuousBorder.bottom = drawingArea.getBottom() * scale - halfBorderWidth;
        }
        drawBorderOnCanvas(canvas, borderWidthScaled);
    }

    /**
     * The cross-axis edges move inward by half the stroke, but the stacking-axis edges sit exactly
     * at leader and length minus leader, so half the stroke reaches into the leader and trailer.
     */
    private void drawFixedLabelBorder(Canvas canvas, float scale) {
        float rectangleBorderWidthScaled = continuousLabel.getBorderWidth() * scale;
        float fixedLabelWidthScaled = continuousLabel.getLabelWidthTWIPS() * scale;
        float halfBorderWidth = (rectangleBorderWidthScaled / 2);
        if (isPortrait) {
            float fixedLabelHeightScaled = continuousLabel.getLabelHeightTWIPS() * scale;
            rectContinuousBorder.left = drawingArea.left * scale + halfBorderWidth;
            rectContinuousBorder.right = drawingArea.getRight() * scale - halfBorderWidth;
            rectContinuousBorder.top = continuousLabel.getLabelLeader() * scale;
            rectContinuousBorder.bottom = fixedLabelHeightScaled - rectContinuousBorder.top;
        } else {
            rectContinuousBorder.left = continuousLabel.getLabelLeader() * scale;
            rectContinuousBorder.right = fixedLabelWidthScaled - rectContinuousBorder.left;
            rectContinuousBorder.top = drawingArea.top * scale + halfBorderWidth;
            rectContinuousBorder.bottom = drawingArea.getBottom() * scale - halfBorderWidth;
        }
        drawBorderOnCanvas(canvas, rectangleBorderWidthScaled);
    }

    private void drawContinuousBorderIfExists(Canvas canvas) {
        // The local copy of the field scale is passed to both border helpers.
        float scale = this.scale;
        if (continuousLabel.getBorderWidth() > 0) {
            if (isAutoLabel()) {
                drawAutoLabelBorder(canvas, scale);
            } else {
                drawFixedLabelBorder(canvas, scale);
            }
        }
    }

    //------------------------------------------------------------------------------------
    //---------------------------------Enums mode-----------------------------------------
    //-------------------------------------------------------------------------------------

    public void layoutContinuousLabel(Enums.ContinuousLayoutMode continuousLayoutMode) {
        // Read-only labels are never relaid out here; initLabel positions them instead.
        if (isReadOnlyLabel) {
            return;
        }
        // Auto labels resize objects to their content and set the length from them; fixed labels
        // restack and clip. Only fixed labels apply the border follow-up.
        if (label.getBaseLabel().isContinuousAuto()) {
            if (!isPortrait) {
                layoutAutoContinuousLandscape(continuousLayoutMode);
                layoutAutoContinuousLandscape(continuousLayoutMode);
            } else {
                layoutAutoContinuousPortrait(continuousLayoutMode);
            }
        } else {
            if (!isPortrait) {
                layoutFixedContinuousLandscape(continuousLayoutMode);
            } else {
                layoutFixedContinuousPortrait(continuousLayoutMode);
            }
            // set new objects to default margins when border changed
            if (continuousLayoutMode == Enums.ContinuousLayoutMode.BorderChanged) {
                afterBorderOn();
            }
        }
        // Every layout ends with the minimum-length correction, then centring, so both see the
        // final length.
        centerObjectIfLabelLengthLessThanMinimal();
        centerLabel();
    }

    /**
     * With a border, a last object other than GInternetMarke whose far edge passes label - leader
     * - border - inset shrinks by the overshoot. The length is then validated, which may lengthen
     * the label when all objects are already minimal. Example: 9000 - 500 - 40 - 100 = 8360
     * shrinks an edge at 8500 by 140.
     */
    private void afterBorderOn() {

        float border = continuousLabel.getBorderWidth();
        if (gObjects.size() > 0 && border > 0) {
            GObject<?> lastGObject = gObjects.get(gObjects.size() - 1);
            if (!(lastGObject instanceof GInternetMarke)) {
                float lastGObjectEdge = 0;
                if (isPortrait) {
                    lastGObjectEdge = lastGObject.bounds.getBottom();
                } else {
                    lastGObjectEdge = lastGObject.bounds.getRight();
                }
                if (isPortrait) {
                    float labelHeight = continuousLabel.getLabelHeightTWIPS() - continuousLabel.getLabelLeader() - border - inset;
                    if (labelHeight < lastGObjectEdge) {
                        float delta = labelHeight - lastGObjectEdge;
                        lastGObject.setDeltaHeight(delta);
                        lastGObject.setBoundsWithMargins();
                    }
                } else {
                    float labelWidth = continuousLabel.getLabelWidthTWIPS() - continuousLabel.getLabelLeader() - border - inset;
                    if (labelWidth < lastGObjectEdge) {
                        float delta = labelWidth - lastGObjectEdge;
                        lastGObject.setDeltaWidth(delta);
                        lastGObject.setBoundsWithMargins();
                    }
                }
            }
            if (isPortrait) {
                validateLabelHeight();
            } else {
                validateLabelWidth();
            }
        }
    }

    /**
     * Places and chains every object in list order, so each one starts where the previous one
     * ends. A leader change grows the length by twice the delta, since leader and trailer change
     * together, e.g. 500 → 700 adds 400. The last object is clipped only when objects exist.
     */
    private void layoutFixedContinuousLandscape(Enums.ContinuousLayoutMode continuousLayoutMode) {
        for (GObject<?> gObject : gObjects) {
            placeObject(gObject);
            correctObjectTopLeft(gObject);
            gObject.setBoundsWithMargins();
        }
        if (continuousLayoutMode == Enums.ContinuousLayoutMode.LeaderTrailerChanged) {
            float deltaLT = continuousLabel.getDeltaLeader();
            // set new label length when only leader/trailer changed by delta
            continuousLabel.setDeltaLabelLength(deltaLT * 2);
        }
        if (gObjects.size() > 0) {
            recalculateFixedAfterAddingNewObject();
        }
    }

    private void layoutFixedContinuousPortrait(Enums.ContinuousLayoutMode continuousLayoutMode) {
        for (GObject<?> gObject : gObjects) {
            placeObject(gObject);
            correctObjectTopLeft(gObject);
            gObject.setBoundsWithMargins();
        }
        if (continuousLayoutMode == Enums.ContinuousLayoutMode.LeaderTrailerChanged) {
            float deltaLT = continuousLabel.getDeltaLeader();
            // set new label height when only leader/trailer changed by delta
            continuousLabel.setDeltaLabelLength(deltaLT * 2);
        }
        if (gObjects.size() > 0) {
            recalculateFixedAfterAddingNewObject();
        }
    }

    /**
     * Each object is chained before its own size changes, so the next one starts at its updated
     * bottom. Barcodes keep their height. Other auto objects take their content height divided by
     * the scale, raised to margins plus minimum when below the minimum, and the result is stored
     * in the data model. Length = sum + (border + inset) * 2 with a border, e.g. 1200 + 800 + 1500
     * + 240 = 3740.
     */
    private void layoutAutoContinuousPortrait(Enums.ContinuousLayoutMode continuousLayoutMode) {
        float totalGObjectMinHeight = 0;
        float minObjectSize = continuousResizer != null ? continuousResizer.getMinObjectSize() : 0;
        for (GObject<?> gObject : gObjects) {
            placeObject(gObject);
            correctObjectTopLeft(gObject);
            gObject.setBoundsWithMargins();
            if (gObject.getIsAuto() && gObject.canResizeOnContinuous()) {
                if (gObject instanceof GBarcode) {
                    totalGObjectMinHeight += gObject.bounds.height;
                } else {
                    gObject.prepareObjectBeforeContinuousRecalculations();
                    float gObjectHeight = gObject.calculateContinuousObjectSize().y;
                    boolean isPrintingNow = gObject.isPrintingNow;
                    float heightScaledDelta = gObjectHeight / scale;
                    if (heightScaledDelta < minObjectSize) {
                        heightScaledDelta = gObject.getObjectMargins().getTop() + gObject.getObjectMargins().getBottom() + minObjectSize;
                    }
                    gObject.setHeight(heightScaledDelta);
                    gObjectHeight = gObject.getBounds().height;
                    BaseData baseData = (BaseData) gObject.getDObject();
                    baseData.setHeight(gObjectHeight);
                    gObject.prepare();
                    totalGObjectMinHeight += gObjectHeight;
                }
            } else {
                totalGObjectMinHeight += gObject.bounds.height;
            }
            gObject.setBoundsWithMargins();
        }
        float labelBorder = continuousLabel.getBorderWidth();
        float borderDelta = labelBorder > 0 ? (labelBorder + inset) * 2 : 0;
        continuousLabel.setNewLabelLength(totalGObjectMinHeight + borderDelta);
    }

    /**
     * Same pass on the horizontal axis; here barcodes are resized like other objects and no
     * minimum-size floor is applied.
     */
    private void layoutAutoContinuousLandscape(Enums.ContinuousLayoutMode continuousLayoutMode) {
        float totalGObjectMinWidth = 0;
        for (GObject<?> gObject : gObjects) {
            placeObject(gObject);
            correctObjectTopLeft(gObject);
            gObject.setBoundsWithMargins();
            if (gObject.getIsAuto() && gObject.canResizeOnContinuous()) {
                gObject.prepareObjectBeforeContinuousRecalculations();
                float gObjectWidth = gObject.calculateContinuousObjectSize().x;
                boolean isPrintingNow = gObject.isPrintingNow;
                float widthScaledDelta = gObjectWidth / scale;
                gObject.setWidth(widthScaledDelta);
                gObjectWidth = gObject.getBounds().width;
                BaseData baseData = (BaseData) gObject.getDObject();
                baseData.setWidth(gObjectWidth);
                gObject.prepare();
                totalGObjectMinWidth += gObjectWidth;
            } else {
                totalGObjectMinWidth += gObject.bounds.width;
            }
            gObject.setBoundsWithMargins();
        }
        float labelBorder = continuousLabel.getBorderWidth();
        float borderDelta = labelBorder > 0 ? (labelBorder + inset) * 2 : 0;
        continuousLabel.setNewLabelLength(totalGObjectMinWidth + borderDelta);
    }

    /**
     * Sums object bounds without margin bounds; it is used as the occupied length on fixed
     * landscape labels.
     */
    private float getAllObjectsWidth() {
        float objectsWidth = 0;
        for (GObject<?> gObject : gObjects) {
            objectsWidth += gObject.bounds.width;
        }
        return objectsWidth;
    }

    /**
     * Height counterpart of getAllObjectsWidth, used by the portrait room-making pass.
     */
    private float getAllObjectsHeight() {
        float objectsHeight = 0;
        for (GObject<?> gObject : gObjects) {
            objectsHeight += gObject.bounds.height;
        }
        return objectsHeight;
    }

    /**
     * The first object starts at the leader, plus border + inset when a border exists. Each later
     * object starts at its predecessor's far edge, so callers must go through the list in order.
     * The object must be in gObjects. The position is then written to the data model.
     */
    private void correctObjectTopLeft(GObject<?> gObject) {
        //position first bounds by label leader
        //check if gObject is first element
        int objectIndex = gObjects.indexOf(gObject);
        if (objectIndex == 0) {
            float labelLeader = continuousLabel.getLabelLeader();
            float border = continuousLabel.getBorderWidth();
            float borderDelta = 0;
            if (border > 0) {
                borderDelta = border + inset;
            }
            if (!isPortrait) {
                gObject.bounds.left = labelLeader + borderDelta;
            } else {
                gObject.bounds.top = labelLeader + borderDelta;
            }
        } else {
            GObject<?> previousGObject = gObjects.get(objectIndex - 1);
            if (!isPortrait) {
                gObject.bounds.left = previousGObject.bounds.getRight();
            } else {
                gObject.bounds.top = previousGObject.bounds.getBottom();
            }
        }
        setBaseDataBounds(gObject);
    }

    /**
     * GInternetMarke objects keep their stored width and height; only their position is copied.
     */
    private void setBaseDataBounds(GObject<?> gObject) {
        BaseData baseData = (BaseData) gObject.getDObject();
        baseData.setLeft(gObject.bounds.left);
        baseData.setTop(gObject.bounds.top);
        if (!(gObject instanceof GInternetMarke)) {
            baseData.setWidth(gObject.bounds.width);
            baseData.setHeight(gObject.bounds.height);
        }
    }

    /**
     * Sets only the cross-axis extent. Without a border, it uses the top and height of the catalog
     * drawing area. With a border and an object other than GInternetMarke, it uses the manager's
     * drawing area, inset by border + inset at both sides. Example: cross 1000, border 20, inset
     * 100 → start +120, length 760. Portrait writes left/width, landscape top/height.
     */
    private void placeObject(GObject<?> gObject) {
        @SuppressWarnings("UnnecessaryLocalVariable") GObject<?> object = gObject;
        float border = continuousLabel.getBorderWidth();
        GBounds bounds = continuousLabel.getLabelInfo().getDrawingAreaTWIP();
        float left = bounds.top;
        float length = bounds.height;
        float top = label.isOrientationLandscape() ? drawingArea.top : drawingArea.left;
        float height = label.isOrientationLandscape() ? drawingArea.height : drawingArea.width;

        if (border > 0 && !(object instanceof GInternetMarke)) {
            left = top + (inset + border);
            length = height - ((inset + border) * 2);
        }
        if (isPortrait) {
            object.bounds.left = left;
            object.bounds.width = length;
        } else {
            object.bounds.top = left;
            object.bounds.height = length;
        }
    }

    /**
     * Restacks every object, then shrinks the last one by any overshoot past the end limit, which
     * is label - leader, minus inset*2 with a border. GInternetMarke keeps its size. Margin bounds
     * are refreshed for all objects. Requires at least one object.
     */
    private void recalculateFixedAfterAddingNewObject() {
        for (GObject<?> gObject : gObjects) {
            correctObjectTopLeft(gObject);
        }
        GObject<?> lastGObject = gObjects.get(gObjects.size() - 1);
        float border = continuousLabel.getBorderWidth();
        float borderDelta = border > 0 ? inset * 2 : 0;

        if (isPortrait) {
            float labelHeight = continuousLabel.getLabelHeightTWIPS() - continuousLabel.getLabelLeader() - borderDelta - lastGObject.bounds.getBottom();
            if (labelHeight < 0 && !(lastGObject instanceof GInternetMarke)) {
                lastGObject.setDeltaHeight(labelHeight);
            }
        } else {
            float labelWidth = continuousLabel.getLabelWidthTWIPS() - continuousLabel.getLabelLeader() - borderDelta - lastGObject.bounds.getRight();
            if (labelWidth < 0 && !(lastGObject instanceof GInternetMarke)) {
                lastGObject.setDeltaWidth(labelWidth);
            }
        }
        for (GObject<?> gObject : gObjects) {
            gObject.setBoundsWithMargins();
        }
    }
    //Drawing and resizing
    private void applyBorderToLabel() {
        layoutContinuousLabel(Enums.ContinuousLayoutMode.BorderChanged);
    }

    public void setContinuousBorder(int borderID) {
        // Ids 0 to 5 set the border width in label units and a style name that drawBorderOnCanvas
        // reads; "None" comes with width 0 and is never drawn. Other ids keep the current border
        // but still relayout.
        switch (borderID) {
            case 0:
                continuousLabel.setBorderWidth(0);
                continuousLabel.setStyle("None");
                break;
            case 1:
                continuousLabel.setBorderWidth(20);
                continuousLabel.setStyle("Line");
                break;
            case 2:
                continuousLabel.setBorderWidth(40);
                continuousLabel.setStyle("Line");
                break;
            case 3:
                continuousLabel.setBorderWidth(60);
                continuousLabel.setStyle("Line");
                break;
            case 4:
                continuousLabel.setBorderWidth(20);
                continuousLabel.setStyle("SmallDashedLine");
                break;
            case 5:
                continuousLabel.setBorderWidth(20);
                continuousLabel.setStyle("DashedLine");
                break;
            default:
                break;
        }
        applyBorderToLabel();
    }

    @Override
    public void afterTouchUp() {
        // Ends the gesture: the resize mode and drag display are cleared, centring resumes,
        // captured offsets are dropped and both resizers are notified. Requires an editable label.
        resizeMode = Enums.ContinuousResizeMode.None;
        isObjectReadyForMove = false;
        shouldCenterLabel = true;
        translateXBeforeResize = 0;
        translateYBeforeResize = 0;
        continuousResizer.afterTouchUp();
        marginsResizer.afterTouchUp();
    }

    @Override
    public void setLastEditedObjectById(String editedObjectId) {
        // Every object with a matching id is attached to the resizers and selected; with duplicate
        // ids the last match ends up as the edited object. GInternetMarke objects get no resize
        // handles.
        for (GObject<?> gObject : gObjects) {
            String gObjectId = ((BaseData) gObject.getDObject()).getId();
            if (gObjectId.equals(editedObjectId)) {
                setObjectForResizer(gObject);
                editingGObject = gObject;
                editingGObject.setSelected(true);
                showResizeHandlers = !(((BaseData) editingGObject.dObject).objectType == Enums.ObjectType.InternetMarke);
                resetResizerView(showResizeHandlers);
            }
        }
    }

    @Override
    public void processInsertedAddresses() {
        // Text objects that just had an address inserted have the flag cleared, then are resized
        // through setNewWidthDelta, which acts only on auto labels.
        for (GObject<?> gObject : gObjects) {
            if (gObject.dObject instanceof BaseTextData && ((BaseTextData) gObject.dObject).isAddressWasApplied) {
                ((BaseTextData) gObject.dObject).isAddressWasApplied = false;
                setNewWidthDelta(gObject);
            }
        }
    }
    //------------------------------------------------------------------------------------
    //------------------------------Touches---------------------------------------------
    //------------------------------------------------------------------------------------
    @Override
    protected boolean isPressedOnObject(GObject<?> gObject, PointF point) {
        // && binds tighter than ||: a hit is inside the object, or on the length handle while an
        // object is being edited.
        return gObject.contains(point) || continuousResizer.isPointerOnResizer(point) && editingGObject != null;
    }

    //overrides for resizer
    @Override
    public GObject<?> setSelectedObject(PointF point) {
        // The base selection result, which may be null, is passed to the resizers; a null is not
        // forwarded to them.
        GObject gObject = super.setSelectedObject(point);
        setObjectForResizer(gObject);
        return gObject;
    }

    @Override
    public void setObjectForResizer(GObject<?> gObject) {
        super.setObjectForResizer(gObject);
        if (gObject != null) {
            continuousResizer.setGObject(gObject);
            marginsResizer.setGObject(gObject);
        }
    }

    @Override
    public boolean isPressedResizerControl(PointF point) {
        // Pressing the length handle stops recentring even when handles are hidden and false is
        // returned.
        boolean isPressedOnObject = continuousResizer.isPointerOnResizer(point);
        boolean isPressedOnMargins = marginsResizer.isPressedResizerControl(point);

        if (isPressedOnObject) {
            shouldCenterLabel = false;
        }
        //if resize handlers visible
        if (!showResizeHandlers) {
            return false;
        }
        return isPressedOnObject || isPressedOnMargins;
    }

    @Override
    protected void resetResizerView(boolean subTypeDepended) {
        marginsResizer.resetHandlerVisibility(subTypeDepended);
        continuousResizer.resetHandlerVisibility(subTypeDepended);
    }

    @Override
    public boolean checkPressedControlId(PointF point) {
        resizeMode = Enums.ContinuousResizeMode.None;
        if (editingGObject == null || editingGObject instanceof GInternetMarke) {
            return false;
        }
        // checking margins controls
        if (marginsResizer.checkPressedControlId(point)) {
            resizeMode = Enums.ContinuousResizeMode.ResizeMargins;

        } else if (continuousResizer.isPointerOnResizer(point)) {
            resizeMode = Enums.ContinuousResizeMode.ResizeObject;
        }
        return resizeMode != Enums.ContinuousResizeMode.None;
    }

    @Override
    public void moveObject(float intOffsetX, float intOffsetY) {
        float offsetX = intOffsetX - startX;
        float offsetY = intOffsetY - startY;
        startX = intOffsetX;
        startY = intOffsetY;
        super.moveObject(offsetX, offsetY);
        if (movingObject != null) {
            movingObject.move((offsetX / scalePercent), (offsetY / scalePercent));
        }
    }

    @Override
    public void resizeObject(PointF pointerLocation, float newX, float newY) {
        super.resizeObject(pointerLocation, newX, newY);
        if (resizeMode == Enums.ContinuousResizeMode.ResizeMargins) {
            marginsResizer.resizeObject(pointerLocation, newX, newY);
        } else {
            continuousResizer.resizeObject(pointerLocation, newX, newY);
        }
        //remember the label translation used while centering is off
        if (translateXBeforeResize == 0 || translateYBeforeResize == 0) {
            float labelPaperWidthScaled = getLabelWidth() * scalePercent;
            float labelPaperHeightScaled = getLabelHeight() * scalePercent;
            translateXBeforeResize = ((parentWidth - labelPaperWidthScaled) / 2) / scalePercent;
            translateYBeforeResize = ((parentHeight - labelPaperHeightScaled) / 2) / scalePercent;
        }
    }

    //------------------------------------------------------------------------------------
    //------------------------------helpers---------------------------------------------
    //------------------------------------------------------------------------------------
    public boolean isAutoLabel() {
        return continuousLabel.isContinuousAuto();
    }

    /**
     * Auto labels always accept a new object. Fixed labels need more free space than the minimum
     * object size, e.g. 6500 free and minimum 300 → true.
     */
    private boolean canAddObject() {
        if (isAutoLabel()) {
            return true;
        }
        float availableSpaceOnLabel = getAvailableSpaceOnLabel(false);
        if (availableSpaceOnLabel > 0 && availableSpaceOnLabel > continuousResizer.getMinObjectSize()) {
            return true;
        }
        return false;
    }

    /**
     * The minimum is taken in millimetres whatever the unit setting. A shorter label is set to the
     * minimum less leader and trailer, and the first object moves to the start (after border +
     * inset) and grows by the deficit. Example: minimum 3000, length 2400 → the first object grows
     * by 600.
     */
    private void centerObjectIfLabelLengthLessThanMinimal() {
        float labelLength = continuousLabel.getLabelLength();
        float minimumContinuousSize = Converter.mmToTwip(AppConstant.MINCUSTOMSIZELENGTHMM); // minimal label length
        if (labelLength < minimumContinuousSize) {
            float lengthDelta = minimumContinuousSize - labelLength;
            continuousLabel.setNewLabelLength(minimumContinuousSize - (continuousLabel.getLabelLeader() * 2));
            if (gObjects.size() > 0) {
                GObject<?> gObject = gObjects.get(0);
                if (isPortrait) {
                    gObject.bounds.top = continuousLabel.getLabelLeader() + (continuousLabel.getBorderWidth() > 0 ? (continuousLabel.getBorderWidth() + inset) : 0);
                    gObject.setDeltaHeight(lengthDelta);
                } else {
                    gObject.bounds.left = continuousLabel.getLabelLeader() + (continuousLabel.getBorderWidth() > 0 ? (continuousLabel.getBorderWidth() + inset) : 0);
                    gObject.setDeltaWidth(lengthDelta);
                }

            }
        }
    }

    @Override
    public int getAdditionalPrintLen() {
        return 20;
    }
}
