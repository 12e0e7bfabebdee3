/*
 * Runs the tablet step of the merge flow: a checkable list of data rows next to a preview list
 * that renders the selected label template once per checked row. Data rows come from
 * MergeManager's getDataRowsWithFirstField. Every check or copies change in the row adapter pushes
 * the current checked rows into the preview adapter, then refreshes the select-all checkbox and
 * the buttons. The preview adapter needs the preview list's measured width, so setupListViews is
 * retried from a layout-change listener and whenever setMenuVisibility reports the fragment
 * visible. view, lvTemplatePreviews, adtMergePreviewTemplate and isViewVisible are inherited
 * state.
 */
package com.daltemex.icon.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;

import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtMergeDataRows;
import com.daltemex.icon.adapters.AdtMergeDataRows.OnCopiesCountChanged;
import com.daltemex.icon.adapters.AdtMergeDataRows.OnDataRowCheckChanged;
import com.daltemex.icon.adapters.AdtMergeLabelTemplates;
import com.daltemex.icon.merge.MergeDatarowItem;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.util.Utility;

import java.util.ArrayList;

public class FrMergeTabletStep3 extends FrBaseStep3 {

	/**
	 * Tri-purpose control: toggles every row, mirrors whether all rows are checked, and shows the
	 * checked count in parentheses.
	 */
	private CheckBox chkSelectAllDatarows;
	
