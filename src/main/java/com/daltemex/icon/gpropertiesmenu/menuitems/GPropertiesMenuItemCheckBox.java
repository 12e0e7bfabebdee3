/*
 * Builds one checkbox row of a properties menu for a boolean property. The constructor inflates
 * the row, shows the initial value, picks a caption from the property type and adds the row as
 * this view's child. Taps on the rlCheckBox container and on the checkbox itself go through the
 * same kind of listener. That listener works out the new checked state and reports it, with the
 * property type, to the GPropertiesInflater passed in.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;

public class GPropertiesMenuItemCheckBox extends GPropertiesMenuItem {
    /**
     * The same CheckBox as R.id.ckValue in the inflated row. The click listener reads it, and
     * toggles it when the container rather than the box is tapped.
     */
    private CheckBox checkBox;

    /**
     * This is the signature Android uses when inflating the view from XML. It inflates no row of
     * its own.
     */
    public GPropertiesMenuItemCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemCheckBox(
            GPropertiesInflater propertiesInflater,
            Context context,
            LayoutInflater inflater,
            Enums.PropertyType propertyType,
            boolean isChecked) {

        super(propertiesInflater, context, inflater, propertyType);

        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_checkbox, null);

        RelativeLayout rlCheckBox = (RelativeLayout) linearLayout.findViewById(R.id.rlCheckBox);
        rlCheckBox.setOnClickListener(getOnClickListener());

        checkBox = (CheckBox) linearLayout.findViewById(R.id.ckValue);
        checkBox.setOnClickListener(getOnClickListener());

        // setChecked fires no click listener, so showing the initial value reports no change.
        updateMenuItemWithValue(isChecked);

        String caption = "";
        // Property types not listed leave the caption empty. Both border-visibility types share
        // one caption.
        switch (propertyType) {
            case TEXT_IS_VERTICAL:
                caption = this.context.getResources().getString(R.string.pi_vertical_text);
                break;
            case IMAGE_FLIP_HOR:
                caption = this.context.getResources().getString(R.string.pi_flip_horizontally);
                break;
            case IMAGE_FLIP_VERT:
                caption = this.context.getResources().getString(R.string.pi_flip_vertically);
                break;
            case IMAGE_ISBORDER_VISIBLE:
            case SHAPE_ISBORDER_VISIBLE:
                caption = this.context.getResources().getString(R.string.pi_continuous_border_section_title);
                break;
            case TEXT_IS_MIRRORED:
                caption = this.context.getResources().getString(R.string.pi_mirror);
                break;
            case COUNTER_PRINT_ZEROS:
                caption = this.context.getResources().getString(R.string.pi_includeleadingzeros);
                break;
        }

        TextView txtCaption = (TextView) linearLayout.findViewById(R.id.txtCaption);
        txtCaption.setText(caption);

        addView(linearLayout);
    }

    public void updateMenuItemWithValue(boolean isChecked) {
        CheckBox ckValue = (CheckBox) linearLayout.findViewById(R.id.ckValue);
        ckValue.setChecked(isChecked);
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked;

                // A tap on the box has already toggled it, so its state is only read. A tap on the
                // container toggles the box by hand: for example, an unchecked box whose container
                // is tapped becomes true, and true is both set and reported.
                if (v instanceof CheckBox) {
                    isChecked = ((CheckBox) v).isChecked();
                } else {
                    isChecked = !checkBox.isChecked();
                    checkBox.setChecked(isChecked);
                }

                propertiesInflater.onPropertyChanged(propertyType, isChecked);
            }
        };
    }
}
