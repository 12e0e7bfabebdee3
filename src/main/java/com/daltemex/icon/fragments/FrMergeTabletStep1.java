/*
 * Tablet layout for the first merge step, pairing a segmented category chooser with a subcategory
 * list and the base step's template list. Checking a radio button fills the subcategory adapter
 * with that category's data, stores the category index in MergeManager and simulates a click on
 * the stored subcategory row; that click saves the position, loads its templates and highlights
 * the row. The category saved in MergeManager is checked again whenever the controls are set up,
 * so the earlier choice comes back. setPathToFile shows the data file's name and, when a workbook
 * is loaded, its selected sheet.
 */
package com.daltemex.icon.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtMergeSubcategories;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.merge.MergeSubcategoryInfo;
import com.daltemex.icon.uicontrollers.SegmentControlMerge;
import com.daltemex.icon.util.Utility;

public class FrMergeTabletStep1 extends FrBaseStep1 {
	
	/*** Fields ****/
	//----------------------------------------------------------------------------------------------------------------------
			
	private ListView lvSubcategories;
	private AdtMergeSubcategories adapter;	
	
	private SegmentControlMerge segmentMerge;	
	
	/**
	 * Index of the button last handled; -1 means none, so the next check event always reloads. It
	 * goes back to -1 whenever a new adapter is created.
	 */
	protected int clickedCategory = -1;
	
	/*** Lyfe ****/
	//----------------------------------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate fragment view
		view = inflater.inflate(R.layout.fr_merge_tablet_step1, container, false);
		
		init();
		
		// Prepare Controls
		lvSubcategories = (ListView) view.findViewById(R.id.lvSubcategories);
		lvSubcategories.setOnItemClickListener(getOnSubcategoriesItemClickListener());
		
		segmentMerge = (SegmentControlMerge) view.findViewById(R.id.rgSermentControlMerge);
		
		setupDataToControls(true);
	
