/*
 * Wraps an ActionPopupWindow built on the given anchor and view, and forwards the listener, read
 * mode and animation style to it when it exists.
 */
package com.elnoren.reader;

import android.view.View;

public class QuickActionView extends QuickActionBase {
	
	protected View mPopubView;
	
	public QuickActionView(View anchor, View popupView) {
		super();
		mPopubView = popupView;
		mQAWindow = new ActionPopupWindow(anchor, popupView);
	}
	
	public void setActionPopListerner(ActionPopupBase.ActionListener listerner) {
		if (mQAWindow != null) {
			mQAWindow.setActionListener(listerner);
		}
	}

	public void initViews() {
		
	}
	
	public void changeBackground(int mode) {
		if (mQAWindow != null) {
			mQAWindow.applyReadMode(mode);
		}
	}

	/** 
	 * 设置动画效果类型
	 * @param style
	 * 		动画效果类型		
	 * **/
	@Override
	public void setAnimStyle(int style){
		if(mQAWindow!=null){
			// A value outside the ActionPopupWindow ANIM_ constants is stored, but it leaves the
			// animation unchanged when the popup is shown.
			mQAWindow.setAnimStyleIndex(style);
		}
	}
}
