/*
 * Builds the time-format row of a properties menu as three radio buttons for None, Hours12 and
 * Hours24. The constructor checks the button whose string equals timeFormat. Each tap is mapped
 * through the button's tag to one of those strings and reported to the GPropertiesInflater as
 * DATETIME_TIME_FORMAT, whatever propertyType was passed in.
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

public class GPropertiesMenuItemDateTimeTimeFormat extends GPropertiesMenuItem {

    public GPropertiesMenuItemDateTimeTimeFormat(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint({"InflateParams", "CutPasteId"})
    public GPropertiesMenuItemDateTimeTimeFormat(
            GPropertiesInflater propertiesInflater,
            Context context,
            LayoutInflater inflater,
            Enums.PropertyType propertyType,
            String timeFormat) {

        super(propertiesInflater, context, inflater, propertyType);

        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_datetime_time_format, null);

        RadioButton rlDateTimeTimeNone = (RadioButton) linearLayout.findViewById(R.id.rbDateTimeTimeNone);
        // Each button gets a new listener instance. The listener holds no state, so sharing one
        // instance would behave the same.
        rlDateTimeTimeNone.setOnClickListener(getOnClickListener());
        // The match is exact and case-sensitive. A value matching none of the three strings leaves
        // every button unchecked, and a null timeFormat throws.
        if (timeFormat.equals("None")) {
            rlDateTimeTimeNone.setChecked(true);
        }

        RadioButton rlDateTimeTime12 = (RadioButton) linearLayout.findViewById(R.id.rbDateTimeTime12);
        rlDateTimeTime12.setOnClickListener(getOnClickListener());
        if (timeFormat.equals("Hours12")) {
            rlDateTimeTime12.setChecked(true);
        }

        RadioButton rlDateTimeTime24 = (RadioButton) linearLayout.findViewById(R.id.rbDateTimeTime24);
        rlDateTimeTime24.setOnClickListener(getOnClickListener());
        if (timeFormat.equals("Hours24")) {
            rlDateTimeTime24.setChecked(true);
        }
        addView(linearLayout);
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button's tag must be a String holding a number. 0, 1 and 2 select a format;
                // for example, tag "1" reports Hours12. Any other number reports nothing, and a
                // non-numeric tag throws NumberFormatException.
                switch (Integer.valueOf((String) v.getTag())) {
                    case 0:
                        // The property type is fixed here rather than taken from the propertyType
                        // field.
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.DATETIME_TIME_FORMAT, "None");
                        break;
                    case 1:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.DATETIME_TIME_FORMAT, "Hours12");
                        break;
                    case 2:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.DATETIME_TIME_FORMAT, "Hours24");
                        break;
                }
            }
        };
    }
}
