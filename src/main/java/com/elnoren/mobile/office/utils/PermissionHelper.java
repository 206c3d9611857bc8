/*
 * Decides whether to show a settings prompt for a permission and sends the user's choice back
 * through a PermissionCallback. The host may be an Activity, an AndroidX Fragment or a platform
 * Fragment. resolveActivity turns it into the Activity used for the dialog and the permission
 * check. startForResultCompat starts the settings screen from the host itself, so the result
 * returns to that host's onActivityResult under the caller's requestCode. Both request methods
 * funnel into showPermissionDialog, which either reports granted at once or shows a non-cancelable
 * dialog whose buttons end in onGoToSettings, onForceQuit or onCancel.
 */
package com.elnoren.mobile.office.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

/**
 * 权限工具类
 */
public class PermissionHelper {

    /**
     * Thin alias for startForResultCompat; an unsupported host type starts nothing and raises no
     * error.
     */
    public static void launchForResult(Object fragmentOrActivity, Intent intent, int requestCode) {
        startForResultCompat(fragmentOrActivity, intent, requestCode);
    }


    /**
     * Activity entry point. Both mode flags reach showPermissionDialog unchanged, so the caller
     * chooses the force-quit negative button and whether an already-held permission skips the
     * dialog.
     */
    public static void requestPermissionWithRationale(
            Activity targetActivity,
            String dangerousPermission,
            String rationale,
            int requestCode,
            PermissionCallback permissionCallback,
            boolean exceptionQuitForBundleCorruption,
            boolean isLocationService) {
        showPermissionDialog(
                targetActivity,
                dangerousPermission,
                rationale,
                requestCode,
                permissionCallback,
                exceptionQuitForBundleCorruption,
                isLocationService);
    }

    /**
     * Passing the Fragment rather than its Activity as host makes the settings result come back to
     * the Fragment's onActivityResult.
     */
    public static void requestPermissionFromFragment(
            Fragment targetFragment,
            String dangerousPermission,
            String rationale,
            int requestCode,
            PermissionCallback permissionCallback) {
        // From a Fragment the dialog is never in force-quit mode and always treats the request as
        // location, so it may skip straight to granted when the permission is already held.
        showPermissionDialog(
                targetFragment,
                dangerousPermission,
                rationale,
                requestCode,
                permissionCallback,
                false,
                true);
    }

    /**
     * Outcomes, in order: no resolvable host or an empty permission name reports granted; a held
     * permission reports granted only in location mode; otherwise the dialog is shown and nothing
     * is reported until a button is pressed.
     */
    @MainThread
    public static void showPermissionDialog(
            final Object fragmentOrActivity,
            final String dangerousPermission,
            String rationale,
            final int requestCode,
            final PermissionCallback permissionCallback,
            boolean exceptionQuitForBundleCorruption,
            boolean isLocationService) {

        Activity activity = resolveActivity(fragmentOrActivity);
        // A detached Fragment resolves to null, so it lands here too and is reported as granted
        // without any check; the permission argument is passed on even if null.
        if (activity == null || StringUtils3.isEmpty(dangerousPermission)) {
            if (permissionCallback != null)
                permissionCallback.onPermissionGranted(dangerousPermission);
            return;
        }
        // 权限已授权时的优化
        if (isLocationService && ContextCompat.checkSelfPermission(activity, dangerousPermission) == PackageManager.PERMISSION_GRANTED) {
            // Outside location mode this shortcut is skipped, so the dialog appears even when the
            // permission is already held.
            if (permissionCallback != null)
                permissionCallback.onPermissionGranted(dangerousPermission);
            return;
        }


        // 直接弹出前往应用设置
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_ask_permission, null);
        ((TextView) dialogView.findViewById(R.id.tv_rationale)).setText(rationale);
        ((CheckBox) dialogView.findViewById(R.id.cb_dont_ask)).setVisibility(View.GONE);
        // Non-cancelable, so back presses and outside touches cannot close it; the two buttons are
        // the only exits.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_settings)
                .setView(dialogView)
                .setPositiveButton(R.string.public_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag picks the screen: false opens the system location source
                        // settings, and true opens this app's details page, addressed by a package
                        // URI built from the app's package name.
                        if (!isLocationService) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            PermissionHelper.launchForResult(fragmentOrActivity, intent, requestCode);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            PermissionHelper.launchForResult(fragmentOrActivity, intent, requestCode);
                        }
                        // Fires right after the settings screen is launched, not when the user
                        // returns; any change made there has to be rechecked when the result for
                        // requestCode arrives.
                        if (permissionCallback != null)
                            permissionCallback.onGoToSettings(dangerousPermission);
                    }
                })
                .setNegativeButton(exceptionQuitForBundleCorruption ? R.string.logout : R.string.comment_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In force-quit mode the button carries the logout label and calls
                        // onForceQuit; otherwise it shows the cancel label, dismisses and calls
                        // onCancel. With no callback set, the click reaches no callback.
                        if (permissionCallback != null) {
                            if (exceptionQuitForBundleCorruption) {
                                permissionCallback.onForceQuit();
                            } else {
                                dialog.dismiss();
                                permissionCallback.onCancel();
                            }
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * An Activity is returned as is. Either Fragment type yields getActivity(), which is null
     * while the Fragment is detached, and any other object yields null.
     */
    public static Activity resolveActivity(@NonNull Object contextObject) {
        Activity activity;
        if (contextObject instanceof Activity) {
            activity = (Activity) contextObject;
        } else if (contextObject instanceof Fragment) {
            activity = ((Fragment) contextObject).getActivity();
        } else if (contextObject instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) contextObject).getActivity();
        } else {
            activity = null;
        }
        return activity;
    }

    /**
     * 按宿主类型（Activity 或 Fragment）启动页面并等待结果
     */
    public static void startForResultCompat(@NonNull Object contextObject, Intent intent, int requestCode) {
        // Calls startActivityForResult on the host itself so the result is delivered to that host;
        // objects of any other type are ignored.
        if (contextObject instanceof Activity) {
            ((Activity) contextObject).startActivityForResult(intent, requestCode);
        } else if (contextObject instanceof Fragment) {
            ((Fragment) contextObject).startActivityForResult(intent, requestCode);
        } else if (contextObject instanceof android.app.Fragment) {
            ((android.app.Fragment) contextObject).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * After the dialog closes, one showPermissionDialog call has reached at most one of these:
     * onPermissionGranted for the shortcuts, onGoToSettings for the positive button, or
     * onForceQuit or onCancel for the negative button, depending on the force-quit flag.
     */
    public interface PermissionCallback {

        void onPermissionGranted(String permission);

        void onGoToSettings(String permission);

        void onForceQuit();

        void onCancel();

    }


}
