/*
 * Shows a list of folders as rows so one can be picked as the target folder. Each row shows the
 * folder name and an icon, plus a label when the folder's top value is 1. A row is greyed out and
 * ignores taps when its folder id matches the folder passed to setSelectedFolder, or the folder id
 * of the NoticeInfo passed to setNoticeInfo. Every other row reports taps through
 * FolderClickListener. Those setters only store the value, so the caller must refresh the adapter
 * before rows that are already bound change.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * Declared on the raw adapter type, so onBindViewHolder has to cast each holder to this class's
 * ViewHolder.
 */
public class MoveNoticeFolderAdapter extends RecyclerView.Adapter {

    public Context context;
    public FolderClickListener itemListener;

    public List<Folders> folders;
    public Folders selectedFolder;

    public NoticeInfo noticeInfo;


    public MoveNoticeFolderAdapter(Context context, List<Folders> folders) {
        this.context = context;
        this.folders = folders;
    }


    @Override
    public int getItemCount() {
        // A null list yields no rows; when rows exist, onBindViewHolder reads the list directly by
        // position.
        return folders == null ? 0 : folders.size();
    }

    public void setItemListener(FolderClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final Folders folder = folders.get(position);
        // A null entry skips every step below, so a recycled holder keeps the name, colour and
        // click listener of the row it showed before.
        if(folder!=null){
            viewHolder.nameView.setText(folder.getFolderName());
            viewHolder.icon.setVisibility(View.VISIBLE);
            // Both branches are needed because holders are recycled; only a top value of exactly 1
            // shows the label.
            if (folder.getTop()==1) {
                viewHolder.topLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topLabel.setVisibility(View.GONE);
            }
            // The selected folder is checked before the notice's own folder, but both give the
            // same grey text and a null listener; clearing the listener matters because a recycled
            // holder may still carry one from another position.
            if(selectedFolder!=null&&selectedFolder.getId()==folder.getId()){
                viewHolder.nameView.setTextColor(Color.parseColor("#808080"));
                viewHolder.itemView.setOnClickListener(null);
            }else if(noticeInfo!=null&&noticeInfo.getFolderId()==folder.getId()){
                viewHolder.nameView.setTextColor(Color.parseColor("#808080"));
                viewHolder.itemView.setOnClickListener(null);
            }else{
                viewHolder.nameView.setTextColor(Color.parseColor("#333333"));
                // The listener field is read at tap time, not bind time, so a listener set after
                // binding still receives the click.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if(itemListener!=null){
                            itemListener.onFolderSelected(folder);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

            }

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since the RecyclerView adds
        // the item view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_move_noticefolder, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView topLabel;
        public TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            topLabel = itemView.findViewById(R.id.tv_top);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

    public void setSelectedFolder(Folders selectedFolder) {
        this.selectedFolder = selectedFolder;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public interface FolderClickListener {
        void onFolderSelected(Folders folder);
    }
}
