/*
 * Expandable list adapter that shows mission groups as headers and their attachments as child
 * rows, with the views shown controlled by a status value given at construction. getGroupView
 * fills headers through bindGroup, which collapses a header when isGroupHidden says so.
 * getChildView fills rows through bindChild for content, which then calls bindChildActions for the
 * move, delete and clone buttons. Clicks go to the MultipleUnitsTable listener from setListener.
 * The status handler checks it for null, but the move, delete and clone handlers call it directly,
 * so the listener must be set before those buttons are clicked.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.fanya.MissionListData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreQueries extends BaseExpandableListAdapter {

    public Context context;
    public SwipeLeftDeleteItem swipeItem;
    /**
     * Display mode read on every bind. The values 0, 1, 3 and any other value each choose a
     * different set of visible texts and actions.
     */
    public int status;
    public MultipleUnitsTable listener;

    /**
     * Read by index on every call. Each entry pairs a MissionGroup with its list of attachments.
     */
    public List<MissionListData> missionDataList;

    public MediaStoreQueries(List<MissionListData> missionListDatas, Context mContext, int status) {
        this.missionDataList = missionListDatas;
        this.context = mContext;
        this.status = status;
    }

    public void setListener(MultipleUnitsTable listener) {
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes straight into the group's mission list, so both positions must be in range.
        return missionDataList.get(groupPosition).getMissionList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        // A row is inflated only when no recycled view is given. Its holder is kept in the view's
        // tag so later binds skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_mission_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Kept final so the status click listener below reports the attachment this row was bound
        // with.
        final Attachment attachment = missionDataList.get(groupPosition).getMissionList().get(childPosition);
        bindChild(attachment, holder, groupPosition, childPosition);
        // Only attachment type 15 is given name, logo and status text. For other types bindChild
        // clears what a recycled row showed before.
        if (attachment.getAttachmentType() == 15) {
            // Sets again the name, logo and status-dependent views that bindChild already set for
            // this type. In the status 0 branch here, tvStatus visibility is not touched.
            final AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            holder.tvName.setText(attChatCourse.getTypeTitle());
            ImageLoader2.loadImage(context, attChatCourse.getLogo(), holder.ivMission);

            if(status == 0){
                holder.tvStatus.setText("开始");
                holder.tvContent.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
            }else if(status == 1){
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(attChatCourse.getTjTitle());
                holder.tvTime.setVisibility(View.GONE);
                holder.tvStatus.setText("结束");
            }else{
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(attChatCourse.getTjTitle());
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(attChatCourse.getStartends());
                holder.tvStatus.setVisibility(View.GONE);

                if(status == 3){
                    holder.tvContent.setVisibility(View.GONE);
                    holder.tvTime.setVisibility(View.GONE);
                }
            }

        }
        // Set for every attachment type, replacing the listener bindChild attached for type 15. It
        // forwards to the listener only when one is set.
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onStatusClick(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    // 只有一个非空分组且为默认分组，或分组内没有任务时，隐藏分组头
    public final boolean isGroupHidden(int groupPosition) {
        // Example: groups [sort 0 with 3 items, sort 1 with none] have one non-empty group.
        // Position 0 is hidden by the first test and position 1 by the empty test, leaving no
        // headers. With a null list nothing is hidden.
        if (missionDataList != null) {
            MissionListData mission = missionDataList.get(groupPosition);
            // countNonEmptyGroups walks the whole list, so each header bind makes one pass over
            // all groups.
            if (countNonEmptyGroups(missionDataList) == 1 && missionDataList.get(groupPosition).getMissionGroup().getSort() == 0) {
                return true;
            } else if (mission != null && mission.getMissionList().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children of hidden groups are still counted; only their header is collapsed.
        return missionDataList.get(groupPosition).getMissionList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return missionDataList.get(groupPosition).getMissionGroup();
    }

    @Override
    public int getGroupCount() {
        return missionDataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so hasStableIds returns false because ids change whenever groups are
        // inserted or removed.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mission_item_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // getGroup returns the MissionGroup at this position.
        MissionGroup missionGroup = (MissionGroup) getGroup(groupPosition);

        // Hidden groups still get a view; bindGroup only collapses its container.
        bindGroup(holder, isExpanded, missionGroup, groupPosition);
        return convertView;
    }

    /**
     * Counts entries whose attachment list is non-null and non-empty. For example, lists of size
     * 2, size 0 and null give 1. The temporary list serves only for the count.
     */
    public final int countNonEmptyGroups(List<MissionListData> missionListDatas) {
        List<MissionListData> missionDatas = new ArrayList<>();
        for (MissionListData missionListData : missionListDatas) {
            List<Attachment> attachments = missionListData.getMissionList();
            if (attachments != null && !attachments.isEmpty()) {
                missionDatas.add(missionListData);
            }
        }

        return missionDatas.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final void bindChild(final Attachment attachment, ChildViewHolder holder, int groupPos, int childPosition) {
        // tvTransfer is hidden for every row, whatever its type.
        holder.tvTransfer.setVisibility(View.GONE);

        switch (attachment.getAttachmentType()) {
            case 15:
                final AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                holder.tvName.setText(attChatCourse.getTypeTitle());
                ImageLoader2.loadImage(context, attChatCourse.getLogo(), holder.ivMission);

                // Status 0 shows only the status button, labelled 开始. Status 1 shows the title
                // text and a 结束 button. Any other value shows title and start/end time without the
                // status button, and status 3 then hides both texts as well.
                if(status == 0){
                    holder.tvStatus.setText("开始");
                    holder.tvStatus.setVisibility(View.VISIBLE);
                    holder.tvContent.setVisibility(View.GONE);
                    holder.tvTime.setVisibility(View.GONE);

                }else if(status == 1){
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(attChatCourse.getTjTitle());
                    holder.tvTime.setVisibility(View.GONE);
                    holder.tvStatus.setVisibility(View.VISIBLE);
                    holder.tvStatus.setText("结束");
                }else{
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(attChatCourse.getTjTitle());
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(attChatCourse.getStartends());
                    holder.tvStatus.setVisibility(View.GONE);

                    if(status == 3){
                        holder.tvContent.setVisibility(View.GONE);
                        holder.tvTime.setVisibility(View.GONE);
                    }

                }
                holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (listener != null) {
                            listener.onStatusClick(attachment);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                break;
            default:
                holder.tvName.setText("");
                holder.ivMission.setImageDrawable(null);
                holder.tvStatus.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
                break;
        }

        bindChildActions(attachment, holder, groupPos, childPosition);
    }

    public final void bindChildActions(final Attachment attachment, ChildViewHolder holder, final int groupPosition, final int childPosition) {
        // Move is offered only for status 0 and 3, and clone for every status except 3. Delete's
        // visibility is not changed here, but its label and listener are set for every status.
        if(status == 0 || status == 3){
            holder.tvMove.setVisibility(View.VISIBLE);
        }else {
            holder.tvMove.setVisibility(View.GONE);
        }

        if(status == 3){
            holder.tvClone.setVisibility(View.GONE);
        }else {
            holder.tvClone.setVisibility(View.VISIBLE);
        }

        // Labels are set from string resources on each bind. Delete's string comes from the
        // com.gartetor resource package.
        holder.tvMove.setText(context.getResources().getString(R.string.common_move));
        holder.tvMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Move passes the row's MissionGroup, while delete and clone pass the positions
                // captured at bind time.
                listener.onMoveAttachment(missionDataList.get(groupPosition).getMissionGroup(), attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.tvDelete.setText(context.getResources().getString(com.gartetor.R.string.common_delete));
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                listener.onDeleteAttachment(groupPosition, childPosition, attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.tvClone.setText(context.getResources().getString(R.string.mission_clone));
        holder.tvClone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                listener.onCloneAttachment(groupPosition, childPosition, attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A recycled ViewSwipeListItem may still be swiped open from its previous row, so it is closed on
        // every bind.
        if (holder.rootView instanceof ViewSwipeListItem) {
            ViewSwipeListItem slideView = (ViewSwipeListItem) holder.rootView;
            slideView.reset();
        }
    }

    public final void bindGroup(GroupViewHolder holder, boolean isExpanded, MissionGroup missionGroup, int groupPosition) {
        if (isGroupHidden(groupPosition)) {
            holder.itemContainer.setVisibility(View.GONE);
        } else {
            holder.itemContainer.setVisibility(View.VISIBLE);
            holder.tvGroup.setText(missionGroup.getName());
            // The arrow shows mission_group_close when the group is expanded and
            // mission_group_open when it is collapsed.
            if (isExpanded) {
                holder.tvRightArrow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
            } else {
                holder.tvRightArrow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
            }
        }
    }

    /**
     * Holds a child row's views. rootView is kept so that bindChildActions can reset a swipe item.
     */
    public static class ChildViewHolder {
        public TextView tvName;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvStatus;
        public TextView tvTransfer;
        public TextView tvDelete;
        public ImageView ivMission;
        public TextView tvMove;
        public TextView tvClone;
        public View rootView;

        public ChildViewHolder(View itemView) {
            rootView = itemView;
            tvContent = (TextView) itemView.findViewById(R.id.tv_mission_content);
            tvName = (TextView) itemView.findViewById(R.id.tv_mission_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_mission_time);
            ivMission = (ImageView) itemView.findViewById(R.id.iv_mission);
            // The status button is a TextView found under the id iv_status.
            tvStatus = (TextView) itemView.findViewById(R.id.iv_status);
            tvTransfer = (TextView) itemView.findViewById(R.id.tv_tranfer);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
            tvMove = (TextView) itemView.findViewById(R.id.tv_move);
            tvClone = (TextView) itemView.findViewById(R.id.tv_clone);
        }
    }

    /**
     * Header views. itemContainer is the view bindGroup collapses for hidden groups.
     */
    public static class GroupViewHolder {
        public TextView tvGroup;
        public TextView tvRightArrow;
        public View itemContainer;

        public GroupViewHolder(View itemView) {
            tvGroup = (TextView) itemView.findViewById(R.id.tv_group);
            tvRightArrow = (TextView) itemView.findViewById(R.id.tv_right_arrow);
            itemContainer = itemView.findViewById(R.id.item_container);
        }
    }

    /**
     * Callbacks for row actions. This adapter calls onStatusClick from the status button and
     * onMoveAttachment, onDeleteAttachment and onCloneAttachment from the swipe actions.
     */
    public interface MultipleUnitsTable {
        void onStatusClick(Attachment attachment);
        boolean canEdit(Attachment attachment);

        void onAttachmentClick(Attachment attachment);

        void onDeleteAttachment(int groupPosition, int childPosition, Attachment attachment);

        void onCloneAttachment(int groupPosition, int childPosition, Attachment attachment);

        void onAttachmentUpdated(Attachment attachment);

        void onMoveAttachment(MissionGroup missionGroup, Attachment attachment);
    }
}
