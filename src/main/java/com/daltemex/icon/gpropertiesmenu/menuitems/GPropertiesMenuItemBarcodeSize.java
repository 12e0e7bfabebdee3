/*
 * Builds the barcode size row with Small, Medium and Large segment buttons, checking the one whose
 * name equals the current size string. A tap is decoded from the button's string tag rather than
 * its id. The tag's number picks the size name, which is sent to the GPropertiesInflater as a
 * BARCODE_SIZE change.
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

public class GPropertiesMenuItemBarcodeSize extends GPropertiesMenuItem {

    public GPropertiesMenuItemBarcodeSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint({"CutPasteId", "InflateParams"})
    public GPropertiesMenuItemBarcodeSize(GPropertiesInflater propertiesInflater, Context context, LayoutInflater layoutInflater, Enums.PropertyType type, String currentSize){
        super(propertiesInflater, context, layoutInflater, type);

        linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.view_object_property_barcode_size, null);

        SegmentImageButton segmentImageButtonSmall = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeSizeSmall);
        segmentImageButtonSmall.setOnClickListener(getOnClickListener());
        // The comparison is exact and case-sensitive; currentSize must not be null, and any string
        // other than the three names leaves every button unchecked.
        if (currentSize.equals("Small"))
            segmentImageButtonSmall.setChecked(true);

        SegmentImageButton segmentImageButtonMedium = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeSizeMedium);
        segmentImageButtonMedium.setOnClickListener(getOnClickListener());
        if (currentSize.equals("Medium"))
            segmentImageButtonMedium.setChecked(true);

        SegmentImageButton segmentImageButtonLarge = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeSizeLarge);
        segmentImageButtonLarge.setOnClickListener(getOnClickListener());
        if (currentSize.equals("Large"))
            segmentImageButtonLarge.setChecked(true);

        // Attach the parentless inflated layout as this row's only child.
        addView(linearLayout);
    }

    private View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Each button's tag, set outside this class, must be a numeric string: "0" sends
                // Small, "1" Medium and "2" Large. Another number matches no case and sends
                // nothing, and a missing or non-numeric tag makes Integer.valueOf throw
                // NumberFormatException.
                switch (Integer.valueOf((String)v.getTag())) {
                    case 0:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_SIZE, "Small");
                        break;
                    case 1:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_SIZE, "Medium");
                        break;
                    case 2:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_SIZE, "Large");
                        break;
                }
            }
        };
    }
}
