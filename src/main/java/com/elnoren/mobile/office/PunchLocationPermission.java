/*
 * Gets the fine-location permission for a punch fragment and, once it is available, asks the
 * fragment to refresh its location. requestLocationPermission refreshes right away when the
 * permission is held or isAndroid9Plus is false, and it requests the permission whenever it is
 * missing. Each result then leads either to a refresh or to a rationale dialog, whose callbacks
 * can request again, refresh, or finish the activity. Every UI step first checks that the fragment
 * is attached and its activity is alive.
 */
package com.elnoren.mobile.office;

import android.Manifest;
import android.os.Build;

import androidx.fragment.app.Fragment;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.utils.PermissionHelper;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.gartetor.util.ImageLoader2;

public class PunchLocationPermission {
    public final Fragment fragment;
    public final PermissionRequester permissions;

    public static final int REQUEST_CODE = 1;

    public PunchLocationPermission(Fragment fragment) {
        this.fragment = fragment;
        this.permissions = new PermissionRequester(fragment);
    }

    /**
     * A grant refreshes only when isAndroid9Plus is true, because otherwise
     * requestLocationPermission already refreshed before asking. A denial that allows a rationale
     * shows the dialog only when isAndroid9Plus is true, while a denial without rationale shows it
     * in every case.
     */
    private void handlePermissionResult(PermissionResult permissionResult) throws Exception {
        if (permissionResult.granted) {
            if (PunchUtils.isAndroid9Plus()) {
                doPunch();
            }
        } else if (permissionResult.shouldShowRationale) {
            if (PunchUtils.isAndroid9Plus()) {
                showPermissionRationale();
            }
        } else {
            showPermissionRationale();
        }
    }

    public final void doPunch() {
        if (!fragment.isAdded()) return;
        if (ImageLoader2.isActivityDestroyed(fragment.getActivity())) return;
        // Only PunchFragment and PunchGroupFragment are handled, so any other fragment type makes
        // this a no-op.
        if (fragment instanceof PunchFragment) {
            ((PunchFragment) fragment).refreshLocation();
        } else if (fragment instanceof PunchGroupFragment) {
            ((PunchGroupFragment) fragment).refreshLocationState();
        }
    }

    public void requestLocationPermission() {
        // The two checks run independently: when isAndroid9Plus is false and the permission is
        // missing, the fragment refreshes and the request is still made.
        if (!PunchUtils.isAndroid9Plus() || permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            doPunch();
        }

        if (!permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(this::handlePermissionResult);
        }
    }

    public final void showPermissionRationale() {
        if (!fragment.isAdded()) return;
        if (ImageLoader2.isActivityDestroyed(fragment.getActivity())) return;
        // The dialog is raised for the coarse-location permission with the get-location message,
        // and its granted callback restarts the whole request flow.
        PermissionHelper.requestPermissionWithRationale(
                fragment.getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                fragment.getString(R.string.permission_get_location),
                REQUEST_CODE,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String permissionName) {
                        requestLocationPermission();
                    }

                    @Override
                    public void onGoToSettings(String permissionName) {

                    }

                    @Override
                    public void onCancel() {
                        // Cancelling still refreshes below P, in line with the refresh done before
                        // the request on those versions.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            doPunch();
                        }
                    }

                    @Override
                    public void onForceQuit() {
                        finishActivity();
                    }
                },
                PunchUtils.isAndroid9Plus(),
                true
        );
    }

    public final void finishActivity() {
        if (!fragment.isAdded()) return;
        if (ImageLoader2.isActivityDestroyed(fragment.getActivity())) return;
        fragment.getActivity().finish();
    }
}
