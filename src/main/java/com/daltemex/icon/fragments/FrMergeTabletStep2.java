/*
 * Tablet layout for the second merge step: it inflates its own layout over the base step's view,
 * runs the shared init() and looks up the bottom navigation bar.
 */
package com.daltemex.icon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltemex.icon.R;

public class FrMergeTabletStep2 extends FrBaseStep2 {

	private LinearLayout llBottomNavView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The base call's returned view is not used; view is reassigned to the tablet layout
		// before init() runs.
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate fragment view
		view = inflater.inflate(R.layout.fr_merge_tablet_step2, container, false);
		
		init();
						
		// Prepare Controls
		llBottomNavView = (LinearLayout) view.findViewById(R.id.llBottomNavView);
				
		return view;
	}
}
