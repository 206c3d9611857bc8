/*
 * A draggable floating ball that pushes an audio-only live stream through a KSYStreamer and shows
 * the time elapsed since the first successful push. startRecording stores the parameters, builds
 * the streamer if needed and starts the push. The streamer reports back through onInfo and
 * onError, which drive the elapsed-time timer, a listener status code and a retry loop that
 * restarts the push three seconds after most errors. stopRecording cancels any pending retry,
 * releases the streamer and reports the stop to a server. Touch handling moves the window through
 * the layout parameters given to setWindowParams and opens VoiceActivity on a tap.
 */
package com.elnoren.mobile.live.voicelive;

import static com.elnoren.mobile.live.voicelive.VoiceLiveConstants.TAG;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.fanya.FanyaLogHelper;
import com.elnoren.mobile.live.LiveStatusStore;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.tby.fixcrash.FixAndroidPCrash;

import app.course.api.FloatWindowManager;
import app.net2.RetrofitProvider;
import chat.StreamStartedEvent;
import live.LiveService2;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceRecordBallView extends LinearLayout implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {
    public static final String PARAMS_KEY = "voice_params";
    /**
     * Touch offset inside this view at ACTION_DOWN, subtracted from the raw finger position so the
     * view keeps the same point under the finger while dragging.
     */
    private float downX;
    private float downY;
    private float rawX;
    private float rawY;
    private float maxX;
    private float maxY;
    /**
     * Screen position at ACTION_DOWN, compared with the position at ACTION_UP to tell a tap from a
     * drag.
     */
    private float pressRawX;
    private float pressRawY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View contentView;
    private ImageView ballIcon;
    private KSYStreamer streamer;
    /**
     * A single instance, so removeCallbacks(startTask) cancels exactly the retry that
     * onStartFailed posted.
     */
    private final StartStreamTask startTask = new StartStreamTask();
    private VoiceParams params;
    /**
     * False until the first push success after a start or stop; it gates setting startTime and
     * starting the timer so later successes after retries don't reset the clock.
     */
    private boolean started = false;
    private long startTime = 0;
    private final UpdateTimerTask timerTask = new UpdateTimerTask();
    private TextView timeView;
    private AnimationDrawable animation;
    /**
     * Receives 1 on each push success, 2 on every streamer error and 3 whenever the stream is
     * stopped.
     */
    private IntCallback listener;

    public VoiceRecordBallView(Context context) {
        super(context);
        init();
    }

    public VoiceRecordBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceRecordBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxX = 0;
        maxY = 0;
        initViews();
        initStreamer();
    }

    /**
     * Creates the streamer only when none exists, so calling this while one exists is a no-op.
     * The video settings are still applied even though audio-only mode is switched on afterwards.
     */
    public void initStreamer() {
        if (streamer == null) {
            LogFacade.createWriter().persist().e(TAG, "同步课堂语音直播推流初始化");
            // STEP1:创建KSYStreamer，初始化预览
            streamer = new KSYStreamer(getContext());
            // STEP2:设置预览分辨率
            streamer.setPreviewResolution(480, 0);
            //设置推流分辨率，等同预览分辨率
            streamer.setTargetResolution(480, 0);
            // STEP3:设置预览和推流帧率
            streamer.setPreviewFps(15);
            streamer.setTargetFps(15);
            // 设置视频码率
            streamer.setVideoKBitrate(400, 600, 200);
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            //设置音频采样率，码率
            streamer.setAudioSampleRate(44100);
            streamer.setAudioKBitrate(48);
            // 关闭前置摄像头镜像
            streamer.setFrontCameraMirror(false);
            // STEP4:设置编码方式
            int encode_method = 3;
            streamer.setEncodeMethod(encode_method);
            streamer.setEnableStreamStatModule(true);
            //设置音频编码Profile
            streamer.setAudioEncodeProfile(1);
            //设置纯音频模式
            streamer.setAudioOnly(true);
            //对于纯音频推流，不需要调用开启摄像头预览即可开始推流
            streamer.stopCameraPreview();
            //设置info回调
            streamer.setOnInfoListener(this);
            //设置error回调
            streamer.setOnErrorListener(this);
            //设置日志统计回调
            streamer.setOnLogEventListener(this);
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.P) {
                FixAndroidPCrash.fixAndroidPCrash();
            }
        }
    }

    private void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Because this view is passed as the root, the layout is attached to it and the returned
        // view is this view itself, so hide and show toggle the whole ball.
        contentView = inflate(getContext(), R.layout.voice_recording_ball, this);
        ballIcon = findViewById(com.elnoren.mobile.R.id.iv);
        timeView = findViewById(com.elnoren.mobile.R.id.tvTime);
        timeView.setText("00:00");
    }

    private void stopStreamer() {
        if (streamer != null) {
            streamer.stopStream();
        }
    }

    public void hide() {
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
    }

    public void show() {
        if (contentView != null) {
            contentView.setVisibility(VISIBLE);
        }
    }

    public void startRecording(VoiceParams params) {
        // Must be stored before startStream, which reads the push URL from it. initStreamer is
        // called again because stopRecording releases and nulls the streamer.
        this.params = params;
        initStreamer();
        startStream();
        ballIcon.setBackgroundResource(R.drawable.voice_record_ball_anim);
        animation = (AnimationDrawable) ballIcon.getBackground();
        // Not one-shot, so the ball animation loops until stopRecording stops it.
        animation.setOneShot(false);
        animation.start();
    }

    public void stopRecording() {
        // Removing the pending retry first keeps a queued StartStreamTask from restarting the push
        // after the stop.
        removeCallbacks(startTask);
        stopStream();
        // Cleared so the next push success restarts the timer from zero.
        started = false;
        sendLiveStatus();
        if (animation != null) {
            animation.stop();
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setStreamStatusListener(IntCallback onStreamStatusChangeListener) {
        this.listener = onStreamStatusChangeListener;
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        // The listener is told 2 on every error, before the error is logged and whether or not a
        // retry follows.
        if(listener != null){
            listener.onResult(2);
        }
        switch (what) {
            case -1004:
                LogFacade.createWriter().persist().e(TAG, "视频编码器初始化失败");
                break;
            case -1003:
                LogFacade.createWriter().persist().e(TAG, "视频编码失败");
                break;
            case -2006:
                LogFacade.createWriter().persist().e(TAG, "系统Camera服务进程退出");
                break;
            case -2005:
                LogFacade.createWriter().persist().e(TAG, "录音开启未知错误");
                CxToast.makeText(getContext(), "录音开启未知错误，请检查是否开启麦克风权限").show();
                break;
            case -2004:
                LogFacade.createWriter().persist().e(TAG, "音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -2003:
                LogFacade.createWriter().persist().e(TAG, "录音开启失败");
                CxToast.makeText(getContext(), "录音开启失败，请检查是否开启麦克风权限").show();
                break;
            case -2002:
                LogFacade.createWriter().persist().e(TAG, "打开摄像头失败");
                CxToast.makeText(getContext(), "打开摄像头失败，请检查是否开启摄像头权限").show();
                break;
            case -2001:
                LogFacade.createWriter().persist().e(TAG, "摄像头未知错误");
                CxToast.makeText(getContext(), "摄像头未知错误，请检查是否开启摄像头权限").show();
                break;
            case -1011:
                LogFacade.createWriter().persist().e(TAG, "音频编码失败");
                break;
            case -1010:
                LogFacade.createWriter().persist().e(TAG, "向服务器推流失败");
                CxToast.makeText(getContext(),"向服务器推流失败").show();
                break;
            case -1009:
                LogFacade.createWriter().persist().e(TAG, "URL域名解析失败");
                break;
            case -1008:
                LogFacade.createWriter().persist().e(TAG, "音频编码初始化失败");
                break;
            case -1007:
                LogFacade.createWriter().persist().e(TAG, "网络连接断开");
                CxToast.makeText(getContext(), "网络连接断开").show();
                break;
            case -1006:
                LogFacade.createWriter().persist().e(TAG, "网络连接失败");
                CxToast.makeText(getContext(), "网络连接失败").show();
                break;
            default:
                LogFacade.createWriter().persist().e(TAG, "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
        // 录音和摄像头错误不自动重试
        switch (what) {
            case -2006:
            case -2005:
            case -2003:
            case -2002:
            case -2001:
                break;
            default:
                onStartFailed();
                break;
        }
    }

    /**
     * Any exception while building, including a null params, is caught, so the result may hold
     * only the type field.
     */
    private String buildErrorLog() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 2);
            JSONObject data = new JSONObject();
            data.put("liveId", params.getLiveId());
            data.put("streamName", params.getStreamName());
            data.put("vdoid", params.getVdoid());
            data.put("mp4Url", params.getMp4Url());
            data.put("logType", 2);
            object.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void onStartFailed() {
        // The error log is saved only when the function tag is 1. Either way the user is told and
        // a retry is scheduled.
        if (params != null && params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1) {
            FanyaLogHelper.getInstance().saveLog(getContext(), buildErrorLog());
        }
        CxToast.makeText(getContext(), com.elnoren.mobile.R.string.vl_error).show();
        // Stops the push without releasing the streamer, so startTask can reuse the same
        // configured instance when it runs.
        stopStreamer();
        // Removing before posting keeps at most one retry pending; a retry that fails again calls
        // back into onError and schedules another in three seconds, until stopRecording removes
        // it.
        removeCallbacks(startTask);
        postDelayed(startTask, 3000);
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 1000:
                LogFacade.createWriter().persist().e(TAG, "推流初始化完成");
                break;
            case 0:
                LogFacade.createWriter().persist().e(TAG, "推流成功");
                // Every push success saves exactly one success log: through this branch after the
                // first success, or through the branch below on the first one.
                if (started) {
                    FanyaLogHelper.getInstance().saveLog(getContext(), buildSuccessLog());
                }
                if (!started) {
                    started = true;
                    // Elapsed real time is used so the shown duration is not affected by changes
                    // to the wall clock.
                    startTime = SystemClock.elapsedRealtime();
                    FanyaLogHelper.getInstance().saveLog(getContext(), buildSuccessLog());
                    updateTimer();
                }
                if(listener != null){
                    listener.onResult(1);
                }
                break;
            case 3001:
                LogFacade.createWriter().e(TAG, "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                // msg1 is divided by 1000 as integers, so 450000 is logged as 450.
                LogFacade.createWriter().e(TAG, "码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                LogFacade.createWriter().e(TAG, "码率下调：" + msg1 / 1000 + "kpbs");
                break;
            default:
                LogFacade.createWriter().e(TAG, "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
    }

    private String buildSuccessLog() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 2);
            JSONObject data = new JSONObject();
            data.put("liveId", params.getLiveId());
            data.put("streamName", params.getStreamName());
            data.put("vdoid", params.getVdoid());
            data.put("logType", 1);
            data.put("mp4Url", params.getMp4Url());
            object.put("data", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private String buildStopLog() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 2);
            JSONObject data = new JSONObject();
            data.put("liveId", params.getLiveId());
            data.put("streamName", params.getStreamName());
            data.put("mp4Url", params.getMp4Url());
            data.put("vdoid", params.getVdoid());
            data.put("logType", 0);
            object.put("data", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onLogEvent(StringBuilder stringBuilder) {
        LogFacade.createWriter().e(TAG, "onLogEvent() ：" + stringBuilder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are taken on every event so updateWindowPosition and the tap check use
        // the latest finger position.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressRawX = event.getRawX();
                pressRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                // setWindowParams must have been called before a touch ends, since layoutParams is
                // read here without a check. The final position is saved with a 72dp height under
                // FloatingVoiceLive's class name.
                FloatWindowManager.FloatWindowConfig config = new FloatWindowManager.FloatWindowConfig()
                        .setHeight((int) DimensionUtils.dpToPx(getContext(), 72))
                        .setX(layoutParams.x).setY(layoutParams.y);
                FloatWindowManager.getInstance().putWindow(FloatingVoiceLive.class.getName(),config);
                // 位移很小时视为点击，打开语音页面
                if (Math.abs(rawX - pressRawX) < 3 && Math.abs(rawY - pressRawY) < 3) {
                    Intent intent = new Intent(getContext(), VoiceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("voiceParams", params);
                    getContext().startActivity(intent);
                }
                break;
            default:
        }
        // Consuming every event, including ACTION_DOWN, is what makes the later move and up events
        // reach this view.
        return true;
    }

    private void updateWindowPosition() {
        if (layoutParams != null) {
            // Limits are recomputed on each move from the current display size minus this view's
            // size, so the ball stays fully on screen.
            maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();
            // Example: display width 1080 and view width 200 give maxX 880; a finger at rawX 1000
            // with downX 50 gives 950, which is clamped to 880. A negative result is clamped to 0.
            float x = rawX - downX;
            float y = rawY - downY;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            x = x < 0 ? 0 : x;
            y = y < 0 ? 0 : y;
            x = x > maxX ? maxX : x;
            y = y > maxY ? maxY : y;
            layoutParams.x = (int) x;
            layoutParams.y = (int) y;
            // The same LayoutParams object supplied through setWindowParams is changed in place
            // and handed back to the window manager.
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    private void startStream() {
        if (streamer != null) {
            LogFacade.createWriter().persist().e(TAG, "同步课堂语音直播推流开始");
            // The URL is set on every call, including each retry, from the current params.
            streamer.setUrl(params.getPushUrl());
            streamer.startStream();
            // The live status flag, the StreamStartedEvent and the ready toast happen on each
            // call, before any push success is reported through onInfo.
            LiveStatusStore.setStatusValue(true);
            EventBus.getDefault().post(new StreamStartedEvent());
            CxToast.makeText(getContext(), com.elnoren.mobile.R.string.vl_ready).show();
        }
    }

    private void sendLiveStatus() {
        LiveService2 service = RetrofitProvider.createRetrofit("https://stream-api.example/").create(LiveService2.class);
        // Sends the stream name and vdoid with the fixed values 4 and 0. Both the success and
        // failure callbacks ignore the result.
        service.updateLiveStatus(params.getStreamName(), params.getVdoid(), 4, 0)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }
                });
    }

    /**
     * Runs startStream on the view's handler when the delay posted by onStartFailed ends.
     */
    private final class StartStreamTask implements Runnable {
        @Override
        public void run() {
            startStream();
        }
    }

    private void stopStream() {
        if (streamer != null) {
            LogFacade.createWriter().persist().e(TAG, "同步课堂语音直播推流停止");
            streamer.stopStream();
            LiveStatusStore.setStatusValue(false);
            // Releasing and nulling the streamer means the next startRecording builds a new one
            // through initStreamer.
            streamer.release();
            streamer = null;
        }
        if (params != null && params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1) {
            // The stop log is saved only when the function tag is 1, and it is saved even when no
            // streamer existed.
            FanyaLogHelper.getInstance().saveLog(getContext(), buildStopLog());
        }

        if(listener != null){
            listener.onResult(3);
        }

        // Stops the one-second self-reposting timer; the last shown time stays on screen.
        cancelTimer();
    }

    private void updateTimer() {
        // The elapsed milliseconds are formatted as a time of day in GMT, so no local offset is
        // added to the duration.
        final long time = SystemClock.elapsedRealtime() - startTime;
        String pattern;
        // Example: 65000 ms gives "01:05" with mm:ss, and 3725000 ms reaches the one-hour limit
        // and gives "1:02:05" with H:mm:ss.
        if (time >= 60 * 60 * 1000) {//超过1小时
            pattern = "H:mm:ss";
        } else {
            pattern = "mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String timeStr = sdf.format(time);
        timeView.setText(timeStr);
        // Each run reposts itself one second later, so the display updates until cancelTimer
        // removes the pending task.
        postDelayed(timerTask, 1000);
    }

    private final class UpdateTimerTask implements Runnable {
        @Override
        public void run() {
            updateTimer();
        }
    }

    private void cancelTimer() {
        removeCallbacks(timerTask);
    }

    /**
     * The parameters must be the ones this view was added to the window with, since they are
     * changed and passed to updateViewLayout while dragging.
     */
    public void setWindowParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
