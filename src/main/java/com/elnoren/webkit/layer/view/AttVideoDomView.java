/*
 * Shows a video attachment as a cover view layered over an empty container on a black background.
 * bind stores the DOM, records whether the video is taller than it is wide, and hands the video to
 * the cover. A play click on the cover asks the VideoListener for playback data. On result 1 the
 * cover is hidden, and a VideoView from a lazily made VideoViewHolder is put into the container
 * and started. When playback completes the cover returns, and the holder's callback also restores
 * the cover and drops the player reference.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.bean.AttVideoUploadInfo;
import com.elnoren.webkit.layer.data.VideoData;
import com.elnoren.webkit.layer.video.VideoCoverView;
import com.elnoren.webkit.layer.video.VideoView;
import com.elnoren.webkit.layer.video.VideoViewHolder;

/**
 * 视频附件DOM
 */
public class AttVideoDomView extends FrameLayout implements VideoCoverView.PlayListener {
    /**
     * Added before the cover, so the cover draws on top of any player placed here.
     */
    private FrameLayout container;
    private VideoCoverView coverView;
    private VideoView videoView;
    private AttDom attDom;
    /**
     * True only when the width is less than the height; a square video counts as landscape.
     */
    private boolean portrait;   // 竖屏
    private OnLongClickListener longClickListener;
    private VideoViewHolder videoPlayer;
    private VideoListener videoListener;

    public AttVideoDomView(@NonNull Context context) {
        this(context, null);
    }

    public AttVideoDomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttVideoDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public AttDom getAttachmentDom() {
        return attDom;
    }

    public int getVideoWidth() {
        // Uses the DOM rectangle's width rather than the video's pixel size, and returns 0 without
        // a DOM.
        return attDom != null ? attDom.getDomBounds().getWidth() : 0;
    }

    private void initViews() {
        container = new FrameLayout(getContext());
        LayoutParams clp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, clp);

        coverView = new VideoCoverView(getContext());
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFF000000);
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void releaseCover() {
        coverView.loadCover();
    }

    public void bind(AttDom attDom, boolean delayLoad) {
        this.attDom = attDom;
        // 设置封面和视频文件
        if (attDom != null && attDom.getAttachment() != null) {
            AttVideo video = attDom.getAttachment().getAtt_video();
            portrait = video.getVideoWidth() < video.getVideoHeight();
            coverView.bindVideo(video, delayLoad);
            coverView.setPlayListener(this);
            // 恢复正在播放的视频
            if (videoView != null) {
                videoView.setAttachment(attDom.getAttachment());
            }
        }
    }

    public void pauseCover() {
        coverView.releaseCover();
    }

    @Override
    public void onPlayClick() {
        if (videoListener != null && attDom != null) {
            // The result arrives through a callback and may come later. A null result is ignored,
            // and any result other than 1 shows the returned message as a toast on the application
            // context.
            videoListener.requestVideoData(attDom.getAttachment(), new VideoListener.VideoDataCallback() {
                @Override
                public void onVideoData(VideoData data) {
                    if (data != null) {
                        // 获取成功则播放，否则提示错误信息
                        if (data.getResult() == 1) {
                            startPlayback(data);
                        } else {
                            CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), data.getMsg())
                                    .show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRetryClick() {
        if (videoListener != null && attDom != null) {
            videoListener.onRetry(attDom.getAttachment());
        }
    }

    // 开始播放
    private void startPlayback(VideoData data) {
        coverView.setVisibility(GONE);
        // The holder is made once per view. Its callback clears videoView, so the next start
        // obtains a fresh player.
        if (videoPlayer == null) {
            videoPlayer = new VideoViewHolder();
            videoPlayer.setCallback(() -> hideCoverAndClearVideo());
        }
        // A player is obtained and added to the container only while the holder reports not
        // enabled; otherwise the current videoView is reused.
        if (!videoPlayer.isEnabled()) {
            videoView = videoPlayer.obtainVideoView(getContext());
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(videoView, vlp);
        }
        String title = getVideoTitle();
        if (videoView != null) {
            videoView.setVideoViewListener(new PlaybackListener());
            videoView.setAttachment(attDom == null ? null : attDom.getAttachment());
            // Pauses any current playback before playing the new data. The player is then made
            // visible again, because onComplete may have hidden it.
            videoView.pausePlayback();
            videoView.playVideo(data, title);
            videoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Prefers the video file title, then the att_dalnetia name, else an empty string; expects a
     * DOM with an attachment.
     */
    private String getVideoTitle() {
        Attachment att = attDom.getAttachment();
        String title = "";
        if (att.getAtt_video() != null) {
            title = att.getAtt_video().getFileTitle();
        } else if (att.getAtt_dalnetia() != null) {
            title = att.getAtt_dalnetia().getName();
        }
        return title;
    }

    /**
     * A new instance is installed on each playback start.
     */
    private class PlaybackListener implements VideoView.VideoListener {
        @Override
        public void onTap() {
            // 视频播放区域需要传递长按事件
            if (longClickListener != null) {
                // Reports the tap with this view as the source, so the upper layer handles it like
                // a long press on the whole attachment.
                longClickListener.onLongClick(AttVideoDomView.this);
            }
        }

        @Override
        public void onComplete() {
            if (videoView != null) {
                videoView.setVisibility(GONE);
            }
            coverView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        // Kept in a field as well, so PlaybackListener can call it directly for taps inside the
        // player.
        this.longClickListener = l;
        super.setOnLongClickListener(l);
    }

    public void setUploadInfo(AttVideoUploadInfo uploadInfo) {
        if (coverView != null) {
            coverView.setUploadInfo(uploadInfo);
        }
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Supplied by the owner of this view. Playback starts only once requestVideoData calls its
     * callback, and onRetry is called from the cover's retry action.
     */
    public interface VideoListener {
        void onRetry(Attachment attachment);

        void requestVideoData(Attachment attachment, VideoDataCallback callback);

        interface VideoDataCallback {
            void onVideoData(VideoData data);
        }
    }

    private void hideCoverAndClearVideo() {
        coverView.setVisibility(VISIBLE);
        videoView = null;
    }
}
