/*
 * Feeds a RecyclerView with conference members taken from ConferenceUserManager's user status
 * list, kept in the members list and sorted by compareUsers. Search mode empties the list and
 * refills it through filterMembers each time setKeyword runs; leaving search mode reloads and
 * resorts the full list. In choice mode each row shows a checkbox whose state comes from
 * selectedUsers and whose taps go to memberCheckListener. Each bound row shows cached name and
 * avatar at once, then observes a LiveData of contact info, using the adapter's context as
 * LifecycleOwner, and applies its first matching value.
 */
package com.elnoren.mobile.conferencesw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OnlineCourseMember4ChooseAdapter extends RecyclerView.Adapter<OnlineCourseMember4ChooseAdapter.MemberViewHolder> {

    /**
     * The rows actually shown; the constructor, setSearchMode and filterMembers all call
     * sortMembers after filling it, so positions follow the comparator order.
     */
    public List<UserStatusData> members = Collections.synchronizedList(new ArrayList<UserStatusData>());
    public Context context;
    public String keyword;
    public Boolean searchMode = false;
    public OnSearchListener searchListener;
    public String tag = OnlineCourseMember4ChooseAdapter.class.getSimpleName();
    /**
     * Created on the first sortMembers call only if still null, so a comparator assigned to this
     * public field beforehand is used instead of compareUsers.
     */
    public Comparator<UserStatusData> sortComparator;

    public boolean choiceMode;
    public OnMemberCheckListener memberCheckListener;
    /**
     * Held by reference, not copied; onBindViewHolder checks membership on every bind, so changes
     * its owner makes to this list show up once rows are rebound.
     */
    public List<UserStatusData> selectedUsers;

    /**
     * Told, after each filterMembers run, whether a non-empty filter matched nobody.
     */
    public interface OnSearchListener {
        void onSearchEmpty(boolean empty);
    }

    public OnlineCourseMember4ChooseAdapter(Context context) {
        this.context = context;

        // The constructor loads and sorts without notifying, since no observer can be attached to
        // the adapter yet.
        members.addAll(ConferenceUserManager.getInstance().getUserStatusList());
        sortMembers();
    }

    public void setChoiceMode(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    /**
     * Orders members for display: the local user first, then users without status 1 (the branch
     * commented as students) before those with it, each group split by role value ascending.
     * Example: if neither is local and only u1 has status 1, u1Student is false and u2Student
     * true, so it returns 1 and u2 sorts first.
     */
    public static int compareUsers(UserStatusData u1, UserStatusData u2) {
        //先排自己
        if (u1.getUid() == ConferenceUserManager.getInstance().localUid) {
            return -1;
        }
        if (u2.getUid() == ConferenceUserManager.getInstance().localUid) {
            return 1;
        }
        boolean u1Student = !u1.containStatus(1);
        boolean u2Student = !u2.containStatus(1);
        if (u1Student != u2Student) {
            return u1Student ? -1 : 1;
        }
        if (u1Student) {//是学生
            if (u2.getRole() != u1.getRole()) {
                return Integer.compare(u1.getRole().value, u2.getRole().value);
            }

            boolean u1Speaking = u1.containStatus(4);
            boolean u2Speaking = u2.containStatus(4);
            if (u1Speaking != u2Speaking) {
                return u1Speaking ? -1 : 1;
            }

            // Holders of status 2 go after non-holders here, the opposite of the status 4 check
            // just above.
            boolean u1HandsUp = u1.containStatus(2);
            boolean u2HandsUp = u2.containStatus(2);
            if (u1HandsUp != u2HandsUp) {
                return u1HandsUp ? 1 : -1;
            }

            // Both have or both lack status 2 at this point; ties fall through to the earlier
            // status-2 change time, then the earlier status-1 change time, then the earlier join
            // time.
            long u1HandsUpTime = u1.getStatusChangeTime(2, false);
            long u2HandsUpTime = u2.getStatusChangeTime(2, false);
            if (u1HandsUpTime != u2HandsUpTime) {
                return Long.compare(u1HandsUpTime, u2HandsUpTime);
            }
            long u1ClickPraiseTime = u1.getStatusChangeTime(1, false);
            long u2ClickPraiseTime = u2.getStatusChangeTime(1, false);
            if (u1ClickPraiseTime != u2ClickPraiseTime) {
                return Long.compare(u1ClickPraiseTime, u2ClickPraiseTime);
            }

            return Long.compare(u1.getJoinTime(), u2.getJoinTime());
        } else {//是助教或者创建者
            if (u2.getRole() != u1.getRole()) {
                return Integer.compare(u1.getRole().value, u2.getRole().value);
            }
            //是同一角色
            boolean u1Speaking = u1.containStatus(4);
            boolean u2Speaking = u2.containStatus(4);
            if (u1Speaking != u2Speaking) {
                return u1Speaking ? -1 : 1;
            }

            boolean u1HandsUp = u1.containStatus(2);
            boolean u2HandsUp = u2.containStatus(2);
            if (u1HandsUp != u2HandsUp) {
                return u1HandsUp ? 1 : -1;
            }
            // Unlike the other branch, the status-2 change time is compared only when neither
            // holds status 2; when both hold it, join time alone decides.
            if (!u1HandsUp) {
                return Long.compare(u1.getStatusChangeTime(2, false)
                        , u2.getStatusChangeTime(2, false));
            }
            return Long.compare(u1.getJoinTime(), u2.getJoinTime());
        }
    }

    public void setSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSearchMode(Boolean searchMode) {
        LogFacade.createWriter().i(tag, "-----setSearchMode----");
        this.searchMode = searchMode;
        if (searchMode) {//点击搜索按钮初始化内容为空
            // Search starts from an empty list; rows appear only after setKeyword runs
            // filterMembers.
            members.clear();
            notifyDataSetChanged();
        } else {//点击取消按钮重回为全部成员的状态
            // Leaving search reloads the full list from ConferenceUserManager and resorts it,
            // dropping any filtered result.
            members.clear();
            members.addAll(ConferenceUserManager.getInstance().getUserStatusList());
            sortMembers();
            notifyDataSetChanged();
        }
    }

    public void setSelectedUsers(List<UserStatusData> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    /**
     * 成员列表发生变化。重新排序
     */
    public final boolean sortMembers() {
        // Sorting is tried up to five times; an exception from one pass is printed and the next
        // pass starts. Returns false only when all five passes throw.
        if (sortComparator == null) {
            sortComparator = (u1, u2) -> compareUsers(u1, u2);
        }
        boolean isSorted = false;
        for (int i = 0; i < 5; i++) {
            try {
                Collections.sort(members, sortComparator);
                isSorted = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSorted;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    //替换搜索对象
    public void filterMembers(String filter, List<UserStatusData> userStatus) {
        // A null source list leaves the current rows untouched and the listener is not called.
        if (userStatus == null) {
            return;
        }
        List<UserStatusData> searchMembers = new ArrayList<>();
        //复制一份全部成员
        List<UserStatusData> all = new ArrayList<UserStatusData>(userStatus);
        if (!all.isEmpty()) {
            for (UserStatusData data : all) {
                // Members without a LessonMember have no username to match and are never listed in
                // search results.
                if (data.getLessonMember() == null) {
                    continue;
                }
                // Matching is a case-sensitive substring test: filter "an" keeps "Dan" but not
                // "Anna". An empty or null filter matches nobody, so the list becomes empty.
                String username = data.getLessonMember().getUsername();
                // 判断成员的用户名是否满足过滤条件
                if (!TextUtils.isEmpty(filter) && username.contains(filter)) {
                    searchMembers.add(data);
                }
            }
        }
        //没有搜索到成员
        if (!TextUtils.isEmpty(filter) && searchMembers.isEmpty()) {
            // The listener hears true only for a non-empty filter with no match; an empty filter
            // clears the rows yet reports false.
            if (searchListener != null) {
                searchListener.onSearchEmpty(true);
            }
        } else {
            if (searchListener != null) {
                searchListener.onSearchEmpty(false);
            }
        }
        // The filtered rows replace the shown list and are resorted, so search results keep the
        // same order rules as the full list.
        members.clear();
        // 将过滤后的成员追加到列表中
        members.addAll(searchMembers);
        sortMembers();
        notifyDataSetChanged();
    }


    public UserStatusData getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException rather than returning null.
        return (members == null ? null : members.get(position));
    }

    public List<UserStatusData> getMembers() {
        // Returns the live list, not a copy; changes made through it need notifyDataSetChanged to
        // reach the view.
        return members;
    }


    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        UserStatusData userStatusData = members.get(position);
        holder.bind(userStatusData);
        // Visibility and check state are set in both branches because holders are recycled and
        // would otherwise keep the previous row's state.
        if (choiceMode) {
            holder.checkContainer.setVisibility(View.VISIBLE);
        } else {
            holder.checkContainer.setVisibility(View.GONE);
        }
        // contains relies on UserStatusData equality, so selectedUsers must hold entries equal to
        // those in members for a row to show as checked.
        if (null != selectedUsers && selectedUsers.contains(userStatusData)) {
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item's root declares match_parent height, which would make each row as tall as the
        // list, so the row gets full width and the height of its content.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_choose_lesson_member_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MemberViewHolder(view);
    }

    public void setKeyword(String keyword) {
        // The keyword is always stored, but rows are filtered only in search mode; outside it the
        // full list stays as it is.
        this.keyword = keyword;
        //点击搜索触发输入内容
        if (searchMode) {
            filterMembers(keyword, ConferenceUserManager.getInstance().getUserStatusList());
        }
    }

    /**
     * Holds the views of one row; userStatus is replaced on each bind and the click listeners read
     * it at click time, so they act on whichever member is currently bound.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;//名字
        public TextView roleView;//标签
        public View avatarLayout;//头像布局
        public RoundedImageView avatarView; //头像
        public RelativeLayout checkContainer;//多选框
        public CheckBox checkBox;
        public UserStatusData userStatus;//封装数据
        public LiveData<ContactPersonInfo> personInfoLiveData;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            roleView = itemView.findViewById(R.id.tv_role);
            avatarLayout = itemView.findViewById(R.id.rl_avatar);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            checkContainer = itemView.findViewById(R.id.rlCheckContainer);
            checkBox = itemView.findViewById(R.id.cb_selected);

            // Only reports the tap; the checkbox itself changes on the next bind, from
            // selectedUsers.
            checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != memberCheckListener) {
                        memberCheckListener.onMemberChecked(userStatus);
                    }
                }
            });

            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Avatar and name both open the profile page for the bound member's uid.
                    String uid = userStatus.mUid + "";
                    if (!TextUtils.isEmpty(uid)) {
                        Intent intent = ProfileIntents.createIntent(v.getContext(), uid);
                        v.getContext().startActivity(intent);
                    }
                }
            });

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uid = userStatus.mUid + "";
                    if (!TextUtils.isEmpty(uid)) {
                        Intent intent = ProfileIntents.createIntent(v.getContext(), uid);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }


        //显示图标
        public final void updateIcon() {
            LogFacade.createWriter().i(tag, "-----appendIcon()----");
            // Spectator roles get the audit icon to the right of the name; other roles clear it,
            // since a recycled row may still carry it.
            if (userStatus.getRole() == MeetRole.SPECTATOR ||
                    userStatus.getRole() == MeetRole.ASS_SPECTATOR) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_audit, 0);
                nameView.setCompoundDrawablePadding(10);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                nameView.setCompoundDrawablePadding(0);
            }

        }

        //加载个人数据
        public final void loadPersonInfo2() {
            LogFacade.createWriter().d(tag, "-----loadPersonInfo()----");
            String uid = userStatus.mUid + "";
            // Cached LessonMember data is shown at once; without it the uid text and default
            // avatar fill the row until contact info arrives.
            if (userStatus.getLessonMember() != null) {
                nameView.setText(userStatus.getLessonMember().getUsername());
                ImageLoader2.loadImage(context, userStatus.getLessonMember().getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
            } else {
                nameView.setText(uid);
                avatarView.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            }

            updateIcon();

            // Observers from this holder's earlier bind are dropped so a recycled row doesn't
            // receive another member's info. The context is cast to LifecycleOwner, so an adapter
            // built with any other context throws ClassCastException here.
            if (personInfoLiveData != null) {
                personInfoLiveData.removeObservers((LifecycleOwner) context);
            }
            personInfoLiveData = UserLoadManager.getInstance(context).loadPersonLiveData(uid);
            // The observer removes itself after its first null or matching value, so each bind
            // applies contact info at most once.
            personInfoLiveData.observe((LifecycleOwner) context, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                    LogFacade.createWriter().d(tag, "-----loadPersonInfo()----onChanged-----");
                    if (contactPersonInfo != null) {
                        // Info for a puid other than the currently bound member's is ignored, and
                        // in that case the observer stays attached.
                        if (!TextUtils.equals(contactPersonInfo.getPuid(), userStatus.getPuid())) {
                            return;
                        }
                        ImageLoader2.loadImage(context, contactPersonInfo.getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
                        // The fetched name is written back into the member's LessonMember, or a
                        // new one is built from the contact; the stored value is getName while the
                        // row shows getShowName, so the two can differ.
                        if (userStatus.getLessonMember() != null) {
                            userStatus.getLessonMember().setUsername(contactPersonInfo.getName());
                        } else {
                            LessonMember lessonMember = ConferenceUserManager.getInstance().toLessonMember(contactPersonInfo);
                            userStatus.setLessonMember(lessonMember);
                        }
                        nameView.setText(contactPersonInfo.getShowName());
                    }
                    //清理数据
                    personInfoLiveData.removeObserver(this);
                }
            });
        }

        //设置身份
        public final void updateRole(UserStatusData userStatusData) {
            LogFacade.createWriter().d(tag, "-----setRole----");
            // The label joins the course_online_course_me text (plus a comma for a manager role),
            // then a teacher or assistant text, then the calling text for status 8 after a space.
            // Example: a non-local ASSISTANT with status 8 shows course_online_assistant, a space,
            // then course_online_calling.
            boolean isMe = userStatusData.getUid() == ConferenceUserManager.getInstance().localUid;
            MeetRole role = userStatusData.getRole();
            // Starts hidden; each part that is appended makes it visible again, and an empty
            // result keeps it hidden.
            roleView.setVisibility(View.GONE);
            StringBuilder roleName = new StringBuilder();
            if (isMe) {
                roleView.setVisibility(View.VISIBLE);
                roleName.append(context.getResources().getString(R.string.course_online_course_me));
                if (ConferenceUserManager.isManagerRole(role)) {
                    roleName.append(",");
                }
            }
            //如果身份为老师或创建者
            if (ConferenceUserManager.isCreatorOrTeacherRole(role)) {
                roleName.append(context.getResources().getString(R.string.course_online_teacher));
                roleView.setVisibility(View.VISIBLE);
            } else if (role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR) {
                roleName.append(context.getResources().getString(R.string.course_online_assistant));
                roleView.setVisibility(View.VISIBLE);
            }

            //正在通话 状态
            if (userStatusData.containStatus(8)) {
                if (!TextUtils.isEmpty(roleName)) {
                    roleName.append(" ");
                }
                roleName.append(context.getResources().getString(R.string.course_online_calling));
                roleView.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(roleName)) {
                //既不是老师身份/助教身份/正在通话状态/我自己   则不显示description标签
                roleView.setVisibility(View.GONE);
            }
            roleView.setText(roleName.toString());

        }

        @Override
        public void onClick(View v) {

        }

        public void bind(UserStatusData userStatusData) {
            LogFacade.createWriter().i(tag, "-----setUserStatusData----");
            // userStatus must be set before loadPersonInfo2, which reads it for both the cached
            // data and the uid to observe.
            this.userStatus = userStatusData;
            loadPersonInfo2();
            updateRole(userStatusData);

        }
    }


    /**
     * Called with the row's member when its check area is tapped; the adapter itself changes no
     * selection.
     */
    public interface OnMemberCheckListener {
        void onMemberChecked(UserStatusData userStatusData);
    }

    public void setMemberCheckListener(OnMemberCheckListener memberCheckListener) {
        this.memberCheckListener = memberCheckListener;
    }

}
