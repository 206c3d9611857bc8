/*
 * Wraps an embedded player that fills this layout, plus a fullscreen copy that the embedded
 * player's startWindowFullscreen creates. Pause, completion, error and preparation reactions go to
 * whichever player is active, and that is the copy while the primary reports fullscreen. Playback
 * state moves between the two players through posted restoreStateFrom calls when fullscreen is
 * entered or left. bindCallbacks gives both players the same listeners and event callback, and
 * destroyPlayers detaches those and releases both.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import callback.PlayerActionAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.webkit.layer.data.VideoData;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class ZhiVideoView extends RelativeLayout {
    /**
     * The primary player is created in the constructor and stays non-null until destroyPlayers,
     * which is why most methods test it first.
     */
    public ZhiVideoPlayer primaryPlayer;
    /**
     * The secondary player is null until fullscreen is first entered, and it is replaced on each
     * later entry.
     */
    public ZhiVideoPlayer secondaryPlayer;
    public PlayerEventCallback playerEventCallback;
    /**
     * One adapter is shared by both players, so each handler looks up the active player when the
     * event fires rather than using the player that raised the event.
     */
    public final PlayerActionAdapter videoAllCallBack = new PlayerActionAdapter() {
        @Override
        public void onComplete(String url, Object... objects) {
            ZhiVideoPlayer activePlayer = ZhiVideoView.this.getCurPlayer();
            if (activePlayer != null) {
                activePlayer.startCountdown();
            }
        }

        @Override
        public void onStartPrepared(String url, Object... objects) {
            // The size tip appears only when the device is on a mobile connection. On any other
            // network, preparation shows nothing extra.
            if (CommonUtils2.isMobileConnected(ZhiVideoView.this.getContext())) {
                ZhiVideoPlayer activePlayer = ZhiVideoView.this.getCurPlayer();
                if (activePlayer != null) {
                    activePlayer.showSizeTipState();
                }
            }
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            ZhiVideoPlayer activePlayer = ZhiVideoView.this.getCurPlayer();
            if (activePlayer != null) {
                activePlayer.showErrorState();
            }
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {

        }
    };
    // Toggles between the embedded player and its fullscreen copy
    public final View.OnClickListener fullscreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same listener serves the fullscreen button and the back-from-fullscreen action.
            // If the primary is already fullscreen, the click only exits. Otherwise it enters
            // fullscreen.
            if (ZhiVideoView.this.exitFullscreenIfPlaying()) {
                return;
            }
            if (ZhiVideoView.this.primaryPlayer != null) {
                ZhiVideoView.this.secondaryPlayer = (ZhiVideoPlayer) ZhiVideoView.this.primaryPlayer.startWindowFullscreen(ZhiVideoView.this
                        .getContext(), false, true);
                if (ZhiVideoView.this.secondaryPlayer != null) {
                    // The new copy needs the same listeners, or its back action would never reach
                    // this listener and its events would bypass the shared adapter.
                    ZhiVideoView.this.bindCallbacks(ZhiVideoView.this.secondaryPlayer);
                    // The state copy is posted to run on a later main-loop pass, after this click
                    // handler returns, rather than inside it.
                    ZhiVideoView.this.scheduleSyncSecondary();
                }
            }
        }
    };

    public ZhiVideoView(Context context) {
        this(context, null);
    }

    public ZhiVideoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ZhiVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        createPrimaryPlayer();
    }

    // While the primary player is in fullscreen, the fullscreen copy is the active one
    private ZhiVideoPlayer getCurPlayer() {
        // Returns null when the primary is null. It can also return a null secondary while the
        // primary reports fullscreen, so every caller checks for null.
        return (this.primaryPlayer == null || !this.primaryPlayer.isFullscreen()) ? this.primaryPlayer : this.secondaryPlayer;
    }

    private void syncSecondaryPlayer() {
        if (this.secondaryPlayer != null) {
            this.secondaryPlayer.restoreStateFrom(this.primaryPlayer);
        }
    }

    public final void scheduleSyncSecondary() {
        // post runs syncSecondaryPlayer later on the view's thread. By then the secondary may have
        // been replaced or cleared, and that is why the null check sits inside the sync method.
        post(() -> syncSecondaryPlayer());
    }

    private void syncPrimaryPlayer() {
        if (this.primaryPlayer != null) {
            this.primaryPlayer.restoreStateFrom(this.secondaryPlayer);
        }
    }

    public final void scheduleSyncPrimary() {
        post(() -> syncPrimaryPlayer());
    }

    public void resetPlayers() {
        if (this.primaryPlayer != null) {
            this.primaryPlayer.resetPlayback();
            // The secondary is reset only while the primary is fullscreen. An idle copy left over
            // from an earlier fullscreen session is not touched.
            if (this.secondaryPlayer != null && this.primaryPlayer.isFullscreen()) {
                this.secondaryPlayer.resetPlayback();
            }
        }
    }

    public void pauseCurrent() {
        ZhiVideoPlayer activePlayer = getCurPlayer();
        // A player that is not playing is left alone, so calling this twice does no harm.
        if (activePlayer != null && activePlayer.isPlaying()) {
            activePlayer.onPauseVideo();
        }
    }

    public void stopCurrent() {
        ZhiVideoPlayer activePlayer = getCurPlayer();
        if (activePlayer != null) {
            activePlayer.onResumeVideo();
        }
    }

    /**
     * Builds a playable item with the HD entry first. HD is always added, even when its URL is
     * empty, while SD is added only when non-empty. With hd "a" and an empty sd, the list holds
     * one HD item.
     */
    public final VideoItem buildVideoItem(String name, VideoData videoData, String puid) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> clarityList = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(videoData.getHd());
        clarityItem.setClarityString(getContext().getString(R.string.clarity_HD));
        clarityList.add(clarityItem);
        if (!CommonUtils2.isEmpty(videoData.getSd())) {
            clarityItem = new ClarityItem();
            clarityItem.setType("SD");
            clarityItem.setUrl(videoData.getSd());
            clarityItem.setClarityString(getContext().getString(R.string.clarity_SD));
            clarityList.add(clarityItem);
        }
        videoAddress.setCarityList(clarityList);
        videoItem.setAddress(videoAddress);
        videoItem.setName(name);
        videoItem.setId(videoData.getObjectid());
        videoItem.setPuid(puid);
        return videoItem;
    }

    /**
     * A null player returns false before anything is reset. A null videoData still resets both
     * players and then returns false. The item gets an empty name and the current account's puid.
     */
    public final boolean loadVideo(ZhiVideoPlayer player, VideoData videoData) {
        if (player == null) {
            return false;
        }
        resetPlayers();
        if (videoData == null) {
            return false;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        VideoItem buildVideoItem = buildVideoItem("", videoData, puid);
        player.setVideoItem(buildVideoItem, true, buildVideoItem.getName());
        player.showCenterControls();
        player.setDecorateViewVisibility(false);
        return true;
    }

    public void playVideo(VideoData videoData) {
        if (this.primaryPlayer != null) {
            ZhiVideoPlayer player = this.primaryPlayer;
            // In fullscreen, the primary is loaded first and then the secondary. Since loadVideo
            // resets both players each time, both are reset again. Only the secondary's result
            // decides the start, and only the secondary is started.
            boolean loadVideo = loadVideo(player, videoData);
            if (player.isFullscreen() && this.secondaryPlayer != null) {
                player = this.secondaryPlayer;
                loadVideo = loadVideo(player, videoData);
            }
            if (loadVideo) {
                player.startPlay();
                player.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setVideoInfo(com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem videoItem) {
        if (this.primaryPlayer != null) {
            this.primaryPlayer.setVideoInfo(videoItem);
            if (this.primaryPlayer.isFullscreen() && this.secondaryPlayer != null) {
                // Portrait is passed as true only when height exceeds width, for example 720x1280.
                // Missing info or a square video gives false.
                this.secondaryPlayer.onPortraitChanged(videoItem != null && videoItem.getAttVideoInfo() != null && videoItem.getAttVideoInfo().getVideoHeight() > videoItem.getAttVideoInfo().getVideoWidth());
                this.secondaryPlayer.setVideoInfo(videoItem);
            }
        }
    }

    /**
     * The callback is stored so bindCallbacks can pass it to a secondary created later. A
     * secondary that already exists keeps its earlier callback.
     */
    public void setPlayerEventCallback(PlayerEventCallback playerEventCallback) {
        this.playerEventCallback = playerEventCallback;
        if (this.primaryPlayer != null) {
            this.primaryPlayer.setPlayerEventCallback(playerEventCallback);
        }
    }

    /**
     * Called from the constructor, so the primary exists as soon as the view is built.
     */
    public final void createPrimaryPlayer() {
        this.primaryPlayer = new ZhiVideoPlayer(getContext());
        // The player fills this view in both directions.
        addView(this.primaryPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bindCallbacks(this.primaryPlayer);
    }

    public final void bindCallbacks(ZhiVideoPlayer videoPlayer) {
        videoPlayer.setVideoAllCallBack(this.videoAllCallBack);
        videoPlayer.setPlayerEventCallback(this.playerEventCallback);
        videoPlayer.setFullscreenButtonListener(this.fullscreenListener);
        videoPlayer.setBackFromFullScreenListener(this.fullscreenListener);
    }

    public boolean exitFullscreenIfPlaying() {
        if (this.primaryPlayer == null || !this.primaryPlayer.isFullscreen()) {
            return false;
        }
        // Leaving fullscreen hands state back to the primary through a posted sync, and returning
        // true tells the click listener not to enter fullscreen again.
        this.primaryPlayer.exitFullScreen();
        scheduleSyncPrimary();
        return true;
    }

    public void destroyPlayers() {
        if (this.primaryPlayer != null) {
            // Listeners are cleared before release so that a late event cannot reach this view.
            // Nulling the fields afterwards turns every later method into a no-op.
            this.primaryPlayer.setVideoAllCallBack(null);
            this.primaryPlayer.setPlayerEventCallback(null);
            this.primaryPlayer.setFullscreenButtonListener(null);
            this.primaryPlayer.setBackFromFullScreenListener(null);
            this.primaryPlayer.release();
            this.primaryPlayer = null;
        }
        if (this.secondaryPlayer != null) {
            this.secondaryPlayer.setVideoAllCallBack(null);
            this.secondaryPlayer.setPlayerEventCallback(null);
            this.secondaryPlayer.setFullscreenButtonListener(null);
            this.secondaryPlayer.setBackFromFullScreenListener(null);
            this.secondaryPlayer.release();
            this.secondaryPlayer = null;
        }
    }
}
