/*
 * Builds the row that chooses where a barcode's content comes from: its own data, or another
 * object it links to by reference id. The constructor reads the editing object's BarcodeData
 * through the label's manager, then shows one of two panels. showUseDataView clears the reference
 * and wires the edit field; showUseObjectView links to the first linkable object when none is set.
 * Changes go to the GPropertiesInflater, and changingValueFromEditMode is raised around
 * programmatic text writes so the shared TextWatcher reports only user edits.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;
import com.daltemex.icon.views.ViewLabel;

public class GPropertiesMenuItemBarcodeUseData extends GPropertiesMenuItem {

    private ViewLabel viewLabel;
    private GBaseManager gManager;
    private BarcodeData barcodeData;
    /**
     * Holds the first id from getObjectsIdsForLinktoBarcode; it stays null when that list is
     * empty.
     */
    private String firstLinkedObjectName;
    private TextView txtSelectedObjectName;
    private RelativeLayout rlUseData;
    private RelativeLayout rlUseObject;
    private EditText editView;
    /**
     * True only while code itself sets editView's text, so the watcher's onTextChanged skips
     * reporting that write.
     */
    private boolean changingValueFromEditMode = false;
    /**
     * Created and added to the edit field on the first showUseDataView call; the null check keeps
     * repeated switches to data mode from adding it again.
     */
    private TextWatcher textWatcher;

    public GPropertiesMenuItemBarcodeUseData(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemBarcodeUseData(GPropertiesInflater propertiesInflater, Context context, LayoutInflater layoutInflater, Enums.PropertyType type, ViewLabel viewLabel){
        super(propertiesInflater, context, layoutInflater, type);
        this.viewLabel = viewLabel;
        gManager = this.viewLabel.getGManager();
        // The editing object's data must be a BarcodeData, or this cast throws ClassCastException.
        barcodeData = (BarcodeData)gManager.getEditingGObject().getDObject();
        boolean linkedObjectsPresents = true;
        String[] linkedObjectIds =  gManager.getObjectsIdsForLinktoBarcode();
        // With no linkable objects the flag becomes false, and the step below then hides the
        // object chooser and disables rlUseObject and both radio buttons.
        if (linkedObjectIds.length > 0)
            firstLinkedObjectName = linkedObjectIds[0];
        else
            linkedObjectsPresents = false;

        linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.view_object_property_barcode_use_data, null);
        rlUseData = (RelativeLayout)linearLayout.findViewById(R.id.rlUseData);
        // For 2D barcodes, a tap on the data panel sends BARCODE_DATA with an empty string to the
        // inflater.
        if (barcodeData.getIs2DBarcode())
            rlUseData.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                     propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_DATA, "");
                }
            });
        rlUseObject = (RelativeLayout)linearLayout.findViewById(R.id.rlUseObject);

        RadioButton radioButtonUseData = (RadioButton)linearLayout.findViewById(R.id.rbBarcodeUseData);
        radioButtonUseData.setOnClickListener(getOnClickListener());
        RadioButton radioButtonUseObject = (RadioButton)linearLayout.findViewById(R.id.rbBarcodeUseObject);
        radioButtonUseObject.setOnClickListener(getOnClickListener());
        if (!linkedObjectsPresents) {
            ((RelativeLayout)linearLayout.findViewById(R.id.rlUseObjectDataChooser)).setVisibility(LinearLayout.GONE);
            rlUseObject.setEnabled(false);
            rlUseObject.setClickable(false);
            radioButtonUseData.setEnabled(false);
            radioButtonUseObject.setEnabled(false);
        }

        // A non-empty reference id means the barcode is already linked, so the object panel opens;
        // a null or empty id leads to the data panel.
        if (barcodeData.getReferenceId() != null && barcodeData.getReferenceId().length() > 0){
            showUseObjectView();
            radioButtonUseObject.setChecked(true);
            radioButtonUseData.setChecked(false);
        }
        else{
            showUseDataView();
            radioButtonUseObject.setChecked(false);
            radioButtonUseData.setChecked(true);
        }

        addView(linearLayout);
    }

    private View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    // rlUseObject gets this listener only inside showUseObjectView; a tap there
                    // sends BARCODE_LINKED_OBJECT with an empty value.
                    case R.id.rlUseObject:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_LINKED_OBJECT, "");
                        break;
                    case R.id.rbBarcodeUseData:
                        showUseDataView();
                        break;
                    case R.id.rbBarcodeUseObject:
                        showUseObjectView();
                        break;
                }
            }
        };
    }

    private void showUseDataView(){
        // The link is dropped first, so switching to data mode discards the referenced object.
        barcodeData.setReferencedObject(null);
        editView = (EditText) linearLayout.findViewById(R.id.txtEditData);
        // The guard keeps this programmatic fill from being reported back as a BARCODE_DATA
        // change.
        changingValueFromEditMode = true;
        editView.setText(barcodeData.getText());
        changingValueFromEditMode = false;
        editView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (textWatcher == null) {
            textWatcher = getTextWatcher();
            editView.addTextChangedListener(textWatcher);
        }

        // For non-2D barcodes the field is editable in place and handed to
        // GPropertiesInflater.onEditTextLostFocus when focus leaves. For 2D barcodes it cannot
        // take touch focus, and a tap sends the field itself to the inflater.
        editView.setClickable(!barcodeData.getIs2DBarcode());
        editView.setFocusableInTouchMode(!barcodeData.getIs2DBarcode());
        if (!barcodeData.getIs2DBarcode()) {
            editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        GPropertiesInflater.onEditTextLostFocus(v);
                }
            });
        }
        else {
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_DATA, editView);
                }
            });
        }
        ((TextView) linearLayout.findViewById(R.id.txtCaption)).setText(context.getResources().getString(R.string.pi_data));
        rlUseData.setVisibility(LinearLayout.VISIBLE);
        rlUseObject.setVisibility(LinearLayout.GONE);
        viewLabel.invalidate();
    }

    private void showUseObjectView(){
        // editView is null in object mode; updateMenuItemWithValue relies on rlUseObject's
        // visibility to write to txtSelectedObjectName instead.
        editView = null;
        ((TextView)linearLayout.findViewById(R.id.txtCaptionUseObject)).setText(context.getResources().getString(R.string.pi_barcode_uses_object));
        txtSelectedObjectName = (TextView)linearLayout.findViewById(R.id.txtDescription);
        // With no link yet, the barcode is linked to the first linkable id; a continuous layout is
        // then recomputed and the label redrawn.
        if ((barcodeData.getReferenceId() == null || barcodeData.getReferenceId().length() == 0)) {
            gManager.linkCurrentBarcodeToObjectById(firstLinkedObjectName);
            if (gManager.getIsContinuous())
                ((GContinuousManager) gManager).updateContinuousLayout();
            viewLabel.invalidate();
        }
        // The id is read after any linking above, so a link just made is shown at once.
        txtSelectedObjectName.setText(barcodeData.getReferenceId());
        rlUseData.setVisibility(LinearLayout.GONE);
        rlUseObject.setVisibility(LinearLayout.VISIBLE);
        rlUseObject.setOnClickListener(getOnClickListener());

    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each user edit sends the edit field itself, not its text, as the BARCODE_DATA
                // value.
                if (!changingValueFromEditMode)
                    propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_DATA, editView);
            }
        };
    }

    /**
     * Writes an incoming value into the object-name label when object mode is shown, otherwise
     * into the edit field. updateValue must not be null.
     */
    public void updateMenuItemWithValue(Object updateValue) {
        if (txtSelectedObjectName != null && rlUseObject.getVisibility() == LinearLayout.VISIBLE)
            txtSelectedObjectName.setText(updateValue.toString());
        else {
            // The guard stops the watcher from sending this value back as a new BARCODE_DATA
            // change.
            changingValueFromEditMode = true;
            editView.setText(updateValue.toString());
            changingValueFromEditMode = false;
        }
        if (gManager.getIsContinuous()) {
            ((GContinuousManager) gManager).updateContinuousLayout();
        }
    }

    /**
     * Returns false, overriding the base default of true; input arrives through the panels, radio
     * buttons and edit field.
     */
    @Override
    public boolean getIsClickable() {
        return false;
    }
}
