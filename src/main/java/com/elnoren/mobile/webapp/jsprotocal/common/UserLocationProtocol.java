/*
 * Serves CLIENT_USER_LOCATION: unless the activity is finishing, execute calls requestLocation,
 * which asks for coarse and fine location and then binds a listener to the shared LocationUtils
 * for the fragment's lifecycle. Each permission result goes to onPermissionResult, which starts
 * monitoring, prompts for the location service, or shows a dialog leading to the app's settings
 * page. Answers reach the page through triggerJsBridge under protocolName as JSON whose result
 * field is 0, 1 or -1. Returns from settings screens arrive in onActivityResult, keyed by request
 * code, and either restart monitoring or ask for permission again.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.study.util.LocationUtils2;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.google.android.material.snackbar.Snackbar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util4.CommonUtils2;

import org.json.JSONObject;

import permission.PermissionRequester;
import permission.PermissionResult;

/**
 * 获取用户位置
 */
@Protocol(name = "CLIENT_USER_LOCATION")
public class UserLocationProtocol extends BaseJsExecutor {

    /**
     * Request code passed by openAppSettings; when it comes back, onActivityResult asks for
     * permission again.
     */
    public static final int REQUEST_PERMISSION_SETTINGS = 16529;
    /**
     * Request code passed by the snackbar's settings action, handled the same way as
     * REQUEST_PERMISSION_SETTINGS.
     */
    public static final int REQUEST_SNACKBAR_SETTINGS = 16530;

    /**
     * Listener callbacks post their JS replies through this handler so that triggerJsBridge runs
     * on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true and is cleared by showLocationTips, so the location tip snackbar appears at most
     * once per instance; after that, type 62 results in onLocationReceived are reported to the
     * page instead.
     */
    public boolean tipShown = true;

