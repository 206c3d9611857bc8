/*
 * Shows a live stream in a draggable floating window and keeps it in step with the server's live
 * status. Playback runs through the shared LivePlayer2 singleton. bind stores the params, fetches
 * the status and starts heartbeats. applyStatus then either starts RTMP playback or shows a status
 * panel with a close action, and it re-polls every 5 s unless the status is 1 or 4. Heartbeats
 * repeat every 30 s. The view is its own LifecycleOwner: RESUMED from construction and DESTROYED
 * in closeView, so its LiveData observers stop with it. setParams must supply the window layout
 * params that dragging and resizing rewrite.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;

import live.LiveService2;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerFloatView extends RelativeLayout implements LifecycleOwner {

    /**
     * Status applied when the response has no "livestatus" value or the request fails.
     * sendHeartbeat treats it like status 0 and skips the network report.
     */
    public static final int STATUS_NONE = 3856;
    /**
     * Marked RESUMED in init so the observers of the status and heartbeat requests are active at
     * once. closeView moves it to DESTROYED.
     */
    public LifecycleRegistry lifecycleRegistry;

    /**
     * Supplied by setParams. Dragging rewrites x and y, and a change in video size rewrites width
     * and height.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Latest raw screen coordinates, refreshed on every touch event and read by
     * updateWindowPosition.
     */
    public float rawX;
    public float rawY;
    /**
     * Raw coordinates at ACTION_DOWN. ACTION_UP compares against them to tell a tap from a drag.
     */
    public float downRawX;
    public float downRawY;

    /**
     * Largest x and y that keep the whole view on screen, recomputed on each move.
     */
    public float maxX = 0;
    public float maxY = 0;
    /**
     * Finger position inside the view at ACTION_DOWN. Subtracting it keeps the window's corner at
     * the same offset from the finger while dragging.
     */
    public float downOffsetX;
    public float downOffsetY;

    public TextureView textureView;

    public LiveParams liveParams;
    public String subTitle;

    public WindowManager windowManager;

    public ProgressBar loadingBar;
    public Button operateButton;
    public TextView statusText;
    public Button closeButton;
    public View statusPanel;
    public ProgressBar pullLoadingBar;
    public View rootView;
    /**
     * Added to LivePlayer2 in registerPlayer and removed again in closeView and openLiveDetail.
     */
    public final LivePlayerListener playerCallback = new PlaybackCallback();
    /**
     * mainHandler carries reconnect checks and the delayed open of the live detail, hideHandler
     * the status polls, heartbeatHandler the heartbeats. Keeping them apart lets
     * removeCallbacksAndMessages(null) cancel one kind of work without touching the others.
     */
    public final Handler mainHandler = new Handler();
    public final Handler hideHandler = new Handler();
    public final Handler heartbeatHandler = new Handler();
    /**
     * Last status from applyStatus. It stays 0 until the first response arrives.
     */
    public int status = 0;
    /**
     * Wraps the TextureView's SurfaceTexture and is the render target handed to the media player.
     */
    public Surface surface;
    public SurfaceTexture surfaceTexture;

    /**
     * Posted by applyStatus 5 s after a status that needs re-checking.
     */
    public final Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            fetchLiveStatus();
        }
    };
    /**
     * Posted 30 s after every heartbeat attempt, whether it succeeded or failed, or was skipped
     * because of the status.
     */
    public final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
        }
    };

    /**
     * Action of the status panel's button. Marking the player released makes closeView release it
     * rather than only stopping it.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LivePlayer2.getInstance().setReleased(true);
            closeView();
        }

    };

    /**
     * Attaches the TextureView's surface to the shared player and detaches it again.
     */
    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Re-applies the scaling mode after a resize, but only while a created player is
            // playing.
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                if (LivePlayer2.getInstance().getMediaPlayer().isPlaying()) {
                    LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(2);
                }
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            // Builds the Surface once per texture. If the player does not exist yet, the Surface
            // is only kept in the field.
            if (LivePlayerFloatView.this.surface == null) {
                LivePlayerFloatView.this.surface = new Surface(surfaceTexture);
                if (LivePlayer2.getInstance().isPlayerCreated()) {
                    LivePlayer2.getInstance().getMediaPlayer().setSurface(LivePlayerFloatView.this.surface);
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Detaches the player before releasing the Surface, so the player never draws into a
            // released Surface. Returning true lets the TextureView release the SurfaceTexture
            // itself.
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                LivePlayer2.getInstance().getMediaPlayer().setSurface(null);
            }
            if (LivePlayerFloatView.this.surface != null) {
                LivePlayerFloatView.this.surface.release();
                LivePlayerFloatView.this.surface = null;
            }
            surfaceTexture = null;
            return true;
        }
    };

    public LivePlayerFloatView(Context context) {
        super(context);
        init();
    }

    public LivePlayerFloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivePlayerFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The lifecycle is set up first because the requests started later observe this view. The
     * views are inflated before the player is registered. The room state then records that a
     * floating live of type 1 is showing.
     */
    public final void init() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        initViews();
        registerPlayer();

        LiveRoomState.setFloatViewLive(true);
        LiveRoomState.setCurrentLiveType(1);
    }

    /**
     * Registers this view with the shared player, creates the player for this context and
     * subscribes playerCallback to its events.
     */
    public final void registerPlayer() {
        LivePlayer2.getInstance().setFloatView(this);
        LivePlayer2.getInstance().initPlayer(getContext());
        LivePlayer2.getInstance().addListener(playerCallback);
    }

    /**
     * Inflates the layout into this view itself. The pull-loading spinner and the status panel
     * both start hidden.
     */
    public final void initViews() {
        windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_liveplayer_float, this);
        textureView = (TextureView) findViewById(R.id.sv_player);
        textureView.setSurfaceTextureListener(surfaceListener);
        pullLoadingBar = (ProgressBar) findViewById(R.id.pb_pull_loading);
        pullLoadingBar.setVisibility(GONE);
        statusPanel = findViewById(R.id.status_panel);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        operateButton = (Button) findViewById(R.id.btn_status_operate);
        statusPanel.setVisibility(GONE);
        closeButton = (Button) findViewById(R.id.close_btn);
        // Same behaviour as closeClickListener: mark the player released, then close.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LivePlayer2.getInstance().setReleased(true);
                closeView();
            }
        });
    }

    /**
     * Compares the logged-in account's puid with the text form of the params' puid. Null params
     * give false.
     */
    public final boolean isCurrentUser(LiveParams params) {
        if (params != null && StringUtils3.isEqual(formatPuid(params),
                AccountManager.getInstance().getAccount().getPuid())) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing without params. The JSON "livestatus" field is parsed as an int and passed to
     * applyStatus. An empty field or a failed request applies STATUS_NONE. A JSON parse failure is
     * only logged, so no status is applied and no re-poll is scheduled.
     */
    public final void fetchLiveStatus() {
        if (liveParams == null) {
            return;
        }
        final LiveService2 liveService = RetrofitProvider
                .createRetrofit("https://live.example/")
                .create(LiveService2.class);
        liveService
                .getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                        if (stringApiResponse.isSuccess()) {
                            try {
                                String statusResult = new JSONObject(stringApiResponse.data).optString("livestatus");
                                if (!StringUtils3.isEmpty(statusResult)) {
                                    applyStatus(liveParams.getStreamName(), Integer.parseInt(statusResult));
                                } else {
                                    applyStatus(liveParams.getStreamName(), STATUS_NONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (stringApiResponse.isError()) {
                            applyStatus(liveParams.getStreamName(), STATUS_NONE);
                        }
                    }
                });
    }


    /**
     * With null params the toast shows, and the following calls return early because liveParams is
     * then null. Switching to params that are not equal resets the player and shows a spinner-only
     * panel. Re-binding equal params only refreshes the status and the heartbeat.
     */
    public void bind(LiveParams liveParams, String subTitle) throws LiveException {
        if (liveParams == null) {
            CxToast.makeText(getContext(), R.string.live_params_empty).show();
        }
        LiveParams current = this.liveParams;
        if (current != null && !current.equals(liveParams)) {
            LivePlayer2.getInstance().reset();
            showStatus();
        }
        this.liveParams = liveParams;
        this.subTitle = subTitle;
        fetchLiveStatus();
        sendHeartbeat();
    }


    /**
     * Resets the player, loads the URL and prepares asynchronously; the video actually starts in
     * onPrepared. The playing flag is set at once, so applyStatus will not start a second time and
     * reconnect checks treat the stream as live. A blank URL or a missing player does nothing.
     * Exceptions are only logged.
     */
    public final void startPlayback(String url) {
        try {
            if (url == null || url.trim().length() == 0 || !LivePlayer2.getInstance().isPlayerCreated()) {
                return;
            }
            LivePlayer2.getInstance().getMediaPlayer().reset();
            LivePlayer2.getInstance().loadSource(url);
            LivePlayer2.getInstance().getMediaPlayer().prepareAsync();
            LivePlayer2.getInstance().setPlaying(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs non-null liveParams that carry a pull URL.
     */
    public final void startRtmpPlayback() {
        startPlayback(liveParams.getPullUrl().getRtmpPullUrl());
    }

    /**
     * Runs 3 s after an error. If the stream is still marked playing, it soft-resets and
     * re-prepares the player's current data source. Otherwise it only hides the spinner.
     */
    public Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (LivePlayer2.getInstance().isPlaying()) {
                try {
                    if (LivePlayer2.getInstance().isPlayerCreated()) {
                        LivePlayer2.getInstance().getMediaPlayer().softReset();
                        LivePlayer2.getInstance().loadSource(LivePlayer2.getInstance().getMediaPlayer().getDataSource());
                        LivePlayer2.getInstance().getMediaPlayer().prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hidePullLoading();
            }
        }
    };

    /**
     * Removes any pending check first, so a burst of errors leaves only one reconnect 3 s after
     * the last one.
     */
    public final void scheduleReconnectCheck() {
        mainHandler.removeCallbacks(reconnectRunnable);
        if (LivePlayer2.getInstance().isPlaying()) {
            showPullLoading();
            mainHandler.postDelayed(reconnectRunnable, 3000);
        }
    }

    /**
     * Guests and views without params send nothing and schedule nothing. While the status is 0 or
     * STATUS_NONE it only re-arms the 30 s timer, so reporting resumes on its own. Example: bind
     * calls this just after fetchLiveStatus while status is still 0, so the first real report
     * waits 30 s.
     */
    public final void sendHeartbeat() {
        if (liveParams == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        if (status == 0 || status == STATUS_NONE) {
            heartbeatHandler.removeCallbacksAndMessages(null);
            heartbeatHandler.postDelayed(heartbeatRunnable, 30000);
            return;
        }
        LiveService2 liveService = RetrofitProvider
                .createRetrofit("https://live.example/")
                .create(LiveService2.class);
        // Blank picture, name, course id or funconfig are sent as "". The flag is "0" until one
        // report succeeds and "1" after that.
        liveService
                .updateOnlineCount(
                        liveParams.getStreamName(),
                        liveParams.getVdoid(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPic()) ? "" : AccountManager.getInstance().getAccount().getPic(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getName()) ? "" : AccountManager.getInstance().getAccount().getName(),
                        LivePlayer2.getInstance().isFirstSendStatus() ? "0" : "1",
                        StringUtils3.isBlank(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                        StringUtils3.isBlank(liveParams.getFunconfig()) ? "" : liveParams.getFunconfig())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                        // Only success clears the first-send flag, but both success and error
                        // re-arm the 30 s timer. Any other result state re-arms nothing.
                        if (stringApiResponse.isSuccess()) {
                            LivePlayer2.getInstance().setFirstSendStatus(false);
                            heartbeatHandler.removeCallbacksAndMessages(null);
                            heartbeatHandler.postDelayed(heartbeatRunnable, 30000);
                        } else if (stringApiResponse.isError()) {
                            heartbeatHandler.removeCallbacksAndMessages(null);
                            heartbeatHandler.postDelayed(heartbeatRunnable, 30000);
                        }
                    }
                });
    }

    /**
     * Turns player events into spinner visibility, status re-checks and window resizing.
     */
    public class PlaybackCallback implements LivePlayerListener {

        @Override
        public void onReload() {
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                showPullLoading();
            }
        }

        @Override
        public void onBufferingStart() {
            showPullLoading();
        }

        @Override
        public void onReloadSucceeded() {
            hidePullLoading();
        }

        @Override
        public void onBufferingEnd() {
            hidePullLoading();
        }

        /**
         * The end of a stream triggers a status re-check, which may show the finished panel.
         */
        @Override
        public void onCompletion() {
            fetchLiveStatus();
        }

        @Override
        public void onPrepared() {
            // Stores the video size before starting, so onVideoSizeChanged has a base to compare
            // against.
            hidePullLoading();
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                LivePlayer2.getInstance().setVideoWidth(LivePlayer2.getInstance().getMediaPlayer().getVideoWidth());
                LivePlayer2.getInstance().setVideoHeight(LivePlayer2.getInstance().getMediaPlayer().getVideoHeight());
                LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(2);
                LivePlayer2.getInstance().getMediaPlayer().start();
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            // Acts only after onPrepared has stored a non-zero size and the new size differs from
            // it.
            if (LivePlayer2.getInstance().getVideoWidth() > 0 && LivePlayer2.getInstance().getVideoHeight() > 0) {
                if (width != LivePlayer2.getInstance().getVideoWidth() || height != LivePlayer2.getInstance().getVideoHeight()) {
                    LivePlayer2.getInstance().setVideoWidth(iMediaPlayer.getVideoWidth());
                    LivePlayer2.getInstance().setVideoHeight(iMediaPlayer.getVideoHeight());
                    // Example: 1280x720 gives pWH ≈ 1.78. At 115 dp = 230 px, that makes 409x230.
                    // Portrait 720x1280 gives pWH = 0.5625 and 230x408.
                    float pWH = LivePlayer2.getInstance().getVideoWidth() * 1.0f / LivePlayer2.getInstance().getVideoHeight();
                    float defaultSize = DimensionUtils.dpToPx(getContext(), 115);
                    if (pWH > 1) {
                        // Landscape video: fixed height, width follows the aspect ratio
                        layoutParams.width = (int) (pWH * defaultSize);
                        layoutParams.height = (int) (defaultSize);
                    } else {
                        // Portrait video: fixed width, height follows the aspect ratio
                        layoutParams.width = (int) (defaultSize);
                        layoutParams.height = (int) (defaultSize / pWH);
                    }
                    windowManager.updateViewLayout(rootView, layoutParams);
                    if (LivePlayer2.getInstance().isPlayerCreated()) {
                        LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Re-checks the status and, if the stream is still marked playing, tries to reconnect
            // in 3 s.
            fetchLiveStatus();
            scheduleReconnectCheck();
        }
    }

    /**
     * Spinner-only panel with no message and no button.
     */
    public final void showStatus() {
        showStatusMessage(null);
    }

    public final void showStatusMessage(String message) {
        loadingBar.setVisibility(VISIBLE);
        if (!StringUtils3.isEmpty(message)) {
            statusText.setText(message);
            statusText.setVisibility(VISIBLE);
        } else {
            statusText.setVisibility(GONE);
        }
        operateButton.setVisibility(GONE);
        statusPanel.setVisibility(VISIBLE);
    }

    public final void applyStatus(String liveId, int status) {
        // Stored before the activity check, so sendHeartbeat still sees the latest status.
        this.status = status;

        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        LiveParams paramsCurrent = liveParams;
        // Drops responses for another stream, such as late replies after bind switched params.
        if (paramsCurrent != null && StringUtils3.isEqual(liveId, paramsCurrent.getStreamName())) {
            if (status != STATUS_NONE) {
                // For the streamer's own live the method returns before any UI change or re-poll.
                if (isCurrentUser(liveParams)) {
                    // The viewer is the streamer of this live
                    return;
                }
                if (status == 0) {
                    showStatusAction(
                            false,
                            getResources().getString(R.string.live_not_start),
                            getResources().getString(R.string.live_close),
                            closeClickListener);
                    stopPlayback();
                } else if (status == 1) {
                    // Starts playback only if the player is not already marked playing, so
                    // repeated status 1 responses are harmless.
                    if (!LivePlayer2.getInstance().isPlaying()) {
                        showPullLoading();
                        startRtmpPlayback();
                        hideStatusPanel();
                    }
                } else if (status == 3) {
                    showStatusAction(
                            true,
                            getResources().getString(R.string.live_interrupting),
                            getResources().getString(R.string.live_close),
                            closeClickListener);
                    stopPlayback();
                } else if (status == 4) {
                    showStatusAction(
                            false,
                            getResources().getString(R.string.live_finish),
                            getResources().getString(R.string.live_close),
                            closeClickListener);
                    stopPlayback();
                    reportLiveStop();
                }
            }
            // Status 1 and 4 stop polling; later changes to a playing stream come in through
            // onCompletion or onError. Every other status, STATUS_NONE included, is polled again
            // after 5 s.
            if (status != 1 && status != 4) {
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.postDelayed(statusPollRunnable, 5000);
            }
        }
    }

    /**
     * The spinner follows loading. An empty action keeps the button's previous text. The button
     * shows only when a listener is given.
     */
    public final void showStatusAction(
            boolean loading,
            String msg,
            String action,
            View.OnClickListener listener) {
        if (loading) {
            loadingBar.setVisibility(VISIBLE);
        } else {
            loadingBar.setVisibility(GONE);
        }
        statusText.setText(msg);
        if (!StringUtils3.isEmpty(msg)) {
            statusText.setVisibility(VISIBLE);
        } else {
            statusText.setVisibility(GONE);
        }
        if (!StringUtils3.isEmpty(action)) {
            operateButton.setText(action);
        }
        operateButton.setOnClickListener(listener);
        if (listener != null) {
            operateButton.setOnClickListener(listener);
            operateButton.setVisibility(VISIBLE);
        } else {
            operateButton.setVisibility(GONE);
        }
        statusPanel.setVisibility(VISIBLE);
    }

    /**
     * Hides both the panel and its spinner.
     */
    public final void hideStatusPanel() {
        statusPanel.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
    }


    public final void showPullLoading() {
        pullLoadingBar.setVisibility(VISIBLE);
    }


    public final void hidePullLoading() {
        pullLoadingBar.setVisibility(GONE);
    }


    /**
     * Listeners, timers, room state and keep-screen-on are torn down at once; the player is not
     * stopped here. After 400 ms the full live screen is launched with the params as JSON and the
     * window is removed. When isFastClick(1000) reports true, the delayed runnable returns before
     * it does either.
     */
    public final void openLiveDetail() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isFastClick(1000)) {
                    return;
                }
                LiveLauncher.parseAndPlayLive(getContext(), new Gson().toJson(liveParams), subTitle, true, true,false);
                mainHandler.removeCallbacksAndMessages(null);
                windowManager.removeView(LivePlayerFloatView.this);
            }
        }, 400);
        hideHandler.removeCallbacksAndMessages(null);
        heartbeatHandler.removeCallbacksAndMessages(null);
        LivePlayer2.getInstance().removeListener(playerCallback);
        LiveRoomState.setFloatViewLive(false);
        LiveRoomState.resetLiveType();
        LivePlayer2.getInstance().setFloatView(null);
       setKeepScreenOn(false);
    }

    /**
     * Does nothing unless the player is marked playing. The flag is cleared even when no player
     * was created.
     */
    public final void stopPlayback() {
        if (!LivePlayer2.getInstance().isPlaying()) {
            return;
        }
        if (LivePlayer2.getInstance().isPlayerCreated()) {
            LivePlayer2.getInstance().getMediaPlayer().stop();
        }
        LivePlayer2.getInstance().setPlaying(false);
    }

    /**
     * Stops playback and cancels all three handlers before anything else, so no queued reconnect,
     * poll or heartbeat runs during teardown. The end of the watch is reported, then the lifecycle
     * goes DESTROYED. The player is released only when a close action has set the released flag.
     * The view is removed from the window last.
     */
    public final void closeView() {
        stopPlayback();
        hidePullLoading();
        mainHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        heartbeatHandler.removeCallbacksAndMessages(null);
        reportLiveStop();
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        LivePlayer2.getInstance().removeListener(playerCallback);
        LiveRoomState.setFloatViewLive(false);
        LiveRoomState.resetLiveType();
        LivePlayer2.getInstance().setFloatView(null);
        if (LivePlayer2.getInstance().isReleased()){
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                LivePlayer2.getInstance().release();
            }
        }
        setKeepScreenOn(false);
        LiveChatSync.stopSync(getContext());
        windowManager.removeView(this);
    }

    /**
     * Does nothing until setParams has run. Example: display width 1080 and view width 300 give
     * maxX 780. A raw x of 1000 with a down offset of 100 gives 900, which is clamped to 780.
     */
    public final void updateWindowPosition() {
        if (layoutParams == null) {
            return;
        }
        maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
        maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();
        float x = rawX - downOffsetX;
        float y = rawY - downOffsetY;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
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
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Reports the end of watching. The result is ignored.
     */
    public final void reportLiveStop() {
        if (liveParams == null) {
            return;
        }
        LiveService2 liveService = RetrofitProvider
                .createRetrofit("https://zhibo.example/")
                .create(LiveService2.class);
        liveService
                .endWatch(
                        liveParams.getStreamName(),
                        liveParams.getVdoid())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                    }
                });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    /**
     * Returns true for every event, so the view keeps receiving MOVE and UP events after DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downOffsetX = event.getX();
                downOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                downOffsetX = 0;
                downOffsetY = 0;
                // Movement under 3 px on both axes counts as a tap and opens the live detail.
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    openLiveDetail();
                }
                break;
        }
        return true;
    }

    /**
     * Must run before dragging or a change in video size uses layoutParams.
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Builds the puid's text form by concatenation, so isCurrentUser compares it as a string. Null
     * params return null.
     */
    public final String formatPuid(LiveParams params) {
        if (params == null) {
            return null;
        }
        return params.getPuid() + "";
    }


}
