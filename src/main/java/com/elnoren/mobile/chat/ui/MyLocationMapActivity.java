/*
 * Lets the user pick a place on a map and returns it as a single location attachment to the
 * calling activity. Startup runs initView, then readIntentExtras, which wires the search listeners
 * and map setup before reading the intent extras. The map centers on the first location callback
 * and reverse geocodes its center target into a distance-sorted list of nearby places. Search mode
 * swaps that list for keyword suggestions or history, and each adapter keeps its own selection.
 * Confirming snapshots the map, builds the attachment, optionally uploads the image for its icon
 * URL, and finishes with RESULT_OK.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.chat.widget.LocationMapView;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.study.util.LocationUtils2;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.gartetor.util.ImageLoader2;
import com.google.android.material.snackbar.Snackbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;
import app.json.JsonUtils;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/*
百度地图用户地址选择
 */
@NBSInstrumented
public class MyLocationMapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, KeywordProvider {
    /**
     * Request code for the app details settings page opened from the permission dialog;
     * onActivityResult takes no action for it, and the next onResume requests permission again.
     */
    public static final int REQUEST_APP_SETTINGS = 0x4091;
    /**
     * Request code for the settings page opened from the location snackbar; on return,
     * onActivityResult asks for location permission again.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 0x4092;

    /**
     * Set from each location callback and used by suggestSearch to scope suggestions; while it is
     * null or empty, suggestions are requested nationwide.
     */
    public String city;

    // 是否已经移动中心点到当前位置
    public boolean mapCentered = false;
    /**
     * Backs poiAdapter and is mutated in place, never reassigned, so the adapter always sees the
     * same instance; each reverse geocode result clears and refills it.
     */
    public List<PoiInfo> nearbyPois = new ArrayList<>();
    /**
     * Backs searchAdapter and holds either the history entries or the latest suggestion results,
     * never both.
     */
    public List<PoiInfo> searchResults = new ArrayList<>();
    /**
     * Read from the intent and consumed by the first onResume: true skips one permission request
     * and is then reset, so later resumes go through requestLocationPermission.
     */
    public boolean hasPermission;

    public TitleBarView titleBar;
    // 百度地图
    public MapView mapView;
    public BaiduMap baiduMap;

    // 中心小人控件
    public LocationMapView locationMapView;

    // 附近地址
    public ListView addressList;

    // 请求加载中提示
    public TextView loadingText;
    // 重新定位功能
    public ImageView locateButton;
    /**
     * Adapter for the nearby list; its selected item is what takeSnapshot sends when not in search
     * mode.
     */
    public PoiListAdapter poiAdapter;

    // 搜索相关
    public static class DistanceComparator implements Comparator<PoiInfo> {

        /**
         * Reference point the distances are measured from; callers pass the map's current center
         * target.
         */
        public LatLng center;

        public DistanceComparator(LatLng center) {
            this.center = center;
        }

        @Override
        public int compare(PoiInfo o1, PoiInfo o2) {
            double d1 = DistanceUtil.getDistance(o1.location, center);
            double d2 = DistanceUtil.getDistance(o2.location, center);
            if (d1 == d2) {
                return 0;
            } else {
                return d1 < d2 ? -1 : 1;
            }
        }
    }

    /**
     * True while the search panel is shown; takeSnapshot uses it to decide whether the search
     * adapter's or the nearby adapter's selection is sent.
     */
    public boolean searchMode;

    public ImageView clearIcon;
    public EditText keywordEdit;
    public Button rightButton;
    public SearchBar searchBar;
    public View addressLayout;
    public View searchAddressLayout;
    public ListView searchAddressList;
    public PoiSelectAdapter searchAdapter;
    public TextView historyTag;
    public GeoCoder geoCoder;
    public SuggestionSearch suggestionSearch;

    /**
     * Holds the keyword of the last suggestion response that was applied and is cleared by
     * resetSearch; getKeyword returns it, or an empty string when it is null.
     */
    public String locatedCity;
    // 是否显示位置服务不可用的snackbar，用于只显示一次
    public boolean tipsShown = true;
    /**
     * Loading overlay. While it is visible, onClick ignores every click, so it also blocks input
     * during a suggestion request or during snapshot and upload.
     */
    public View loadingView;
    /**
     * Only the value 1 makes refreshHistoryList show historyList; any other value leaves the
     * search list empty until suggestions arrive.
     */
    public int showHistory;
    /**
     * Falls back to an empty list when the intent carries none, so refreshHistoryList can add it
     * without a null check.
     */
    public List<PoiInfo> historyList;
    /**
     * Guards requestLocationPermission against opening a second request while the settings dialog
     * is up; it is cleared on grant or when the dialog is dismissed.
     */
    public boolean requestingPermission;
    // 是否正在搜索中
    public boolean searching = false;

