/*
 * Shows a list of chosen members, each a person, a department or a group, in rows inflated from
 * item_choose_member. getView recycles rows through a ChooseMemberViewHolder stored in the view
 * tag. It then picks one of three bind methods by comparing the member type with MEMBER_TYPE
 * ordinals, and wires the delete text to the OnMemberActionListener. Each bind method sets the
 * visibility of every avatar, icon and tag view it relies on, because a recycled row may still
 * show what another member type left behind.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.util.ImageLoader2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ChooseMemberAdapter extends ArrayAdapter<ChooseMember> {

    public Context context;
    public LayoutInflater inflater;

    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Set through setOnMemberActionListener; the delete click handler calls it directly, so it
     * must be set before any delete text is tapped.
     */
    public OnMemberActionListener listener;

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    public static class ChooseMemberViewHolder {
        public RelativeLayout rootLayout;
        public CircleImageView avatarView;
        public GroupAvatar groupAvatarView;
        public ImageView emailIcon;
        public ImageView phoneIcon;
        public TextView nameText;
        public TextView tagText;
        public TextView deleteText;
    }

    public ChooseMemberAdapter(Context context, List<ChooseMember> objects) {
        super(context, R.layout.item_choose_member, objects);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setOnMemberActionListener(OnMemberActionListener l) {
        listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseMemberViewHolder holder = null;
        // A new row is inflated against the parent for layout params but not attached, and its
        // holder goes into the tag; a recycled row hands back that stored holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_member, parent, false);
            holder = new ChooseMemberViewHolder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rlAvatar);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.groupAvatarView = (GroupAvatar) convertView.findViewById(R.id.ivGroupAvatar);
            holder.emailIcon = (ImageView) convertView.findViewById(R.id.ivEmail);
            holder.phoneIcon = (ImageView) convertView.findViewById(R.id.ivPhone);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvTag);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(holder);
        } else {
            holder = (ChooseMemberViewHolder) convertView.getTag();
        }

        final ChooseMember member = getItem(position);
        // Types are plain ints matched against enum ordinals, so reordering MEMBER_TYPE constants
        // changes which bind method a stored type selects; a value matching none of the three
        // leaves the row as it was last bound.
        if (member.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
            bindPersonal(holder, member);
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal()) {
            bindDepartment(holder, member);
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
            bindGroup(holder, member);
        }

        // The listener is set again on every bind so it captures this position's member; a
        // recycled row would otherwise report the member it showed before.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                listener.onMemberDelete(member);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return convertView;
    }

    /**
     * For a person the avatar area stays visible and the tag is hidden; types 2 and 3 hide the
     * avatar and show the phone or email icon with that value as the name, while any other type
     * loads the picture with a default head drawable and shows the name.
     */
    public final void bindPersonal(ChooseMemberViewHolder holder, ChooseMember member) {
        ContactPersonInfo personal = member.getPersonal();
        holder.rootLayout.setVisibility(View.VISIBLE);
        holder.groupAvatarView.setVisibility(View.GONE);
        holder.tagText.setVisibility(View.GONE);
        if (personal.getType() == 2) { // 手机号
            holder.avatarView.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(personal.getPhone());
        } else if (personal.getType() == 3) { // 邮箱地址
            holder.avatarView.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(personal.getEmail());
        } else { // 个人联系人
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            ImageLoader2.loadImage(context, personal.getPic(), holder.avatarView,  com.gartetor.R.drawable.icon_user_head_portrait);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.nameText.setText(personal.getName());
        }
    }

    /**
     * A department hides the whole rlAvatar area as well as each avatar and icon inside it, and
     * marks the name with the department tag text.
     */
    public final void bindDepartment(ChooseMemberViewHolder holder, ChooseMember member) {
        holder.rootLayout.setVisibility(View.GONE);
        holder.groupAvatarView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);
        holder.nameText.setText(member.getDepartment().getName());
        holder.tagText.setText("（部门）");
        holder.tagText.setVisibility(View.VISIBLE);
    }

    /**
     * A group shows the GroupAvatar built from the logo's thumbnail when getLogo_img() is
     * non-null, and from the group's photo list otherwise.
     */
    public final void bindGroup(ChooseMemberViewHolder holder, ChooseMember member) {
        Group group = member.getGroup();
        holder.rootLayout.setVisibility(View.VISIBLE);
        holder.avatarView.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);
        if (group.getLogo_img() != null) {
            holder.groupAvatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            holder.groupAvatarView.setImage(group.getPhotoList());
        }
        holder.groupAvatarView.setVisibility(View.VISIBLE);
        holder.nameText.setText(group.getName());
        holder.tagText.setText("（小组）");
        holder.tagText.setVisibility(View.VISIBLE);
    }

    /**
     * Called with the row's member when its delete text is tapped.
     */
    public interface OnMemberActionListener {
        void onMemberDelete(ChooseMember member);
    }
}
