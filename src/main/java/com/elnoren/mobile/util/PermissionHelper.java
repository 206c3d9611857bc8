/*
 * Shows a rationale dialog that sends the user to the app's system settings page to grant a
 * permission, and remembers per permission whether the user asked not to be asked again.
 * requestPermissionFromActivity and requestPermissionFromFragment both go through
 * requestPermissionForHost, which resolves the host to an Activity, reads the stored state through
 * checkPermission and only then builds the dialog. The state lives in SharedPrefsUtils under the
 * permission string as key: -1 when nothing is stored, 0 after the user ticks the don't-ask box
 * and cancels. Results reach the caller only through PermissionCallback.
 */
package com.elnoren.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

/**
 * 权限工具类
 */
@Deprecated
public class PermissionHelper {

    /**
     * Stores 0 for the permission, the value requestPermissionForHost treats as don't ask again.
     */
    public static void saveDontAskAgain(Context context, String requestPermission) {
        resetPermissionState(context, requestPermission);
    }

    public static void startForResult(Object object, Intent intent, int requestCode) {
        startSettingsForResult(object, intent, requestCode);
    }

    public static void resetPermissionState(Context context, String requestPermission) {
        SharedPrefsUtils.putInt2(context, requestPermission, 0);
    }

    public static void requestPermissionFromActivity(Activity activity, String requestPermission, String requestReason, int requestCode, PermissionCallback callback) {
        requestPermissionForHost(activity, requestPermission, requestReason, requestCode, callback);
    }

    public static void requestPermissionFromFragment(Fragment fragment, String requestPermission, String requestReason, int requestCode, PermissionCallback callback) {
        requestPermissionForHost(fragment, requestPermission, requestReason, requestCode, callback);
    }

    @MainThread
    public static void requestPermissionForHost(final Object host, final String requestPermission, String requestReason, final int requestCode, final PermissionCallback callback) {
        // A null Activity, from an unknown host type or a fragment not attached, or an empty
        // permission ends at once with onPermissionDenied.
        final Activity activity = getActivityFromHost(host);
        if (activity == null || StringUtils3.isEmpty(requestPermission)) {
            if (callback != null) {
                callback.onPermissionDenied(requestPermission);
            }
            return;
        }
        int ret = checkPermission(activity, requestPermission);
        // 0 表示已勾选不再询问
        if (ret == 0) {
            if (callback != null) {
                callback.onPermissionDenied(requestPermission);
            }
            return;
        }

        // Inflated with no parent because the view becomes the dialog's content.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ask_permission, null);
        TextView tvRationale = view.findViewById(R.id.tv_rationale);
        tvRationale.setText(requestReason);
        final CheckBox box = view.findViewById(R.id.cb_dont_ask);

        // Not cancelable, so back or an outside touch cannot close it; one of the two buttons must
        // be chosen, and each reports to the callback.
        new AlertDialog.Builder(activity).setTitle(R.string.permission_settings).setView(view).setPositiveButton(R.string.public_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Starts the app details screen with requestCode, so the host receives the return
                // in its onActivityResult; onPermissionGranted fires right after launching, before
                // the user has acted in settings.
                PermissionHelper.startForResult(host, intent, requestCode);
                if (callback != null) {
                    callback.onPermissionGranted(requestPermission);
                }
            }
        }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a ticked box on cancel stores the don't-ask state; the next request for
                // this permission then goes straight to onPermissionDenied without a dialog.
                if (box.isChecked()) {
                    saveDontAskAgain(activity, requestPermission);
                }
                if (callback != null) {
                    callback.onPermissionDenied(requestPermission);
                }

            }
        }).setCancelable(false).create().show();

    }

    /**
     * @return 保存的权限状态，-1 表示权限未知状态
     */
    public static int checkPermission(Context context, String requestPermission) {
        // The -1 default is what an unset key returns; 0 is the only value this class writes.
        return SharedPrefsUtils.getInt2(context, requestPermission, -1);
    }

    public static Activity getActivityFromHost(@NonNull Object host) {
        Activity activity = null;
        if (host instanceof Activity) {
            activity = (Activity) host;
        } else if (host instanceof Fragment) {
            activity = ((Fragment) host).getActivity();
        } else if (host instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) host).getActivity();
        }
        return activity;
    }

    /**
     * Other host types are ignored and no screen starts.
     */
    public static void startSettingsForResult(@NonNull Object object, Intent intent, int requestCode) {
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, requestCode);
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted(String permission);

        void onPermissionDenied(String permission);
    }
}
