/*
 * Click handler that asks the photos list activity to check storage permission, leaving what
 * happens next to that activity.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PhotosListClickListener implements View.OnClickListener {

    public final PhotosListActivity activity;

    public PhotosListClickListener(PhotosListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkStoragePermission();
    }
}
