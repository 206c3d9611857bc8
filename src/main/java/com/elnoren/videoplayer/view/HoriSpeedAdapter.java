/*
 * Shows a row of playback speed labels in a RecyclerView and keeps one selected position, drawn in
 * blue while the other rows are white. Items come in through setSpeedItems, and each bound row
 * gets a click handler that reports a newly chosen speed to the HoriSpeedClickListener.
 * setSelectedPosition lets a caller move the highlight from outside, and binding and click
 * handling share the selection as a bare index into speedItems.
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

import java.util.ArrayList;
import java.util.List;

public class HoriSpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as this adapter's own list; setSpeedItems copies entries into it, so later changes to
     * the caller's list do not reach it.
     */
    private List<SpeedItem> speedItems = new ArrayList<>();
    /**
     * Index of the highlighted row; starting at 1, the second item is highlighted before any click
     * or setSelectedPosition call.
     */
    private int selectedPosition = 1;
    private Context context;

    private HoriSpeedClickListener itemClickListener;

    public HoriSpeedAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(HoriSpeedClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {

        return speedItems == null ? 0 : speedItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HoriSpeedViewHolder hsh = (HoriSpeedViewHolder) holder;

        final SpeedItem speedItem = speedItems.get(position);
        hsh.speedText.setText(speedItem.getName());

        if (selectedPosition == position) {
            hsh.speedText.setTextColor(Color.parseColor("#0099ff"));
        } else {
            hsh.speedText.setTextColor(Color.WHITE);
        }
        hsh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking the row that is already selected does nothing, so the listener fires
                // only when the speed changes.
                if (selectedPosition == position) {
                    return;
                }

                // Rows are redrawn only when a listener is set, while selectedPosition below is
                // updated in both cases.
                if (itemClickListener != null) {
                    itemClickListener.onSpeedClick(position, speedItem);
                    notifyDataSetChanged();
                }

                selectedPosition = position;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_speed_horizon, null);

        return new HoriSpeedViewHolder(view);
    }

    /**
     * Moves the highlight, for example back to a speed used earlier, and rebinds every row so the
     * old and new rows both recolor.
     */
    public void setSelectedPosition(int lastSpeedPosition) {
        this.selectedPosition = lastSpeedPosition;
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents, and a null list keeps the current items. No notify happens here, so
     * rows change only on the next notify or when the adapter is first attached.
     */
    public void setSpeedItems(List<SpeedItem> speedList) {
        if (speedList == null) return;
        speedItems.clear();

        speedItems.addAll(speedList);
    }

    public class HoriSpeedViewHolder extends RecyclerView.ViewHolder {

        public TextView speedText;

        public HoriSpeedViewHolder(@NonNull View itemView) {
            super(itemView);
            speedText = itemView.findViewById(R.id.tvItem);

        }

    }

    public interface HoriSpeedClickListener {
        void onSpeedClick(int position, SpeedItem currentItem);
    }
}
