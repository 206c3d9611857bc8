/*
 * Shows the nearby Wi‑Fi networks that a server returns for the device's scan results, lets the
 * user tick some of them, and submits the ticked ones as JSON. onCreate builds the views, wires
 * the listeners and LiveData observers, and then requests fine location. The permission result
 * runs checkLocationAndScan, which either shows a tappable tip or calls scanWifi. The scan results
 * go to the view model, and the list comes back through onWifiListLoaded. wifiBeans backs the
 * adapter, selectedMacs mirrors the ticked rows, and the scanning and firstLoad flags gate
 * refreshes and auto-rescans.
 */
package com.elnoren.mobile.office;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.office.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.office.bean.WiFiMacBean;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.LocationProviderMonitor;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.viewmodel.AddAttendanceWiFiViewModel;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;

import app.common.CurrentFidHelper;

import app.content.GsonHolder;

import app.book.Md5Util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AddAttendanceWiFiActivity extends NetWorkDetectionActivity {

    public NBSTraceUnit _nbs_trace;
    public static final String TAG = AddAttendanceWiFiActivity.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult when the system location settings screen is
     * opened from the GPS tip.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 1;

    public AddAttendanceWiFiViewModel viewModel;

    public PermissionRequester rxPermissions;
    public SwipeRefreshLayout refreshLayout;
    public TextView messageView;
    public TextView nearbyButton;
    public TextView saveButton;
    public View loadingView;
    public LinearLayout noWifiLayout;
    public SwipeRecyclerView wifiRecyclerView;
    /**
     * Latest scan results sent with each list request; onScanResults replaces the contents only
     * when a non-empty list arrives, while scanWifi reassigns the field on Android 12+.
     */
    public List<ScanResult> scanResults = new ArrayList<>();
    public WiFiListAdapter wifiAdapter;

    /**
     * Same instance is handed to WiFiListAdapter, so it is only mutated in place and the adapter
     * is notified afterwards.
     */
    public final List<WiFiBean> wifiBeans = new ArrayList<>();
    /**
     * Ticked networks, with no two entries sharing a MAC address compared case-insensitively;
     * serialized to JSON when saving.
     */
    public final List<WiFiMacBean> selectedMacs = new ArrayList<>();

    /**
     * True while a pull-to-refresh is in progress; it blocks overlapping refreshes and is cleared
     * by updateWifiListView or showLocationTips.
     */
    public boolean scanning = false;
    /**
     * Stays true until the first list load finishes, so autoScanIfNeeded never rescans before
     * that.
     */
    public boolean firstLoad = true;

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final LocationProviderMonitor.ProviderListener stateChangeListener = granted -> AddAttendanceWiFiActivity.this.onWifiStateChanged(granted);

    /**
     * Sets scanning before the check, so scanWifi shows only the pull-to-refresh spinner and not
     * the loading overlay on this path.
     */
    private void startRefresh() {
        if (scanning) {
            return;
        }

        refreshLayout.setRefreshing(true);
        scanning = true;

        checkLocationAndScan();
    }

    /**
     * Submits only when at least one network is ticked and the JSON is non-empty; otherwise the
     * tap does nothing.
     */
    private void onSaveClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (!CollectionUtils.isEmpty(selectedMacs)) {
            String wifiList = getSelectedWifiJson();
            if (!StringUtils3.isEmpty(wifiList)) {

                submitWifiList(wifiList);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Flips the row's select flag and keeps selectedMacs in step with it, then redraws the whole
     * list.
     */
    private void toggleWifiSelection(int position) {
        WiFiBean wifiBean = wifiBeans.get(position);
        if (!wifiBean.getSelect()) {
            WiFiMacBean wiFiMacBean = new WiFiMacBean();
            wiFiMacBean.setMac(wifiBean.getWifiMacAddress());
            wiFiMacBean.setWifi(wifiBean.getWifiName());

            addSelectedMac(wiFiMacBean);

            wifiBeans.get(position).setSelect(true);
        } else {
            removeSelectedMac(wifiBean);
            wifiBeans.get(position).setSelect(false);
        }
        wifiAdapter.notifyDataSetChanged();
    }

    private void onBackClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The enabled flag is ignored; any provider change leads to the GPS re-check.
     */
    private void onWifiStateChanged(boolean enabled) {
        checkGpsOnUiThread();
    }

    /**
     * A null resource, or one that is neither success nor error, is ignored; on error the list is
     * kept and only the refresh state is reset.
     */
    private void onWifiListLoaded(Resource2<WiFiListBeanResponse> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isSuccess()) {
            applyWifiList(resource);
        } else if (NullCheckUtils.isNotNull(resource) && resource.isError()) {
            updateWifiListView();
        }
    }

    /**
     * On error the selection is kept, so the user can tap save again.
     */
    private void onWifiSaveResult(Resource2<WiFiBaseResponse> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isSuccess()) {
            applySaveResult(resource);
        } else if (NullCheckUtils.isNotNull(resource) && resource.isError()) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when GPS is reported off, re-running the location check so the matching tip
     * appears; when GPS is on, nothing happens here.
     */
    private void checkGpsAndRefresh() {
        boolean gpsEnabled = ImageLoader2.isGpsEnabled(this);
        if (!gpsEnabled) {
            checkLocationAndScan();
        }
    }

    /**
     * Runs for granted and denied results alike; a denial ends in the permission tip inside
     * checkLocationAndScan.
     */
    private void onPermissionResult(PermissionResult permission) throws Exception {
        checkLocationAndScan();
    }

    @Override
    public void onConnectivityChanged() {
        super.onConnectivityChanged();
        postAutoScan();
    }

    /**
     * Linear scan for an existing MAC, e.g. "AA:BB" and "aa:bb" count as the same network, so the
     * second is not added.
     */
    public final void addSelectedMac(WiFiMacBean wiFiMacBean) {
        boolean exist = false;
        for (WiFiMacBean bean : selectedMacs) {
            if (bean.getWifiMacAddressString().equalsIgnoreCase(wiFiMacBean.getWifiMacAddressString())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            selectedMacs.add(wiFiMacBean);
        }
    }

    @Override
    public void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        setWifiListVisible(false);
    }

    /**
     * Removes only the first entry whose MAC matches case-insensitively.
     */
    public final void removeSelectedMac(WiFiBean wiFiBean) {
        if (CollectionUtils.isEmpty(selectedMacs)) {
            return;
        }
        for (int i = 0; i < selectedMacs.size(); i++) {
            if (wiFiBean.getWifiMacAddressString().equalsIgnoreCase(selectedMacs.get(i).getWifiMacAddressString())) {
                selectedMacs.remove(i);
                break;
            }
        }
    }

    /**
     * An empty scan keeps the previous results, but the server is still asked for the list using
     * whatever results are held.
     */
    @Override
    public void onScanResults(boolean updateWhenRefresh) {
        super.onScanResults(updateWhenRefresh);
        List<ScanResult> scanResults = PunchUtils.getScanResults(getApplicationContext());
        if (!CollectionUtils.isEmpty(scanResults)) {
            this.scanResults.clear();
            this.scanResults.addAll(scanResults);
        }
        requestWifiListFromServer();
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        setWifiListVisible(true);
    }

    /**
     * Local broadcast, delivered only to receivers inside this app process.
     */
    public final void sendStateChangeBroadcast() {
        Intent intent = new Intent("com.elnoren.office.statechange");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Chooses between the list and the no-Wi‑Fi layout from the current Wi‑Fi state; called once
     * at the end of initView.
     */
    public final void updateEmptyState() {
        boolean isWifiEnabled = PunchUtils.isWifiEnabled(this);
        if (isWifiEnabled) {
            noWifiLayout.setVisibility(View.GONE);
            wifiRecyclerView.setVisibility(View.VISIBLE);
            nearbyButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            noWifiLayout.setVisibility(View.VISIBLE);
            wifiRecyclerView.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            nearbyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWifiDisabled() {
        super.onWifiDisabled();
        setWifiListVisible(false);
    }

    public final void setWifiListVisible(boolean visible) {
        if (visible) {
            showWifiList();
        } else {
            showNoWifiLayout();
        }
    }

    /**
     * Shows the loading overlay only when Wi‑Fi is on and no pull-to-refresh is running. Below API
     * 29 it tries to switch Wi‑Fi on first. On Android 12+ it reuses the cached results and asks
     * the server right away. On older versions it starts a scan, and the server request then comes
     * from onScanResults. Any exception is only logged.
     */
    public final void scanWifi() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            if (PunchUtils.isWifiEnabled(this) && !scanning) {
                loadingView.setVisibility(View.VISIBLE);
            }

            if (wifiManager != null) {
                if (!wifiManager.isWifiEnabled() && Build.VERSION.SDK_INT < 29) {
                    wifiManager.setWifiEnabled(true);
                }
                // Use the cached scan results instead of starting a new scan
                if (PunchUtils.isAndroid12Plus()) {
                    this.scanResults = wifiManager.getScanResults();
                    requestWifiListFromServer();
                } else {
                    wifiManager.startScan();
                }
            }
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    /**
     * Runtime location checks apply from API 23. Location services off shows the GPS tip, a
     * missing fine-location grant shows the permission tip, and otherwise it scans. This relies on
     * rxPermissions having been assigned by requestFineLocation.
     */
    public final void checkLocationAndScan() {
        messageView.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= 23) {
            if (!PunchUtils.isLocationEnabled(this)) {
                showLocationTips(true);
            } else if (!rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationTips(false);
            } else {
                scanWifi();
            }
        } else {
            scanWifi();
        }
    }

    /**
     * Must run before setupListeners, which uses viewModel, refreshLayout, saveButton and
     * wifiAdapter.
     */
    public final void initView() {
        viewModel = new ViewModelProvider(this).get(AddAttendanceWiFiViewModel.class);

        refreshLayout = findViewById(R.id.swipeRefresh);
        messageView = findViewById(R.id.messageTv);
        nearbyButton = findViewById(R.id.nearbyTv);
        saveButton = findViewById(R.id.saveTv);
        loadingView = findViewById(R.id.loading_view);
        noWifiLayout = findViewById(R.id.noWifiLayout);

        findViewById(R.id.btnLeft).setOnClickListener(this::onBackClick);
        TextView titleTv = findViewById(R.id.tvTitle);
        titleTv.setText(getResources().getString(R.string.add_attendance_wifi));

        wifiRecyclerView = findViewById(R.id.wifiRecyclerView);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        wifiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        wifiRecyclerView.setAutoLoadMore(false);

        wifiAdapter = new WiFiListAdapter(wifiBeans);
        wifiRecyclerView.setAdapter(wifiAdapter);

        updateEmptyState();
    }

    /**
     * The order matters: views first, then listeners and observers, then the permission request,
     * whose result starts the first scan.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setttings);

        initView();
        setupListeners();
        requestFineLocation();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Removes the provider listener under the same getLocalClassName key used when adding it, and
     * disposes the permission subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LocationProviderMonitor.getInstance().removeListener(getLocalClassName());

        disposables.dispose();
    }

    /**
     * Only delegates; the remaining lifecycle overrides wrap the super call with tracing begin and
     * end hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * A zero delay still defers the check to the handler's queue, so it runs after the current
     * callback returns.
     */
    public final void postAutoScan() {
        getWeakHandler().postDelayed(this::autoScanIfNeeded, 0L);
    }

    /**
     * Example: after the first load with an empty list and Wi‑Fi on, it shows the list and
     * rescans. With a non-empty list and Wi‑Fi on, it does nothing. With Wi‑Fi off, it shows the
     * no-Wi‑Fi layout whatever the list holds.
     */
    private void autoScanIfNeeded() {
        boolean shouldScan = !firstLoad && CollectionUtils.isEmpty(wifiBeans);
        if (shouldScan && PunchUtils.isWifiEnabled(this)) {
            setWifiListVisible(true);
            scanWifi();
        } else if (!PunchUtils.isWifiEnabled(this)) {
            setWifiListVisible(false);
        }
    }

    /**
     * End point of every list load, success or error: it redraws, clears the spinner, the scanning
     * flag and the loading overlay, and marks the first load done. An empty adapter hides the list
     * and shows the hint text.
     */
    public final void updateWifiListView() {
        if (wifiAdapter.getItemCount() > 0) {
            wifiRecyclerView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            messageView.setText(getString(R.string.try_get_near_wifi));
        } else {
            wifiRecyclerView.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.try_get_near_wifi));
        }

        wifiAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        scanning = false;
        loadingView.setVisibility(View.GONE);
        firstLoad = false;
    }

    /**
     * Registers the provider listener, starts network detection, then observes the view model
     * before wiring the UI callbacks.
     */
    public final void setupListeners() {
        LocationProviderMonitor.getInstance().addListener(getLocalClassName(), stateChangeListener).register(this);

        startNetworkDetection();

        observeViewModel();

        refreshLayout.setOnRefreshListener(this::startRefresh);
        saveButton.setOnClickListener(this::onSaveClick);
        wifiAdapter.setItemClickListener(this::toggleWifiSelection);
    }

    public final void observeViewModel() {
        viewModel.getWifiListLiveData().observe(this, this::onWifiListLoaded);
        viewModel.getAddWifiLiveData().observe(this, this::onWifiSaveResult);
    }

    /**
     * Posts to the main thread so the view work is safe whichever thread the provider callback
     * arrives on.
     */
    public final void checkGpsOnUiThread() {
        runOnUiThread(this::checkGpsAndRefresh);
    }

    /**
     * Also ends the refresh state so a later pull can start again. The text from the prefix length
     * to the end becomes a blue, non-underlined link; e.g. a 10-character prefix in a 25-character
     * message makes characters 10 to 24 tappable. The prefix string must be no longer than the
     * message, or setSpan throws.
     */
    public final void showLocationTips(boolean isGpsTips) {
        wifiRecyclerView.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.VISIBLE);
        scanning = false;
        refreshLayout.setRefreshing(false);

        String message = getString(isGpsTips ? R.string.open_gps_tips : R.string.phone_location_permission);
        SpannableString spannable = new SpannableString(message);

        if (isGpsTips) {
            String prefix = getString(R.string.open_gps_tips_prefix);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.elnoren_blue)), prefix.length(), message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    NBSActionInstrumentation.onClickEventEnter(textView);
                    // The GPS tip's link opens the system location settings.
                    AddAttendanceWiFiActivity.this.openLocationSettings();
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    textPaint.setUnderlineText(false);
                }
            }, prefix.length(), message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            messageView.setText(spannable);
        } else {
            String prefix = getString(R.string.phone_location_permission_prefix);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.elnoren_blue)), prefix.length(), message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    NBSActionInstrumentation.onClickEventEnter(textView);
                    // The permission tip's link asks for the permission again.
                    AddAttendanceWiFiActivity.this.requestFineLocation();
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    textPaint.setUnderlineText(false);
                }
            }, prefix.length(), message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            messageView.setText(spannable);
        }

        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Clears the selections along with the rows, since a new list replaces every bean that could
     * be ticked; a successful response is expected to carry non-null inner data.
     */
    public final void applyWifiList(Resource2<WiFiListBeanResponse> listBeanResult) {
        wifiBeans.clear();
        selectedMacs.clear();
        if (listBeanResult.isSuccess()) {
            WiFiListBeanResponse result = listBeanResult.data;
            if (result != null) {
                List<WiFiBean> list = result.getData().getWifiList();
                wifiBeans.addAll(list);
            }
        }
        updateWifiListView();
    }

    /**
     * A null or unsuccessful body shows a failure toast. On success it gathers the rows whose MAC
     * matches a selection, broadcasts a state change if the current Wi‑Fi is among them, and
     * removes those rows from the list. Example: rows A, B, C with A and C ticked leave only B.
     */
    public final void applySaveResult(Resource2<WiFiBaseResponse> baseResult) {
        WiFiBaseResponse result = baseResult.data;
        if (result == null || !result.isSuccess()) {
            CxToast.makeText(AddAttendanceWiFiActivity.this, getString(R.string.wifi_add_failed)).show();
            loadingView.setVisibility(View.GONE);
            return;
        }
        if (!CollectionUtils.isEmpty(selectedMacs)) {
            List<WiFiBean> beans = new ArrayList();
            for (int i = 0; i < wifiBeans.size(); i++) {
                for (int j = 0; j < selectedMacs.size(); j++) {
                    if (wifiBeans.get(i).getWifiMacAddressString().equalsIgnoreCase(selectedMacs.get(j).getWifiMacAddressString())) {
                        beans.add(wifiBeans.get(i));
                    }
                }
            }

            if (PunchUtils.isCurrentWifiInList(this, beans)) {
                sendStateChangeBroadcast();
            }

            if (!CollectionUtils.isEmpty(beans)) {
                wifiBeans.removeAll(beans);
            }

            selectedMacs.clear();
        }

        wifiAdapter.notifyDataSetChanged();
        CxToast.makeText(AddAttendanceWiFiActivity.this, getString(R.string.schedule_add_success)).show();

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Creates a new requester on each call; its subscription is kept in disposables so onDestroy
     * can dispose it.
     */
    public final void requestFineLocation() {
        rxPermissions = new PermissionRequester(this);
        Disposable disposable = rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(this::onPermissionResult);
        disposables.add(disposable);
    }

    /**
     * Returns an empty string when nothing is ticked, which onSaveClick treats as nothing to send.
     */
    public final String getSelectedWifiJson() {
        if (CollectionUtils.isEmpty(selectedMacs)) {
            return "";
        }
        return GsonHolder.gson().toJson(selectedMacs);
    }

    public final void requestWifiListFromServer() {
        // The same hour-keyed datetime is sent as a parameter and signed, so both come from this
        // single call.
        String datetime = DateTimeUtils.formatHourKey(System.currentTimeMillis());
        // Signature: MD5 of the request parameters followed by the sign key
        String sign = "[datetime=" + datetime + "][deptId=" + CurrentFidHelper.getCurrentWfwfid() + "][sign=officeApp]" + PunchUtils.getSignTag();
        viewModel.loadWifiList(datetime, Md5Util.md5Hex(sign), scanResults);
    }

    public final void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    public final void showNoWifiLayout() {
        noWifiLayout.setVisibility(View.VISIBLE);
        nearbyButton.setVisibility(View.GONE);
        wifiRecyclerView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }

    public final void showWifiList() {
        noWifiLayout.setVisibility(View.GONE);
        nearbyButton.setVisibility(View.VISIBLE);
        wifiRecyclerView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading overlay until onWifiSaveResult or applySaveResult hides it. The signature
     * covers the user id and the exact JSON string that is sent, and any exception while building
     * the request is only logged.
     */
    public final void submitWifiList(String wifiJson) {
        try {
            loadingView.setVisibility(View.VISIBLE);
            String datetime = DateTimeUtils.formatHourKey(System.currentTimeMillis());
            String sign = "[datetime=" + datetime + "][deptId=" + CurrentFidHelper.getCurrentWfwfid() + "][sign=officeApp][uid=" + AccountManager.getInstance().getAccount().getPuid() + "][wifiJson=" + wifiJson + "]" + PunchUtils.getSignTag();
            viewModel.addWifi(datetime, wifiJson, Md5Util.md5Hex(sign));
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    /**
     * Hands each touch to gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
