/*
 * Builds one color row of a properties menu: a caption chosen by property type, plus a swatch
 * showing the current color. The constructor inflates the row, puts a click listener on the whole
 * row and paints the swatch through updateMenuItemWithValue. It then optionally hides the
 * delimiter and adds the row as a child. updateMenuItemWithValue can be called again later to
 * repaint the swatch. A tap reports only the property type to the GPropertiesInflater, with an
 * empty string as the value.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.ColorWithAlpha;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;

public class GPropertiesMenuItemColor extends GPropertiesMenuItem {

    public GPropertiesMenuItemColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemColor(
            GPropertiesInflater propertiesInflater,
            Context context,
            LayoutInflater inflater,
            Enums.PropertyType propertyType,
            ColorWithAlpha colorWithAlpha,
            boolean hideDelimeter) {

        super(propertiesInflater, context, inflater, propertyType);

        //<editor-fold desc="Initiate MenuItem View">
        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_color, null);
        //</editor-fold>

        linearLayout.setOnClickListener(getOnClickListener());
        // Runs after inflation because it looks up the swatch inside linearLayout.
        updateMenuItemWithValue(colorWithAlpha);

        //<editor-fold desc="Fill required fields">
        String caption = "";
        // Both border-color types share one caption. Types not listed leave the caption empty.
        switch (propertyType) {
            case TEXT_COLOR:
                caption = this.context.getResources().getString(R.string.pi_text_color_title);
                break;
            case BACKGROUND_COLOR:
                caption = this.context.getResources().getString(R.string.pi_background_title);
                break;
            case IMAGE_BORDER_COLOR:
                caption = this.context.getResources().getString(R.string.pi_border_color_title);
                break;
            case SHAPE_BORDER_COLOR:
                caption = this.context.getResources().getString(R.string.pi_border_color_title);
                break;
            case SHAPE_FILL_COLOR:
                caption = this.context.getResources().getString(R.string.pi_fill_color_title);
                break;
            case LINE_COLOR:
                caption = this.context.getResources().getString(R.string.pi_color_title);
                break;

        }

        // GONE takes the delimiter out of the layout entirely, so it also leaves no empty space.
        if (hideDelimeter)
            linearLayout.findViewById(R.id.vwDelimiter).setVisibility(GONE);

        //</editor-fold>

        //<editor-fold desc="Initiate Inner Views">
        TextView txtCaption = (TextView) linearLayout.findViewById(R.id.txtCaption);
        txtCaption.setText(caption);
        //</editor-fold>

        addView(linearLayout);
    }

    /**
     * value must be a ColorWithAlpha, or the cast throws ClassCastException.
     */
    @Override
    public void updateMenuItemWithValue(Object value) {
        View colorView = linearLayout.findViewById(R.id.vwColor);

        ColorWithAlpha colorWithAlpha = (ColorWithAlpha) value;
        // A color with alpha 0 gets a dedicated transparent-item drawable, whatever its RGB. A
        // plain fill would be invisible in that case.
        if (colorWithAlpha.getAlpha() == 0x0) {
            colorView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_picker_transparent_item_view));
        } else {
            int color = colorWithAlpha.getARGB();
            setupOrdinaryColorToColorView(colorView, color);
        }
    }

    private void setupOrdinaryColorToColorView(View colorView, int color) {
        // mutate() gives this view its own drawable state, so the stroke and fill set below do not
        // change other drawables loaded from the same resource.
        colorView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_picker_item_view).mutate());
        // The cast requires color_picker_item_view to be a shape drawable.
        GradientDrawable gd = (GradientDrawable) colorView.getBackground();
        // The stroke is 2 pixels wide in a fixed color, and the fill then gets the full ARGB
        // value.
        gd.setStroke(2, Color.parseColor("#C4CDE0"));
        gd.setColor(color);
    }

    private View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an empty string rather than a color, so the receiver learns only which
                // property was tapped.
                propertiesInflater.onPropertyChanged(propertyType, "");
            }
        };
    }
}
