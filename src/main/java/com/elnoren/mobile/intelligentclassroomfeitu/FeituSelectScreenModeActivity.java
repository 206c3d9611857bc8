/*
 * Lets the user pick how to cast to one device, passed in as a serialized DeviceInfo: mirror the
 * whole screen, cast content through a connect code, browse videos or images, open the
 * file-permission page, or disconnect. Mirroring reads MirrorController's status and needs overlay
 * permission, then screen-capture consent (request 1000), then on newer systems RECORD_AUDIO
 * (request 1002) before startTffMirror2 runs. Content casting loads connect-code info through the
 * view model; a later ValidateCodePair event shows the code dialog and re-validates every second
 * until the code is accepted, then shows a floating view and returns to the home tab. EventBus
 * delivery lasts from onCreate to onDestroy, and a MirrorEndFlag event closes the screen.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import com.elnoren.mobile.intelligentclassroom.ContentScreenFloatManager;
import com.elnoren.mobile.intelligentclassroom.ContentScreenConnectDialog;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import mirror.ScreenCastNotifier;
import app.push.MirrorEndFlag;
import app.push.PushingFlag;
import app.push.ValidateCodePair;
import app.mirror.control.MirrorController;
import app.state.LockedCounter;
import app.state.LockedFlag;
import app.state.LockedValue;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.MediaBrowserActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.PermissionActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeValidateInfo;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.PushParams;
import com.elnoren.mobile.intelligentclassroomfeitu.util.SystemUtils;
import com.elnoren.mobile.intelligentclassroomfeitu.viewmodel.IcViewModel;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.torsavel.mobile.base.ActivityHandler;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 飞图投屏方式选择
 */
@NBSInstrumented
public class FeituSelectScreenModeActivity extends BaseActivity {

    /**
     * Intent key for the target DeviceInfo; initView dereferences it without a null check, so the
     * caller must supply it.
     */
    public static final String DEVICE_INFO_EXTRA = "feitu_device_info";
    /**
     * Static, so it is shared by all instances; startContentScreen sets this to true and
     * isCastingStopped to false.
     */
    public static boolean isCastingStarted;
    public static boolean isCastingStopped;

    public CToolbar toolbar;
    public FrameLayout groupScreenLayout;
    public FrameLayout contentScreenLayout;
    public FrameLayout mediaScreenLayout;
    public FrameLayout imgScreenLayout;
    public FrameLayout fileScreenLayout;
    public Button cancelButton;
    public IcViewModel icViewModel;
    public String screenId;
    public String screenName;
    public boolean isInputIp;
    public DeviceInfo deviceInfo;
    public MediaProjectionManager projectionManager;
    /**
     * Both are filled from a ValidateCodePair event and then feed the validation poll and the
     * PushParams sent to the content screen.
     */
    public String contentIp;
    public String connectCode;
    /**
     * Created on first use by showConnectCodeDialog and reused afterwards.
     */
    public ContentScreenConnectDialog connectCodeDialog;
    public NBSTraceUnit traceUnit;

