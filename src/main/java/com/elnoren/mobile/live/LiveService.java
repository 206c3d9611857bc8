/*
 * Shows one of three floating overlay windows for a live session, chosen from the extras of each
 * intent handed to this IntentService. onCreate caches the signed-in account's puid, the
 * WindowManager and a single LayoutParams object. onHandleIntent then stores the intent's flag,
 * params and subtitle in fields and calls a show method. Each show method copies those fields and
 * posts a delayed task to the handler. That task creates its view once, sizes the shared
 * LayoutParams from the matching player's or streamer's video dimensions, adds the view to the
 * window manager and binds the copied data.
 */
package com.elnoren.mobile.live;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

public class LiveService extends IntentService {

    /**
     * Length in dp of the window's shorter side; the longer side is scaled by the video aspect
     * ratio.
     */
    public static final float floatSizeDp = 115.0F;

    /**
     * Created when the service is constructed, which Android does on the main thread, so posted
     * tasks run there rather than on the worker thread that calls onHandleIntent; all
     * WindowManager and view work happens inside those tasks.
     */
    public final Handler handler = new Handler();

    /**
     * The signed-in account's puid, read in onCreate and compared against each intent's params to
     * tell the streamer apart from a viewer.
     */
    public String currentPuid;

    /**
     * Window manager
     */
    public WindowManager windowManager;

    /**
     * Layout params of the floating window
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * The floating window for live stream
     */
    public LiveStreamerFloatView streamerFloatView;

    /**
     * The floating window for living player
     */
    public LivePlayerFloatView playerFloatView;

    /**
     * The floating window for replay player
     */
    public LiveReplayFloatView replayFloatView;

    /**
     * Latest intent's "flag" extra: "live" or "replay" selects a window, and any other value,
     * including null, shows nothing.
     */
    public String liveFlag;

    /**
     * Overwritten by every handled intent, so the show methods copy it before posting and a later
     * intent cannot change what an already queued window binds.
     */
    public LiveParams liveParams;

    public String subTitle;

    public LiveService() {
        super(LiveService.class.getSimpleName());
    }

    /**
     * Builds the puid text by string concatenation so it can be compared as text with currentPuid;
     * null params give null.
     */
    public final String toPuidString(LiveParams liveParams) {
        if (liveParams == null) {
            return null;
        } else {
            return liveParams.getPuid() + "";
        }
    }

