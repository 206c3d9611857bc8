/*
 * Runs an online-class screen on top of a third-party meeting SDK, joining one room and reflecting
 * its state in the views. onCreate reads the room, account, password, invite code, push address
 * and manager flag from the launch intent, binds the views, hands the root view and settings to
 * the shared MeetingManager and registers meetingListener. It then asks for camera and microphone
 * access. Only when both are granted does initSdk start the SDK; its success callback starts the
 * elapsed-time clock and dials the room. Meeting callbacks then drive the mic icon, the
 * screen-share layout and the member count. exitMeeting ends the session, and onDestroy
 * unregisters the listener.
 */
package com.elnoren.mobile.conferenceys;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.conferencehx.LessonMemberActivity;
import com.elnoren.mobile.conferencehx.MemberViewGroup;
import com.elnoren.mobile.conferenceys.views.LessonRootView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.hyphenate.util.EMLog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingMuteType;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import app.contacts.ContactPersonDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 在线课堂
 */
@NBSInstrumented
public class LesssonOnlineActivityYS extends BaseActivity2 {
    /**
     * Used as the log tag for every log line written here.
     */
    public final String className = getClass().getSimpleName();
    /**
     * Set to this in init; onActivityResult uses it as the Context, so it is null until init has
     * run.
     */
    public LesssonOnlineActivityYS activity;
    /**
     * Request code for the contact picker started by openContactPicker and matched again in
     * onActivityResult.
     */
    public final int inviteRequestCode = 1001;
    public ImageButton inviteButton;
    /**
     * A result carrying this code only triggers the overlay-permission check in onActivityResult.
     */
    public final int overlayRequestCode = 1002;
    public NBSTraceUnit traceUnit;

    public boolean isCreator = false;
    public ImageView backButton;
    public View screenShareLayout;
    public View screenShareStopView;
    public TextView titleView;
    public TextView timeView;
    public TextView rightView;
    public TextView voiceView;
    public TextView screenShareView;
    public TextView speakerView;
    public TextView membersView;
    public TextView speakerListView;
    public TextView screenSharePersonView;
    public ImageView fullscreenView;
    public TextView noScreenView;
    public LessonRootView surfaceView;
    public AudioManager audioManager;
    /**
     * Created at the end of init but started only after the SDK reports a successful init.
     */
    public TimerHandler timer;
    public String groupId;

    public PermissionRequester permissionHelper;
    public String pendingUid = "";
    public String pendingName = "";
    public boolean isInMeeting = false; // 是否在会议中
    //是否是直播
    public boolean isLive = true;
    public String meetingRoomId = ""; // 云视讯终端ID
    public String meetingUid = ""; // 云视讯账号
    public String inviteCode = ""; // 云视讯的code
    public String meetingPwd = ""; // 云视讯 密码
    public String transmitUrl = ""; // 云视讯 推流地址
    /**
     * Read from the intent in onCreate, passed to MeetingManager, and used again as the manager
     * flag when dialling the room.
     */
    public boolean isManagerUser = false;
    /**
     * Obtained in onCreate from the application context and given the root view, room id and
     * settings before the listener is added.
     */
    public MeetingManager meetingManager;
    /**
     * Rebuilt from the SDK's attendee map by refreshMembers; only its size is shown, on the
     * members button.
     */
    public ArrayList<ZalveToMeetingUserBean> attendees = new ArrayList<>();

