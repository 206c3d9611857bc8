/*
 * Builds AlertDialogs, shows them and hands each one to PopupManager.trackDialog(). Message
 * dialogs get a single OK button and cannot be cancelled by the back key. Confirm dialogs send the
 * positive button to DialogListener.onConfirm(). The negative button and any other cancellation go
 * to DialogListener.cancelDialog().
 */
package com.elnoren.core.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.view.WindowManager;

public final class ToastUtil {

    public static void showAndTrack(AlertDialog alertDialog) {
        // Every dialog built here passes through this method, so the -100 y offset and the
        // trackDialog() call apply to all of them.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.y = -100;
        alertDialog.show();
        PopupManager.getInstance().trackDialog(alertDialog);
    }

    public static Builder applyOkButton(Context ctx, Builder builder) {
        // Not cancelable, so the OK button is the only way the user closes it; its handler cancels
        // rather than dismisses.
        builder.setCancelable(false)
                .setPositiveButton(android.R.string.yes, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.cancel();
                    }
                });
        return builder;
    }

    public static void showMessageById(Context ctx, int titleId, int messageId) {
        showAndTrack(applyOkButton(ctx, new Builder(ctx))
                .setTitle(titleId)
                .setMessage(messageId)
                .create());
    }

    public static void showMessage(Context ctx, CharSequence message) {
        // A null title leaves the dialog without title text.
        showTitledMessage(ctx, null, message);
    }

    public static void showTitledMessage(Context ctx, CharSequence title, CharSequence message) {
        showAndTrack(applyOkButton(ctx, new Builder(ctx))
                .setTitle(title)
                .setMessage(message)
                .create());
    }

    public abstract static class DialogListener {
        public abstract void onConfirm(DialogInterface dlg);

        /**
         * Default cancel handling; subclasses may override it to react to the cancel, and the null
         * check allows a call without a dialog.
         */
        public void cancelDialog(DialogInterface dlg) {
            if (dlg != null)
                dlg.cancel();
        }
    }

    public static Builder applyConfirmButtons(Context ctx, Builder builder,
            final DialogListener listener) {
        // AlertDialog dismisses itself after a button click, so onConfirm() runs once, and that
        // dismissal does not reach cancelDialog().
        builder.setPositiveButton(android.R.string.yes, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                listener.onConfirm(dlg);
            }
        })
                .setNegativeButton(android.R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // dlg.cancel() here fires the cancel listener below, so one click on the
                        // negative button reaches cancelDialog once.
                        dlg.cancel();
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        // Also reached through the back key, since this builder leaves the dialog
                        // cancelable. The listener must be non-null, or the first click or cancel
                        // throws.
                        listener.cancelDialog(dlg);
                    }
                });
        return builder;
    }

    public static void showConfirmById(Context ctx, int titleId, int messageId,
            final DialogListener listener) {
        showAndTrack(applyConfirmButtons(ctx, new Builder(ctx), listener)
                .setTitle(titleId).setMessage(messageId).create());
    }

    public static void showConfirm(Context ctx, CharSequence message, final DialogListener listener) {
        showTitledConfirm(ctx, null, message, listener);
    }

    public static void showTitledConfirm(Context ctx, CharSequence title, CharSequence message,
            final DialogListener listener) {
        showAndTrack(applyConfirmButtons(ctx, new Builder(ctx), listener).setTitle(title).
                setMessage(message)
                .create());
    }
}
