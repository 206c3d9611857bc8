/*
 * Binds one video row (the video view's cover, the creator's avatar and name, the title, the play
 * count and the update time) and forwards user actions to the adapter's OnVideoItemCallback for
 * the item currently bound. The holder is its own LifecycleOwner, moved to RESUMED on each bind
 * and DESTROYED on release, so lifecycle-aware observers tied to it follow the row's binding. It
 * also listens to the video view: a retry is reported as a play request, and a pause becomes a
 * click on the whole row view.
 */
package com.elnoren.mobile.study.home.mainpage2.video.adapter.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.adapter.ZhiVideoListAdapter;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.player.MainZhiVideoView;
import com.elnoren.webkit.layer.data.VideoData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public class ZhiVideoViewHolder extends RecyclerView.ViewHolder implements LifecycleOwner, MainZhiVideoView.ViewCallback, View.OnClickListener {

    public MainZhiVideoView videoView;
    public ImageView avatarView;
    public TextView titleView;
    public TextView anchorView;
    public TextView playCountView;
    public TextView timeView;
    public ImageView moreButton;
    public TextView firstDivider, secondDivider;
    /**
     * Null after release, so any callback fired before the next bind receives null.
     */
    public VideoItem item;
    /**
     * Reassigned by the adapter on every bind; each notify method checks it for null.
     */
    public ZhiVideoListAdapter.OnVideoItemCallback callback;
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public ZhiVideoViewHolder(@NonNull View itemView) {
        super(itemView);
        // Views must be looked up first because bindListeners uses those fields.
        findViews();
        bindListeners();
    }

    @Override
    public void onPaused() {
        // Sends the pause to whatever click listener is set on the row view; this holder sets none
        // on itemView itself.
        itemView.performClick();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onRetry() {
        // A retry from the video view is reported to the callback as a play request.
        notifyVideoPlay();
    }

    public final void bindListeners() {
        avatarView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Registers this holder to receive the video view's pause and retry events.
        videoView.setOnMainVideoCallback(this);
        anchorView.setOnClickListener(this);
    }

    public final void findViews() {
        videoView = itemView.findViewById(R.id.view_video);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        titleView = itemView.findViewById(R.id.tv_title);
        anchorView = itemView.findViewById(R.id.tv_anchor);
        firstDivider = itemView.findViewById(R.id.tv_divider1);
        playCountView = itemView.findViewById(R.id.tv_play_count);
        secondDivider = itemView.findViewById(R.id.tv_divider2);
        timeView = itemView.findViewById(R.id.tv_release_time);
        moreButton = itemView.findViewById(R.id.iv_more);
    }

    public final void notifyItemClick() {
        if (callback != null) {
            callback.onItemClick(item);
        }
    }

    public final void notifyMoreClick() {
        if (callback != null) {
            callback.onMoreClick(item);
        }
    }

    public final void notifyVideoPlay() {
        if (callback != null) {
            callback.onVideoPlay(item);
        }
    }

    public void release() {
        // Moving to DESTROYED dispatches the down events to observers of this owner; LiveData
        // observers bound to it are removed.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        item = null;
        videoView.releaseHolder();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The avatar and the creator name both report an item click; clicks on any other view are
        // ignored.
        if (v == avatarView || v == anchorView) {
            notifyItemClick();
        } else if (v == moreButton) {
            notifyMoreClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only outside callers start playback; nothing in this holder calls it.
     */
    public void playVideo(VideoData playData) {
        videoView.showVideo(playData);
    }

    public void bind(VideoItem item, int index) {
        // Each bind moves the lifecycle back to RESUMED after a possible release.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.item = item;
        videoView.setVideoCoverData(item);
        String avatarUrl = item.getCreatorPhoto();
        ImageLoader2.loadPlaceholder(itemView.getContext(), avatarUrl, avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        titleView.setText(item.getTitle());
        bindDetails(item);
    }

    public final void bindDetails(VideoItem item) {
        anchorView.setText(item.getCreatorName());
        // The count is inserted with %d; a count of 1200 gives "1200次观看".
        playCountView.setText(String.format("%d次观看", item.getUsageCount()));
        // The update time is read as epoch milliseconds and shown as month-day and hour:minute.
        timeView.setText(dateFormat.format(new Date(item.getUpdateTime())));
    }

    public void setCallback(ZhiVideoListAdapter.OnVideoItemCallback callback) {
        this.callback = callback;
    }
}
