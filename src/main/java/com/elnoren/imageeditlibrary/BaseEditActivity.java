/*
 * Gives the editor's activities a base class and static helpers that build a ProgressDialog; the
 * resource variant resolves the string and delegates to the String variant.
 */
package com.elnoren.imageeditlibrary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.elnoren.library.app.BaseActivity;

public class BaseEditActivity extends BaseActivity {
    public static Dialog createProgressDialogRes(Context context, int resId, boolean canBeCancel) {
        String msg = context.getString(resId);
        return createProgressDialog(context, msg, canBeCancel);
    }

    public static Dialog createProgressDialog(Context context, String msg, boolean canBeCancel) {
        // The dialog is typed as Dialog, so the message setter needs a cast; it is returned
        // unshown.
        Dialog dialog = new ProgressDialog(context);
        dialog.setCancelable(canBeCancel);
        ((ProgressDialog) dialog).setMessage(msg);
        return dialog;
    }
}
