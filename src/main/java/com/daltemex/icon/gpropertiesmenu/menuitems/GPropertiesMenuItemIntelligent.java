/*
 * Builds the barcode-position row of a properties menu as three radio buttons for the options
 * AboweAddress, BelowAddress and None. The constructor checks the button whose string equals
 * barcodeOption and gives all three buttons one shared listener. The listener maps a tapped
 * button's tag to a barcode property type plus its string, and reports both to the
 * GPropertiesInflater.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;

public class GPropertiesMenuItemIntelligent extends GPropertiesMenuItem {

    public GPropertiesMenuItemIntelligent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemIntelligent(
            GPropertiesInflater propertiesInflater,
            Context context,
            LayoutInflater inflater,
            Enums.PropertyType propertyType,
            String barcodeOption) {

        super(propertiesInflater, context, inflater, propertyType);
        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_intelligent, null);

        View.OnClickListener barcodeOnClick = getOnClickListener();

        RadioButton rbBarcodeAbowe = (RadioButton) linearLayout.findViewById(R.id.rbBarcodeAbowe);
        rbBarcodeAbowe.setOnClickListener(barcodeOnClick);
        // These strings must match the ones reported in onClick exactly. A null barcodeOption
        // throws, and an unmatched value leaves all buttons unchecked.
        if (barcodeOption.equals("AboweAddress")) {
            rbBarcodeAbowe.setChecked(true);
        }

        RadioButton rbBarcodeBelow = (RadioButton) linearLayout.findViewById(R.id.rbBarcodeBelow);
        rbBarcodeBelow.setOnClickListener(barcodeOnClick);
        if (barcodeOption.equals("BelowAddress")) {
            rbBarcodeBelow.setChecked(true);
        }

        RadioButton rbBarcodeNone = (RadioButton) linearLayout.findViewById(R.id.rbBarcodeNone);
        rbBarcodeNone.setOnClickListener(barcodeOnClick);
        if (barcodeOption.equals("None")) {
            rbBarcodeNone.setChecked(true);
        }

        addView(linearLayout);
    }

    /**
     * This row reports itself as not clickable. Its radio buttons take the taps.
     */
    @Override
    public boolean getIsClickable() {
        return false;
    }

    /**
     * OnClickListener here is View.OnClickListener, reached through inheritance.
     */
    private OnClickListener getOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag "0" reports BARCODE_ABOVE with AboweAddress, "1" reports BARCODE_BELOW, and
                // "2" reports NO_BARCODE. Other numbers report nothing, and a non-numeric tag
                // throws NumberFormatException.
                switch (Integer.valueOf((String) v.getTag())) {
                    case 0:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ABOVE, "AboweAddress");
                        break;
                    case 1:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_BELOW, "BelowAddress");
                        break;
                    case 2:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.NO_BARCODE, "None");
                        break;
                }
            }
        };
    }
}
