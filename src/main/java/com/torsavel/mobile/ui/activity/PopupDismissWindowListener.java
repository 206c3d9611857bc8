/*
 * When a popup on the photos screen closes, the window's alpha is set back to 1, fully opaque, by
 * reading, changing and writing back the window's layout attributes.
 */
package com.torsavel.mobile.ui.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupDismissWindowListener implements PopupWindow.OnDismissListener {
    public final PhotosListActivity photosActivity;
    public PopupDismissWindowListener(PhotosListActivity photosListActivity) { this.photosActivity = photosListActivity; }

    @Override
    public void onDismiss() { WindowManager.LayoutParams windowLayoutParams = photosActivity.getWindow().getAttributes(); windowLayoutParams.alpha = 1f; photosActivity.getWindow().setAttributes(windowLayoutParams); }
}
