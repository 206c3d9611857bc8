/*
 * Wraps the Android runtime-permission calls: checking whether permissions are held, asking for
 * them, deciding whether to show a rationale, and reading the granted flags handed back after a
 * request.
 */
package com.elnoren.facedetection.rw.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

public class PermissionUtil {

    public static boolean allGranted(int[] grantResults) {
        // A null or empty result array counts as not granted, since a cancelled request can return
        // no results.
        if (grantResults == null || grantResults.length <= 0) {
            return false;
        }

        boolean allGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            // The loop keeps going after a denial, but && keeps the result false from then on.
            allGranted = allGranted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }



    /**
     * The three arrays must be the same length and the permissions must come back in the order
     * they were requested; any name mismatch or denied entry gives false. Objects.equals lets two
     * null names match.
     */
    public static boolean allGrantedForResults( String[] requestPermissions,String[] permissions, int[] grantResults) {
        if (requestPermissions == null || permissions == null || grantResults == null
                || requestPermissions.length != permissions.length || permissions.length != grantResults.length) {
            return false;
        }

        boolean allGranted = true;
        for (int i = 0; i < requestPermissions.length; i++) {
            allGranted = allGranted && Objects.equals(requestPermissions[i],permissions[i])&& grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }



    public static boolean hasPermissions(Activity activity, String... permissions) {
        // An empty list gives false rather than true.
        if (permissions == null || permissions.length <= 0) {
            return false;
        }

        boolean hasPermission = true;
        for (String permission : permissions) {
            hasPermission = hasPermission && (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }

        return hasPermission;
    }


    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // The user's answer comes back later in the activity's onRequestPermissionsResult, tagged
        // with requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }


    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        if (permissions == null || permissions.length <= 0) {
            return false;
        }

        // Returns true if any one permission wants a rationale; an empty list gives false.
        boolean permissionRationale = false;
        for (String permission : permissions) {
            permissionRationale = permissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        return permissionRationale;
    }


}
