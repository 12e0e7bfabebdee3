/*
 * Builds the row that sets a barcode's text position as top, bottom or none: three segment
 * buttons, with the one equal to the current TextAlignment pre-checked. As in the size row, a tap
 * is decoded from the button's numeric string tag. It is reported to the GPropertiesInflater as a
 * BARCODE_TEXT_POSITION change whose value is "Top", "Bottom" or "None".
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

public class GPropertiesMenuItemBarcodeTextPosition extends GPropertiesMenuItem {

    public GPropertiesMenuItemBarcodeTextPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint({"CutPasteId", "InflateParams"})
    public GPropertiesMenuItemBarcodeTextPosition(GPropertiesInflater propertiesInflater, Context context, LayoutInflater layoutInflater, Enums.PropertyType type, Enums.TextAlignment currentTextAlignment){
        super(propertiesInflater, context, layoutInflater, type);

        // Inflated with a null parent; the buttons are looked up inside this layout before it is
        // added as the row's child.
        linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.view_object_property_barcode_text_pos, null);

        SegmentImageButton segmentImageButtonTop = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeTextPosAbowe);
        segmentImageButtonTop.setOnClickListener(getOnClickListener());
        // Only the button equal to currentTextAlignment is checked; null or another value leaves
        // all three unchecked.
        if (currentTextAlignment == Enums.TextAlignment.Top)
            segmentImageButtonTop.setChecked(true);

        SegmentImageButton segmentImageButtonBottom = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeTextPosBelow);
        segmentImageButtonBottom.setOnClickListener(getOnClickListener());
        if (currentTextAlignment == Enums.TextAlignment.Bottom)
            segmentImageButtonBottom.setChecked(true);

        SegmentImageButton segmentImageButtonNone = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeTextPosNone);
        segmentImageButtonNone.setOnClickListener(getOnClickListener());
        if (currentTextAlignment == Enums.TextAlignment.None)
            segmentImageButtonNone.setChecked(true);
        addView(linearLayout);
    }

    private View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Tags must be numeric strings: "0" maps to "Top", "1" to "Bottom" and "2" to
                // "None". Another number reports nothing, and a missing or non-numeric tag throws
                // NumberFormatException from Integer.valueOf.
                switch (Integer.valueOf((String)v.getTag())) {
                    case 0:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_TEXT_POSITION, "Top");
                        break;
                    case 1:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_TEXT_POSITION, "Bottom");
                        break;
                    case 2:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_TEXT_POSITION, "None");
                        break;
                }
            }
        };
    }
}
