/*
 * Phone layout for the third merge step, which previews the selected template filled with the
 * merged data rows. Each time the page becomes visible it records isViewVisible, copies edited
 * template data into the selected template through MergeManager, shows the drawer content and
 * rebuilds the preview list. setupListViews creates the AdtMergeLabelTemplates adapter when none
 * with a positive parent width exists, and otherwise reinitializes it with the selected template
 * and requests a delayed relayout. Checked rows come from the hosting AcMergePhone, and
 * resetTeplatesPreviewWithItems lets callers replace the rows shown.
 */
package com.daltemex.icon.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMergePhone;
import com.daltemex.icon.adapters.AdtMergeLabelTemplates;
import com.daltemex.icon.core.Screen;
import com.daltemex.icon.merge.MergeDatarowItem;
import com.daltemex.icon.merge.MergeManager;

import java.util.ArrayList;

public class FrMergePhoneStep3 extends FrBaseStep3 {

	/**
	 * Makes the drawer-content reset in onCreateView happen once; it stays false when no activity
	 * is attached yet, so a later creation tries again.
	 */
	private boolean isLeftPanelResetted = false;
	
	/*** Lyfe ****/
	//----------------------------------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate fragment view
		view = inflater.inflate(R.layout.fr_merge_phone_step3, container, false);
		
		init();	
				
		if (!isLeftPanelResetted) {
			
			AcMergePhone mergeActivity = (AcMergePhone) getActivity();

			if (mergeActivity != null) {
				isLeftPanelResetted = true;
				mergeActivity.changeDrawerContentVisibility(true);
			}
		}	
		
		setupListViews();		
		
		return view;
	}	
	
	/*** Necessary Overrides ****/
	//----------------------------------------------------------------------------------------------------------------------
	
    @Override
	public int getPopupWidth() {
		return Screen.getWidth(getActivity().getBaseContext());
	}	

    @Override
	public void afterInternetmarkeWasBought() {
		
		AcMergePhone mergeActivity = (AcMergePhone) getActivity();
		
		if (mergeActivity != null) {
			mergeActivity.afterInternetmarkeWasBought();		
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
  
   @Override
    public void setupListViews() {

		ArrayList<MergeDatarowItem> datarowList;

		// While the page is hidden an empty list is used, so the method returns below without
		// touching the adapter.
		if (isViewVisible) {
			
			datarowList = MergeManager.getInstance().getDataRowsWithFirstField();
			
		} else {

			datarowList = new ArrayList<MergeDatarowItem>();
		}
		
		if (datarowList.size() == 0) {
			return;
		}
		
    	if (lvTemplatePreviews != null) {
    		
    		// An existing adapter is reused only once it reports a positive parent width; the
    		// reuse path loads getSelectedTemplate() and keeps its current rows, while the
    		// new-adapter path uses getEditableTemplate() and sets the fresh rows.
    		if ((adtMergePreviewTemplate != null) && (adtMergePreviewTemplate.getParentWidth() > 0))  {
    			
    			adtMergePreviewTemplate.initAdapterWithLabel(MergeManager.getInstance().getSelectedTemplate());

    			// The Runnable runs 100 ms later and asks the list to lay out again on the UI
    			// thread; the getActivity() check skips this if the fragment was detached in the
    			// meantime.
    			Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

		    		@Override
		    		public void run() {
		    			
		    			if (getActivity() == null) {
		    				return;
		    			}
		    			
		    			getActivity().runOnUiThread(new Runnable() {
		    				
		    				@Override
		    				public void run() {
		    					lvTemplatePreviews.requestLayout();
		    				}
		    			});
		    		}		    	
		    	}, 100);
				
    		} else {

            	adtMergePreviewTemplate = new AdtMergeLabelTemplates(getActivity(), progressBar, Screen.getWidth(getContext()));            	
    			adtMergePreviewTemplate.setProgressVisibility(true);
           	
    			adtMergePreviewTemplate.initAdapterWithLabel(MergeManager.getInstance().getEditableTemplate());
        		adtMergePreviewTemplate.setDatarows(datarowList);            	

    			lvTemplatePreviews.setAdapter(adtMergePreviewTemplate);
    		}
    		
	    	// Update left bottom buttons
			updateButtunsState();
		}
	}
    
    @Override
    public ArrayList<MergeDatarowItem> getCheckedDataRows() {		
		// Checked rows are kept by the hosting activity, not by this fragment.
		return ((AcMergePhone) getActivity()).getCheckedDatarows();
	}	
    
    public void resetTeplatesPreviewWithItems(ArrayList<MergeDatarowItem> datarowList) {

    	// With no adapter yet the given rows are not stored; the next setupListViews builds the
    	// adapter from MergeManager's rows instead.
    	if (adtMergePreviewTemplate != null) {
    		adtMergePreviewTemplate.setDatarows(datarowList);
    	}
    	// Update left bottom buttons
		updateButtunsState();
	}   
	
	/*** Necessary Overrides ****/
	//----------------------------------------------------------------------------------------------------------------------
	
	@Override
	public int getPopupGravity() {
		return Gravity.BOTTOM;
	}		
	
	@Override
	public int getPopupYOffset() {
		return 0;
	}		
	
	@Override
	public void setMenuVisibility(boolean visible) {
		
		super.setMenuVisibility(visible);
		
		// Set before setupListViews below, so that call sees the page as visible and loads rows.
		isViewVisible = visible;
		
		if (visible) {
			
			if (getActivity() != null) {

				AcMergePhone mergeActivity = (AcMergePhone) getActivity();
				
				if (mergeActivity != null) {
					mergeActivity.enableDrawerSwipe(true);
				}						
				
				AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
				ActionBar bar = actionBarActivity.getSupportActionBar();						
				if (bar != null) {
					bar.show();
				}
			}
			
			// Update selected template data
			MergeManager.getInstance().applyEditedTemplateDataToSelected();
			
			AcMergePhone mergeActivity = (AcMergePhone) getActivity();

			if (mergeActivity != null) {
				isLeftPanelResetted = true;
				mergeActivity.changeDrawerContentVisibility(true);
			}
			
			setupListViews();	
			
			// Update left bottom buttons
			updateButtunsState();
			
			// Update templates list because of items checking 
			if (adtMergePreviewTemplate != null) {
				// Redraws the previews so row checks made elsewhere are reflected.
				adtMergePreviewTemplate.notifyDataSetChanged();
			}
		}
	}	
}
