/*
 * Phone layout for the second merge step, adding a drag handle that resizes the fields area. The
 * touch listener on rlDragger sets the height of frFields to the finger's raw screen Y while that
 * Y lies between the handle's own height and half the screen height, then resizes the label's
 * manager to the full screen width and the label's current height. The handle turns lighter while
 * pressed and returns to its resting grey on release. When the page becomes visible the activity's
 * drawer swipe is turned off.
 */
package com.daltemex.icon.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMergePhone;
import com.daltemex.icon.core.Screen;

public class FrMergePhoneStep2 extends FrBaseStep2 {
	
	private FrameLayout frFields;
	/**
	 * Handle height captured on ACTION_DOWN and used as the lower bound for drag positions.
	 */
	private int draggerHeight = 0;
	
	/*** Lyfe ****/
	//----------------------------------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate fragment view
		view = inflater.inflate(R.layout.fr_merge_phone_step2, container, false);
		
		init();
		
		frFields = (FrameLayout) view.findViewById(R.id.frFields);
		RelativeLayout rlDragger = (RelativeLayout) view.findViewById(R.id.rlDragger);
		rlDragger.setOnTouchListener(getTouchListener());
		
		return view;
	}	
	
	//----------------------------------------------------------------------------------------------------------------------
	
	private View.OnTouchListener getTouchListener() {
		
		return new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View vw, MotionEvent event) {
				
			    // The cast requires frFields to sit in a LinearLayout; the same params object is
			    // edited and reapplied on every move.
			    final LinearLayout.LayoutParams vwParams = (LinearLayout.LayoutParams) frFields.getLayoutParams();
			    
				// Every branch returns true, so the handle consumes the whole gesture and keeps
				// receiving move events after the down.
				switch (event.getAction()) {
					
			    	case MotionEvent.ACTION_DOWN:
			    		
			    		draggerHeight = vw.getHeight();
			    		vw.setBackgroundColor(Color.parseColor("#DDDDDD"));			    		
			    		return true;
			    		
			    	case MotionEvent.ACTION_UP:
			    		
			    		vw.setBackgroundColor(Color.parseColor("#CCCCCC"));			    		
			    		
			    		return true;

			        case MotionEvent.ACTION_MOVE:
			        	
			            int rawY = (int) event.getRawY();
			            // Example: on a 1920-pixel-high screen the limit is 960, so with a
			            // 120-pixel handle only raw Y values 121 through 959 resize the panel;
			            // other values are consumed with no change.
			            int bottomMargin = Screen.getHeight(getContext()) / 2;
			            
			            if (rawY <= draggerHeight) {
			            	return true;
			            }	
			            
			            if (rawY >= bottomMargin) {
			            	return true;
			            }	
			            
			            // Raw Y is measured from the top of the screen, so the new height equals
			            // the finger's distance from the screen top.
			            vwParams.height = (int) event.getRawY();
			            frFields.setLayoutParams(vwParams);	
			            
			            // After resizing, control falls through to default, which returns true
			            // like the other cases.
			            vwLabel.getGManager().setViewSize(Screen.getWidth(getContext()), vwLabel.getHeight());
			            
			        default:
			            return true;
			    }
	        }
	    }; 
	} 
	
	/*** Necessary Overrides ****/
	//----------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void setMenuVisibility(boolean visible) {
		
		super.setMenuVisibility(visible);
		
		if (visible) {
			
			if (getActivity() != null) {
				
				AcMergePhone mergeActivity = (AcMergePhone) getActivity();

				if (mergeActivity != null) {
					mergeActivity.enableDrawerSwipe(false);
				}
			}
		}
	}	
}
