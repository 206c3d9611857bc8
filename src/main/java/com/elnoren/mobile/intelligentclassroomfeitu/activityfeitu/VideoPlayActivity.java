/*
 * Drives playback of a video on a remote receiver through MirrorController and mirrors the
 * receiver's replies in this screen. onCreate reads the path, name and duration from the launching
 * Intent, builds the views, then registers playerHandler with HandlerManager; onDestroy
 * unregisters it. Button clicks and seek-bar releases send commands to the controller, and the
 * replies come back as handler messages that switch the play/pause icon, status text and progress
 * display. onResume and several reply cases set the shared LockedValue to 1 and notify under its
 * monitor, waking a thread that waits on that object.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.mirror.control.MirrorController;
import app.state.LockedValue;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.common.BaseFeituActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.DeviceUtils;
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

@NBSInstrumented
public class VideoPlayActivity extends BaseFeituActivity{
    public static final String TAG = VideoPlayActivity.class.getSimpleName();

    public String videoPath = null;
    public String videoName = null;
    /**
     * Same unit that DeviceUtils.formatDuration and the seek bar use; 0 when the Intent carries no
     * duration.
     */
    public int duration = 0;
    /**
     * Overwritten by every progress message, even while the user is dragging.
     */
    public int currentPosition = 0;
    public ImageView backButton;
    public ImageView volSubButton;
    public ImageView volAddButton;
    public ImageView playStopButton;
    public TextView statusText;
    public TextView curTimeText;
    public TextView durationText;
    public TextView nameText;
    public SeekBar progressSeekBar;
    /**
     * Time of the last accepted play/pause click; rejected clicks leave it unchanged.
     */
    public long lastClickTime = 0;
    /**
     * Set true by the start and resume replies and false by the pause reply, not by the click
     * itself, so it reflects what the receiver reported.
     */
    public boolean playing;
    /**
     * True from the start of a drag until one second after release; progress messages skip the bar
     * and time-text update meanwhile.
     */
    public boolean seeking;
    public NBSTraceUnit traceUnit;


    /// LIFE FLOW ///
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Must run before initView, which reads duration and videoName to fill the texts and the
        // seek bar range.
        initIntentValue2();
        initView();
        // From here controller replies are routed to playerHandler; without it no status or
        // progress would reach this screen.
        HandlerManager.getInstance().register(HandlerManager.getInstance().registerCallerClass(2), playerHandler);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().
                activityStarted(getClass().getName());

        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        try {
            // notify must be called while holding the object's monitor, otherwise Java throws
            // IllegalMonitorStateException; setting the value first lets the woken thread see 1.
            synchronized (LockedValue.getInstance()) {
                Log.e(TAG, TAG + " onResume()");
                LockedValue.getInstance().setValue(1);
                LockedValue.getInstance().notify();
            }
        } finally {
            // Runs even if the synchronized block throws, so the resume measurement is always
            // closed.
            NBSAppInstrumentation.activityResumeEndIns();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().
                activityStopped(getClass().getName());

        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops replies from being delivered to a destroyed activity whose views are gone.
        HandlerManager.getInstance().unregister(playerHandler);

    }

    @Override
    public void onBackPressed() {
        // Stops the remote movie before leaving, matching the on-screen back button.
        MirrorController.getInstance().stopTffMovie2();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // NBSEventTraceEngine插桩代码
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        volSubButton = (ImageView) findViewById(R.id.video_vol_sub);
        volAddButton = (ImageView) findViewById(R.id.video_vol_add);
        playStopButton = (ImageView) findViewById(R.id.video_play_stop_img);

        backButton.setOnClickListener(clickListener);
        volSubButton.setOnClickListener(clickListener);
        volAddButton.setOnClickListener(clickListener);
        playStopButton.setOnClickListener(clickListener);

        statusText = (TextView) findViewById(R.id.video_play_status_text);
        curTimeText = (TextView) findViewById(R.id.video_cur_time_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);
        nameText = (TextView) findViewById(R.id.video_play_name_text);

        // Before any progress message arrives this shows currentPosition formatted, which is 0.
        curTimeText.setText(DeviceUtils.formatDuration(currentPosition));
        durationText.setText(DeviceUtils.formatDuration(duration));
        nameText.setText(videoName);

        progressSeekBar = (SeekBar) findViewById(R.id.video_progress_seekbar);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        progressSeekBar.setProgress(0);
        // The bar's range is 0 to duration; with duration 0 the bar cannot move.
        progressSeekBar.setMax(duration);
    }

    public final void initIntentValue2() {
        Intent intent = getIntent();
        // With no Intent the fields keep their defaults: null path and name, duration 0.
        if (intent == null) {
            return;
        }

        videoPath = intent.getStringExtra("video_path");
        videoName = intent.getStringExtra("video_name");
        duration = intent.getIntExtra("video_duration", 0);
        Log.e(TAG, "initIntentValue() duration=" + duration);
    }

    public ActivityHandler playerHandler = new ActivityHandler(this) {

        @Override
        public void handleMessage(Message msg, int what) {
            super.handleMessage(msg, what);

            switch (what) {
                // A timeout also releases the waiting thread, so it does not wait on a reply that
                // never came, then tells the user the receiver did not respond.
                case 4098: // request timeout
                    Log.e(TAG, "REQUEST_TIMEOUT");

                    //------解除锁等待---
                    synchronized (LockedValue.getInstance())
                    {
                        Log.e(TAG, TAG + " handleMessages() case What.START_MOVIE");
                        LockedValue.getInstance().setValue(1);
                        LockedValue.getInstance().notify();
                    }

                    showToast("接收端未响应");
                    break;

                // Only logged; the UI is left as it is.
                case 4301: // video name too long
                    Log.e(TAG, "VIDEONAME_TOO_LONG");

                    break;

                case 4297: // movie started
                    Log.e(TAG, "START_MOVIE");
                    playing = true;
                    playStopButton.setImageResource(R.drawable.music_bottom_stop_selector);
                    statusText.setText("播放中");

                    //------解除锁等待---
                    synchronized (LockedValue.getInstance())
                    {
                        Log.e(TAG, TAG + " handleMessages() case What.START_MOVIE");
                        LockedValue.getInstance().setValue(1);
                        LockedValue.getInstance().notify();
                    }
                    break;

                case 4298: // movie stopped
                    // finish only schedules the activity's end, so the unlock below still runs in
                    // this call.
                    VideoPlayActivity.this.finish();

                    Log.e(TAG, "STOP_MOVIE");

                    //------解除锁等待---
                    synchronized (LockedValue.getInstance())
                    {
                        Log.e(TAG, TAG + " handleMessages() case What.STOP_MOVIE");
                        LockedValue.getInstance().setValue(1);
                        LockedValue.getInstance().notify();
                    }
                    break;

                case 4300: // movie paused
                    // The success flag is only logged; the icon and status switch to paused
                    // whatever its value.
                    boolean isPauseOk = (Boolean) msg.obj;
                    Log.e(TAG, "PAUSE_MOVIE, isPauseOk=" + isPauseOk);
                    playing = false;
                    playStopButton.setImageResource(R.drawable.music_bottom_play_selector);
                    statusText.setText("已暂停播放");
                    break;

                case 4299: // movie resumed
                    // As with pause, the flag does not affect the UI change to playing.
                    boolean isResumeOk = (Boolean) msg.obj;
                    Log.e(TAG, "RESUME_MOVIE, isResumeOk=" + isResumeOk);
                    playing = true;
                    playStopButton.setImageResource(R.drawable.music_bottom_stop_selector);
                    statusText.setText("播放中");
                    break;

                case 4107: // progress info
                    // The value is stored before the seeking check so the field stays current
                    // during a drag.
                    currentPosition = (int) msg.obj;
                    //------如果用户正在拖拽，不更新进度条---------
                    if (seeking) {
                        break;
                    }

                    //------播放到达文件末尾，进度条设置到末尾---------
                    if (currentPosition >= duration) {
                        curTimeText.setText(DeviceUtils.formatDuration(duration));
                        progressSeekBar.setProgress(duration);
                    } else {
                        curTimeText.setText(DeviceUtils.formatDuration(currentPosition));
                        progressSeekBar.setProgress(currentPosition);
                    }
                    break;

                default:
                    break;

            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // Views are matched by identity against the fields set in initView.
            if (view == backButton) {
                MirrorController.getInstance().stopTffMovie2();
                finish();
            } else if (view == volSubButton) {
                // Volume down passes 0 and volume up passes 1 to the same controller call.
                MirrorController.getInstance().setMediaVolume(0);
            } else if (view == volAddButton) {
                MirrorController.getInstance().setMediaVolume(1);
            } else if (view == playStopButton) {
                Log.e(TAG, "video_play_stop_img, isPlaying=" + playing);
                long currentTime = System.currentTimeMillis();
                // Throttle: accepted click at 1000, another at 2500 is rejected (1500 < 2000);
                // since a rejection keeps lastClickTime at 1000, a click at 3100 is accepted.
                if (currentTime - lastClickTime < 2000) {
                    CxToast.makeText(VideoPlayActivity.this, R.string.click_too_fast).show();
                    // The exit call is repeated before the early return so every enter call is
                    // paired with an exit.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                lastClickTime = currentTime;
                // The command is chosen from the last reported state, so a second click before the
                // reply arrives sends the same command again.
                if (playing) {
                    MirrorController.getInstance().pausePlay2();
                } else {
                    MirrorController.getInstance().resumePlay2();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == progressSeekBar) {
                // Fires for drags and for the handler's setProgress calls alike, so the time text
                // follows the bar in both cases.
                curTimeText.setText(DeviceUtils.formatDuration(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar == progressSeekBar) {
                // Progress messages stop moving the bar from now until the delayed reset after
                // release.
                seeking = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == progressSeekBar) {
                int progress = seekBar.getProgress();

                // The seek is sent only on release, with the bar position in the same unit as
                // duration.
                MirrorController.getInstance().setMediaProgress2(progress);


                // Clearing seeking one second later keeps progress reports that arrive within that
                // second from moving the bar or time text away from the released position.
                playerHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        seeking = false;
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 1000);
            }
        }
    };
}
