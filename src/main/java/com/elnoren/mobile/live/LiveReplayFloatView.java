/*
 * Plays a replay video in a draggable floating window added through WindowManager, drawing the
 * shared PlaybackPlayer singleton onto a TextureView. Construction marks this view's own lifecycle
 * RESUMED, attaches a player listener and flags the room state as showing a floating view.
 * bindParams must then be called: it reads the job flag from funconfig and starts two 30-second
 * loops, a heartbeat and, in job mode, a watch-position report, whose LiveData results are
 * observed on this lifecycle. Player callbacks drive the loading bar, resize the window to the
 * video's aspect ratio and retry after failures. A tap hands the params to the full replay page,
 * while the close button saves the position, stops and resets the player and removes the window.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import app.config.DomainConfig;
import app.course.LiveParamsHolder;
import app.net2.RetrofitProvider;
import app.net2.Resource2;

import live.LiveService2;
import api.LiveApi;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

/**
 * Floating replay window added directly through WindowManager; it acts as its own LifecycleOwner
 * so the network LiveData it observes keeps delivering while the window exists, since it is marked
 * RESUMED at construction and DESTROYED when the window is closed or hands over to the full player.
 */
public class LiveReplayFloatView extends RelativeLayout implements LifecycleOwner {

    /**
     * Obtained in initViews and used to move, resize and remove this view.
     */
    private WindowManager windowManager;
    /**
     * Supplied through setParams by whoever adds the window; updatePosition does nothing while it
     * is null, but onVideoSizeChanged writes to it directly.
     */
    private WindowManager.LayoutParams layoutParams;
    private TextureView videoTextureView;
    private ProgressBar loadingBar;
    private View rootView;
    private Button closeButton;
    /**
     * Wraps the TextureView's current texture; it is created when a texture becomes available and
     * released and cleared when that texture is destroyed, so the next texture gets a fresh
     * Surface.
     */
    private Surface videoSurface;
    /**
     * Three handlers keep the timers apart: pollHandler runs the heartbeat, replayHandler the
     * progress reports, and delayHandler the retry and the delayed page open, so each
     * removeCallbacksAndMessages(null) clears only its own loop.
     */
    private Handler pollHandler = new Handler();
    private Handler replayHandler = new Handler();
    private Handler delayHandler = new Handler();
    private LifecycleRegistry lifecycleRegistry;
    /**
     * Drag bounds, recomputed on every move from the display size minus this view's size.
     */
    private float maxX = 0.0f;
    private float maxY = 0.0f;
    /**
     * Raw position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Finger offset inside the view at ACTION_DOWN; subtracting it keeps the window's corner at
     * the same distance from the finger instead of jumping to it.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float rawTouchX;
    private float rawTouchY;
    private String subTitle;
    private LivePlayerListener playerListener = new PlayerEventListener();
    private LiveParams liveParams;
    /**
     * True only when funconfig's "isjob" parses as true; it gates both progress reports and the
     * job-finished request.
     */
    private boolean jobMode;

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // An existing Surface is kept, so repeated availability callbacks do not create a
            // second wrapper.
            if (videoSurface == null) {
                videoSurface = new Surface(surface);
            }
            // The surface is attached only when the player already exists; otherwise nothing is
            // bound here.
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().setSurface(videoSurface);
                PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().getMediaPlayer().isPlaying()) {
                PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public LiveReplayFloatView(Context context) {
        super(context);
        initialize();
    }

    public LiveReplayFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LiveReplayFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private Runnable pollRunnable = new Runnable() {
        public void run() {
            pollJobStatus();
        }
    };

    /**
     * Runs 3 seconds after scheduleRetry. If the player still counts as playing, it soft-resets
     * and re-prepares the same data source so onPrepared restarts playback; otherwise it only
     * hides the loading bar, since nothing needs to resume.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (PlaybackPlayer.getInstance().isPlaying()) {
                try {
                    if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                        PlaybackPlayer.getInstance().getMediaPlayer().softReset();
                        PlaybackPlayer.getInstance().loadSource(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource());
                        PlaybackPlayer.getInstance().getMediaPlayer().prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hideLoading();
            }
        }
    };

    /**
     * LiveData may emit intermediate states; only null or a final success or error acts. Each such
     * result clears any pending report and schedules the next one 30 seconds later, unless
     * playback had completed, which ends the loop.
     */
    private void onReportResult(boolean isCompleted, Resource2 res) {
        if (res == null || res.isSuccess() || res.isError()) {
            replayHandler.removeCallbacksAndMessages(null);
            if (!isCompleted) {
                replayHandler.postDelayed(() -> reportProgress(), 1000L * 30);
            }
        }
    }

    /**
     * With null params it shows a toast and starts nothing. parseJobConfig must run before
     * reportProgress, because reportProgress returns at once unless jobMode is set.
     */
    public void bindParams(LiveParams params, String title) throws LiveException {
        if (params == null) {
            CxToast.makeText(getContext(), R.string.live_params_empty).show();
            return;
        }

        this.liveParams = params;
        this.subTitle = title;
        parseJobConfig();
        pollJobStatus();
        reportProgress();
    }

    private void scheduleRetry() {
        // Clearing the pending retry first makes a burst of errors collapse into one retry, 3
        // seconds after the last.
        delayHandler.removeCallbacks(retryRunnable);
        if (PlaybackPlayer.getInstance().isPlaying()) {
            showLoading();
            delayHandler.postDelayed(retryRunnable, 3000L);
        }
    }

    private void reportProgress() {
        if (liveParams == null) {
            return;
        }
        if (!jobMode) {
            return;
        }
        if (!PlaybackPlayer.getInstance().isPlayerCreated()) {
            return;
        }
        long currentPosition = PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition();
        long duration = PlaybackPlayer.getInstance().getMediaPlayer().getDuration();
        // Completion needs a known duration; a duration of 0 or less never counts as completed.
        boolean isCompleted = duration > 0 && currentPosition >= duration;
        // Example: position 125400 ms gives floor(125.4) = 125 seconds; a completed replay reports
        // 0 instead.
        long positionSeconds = isCompleted ? 0 : (long) Math.floor(currentPosition / 1000.0);

        // Observing with this view as owner means results are delivered only while the lifecycle
        // is active, and the observer is removed once it is marked DESTROYED.
        RetrofitProvider.createRetrofit("https://replay-api.example/")
                .create(LiveService2.class)
                .putWatchMoment(liveParams.getLiveId(), liveParams.getStreamName(),
                        liveParams.getVdoid(), positionSeconds, jobMode ? 1 : 0)
                .observe(this, res -> onReportResult(isCompleted, res));
    }

    /**
     * Heartbeat sent every 30 seconds while bound; guests send nothing. Blank avatar, name, course
     * id and funconfig values are sent as empty strings, and the first-report flag sends "0" until
     * one heartbeat succeeds, then "1".
     */
    private void pollJobStatus() {
        if (pollHandler == null || liveParams == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        RetrofitProvider.createRetrofit("https://watch-api.example/")
                .create(LiveApi.class)
                .sendHeartbeat(liveParams.getStreamName(), liveParams.getVdoid(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPic()) ? "" : AccountManager.getInstance().getAccount().getPic(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getName()) ? "" : AccountManager.getInstance().getAccount().getName(),
                        PlaybackPlayer.getInstance().isFirstReport() ? "0" : "1",
                        StringUtils3.isBlank(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                        StringUtils3.isBlank(liveParams.getFunconfig()) ? "" : liveParams.getFunconfig()
                )
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                        // Both final outcomes reschedule, so the loop survives server errors; only
                        // success clears the first-report flag. Loading emissions fall through and
                        // change nothing.
                        if (stringApiResponse.isSuccess()) {
                            PlaybackPlayer.getInstance().setFirstReport(false);
                            pollHandler.removeCallbacksAndMessages(null);
                            pollHandler.postDelayed(pollRunnable, 1000L * 30);
                        } else if (stringApiResponse.isError()) {
                            pollHandler.removeCallbacksAndMessages(null);
                            pollHandler.postDelayed(pollRunnable, 1000L * 30);
                        }
                    }
                });
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void openDetailPage() {
        // The open waits 400 ms, and a second call within 1 second of a fast click is dropped.
        // liveParams is serialized with Gson for LiveLauncher, then pending delayed tasks are
        // cleared and this window is removed.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isFastClick(1000L)) {
                    return;
                }
                Gson gson = new Gson();
                LiveLauncher.parseAndPlayReplay(getContext(), gson.toJson(liveParams), subTitle, true, true, false);
                delayHandler.removeCallbacksAndMessages(null);
                windowManager.removeView(LiveReplayFloatView.this);
            }
        }, 400L);

            // Runs at once, before the delayed open, so heartbeats, progress reports and player
            // callbacks to this view stop even if the delayed task is skipped. The player itself is
            // not stopped, so the detail page can keep using it.
            pollHandler.removeCallbacksAndMessages(null);
            replayHandler.removeCallbacksAndMessages(null);
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
            PlaybackPlayer.getInstance().removeListener(playerListener);
            LiveRoomState.setFloatViewLive(false);
            LiveRoomState.resetLiveType();
            setKeepScreenOn(false);
    }

    /**
     * The prepared flag is cleared on every call, even when nothing is playing; stop and the
     * keep-screen-on reset happen only while playing.
     */
    private void stopPlayback() {
        PlaybackPlayer.getInstance().setPrepared(false);

        if (!PlaybackPlayer.getInstance().isPlaying()) return;

        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().stop();
        }

        setKeepScreenOn(false);
        PlaybackPlayer.getInstance().setPlaying(false);
    }

    /**
     * Order matters: the position is saved, playback stops, every timer is cleared and the
     * listener is detached before the player is reset, so no callback or timer reaches this view
     * after it leaves the window.
     */
    private void close() {
        if (liveParams != null && PlaybackPlayer.getInstance().isPlayerCreated()) {
            // Saves the position before stopPlayback, since stopping may reset the reported
            // position. It is skipped when liveParams was never bound.
            ReplayTimeStore.saveReplayTimes(getContext(), liveParams.getLiveId(), PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition());
        }
        stopPlayback();
        delayHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        replayHandler.removeCallbacksAndMessages(null);
        PlaybackPlayer.getInstance().removeListener(playerListener);
        PlaybackPlayer.getInstance().setReleased(true);
        if (PlaybackPlayer.getInstance().isReleased()) {
            PlaybackPlayer.getInstance().reset();
        }
        LiveRoomState.setFloatViewLive(false);
        LiveRoomState.resetLiveType();
        // Also stops chat syncing for this context, which openDetailPage leaves running.
        LiveChatSync.stopSync(getContext());
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        windowManager.removeView(this);
    }

    /**
     * Example: display width 1080 and view width 400 give maxX 680; a raw touch at 1000 with
     * offset 100 gives x 900, clamped to 680.
     */
    private void updatePosition() {
        if (layoutParams != null) {
            maxX = windowManager.getDefaultDisplay().getWidth() - this.getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - this.getHeight();

            float x = rawTouchX - touchOffsetX;
            float y = rawTouchY - touchOffsetY;

            WindowManager.LayoutParams params = layoutParams;

            // With TOP|LEFT gravity, x and y are offsets of the window's top-left corner from the
            // screen's top-left.
            params.gravity = Gravity.TOP | Gravity.LEFT;

            if (x < 0) {
                x = 0;
            }

            if (y < 0) {
                y = 0;
            }

            if (x > maxX) {
                x = maxX;
            }

            if (y > maxY) {
                y = maxY;
            }

            params.x = (int) x;
            params.y = (int) y;
            windowManager.updateViewLayout(this, params);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Raw coordinates are stored on every event so updatePosition and the ACTION_UP check read
        // the latest finger position.
        rawTouchX = event.getRawX();
        rawTouchY = event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();

                break;

            case MotionEvent.ACTION_MOVE:

                updatePosition();

                break;

            case MotionEvent.ACTION_UP:

                touchOffsetX = 0;
                touchOffsetY = 0;

                // Movement under 3 pixels on both axes counts as a tap. Example: down at
                // (200,300), up at (202,301) gives dx 2 and dy 1, which opens the detail page.
                float dx = Math.abs(rawTouchX - downRawX);
                float dy = Math.abs(rawTouchY - downRawY);
                if (dx < 3f && dy < 3f) {
                    openDetailPage();
                }

                break;

            default:
                break;
        }

        // Consuming every event, including ACTION_DOWN, is what makes the following move and up
        // events arrive here.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * The registry is created and set RESUMED before anything else, so observers added later in
     * bindParams receive results immediately.
     */
    private void initialize() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        initViews();
        attachPlayer();
        LiveRoomState.setFloatViewLive(true);
        LiveRoomState.setCurrentLiveType(2);
    }

    private void parseJobConfig() {
        // Any value of "isjob" other than "true", ignoring case, gives false; malformed JSON
        // leaves jobMode at its previous value.
        String config = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(config)) {
            return;
        }
        try {
            JSONObject configObj = new JSONObject(config);
            jobMode = Boolean.parseBoolean(configObj.optString("isjob", "false"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void attachPlayer() {
        // The player is shared, so the listener added here must be removed in close or
        // openDetailPage, or callbacks would keep reaching a removed view.
        PlaybackPlayer.getInstance().initPlayer(getContext());
        PlaybackPlayer.getInstance().addListener(playerListener);
    }

    private void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Because the layout is attached to this view, inflate returns this view itself, so
        // rootView and this are the same object in the later updateViewLayout call.
        rootView = inflate(getContext(), R.layout.view_livereplay_float, this);
        videoTextureView = findViewById(R.id.sv_player);
        loadingBar = findViewById(R.id.pb_pull_loading);
        // The loading bar starts hidden and is shown only by buffering, reload or retry.
        hideLoading();
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        videoTextureView.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Runs at most once per finish: it skips when already finished, outside job mode, or without
     * params. The flag is set true right after the request is queued, so repeated completions do
     * not resend; a failure or non-2xx response sets it back to false so a later completion can
     * try again. Success posts the params on EventBus.
     */
    private void reportJobFinished() {
        if (PlaybackPlayer.getInstance().isJobFinished()) {
            return;
        }
        if (!jobMode) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        String config = liveParams.getFunconfig();
        if (!StringUtils3.isEmpty(config)) {
            try {
                JSONObject configObj = new JSONObject(config);
                String url = configObj.optString("jobFinishedUrl");
                if (!StringUtils3.isEmpty(url)) {
                    RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(LiveService2.class)
                            .getRawByUrl(url).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    PlaybackPlayer.getInstance().setJobFinished(false);
                                }

                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (response.isSuccessful()) {
                                        EventBus.getDefault().post(new LiveParamsHolder(liveParams));
                                    } else {
                                        PlaybackPlayer.getInstance().setJobFinished(false);
                                    }
                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This is reached even when funconfig is empty, has no URL or fails to parse, which also
        // marks the job finished.
        PlaybackPlayer.getInstance().setJobFinished(true);
    }

    private class PlayerEventListener implements LivePlayerListener {

        @Override
        public void onReload() {
            showLoading();
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().reload(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource(),
                        false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onBufferingStart() {
            showLoading();
        }

        @Override
        public void onReloadSucceeded() {
            hideLoading();
        }

        @Override
        public void onBufferingEnd() {
            hideLoading();
        }

        @Override
        public void onCompletion() {
            // Read before stopPlayback, which clears the prepared flag. A completion that arrives
            // before the player was ever prepared is treated as a failure: playing is set back to
            // true so scheduleRetry actually schedules the retry.
            boolean prepared = PlaybackPlayer.getInstance().isPrepared();
            stopPlayback();
            reportJobFinished();
            if (!prepared) {
                PlaybackPlayer.getInstance().setPlaying(true);
                scheduleRetry();
            }
        }

        @Override
        public void onPrepared() {
            // Records the video size before starting, so onVideoSizeChanged resizes only when the
            // size later differs from it.
            hideLoading();
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().setVideoWidth(PlaybackPlayer.getInstance().getMediaPlayer().getVideoWidth());
                PlaybackPlayer.getInstance().setVideoHeight(PlaybackPlayer.getInstance().getMediaPlayer().getVideoHeight());
                PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                PlaybackPlayer.getInstance().getMediaPlayer().start();
            }
        }

        /**
         * 视频宽高变化时回调
         */
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Example: 1280x720 gives aspect 1.778, and with a 115 dp base of 230 px the window
            // becomes 408x230; 720x1280 gives aspect 0.5625 and a 230x408 window. Zero sizes and
            // unchanged sizes are ignored.
            if (width > 0 && height > 0 && (width != PlaybackPlayer.getInstance().getVideoWidth() || height != PlaybackPlayer.getInstance().getVideoHeight())) {
                PlaybackPlayer.getInstance().setVideoWidth(mp.getVideoWidth());
                PlaybackPlayer.getInstance().setVideoHeight(mp.getVideoHeight());
                float aspectRatio = (float) PlaybackPlayer.getInstance().getVideoWidth() / PlaybackPlayer.getInstance().getVideoHeight();
                float baseSize = DimensionUtils.dpToPx(getContext(), 115.0F);

                if (aspectRatio > 1.0f) {
                    // 横屏，以高为基准
                    layoutParams.width = (int) (baseSize * aspectRatio);
                    layoutParams.height = (int) baseSize;
                } else {
                    // 竖屏，以宽为基准
                    layoutParams.width = (int) baseSize;
                    layoutParams.height = (int) (baseSize / aspectRatio);
                }
                // 更新窗口大小
                windowManager.updateViewLayout(rootView, layoutParams);
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }
            }
        }

        @Override
        public void onError(int errorCode, int extra) {
            // Every error code goes through the same retry, which only runs while the player still
            // counts as playing.
            scheduleRetry();
        }
    }
}
