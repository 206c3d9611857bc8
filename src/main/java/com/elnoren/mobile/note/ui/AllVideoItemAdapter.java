/*
 * Shows the video files of one directory as cells with a thumbnail and a duration label. The list
 * passed to the constructor is held by reference, so its owner can fill in lengths and then call
 * notifyDataSetChanged. Each bind formats the length with formatTime and loads the thumbnail
 * through Glide. If a listener is set at bind time, clicks on the cell are routed to it.
 */
package com.elnoren.mobile.note.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.VideoFileBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 文件名：AllVideoItemAdapter
 * 描  述：RecyclerView 适配器
 */
public class AllVideoItemAdapter extends RecyclerView.Adapter<AllVideoItemAdapter.VideoViewHolder> {

    public List<VideoFileBean> videoList;
    /**
     * Both formats are pinned to GMT in the constructor so that a millisecond duration wrapped in
     * a Date reads as elapsed time, with no local zone offset added.
     */
    public DateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    public DateFormat shortTimeFormat = new SimpleDateFormat("mm:ss");
    public OnVideoClickListener itemClickListener;

    public interface OnVideoClickListener {
        void onVideoClick(VideoFileBean videoInfo);
    }

    public void setItemClickListener(OnVideoClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public AllVideoItemAdapter(List<VideoFileBean> listData) {
        videoList = listData;
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, null);
        return new VideoViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        final VideoFileBean videoFile = videoList.get(position);
        holder.timeView.setText(formatTime(videoFile.getVideoLength()));
        loadThumbnail(holder.coverView, videoFile);

        // A row bound while no listener is set gets no click handler until it is bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    itemClickListener.onVideoClick(videoFile);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return videoList == null ? 0 : videoList.size();
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView timeView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivCover);
            timeView = itemView.findViewById(R.id.tvVideoTime);
        }
    }

    /**
     * Durations under one hour (3,600,000 ms) use minutes and seconds, and longer ones add hours.
     * For example, 125,000 ms gives 02:05 and 3,725,000 ms gives 1:02:05.
     */
    public final String formatTime(long time) {
        if (time < 3600 * 1000) {
            return shortTimeFormat.format(new Date(time));
        } else {
            return timeFormat.format(new Date(time));
        }
    }

    /**
     * Takes the bean as a File and loads the thumbnail from the file URI of its path into the
     * cell.
     */
    public final void loadThumbnail(ImageView ivCover, File video) {
        Glide.with(ivCover.getContext()).asDrawable().load(Uri.fromFile(new File(video.getPath()))).into(ivCover);
    }
}
