/*
 * Binds a video recommendation card, picking one of three image layouts by style type. bindData
 * hides the container, both single-image views, the multi-video layout and the header, and returns
 * on null. bindContent then fills the header, colors, title and summary, and chooses the layout.
 * "VIDEO1_TOP" gives a full-width top image and "VIDEO1_RIGHT" a small image beside the summary.
 * Any other style gives a RecommendVideoLayout with every thumb. Because the summary block's
 * visibility reads the right image's visibility, the layout choice has to run before that check.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.elnoren.mobile.study.home.mainpage.view.HomeVideoImageView;
import com.elnoren.mobile.study.home.mainpage.view.RecommendVideoLayout;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 视频显示卡片
 */

public class RecommendVideoViewHolder extends AbsHomeRecommendViewHolder {
    public LinearLayout containerLayout;
    public AppCompatTextView titleView;//视频资源的标题View
    public RecommendVideoLayout videoLayout;//多视频卡片
    public HomeVideoImageView topVideoView; //单个视频卡片，位于顶层
    public ImageView deleteView;//删除按钮

    public View dividerView;

    public RelativeLayout topView;
    public RoundedImageView avatarView;
    public AppCompatTextView speakerView;
    public AppCompatTextView speakerInfoView;

    public RelativeLayout summaryLayout;
    public AppCompatTextView summaryView;//视频简介
    public HomeVideoImageView rightImageView;//右视频卡片

    public RecommendVideoViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    @Override
    public void bindData(final RecommendData data) {
        // Resetting rightImageView to GONE here matters: bindContent's summary check reads its
        // visibility, so a stale VISIBLE would keep the summary block shown.
        containerLayout.setVisibility(View.GONE);
        topVideoView.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);

        if (data == null) return;
        containerLayout.setVisibility(View.VISIBLE);
        // setVideoClickListener below attaches a listener to topView, which makes it clickable
        // again on every non-null bind.
        topView.setClickable(false);

