/*
 * Holds either a LiveStreamer or a LivePlayer as a child view and drives whichever one the current
 * live needs. startLive chooses by comparing the live's puid with the signed-in account's: a match
 * builds the streamer, otherwise the player; startStreamWithInvite always takes the streamer path.
 * Both start paths set ready, and onResume3, onPause3, onDestroy2 and onBack3 throw LiveException
 * until one has run, then call into the chosen component. Events from the child come back through
 * the listener interfaces and are passed to a single LivePlayerListener2, or dropped when none is
 * set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

public class LiveController extends RelativeLayout implements LiveControlListener, LiveEventListener {
    public LivePlayerListener2 liveCallback;
    public LivePlayer livePlayer;
    public LiveStreamer liveStreamer;
    /**
     * Set by either start path and never cleared; guards the lifecycle methods.
     */
    public boolean ready;
    /**
     * True selects the streamer and false the player in every lifecycle method.
     */
    public boolean host;

    public LiveController(Context context) {
        super(context);
    }

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both control-change variants reach the same callback method.
     */
    @Override
    public void onControlsChanged(boolean isForceHToV, boolean isHToVForced, boolean isForceVToH, boolean isVToHForced) {
        if (liveCallback != null) {
            liveCallback.onControlsChanged(isForceHToV, isHToVForced, isForceVToH, isVToHForced);
        }
    }

    public void onFinish() {
        if (liveCallback != null) {
            liveCallback.onLiveClosed();
        }
    }

    public void onExitRequested() {
        if (liveCallback != null) {
            liveCallback.onLiveError();
        }
    }

    @Override
    public void onControlsChanged2(boolean isForceHToV, boolean isHToVForced, boolean isForceVToH, boolean isVToHForced) {
        if (liveCallback != null) {
            liveCallback.onControlsChanged(isForceHToV, isHToVForced, isForceVToH, isVToHForced);
        }
    }

    @Override
    public void onWindowChanged(LiveParams liveParams, WindowStyle style, int width, int height) {
        if (liveCallback != null) {
            liveCallback.onWindowChanged(liveParams, style, width, height);
        }
    }

    /**
     * The second window event is reported as a full-screen change.
     */
    @Override
    public void onWindowChanged2(LiveParams liveParams, WindowStyle style, int width, int height) {
        if (liveCallback != null) {
            liveCallback.onFullScreenChanged(liveParams, style, width, height);
        }
    }

    @Override
    public void onLiveStarted(LiveParams liveParams) {
        if (liveCallback != null) {
            liveCallback.onLiveResumed(liveParams);
        }
    }

    @Override
    public void onLiveStopped2(LiveParams liveParams) {
        if (liveCallback != null) {
            liveCallback.onLivePaused(liveParams);
        }
    }

    @Override
    public void onLiveStopped(LiveParams liveParams) {
        if (liveCallback != null) {
            liveCallback.onLiveStarted(liveParams);
        }
    }

    @Override
    public void onPlayUrlChanged(LiveParams liveParams, String subTitle) {
        if (liveCallback != null) {
            liveCallback.onLiveLoaded(liveParams, subTitle);
        }
    }

    /**
     * Both URL-change events report a loaded live with the subtitle.
     */
    @Override
    public void onPlayUrlChanged2(LiveParams liveParams, String subTitle) {
        if (liveCallback != null) {
            liveCallback.onLiveLoaded(liveParams, subTitle);
        }
    }

    public void setOnLiveCallback(LivePlayerListener2 liveCallback) {
        this.liveCallback = liveCallback;
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    public LiveStreamer getLiveStreamer() {
        return liveStreamer;
    }

    /**
     * Creates the player once and adds it as a child; this controller is both its controller and
     * its pull listener, so player events return through this class's overrides. Later calls keep
     * the existing player.
     */
    public final void ensurePlayer() {
        if (livePlayer == null) {
            livePlayer = new LivePlayer(this.getContext());
            livePlayer.setLiveController(this);
            livePlayer.setOnPullListener(this);
            this.addView(livePlayer);
        }
    }

    /**
     * Streamer counterpart of ensurePlayer, registered as the push listener.
     */
    public final void ensureStreamer() {
        if (liveStreamer == null) {
            liveStreamer = new LiveStreamer(this.getContext());
            liveStreamer.setLiveController(this);
            liveStreamer.setOnPushListener(this);
            this.addView(liveStreamer);
        }
    }

    /**
     * A null liveParams throws before any state changes.
     */
    public void startLive(LiveParams liveParams, String subTitle, boolean isStartFromFloatView) throws LiveException {
        if (liveParams == null) {
            throw new LiveException("liveParams instance is null");
        } else {
            ready = true;
            host = isSameUser(liveParams);
            if (host) {
                ensureStreamer();
                liveStreamer.startLive(liveParams, subTitle, isStartFromFloatView);
            } else {
                ensurePlayer();
                livePlayer.playLive(liveParams, subTitle, isStartFromFloatView);
            }
        }
    }

    /**
     * Takes the host role without any puid check.
     */
    public void startStreamWithInvite(final String showInvite, final String source, final String sourceKey) {
        ready = true;
        host = true;
        ensureStreamer();
        liveStreamer.prepareLive(showInvite, source, sourceKey);
    }

    public boolean isSameUser(LiveParams liveParams) {
        // Prefixing "" turns the puid into its string form; for example, puid 1024 becomes "1024"
        // and is compared with the account's puid string.
        return StringUtils3.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Throws until startLive or startStreamWithInvite has set ready.
     */
    public void onResume3() throws LiveException {
        if (!ready) {
            throw new LiveException("onStart() must be invoked before onResume()");
        } else if (host) {
            liveStreamer.onHostResume();
        } else {
            livePlayer.onResumeLive();
        }
    }

    public void onPause3() throws LiveException {
        if (!ready) {
            throw new LiveException("onStart() must be invoked before onPause()");
        } else if (host) {
            liveStreamer.onHostPause();
        } else {
            livePlayer.onPauseLive();
        }
    }

    /**
     * Releases the active component and drops the reference, so a later ensure call builds a new
     * one; ready and host keep their values.
     */
    public void onDestroy2() throws LiveException {
        if (!ready) {
            throw new LiveException("onStart() must be invoked before onDestroy()");
        } else {
            if (host) {
                liveStreamer.release();
                liveStreamer = null;
            } else {
                livePlayer.releasePlayer();
                livePlayer = null;
            }
        }
    }

    /**
     * Returns whatever the active component's onBackPressed reports.
     */
    public boolean onBack3() throws LiveException {
        if (!ready) {
            throw new LiveException("onStart() must be invoked before onBack()");
        } else {
            if (host) {
                return liveStreamer.onBackPressed();
            } else {
                return livePlayer.onBackPressed();
            }
        }
    }

    /**
     * Only the streamer takes an orientation; if no streamer has been created, this does nothing.
     */
    public void setScreenOrientation(int orientation) {
        if (liveStreamer != null) {
            liveStreamer.setScreenOrientation(orientation);
        }
    }
}
