/*
 * A singleton helper whose showDeleteDialog builds a DeleteConfirmDialog with no message, shows it
 * at once and returns it, so the caller can dismiss it later.
 */
package com.elnoren.reader;

import android.content.Context;
import android.view.View;

public class DialogHelper {

    public static DialogHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, and only then is INSTANCE created.
     */
    public static class InstanceHolder {
        public static DialogHelper INSTANCE = new DialogHelper();

    }

    public DeleteConfirmDialog showDeleteDialog(Context context,
                                                View.OnClickListener listener) {
        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog.Builder(context, listener).build();
        deleteDialog.show();
        return deleteDialog;
    }
}
