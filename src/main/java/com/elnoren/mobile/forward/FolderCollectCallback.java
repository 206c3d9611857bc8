/*
 * Handles the answer to a check of whether a resource is already collected. If it is, the callback
 * shows a toast. Otherwise it opens the folder chooser and carries its activity and resource into
 * a FolderPickCallback for the next step.
 */
package com.elnoren.mobile.forward;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderChooser;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;

public class FolderCollectCallback implements ResourceManager.ExistCheckCallback {

    public final ForwardActivity activity;
    public final Resource resource;

    public FolderCollectCallback(final ForwardActivity activity, final Resource resource) {
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public void onExistChecked(String cataId, String key, boolean status) {

        // Drops the answer if the activity is closing, so no toast or chooser opens over a
        // finishing screen.
        if (activity.isFinishing()) return;

        if (status) {
            CxToast.makeText(activity, activity.getString(R.string.bookCollections_collectionalreadyexit)).show();
        } else {
            FolderChooser.openFolderChooser(activity, new FolderPickCallback(this));
        }
    }

}
