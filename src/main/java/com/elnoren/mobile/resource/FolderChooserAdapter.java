/*
 * RecyclerView adapter listing Resource entries whose contents are FolderInfo, for picking a
 * folder. Each row is bound in bindItemView, which treats a cfid of -1 as a group header and
 * anything else as a folder with a share-type icon and description. An optional
 * OnItemOperationListener, read at bind and click time, decides which rows use the selected text
 * colour and which folders expose the trailing action; without one, every row uses the normal
 * colour and no action appears.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class FolderChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Resource> folderList;
    public OnItemOperationListener listener;
    public Context context;

    public FolderChooserAdapter(Context context, List<Resource> folderList) {
        this.context = context;
        this.folderList = folderList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_resource_folder_chooser_adapter, parent, false);
        return new FolderViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder builds only FolderViewHolder, whatever the
        // viewType.
        bindItemView((FolderViewHolder) viewHolder, getItem(i));
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    public Resource getItem(int position) {
        return folderList.get(position);
    }

    public final void bindItemView(FolderViewHolder holder, final Resource resource) {
        // Every resource is assumed to hold a FolderInfo; any other contents would make this cast
        // throw.
        if (((FolderInfo) resource.getContents()).getCfid() == -1) {//分组
            holder.nameView.setText(((FolderInfo) resource.getContents()).getFolderName());
            if (listener != null) {
                if (listener.isSelected(resource)) {
                    // Rows the listener reports as selected use 0xFF999999 instead of the normal
                    // 0xFF333333.
                    holder.nameView.setTextColor(0xFF999999);
                } else {
                    holder.nameView.setTextColor(0xFF333333);
                }
            } else {
                holder.nameView.setTextColor(0xFF333333);
            }
            holder.iconView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            // INVISIBLE keeps the trailing view's space in the row, while the icon and description
            // are removed from layout with GONE.
            holder.nextView.setVisibility(View.INVISIBLE);
        } else {//普通文件夹
            // Defaults to the private icon with no description; shareType 0, 2 and 3 pick their
            // own text and icon, and any other value keeps this default with an empty description
            // line.
            int resId = com.gartetor.R.drawable.ic_folder_private;
            String desc = null;
            if (((FolderInfo) resource.getContents()).getShareType() == 0) {
                desc = context.getString(R.string.note_SharewithPublic);
                resId = com.gartetor.R.drawable.ic_cloud_share_folder;
            } else if (((FolderInfo) resource.getContents()).getShareType() == 2) {
                desc = context.getString(R.string.bookCollections_Private);
                resId = com.gartetor.R.drawable.ic_folder_private;
            } else if (((FolderInfo) resource.getContents()).getShareType() == 3) {
                desc = context.getString(R.string.note_SharewithFriends);
                resId = com.gartetor.R.drawable.ic_cloud_share_folder;
            }

            holder.nameView.setText(((FolderInfo) resource.getContents()).getFolderName());
            if (listener != null) {
                if (listener.isSelected(resource)) {
                    holder.nameView.setTextColor(0xFF999999);
                } else {
                    holder.nameView.setTextColor(0xFF333333);
                }
            } else {
                holder.nameView.setTextColor(0xFF333333);
            }
            holder.iconView.setImageResource(resId);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.contentView.setText(desc);
            holder.contentView.setVisibility(View.VISIBLE);
            if (listener != null && listener.canOperate(resource)) {
                holder.nextView.setVisibility(View.VISIBLE);
                holder.nextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // The field is read again at click time, so a listener replaced or cleared
                        // through setListener after binding decides whether the call happens.
                        if (listener != null) {
                            listener.onOperate(resource);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.nextView.setVisibility(View.INVISIBLE);
                // Holders are recycled, so the handler is cleared here; otherwise a holder last
                // bound to an operable folder would keep that folder's handler.
                holder.nextView.setOnClickListener(null);
            }
        }
    }


    public void setListener(OnItemOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks supplied by the host: isSelected picks the text colour, canOperate gates the
     * trailing action on folder rows, and onOperate runs when that action is tapped.
     */
    public interface OnItemOperationListener {
        void onOperate(Resource res);

        boolean canOperate(Resource res);

        boolean isSelected(Resource resource);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat the
     * lookups.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView nameView;
        public TextView contentView;
        public TextView nextView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            nextView = itemView.findViewById(R.id.tv_next);

        }
    }
}
