/*
 * Full-screen black overlay that previews the next video and counts down to playing it. It
 * inflates a portrait and a landscape layout into itself at once and keeps one visible; the public
 * view fields point at the children of the visible one, and switchLayout moves them over while
 * keeping the shown content. show fills title, creator, cover and duration, then starts a
 * one-second tick chain run by CountdownTask, which calls startCountdown again until it reaches
 * playNext. The close, cancel and play buttons, like the finished countdown, stop the chain and
 * report to the VideoNextCallback.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util4.ImageLoader2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

/**
 * 显示下一个视频的预览内容, 包括封面, 视频标题, 视频发布人信息, 以及自动播放的倒计时
 */
public class VideoNextPreview extends RelativeLayout implements View.OnClickListener {

    public TextView countdownText; // 播放倒计时

    public ImageView closeButton; // 关闭按钮

    public TextView cancelButton; // 取消按钮
    public TextView playButton;   // 播放按钮

    public ImageView videoCover;       // 视频封面
    public TextView videoTimeText;     // 视频时间文本
    public TextView titleText;         // 视频标题
    public TextView anchorText;        // 视频发布者名字

    /**
     * Holds the count last passed to startCountdown; the ticking itself reads CountdownTask.time.
     */
    public int countdownTime = 0; // 倒计时时间

    public VideoNextCallback callback; // 回调

    /**
     * Created on the first startCountdown and reused afterwards, so it stays null until a
     * countdown has started.
     */
    public CountdownTask countdownTask;

    /**
     * Sibling containers from the two inflated layouts; initView and switchLayout leave one of
     * them VISIBLE and the other GONE.
     */
    public View portLayout;
    public View landLayout;

    public VideoNextPreview(Context context) {
        this(context,null);
    }

