/*
 * Wraps an attachment video player in an inline view. initPlayer inflates and configures the
 * player. playVideo builds a VideoItem with an HD source and an optional SD source and starts it.
 * The inner PlayerCallback forwards completion and taps to a VideoListener, replays failed
 * playback a limited number of times, and activates the PlayerController once media is prepared.
 * The fullscreen button publishes the player through PlayerManager and opens LargeVideoActivity,
 * while VideoViewHolder owns the single shared instance and sets the holder and listener on it.
 */
package com.elnoren.webkit.layer.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.elnoren.webkit.layer.data.VideoData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import callback.LockClickListener;
import callback.PlayerActionAdapter;

import player.config.PlayerOptionsBuilder;

import im.PlayerController;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放视图
 */
public class VideoView extends RelativeLayout {

    public VideoViewHolder viewHolder;
    public AttachmentVideoPlayer player;
    /**
     * Created only when the context is an Activity, so it may be null. It starts disabled and is
     * activated in onPrepared.
     */
    public PlayerController fullscreenHelper;
    public VideoListener videoListener;
    /**
     * Kept so onPlayError can replay the same item.
     */
    public VideoItem currentItem;
    /**
     * Counts play errors across items; playVideo does not reset it.
     */
    public int errorRetryCount = 0;
    public Attachment attachment;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    public final void initPlayer(Context context) {
        View.inflate(getContext(), com.elnoren.mobile.R.layout.view_note_video, this);
        player = findViewById(com.elnoren.mobile.R.id.vPlayer);
        if (context instanceof Activity) {
            fullscreenHelper = new PlayerController((Activity) context, player);
            fullscreenHelper.setEnabled(false);
        }

        // Turns off auto-rotation, rotation with the system, landscape lock and looping.
        // Fullscreen goes through onFullscreenClick, share and clarity controls are shown, the
        // speed control is hidden, and every player event goes to PlayerCallback.
        new PlayerOptionsBuilder()
                .withRotateViewAuto(false)
                .withLockLand(false)
                .withShowFullAnimation(true)
                .withNeedLoadFull(false)
                .withRotateWithSystem(false)
                .withLockClickListener(new LockClickListener() {
                    @Override
                    public void onLockClick(View view, boolean isLock) {
                        // 锁定点击不做处理
                    }
                })
                .withTopbarVisibility(true)
                .withShowBackButton(false)
                .withCacheWithPlay(true)
                .withLooping(false)
                .withShowFullButton(true)
                .withFullButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        onFullscreenClick();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .withShowShareButton(true)
                .withVideoAllCallBack(new PlayerCallback())
                .withShowSpeedButton(false)
                .withShowClarity(true)
                .withHideKey(true)
                .applyAttachment(player);
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public VideoViewHolder getVideoViewHolder() {
        return viewHolder;
    }

    /**
     * Returns true only if a running video was paused.
     */
    public boolean tryPause() {
        if (player != null && player.isPlaying()) {
            player.onPauseVideo();
            return true;
        }
        return false;
    }

    /**
     * Besides freeing the player and controller, this drops the listener and the holder, so
     * VideoViewHolder's holder checks fail for this view afterwards.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
        if (fullscreenHelper != null) {
            fullscreenHelper.release();
        }
        videoListener = null;
        viewHolder = null;
    }

    public void notifyComplete() {
        if (videoListener != null) {
            videoListener.onComplete();
        }
    }

    public void shareAttachment(Context context) {
        if (attachment != null) {
            AttachmentShareHelper.forwardAttachment(context, attachment);
        }
    }

    public class PlayerCallback extends PlayerActionAdapter {
        @Override
        public void onAutoComplete(String url, Object... objects) {
            if (videoListener != null) {
                videoListener.onComplete();
            }
        }

        @Override
        public void onTouch(MotionEvent event) {
            if (videoListener != null) {
                videoListener.onTap();
            }
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            if (currentItem != null) {
                // The first three errors replay currentItem, and later ones show a toast. With
                // counts 0, 1 and 2 it retries, and at 3 the toast appears. The count grows in
                // both branches.
                if (errorRetryCount < 3) {
                    player.setDefaultClarity("");
                    player.setVideoItem(currentItem, true, currentItem.getName());
                    player.startPlay();
                } else {
                    CxToast.makeText(getContext(), "").show();
                }
                errorRetryCount++;
            }
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            // Fullscreen handling is enabled only once media is prepared.
            if (fullscreenHelper != null) {
                fullscreenHelper.activate();
            }
        }

        @Override
        public void onStartPrepared(String url, Object... objects) {
            super.onStartPrepared(url, objects);
        }
    }

    public void setVideoViewHolder(VideoViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setVideoViewListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void pausePlayback() {
        if (player != null) {
            player.onPauseVideo();
        }
    }

    public void resumePlayback() {
        if (player != null) {
            player.onResumeVideo();
        }
    }

    public void pauseIfHidden() {
        // Skipped while the fullscreen flag is set, so the inline player is not paused while
        // LargeVideoActivity uses it.
        if (player != null && player.isPlaying() && !PlayerManager.isFullscreen) {
            player.onPauseVideo();
        }
    }

    public void playVideo(VideoData videoData, String name) {
        if (videoData == null) {
            return;
        }

        // The puid comes from the current account, which must be present.
        VideoItem videoItem = buildVideoItem(name, videoData, AccountManager.getInstance().getAccount().getPuid());
        currentItem = videoItem;
        player.setVideoItem(videoItem, true, videoItem.getName());
        // Playback is reset after the new item is set, so the new item starts from its beginning.
        player.resetPlayback();
        player.startPlay();
    }

    public void startPlayback() {
        if (player != null) {
            player.startPlay();
        }
    }

    public void seekTo(long seek) {
        if (player != null) {
            // When not in a playing state, the position is stored and playback starts, so the seek
            // applies on start.
            if (player.isInPlayingState()) {
                player.seekTo(seek);
            } else {
                player.setSeekOnStart(seek);
                player.startPlay();
            }
        }
    }

    public final void onFullscreenClick() {
        // Both the flag and the player are set before the activity starts, because
        // LargeVideoActivity reads them in onCreate.
        PlayerManager.isFullscreen = true;
        PlayerManager.getInstance().setPlayer(player);
        Intent intent = new Intent(getContext(), LargeVideoActivity.class);
        getContext().startActivity(intent);
    }

    public final VideoItem buildVideoItem(String title, VideoData videoData, String puid) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();

        // HD is always added, even if its URL is empty, and SD only when non-empty. The list
        // therefore has one or two entries, with HD first.
        ClarityItem highClarity = new ClarityItem();
        highClarity.setType("");
        highClarity.setUrl(videoData.getHd());
        highClarity.setClarityString(getContext().getString(R.string.clarity_HD));
        clarityItems.add(highClarity);

        if (!StringUtils3.isEmpty(videoData.getSd())) {
            ClarityItem lowClarity = new ClarityItem();
            lowClarity.setType("");
            lowClarity.setUrl(videoData.getSd());
            lowClarity.setClarityString(getContext().getString(R.string.clarity_SD));
            clarityItems.add(lowClarity);
        }

        address.setCarityList(clarityItems);
        item.setAddress(address);
        item.setName(title);
        item.setId(videoData.getObjectid());
        item.setPuid(puid);
        return item;
    }

    public interface VideoListener {
        void onComplete();
        void onTap();
    }
}
