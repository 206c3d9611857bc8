/*
 * Wraps a MainListVideoPlayer and an inflated progress bar in a RelativeLayout. The inner player
 * is set up as a muted, inline view with hidden controls and gestures off. playVideo turns
 * VideoData into a VideoItem with an HD entry and an optional SD entry, then starts it. The
 * progress listener mirrors the buffer and play positions onto the bar. Stop and auto-complete
 * events from the inner player, and notifyComplete, are forwarded to the MainVideoCallback set by
 * the owner. The holder field is only stored here; MainZhiVideoHolder reads and writes it to track
 * ownership.
 */
package com.elnoren.mobile.study.home.mainpage2.video.player;

import callback.PlayerActionAdapter;
import callback.VideoProgressCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.elnoren.webkit.layer.data.VideoData;
import com.gartetor.util.StringUtils3;
import player.config.PlayerOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页视频播放
 */
public class MainZhiVideoPlayer extends RelativeLayout {
    /**
     * The inner player, created once in initViews; every playback method here delegates to it and
     * checks it for null.
     */
    public MainListVideoPlayer listPlayer;
    public ProgressBar progressBar;
    public MainVideoCallback mainVideoCallback;
    public MainZhiVideoHolder holder;

    /**
     * Handed to the player builder in initViews, so the bar updates only through these callbacks.
     */
    public VideoProgressCallback progressListener = new VideoProgressCallback() {
        @Override
        public void onBufferProgress(int secondProgress) {
            if (progressBar != null) {
                progressBar.setSecondaryProgress(secondProgress);
            }
        }

        @Override
        public void onProgress(int buffer, int progress, int duration) {
            if (progressBar != null) {
                // Scales the position to a percentage: progress 30000 of duration 120000 gives
                // 3000000 / 120000 = 25. Multiplying before dividing keeps integer precision.
                progressBar.setProgress(progress * 100 / duration);
            }
        }
    };

    public MainZhiVideoPlayer(Context context) {
        this(context, null);
    }

    public MainZhiVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainZhiVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Resets the inner player's playback rather than pausing it; showVideo calls this just before
     * playVideo.
     */
    public void pause() {
        if (listPlayer != null) {
            listPlayer.resetPlayback();
        }
    }

    /**
     * HD is always added, even when getHd is empty; SD is added only when non-empty. With both set
     * the list is [HD, SD], and with an empty SD it is [HD].
     */
    public final VideoItem buildVideoItem(String key, VideoData videoData, String puid) {
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();
        ClarityItem clarityItem1 = new ClarityItem();
        clarityItem1.setType("HD");
        clarityItem1.setUrl(videoData.getHd());
        clarityItem1.setClarityString(getContext().getString(R.string.clarity_HD));
        clarityItems.add(clarityItem1);
        if (!StringUtils3.isEmpty(videoData.getSd())) {
            ClarityItem clarityItem2 = new ClarityItem();
            clarityItem2.setType("SD");
            clarityItem2.setUrl(videoData.getSd());
            clarityItem2.setClarityString(getContext().getString(R.string.clarity_SD));
            clarityItems.add(clarityItem2);
        }
        address.setCarityList(clarityItems);
        videoItem.setAddress(address);
        videoItem.setName(key);
        // The id comes from the data's object id, and the puid comes from the caller (playVideo
        // passes the signed-in account's puid).
        videoItem.setId(videoData.getObjectid());
        videoItem.setPuid(puid);
        return videoItem;
    }

