/*
 * Phone layout for the first merge step: it inflates its own layout over the base step, shows the
 * chosen data file's name and sheet, and loads label templates for the subcategory held by the
 * MergeManager singleton. Templates are loaded when the view is created and again when the page
 * becomes visible, but only while adtTemplates is still null, so coming back to this page keeps
 * the earlier list. Becoming visible also hides the activity's drawer content, enables drawer
 * swiping and shows the action bar. The popup getters give the base class a full-width,
 * bottom-gravity popup with no offset.
 */
package com.daltemex.icon.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMergePhone;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.core.Screen;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.merge.MergeSubcategoryInfo;

public class FrMergePhoneStep1 extends FrBaseStep1 {			
	
	/*** Lyfe ****/
	//----------------------------------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The base call's returned view is not used; view is reassigned to the phone layout right
		// after, before init() and setNextButtonEnable() run.
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.fr_merge_phone_step1, container, false);
		init();
		setNextButtonEnable();
	
		if (adtTemplates == null) {
			loadTemplates(MergeManager.getInstance().getSelectedMergeSubInfo());
		}
	
		return view;
	}	
	
    //----------------------------------------------------------------------------------------------------------------------
	
	public void setPathToFile() {
		
		String fullPath = MergeManager.getInstance().getPathToDataFile();
		
		// A null or empty path returns early, leaving the file field and the sheet button as they
		// were.
		if ((fullPath == null) || (fullPath.length() == 0)) {
			return;
		}
		
		String shortPath = FilePath.getFileName(fullPath);
	
		edPathToFile.setText(shortPath);
		
		String sheetName = "";

		// With no sheet chosen yet, the first sheet name is taken and stored back as the
		// selection; this needs getSheetNames() to hold at least one entry whenever a path is set.
		if (MergeManager.getInstance().getSelectedSheet() == null) {
			sheetName = MergeManager.getInstance().getSheetNames().get(0);
			MergeManager.getInstance().setSelectedSheetName(sheetName);
		} else {
			sheetName = MergeManager.getInstance().getSelectedSheet().getName();
		}

		// The sheet button is shown only when the manager says a choice is needed, labelled with
		// the name resolved above.
		if (MergeManager.getInstance().needChooseSheet()) {
			
			btnSheetChooser.setText(sheetName);	
			btnSheetChooser.setVisibility(View.VISIBLE);

		} else {
			
			btnSheetChooser.setVisibility(View.GONE);

		}
		
		// Called again because the file and sheet state just changed.
		setNextButtonEnable();
	}

    //----------------------------------------------------------------------------------------------------------------------
	
    public void afterSubcategorySelected(MergeSubcategoryInfo selectedInfo) {
    	// Reloads templates for the given subcategory whether or not adtTemplates already exists,
    	// unlike the lifecycle paths.
    	loadTemplates(selectedInfo);
    }
    
	
	/*** Necessary Overrides ****/
	//----------------------------------------------------------------------------------------------------------------------

    @Override
	public int getPopupWidth() {
		// Full screen width, background resource 0 and bottom gravity with zero Y offset; how the
		// base class uses these is decided there.
		return Screen.getWidth(getActivity().getBaseContext());
	}	
	
	@Override
	public int getPopupBackgroundResource() {
		return 0;
	}	

	@Override
	public int getPopupGravity() {
		return Gravity.BOTTOM;
	}
	
	@Override
	public void setMenuVisibility(boolean visible) {
		
		super.setMenuVisibility(visible);
		
		if (visible) {
			
			if (adtTemplates == null) {
				loadTemplates(MergeManager.getInstance().getSelectedMergeSubInfo());
			}
			
			if (getActivity() != null) {
				
				// getActivity() is cast without a check, so this fragment must be hosted by
				// AcMergePhone.
				AcMergePhone mergeActivity = (AcMergePhone) getActivity();
				if (mergeActivity != null) {
					mergeActivity.changeDrawerContentVisibility(false);
					mergeActivity.enableDrawerSwipe(true);
				}
				
				AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
				ActionBar bar = actionBarActivity.getSupportActionBar();						
				if (bar != null) {
					bar.show();
				}
			}
		}
	}

	@Override
	public int getPopupYOffset() {
		return 0;
	}	
}
