/*
 * Holds a content view, its preferred size (400 by 300 unless a subclass sets other values) and a
 * listener that subclasses call to ask their host for dismissal; onDismiss is an empty hook.
 */
package com.daltemex.icon.uicontrollers;

import android.view.View;

public class BaseController {
	protected View contentView;	
	protected int contentViewWidth = 400;
	protected int contentViewHeight = 300;
	protected OnForceDismiss onForceDismissListener;
	
	public View getContentView() {
		return contentView;
	}
	
	public int getContentViewWidth() {
		return contentViewWidth;
	}
	
	public int getContentViewHeight() {
		return contentViewHeight;
	}
	
	public void setOnForceDismissListener(OnForceDismiss listener) {
		this.onForceDismissListener = listener; 
	}
	
	public void onDismiss() {
		
	}
	
	public interface OnForceDismiss {
		void onForceDismiss();
	}
}
