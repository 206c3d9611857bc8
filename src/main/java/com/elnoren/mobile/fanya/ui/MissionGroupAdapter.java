/*
 * Feeds a list of MissionListData entries to an AdapterView, one row per entry, showing the
 * wrapped MissionGroup's name with a delete icon and a move label. Rows are recycled through a
 * ViewHolder kept in each view's tag, and every bind re-applies visibility and the delete click
 * handler, so a reused row takes on its new item's state. Delete taps are forwarded, with the
 * group and its list position, to the listener given to setItemListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.MissionListData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class MissionGroupAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Held by reference as passed to the constructor; getCount, getItem and getView read it
     * directly, so changes to the list appear after notifyDataSetChanged.
     */
    public List<MissionListData> missionGroups;
    public OnItemClickListener itemListener;
    public int mode;//为3时隐藏移动与删除

    public MissionGroupAdapter(Context context, List<MissionListData> missionGroups, int mode) {
        this.context = context;
        this.missionGroups = missionGroups;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return missionGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return missionGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when entries before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder caches the child
        // lookups in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.misson_group_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, convertView, missionGroups.get(position).getMissionGroup(), position);
        return convertView;
    }

    public final void bindItem(ViewHolder holder, View convertView, final MissionGroup group, final int position) {
        holder.itemContainer.setVisibility(View.VISIBLE);
        holder.nameText.setText(group.getName());
        // Mode is read on every bind, so each row's move label and delete icon follow the current
        // value.
        if (mode == 3) {
            holder.moveText.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.moveText.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }
        // A new handler is installed on each bind so the captured group and position match the
        // row's current item; taps do nothing while no listener is set.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    itemListener.onItemClick(group, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Invoked only from the delete icon; the move label and the row itself get no handler here.
     */
    public interface OnItemClickListener {
        void onItemClick(MissionGroup group, int position);
    }

    public class ViewHolder {
        public View itemContainer;
        public TextView nameText;
        public ImageView deleteIcon;
        public TextView moveText;

        public ViewHolder(View convertView) {
            itemContainer = convertView.findViewById(R.id.item_container);
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
            moveText = (TextView) convertView.findViewById(R.id.tv_move);
        }
    }
}
