/*
 * Lists playback line names in a RecyclerView with one selected row, drawn in the highlight color
 * while the rest are gray. A tap on another line moves the selection, redraws all rows and reports
 * the line name through OnLineSelectListener; a tap on the selected line is ignored.
 * selectPosition and selectByLine change the selection from code without calling the listener.
 */
package com.elnoren.mobile.player.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Index into lines; it starts at 0 and setLines leaves it unchanged.
     */
    public int selectedPosition = 0;
    public OnLineSelectListener itemClickListener;
    public List<String> lines;

    public VideoLineAdapter(Context context) {
        this.context = context;
        lines = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return lines == null ? 0 : lines.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        VideoLineViewHolder videoCollectionViewHolder = (VideoLineViewHolder) holder;
        String line = lines.get(position);
        videoCollectionViewHolder.titleView.setText(line);
        if (selectedPosition == position) {
            videoCollectionViewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
        } else {
            videoCollectionViewHolder.titleView.setTextColor(ContextCompat.getColor(context, com.gartetor.R.color.color_666666));
        }
        videoCollectionViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Each return path calls onClickEventExit to pair with the enter call above.
                if (selectedPosition == position) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onLineSelected(line);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_video_collection_view, null);
        return new VideoLineViewHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnLineSelectListener(OnLineSelectListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void selectPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Compares the bean's line with each name using Objects.equals, so two nulls also count as a
     * match. With no match the selection is kept and the rows still redraw.
     */
    public void selectByLine(VideoLineBean lineBean) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (Objects.equals(lineBean.getLine(), line)) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the existing list rather than the list object; null leaves it
     * empty.
     */
    public void setLines(List<String> newLines) {
        if (lines == null) {
            lines = new ArrayList<>();
        }
        lines.clear();
        if (newLines != null) {
            lines.addAll(newLines);
            notifyDataSetChanged();
        }
    }

    public static class VideoLineViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public VideoLineViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item);
        }
    }

    public interface OnLineSelectListener {
        void onLineSelected(String line);
    }
}
