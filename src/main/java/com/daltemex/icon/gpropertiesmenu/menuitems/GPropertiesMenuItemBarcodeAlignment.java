/*
 * Builds the one-dimensional barcode horizontal alignment row: three segment buttons for left,
 * center and right, with the one matching the current alignment pre-checked. Every button shares
 * one listener that maps the tapped view's id to a BARCODE_ALIGNMENT_* property type and a text
 * value, then forwards both to the GPropertiesInflater passed in.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;
import com.daltemex.icon.uicontrollers.SegmentImageButton;

public class
GPropertiesMenuItemBarcodeAlignment extends GPropertiesMenuItem {

    public GPropertiesMenuItemBarcodeAlignment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemBarcodeAlignment(GPropertiesInflater propertiesInflater, Context context, LayoutInflater layoutInflater, Enums.PropertyType type, Enums.HorizontalAlignment currentAlignmentValue){
        super(propertiesInflater, context, layoutInflater, type);

        // Inflated without a parent, so the XML root's layout_ attributes are not applied; addView
        // at the end attaches it with this LinearLayout's default params.
        linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.view_object_property_barcode_alignment, null);
        // One listener instance serves all three buttons and tells them apart by view id.
        View.OnClickListener onClickListener = getOnClickListener();
        SegmentImageButton segmentImageButtonLeft = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeHorLeft);
        segmentImageButtonLeft.setOnClickListener(onClickListener);
        // Only the button equal to currentAlignmentValue is checked; a null or other value leaves
        // all three unchecked.
        if (currentAlignmentValue == Enums.HorizontalAlignment.Left)
            segmentImageButtonLeft.setChecked(true);

        SegmentImageButton segmentImageButtonCenter = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeHorCenter);
        segmentImageButtonCenter.setOnClickListener(onClickListener);
        if (currentAlignmentValue == Enums.HorizontalAlignment.Center)
            segmentImageButtonCenter.setChecked(true);

        SegmentImageButton segmentImageButtonRight = (SegmentImageButton) linearLayout.findViewById(R.id.rbBarcodeHorRight);
        segmentImageButtonRight.setOnClickListener(onClickListener);
        if (currentAlignmentValue == Enums.HorizontalAlignment.Right)
            segmentImageButtonRight.setChecked(true);

        addView(linearLayout);
    }

    private View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Example: tapping rbBarcodeHorCenter calls
                // onPropertyChanged(BARCODE_ALIGNMENT_CENTER, "Center"); any other id matches no
                // case and reports nothing.
                switch (v.getId()) {
                    case R.id.rbBarcodeHorLeft:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_LEFT, "Left");
                        break;
                    case R.id.rbBarcodeHorCenter:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_CENTER, "Center");
                        break;
                    case R.id.rbBarcodeHorRight:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_RIGHT, "Right");
                        break;
                }
            }
        };
    }

    /**
     * Returns false, overriding the base default of true; this row's input comes from its inner
     * buttons.
     */
    @Override
    public boolean getIsClickable() {
        return false;
    }
}
