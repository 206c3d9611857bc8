/*
 * Renders group members in a list where some entries act as section headers: a member type from 1
 * to 4 turns the row into a category title and ends binding there. Each bind first clears the
 * recycled row through resetViewHolder, then sets the name, role tag, avatar and checkbox drawable
 * from the selected and fixed-selected lists. bindFollowStatus can draw a follow state whose
 * buttons report to the AddFriendListener, with a fast-click guard on the remove side only. The
 * setters hold the user type, choice mode, selection lists and attention manager, and getView
 * reads the user type, choice mode and both lists on every bind.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends ArrayAdapter<ContactPersonInfo> {
    
    /**
     * Shared by every instance. The static block sets it before either constructor hands it to
     * ArrayAdapter, and getView inflates it too.
     */
    public static int layoutRes;
    public Context context;
    public LayoutInflater inflater;
    public int fromType = 0;
    /**
     * Compared with CommonConstants.FROM_UNSELECTABLE to hide the checkbox whatever choiceMode
     * says.
     */
    public int userType = 0;
    /**
     * Matched by puid in isMemberSelected with flag 0, and by uid in isSameUser. The setter may
     * replace it with null, which both methods treat as empty.
     */
    public ArrayList<ContactPersonInfo> selectedMembers = new ArrayList<ContactPersonInfo>();
    public AttentionManager attentionManager;
    /**
     * Defaults to true. False hides the checkbox, the attention area and the user flower on each
     * bind.
     */
    public boolean choiceMode = true;
    
    public AddFriendListener addFriendListener;
    /**
     * Matched by puid when isMemberSelected gets a non-zero flag. Members found here get the
     * locked checked drawable.
     */
    public ArrayList<ContactPersonInfo> fixedSelectedMembers = new ArrayList<ContactPersonInfo>();

    /**
     * Only the three-argument constructor sets this; otherwise it stays false. It changes the
     * label shown for manager code 1.
     */
    public boolean classChat;
    
    static {
        layoutRes = R.layout.item_gropchat_cource_member;
    }
    
    public GroupMemberAdapter(Context context, List<ContactPersonInfo> objects) {
        // Passes the static layout to ArrayAdapter and leaves classChat false.
        super(context, layoutRes, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberViewHolder memberViewHolder;
        // A fresh row looks up all its child views once and stores the holder as its tag. A
        // recycled row reads that holder back.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            memberViewHolder = new MemberViewHolder();
            memberViewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            memberViewHolder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rlCategory);
            memberViewHolder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            memberViewHolder.memberLayout = (RelativeLayout) convertView.findViewById(R.id.rlMember);
            memberViewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            memberViewHolder.memberName = (TextView) convertView.findViewById(R.id.tvMemberName);
            memberViewHolder.memberTag = (TextView) convertView.findViewById(R.id.tvMemberTag);
            memberViewHolder.addFriendText = (TextView) convertView.findViewById(R.id.tvAddFriend);
            memberViewHolder.attentionLayout = (LinearLayout) convertView.findViewById(R.id.linearl_attention);
            memberViewHolder.attentionMeText = (TextView) convertView.findViewById(R.id.tvAttentionMe);
            memberViewHolder.operationPanel = (LinearLayout) convertView.findViewById(R.id.rlOperationPanel);
            memberViewHolder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
            memberViewHolder.rightButton2 = (TextView) convertView.findViewById(R.id.btnRight2);
            memberViewHolder.statisDataView = (ViewMoocPetal) convertView.findViewById(R.id.statisDataView);
            memberViewHolder.userFlower = (StatisUserDataView) convertView.findViewById(R.id.userFlower);
            memberViewHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_selected);

            convertView.setTag(memberViewHolder);
        } else {
            memberViewHolder = (MemberViewHolder) convertView.getTag();
        }
        
        // FROM_UNSELECTABLE hides the checkbox even with choice mode on. For any other user type,
        // choiceMode alone decides.
        if (userType == CommonConstants.FROM_UNSELECTABLE) {
            memberViewHolder.selectCheckBox.setVisibility(View.GONE);
        } else {
            if (choiceMode) {
                memberViewHolder.selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                memberViewHolder.selectCheckBox.setVisibility(View.GONE);
            }
        }
        // The row layout's root must be a ViewGropChatSwipeListItem, or this cast fails.
        final ViewGropChatSwipeListItem itemView = (ViewGropChatSwipeListItem) convertView;
        final ContactPersonInfo person = getItem(position);
        itemView.setPersonInfo(person);
        // The reset runs before any field is set, so header rows, and members that match no tag
        // branch, show defaults instead of the recycled row's content.
        resetViewHolder(memberViewHolder);        
        // Manager code 3 passes an empty URL, so loadAvatar returns early and keeps the default
        // head image from the reset. The tag step below then swaps in the service icon.
        loadAvatar(memberViewHolder.avatar, person.getManager() == 3 ? "" : person.getPic());
        
        // Member types 1 to 4 mark header rows. They show only the category title and return
        // early, leaving the member layout hidden and the checkbox drawable untouched. For
        // example, type 3 shows 成员（按最新加入排序） (members, newest joined first), and type 1 shows
        // 创建者、管理员 (creator, admins).
        if (person.getMemberType() == 1) {
            memberViewHolder.categoryText.setText("创建者、管理员");
            memberViewHolder.categoryLayout.setVisibility(View.VISIBLE);
            return convertView;
        } else if (person.getMemberType() == 2) {
            memberViewHolder.categoryText.setText("管理员");
            memberViewHolder.categoryLayout.setVisibility(View.VISIBLE);
            return convertView;
        } else if (person.getMemberType() == 3) {
            memberViewHolder.categoryText.setText("成员（按最新加入排序）");
            memberViewHolder.categoryLayout.setVisibility(View.VISIBLE);
            return convertView;
        } else if (person.getMemberType() == 4) {
            memberViewHolder.categoryText.setText(context.getString(R.string.pcenter_wechat_Owner));
            memberViewHolder.categoryLayout.setVisibility(View.VISIBLE);
            return convertView;
        }
        
        memberViewHolder.memberName.setText(person.getShowName(context));
        // Manager codes 5, 1 and 3 select the tag style. Any other code leaves the tag hidden from
        // the reset. Code 1 reads "教师" (teacher) in class chats and "管理员" (admin) otherwise. Code
        // 3 also shows the customer service icon in place of the avatar.
        if (person.getManager() == 5) {
            memberViewHolder.memberTag.setText(context.getString(R.string.pcenter_wechat_Owner));
            memberViewHolder.memberTag.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
            memberViewHolder.memberTag.setVisibility(View.VISIBLE);
        } else if (person.getManager() == 1) {
            memberViewHolder.memberTag.setText(classChat ? "教师" : "管理员");
            memberViewHolder.memberTag.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
            memberViewHolder.memberTag.setVisibility(View.VISIBLE);
        } else if (person.getManager() == 3) {
            memberViewHolder.memberTag.setText(context.getString(R.string.pcenter_wechat_customer_service));
            memberViewHolder.memberTag.setBackgroundResource(R.drawable.bg_validate_wechat);
            memberViewHolder.memberTag.setVisibility(View.VISIBLE);
            memberViewHolder.avatar.setImageResource(R.drawable.ic_chat_customer_service_header);
        }
        // Made visible only for real member rows, since header rows returned above with it still
        // hidden by the reset.
        memberViewHolder.memberLayout.setVisibility(View.VISIBLE);
        
        // With choice mode off, the attention area and the flower view are hidden. In choice mode
        // this method does not change them.
        if (!choiceMode) {
            memberViewHolder.attentionLayout.setVisibility(View.GONE);
            hideUserFlower(memberViewHolder, person, false);
        }
        
        // Fixed selection is checked first, so a member in both lists shows the locked drawable.
        // That branch swaps only the drawable and leaves the checked state as the recycled row had
        // it.
        if (isMemberSelected(person.getPuid(), 1)) {
            itemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        } else if (isMemberSelected(person.getPuid(), 0)) {
            itemView.checkBox.setChecked(true);
            itemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
        } else {
            itemView.checkBox.setChecked(false);
            itemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
        }
        
        return convertView;
    }



    /**
     * Puts every optional part of a row back to hidden or default and drops the click listeners on
     * the add text and both right buttons, so a recycled row carries none of these over from its
     * last item. Header rows depend on this, since they return before most fields are set.
     */
    public final void resetViewHolder(MemberViewHolder memberViewHolder) {
        memberViewHolder.categoryLayout.setVisibility(View.GONE);
        memberViewHolder.memberLayout.setVisibility(View.GONE);
        memberViewHolder.avatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        memberViewHolder.memberTag.setText("");
        memberViewHolder.memberTag.setVisibility(View.GONE);
        memberViewHolder.addFriendText.setOnClickListener(null);
        memberViewHolder.rightButton.setOnClickListener(null);
        memberViewHolder.rightButton.setVisibility(View.GONE);
        memberViewHolder.rightButton2.setOnClickListener(null);
        memberViewHolder.rightButton2.setVisibility(View.GONE);
        memberViewHolder.statisDataView.setVisibility(View.GONE);
    }

    public static class MemberViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout categoryLayout;
        public TextView categoryText;
        
        public RelativeLayout memberLayout;
        public CircleImageView avatar;
        public TextView memberName;
        public TextView memberTag;
        public TextView addFriendText;
        public LinearLayout attentionLayout;
        public TextView attentionMeText;
        public LinearLayout operationPanel;
        public TextView rightButton;
        public TextView rightButton2;
        public ViewMoocPetal statisDataView;
        public StatisUserDataView userFlower;
        public CheckBox selectCheckBox;
    }
    
    
    /**
     * isAdd is true when the row offered adding the person, and false when it showed an
     * already-added state.
     */
    public static interface AddFriendListener {
        public void onAddFriendClick(ContactPersonInfo person, boolean isAdd);
    }
    
    public void setFollowStatusManager(AttentionManager mFollowStatusManager) {
        this.attentionManager = mFollowStatusManager;
    }
    
    public void setFromType(int from) {
        this.fromType = from;
    }
    
    public void setUserType(int from) {
        this.userType = from;
    }
    
    public void setAddFriendListener(AddFriendListener itemListener) {
        this.addFriendListener = itemListener;
    }
    
    public void setFixedSelectedMembers(ArrayList<ContactPersonInfo> mSelectedFixedItemList){
        this.fixedSelectedMembers = mSelectedFixedItemList;
    }
    
    public void setSelectedMembers(ArrayList<ContactPersonInfo> selectedItemList){
        this.selectedMembers = selectedItemList;
    }

    /**
     * Flag 0 searches selectedMembers, and any other value searches fixedSelectedMembers. An empty
     * or null puid, a null list or no match returns false, and matching is by exact puid equality.
     */
    public boolean isMemberSelected(String puid, int falg) {
        // 默认
        if (falg == 0) {
            if (!TextUtils.isEmpty(puid) && selectedMembers != null) {
                for (ContactPersonInfo contactPersonInfo : selectedMembers) {
                    if (puid.equals(contactPersonInfo.getPuid())) {
                        return true;
                    }
                }
            }
        } else {// 固定选中
            if (!TextUtils.isEmpty(puid) && fixedSelectedMembers != null) {
                for (ContactPersonInfo contactPersonInfo : fixedSelectedMembers) {
                    if (puid.equals(contactPersonInfo.getPuid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Matches by uid, unlike isMemberSelected, which uses puid. TextUtils.equals treats two null
     * values as equal, so a selected member without a uid matches any person without one.
     */
    public final boolean isSameUser(ContactPersonInfo person) {
        if (selectedMembers != null) {
            for (ContactPersonInfo p : selectedMembers) {
                if (TextUtils.equals(p.getUid(), person.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 跳转到个人空间
     * @param uId
     */
    public void openProfile(String uId){
        // ArrayAdapter's getContext returns the same context passed to the constructor, so the
        // intent and the start call share one context.
        Intent profileIntent = ProfileIntents.createIntentWithUid(getContext(), null, uId);
        // Android refuses to start an activity from a non-activity context unless the new-task
        // flag is set, which is why the flag depends on the context's type.
        if (!Activity.class.isInstance(context)) {
            // 如果Context为非Activity，要设置此标志
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(profileIntent);
    }
    
    /**
     * Status 2 or 3 draws an added state in gray, with a different text for each. Every other
     * status offers adding, in blue. Status 1 also shows attentionMeText. For example, status 1
     * gives the blue add button plus that label, and status 3 gives the gray added button with no
     * label.
     */
    public void bindFollowStatus(final MemberViewHolder memberViewHolder, final ContactPersonInfo person, int status) {
        if (status == 2 || status == 3) {
            if (status == 2) {
                memberViewHolder.addFriendText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            } else {
                memberViewHolder.addFriendText.setText(R.string.persioninfo_added_friend);
            }
            // The text and the attention layout get matching listeners, so a tap on either reports
            // isAdd false. A fast repeat tap returns early but still calls onClickEventExit,
            // keeping the instrumentation enter and exit calls paired.
            memberViewHolder.addFriendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (CommonUtils.isFastClick()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (addFriendListener != null) {
                        addFriendListener.onAddFriendClick(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            memberViewHolder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (CommonUtils.isFastClick()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (addFriendListener != null) {
                        addFriendListener.onAddFriendClick(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            memberViewHolder.addFriendText.setBackgroundResource(com.gartetor.R.drawable.gray_btn_border_5);
            memberViewHolder.addFriendText.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            memberViewHolder.addFriendText.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            // The add branch has no fast-click guard, so every tap on the text or the layout
            // reaches onAddFriendClick with isAdd true.
            memberViewHolder.addFriendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (addFriendListener != null) {
                        addFriendListener.onAddFriendClick(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            memberViewHolder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (addFriendListener != null) {
                        addFriendListener.onAddFriendClick(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            memberViewHolder.addFriendText.setBackgroundResource(R.drawable.blue_btn_border_5);
            memberViewHolder.addFriendText.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        
        if (status == 1) {
            memberViewHolder.attentionMeText.setVisibility(View.VISIBLE);
        } else {
            memberViewHolder.attentionMeText.setVisibility(View.GONE);
        }
        
        // The attention area is made visible whatever the status.
        memberViewHolder.attentionLayout.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Hides the flower view whatever the person or the isFriend value.
     */
    public final void hideUserFlower(MemberViewHolder memberViewHolder, ContactPersonInfo pInfo, boolean isFriend) {
        memberViewHolder.userFlower.setVisibility(View.GONE);
    }
    
    /**
     * A blank URL returns without touching the view, so it keeps the image it already shows, which
     * in getView is the default head image from the reset.
     */
    public final void loadAvatar(CircleImageView ivAvatar, String imageUrl) {
        if (StringUtils3.isBlank(imageUrl)) {
            return;
        }
        // Non-blank URLs are handed to ImageLoader2 with the default head image drawable as the
        // fallback resource.
        ImageLoader2.loadImage(context, imageUrl, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }
    
    public void setChoiceMode(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    /**
     * Same setup as the two-argument constructor plus the class-chat flag, which makes manager
     * code 1 read 教师 instead of 管理员.
     */
    public GroupMemberAdapter(Context context, List<ContactPersonInfo> objects, boolean isClassChat) {
        super(context, layoutRes, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.classChat = isClassChat;
    }
}
