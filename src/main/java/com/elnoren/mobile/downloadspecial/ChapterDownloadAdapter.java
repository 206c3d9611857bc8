/*
 * Adapts a flat list of ChildrenBean into chapter rows: items at layer 1 or below become header
 * rows showing only the name, and deeper items become sub-chapter rows. A sub row shows a status
 * from its download task or its formatted pack size, plus either a downloaded marker or a
 * checkbox. Checked state is held by the OnItemCheckedChangedListener: binding asks it whether an
 * item is checked, and tapping a row flips the box and reports the select or deselect. In
 * selectable mode every sub row shows a checkbox and its size, whether or not it has a task.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.util.StorageUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class ChapterDownloadAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public final LayoutInflater inflater;

    /**
     * The constructor stores the caller's list itself, not a copy.
     */
    public ArrayList<ChildrenBean> items = new ArrayList<>();
    public boolean selectable = false;

    public OnItemCheckedChangedListener listener;

    public ChapterDownloadAdapter(Activity activity, ArrayList<ChildrenBean> datas) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = datas;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum's ordinal, which onCreateViewHolder matches to pick the
        // layout.
        if (items.get(position).getLayer() <= 1) {
            return ItemType.ITEM_NODE.ordinal();
        }
        return ItemType.ITEM_SUB.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildrenBean dataBean = items.get(position);

        if (holder instanceof ChapterNodeHolder) {
            bindNode((ChapterNodeHolder) holder, dataBean);
        } else if (holder instanceof ChapterHolder) {
            ChapterHolder chapterHolder = (ChapterHolder) holder;
            // Holders are recycled, so visibility, the checkbox listener and the title style from
            // a previous row are reset before binding.
            resetSubChapter(chapterHolder);
            bindSubChapter(chapterHolder, dataBean);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.ITEM_NODE.ordinal()) {
            View nodeView =
                    inflater.inflate(R.layout.item_select_subchapter_node, parent, false);
            return new ChapterNodeHolder(nodeView);
        }
        View view =
                inflater.inflate(R.layout.item_chapterdownload, parent, false);
        return new ChapterHolder(view);
    }


    //获取task的状态
    public final String getStatusText(DownloadTask task, long packSize) {
        switch (task.getDownloadState()) {
            case INITIALIZE:
                return activity.getString(R.string.downloadres_chapterDownload_waitdownload);
            case DOWNLOADING:
                return activity.getString(R.string.downloadres_chapterDownload_downloadding);
            case PAUSE:
                return activity.getString(R.string.downloadres_chapterDownload_waitdownload);
        }

        return StorageUtils.formatFileSize(packSize);
    }

    public final void bindSubChapter(final ChapterHolder holder, final ChildrenBean item) {
        holder.title.setText(item.getName());
        DownloadTask task = item.getTask();
        // Setting the download flag here makes the check below show the downloaded marker for
        // every row that has a task, outside selectable mode.
        if (task != null && !selectable) {
            String statusText = getStatusText(task, item.getPackSize());
            holder.packetSize.setText(statusText);
            item.setDownload(true);
        } else {
            holder.packetSize.setText(StorageUtils.formatFileSize(item.getPackSize()));
        }

        // Downloaded rows lose their click listener, so tapping them does nothing; in selectable
        // mode every row takes the checkbox branch.
        if (!selectable && item.isDownload()) {
            holder.container.setOnClickListener(null);
            holder.showEnable.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.showEnable.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);

            if (listener != null) {
                if (listener.isItemChecked(item)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // The box toggles in selectable mode or when the item has a download URL; it
                    // is read before flipping, so an unchecked box means the item was just
                    // selected. Without a URL outside selectable mode the tap reports a selection
                    // and leaves the box as it was.
                    if (selectable || !TextUtils.isEmpty(item.getDownUrl())) {
                        //切换是否选中
                        boolean checked = holder.checkBox.isChecked();
                        holder.checkBox.setChecked(!checked);
                        if (!checked) {
                            listener.onItemSelected(item);
                        } else {
                            listener.onItemDeselected(item);
                        }
                    } else {
                        listener.onItemSelected(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }


    public final void bindNode(final ChapterNodeHolder holder, final ChildrenBean item) {
        holder.title.setText(item.getName());
    }

    public final void resetSubChapter(ChapterHolder holder) {
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.showEnable.setVisibility(View.GONE);
        holder.checkBox.setOnCheckedChangeListener(null);
        // setTextSize with a bare number uses sp units.
        holder.title.setTextSize(16);
        holder.title.setTextColor(activity.getResources().getColor(R.color.select_res_chapter_content_color));
    }

    public void setOnItemCheckedChangedListener(OnItemCheckedChangedListener onItemCheckedChangedListener) {
        this.listener = onItemCheckedChangedListener;
    }

    public void setSelectable(boolean select) {
        selectable = select;
    }

    public enum ItemType {
        ITEM_NODE,
        ITEM_SUB
    }

    /**
     * container receives the row taps, showEnable marks downloaded rows, and packetSize shows the
     * status or size text.
     */
    public class ChapterHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView showEnable;
        public CheckBox checkBox;
        public View container;
        public RelativeLayout rlContainer;
        public TextView packetSize;

        public ChapterHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            checkBox = itemView.findViewById(R.id.cb_checked);
            container = itemView.findViewById(R.id.llContainer);
            showEnable = itemView.findViewById(R.id.ivShowEnable);
            rlContainer = itemView.findViewById(R.id.rlContainer);
            packetSize = itemView.findViewById(R.id.tvPacketSize);
        }
    }


    public class ChapterNodeHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ChapterNodeHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);

        }
    }

    /**
     * Selection lives with the implementer; isItemChecked is consulted on every bind to restore
     * the checkbox.
     */
    public interface OnItemCheckedChangedListener {
        void onItemSelected(ChildrenBean item);

        void onItemDeselected(ChildrenBean item);

        void onItemClick(ChildrenBean item);

        boolean isItemChecked(ChildrenBean item);
    }


}
