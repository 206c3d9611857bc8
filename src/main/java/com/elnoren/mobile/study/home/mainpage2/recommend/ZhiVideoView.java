/*
 * Shows a video cover with a duration badge at a fixed width-to-height ratio and opens the video
 * player when tapped. initViews runs in the constructor, inflating the layout and styling the
 * duration badge. setData then picks the cover styling from the video's dimensions, loads the
 * cover image and sets the click handler. onMeasure derives the view's height from whatever width
 * the parent grants.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.ImageItem;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 首页推荐：视频封面，点击播放
 */
@NBSInstrumented
public class ZhiVideoView extends RelativeLayout {

    public RoundedImageView coverImage;
    public TextView timeText;
    /**
     * Used only in onMeasure, where the width is divided by it to get the height.
     */
    public float aspectRatio = 1.8548387F; // 宽高比

    public ZhiVideoView(Context context) {
        this(context, null);
    }

    public ZhiVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZhiVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_main_recommend_zhi_video_cover, this);
        coverImage = findViewById(R.id.iv_cover);
        timeText = findViewById(R.id.tv_cover_time);
        // The badge gets a half-transparent black pill background that is built in code.
        timeText.setBackground(createTimeBackground());

    }

    /**
     * Applied only in setData for tall videos, so black fills the side areas that FIT_CENTER
     * leaves empty.
     */
    public final GradientDrawable createCoverBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#000000"));
        background.setCornerRadius(DimensionUtils.dpToPx(getContext(), 6));
        background.setShape(GradientDrawable.RECTANGLE);
        return background;
    }

    public final GradientDrawable createTimeBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#80000000"));
        background.setCornerRadius(DimensionUtils.dpToPx(getContext(), 10));
        background.setShape(GradientDrawable.RECTANGLE);
        return background;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored and replaced by an exact one; for example, a width
        // of 1000 px gives 1000 / 1.8548387 = 539 px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int)(width / aspectRatio);

        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public void setData(ImageItem imageItem) {
        if(imageItem.getAttachment() != null && imageItem.getAttachment().getAtt_video() != null) {
            AttVideo attVideo = imageItem.getAttachment().getAtt_video();
            String imageUrl = imageItem.getUrl();
            int videoWidth = attVideo.getVideoWidth();
            int videoHeight = attVideo.getVideoHeight();

            // Videos taller than they are wide are fitted whole inside the wide frame, while a
            // zero width falls through to the cropped branch.
            if(videoWidth > 0 && videoHeight > videoWidth) {  //9:16或更长
                // Each branch sets the scale type, corner radius and background, so rebinding the
                // same view to a video of the other shape does not keep its earlier look.
                coverImage.setCornerRadius(0f);
                coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ZhiVideoView.this.setBackground(createCoverBackground());

            } else {
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverImage.setCornerRadius(DimensionUtils.dpToPx(getContext(), 6));
                ZhiVideoView.this.setBackground(null);
            }
            ImageLoader2.loadImage(getContext(), imageUrl, coverImage,  R.drawable.bg_img_default);
            // The length is multiplied by 1000 in long arithmetic before formatting, as in
            // MainRecommendImageLayout.
            String videoTime = TimeFormatter.formatDurationWithLevel(attVideo.getVideoLength() * (long)1000, TimeFormatter.Format.TT, 2);
            timeText.setText(videoTime);
            ZhiVideoView.this.setOnClickListener(v->onItemClick(imageItem, v));

        } else {
            // Without video data only the click handler is removed; the cover image and time text
            // keep whatever was shown before.
            ZhiVideoView.this.setOnClickListener(null);
        }

    }
    private void onItemClick(ImageItem imageItem, View v) {
        // The enter and exit calls bracket the click handler, and playVideo must stay between
        // them.
        NBSActionInstrumentation.onClickEventEnter(v);
        playVideo(imageItem.getAttachment());
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void playVideo(Attachment attachment) {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        // Uses the same extra key as MainRecommendImageLayout.playVideo.
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);
    }
}