        bindContent(data);
        setItemClickListener(deleteView, data);
        // The item click goes on the header row, not on any of the video image views.
        setVideoClickListener(topView, data);
    }

    public final void initViews() {
        containerLayout = itemView.findViewById(R.id.ll_recommend_container);
        titleView = itemView.findViewById(R.id.tv_video_title);
        videoLayout = itemView.findViewById(R.id.rl_video2);
        topVideoView = itemView.findViewById(R.id.v_top_video);
        deleteView = itemView.findViewById(R.id.iv_del);

        dividerView = itemView.findViewById(R.id.view_divider);

        topView = itemView.findViewById(R.id.rl_top);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        speakerView = itemView.findViewById(R.id.tv_speaker);
        speakerInfoView = itemView.findViewById(R.id.tv_speaker_info);

        summaryLayout = itemView.findViewById(R.id.rl_summary);
        summaryView = itemView.findViewById(R.id.tv_summary);
        rightImageView = itemView.findViewById(R.id.v_right_img);
    }

    /**
     * 应用文字颜色
     *
     * @param data 数据体
     */
    public final void applyTextColors(RecommendData data) {
        if (readChecker != null) {
            boolean isHighlight = readChecker.isRead(data);
            String titleColor = isHighlight ? "#B1B2B3" : "#262626";
            titleView.setTextColor(Color.parseColor(titleColor));
            String subColor = isHighlight ? "#B1B2B3" : "#7D7E80";
            summaryView.setTextColor(Color.parseColor(subColor));
        }
    }

    /**
     * 视频卡片点击事件
     *
     * @param videoView view
     * @param data      数据体
     */
    public final void setVideoClickListener(View videoView, final RecommendData data) {

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recommendListener != null) {
                    recommendListener.onRecommendItemClick(data);
                }
            }
        });
    }

    /**
     * 删除按钮的点击事件
     *
     * @param deleteView
     * @param data
     */
    public final void setItemClickListener(View deleteView, final RecommendData data) {
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recommendListener != null) {
                    recommendListener.onRecommendViewClick(view, data);
                }
            }
        });

    }

    /**
     * 绑定数据
     *
     * @param data 数据体
     */
    public final void bindContent(RecommendData data) {
        bindHeader(data);
        applyTextColors(data);
        titleView.setText(data.getTitle());
        String summary = data.getSummary();
        summaryView.setText(data.getSummary());

        // With no thumbs, none of the image views is shown. That leaves the summary's visibility
        // to depend only on the summary text.
        if (data.getThumb() == null || data.getThumb().isEmpty()) {
            topVideoView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
        } else {
            List<String> thumb = data.getThumb();
            if ("VIDEO1_TOP".equals(data.getStyleType())) {//单个视频
                topVideoView.setVisibility(View.VISIBLE);
                // The width is the display width minus 30 dp of side space. If the display reports
                // 1080 px at density 3, that is 1080 - 90 = 990 px. The height is the
                // home_image_max_height dimension.
                int width = (int) (ScreenUtil.getDefaultDisplay(ScreenUtil.getWindowManager(topVideoView.getContext())).getWidth() - DimensionUtils.dpToPx(topVideoView.getContext(), 30f));
                int height = (int) topVideoView.getContext().getResources().getDimension(R.dimen.home_image_max_height);
                bindVideoImage(data, topVideoView, width, height);
            } else if ("VIDEO1_RIGHT".equals(data.getStyleType())) {//右边一小图
                rightImageView.setVisibility(View.VISIBLE);
                // The small right image asks for its size from the two min-size dimensions instead
                // of the screen width.
                int width = (int) rightImageView.getContext().getResources().getDimension(R.dimen.home_image_one_min_width);
                int height = (int) rightImageView.getContext().getResources().getDimension(R.dimen.home_image_one_min_height);
                bindVideoImage(data, rightImageView, width, height);
            } else {//其他类型，当做多视频处理
                // Each thumb becomes one RecommendVideo, and all of them share the duration from
                // other info. Unlike the single-image paths, these URLs are passed on without
                // resizing, and a null duration stays null.
                List<RecommendVideo> videos = new ArrayList<>();
                for (String url : thumb) {
                    RecommendVideo video = new RecommendVideo();
                    video.setImageUrl(url);
                    OtherInfo otherInfo = data.getOther();
                    if (otherInfo != null) {
                        video.setDuration(otherInfo.getDuration());
                    }
                    videos.add(video);
                }
                videoLayout.setVisibility(View.VISIBLE);
                videoLayout.setImages(videos);
            }
        }
        // The summary block is hidden only when the summary is blank and no right image shows; it
        // is shown otherwise.
        if (CommonUtils2.isBlank(summary) && rightImageView.getVisibility() == View.GONE) {
            summaryLayout.setVisibility(View.GONE);
        } else {
            summaryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定单个视频卡片的图片和时长信息
     *
     * @param data      数据
     * @param videoView 视频view
     * @param width     显示的视频卡片的宽度
     * @param height    显示的视频卡片的高度
     */
    public final void bindVideoImage(RecommendData data, HomeVideoImageView videoView, int width, int height) {
        List<String> thumb = data.getThumb();
        // Does nothing when there is no thumb; only the first thumb is shown.
        if (thumb != null && !thumb.isEmpty()) {
            OtherInfo otherInfo = data.getOther();
            // A missing other info or a null duration becomes an empty duration string.
            String duration = otherInfo == null || otherInfo.getDuration() == null ? "" : otherInfo.getDuration();
            RecommendVideo video = new RecommendVideo();
            // The URL is reshaped to the width and height the caller worked out for this view.
            video.setImageUrl(ImageUrlUtils.shapedUrl(thumb.get(0), width, height, 1));
            video.setDuration(duration);
            videoView.bind(video);
        }
    }


    /**
     * 头部显示信息
     *
     * @param data
     */
    public final void bindHeader(RecommendData data) {
        topView.setVisibility(View.VISIBLE);
        // Here the avatar comes from the trimmed cover, with null turned into an empty URL, while
        // the book card takes its avatar from other info.
        String imageUrl = data.getCover() == null ? "" : data.getCover().trim();
        String thumb = ImageUrlUtils.squareUrl(imageUrl, 120);
        ImageLoader2.loadImage(avatarView.getContext(), thumb, avatarView, R.drawable.bg_img_default);
        ResourceInfo info = data.getInfo();
        // Speaker texts come from info when present; otherwise they are cleared.
        if (info != null) {
            // Null fields become empty strings, so the speaker texts are always replaced and never
            // left from a previous item.
            String author = info.getField1() == null ? "" : info.getField1();
            String introduce = info.getField2() == null ? "" : info.getField2();
            speakerView.setText(author);
            speakerInfoView.setText(introduce);
        } else {
            speakerView.setText("");
            speakerInfoView.setText("");
        }
    }
}
