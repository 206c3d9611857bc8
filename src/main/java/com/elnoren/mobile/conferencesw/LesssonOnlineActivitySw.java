package com.elnoren.mobile.conferencesw;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.gartetor.to.TData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.net2.Resource2;
import conference.MeetingApiHelper;

/**
 * The interactive lesson (课堂) room. Opened by MeetingUtils with the meeting's extras: either the
 * room's tokens (startOnlineActivityWithConfig), or only uuid/channel/classId/ext, when the meeting and
 * its tokens are fetched first; "fromPop" reopens the running lesson from its floating window.
 * It shows the members' video views, switches the own microphone and camera through
 * LessonOnlineManager, opens the member list, and leaves (the host may end the lesson for all).
 */
public class LesssonOnlineActivitySw extends BaseActivity implements LessonOnlineManager.LessonOnlineListener, View.OnClickListener {

    public LessonOnlineManager manager;
    public TextView titleView;
    public TextView memberCountView;
    public ViewGroup videoContainer;
    public TextView micView;
    public TextView cameraView;
    public boolean micMuted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_online_sw);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        titleView = findViewById(R.id.tv_title);
        memberCountView = findViewById(R.id.tv_member_count);
        videoContainer = findViewById(R.id.ll_video_container);
        micView = findViewById(R.id.tv_mic);
        cameraView = findViewById(R.id.tv_camera);
        micView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        findViewById(R.id.tv_members).setOnClickListener(this);
        findViewById(R.id.tv_leave).setOnClickListener(this);

        manager = LessonOnlineManager.getInstance(this);
        manager.addListener(this);
        ConferenceUserManager.getInstance().getUserStatusLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(List<UserStatusData> users) {
                showUsers(users);
            }
        });
        enter(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        enter(intent);
    }

    /** Joins the lesson the intent names, or shows the running one again. */
    public void enter(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }
        if (extras.getBoolean("fromPop") || (manager.hasActiveChannel()
                && TextUtils.equals(manager.getChannelId3(), extras.getString("channel")))) {
            if (!manager.hasActiveChannel()) {
                finish();
                return;
            }
            manager.onActivityForeground(this);
            refreshUi();
            return;
        }
        String classId = extras.getString("classId", extras.getString("classid"));
        MeetingApiHelper.observeMeeting(this, extras.getString("uuid"), classId, extras.getString("channel"),
                extras.getString("ext"), new Observer<Resource2<TData<MeetingBean>>>() {
                    @Override
                    public void onChanged(Resource2<TData<MeetingBean>> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        TData<MeetingBean> response = resource.data;
                        if (resource.isSuccess() && response != null && response.getResult() == 1 && response.getData() != null) {
                            join(response.getData(), extras);
                        } else {
                            String msg = response != null ? response.getErrorMsg() : null;
                            CxToast.makeText(LesssonOnlineActivitySw.this,
                                    TextUtils.isEmpty(msg) ? getString(R.string.lesson_online_join_failed) : msg).show();
                            finish();
                        }
                    }
                });
    }

    /** Tokens come from the extras when the opener had them, else from the meeting's "tokens" JSON. */
    public void join(MeetingBean bean, Bundle extras) {
        String appId = extras.getString("rtc_appid");
        String videoToken = extras.getString("rtc_video_token");
        String screenToken = extras.getString("rtc_screen_token");
        String rtmToken = extras.getString("rtm_video_token");
        if (TextUtils.isEmpty(appId) && !TextUtils.isEmpty(bean.tokens)) {
            try {
                JSONObject tokens = new JSONObject(bean.tokens);
                appId = tokens.optString("rtc_appid");
                videoToken = tokens.optString("rtc_video_token");
                screenToken = tokens.optString("rtc_screen_token");
                rtmToken = tokens.optString("rtm_video_token");
            } catch (JSONException e) {
                appId = null;
            }
        }
        if (TextUtils.isEmpty(appId)) {
            CxToast.makeText(this, getString(R.string.lesson_online_join_failed)).show();
            finish();
            return;
        }
        String channel = TextUtils.isEmpty(bean.qrcode) ? extras.getString("channel") : bean.qrcode;
        manager.setMeetingBean(bean);
        manager.initRtc(appId, videoToken, rtmToken, screenToken, null, channel,
                extras.getInt("audioStatus", 0), extras.getInt("videoStatus", 0), 0, "", "", 0);
        manager.start(this);
        micMuted = extras.getInt("audioStatus", 0) == 0;
        refreshUi();
    }

    public void refreshUi() {
        titleView.setText(manager.getMeetingTitle());
        memberCountView.setText(getString(R.string.lesson_online_member_count, manager.getMemberCount()));
        micView.setText(micMuted ? R.string.lesson_online_mic_on : R.string.lesson_online_mic_off);
        cameraView.setText(manager.isCameraOn ? R.string.lesson_online_camera_off : R.string.lesson_online_camera_on);
    }

    /** Every member's view in the container, in the order of the member list. */
    public void showUsers(List<UserStatusData> users) {
        videoContainer.removeAllViews();
        if (users == null) {
            return;
        }
        for (UserStatusData user : users) {
            if (user == null || user.mView == null) {
                continue;
            }
            if (user.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) user.mView.getParent()).removeView(user.mView);
            }
            videoContainer.addView(user.mView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_mic) {
            if (manager.tryMuteLocalAudio(!micMuted, false)) {
                micMuted = !micMuted;
            } else {
                CxToast.makeText(this, getString(R.string.lesson_online_not_allowed)).show();
            }
            refreshUi();
        } else if (id == R.id.tv_camera) {
            if (!manager.muteLocalVideo(manager.isCameraOn)) {
                CxToast.makeText(this, getString(R.string.lesson_online_not_allowed)).show();
            }
            refreshUi();
        } else if (id == R.id.tv_members) {
            Intent intent = new Intent(this, LessonMemberSwActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        } else if (id == R.id.tv_leave) {
            confirmLeave();
        }
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    public void confirmLeave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.lesson_online_leave_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.lesson_online_leave, (dialog, which) -> manager.leaveChannel(false, 0));
        if (manager.isHost()) {
            builder.setNeutralButton(R.string.lesson_online_end_for_all, (dialog, which) -> manager.leaveChannel(true, 1));
        }
        builder.show();
    }

    @Override
    public void onMemberCountUpdated(int count) {
        runOnUiThread(this::refreshUi);
    }

    @Override
    public void onCameraStateChanged() {
        runOnUiThread(this::refreshUi);
    }

    @Override
    public void onAllMuted() {
        micMuted = true;
        runOnUiThread(this::refreshUi);
    }

    @Override
    public void onClassEnded() {
        runOnUiThread(this::finish);
    }

    @Override
    public void onMeetingClosed() {
        runOnUiThread(() -> {
            CxToast.makeText(this, getString(R.string.lesson_online_closed)).show();
            manager.leave();
        });
    }

    @Override
    public void onDestroy() {
        manager.removeListener(this);
        super.onDestroy();
    }
}