    public VideoNextPreview(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoNextPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Each call builds a new drawable, so the two layouts' buttons do not share one drawable
     * instance after a rebind.
     */
    public final GradientDrawable createPlayBackground() {
        GradientDrawable playDrawable = new GradientDrawable();
        playDrawable.setShape(GradientDrawable.RECTANGLE);
        playDrawable.setCornerRadius(DimensionUtils.dpToPx(getContext(), 15));
        playDrawable.setColor(Color.parseColor("#4CFFFFFF"));
        return playDrawable;
    }

    public final GradientDrawable createCloseBackground() {
        GradientDrawable closeDrawable = new GradientDrawable();
        closeDrawable.setShape(GradientDrawable.RECTANGLE);
        closeDrawable.setCornerRadius(DimensionUtils.dpToPx(getContext(), 15));
        closeDrawable.setColor(Color.parseColor("#00000000"));
        closeDrawable.setStroke((int) DimensionUtils.dpToPx(getContext(), 1), Color.parseColor("#FFFFFF"));
        return closeDrawable;
    }

    public final GradientDrawable createTimeBackground() {
        GradientDrawable timeDrawable = new GradientDrawable();
        timeDrawable.setShape(GradientDrawable.RECTANGLE);
        timeDrawable.setCornerRadius(DimensionUtils.dpToPx(getContext(), 10));
        timeDrawable.setColor(Color.parseColor("#80000000"));
        return timeDrawable;
    }


    /**
     * 绑定视图中的控件。此过程需要在添加布局到界面中进行，因为会有不同的布局引入, 所以需要进行重新绑定
     */
    public final void bindChildViews(View childContainer) {

        // Every lookup searches only childContainer, so the same ids resolve to the portrait or
        // the landscape copy depending on the container passed.
        TextView prefixText = childContainer.findViewById(R.id.tv_countdown_prefix);
        prefixText.setText("下一个视频将");

        TextView suffixText = childContainer.findViewById(R.id.tv_countdown_suffix);
        suffixText.setText("秒播放");

        countdownText = childContainer.findViewById(R.id.tv_countdown);
        closeButton = childContainer.findViewById(R.id.iv_close);
        videoCover = childContainer.findViewById(R.id.iv_video);
        videoTimeText = childContainer.findViewById(R.id.tv_video_time);
        videoTimeText.setBackground(createTimeBackground());


        titleText = childContainer.findViewById(R.id.tv_title);
        anchorText = childContainer.findViewById(R.id.tv_anchor);

        cancelButton = childContainer.findViewById(R.id.tv_cancel);
        cancelButton.setText("取消");
        cancelButton.setBackground(createCloseBackground());

        playButton = childContainer.findViewById(R.id.tv_play);
        playButton.setBackground(createPlayBackground());
        playButton.setText("继续播放");

        // onClick matches by identity against these fields, so after a switch only the buttons of
        // the newly bound layout are recognised.
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    /**
     * 宽屏变窄屏时, 切换成竖屏样式, 竖屏变宽屏时, 切换成横屏的样式
     * @param isPort 是否竖屏
     */
    public void switchLayout(boolean isPort) {
        if (isPort) {// 竖屏
            // A rebind happens only when the target layout is hidden, so repeated calls with the
            // same orientation change nothing. A rebind copies the title, creator, cover, time and
            // countdown text over from the other layout.
            if (portLayout.getVisibility() == View.GONE) {
                rebindKeepingContent(portLayout);
                portLayout.setVisibility(View.VISIBLE);
                landLayout.setVisibility(View.GONE);
            }
        } else {// 横屏
            if (landLayout.getVisibility() == View.GONE) {
                rebindKeepingContent(landLayout);
                portLayout.setVisibility(View.GONE);
                landLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads every value from the old fields before bindChildViews points them at the new
     * container; reversing the order would copy the new layout's own text onto itself. The cover
     * Drawable instance is moved as is rather than loaded again from the URL.
     */
    private void rebindKeepingContent(View childContainer) {
        CharSequence title = titleText.getText();
        CharSequence anchor = anchorText.getText();
        CharSequence time = videoTimeText.getText();
        int timeVisibility = videoTimeText.getVisibility();
        CharSequence countdown = countdownText.getText();
        Drawable cover = videoCover.getDrawable();
        bindChildViews(childContainer);
        titleText.setText(title);
        anchorText.setText(anchor);
        videoTimeText.setText(time);
        videoTimeText.setVisibility(timeVisibility);
        countdownText.setText(countdown);
        videoCover.setImageDrawable(cover);
    }


    public final void initView() {
        setClickable(true); // 防止点击穿透
        setBackgroundColor(Color.parseColor("#FF000000"));

        // 初始化布局
        inflate(getContext(), R.layout.view_main_video_next, this);
        // Both layouts are inflated into this view one after the other, so both stay in the
        // hierarchy and an orientation switch only toggles visibility instead of inflating again.
        inflate(getContext(), R.layout.view_main_video_next_land, this);

        portLayout = findViewById(R.id.rl_port);
        landLayout = findViewById(R.id.rl_land);
        portLayout.setVisibility(View.VISIBLE);
        landLayout.setVisibility(View.GONE);
        // Fields start bound to the portrait copy, matching the layout made visible just above.
        bindChildViews(portLayout);
    }


    /**
     * 展示下一个视频的预览内容
     * @param videoItem 视频资料
     * @param countDown 展示的倒计时时间
     */
    public void show(VideoItem videoItem, int countDown) {

        // A null item leaves the view and any running countdown untouched.
        if (videoItem == null) {
            return;
        }

        // With an empty URL no load is started, so the cover left from an earlier show stays on
        // screen.
        if (!TextUtils.isEmpty(videoItem.getCoverUrl())) {
            ImageLoader2.loadPlaceholder(getContext(), videoItem.getCoverUrl(), videoCover, R.drawable.ic_default_image_bg);
        }

        AttVideo attVideo = videoItem.getAttVideoInfo();
        // Unlike the label in VideoCoverView, this one is shown whenever video info exists, even
        // for a length of 0.
        if (attVideo != null) {
            String sequence = TimeFormatter.formatDurationWithLevel(attVideo.getVideoLength() * 1000L, TimeFormatter.Format.TT, 2);
            videoTimeText.setText(sequence);
            videoTimeText.setVisibility(View.VISIBLE);
        }else{
            videoTimeText.setVisibility(View.GONE);
        }
        titleText.setText(videoItem.getTitle());
        anchorText.setText(videoItem.getCreatorName());

        this.setVisibility(VISIBLE);
        // Calling show again restarts the countdown, because startCountdown removes the queued
        // task before posting it again.
        startCountdown(countDown);
    }


    /**
     * 开始播放倒计时, 计时完成后会自动进入下一个视频的播放
     * @param second 这里传入多少，就可以设定多少倒计时
     */
    public void startCountdown(int second){
        countdownTime = second;
        // At 0 the text is not updated. With countDown 5 the label reads 5, 4, 3, 2, 1, and
        // playNext runs after about 5 seconds.
        if(second > 0) {
            countdownText.setText(String.valueOf(countdownTime));
        }

        // One task instance is reused so that cancelCountdown can remove it by reference. Any
        // pending post is removed here, so only one tick chain runs the task at a time.
        if (countdownTask == null) {
            countdownTask = new CountdownTask();
        }
        // With second 0 or below, the first tick finds time not above 1 and calls playNext, so the
        // next video starts after about one second.
        countdownTask.setCountdownTime(second);
        removeCallbacks(countdownTask);
        postDelayed(countdownTask, 1000);
    }


    /**
     * 取消倒计时，让界面一直显示，而不自动播放
     */
    public void cancelCountdown(){
        // Only removes the queued tick; the label keeps its last number and no callback runs, so
        // the preview stays on screen.
        removeCallbacks(countdownTask);
    }


    @Override
    public void onClick(View v) {
        // Close and cancel share one path: stop the countdown and report onCancel.
        if(v == closeButton) {
            cancelPreview();
        }
        else if(v == cancelButton) {
            cancelPreview();
        }
        else if(v == playButton) {
            playNext(); // 取消倒计时，回调进入下一个视频播放
        }
    }

    /**
     * Stopping the tick before calling back means a queued tick cannot fire playNext after the
     * user cancelled. Without a callback, this only stops the countdown.
     */
    public final void cancelPreview() {
        cancelCountdown();
        if (callback != null) {
            callback.onCancel();
        }
    }

    public final void playNext() {
        // Removing the tick first keeps a button press and a finishing countdown from both
        // reaching onPlayNext for the same preview.
        cancelCountdown();
        if (callback != null) {
            callback.onPlayNext();
        }
    }


    /**
     * The callback is read only when a button is pressed or the countdown ends, so it can be set
     * before or after show.
     */
    public void setVideoNextViewCallback(VideoNextCallback videoNextViewCallback) {
        this.callback = videoNextViewCallback;
    }

    public interface VideoNextCallback {
        void onCancel();// 取消播放
        void onPlayNext();// 继续播放
    }


    /**
     * 每隔一秒计数一次，直到计时完成，进入下一个视频播放
     */
    public class CountdownTask implements Runnable{

        /**
         * Seconds left for this tick chain, written through startCountdown. With 3, run sees 3,
         * then 2, then 1, and plays next on the third tick, about three seconds after the start;
         * the class is not static so run can call the enclosing view's methods.
         */
        int time;

        @Override
        public void run() {
            // Each tick lowers the counter and posts the next tick. When the last second has
            // passed, the next video plays.
            if(time > 1) {
                --time;
                startCountdown(time);
            } else {
                playNext();
            }
        }

        public void setCountdownTime(int count) {
            time = count;
        }
    }
}
