/*
 * Adds per-member action buttons to the rows of the base member list. getView first lets
 * GroupMemberAdapter bind the row. It then adds, in order, the study-score view when a
 * flowerLoader is set, the follow state, and up to two buttons chosen by groupAuth. Each button
 * click reaches the listener field, which is read at click time, so it may be set after the rows
 * are bound. setListener also sends the base adapter's friend button to the same listener.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

import app.mooc.score.FlowerManager2;

/**
 * The member list of a chat group, chat room or course chat: the rows of GroupMemberAdapter, with
 * the actions the viewer may take on a member (GroupAuth): remove, mute or unmute, appoint or
 * dismiss a teacher; and, for others, add as a friend or chat. Taps go to the GroupMemberListener.
 */
public class GroupMemberAdapter2 extends GroupMemberAdapter {

    /**
     * Callbacks for the row buttons; the adapter only reports which member was tapped and changes
     * nothing itself.
     */
    public interface GroupMemberListener {
        void onRemoveMember(ContactPersonInfo member);

        void onAddFriend(ContactPersonInfo member);

        void onOpenChat(ContactPersonInfo member);

        void onDismissTeacher(ContactPersonInfo member);

        void onMute(ContactPersonInfo member);

        void onUnmute(ContactPersonInfo member);

        void onAppointTeacher(ContactPersonInfo member);
    }

    /**
     * The viewer's rights in this chat; when null, no row gets a remove, teacher or mute button.
     */
    public GroupAuth groupAuth;
    public List<UserFlower> userFlowers;
    /**
     * Set only by the course-chat constructor; when it is non-null, each ordinary row shows its
     * statisDataView, bound by the member's uid.
     */
    public FlowerManager2 flowerLoader;
    public ChatCourseInfo courseInfo;
    public GroupMemberListener listener;

    public GroupMemberAdapter2(Context context, List<ContactPersonInfo> members, GroupAuth groupAuth, List<UserFlower> flowers) {
        this(context, members, groupAuth, flowers, false);
    }

    public GroupMemberAdapter2(Context context, List<ContactPersonInfo> members, GroupAuth groupAuth, List<UserFlower> flowers,
                               boolean classChat) {
        // Both other constructors end here, so choice mode is switched off on every construction
        // path.
        super(context, members, classChat);
        this.groupAuth = groupAuth;
        this.userFlowers = flowers;
        setChoiceMode(false);
    }

    /** A course chat's members, whose study scores the loader shows. */
    public GroupMemberAdapter2(Context context, List<ContactPersonInfo> members, GroupAuth groupAuth, FlowerManager2 flowerLoader,
                               ChatCourseInfo courseInfo) {
        // Goes through the list constructor with no flowers and classChat true, then sets the
        // loader and course that getView reads.
        this(context, members, groupAuth, (List<UserFlower>) null, true);
        this.flowerLoader = flowerLoader;
        this.courseInfo = courseInfo;
    }

    public void setUserFlowers(List<UserFlower> flowers) {
        this.userFlowers = flowers;
    }

    /** Also hears the friend button: add for a stranger, chat with one already added. */
    public void setListener(final GroupMemberListener listener) {
        this.listener = listener;
        // The lambda calls the listener passed in here, not the field, so a later change to the
        // field does not reroute the friend button; isAdd true means add, false means open the
        // chat.
        setAddFriendListener((person, isAdd) -> {
            if (isAdd) {
                listener.onAddFriend(person);
            } else {
                listener.onOpenChat(person);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final ContactPersonInfo member = getItem(position);
        // Null items, and members whose member type is 1 to 4, keep the row exactly as the base
        // adapter bound it: no score, follow state or buttons.
        if (member == null || member.getMemberType() >= 1 && member.getMemberType() <= 4) {
            return view;
        }
        MemberViewHolder holder = (MemberViewHolder) view.getTag();
        if (flowerLoader != null) {
            holder.statisDataView.setVisibility(View.VISIBLE);
            // A manager value of 1 is passed as the score view's flag; the same value marks a
            // teacher further down.
            flowerLoader.bindFlowerView(holder.statisDataView, member.getUid(), member.getManager() == 1);
        }
        // The viewer's own row stops after the score view, so there is no follow state and no
        // action buttons on oneself.
        boolean self = TextUtils.equals(member.getUid(), AccountManager.getInstance().getAccount().getUid());
        if (self) {
            return view;
        }
        // The follow state shows only when the base adapter holds an attentionManager.
        if (attentionManager != null) {
            bindFollowStatus(holder, member, attentionManager.getFollowStateByUid(member.getUid()));
        }
        if (groupAuth == null) {
            return view;
        }
        // A manager value of 5 marks the member who never gets a remove, teacher or mute button.
        boolean owner = member.getManager() == 5;
        if (groupAuth.getDelMem() == 1 && !owner) {
            holder.rightButton.setText(com.elnoren.mobile.R.string.chat_room_text_remove);
            holder.rightButton.setVisibility(View.VISIBLE);
            holder.rightButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRemoveMember(member);
                }
            });
        }
        // rightButton2 holds one action only, and the teacher button wins. For example,
        // getAddManager 1 with getShowSignbanSet 1 shows appoint or dismiss, never mute.
        if (groupAuth.getAddManager() == 1 && !owner) {
            // teacher and muted are captured when the row binds, so a click reports the state its
            // button showed, not a later one.
            final boolean teacher = member.getManager() == 1;
            holder.rightButton2.setText(teacher ? com.elnoren.mobile.R.string.dismiss_teacher : com.elnoren.mobile.R.string.appoint_teacher);
            holder.rightButton2.setVisibility(View.VISIBLE);
            holder.rightButton2.setOnClickListener(v -> {
                if (listener == null) {
                    return;
                }
                if (teacher) {
                    listener.onDismissTeacher(member);
                } else {
                    listener.onAppointTeacher(member);
                }
            });
        } else if (groupAuth.getShowSignbanSet() == 1 && !owner) {
            final boolean muted = member.getMute() == 1;
            holder.rightButton2.setText(muted ? com.elnoren.mobile.R.string.unmute : com.elnoren.mobile.R.string.mute);
            holder.rightButton2.setVisibility(View.VISIBLE);
            holder.rightButton2.setOnClickListener(v -> {
                if (listener == null) {
                    return;
                }
                if (muted) {
                    listener.onUnmute(member);
                } else {
                    listener.onMute(member);
                }
            });
        }
        return view;
    }
}
