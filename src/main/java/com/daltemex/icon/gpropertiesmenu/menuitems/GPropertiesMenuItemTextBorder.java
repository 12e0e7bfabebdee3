/*
 * Builds the text-border row. The row previews the current border either as a "None" label or as a
 * ContinuousBorderView whose tag value selects the style drawn. The constructor and
 * updateMenuItemWithValue both go through onChangeBorderStyle. A tap anywhere on the row reports
 * only the property type to the owning GPropertiesInflater, with an empty value.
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
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;
import com.daltemex.icon.views.ContinuousBorderView;

public class GPropertiesMenuItemTextBorder extends GPropertiesMenuItem {

	private TextView tvBorderNone;
	private ContinuousBorderView vwBorderType;
	
	public GPropertiesMenuItemTextBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @SuppressLint("InflateParams")
	public GPropertiesMenuItemTextBorder(GPropertiesInflater propertiesInflater, Context context, LayoutInflater inflater, 
			Enums.PropertyType propertyType,
			String borderStyle, int borderThickness) {
    	
		super(propertiesInflater, context, inflater, propertyType);

		linearLayout = (LinearLayout) inflater.inflate(R.layout.view_textobject_property_border, null);
		linearLayout.setOnClickListener(this.getOnClickListener());
        
        vwBorderType = (ContinuousBorderView) linearLayout.findViewById(R.id.borderView);
        tvBorderNone = (TextView) linearLayout.findViewById(R.id.tvBorderNone);
        
        onChangeBorderStyle(borderStyle, borderThickness);
        
        this.addView(linearLayout);
	}
    
    /**
     * Starts from "border shown, label hidden" so that an earlier "None" state is undone. "Line"
     * matches only at thickness 20, 40 or 60, giving tags "1" to "3". Any other combination, such
     * as "Line" at 30 or an unknown style, keeps the view visible with its previous tag.
     */
    private void onChangeBorderStyle(String borderStyle, int borderThickness) {
    	tvBorderNone.setVisibility(View.INVISIBLE);
    	vwBorderType.setVisibility(View.VISIBLE);
    	
        if (borderStyle.equals("None")) { 
        	vwBorderType.setVisibility(View.INVISIBLE); tvBorderNone.setVisibility(View.VISIBLE);
        } else if (borderStyle.equals("Line") && borderThickness == 20) { 
        	vwBorderType.setTagValue("1");
        } else if (borderStyle.equals("Line") && borderThickness == 40) { 
        	vwBorderType.setTagValue("2");
        } else if (borderStyle.equals("Line") && borderThickness == 60) { 
        	vwBorderType.setTagValue("3");
        } else if (borderStyle.equals("SmallDashedLine")) { 
        	vwBorderType.setTagValue("4");
        } else if (borderStyle.equals("DashedLine")) { 
        	vwBorderType.setTagValue("5");
        }
    }

    /**
     * Expects "style;thickness"; for example, "Line;40" shows tag "2". Both parts are required,
     * even for "None". A missing second part throws ArrayIndexOutOfBoundsException, and a
     * non-numeric one throws NumberFormatException.
     */
    @Override
    public void updateMenuItemWithValue(Object value) {   
    	String str = String.valueOf(value);
    	String[] props = str.split(";");
    	this.onChangeBorderStyle(props[0], Integer.parseInt(props[1]));
    }
    
    private OnClickListener getOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
            	// Sends an empty string as the value, so the receiver can go only by the property
            	// type.
            	propertiesInflater.onPropertyChanged(propertyType, "");
            }
        };
    }

}
