/*
 * Shows the mirroring targets that MirrorController finds, lets the user pick one from the list or
 * type an address in the header, and then connects to it. onCreate builds the header and adapter,
 * the view model and the broadcast receiver, checks the addresses passed in on a worker thread,
 * asks for location access and starts a device scan. Device lists arrive as handler messages and
 * replace `devices` in the adapter. Screen-info broadcasts are merged into `screenInfos` unless
 * `paused` is set. handleScreenAction first offers to stop an active content push or mirror, and
 * only otherwise validates the target and calls connect2.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import com.elnoren.mobile.intelligentclassroom.ContentScreenFloatManager;
import com.elnoren.mobile.intelligentclassroom.GroupScreenHeaderView;
import com.elnoren.mobile.intelligentclassroom.HelpActivity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.FeituScreenInfo;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.PushParams;
import com.elnoren.mobile.intelligentclassroomfeitu.util.GpsUtils;
import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;
import com.elnoren.mobile.intelligentclassroomfeitu.util.WifiUtils;
import com.elnoren.mobile.intelligentclassroomfeitu.viewmodel.IcViewModel;
import com.elnoren.mobile.main.QrCodeScanHandler;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.torsavel.mobile.bean.DeviceInfo;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.permission.BroadcastPermissions;
import app.push.PushingFlag;
import app.push.PushingState;
import app.json.JsonUtils;
import app.state.LockedFlag;
import app.mirror.control.MirrorController;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class FeituGroupScreenActivity extends FeiTuBaseActivity implements GroupScreenFeituAdapter.OnDeviceSelectedListener {

  /**
   * Intent extra holding the addresses checked by tryConnectScreenIps; it may be absent, which
   * startScreenScan tolerates.
   */
  public static final String SCREEN_IPS_EXTRA = "screen_ips";
  /**
   * Request code for the system location settings screen; when that screen returns,
   * onActivityResult runs the location check again.
   */
  public static final int REQUEST_LOCATION_SETTINGS = 7;
  /**
   * Broadcast action whose "screen_info" extra carries the JSON that onScreenInfoReceived parses.
   */
  public static final String SCREEN_RECEIVER_ACTION = "screen_receiver";
  public GroupScreenHeaderView headerView;
  public GroupScreenFeituAdapter adapter;
  /**
   * Replaced with a new list on messages 4208 and 4209 rather than edited in place, and searched
   * by handleScreenAction when an address is typed.
   */
  public List<DeviceInfo> devices;
  /**
   * Entries are matched by FeituScreenInfo.equals, so a repeated broadcast updates the existing
   * entry instead of adding a second one.
   */
  public final List<FeituScreenInfo> screenInfos = new ArrayList<>();
  public final ScreenReceiver screenReceiver = new ScreenReceiver();
  public QrCodeScanHandler helper;
  public ArrayList<String> screenIps;
  public CToolbar toolbar;
  /**
   * True between onPause and onResume; screen-info broadcasts that arrive in that window are
   * dropped, not queued.
   */
  public boolean paused;
  public IcViewModel viewModel;
  /**
   * Set by a list tap or by matching a typed address; connect2 uses it, and message 4239 forwards
   * it to the mode screen.
   */
  public DeviceInfo selectedDevice;
  public NBSTraceUnit _nbs_trace;

  /**
   * Runs on the single-thread executor from startScreenScan, where screenIps is known to be
   * non-empty; the first local address found ends the loop.
   */
  private void tryConnectScreenIps() {
    boolean containLocalIp = false;
    for (String ip : screenIps) {
      if (IpAddressUtils.isLocalIp(ip)) {
        containLocalIp = true;
        break;
      }
    }
    if (!containLocalIp) {
      // Posted to the activity's handler because this method runs off the UI thread; for example,
      // with one address of which isLocalIp accepts none, the tip dialog appears.
      getWeakHandler().post(this::showNetworkTipDialog);
    }
  }

  /** None of the screen's addresses is on this phone's network: offers the Wi-Fi settings. */
  public final void showNetworkTipDialog() {
    CustomerDialog tipDialog = new CustomerDialog(this);
    tipDialog.setTitleText(R.string.common_dialog_title);
    tipDialog.addMessage(R.string.ic_network_tip);
    tipDialog.setCancelable(false);
    tipDialog.setNegativeButton(R.string.pcenter_contents_cancel, (dialog, which) -> dialog.dismiss());
    tipDialog.setPositiveButton(R.string.course_teacher_student_setting, this::openWifiSettings);
    tipDialog.show();
  }

  /**
   * The tip dialog cannot be cancelled, so its buttons are the only way out and each one dismisses
   * it first.
   */
  private void openWifiSettings(DialogInterface dialog, int which) {
    dialog.dismiss();
    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
  }

  /**
   * Cancelling the GPS prompt still requests the permission, even though GPS stays off.
   */
  private void onRationaleNegative(DialogInterface dialog, int which) {
    requestLocationPermission();
  }

  private void onToolbarAction(CToolbar toolBar, View anchor) {
    // Compares against the toolbar field, not the toolBar argument; left closes the screen, right
    // opens help, and any other anchor does nothing.
    if (anchor == toolbar.getLeftAction()) {
      finish();
    } else if (anchor == toolbar.getRightAction()) {
      startActivity(new Intent(this, HelpActivity.class));
    }
  }

  private void onScreenActionClick(View v) {
    // Enter and exit calls surround the handler so the instrumentation can time the click.
    NBSActionInstrumentation.onClickEventEnter(v);
    handleScreenAction();
    NBSActionInstrumentation.onClickEventExit();
  }

  @Override
  public void onHandleMessage(Message msg, int what) {
    // The base class handles the message first; the cases below only add this screen's reactions.
    super.onHandleMessage(msg, what);
    switch (what) {
      case 4098:
        CxToast.makeText(this, "").show();
        // notify requires holding the monitor of the same LockedFlag instance, so the value is set
        // and a waiting thread is woken inside one synchronized block.
        synchronized (LockedFlag.getInstance()) {
          LockedFlag.getInstance().setValue(1);
          LockedFlag.getInstance().notify();
        }
        break;
      case 4208:
        // Copies the controller's list, so the adapter keeps its own list even if the controller
        // later changes the original.
        devices = new ArrayList<>(MirrorController.getInstance().getDeviceList());
        adapter.setDevices(devices);
        break;
      case 4209:
        devices = new ArrayList<>();
        devices.clear();
        adapter.setDevices(devices);
        break;
      case 4239:
        CxToast.makeText(this, "").show();
        // The device passed to the mode screen is selectedDevice, the one handleScreenAction last
        // passed to connect2.
        Intent selectModeIntent = new Intent(this, FeituSelectScreenModeActivity.class);
        selectModeIntent.putExtra("feitu_device_info", selectedDevice);
        startActivity(selectModeIntent);
        break;
      case 4240:
        // arg1 chooses the toast; any value other than 1 or 2 shows nothing.
        if (msg.arg1 == 1) {
          CxToast.makeText(this, "").show();
        } else if (msg.arg1 == 2) {
          CxToast.makeText(this, "").show();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Must run before registerScreenReceiver, because the receiver writes to headerView, which
   * initRecyclerView creates.
   */
  public final void initView() {
    helper = new QrCodeScanHandler(this);
    toolbar = findViewById(R.id.tool_bar);
    toolbar.setTitle(R.string.ic_screen);
    toolbar.setOnActionClickListener((toolBar, anchor) -> onToolbarAction(toolBar, anchor));
    toolbar.getRightAction().setActionIcon(R.drawable.student_show_help_ic);
    toolbar.getRightAction().setVisibility(View.VISIBLE);
    findViewById(R.id.screen_action).setOnClickListener(this::onScreenActionClick);
    initRecyclerView();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result for request 991 that carries data ends here; any other result for
    // REQUEST_LOCATION_SETTINGS re-runs the check below.
    if (data != null && requestCode == 991) {
      return;
    }

    if (requestCode == REQUEST_LOCATION_SETTINGS) {
      checkLocationPermission();
    }
  }

  @Subscribe
  public void onPushStatus(PushingState event) {
    // 投屏状态改变
    event.isPushing();
  }

  @Subscribe
  public void onContentPushStatus(PushingFlag event) {
    // 内容推送状态改变.
    event.isPushing();
  }

  public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // On a connectivity change the header text and visibility are refreshed and a new device
      // scan starts, so the list follows the current network.
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
        headerView.setNetWork(getNetworkStatusText());
        headerView.setNetworkVisibility(
            shouldShowNetworkInfo() ? View.VISIBLE : View.GONE
        );
        MirrorController.getInstance().scanDevices2();
      } else if (SCREEN_RECEIVER_ACTION.equals(intent.getAction())) {
        String msg = intent.getStringExtra("screen_info");
        onScreenInfoReceived(msg);
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    NBSTraceEngine.startTracing(getClass().getName());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_screen_feitu);
    // May be null when the caller supplies no addresses; startScreenScan returns early in that
    // case.
    screenIps = getIntent().getStringArrayListExtra(SCREEN_IPS_EXTRA);
    initView();
    initViewModel();
    registerScreenReceiver();
    startScreenScan();
    checkLocationPermission();
    MirrorController.getInstance().scanDevices2();
    NBSAppInstrumentation.activityCreateEndIns();
  }

  /**
   * Below API 28 the row always shows. On API 28+ it shows when Wi-Fi is not connected, or when it
   * is connected and the name is not blank, so it is hidden only for a connected Wi-Fi whose name
   * comes back blank.
   */
  public final boolean shouldShowNetworkInfo() {
    if (!isApi28OrAbove()) {
      return true;
    }
    if (!CommonUtils2.isWifiConnected(this)) {
      return true;
    }
    return !StringUtils3.isBlank(WifiUtils.getWifiName(this));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate, so the receiver is registered for exactly the
    // activity's lifetime.
    unregisterScreenReceiver();
  }

  public final void registerScreenReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(SCREEN_RECEIVER_ACTION);
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Only senders holding the permission from BroadcastPermissions are delivered; a null handler
    // means onReceive runs on the main thread.
    registerReceiver(screenReceiver, intentFilter, BroadcastPermissions.getBroadcastPermission(this),
        null);
  }

  public final void unregisterScreenReceiver() {
    unregisterReceiver(screenReceiver);
  }

  @Override
  public void onDeviceSelected(DeviceInfo deviceInfo) {
    // A null selection is ignored and keeps the previous device. Clearing the typed address makes
    // handleScreenAction connect to this device instead of searching by address.
    if (deviceInfo != null) {
      headerView.inputIp.setText("");
      selectedDevice = deviceInfo;
    }
  }

  public final void requestLocationPermission() {
    // Below API 28 no request is made and the header keeps the state set in initRecyclerView.
    if (isApi28OrAbove()) {
      new PermissionRequester(this)
          .requestCombined(Manifest.permission.ACCESS_FINE_LOCATION)
          .subscribe(this::onLocationPermissionResult);
    }
  }

  public final void checkLocationPermission() {
    if (!isApi28OrAbove()) {
      return;
    }
    // With GPS on, the permission is requested at once; otherwise a non-cancelable prompt offers
    // location settings, with the "don't ask again" box hidden.
    if (GpsUtils.isGpsEnabled(this)) {
      requestLocationPermission();
    } else {
      @SuppressLint("InflateParams") View view = LayoutInflater.from(this)
          .inflate(R.layout.dialog_ask_permission, null);
      ((TextView) view.findViewById(R.id.tv_rationale)).setText(
          R.string.permission_get_location);
      CheckBox checkBox = view.findViewById(R.id.cb_dont_ask);
      checkBox.setVisibility(View.GONE);
      new AlertDialog.Builder(this)
          .setTitle(R.string.permission_settings)
          .setView(view)
          .setPositiveButton(R.string.public_settings,
              (dialog, which) -> onOpenLocationSettings(dialog, which))
          .setNegativeButton(R.string.comment_cancle,
              (dialog, which) -> onRationaleNegative(dialog, which))
          .setCancelable(false)
          .create()
          .show();
    }
  }

  private void onOpenLocationSettings(DialogInterface dialog, int i) {
    // Started for result so the return to this screen triggers checkLocationPermission again
    // through onActivityResult.
    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
        REQUEST_LOCATION_SETTINGS);
  }

  private void onLocationPermissionResult(PermissionResult result) throws Exception {
    // Both outcomes refresh the header's network row; a denial also shows a toast.
    if (!result.granted) {
      headerView.setNetWork(getNetworkStatusText());
      headerView.setNetworkVisibility(shouldShowNetworkInfo() ? View.VISIBLE : View.GONE);
      CxToast.makeText(this, R.string.ic_location_permission).show();
    } else {
      headerView.setNetWork(getNetworkStatusText());
      headerView.setNetworkVisibility(shouldShowNetworkInfo() ? View.VISIBLE : View.GONE);
    }
  }

  public final void startScreenScan() {
    if (screenIps == null || screenIps.isEmpty()) {
      return;
    }
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(this::tryConnectScreenIps);
    // shutdown still lets the task already submitted run to the end, and then the worker thread
    // exits.
    executor.shutdown();
  }

  public final void handleScreenAction() {
    int mirrorStatus = MirrorController.getInstance().getMirrorStatus2();
    // An active content push is checked before mirroring, so when both are active the dialog
    // offers type 1.
    if (ContentScreenFloatManager.INSTANCE.isScreening()) {
      showInterruptDialog(1);
    } else if (mirrorStatus != 0) {
      showInterruptDialog(0);
    } else {
      String ip = headerView.getIp().toString().trim();
      // Either a list selection or a typed address is needed; with neither, the user is prompted
      // and nothing connects.
      if (selectedDevice == null && StringUtils3.isEmpty(ip)) {
        CxToast.makeText(this, R.string.ic_sel_ip).show();
        return;
      }

      // A typed address takes priority: it must be valid and known to the controller. For example,
      // typing the address of a device in `devices` replaces selectedDevice with that entry, and
      // if no entry matches, the earlier selection remains.
      if (!StringUtils3.isEmpty(ip)) {
        if (!IpAddressUtils.isValidIp(ip)) {
          CxToast.makeText(this, R.string.ic_invalid_ip).show();
          return;
        }
        boolean hasIp = MirrorController.getInstance().hasDevice(ip);
        if (!hasIp) {
          CxToast.makeText(this, "").show();
          return;
        }
        for (DeviceInfo device : devices) {
          if (StringUtils3.isEqual(device.ip, ip)) {
            selectedDevice = device;
            break;
          }
        }
      }

      if (selectedDevice != null) {
        MirrorController.getInstance().connect2(selectedDevice);
      }
    }
  }

  /**
   * The positive button ends the current session: type 0 stops mirroring and hides its float, and
   * type 1 tears down the content float. Any other type only closes the dialog.
   */
  public final void showInterruptDialog(int type) {
    CustomerDialog customerDialog = new CustomerDialog(this);
    customerDialog.setCancelable(false);
    customerDialog.addMessage(R.string.ic_screen_interrupt);
    customerDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
      customerDialog.dismiss();
    });
    customerDialog.setPositiveButton(R.string.screen_interrupt, (dialog, which) -> {
      customerDialog.dismiss();
      if (type == 0) {
        MirrorController.getInstance().stopTffMirror2();
        FeituMirrFloatManager.getInstance(this).hide();
      }
      if (type == 1) {
        // The push parameters are read before the float view is released, and then used to send
        // the connect-with-code request.
        com.elnoren.mobile.intelligentclassroom.bean.PushParams pushParams = ContentScreenFloatManager.INSTANCE.getPushParams();
        ContentScreenFloatManager.INSTANCE.releaseFloatView();
        if (pushParams != null) {
          ScreenSocketClient.getInstance().connectWithCode(this, pushParams.getCommand(),
              pushParams.getIp(),
              pushParams.getPort(),
              pushParams.getConnectCode());
        }
        viewModel.loadStatus("0");
      }
    });
    customerDialog.show();
  }

  public static void onScreenMessage(String status) {
  }


  public final void onScreenInfoReceived(String msg) {
    if (paused) {
      return;
    }
    // The JSON is parsed first; entries with a blank ip or pcname are discarded before any
    // comparison.
    FeituScreenInfo screenInfo = JsonUtils.fromJson(msg, FeituScreenInfo.class);
    if (StringUtils3.isBlank(screenInfo.getIp()) || StringUtils3.isBlank(screenInfo.getPcname())) {
      return;
    }
    // On a match, only status and role are copied into the stored entry, so its other fields stay
    // as first received.
    if (screenInfos.contains(screenInfo)) {
      for (FeituScreenInfo feituScreenInfo : screenInfos) {
        if (feituScreenInfo.equals(screenInfo)) {
          feituScreenInfo.setStatus(screenInfo.getStatus());
          feituScreenInfo.setRole(screenInfo.getRole());
          break;
        }
      }
      adapter.notifyDataSetChanged();
    } else {
      screenInfos.add(screenInfo);
      adapter.notifyDataSetChanged();
    }
  }

  public final void initRecyclerView() {
    headerView = new GroupScreenHeaderView(this);
    headerView.setOrientation(LinearLayout.VERTICAL);
    headerView.setLayoutParams(
        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT));
    headerView.setNetWork(getNetworkStatusText());
    // On API 28+ the network row starts hidden until onLocationPermissionResult or a connectivity
    // broadcast recomputes it with shouldShowNetworkInfo.
    headerView.setNetworkVisibility(isApi28OrAbove() ? View.GONE : View.VISIBLE);
    SwipeRecyclerView recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addHeaderView(headerView);
    // The adapter receives whatever `devices` holds at this point; later device messages replace
    // its list through setDevices.
    adapter = new GroupScreenFeituAdapter(devices);
    adapter.setListener(this);
    recyclerView.setAdapter(adapter);
  }

  public final void initViewModel() {
    viewModel = new ViewModelProvider(this).get(IcViewModel.class);
    // The observer is bound to this activity's lifecycle, so status updates are delivered only
    // while it is active.
    viewModel.getStatus().observe(this, FeituGroupScreenActivity::onScreenMessage);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume() {
    NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
    super.onResume();
    // Cleared after super.onResume so screen-info broadcasts are accepted again.
    paused = false;
    NBSAppInstrumentation.activityResumeEndIns();
  }

  @Override
  public void onStart() {
    NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
    super.onStart();
    NBSAppInstrumentation.activityStartEndIns();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Set after super.onPause; from here on, onScreenInfoReceived ignores broadcasts.
    paused = true;
  }

  @Override
  public void onStop() {
    NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
    super.onStop();
  }

  @Override
  public void onRestart() {
    NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
    super.onRestart();
    NBSAppInstrumentation.activityRestartEndIns();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Touches are reported to the instrumentation before normal dispatch, so the view hierarchy
    // sees them unchanged.
    NBSGestureInstrument.dispatchTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }
}
