/*
 * Shows a list of TopicFolder as rows, each a TopicFolderListItem whose main view and three action
 * buttons pass the row's folder to listeners set by the owning activity. The list is held by
 * reference, so the owner changes it and then calls notifyDataSetChanged. The click listener must
 * be set before rows are bound, since the action buttons are wired and shown only when a click
 * listener exists at bind time.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class GroupTopicSettingAdapter extends RecyclerView.Adapter<GroupTopicSettingAdapter.FolderViewHolder>{
    /**
     * The list's owner is the caller; this adapter only reads it.
     */
    public final Context context;
    public OnFolderItemClickListener itemClickListener;
    public OnFolderItemLongClickListener itemLongClickListener;
    public final List<TopicFolder> folders;

    public GroupTopicSettingAdapter(Context context, List<TopicFolder> folders){
        this.context = context;
        this.folders = folders;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a TopicFolderListItem or the cast throws ClassCastException;
        // it is inflated without a parent.
        TopicFolderListItem view = (TopicFolderListItem) LayoutInflater.from(context).inflate(R.layout.item_topiclist_folder, null);
        view.setCanSlide(true);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        // The folder is final so each row's handlers report the folder bound at this position.
        final TopicFolder folder = folders.get(position);
        holder.nameView.setText(folder.getName());
        holder.dividerView.setVisibility(View.VISIBLE);
        // A tap on the main view goes to onFolderDelete.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if(itemClickListener != null){
                    itemClickListener.onFolderDelete(folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Returning true consumes the long press, so no tap is reported after it.
        holder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v,this);
                if(itemLongClickListener != null){
                    itemLongClickListener.onItemLongClick(folder);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        // The delete button calls onFolderOpen, the update button onFolderEdit and the move button
        // onFolderMove. Without a click listener the buttons keep whatever listeners and
        // visibility they already had.
        if (this.itemClickListener != null) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    itemClickListener.onFolderOpen(folder);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    itemClickListener.onFolderEdit(folder);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.moveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    itemClickListener.onFolderMove(folder);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.updateButton.setVisibility(View.VISIBLE);
            holder.moveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return folders == null ? 0 : folders.size();
    }

    public void setOnItemClickListener(OnFolderItemClickListener onTopicFolderItemClickListener) {
        this.itemClickListener = onTopicFolderItemClickListener;
    }

    public void setOnItemLongClickListener(OnFolderItemLongClickListener onTopicFolderItemLongClickListener) {
        this.itemLongClickListener = onTopicFolderItemLongClickListener;
    }

    /**
     * Holds a row's views; deleteLabel and deleteButton look up the same id, as do updateLabel and
     * updateButton, so each pair is one view.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public final TextView deleteButton;
        public final TextView deleteLabel;
        public final View dividerView;
        public final TextView nameView;
        public final View mainView;
        public final TextView updateButton;
        public final TextView moveButton;
        public final TextView updateLabel;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.deleteLabel = (TextView) itemView.findViewById(R.id.tv_topicfolder_delete);
            this.updateLabel = (TextView) itemView.findViewById(R.id.tv_topicfolder_updata);
            this.dividerView = itemView.findViewById(R.id.line);
            this.mainView = itemView.findViewById(R.id.mainview);
            this.updateButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_updata);
            this.deleteButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_delete);
            this.moveButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_move);
        }
    }

    /**
     * Callbacks for taps on a row; which view calls which method is set in onBindViewHolder.
     */
    public interface OnFolderItemClickListener{
        public void onFolderOpen(TopicFolder folder);
        public void onFolderDelete(TopicFolder folder);
        public void onFolderMove(TopicFolder folder);
        public void onFolderEdit(TopicFolder topicFolder);
    }

    /**
     * Callback for a long press on a row's main view.
     */
    public interface OnFolderItemLongClickListener {
        public void onItemLongClick(TopicFolder folder);
    }

}
