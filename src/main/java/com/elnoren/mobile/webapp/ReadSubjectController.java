/*
 * Manages a single floating window that opens a saved web URL when tapped. Each account's open
 * URL, logo URL and enabled flag live in shared preferences under keys suffixed with that
 * account's puid, and the URLs are cached in the static openUrl and logoUrl fields. showFloatView
 * builds and shows the window and registers activityListener, which hides it when an activity is
 * reported hidden and restores it when one is shown. hideFloatView tears the window down and
 * unregisters the listener. accountListener, registered by the private constructor, reloads or
 * removes the window after a login.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.util4.CommonUtils2;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.ui.ReadSubjectFloatView;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.gartetor.util.StringUtils3;

import permission.FloatWindowPermission;

public class ReadSubjectController implements LifecycleOwner {
    public static final String OPEN_URL_KEY = "readSubjectFloatOpenUrl";
    public static final String LOGO_URL_KEY = "readSubjectFloatLogoUrl";
    public static final String STATUS_KEY = "readSubjectFloatStatus";


    /**
     * Created eagerly when the class loads, so the constructor's account-listener registration
     * happens exactly once.
     */
    public static ReadSubjectController instance = new ReadSubjectController();

    /**
     * Static cache of the stored URLs; getSaved* reads prefs only while the cache is empty, and a
     * successful login clears it so the new account's values are read.
     */
    public static String openUrl;
    public static String logoUrl;

    public LifecycleRegistry lifecycleRegistry;

    public ReadSubjectFloatView floatView;
    public boolean floatShown; //记录是否已经添加悬浮窗
    /**
     * After a successful login the cached URLs are cleared, so the next getSaved* call reads the
     * new account's keys. A window that is currently shown is removed if the new account has the
     * float disabled; otherwise it gets that account's logo and is shown again.
     */
    public LoginCallback accountListener = new AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            openUrl = null;
            logoUrl = null;
            if (floatView != null && floatShown) {
                if (!isFloatEnabled(floatView.getContext())) {
                    hideFloatView();
                } else {
                    floatView.setLogo(getSavedLogoUrl(floatView.getContext()));
                    floatView.showRoot();
                    floatShown = true;//重新添加的时候把floatShown置为true
                }
            }
        }

        // A cancelled login only hides the root view; the window object and floatShown are kept.
        @Override
        public void onCancel() {
            refreshFloatView();
        }
    };

    public ActivityStateListener activityListener = new ActivityResumeListener() {
        @Override
        public void onActivityShown(Activity activity) {
            // Shows the root again only when all of these hold: it was showing when last hidden,
            // the user is not a guest, and the float is still enabled for the current account.
            if (floatView != null && floatShown && !AccountManager.getInstance().isGuest() && isFloatEnabled(floatView.getContext())) {
                floatView.showRoot();
                floatShown = true;//悬浮窗出现的时候把floatShown置为true
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            if (floatView != null) {
                // Records visibility before hiding, so a root that was already hidden is not
                // brought back by onActivityShown.
                floatShown = floatView.isRootShown();
                floatView.hideRoot();
            }
        }

    };

    public static String getOpenUrl() {
        return openUrl;
    }

    public static String setOpenUrl(String openUrl) {
        instance.openUrl = openUrl;
        return instance.openUrl;
    }

    public static ReadSubjectController getInstance() {
        return instance;
    }

    /**
     * For example, with puid 42 the key is LOGO_URL_KEY followed by 42. When nothing is stored,
     * the empty default leaves the cache empty, so each later call reads preferences again.
     */
    public static String getSavedLogoUrl(Context context) {
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = SharedPrefsUtils.getString6(context, LOGO_URL_KEY + AccountManager.getInstance().getAccount().getPuid(), "");
        }
        return logoUrl;
    }

    public static String getSavedOpenUrl(Context context) {
        if (StringUtils3.isEmpty(openUrl)) {
            openUrl = SharedPrefsUtils.getString6(context, OPEN_URL_KEY + AccountManager.getInstance().getAccount().getPuid(), "");
        }
        return openUrl;
    }

    /**
     * Any exception from the account lookup, the preference read or the boolean cast yields false,
     * and so does an absent key, through the false default.
     */
    public static boolean isFloatEnabled(Context context) {
        try {
            return (boolean) SharedPrefsUtils.getValue(context, STATUS_KEY + AccountManager.getInstance().getAccount().getPuid(), false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Updates both caches and persists all three values under the current account's puid; the URLs
     * are stored even when enabled is false.
     */
    public static void saveFloatConfig(Context context, String logoUrl, String openUrl, boolean enabled) {
        instance.logoUrl = logoUrl;
        instance.openUrl = openUrl;
        SharedPrefsUtils.putString2(context, OPEN_URL_KEY + AccountManager.getInstance().getAccount().getPuid(), openUrl);
        SharedPrefsUtils.putString2(context, LOGO_URL_KEY + AccountManager.getInstance().getAccount().getPuid(), logoUrl);
        SharedPrefsUtils.putValue(context, STATUS_KEY + AccountManager.getInstance().getAccount().getPuid(), enabled);
    }


    /**
     * The registry is marked RESUMED once and never moved to another state, and the controller
     * passes itself as the owner when registering accountListener.
     */
    private ReadSubjectController() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        AccountManager.getInstance().addAccountListener(this, accountListener);
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Clears floatShown, dismisses and releases the window, and unregisters activityListener; a
     * later showFloatView builds a new window.
     */
    public void hideFloatView() {
        floatShown = false;
        if (floatView != null) {
            floatView.dismiss();
            floatView = null;
        }
        AppLifecycleManager.getInstance().removeFrontBackSwitchListener(activityListener);
    }

    /**
     * Hides only the root view; the window object stays, so activityListener or a later
     * showFloatView can show it again.
     */
    public void refreshFloatView() {
        if (floatView != null) {
            floatView.hideRoot();
        }
    }

    /**
     * Does nothing without overlay permission or when the float is disabled, and a blank saved
     * open URL also tears down any existing window. Otherwise it registers activityListener and
     * creates the window only if none exists. It then refreshes the logo and click handler on
     * every call.
     */
    public void showFloatView(final Activity activity) {
        if (!FloatWindowPermission.hasPermission(activity)) {
            return;
        }
        if (!isFloatEnabled(ContextHelper.getContext())) {
            return;
        }

        if (CommonUtils2.isBlank(getSavedOpenUrl(activity))) {
            hideFloatView();
            return;
        }

        logoUrl = getSavedLogoUrl(ContextHelper.getContext());

        AppLifecycleManager.getInstance().addFrontBackSwitchListener(activityListener);

        if (floatView == null) {
            floatView = new ReadSubjectFloatView(ContextHelper.getContext());
            floatView.showFloat();
        }
        floatView.setLogo(logoUrl);
        floatView.setOnClickListener(new ReadSubjectFloatView.FloatClickListener() {
            @Override
            public void onClick() {
                // Re-reads the saved URL at tap time, so a tap after an account switch uses the
                // current account's value. The root is hidden after every tap, whether or not a
                // page was launched.
                setOpenUrl(getSavedOpenUrl(ContextHelper.getContext()));
                if (!StringUtils3.isEmpty(getOpenUrl())) {
                    WebAppLauncher.launchWithTitle(ContextHelper.getContext(), null, getOpenUrl());
                }
                refreshFloatView();
            }
        });
        // Guests still get the window object, but its root is not shown.
        if (!floatView.isRootShown() && !AccountManager.getInstance().isGuest()) {
            floatView.showRoot();
        }
    }

    /**
     * Returns without showing a dialog for a null or finishing activity; the cancel button only
     * dismisses.
     */
    public final void showPermissionDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(R.string.comon_permission_system_alert_window);
        dialog.setPositiveButton(R.string.camera_no_pression_open_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity);
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Points the settings screen at the app's own package name, taken from ContextHelper, while
     * starting it from the given context.
     */
    public final void openAppSettings(Context activity) {
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                ContextHelper.getContext().getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }


}
