/*
 * Creates, fills and shows a user-flower detail dialog for the FlowerDialogHost contract, and
 * passes flower data requests to the FlowerManager and PetalRatioManager singletons. A caller
 * creates the dialog and then binds it; binding shows the dialog if needed and registers it with
 * PopupManager. dismissFlowerDialog only clears the ratio manager's user items.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Dialog;
import android.content.Context;

import app.callbacks.FlowerDialogHost;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.PetalRatioManager;
import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerDetailDialog;
import com.elnoren.study.account.model.Account;

public class FlowerDialogHelper implements FlowerDialogHost {

    @Override
    public Dialog createFlowerDialog(Context context) {
        Dialog dialog = new UserFlowerDetailDialog(context);
        // Tapping outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void dismissFlowerDialog() {
        PetalRatioManager.getInstance().clearUserItems();
    }

    @Override
    public void bindFlowerDialog(Dialog dialog, String title, UserFlowerData data, Account account, int status) {
        // Ignores any dialog that was not made by createFlowerDialog; the instanceof check also
        // rejects null.
        if (dialog == null || !(dialog instanceof UserFlowerDetailDialog)) return;
        // A null account is replaced by an empty Account, so the dialog always receives one.
        if (account == null) {
            account = new Account();
        }
        UserFlowerDetailDialog flowerDialog = (UserFlowerDetailDialog) dialog;
        // Status -1 selects the per-user view, and any other value is passed on to the status
        // view.
        if (status == -1) {
            flowerDialog.showFlowerDataForUser(title, data, account);
        } else {
            flowerDialog.showFlowerDataWithStatus(title, data, account, status);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The dialog is added to PopupManager on every bind, even when it was already showing.
        PopupManager.getInstance().add(dialog);
    }

    @Override
    public void loadFlowerData(Context mContext, FlowerCountListener listener) {
        FlowerManager flowerManager = FlowerManager.getInstance();
        // A listener is registered only when the context lacks permission; with permission this
        // method does nothing and the listener is never called. Progress values are forwarded as
        // the count, and finishing is reported as a failure.
        if (!flowerManager.hasPermission(mContext)) {
            flowerManager.registerListener(mContext, new FlowerManager.FlowerStateListener() {
                @Override
                public void onProgress(int progress) {
                    if (listener != null) {
                        listener.onFlowerCount(progress);
                    }
                }

                @Override
                public void onFinished() {
                    if (listener != null) {
                        listener.onFlowerCountFailed();
                    }
                }
            });
        }
    }

    @Override
    public RatioData[] getRatioData(Context context, UserFlowerData flowerData) {
        return PetalRatioManager.getInstance().getUserFlowerRatios(context, flowerData);
    }
}
