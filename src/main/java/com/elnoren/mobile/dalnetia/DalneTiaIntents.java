package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.dalnetia.ui.UploadListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Intents into the cloud disk's screens.
 */
public class DalneTiaIntents {

    public static final String EXTRA_URIS = "uris";
    public static final String EXTRA_UPLOAD_PARAMS = "uploadParams";

    /**
     * Opens the upload list, which uploads the files with these parameters (destination folder,
     * mode, mirror) and answers RESULT_OK with the uploaded cloud files (DalneTiaFile1) in "data".
     */
    public static Intent createUploadIntent(Context context, List<Uri> uris, UploadParams params) {
        Intent intent = new Intent(context, UploadListActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_URIS, uris == null ? new ArrayList<Uri>() : new ArrayList<>(uris));
        intent.putExtra(EXTRA_UPLOAD_PARAMS, params);
        return intent;
    }
}
