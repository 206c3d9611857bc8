/*
 * Adapts grouped mission data to an expandable list: each MissionListData gives a group header
 * from its MissionGroup and child rows from its attachment list. A header is hidden when its group
 * is empty, or when the list's only non-empty group has sort 0. Type 15 child rows show
 * chat-course details chosen by the list status given at construction, and rows that are swipe
 * items carry move, sort, delete and transfer buttons; clicks and these buttons forward to a
 * MissionItemListener. The last opened swipe row is remembered so that starting to swipe another
 * row closes it.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.fanya.MissionListData;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表Adapter
 */
public class MissionExpandableAdapter extends BaseExpandableListAdapter {

    public Context context;
    /**
     * Kept as the caller's list and read by index in every callback, so the caller must notify the
     * adapter after changing it.
     */
    public List<MissionListData> dataList;
    /**
     * 0 shows the begin text, 1 the end text with content, other values content and time without
     * the status button; 3 then also hides content and time. Only 0 shows the clone button.
     */
    public int status;//任务列表状态
    /**
     * Last row reported opened; closed when a different row starts to swipe open.
     */
    public SwipeLeftDeleteItem openSwipeItem;
    public MissionItemListener itemListener;

    /**
     * Positions passed to onDelete and onClone are those the row had when it was bound.
     */
    public interface MissionItemListener {

        void onItemClick(Attachment attachment);//item的点击事件

        boolean onItemLongClick2(Attachment attachment);//item的长按事件

        void onStatusClick(Attachment attachment);//状态按钮的点击事件

        void onDelete(int groupPosition, int childPosition, Attachment attachment);//删除

        void onGroupMove(MissionGroup missionGroup, Attachment attachment);//移动

        void onClone(int group, int child, Attachment attachment);//克隆

        void onTransfer(Attachment attachment);//转移
    }

    public MissionExpandableAdapter(List<MissionListData> dataList, Context context, int status) {
        this.dataList = dataList;
        this.context = context;
        this.status = status;
    }

    public void setItemListener(MissionItemListener l) {
        this.itemListener = l;
    }