    /**
     * Messages are told apart only by their number; 4098, 4206 and 4205 each set a different
     * shared lock object to 1 and wake a thread waiting on it, and all but 4205 stop the media
     * projection first.
     */
    public ActivityHandler messageHandler = new ActivityHandler(FeituSelectScreenModeActivity.this) {
        @Override
        public void handleMessage(Message msg, int what) {
            super.handleMessage(msg, what);
            switch (what) {
                case 4243:
                    String devIP = (String) msg.obj;
                    // msg.obj carries the IP of the affected device, and messages about other
                    // devices are ignored.
                    if (!deviceInfo.ip.equals(devIP)) {
                        return;
                    }
                    ScreenCastNotifier.disconnectDevice(deviceInfo.ip, getApplication());
                    Intent intent = new Intent();
                    // Tells other receivers the device is gone before this screen closes.
                    intent.setAction("com.mphotool.testtffmobilesdk.DEVICE_REMOVED_FROM_SDK");
                    FeituSelectScreenModeActivity.this.sendBroadcast(intent);
                    finish();
                    break;

                case 4098:
                    MirrorController.getInstance().stopMediaProjection2();
                    // notify() may only be called while holding the object's monitor, so the
                    // synchronized block is required or it throws IllegalMonitorStateException.
                    synchronized (LockedFlag.getInstance()) {
                        LockedFlag.getInstance().setValue(1);
                        LockedFlag.getInstance().notify();
                    }
                    // Blocks the handler's thread for 50 ms before the status is read again.
                    SystemClock.sleep(50);
                    MirrorController.getInstance().getMirrorStatus2();
                    break;

                case 4206:
                    MirrorController.getInstance().stopMediaProjection2();
                    synchronized (LockedCounter.getInstance()) {
                        LockedCounter.getInstance().setValue(1);
                        LockedCounter.getInstance().notify();
                    }
                    SystemClock.sleep(50);
                    MirrorController.getInstance().getMirrorStatus2();
                    break;

                case 4205:
                    synchronized (LockedValue.getInstance()) {
                        LockedValue.getInstance().setValue(1);
                        LockedValue.getInstance().notify();
                    }
                    SystemClock.sleep(50);
                    MirrorController.getInstance().getMirrorStatus2();
                    break;
            }
        }

    };

    /**
     * Request code matched in onRequestPermissionsResult for the storage permission prompt.
     */
    public static final int REQUEST_PERMISSIONS = 1;
    /**
     * The type values are passed to MediaBrowserActivity as its "position" extra.
     */
    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;

    /**
     * Both permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked
     * afterwards.
     */
    public static String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Read in onCreate and forwarded to ScreenShareLauncher when a connect code arrives.
     */
    public static final String EXTRA_IS_INPUT_IP = "is_input_ip";

