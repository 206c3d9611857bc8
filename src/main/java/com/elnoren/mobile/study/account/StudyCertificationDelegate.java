/*
 * Supplies the study app's answers to the AppLoginFlow callbacks: device-based identity, what to
 * do when certification fails or errors, and which screens to open. Identity and device info both
 * come from DeviceIdentity.getUniqueId, the login screen comes from buildIntent, and screens start
 * from the current foreground Activity when there is one and from the Application otherwise.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.res.R;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.account.StudyCertificationActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.securitylib.CxDevice;
import app.zenvario.DeviceIdentity;
import app.cert2.DeviceInfoCache;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

public class StudyCertificationDelegate extends AppLoginFlow {
    public StudyCertificationDelegate(Application application) {
        super(application);
    }

    @Override
    public String getAccountId() {
        // The account ID is the device's unique ID, not a user account, and getDeviceInfo uses the
        // same value.
        return DeviceIdentity.getUniqueId();
    }

    @Override
    public void clearAccount() {
        // Clearing the account means opening the login screen that buildIntent describes.
        Intent intent = buildIntent();
        Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.startActivity(intent);
        } else {
            // Starting an Activity from the Application context, which is not an Activity,
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean tryRecover(String desc, boolean showDesc) {
        LogFacade.createWriter().write("onCertificationFailure: " + desc);
        // The toast shows desc regardless of showDesc, unlike handleUnknownError; the session is
        // then logged out and true is returned.
        CxToast.makeText(application, desc).show();

        AccountManager.getInstance().logout();
        return true;
    }

    @Override
    public boolean resetSession() {
        return false;
    }

    @Override
    public boolean handleUnknownError(String desc, boolean showDesc) {
        LogFacade.createWriter().write("onCertificationError: " + desc);
        // desc is logged in every case but only shown to the user when showDesc is set.
        if (showDesc) {
            CxToast.makeText(application, desc).show();
        }
        DeviceInfoCache.scheduleHourlyRetry();
        return true;
    }

    @Override
    public String getDeviceInfo() {
        String accountId = DeviceIdentity.getUniqueId();
        String secureDeviceInfo = CxDevice.getSecureDeviceInfo(application, accountId);
        return secureDeviceInfo;
    }

    @Override
    public void saveCredentials(String title, String url) {
        // Opens url in WebAppViewerActivity with the given title, passing the settings as the
        // "webViewerParams" extra with toolbar type 2.
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(application, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();
        // A finishing Activity is not used to launch, so the screen is not started from a closing
        // window; the Application path with a new task is used instead.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            currentActivity.startActivity(intent);
            // Both animation resources are cx_empty, replacing the default transition for this
            // launch.
            currentActivity.overridePendingTransition(R.anim.cx_empty, R.anim.cx_empty);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    @Override
    public Class getTargetClass() {
        return StudyCertificationActivity.class;
    }

    @Override
    public Intent buildIntent() {
        return new Intent(application, LoginActivity.class);
    }


}
