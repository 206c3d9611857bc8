/*
 * Binds a list of group members to recycled rows, where each item is either a category header
 * (member type 1 or 2) or a member row showing a name, role tag, join time and swipe-out operation
 * buttons. getView reuses or builds a MemberViewHolder, wipes it with resetViewHolder, then fills
 * it according to the member type. Member rows go through bindOperationButtons, which uses the
 * logged-in account, the slidable flag, the GroupAuth permissions and the Group limits to decide
 * which buttons appear and whether the row may slide. Button clicks are forwarded to the
 * MemberOptionListener given through setOptionListener. The constructor and both setters replace a
 * null GroupAuth or Group with an empty instance.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GroupMemberAdapter2 extends ArrayAdapter<GroupMember> {

    /**
     * Shared by the superclass constructor and by inflation in getView, so both use the same row
     * layout.
     */
    public static int itemLayoutId = R.layout.item_group_member;
    public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();

    /**
     * Permissions of the current user, each flag compared with 1 in bindOperationButtons; a null
     * passed to the constructor or setGroupAuth is replaced by an empty GroupAuth.
     */
    public GroupAuth groupAuth;
    public Context context;
    public LayoutInflater inflater;
    /**
     * When false, bindOperationButtons shows no operation buttons and locks every member row
     * against sliding.
     */
    public boolean slidable = true;

    public MemberOptionListener optionListener;
    /**
     * Source of contact remarks and friend relations; getView falls back to the member name when
     * it is null, but bindFriendButton calls it without a check.
     */
    public PersonGroupDataManager contactsManager;
    public AttentionManager followStatusManager;
    /**
     * Optional group limits; while this is null, the limit checks at the end of
     * bindOperationButtons are skipped.
     */
    public Group group;

    public GroupMemberAdapter2(Context context, List<GroupMember> members, GroupAuth groupAuth) {
        super(context, itemLayoutId, members);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupAuth = groupAuth;
        if (this.groupAuth == null) {
            this.groupAuth = new GroupAuth();
        }
        contactsManager = PersonGroupDataManager.getInstance(context);
    }

    /**
     * Drops the year when the join time falls in the current calendar year, comparing the
     * four-digit years as text in the default time zone. For example, a time at 14:30 on the fifth
     * of March this year gives "03-05 14:30", while a time from any other year is formatted in
     * full as yyyy-MM-dd HH:mm. time is epoch milliseconds, as Date takes it.
     */
    public final String formatJoinTime(long time) {
        if (new SimpleDateFormat("yyyy").format(new Date()).toString().
                equals(new SimpleDateFormat("yyyy").format(new Date(time)).toString())) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

    /**
     * Rows are recycled, so every view that a bind may show or wire is hidden and its click
     * listener cleared; without this a row would keep the previous item's tag, buttons and
     * handlers. The name, category and join-time texts are not cleared because getView overwrites
     * whichever of them it shows.
     */
    public final void resetViewHolder(MemberViewHolder holder) {
        holder.categoryLayout.setVisibility(View.GONE);
        holder.memberLayout.setVisibility(View.GONE);

        holder.avatarView.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);

        holder.memberTagText.setText("");
        holder.memberTagText.setVisibility(View.GONE);

        holder.addFriendText.setVisibility(View.GONE);
        holder.addFriendText.setOnClickListener(null);

        holder.modifyNameButton.setOnClickListener(null);
        holder.modifyNameButton.setVisibility(View.GONE);

        holder.appointButton.setOnClickListener(null);
        holder.appointButton.setVisibility(View.GONE);

        holder.deleteButton.setOnClickListener(null);
        holder.deleteButton.setVisibility(View.GONE);

        // Also reapplies the negative margin, so a recycled row starts with its panel pushed out
        // again.
        hideOperationPanel(holder);
        holder.statisDataView.setVisibility(View.GONE);
        holder.topicCountText.setVisibility(View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        // The holder is built once per newly inflated row and stored as the view's tag; recycled
        // rows get it back from the tag.
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied
            // at this point.
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new MemberViewHolder();
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rlCategory);
            holder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            holder.topicCountText = (TextView) convertView.findViewById(R.id.tvTopicCount);
            holder.memberLayout = (RelativeLayout) convertView.findViewById(R.id.rlMember);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.memberNameText = (TextView) convertView.findViewById(R.id.tvMemberName);
            holder.memberTagText = (TextView) convertView.findViewById(R.id.tvMemberTag);
            holder.unitText = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.addFriendText = (TextView) convertView.findViewById(R.id.tvAddFriend);

            holder.operationPanel = (LinearLayout) convertView.findViewById(R.id.rlOperationPanel);
            holder.modifyNameButton = (TextView) convertView.findViewById(R.id.btnRight_1);
            holder.appointButton = (TextView) convertView.findViewById(R.id.btnRight);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.btnRight2);
            holder.statisDataView = (StatisUserDataView) convertView.findViewById(R.id.statisDataView);
            holder.joinTimeText = (TextView) convertView.findViewById(R.id.tvJoinTime);
            holder.attentionText = (TextView) convertView.findViewById(R.id.tvAttentionMe);

            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        final GroupMember member = getItem(position);
        // The reset must run before any binding so that only what this item sets ends up visible.
        resetViewHolder(holder);
        ImageLoader2.loadImage(context, member.getPic(), holder.avatarView,
                com.gartetor.R.drawable.icon_user_head_portrait);
        // Type 1 is a plain header showing the name; headers are locked against sliding and return
        // before any member binding.
        if (member.getMemberType() == 1) {
            holder.categoryText.setText(member.getName());
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSlideable6(convertView, false);
            return convertView;
        } else if (member.getMemberType() == 2) {
            String category = member.getName();
            if (StringUtils3.isEmpty(category)) {
                if (!StringUtils3.isEmpty(member.getTopicCount())) {
                    category = member.getTopicCount();
                }
            } else {
                if (!StringUtils3.isEmpty(member.getTopicCount())) {
                    category += "," + member.getTopicCount();
                }
            }
            holder.categoryText.setText(category);
            holder.topicCountText.setVisibility(View.GONE);
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSlideable6(convertView, false);
            return convertView;
        } else {
            // A non-empty contact remark takes precedence over the member's own name.
            if (contactsManager != null) {
                String remark = contactsManager.getRemarkByUidOrDefault(member.getUid(), null);
                if (!StringUtils3.isEmpty(remark)) {
                    holder.memberNameText.setText(remark);
                } else {
                    holder.memberNameText.setText(member.getName());
                }
            } else {
                holder.memberNameText.setText(member.getName());
            }


            if (StringUtils3.isEmpty(member.getSchoolname())) {
                holder.unitText.setVisibility(View.GONE);
            } else {
                holder.unitText.setVisibility(View.GONE);
            }

            holder.joinTimeText.setText(formatJoinTime(member.getJoinTime()));


            // Manager code 5 gets the owner tag and code 1 the admin tag; any other code leaves
            // the tag hidden from the reset.
            if (member.getManager() == 5) {
                // 群主
                holder.memberTagText.setText(context.getString(R.string.topiclist_code_Owner));
                holder.memberTagText
                        .setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                holder.memberTagText.setVisibility(View.VISIBLE);
            } else if (member.getManager() == 1) {
                // 管理员
                holder.memberTagText.setText(context.getString(R.string.topiclist_code_Admin));
                holder.memberTagText
                        .setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                holder.memberTagText.setVisibility(View.VISIBLE);
            }

            // Buttons and the statistics view are settled before the member layout is made
            // visible.
            bindOperationButtons(holder, convertView, member);
            hideStatisUserData(holder, member);
            holder.memberLayout.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Does nothing for the logged-in account apart from hiding the friend button. Relation 0 from
     * the contacts manager offers adding a friend; any other relation shows added text in grey and
     * opens a message instead. attentionText is shown only when followStatus is 1. A current
     * account, contactsManager and, before a click, optionListener are needed, and none of them is
     * checked here.
     */
    public final void bindFriendButton(MemberViewHolder holder, final GroupMember member, int followStatus) {
        if (StringUtils3.isEqual(member.getUid(), AccountManager.getInstance().getAccount().getUid())) {
            holder.addFriendText.setVisibility(View.GONE);
            return;
        }
        holder.attentionText.setVisibility(View.GONE);

        int relation = contactsManager.getRelationByUid(member.getUid());
        if (relation == 0) {
            holder.addFriendText.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            holder.addFriendText.setTextColor(context.getResources().getColor(R.color.user_change_btn));
            holder.addFriendText.setBackgroundResource(R.drawable.blue_btn_border_top5);
            holder.addFriendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionListener.onAddFriend(member);
                }
            });
        } else {
            if (relation == 1) { // 已添加未验证
                holder.addFriendText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            } else {
                holder.addFriendText.setText(context.getString(R.string.persioninfo_added_friend));
            }
            holder.addFriendText.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.addFriendText.setBackgroundResource(R.drawable.gray_btn_border_top5);
            holder.addFriendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionListener.onSendMessage(member);
                }
            });
        }
        holder.addFriendText.setVisibility(View.VISIBLE);

        if (followStatus == 1) {
            holder.attentionText.setVisibility(View.VISIBLE);
        } else {
            holder.attentionText.setVisibility(View.GONE);
        }
    }

    /**
     * member is not read; the statistics view is hidden for every row.
     */
    public final void hideStatisUserData(MemberViewHolder holder, GroupMember member) {
        holder.statisDataView.setVisibility(View.GONE);
    }

    /**
     * Rows for the logged-in account, and every row while slidable is false, stay locked.
     * Otherwise the row is first locked and each button that becomes visible unlocks it, so a row
     * can slide only when it has at least one action. The owner (code 5) never gets appoint or
     * delete, because both checks require code 0 or 1.
     */
    public final void bindOperationButtons(MemberViewHolder holder, View convertView, final GroupMember member) {
        // 不是自己，才有操作菜单。
        if (!StringUtils3.isEqual(member.getUid(), AccountManager.getInstance().getAccount().getUid())) {
            if (this.slidable) {
                setSlideable6(convertView, false);
                // 有设置管理员权限时可任命或撤销管理员
                if (groupAuth.getAddManager() == 1) {
                    // Code 0 can be appointed and code 1 dismissed; the same button is reused with
                    // different text and a different handler.
                    if (member.getManager() == 0) {// 普通成员
                        holder.appointButton.setText(context.getString(R.string.topiclist_code_Appoint));
                        holder.appointButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // optionListener must be set before this click, because this
                                // handler does not check it for null.
                                optionListener.onAppoint(member);
                            }
                        });
                        holder.appointButton.setVisibility(View.VISIBLE);
                        setSlideable6(convertView, true);
                    } else if (member.getManager() == 1) {// 管理员
                        holder.appointButton.setText(context.getString(R.string.topiclist_code_DismissAppoint));
                        holder.appointButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (optionListener != null) {
                                    optionListener.onDismissAppoint(member);
                                }
                            }
                        });
                        holder.appointButton.setVisibility(View.VISIBLE);
                        setSlideable6(convertView, true);
                    }
                }

                // 有删除权限时可删除普通成员，能设置管理员时也可删除管理员
                if (groupAuth.getDelMem() == 1) {
                    // Admins can be deleted only when the user may also set managers. For example,
                    // delMem 1 with addManager 0 shows delete for ordinary members only.
                    if (member.getManager() == 0
                            || (member.getManager() == 1 && groupAuth.getAddManager() == 1)) {
                        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (optionListener != null) {
                                    optionListener.onDelete(member);
                                }
                            }
                        });
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        setSlideable6(convertView, true);
                    }
                }

                // Only admins get the rename button.
                if (groupAuth != null && groupAuth.getModifyName() == 1) {
                    if (member.getManager() == 1) {// 管理员
                        holder.modifyNameButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (optionListener != null) {
                                    optionListener.onModifyName(member);
                                }
                            }
                        });
                        setSlideable6(convertView, true);
                        holder.modifyNameButton.setVisibility(View.VISIBLE);
                    }

                }

                // The group limits run after the permission checks, so they hide appoint and
                // delete even when a permission showed them.
                if (group != null) {
                    if (group.getLimitSetUpCircleManager() == 1) {
                        holder.appointButton.setVisibility(View.GONE);
                    }
                    if (group.getLimitAddMember() == 1) {
                        holder.deleteButton.setVisibility(View.GONE);
                    }
                }
                hideOperationPanel(holder);
            } else {
                setSlideable6(convertView, false);
            }
        } else {
            setSlideable6(convertView, false);
        }

    }

    /**
     * A null argument becomes an empty Group, so the limits are then read from that empty instance
     * instead of being skipped.
     */
    public void setGroup(Group group) {
        this.group = group;
        if (this.group == null) {
            this.group = new Group();
        }
    }

    /**
     * A null argument becomes an empty GroupAuth so the permission getters in bindOperationButtons
     * can be called without null checks.
     */
    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
        if (this.groupAuth == null) {
            this.groupAuth = new GroupAuth();
        }
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    public static class MemberViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout categoryLayout;
        public RelativeLayout memberLayout;
        public TextView categoryText;
        public TextView topicCountText;
        public CircleImageView avatarView;//成员头像
        public TextView joinTimeText;
        public TextView memberNameText;
        public TextView memberTagText;
        public TextView unitText;
        public TextView addFriendText;

        public LinearLayout operationPanel;
        public TextView modifyNameButton;
        public TextView appointButton;
        public TextView deleteButton;
        public StatisUserDataView statisDataView;
        public TextView attentionText;

    }

    /**
     * Each button handler in this adapter forwards its row's member to one of these methods.
     */
    public static interface MemberOptionListener {

        void onAddFriend(GroupMember member);

        void onSendMessage(GroupMember member);

        void onAppoint(GroupMember member);

        void onDismissAppoint(GroupMember member);

        void onModifyName(GroupMember member);

        void onDelete(GroupMember member);

        UserFlower getUserFlower(GroupMember member);

        void onRefresh();
    }

    public void setOptionListener(MemberOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Read during each bind, so rows already on screen change only when they are bound again.
     */
    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    /**
     * Measures the panel at its natural size, since UNSPECIFIED specs of size 0 impose no limit,
     * then sets the container's right margin to minus that width. For example, a panel measuring
     * 240 pixels gives rightMargin -240, which places a strip of that width past the row's right
     * edge. The cast requires the container's layout params to be MarginLayoutParams.
     */
    public final void hideOperationPanel(MemberViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        holder.operationPanel.measure(w, h);
        int measuredWidth = holder.operationPanel.getMeasuredWidth();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -measuredWidth;
        holder.itemContainer.setLayoutParams(params);
    }

    /**
     * Has an effect only when the row root is a ViewSwipeListItem; any other root is left
     * unchanged.
     */
    public void setSlideable6(View convertView, boolean slidable) {
        if (ViewSwipeListItem.class.isInstance(convertView)) {
            ((ViewSwipeListItem) convertView).setSlideable(slidable);
        }
    }

    public void setFollowStatusManager(AttentionManager followStatusManager) {
        this.followStatusManager = followStatusManager;
    }
}
