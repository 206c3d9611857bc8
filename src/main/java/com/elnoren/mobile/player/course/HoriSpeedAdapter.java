/*
 * Shows playback speed options in a RecyclerView and highlights the row at selectedPosition, which
 * starts at 1, so the second item is highlighted before any choice. setSpeedItems copies the given
 * items into the adapter's own list. Clicking another row reports its position and item to the
 * listener and moves the highlight. updateSelectedPosition lets callers set the highlight from
 * outside.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.SpeedItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class HoriSpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<SpeedItem> speedItems = new ArrayList<>();
    public int selectedPosition = 1;
    public SpeedClickListener clickListener;

    public HoriSpeedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return speedItems == null ? 0 : speedItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SpeedViewHolder holder = (SpeedViewHolder) viewHolder;
        SpeedItem speedItem = speedItems.get(position);
        holder.textView.setText(speedItem.getName());
        if (selectedPosition == position) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, com.gartetor.R.color.color_666666));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // position is captured at bind time; clicking the selected row does nothing.
                if (selectedPosition == position) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The refresh is requested only when a listener exists. Without one,
                // selectedPosition still updates below, but colours change only at the next
                // rebind.
                if (clickListener != null) {
                    clickListener.onSpeedClick(position, speedItem);
                    notifyDataSetChanged();
                }
                selectedPosition = position;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_speed_horizon, null);
        return new SpeedViewHolder(view);
    }

    public void setClickListener(SpeedClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void updateSelectedPosition(int lastSpeedPosition) {
        // No bounds check; a position outside the list leaves every row grey.
        this.selectedPosition = lastSpeedPosition;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current items are kept. The list is not refreshed here, so
     * the caller must notify the adapter afterwards.
     */
    public void setSpeedItems(List<SpeedItem> speedItems) {
        if (speedItems == null) {
            return;
        }
        this.speedItems.clear();
        this.speedItems.addAll(speedItems);
    }

    public interface SpeedClickListener {
        void onSpeedClick(int position, SpeedItem speedItem);
    }

    public class SpeedViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SpeedViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvItem);
        }
    }
}
