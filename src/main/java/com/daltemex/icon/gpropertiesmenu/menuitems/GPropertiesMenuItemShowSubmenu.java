/*
 * Builds a properties-menu row that shows a caption and a description of the current value. A tap
 * on the row is reported to the GPropertiesInflater with the property type and an empty string.
 * The constructor loads the localized font-size mask and scale-mode names first, because
 * updateMenuItemWithValue uses them to turn the raw value into display text. Barcode types become
 * user-friendly names, font sizes go through the mask, scale modes become localized words, and any
 * other value is shown as it is.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gdata.objects.Barcodes.BarcodeHelper;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;

public class GPropertiesMenuItemShowSubmenu extends GPropertiesMenuItem {
    /**
     * Display names for the scale modes, filled from resources by the main constructor. The XML
     * constructor leaves them empty and leaves fontMask null.
     */
    private String locAutoFitString = "";
    private String locShrinkToFitString = "";
    private String locNoneString = "";
    private String fontMask;

    public GPropertiesMenuItemShowSubmenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemShowSubmenu(
            GPropertiesInflater propertiesInflater,
            Context context,
            LayoutInflater inflater,
            Enums.PropertyType propertyType,
            String value,
            boolean hideDelimeter)
    {
        super(propertiesInflater, context, inflater, propertyType);

        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_show_submenu, null);
        linearLayout.setOnClickListener(getOnClickListener());

        // Must run before updateMenuItemWithValue below, which reads these strings.
        fontMask = context.getResources().getString(R.string.pi_font_size_mask);
        locAutoFitString = context.getResources().getString(R.string.pi_text_scaling_mode_auto_fit);
        locShrinkToFitString = context.getResources().getString(R.string.pi_text_scaling_mode_shrink_to_fit);
        locNoneString = context.getResources().getString(R.string.pi_text_scaling_mode_none);

        updateMenuItemWithValue(value);

        String caption = "";
        // Unlisted property types leave the caption empty.
        switch (propertyType) {
            case IMAGE_REPLACE:
                caption = this.context.getResources().getString(R.string.pi_replace);
                break;


            case BARCODE_TYPE:
                caption = this.context.getResources().getString(R.string.pi_type);
                break;

            case DATETIME_DATA:
                caption = this.context.getResources().getString(R.string.pi_data);
                break;

            case DATETIME_DATE_FORMAT:
                caption = this.context.getResources().getString(R.string.pi_date_format_title);
                break;

            case FONT_FAMILY:
                caption = this.context.getResources().getString(R.string.pi_font_title);
                break;

            case FONT_SIZE:
                caption = this.context.getResources().getString(R.string.pi_font_size);
                break;

            case IMAGE_BORDER_COLOR:
                caption = this.context.getResources().getString(R.string.pi_border_color_title);
                break;

            case TEXT_SCALE:
                caption = this.context.getResources().getString(R.string.pi_scale_title);
                break;
        }

        TextView txtCaption = (TextView) linearLayout.findViewById(R.id.txtCaption);
        txtCaption.setText(caption);

        if (hideDelimeter)
            linearLayout.findViewById(R.id.vwDelimiter).setVisibility(GONE);

        addView(linearLayout);
    }

    /**
     * Maps raw mode names to localized text; for example, "AutoFit" gives locAutoFitString. An
     * unknown name falls back to the None text, and a null value throws.
     */
    private String getLocalizedScaleMode(String value) {
        switch (value) {
            case "None":
                return locNoneString;
            case "ShrinkToFit":
                return locShrinkToFitString;
            case "AutoFit":
                return locAutoFitString;
        }

        return locNoneString;
    }

    private String getUserFriendlyBarcodeType(String value) {
        return BarcodeHelper.sharedinstance().getUserFriendlyNameByTypeString(value);
    }

    @Override
    public void updateMenuItemWithValue(Object value) {
        // value must not be null, because toString is called on it first.
        String updateValue = value.toString();

        switch (propertyType) {
            case BARCODE_TYPE:
                // The raw type string is converted through BarcodeHelper.sharedinstance() before
                // it is displayed.
                updateValue = getUserFriendlyBarcodeType(value.toString());
                TextView txtDescription = (TextView) linearLayout.findViewById(R.id.txtDescription);
                txtDescription.setText(updateValue);
                break;

            case FONT_SIZE:
                // The raw value is substituted into the mask with String.format, so the mask's
                // placeholder must accept a String argument. A %d placeholder would throw.
                updateValue = String.format(fontMask, updateValue);
                TextView txtFontSize = (TextView) linearLayout.findViewById(R.id.txtDescription);
                txtFontSize.setText(updateValue);
                break;

            case TEXT_SCALE:
                updateValue = getLocalizedScaleMode(updateValue);
                TextView txtScale = (TextView) linearLayout.findViewById(R.id.txtDescription);
                txtScale.setText(updateValue);
                break;

            // Every branch writes to the same txtDescription view; only the text differs.
            default:
                TextView txtDescription2 = (TextView) linearLayout.findViewById(R.id.txtDescription);
                txtDescription2.setText(updateValue);
                break;
        }
    }

    private View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an empty string as the value, so the receiver learns only which property
                // was tapped.
                propertiesInflater.onPropertyChanged(propertyType, "");
            }
        };
    }
}
