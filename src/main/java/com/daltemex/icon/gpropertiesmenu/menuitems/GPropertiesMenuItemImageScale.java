/*
 * Builds the image-scaling row of a properties menu as three radio buttons for Proportional, Fill
 * and None. The constructor checks the button matching scalingMode. A tap reports to the
 * GPropertiesInflater both a property type and a string, and each of them names the chosen mode.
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

public class GPropertiesMenuItemImageScale extends GPropertiesMenuItem {

    public GPropertiesMenuItemImageScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemImageScale(
            GPropertiesInflater propertiesInflater,
            Context context,
            LayoutInflater inflater,
            Enums.PropertyType propertyType,
            Enums.ScalingMode scalingMode) {

        super(propertiesInflater, context, inflater, propertyType);

        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_image_scale, null);

        RadioButton rbImageScaleProportional = (RadioButton) linearLayout.findViewById(R.id.rbImageScaleProportional);
        rbImageScaleProportional.setOnClickListener(getOnClickListener());
        // The comparison uses ==, so a null scalingMode leaves every button unchecked without
        // throwing.
        if (scalingMode == Enums.ScalingMode.Proportional)
            rbImageScaleProportional.setChecked(true);

        RadioButton rbImageScaleFill = (RadioButton) linearLayout.findViewById(R.id.rbImageScaleFill);
        rbImageScaleFill.setOnClickListener(getOnClickListener());
        if (scalingMode == Enums.ScalingMode.Fill)
            rbImageScaleFill.setChecked(true);

        RadioButton rbImageScaleNone = (RadioButton) linearLayout.findViewById(R.id.rbImageScaleNone);
        rbImageScaleNone.setOnClickListener(getOnClickListener());
        if (scalingMode == Enums.ScalingMode.None)
            rbImageScaleNone.setChecked(true);

        // The row was inflated with no parent, so it appears only once it is added here.
        addView(linearLayout);
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags must be Strings holding a number. For example, tag "2" reports
                // IMAGE_SCALE_NONE with "None". Other numbers report nothing, and a non-numeric
                // tag throws NumberFormatException.
                switch (Integer.valueOf((String) v.getTag())) {
                    case 0:
                        // Each mode has its own property type, so the choice is carried by the
                        // type as well as by the string.
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.IMAGE_SCALE_PROPORTIONAL, "Proportional");
                        break;
                    case 1:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.IMAGE_SCALE_FILL, "Fill");
                        break;
                    case 2:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.IMAGE_SCALE_NONE, "None");
                        break;
                }
            }
        };
    }
}
