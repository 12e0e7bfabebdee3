/*
 * Builds the help menu view: a ListView of localized titles placed inside the layout's content
 * area, where tapping a row asks AcMain to show the matching Enums.HelpAction.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.adapters.AdtLinearList;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.util.LocalizationManager;

public class HelpMenuController extends BaseController {
	
	@SuppressLint("InflateParams")
	public HelpMenuController(final Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		contentView = inflater.inflate(R.layout.view_help_menu, null);
		
		LinearLayout llContent = (LinearLayout) contentView.findViewById(R.id.rlContent);
		// Created in code and added to rlContent only after its adapter is set.
		final ListView slist = new ListView(activity);
		final AdtLinearList adapter = new AdtLinearList(activity);
		
		slist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// The row position indexes Enums.HelpAction.values(), so the title list must keep the
			// enum's order, and the activity must be an AcMain.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((AcMain) activity).showHelpMenuSelectedItem(Enums.HelpAction.values()[position]);
			}
		});
		
		adapter.setListSource(LocalizationManager.getInstance().getHelpMenuItemsTitles(), null, -1);
		slist.setAdapter(adapter);
		llContent.addView(slist);
	}
	
	private View contentView;
	
	@Override
	public View getContentView() {
		return contentView;
	}
}
