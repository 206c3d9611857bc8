/*
 * RecyclerView adapter that shows quality labels as text rows and highlights the selected one.
 * select records one chosen position in a SparseBooleanArray. bindHolder reads it through
 * isSelected and picks the text colour; the background is the same for every row. select does not
 * refresh the list, so callers must notify the adapter before the highlight appears.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartetor.R;

import java.util.List;

public class VideoQualityAdapter extends RecyclerView.Adapter {

    //清晰度列表
    public List<String> qualities;

    //上下文对象
    public Context context;

    /**
     * Positions missing from the array read as false, so no row is highlighted until select is
     * called.
     */
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public VideoQualityAdapter(Context context, List<String> qualities) {
        this.context = context;
        this.qualities = qualities;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return qualities == null ? 0 : qualities.size();
    }

    public String getItem(int position) {
        return qualities != null ? qualities.get(position) : null;
    }

    public boolean isSelected(int position) {
        return selectedPositions != null ? selectedPositions.get(position) : false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String quality = qualities.get(position);
        if (!(holder instanceof QualityViewHolder)) return;
        bindHolder((QualityViewHolder) holder, quality, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is inflated with no parent, so the item root's layout params are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.video_quality_item, null);
        return new QualityViewHolder(view);
    }

    public void select(int position) {
        // Clearing first keeps a single selection: select(2) after select(0) leaves only position
        // 2 marked.
        selectedPositions.clear();
        selectedPositions.put(position, true);
    }

    public final void bindHolder(QualityViewHolder holder, String quality, int position) {
        if (isSelected(position)) {
            holder.qualityText.setBackgroundResource(R.drawable.video_quality_gray_shape);
            holder.qualityText.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        } else {
            holder.qualityText.setBackgroundResource(R.drawable.video_quality_gray_shape);
            holder.qualityText.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_777777));
        }
        holder.qualityText.setText(quality);
    }

    public class QualityViewHolder extends RecyclerView.ViewHolder {
        public TextView qualityText;

        public QualityViewHolder(View view) {
            super(view);
            qualityText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.text);
        }
    }
}
