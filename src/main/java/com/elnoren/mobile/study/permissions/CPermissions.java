/*
 * Maps Android manifest permission strings to a small set of prompt categories, each carrying a
 * title and a description string resource, and keeps a list of activity classes that are excluded
 * from prompting. installCompatDelegate registers a process-wide ActivityCompat delegate, so every
 * ActivityCompat.requestPermissions call is first offered to PermissionManager. Until that
 * delegate is installed, ActivityCompat requests go straight to the system with no prompt.
 */
package com.elnoren.mobile.study.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.datamigration.DataMigrationActivity;

import java.util.ArrayList;
import java.util.List;

public class CPermissions {

    /**
     * Several manifest permissions can map to one category, so the prompt can list each category
     * once even when several related permissions are requested.
     */
    public enum Permission {
        CAMERA(R.string.cx_permission_prompt_camera, R.string.cx_permission_prompt_camera_desc),
        STORAGE(R.string.cx_permission_prompt_storage, R.string.cx_permission_prompt_storage_desc),
        MIC(R.string.cx_permission_prompt_mic, R.string.cx_permission_prompt_mic_desc),
        FLOAT_WINDOW(R.string.cx_permission_prompt_float_window, R.string.cx_permission_prompt_float_window_desc),
        LOCATION(R.string.cx_permission_prompt_location, R.string.cx_permission_prompt_location_desc),
        /**
         * UNKNOWN has 0 for both resource ids; PermissionManager drops UNKNOWN before any dialog
         * row is built, so these ids are never passed to getString.
         */
        UNKNOWN(0, 0),;

        @StringRes
        int resId;
        @StringRes
        int descResId;

        Permission(@StringRes int resId, @StringRes int descResId) {
            this.resId = resId;
            this.descResId = descResId;
        }
    }

    /**
     * Matched by exact class through List.contains, so a subclass of a listed activity is still
     * prompted.
     */
    public static List<Class<?>> exemptActivities = new ArrayList<>();

    static {
        exemptActivities.add(DataMigrationActivity.class);
    }

    public static void installCompatDelegate() {
        // When the delegate returns true, ActivityCompat treats the request as handled and does
        // not call the system itself; when it returns false, the normal system request goes ahead.
        ActivityCompat.setPermissionCompatDelegate((new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
                return PermissionManager.getInstance().requestPermissions(activity, permissions, requestCode);
            }

            @Override
            public boolean onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
                // Returning false leaves activity results to the activity's own handling.
                return false;
            }
        }));
    }

    /**
     * For example, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE both give STORAGE; null or any
     * unlisted string fails every equals check and gives UNKNOWN.
     */
    public static Permission toPermission(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return Permission.CAMERA;
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return Permission.STORAGE;
        }
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return Permission.MIC;
        }
        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return Permission.LOCATION;
        }
        return Permission.UNKNOWN;
    }
}
