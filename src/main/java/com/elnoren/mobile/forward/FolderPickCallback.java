/*
 * Last step of the collect flow: it passes the chosen folder, with the activity and resource kept
 * by the FolderCollectCallback, to ForwardActivity.addResourceToFolder.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.resource.FolderChooser;
import com.elnoren.mobile.resource.Resource;

public class FolderPickCallback implements FolderChooser.FolderChooserCallback {

    public final FolderCollectCallback collectCallback;

    public FolderPickCallback(final FolderCollectCallback callback) {
        this.collectCallback = callback;
    }

    @Override
    public void onFolderSelected(Resource folder) {
        ForwardActivity.addResourceToFolder(collectCallback.activity, collectCallback.resource, folder);
    }
}
