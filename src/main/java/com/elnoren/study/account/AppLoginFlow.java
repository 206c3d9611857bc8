/*
 * Application-level AccountBridge that turns login events into screen launches and toasts. A
 * screen is started from the current activity with no transition when that activity is alive, and
 * otherwise from the Application as a new task. getTargetClass returns null, so certification
 * screens always resolve to SimpleCertificationActivity. Clearing the account, or restarting as a
 * guest, opens SampleLoginActivity.
 */
package com.elnoren.study.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.util4.CommonUtils2;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.account.sample.SampleLoginActivity;

public class AppLoginFlow implements AccountBridge {
    public Application application;

    public AppLoginFlow(Application application) {
        this.application = application;
    }

    @Override
    public void showMessage(String msg) {
        // The toast uses the Application from AppLifecycleManager, not the application field.
        CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), msg).show();
    }

    @Override
    public String getAccountId() {
        return "";
    }

    @Override
    public void clearAccount() {
        Intent intent = buildIntent();
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. buildIntent already
        // sets it.
        if (activity == null || activity.isFinishing()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        } else {
            activity.startActivity(intent);
            // Zero enter and exit animations make the switch instant.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean tryRecover(String msg, boolean showError) {
        // Logs out and returns true, so AccountDispatcher stops here and treats the failure as
        // handled.
        AccountManager.getInstance().logout();
        return true;
    }

    @Override
    public boolean resetSession() {
        return false;
    }

    @Override
    public boolean handleUnknownError(String errMessage, boolean showError) {
        return false;
    }

    @Override
    public String getDeviceInfo() {
        return null;
    }

    @Override
    public void showError(String msg, int loginMethod) {
        // A blank message launches nothing. Otherwise the message travels as the
        // "certificationUrl" extra, together with the login method.
        if (!CommonUtils2.isNotBlank(msg)) {
            return;
        }
        Class<?> cls = getTargetClass();
        if (cls == null) {
            // getTargetClass here always returns null, so this default class is the one launched.
            cls = SimpleCertificationActivity.class;
        }
        Intent intent = new Intent(application, cls);
        intent.putExtra("certificationUrl", msg);
        intent.putExtra("login_method", loginMethod);
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void saveToken(String token) {
        // Same launch as showError, but the token is carried as "certificationUrl" and no login
        // method is added.
        if (!CommonUtils2.isNotBlank(token)) {
            return;
        }
        Class<?> cls = getTargetClass();
        if (cls == null) {
            cls = SimpleCertificationActivity.class;
        }
        Intent intent = new Intent(application, cls);
        intent.putExtra("certificationUrl", token);
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void saveCredentials(String phone, String phoneUrl) {
    }

    @Override
    public Class getTargetClass() {
        return null;
    }

    @Override
    public void restart() {
        // Guests return to the login screen. Signed-in users get the certification screen with no
        // extras.
        if (AccountManager.getInstance().isGuest()) {
            clearAccount();
        } else {
            Class<?> cls = getTargetClass();
            if (cls == null) {
                cls = SimpleCertificationActivity.class;
            }
            Intent intent = new Intent(application, cls);
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            } else {
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent(application, SampleLoginActivity.class);
        // With this flag set, the intent can be started from the Application as well as from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