    public UserLocationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Returns false as soon as one permission is denied; a null or empty list counts as all
     * granted and returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions != null && permissions.length != 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * When permission is granted, monitoring starts right away if GPS is on, starts with a toast
     * if only the location service is on, and otherwise waits behind a dialog asking the user to
     * open location settings. Any denial shows showPermissionDeniedDialog, whether or not a
     * rationale should be shown.
     */
    private void onPermissionResult(PermissionResult permissionResult) throws Exception {
        if (permissionResult.granted) {
            if (LocationUtils2.isGpsEnabled(getFragment().getContext())) {
                LocationUtils.getInstance(getFragment().getContext().getApplicationContext()).startMonitoring();
            } else {
                if (LocationUtils2.isLocationServiceEnabled(getFragment().getContext())) {
                    CxToast.makeText(getFragment().getContext(), "").show();
                    LocationUtils.getInstance(getFragment().getContext().getApplicationContext()).startMonitoring();
                } else {
                    CustomerDialog customerDialog = new CustomerDialog(getFragment().getContext());
                    customerDialog.addMessage("请开启位置信息服务，开启后如果依然无法定位，请检查位置信息服务为高精度模式后重试");

                    customerDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 10500 brings the user back to onActivityResult, which
                            // checks GPS and the location service again.
                            LocationUtils2.openLocationSettings(getFragment(), 10500);
                        }
                    });

                    customerDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling re-checks the service, since the user may have enabled it
                            // meanwhile, and monitoring starts only if it is now on.
                            if (LocationUtils2.isLocationServiceEnabled(getFragment().getContext())) {
                                CxToast.makeText(getFragment().getContext(), "").show();
                                LocationUtils.getInstance(getFragment().getContext().getApplicationContext()).startMonitoring();
                            } else {
                                CxToast.makeText(getFragment().getContext(), "").show();
                            }
                        }
                    });

                    // Touching outside or pressing back does nothing, so the dialog can only be
                    // left through one of its two buttons.
                    customerDialog.setCanceledOnTouchOutside(false);
                    customerDialog.setCancelable(false);
                    customerDialog.show();
                }
            }

        } else if (permissionResult.shouldShowRationale) {
            showPermissionDeniedDialog();
        } else {
            showPermissionDeniedDialog();
        }
    }

    /**
     * True if any listed permission should show a rationale; null or empty input returns false.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        } else {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true;
                }
            }

            return false;
        }
    }

    public final void requestLocation() {
        final LocationUtils locationUtils = LocationUtils.getInstance(activity);
        // Permission is requested before the listener is bound, and the request's results arrive
        // later through onPermissionResult.
        requestLocationPermission();
        locationUtils.bindToLifecycle(fragment, new LocationUtils.LocationListener2() {
            @Override
            public boolean shouldStop() {
                return true;
            }

            @Override
            public void onLocationReceived(BDLocation location) {
                // Type 62 shows the settings tip only while tipShown is true, and monitoring keeps
                // running in that branch; once the tip has been shown, the same type falls through
                // and is reported with result 0, its type and its description.
                if (location.getLocType() == 62 && tipShown) {
                    showLocationTips();
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", 0);
                        int errorCode = location.getLocType();
                        jsonObject.put("errorType", errorCode);
                        // An empty type description is replaced by a fixed fallback message so
                        // errMsg is never blank.
                        if (CommonUtils2.isEmpty(location.getLocTypeDescription())) {
                            jsonObject.put("errMsg", "无法获取到位置信息");
                        } else {
                            jsonObject.put("errMsg", location.getLocTypeDescription());
                        }

                        mainHandler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                triggerJsBridge(protocolName, jsonObject.toString());
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Monitoring stops after the reply is queued, even if building the JSON threw.
                    locationUtils.stopMonitoring();
                }
            }

            @Override
            public void onLocationFailed(BDLocation location) {
                // Here type 62 always goes to showLocationTips, which does nothing after its first
                // call, so later type 62 results in this callback send no reply.
                if (location.getLocType() == 62) {
                    showLocationTips();
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject();
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                        // This callback reports result 1 with the coordinates; for example a fix
                        // at 39.9, 116.4 sends result 1, latitude 39.9 and longitude 116.4 plus an
                        // address field.
                        jsonObject.put("result", 1);
                        jsonObject.put("latitude", lat);
                        jsonObject.put("longitude", lng);
                        // A non-blank address string is sent as it is; otherwise the first POI
                        // name, if the POI list is not empty, is appended after a space.
                        if (CommonUtils2.isNotBlank(location.getAddrStr())) {
                            jsonObject.put("address", location.getAddrStr());
                        } else {
                            StringBuilder address = new StringBuilder(location.getAddrStr());
                            if (!CommonUtils2.anyCollectionEmpty(location.getPoiList())) {
                                address.append(" ");
                                address.append(location.getPoiList().get(0).getName());
                            }
                            jsonObject.put("address", address.toString());
                        }
                        mainHandler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                triggerJsBridge(protocolName, jsonObject.toString());
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens this app's system details page; 16529 equals REQUEST_PERMISSION_SETTINGS, so returning
     * from that page requests permission again.
     */
    public final void openAppSettings() {
        try {
            Intent settingsIntent = new Intent();
            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            settingsIntent.setData(uri);
            startFragmentForResult(settingsIntent, 16529);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled by touch or back: the positive button opens app settings, and
     * the negative one shows a toast and tells the page result -1.
     */
    public final void showPermissionDeniedDialog() {
        final CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setTitleText(R.string.request_permission);
        customerDialog.addMessage(R.string.request_permission_location);

        customerDialog.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });

        customerDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CxToast.makeText(getFragment().getContext(), R.string.request_permission_location_failed).show();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", -1);
                    jsonObject.put("errMsg", "");
                    triggerJsBridge(protocolName, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        customerDialog.setCanceledOnTouchOutside(false);
        customerDialog.setCancelable(false);
        customerDialog.show();
    }

    /**
     * Works only once: tipShown is cleared before an indefinite snackbar is shown whose action
     * opens the app's details page.
     */
    public final void showLocationTips() {
        if (!tipShown) {
            return;
        }

        tipShown = false;
        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView(), R.string.location_tips, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.camera_no_pression_open_setting, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                try {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", ContextHelper.getContext().getPackageName(), null);
                    settingsIntent.setData(uri);
                    // 16530 equals REQUEST_SNACKBAR_SETTINGS, so onActivityResult requests
                    // permission again after the user returns.
                    startFragmentForResult(settingsIntent, 16530);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        snackbar.show();
    }

    public final void requestLocationPermission() {
        final UserLocationProtocol thisObj = this;
        PermissionRequester permissionRequester = new PermissionRequester(getFragment());
        // Each PermissionResult emitted for the two permissions is passed to onPermissionResult.
        permissionRequester.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(permissionResult -> thisObj.onPermissionResult(permissionResult));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, and codes not matched below are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        // 10500 is the return from the location settings dialog: monitoring starts if GPS or the
        // location service is now on, and otherwise only a toast is shown.
        if (requestCode == 10500) {
            if (LocationUtils2.isGpsEnabled(getFragment().getContext())) {
                LocationUtils.getInstance(getFragment().getContext().getApplicationContext()).startMonitoring();
            } else if (LocationUtils2.isLocationServiceEnabled(getFragment().getContext())) {
                CxToast.makeText(getFragment().getContext(), "").show();
                LocationUtils.getInstance(activity.getApplicationContext()).startMonitoring();
            } else {
                CxToast.makeText(getFragment().getContext(), "").show();
            }
        } else if (requestCode == REQUEST_PERMISSION_SETTINGS) {
            requestLocationPermission();
        } else if (requestCode == 10501) {
            if (LocationUtils2.hasLocationPermission(activity)) {
                LocationUtils.getInstance(activity.getApplicationContext()).startMonitoring();
            } else {
                CxToast.makeText(activity, R.string.public_permission_get_location_failed).show();
            }
        } else if (requestCode == REQUEST_SNACKBAR_SETTINGS) {
            requestLocationPermission();
        }
    }

    @Override
    public void destory() {
        // Stops monitoring on the shared LocationUtils before the base class tears down.
        LocationUtils.getInstance(getFragment().getContext()).stopMonitoring();
        super.destory();
    }

    @Override
    public void execute(String param) {
        // Does nothing once the activity is finishing, so no permission prompt or dialog opens
        // over a closing screen.
        if (activity.isFinishing()) {
            return;
        }

        requestLocation();
    }
}
