/*
 * Builds the text-decoration row: three toggle buttons for bold, italic and underline. The
 * constructor checks each button whose style the given Font has enabled. Every tap reports that
 * button's checked state to the owning GPropertiesInflater under the matching text property type.
 * The row reports itself as not clickable.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Font;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;
import com.daltemex.icon.uicontrollers.SegmentTextButton;

public class GPropertiesMenuItemTextDecorations extends GPropertiesMenuItem {

	public GPropertiesMenuItemTextDecorations(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * font is read only here, to set the initial checked states, so later changes to it are not
     * shown. Each button gets its own listener instance, and all of them behave the same way.
     */
    @SuppressLint("InflateParams")
	public GPropertiesMenuItemTextDecorations(GPropertiesInflater propertiesInflater, Context context, LayoutInflater inflater, Enums.PropertyType propertyType,
			Font font) {

		super(propertiesInflater, context, inflater, propertyType);
        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_text_decorations, null);

    	SegmentTextButton rbObjectBold = (SegmentTextButton)linearLayout.findViewById(R.id.rbObjectBold);
    	rbObjectBold.setOnClickListener(this.getOnClickListener());
    	if (font.getBold()) rbObjectBold.setChecked(true);
    	
    	SegmentTextButton rbObjectItalic = (SegmentTextButton)linearLayout.findViewById(R.id.rbObjectItalic);
    	rbObjectItalic.setOnClickListener(this.getOnClickListener());
    	if (font.getItalic()) rbObjectItalic.setChecked(true);
    	
    	SegmentTextButton rbObjectUnderline = (SegmentTextButton)linearLayout.findViewById(R.id.rbObjectUnderline);
    	// Draws the underline button's label underlined. setPaintFlags sets the paint flags to
    	// exactly this value.
    	rbObjectUnderline.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    	rbObjectUnderline.setOnClickListener(this.getOnClickListener());
    	if (font.getUnderline()) rbObjectUnderline.setChecked(true);
    	
        this.addView(linearLayout);
    }
	
	/**
	 * Dispatches on the view id and sends the button's checked state, as read when the listener
	 * runs, as a boolean. Ids other than the three buttons are ignored.
	 */
	private OnClickListener getOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
            	int itemId = v.getId();
            	SegmentTextButton abstractButton = (SegmentTextButton) v;
            	boolean isChecked = abstractButton.isChecked();
            	if(itemId == R.id.rbObjectBold) {
            		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_BOLD, isChecked);
            	} else if (itemId == R.id.rbObjectItalic) {
            		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_ITALIC, isChecked);
            	} else if (itemId == R.id.rbObjectUnderline) {
            		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_UNDERLINE, isChecked);
            	}
            }
        };
    }
	
	/**
	 * Returns false; taps are handled only by the individual buttons' listeners.
	 */
	@Override
	public boolean getIsClickable(){
		return false;
	}

}
