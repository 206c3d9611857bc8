/*
 * Shows Category entries in a RecyclerView, one inflated row per category with its icon, label and
 * count. The adapter keeps its own list, filled by setItems. A click on the icon or on the whole
 * row goes to the single OnItemClickListener with the clicked ViewHolder.
 */
package com.elnoren.files;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView category;
        public TextView count;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.iv_icon);
            this.category = itemView.findViewById(R.id.tv_category);
            this.count = itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Owned by the adapter: setItems copies into it rather than keeping the caller's list.
     */
    public List<Category> items = new ArrayList<>();
    public OnItemClickListener clickListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onIconClicked(RecyclerView.ViewHolder holder, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Both click paths pass the holder rather than a position, so the receiver can read the
        // holder's current position at click time.
        clickListener.onItemClick(holder);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onItemClicked(RecyclerView.ViewHolder holder, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        clickListener.onItemClick(holder);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Category category = getItem(position);
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder instances.
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        viewHolder.icon.setImageResource(category.icon);
        viewHolder.icon.setOnClickListener(v -> onIconClicked(holder, v));
        // category is a string resource id, so this overload looks up the label. The count is
        // turned into text by concatenation, since passing a bare int would be taken as a resource
        // id.
        viewHolder.category.setText(category.category);
        viewHolder.count.setText("" + category.count);
        viewHolder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_files_item_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public Category getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the contents in place; a null argument leaves the list empty.
     */
    public void setItems(List<Category> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
