/*
 * Keeps one VideoView in the static currentVideoView, shared by all holders. obtainVideoView
 * detaches it from its previous holder and parent, rebuilds it when the context differs, then
 * binds it to the calling holder and enables that holder. The static helpers act only while the
 * view's holder is present and enabled, so a detached holder stops receiving completion, share and
 * pause calls. release tears the view down, but only for the context that owns it.
 */
package com.elnoren.webkit.layer.video;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * 视频播放视图管理类
 */
public class VideoViewHolder {
    public static VideoView currentVideoView;
    /**
     * One static buffer reused for visibility checks, which keeps each check from allocating.
     */
    public static Rect visibleRect = new Rect();
    public Callback2 callback;
    public boolean enabled;

    public VideoView obtainVideoView(Context context) {
        if (currentVideoView == null) {
            currentVideoView = new VideoView(context);
        } else {
            // 回收上一个VideoView
            detachVideoView();
            // A view built for another context is released and replaced; a view from the same
            // context is reused.
            if (context != currentVideoView.getContext()) {
                currentVideoView.releasePlayer();
                currentVideoView = new VideoView(context);
            }
        }
        currentVideoView.setVideoViewHolder(this);
        setEnabled(true);
        return currentVideoView;
    }

    public static boolean tryPauseVideo() {
        return currentVideoView != null && currentVideoView.tryPause();
    }

    public static void notifyComplete() {
        if (currentVideoView != null) {
            VideoViewHolder holder = currentVideoView.getVideoViewHolder();
            if (holder != null && holder.isEnabled()) {
                currentVideoView.notifyComplete();
            }
        }
    }

    public static void shareAttachment(Context context) {
        if (currentVideoView != null) {
            VideoViewHolder holder = currentVideoView.getVideoViewHolder();
            if (holder != null && holder.isEnabled()) {
                currentVideoView.shareAttachment(context);
            }
        }
    }

    public static void pauseIfInvisible() {
        if (currentVideoView != null) {
            VideoViewHolder holder = currentVideoView.getVideoViewHolder();
            // getGlobalVisibleRect returns true if any part is on screen, so the video pauses only
            // when fully hidden.
            if (holder == null || !holder.isEnabled() || currentVideoView.getGlobalVisibleRect(visibleRect)) {
                return;
            }
            currentVideoView.pauseIfHidden();
        }

    }

    public static void pauseVideo() {
        if (currentVideoView != null) {
            VideoViewHolder holder = currentVideoView.getVideoViewHolder();
            if (holder != null && holder.isEnabled()) {
                currentVideoView.pauseIfHidden();
            }
        }
    }

    public static void detachVideoView() {
        if (currentVideoView != null) {
            // pauseIfHidden does nothing while fullscreen, so detaching does not stop the
            // fullscreen copy's source.
            currentVideoView.pauseIfHidden();
            ViewGroup parent = ((ViewGroup) currentVideoView.getParent());
            if (parent != null) {
                parent.removeView(currentVideoView);
            }
            VideoViewHolder holder = currentVideoView.getVideoViewHolder();
            if (holder != null) {
                // Disabling fires the old holder's onDisabled callback.
                holder.setEnabled(false);
            }
            currentVideoView.setVideoViewHolder(null);
            currentVideoView.setVideoViewListener(null);
        }
    }

    public static void release(Context context) {
        // A call from any other context leaves the shared view untouched.
        if (currentVideoView != null && currentVideoView.getContext() == context) {
            detachVideoView();
            currentVideoView.releasePlayer();
            currentVideoView = null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // onDisabled fires on every disable, including repeated ones, and never on enable.
        if (!enabled && callback != null) {
            callback.onDisabled();
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public interface Callback2 {
        void onDisabled();
    }
}
