/*
 * Hands a folder choice back from ResourceFolderChooserActivity to the caller through one static
 * callback slot. Either open method stores the callback and then starts the activity.
 * deliverFolder passes the selected Resource to that callback once and then clears it, while
 * clearCallback drops it without calling it. Opening a second chooser before the first one
 * delivers replaces the earlier callback.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 收藏夹选择器
 */

public class FolderChooser {
    public static FolderChooserCallback pendingCallback;

    public interface FolderChooserCallback {
        void onFolderSelected(Resource folder);
    }

    public static void openFolderChooser(Activity activity, FolderChooserCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, ResourceFolderChooserActivity.class);
        activity.startActivity(intent);
    }

    public static void openFolderChooserWithHold(Activity activity, String placeholderFolderKey, ArrayList<Resource> holdResourceListWithCataidAndKey, FolderChooserCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, ResourceFolderChooserActivity.class);
        intent.putExtra("placeholderFolderKey", placeholderFolderKey);
        intent.putExtra("holdResourceList", holdResourceListWithCataidAndKey);
        activity.startActivity(intent);
    }

    public static void deliverFolder(Resource folder) {
        if (pendingCallback != null) {
            pendingCallback.onFolderSelected(folder);
        }
        // The slot is cleared even when no callback was set, so a repeated delivery does nothing.
        pendingCallback = null;
    }

    public static void clearCallback() {
        pendingCallback = null;
    }

}
