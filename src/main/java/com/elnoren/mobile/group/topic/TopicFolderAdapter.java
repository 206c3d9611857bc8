/*
 * Binds a list of TopicFolder items to rows that show each folder's name, an enter button and a
 * tag view. All per-row decisions are delegated to an OnFolderActionListener: whether the folder
 * is disabled, unselectable, enterable or checked decides what is visible, its text colour, and
 * which clicks are wired. Clicks are reported back through the same listener as onEnterFolder or
 * onFolderSelected. Set the listener before the list is bound, because rows bound without one show
 * only the name and have their enter button hidden.
 */
package com.elnoren.mobile.group.topic;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class TopicFolderAdapter extends RecyclerView.Adapter<TopicFolderAdapter.FolderViewHolder> {

    /**
     * Backing list, kept by reference; a null list is shown as empty.
     */
    public final List<TopicFolder> folders;
    public OnFolderActionListener listener;

    public TopicFolderAdapter(List<TopicFolder> folders) {
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    /**
     * Example: a folder that is checked, not disabled and not unselectable gets no enter button
     * and no tag, but black text and a clickable row that reports onFolderSelected.
     */
    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        final TopicFolder folder = folders.get(position);
        // Holders are recycled, so the enter click handler left from the folder previously bound
        // here is cleared first; otherwise a hidden button could still fire for the wrong folder.
        holder.enterView.setOnClickListener(null);
        if (listener != null) {
            boolean checked = listener.isChecked(folder);
            // The enter button needs all three conditions: not disabled, enterable per the
            // listener, and not already checked.
            if (!listener.isDisabled(folder) && listener.canEnterFolder(folder) && !checked) {
                holder.enterView.setVisibility(View.VISIBLE);
                holder.enterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        listener.onEnterFolder(folder);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.enterView.setVisibility(View.GONE);
            }
            // Selection is wired only when the folder is neither unselectable nor disabled;
            // otherwise the row turns gray and its click handler is removed so a recycled row
            // cannot select it.
            if (!listener.isUnselectable(folder) && !listener.isDisabled(folder)) {
                holder.nameView.setTextColor(Color.BLACK);
                holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        listener.onFolderSelected(folder);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.nameView.setTextColor(Color.GRAY);
                holder.itemRoot.setOnClickListener(null);
            }
            // The tag is hidden for the folder whose id is 0 and for any checked folder, and shown
            // for all others.
            if (folder.getId() == 0 || checked) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.enterView.setVisibility(View.GONE);
        }
        holder.nameView.setText(folder.getName());
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_topicfolder, parent, false);
        return new FolderViewHolder(view);
    }

    /**
     * Inner (non-static) holder caching the row's child views; itemRoot is the whole row, used as
     * the selection click target.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public View tagView;
        public View itemRoot;
        public final TextView enterView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            enterView = itemView.findViewById(R.id.tvEnter);
            tagView = itemView.findViewById(R.id.ivTag);
            itemRoot = itemView;
        }
    }

    public void setListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the adapter queries on every bind to decide each row's state, plus the two click
     * events it reports.
     */
    public interface OnFolderActionListener {
        boolean isUnselectable(TopicFolder folder);
        boolean canEnterFolder(TopicFolder folder);
        boolean isChecked(TopicFolder folder);
        boolean isDisabled(TopicFolder folder);
        void onEnterFolder(TopicFolder folder);

        void onFolderSelected(TopicFolder folder);
    }
}
