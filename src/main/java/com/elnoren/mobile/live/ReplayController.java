/*
 * Wraps a LiveReplay player view, which each constructor creates and adds as a child, and
 * registers itself as that view's event listener. Playback calls from the activity are delegated
 * to that view. The four player events are forwarded to the callback set through
 * setOnReplayCallback and are dropped while none is set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ReplayController extends RelativeLayout implements LiveEventListener {
    /**
     * Created in initReplayView by every constructor, so it is non-null for all delegating
     * methods.
     */
    public LiveReplay replayView;
    public LiveWindowListener replayCallback;

    public ReplayController(Context context) {
        super(context);
        initReplayView();
    }

    public ReplayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReplayView();
    }

    public ReplayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReplayView();
    }

    public final void initReplayView() {
        replayView = new LiveReplay(getContext());
        replayView.setOnPullListener(this);
        addView(replayView);
    }

    public boolean isBackHandled() {
        return replayView.onBackKeyPressed();
    }

    public void destroyReplay() {
        replayView.release();
    }

    public void pauseReplay() {
        replayView.pausePlayback();
    }

    public LiveReplay getReplay() {
        return replayView;
    }

    public void resumeReplay() {
        replayView.resumePlayback();
    }

    /**
     * Null params throw LiveException before anything loads, and ReplayActivity.startReplay
     * catches it, logs it and finishes. Otherwise loadLive receives the params, subtitle and
     * float-view flag unchanged.
     */
    public void startReplay(LiveParams p, String subTitle, boolean startFromFloatView) throws LiveException {
        if (p == null) {
            throw new LiveException("liveParams is null");
        }
        replayView.loadLive(p, subTitle, startFromFloatView);
    }

    public void setOnReplayCallback(LiveWindowListener listener) {
        this.replayCallback = listener;
    }

    /**
     * Events arrive from replayView through setOnPullListener(this); each forwarder checks for a
     * null callback first.
     */
    @Override
    public void onPlayUrlChanged(LiveParams params, String subTitle) {
        if (replayCallback != null) {
            replayCallback.onPlayUrlChanged(params, subTitle);
        }
    }

    @Override
    public void onLiveStopped(LiveParams params) {
        if (replayCallback != null) {
            replayCallback.onLiveStopped(params);
        }
    }

    @Override
    public void onWindowChanged(LiveParams params, WindowStyle targetStyle, int width, int height) {
        if (replayCallback != null) {
            replayCallback.onWindowChanged(params, targetStyle, width, height);
        }
    }

    @Override
    public void onControlsChanged(boolean forceHToV, boolean hToVForced, boolean forceVToH, boolean vToHForced) {
        if (replayCallback != null) {
            replayCallback.onControlsChanged(forceHToV, hToVForced, forceVToH, vToHForced);
        }
    }
}
