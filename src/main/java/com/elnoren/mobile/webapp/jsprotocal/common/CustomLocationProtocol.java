/*
 * Handles the CLIENT_CUSTOM_LOCATION bridge call. The user picks a place on a map, and the page
 * gets its coordinates and address back. execute stores the optional history settings in fields
 * and then requests location permission. The permission callback checks GPS and network and opens
 * MyLocationMapActivity, or shows a dialog. onActivityResult covers two returns: coming back from
 * app settings re-requests permission, and coming back from the map turns the chosen location into
 * JSON for triggerCallback.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.study.util.LocationUtils2;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import permission.PermissionRequester;
import permission.PermissionResult;
import app.util7.HexUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CUSTOM_LOCATION")
public class CustomLocationProtocol extends BaseJsExecutor {

    /**
     * Request codes that onActivityResult uses to tell a return from app settings apart from a
     * return from the map picker.
     */
    public static final int REQUEST_APP_SETTINGS = 0x4009;
    public static final int REQUEST_MAP_LOCATION = 0x4010;

    /**
     * Written by execute and read by openLocationMap. When params are blank they keep the values
     * from the previous call.
     */
    public int showHistory = 0;
    public ArrayList<PoiInfo> poiHistory = new ArrayList<PoiInfo>();

    public CustomLocationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * A granted request tries GPS first, then network (toast, then map), and otherwise shows a
     * dialog. A denied request shows the settings dialog whether or not a rationale is suggested.
     */
    private void onPermissionResult(PermissionResult result) throws Exception {
        if (result.granted) {
            // 用户已经同意该权限
            if (LocationUtils2.isGpsEnabled(activity)) {
                openLocationMap();
            } else if (LocationUtils2.isNetworkEnabled(activity)) {
                CxToast.makeText(this.activity, "").show();
                openLocationMap();
            } else {
                CustomerDialog dialog = new CustomerDialog(activity);
                dialog.addMessage("请开启位置信息服务，开启后如果依然无法定位，请检查位置信息服务为高精度模式后重试");

                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LocationUtils2.openLocationSettings(activity, 10500);
                    }
                });
                dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Network state is checked again at click time, so enabling it while the
                        // dialog is open still opens the map.
                        if (LocationUtils2.isNetworkEnabled(activity)) {
                            CxToast.makeText(activity, "").show();
                            openLocationMap();
                        } else {//当没有网络ingps未开启的情况下,定位永远不能成功
                            CxToast.makeText(activity, "").show();
                        }
                    }
                });
                // The user must pick a button, since touching outside and pressing back do not
                // close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            // 用户拒绝授权该权限
            if (result.shouldShowRationale) {
                showPermissionDialog();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Passes hasPermission true, the showHistory flag and the history list to the map. It starts
     * through the fragment with REQUEST_MAP_LOCATION, which onActivityResult matches.
     */
    public final void openLocationMap() {
        Intent intent = new Intent(activity, MyLocationMapActivity.class);
        intent.putExtra("hasPermission", true);
        intent.putExtra("showHistory", showHistory);
        intent.putParcelableArrayListExtra("historyList", poiHistory);
        intent.putExtra(CommonConstants.KEY_MAP_MODE, CommonConstants.VALUE_MAP_MODE);
        getFragment().startActivityForResult(intent, REQUEST_MAP_LOCATION);
    }

    public final void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Uri.fromParts builds a package: URI for this app, so settings opens this app's
            // details page.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            startFragmentForResult(intent, REQUEST_APP_SETTINGS);
        } catch (Exception e) {
            // Any exception while building or starting the intent is printed and not rethrown.
            e.printStackTrace();
        }
    }

    public final void showPermissionDialog() {
        CustomerDialog dialog = new CustomerDialog(this.activity);
        dialog.setTitleText(R.string.request_permission);
        // Offers app settings, and cancelling only shows a failure toast, so the page gets no
        // callback on that path.
        dialog.addMessage(R.string.request_permission_location);
        dialog.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CxToast.makeText(activity, R.string.request_permission_location_failed).show();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void requestLocationPermission() {
        // Both location permissions are requested together, and the callback receives one combined
        // PermissionResult.
        PermissionRequester requester = new PermissionRequester(getFragment());
        requester
                .requestCombined(
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(result -> onPermissionResult(result));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission is requested again whatever the result code. A user who still refuses sees
        // the dialog again, so this can repeat until they grant or cancel.
        if (requestCode == REQUEST_APP_SETTINGS) {
            requestLocationPermission();
        } else if (requestCode == REQUEST_MAP_LOCATION) {
            // Only RESULT_OK with data produces a callback; a cancelled map sends nothing to the
            // page.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                // Only the first attachment in the returned list is read.
                Attachment attachment = attachmentList.get(0);
                JSONObject jsonObject = new JSONObject();
                try {
                    if (attachment != null && attachment.getAtt_map_location() != null) {
                        AttMapLocation attMapLocation = attachment.getAtt_map_location();
                        double latitude = attMapLocation.getLatitude();
                        double longitude = attMapLocation.getLongitude();
                        jsonObject.put("result", 1);
                        jsonObject.put("latitude", latitude);
                        jsonObject.put("longitude", longitude);
                        // Address and name are joined with one space. For example, address "1 Main
                        // St" and name "Library" give "1 Main St Library".
                        jsonObject.put("address", attMapLocation.getAddress() + " " + attMapLocation.getName());
                    } else {
                        // A missing attachment or location sends result 0 with a fixed error
                        // message instead of coordinates.
                        jsonObject.put("result", 0);
                        jsonObject.put("errMsg", "无法获取到位置信息");
                    }
                    triggerCallback(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void execute(String params) {
        if (!HexUtils.isBlank(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                showHistory = jsonObject.optInt("showHistory", 0);
                JSONArray jsonArray = jsonObject.optJSONArray("historyList");
                // The list is cleared before refilling, so entries from earlier calls do not pile
                // up.
                poiHistory.clear();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PoiInfo poiInfo = new PoiInfo();
                        // Each entry is read as an object with latitude, longitude, address and
                        // name. optDouble yields NaN when a coordinate is missing.
                        LatLng latLng = new LatLng(jsonArray.optJSONObject(i).optDouble("latitude"), jsonArray.optJSONObject(i).optDouble("longitude"));
                        poiInfo.setLocation(latLng);
                        poiInfo.setAddress(jsonArray.optJSONObject(i).optString("address"));
                        poiInfo.setName(jsonArray.optJSONObject(i).optString("name"));
                        poiHistory.add(poiInfo);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is rethrown unchecked, so the permission request below is not
                // reached.
                throw new RuntimeException(e);
            }
        }
        // Runs for blank params too, with showHistory and poiHistory left as before.
        requestLocationPermission();
    }

}
