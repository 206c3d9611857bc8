/*
 * Stacks three full-size overlays (a cover, a next-video preview and a tip view) inside one frame,
 * and records in state which one the player last asked for. Each show method sets state,
 * configures one child and makes this frame visible. Hiding the frame through setVisibility(GONE)
 * resets state to 0. Clicks inside the children come back through the two listener fields. After
 * the frame hides itself or the tip, they are forwarded to the single DecorateViewCallback set by
 * the owner. The player reads state and the preview's countdown to rebuild the same overlay on
 * another instance.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

/**
 * 视频播放器装饰视图 - 管理封面、下一个预览和各种提示信息的显示
 * 封面 → 播放前状态
 * 尺寸提示 → 移动网络下的大文件提示
 * 错误提示 → 错误信息
 * 下一个预览 → 倒计时预览
 *
 * 播放流程中各状态的切换
 * */
public class ZhiVideoDecorateView extends FrameLayout {
    // 装饰视图状态常量
    public static final int STATE_COVER = 1;              // 封面状态：视频未开始播放时的封面显示
    public static final int STATE_NEXT_PREVIEW = 2;       // 下一个预览状态：显示下一个视频预览
    public static final int STATE_SIZE_TIP = 3;           // 尺寸提示状态：显示文件大小提示
    public static final int STATE_ERROR_TIP = 4;          // 错误提示状态：显示错误信息

    /**
     * Holds one of the STATE_ constants or 0, where 0 means nothing is shown; setVisibility(GONE)
     * zeroes it. The player reads it when restoring into a new instance.
     */
    public int state;
    /**
     * Single receiver for overlay clicks; while it is null, the listeners still hide their views
     * but report nothing.
     */
    public DecorateViewCallback callback;
    public VideoCoverView coverView;
    public VideoNextPreview nextPreview;
    public VideoTipView tipView;

    public ZhiVideoDecorateView(@NonNull Context context) {
        this(context, null);
    }

    public ZhiVideoDecorateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The children are added in this order, so the tip view draws above the preview and the
     * preview above the cover; each starts GONE while this frame itself keeps its default
     * visibility.
     */
    public ZhiVideoDecorateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCoverView();
        initNextPreview();
        initTipView();
    }


    /**
     * Only the preview switches layout per orientation; cover and tip are left untouched.
     */
    public void onOrientationChanged(boolean isPortrait) {
        nextPreview.switchLayout(isPortrait);
    }

    public final void initCoverView() {
        coverView = new VideoCoverView(getContext());
        // Match-parent params make the cover fill the frame; it stays GONE until showCover.
        addView(coverView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView.setVisibility(View.GONE);
    }

    public final void initNextPreview() {
        nextPreview = new VideoNextPreview(getContext());
        // The listener field can be used from the constructor because field initializers run right
        // after super() returns, before these init calls.
        nextPreview.setVideoNextViewCallback(nextPreviewListener);
        addView(nextPreview, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nextPreview.setVisibility(View.GONE);
    }

    public final void initTipView() {
        tipView = new VideoTipView(getContext());
        tipView.setVideoTipCallback(tipListener);
        addView(tipView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipView.setVisibility(View.GONE);
    }

    /*************************************************** 操作函数 ***************************************************************/
    public void showCover(VideoItem videoItem) {
        // Only the cover is configured here, without its play button and duration; the other
        // children keep their visibility, so a size tip shown afterwards stacks above it.
        state = STATE_COVER;
        coverView.setShowPlay(false);
        coverView.setShowTime(false);
        coverView.bind(videoItem);
        coverView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns the preview's countdownTime field as it stands; the player passes it to
     * showNextPreview on another instance, where 0 or less becomes 8.
     */
    public int getNextPreviewCountdownTime() {
        return nextPreview.countdownTime;
    }

    /**
     * The next preview is hidden so that it cannot stay visible under the tip view, and its
     * countdown is stopped here.
     */
    public void showErrorTip() {
        state = STATE_ERROR_TIP;
        nextPreview.cancelCountdown();
        nextPreview.setVisibility(GONE);
        tipView.showFailed();
        setVisibility(View.VISIBLE);
    }

    /**
     * videoSize goes unchanged to the tip view's network warning; a visible cover stays beneath
     * it.
     */
    public void showSizeTip(long videoSize) {
        state = STATE_SIZE_TIP;
        nextPreview.cancelCountdown();
        nextPreview.setVisibility(GONE);
        tipView.showNetworkWarning(videoSize);
        setVisibility(View.VISIBLE);
    }

    /**
     * The tip is hidden but the cover is left as it is, and countdownSeconds is forwarded
     * unchanged, so the caller supplies any default.
     */
    public void showNextPreview(VideoItem videoItem, int countdownSeconds) {
        state = STATE_NEXT_PREVIEW;
        nextPreview.show(videoItem, countdownSeconds);
        tipView.setVisibility(GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Only stops the countdown; the preview stays visible and state is unchanged.
     */
    public void hideNextPreview() {
        nextPreview.cancelCountdown();
    }

    public void setDecorateViewCallback(DecorateViewCallback decorateViewCallback) {
        this.callback = decorateViewCallback;
    }

    /**
     * 下一个预览回调监听器
     */
    public final VideoNextPreview.VideoNextCallback nextPreviewListener = new VideoNextPreview.VideoNextCallback() {
        @Override
        public void onCancel() {
            // Hiding the whole frame also resets state to 0 through the override below, before the
            // owner is told.
            setVisibility(GONE);
            if (callback != null) {
                callback.onNextPreviewCancel();
            }
        }

        @Override
        public void onPlayNext() {
            // The play-next action is reported as onReplay, after the frame hides itself in the
            // same way.
            setVisibility(GONE);
            if (callback != null) {
                callback.onReplay();
            }
        }
    };

    /**
     * 提示视图回调监听器
     */
    public final VideoTipView.TipCallback tipListener = new VideoTipView.TipCallback() {
        @Override
        public void onContinueClick(View v) {
            // Only the tip is hidden; the frame and state stay as they are unless the owner
            // changes them.
            tipView.hide();
            if (callback != null) {
                callback.onTipConfirm();
            }
        }

        @Override
        public void onRetryClick(View v) {
            // Retry after an error and continue after a size warning take the same path to
            // onTipConfirm.
            onContinueClick(v);
        }
    };

    public interface DecorateViewCallback {
        void onReplay();

        void onNextPreviewCancel();

        void onTipConfirm();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE clears state; INVISIBLE keeps it.
        if (visibility == View.GONE) {
            state = 0;
        }
        super.setVisibility(visibility);
    }
}
