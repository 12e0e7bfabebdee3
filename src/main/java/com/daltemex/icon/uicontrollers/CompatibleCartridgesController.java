/*
 * Inflates the compatible-cartridges layout, fills its list from an AdtCompatibilityCartridges
 * adapter and widens the content to 500. On tablets the view gets a popup background; otherwise a
 * back button is shown, and its click asks the owner to dismiss through onForceDismissListener.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtCompatibilityCartridges;
import com.daltemex.icon.core.AppConfig;

public class CompatibleCartridgesController extends BaseController implements View.OnClickListener {

	private ListView compatibleCartridgesListView;
	private AdtCompatibilityCartridges adapter;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public CompatibleCartridgesController(Activity activity) {
		contentView = activity.getLayoutInflater().inflate(R.layout.dlg_compatible_cartridges, null);
		contentViewWidth = 500;
		compatibleCartridgesListView = (ListView) contentView.findViewById(R.id.dlgCompatibleCartridgesListView);
		adapter = new AdtCompatibilityCartridges(activity);
		compatibleCartridgesListView.setAdapter(adapter);	
		
		if (AppConfig.isTablet) {
			contentView.setBackgroundResource(R.drawable.popup_background_layout);
		}
		
		if (!AppConfig.isTablet) {
			ImageButton btnBackTo = (ImageButton) contentView.findViewById(R.id.btnBackTo);
			btnBackTo.setOnClickListener(this);
			btnBackTo.setVisibility(View.VISIBLE);
  
		} 
		
	}

	@Override
	public void onClick(View v) {
		// setOnForceDismissListener must have been called before the back button is tapped,
		// because the listener is called here without a null check.
		this.onForceDismissListener.onForceDismiss();
	}

}
