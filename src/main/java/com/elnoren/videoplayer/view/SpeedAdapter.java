/*
 * Binds a list of playback speeds to RecyclerView rows, drawing the selected row in blue and the
 * rest in white. A click on a different speed calls the SpeedClickListener with the position and
 * item and then records the new selection. getSelectedPosition and setSelectedPosition let the
 * owner read and restore that index.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.SpeedItem;

import java.util.List;

public class SpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list object as given rather than a copy, so changes to it show after the
     * next notify; null yields zero items.
     */
    private List<SpeedItem> speedItems;
    private Context context;
    /**
     * Starts at 1, so the second speed is highlighted until a click or setSelectedPosition changes
     * it.
     */
    private int selectedPosition = 1;


    private SpeedClickListener itemClickListener;

    public void setItemClickListener(SpeedClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SpeedAdapter(Context context, List<SpeedItem> speedList) {
        this.context = context;
        this.speedItems = speedList;
    }


    @Override
    public int getItemCount() {
        return speedItems == null ? 0 : speedItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SpeedViewHolder svh = (SpeedViewHolder) holder;

        final SpeedItem currentItem = speedItems.get(position);
        svh.speedText.setText(currentItem.getName());


        if (selectedPosition == position) {
            svh.speedText.setTextColor(Color.parseColor("#0099ff"));
        } else {
            svh.speedText.setTextColor(Color.WHITE);
        }

        svh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-clicking the highlighted row is ignored, so the listener is never told about
                // the speed already selected.
                if (selectedPosition == position) {
                    return;
                }

                // The listener runs before selectedPosition changes, so calling
                // getSelectedPosition inside the callback still returns the previous index; for
                // example, moving from 1 to 3 reports 1 there.
                if (itemClickListener != null) {
                    itemClickListener.onSpeedClick(position, currentItem);
                    notifyDataSetChanged();
                }
                selectedPosition = position;
            }
        });

    }

    public interface SpeedClickListener {
        void onSpeedClick(int position, SpeedItem currentItem);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the row root's layout
        // attributes from the XML.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_video_speed, null);
        return new SpeedViewHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Sets the highlighted index and rebinds all rows; an index outside 0 to size minus 1 matches
     * no row, so nothing is highlighted.
     */
    public void setSelectedPosition(int lastSpeedPosition) {
        this.selectedPosition = lastSpeedPosition;
        notifyDataSetChanged();
    }

    public class SpeedViewHolder extends RecyclerView.ViewHolder {

        public TextView speedText;

        public SpeedViewHolder(@NonNull View itemView) {
            super(itemView);
            speedText = itemView.findViewById(R.id.tvItem);
        }
    }
}