    /**
     * Compared with SOURCE_NO_UPLOAD in takeSnapshot to decide whether the map image is uploaded
     * before finishing.
     */
    public int source;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_location_map);

        initView();
        readIntentExtras();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only looks views up. historyTag starts hidden and is shown only by refreshHistoryList when
     * history is enabled.
     */
    public final void initView() {
        titleBar = (TitleBarView) AndroidUtil.findActivityView(this, R.id.viewTitleBar);
        mapView = (MapView) AndroidUtil.findActivityView(this, R.id.bmapView);
        locationMapView = (LocationMapView) AndroidUtil.findActivityView(this, R.id.locationView);
        addressList = (ListView) AndroidUtil.findActivityView(this, R.id.lvAddress);
        searchAddressList = (ListView) AndroidUtil.findActivityView(this, R.id.lvSearchAddress);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        rightButton = (Button) findViewById(R.id.btn_right);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        addressLayout = findViewById(R.id.ll_address);
        searchAddressLayout = findViewById(R.id.ll_search_address);
        loadingText = (TextView) AndroidUtil.findActivityView(this, R.id.tvLoading);
        locateButton = (ImageView) AndroidUtil.findActivityView(this, R.id.ivStartLocated);
        loadingView = AndroidUtil.findActivityView(this, R.id.viewLoading);
        historyTag = (TextView) findViewById(R.id.tv_history_tag);
        historyTag.setVisibility(View.GONE);
    }

    /**
     * Attaches the nearby adapter, prepares the map, restores the last saved position and binds
     * location updates. The click listeners are set last.
     */
    public final void initData() {
        poiAdapter = new PoiListAdapter(nearbyPois);
        addressList.setAdapter(poiAdapter);
        // 初始化百度地图
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        // A saved position is stored as LatLng JSON. When present, the map opens on it at zoom 18
        // before any fresh location fix arrives; an empty value skips this step.
        String locationStr = SharedPrefsUtils.getString6(this, "sp_my_location_data", "");
        if (!TextUtils.isEmpty(locationStr)) {
            LatLng lastLoation = GsonHolder.gson().fromJson(locationStr, LatLng.class);
            if (lastLoation != null) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(lastLoation, 18);
                baiduMap.setMapStatus(mapStatusUpdate);
            }
        }

        // The listener is bound to this activity's lifecycle. Because shouldStop returns false,
        // every update keeps arriving while monitoring runs.
        LocationUtils.getInstance(this.getApplicationContext()).bindToLifecycle(this, new LocationUtils.LocationListener2() {
            @Override
            public boolean shouldStop() {
                return false;
            }

            @Override
            public void onLocationReceived(BDLocation bdLocation) {
                Log.d("location:", JsonUtils.toJson(bdLocation));
                // In this callback, only a server-error location type has any effect, which is to
                // show the one-time settings snackbar.
                if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                    showLocationSnackbar();
                }
            }

            @Override
            public void onLocationFailed(BDLocation bdLocation) {
                // Callbacks can arrive after the activity is gone; returning early avoids touching
                // views and the map of a destroyed activity.
                if (ImageLoader2.isActivityDestroyed(MyLocationMapActivity.this)) return;
                // In this callback a criteria exception shows the snackbar. Any other type is used
                // as a position: it updates city and the location dot on every call, and it
                // centers the map only the first time.
                if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                    showLocationSnackbar();
                } else {
                    LatLng center = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    city = bdLocation.getCity();
                    // 设置定位数据
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(bdLocation.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(0)
                            .latitude(bdLocation.getLatitude())
                            .longitude(bdLocation.getLongitude())
                            .build();
                    // Direction is fixed at 0, so the location dot shows position and accuracy
                    // radius but no heading.
                    baiduMap.setMyLocationData(locData);

                    // mapCentered makes centering happen once, so later updates do not pull the
                    // map away after the user pans or picks a place. It also turns the confirm
                    // button from the initial grey to blue.
                    if (!mapCentered) {
                        titleBar.rightButton.setTextColor(0xff0099ff);
                        // 显示当前位置
                        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(center, 18);
                        baiduMap.setMapStatus(mapStatusUpdate);
                        // Fills the nearby list for the map's center target. This is one of only
                        // two places in this class that query nearby places; the other is the
                        // locate button.
                        reverseGeocode();
                        // Every callback of this status listener is empty, so panning the map does
                        // not re-query nearby places.
                        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                            @Override
                            public void onMapStatusChangeStart(MapStatus mapStatus) {

                            }

                            @Override
                            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

                            }

                            @Override
                            public void onMapStatusChange(MapStatus mapStatus) {

                            }

                            @Override
                            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                            }
                        });
                        // The center pin is shown only after the first centering, so it appears
                        // over a meaningful position.
                        locationMapView.setVisibility(View.VISIBLE);
                        mapCentered = true;
                    }
                }
            }
        });

        locateButton.setOnClickListener(this);
        addressList.setOnItemClickListener(this);
    }

    /**
     * setupListeners and initData run before the extras are read, so hasPermission and the history
     * extras are set only after the location listener is bound. Both are read later, in onResume
     * and refreshHistoryList. The confirm button starts grey and turns blue on the first
     * centering.
     */
    public final void readIntentExtras() {
        setupListeners();
        initData();
        Intent intent = getIntent();
        hasPermission = intent.getBooleanExtra("hasPermission", false);
        showHistory = intent.getIntExtra("showHistory", 0);
        historyList = intent.getParcelableArrayListExtra("historyList");
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        source = intent.getIntExtra(CommonConstants.EXTRA_SOURCE, 0);
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.attach_location);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(R.string.ok);
        titleBar.rightButton.setOnClickListener(this);
        titleBar.rightButton.setTextColor(0xff999999);
    }

    /**
     * Creates the search adapter over searchResults and wires the search bar, clear icon, cancel
     * button, keyword field and result list.
     */
    public final void setupListeners() {
        searchAdapter = new PoiSelectAdapter(searchResults);
        searchAddressList.setAdapter(searchAdapter);
        searchBar.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        keywordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down starts a search and consumes the event even when the text is
                // empty. Key-up and other keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String query = keywordEdit.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        suggestSearch(query);
                    }
                    return true;
                }
                return false;
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is used as typed, so any non-empty edit, whitespace included, sends a
                // new suggestion request.
                String trimStr = s.toString();
                if (!TextUtils.isEmpty(trimStr)) {
                    // searching lets a suggestion response that arrives after the field was
                    // cleared be dropped, instead of overwriting the history list.
                    searching = true;
                    suggestSearch(trimStr);
                    historyTag.setVisibility(View.GONE);
                } else {
                    // Emptying the field, by typing, the clear icon or resetSearch, switches the
                    // list back to history.
                    searching = false;
                    refreshHistoryList();
                }
            }
        });
        searchAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                PoiInfo poi = (PoiInfo) parent.getItemAtPosition(position);
                // Compares by reference, so tapping the already selected entry neither moves the
                // map nor redraws the list.
                if (poi != null && poi != searchAdapter.getSelectedItem()) {
                    searchAdapter.setSelectedItem(poi);
                    moveMapTo(poi.location);
                    searchAdapter.notifyDataSetChanged();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Replaces the search results with the history entries when showHistory is 1, otherwise with
     * nothing, and toggles the history label to match.
     */
    public final void refreshHistoryList() {
        searchResults.clear();
        if (showHistory == 1) {
            searchResults.addAll(historyList);
            historyTag.setVisibility(View.VISIBLE);
        } else {
            historyTag.setVisibility(View.GONE);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves search mode and restores the nearby list. Clearing the text fires the watcher, which
     * sets searching to false and may load history, so the results are cleared again after it to
     * leave the search list empty.
     */
    public final void resetSearch() {
        searchMode = false;
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        keywordEdit.getText().clear();
        locatedCity = null;
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        searchAddressLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the current zoom level and only moves the center to target.
     */
    public void moveMapTo(LatLng target) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(target, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Returns the bitmap it is given unchanged; the snapshot goes through it before upload.
     */
    public final Bitmap passThroughBitmap(Bitmap file) {
        return file;
    }

    /**
     * Creates the geocoder and its listener on the first call only and reuses them afterwards.
     * Each call shows the loading text and queries the current map center.
     */
    public void reverseGeocode() {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                    if (result != null) {
                        SearchResult.ERRORNO errorno = result.error;
                        if (errorno == SearchResult.ERRORNO.NO_ERROR) {
                        }
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // A non-null result with an error still shows the failure toast and then uses
                    // whatever place list it carries; the list is cleared first, so a failed query
                    // leaves it empty.
                    if (ImageLoader2.isActivityDestroyed(MyLocationMapActivity.this)) return;
                    loadingText.setVisibility(View.GONE);
                    nearbyPois.clear();
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        CxToast.makeText(MyLocationMapActivity.this, "地址查询失败！").show();
                    }
                    List<PoiInfo> poiList = result != null ? result.getPoiList() : null;
                    if (poiList != null) {
                        // Sorts against the map center at the moment the response arrives. For
                        // example, places 300 m, 50 m and 120 m away become 50, 120, 300, and the
                        // 50 m entry is preselected below.
                        Collections.sort(poiList, new DistanceComparator(baiduMap.getMapStatus().target));
                        nearbyPois.addAll(poiList);
                    }
                    if (!nearbyPois.isEmpty()) {
                        poiAdapter.setSelectedItem(nearbyPois.get(0));
                    }
                    poiAdapter.notifyDataSetChanged();
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(listener);
        }
        loadingText.setVisibility(View.VISIBLE);
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption()
                .location(baiduMap.getMapStatus().target)
                .newVersion(1);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * The SuggestionSearch is created once, but a new listener capturing this call's key is set on
     * every call. The loading overlay stays up until a response arrives.
     */
    public final void suggestSearch(final String key) {
        if (suggestionSearch == null) {
            suggestionSearch = SuggestionSearch.newInstance();
        }
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // The overlay is hidden before the searching check, so a dropped response still
                // ends the loading state.
                if (ImageLoader2.isActivityDestroyed(MyLocationMapActivity.this)) return;
                loadingView.setVisibility(View.GONE);
                if (!searching)
                    return;
                if (suggestionResult == null || suggestionResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    CxToast.makeText(MyLocationMapActivity.this, "地址查询失败！").show();
                    return;
                }
                searchResults.clear();
                List<SuggestionResult.SuggestionInfo> list = suggestionResult.getAllSuggestions();
                List<PoiInfo> newPois = new ArrayList<>();
                // Each suggestion becomes a PoiInfo. Its key becomes the name, its address is
                // copied, and pt becomes the location, so the same distance sort and adapter can
                // be used for search results.
                if (list != null && !list.isEmpty()) {
                    for (SuggestionResult.SuggestionInfo info : list) {
                        PoiInfo poiInfo = new PoiInfo();
                        poiInfo.setName(info.key);
                        poiInfo.setAddress(info.address);
                        poiInfo.setLocation(info.pt);
                        newPois.add(poiInfo);
                    }
                }
                if (!newPois.isEmpty()) {
                    Collections.sort(newPois, new DistanceComparator(baiduMap.getMapStatus().target));
                    searchResults.addAll(newPois);
                }
                // Set only on a successful response, including one with no suggestions.
                locatedCity = key;
                searchAdapter.notifyDataSetChanged();
            }
        };
        suggestionSearch.setOnGetSuggestionResultListener(listener);
        loadingView.setVisibility(View.VISIBLE);
        SuggestionSearchOption option = new SuggestionSearchOption()
                .city(!TextUtils.isEmpty(city) ? city : "全国")
                .keyword(key);
        suggestionSearch.requestSuggestion(option);
    }

    /**
     * Uses the selection of whichever list is showing and does nothing when there is none. The
     * location dot layer is turned off during the snapshot and turned back on in the callback.
     */
    public void takeSnapshot() {
        final PoiInfo selectedPoi;
        if (searchMode) {
            selectedPoi = searchAdapter.getSelectedItem();
        } else {
            selectedPoi = poiAdapter.getSelectedItem();
        }
        if (selectedPoi == null) return;
        loadingView.setVisibility(View.VISIBLE);
        baiduMap.setMyLocationEnabled(false);
        baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(final Bitmap snapshot) {
                if (ImageLoader2.isActivityDestroyed(MyLocationMapActivity.this)) return;
                baiduMap.setMyLocationEnabled(true);
                // Building the attachment and starting the upload run on a new thread. The overlay
                // stays visible until the activity finishes or the upload reports failure.
                new Thread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        final Bitmap conpressed = passThroughBitmap(snapshot);
                        Attachment att = buildAttachment(selectedPoi);
                        // Without upload the URL list is empty, so finishWithResult sets no icon
                        // URL.
                        if (source == CommonConstants.SOURCE_NO_UPLOAD) {
                            finishWithResult(new ArrayList<>(), att);
                        } else {
                            sendImage(conpressed, att);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }).start();
            }
        });
    }

    /**
     * Every call produces a new random id, so confirming twice gives two distinct attachments. The
     * coordinates, name and address come from the chosen place, and the attachment type is 33.
     */
    public final Attachment buildAttachment(PoiInfo poi) {
        AttMapLocation l = new AttMapLocation();
        l.setId(UUID.randomUUID().toString());
        l.setLatitude(poi.location.latitude);
        l.setLongitude(poi.location.longitude);
        l.setName(poi.name);
        l.setAddress(poi.address);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(33);
        attachment.setAtt_map_location(l);
        return attachment;
    }

    /**
     * A success callback with a null or empty URL list is handled like a failure: a toast is shown
     * and the overlay is hidden so the user can try again.
     */
    public final void sendImage(final Bitmap file, final Attachment attachment) {
        ImageUploadUtil.uploadBitmap(this, file, new ImageUploadUtil.ListResultListener() {
            @Override
            public void onSuccess(List<String> urlList) {
                if (ImageLoader2.isActivityDestroyed(MyLocationMapActivity.this)) return;
                if (urlList == null || urlList.isEmpty()) {
                    CxToast.makeText(MyLocationMapActivity.this, "发送失败！请稍后重试！").show();
                    loadingView.setVisibility(View.GONE);
                } else {
                    finishWithResult(urlList, attachment);
                }
            }

            @Override
            public void onFailure(String message) {
                if (ImageLoader2.isActivityDestroyed(MyLocationMapActivity.this)) return;
                CxToast.makeText(MyLocationMapActivity.this, R.string.send_failure_please).show();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The first uploaded URL becomes the location's icon URL only when urls passes the non-empty
     * check. The result always holds exactly one attachment under "attachmentList".
     */
    public final void finishWithResult(List<String> urls, Attachment attachment) {
        Intent intent = new Intent();
        if (CommonUtils2.allCollectionsNotEmpty(urls)) {
            attachment.getAtt_map_location().setIconUrl(urls.get(0));
        }
        ArrayList<Attachment> atts = new ArrayList<>();
        atts.add(attachment);
        intent.putParcelableArrayListExtra("attachmentList", atts);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches by view identity. Every click is swallowed while the loading overlay is visible,
     * but the instrumentation exit call still runs.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (loadingView.getVisibility() == View.VISIBLE) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        } else if (v == locateButton) {
            // Uses the last location LocationUtils holds. Nothing happens if there is none;
            // otherwise the map moves there, search mode is left, and nearby places are
            // re-queried.
            BDLocation location = LocationUtils.getInstance(this.getApplicationContext()).getLocation();
            if (location != null) {
                moveMapTo(new LatLng(location.getLatitude(), location.getLongitude()));
                resetSearch();
                reverseGeocode();
            }
        } else if (titleBar.rightButton == v) {
            takeSnapshot();
        } else if (v == searchBar) {
            searchMode = true;
            addressLayout.setVisibility(View.GONE);
            searchAddressLayout.setVisibility(View.VISIBLE);
            KeyboardUtils.showSoftInput2(keywordEdit);
            refreshHistoryList();
        } else if (v == clearIcon) {
            keywordEdit.getText().clear();
        } else if (v == rightButton) {
            resetSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Never returns null: it returns an empty string until a suggestion response has been applied.
     */
    @Override
    public String getKeyword() {
        if (locatedCity == null) {
            return "";
        } else {
            return locatedCity;
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        mapView.onResume();

        if (hasPermission) {
            LocationUtils.getInstance(getApplicationContext()).startMonitoring();
            hasPermission = false;
        } else {
            requestLocationPermission();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        LocationUtils.getInstance(getApplicationContext()).stopMonitoring();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
    }

    /**
     * An empty or null list counts as granted. Otherwise it returns false at the first denied
     * permission, so ["coarse", "fine"] with fine denied gives false.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) return true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any permission wants a rationale; an empty or null list gives false.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        if (permissions == null || permissions.length == 0) return false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early while the settings dialog is up. Coarse and fine location are asked for
     * together, and the single combined result goes to handlePermissionResult.
     */
    public final void requestLocationPermission() {
        if (requestingPermission) return;
        PermissionRequester permissionRequester = new PermissionRequester(this);
        permissionRequester.requestCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(permissionResult -> {
                    handlePermissionResult(permissionResult);
                });
    }

    private void handlePermissionResult(PermissionResult permissionResult) throws Exception {
        // Once permission is granted, GPS is preferred. Network-only location still starts
        // monitoring, with a hint to enable high accuracy. With neither, a dialog that cannot be
        // dismissed offers the location settings.
        if (permissionResult.granted) {
            requestingPermission = false;
            if (LocationUtils2.isGpsEnabled(this)) {
                LocationUtils.getInstance(this.getApplicationContext()).startMonitoring();
            } else if (LocationUtils2.isNetworkEnabled(this)) {
                CxToast.makeText(this, "建议开启高精度位置信息服务").show();
                LocationUtils.getInstance(this.getApplicationContext()).startMonitoring();
            } else {
                CustomerDialog mDialog = new CustomerDialog(this);
                mDialog.addMessage("请开启位置信息服务，开启后如果依然无法定位，请检查位置信息服务为高精度模式后重试");
                mDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 10500 is handled in onActivityResult, which checks the
                        // providers again after the user returns.
                        LocationUtils2.openLocationSettings(MyLocationMapActivity.this, 10500);
                    }
                });
                mDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling still works when network location is on, and otherwise
                        // finishes the activity, because no location source is available.
                        if (LocationUtils2.isNetworkEnabled(MyLocationMapActivity.this)) {
                            CxToast.makeText(MyLocationMapActivity.this, "未开启高精度位置信息服务").show();
                            LocationUtils.getInstance(MyLocationMapActivity.this.getApplicationContext()).startMonitoring();
                        } else {
                            CxToast.makeText(MyLocationMapActivity.this, "开启位置信息服务失败").show();
                            finish();
                        }
                    }
                });
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } else if (permissionResult.shouldShowRationale) {
            showPermissionDialog();
        } else {
            showPermissionDialog();
        }
    }

    public final void showPermissionDialog() {
        // The flag stays set while the dialog is shown. Dismissing it, including by going to
        // settings, clears the flag, so the onResume after returning asks again.
        requestingPermission = true;
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(R.string.request_permission);
        dialog.addMessage(R.string.request_permission_location);
        dialog.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettingsPage();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestingPermission = false;
            }
        });
        dialog.show();
    }

    /**
     * Opens this app's details page in system settings. Any exception from starting it is printed
     * and otherwise ignored.
     */
    public final void openSettingsPage() {
        try {
            //跳转到概述界面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_APP_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showLocationSnackbar() {
        // tipsShown starts true and is cleared on the first display, so the indefinite snackbar
        // appears at most once per activity instance.
        if (!tipsShown) return;
        tipsShown = false;
        Snackbar s = Snackbar.make(getWindow().getDecorView(), R.string.location_tips, Snackbar.LENGTH_INDEFINITE);
        s.setAction(R.string.camera_no_pression_open_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                try {
                    //跳转到概述界面
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", ContextHelper.getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        s.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10500:
                // 从系统设置返回
                if (LocationUtils2.isGpsEnabled(this)) {
                    LocationUtils.getInstance(this.getApplicationContext()).startMonitoring();
                } else if (LocationUtils2.isNetworkEnabled(this)) {
                    CxToast.makeText(this, "未开启高精度位置信息服务").show();
                    LocationUtils.getInstance(this.getApplicationContext()).startMonitoring();
                } else {
                    CxToast.makeText(this, "开启位置信息服务失败").show();
                    finish();
                }
                break;
            case REQUEST_APP_SETTINGS: // 打开应用设置返回
                break;
            case 10501:
                if (LocationUtils2.hasLocationPermission(this)) {
                    LocationUtils.getInstance(this.getApplicationContext()).startMonitoring();
                } else {
                    CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
                    finish();
                }
                break;
            case REQUEST_LOCATION_SETTINGS:
                // After the settings page opened from the snackbar, permission is requested again,
                // which restarts monitoring when it is granted.
                requestLocationPermission();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        PoiInfo poi = (PoiInfo) parent.getItemAtPosition(position);
        if (poi != null && poi != poiAdapter.getSelectedItem()) {
            poiAdapter.setSelectedItem(poi);
            moveMapTo(poi.location);
            poiAdapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
    /* 当前activity中触摸事件的方法 */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
