/*
 * Shows string labels in a RecyclerView with one selected index, drawing the selected label in the
 * highlight color and the others in white over the same gray background. Any tap, including one on
 * the already selected item, sets the selection, redraws and calls OnClarityItemClickListener with
 * the position and label. setItems, setItemsWithDefault and selectPosition reset an index at or
 * past the size to 0. getSelectedItem returns null when the index is past the end, which lets
 * LineAndClarityView detect an empty grid.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class VideoLineClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public OnClarityItemClickListener itemClickListener;
    public List<String> items = new ArrayList<>();
    /**
     * Index of the highlighted label, shared by binding, click handling and getSelectedItem.
     */
    public int selectedPosition = 0;

    public VideoLineClarityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given labels into the adapter's own list; null yields an empty adapter.
     */
    public VideoLineClarityAdapter(Context context, List<String> items) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String item = items.get(position);
        if (holder instanceof ClarityViewHolder) {
            bindItem((ClarityViewHolder) holder, item, position);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // There is no check against the current index, so re-tapping the selected item
                // still reports a click.
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_quality_item, null);
        return new ClarityViewHolder(view);
    }

    /**
     * An empty list gives null, since 0 >= 0.
     */
    public String getSelectedItem() {
        return selectedPosition >= items.size() ? null : items.get(selectedPosition);
    }

    public List<String> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Keeps the current index when it lies within the new list. With selection 2 and a new list of
     * three labels the index stays 2; with two labels it becomes 0.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        if (selectedPosition >= this.items.size()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    public void setItemsWithDefault(List<String> items, int defaultSelectPosition) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        // A default at or past the list size falls back to 0.
        if (defaultSelectPosition >= this.items.size()) {
            selectedPosition = 0;
        } else {
            selectedPosition = defaultSelectPosition;
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnClarityItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Clamps only indexes at or past the size to 0. It does not call notifyDataSetChanged, so
     * visible rows keep their old colors until the next redraw.
     */
    public void selectPosition(int position) {
        if (position >= items.size()) {
            selectedPosition = 0;
        } else {
            selectedPosition = position;
        }
    }

    /**
     * Both branches set the same background; only the text color marks the selection.
     */
    public final void bindItem(ClarityViewHolder holder, String label, int position) {
        if (position == selectedPosition) {
            holder.textView.setBackgroundResource(R.drawable.video_quality_gray_shape);
            holder.textView.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        } else {
            holder.textView.setBackgroundResource(R.drawable.video_quality_gray_shape);
            holder.textView.setTextColor(Color.WHITE);
        }
        holder.textView.setText(label);
    }

    public interface OnClarityItemClickListener {
        void onItemClick(int position, String item);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ClarityViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ClarityViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(com.elnoren.mobile.R.id.text);
        }
    }
}
