/*
 * Lets the user pick a nearby place and returns it to the caller. Creation finds views, renders
 * the user's avatar into a marker view, then starts a location request through the shared
 * PunchLocationHelper. Each fix centres the map on the device at zoom 18, draws the avatar marker
 * and reverse-geocodes the map centre. The geocode callback sorts the returned POIs by distance to
 * the map centre and keeps those within MAX_NEARBY_DISTANCE of myLatLng, prepending the device's
 * own address. Wi-Fi, connectivity and location-provider callbacks all funnel into
 * scheduleUiRefresh, which re-evaluates the GPS/Wi-Fi tip and locates again. Confirming returns
 * the selected PoiInfo under the "poiInfo" extra with RESULT_OK.
 */
package com.elnoren.mobile.office;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.utils.PunchLocationHelper;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.LocationProviderMonitor;
import com.elnoren.mobile.util.CollectionUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

@NBSInstrumented
public class WiFiLocationMapActivity extends NetWorkDetectionActivity implements View.OnClickListener, OnGetGeoCoderResultListener, AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Request codes passed to startActivityForResult by the tip handlers; onActivityResult
     * schedules a refresh only for the Wi-Fi code.
     */
    public static final int REQUEST_WIFI_SETTINGS = 1; // 打开WiFi设置的请求码
    public static final int REQUEST_LOCATION_SETTINGS = 2; // 打开位置开关的请求码
    /**
     * Compared with DistanceUtil.getDistance between a POI and myLatLng. For example, a POI 80
     * away is kept and one 120 away is dropped from the list.
     */
    public static final int MAX_NEARBY_DISTANCE = 100; // 最远的位置距离

    public MapView mapView;
    public BaiduMap baiduMap;
    public ListView listView;
    public TextView loadingText;
    public ImageView refreshIv;
    public View loadingView;
    public PoiListAdapter adapter;
    public TextView tipsText;
    /**
     * Null until the first fix. Also overwritten by showLocationOnMap when a list item is tapped,
     * so afterwards it holds the selected point rather than the device position.
     */
    public LatLng myLatLng;
    /**
     * Raw last fix, read by the geocode callback to build the "current location" entry at the top
     * of the list.
     */
    public BDLocation myLocation;
    public Button rightButton;
    /**
     * Inflated once in loadUserMarker and rendered to a bitmap each time a marker is placed, so a
     * marker shows whatever image the avatar view holds at that moment.
     */
    public View markerView;
    public BitmapDescriptor markerIcon;
    public boolean isLocating;
    /**
     * Created lazily by reverseGeocodeCenter and released in onDestroy.
     */
    private GeoCoder geoCoder;

    /**
     * The same list instance the adapter was built with. It is cleared and refilled in place, and
     * notifyDataSetChanged then shows the new contents.
     */
    public final List<PoiInfo> poiList = new ArrayList<>();

    @Override
    public void onConnectivityChanged() {
        super.onConnectivityChanged();
        scheduleUiRefresh();
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        // performClick goes through onClick, which ignores it while loadingView is visible and
        // otherwise starts a new location request.
        refreshIv.performClick();
        scheduleUiRefresh();
    }

    @Override
    public void onWifiDisabled() {
        super.onWifiDisabled();
        // Only makes the tip visible; its text stays whatever updateTipsText last set.
        tipsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWifiEnabling() {
        super.onWifiEnabling();
        scheduleUiRefresh();
    }

    public final BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        /**
         * 地图 Marker 覆盖物点击事件监听函数
         * @param marker 被点击的 marker
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Before the first fix there is nothing to match against, so the click is just
            // consumed.
            if (myLatLng == null) {
                return true;
            }
            // Reference comparison: it matches only when the marker reports the very LatLng object
            // held in myLatLng, not merely equal coordinates.
            if (marker.getPosition() == myLatLng) {
                openUserCard(WiFiLocationMapActivity.this, AccountManager.getInstance().getAccount().getPuid());
            }
            return true;
        }
    };


    /**
     * Must run after initView because every view field used here is assigned there. The map is
     * fetched before requestLocation because the location callback draws on baiduMap. The provider
     * listener is keyed by the local class name, and onDestroy removes it under the same key.
     */
    public final void initData() {
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText(getResources().getString(R.string.refresh_location));
        rightButton.setText(R.string.ok);
        rightButton.setOnClickListener(this);
        // Grey until the first fix turns it blue in onLocated. Only the colour changes;
        // confirmSelection still runs and simply returns while nothing is selected.
        rightButton.setTextColor(0xFF999999);
        adapter = new PoiListAdapter(poiList);
        listView.setAdapter(adapter);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        updateTipsText();
        requestLocation();
        refreshIv.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        tipsText.setOnClickListener(this);

        LocationProviderMonitor.getInstance()
                .addListener(getLocalClassName(), locationListener)
                .register(this);
        baiduMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * GPS is checked first, so with both GPS and Wi-Fi off the GPS tip is shown. This method never
     * hides the tip; refreshLocationState does that.
     */
    public final void updateTipsText() {
        if (!PunchUtils.isGpsEnabled(this)) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(getResources().getString(R.string.open_gps_button_tips));
        } else if (!PunchUtils.isWifiEnabled(this)) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(getResources().getString(R.string.open_wifi_button_tips));
        }
    }

    /**
     * 刷新位置提示状态
     */
    private void refreshLocationState() {
        updateTipsText();
        // The tip stays visible unless both GPS and Wi-Fi are on.
        if (PunchUtils.isGpsEnabled(this) && PunchUtils.isWifiEnabled(this)) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
        }
        // Locating is attempted when at least one of the two is on; with both off no request is
        // made.
        if (PunchUtils.isGpsEnabled(this) || PunchUtils.isWifiEnabled(this)) {
            requestLocation();
        }
    }

    private void refreshOnUiThread() {
        // Posts the refresh to the main thread because the views are touched.
        runOnUiThread(this::refreshLocationState);
    }

    /**
     * Each call replaces the listener on the singleton helper and then starts locating. The
     * application context is passed, so the helper is not handed this activity as its context.
     */
    public final void requestLocation() {
        isLocating = true;
        PunchLocationHelper.getInstance(getApplicationContext()).setListener(new PunchLocationHelper.PunchLocatedListener() {
            @Override
            public void onLocated(BDLocation location) {
                // A fix can arrive after the activity is gone; touching the map or views then is
                // avoided.
                if (ImageLoader2.isActivityDestroyed(WiFiLocationMapActivity.this)) {
                    return;
                }
                myLocation = location;
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Accuracy and direction are fixed values; only the coordinates come from the fix.
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(100)
                        .direction(0)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                baiduMap.setMyLocationData(locationData);
                rightButton.setTextColor(0xFF0099FF);
                // Centres on the fix, so the reverse geocode below queries the map target near the
                // device.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(myLatLng, 18);
                baiduMap.setMapStatus(mapStatusUpdate);
                reverseGeocodeCenter();
                // Clears earlier overlays so only one avatar marker is on the map after each fix.
                baiduMap.clear();
                // Renders the current state of markerView; if the avatar has not loaded yet, the
                // placeholder is drawn.
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(markerView);
                MarkerOptions options = new MarkerOptions().position(myLatLng)
                        .icon(markerIcon).zIndex(9).draggable(false);
                baiduMap.addOverlay(options);
            }

            @Override
            public void onLocatedOffline(BDLocation location, boolean closeExactLocationPermission) {
                // do nothing
            }

            @Override
            public void onLocateFailed(BDLocation location) {
                // do nothing
            }

            @Override
            public boolean isFinished() {
                return true;
            }
        });
        PunchLocationHelper.getInstance(getApplicationContext()).startLocating();
    }

    public final LocationProviderMonitor.ProviderListener locationListener = this::onLocationStatusChanged;

    private void onLocationStatusChanged(boolean enabled) {
        if (ImageLoader2.isActivityDestroyed(this)) {
            return;
        }
        scheduleUiRefresh();
    }

    public final void scheduleUiRefresh() {
        // Each call posts its own delayed runnable on the base class handler; nothing cancels
        // earlier posts, so a burst of callbacks leads to several refreshes.
        getWeakHandler().postDelayed(this::refreshOnUiThread, 50);
    }

    public final void initView() {
        View backButton = findViewById(R.id.btnLeft);
        // Goes through onBackButtonClick so the click is wrapped in the enter/exit instrumentation
        // calls.
        backButton.setOnClickListener(this::onBackButtonClick);
        rightButton = findViewById(R.id.btnRight);
        tipsText = findViewById(R.id.locationTipsTv);
        mapView = findViewById(R.id.mapView);
        listView = findViewById(R.id.locationLv);
        loadingText = findViewById(R.id.tvLoading);
        refreshIv = findViewById(R.id.refreshLocationIv);
        loadingView = findViewById(R.id.viewLoading);
        // The marker view must exist before initData starts locating, since onLocated renders it.
        loadUserMarker();
        startNetworkDetection();
    }

    private void onBackButtonClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * @param geoCodeResult 地理编码搜索结果数据
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // do nothing
    }

    /**
     * 反geo查询结果回调
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Geocode results can come back after destroy; nothing is updated then.
        if (ImageLoader2.isActivityDestroyed(this)) {
            return;
        }
        loadingText.setVisibility(View.GONE);
        // Cleared before any checks, so a null result, an error or an empty POI list leaves the
        // list showing nothing.
        this.poiList.clear();
        if (result == null || CollectionUtils.isEmpty(result.getPoiList()) || result.error != SearchResult.ERRORNO.NO_ERROR) {
            adapter.notifyDataSetChanged();
            return;
        }
        List<PoiInfo> poiList = result.getPoiList();
        if (!CollectionUtils.isEmpty(poiList)) {
            // 将周边搜索得到的位置信息按距离地图中心距离进行排序
            Collections.sort(poiList, new DistanceComparator(baiduMap.getMapStatus().target));
            List<PoiInfo> nearbyPoiList = new ArrayList<>();
            for (int i = 0; i < poiList.size(); i++) {
                PoiInfo poi = poiList.get(i);
                // With no fix yet, every POI is skipped and only the own-location entry can
                // appear.
                if (poi != null && myLatLng != null) {
                    double distance = DistanceUtil.getDistance(poi.location, myLatLng);
                    if (distance <= MAX_NEARBY_DISTANCE){
                        nearbyPoiList.add(poi);
                    }
                }
            }
            this.poiList.addAll(nearbyPoiList);
            // 当前定位结果有效时，将其作为第一个选项
            if (PunchUtils.hasAddress(myLocation)) {
                PoiInfo currentLocationPoi = new PoiInfo();
                // 如果当前位置有兴趣点信息，显示的位置名称取第一个兴趣点名称，反之，取详细地址
                if (!CollectionUtils.isEmpty(myLocation.getPoiList())) {
                    currentLocationPoi.name = myLocation.getPoiList().get(0).getName();
                } else {
                    currentLocationPoi.name = myLocation.getAddrStr();
                }
                // 地址信息显示详细地址
                currentLocationPoi.address = myLocation.getAddrStr();
                currentLocationPoi.location = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                currentLocationPoi.city = myLocation.getCity();
                this.poiList.add(0, currentLocationPoi);
            }
        }

        // 刷新位置后，默认选择第一个选项
        if (!CollectionUtils.isEmpty(this.poiList)) {
            // When the own-location entry was added, it is the default selection.
            adapter.setSelectedItem(this.poiList.get(0));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers this activity as the result listener on first use. The loading text shown here is
     * hidden again by onGetReverseGeoCodeResult.
     */
    public void reverseGeocodeCenter() {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(this);
        }
        loadingText.setVisibility(View.VISIBLE);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(baiduMap.getMapStatus().target).newVersion(1));
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Clicks are ignored while loadingView is visible; the exit call before returning keeps
        // the instrumentation enter/exit pair balanced.
        if (loadingView.getVisibility() == View.VISIBLE) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (view == refreshIv) {
            requestLocation();
        } else if (rightButton == view) {
            // 点击完成，将选择的PoiInfo返回给调用方
            confirmSelection();
        } else if (view == tipsText) {
            // GPS takes priority, matching the order in updateTipsText, so the tip text and its
            // action agree.
            if (!PunchUtils.isGpsEnabled(this)) {
                // 打开手机设置页面的GPS开关
                openLocationSettings();
            } else {
                // 打开Wifi开关
                openWifiSettings();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * With nothing selected the activity stays open and no result is set.
     */
    public void confirmSelection() {
        PoiInfo poiInfo = adapter.getSelectedItem();
        if (poiInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("poiInfo", poiInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 直接在地图中心显示指定的地理位置信息
     *
     * @param latLng 地理坐标位置
     */
    public void showLocationOnMap(LatLng latLng) {
        // Keeps the current zoom and only moves the centre.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(mapStatusUpdate);
        baiduMap.clear();
        // Later distance filtering and marker-click matching then use this point.
        myLatLng = latLng;
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(markerView);
        MarkerOptions options = new MarkerOptions().position(latLng).icon(markerIcon).zIndex(9).draggable(false);
        baiduMap.addOverlay(options);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 点击列表选项，更新地图位置信息
     *
     * @param adapterView 列表控件
     * @param view        所在View
     * @param position    所在位置
     * @param id          选择项的id
     */
    @Override
    public void onItemClick(@NonNull AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        PoiInfo poiInfo = (PoiInfo) adapterView.getItemAtPosition(position);
        // Tapping the already selected item, compared by reference, does nothing, so the map is
        // not redrawn.
        if (poiInfo == null || poiInfo == adapter.getSelectedItem()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        adapter.setSelectedItem(poiInfo);
        showLocationOnMap(poiInfo.location);
        adapter.notifyDataSetChanged();
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * 使用Glide加载当前用户头像
     */
    public final void loadUserMarker() {
        // Inflated without a parent because it is only rendered to a bitmap, never attached to the
        // layout.
        markerView = View.inflate(this, R.layout.item_map_marker_view, null);
        RoundedImageView headerImageView = markerView.findViewById(R.id.userHeaderIv);
        // The same default portrait is used while loading and on failure, so the marker always has
        // some image.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(com.gartetor.R.drawable.icon_user_head_portrait)
                .error(com.gartetor.R.drawable.icon_user_head_portrait);
        Glide.with(this).applyDefaultRequestOptions(requestOptions).load(AccountManager.getInstance().getAccount().getPic()).into(new DrawableImageViewTarget(headerImageView) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                headerImageView.setImageDrawable(resource);
                // Re-renders the marker bitmap once the real avatar is in place; markers drawn
                // earlier used the placeholder render.
                markerIcon = BitmapDescriptorFactory.fromView(markerView);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                headerImageView.setImageDrawable(errorDrawable);
                // Failure shows the error drawable, the default portrait configured above.
                markerIcon = BitmapDescriptorFactory.fromView(markerView);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // do nothing
            }
        });
    }

    /**
     * Orders POIs by ascending distance to a fixed centre point.
     */
    public static class DistanceComparator implements Comparator<PoiInfo> {
        public final LatLng center;

        public DistanceComparator(LatLng center) {
            this.center = center;
        }

        @Override
        public int compare(PoiInfo o1, PoiInfo o2) {
            double distance1 = DistanceUtil.getDistance(o1.location, center);
            double distance2 = DistanceUtil.getDistance(o2.location, center);
            // Equal distances return 0; otherwise, for example, 30 against 50 gives -1, putting
            // the nearer POI first.
            if (distance1 == distance2) {
                return 0;
            }
            return distance1 < distance2 ? -1 : 1;
        }
    }

    /**
     * 打开Wifi设置页面
     */
    public final void openWifiSettings() {
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS);
    }

    public final void openLocationSettings() {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Wi-Fi request code triggers a refresh here.
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            scheduleUiRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Layout first, then initView to bind views, then initData to use them; reversing the last
        // two would dereference null view fields.
        setContentView(R.layout.activity_wifi_location_map);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared locator and unregisters the provider listener so later callbacks do not
        // reach this destroyed activity.
        mapView.onDestroy();
        PunchLocationHelper.getInstance(this).stopLocating();
        LocationProviderMonitor.getInstance().removeListener(getLocalClassName());
        if (geoCoder != null) {
            // Nulled after destroy so a stray reverseGeocodeCenter call would create a fresh
            // instance instead of reusing a released one.
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView must be told about pause and resume to follow the activity lifecycle.
        mapView.onPause();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        mapView.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public void openUserCard(Context context, String puid) {
        // Guests get no profile page; the click is silently ignored.
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, puid);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is reported to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
