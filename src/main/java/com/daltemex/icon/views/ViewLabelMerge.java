/*
 * Lets a user drop data fields onto a label's text objects and edit those objects, with merge
 * tokens kept as units of text. getIsDraggableViewOnAllowedObject hit-tests a point and stores the
 * object under it in gObjectAllowedToDrop. setDataFieldValue then reads that stored object, so the
 * hit test must run before the drop for the same gesture. Double tap selects an object and opens a
 * dialog editor. In that dialog MergeTokensHandler deletes a whole token when any part of it is
 * edited. When the dialog closes, setMergeSpannedText turns the styled text back into TextInfo
 * runs.
 */
package com.daltemex.icon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.Screen;
import com.daltemex.icon.data.CustomTypefaceSpan;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.ColorWithAlpha;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Font;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.objects.GBaseTextObject;
import com.daltemex.icon.gdata.objects.GTextLine;
import com.daltemex.icon.merge.MergeFieldItem;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.merge.MergeTextSpan;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class ViewLabelMerge extends ViewLabel implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    public ViewLabelMerge(Context context) {
        super(context);
    }

    public ViewLabelMerge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLabelMerge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always passes true as the third argument of the base setter.
     */
    public void setTemplateLabel(Label label, float zoomFactor) {
        super.setTemplateLabel(label, zoomFactor, true);
    }

    /**
     * Object found by the last hit test; setDataFieldValue inserts nothing while this is null.
     */
    private GObject<?> gObjectAllowedToDrop = null;
    /**
     * Converts view coordinates to label coordinates and asks the manager for an object that
     * accepts drops. It also sets the manager's allow-drop flag, so the flag and the return value
     * always agree.
     */
    public boolean getIsDraggableViewOnAllowedObject(float x, float y) {               
        PointF pointF = getGManager().convertPointToLabel(new PointF(x, y));
        // A point left of or above the label returns before the lookup, clearing the remembered
        // drop target and the allow-drop flag.
        if(pointF.x < 0 || pointF.y < 0) {
            gObjectAllowedToDrop = null;
            getGManager().setMergeAllowDrop(false);
            return false;
        }

        gObjectAllowedToDrop = getGManager().isOnAllowedObject(pointF);
        getGManager().setMergeAllowDrop(gObjectAllowedToDrop != null);

        return gObjectAllowedToDrop != null;
    }

    /**
     * Renames every merge token in the merge-applied objects to its readable or indexed field
     * name, depending on whether the first data row holds field names. mergeIndex indexes
     * fieldNames directly, so each token's index must be within the current field list.
     */
    public void onFirstAsFiledNameChange() {
        ArrayList<MergeFieldItem> fieldNames = MergeManager.getInstance().getFieldNames();
        ArrayList<BaseTextData> tObjects = gManager.getMergeAppliedObjects();
        for (BaseTextData textData : tObjects) {
            for (TextInfo textInfo : textData.getTextInfos()) {
                if (textInfo.getIsMergeToken()) {                    
                    int mergeIndex = textInfo.mergeIndex;
                    MergeFieldItem fieldItem = fieldNames.get(mergeIndex);
                    textInfo.setText(MergeManager.getInstance().getUseFirstRowIsFieldNames() ? 
                                         fieldItem.getReadableFieldName() : 
                                             fieldItem.getIndexedFieldName());
                }
            }
        }
        invalidate();
    }
    
    /**
     * Inserts a field into the stored drop target at a token index found from the drop point. The
     * point is converted to label space first, because the line geometry is in label coordinates.
     */
    public void setDataFieldValue(String fieldValue, int fieldIndex, float x, float y) {
        PointF pointF = getGManager().convertPointToLabel(new PointF(x, y));
        float py = pointF.y;
        float px = pointF.x;
        if(gObjectAllowedToDrop != null) {
            BaseTextData dObject = (BaseTextData) gObjectAllowedToDrop.getDObject();
            Enums.MergeDropPosition position = Enums.MergeDropPosition.Unknown;

            int startMergeTextTokenIndexToDrop = 0;
            if (gObjectAllowedToDrop != null) {
                // Placeholder text is replaced as a whole, so the field goes in at token 0.
                if (dObject.isPlaceholderText) {
                    startMergeTextTokenIndexToDrop = 0;
                    position = Enums.MergeDropPosition.InsertInLine;
                } else {

                    int linesCount = ((GBaseTextObject)gObjectAllowedToDrop).lines.size();
                    GBaseTextObject textObject = (GBaseTextObject)gObjectAllowedToDrop;
                    
                    int localTokenIndex = 0;
                    // Walks the lines from top to bottom. startMergeTextTokenIndexToDrop keeps a
                    // running count of the tokens in the lines already passed.
                    for (int i = 0; i < linesCount; i++) {
                        GTextLine line = textObject.lines.get(i);
                        // Above the first line the drop goes at the very top with index 0.
                        if (py < line.actualTop && i == 0) {
                            startMergeTextTokenIndexToDrop = 0;
                            position = Enums.MergeDropPosition.MostTop;
                            break;
                        }
                        // Below the last line the index keeps the count gathered over all earlier
                        // lines.
                        if (py > (line.actualTop + line.height) && i == (linesCount - 1)) {
                            position = Enums.MergeDropPosition.LastLine;
                            break;
                        }
                        // Both bounds are strict, so a point exactly on a line's top or bottom
                        // edge matches no test and the loop moves on.
                        if (py > line.actualTop && (py < (line.actualTop + line.height))) {

                            localTokenIndex = getIndexOfItemInTextLine(line, px);
                            // Example: the first line has 3 items, so it adds 2 to the count.
                            // Dropping in the second line at local index 2 gives 2 + 2 = 4.
                            startMergeTextTokenIndexToDrop = localTokenIndex + startMergeTextTokenIndexToDrop;
                            position = Enums.MergeDropPosition.InsertInLine;
                            break;
                        }
                        startMergeTextTokenIndexToDrop += line.items.size() - 1;
                    }
                }
            }
            // If no branch matched, position is still Unknown and the index is whatever was
            // counted.
            dObject.setMergeFieldValue(fieldValue, fieldIndex, position, startMergeTextTokenIndexToDrop);
            MergeManager.getInstance().addFieldIndexes(fieldIndex);
            dObject.setNeedRecreateBitmap(true);
            // The bitmap is rebuilt for the new text, and the drop highlight is switched off.
            getGManager().setMergeAllowDrop(false);
            invalidate();
        }
    }
        
    /**
     * Maps x to an insertion index within the line. Left of the first item gives 0, the left half
     * of item k gives k, and the right half gives k+1. For example, an item from 10 to 30 has its
     * middle at 20, so x = 25 gives k+1. Points exactly on an edge or a middle, in gaps, or past
     * the last item fall back to items.size() - 1.
     */
    private int getIndexOfItemInTextLine(GTextLine line, float px) {        
        ArrayList<RectF> itemRects = line.getTextInfosDimensions();         
        for (int k = 0; k < itemRects.size(); k++) {
            RectF rectF = itemRects.get(k);
            if (rectF != null) {                
                if ((k == 0) && (px < rectF.left)) { 
                    return 0;
                }    
                
                float middle = rectF.left + rectF.width() / 2;
                if (px > rectF.left && px < middle) {
                    return k;
                }
                
                if (px > middle && px < rectF.right) {
                    return (k + 1);
                }
            }  
        }
        return (line.items.size() - 1);
    }
    
    /**
     * Rebuilds the object's whole TextInfo list from the editor text, with one run per typeface
     * span. Text that is empty marks the object as placeholder text.
     */
    private void setMergeSpannedText(BaseTextData obj, Spanned  spannedText) {                
        String text = spannedText.toString();
        int textLength = text.length();        
        obj.isPlaceholderText = (textLength == 0);
        
        ArrayList<TextInfo> newTextInfo = new ArrayList<TextInfo>();
        
        CustomTypefaceSpan[] spannableSpans = spannedText.getSpans(0, textLength, CustomTypefaceSpan.class);      
        UnderlineSpan[] underlineSpans = spannedText.getSpans(0, textLength, UnderlineSpan.class);
        AbsoluteSizeSpan[] absSize = spannedText.getSpans(0, textLength, AbsoluteSizeSpan.class);

        
        // Merge-token spans are stored as start/end pairs, with the end exclusive, so they can be
        // compared with each run's range.
        MergeTextSpan[] mergeTokenArray = spannedText.getSpans(0, textLength, MergeTextSpan.class);

        boolean useMergeToken = (mergeTokenArray != null && mergeTokenArray.length > 0);
        
        ArrayList<MergeStorage> labelMergeCollection = new ArrayList<MergeStorage>();        
        if (useMergeToken) {
            for (MergeTextSpan mtSpan : mergeTokenArray) {
                int startTokenIndex = spannedText.getSpanStart(mtSpan);
                int endTokenIndex = spannedText.getSpanEnd(mtSpan);

                labelMergeCollection.add(new MergeStorage(startTokenIndex, endTokenIndex));
        
            }
        }
                
        int maxEndIndex = -1;
        int spannableSpanCount = spannableSpans.length;
        for (int i = 0; i < spannableSpanCount; i++) {
            CustomTypefaceSpan span = spannableSpans[i]; 
            // Size spans are paired with typeface spans by array position, so each run needs both
            // kinds of span in the same order.
            AbsoluteSizeSpan  aSpan = absSize[i];
            int start = spannedText.getSpanStart(span);
            int end = spannedText.getSpanEnd(span);
            
            if (start == end) {
                continue;
            }
            // Stretches the first run back to index 0, so any text before it is kept.
            if (i == 0 && start > 0) {
                start = 0;
            }            
            if (maxEndIndex < end) {
                maxEndIndex = end;
            }            
            if (maxEndIndex < end) {
                break;
            }
            
            TextInfo textInfo = new TextInfo();
            textInfo.setMergeEditMode(true);
                        
            String insertedToken = text.substring(start, end);
            
            TextInfo textInfoAfter = null;
            TextInfo textInfoBefore = null;
            // Compares each token range with the run [start, end). An exact match makes the whole
            // run a token. A token that starts with the run adds a trailing plain piece. A token
            // that ends with the run adds a leading plain piece. A token strictly inside adds
            // both. Example: run [0,10) with token [3,7) gives 0..3 as plain text, 3..7 as the
            // token and 7..10 as plain text.
            if (labelMergeCollection.size() > 0) {
                for (MergeStorage mst : labelMergeCollection) {
                    int startMerge = mst.startIndex;
                    int endMerge = mst.endIndex;
                    
                    if (startMerge == start &&
                        endMerge == end) {
                        
                        // The token's text is turned back into its field index.
                        int mergeIndex = MergeManager.getInstance().getMergeFieldIndex(insertedToken);
                        
                        textInfo.setIsMergeToken(true);
                        textInfo.setShoulDrawMergeToken(true);
                        textInfo.mergeIndex = mergeIndex;
                        break;
                    }
                    
                    if (startMerge == start &&
                        endMerge < end) {
                        insertedToken = text.substring(startMerge, endMerge);
                        int mergeIndex = MergeManager.getInstance().getMergeFieldIndex(insertedToken);
                        
                        textInfo.setIsMergeToken(true);
                        textInfo.setShoulDrawMergeToken(true);
                        textInfo.mergeIndex = mergeIndex;
                        
                        String otherText = text.substring(endMerge, end);
                        
                        textInfoAfter = new TextInfo();
                        textInfoAfter.setText(otherText); 
                        break;
                    }
                    
                    if (startMerge > start &&
                        endMerge == end) {
                        String otherText = text.substring(start, startMerge);
                        insertedToken = text.substring(startMerge, endMerge);
                        int mergeIndex = MergeManager.getInstance().getMergeFieldIndex(insertedToken);
                        
                        textInfo.setIsMergeToken(true);                        
                        textInfo.setShoulDrawMergeToken(true);
                        textInfo.mergeIndex = mergeIndex;
                        
                        textInfoBefore = new TextInfo();
                        textInfoBefore.setText(otherText);
                        break;
                    }
                    
                    if (startMerge > start &&
                        endMerge < end) {
                        
                        insertedToken = text.substring(startMerge, endMerge);
                        int mergeIndex = MergeManager.getInstance().getMergeFieldIndex(insertedToken);
                        
                        textInfo.setIsMergeToken(true);
                        textInfo.setShoulDrawMergeToken(true);                        
                        textInfo.mergeIndex = mergeIndex;
                        
                        String otherText = text.substring(endMerge, end);
                        textInfoAfter = new TextInfo();         
                        textInfoAfter.setText(otherText);
                        
                        otherText = text.substring(start, startMerge);
                        textInfoBefore = new TextInfo();
                        textInfoBefore.setText(otherText);
                    }
                }
            }
            textInfo.setText(insertedToken);
                  
            // The font comes from the run's spans, with the size converted back from screen pixels
            // by getRoundedFontSize.
            Font f =  new Font();
            int newFontSize = getRoundedFontSize(aSpan.getSize(), getGManager().getScalePercentage());            
            f.setSizeTWIPS(newFontSize);
            f.setFamily(span.getFamily());
            f.setBold(span.getBold());
            f.setItalic(span.getItalic());
            
            textInfo.setFont(f);
            
            // Split pieces get the same Font object and the object's own foreground colour. No
            // colour is read from the spans.
            if (textInfoAfter != null) {
                textInfoAfter.setMergeEditMode(true);
                textInfoAfter.setFont(f);
            }
            
            if (textInfoBefore != null) {
                textInfoBefore.setMergeEditMode(true);
                textInfoBefore.setFont(f);
            }
            ColorWithAlpha foregroundColor = obj.getObjectForeground();             
            textInfo.setForeground(foregroundColor);
            if (textInfoAfter != null) {
                textInfoAfter.setForeground(foregroundColor);
            }
            if (textInfoBefore != null) {
                textInfoBefore.setForeground(foregroundColor);
            }
            
            // Underline is set only when an underline span covers exactly the run's original
            // range.
            int spanSize = underlineSpans.length;
            if (spanSize > 0) {
                for(UnderlineSpan uSpan : underlineSpans) {
                    int startUIndex = spannedText.getSpanStart(uSpan);
                    int endUIndex = spannedText.getSpanEnd(uSpan);

                    if (startUIndex == start && endUIndex == end) {
                        textInfo.getFont().setUnderline(true);
                        break;
                    }
                }
            }


            // Adds the pieces in text order: leading, token, trailing.
            if(textInfoBefore != null) {
                newTextInfo.add(textInfoBefore);
            }
            newTextInfo.add(textInfo);
            if (textInfoAfter != null) {
                newTextInfo.add(textInfoAfter);
            }
          
        }
        obj.setTextInfo(newTextInfo);    
    }

    /**
     * Divides the absolute pixel size by the catalog's one-to-one scale and the view scale, then
     * by 20. It rounds up and multiplies back by 20, so the result is a multiple of 20. Example
     * with both scales at 1: 300 gives 15, which gives 300; 310 gives 15.5, rounded up to 16,
     * which gives 320.
     */
    private int getRoundedFontSize(int fontSizeAbsFromAbsPt, float  dScale) {         
        float pt = fontSizeAbsFromAbsPt / Catalog.getOneToOneScale() / dScale / 20;        
        return (int) (Math.ceil(pt) * 20);
    }

    /**
     * Dialog-dismiss path. It only rebuilds the text, because the dialog never sets the inline
     * edit state.
     */
    private void finishEditTextObjectMergePhone(EditText editText) {
        BaseTextData obj = (BaseTextData) editingObject.getDObject();
        obj.setNeedRecreateBitmap(true);
        setMergeSpannedText(obj, editText.getText());
        invalidate();
    }

    @Override
    public void finishEditTextObject(boolean finishScrolling) {
        // Acts only in edit mode. The text is rebuilt before the continuous manager recomputes its
        // width delta, so that delta uses the new text.
        if (isInEditMode) {
            editingObject.isEditingNow = false;
            editText.clearComposingText();
            sizeChangeCounterEditMode = 3;
            shouldTrackKeyboard = false;
            BaseTextData obj = (BaseTextData) editingObject.getDObject();
            obj.setNeedRecreateBitmap(true);
            setMergeSpannedText(obj, editText.getText());
            // When the edit ends because of scrolling, the soft keyboard is left as it is.
            if (!finishScrolling) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            isInEditMode = false;            
            if (gManager.getIsContinuous()) {
                ((GContinuousManager) gManager).setNewWidthDelta(editingObject);
            }            
            editText.setVisibility(View.INVISIBLE);

            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first child is taken lazily as the inline editor the first time a touch arrives.
        if (editText == null) {
            editText = (AppCompatEditText) getChildAt(0);
        }
        // Pinch events always reach the scale detector. Taps and scrolls are detected only while
        // no pinch is in progress, so zooming does not also pan or select.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        // Runs for every touch event, not only on finger-up. The event is always consumed.
        getGManager().afterTouchUp();
        
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
    
    
    @Override // OnDoubleTapListener implementation
    public boolean onDoubleTap(MotionEvent event) {
            pointTap.x = event.getX();
            pointTap.y = event.getY();
    
            finishEditTextObject(false);
    
            gManager.setSelectedObject(pointTap);
            gManager.isTappedOnLabel(event.getX(), event.getY());
    
            if (getGManager().getEditingGObject() != null) {
                if (((BaseData)getGManager().getEditingGObject().getDObject()).getEditable()) {
                    startEditTextObject();
                }
            } else {
                setScale(1); // reset scale
            }
        

        return false;
    }

    @Override
    public void startEditTextObject() {
        editingObject = gManager.getEditingGObject();
        if (editingObject != null && editingObject.canBeEdited()) {
            showPhoneObjectEditor();
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        pointTap.x = e.getX();
        pointTap.y = e.getY();

        finishEditTextObject(false);

        gManager.setSelectedObject(pointTap);
        gManager.isTappedOnLabel(e.getX(), e.getY());

        this.invalidate();

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent me, float distanceX,
                            float distanceY) {
        if (gManager.getEditingGObject() != null && isTappedOnObject) {
            // resize, move..
            pointMove.x = me.getX();
            pointMove.y = me.getY();
            if (gManager.isResizingNow()) {
                moveEditText(true);

                invalidate();
                return false;
            } else if (gManager.isMovingNow()) {
                // scroll for continuous if drag outside the display

                if (gManager.getIsContinuous()) {
                    moveLabel(-distanceX, -distanceY);
                }

                invalidate();
                return false;

            } else if (!gManager.isPressedResizerControl(pointMove)
                    && gManager.getIsContinuous() && !isTappedOnObject) {
                moveLabel(-distanceX, -distanceY);
            }
            invalidate();
        } else if (!isTappedOnLabelResizer) {
            moveLabel(-distanceX, -distanceY);
        }
        return false;
    }

    /**
     * Builds the editor dialog. The editor is multi-line and scrolls horizontally, and its height
     * is a screen fraction: half on tablets and a third on phones, minus 100. Example: a 1920 px
     * phone screen gives 640 - 100 = 540. The text is loaded as spans at the current scale with
     * the cursor at the end. Closing the dialog by any means writes the text back.
     */
    private void showPhoneObjectEditor() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        
        LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.merge_phone_object_edit, null);
        final EditText etObjectContent = (EditText)dialogView.findViewById(R.id.etObjectContent);
        
                
        etObjectContent.setPadding(0, 0, 0, 0);
        etObjectContent.setSingleLine(false);
        etObjectContent.setHorizontallyScrolling(true);
        etObjectContent.setVerticalScrollBarEnabled(true);
        etObjectContent.setMovementMethod(new ScrollingMovementMethod());
        etObjectContent.addTextChangedListener(getEditTextWatcher());
        
        // The handler adds itself as a text watcher in its constructor. It runs alongside the
        // watcher from getEditTextWatcher.
        mergeTokenHandler = new MergeTokensHandler(etObjectContent);
        
        float h = Screen.getHeight(getContext());
        
        int dh = AppConfig.isTablet ? 2 : 3;
        etObjectContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                   (int)(h/dh - 100)));
        
        etObjectContent.setText(((BaseTextData)editingObject.getDObject()).getSpannableText(gManager.getScalePercentage()));
        etObjectContent.setSelection(etObjectContent.getText().length());
        etObjectContent.setMinLines(3);

        alertDialog.setView(dialogView);
        
        AlertDialog dialog = alertDialog.create();
        
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishEditTextObjectMergePhone(etObjectContent);
            }
        });


        dialog.show();        
    }
    
    private MergeTokensHandler mergeTokenHandler;
    /**
     * Makes merge tokens atomic. Any edit that deletes or replaces part of a token removes the
     * whole token once the edit is done.
     */
    private static class MergeTokensHandler implements TextWatcher {

        private final EditText mEditor;
        private final ArrayList<MergeTextSpan> mergeTokensToRemove = new ArrayList<>();
        public MergeTokensHandler(EditText editor) {
          mEditor = editor;
          mEditor.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Only changes that remove characters (count > 0) matter. A pure insertion leaves
            // tokens alone.
            if (count > 0) {
                int end = start + count;
                Editable message = mEditor.getEditableText();
                MergeTextSpan[] list = message.getSpans(start, end, MergeTextSpan.class);

                for (MergeTextSpan span : list) {
                    // identify which spans are approximate by the selection
                    int spanStart = message.getSpanStart(span);
                    int spanEnd = message.getSpanEnd(span);
                    // Half-open overlap test. Example: token [4,9) and a deletion of char 8 (start
                    // 8, count 1, so end 9) gives 4 < 9 and 9 > 8, so the token is queued.
                    if (spanStart < end && spanEnd > start) {
                        // add to removal list
                        mergeTokensToRemove.add(span);
                    }
 
                }
            }
 
        }

        @Override
        public void afterTextChanged(Editable s) {           
            // Deletes what is left of each queued token after the edit. That deletion fires this
            // watcher again.
            Editable message = mEditor.getEditableText();
            // iterate over a copy: the list is changed here and by the nested text change of delete()
            for (MergeTextSpan span : new ArrayList<>(mergeTokensToRemove)) {
                int spanStart = message.getSpanStart(span);
                int spanEnd = message.getSpanEnd(span);
                // A span already shrunk to nothing has no text left to delete.
                if (spanStart != spanEnd) {
                    message.removeSpan(span);
                    mergeTokensToRemove.remove(span);                                                
                    message.delete(spanStart, spanEnd);
                }    
            }
            mergeTokensToRemove.clear();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
       
    /**
     * Start and exclusive end of one merge span, taken from getSpanStart and getSpanEnd.
     */
    class MergeStorage {
        private int startIndex, endIndex;
        
        private MergeStorage(int start, int end) {
            startIndex = start;
            endIndex = end;
        }

    }
}
