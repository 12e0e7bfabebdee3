/*
 * Turns a label canvas into an editing surface: touches become pan, pinch zoom, object move or
 * resize, and a double tap opens an in-place text editor over the chosen text object.
 * setTemplateLabel builds the manager for the label type, and every later call works through that
 * gManager. Touch events pass through a scale detector and then a gesture detector. Their
 * callbacks decide, from hit tests stored in onDown, whether to act on an object or the whole
 * label. During editing, startEditTextObject, onSizeChanged and finishEditTextObject share
 * isInEditMode, shouldTrackKeyboard and sizeChangeCounterEditMode to follow the soft keyboard and
 * lay the editor over the object.
 */
package com.daltemex.icon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.constants.Paths;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FileIO;
import com.daltemex.icon.core.ImageCache;
import com.daltemex.icon.core.Screen;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GCustomSizeManager;
import com.daltemex.icon.gdata.GDieCutManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.objects.Barcodes.GBarcode;
import com.daltemex.icon.gdata.objects.GBaseTextObject;
import com.daltemex.icon.gdata.objects.GImage;

/**
 * View for displaying label in Editable mode.
 */
@SuppressLint("ClickableViewAccessibility")
public class ViewLabel extends ViewLabelReadOnly implements
        GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    public ViewLabel(Context context) {
        super(context);
    }

    public ViewLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parent setup runs first, then the hidden editor child and the gesture detectors are
     * added on top of it.
     */
    protected void internalInit(Context context) {
        super.internalInit(context);
        initMainEditText();
        initiateGestureDetectors();
    }

    protected void initMainEditText() {
        // Overriding onKeyPreIme catches Back before the keyboard consumes it, so in edit mode
        // Back ends editing and the event is swallowed; outside edit mode it passes through.
        editText = new AppCompatEditText(context){
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && isInEditMode){
                    finishEditTextObject(false);
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }

        };
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done ends editing only on phone landscape. Returning false leaves the default
                // IME action handling in place.
                if(getIsPhoneLandscape() && actionId == EditorInfo.IME_ACTION_DONE){
                    finishEditTextObject(false);
                }
                return false;
            }
        });
        // Zero padding makes the text start at the edge of the object rectangle the editor is laid
        // over. The editor stays invisible until prepareEditText shows it.
        editText.setPadding(0, 0, 0, 0);
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(true);
        editText.setVisibility(View.INVISIBLE);
        editText.addTextChangedListener(getEditTextWatcher());
        editText.setVerticalScrollBarEnabled(true);


        // moveEditText saves and clears this movement method while the editor is dragged, and can
        // put it back later.
        editText.setMovementMethod(new ScrollingMovementMethod());
        editText.setTextIsSelectable(true);
        this.addView(editText);
    }

    protected void initiateGestureDetectors() {
        gestureDetector = new GestureDetector(getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);

        scaleDetector = new ScaleGestureDetector(getContext(), this);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Acts only when the text becomes empty: the object's data resets the spans on the empty
     * editable at the current scale. Barcodes and text objects keep their data under different
     * types, so each is cast on its own branch.
     */
    protected TextWatcher getEditTextWatcher(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(editingObject == null){
                    return;
                }
                if(editable.toString().length() == 0) {
                    BaseTextData data;
                    if(editingObject instanceof GBarcode){
                        data = ((GBarcode)editingObject).getDObject();
                    }else{
                        data = ((GBaseTextObject) editingObject).getDObject();
                    }
                    data.resetSpans(editable, 0, 0, gManager.getScalePercentage());
                }
            }
        };
    }

    public void setLastEditedObjectId(String id){
        lastEditedObjectId = id;
    }

    public void setScaleCallback(ScaleCallback callback) {
        this.scaleCallback = callback;
    }

    public boolean getIsInEditMode() {
        return isInEditMode;
    }

    /**
     * Returns whether a manager existed, so callers can tell a toggle from a no-op before any
     * label is set.
     */
    public boolean switchLock(){
        if(gManager!= null){
            gManager.switchLock();
        }
        return gManager != null;
    }

    /**
     * Needs a manager from setTemplateLabel; before that gManager is null.
     */
    public void setIsLocked(boolean value){
        gManager.setLock(value);
    }

    public boolean isLock(){
        return gManager.isLock();
    }

    /**
     * Ignores a null label or base label. Builds the manager subclass that matches the label type.
     * The Continuous and CustomSize cases also pass a scissors bitmap. A label type that matches
     * no case leaves the previous gManager in place. The method then clears the changes flag,
     * restores the last edited object, hooks coordinate changes to the editor overlay, sends the
     * view size and takes in any pending camera image.
     */
    public void setTemplateLabel(Label label, float scale, boolean isMergeTemplate) {
        if(label == null || label.getBaseLabel() == null){
            return;
        }

        switch (label.getBaseLabel().labelType){

            case Continuous:
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.scissors_highlighted);
                // In portrait the marker bitmap is rebuilt turned a quarter turn counter-clockwise
                // (postRotate of -90).
                if(!label.isOrientationLandscape()){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);
                    bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
                }
                gManager = new GContinuousManager(this.getContext(), label, scale, false, bitmap);
                break;

            case DieCut:
                gManager = new GDieCutManager(this.getContext(), label, scale, false);
                break;

            case CustomSize:
                Bitmap cutBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.scissors_highlighted);
                if(!label.isOrientationLandscape()){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);
                    cutBitmap = Bitmap.createBitmap(cutBitmap, 0,0, cutBitmap.getWidth(),cutBitmap.getHeight(), matrix, true);
                }
                gManager = new GCustomSizeManager(this.getContext(), label, scale, false, cutBitmap);
                break;

        }

        label.getBaseLabel().setChangesWereMade(false);
        gManager.setIsMergeTemplate(isMergeTemplate);

        // The id defaults to an empty string, so both null and empty mean there is nothing to
        // restore.
        if(lastEditedObjectId != null && !lastEditedObjectId.isEmpty()){
            gManager.setLastEditedObjectById(lastEditedObjectId);
        }

        gManager.setOnEditingObjectCoordinatesChanged(new GBaseManager.OnEditingObjectCoordinatesChanged() {

            @Override
            public void changed() {
                // The overlay update is posted 100 ms later on the calling thread's looper instead
                // of running inside the manager's callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEditTextLocationAndSize();
                        invalidate();
                    }
                }, 100);
            }
        });

        // Before layout the size may be zero; onSizeChanged sends the real size once the view is
        // measured.
        gManager.setViewSize(getWidth(), getHeight());
        loadImageFromCamera();

        invalidate();
    }

    /**
     * Runs only when the one-shot config flag is set. The flag is cleared and the capture file
     * removed before the bytes are checked, so an empty or failed capture is not retried on the
     * next label load. A new image object is added when the adding flag is set. Otherwise the
     * bytes replace those of the currently editing image, and its memory cache entry is evicted
     * first so the redraw decodes the new bytes. AppConfig.save runs on every call, flag set or
     * not.
     */
    private void loadImageFromCamera(){
        if(AppConfig.getBoolean("NEED_RETAKE_IMAGE_FROM_CAMERA", false)){
            AppConfig.putBoolean("NEED_RETAKE_IMAGE_FROM_CAMERA", false);
            byte[] imageBytes = FileIO.readDataFile(Paths.getCapturedImageFile(getContext()));

            Paths.removeImageFile(getContext());

            if(imageBytes == null || imageBytes.length == 0){
                return;
            }

            if(AppConfig.getBoolean("IS_ADDING_NEW_OBJECT", false)){
                AppConfig.putBoolean("IS_ADDING_NEW_OBJECT", false);
                gManager.addObjectWithType(Enums.GObjectType.IMAGE_OBJECT, imageBytes);

            }else{
                GObject obj = gManager.getEditingGObject();
                if(obj instanceof GImage){
                    String cacheId = gManager.getImageCacheID(obj);
                    ImageCache.sharedInstance().removeFromMemoryCache(cacheId);
                    ((GImage)obj).getDObject().setDataByteArray(imageBytes);
                }
                invalidate();
            }
        }
        AppConfig.save();
    }

    /**
     * Clamps the zoom and reports the clamped percent and scale. Worked example on a phone:
     * newScale 6 gives 600, which is at least 500, so the result is percent 500 and scale 5.
     * newScale 0.1 gives 10, below 20, so the result is 20 and scale 0.2. On a tablet 3.5 becomes
     * 300 and 3.
     */
    public void setScale(float newScale) {
        if (gManager == null) {
            return;
        }

        if (onLabelViewTouchListener != null) {
            onLabelViewTouchListener.onTouch(Enums.TappedArea.OutsideLabel);
        }

        // The int cast truncates, so 1.237 becomes 123.
        int scalePercent = (int) (newScale * 100);

        if (scalePercent >= maxZoom) {
            scalePercent = maxZoom;
            newScale = AppConfig.isTablet ? 3f : 5f;
        } else if (scalePercent < minZoom) {
            scalePercent = minZoom;
            newScale = AppConfig.isTablet ? 0.5f : 0.2f;
        }

        gManager.setScalePercent(newScale);
        
        if (scaleCallback != null) {
            scaleCallback.onChangeScale(scalePercent, newScale);
        }
        invalidate();
    }

    /**
     * Changes the continuous label width by the drag offsets; it needs an existing manager.
     */
    public void resizeLabel(float offX, float offY) {
        gManager.changeContinuousLabelWidth(offX, offY);
        invalidate();
    }

    /**
     * Pans the label on one axis only when the view is not fully inside its parent on that axis.
     * Horizontally it checks the view against screen x 0 and the parent width. Vertically it
     * checks against the parent's top and bottom on screen. Example: parent top 100 and height
     * 800, view top 150 and height 600. Then 150 > 100 and 750 < 900, so no Y offset is applied.
     * Afterwards the editor follows the label with its scrolling turned off.
     */
    public void moveLabel(float offX, float offY) {
        if (onLabelViewTouchListener != null) {
            onLabelViewTouchListener.onTouch(Enums.TappedArea.OutsideLabel);
        }
        
        int[] locationOnScreen = new int[]{0, 0};
        this.getLocationOnScreen(locationOnScreen);

        int[] parentLoc = new int[]{0,0};
        ((View)this.getParent()).getLocationOnScreen(parentLoc);
        float parentWidth = ((View)this.getParent()).getWidth();
        float parentHeight = ((View)this.getParent()).getHeight();

        int left = locationOnScreen[0];
        int top = locationOnScreen[1];

        if (left <= 0 || !(left + this.getWidth() < parentWidth)) {
            gManager.setXOffset(offX);
        }

        if (top <= parentLoc[1] || !(top + this.getHeight() < parentLoc[1] + parentHeight)) {
            gManager.setYOffset(offY);
        }

        moveEditText(true);

        invalidate();
    }
    
    /**
     * Receives the clamped percent and scale after each setScale.
     */
    public interface ScaleCallback {
        void onChangeScale(int percent, float newScale);
    }

    /**
     * The returned boolean is not read anywhere in this view.
     */
    public interface KeyboardListener {
        boolean onKeyboardStateChanged(Enums.KeyboardActionMode modeType);
    }
    
    public interface OnLabelViewTouchListener {
        public void onTouch(Enums.TappedArea tappedArea);
    }

    public interface VariableContentChanged {
        void onEvent();
    }

    /**
     * Starts editing only when the manager has an editing object that allows editing. On phone
     * landscape the editor is shown at once, because onSizeChanged returns early there and never
     * reports the keyboard. Elsewhere the editor appears after the keyboard-driven resize. A 500
     * ms fallback covers the case where no resize arrives.
     */
    protected void startEditTextObject() {
        this.editingObject = gManager.getEditingGObject();
        if (this.editingObject == null || !editingObject.canBeEdited()) {
            return;
        }

        if (onLabelViewTouchListener != null) {
            onLabelViewTouchListener.onTouch(Enums.TappedArea.OutsideLabel);
        }
        isInEditMode = true;
        shouldTrackKeyboard = true;

        if(getIsPhoneLandscape()){
            prepareEditText();
            setEditTextLocationAndSize();
        }

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Forces the keyboard open and records the request.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            keyboardRequested = true;
        }

        //check if keyboard was shown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkOnSizeChangedFunctionDidFired();
            }
        }, 500);
    }

    @Override
    public void keyboardDidAppeared() {
        placeAndShowEditText();
    }

    /**
     * Fills and shows the editor before laying it out, so the layout applies to the visible,
     * filled editor.
     */
    public void placeAndShowEditText(){
        prepareEditText();
        setEditTextLocationAndSize();
    }

    /**
     * A size change in the last 500 ms means onSizeChanged already handled the keyboard, so only
     * the flag is consumed. Otherwise the object is marked as editing and the editor is shown
     * directly.
     */
    private void checkOnSizeChangedFunctionDidFired(){
        if(IsOnSizeChangedRaised){
            IsOnSizeChangedRaised = false;
            return;
        }

        IsOnSizeChangedRaised = false;
        if(editingObject != null){
            editingObject.isEditingNow = true;
        }

        prepareEditText();
        setEditTextLocationAndSize();
    }

    /**
     * Maps the object's scaled rectangle corners through convertPointForMenu into view
     * coordinates. It then clamps the corners to zero and to the screen size, not the view size.
     * Example: a converted left of -12 becomes 0, and a right of 1200 on a 1080-wide screen
     * becomes 1080. Any exception during this is caught and printed, so the editor just keeps its
     * previous bounds.
     */
    public void setEditTextLocationAndSize() {
        try{
            if (editingObject == null) {
                return;
            }


            Rect scaledRect = editingObject.getScaledRect();
            if (scaledRect == null) {
                return;
            }

            float left = scaledRect.left;
            float top = scaledRect.top;
            float right = scaledRect.left + scaledRect.width();
            float bottom = scaledRect.top + scaledRect.height();

            if (pointLeftTop == null) {
                pointLeftTop = new Point();
            }

            pointLeftTop.x = (int)left;
            pointLeftTop.y = (int)top;
            // The field is replaced by the returned point, which may be a different object or
            // null.
            pointLeftTop = gManager.convertPointForMenu(pointLeftTop);
            if (pointLeftTop == null) {
                return;
            }

            if (pointRightBottom == null) {
                pointRightBottom = new Point();
            }

            pointRightBottom.x = (int)right;
            pointRightBottom.y = (int)bottom;
            pointRightBottom = gManager.convertPointForMenu(pointRightBottom);

            left = pointLeftTop.x;
            top = pointLeftTop.y;
            right = pointRightBottom.x;
            bottom = pointRightBottom.y;

            if (left < 0) {
                left = 0;
            }

            if (right > Screen.getWidth(context)) {
                right = Screen.getWidth(context);
            }

            if (top < 0) {
                top = 0;
            }

            if (bottom > Screen.getHeight(context)) {
                bottom = Screen.getHeight(context);
            }

            int leftInt = (int)Math.floor(left);
            int rightInt = (int)Math.ceil(right);
            int topInt = (int)Math.floor(top);
            int bottomInt = (int)Math.ceil(bottom);

            // layout runs only when the bounds changed, so unchanged positions cause no new layout
            // pass.
            if(editText.getLeft() != leftInt || editText.getTop() != topInt ||
                    editText.getRight() != rightInt || editText.getBottom() != bottomInt){
                editText.layout(leftInt, topInt, rightInt, bottomInt);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null editingObject whose data is BaseTextData. The cursor goes to the end of the
     * text, and focus goes to the editor so keystrokes reach it.
     */
    public void prepareEditText(){

        Spannable spannedText = ((BaseTextData)editingObject.getDObject()).getSpannableText(gManager.getScalePercentage());

        editText.setVisibility(View.VISIBLE);
        editText.setText(spannedText, TextView.BufferType.SPANNABLE);
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
    }

    /**
     * Does nothing unless in edit mode. Writes the editor text back into the object's data and
     * marks its bitmap for rebuilding. For a variable field on a label with both InternetMarke and
     * address items, the text is also applied to the selected address item. The keyboard is hidden
     * unless the caller passes true. Continuous labels then recompute their width from the edited
     * object.
     */
    public void finishEditTextObject(boolean isFromOnKeyDown) {
        if (!isInEditMode) {
            return;
        }

        IsOnSizeChangedRaised = false;
        editingObject.isEditingNow = false;
        // Removes composing spans, so the IME's unfinished composition state is not stored as part
        // of the text.
        editText.clearComposingText();



        // A counter of 3 means the keyboard is shown for editing; the next qualifying resize with
        // tracking off reports HideKeyboardForEdit and resets it to 0.
        sizeChangeCounterEditMode = 3;
        shouldTrackKeyboard = false;
        Editable editableText = editText.getText();



        BaseTextData textData = (BaseTextData)editingObject.getDObject();
        textData.setNeedRecreateBitmap(true);
        textData.setSpannableText(editableText, false, gManager.getScalePercentage());
        textData.setSpannableText(editableText, false, gManager.getScalePercentage());

        textData = (BaseTextData)editingObject.getDObject();
        boolean hasInternetMarke = getGManager().getLabel().getBaseLabel().hasInternetMarke();
        boolean hasAddressItems = getGManager().getLabel().getBaseLabel().hasAddressItems();
        if(textData.isVariable() && (hasInternetMarke && hasAddressItems)){
            // -1 means no address item is selected, and then nothing is applied.
            int itemIndex = AppConfig.getInt("SELECTED_DPOST_SLAVE_INDEX");
            if(itemIndex != -1){
                getGManager().getLabel().getBaseLabel().applyAddressItem(itemIndex, textData.getText());
                if(onVariableContentChanged != null) {
                    onVariableContentChanged.onEvent();
                }
                getGManager().getLabel().getBaseLabel().setChangesWereMade(true);
            }
        }

        if (!isFromOnKeyDown){
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }


        }
        isInEditMode = false;
        if (gManager.getIsContinuous()) {
            ((GContinuousManager)gManager).setNewWidthDelta(editingObject);
        }
        editText.setVisibility(View.INVISIBLE);
        invalidate();
    }

    public void setOnLabelViewTouchListener(OnLabelViewTouchListener onLabelViewTouchListener) {
        this.onLabelViewTouchListener = onLabelViewTouchListener;
    }


    /**
     * true saves the current movement method and removes it while the editor follows a drag; false
     * restores it. In both cases the editor is then re-laid over the object. It does nothing
     * outside edit mode.
     */
    protected void moveEditText(boolean enabled) {
        if (!isInEditMode) {
            return;
        }

        if (enabled) {
            // Saving only a non-null method keeps two true calls in a row from overwriting the
            // saved method with null.
            if (editText.getMovementMethod() != null) {
                movementMethod = editText.getMovementMethod();
            }
            editText.setMovementMethod(null);
        } else {
            editText.setMovementMethod(movementMethod);
        }

        setEditTextLocationAndSize();
    }

    /**
     * Only phones count here; a tablet in landscape returns false.
     */
    public boolean getIsPhoneLandscape(){
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return !AppConfig.isTablet && isLandscape;
    }

    /**
     * Uses height changes to infer the keyboard state. A rotation on phone landscape, or any
     * rotation after the first layout, reports HideKeyboardNoneEdit and resets the counter. The
     * first layout and any phone landscape change only update the manager size. keyboardListener
     * must be set before rotations or edits reach this code.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (isRotatingDevice && getIsPhoneLandscape()) {
            sizeChangeCounterEditMode = 0;
            keyboardListener.onKeyboardStateChanged(Enums.KeyboardActionMode.HideKeyboardNoneEdit);
            isRotatingDevice = false;
            return;
        }

        if (oldHeight == 0 || getIsPhoneLandscape()) {
            if (getGManager() != null) {
                getGManager().setViewSize(getWidth(), getHeight());
            }
            return;
        }

        if (isRotatingDevice) {
            sizeChangeCounterEditMode = 0;
            keyboardListener.onKeyboardStateChanged(Enums.KeyboardActionMode.HideKeyboardNoneEdit);
            isRotatingDevice = false;
            return;
        }

        // Absolute height change; for example 1000 to 990 gives 10, which is ignored when tracking
        // is off.
        final int difference = Math.max(height, oldHeight) - Math.min(height, oldHeight);
        if(difference < 20 && !shouldTrackKeyboard){
            return;
        }

        if (shouldTrackKeyboard) {
            // Tells the 500 ms fallback that a resize arrived. With tracking on, the counter runs
            // 1 (PreShowKeyboard), then 2, which jumps to 3 (ShowKeyboardForEdit).
            IsOnSizeChangedRaised = true;
            sizeChangeCounterEditMode++;
            if (sizeChangeCounterEditMode == 1) {
                keyboardListener.onKeyboardStateChanged(Enums.KeyboardActionMode.PreShowKeyboard);
            } else if (sizeChangeCounterEditMode == 2) {
                sizeChangeCounterEditMode = 3;
                keyboardListener.onKeyboardStateChanged(Enums.KeyboardActionMode.ShowKeyboardForEdit);
                editingObject.isEditingNow = true;
            }
        } else {
            if (sizeChangeCounterEditMode == 3) {
                sizeChangeCounterEditMode = 0;
                keyboardListener.onKeyboardStateChanged(Enums.KeyboardActionMode.HideKeyboardForEdit);
            }
        }



        if (getGManager() != null) {
            getGManager().setViewSize(getWidth(), getHeight());
        }
    }

    public void setKeyboardListener(ViewLabel.KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setVariableContentChanged(ViewLabel.VariableContentChanged onVariableContentChanged) {
        this.onVariableContentChanged = onVariableContentChanged;
    }

    /**
     * Consumes every event. While a long press is active, MOVE events skip the detectors and move
     * the object with absolute coordinates. The gesture detector only sees events when no pinch is
     * in progress, so a pinch does not also pan. The cast on UP holds because isLongPressed is
     * only set for continuous managers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gManager == null){
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && isLongPressed) {
            gManager.moveObject(event.getX(), event.getY());
            invalidate();
        } else {
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isLongPressed) {
                    GContinuousManager manager = (GContinuousManager) gManager;

                    manager.dropMovedObject();

                    manager.layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
                }
                isLongPressed = false;
                // Touch flags are reset on every UP, whether or not a long press occurred.
                gManager.resetTouchFlags();
                gManager.afterTouchUp();
                invalidate();
            }
        }

        return true;
    }

    //Zooming
    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Zooming is ignored while an object is being edited.
        if(getGManager() != null && getGManager().getEditingGObject() != null &&
                getGManager().getEditingGObject().isEditingNow){
            return false;
        }
        // onScale always returns false, so the detector keeps summing the factor from the start of
        // the gesture. The difference from the previous call is therefore the step change.
        // Example: factor 1.0, then 1.05, gives an increment of -0.05, so the scale rises by 0.05.
        float currentScale = detector.getScaleFactor();
        float increment = previousScale - currentScale;
        previousScale = currentScale;
        setScale(gManager.getScalePercentage()-increment);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Each pinch starts with a summed factor of 1, so the baseline is reset to match.
        previousScale = 1f;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }


    //DoubleTap on an object starts text editing, elsewhere resets the zoom
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if(isTappedOnObject) {
            startEditTextObject();
        } else {
            // A double tap off any object resets the zoom to 100 percent.
            setScale(1);
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    /**
     * Needs onLabelViewTouchListener to be set. gManager is non-null here, because onTouchEvent
     * returns early without one and the detectors get no events. Any open edit is finished before
     * the tap selects an object.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        pointTap.x = event.getX();
        pointTap.y = event.getY();

        finishEditTextObject(false);

        gManager.setSelectedObject(pointTap);
        Enums.TappedArea tappedAreatype = gManager.isTappedOnLabel(event.getX(), event.getY());
        onLabelViewTouchListener.onTouch(tappedAreatype);
        invalidate();
        return false;
    }


    @Override
    public boolean onDown(MotionEvent event) {

        if(gManager == null){
            return false;
        }

        pointDown.x = event.getX();
        pointDown.y = event.getY();

        // These hit tests drive the later scroll, double tap and long press callbacks for the same
        // gesture.
        isTappedOnObject = gManager.checkPressedControlId(pointDown);
        isTappedOnLabelResizer = gManager.isPressedOnLabelResizer(pointDown.x, pointDown.y);

        return false;
    }


    //Moving should be called after onDown.
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
        // The detector's distances are the previous position minus the current one, so they are
        // negated to become offsets. Object branches run only on an unlocked label with a tapped
        // editing object. Continuous labels pan the whole label while moving. No object moves in
        // edit mode. A drag on the label resizer resizes the label; any other drag pans it.
        if (!gManager.isLock() && gManager.getEditingGObject() != null && isTappedOnObject) {

            pointMove.x = event.getX();
            pointMove.y = event.getY();

            if (gManager.isResizingNow()) {
                gManager.resizeObject(pointMove, distanceX, distanceY);
                moveEditText(true);
                invalidate();
                return false;
            } else if (gManager.isMovingNow()) {
                if (gManager.getIsContinuous()) {
                    moveLabel(-distanceX, -distanceY);
                } else {
                    if(!isInEditMode) {
                        gManager.moveObject(-distanceX, -distanceY);
                    }
                }
                invalidate();
                return false;
            } else if (gManager.isPressedResizerControl(pointMove)) {
                gManager.resizeObject(pointMove, distanceX, distanceY);
                moveEditText(true);
            } else {
                if (gManager.getIsContinuous() && !isTappedOnObject) {
                    moveLabel(-distanceX, -distanceY);
                } else {
                    if(!isInEditMode) {
                        gManager.moveObject(-distanceX, -distanceY);
                    }
                }
            }

            onLabelViewTouchListener.onTouch(Enums.TappedArea.OutsideLabel);
            invalidate();
        } else if (isTappedOnLabelResizer){
            resizeLabel(-distanceX, -distanceY);
        }else {
            moveLabel(-distanceX, -distanceY);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Starts a drag of one object among several on a continuous label. onTouchEvent then
        // routes MOVE events to the manager and, on UP, drops the object and lays out the label
        // again.
        if (gManager.getIsContinuous() && isTappedOnObject
                && gManager.getObjectsCount() > 1) {
            isLongPressed = true;
            onLabelViewTouchListener.onTouch(Enums.TappedArea.OutsideLabel);
            ((GContinuousManager)gManager).startMovingObject(event.getX(), event.getY());
            invalidate();
        }
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float v, float v1) {
        return false;
    }

    private OnLabelViewTouchListener onLabelViewTouchListener;
    protected KeyboardListener keyboardListener;
    private VariableContentChanged onVariableContentChanged;
    protected ScaleCallback scaleCallback;

    /**
     * Set by startEditTextObject and kept after finishEditTextObject, so the watcher and the
     * overlay still see the last object.
     */
    protected GObject<?> editingObject;
    protected AppCompatEditText editText;
    /**
     * Movement method saved by moveEditText while the editor's scrolling is turned off.
     */
    protected MovementMethod movementMethod;
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleDetector;

    protected ImageView imageView;

    /**
     * Zoom limits in percent, matching the scales 3 or 5 and 0.5 or 0.2 that setScale clamps to.
     */
    protected int maxZoom = AppConfig.isTablet ? 300 : 500;
    protected int minZoom = AppConfig.isTablet ? 50 : 20;
    /**
     * Summed pinch factor seen at the last onScale call.
     */
    protected float previousScale = 1f;

    protected boolean isInEditMode = false;
    protected boolean isTappedOnObject = false;
    protected boolean isTappedOnLabelResizer = false;
    /**
     * Set by onSizeChanged while tracking the keyboard; cleared by the 500 ms fallback and by
     * finishEditTextObject.
     */
    private boolean IsOnSizeChangedRaised = false;
    /**
     * An empty string means no object to restore in setTemplateLabel.
     */
    private String lastEditedObjectId = "";

    /**
     * Reused corner points for the editor overlay; they are replaced by convertPointForMenu
     * results.
     */
    protected Point pointLeftTop = new Point();
    protected Point pointRightBottom = new Point();

    protected PointF pointDown = new PointF();
    protected PointF pointMove = new PointF();
    protected PointF pointTap = new PointF();

    /**
     * True from the start of editing until it finishes; it makes onSizeChanged count resizes for
     * the keyboard.
     */
    protected boolean shouldTrackKeyboard = false;
    /**
     * 0 idle, 1 keyboard about to show, 3 keyboard shown for editing.
     */
    protected int sizeChangeCounterEditMode = 0;

    /**
     * Set from outside before a rotation and consumed by the next onSizeChanged.
     */
    public boolean isRotatingDevice = false;

    /**
     * Set only by onLongPress on continuous labels and cleared on every UP.
     */
    private boolean isLongPressed = false;

}
