/*
 * Drives a full-screen voice call screen from the state held by the shared VoiceCallManager.
 * onCreate binds the views, asks for the microphone permission and registers on the EventBus.
 * After that, contact, state, duration, connect and tip events redraw the screen. Clicks go
 * through onClick to the manager, which then refreshes the matching icon, and updateViewByState
 * picks which layouts show from the manager's current CallingState. Minimizing hands the call to a
 * floating view and a notification. Without overlay permission, the settings screen is opened, and
 * onActivityResult with isForeground and finishOnResume decides when to show the float view and
 * close.
 */
package com.elnoren.mobile.chat.ui;

import chatevent.CallConnectedEvent;
import app.chat.event.CallDurationEvent;
import app.chat.event.CallStateEvent;
import app.chat.event.CallTipEvent;
import app.chat.event.ContactLoadedEvent;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.CallManager;
import com.elnoren.mobile.chat.manager.CallManager.CallingState;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import com.android.common.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionRequester;

import permission.FloatWindowPermission;

/**
 * Every MAIN-thread subscriber below reads both the bound views and voiceCallManager, so
 * registration on the EventBus comes only after both are set in onCreate.
 */
@NBSInstrumented
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "VoiceCallActivity";
    /**
     * Created when the activity is constructed, so the delayed finish and the permission-result
     * runnables posted here run on the main thread and may touch views.
     */
    public Handler handler = new Handler();

    public PermissionRequester permissions;
    public VoiceCallManager voiceCallManager;
    public AudioManager audioManager;

    public CircleImageView avatarImage;
    public TextView nickText;
    public TextView callStateText;
    public TextView hangupText;
    public TextView callTimeText;
    public TextView callHintText;
    public ImageView refuseButton;
    public ImageView answerButton;
    public ImageView hangupButton;
    public ImageView muteButton;
    public ImageView handsfreeButton;
    public ImageView handsfreeButton2;
    public ImageView shrinkButton;

    public RelativeLayout voiceControlLayout;
    public LinearLayout comingCallLayout;
    public LinearLayout hangupCallLayout;
    public ViewGroup handsfreeContainer;

    /**
     * True between onResume and onPause; the runnable in onActivityResult reads it to choose
     * between finishing now and deferring to onResume.
     */
    public boolean isForeground = true;
    /**
     * Set only when the overlay settings result arrives while the screen is in the background;
     * onResume consumes it once and resets it before finishing.
     */
    public boolean finishOnResume = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Any recreation with saved state closes the screen at once instead of rebuilding it; the
        // early return skips view binding, permission request and EventBus registration.
        if (savedInstanceState != null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        setContentView(R.layout.activity_voice_call);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
        hangupCallLayout = (LinearLayout) findViewById(R.id.ll_hangup_call);
        handsfreeContainer = (ViewGroup) findViewById(R.id.vg_handsfree2);

        refuseButton = (ImageView) findViewById(R.id.btn_refuse_call);
        answerButton = (ImageView) findViewById(R.id.btn_answer_call);
        hangupButton = (ImageView) findViewById(R.id.btn_hangup_call);
        hangupText = (TextView) findViewById(R.id.tvHangup);
        muteButton = (ImageView) findViewById(R.id.iv_mute);
        handsfreeButton = (ImageView) findViewById(R.id.iv_handsfree);
        handsfreeButton2 = (ImageView) findViewById(R.id.iv_handsfree2);
        callStateText = (TextView) findViewById(R.id.tv_call_state);
        nickText = (TextView) findViewById(R.id.tv_nick);
        callTimeText = (TextView) findViewById(R.id.chronometer);
        voiceControlLayout = (RelativeLayout) findViewById(R.id.ll_voice_control);
        avatarImage = (CircleImageView) findViewById(R.id.swing_card);
        shrinkButton = (ImageView) findViewById(R.id.iv_shrink);
        callHintText = (TextView) findViewById(R.id.tv_call_hint);

        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        handsfreeButton.setOnClickListener(this);
        handsfreeButton2.setOnClickListener(this);
        shrinkButton.setOnClickListener(this);
        // Lets the call screen appear over the lock screen, wakes the display and keeps it on
        // while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        permissions = new PermissionRequester(this);
        voiceCallManager = VoiceCallManager.getInstance(getApplication());
        // 设置Activity本身的音量调节对于音频流
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // First pass at the caller name and avatar; if the manager has no display name yet,
        // initData ends the call and finishes, and it runs again after the permission is granted.
        initData();
        // The grant or denial is delivered to onPermissionResult, which either fills the whole
        // screen from the manager or closes it.
        permissions.request(Manifest.permission.RECORD_AUDIO)
                .subscribe(this::onPermissionResult);
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * On grant, everything is re-read from the manager: duration through updateCallTime(null), the
     * float view is dismissed because the full screen now shows, both icons, name and avatar, then
     * the layout for the current state. On denial a toast explains and the screen closes.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            updateCallTime(null);
            voiceCallManager.dismissFloatView();
            updateMuteIcon();
            updateSpeakerIcon();
            initData();
            updateViewByState();
        } else {
            CxToast.makeText(this, com.gartetor.R.string.public_permission_record_audio).show();
            finish();
        }
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
        // Set before the finishOnResume check so the flag reflects the resumed state even when the
        // screen closes right away.
        isForeground = true;
        // Deferred close from onActivityResult: overlay permission is checked again here because
        // it is only known after returning from settings, and the float view appears only if it is
        // now granted.
        if (finishOnResume) {
            finishOnResume = false;
            if (FloatWindowPermission.hasPermission(this)) {
                voiceCallManager.showFloatView();
            }
            finish();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and the whole task goes to the background, so the activity is not
        // destroyed and the call screen can be brought back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }

        int stream;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys adjust the voice call stream only in IN_CALL and the music stream
            // otherwise, matching the setVolumeControlStream choices in onCreate and
            // updateViewByState; returning true keeps the default handler from also changing a
            // stream.
            if (voiceCallManager.getState() == CallManager.CallingState.IN_CALL) {
                stream = AudioManager.STREAM_VOICE_CALL;
            } else {
                stream = AudioManager.STREAM_MUSIC;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Waits 200 ms, then starts an 800 ms fade on root_layout and calls finish in the same run, so
     * finishing does not wait for the fade to end.
     */
    public final void finishDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);

                Animation animation = new AlphaAnimation(1, 0);
                animation.setDuration(800);
                View rootLayout = findViewById(R.id.root_layout);
                rootLayout.startAnimation(animation);
                finish();

                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);
    }



    /**
     * The notification is posted in both branches. With overlay permission the float view takes
     * over and the screen closes; without it a non-cancelable dialog offers the settings screen,
     * and choosing cancel leaves the call screen open.
     */
    public final void minimizeCall() {
        voiceCallManager.showOutgoingNotification(getApplicationContext());
        if (FloatWindowPermission.hasPermission(this)) {
            voiceCallManager.showFloatView();
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, this::requestFloatWindowPermission)
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * The unused dialog parameters let this serve as the positive-button listener by method
     * reference; 63222 is the same request code checked in onActivityResult.
     */
    private void requestFloatWindowPermission(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        Intent intent = FloatWindowPermission.getSettingsIntent(this);
        startActivityForResult(intent, 63222);
    }

    @SuppressWarnings({"unused", "deprecation"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored and the permission is read again directly. The 500 ms delay runs
        // before that check, and the runnable stops if the activity was destroyed meanwhile.
        if (requestCode == 63222) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (ImageLoader2.isActivityDestroyed(VoiceCallActivity.this)) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    // Either way the screen ends up closed. In the foreground it closes now;
                    // otherwise finishOnResume hands the close to onResume.
                    if (isForeground) {
                        if (FloatWindowPermission.hasPermission(VoiceCallActivity.this)) {
                            voiceCallManager.showFloatView();
                        }
                        finish();
                    } else {
                        finishOnResume = true;
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);

        }
    }

    /**
     * Returns the first child of the content frame, which is the root of the layout set with
     * setContentView.
     */
    public static View getContentView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public int getBaseStatusBarColor() {
        // The status bar takes the same colour as the call background.
        return getResources().getColor(R.color.voice_call_bg_color);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // A click that CommonUtils.isFastClick(1000) flags is dropped; each early return must
        // still call onClickEventExit to pair with the enter call above.
        if (CommonUtils.isFastClick(1000)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        int id = v.getId();

        if (id == R.id.btn_refuse_call) {
            // Shrinking is disabled once the call is being refused or hung up, so the screen
            // cannot be minimized into a float view for a call that is ending.
            ViewHelper.setViewClickable(shrinkButton, false);
            voiceCallManager.refuseCall();
        } else if (id == R.id.btn_answer_call) {
            // Answering needs a network; without one a toast shows and the ringing layout stays as
            // it is.
            if (!NetworkUtils.isNetworkAvailable(VoiceCallActivity.this)) {
                CxToast.makeText(VoiceCallActivity.this, R.string.net_connection_closed_message).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            voiceCallManager.acceptIncomingCall();
        } else if (id == R.id.btn_hangup_call) {
            ViewHelper.setViewClickable(shrinkButton, false);
            voiceCallManager.hangupCall();
        } else if (id == R.id.iv_mute) {
            voiceCallManager.toggleMute();
            updateMuteIcon();
        } else if (id == R.id.iv_handsfree || id == R.id.iv_handsfree2) {
            // Both speaker buttons share one toggle, and the icons are then redrawn from
            // isInviteMode.
            voiceCallManager.onPrimaryAction();
            updateSpeakerIcon();
        } else if (id == R.id.iv_shrink) {
            minimizeCall();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Contact details can arrive after the screen opens; initData reruns and may still end the
     * call if the name is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshVoiceCallView(ContactLoadedEvent event) {
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallingStatus(CallStateEvent event) {
        updateViewByState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(CallDurationEvent event) {
        // A null event is how onPermissionResult asks for the current duration text straight from
        // the manager.
        String text = event != null ? event.getCallTime() : voiceCallManager.getCallDurationText();
        callTimeText.setText(text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedCallingStatus(CallConnectedEvent event) {
        // When the call connects and the manager reports isEnabled false, which is the case that
        // shows the hangup layout, and isInviteMode true, onPrimaryAction runs once and the
        // speaker icons follow.
        if (!voiceCallManager.isEnabled() && voiceCallManager.isInviteMode()) {
            voiceCallManager.onPrimaryAction();
            updateSpeakerIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallHint(CallTipEvent event) {
        // Visibility is copied from the event; the text is only replaced when the hint becomes
        // visible, so a hidden hint keeps its last text.
        callHintText.setVisibility(event.getVisibility());

        if(event.getVisibility()==View.VISIBLE){
            callHintText.setText(event.getHint());
        }
    }

    /**
     * Both speaker buttons always show the same icon, chosen by isInviteMode.
     */
    public final void updateSpeakerIcon() {
        if (voiceCallManager.isInviteMode()) {
            handsfreeButton.setImageResource(R.drawable.icon_speaker_on);
            handsfreeButton2.setImageResource(R.drawable.icon_speaker_on);
        } else {
            handsfreeButton.setImageResource(R.drawable.icon_speaker_normal);
            handsfreeButton2.setImageResource(R.drawable.icon_speaker_normal);
        }
    }

    /**
     * The mute icon is read back from the manager after each toggle rather than tracked locally.
     */
    public final void updateMuteIcon() {
        if (voiceCallManager.isMicMuted()) {
            muteButton.setImageResource(R.drawable.icon_mute_on);
        } else {
            muteButton.setImageResource(R.drawable.icon_mute_normal);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * States fall into three groups. CONNECTING, CONNECTED and NORMAL show answer/refuse when
     * isEnabled is true and hangup otherwise. IN_CALL shows the controls and timer and switches
     * the volume stream. All other states only toast or adjust views, except that FINISH closes
     * the screen.
     */
    public final void updateViewByState() {
        CallingState currentState = voiceCallManager.getState();
        LogFacade.createWriter().logger().i(TAG, "updateView = " + currentState);
        if (CallingState.CONNECTING.equals(currentState)
                || CallingState.CONNECTED.equals(currentState)
                || CallingState.NORMAL.equals(currentState)) {
            // isEnabled true selects the answer/refuse layout, false the hangup layout; both keep
            // the shrink button visible.
            if (voiceCallManager.isEnabled()) {
                // show answer / refuse
                comingCallLayout.setVisibility(View.VISIBLE);
                hangupCallLayout.setVisibility(View.GONE);
                shrinkButton.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.GONE);
                callStateText.setText(R.string.have_connected_with_not);

            } else {
                // show hangup
                comingCallLayout.setVisibility(View.GONE);
                hangupCallLayout.setVisibility(View.VISIBLE);
                shrinkButton.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.GONE);
                callStateText.setText(R.string.have_connected_with);

            }
        } else if (CallingState.IN_CALL.equals(currentState)) {

            // show call duration and hangup button
            comingCallLayout.setVisibility(View.GONE);
            hangupCallLayout.setVisibility(View.VISIBLE);
            shrinkButton.setVisibility(View.VISIBLE);
            voiceControlLayout.setVisibility(View.VISIBLE);
            handsfreeContainer.setVisibility(View.GONE);
            callStateText.setVisibility(View.GONE);
            hangupText.setText("");
            callTimeText.setVisibility(View.VISIBLE);

            // From here the activity's default volume stream is the call stream, matching what
            // onKeyDown picks for IN_CALL.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        } else {
            if (CallingState.UNANSWERED.equals(currentState)
                    || CallingState.OFFLINE.equals(currentState)
                    || CallingState.NORESPONSE.equals(currentState)) {
                CxToast.makeText(this, "").show();
            } else if (CallingState.REFUESD.equals(currentState)) {
                CxToast.makeText(this, "").show();
            } else if (CallingState.BEREFUESD.equals(currentState)) {
                if (voiceCallManager.isEnabled()) {
                    CxToast.makeText(this, "").show();
                } else {
                    CxToast.makeText(this, "").show();
                }
            } else if (CallingState.DISCONNNECTED.equals(currentState)
                    || CallingState.ERROR.equals(currentState)) {
                CxToast.makeText(this, "").show();
            } else if (CallingState.FINISH.equals(currentState)) {

                // In this method only FINISH closes the screen; the other end states show a toast
                // and leave the screen open.
                finishDelayed();
            } else if (CallingState.CANCED.equals(currentState)) {
                if (!voiceCallManager.isEnabled()) {
                    callStateText.setText(R.string.have_connected_with);
                    CxToast.makeText(this, "").show();
                }
            } else if (CallingState.BUSY.equals(currentState)) {
                // nothing to update while busy
            } else if (CallingState.OFFLINE.equals(currentState)) {
                CxToast.makeText(this, "").show();
            } else if (CallingState.ANSWERING.equals(currentState)) {
                // The answer button stops taking clicks and swaps its icon, so a second accept
                // cannot be sent while answering is in progress.
                answerButton.setClickable(false);
                answerButton.setImageResource(R.drawable.icon_answer_g1);
                callStateText.setText(getString(R.string.voice_call_answering));
            }
        }
    }

    /**
     * An empty display name is treated as an unusable call: every notification of the app is
     * cancelled, the manager is told to finish the call and the screen closes. Exceptions there
     * are only logged so that finish() still runs. The avatar loads only when non-empty, so
     * otherwise the layout's own image stays.
     */
    public final void initData() {
        String name = voiceCallManager.getDisplayName();
        String avatar = voiceCallManager.getContactPic();

        //如果名字为空 直接退出
        if (TextUtils.isEmpty(name)) {
            LogFacade.createWriter().logger().error("CAll error ;name is null");
            // 清除所有通知 结束通话
            try {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();

                if (voiceCallManager != null) {
                    voiceCallManager.finishCall();
                }

            } catch (Exception e) {
                LogFacade.createWriter().logger().error("CAll error ;e = " + e.toString());
            }
            finish();
            return;
        }
        nickText.setText(name);
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader2.loadImage(this, avatar, avatarImage, R.drawable.default_avatar);
        }
    }

}
