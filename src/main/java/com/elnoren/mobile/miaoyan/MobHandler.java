/*
 * Sends a one-click verification token to the passport backend and handles what the account flow
 * reports back. The constructor makes the object its own lifecycle owner, already RESUMED. It
 * registers an account listener under that owner, which on success detaches itself and fires the
 * callback. login and register first install accountListener on the account store, then send the
 * token with the device id through PassportClient. A PassportTypeResponseHandler bound to that
 * same store handles the reply. destroy moves the lifecycle to DESTROYED.
 */
package com.elnoren.mobile.miaoyan;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.study.account.AccountRecord;
import com.elnoren.mobile.study.account.LoginRecordStore;
import com.elnoren.mobile.study.account.StudentIdBindHelper;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginFlowListener;
import com.elnoren.study.account.PassportTypeResponseHandler;
import show.DeviceInfo;
import app.util4.CommonUtils2;
import passport.net.PassportClient;

public class MobHandler implements LifecycleOwner {
    public final static String TAG = "MobHandler";
    /**
     * Set to RESUMED in the constructor and to DESTROYED by destroy(); getLifecycle hands out this
     * registry.
     */
    public final LifecycleRegistry lifecycleRegistry;
    /**
     * Set by MobManager.start to open the regular login page; stays null if setCallback is never
     * called, hence the check in onSuccess.
     */
    public Callback2 callback;

    public MobHandler() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // Moved straight to RESUMED, so the owner counts as active from construction until
        // destroy().
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        AccountManager.getInstance().addAccountListener(this, new AccountChangeAdapter() {
            @Override
            public void onSuccess() {
                AccountManager manager = AccountManager.getInstance();
                // The listener removes itself before notifying the callback, so later account
                // successes do not reach this anonymous listener.
                manager.removeAccountListener(this);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Installed on the account store by login and register; routes redirect, bind, and failure
     * outcomes of the passport request.
     */
    public final LoginFlowListener accountListener = new LoginFlowListener() {
        @Override
        public void onRedirect(String accountKey) {
            // A blank account key is skipped and no login record is written.
            if (CommonUtils2.isNotBlank(accountKey)) {
                AccountRecord record = new AccountRecord();
                record.setAccount(accountKey);
                LoginRecordStore.saveRecord(AppLifecycleManager.getInstance().getApplication(), record);
            }
        }

        @Override
        public void onBindRequired(final String bindUrl, final String cancelUrl) {
            // Posts ShowFlag(false) so MobLoginPage hides its loading view before any bind dialog
            // appears.
            MobManager.postLoadingEvent();
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            // With no current activity, or one that is finishing, no bind dialog is shown; the
            // loading view is already hidden.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            StudentIdBindHelper.showBindDialogForActivity(activity, bindUrl, cancelUrl);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFailure(String errorMsg) {
            // Uses the application context so the toast shows even without a live activity, then
            // closes the SecVerify authorization page.
            CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), errorMsg).show();
            MobManager.finishAuthPage();
        }

        @Override
        public void onCancel() {

        }
    };

    public void destroy() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    public void login(String token, String opToken, String operator) {
        String deviceId = DeviceInfo.getDeviceId();
        // Set before the request is sent so the store's responses reach accountListener.
        AccountManager.getInstance().getStore().setListener(accountListener);
        Application application = AppLifecycleManager.getInstance().getApplication();
        PassportClient client = PassportClient.getInstance();
        client.verifyToken(token, opToken, operator, deviceId,
                new PassportTypeResponseHandler(application, AccountManager.getInstance().getStore()));
    }

    /**
     * Same steps as login except that the token goes through verifyOpToken instead of verifyToken.
     */
    public void register(String token, String opToken, String operator) {
        String deviceId = DeviceInfo.getDeviceId();
        AccountManager.getInstance().getStore().setListener(accountListener);
        Application application = AppLifecycleManager.getInstance().getApplication();
        PassportClient client = PassportClient.getInstance();
        client.verifyOpToken(token, opToken, operator, deviceId, new PassportTypeResponseHandler(application, AccountManager.getInstance().getStore()));
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public interface Callback2 {
        void onFinish();
    }
}
