package com.elnoren.mobile.dalnetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFolderAdapter;

/**
 * Lets the user pick a folder of the cloud disk. The folder screen reports the choice through
 * select, or that there was none through clear; the listener hears of it once.
 */
public class DalneTiaFolderPicker {

    public interface FolderPickListener {
        /** folder: the chosen folder; rootFolder: the disk or shared folder it lies in. */
        void onFolderPicked(DalneTiaFile1 folder, DalneTiaFile1 rootFolder);

        void onCancel();
    }

    private static FolderPickListener pending;

    public static synchronized void pickFolder(Context context, FolderPickListener listener) {
        pending = listener;
        Intent intent = new Intent(context, CloudChooseFolderActivity.class);
        // 0 is the plain pick, as opposed to saving a file into the folder.
        intent.putExtra("from", 0);
        // the chooser's select mode: a tap on a folder picks it (its other modes move files there themselves)
        intent.putExtra("mode", CloudFolderAdapter.REQUEST_CODE_SELECT_FOLDER);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void select(DalneTiaFile1 folder, DalneTiaFile1 rootFolder) {
        FolderPickListener listener = take();
        if (listener != null) {
            listener.onFolderPicked(folder, rootFolder);
        }
    }

    public static void clear() {
        FolderPickListener listener = take();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static synchronized FolderPickListener take() {
        FolderPickListener listener = pending;
        pending = null;
        return listener;
    }
}