    /**
     * Remembers the chosen type across the asynchronous permission prompt.
     */
    public int selectedMediaType = MEDIA_TYPE_NONE;
    /**
     * Read from separate intent keys by readIntentExtras, apart from the DeviceInfo extra.
     */
    public String devIp = null;
    public String devName = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 插桩代码 begin
        NBSTraceEngine.startTracing(getClass().getName());
        // 插桩代码 end
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because initView finds its views in it, and
        // deviceInfo must be read before init, because initView shows its name.
        setContentView(R.layout.activity_screen_mode_feitu);
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(DEVICE_INFO_EXTRA);
        isInputIp = getIntent().getBooleanExtra(EXTRA_IS_INPUT_IP, false);
        // Registered before any request is started so that the ValidateCodePair and MirrorEndFlag
        // events are not missed; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        init();
        readIntentExtras();
        // 插桩代码begin
        NBSAppInstrumentation.activityCreateEndIns();
        // 插桩代码end
    }

    public final void init() {
        initView();
        initViewModel();
    }

    public final void initView() {
        toolbar = findViewById(R.id.tool_bar);
        TextView screenNameText = findViewById(R.id.screen_name);
        groupScreenLayout = findViewById(R.id.layout_group_screen);
        contentScreenLayout = findViewById(R.id.layout_content_screen);
        mediaScreenLayout = findViewById(R.id.layout_media_screen);
        imgScreenLayout = findViewById(R.id.layout_img_screen);
        fileScreenLayout = findViewById(R.id.layout_file_screen);

        toolbar.setTitle(R.string.ic_screen);
        screenNameText.setText(deviceInfo.devname);

        cancelButton = findViewById(R.id.screen_cancle);
        // Only the toolbar's left action closes the screen; other actions are ignored.
        toolbar.setOnActionClickListener(this::onToolbarAction);
        cancelButton.setOnClickListener(this::onCancelClick);
        groupScreenLayout.setOnClickListener(this::onGroupScreenClick);
        contentScreenLayout.setOnClickListener(this::onContentScreenClick);
        mediaScreenLayout.setOnClickListener(this::onMediaScreenClick);
        imgScreenLayout.setOnClickListener(this::onImgScreenClick);
        fileScreenLayout.setOnClickListener(this::onFileScreenClick);
    }

    private void onToolbarAction(CToolbar toolbar, View view) {
        if (view == toolbar.getLeftAction()) {
            finish();
        }
    }

    /**
     * Cancel stops any running cast and disconnects the device, not just the screen.
     */
    private void onCancelClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        disconnectDevice();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onGroupScreenClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        startMirror();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onContentScreenClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        startContentScreen();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onMediaScreenClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        selectMediaType(MEDIA_TYPE_VIDEO);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onImgScreenClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        selectMediaType(MEDIA_TYPE_IMAGE);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onFileScreenClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        openPermissionPage();
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void initViewModel() {
        // ViewModelProvider(this) scopes the model to this activity, and the observers below are
        // tied to its lifecycle.
        icViewModel = new ViewModelProvider(this).get(IcViewModel.class);
        observeConnectCodeInfo();
        observeConnectCodeValidate();
    }

    public final void observeConnectCodeInfo() {
        icViewModel.getConnectCodeInfo().observe(this, this::handleConnectCodeResult);
    }

    public final void observeConnectCodeValidate() {
        icViewModel.getConnectCodeValidateInfo().observe(this, this::handleConnectCodeValidateResult);
    }

    private void handleConnectCodeResult(ConnectCodeInfo connectCodeInfo) {
        // A non-zero result counts as success; the device's single IP is wrapped in a one-element
        // list and connected with the returned data, while null or zero only shows an error toast.
        if (connectCodeInfo != null && connectCodeInfo.getResult() != 0) {
            List<String> ipList = new ArrayList<>(1);
            ipList.add(deviceInfo.ip);
            ScreenShareLauncher.connectFromActivity(this, deviceInfo.devname, ipList, isInputIp,
                    connectCodeInfo.getData());
        } else {
            CxToast.makeText(FeituSelectScreenModeActivity.this, R.string.ic_connect_code_error)
                    .show();
        }
    }

    /**
     * Polls validation: data 0 means accepted; any other answer reposts a request after 1000 ms
     * while a code is set, e.g. answers 1, 1, 0 give requests at 0 s, 1 s and 2 s and then
     * success. Clearing the handler first keeps at most one request pending.
     */
    private void handleConnectCodeValidateResult(ConnectCodeValidateInfo validate) {
        if (validate != null && validate.getData() == 0) {
            getWeakHandler().removeCallbacksAndMessages(null);
            // Success is acted on only when both the code and the IP are known; otherwise nothing
            // further is scheduled.
            if (!StringUtils3.isEmpty(connectCode) && !StringUtils3.isEmpty(contentIp)) {
                if (connectCodeDialog != null && connectCodeDialog.isShowing()) {
                    connectCodeDialog.setProgressVisibility(View.GONE);
                    connectCodeDialog.setStatusVisibility(View.VISIBLE);
                    connectCodeDialog.setStatusBackground(R.drawable.content_screen_success);
                    connectCodeDialog.setTipText(R.string.ic_connect_code_success);
                }
                // The 500 ms delay keeps the success state visible in the dialog before it closes.
                getWeakHandler().postDelayed(FeituSelectScreenModeActivity.this::finishConnectCodeSuccess, 500);
            }
        } else {
            if (StringUtils3.isEmpty(connectCode)) {
                return;
            }
            getWeakHandler().removeCallbacksAndMessages(null);
            getWeakHandler().postDelayed(FeituSelectScreenModeActivity.this::requestConnectCodeValidate, 1000);
        }
    }

    private void requestConnectCodeValidate() {
        // connectCode must be a decimal integer; Integer.parseInt throws NumberFormatException
        // otherwise.
        icViewModel.validateConnectCode(Integer.parseInt(connectCode));
    }

    private void finishConnectCodeSuccess() {
        // Continues only if the dialog is still open, so closing it during the 500 ms wait cancels
        // the rest: the float appears after 1000 ms and the home tab opens after 1500 ms.
        if (connectCodeDialog != null && connectCodeDialog.isShowing()) {
            dismissConnectCodeDialogIfShown();
            scheduleContentScreenFloat();
            EventBus.getDefault().post(new PushingFlag(true));
            getWeakHandler().postDelayed(FeituSelectScreenModeActivity.this::goToHomeTab,
                    1500);
        }
    }

    public final void goToHomeTab() {
        Intent intent = new Intent(FeituSelectScreenModeActivity.this, MainTabActivity.class);
        intent.putExtra("switchToHomeTab", true);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainTabActivity in the
        // task, including this one when it sits above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Subscribe
    public void handleFeituMirrorEvent(MirrorEndFlag feituMirrorEvent) {
        // Only a flag with mirrorEnd set closes this screen; other MirrorEndFlag events are
        // ignored.
        if (feituMirrorEvent.mirrorEnd) {
            finish();
        }
    }

    public void requestOverlayPermission() {
        // Brands containing "meizu" open the app's details settings instead of the overlay
        // settings page; both paths use request 1001, and its handler ignores the result code and
        // re-reads the permission itself.
        String brand = SystemUtils.getSystemProperty("ro.product.brand");
        boolean isMeizu = brand != null && brand.toLowerCase().contains("meizu");
        if (isMeizu) {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 1001);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Holds the last SystemUtils.checkOverlayPermission result; capture proceeds only when it is
     * 0.
     */
    public int overlayPermissionState = 0;

    public final void disconnectDevice(){
        // Status 1 stops the mirror, any other non-zero status stops the movie, and 0 stops
        // nothing; the device is then disconnected, the mirror float hidden and the screen closed.
        int mirrorStatus = MirrorController.getInstance().getMirrorStatus2();
        if (1 == mirrorStatus) {
            MirrorController.getInstance().stopTffMirror2();
        } else if (0 != mirrorStatus) {
            MirrorController.getInstance().stopTffMovie2();
        }

        ScreenCastNotifier.disconnectDevice(deviceInfo.ip,getApplication());
        CxToast.makeText(this,"已断开连接").show();
        FeituMirrFloatManager.getInstance(this).hide();
        finish();
    }

    public void dismissConnectCodeDialogIfShown() {
        // Dismisses without checking isShowing, so it may be called when the dialog is already
        // closed.
        if (connectCodeDialog != null) {
            connectCodeDialog.dismiss();
        }
    }

    public void showConnectCodeDialog() {
        if (connectCodeDialog == null) {
            connectCodeDialog = new ContentScreenConnectDialog(FeituSelectScreenModeActivity.this);
        }
        // The listener is set again on every show, so the reused dialog always calls
        // startMirrorCommand.
        connectCodeDialog.setConnectListener(FeituSelectScreenModeActivity.this::startMirrorCommand);
        connectCodeDialog.show();
    }

    private void startMirrorCommand() {
        // Clearing the handler drops any pending validation retry or success step before the
        // connect command is sent.
        getWeakHandler().removeCallbacksAndMessages(null);
        PushParams params = new PushParams();
        // Sends command 14 to port 7003 of contentIp with the connect code; PushingFlag(false) is
        // posted afterwards and finishConnectCodeSuccess later posts PushingFlag(true).
        params.setCommand(14);
        params.setIp(contentIp);
        params.setPort(7003);
        params.setConnectCode(connectCode);
        params.setScreenName(screenName);
        ScreenSocketClient.getInstance().connectWithCode(FeituSelectScreenModeActivity.this,
                params.getCommand(), params.getIp(), params.getPort(), params.getConnectCode());
        icViewModel.loadStatus("0");
        EventBus.getDefault().post(new PushingFlag(false));
    }

    public final void scheduleContentScreenFloat() {
        getWeakHandler().postDelayed(FeituSelectScreenModeActivity.this::showContentScreenFloat, 1000);
    }

    private void showContentScreenFloat() {
        // 内容投屏 显示悬浮框 (the float manager is shared with the classroom screens and keeps their params)
        com.elnoren.mobile.intelligentclassroom.bean.PushParams params = new com.elnoren.mobile.intelligentclassroom.bean.PushParams();
        params.setCommand(14);
        params.setIp(contentIp);
        params.setPort(7003);
        params.setConnectCode(connectCode);
        params.setScreenName(screenName);
        ContentScreenFloatManager.INSTANCE.initFloatView(FeituSelectScreenModeActivity.this, params);
    }

    public final void startContentScreen() {

        // 检查是否正在投屏
        if (MirrorController.getInstance().getMirrorStatus2() > 0) {
            CxToast.makeText(FeituSelectScreenModeActivity.this, R.string.ic_student_show_duplicate).show();
            return;
        }
        isCastingStopped = false;
        isCastingStarted = true;
        // The answer arrives in handleConnectCodeResult through the LiveData observer.
        icViewModel.loadConnectCodeInfo();
    }

    public final void openPermissionPage() {
        // PermissionActivity receives target 2 and request code 200 as extras.
        startActivity(new Intent(this, PermissionActivity.class)
                .putExtra("target_activity", 2)
                .putExtra("request_code", 200));
    }

    public final void startMirror() {

        // The toast is shown before the device check, so it also appears when the device is
        // missing.
        CxToast.makeText(this,"开启镜像投屏").show();

        long timestamp = System.currentTimeMillis();
        // 判断设备列表中是否存在该设备
        if (!MirrorController.getInstance().hasDevice(deviceInfo.ip)) {
            CxToast.makeText(FeituSelectScreenModeActivity.this, "设备不存在").show();
            return;
        }
        // 检查是否正在镜像投屏
        int mirrorStatus = MirrorController.getInstance().getMirrorStatus2();
        // Acts as a toggle: status 1 stops the mirror, status 0 asks for capture and shows the
        // mirror float, and any other status does nothing.
        if (1 == mirrorStatus) {
            MirrorController.getInstance().stopTffMirror2();
        } else {
            if (mirrorStatus == 0) {
                startScreenCapture("mirror_layout");
                FeituMirrFloatManager.getInstance(this).show();
            }
        }
    }

    public final void selectMediaType(int type) {
        // 判断设备列表中是否存在该设备
        if (!MirrorController.getInstance().hasDevice(deviceInfo.ip)) {
            CxToast.makeText(FeituSelectScreenModeActivity.this, "设备不存在")
                    .show();
            return;
        }
        // Saved because the permission prompt is asynchronous. The granted path and the permission
        // result both open the browser with this type.
        selectedMediaType = type;
        requestStoragePermission();
    }

    public final void openMediaBrowser(int type) {
        // A running mirror (status 1) is stopped before the media browser opens.
        if (1 == MirrorController.getInstance().getMirrorStatus2()) {
            MirrorController.getInstance().stopTffMirror2();
        }
        Intent intent = new Intent(this, MediaBrowserActivity.class);
        intent.putExtra("position", type);
        intent.putExtra("dev_name", deviceInfo.devname);
        intent.putExtra("dev_ip", deviceInfo.ip);
        startActivity(intent);
    }

    public final void startScreenCapture(String action) {
        int mirrorStatus = MirrorController.getInstance().getMirrorStatus2();
        // A status above 1 stops the running movie before capture is requested.
        if (mirrorStatus > 1) {
            MirrorController.getInstance().stopTffMovie2();
        }
        if ("NOTIFICATION_ACTION".equals(action)) {
            // With "NOTIFICATION_ACTION" the calling thread sleeps 1 s before the overlay check.
            SystemClock.sleep(1000);
        }
        overlayPermissionState = SystemUtils.checkOverlayPermission(this);
        // The capture consent result returns as request 1000; without overlay permission, the
        // settings page is opened instead as request 1001.
        if (overlayPermissionState == 0) {
            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, 1000);
        } else {
            requestOverlayPermission();
            CxToast.makeText(FeituSelectScreenModeActivity.this, "没有悬浮窗权限").show();
        }

    }

    public void requestStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE decides the path: if granted, the browser opens at once;
        // otherwise the result continues in onRequestPermissionsResult.
        final int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS,
                    REQUEST_PERMISSIONS);
        } else {
            openMediaBrowser(selectedMediaType);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);//touch hook代码
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 监听内容投屏 headers content
     */
    @Subscribe
    public void handleContentScreenStatusEvent(ValidateCodePair status) {

        // Events that arrive while the activity is finishing are dropped so no dialog is shown on
        // a closing screen.
        if (isFinishing()) {
            return;
        }

        // The dialog is shown and the IP and code are stored, then a first validation is sent
        // right away; its answer starts the polling in handleConnectCodeValidateResult.
        showConnectCodeDialog();
        contentIp = status.getValidateIp();
        connectCode = status.getConnectCode();
        // parseInt throws if the event's code is not a decimal integer.
        int code = Integer.parseInt(connectCode);
        icViewModel.validateConnectCode(code);
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        // Guarded although onCreate has already used getIntent().
        if (intent == null) {
            return;
        }
        devIp = intent.getStringExtra("devIp");
        devName = intent.getStringExtra("devName");
        // Writes a static field so MediaBrowserActivity can read the name without an extra.
        MediaBrowserActivity.devName = devName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1000, only RESULT_OK continues: the consent data is handed to
        // MirrorController, then on API 29 and above RECORD_AUDIO must be granted before
        // startTffMirror2, and that path resumes under request 1002.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                MirrorController.getInstance().setProjectionResultData2(data);
                if ((Build.VERSION.SDK_INT >= 29) && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 1002);
                } else {
                    MirrorController.getInstance().startTffMirror2();
                }
            }
        } else if (1001 == requestCode) {
            // 申请悬浮窗权限回调
            overlayPermissionState = SystemUtils.checkOverlayPermission(this);

            // new Handler() binds to the current thread's looper; the check runs at once when
            // permission is already granted and after 500 ms when it is not.
            Handler handler = new Handler();
            long delayMillis = overlayPermissionState != 0 ? 500 : 0;

            handler.postDelayed(new Runnable() {

                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);//hook代码调用

                    overlayPermissionState = SystemUtils.checkOverlayPermission(FeituSelectScreenModeActivity.this);
                    if (overlayPermissionState == 0) {
                        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                        Intent captureIntent = projectionManager.createScreenCaptureIntent();
                        startActivityForResult(captureIntent, 1000);
                    } else {
                        // If the permission is still missing on the second check, message 10001 is
                        // broadcast through HandlerManager instead of asking for capture.
                        HandlerManager.getInstance().broadcastEmptyMessage(10001);
                    }

                    NBSRunnableInstrumentation.sufRunMethod(this);//hook代码调用
                }
            }, delayMillis);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Re-reads the permission rather than grantResults, so the browser opens only when
            // WRITE_EXTERNAL_STORAGE is now granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openMediaBrowser(selectedMediaType);
            }
        } else if (requestCode == 1002) {
            // The length check covers an empty result array, which a cancelled request returns.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MirrorController.getInstance().startTffMirror2();
            }
        }
    }

    @Override
    public void onStart() {
        // 插桩代码 begin
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        // 插桩代码 end
        super.onStart();
        // 插桩代码 begin
        NBSAppInstrumentation.activityStartEndIns();
        // 插桩代码end
    }

    @Override
    public void onResume() {
        // 插桩代码begin
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        // 插桩代码end
        super.onResume();
        // 插桩代码 begin
        NBSAppInstrumentation.activityResumeEndIns();
        // 插桩代码end
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it, EventBus would keep delivering
        // events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        // 插桩代码 begin
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        // 插桩代码 end
        super.onStop();
    }

    @Override
    public void onRestart() {
        // 插桩代码begin
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        // 插桩代码end
        super.onRestart();
        // 插桩代码 begin
        NBSAppInstrumentation.activityRestartEndIns();
        // 插桩代码end
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
