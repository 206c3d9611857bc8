/*
 * Runs the in-meeting screen of a video meeting. onCreate reads the room id, credentials, invite
 * code, share link and manager flag from the launching intent, lays out the control bar, and gives
 * the shared AttachmentUtil helper the remote video layout, room data and an event listener.
 * Control then passes from the camera, audio and storage permission requests to
 * onPermissionResult, then initCloudSession, then the ZalveTo.init callback, and finally
 * ZalveToMeeting.init and joinRoom. Button taps send mute, camera and speaker changes through the
 * meeting manager and the helper, and the listener's callbacks update the same audioMuted and
 * cameraOff flags and the icons and labels that show them. hangUpAndExit hangs up, releases the
 * helper and closes the screen.
 */
package com.elnoren.mobile.meeting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingMuteType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import permission.FloatWindowPermission;
import permission.PermissionRequester;
import permission.PermissionResult;

@NBSInstrumented
public class MeetingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The listener's log calls pass the same text as a literal rather than this constant.
     */
    public static final String LOG_TAG = "ElnoRenMeeting";

    /**
     * Container for remote video, handed to the helper in onCreate; tapping it also shows or hides
     * part of the control bar through toggleControls.
     */
    private RelativeLayout mRemoteVideoLayout;

    // 音频状态Image
    private ImageView mAudioStateImage;
    // 免提状态Image
    private ImageView mHandsFreeStateImage;
    // 视频状态Image
    private ImageView mCameraStateImage;
    // 切换摄像头Image
    private ImageView mCameraChangeImage;
    // 最小化Image
    private ImageView mMinSizeImage;
    // 分享Image
    private ImageView mShareIconImage;

    // 静音开关
    private View mAudioSwitchView;
    // 免提开关
    private View mHandsFreeSwitchView;
    // 视频开关
    private View mCameraSwitchView;
    // 切换摄像头
    private View mCameraChangeSwitchView;
    // 挂断电话
    private View mDropSwitchView;
    // 手写笔记
    private View mWriteNoteView;
    // 拷贝链接
    private View mShareView;
    // 用户管理
    private View mUserManageView;

    // 邀请码
    private TextView mInviteCodeText;
    // 静音显示文字
    private TextView mVoiceMuteText;
    // 免提显示文字
    private TextView mHandsFreeMuteText;
    // 视频显示文字
    private TextView mVideoMuteText;

    // 是否关闭视频
    private boolean cameraOff = false;
    // 是否静音
    private boolean audioMuted = false;
    // 是否后置摄像头
    private boolean useRearCamera = false;
    // 是否免提开启
    private boolean handsFree = true;

    /**
     * Starts as "", but onCreate replaces it with getStringExtra, which gives null when the extra
     * is absent; the TextUtils.isEmpty checks in joinRoom and openUserManage treat null and ""
     * alike.
     */
    private String meetingRoomId = "";// 会议id
    private String meetingUid = "";// 用户id
    private String inviteCode = "";// 会议邀请码
    /**
     * Used as the password for ZalveTo.init; onNewIntent can overwrite it.
     */
    private String meetingPwd = "";// 音视频sdk账号密码
    private String transmitUrl = "";// 拷贝链接地址
    /**
     * Flipped by toggleControls; true at start, so the first tap on the video area hides the
     * controls.
     */
    private boolean controlsVisible = true;
    /**
     * Chooses which share and user-management controls bindViews shows, and is passed to
     * joinMeeting and AttachmentUtil.setManager.
     */
    private boolean isManager;// 是否是管理员

    /**
     * Shared instance from AttachmentUtil.getInstance with the application context; it joins the
     * room, switches the speaker, shows the float window and is released on hang-up.
     */
    private AttachmentUtil meetingHelper;
    private PermissionRequester permissionRequester;

    /**
     * Each callback writes the same audioMuted and cameraOff flags that the click handlers read,
     * and redraws icon and label together. For example, a muted state shows meeting_audio_down
     * with the unmute label, so the next audio tap sends mute(..., !true = false, ...), which is a
     * request to unmute.
     */
    private MeetingEventListener meetingListener = new MeetingEventListener() {
        @Override
        public void onMemberChanged(String userAccount, int type) {
            LogFacade.createWriter().i("ElnoRenMeeting", "会议成员状态变更： " + userAccount + " : " + type);
            // Only events for the signed-in account change local state; events for other members
            // are just logged.
            if (StringUtils3.isEqual(ZalveTo.getUserName(), userAccount)) {
                if (type == 3) {// 开启麦克风：3
                    audioMuted = false;
                    mAudioStateImage.setImageResource(R.drawable.meeting_audio_up);
                    mVoiceMuteText.setText("静音");
                } else if (type == 4) {// 关闭麦克风：4
                    audioMuted = true;
                    mAudioStateImage.setImageResource(R.drawable.meeting_audio_down);
                    mVoiceMuteText.setText("取消静音");
                } else if (type == 5) {// 管理员关闭麦克风：5
                    audioMuted = true;
                    mAudioStateImage.setImageResource(R.drawable.meeting_audio_down);
                    mVoiceMuteText.setText("取消静音");
                    CxToast.makeText(MeetingActivity.this, "管理员已关闭您的麦克风").show();
                } else if (type == 6) {// 开启摄像头：6
                    cameraOff = false;
                    mCameraStateImage.setImageResource(R.drawable.meeting_camera_up);
                    mVideoMuteText.setText("关闭摄像头");
                } else if (type == 7) {// 关闭摄像头：7
                    cameraOff = true;
                    mCameraStateImage.setImageResource(R.drawable.meeting_camera_down);
                    mVideoMuteText.setText("开启摄像头");
                } else if (type == 8) {// 管理员关闭摄像头：8
                    cameraOff = true;
                    CxToast.makeText(MeetingActivity.this, "管理员已关闭您的摄像头").show();
                    mCameraStateImage.setImageResource(R.drawable.meeting_camera_down);
                    mVideoMuteText.setText("开启摄像头");
                } else if (type == 9) {// 被移出会议：9
                    CxToast.makeText(MeetingActivity.this, "您已被管理员移出会议").show();
                    cameraOff = true;
                    mCameraStateImage.setImageResource(R.drawable.meeting_camera_down);
                }
            }
        }

        @Override
        public void onAudioStateChanged(int status, int code) {
            LogFacade.createWriter().i("ElnoRenMeeting", "会议呼叫状态：  " + status + "   状态码码：   " + code);
            if (status == 4) {
                if (code == 4001) {//会议不存在
                    CxToast.makeText(MeetingActivity.this, "会议不存在").show();
                } else if (code == 4003) {//进入会议超时
                    CxToast.makeText(MeetingActivity.this, "进入会议超时，请重新再试").show();
                } else if (code == 4006) {
                    CxToast.makeText(MeetingActivity.this, "已被管理员踢出会议，暂时无法进入会议，请稍后再试。").show();
                }
                hangUpAndExit();
            }
        }

        @Override
        public void onVideoStateChanged(int status, int code) {
            if (status == 5000) {  //是结束会议通知
                //当前管控接口结束会议
                LogFacade.createWriter().i("ElnoRenMeeting", "管控接口结束会议" + status + "回调，调用结果 " + code);
            } else if (status == 5001) {  //会场静音/会场取消静音的通知
                //当前管控接口会场静音或取消静音
                LogFacade.createWriter().i("ElnoRenMeeting", "管控接口会场静音或取消静音接口" + status + "回调，调用结果 " + code);
            } else if (status == 5002) {  //单人音视频 mute 通知
                LogFacade.createWriter().i("ElnoRenMeeting", "管控接口单人音视频 mute 接口" + status + "回调，调用结果 " + code);
                if (code == 4005) { //取消静音失败
                    // Looper.prepare gives the calling thread a message queue so the toast can be
                    // created there; Looper.loop then runs that queue and does not return until
                    // the looper quits.
                    Looper.prepare();
                    CxToast.makeText(MeetingActivity.this, "取消静音失败").show();
                    Looper.loop();
                } else if (code == 4007) { //开启视频失败
                    Looper.prepare();
                    CxToast.makeText(MeetingActivity.this, "开启视频失败失败").show();
                    Looper.loop();
                }
            } else if (status == 5003) {  //指定查看单人视频的通知
                //当前管控接口指定查看某人视频的接口
                LogFacade.createWriter().i("ElnoRenMeeting", "管控接口指定查看单人视频接口" + status + "回调，调用结果 " + code);
            } else if (status == 5004) {  // 踢出或被踢出通知
                //当前管控接口踢出或被踢出的通知
                LogFacade.createWriter().i("ElnoRenMeeting", "管控接口踢出或被踢出接口" + status + "回调，调用结果 " + code);
            }
        }

        @Override
        public void onMeetingStatusChanged(int status) {
            if (status == 3) {//当前会议状态为静音
                LogFacade.createWriter().i("ElnoRenMeeting", "当前会议状态有变更：" + status + "会场静音");
                audioMuted = true;
                mAudioStateImage.setImageResource(R.drawable.meeting_audio_down);
                mVoiceMuteText.setText("取消静音");
                CxToast.makeText(MeetingActivity.this, "管理员已关闭所有人的麦克风").show();
            } else if (status == 4) {//当前会议状态为取消静音
                LogFacade.createWriter().i("ElnoRenMeeting", "当前会议状态有变更：" + status + "会场静音取消");
                audioMuted = false;
                mAudioStateImage.setImageResource(R.drawable.meeting_audio_up);
                mVoiceMuteText.setText("静音");
                CxToast.makeText(MeetingActivity.this, "管理员已开启所有人的麦克风").show();
            } else if (status == 5) {//当前会议状态为关闭摄像头
                LogFacade.createWriter().i("ElnoRenMeeting", "当前会议状态有变更：" + status + "会场关闭视频");
                cameraOff = true;
                mCameraStateImage.setImageResource(R.drawable.meeting_camera_down);
                mVideoMuteText.setText("开启摄像头");
                CxToast.makeText(MeetingActivity.this, "管理员已关闭所有人的摄像头").show();
            } else if (status == 6) {//当前会议状态为开启摄像头
                LogFacade.createWriter().i("ElnoRenMeeting", "当前会议状态有变更：" + status + "会场取消关闭视频");
                cameraOff = false;
                mCameraStateImage.setImageResource(R.drawable.meeting_camera_up);
                mVideoMuteText.setText("关闭摄像头");
                CxToast.makeText(MeetingActivity.this, "管理员已开启所有人的摄像头").show();
            }
        }
    };

    private NBSTraceUnit _nbs_trace;

    /**
     * Called only from the ZalveTo.init success callback, after ZalveToMeeting.init. It checks the
     * camera and room id, then joins through the helper with the manager flag.
     */
    private void joinRoom() {

        if (!meetingHelper.hasCameraDevice()) {
            CxToast.makeText(this, "摄像头设备错误").show();
            finish();
        }

        // A null or empty room id closes the screen instead of joining.
        if (TextUtils.isEmpty(meetingRoomId)) {
            CxToast.makeText(this, "RoomID不能为空").show();
            finish();
        } else {

            meetingHelper.joinMeeting(meetingRoomId, isManager);

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes every touch to the NBS gesture hook, then dispatches normally and returns the
        // super result unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the minimise icon and the invite code hide; GONE lets the layout close the space they
     * used.
     */
    public void toggleControls() {
        controlsVisible = !controlsVisible;
        mMinSizeImage.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        mInviteCodeText.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
    }

    private void initCloudSession(String mUid, String mPwd) {
        // An empty uid or password closes the screen without going on to ZalveTo.init.
        if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mPwd)) {
            CxToast.makeText(getApplicationContext(), "用户名或密码不能为空").setDuration(1).show();
            this.finish();
            return;
        }
        // The root host has to be set before ZalveTo.init so the login goes to this server on port
        // 443.
        ZalveTo.setRootHost("apicx.calvodor.com", 443);
        // The meeting SDK is initialised and the room joined only after the cloud login succeeds.
        // ZalveToMeeting.init must run before joinRoom because joinRoom goes through the meeting
        // manager. A failed login just closes the screen without a message.
        ZalveTo.init(getApplicationContext(), mUid, mPwd, new InitCallBack() {
            @Override
            public void onSuccess() {
                ZalveToMeeting.init();
                MeetingActivity.this.joinRoom();
            }

            @Override
            public void onFail(int errorCode) {
                MeetingActivity.this.finish();
            }
        });
    }

    /**
     * Must run after setContentView and after the extras are read, because it uses inviteCode and
     * isManager; onCreate keeps that order.
     */
    public void bindViews() {
        mRemoteVideoLayout = (RelativeLayout) findViewById(R.id.remote_video_layout);

        mAudioStateImage = (ImageView) findViewById(R.id.iv_meeting_audio_state);
        mHandsFreeStateImage = (ImageView) findViewById(R.id.iv_meeting_hands_fraa_state);
        mCameraStateImage = (ImageView) findViewById(R.id.iv_meeting_camera_state);
        mCameraChangeImage = (ImageView) findViewById(R.id.iv_meeting_camera_change);
        mMinSizeImage = (ImageView) findViewById(R.id.iv_meeeting_min_size);

        mAudioSwitchView = findViewById(R.id.switch_audio_state);
        mHandsFreeSwitchView = findViewById(R.id.switch_hands_free_state);
        mCameraSwitchView = findViewById(R.id.switch_camera_state);
        mCameraChangeSwitchView = findViewById(R.id.switch_camera_change);
        mDropSwitchView = findViewById(R.id.switch_meeting_drop);
        mWriteNoteView = findViewById(R.id.meeting_write_note);
        mShareView = findViewById(R.id.meeting_share);
        mInviteCodeText = (TextView) findViewById(R.id.tv_meeting_invite_code);
        mUserManageView = findViewById(R.id.meeting_user_manage);
        mShareIconImage = (ImageView) findViewById(R.id.iv_meeeting_share_icon1);

        mVoiceMuteText = (TextView) findViewById(R.id.meeting_voice_mute);
        mHandsFreeMuteText = (TextView) findViewById(R.id.meeting_hands_free_mute);
        mVideoMuteText = (TextView) findViewById(R.id.meeting_video_mute);

        mAudioSwitchView.setOnClickListener(this);
        mHandsFreeSwitchView.setOnClickListener(this);
        mCameraSwitchView.setOnClickListener(this);
        mCameraChangeSwitchView.setOnClickListener(this);
        mDropSwitchView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mWriteNoteView.setOnClickListener(this);
        mMinSizeImage.setOnClickListener(this);
        mRemoteVideoLayout.setOnClickListener(this);
        mUserManageView.setOnClickListener(this);
        mShareIconImage.setOnClickListener(this);

        // handsFree starts true, so the first icon is meeting_hands_free_down, the same mapping
        // toggleHandsFree uses.
        mHandsFreeStateImage.setImageResource(handsFree ? R.drawable.meeting_hands_free_down : R.drawable.meeting_hands_free_up);
        // Shows blank text when StringUtils3.isEmpty reports the invite code as empty.
        mInviteCodeText.setText(StringUtils3.isEmpty(inviteCode) ? "" : inviteCode);

        // Managers get the share icon and the user-management entry, and members get the share
        // view; onClick copies transmitUrl from both share controls.
        if (isManager) {// 是管理员

            mShareView.setVisibility(View.GONE);
            mShareIconImage.setVisibility(View.VISIBLE);
            mUserManageView.setVisibility(View.VISIBLE);


        } else {//是普通成员

            mShareView.setVisibility(View.VISIBLE);
            mShareIconImage.setVisibility(View.GONE);
            mUserManageView.setVisibility(View.GONE);
        }

        // AppConfig.showWriteNote alone decides whether the handwritten-note button appears.
        if (AppConfig.showWriteNote) {
            mWriteNoteView.setVisibility(View.VISIBLE);
        } else {
            mWriteNoteView.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the flag first and sends the new facing to the SDK. The front camera is used at start,
     * so the first tap selects CAMERA_REAR and the down icon.
     */
    private void switchCameraFacing() {
        useRearCamera = !useRearCamera;
        ZalveToMeeting.zalveToMeetingManager.setCamera(useRearCamera ? RKMeetingCameraDevice.CAMERA_REAR : RKMeetingCameraDevice.CAMERA_FRONT);
        mCameraChangeImage.setImageResource(useRearCamera ? R.drawable.meeting_change_camera_down : R.drawable.meeting_change_camera_up);
    }

    /**
     * The flag is flipped before the UI and helper read it. It starts true, so the first tap shows
     * the "免提" label and calls disableHandsFree.
     */
    private void toggleHandsFree() {
        handsFree = !handsFree;
        mHandsFreeStateImage.setImageResource(handsFree ? R.drawable.meeting_hands_free_down : R.drawable.meeting_hands_free_up);
        mHandsFreeMuteText.setText(handsFree ? "取消免提" : "免提");

        if (handsFree) {//免提
            meetingHelper.enableHandsFree();
        } else {
            meetingHelper.disableHandsFree();
        }
    }

    /**
     * Reached from the hang-up button, the back-button dialog and onAudioStateChanged status 4. It
     * hangs up the call, then releases the helper, then finishes the screen.
     */
    private void hangUpAndExit() {
        // 重置状态
        audioMuted = false;
        cameraOff = false;
        ZalveToMeeting.zalveToMeetingManager.hangup();
        meetingHelper.release();
        finish();
    }

    /**
     * Sends the opposite of cameraOff, so a camera that is on asks for mute=true, for the SDK user
     * name or meetingUid when that name is empty. cameraOff itself is not changed here; the icon
     * and label are redrawn from its current value, and member callbacks of type 6 or 7 set it.
     */
    private void toggleCameraMute() {
        ZalveToMeeting.zalveToMeetingManager.mute(meetingRoomId, !cameraOff, ZalveToMeetingMuteType.MEETING_MUTE_TYPE_VIDEO, TextUtils.isEmpty(ZalveTo.getUserName()) ? meetingUid : ZalveTo.getUserName());
        mCameraStateImage.setImageResource(cameraOff ? R.drawable.meeting_camera_down : R.drawable.meeting_camera_up);
        mVideoMuteText.setText(cameraOff ? "开启摄像头" : "关闭摄像头");
    }

    /**
     * Same pattern as toggleCameraMute: with audioMuted false it sends mute(roomId, true, AUDIO,
     * user) and redraws from the unchanged flag until onMemberChanged type 3 or 4 sets it.
     */
    private void toggleAudioMute() {
        // 修改状态，包括修改 View 显示
        ZalveToMeeting.zalveToMeetingManager.mute(meetingRoomId, !audioMuted, ZalveToMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, TextUtils.isEmpty(ZalveTo.getUserName()) ? meetingUid : ZalveTo.getUserName());
        mAudioStateImage.setImageResource(audioMuted ? R.drawable.meeting_audio_down : R.drawable.meeting_audio_up);
        mVoiceMuteText.setText(audioMuted ? "取消静音" : "静音");
    }

    @Override
    public void onBackPressed() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage("真的要退出会议吗（>_<）");
        dialog.setCancelable(false);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MeetingActivity.this.hangUpAndExit();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.switch_audio_state) {// 静音
            toggleAudioMute();
        } else if (id == R.id.switch_hands_free_state) {// 免提
            toggleHandsFree();
        } else if (id == R.id.switch_camera_state) {// 视频
            toggleCameraMute();
        } else if (id == R.id.switch_camera_change) {//切换摄像头
            switchCameraFacing();
        } else if (id == R.id.switch_meeting_drop) {//挂断电话
            hangUpAndExit();
        } else if (id == R.id.iv_meeeting_min_size) {// 最小化
            openFloatWindow();
        } else if (id == R.id.meeting_write_note) {// 手写笔记

            // The note screen opens only when a share link came with the intent; otherwise a toast
            // says the link is invalid.
            if (!TextUtils.isEmpty(transmitUrl)) {
                MeetingConfig.openNote(this, meetingRoomId, transmitUrl);
            } else {
                CxToast.makeText(this, "链接不合法").show();
            }

        } else if (id == R.id.meeting_share) {//拷贝链接
            if (!TextUtils.isEmpty(transmitUrl))
                MeetingConfig.copyLink(MeetingActivity.this, transmitUrl);
            else {
                CxToast.makeText(this, "链接不合法").show();
            }

        } else if (id == R.id.remote_video_layout) {// 显示或隐藏控制栏
            toggleControls();
        } else if (id == R.id.meeting_user_manage) {//用户管理
            openUserManage();
        } else if (id == R.id.iv_meeeting_share_icon1) {

            if (!TextUtils.isEmpty(transmitUrl))
                MeetingConfig.copyLink(MeetingActivity.this, transmitUrl);
            else {
                CxToast.makeText(this, "链接不合法").show();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);

        // Swipe-back is turned off, so a swipe cannot close the meeting without going through the
        // back confirmation or hang-up.
        SwipeBackHelper.get(this).setEnabled(false);

        permissionRequester = new PermissionRequester(this);

        meetingRoomId = getIntent().getStringExtra("meetingRoomId");
        meetingUid = getIntent().getStringExtra("meetingUid");
        meetingPwd = getIntent().getStringExtra("meetingPwd");
        inviteCode = getIntent().getStringExtra("mInviteCode");
        transmitUrl = getIntent().getStringExtra("transmitUrl");
        // Without the extra, the user is treated as an ordinary member.
        isManager = getIntent().getBooleanExtra("isManagerUser", false);

        bindViews();

        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        meetingHelper = AttachmentUtil.getInstance(getApplicationContext());
        meetingHelper.setRemoteVideoLayout(mRemoteVideoLayout);
        meetingHelper.setRoomId(meetingRoomId);
        // These setters are static, so they set values at class level rather than on
        // meetingHelper.
        AttachmentUtil.setTransmitUrl(transmitUrl);
        AttachmentUtil.setInviteCode(inviteCode);
        AttachmentUtil.setManager(isManager);
        meetingHelper.setMeetingListener(meetingListener);

        // Collects results across the separate emissions of the request; the capacity matches the
        // three permissions asked for.
        List<PermissionResult> resultList = new ArrayList<>(3);

        // requestEach emits one result per permission, and each result goes to onPermissionResult
        // with the same list.
        permissionRequester.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((PermissionResult permissionResult) -> onPermissionResult(resultList, permissionResult));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Acts only when the list holds exactly two results. Both granted leads to initCloudSession;
     * otherwise a toast appears for each denied entry whose name matches camera or record-audio,
     * and the screen closes. For example, with camera granted and audio denied, the second entry
     * brings the size to 2 and shows the audio toast; the storage result then makes the size 3 and
     * is ignored.
     */
    private void onPermissionResult(List<PermissionResult> resultList, PermissionResult permissionResult) throws Exception {
        resultList.add(permissionResult);
        // 摄像头和录音权限都有结果后再处理
        if (resultList.size() == 2) {
            if (resultList.get(0).granted && resultList.get(1).granted) {
                initCloudSession(meetingUid, meetingPwd);
            } else {
                boolean gotCamera = !resultList.get(0).granted && Manifest.permission.CAMERA.equals(resultList.get(0).name);
                if (gotCamera) {
                    CxToast.makeText(this, R.string.public_permission_camera).show();
                }
                boolean gotAudio = !resultList.get(1).granted && Manifest.permission.RECORD_AUDIO.equals(resultList.get(1).name);
                if (gotAudio) {
                    CxToast.makeText(this, R.string.public_permission_record_audio).show();
                }
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        meetingUid = intent.getStringExtra("mUid");
        if (!TextUtils.isEmpty(meetingUid)) {
            meetingPwd = meetingUid;
        }
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override calls the NBS begin hook before super and the end hook after it;
        // onStop only reports to the state monitor first.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * With overlay permission, the helper shows a float window and this screen finishes without
     * hanging up. Without it, a dialog offers the settings screen; the negative button only
     * dismisses it, and nothing checks again after returning, so the user taps minimise again.
     */
    public void openFloatWindow() {
        if (FloatWindowPermission.hasPermission(this)) {
            meetingHelper.showFloatWindow(this);
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (dialogInterface, which) -> openOverlaySettings(dialogInterface, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                    .setCancelable(false).show();
        }
    }

    /**
     * dialog and which are unused; the method only opens the overlay settings intent that
     * FloatWindowPermission supplies.
     */
    private void openOverlaySettings(DialogInterface dialog, int which) {
        startActivity(FloatWindowPermission.getSettingsIntent(this));
    }

    /**
     * Starts MeetingManageActivity with no extras, and only when a room id is present.
     */
    private void openUserManage() {//打开用户管理界面
        if (TextUtils.isEmpty(meetingRoomId)) {
            CxToast.makeText(this, "RoomID不能为空").show();
        } else {
            startActivity(new Intent(this, MeetingManageActivity.class));
        }
    }
}