		return view;
	}	
	
	private void setupDataToControls(boolean recreateAppearance) {
				
		// Only a refresh shows the file path; the first setup from onCreateView passes true and
		// skips it.
		if (!recreateAppearance) {
			setPathToFile();	
		}
		
		adapter = new AdtMergeSubcategories(inflater);
		clickedCategory = -1;
		lvSubcategories.setAdapter(adapter);	
		
		// Runs after the adapter is attached, because the initial check at the end fires the
		// listener, which fills and clicks the list.
		setupRadioButtons();
	}	
	
    //----------------------------------------------------------------------------------------------------------------------
	
	private void setupRadioButtons() {
		
		// Setup categories on chooser
		segmentMerge.clearCheck();		
		segmentMerge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// A checkedId of -1 means no button is checked, as after clearCheck(), and is
				// ignored.
				if (checkedId == -1) {
					return;
				}	
								
				RadioButton rb = (RadioButton) segmentMerge.findViewById(checkedId);
				// The category index is the button's position among the segment's children, the
				// same value MergeManager stores; a button not found maps to 0.
				int catIndex =  segmentMerge.indexOfChild(rb);
				
				if (catIndex < 0) {
					catIndex = 0;
				}
				
				// Checking the category already handled does nothing, so the list is not rebuilt.
				if (clickedCategory == catIndex) {
					return;
				}	
				
				clickedCategory = catIndex;
				
				// Set category's subcategories
				switch (checkedId) {									
	
					case R.id.rbCurrentLabel: {
						adapter.reinitDatasource(loadOneMergeItem(0));
					}
					
					break;	
					case R.id.rbFavoritesCat: {
						adapter.reinitDatasource(loadOneMergeItem(1));
					}

					break;
					case R.id.rbDropboxCat: {
						adapter.reinitDatasource(loadOneMergeItem(2));
					}
					
					break;
					case R.id.rbSavedCat: {
						adapter.reinitDatasource(loadOneMergeItem(3));
					}
					
					break;
					case R.id.rbAddressCat: {
						adapter.reinitDatasource(loadSmallMergeData(1));
					}
					
					break;
					case R.id.rbShippingCat: {
						adapter.reinitDatasource(loadSmallMergeData(2));
					}
					
					break;
					case R.id.rbFilingCat: {						
						adapter.reinitDatasource(loadSmallMergeData(3));
					}
										
					break;
					case R.id.rbMultipurposeCat: {							
						adapter.reinitDatasource(loadSmallMergeData(4));
					}
					
					break;
					case R.id.rbNameBadgeCat: {
						adapter.reinitDatasource(loadSmallMergeData(5));
					}
					
					break;
					case R.id.rbContinuousCat: {
						adapter.reinitDatasource(loadSmallMergeData(6));
					}
					
					break;
					default: {
						adapter.reinitDatasource(loadOneMergeItem(0));
						break;
					}	
				}
				
				// Reset selected subcategory index if user change category
				if (MergeManager.getInstance().getSelectedCategoryId() != catIndex) {
					MergeManager.getInstance().setSelectedSubcategoryPosition(0);
				}
				
				MergeManager.getInstance().setSelectedCategoryId(catIndex);
				
				int selectedSubIndex = MergeManager.getInstance().getSelectedSubcategoryPosition();
				// The simulated click goes through the item listener below, so templates load and
				// the row is highlighted as if it had been tapped.
				lvSubcategories.performItemClick(lvSubcategories.getChildAt(selectedSubIndex), selectedSubIndex, lvSubcategories.getItemIdAtPosition(selectedSubIndex));
			}
		});
		
		// Try to set saved category from Merge manager	
		int catPosition = MergeManager.getInstance().getSelectedCategoryId();		
		
		// Get saved rardio button to check
		RadioButton rb = (RadioButton) segmentMerge.getChildAt(catPosition);	
		// getChildAt needs the saved category id to be a valid child index; checking the button
		// fires the listener above, which loads that category.
		segmentMerge.check(rb.getId());
	}
	
    //----------------------------------------------------------------------------------------------------------------------

	public void setPathToFile() {

		String fullPath = MergeManager.getInstance().getPathToDataFile();
				
		// An empty path raises the error dialog only when the manager asks for it; the method then
		// goes on to update the other controls.
		if (((fullPath == null) || (fullPath.length() == 0)) && MergeManager.getInstance().getShouldShowErrorAlert()) {
			showFileOpenErrorDialog();
		}
		
		String shortPath = FilePath.getFileName(fullPath);
		
		edPathToFile.setText(shortPath);
		
		String sheetName = "";
		
		// Without a loaded workbook the sheet lookup is skipped and the name stays empty.
		if (MergeManager.getInstance().isWorkookLoaded()) {
			
			if (MergeManager.getInstance().getSelectedSheet() == null) {
				sheetName = MergeManager.getInstance().getSheetNames().get(0);
				MergeManager.getInstance().setSelectedSheetName(sheetName);
			} else {
				sheetName = MergeManager.getInstance().getSelectedSheet().getName();
			}
		}
		
		if (MergeManager.getInstance().needChooseSheet()) {			
			btnSheetChooser.setText(sheetName);			
			btnSheetChooser.setVisibility(View.VISIBLE);

		} else {			
			btnSheetChooser.setVisibility(View.GONE);
		}		
		
		setNextButtonEnable();
	}
	
    //----------------------------------------------------------------------------------------------------------------------
    
    @Override
    public void onPermissionGranted() {}  
	
    //----------------------------------------------------------------------------------------------------------------------
   
    private AdapterView.OnItemClickListener getOnSubcategoriesItemClickListener() {
		
		return new AdapterView.OnItemClickListener() {	
			
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
				
				// Save current selected position of subcategory
				MergeManager.getInstance().setSelectedSubcategoryPosition(pos);
				
				// Runs for real taps and for the simulated click; the position is saved first so a
				// later category restore can click the same row.
				MergeSubcategoryInfo selectedInfo = adapter.getItem(pos);
								
				loadTemplates(selectedInfo);
				
				// Sets new position to listview				
				adapter.setSelectedIndex(pos);
			}		
		};
	}
	
	/*** Necessary Overrides ****/
	//----------------------------------------------------------------------------------------------------------------------
	
    @Override
	public int getPopupWidth() {
		// 300 is converted by Utility.getDPIValueFromInt; the popup sits at bottom end, raised by
		// the bottom bar's height plus 10, unlike the full-width phone popup.
		return Utility.getDPIValueFromInt(300, getContext());
	}

    @Override
	public int getPopupBackgroundResource() {
		return R.drawable.popup_background_layout;
	}	

	@Override
	public int getPopupGravity() {
		return Gravity.BOTTOM | Gravity.END;
	}	
	
	@Override
	public int getPopupYOffset() {
		return llBottomView.getHeight() + 10;
	}
			
	@Override
	public void setMenuVisibility(boolean visible) {
		
		super.setMenuVisibility(visible);
		
		// While Dropbox is in use, becoming visible does nothing more here.
		if (visible && MergeManager.getInstance().isUsingDropbox) {
			return;
		}
		
		if (visible) {
			
			if (lvTemplates != null) {
				
				if (MergeManager.getInstance().getEditableTemplate() != null) {
					// Brings the selected template index into view, only when an editable template
					// exists.
					lvTemplates.smoothScrollToPosition(MergeManager.getInstance().getSelectedTemplateIndex());
				}
			}
		}
	}	
}
