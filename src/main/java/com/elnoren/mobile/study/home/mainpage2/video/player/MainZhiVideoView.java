/*
 * A FrameLayout that stacks a cover, a tip overlay and, once a video is shown, the shared
 * MainZhiVideoPlayer. Its height is held at 16:9 of its width. showVideo shows a failure tip for
 * missing or zero-result data. Otherwise it lazily creates its own MainZhiVideoHolder, attaches to
 * borrow the shared player, adds it as a child and starts playback. The release callback clears
 * the player field when another view takes the player. Player callbacks hide the player on
 * completion and forward pauses, and tip retry clicks go to the ViewCallback.
 */
package com.elnoren.mobile.study.home.mainpage2.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.videodetail.player.VideoCoverView;
import com.elnoren.mobile.study.home.mainpage2.videodetail.player.VideoTipView;
import com.elnoren.webkit.layer.data.VideoData;

/**
 * 首页视频模块的视图封装
 */
public class MainZhiVideoView extends FrameLayout implements VideoTipView.TipCallback {

    /**
     * Width-to-height ratio used by onMeasure.
     */
    public static final float aspectRatio = 16f / 9f;

    public VideoCoverView coverView;
    public VideoTipView tipView;
    public ViewCallback callback;
    /**
     * Set by attach in showVideo and cleared by releaseCallback, so null means no player is
     * attached or another holder has taken it.
     */
    public MainZhiVideoPlayer player;
    public MainZhiVideoHolder holder;

    /**
     * Called from MainZhiVideoHolder.releaseCurrent, which has already removed the player view
     * from this layout.
     */
    public final MainZhiVideoHolder.ReleaseCallback releaseCallback = new MainZhiVideoHolder.ReleaseCallback() {
        @Override
        public void onRelease() {
            player = null;
        }
    };

    public final MainZhiVideoPlayer.MainVideoCallback playerCallback = new MainZhiVideoPlayer.MainVideoCallback() {
        @Override
        public void onPaused() {
            if (callback != null) {
                callback.onPaused();
            }
        }

        @Override
        public void onComplete() {
            // Hiding the player, which was added last and sits on top, uncovers the cover view
            // beneath.
            if (player != null) {
                player.setVisibility(GONE);
            }
        }
    };

    public MainZhiVideoView(@NonNull Context context) {
        this(context, null);
    }

    public MainZhiVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainZhiVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCover();
        // The cover is added first and the tip second, so the tip draws over the cover; the player
        // added later in showVideo lies above both.
        initTip();
    }

    public final void initCover() {
        coverView = new VideoCoverView(getContext());
        addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void initTip() {
        tipView = new VideoTipView(getContext());
        tipView.setVideoTipCallback(this);
        addView(tipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tipView.hide();
    }

    @Override
    public void onRetryClick(View v) {
        if (callback != null) {
            callback.onRetry();
        }
    }

    @Override
    public void onContinueClick(View v) {

    }

    public void setVideoCoverData(VideoItem item) {
        coverView.bind(item);
        tipView.hide();
    }

    public void setOnMainVideoCallback(ViewCallback onMainVideoCallback) {
        this.callback = onMainVideoCallback;
    }

    /**
     * Releases the shared player only while this view's holder owns it, so views that lost the
     * player do not disturb the current owner.
     */
    public void releaseHolder() {
        if (holder != null && holder.isAttached()) {
            MainZhiVideoHolder.releaseCurrent();
        }
    }

    /**
     * 数据无效时显示错误提示，否则取得共用的播放器并播放
     */
    public void showVideo(VideoData data) {
        // A result of 0 is treated the same as missing data.
        if (data == null || data.getResult() == 0) {
            tipView.showFailed();
            return;
        }
        tipView.hide();

        if (holder == null) {
            holder = new MainZhiVideoHolder();
            holder.setCallback(releaseCallback);
        }
        // After another view takes the player, this holder is detached and player is null, so the
        // player is attached and added again here. A repeated call while still attached skips this
        // and reuses the child.
        if (!holder.isAttached()) {
            player = holder.attach(getContext());
            addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        MainZhiVideoPlayer player = this.player;
        if (player != null) {
            player.setMainVideoCallback(playerCallback);
            // The reset clears the previous stream before the new data loads. The player is made
            // visible again because onComplete may have set it to GONE.
            player.pause();
            player.playVideo(data, "");
            player.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080 gives 1080 / 1.777… = 607.5, truncated to 607. The parent's
        // height spec is replaced with an EXACTLY spec, so a width size of 0 yields height 0.
        int height = (int) (widthSize / aspectRatio);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface ViewCallback {
        void onRetry();

        void onPaused();
    }
}
