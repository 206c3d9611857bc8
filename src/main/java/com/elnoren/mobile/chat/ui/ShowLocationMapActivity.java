/*
 * Shows one place, passed in the "mapLocation" intent extra, on a Baidu map with a marker, and
 * lets the user recenter on their own position or hand route planning to a map app or a web page.
 * onCreate finishes at once when the extra is missing; otherwise initView and initData fill the
 * labels, draw the marker and bind a location listener to the shared LocationUtils singleton.
 * Location monitoring is started on each resume through requestLocationAccess, which checks GPS
 * and then the fine-location permission, and it is stopped on pause. onActivityResult repeats
 * those checks after a settings screen returns and sets skipNextResumeRequest, so the onResume
 * that follows does not run them again. A snackbar pointing to the app settings is shown at most
 * once per instance, guarded by settingsTipPending.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.study.util.LocationUtils2;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.ImageLoader2;
import com.google.android.material.snackbar.Snackbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ShowLocationMapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the app-details settings screen opened from the snackbar. onActivityResult
     * matches it and runs requestLocationAccess again once the user comes back.
     */
    public static final int SETTINGS_REQUEST_CODE = 34710;
    public TitleBarView titleBarView;
    public MapView mapView;//地图View
    public ImageView locateButton;//定位按钮
    public TextView toNameView;
    public TextView toAddressView;
    public TextView navigationButton;
    public BaiduMap baiduMap;
    /**
     * The destination to show. It is non-null whenever onCreate gets past its early return, and
     * initData and all three navigation builders read it.
     */
    public AttMapLocation mapLocation;
    public NBSTraceUnit traceUnit;
    /**
     * Cleared the first time the snackbar is shown and never set back, so the tip appears at most
     * once for the life of this activity instance.
     */
    public boolean settingsTipPending = true;
    /**
     * Set when onActivityResult has already handled location access, so the onResume that follows
     * does not repeat it.
     */
    private boolean skipNextResumeRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location_map);
        // initView must run first: the title bar setup below and initData both dereference the
        // view fields it assigns, and those fields are null until then.
        initView();
        mapLocation = getIntent().getParcelableExtra("mapLocation");
        // With no extra there is nothing to show. Finishing here, before initData, keeps the null
        // from reaching the labels and the map, and the end-of-create instrumentation call is
        // still made on this path.
        if (mapLocation == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initData();

        titleBarView.leftButton.setVisibility(View.VISIBLE);
        titleBarView.titleText.setText(R.string.location_info);
        navigationButton.setOnClickListener(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Runs on onResume, unless onActivityResult just handled access. With GPS off, a dialog asks
     * the user to enable it (result code 10500), and cancelling closes the screen; with GPS on,
     * monitoring starts once the fine-location permission is present or granted.
     */
    public final void requestLocationAccess() {
        if (LocationUtils2.isGpsEnabled(this)) {
            if (LocationUtils2.hasLocationPermission(this)) {
                LocationUtils.getInstance(getApplicationContext()).startMonitoring();
            } else {
                // The result arrives later through the subscription, so monitoring starts only
                // inside handleLocationPermissionRequest, and only if the permission is granted.
                new PermissionRequester(this)
                        .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(this::handleLocationPermissionRequest);
            }
        } else {
            // The dialog is not cancelable, so back or an outside touch cannot dismiss it and the
            // user has to pick one of the two buttons.
            new AlertDialog.Builder(this).setMessage(R.string.public_open_gps_tip)
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setPositiveButton(getResources().getString(R.string.positive),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int whichButton) {
                                    LocationUtils2.openLocationSettings(ShowLocationMapActivity.this, 10500);
                                }
                            })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Starts monitoring when the permission is granted. Any denial, whether or not a rationale
     * would be shown, toasts the same failure message and closes the screen.
     */
    private void handleLocationPermissionRequest(PermissionResult permissionResult) throws Exception {
        if (permissionResult.granted) {
            LocationUtils.getInstance(getApplicationContext()).startMonitoring();
        } else if (permissionResult.shouldShowRationale) {
            CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
            this.finish();
        } else {
            CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
            this.finish();
        }
    }

    /**
     * Requires initView to have run and mapLocation to be set. It centers the map on the
     * destination at zoom 18 and adds the marker, then registers the location listener with
     * LocationUtils for this activity's lifecycle.
     */
    public final void initData() {
        toNameView.setText(mapLocation.getName());
        toAddressView.setText(mapLocation.getAddress());
        baiduMap = mapView.getMap();
        // The my-location layer has to be on for the setMyLocationData call in the failure
        // callback to draw the user's position.
        baiduMap.setMyLocationEnabled(true);
        LatLng latLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
        baiduMap.setMapStatus(mapStatusUpdate);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_sel_location);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(bitmapDescriptor);
        baiduMap.addOverlay(markerOptions);
        LocationUtils.getInstance(getApplicationContext()).bindToLifecycle(this, new LocationUtils.LocationListener2() {
            @Override
            public boolean shouldStop() {
                return false;
            }

            @Override
            public void onLocationReceived(BDLocation location) {
                // A received fix of type 167 only asks for the settings snackbar. Repeated
                // callbacks are harmless because showLocationSettingsSnackbar shows it at most
                // once.
                if (location.getLocType() == 167) {
                    showLocationTip(ShowLocationMapActivity.this);
                }
            }

            @Override
            public void onLocationFailed(BDLocation location) {
                // Skips the callback once ImageLoader2 reports the activity destroyed, so neither
                // the snackbar nor the map is touched after the screen is gone.
                if (ImageLoader2.isActivityDestroyed(ShowLocationMapActivity.this)) {
                    return;
                }
                // Type 62 shows the snackbar. Any other type draws the reported radius and
                // coordinates as the user's position, with direction fixed at 0.
                if (location.getLocType() == 62) {
                    showLocationTip(ShowLocationMapActivity.this);
                } else {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .direction(0)
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    getBaiduMap(ShowLocationMapActivity.this).setMyLocationData(locData);
                }
            }
        });
        // The locate listener is attached only after baiduMap is assigned above, so moveMapTo,
        // reached from onClick, never runs against a null map.
        locateButton.setOnClickListener(this);
    }

    /**
     * Static accessors that let the anonymous location listener reach this activity's map and
     * snackbar.
     */
    public static BaiduMap getBaiduMap(ShowLocationMapActivity showLocationMapActivity) {
        return showLocationMapActivity.baiduMap;
    }

    public static void showLocationTip(ShowLocationMapActivity showLocationMapActivity) {
        showLocationMapActivity.showLocationSettingsSnackbar();
    }


    /**
     * Each lookup reads from the layout set in onCreate, so this must run after setContentView.
     */
    public final void initView() {
        titleBarView = AndroidUtil.findActivityView(this, R.id.viewTitleBar);
        mapView = AndroidUtil.findActivityView(this, R.id.bmapView);
        locateButton = AndroidUtil.findActivityView(this, R.id.ivStartLocated);
        toNameView = AndroidUtil.findActivityView(this, R.id.tvToName);
        toAddressView = AndroidUtil.findActivityView(this, R.id.tvToAddress);
        navigationButton = AndroidUtil.findActivityView(this, R.id.tvNavigation);
    }

    /**
     * Recenters while keeping the current zoom. For example, if the user has zoomed out to 15, the
     * map moves but stays at 15 rather than returning to the 18 set in initData.
     */
    public void moveMapTo(LatLng latLng) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView needs the activity's destroy, resume and pause forwarded to it, which this
        // method, onResume and onPause each do.
        mapView.onDestroy();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        mapView.onResume();

        // The flag starts false, so the first resume after onCreate always runs
        // requestLocationAccess.
        if (skipNextResumeRequest) {
            skipNextResumeRequest = false;
        } else {
            requestLocationAccess();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Monitoring stops on pause and onResume (or the onActivityResult before it) restarts it,
        // so location updates run only while the screen is in the foreground.
        LocationUtils.getInstance(getApplicationContext()).stopMonitoring();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the location settings opened by the GPS dialog. The checks are repeated
        // here, and the skip flag stops the following onResume from showing the GPS dialog a
        // second time. If GPS is still off, the screen toasts the failure and closes.
        if (requestCode == 10500) {
            skipNextResumeRequest = true;
            if (LocationUtils2.isGpsEnabled(this)) {
                if (LocationUtils2.hasLocationPermission(this)) {
                    LocationUtils.getInstance(getApplicationContext()).startMonitoring();
                } else {
                    new PermissionRequester(this)
                            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(this::handleLocationPermissionResult);
                }
            } else {
                CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
                finish();
            }
        } else if (requestCode == 10501) {
            if (LocationUtils2.hasLocationPermission(this)) {
                LocationUtils.getInstance(getApplicationContext()).startMonitoring();
            } else {
                finish();
            }
        } else if (requestCode == SETTINGS_REQUEST_CODE) {
            // The full check runs here once, and the flag makes the resume that follows skip it.
            skipNextResumeRequest = true;
            requestLocationAccess();
        }
    }

    /**
     * Handles the permission request made from onActivityResult, with the same three outcomes as
     * handleLocationPermissionRequest.
     */
    private void handleLocationPermissionResult(PermissionResult permissionResult) throws Exception {
        if (permissionResult.granted) {
            LocationUtils.getInstance(getApplicationContext()).startMonitoring();
        } else if (permissionResult.shouldShowRationale) {
            CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
            this.finish();
        } else {
            CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
            this.finish();
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == locateButton) {
            // Uses the last fix held by LocationUtils. Before any fix arrives, getLocation gives
            // null and the tap does nothing.
            BDLocation location = LocationUtils.getInstance(getApplicationContext()).getLocation();
            if (location != null) {
                moveMapTo(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        } else if (navigationButton == v) {
            // Navigation options are tried in order: the Baidu Map app when isBaiduMapSupported,
            // then the com.autonavi.minimap app, then the web page. Each early return makes its
            // own onClickEventExit call, so the exit is recorded once on every path.
            if (isBaiduMapSupported()) {
                openBaiduMapNavigation();
                NBSActionInstrumentation.onClickEventExit();
                return;
            } else if (isAmapInstalled()) {
                openAmapNavigation();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The boolean result is ignored, so when there is no known user location this last
            // option quietly does nothing.
            openWebNavigation();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds a driving-route URL with the user's last fix as origin and mapLocation as
     * destination, then opens it in WebAppViewerActivity. It returns false without starting
     * anything when no fix is available.
     */
    public final boolean openWebNavigation() {
        BDLocation location = LocationUtils.getInstance(getApplicationContext()).getLocation();
        if (location == null) {
            return false;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("http://api.map.baidu.com/direction?")
                .append("origin=")
                .append(formatLocationParam("我的位置", location.getLatitude(), location.getLongitude()))
                .append("&destination=")
                .append(formatLocationParam(mapLocation.getName(), mapLocation.getLatitude(), mapLocation.getLongitude()))
                .append("&mode=driving&output=html&src=示例科技");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(builder.toString());
        params.setUseClientTool(1);
        Intent intent = new Intent();
        intent.putExtra("webViewerParams", params);
        intent.setClass(this.getApplicationContext(), WebAppViewerActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * Builds one endpoint in the form "name:<name>|latlng:<lat>,<lng>", for example
     * name:X|latlng:39.9,116.4. The name is URI-encoded.
     */
    public final StringBuilder formatLocationParam(String name, double latitude, double longitude) {
        StringBuilder builder = new StringBuilder();
        builder.append("name:")
                .append(Uri.encode(name))
                .append("|latlng:")
                .append(latitude)
                .append(",")
                .append(longitude);
        return builder;

    }

    /**
     * Leaves every source field empty and fills only the destination from mapLocation. %f writes
     * six decimal places, and setPackage restricts the intent to com.autonavi.minimap.
     */
    public final void openAmapNavigation() {
        Intent intent = new Intent();
        intent.setData(Uri.parse(String.format("amapuri://route/plan/?sourceApplication=%s&sid=&slat=&slon=&sname=&did=&dlat=%f&dlon=%f&dname=%s&dev=1&t=1",
                getAppLabel(), mapLocation.getLatitude(), mapLocation.getLongitude(), Uri.encode(mapLocation.getName()))));
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * Supplies this app's label for the sourceApplication parameter, or an empty string when the
     * package lookup fails.
     */
    public String getAppLabel() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        if (applicationInfo == null) {
            return "";
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Asks for a transit route to the destination with an empty origin. No package is set, so any
     * app that handles the baidumap scheme can receive the intent.
     */
    public final void openBaiduMapNavigation() {
        Intent intent = new Intent();
        intent.setData(Uri.parse(String.format("baidumap://map/direction?origin=&destination=%f,%f&mode=%s", mapLocation.getLatitude(), mapLocation.getLongitude(), "transit")));
        startActivity(intent);
    }

    public final boolean isBaiduMapSupported() {
        // When OpenClientUtil reports a version below 830, onClick falls through to the next
        // navigation option.
        return OpenClientUtil.getBaiduMapVersion(this) >= 830;
    }

    public boolean isAmapInstalled() {
        boolean result;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.autonavi.minimap", 0);
            // Any exception, including NameNotFoundException for a missing package, leaves the
            // result false.
            result = pi != null;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public final void showLocationSettingsSnackbar() {
        if (!settingsTipPending) {
            return;
        }
        // Cleared before the snackbar is built, so later location callbacks do not stack more
        // snackbars.
        settingsTipPending = false;
        // LENGTH_INDEFINITE keeps the tip on screen until the user acts on it or it is dismissed.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), R.string.location_tips, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.camera_no_pression_open_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", ContextHelper.getContext().getPackageName(), null));
                    // The result comes back to onActivityResult under SETTINGS_REQUEST_CODE, which
                    // re-runs the location checks.
                    startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        snackbar.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