    /**
     * 判断是否隐藏分组视图
     *
     * @param groupPosition
     * @return true：隐藏 false：显示
     */
    public final boolean isHiddenGroup(int groupPosition) {
        if (dataList != null) {
            MissionListData data = dataList.get(groupPosition);
            // countNonEmptyGroups scans every group each time a header is bound. E.g. groups A
            // with sort 0 and three missions and B with none: A is the only non-empty group, so
            // its header is hidden, and B's is hidden because it is empty; add a second non-empty
            // group and A's header shows.
            if (countNonEmptyGroups(dataList) == 1 && data.getMissionGroup().getSort() == 0) {
                //数据中的有效分组只存在一个，并且分组排序为0，需要隐藏分组title
                return true;
            } else if (data != null && data.getMissionList().isEmpty()) {
                //当前的分组列表为空，需要隐藏分组title
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //计算数据源中不为空的分组数量
    public final int countNonEmptyGroups(List<MissionListData> dataList) {
        // A group counts only when its mission list is non-null and non-empty.
        List<MissionListData> dataList2 = new ArrayList<>();
        for (MissionListData data : dataList) {
            List<Attachment> attachmentList = data.getMissionList();
            if (attachmentList != null && !attachmentList.isEmpty()) {
                dataList2.add(data);
            }
        }
        return dataList2.size();
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs every group's mission list to be non-null.
        return dataList.get(groupPosition).getMissionList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition).getMissionGroup();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataList.get(groupPosition).getMissionList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder gHolder;
        // The holder is built once per inflated header and taken from the tag when the view is
        // recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mission_item_group, null);
            gHolder = new GroupViewHolder(convertView);
            convertView.setTag(gHolder);
        } else {
            gHolder = (GroupViewHolder) convertView.getTag();
        }

        MissionGroup missionGroup = (MissionGroup) getGroup(groupPosition);
        bindGroupView(gHolder, isExpanded, missionGroup, groupPosition);

        return convertView;
    }

    /**
     * 绑定分组布局
     *
     * @param gHolder      布局ViewHolder
     * @param isExpanded   分组是否展开，true：展开 false：收起
     * @param missionGroup 绑定的数据
     * @param groupPostion 分组的位置，用来判定是否隐藏
     */
    public final void bindGroupView(GroupViewHolder gHolder, boolean isExpanded, MissionGroup missionGroup, int groupPostion) {
        // The header row stays in the list; only its container goes to GONE, and title and arrow
        // are left unbound.
        if (isHiddenGroup(groupPostion)) {
            gHolder.itemContainer.setVisibility(View.GONE);
        } else {
            gHolder.itemContainer.setVisibility(View.VISIBLE);
            gHolder.titleView.setText(missionGroup.getName());
            gHolder.arrowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
            if (isExpanded) {
                //如果分组展开，则显示收起箭头
                gHolder.arrowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
            } else {
                //分组处于收起状态，则显示展开箭头
                gHolder.arrowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
            }
        }
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder cHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mission_item, null);
            cHolder = new ChildViewHolder(convertView);
            convertView.setTag(cHolder);
        } else {
            cHolder = (ChildViewHolder) convertView.getTag();
        }
        final Attachment attachment = (Attachment) getChild(groupPosition, childPosition);
        // Only attachments of type 15 have name, icon and status texts bound from their
        // chat-course data.
        if (attachment.getAttachmentType() == 15) {
            final AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            cHolder.nameView.setText(att_chat_course.getTypeTitle());
            ImageLoader2.loadImage(context, att_chat_course.getLogo(), cHolder.iconView);
            //按列表状态显示内容、时间和状态按钮
            if (status == 0) {
                cHolder.statusView.setText(R.string.mission_begin);
                cHolder.contentView.setVisibility(View.GONE);
                cHolder.timeView.setVisibility(View.GONE);
            } else if (status == 1) {
                cHolder.contentView.setVisibility(View.VISIBLE);
                cHolder.contentView.setText(att_chat_course.getTjTitle());
                cHolder.timeView.setVisibility(View.GONE);
                cHolder.statusView.setText(R.string.mission_end);
            } else {
                cHolder.contentView.setVisibility(View.VISIBLE);
                cHolder.contentView.setText(att_chat_course.getTjTitle());
                cHolder.timeView.setVisibility(View.VISIBLE);
                cHolder.timeView.setText(att_chat_course.getStartends());
                cHolder.statusView.setVisibility(View.GONE);
                // Status 3 runs the general branch, then hides content and time again, leaving
                // only name and icon.
                if(status == 3){
                    cHolder.contentView.setVisibility(View.GONE);
                    cHolder.timeView.setVisibility(View.GONE);
                }
            }
        }
        // Listeners are set on every bind because a recycled row must act on the attachment now
        // bound to it, which each anonymous class captures.
        cHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    itemListener.onItemClick(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        cHolder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (itemListener != null) {
                    // The listener's answer decides whether the long press is consumed; with no
                    // listener it is not.
                    boolean handled = itemListener.onItemLongClick2(attachment);
                    // Each return path sends the exit event matching the enter above.
                    NBSActionInstrumentation.onLongClickEventExit();
                    return handled;
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });
        cHolder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    itemListener.onStatusClick(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Run on every bind so a recycled row gets swipe and button listeners tied to its current
        // position and attachment.
        bindSwipeListener(convertView);
        bindChildActions(groupPosition, childPosition, convertView, cHolder, attachment);
        return convertView;
    }

