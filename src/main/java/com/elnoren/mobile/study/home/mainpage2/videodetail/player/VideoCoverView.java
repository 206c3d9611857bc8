/*
 * Shows a video's cover image with an optional play icon and a duration label over it. The
 * constructors chain to the three-argument one, which inflates the layout into this view and looks
 * up the children; bind then fills them from a VideoItem. The showPlay and showTime flags are read
 * only inside bind, so setShowPlay and setShowTime take effect on the next bind call and do not
 * refresh a cover already bound.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util4.ImageLoader2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

/**
 * 视频封面展示
 */
public class VideoCoverView extends RelativeLayout {

    public ImageView coverImage; // 封面
    public ImageView playIcon;
    public TextView timeText;

    public boolean showTime = true;
    public boolean showPlay = true;

    public VideoCoverView(Context context) {
        this(context,null);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 创建用于背景的 GradientDrawable, 背景色为半透明黑色，并且四边都带圆角
     */
    public final GradientDrawable createTimeBackground() {
        GradientDrawable timeDrawable = new GradientDrawable();
        timeDrawable.setColor(Color.parseColor("#80000000"));
        timeDrawable.setCornerRadius(DimensionUtils.dpToPx(getContext(), 10));
        timeDrawable.setShape(GradientDrawable.RECTANGLE);
        return timeDrawable;
    }

    public final void initViews() {
        // Inflating with this as the root attaches the layout's views under this RelativeLayout,
        // so the findViewById calls below search inside it and must come after it.
        inflate(getContext(), R.layout.view_main_video_cover,this);
        coverImage = findViewById(R.id.iv_cover);
        playIcon = findViewById(R.id.iv_cover_play);
        timeText = findViewById(R.id.tv_cover_time);
        // Each cover view gets its own drawable instance from createTimeBackground.
        timeText.setBackground(createTimeBackground());
    }


    public void bind(VideoItem videoItem) {

        // A null item is still handled: the loader gets an empty URL and the duration stays 0,
        // which hides the time label below.
        final String coverUrl = (videoItem != null) ? videoItem.getCoverUrl() : "";
        // The 1000L literal makes the product a long; for example a length of 75 becomes 75000
        // before it reaches the formatter. A missing item or missing video info gives 0.
        final long duration = (videoItem != null && videoItem.getAttVideoInfo() != null)
                ? videoItem.getAttVideoInfo().getVideoLength() * 1000L
                : 0L;

        // Runs on every bind, so a reused cover view gets its image replaced by the new item's
        // cover, with R.drawable.ic_default_image_bg passed as the placeholder.
        ImageLoader2.loadPlaceholder(getContext(), coverUrl, coverImage, R.drawable.ic_default_image_bg);

        // 封面播放图标显示
        playIcon.setVisibility(showPlay ? VISIBLE : GONE);

        // 封面时间显示
        if (showTime && duration > 0) {
            String timeString = TimeFormatter.formatDurationWithLevel(duration, TimeFormatter.Format.TT,2);
            timeText.setText(timeString);
            timeText.setVisibility(View.VISIBLE);
        }else{
            timeText.setVisibility(View.GONE);
        }

        // The whole cover is made visible on each bind, even for a null item, so a caller that
        // wants it hidden must hide it after binding.
        this.setVisibility(VISIBLE);
    }

    public void setShowPlay(boolean showPlay) {
        this.showPlay = showPlay;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
