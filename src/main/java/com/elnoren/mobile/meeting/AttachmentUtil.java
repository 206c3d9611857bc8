package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingInfo;
import com.calvodor.multiVoice.ZalveToMeetingMuteType;
import com.calvodor.multiVoice.ZalveToMeetingRole;
import com.calvodor.multiVoice.ZalveToMeetingType;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;
import com.calvodor.multiVoice.ZalveToVMRslType;
import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;
import com.elnoren.mobile.util.SharedPrefsUtils;

import java.util.ArrayList;

/**
 * The meeting session shared by MeetingActivity, its member list and the float window: joins and
 * leaves the room through the meeting SDK, passes the SDK's events to one MeetingEventListener on
 * the main thread, and holds the room id, share link, invite code and manager flag while the
 * meeting lasts.
 */
public class AttachmentUtil {
    public static AttachmentUtil instance;
    public static String meetingRoomId;
    public static String transmitUrl;
    public static String inviteCode;
    public static boolean isManager;

    public Context context;
    public RelativeLayout remoteVideoLayout;
    public MeetingEventListener meetingListener;
    public View floatView;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * SDK events: call state as audio state (4 ends the meeting), control results as video state
     * (5000-5004), member changes and meeting-wide changes as they come; a sync re-attaches the
     * remote video.
     */
    public ZalveToMeetingStateCallBack stateCallBack = new ZalveToMeetingStateCallBack() {
        @Override
        public void onCallStateCallback(final int state, final int stateReason) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == 3) {
                        attachRemoteVideo();
                    }
                    if (meetingListener != null) {
                        meetingListener.onAudioStateChanged(state, stateReason);
                    }
                }
            });
        }

        @Override
        public void onConfControlResultCallBack(final int action, final int resultcode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (meetingListener != null) {
                        meetingListener.onVideoStateChanged(action, resultcode);
                    }
                }
            });
        }

        @Override
        public void onConfMemberStateChangeCallBack(final String account, final int state) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (meetingListener != null) {
                        meetingListener.onMemberChanged(account, state);
                    }
                }
            });
        }

        @Override
        public void onConfStateChangeCallBack(final int state) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (meetingListener != null) {
                        meetingListener.onMeetingStatusChanged(state);
                    }
                }
            });
        }

        @Override
        public void onConfStateSYNCallBack() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    attachRemoteVideo();
                }
            });
        }
    };

    public AttachmentUtil(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept; callers pass the application context.
     */
    public static synchronized AttachmentUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentUtil(context);
        }
        return instance;
    }

    public static String getMeetingRoomId() {
        return meetingRoomId;
    }

    public static void setTransmitUrl(String url) {
        transmitUrl = url;
    }

    public static void setInviteCode(String code) {
        inviteCode = code;
    }

    public static void setManager(boolean manager) {
        isManager = manager;
    }

    public void setRoomId(String roomId) {
        meetingRoomId = roomId;
    }

    public void setRemoteVideoLayout(RelativeLayout layout) {
        remoteVideoLayout = layout;
    }

    public void setMeetingListener(MeetingEventListener listener) {
        meetingListener = listener;
    }

    public boolean hasCameraDevice() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Joins as host when manager, else as guest; always a 720p video meeting.
     */
    public void joinMeeting(String roomId, boolean manager) {
        meetingRoomId = roomId;
        isManager = manager;
        if (remoteVideoLayout != null) {
            remoteVideoLayout.setKeepScreenOn(true);
        }
        ZalveToMeeting.zalveToMeetingManager.dial(roomId,
                manager ? ZalveToMeetingRole.RKMEETING_ROLE_HOST : ZalveToMeetingRole.RKMEETING_ROLE_GUEST,
                ZalveToMeetingType.MEETING_TYPE_VIDEO, ZalveToVMRslType.VIDEO_MEETING_RSL_720, stateCallBack);
    }

    public void enableHandsFree() {
        AudioRouteHelper.enableSpeakerphone(context);
    }

    public void disableHandsFree() {
        AudioRouteHelper.disableSpeakerphone(context);
    }

    /**
     * The remote renderer, when the SDK has one, fills the remote video layout (or the float
     * window while minimized).
     */
    public void attachRemoteVideo() {
        SurfaceView renderer = ZalveToMeeting.zalveToMeetingManager.getRemoteRenderer();
        ViewGroup target = floatView instanceof ViewGroup ? (ViewGroup) floatView : remoteVideoLayout;
        if (target == null || renderer == null) {
            return;
        }
        if (renderer.getParent() instanceof ViewGroup) {
            ((ViewGroup) renderer.getParent()).removeView(renderer);
        }
        target.addView(renderer, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Checked means off for everyone: the meeting-wide mute.
     */
    public void setAudioEnabled(String roomId, boolean muted) {
        ZalveToMeeting.zalveToMeetingManager.meetingMute(roomId, muted);
    }

    /**
     * Checked means every member's camera is turned off; unchecked turns them on again.
     */
    public void setVideoEnabled(String roomId, boolean videoOff) {
        ZalveToMeetingInfo info = ZalveToMeeting.zalveToMeetingManager.getMeetingInfo();
        info.currentMeetingVideoState = videoOff;
        for (ZalveToMeetingUserBean user : new ArrayList<>(ZalveToMeeting.zalveToMeetingManager.getAttendeeInfos().values())) {
            ZalveToMeeting.zalveToMeetingManager.mute(roomId, videoOff, ZalveToMeetingMuteType.MEETING_MUTE_TYPE_VIDEO, user.account);
        }
    }

    public void setMemberMuted(String roomId, boolean mute, ZalveToMeetingMuteType muteType, String account) {
        ZalveToMeeting.zalveToMeetingManager.mute(roomId, mute, muteType, account);
    }

    /**
     * The main lecturer's video is the one everyone watches; the account is kept until it is
     * unset or the meeting ends.
     */
    public void setMainLecturer(String roomId, String account, boolean main) {
        if (main) {
            SharedPrefsUtils.putString2(context, "MEETTING_MAIN_LECTURE_NUM", account);
        } else {
            SharedPrefsUtils.remove(context, "MEETTING_MAIN_LECTURE_NUM");
        }
        ZalveToMeeting.zalveToMeetingManager.lookVideo(roomId, account, main);
    }

    public void kickOut(String roomId, String account, boolean kick) {
        ZalveToMeeting.zalveToMeetingManager.kickOut(roomId, account, kick);
    }

    /**
     * A small window over other apps that keeps the meeting going; a tap on it opens the meeting
     * screen again and removes the window.
     */
    public void showFloatWindow(Activity activity) {
        if (floatView != null) {
            return;
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        FrameLayout layout = new FrameLayout(context);
        TextView label = new TextView(context);
        label.setText(meetingRoomId);
        label.setGravity(Gravity.CENTER);
        layout.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int width = activity.getResources().getDisplayMetrics().widthPixels / 4;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 4 / 3,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatWindow();
                MeetingLauncher.openMeetingById(context, meetingRoomId);
            }
        });
        floatView = layout;
        windowManager.addView(layout, params);
        attachRemoteVideo();
    }

    public void hideFloatWindow() {
        if (floatView != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(floatView);
            floatView = null;
        }
    }

    /**
     * After hang-up: the float window goes, the audio mode goes back to normal, the listener and
     * views are let go, and the session fields are cleared.
     */
    public void release() {
        hideFloatWindow();
        SurfaceView renderer = ZalveToMeeting.zalveToMeetingManager.getRemoteRenderer();
        if (renderer != null && renderer.getParent() instanceof ViewGroup) {
            ((ViewGroup) renderer.getParent()).removeView(renderer);
        }
        if (remoteVideoLayout != null) {
            remoteVideoLayout.setKeepScreenOn(false);
        }
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        remoteVideoLayout = null;
        meetingListener = null;
        meetingRoomId = "";
        transmitUrl = "";
        inviteCode = "";
        isManager = false;
        SharedPrefsUtils.remove(context, "MEETTING_MAIN_LECTURE_NUM");
    }
}
