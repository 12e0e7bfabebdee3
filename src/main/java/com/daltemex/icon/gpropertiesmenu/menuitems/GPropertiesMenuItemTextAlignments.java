/*
 * Builds the text-alignment row: horizontal buttons for left, center, right and an optional
 * center-block, and vertical buttons for top, center and bottom. The constructor picks a phone or
 * non-phone layout, wires every kept button to one shared listener and checks the buttons that
 * match the initial alignments. Each tap goes to the owning GPropertiesInflater as a property type
 * specific to that button plus a string value. updateMenuItemWithValue later re-checks a
 * horizontal button from such a string. The row reports itself as not clickable.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;
import com.daltemex.icon.uicontrollers.SegmentImageButton;

public class GPropertiesMenuItemTextAlignments extends GPropertiesMenuItem {

	public GPropertiesMenuItemTextAlignments(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * isPhone only chooses between the two layout resources, so both must contain every button id
     * looked up below. HorCenterBlockHidden removes the center-block button from its parent rather
     * than hiding it, so the button takes no space and gets no listener.
     */
    @SuppressLint("InflateParams")
	public GPropertiesMenuItemTextAlignments(
			GPropertiesInflater propertiesInflater, Context context,
			LayoutInflater inflater, Enums.PropertyType propertyType,
			Enums.HorizontalAlignment horAlignment, Enums.VerticalAlignment verAlignment, boolean isPhone, boolean HorCenterBlockHidden) {
    	
		super(propertiesInflater, context, inflater, propertyType);

		if (isPhone) {
			linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_alignments_phone, null);
		} else {
			linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_alignments, null);
		}
        
        // A single listener instance serves all buttons and dispatches on the view id.
        OnClickListener onClickListener = this.getOnClickListener();

        //horizontal alignments
        SegmentImageButton horLeft = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectHorLeft);
    	horLeft.setOnClickListener(onClickListener);
    	// Only the button matching the initial value is checked here, and no button is explicitly
    	// unchecked.
    	if (horAlignment == Enums.HorizontalAlignment.Left) horLeft.setChecked(true);
    	
        SegmentImageButton horCenter = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectHorCenter);
    	horCenter.setOnClickListener(onClickListener);
    	if (horAlignment == Enums.HorizontalAlignment.Center) horCenter.setChecked(true);
    	
    	SegmentImageButton horRight = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectHorRight);
    	horRight.setOnClickListener(onClickListener);
    	if (horAlignment == Enums.HorizontalAlignment.Right) horRight.setChecked(true);
    	 
    	SegmentImageButton horCenterBlock = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectHorCenterBlock);
    	if (HorCenterBlockHidden) {
    		ViewGroup parentView = (ViewGroup)horCenterBlock.getParent();
    		// Once removed, this button is no longer a descendant of linearLayout, so later
    		// findViewById calls for its id on this layout will not find it.
    		parentView.removeView(horCenterBlock);
    	} else {
    		horCenterBlock.setOnClickListener(onClickListener);
    		if (horAlignment == Enums.HorizontalAlignment.CenterBlock) horCenterBlock.setChecked(true);
    	}

        //vertical alignments
    	SegmentImageButton vertTop = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectVertTop);
    	vertTop.setOnClickListener(onClickListener);
    	if (verAlignment == Enums.VerticalAlignment.Top) vertTop.setChecked(true);
    	
    	SegmentImageButton vertCenter = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectVertCenter);
    	vertCenter.setOnClickListener(onClickListener);
    	if (verAlignment == Enums.VerticalAlignment.Center) vertCenter.setChecked(true);
    	 
    	SegmentImageButton vertBottom = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectVertBottom);
    	vertBottom.setOnClickListener(onClickListener);
    	if (verAlignment == Enums.VerticalAlignment.Bottom) vertBottom.setChecked(true);
    	
        this.addView(linearLayout);
	}

    /**
     * Expects an alignment name as a string, matching what the listener below sends; for example,
     * "Right" checks the right button. Only the horizontal names are compared, so the vertical
     * buttons never change here, and "Center" always means the horizontal center. No button is
     * unchecked by this method.
     */
    @Override
    public void updateMenuItemWithValue(Object value) {   
    	//Type alignment is String!
    	String alignment = value.toString();
    	
    	SegmentImageButton horLeft = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectHorLeft);
    	if (alignment.equals("Left")) horLeft.setChecked(true);
    	 
    	SegmentImageButton horCenter = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectHorCenter);
    	if (alignment.equals("Center")) horCenter.setChecked(true);
    	 
    	SegmentImageButton horRight = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectHorRight);
    	if (alignment.equals("Right")) horRight.setChecked(true);
    	 
    	SegmentImageButton horCenterBlock = (SegmentImageButton) linearLayout.findViewById(R.id.rbObjectHorCenterBlock);
    	if (alignment.equals("CenterBlock")) horCenterBlock.setChecked(true);
    }
    
	/**
	 * Each button id maps to its own property type. The vertical center is sent as "Center" just
	 * like the horizontal one, and only TEXT_ALIGNMENT_MIDDLE tells them apart. Ids not listed are
	 * ignored. The listener only reports the tap and does not change which buttons are checked.
	 */
	private OnClickListener getOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
            	switch(v.getId()){
                	case R.id.rbObjectHorLeft : {
                		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_ALIGNMENT_LEFT, "Left");
                		break;
                	}
                	case R.id.rbObjectHorCenter : {
                		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_ALIGNMENT_CENTER, "Center");
                		break;
                	}
                	case R.id.rbObjectHorRight : {
                		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_ALIGNMENT_RIGHT, "Right");
                		break;
                	}
                	case R.id.rbObjectHorCenterBlock : {
                		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_ALIGNMENT_CENTER_BLOCK, "CenterBlock");
                		break;
                	}
                	
                	case R.id.rbObjectVertTop : {
                		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_ALIGNMENT_TOP, "Top");
                		break;
                	}
                	case R.id.rbObjectVertCenter : {
                		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_ALIGNMENT_MIDDLE, "Center");
                		break;
                	}
                	case R.id.rbObjectVertBottom : {
                		propertiesInflater.onPropertyChanged(Enums.PropertyType.TEXT_ALIGNMENT_BOTTOM, "Bottom");
                		break;
                	}
            	}
            }
        };
	}
	
	/**
	 * Returns false; in this row, taps are handled only by the individual buttons' listeners.
	 */
	@Override
	public boolean getIsClickable(){
		return false;
	}

}
