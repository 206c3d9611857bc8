/*
 * Shows the shared inline player fullscreen in a separate activity. onCreate sets the bar colours,
 * reads whether PlayerManager's player holds a vertical video, and locks landscape when it does
 * not. After a 50 ms delay it builds the layout around a fullscreen copy of that player. The back
 * button, the fullscreen button and auto-completion all finish the activity. onDestroy hands
 * playback back to the shared player and clears PlayerManager's state, and autoPause decides
 * whether onPause pauses the copy.
 */
package com.elnoren.webkit.layer.video;

import callback.PlayerActionAdapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.reader.ui.StatusBarHelper;

import app.format.NotchUtil;

/**
 * 全屏播放控制类
 */
@NBSInstrumented
public class LargeVideoActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Fullscreen copy made in createLayout. It stays null until the delayed layout runs, or for
     * good when PlayerManager holds no player, so lifecycle methods check it first.
     */
    public AttachmentVideoPlayer player;

    /**
     * Cleared by the back and fullscreen buttons just before finish(), so onPause then leaves
     * playback running for the handover. It stays true for other pauses, such as the app going to
     * the background or auto-completion.
     */
    public boolean autoPause = true;

    /**
     * Set in setLandscapeIfNeeded. needsLeftMargin also reads it, so vertical videos never get the
     * notch margin.
     */
    public boolean isPortraitVideo;

    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is reported to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final View createLayout() {
        RelativeLayout container = new RelativeLayout(this);
        container.setBackgroundColor(Color.BLACK);
        AttachmentVideoPlayer videoPlayer = PlayerManager.getInstance().getPlayer();
        // With no shared player, the activity shows only the black container, and player stays
        // null.
        if (videoPlayer == null) {
            return container;
        }

        player = videoPlayer.createFullscreenPlayer(this);
        player.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                autoPause = false;
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        player.setVideoAllCallBack(new PlayerActionAdapter() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                // Completion reaches the inline view's listener through VideoViewHolder, which
                // forwards it only if that view's holder is still enabled; then fullscreen closes.
                VideoViewHolder.notifyComplete();
                finish();
            }
        });
        player.getBackButton().setOnClickListener(this);
        player.getShareButton().setVisibility(View.VISIBLE);
        player.getShareButton().setOnClickListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A fixed 75-pixel left margin is added only for non-vertical videos on a device where the
        // notch check holds.
        if (needsLeftMargin()) {
            params.leftMargin = 75;
        }
        container.addView(player, params);
        return container;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The view is matched by identity against the copy's own buttons. These listeners are
        // attached only after player is assigned in createLayout.
        if (v == player.getBackButton()) {
            autoPause = false;
            finish();
        } else if (v == player.getShareButton()) {
            VideoViewHolder.shareAttachment(this);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);

        setNavigationBarBlack(this);

        StatusBarHelper.apply(this, false, 0);
        setLandscapeIfNeeded();

        Handler handler = new Handler();
        // The content view is built 50 ms after onCreate, not inline. Until then the window has no
        // layout and player is null, and the null checks in onPause and onResume cover that gap.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                setContentView(createLayout());
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 50L);

        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void onDestroy() {
        // Hands the copy's state back to the shared player, then clears the manager and the
        // fullscreen flag, so VideoView.pauseIfHidden may pause again. All of this is skipped when
        // the manager no longer holds a player.
        AttachmentVideoPlayer videoPlayer = PlayerManager.getInstance().getPlayer();
        if (videoPlayer != null) {
            videoPlayer.takeOverFrom(player);
            PlayerManager.getInstance().clearPlayer();
            PlayerManager.isFullscreen = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null && autoPause) {
            player.onPauseVideo();
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());

        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());

        super.onResume();
        if (player != null) {
            player.onResumeVideo();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());

        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());

        super.onStop();
    }

    public final boolean needsLeftMargin() {
        // Needs both the notch check and a landscape (non-vertical) video.
        return NotchUtil.hasHuaweiNotch(this) && !isPortraitVideo;
    }

    public static void setNavigationBarBlack(Activity activity) {
        // Below Android M, the navigation bar colour is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        window.setNavigationBarColor(Color.BLACK);
    }

    public final void setLandscapeIfNeeded() {
        // Read from PlayerManager's shared player, which onCreate calls for before the layout
        // exists.
        this.isPortraitVideo = PlayerManager.getInstance().getPlayer().isVerticalVideo();
        if (!this.isPortraitVideo) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

}
