/*
 * Lists a lesson's groups plus rows counting ungrouped people. The list is rebuilt from
 * LessonOnlineManager's group LiveData each time that data changes while the owning screen is
 * active. Each rebuild drops the group whose moocGroupId is -1 and counts users in
 * ConferenceUserManager's status list who are in no other group. It then appends one synthetic row
 * for ungrouped managers (id -100) and one for ungrouped students (id -101). After each refresh
 * the listener learns whether the list is empty, and taps on real group rows send the group to
 * that same listener.
 */
package com.elnoren.mobile.conferencesw;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupMember;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class OnlineCourseGroupAdapter extends RecyclerView.Adapter<OnlineCourseGroupAdapter.GroupViewHolder> {

    /**
     * Cleared and refilled on every data change; rows for real groups come first and synthetic
     * rows come last.
     */
    public ArrayList<LessonGroup> groups = new ArrayList<>();
    public Context context;
    public OnGroupAdapterListener listener;

    public OnlineCourseGroupAdapter(Context context){
        this.context = context;
        //观察数据变化，更改内容
        LessonOnlineManager.getInstance(context).getLessonGroupLiveData().observe((LifecycleOwner) this.context, new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData lessonGroupData) {
                // Clearing first means that null data or a null group list leaves the adapter
                // empty, and the listener is then told GONE.
                groups.clear();
                if (lessonGroupData != null && lessonGroupData.getGroups() != null) {
                    ArrayList<LessonGroup> newGroups = lessonGroupData.getGroups();
                    // The copy lets the -1 group be removed without changing the list held by the
                    // data object.
                    ArrayList<LessonGroup> displayGroups = new ArrayList<>(newGroups);
                    //去掉moocGroupId为-1的分组
                    LessonGroup defaultGroup = null;
                    // Only the first group with moocGroupId -1 is taken as the default group.
                    for (LessonGroup lessonGroup : newGroups) {
                        if (lessonGroup.getMoocGroupId() == -1) {
                            defaultGroup = lessonGroup;
                            break;
                        }
                    }
                    if (defaultGroup != null) {
                        displayGroups.remove(defaultGroup);
                    }
                    // Only users of the status list outside every group are counted (a member of
                    // the -1 group is ungrouped); spectators are skipped and any other role counts
                    // as a student. Null list adds no synthetic rows.
                    List<UserStatusData> allUser = ConferenceUserManager.getInstance().getUserStatusList();
                    if (allUser != null) {
                        int unallocStuNum = 0;
                        int unallocManagerNum = 0;
                        for (UserStatusData userStatusData : allUser) {
                            if (userStatusData == null) {
                                continue;
                            }
                            //已进组的不计入
                            boolean grouped = false;
                            if (lessonGroupData.getGroupMembers() != null) {
                                for (LessonGroupMember member : lessonGroupData.getGroupMembers()) {
                                    // The member uid is compared as text against the status uid
                                    // turned into a string. A match inside the default group does
                                    // not count as grouped; with no default group, any match does.
                                    if (member != null && TextUtils.equals(member.getUid(), "" + userStatusData.getUid())
                                            && (defaultGroup == null || member.getGroupId() != defaultGroup.getGroupId())) {
                                        grouped = true;
                                        break;
                                    }
                                }
                            }
                            if (grouped) {
                                continue;
                            }
                            //助教
                            if (ConferenceUserManager.isManagerRole(userStatusData.getRole())) {
                                unallocManagerNum++;
                            }
                            //旁听
                            else if (ConferenceUserManager.isSpectatorRole(userStatusData.getRole())) {

                            }
                            //学生
                            else {
                                unallocStuNum++;
                            }
                        }
                        // For example, two managers and three students outside every real group
                        // add a 助教未进组 row with count 2 and a 学生未进组 row with count 3; a zero count
                        // adds no row.
                        if (unallocManagerNum > 0) {
                            LessonGroup group = new LessonGroup(-100L, "助教未进组", unallocManagerNum);
                            group.setMoocGroupId(-100L);
                            displayGroups.add(group);
                        }
                        if (unallocStuNum > 0) {
                            LessonGroup group = new LessonGroup(-101L, "学生未进组", unallocStuNum);
                            group.setMoocGroupId(-101L);
                            displayGroups.add(group);
                        }
                    }
                    groups.addAll(displayGroups);
                }
                // The refresh runs even when the data was null, so stale rows are removed from the
                // screen.
                notifyDataSetChanged();
                if (listener != null) {
                    // GONE when no rows remain, VISIBLE otherwise, so the host can show or hide
                    // the list.
                    listener.onGroupCountChanged(groups.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public LessonGroup getGroup(int position){
        return groups == null ? null : groups.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        LessonGroup group = groups.get(position);
        holder.bind(group);
    }

    @Override
    public OnlineCourseGroupAdapter.GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_lesson_group_item,null);
        return new GroupViewHolder(view);
    }

    public void setOnGroupAdapterListener(OnGroupAdapterListener listener) {
        this.listener = listener;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView groupNameView; //分组名称
        public TextView numView; //分组人数
        /**
         * The group this holder last bound; the click handler uses the group captured at bind
         * time.
         */
        public LessonGroup group;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupNameView = (TextView) itemView.findViewById(R.id.tv_GroupName);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
        }

        public void bind(LessonGroup group){
            this.group = group;
            groupNameView.setText(group.getGroupName());
            numView.setText(group.getStuNum()+"");
            //有效组才添加点击事件
            if (group.getGroupId() != 0 && group.getMoocGroupId() > -1) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numView.getLayoutParams();
                // With no right margin, the arrow drawable sits at the row's edge; rows without
                // the arrow get a 20dp margin instead.
                lp.rightMargin = (int) DimensionUtils.dpToPx(OnlineCourseGroupAdapter.this.context, 0.0F);
                numView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_rigth_arrow, 0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (listener != null) {
                            listener.onGroupClick(group);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                // Recycled holders can come from a clickable row, so the old listener, the margin
                // and the arrow are all reset here.
                itemView.setOnClickListener(null);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numView.getLayoutParams();
                lp.rightMargin = (int) DimensionUtils.dpToPx(OnlineCourseGroupAdapter.this.context, 20.0F);
                numView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

    /**
     * onGroupCountChanged receives a View visibility constant, either GONE or VISIBLE, after every
     * data change.
     */
    public interface OnGroupAdapterListener {
        void onGroupClick(LessonGroup group);
        void onGroupCountChanged(int visibility);
    }

}
