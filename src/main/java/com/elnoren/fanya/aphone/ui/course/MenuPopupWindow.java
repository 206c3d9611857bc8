/*
 * Popup window that darkens the hosting activity while it shows. Both show methods add a
 * translucent black layer to the activity root's overlay before showing, and dismiss clears that
 * overlay before closing. The context must be an Activity, since dimming casts it to reach the
 * window.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MenuPopupWindow extends PopupWindow {
	public View anchorView;
	public Context context;
	public WindowManager windowManager;

	public MenuPopupWindow(Context context, View contentView, int width,
			int height, boolean focusable) {
		super(contentView, width, height, focusable);

		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void dimBackground(float dimAmount) {
		ViewGroup root = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView().getRootView();

		ColorDrawable dim = new ColorDrawable(Color.BLACK);
		dim.setBounds(0, 0, root.getWidth(), root.getHeight());
		dim.setAlpha((int) (255 * dimAmount));

		ViewGroupOverlay overlay = root.getOverlay();
		overlay.add(dim);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void clearDim() {
		ViewGroup root = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView().getRootView();
		ViewGroupOverlay overlay = root.getOverlay();
		// clear removes every drawable in the root overlay, not only the layer added by
		// dimBackground.
		overlay.clear();
	}

	@Override
	public void dismiss() {
		clearDim();
		super.dismiss();
	}

	@Override
	public void showAsDropDown(View anchor) {
		dimBackground(0.15f);
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		dimBackground(0.15f);
		super.showAtLocation(parent, gravity, x, y);
	}
}