    /**
     * Receives meeting callbacks after registration in onCreate, until removal in onDestroy; every
     * branch updates views or exits the screen.
     */
    public MeetingStateListener meetingListener = new MeetingStateListener() {
        @Override
        public void onMemberStateChange(final String account, int state) {
            LogFacade.createWriter().i(className, "会议成员状态变更： " + account + " : " + state);
            switch (state) {
                case 6: { // 开启视频
                    String.format("用户= %s 状态 = 开启视频", account);
                    break;
                }

                case 4: { // 静音
                    String.format("用户= %s 状态 = 静音", account);
                    // Example: state 4 for the local account greys out the mic button through
                    // setMicState(false); the same state for another account changes nothing on
                    // screen.
                    if (TextUtils.equals(ZalveTo.getUserName(), account)) {
                        setMicState(false);
                    }
                    break;
                }
                case 5: { // 被静音
                    String.format("用户= %s 状态 = 被静音", account);
                    if (TextUtils.equals(ZalveTo.getUserName(), account)) {
                        setMicState(false);
                    }
                    break;
                }
                case 7: { // 关闭视频
                    String.format("用户= %s 状态 = 关闭视频", account);
                    break;
                }
                case 3: { // 取消静音
                    String.format("用户= %s 状态 = 取消静音", account);
                    if (TextUtils.equals(ZalveTo.getUserName(), account)) {
                        setMicState(true);
                    }
                    break;
                }
                case 8: { // 被关闭视频
                    String.format("用户= %s 状态 = 被关闭视频", account);
                    break;
                }

                // Joins and leaves change the attendee set, so the member count is read again from
                // the SDK.
                case 1: { // 进入会议
                    String.format("用户= %s 状态 = 进入会议", account);
                    refreshMembers();
                    break;
                }
                case 2: { // 离开会议
                    String.format("用户= %s 状态 = 离开会议", account);
                    refreshMembers();
                    break;
                }
                case 15: { // 开启屏幕共享
                    String.format("用户= %s 状态 = 开启屏幕共享", account);
                    if (TextUtils.equals(ZalveTo.getUserName(), account)) {
                        setScreenSharing(true);
                    }
                    break;
                }
                case 16: { // 关闭屏幕共享
                    String.format("用户= %s 状态 = 关闭屏幕共享", account);
                    if (TextUtils.equals(ZalveTo.getUserName(), account)) {
                        setScreenSharing(false);
                    }
                    break;
                }
                // 被踢下线
                case 9: {
                    // A kick of the local user skips the refresh; only other users being kicked
                    // update the count.
                    if (!TextUtils.equals(ZalveTo.getUserName(), account)) {
                        // 别人被踢下线，刷新成员列表
                        refreshMembers();
                    }
                    String.format("用户= %s 状态 = 被踢出", account);
                    break;
                }
                // Host and non-host changes (13 and 14) cause no change to the view.
                case 13: {
                    String.format("用户= %s 状态 = 成为主持人", account);
                    break;
                }
                case 14: {
                    String.format("用户= %s 状态 = 成为非主持人", account);
                    break;
                }
            }
        }

        @Override
        public void onControlResult(int changeType, int result) {
            // Only change type 5000 is handled, and it logs only when result is 0, because a
            // non-zero result breaks out first. Every other change type is ignored.
            switch (changeType) {
                case 5000: {
                    if (result != 0) {
                        break;
                    }
                    ZalveToLog.d(className, "errorCode==" + result);
                    break;
                }
            }
        }

        @Override
        public void onCallStateChange(int state, int stateCode) {
            LogFacade.createWriter().i(className, "会议呼叫状态：  " + state + "   状态码码：   " + stateCode);
            // Call state 4 always ends in exitMeeting. Codes 4001, 4003 and 4006 each show a toast
            // first; any other code leaves without a message.
            if (state == 4) {
                if (stateCode == 4001) {
                    LogFacade.createWriter().i(className, "会议不存在");
                    CxToast.makeText(LesssonOnlineActivityYS.this, "会议不存在").show();
                } else if (stateCode == 4003) {
                    LogFacade.createWriter().i(className, "进入多人音视频超时");
                    CxToast.makeText(LesssonOnlineActivityYS.this, "进入会议失败，请重新再试").show();
                } else if (stateCode == 4006) {
                    CxToast.makeText(LesssonOnlineActivityYS.this, "已被管理员踢出会议，暂时无法进入会议，请稍后再试。").show();
                }
                exitMeeting();
            }
        }

        @Override
        public void onConfStateChange(int type) {

            // Codes 3 and 4 also flip the local mic icon, 5 and 6 only show a toast, 2 refreshes
            // the member count, and other codes are ignored.
            switch (type) {
                case 3:
                    LogFacade.createWriter().i(className, "当前会议状态有变更：" + type + ("会议状态：会场静音"));
                    // setMicState changes only the button; no mute request is sent here, because
                    // the change came from the meeting side.
                    setMicState(false);
                    CxToast.makeText(LesssonOnlineActivityYS.this, "管理员已关闭所有人的麦克风").show();
                    break;

                case 4:
                    LogFacade.createWriter().i(className, "当前会议状态有变更：" + type + ("会议状态：取消会场静音"));
                    setMicState(true);
                    CxToast.makeText(LesssonOnlineActivityYS.this, "管理员已开启所有人的麦克风").show();
                    break;

                case 5:
                    LogFacade.createWriter().i(className, "当前会议状态有变更：" + type + ("会场关闭视频"));
                    CxToast.makeText(LesssonOnlineActivityYS.this, "管理员已关闭所有人的摄像头").show();
                    break;

                case 6:
                    LogFacade.createWriter().i(className, "当前会议状态有变更：" + type + ("会场取消关闭视频"));
                    CxToast.makeText(LesssonOnlineActivityYS.this, "管理员已开启所有人的摄像头").show();
                    break;

                case 2:
                    LogFacade.createWriter().i(className, "当前会议状态有变更：" + type + ("会议状态：会议结束"));
                    refreshMembers();

                    break;
            }
        }

        @Override
        public void onConfStateSync() {
            refreshMembers();
        }

        @Override
        public void onMeetingActiveChanged(boolean isMyJoinMeeting) {
           if (isMyJoinMeeting) {
                //进入会议成功，显示会议视图
                surfaceView.setVisibility(View.VISIBLE);
                screenShareLayout.setVisibility(View.GONE);
                noScreenView.setVisibility(View.GONE);

            } else {
                //退出会议
                surfaceView.setVisibility(View.GONE);
                screenShareLayout.setVisibility(View.GONE);
                noScreenView.setVisibility(View.VISIBLE);
            }
        }
    };
    public boolean isMuted = false;
    public boolean isVideoOn = false;
    /**
     * One listener serves every clickable view and dispatches on the view id; several ids
     * deliberately do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            switch (view.getId()) {
                case R.id.btn_invite: {
                    openContactPicker();
                    break;
                }
                case R.id.tv_voice: // 静音状态
                    // voiceView being activated means the mic is shown as open, so a click asks
                    // the SDK to mute. The button itself changes only when the SDK later reports
                    // state 4 or 3 for the local account.
                    if (voiceView.isActivated()) {
                        // 设置为静音状态
                        setAudioMuted(true);
                    } else {
                        // 设置为非静音状态
                        setAudioMuted(false);
                    }
                    break;

                case R.id.btn_mic_switch:
                    break;

                case R.id.tv_speeker:
                    // speakerView being activated means the loudspeaker is in use (switchToSpeaker
                    // sets it), so each click toggles to the other route.
                    if (speakerView.isActivated()) {
                        switchToEarpiece();
                    } else {
                        switchToSpeaker();

                    }
                    break;

                case R.id.btn_camera_switch:
                    break;

                case R.id.tv_screen_share:
                    break;

                case R.id.btn_change_camera_switch:
                    break;

                case R.id.tv_right:
                    // This button leaves at once, while the back arrow goes through the
                    // confirmation dialog in onBackPressed.
                    exitMeeting();
                    break;

                case R.id.btn_scale_mode:
                case R.id.iv_fullscreen:
                    break;
                case R.id.btn_close:
                case R.id.btn_zoomin: {
                    break;
                }
                case R.id.iv_back: {
                    onBackPressed();
                    break;
                }
                case R.id.rl_screen_share_stop: {
                    break;
                }
                case R.id.tv_members: {
                    // Passes every extra from this screen's launch intent on to the member list
                    // screen.
                    Intent intent = new Intent(LesssonOnlineActivityYS.this, LessonMemberActivity.class);
                    intent.putExtras(getIntent().getExtras());
                    startActivity(intent);
                    break;
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Member clicks are accepted but have no effect.
     */
    public MemberViewGroup.MemberListener memberListener = new MemberViewGroup.MemberListener() {
        @Override
        public void onMemberClick(View v, int position) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_online);
        // 用于保持屏幕唤醒
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Missing extras become null. initSdk rejects an empty uid or password, and startJoinRoom
        // rejects an empty room id.
        meetingRoomId = getIntent().getStringExtra("meetingRoomId");
        meetingUid = getIntent().getStringExtra("meetingUid");
        meetingPwd = getIntent().getStringExtra("meetingPwd");
        inviteCode = getIntent().getStringExtra("mInviteCode");
        transmitUrl = getIntent().getStringExtra("transmitUrl");
        isManagerUser = getIntent().getBooleanExtra("isManagerUser", false);
        init();
        meetingManager = MeetingManager.getInstance(getApplicationContext());
        meetingManager.setRootView(surfaceView);
        meetingManager.setMeetingRoomId(meetingRoomId);
        MeetingManager.setTransmitUrl(transmitUrl);
        MeetingManager.setInviteCode(inviteCode);
        MeetingManager.setManagerUser(isManagerUser);
        meetingManager.addMeetingStateListener(meetingListener);
        initPermissions();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Binds the views and sets the starting UI. The video surface, share layout, speaker list,
     * sharer name and fullscreen icon start hidden; the mic is shown open and audio goes to the
     * loudspeaker.
     */
    public final void init() {
        activity = this;
        inviteButton = (ImageButton) findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(clickListener);
        surfaceView = (LessonRootView) findViewById(R.id.rl_surface);
        surfaceView.setVisibility(View.GONE);
        screenShareLayout = findViewById(R.id.ll_screen_share);
        screenShareLayout.setVisibility(View.GONE);
        screenShareStopView = findViewById(R.id.rl_screen_share_stop);
        screenShareStopView.setOnClickListener(clickListener);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_tile);
        timeView = (TextView) findViewById(R.id.tv_time);
        rightView = (TextView) findViewById(R.id.tv_right);
        voiceView = (TextView) findViewById(R.id.tv_voice);
        screenShareView = (TextView) findViewById(R.id.tv_screen_share);
        speakerView = (TextView) findViewById(R.id.tv_speeker);
        membersView = (TextView) findViewById(R.id.tv_members);
        speakerListView = (TextView) findViewById(R.id.tv_speeker_list);
        speakerListView.setVisibility(View.GONE);
        screenSharePersonView = (TextView) findViewById(R.id.tv_screenshare_person);
        screenSharePersonView.setVisibility(View.GONE);
        fullscreenView = (ImageView) findViewById(R.id.iv_fullscreen);
        fullscreenView.setVisibility(View.GONE);
        noScreenView = (TextView) findViewById(R.id.tv_no_screen);
        backButton.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        voiceView.setOnClickListener(clickListener);
        screenShareView.setOnClickListener(clickListener);
        speakerView.setOnClickListener(clickListener);
        membersView.setOnClickListener(clickListener);
        fullscreenView.setOnClickListener(clickListener);
        voiceView.setOnClickListener(clickListener);
        // Must be assigned before switchToSpeaker below, which reads audioManager.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Same starting look as setMicState(true), so the first click on the mic button mutes.
        voiceView.setActivated(true);
        voiceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice, 0, 0);
        voiceView.setTextColor(getResources().getColor(R.color.white));
        switchToSpeaker();
        groupId = getIntent().getStringExtra("group_id");
        isCreator = getIntent().getBooleanExtra("is_creator", false);
        timer = new TimerHandler();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EMLog.i(className, "onActivityResult: " + requestCode + ", result code: " + resultCode);
        // Settings.canDrawOverlays exists only from API 23 (M). Below that, this result falls
        // through to the invite check, which does not match it.
        if (requestCode == overlayRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                CxToast.makeText(activity, getString(R.string.alert_window_permission_denied)).show();
            }
            return;
        }
        if (resultCode == RESULT_OK && requestCode == inviteRequestCode) {
            data.getStringArrayListExtra("members");
        }
    }

    @Override
    public void onBackPressed() {
        CustomerDialog exitCd = new CustomerDialog(this);
        exitCd.addMessage("真的要退出在线课堂吗（>_<）");
        exitCd.setCancelable(false);
        exitCd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        exitCd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitMeeting();
            }
        }).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed and the timer stopped here; leaving the meeting happens in
        // exitMeeting. Destroying the screen without exiting leaves the meeting as it was.
        if (timer != null) {
            timer.stopTime();
        }
        if (meetingManager != null) {

            meetingManager.removeMeetingStateListener(meetingListener);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onNewIntent(Intent intentIn) {
        super.onNewIntent(intentIn);
        meetingUid = intentIn.getStringExtra("mUid");
        if (!TextUtils.isEmpty(meetingUid)) {
            meetingPwd = meetingUid;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // The tracing calls wrap each lifecycle method around its super call.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        EMLog.i(className, "onResume: ");
        super.onResume();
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

    /**
     * Both permissions are requested together. Each result is passed to onPermissionResult, which
     * waits until two have been collected in the shared list.
     */
    public final void initPermissions() {
        permissionHelper = new PermissionRequester(this);
        final List<PermissionResult> results = new ArrayList<>(3);
        permissionHelper.requestPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(result -> {
            onPermissionResult(results, result);
        });

    }

    /**
     * Acts once the list holds exactly two results. If both are granted, the SDK starts with the
     * stored uid and password. Otherwise a toast is shown for each denied permission and the
     * screen closes. Example: camera granted and audio denied shows only the record-audio toast,
     * then finishes.
     */
    private void onPermissionResult(List<PermissionResult> results, PermissionResult result) throws Exception {
        results.add(result);
        if (results.size() == 2) {
            if (results.get(0).granted && results.get(1).granted) {//获取权限成功
                initSdk(meetingUid, meetingPwd);
            } else {//获取权限失败
                boolean deniedCamera = !results.get(0).granted;
                // The name check confirms that the first result really is the camera before its
                // denial message is shown.
                if (Manifest.permission.CAMERA.equals(results.get(0).name) & deniedCamera) {
                    CxToast.makeText(this, R.string.public_permission_camera).show();
                }

                boolean deniedMicro = !results.get(1).granted;
                if (Manifest.permission.RECORD_AUDIO.equals(results.get(1).name) & deniedMicro) {
                    CxToast.makeText(this, R.string.public_permission_record_audio).show();
                }

                finish();
            }
        }
    }

    public final void initSdk(final String uid, final String appPwd) {
        // The check uses the uid and appPwd arguments. It fails when either is empty, and then
        // returns so ZalveTo.init does not run.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(appPwd)) {
            CxToast.makeText(this, "用户名或密码不能为空").show();
            finish();
            return;
        }
        // Debug mode and the host are set before init. A failed init finishes the screen without a
        // message.
        ZalveTo.setDebugMode(true);
        ZalveTo.setRootHost("meeting-cx.calvodor.com", 443);
        ZalveTo.init(getApplicationContext(), uid, appPwd, new InitCallBack() {
            @Override
            public void onSuccess() {
                ZalveToLog.w(className, "初始化成功。");
                ZalveToMeeting.init();
                // The clock counts from successful SDK init, before the room dial even starts.
                timer.startTime();
                startJoinRoom();
            }

            @Override
            public void onFail(int code) {
                // 初始化失败
                finish();
            }
        });
    }

    /**
     * An empty room id closes the screen with a toast. Otherwise MeetingManager dials the room
     * with the manager flag.
     */
    public final void startJoinRoom() {
        if (TextUtils.isEmpty(meetingRoomId)) {
            CxToast.makeText(this, "RoomID不能为空").show();
            finish();
        } else {
            MeetingManager.getInstance(this).dialMeeting(meetingRoomId, isManagerUser);
        }
    }



    /**
     * Called once per second by TimerHandler with the formatted elapsed time.
     */
    public final void setTimeText(String text) {
        timeView.setText(text);
    }

    /**
     * Changes only voiceView. Its activated state is what the click handler reads to choose
     * between mute and unmute.
     */
    public final void setMicState(boolean isOpen) {
        if (isOpen) {
            voiceView.setActivated(true);
            voiceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice, 0, 0);
            voiceView.setTextColor(getResources().getColor(R.color.white));
        } else {
            voiceView.setActivated(false);
            voiceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice_limit, 0, 0);
            // The same literal colour is used for the stop-sharing label in setScreenSharing.
            voiceView.setTextColor(-46528);
        }
    }

    /**
     * Sends an audio mute or unmute for the local SDK user in meetingRoomId; the two branches
     * differ only in the flag. The parameter hides the field of the same name, and the field is
     * not changed.
     */
    public final void setAudioMuted(boolean isMuted) {
        if (isMuted) {
            ZalveToMeeting.zalveToMeetingManager.mute(meetingRoomId, true, ZalveToMeetingMuteType.MEETING_MUTE_TYPE_AUDIO,
                    ZalveTo.getUserName());

        } else {
            ZalveToMeeting.zalveToMeetingManager.mute(meetingRoomId, false, ZalveToMeetingMuteType.MEETING_MUTE_TYPE_AUDIO,
                    ZalveTo.getUserName());

        }
    }

    /**
     * Turns on the speakerphone only if it is off, then puts audio in communication mode.
     * activated true marks the loudspeaker route for the click handler.
     */
    public void switchToSpeaker() { // 扬声器
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        speakerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_speeker, 0, 0);
        speakerView.setText("扬声器");
        speakerView.setActivated(true);
    }

    /**
     * Mirror of switchToSpeaker: the speakerphone goes off, communication mode stays, and
     * activated false marks the earpiece route.
     */
    public void switchToEarpiece() { // 听筒
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        speakerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_speeker_ear, 0, 0);
        speakerView.setText("听筒");
        speakerView.setActivated(false);
    }

    /**
     * Elapsed-time clock. Each MSG_TIMER message adds one second, shows the time and posts the
     * next message one second later, so one startTime keeps it ticking until stopTime removes the
     * pending message.
     */
    @NBSInstrumented
    public class TimerHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        private final int MSG_TIMER = 0;
        private DateFormat dateFormat = null;
        /**
         * Seconds counted since the clock started; stopTime does not reset it.
         */
        private int timePassed = 0;

        public TimerHandler() {
            super();
            // Using UTC lets a duration in milliseconds format as a clock with no local offset.
            // Example: 3725 seconds is 3,725,000 ms, shown as "01:02:05". HH wraps after a day, so
            // 86400 seconds shows "00:00:00".
            dateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (msg.what == MSG_TIMER) {
                this.timePassed += 1;
                final String timeText = dateFormat.format(this.timePassed * 1000);
                setTimeText(timeText);
                sendEmptyMessageDelayed(MSG_TIMER, 1000);
            } else {
                super.handleMessage(msg);
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        /**
         * The first tick comes one second after this call, so the first value shown is "00:00:01".
         */
        public void startTime() {
            sendEmptyMessageDelayed(MSG_TIMER, 1000);
        }

        /**
         * Removing the queued message ends the self-posting chain; timePassed keeps its value.
         */
        public void stopTime() {
            removeMessages(MSG_TIMER);
        }
    }

    /**
     * Looks up a local contact by uid. Any Throwable is printed and swallowed, and null is then
     * returned.
     */
    public ContactPersonInfo getContactInfo(String uid) {
        ContactPersonInfo info = null;
        try {
            ContactPersonDao personDao = ContactPersonDao.getInstance(LesssonOnlineActivityYS.this);
            info = personDao.getPersonByUid(uid);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return info;
    }

    /**
     * Reached from the exit dialog, the right-hand button and failed call states. The clock stops
     * first so no tick updates a finishing screen; then the meeting is left and the screen closes.
     * The listener stays registered until onDestroy.
     */
    public final void exitMeeting() {
        timer.stopTime();
        isVideoOn = false;
        isInMeeting = false;
        meetingManager.leaveMeeting();
        finish();
    }

    /**
     * Opens the contact picker for single people only; its result comes back under
     * inviteRequestCode.
     */
    public final void openContactPicker() {
        Intent intent = new Intent(this, AllContactNewFragment2.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.putBoolean("fromConference", true);
        bundle.putInt(CommonConstants.EXTRA_TYPE, CommonConstants.REQUEST_CAPTURE_IMAGE);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", true);
        intent.putExtras(bundle);
        startFragmentForResult(intent, inviteRequestCode);
    }

    /**
     * A null map from the SDK leaves the previous list and label unchanged. Otherwise the list is
     * rebuilt from the map values, and three entries give the label "成员(3)".
     */
    public void refreshMembers() {
        Map<String, ZalveToMeetingUserBean> attendeeMap = ZalveToMeeting.zalveToMeetingManager.getAttendeeInfos();
        if (attendeeMap == null) {
            return;
        }
        attendees.clear();
        for (Map.Entry<String, ZalveToMeetingUserBean> e : attendeeMap.entrySet()) {
            attendees.add(e.getValue());
        }
        membersView.setText("成员(" + attendees.size() + ")");
    }

    /**
     * Called only for the local user's share start or stop. The button's activated state mirrors
     * isScreenSharing, and the share layout and no-screen placeholder swap visibility.
     */
    public final void setScreenSharing(boolean isScreenSharing) {
        screenShareView.setActivated(isScreenSharing);
        if (isScreenSharing) {
            screenShareLayout.setVisibility(View.VISIBLE);
            noScreenView.setVisibility(View.GONE);
            screenShareView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            screenShareView.setText("停止共享");
            screenSharePersonView.setVisibility(View.GONE);
            screenShareView.setTextColor(-46528);
        } else {
            screenShareLayout.setVisibility(View.GONE);
            noScreenView.setVisibility(View.VISIBLE);
            screenShareView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
            screenShareView.setText("共享屏幕");
            screenShareView.setTextColor(getResources().getColor(R.color.white));
        }
    }
    
}
