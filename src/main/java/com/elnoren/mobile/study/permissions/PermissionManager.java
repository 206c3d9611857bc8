/*
 * Process-wide singleton that decides whether a permission request should first show the
 * explanatory dialog. requestPermissions is reached through the ActivityCompat delegate. It
 * returns false, so that the system request proceeds as usual, below API 23, for exempt
 * activities, for empty input, and when no ungranted known category remains. Otherwise
 * showPermissionDialog shows the dialog and returns true, and the real system request is made only
 * when the user confirms. The single dialog field is shared state: a new prompt dismisses any open
 * one, and destroying the host activity also dismisses it.
 */
package com.elnoren.mobile.study.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.library.app.AppLifecycleManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public volatile static PermissionManager instance;
    /**
     * At most one prompt exists at a time, across all activities.
     */
    public PermissionDialog dialog;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Checks against the application context and keeps first-seen order without duplicates. For
     * example, ungranted CAMERA, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE give [CAMERA,
     * STORAGE]. Ungranted permissions that map to UNKNOWN are dropped, so a request made only of
     * such permissions gets no prompt.
     */
    public final List<CPermissions.Permission> getUngrantedPermissions(String... permissions) {
        List<CPermissions.Permission> ungrantedPermissions = new ArrayList<>();
        Application application = AppLifecycleManager.getInstance().getApplication();
        for (String permission: permissions) {
            int result = ContextCompat.checkSelfPermission(application, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                CPermissions.Permission permissionBean = CPermissions.toPermission(permission);
                if (permissionBean != CPermissions.Permission.UNKNOWN) {
                    if (!ungrantedPermissions.contains(permissionBean)) {
                        ungrantedPermissions.add(permissionBean);
                    }
                }
            }
        }
        return ungrantedPermissions;
    }

    public boolean requestPermissions(Activity activity, String[] permissions,
                                      int requestCode) {
        // Runtime permission prompts exist only from API 23 onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (CPermissions.exemptActivities.contains(activity.getClass())) {
            return false;
        }
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        List<CPermissions.Permission> ungrantedPermissions = getUngrantedPermissions(permissions);
        if (ungrantedPermissions.isEmpty()) {
            return false;
        }
        // The full original array is passed on, not only the ungranted names, so the eventual
        // system request covers everything the caller asked for.
        return showPermissionDialog(activity, permissions, ungrantedPermissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean showPermissionDialog(Activity target, String[] permissions,
                                      List<CPermissions.Permission> ungrantedPermissions,
                                      int requestCode) {
        // A Lifecycle is needed to observe destruction; for any other activity type this returns
        // false and ActivityCompat requests directly.
        if (!(target instanceof AppCompatActivity)) {
            return false;
        }
        AppCompatActivity activity = (AppCompatActivity) target;
        // Replaces any prompt still open from an earlier request.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Dismissing here also runs the callback's onDismiss, so a destroyed activity
                    // never keeps the dialog on screen.
                    source.getLifecycle().removeObserver(this);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        };
        // The observer is added before the dialog is shown, so destroying the activity at any
        // point while the dialog is open closes it.
        activity.getLifecycle().addObserver(lifecycleObserver);
        dialog = new PermissionDialog(target);
        dialog.setCallback(new PermissionDialog.PermissionPromptCallback() {
            @Override
            public void onConfirm() {
                // Dismissing fires onDismiss, which removes the lifecycle observer before the
                // system request starts.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Activity.requestPermissions goes straight to the framework rather than through
                // ActivityCompat, so the delegate is not re-entered. Results arrive in the
                // activity's onRequestPermissionsResult with the original requestCode.
                activity.requestPermissions(permissions, requestCode);
            }

            @Override
            public void onDismiss() {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }
        });
        dialog.showPermissions(ungrantedPermissions);
        // True tells ActivityCompat that the request was handled, so the system prompt waits for
        // confirmation.
        return true;
    }
}