    public final void initViews() {
        listPlayer = new MainListVideoPlayer(getContext());
        // The inner player is added before the layout is inflated, so the progress bar drawn by
        // the later children appears on top of the video.
        addView(listPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflate(getContext(), com.elnoren.mobile.R.layout.view_main_page_video, this);
        // Looked up after inflating into this view; later uses still null-check it.
        this.progressBar = (ProgressBar) findViewById(com.elnoren.mobile.R.id.pb_main_video);
        PlayerOptionsBuilder builder = new PlayerOptionsBuilder();
        // The event listener and progress listener are attached here, which is the only route by
        // which stop and completion events reach mainVideoCallback.
        builder.setGestureEnabled(false)
                .withRotateViewAuto(false)
                .withLockLand(true)
                .withShowFullAnimation(false)
                .withNeedLoadFull(false)
                .setShowTitle(false)
                .withShowBackButton(false)
                .setMute(true)
                .withShowFullButton(false)
                .withShowSpeedButton(false)
                .setShowBottomProgress(true)
                .withShowClarity(false)
                .setHideControls(true)
                .setAutoHideControls(true)
                .withNeedLoadFull(false)
                .withVideoAllCallBack(new PlayerEventListener())
                .withVideoProgressListener(progressListener)
                .applyAttachment(listPlayer);

    }

    /**
     * An inner class, so it reads the outer mainVideoCallback at event time; clearing that field
     * silences forwarding.
     */
    public class PlayerEventListener extends PlayerActionAdapter {
        @Override
        public void onPrepared(String url, Object... objects) {

        }

        @Override
        public void onClickStop(String url, Object... objects) {
            if (mainVideoCallback != null) {
                mainVideoCallback.onPaused();
            }

        }

        @Override
        public void onClickResume(String url, Object... objects) {
            super.onClickResume(url, objects);
        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            if (mainVideoCallback != null) {
                mainVideoCallback.onComplete();
            }
        }
    }

    /**
     * Lets MainZhiVideoHolder.notifyCurrentComplete trigger the same completion path as a natural
     * end of playback.
     */
    public void notifyComplete() {
        if (mainVideoCallback != null) {
            mainVideoCallback.onComplete();
        }
    }

    /**
     * Pauses only when playing, so calling it on an idle or already paused player does nothing.
     */
    public void pauseIfPlaying() {
        if (listPlayer != null && listPlayer.isPlaying()) {
            listPlayer.onPauseVideo();
        }
    }

    public MainZhiVideoHolder getHolder() {
        return holder;
    }

    public void setHolder(MainZhiVideoHolder holder) {
        this.holder = holder;
    }

    /**
     * Releases the inner player but keeps the callback, unlike detach, which releases the player
     * manager and clears mainVideoCallback.
     */
    public void destroy() {
        if (listPlayer != null) {
            listPlayer.release();

        }
    }

    /**
     * 重新置为null
     */
    public void detach() {
        if (listPlayer != null) {
            listPlayer.releasePlayerManager();
        }
        mainVideoCallback = null;
    }

    public void seekTo(long seekOnStart) {
        if (listPlayer != null) {
            // Before preparation, the position is stored and playback started so the seek applies
            // on start. Afterwards it seeks directly.
            if (!listPlayer.hadPrepared) {
                listPlayer.setSeekOnStart(seekOnStart);
                listPlayer.startPlay();
            } else {
                listPlayer.seekTo(seekOnStart);
            }
        }
    }

    public void startPlayer() {
        if (listPlayer != null) {
            listPlayer.startPlay();
        }
    }

    public void setMainVideoCallback(MainVideoCallback mainVideoCallback) {
        this.mainVideoCallback = mainVideoCallback;
    }

    public interface MainVideoCallback {
        void onPaused();

        void onComplete();
    }


    /**
     * Null data returns without touching the bar. Otherwise the bar is zeroed first so the
     * previous video's progress does not linger.
     */
    public void playVideo(VideoData videoData, String title) {
        if (videoData == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        // The title becomes the VideoItem name and is passed again to setVideoItem. The puid
        // requires AccountManager to hold an account.
        VideoItem videoItem = buildVideoItem(title, videoData, AccountManager.getInstance().getAccount().getPuid());
        listPlayer.setVideoItem(videoItem, true, videoItem.getName());

        listPlayer.resetProgressAndTime();
        listPlayer.startPlay();


    }


    public static class MainListVideoPlayer extends AttachmentVideoPlayer {
        public MainListVideoPlayer(Context context) {
            super(context);
        }

        public MainListVideoPlayer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MainListVideoPlayer(Context context, Boolean fullFlag) {
            super(context, fullFlag);
        }

        /**
         * An empty override makes the base class's hideControls do nothing for this player.
         */
        @Override
        public void hideControls() {

        }
    }


}
