/*
 * Shows a list of BottomTool entries in a RecyclerView, one row per entry with an icon and a
 * title. onCreateViewHolder inflates a row and keeps its two views in a ToolViewHolder, and
 * onBindViewHolder looks up the entry by position and hands it to bindOption. A logo string
 * containing "http" is loaded as a remote image through ImageLoader2. Any other logo is treated as
 * a drawable resource name and resolved through getDrawableId.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;

import java.util.List;

public class BottomToolAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<BottomTool> options;

    /**
     * Resolves a drawable name to its resource id in the app's own package; Android's
     * getIdentifier returns 0 when no drawable has that name.
     */
    public static final int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public BottomToolAdapter(Context context, List<BottomTool> options) {
        this.options = options;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ToolViewHolder, so this check passes for every row
        // it built.
        if (holder instanceof ToolViewHolder) {
            BottomTool option = options.get(position);
            bindOption((ToolViewHolder) holder, option);
        }
    }

    public final void bindOption(ToolViewHolder holder, BottomTool option) {
        String logo = option.getInfo().getLogo();
        if (logo.contains("http")) {
            ImageLoader2.loadImage(ContextHelper.getContext(), logo, holder.iconView);
        } else {
            holder.iconView.setImageResource(getDrawableId(ContextHelper.getContext(), logo));
        }
        holder.titleView.setText(option.getInfo().getTitle());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_resource_selector_option, null);
        return new ToolViewHolder(itemView);
    }

    public static class ToolViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView iconView;

        public ToolViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_option);
        }
    }

}