	/**
	 * Stays null when there are no data rows, because setupDataRowsView returns before creating
	 * it.
	 */
	private AdtMergeDataRows adtMergeDataRows;
	private ListView lvDataRows;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass result is discarded; view is replaced by the tablet layout before init
		// and the view lookups below.
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fr_merge_tablet_step3, container, false);
		init();
		// Each layout pass re-runs setupListViews, which is how the preview adapter finally gets
		// built once the list has a nonzero width.
		lvTemplatePreviews.addOnLayoutChangeListener(onLayoutChangeListener);
		chkSelectAllDatarows = (CheckBox)view.findViewById(R.id.chkSelectAllDatarows);
		// Set before the listener is attached, so this initial check does not run
		// setCheckAllItems.
		chkSelectAllDatarows.setChecked(true);
		
		chkSelectAllDatarows.setOnCheckedChangeListener(getOnCheckedChangeListener());
		btnPrinterSelection = (Button)view.findViewById(R.id.btnMergeSelectPrinter);
		
		btnPrinterSelection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrinterSelection();
			}
		});
		
		lvDataRows = (ListView)view.findViewById(R.id.lvDatarows);
		// Rows are set up before setupListViews, which ends in setupSelectAllText and reads the
		// row adapter.
		setupDataRowsView();
		setupListViews();
		return view;
	}

	private OnCheckedChangeListener getOnCheckedChangeListener() {
		return new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changes made by setupCheckValue raise the flag and are ignored here; otherwise
				// showing a partial selection as unchecked would uncheck every row.
				if(adtMergeDataRows == null || isCheckeTriggredFroCode)
					return;
				
				adtMergeDataRows.setCheckAllItems(isChecked);
				ArrayList<MergeDatarowItem> checkedDatarows = adtMergeDataRows.getCheckedDatarows();
				
				setupSelectAllText();
				setupCheckValue();
				
				if(adtMergePreviewTemplate != null)
					adtMergePreviewTemplate.setDatarows(checkedDatarows);
				
				updateButtunsState();
			}
		};
	}

	@Override
	public void afterInternetmarkeWasBought() {
		// Freezes row selection: the checkbox and list are disabled and dimmed to half alpha, and
		// the adapter is flagged and redrawn so its rows render disabled too.
		chkSelectAllDatarows.setEnabled(false);
		chkSelectAllDatarows.setAlpha(0.5f);
		lvDataRows.setEnabled(false);
		lvDataRows.setAlpha(0.5f);
		adtMergeDataRows.isEnable = false;
		adtMergeDataRows.notifyDataSetChanged();
	}
	
	/**
	 * True only while setupCheckValue is setting the checkbox itself.
	 */
	private boolean isCheckeTriggredFroCode = false;
	/**
	 * Mirrors the adapter's all-checked state onto the select-all box, wrapping setChecked in the
	 * flag so the listener skips it.
	 */
	private void setupCheckValue() {
		
		if(adtMergeDataRows != null) {
			boolean isAllItemsChecked = adtMergeDataRows.isAllItemsChecked();
			
			isCheckeTriggredFroCode = true;
			chkSelectAllDatarows.setChecked(isAllItemsChecked);
			isCheckeTriggredFroCode = false;
		}
	}
	
	/**
	 * Keeps the text before the first "(" and appends the checked count. Example: "Select all"
	 * with 3 rows checked becomes "Select all(3)"; with 5 checked it is cut back to "Select all"
	 * and becomes "Select all(5)".
	 */
	private void setupSelectAllText()
	{
		// The count is read before the checkbox null check, so the row adapter must already exist.
		int selected = adtMergeDataRows.getCheckedItemsCountTopLevel();
		
		if(chkSelectAllDatarows == null)
			return;
		
		this.setupCheckValue();
		
		String finalText = "";
		String currentText = chkSelectAllDatarows.getText().toString();
		
		if(currentText.contains("(") && currentText.contains(")")) {
			finalText = currentText.substring(0, currentText.indexOf("("));
			finalText += "(" + selected + ")";
		}
		else {
			finalText = currentText + "(" + selected + ")";
		}
		
		chkSelectAllDatarows.setText(finalText);
	}
	
	@Override
	public int getPopupWidth() {
		return Utility.getDPIValueFromInt(400, getContext());
	}
	
	@Override
	public int getPopupYOffset() {
		// With bottom gravity this offset lifts the popup by the bottom bar's height.
		return llBottomView.getHeight();
	}
	
	@Override
	public int getPopupGravity() {
		return Gravity.START | Gravity.BOTTOM;
	}
	@Override
	public ArrayList<MergeDatarowItem> getCheckedDataRows() {
		return adtMergeDataRows.getCheckedDatarows();
	}
	
	private void setupDataRowsView() {
		
		// With no rows, no row adapter is created and the list keeps no adapter.
		ArrayList<MergeDatarowItem> datarows = MergeManager.getInstance().getDataRowsWithFirstField();
		
		if(datarows.size() == 0)
			return;
		
		adtMergeDataRows = new AdtMergeDataRows(inflater);
		
		adtMergeDataRows.setOnDataRowCheckChanged(new OnDataRowCheckChanged() {
			
			@Override
			public void onDatrowCheckChanged(View v, boolean isChecked) {
				// The callback passes the row view, so the item is found through its list
				// position.
				int position = lvDataRows.getPositionForView(v);
				MergeDatarowItem item = adtMergeDataRows.getItem(position);
				item.setChecked(isChecked);
				
				ArrayList<MergeDatarowItem> checkedDatarows = adtMergeDataRows.getCheckedDatarows();
				setupSelectAllText();
				
				// Rebuilding the preview from checked rows makes unchecked rows disappear from the
				// preview.
				adtMergePreviewTemplate.setDatarows(checkedDatarows);
				updateButtunsState();
			}
		});
		
		adtMergeDataRows.setOnCopiesCountChanged(new OnCopiesCountChanged() {
			
			@Override
			public void onCountChanged() {
				adtMergePreviewTemplate.setDatarows(adtMergeDataRows.getCheckedDatarows());
			}
		});
		
		adtMergeDataRows.reinitDatasource(datarows);
		if(lvDataRows != null) {
			lvDataRows.setAdapter(adtMergeDataRows);
		}
	}
	
	@Override
	public void setupListViews() {
		
		// Skipped while the fragment is not the visible page; setMenuVisibility calls it again
		// when it becomes visible.
		if(!isViewVisible)
			return;
		
		ArrayList<MergeDatarowItem> datarows = MergeManager.getInstance().getDataRowsWithFirstField();
		
		if(datarows.size() == 0)
			return;
		
		if(lvTemplatePreviews != null) {
			// An existing preview adapter is only re-initialised with the current template; the
			// return also skips the select-all and button refresh below.
			if(adtMergePreviewTemplate != null) {
				adtMergePreviewTemplate.initAdapterWithLabel(MergeManager.getInstance().getSelectedTemplate());
				lvTemplatePreviews.requestLayout();
				return;
			}
			
			// The width is zero before the first layout; the layout-change listener calls back
			// later with a real width.
			if(lvTemplatePreviews.getWidth() == 0) {
				return;
			}
			
			adtMergePreviewTemplate = new AdtMergeLabelTemplates(getActivity(), progressBar, lvTemplatePreviews.getWidth());
			adtMergePreviewTemplate.setProgressVisibility(true);
			adtMergePreviewTemplate.initAdapterWithLabel(MergeManager.getInstance().getSelectedTemplate());
			// Starts with every row, matching the select-all box being checked on creation.
			adtMergePreviewTemplate.setDatarows(datarows);
		
			lvTemplatePreviews.setAdapter(adtMergePreviewTemplate);
		}
		
		setupSelectAllText();
		updateButtunsState();
	}
	
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		
		// Used as the page-visible signal; each time the page becomes visible, a new row adapter
		// is built from MergeManager's rows, and the preview is re-initialised with the selected
		// template.
		isViewVisible = visible;
		if(visible) {
			MergeManager.getInstance().applyEditedTemplateDataToSelected();
			
			setupDataRowsView();
			setupListViews();
			updateButtunsState();
			if(adtMergePreviewTemplate != null)
				adtMergePreviewTemplate.notifyDataSetChanged();
		}
	}
	
	/**
	 * Calls setupListViews on every layout of the preview list; once the adapter exists this only
	 * re-initialises it.
	 */
	private OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight,
				int oldBottom) {
			setupListViews();
		}
	};
	
}