    /**
     * The row's swipe listener is replaced on each bind. Row A opens and is stored; when row B
     * starts swiping from closed, A is closed with close(true), and B is stored once it opens.
     * Swiping A again leaves it alone because it is the stored row.
     */
    public final void bindSwipeListener(View convertView) {
        if (convertView instanceof SwipeLeftDeleteItem) {
            // openSwipeItem is set only when a row opens.
            ((SwipeLeftDeleteItem) convertView).setOnSwipeListener(new SwipeLeftDeleteItem.SwipeListener() {
                @Override
                public void onClosed(SwipeLeftDeleteItem jSwipeItem2) {
                }

                @Override
                public void onOpened(SwipeLeftDeleteItem jSwipeItem2) {
                    openSwipeItem = jSwipeItem2;
                }

                @Override
                public void onSwipeFromClosed(SwipeLeftDeleteItem jSwipeItem2) {
                    //关闭之前已打开的其他条目
                    if (openSwipeItem != null && openSwipeItem != jSwipeItem2) {
                        openSwipeItem.close(true);
                    }
                }

                @Override
                public void onSwipeFromOpened(SwipeLeftDeleteItem jSwipeItem2) {

                }
            });
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class GroupViewHolder {
        public TextView titleView;
        public TextView arrowView;
        public View itemContainer;

        public GroupViewHolder(View view) {
            titleView = view.findViewById(R.id.tv_group);
            arrowView = view.findViewById(R.id.tv_right_arrow);
            itemContainer = view.findViewById(R.id.item_container);
        }
    }

    /**
     * Holds every view of a mission row, including the swipe action buttons, found once when the
     * row is inflated.
     */
    public static class ChildViewHolder {
        public TextView contentView;
        public TextView nameView;
        public TextView timeView;
        public ImageView iconView;
        public TextView statusView;
        public TextView transferView;
        public TextView deleteView;
        public TextView moveView;
        public TextView cloneView;
        public RelativeLayout itemContainer;

        public ChildViewHolder(View view) {
            contentView = view.findViewById(R.id.tv_mission_content);
            nameView = view.findViewById(R.id.tv_mission_name);
            timeView = view.findViewById(R.id.tv_mission_time);
            iconView = view.findViewById(R.id.iv_mission);
            statusView = view.findViewById(R.id.iv_status);
            transferView = view.findViewById(R.id.tv_tranfer);
            deleteView = view.findViewById(R.id.tv_delete);
            moveView = view.findViewById(R.id.tv_move);
            cloneView = view.findViewById(R.id.tv_clone);
            itemContainer = view.findViewById(R.id.item_container);

        }
    }

    /**
     * Resets a row's swipe actions on each bind: sliding is enabled, the transfer button hidden,
     * and the move, clone and delete buttons get their texts, the clone button showing the
     * mission_sort string.
     */
    public final void bindChildActions(final int groupPosition, final int childPosition, View convertView, final ChildViewHolder vHolder, final Attachment attachment) {
        if (convertView instanceof SwipeLeftDeleteItem) {
            ((SwipeLeftDeleteItem)convertView).setCanSlide(true);
        }

        vHolder.transferView.setVisibility(View.GONE);
        vHolder.moveView.setText(context.getResources().getString(R.string.common_move));
        vHolder.cloneView.setText(context.getResources().getString(R.string.mission_sort));
        vHolder.deleteView.setText(context.getResources().getString(com.gartetor.R.string.common_delete));
        if (status == 0) {
            vHolder.cloneView.setVisibility(View.VISIBLE);
        } else {
            vHolder.cloneView.setVisibility(View.GONE);
        }
        vHolder.cloneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Needs itemListener to be set whenever the clone button can show, which is when
                // status is 0.
                itemListener.onClone(groupPosition, childPosition, attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        vHolder.moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    // The group is read from dataList at click time using the bound group
                    // position.
                    MissionListData missionListData = dataList.get(groupPosition);
                    itemListener.onGroupMove(missionListData.getMissionGroup(), attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        vHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    itemListener.onDelete(groupPosition, childPosition, attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Attached although the button was just hidden, so it would fire only if the button were
        // shown.
        vHolder.transferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    itemListener.onTransfer(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
