/*
 * Lists screen devices the user can cast to and starts a connection to the chosen one. onCreate
 * sets things up in order: it reads the IP extra, builds the toolbar, a header with a typed-IP
 * field and a scan button, and a list backed by screenList, then starts ScreenService, registers a
 * broadcast receiver and EventBus, and checks the network and location permission. Broadcasts
 * carry screen JSON that is merged into screenList, and EventBus push-state events change which
 * entry is checked. The connect button takes the checked entry, or else the typed IP, validates
 * it, and then either offers to interrupt a running cast or opens SelectScreenModeActivity.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.intelligentclassroomfeitu.util.GpsUtils;
import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;
import com.elnoren.mobile.intelligentclassroomfeitu.util.WifiUtils;

import permission.PermissionRequester;
import permission.PermissionResult;

import app.json.JsonUtils;
import app.permission.BroadcastPermissions;
import app.push4.PushingFlag;
import app.push4.PushingToggle;
import app.util4.CommonUtils2;

import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.android.scan.ScannerActivityResultContract;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;
import com.elnoren.mobile.intelligentclassroom.bean.ScreenInfo;
import com.elnoren.mobile.intelligentclassroom.service.ScreenService;
import com.elnoren.mobile.intelligentclassroom.viewmodel.IcViewModel;
import com.elnoren.mobile.main.QrCodeScanHandler;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class GroupScreenActivity extends BaseActivity {

    /**
     * Request code for the location settings screen; onActivityResult matches it to run
     * requestLocationIfNeeded again.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 7;
    /**
     * Intent extra key for a list of screen IPs that checkScreenIpsAsync tests against the local
     * network.
     */
    public static final String SCREEN_IPS_EXTRA = "screen_ips";
    /**
     * Custom broadcast action whose intents carry a "screen_info" JSON extra, which the receiver
     * passes to updateScreenInfo.
     */
    public static final String ACTION_SCREEN_RECEIVER = "screen_receiver";

    public ArrayList<String> screenIps;
    public QrCodeScanHandler screenPresenter;
    public GroupScreenHeaderView headerView;
    /**
     * Passed by reference into GroupScreenAdapter, so every change here needs notifyDataSetChanged
     * to appear on screen. Entries built from push state go in at index 0 and broadcast entries
     * are appended at the end. ScreenInfo.equals decides whether an entry is already present.
     */
    public final List<ScreenInfo> screenList = new ArrayList<>();
    public GroupScreenAdapter screenAdapter;
    public ActivityResultLauncher<ScanOptions> scanLauncher;
    /**
     * Created once so that onDestroy can unregister the same instance that registerNetworkReceiver
     * registered.
     */
    public final ScreenBroadcastReceiver networkReceiver = new ScreenBroadcastReceiver();
    public CToolbar toolbar;
    /**
     * Set in onPause and cleared in onResume; while it is true, updateScreenInfo drops incoming
     * broadcasts.
     */
    public boolean isPaused;
    /**
     * The entry the user or a push event marked as chosen, or null; onConnectClick uses it only
     * while its isChecked is also true.
     */
    public ScreenInfo selectedScreen;
    public IcViewModel viewModel;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Must run after setContentView because it looks up views. It also creates headerView and
     * screenAdapter, which the receiver and EventBus handlers use later.
     */
    public final void initView() {

        screenPresenter = new QrCodeScanHandler(this);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.ic_screen);
        toolbar.setOnActionClickListener(this::onToolbarAction);
        toolbar.getRightAction().setActionIcon(R.drawable.student_show_help_ic);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        setupHeaderAndList();

        TextView actionTextView = findViewById(R.id.screen_action);
        actionTextView.setText(getResources().getString(R.string.ic_link_device));
        actionTextView.setOnClickListener(this::onConnectClick);
    }

    public final void readScreenIpsExtra() {
        screenIps = getIntent().getStringArrayListExtra(SCREEN_IPS_EXTRA);
    }

    public final void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public final void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The broadcast permission limits which senders reach this receiver, and the null scheduler
     * makes onReceive run on the main thread. Registering after initView matters because onReceive
     * touches headerView and screenAdapter.
     */
    public final void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SCREEN_RECEIVER);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter, BroadcastPermissions.getBroadcastPermission(this), null);
    }

    public final void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    /**
     * Runs the check on a one-off single thread; shutdown right after execute lets the queued task
     * finish and then the thread ends. No check runs and no dialog appears when the extra is
     * missing or empty.
     */
    public final void checkScreenIpsAsync() {
        if (screenIps != null && !screenIps.isEmpty()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(this::checkScreenIps);
            executor.shutdown();
        }
    }

    // Warns when none of the passed screen addresses is on the current network.
    private void checkScreenIps() {
        // Starts true and flips on the first address isLocalIp accepts. With two entries where
        // only the second is accepted, the loop stops there and no dialog is shown.
        boolean noneInLocalSubnet = true;
        for (String ip : screenIps) {
            if (IpAddressUtils.isLocalIp(ip)) {
                noneInLocalSubnet = false;
                break;
            }
        }
        if (noneInLocalSubnet) {
            // Dialogs must be shown on the main thread (a handler made here would belong to this
            // thread, which has no looper).
            runOnUiThread(this::showNetworkTipDialog);
        }
    }

    /**
     * Not cancelable, so the user has to pick: Cancel only closes it, and the positive button
     * opens the system Wi-Fi settings.
     */
    public final void showNetworkTipDialog() {
        CustomerDialog tipDialog = new CustomerDialog(this);
        tipDialog.setTitleText(R.string.common_dialog_title);
        tipDialog.addMessage(R.string.ic_network_tip);
        tipDialog.setCancelable(false);
        tipDialog.setNegativeButton(R.string.pcenter_contents_cancel, (dialog, which) -> dialog.dismiss());
        tipDialog.setPositiveButton(R.string.course_teacher_student_setting, this::openWifiSettings);
        tipDialog.show();
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Acts only on API 28 (P) and later; earlier versions are never asked for anything. With GPS
     * on it requests fine location; with GPS off it shows a dialog pointing to location settings.
     */
    public final void requestLocationIfNeeded() {
        if (isPieOrLater()) {
            if (GpsUtils.isGpsEnabled(this)) {
                requestLocationPermission();
            } else {
                showLocationTipDialog();
            }
        }
    }

    /**
     * Repeats the version check because the Cancel button of the location dialog calls this
     * directly.
     */
    public final void requestLocationPermission() {
        if (isPieOrLater()) {
            new PermissionRequester(this)
                    .requestCombined(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(this::onLocationPermissionResult);
        }
    }

    /**
     * Coming back from location settings runs the check again: if GPS is now on, the permission
     * request follows, and if not, the tip dialog shows again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            requestLocationIfNeeded();
        }
    }

    /**
     * The header is added as a RecyclerView header so it scrolls with the list. On P and later the
     * network label stays hidden until the location permission result decides its visibility.
     */
    public final void setupHeaderAndList() {
        headerView = new GroupScreenHeaderView(this);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setOnGroupScreenListener(this::scanQrCode);
        headerView.setNetWork(getNetworkText());
        headerView.setNetworkVisibility(isPieOrLater() ? View.GONE : View.VISIBLE);
        SwipeRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(headerView);
        // If a cast is already running, an entry rebuilt from its push params is shown first and
        // checked. The float window is tested before content screening, so it wins when both are
        // active.
        if (FloatWindowManager.getInstance(this).isFloatViewShowing()) {
            selectedScreen = getConnectedScreenInfo();
        } else if (ContentScreenFloatManager.INSTANCE.isScreening()) {
            selectedScreen = getPushScreenInfo();
        }
        if (selectedScreen != null && !screenList.contains(selectedScreen)) {
            screenList.add(0, selectedScreen);
        }
        screenAdapter = new GroupScreenAdapter(screenList);
        // The adapter reports the newly checked entry, or null when the tap cleared it.
        screenAdapter.setOnScreenSelectListener(this::setSelectedScreen);
        recyclerView.setAdapter(screenAdapter);
    }

    private void setSelectedScreen(ScreenInfo screenInfo) {
        selectedScreen = screenInfo;
    }

    public final void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(IcViewModel.class);
        viewModel.getStatusResult().observe(this, GroupScreenActivity::onViewModelMessage);
    }

    public static void onViewModelMessage(String message) {
    }

    /**
     * P is API level 28.
     */
    public final boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * True when the network label should be shown: always below P, and on P or later when not on
     * Wi-Fi; on Wi-Fi it is true only when WifiUtils returns a non-blank network name.
     */
    public final boolean isWifiNameAvailable() {
        if (!isPieOrLater()) {
            return true;
        }
        if (!CommonUtils2.isWifiConnected(GroupScreenActivity.this)) {
            return true;
        }
        return !StringUtils3.isBlank(WifiUtils.getWifiName(this));
    }

    /**
     * Mobile data is tested before Wi-Fi, so when both report connected the mobile text is used.
     * With no usable network, or neither type connected, it falls back to the check-network text.
     */
    public final String getNetworkText() {
        if (CommonUtils2.isNetworkAvailable(this)) {
            String networkTitle = getResources().getString(R.string.ic_current_network);
            if (CommonUtils2.isMobileConnected(this)) {
                return networkTitle + getResources().getString(R.string.ic_net_type);
            }
            if (CommonUtils2.isWifiConnected(this)) {
                return networkTitle + WifiUtils.getWifiName(this);
            }
        }
        return getResources().getString(R.string.ic_check_network);
    }

    /**
     * Both outcomes refresh the label and its visibility; a denial also shows a toast.
     */
    private void onLocationPermissionResult(PermissionResult result) throws Exception {
        if (result.granted) {
            headerView.setNetWork(getNetworkText());
            headerView.setNetworkVisibility(isWifiNameAvailable() ? View.VISIBLE : View.GONE);
        } else {
            headerView.setNetWork(getNetworkText());
            headerView.setNetworkVisibility(isWifiNameAvailable() ? View.VISIBLE : View.GONE);
            CxToast.makeText(this, R.string.ic_location_permission).show();
        }
    }

    /**
     * Reuses the permission rationale layout with its don't-ask checkbox hidden. Settings opens
     * location settings with REQUEST_LOCATION_SETTINGS, and Cancel asks for the permission anyway.
     */
    private void showLocationTipDialog() {
        LayoutInflater factory = LayoutInflater.from(GroupScreenActivity.this);
        View layout = factory.inflate(R.layout.dialog_ask_permission, null);
        TextView tvRationale = layout.findViewById(R.id.tv_rationale);
        tvRationale.setText(R.string.permission_get_location);
        CheckBox checkBox = layout.findViewById(R.id.cb_dont_ask);
        checkBox.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_settings)
                .setView(layout)
                .setPositiveButton(R.string.public_settings, this::openLocationSettings)
                .setNegativeButton(R.string.comment_cancle, this::retryLocationPermission)
                .setCancelable(false)
                .create()
                .show();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
    }

    private void retryLocationPermission(DialogInterface dialog, int which) {
        requestLocationPermission();
    }


    /**
     * Handles the float-window cast state. While it is pushing, a new entry goes to the top
     * already checked; if an equal entry already exists, each entry is checked exactly when it
     * equals the selection. When pushing stops, the selection and every check mark are cleared.
     * selectedScreen then holds the freshly built, checked object rather than the list element.
     */
    @Subscribe
    public void onPushStatus(PushingToggle pushing) {
        if (pushing.isPushing()) {
            selectedScreen = getConnectedScreenInfo();
            if (selectedScreen != null && !screenList.contains(selectedScreen)) {
                screenList.add(0, selectedScreen);
                screenAdapter.notifyDataSetChanged();
            } else if (selectedScreen != null && screenList.contains(selectedScreen)) {
                for (ScreenInfo screenInfo : screenList) {
                    screenInfo.setChecked(screenInfo.equals(selectedScreen));
                }
                screenAdapter.notifyDataSetChanged();
            }
        } else {
            selectedScreen = null;
            for (ScreenInfo screenInfo : screenList) {
                screenInfo.setChecked(false);
            }
            screenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles content screening the same way, except that for an existing entry it only unchecks
     * the others and leaves the matching entry's own checked state as it was.
     */
    @Subscribe
    public void onContentPushStatus(PushingFlag pushing) {
        if (pushing.isPushing()) {
            selectedScreen = getPushScreenInfo();
            if (selectedScreen != null && !screenList.contains(selectedScreen)) {
                screenList.add(0, selectedScreen);
                screenAdapter.notifyDataSetChanged();
            } else if (selectedScreen != null && screenList.contains(selectedScreen)) {
                for (ScreenInfo screenInfo : screenList) {
                    if (!screenInfo.equals(selectedScreen)) {
                        screenInfo.setChecked(false);
                    }
                }
                screenAdapter.notifyDataSetChanged();
            }
        } else {
            selectedScreen = null;
            for (ScreenInfo screenInfo : screenList) {
                screenInfo.setChecked(false);
            }
            screenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when there are no params or when the IP or screen name is empty; otherwise it
     * returns a new entry that is already checked.
     */
    public final ScreenInfo getConnectedScreenInfo() {
        PushParams pushParams = FloatWindowManager.getInstance(GroupScreenActivity.this).getPushParams();
        if (pushParams == null) {
            return null;
        }
        if (StringUtils3.isEmpty(pushParams.getIp()) || StringUtils3.isEmpty(pushParams.getScreenName())) {
            return null;
        }
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setChecked(true);
        screenInfo.setIp(pushParams.getIp());
        screenInfo.setPcname(pushParams.getScreenName());
        return screenInfo;
    }

    public final ScreenInfo getPushScreenInfo() {
        PushParams pushParams = ContentScreenFloatManager.INSTANCE.getPushParams();
        if (pushParams == null) {
            return null;
        }
        if (StringUtils3.isEmpty(pushParams.getIp()) || StringUtils3.isEmpty(pushParams.getScreenName())) {
            return null;
        }
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setChecked(true);
        screenInfo.setIp(pushParams.getIp());
        screenInfo.setPcname(pushParams.getScreenName());
        return screenInfo;
    }

    /**
     * The left action closes the activity and the right action opens the help screen.
     */
    private void onToolbarAction(CToolbar toolbar, View action) {
        if (action == this.toolbar.getLeftAction()) {
            finish();
        } else if (action == this.toolbar.getRightAction()) {
            startActivity(new Intent(GroupScreenActivity.this, HelpActivity.class));
        }
    }

    /**
     * A checked selection takes priority and sends its IP and name with inputIp false. Otherwise
     * the typed IP is sent with an empty name and inputIp true. For example, if the user taps a
     * checked row again, the adapter reports null and the typed text is used instead.
     */
    private void onConnectClick(View view) {
        boolean inputIp = true;
        String ip;
        String screenName = "";
        if (selectedScreen == null || !selectedScreen.isChecked()) {
            ip = headerView.getIp().toString();
        } else {
            ip = selectedScreen.getIp();
            screenName = selectedScreen.getPcname();
            inputIp = false;
        }

        // Each early return also closes the click instrumentation, just as the normal path does.
        if (StringUtils3.isEmpty(ip)) {
            CxToast.makeText(this, R.string.ic_sel_ip).show();
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        if (!IpAddressUtils.isValidIp(ip)) {
            CxToast.makeText(this, R.string.ic_invalid_ip).show();
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        // An active cast of either kind needs confirmation before a new connection is opened.
        if (FloatWindowManager.getInstance(GroupScreenActivity.this).isFloatViewShowing() || ContentScreenFloatManager.INSTANCE.isScreening()) {
            showInterruptDialog(ip, screenName, inputIp);
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        openScreenModeSelect(ip, screenName, inputIp);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void connectScreen(String ip, String screenName, boolean inputIp) {
        openScreenModeSelect(ip, screenName, inputIp);
    }

    public final void showInterruptDialog(String ip, String screenName, boolean inputIp) {
        CustomerDialog screenDialog = new CustomerDialog(this);
        screenDialog.setCancelable(false);
        screenDialog.addMessage(R.string.ic_screen_interrupt);
        screenDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            screenDialog.dismiss();
        });
        screenDialog.setPositiveButton(R.string.screen_interrupt, (dialog, which) -> onInterruptConfirmed(screenDialog, ip, screenName, inputIp, dialog, which));
        screenDialog.show();
    }

    /**
     * Stops the float-window cast if it is showing. For content screening it reads the push params
     * before releaseFloatView, passes their command, IP, port and code to
     * ScreenSocketClient.startConnect, and requests status "0" through the view model.
     */
    private void onInterruptConfirmed(CustomerDialog screenDialog, String ip, String screenName, boolean inputIp, DialogInterface dialog, int which) {
        screenDialog.dismiss();
        if (FloatWindowManager.getInstance(GroupScreenActivity.this).isFloatViewShowing()) {
            FloatWindowManager.getInstance(GroupScreenActivity.this).closeFloatView();
        }
        if (ContentScreenFloatManager.INSTANCE.isScreening()) {
            PushParams pushParams = ContentScreenFloatManager.INSTANCE.getPushParams();
            ContentScreenFloatManager.INSTANCE.releaseFloatView();
            if (pushParams != null) {
                ScreenSocketClient
                        .getInstance()
                        .startConnect(GroupScreenActivity.this,
                                pushParams.getCommand(), pushParams.getIp(), pushParams.getPort(), pushParams.getConnectCode());
            }
            viewModel.requestStatus("0");
        }
        // Mode selection opens 200 ms later through the weak handler instead of inside the button
        // click.
        getWeakHandler().postDelayed(() -> connectScreen(ip, screenName, inputIp), 200);
    }

    /**
     * SelectScreenModeActivity receives the IP, the name (empty for a typed IP) and whether the IP
     * was typed.
     */
    public final void openScreenModeSelect(String ip, String screenName, boolean inputIp) {
        Intent intent = new Intent(GroupScreenActivity.this, SelectScreenModeActivity.class);
        intent.putExtra("screen_ip", ip);
        intent.putExtra("screen_name", screenName);
        intent.putExtra("is_input_ip", inputIp);
        startActivity(intent);
    }

    /**
     * The scan result comes back to the callback registered in onCreate.
     */
    private void scanQrCode() {
        scanLauncher.launch(new ScanOptions.Builder().setInput(true).build());
    }

    /**
     * Order matters: views exist before the receiver and EventBus are registered, because their
     * handlers update the header and adapter. scanLauncher is read only when the scan button is
     * clicked, so registering it after initView still takes place before the activity starts, as
     * registerForActivityResult requires.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_screen);
        readScreenIpsExtra();
        initView();
        observeViewModel();
        startService(new Intent(this, ScreenService.class));
        registerNetworkReceiver();
        registerEventBus();
        checkScreenIpsAsync();
        requestLocationIfNeeded();
        scanLauncher = registerForActivityResult(new ScannerActivityResultContract(), new ActivityResultCallback<ScanResult>() {
            @Override
            public void onActivityResult(ScanResult result) {
                // Only the content of the first scan goes to QrCodeScanHandler.
                if (result != null) {
                    screenPresenter.handleScanResult(result.scans[0].content);
                }
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Undoes onCreate: it stops the service and unregisters the receiver and EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, ScreenService.class));
        unregisterNetworkReceiver();
        unregisterEventBus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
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
        isPaused = false;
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
     * Entries whose IP or name is blank after parsing are dropped. For a known screen only the
     * status and role are copied over, so its checked state is kept; an unknown screen is appended
     * at the end.
     */
    public final void updateScreenInfo(String screenJson) {
        if (isPaused) {
            return;
        }
        ScreenInfo screenInfo = JsonUtils.fromJson(screenJson, ScreenInfo.class);
        if (StringUtils3.isBlank(screenInfo.getIp()) || StringUtils3.isBlank(screenInfo.getPcname())) {
            return;
        }
        if (screenList.contains(screenInfo)) {
            for (ScreenInfo s : screenList) {
                if (s.equals(screenInfo)) {
                    s.setStatus(screenInfo.getStatus());
                    s.setRole(screenInfo.getRole());
                    break;
                }
            }
            // Updates to an existing item notify the adapter so the list redraws right away.
            screenAdapter.notifyDataSetChanged();
            return;
        }
        screenList.add(screenInfo);
        screenAdapter.notifyDataSetChanged();
    }

    public class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity change refreshes the network label; the custom action delivers screen
            // JSON. Other actions fall through with no effect.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                headerView.setNetWork(getNetworkText());
                headerView.setNetworkVisibility(isWifiNameAvailable() ? View.VISIBLE : View.GONE);
            } else if (ACTION_SCREEN_RECEIVER.equals(intent.getAction())) {
                updateScreenInfo(intent.getStringExtra("screen_info"));
            }
        }
    }

}
