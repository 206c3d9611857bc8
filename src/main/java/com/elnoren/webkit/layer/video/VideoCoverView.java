/*
 * Shows a video attachment's cover image, file size and duration, plus upload state while the
 * video has no objectId2. bindVideo stores the attachment and fills the static texts, and
 * setUploadInfo then drives the waiting indicator, the error badge and the progress ring from
 * upload reports. loadCover and releaseCover load and clear the image, so a recycled view can
 * defer loading while its list scrolls. Taps on play and on the error badge go to a PlayListener.
 */
package com.elnoren.webkit.layer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.webkit.layer.StorageUnit;
import com.elnoren.webkit.layer.bean.AttVideoUploadInfo;
import com.elnoren.webkit.layer.widget.UploadProgressView;
import com.elnoren.webkit.layer.widget.UploadWaitingView;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

/**
 * 视频封面视图
 */
public class VideoCoverView extends FrameLayout {

    public ImageView coverView;
    public ImageView playButton;
    public TextView sizeText;
    public TextView durationText;
    public UploadProgressView uploadProgress;
    public UploadWaitingView uploadWaiting;
    public View uploadErrorView;
    public PlayListener playListener;
    public AttVideo video;
    /**
     * Stops loadCover from starting a second load, and stops releaseCover from clearing an image
     * that was never requested. bindVideo resets it.
     */
    public boolean coverLoaded;

    public VideoCoverView(Context context) {
        this(context, null);
    }

    public VideoCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.webview_video_cover_view, this);
        coverView = findViewById(R.id.iv_cover);
        playButton = findViewById(R.id.iv_play);
        sizeText = findViewById(R.id.tv_size);
        durationText = findViewById(R.id.tv_duration);
        playButton.setOnClickListener(clickListener);
        uploadProgress = findViewById(R.id.upload_progress);
        uploadWaiting = findViewById(R.id.upload_waiting);
        uploadErrorView = findViewById(R.id.upload_error);

        setupProgressStyle();
        setupErrorBackground();
    }

    public void loadCover() {
        // With no bound video, nothing is loaded.
        if (video != null) {
            if (!coverLoaded) {
                ImageLoader2.loadImage(getContext(), video.getCoverUrl(), coverView);
                coverLoaded = true;
            }
        }
        // The cover view is made visible even when no image was loaded.
        coverView.setVisibility(VISIBLE);
    }

    public void bindVideo(AttVideo video, boolean isScrolling) {
        // The flag is reset before the null check, so binding null keeps the old video but forces
        // the next loadCover to reload it.
        coverLoaded = false;
        if (video == null) {
            return;
        }

        this.video = video;
        hideUploadError();
        // While scrolling, the image is skipped and is loaded only by a later loadCover call.
        if (!isScrolling) {
            loadCover();
        }

        sizeText.setText(StorageUnit.BYTES.size(video.getFileLength()));
        // The length is treated as seconds, so 95 becomes 95000 ms before formatting to two
        // levels.
        long durationMillis = video.getVideoLength() * 1000L;
        String formattedDuration = TimeFormatter.formatDurationWithLevel(
                durationMillis, TimeFormatter.Format.TT, 2);
        durationText.setText(formattedDuration);
        uploadProgress.setVisibility(GONE);

        // Without objectId2, the play button hides and the waiting indicator shows in its place.
        if (CommonUtils2.isBlank(video.getObjectId2())) {
            playButton.setVisibility(GONE);
            uploadWaiting.show();
        } else {
            playButton.setVisibility(VISIBLE);
            uploadWaiting.hide();
        }
    }

    public void setUploadInfo(AttVideoUploadInfo info) {
        if (info == null) {
            return;
        }
        // Upload reports are ignored once the bound video has objectId2.
        if (video != null && CommonUtils2.isNotBlank(video.getObjectId2())) {
            return;
        }

        uploadWaiting.hide();
        // Status 0 shows the error badge and hides the ring; any other status hides the badge.
        if (info.status == 0) {
            uploadProgress.setVisibility(GONE);
            showUploadError();
        } else {
            hideUploadError();
        }
        if (info.status == 1) {
            // 上传中
            if (info.curProgress == info.totalProgress) {
                playButton.setVisibility(VISIBLE);
                uploadProgress.setVisibility(GONE);
                sizeText.setText(StorageUnit.BYTES.size(info.totalSize));
            } else {
                playButton.setVisibility(GONE);
                uploadProgress.setVisibility(VISIBLE);
                // The percentage uses integer division; 3 of 8 gives 300/8 = 37.
                uploadProgress.setProgress(info.curProgress * 100L / info.totalProgress);
                // The size text is rewritten only when the progress view reports that its value
                // changed.
                if (uploadProgress.isProgressUpdated()) {
                    String text = StorageUnit.BYTES.size(info.curProgress) + "/"
                            + StorageUnit.BYTES.size(info.totalProgress);
                    sizeText.setText(text);
                }
            }
        }
    }

    public void releaseCover() {
        if (coverLoaded) {
            // Glide's clear cancels any pending load for the view before the bitmap is dropped.
            Glide.with(getContext()).clear(coverView);
            coverView.setImageBitmap(null);
            coverLoaded = false;
        }
        coverView.setVisibility(GONE);
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public final void setupProgressStyle() {
        uploadProgress.setOuterWidth(DimensionUtils.dpToPx(getContext(), 3.0F));
        uploadProgress.setOuterColor("");
        uploadProgress.setOuterProgressColor("");
        uploadProgress.setProgressTextColor("");
        uploadProgress.setProgressTextSize(DimensionUtils.dpToPx(getContext(), 10.0F));
        uploadProgress.setBackgroundColor("");
    }

    public final void setupErrorBackground() {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.parseColor(""));
        d.setCornerRadius(DimensionUtils.dpToPx(getContext(), 25.0F));
        d.setShape(GradientDrawable.OVAL);
        uploadErrorView.setBackground(d);
        uploadErrorView.setOnClickListener(clickListener);
    }

    public final void showUploadError() {
        uploadErrorView.setVisibility(VISIBLE);
        sizeText.setTextColor(Color.parseColor(""));
        sizeText.setText("\u4e0a\u4f20\u5931\u8d25\uff01\u70b9\u51fb\u91cd\u65b0\u4e0a\u4f20");
        sizeText.setVisibility(VISIBLE);
    }

    public final void hideUploadError() {
        uploadErrorView.setVisibility(GONE);
        sizeText.setTextColor(Color.parseColor(""));
    }

    /**
     * Shared by the play button and the error badge, and dispatched on the view id. With no
     * PlayListener set, both taps are ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.iv_play) {
                if (playListener != null) {
                    playListener.onPlayClick();
                }
            } else if (id == R.id.upload_error) {
                if (playListener != null) {
                    playListener.onRetryClick();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public interface PlayListener {
        void onPlayClick();

        void onRetryClick();
    }
}