    /**
     * True only when params are present and their puid text equals the account puid from onCreate,
     * which sends a "live" intent to the streamer window instead of the player window.
     */
    public final boolean isCurrentUser(LiveParams liveParams) {
        return liveParams != null && StringUtils3.isEqual(toPuidString(liveParams), currentPuid);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by started intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Read before any intent is handled because isCurrentUser depends on it; intents handled
        // later by the same instance keep using this value.
        currentPuid = AccountManager.getInstance().getAccount().getPuid();
        // 初始化WindowManager，以及布局参数
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // One LayoutParams instance is shared by all three windows; each show method overwrites
        // its fields before adding its view and passes the same object to setParams.
        layoutParams = new WindowManager.LayoutParams();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        // Runs on the IntentService worker thread, so only field writes and posting happen here
        // and the view work runs later on the handler's thread.
        liveFlag = intent.getStringExtra("flag");
        liveParams = intent.getParcelableExtra("liveParams");
        subTitle = intent.getStringExtra("subTitle");

        // A "live" flag picks streamer or player by ownership of the stream, "replay" ignores
        // ownership, and any other flag does nothing.
        if ("live".equals(liveFlag)) {
            if (isCurrentUser(liveParams)) {
                showStreamerFloat();
            } else {
                showPlayerFloat();
            }
        } else if ("replay".equals(liveFlag)) {
            showReplayFloat();
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * show live player window
     *
     */
    public final void showPlayerFloat() {
        // Copy the fields now, because another intent may replace them during the 600 ms delay.
        final LiveParams boundParams = liveParams;
        final String boundSubTitle = subTitle;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The window is created at most once; nothing in this class clears
                // playerFloatView, so later player requests do nothing once it exists.
                if (playerFloatView == null) {
                    playerFloatView = new LivePlayerFloatView(getBaseContext());

                    // TYPE_APPLICATION_OVERLAY is the overlay type from Android O onwards, and
                    // older releases use TYPE_PHONE instead.
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }

                    // Uses the player's video width over height, or 0.6, a portrait shape, while
                    // either dimension is not above zero.
                    float aspectRatio;
                    if (LivePlayer2.getInstance().getVideoWidth() > 0 && LivePlayer2.getInstance().getVideoHeight() > 0) {
                        aspectRatio = (float) LivePlayer2.getInstance().getVideoWidth() / (float) LivePlayer2.getInstance().getVideoHeight();
                    } else {
                        aspectRatio = 0.6f;
                    }
                    float screenWidth = DimensionUtils.dpToPx(getApplicationContext(), floatSizeDp);
                    // The floatSizeDp length becomes the shorter side. If dpToPx returns 345 px, a
                    // 1280x720 video with a ratio of about 1.78 gives 613x345, while the 0.6
                    // fallback gives 345x575.
                    if (aspectRatio > 1.0f) {
                        layoutParams.width = (int) (screenWidth * aspectRatio);
                        layoutParams.height = (int) screenWidth;
                    } else {
                        layoutParams.width = (int) screenWidth;
                        layoutParams.height = (int) (screenWidth / aspectRatio);
                    }
                    // Touches outside the window pass to the windows behind it, and the window
                    // never takes key focus, so the screen underneath stays usable.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    layoutParams.windowAnimations = android.R.style.Animation_Translucent;

                    playerFloatView.setParams(layoutParams);
                    // The view is added before binding, so a LiveException from bind leaves the
                    // window attached and is only logged.
                    windowManager.addView(playerFloatView, layoutParams);

                    try {
                        playerFloatView.bind(boundParams, boundSubTitle);
                    } catch (LiveException liveException) {
                        LogFacade.createWriter().e("live_tag", null, liveException);
                    }
                }
            }
        }, 600);
    }

    /**
     * show replay floating window
     *
     */
    public final void showReplayFloat() {
        // Same sequence as the player window, but sized from PlaybackPlayer's video and bound
        // through bindParams.
        final LiveParams boundParams = liveParams;
        final String boundSubTitle = subTitle;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (replayFloatView == null) {
                    replayFloatView = new LiveReplayFloatView(getBaseContext());
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }

                    float aspectRatio;
                    if (PlaybackPlayer.getInstance().getVideoWidth() > 0 && PlaybackPlayer.getInstance().getVideoHeight() > 0) {
                        aspectRatio = (float) PlaybackPlayer.getInstance().getVideoWidth() / (float) PlaybackPlayer.getInstance().getVideoHeight();
                    } else {
                        aspectRatio = 0.6f;
                    }
                    float screenWidth = DimensionUtils.dpToPx(getApplicationContext(), floatSizeDp);
                    if (aspectRatio > 1.0f) {
                        layoutParams.width = (int) (screenWidth * aspectRatio);
                        layoutParams.height = (int) screenWidth;
                    } else {
                        layoutParams.width = (int) screenWidth;
                        layoutParams.height = (int) (screenWidth / aspectRatio);
                    }
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    layoutParams.windowAnimations = android.R.style.Animation_Translucent;

                    replayFloatView.setParams(layoutParams);
                    windowManager.addView(replayFloatView, layoutParams);

                    try {
                        replayFloatView.bindParams(boundParams, boundSubTitle);
                    } catch (LiveException liveException) {
                        LogFacade.createWriter().e("live_tag", null, liveException);
                    }
                }
            }
        }, 600);
    }

    /**
     * show stream floating window
     *
     */
    public final void showStreamerFloat() {
        // Copied for a 500 ms delay, shorter than the 600 ms used by the other two windows.
        final LiveParams boundParams = liveParams;
        final String boundSubTitle = subTitle;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (streamerFloatView == null) {
                    streamerFloatView = new LiveStreamerFloatView(getBaseContext());
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }

                    // When the streamer reports a zero target width or height, a fixed 90x160 dp
                    // portrait window is used; a negative but non-zero size reaches the inner
                    // check and falls back to the 0.6 ratio.
                    if (LiveStreamManager.getInstance().getStreamer().getTargetWidth() != 0
                            && LiveStreamManager.getInstance().getStreamer().getTargetHeight() != 0) {
                        float aspectRatio;
                        if (LiveStreamManager.getInstance().getStreamer().getTargetWidth() > 0 &&
                                LiveStreamManager.getInstance().getStreamer().getTargetHeight() > 0) {
                            aspectRatio = (float) LiveStreamManager.getInstance().getStreamer().getTargetWidth()
                                    / (float) LiveStreamManager.getInstance().getStreamer().getTargetHeight();
                        } else {
                            aspectRatio = 0.6f;
                        }
                        float screenWidth = DimensionUtils.dpToPx(getApplicationContext(), floatSizeDp);
                        // With a 720x1280 target, a ratio of 0.5625, and 345 px for floatSizeDp,
                        // the window is 345 wide and 613 tall.
                        if (aspectRatio > 1.0f) {
                            layoutParams.width = (int) (screenWidth * aspectRatio);
                            layoutParams.height = (int) screenWidth;
                        } else {
                            layoutParams.width = (int) screenWidth;
                            layoutParams.height = (int) (screenWidth / aspectRatio);
                        }
                    } else {
                        layoutParams.width = (int) DimensionUtils.dpToPx(getApplicationContext(), 90);
                        layoutParams.height = (int) DimensionUtils.dpToPx(getApplicationContext(), 160);
                    }
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    layoutParams.windowAnimations = android.R.style.Animation_Translucent;

                    streamerFloatView.setParams(layoutParams);
                    windowManager.addView(streamerFloatView, layoutParams);

                    try {
                        streamerFloatView.bindLive(boundParams, boundSubTitle);
                    } catch (LiveException liveException) {
                        LogFacade.createWriter().e("live_tag", null, liveException);
                    }
                }

            }
        }, 500);
    }

}
