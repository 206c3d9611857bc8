/*
 * Binds one ContactPersonInfo to a FriendItemView row. It picks which parts of the row are visible
 * from the inherited settings listStyle, selectable and from, and from the flags set here,
 * showAttention and searchMode. When rows are selectable, the checkbox reflects two selection sets
 * checked through isPersonSelected: selectedPersons for type 0 and selectedFixedItems for type 1,
 * each with its own checked drawable. Button clicks go to the inherited actionListener. In search
 * mode without selection, the row's group name comes from adapterCallback.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class FriendListAdapter2 extends ContactsPersonAdapter {

    /** Names the person group (by gid) a search result belongs to. */
    public interface AdapterCallback {
        String getGroupName(int gid);
    }

    /**
     * Called without a null check when searchMode is on and selectable is off, so it has to be set
     * before such rows are bound.
     */
    public AdapterCallback adapterCallback;


    /**
     * Together with an empty show description, this decides whether the attention or delete button
     * appears.
     */
    public boolean showAttention = false;//是否显示关注还是删除
    /**
     * Second selection set, matched by uid when isPersonSelected gets a non-zero type; these rows
     * get the group_member_mr_checked drawable.
     */
    public ArrayList<ContactPersonInfo> selectedFixedItems = new ArrayList<ContactPersonInfo>();
    public boolean searchMode = false;


    public FriendListAdapter2(Context context) {
        super(context);
    }

    /**
     * Stores the caller's list by reference, so the caller's later changes show on the next bind.
     */
    @Override
    public void setFixedList(ArrayList<ContactPersonInfo> list){
        selectedFixedItems = list;
    }
    public void setShowAttention(boolean flag){
        this.showAttention = flag;
    }

    public void setSearchMode(boolean flag){
        this.searchMode = flag;
    }

    @Override
    public View bindPersonView(final ContactPersonInfo info, View convertView) {
        View result = null;
        FriendItemView itemView = null;
        // The recycled view is reused only when it is already a FriendItemView; otherwise a new
        // row is inflated and returned.
        if (convertView == null || !(convertView instanceof FriendItemView)) {
            result = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item, null);
            itemView = (FriendItemView) result;
        } else {
            itemView = (FriendItemView) convertView;
            result = convertView;
        }
        itemView.attentionDeleteText.setText(com.gartetor.R.string.common_move);
        itemView.bind(info,true);
        // The attention or delete button is turned on or off on every bind, so a recycled row
        // does not keep the button from its last bind.
        itemView.setShowAttentionDelButton(TextUtils.isEmpty(info.getShowDesc()) && showAttention);
        // The unit text is made visible first because the branches below may hide it, and a
        // recycled row may come in hidden.
        itemView.unitText.setVisibility(View.VISIBLE);
        // 列表样式为 0 或 1 时显示时间和学校名
        if (listStyle != 0 && listStyle != 1) {
            if (!TextUtils.isEmpty(info.getShowDesc())) {
                itemView.unitText.setText(info.getShowDesc());
            } else {
                itemView.unitText.setVisibility(View.GONE);
            }
            // Other list styles hide the time, but the insert time below is still written into the
            // hidden view.
            itemView.timeText.setVisibility(View.GONE);
        } else {
            itemView.timeText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.getSchoolname())) {
                itemView.unitText.setText(info.getSchoolname());
            } else {
                itemView.unitText.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(info.getInsertTime() + "")) {
            itemView.timeText.setText(TimeUtils.formatPostTime(info.getInsertTime()));
        }

        // Attention controls are hidden before the mode checks so a recycled row never keeps them.
        itemView.attentionText.setVisibility(View.GONE);
        itemView.attentionLayout.setVisibility(View.GONE);
        if (selectable) {//可选择的
            itemView.checkBox.setVisibility(View.VISIBLE);
            // Type 0 is checked first, so a uid in both sets gets the plain checked drawable.
            // Example: a uid only in selectedFixedItems fails type 0, passes type 1 and shows the
            // mr drawable.
            if (isPersonSelected(info.getUid(),0)) {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            } else if(isPersonSelected(info.getUid(),1)){
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
            } else {
                itemView.checkBox.setChecked(false);
                itemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
            }
        } else {
            itemView.checkBox.setVisibility(View.GONE);
            // Friends and fans lists show the arrow and a resource count. A negative count clears
            // the text, 0 shows empty text, and 4 shows "4".
            if (from == CommonConstants.FROM_FRIENDS || from == CommonConstants.FROM_FANS) {
                itemView.rightArrow.setVisibility(View.VISIBLE);
                if (info.getResCount() < 0) {
                    itemView.countText.setText("");
                } else {
                    itemView.countText.setVisibility(View.VISIBLE);
                    itemView.countText.setText(info.getResCount() > 0 ? info.getResCount() + "" : "");
                }
            }
        }

        // Search results outside selection mode swap the counts and arrow for the person's group
        // name and the move menu.
        if (searchMode && !selectable){
            itemView.attentionText.setVisibility(View.GONE);
            itemView.attentionLayout.setVisibility(View.GONE);
            itemView.countText.setVisibility(View.GONE);
            itemView.rightArrow.setVisibility(View.GONE);

            String groupName = adapterCallback.getGroupName(info.getGid());
            // An empty group name leaves groupNameText unchanged.
            if (!TextUtils.isEmpty(groupName)){
                itemView.groupNameText.setVisibility(View.VISIBLE);
                itemView.groupNameText.setText(groupName);
            }
            itemView.showMoveMenu();
        }

        // 注册事件
        itemView.attentionDeleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The listeners are replaced on each bind and capture this row's info, so a
                // recycled row reports the person it now shows. A null actionListener makes the
                // click do nothing.
                if (actionListener != null) {
                    actionListener.onPersonInfoClick(info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    // Delete is reported as a follow action with false, while the move and
                    // attention-delete buttons both report onPersonInfoClick.
                    actionListener.onFollowClick(info, false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.moveText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onPersonInfoClick(info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The avatar opens the more action only in friends and fans lists; for other values of
        // from, no avatar listener is set here.
        if (from == CommonConstants.FROM_FRIENDS || from == CommonConstants.FROM_FANS) {
            itemView.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (actionListener != null) {
                        actionListener.onPersonMoreClick(info);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // In read-only lists the avatar does not take clicks.
        if (from == CommonConstants.FROM_READ_ONLY) {
            itemView.icon.setClickable(false);
        }

        return result;
    }

    @Override
    public boolean isPersonSelected(String personUid,int type) {
        boolean selected = false;
        if (type == 0){
            if (!TextUtils.isEmpty(personUid) && selectedPersons != null) {
                for (ContactPersonInfo info : selectedPersons) {
                    if (personUid.equals(info.getUid())) {
                        selected = true;
                        break;
                    }
                }
            }
        }else {
            if (!TextUtils.isEmpty(personUid) && selectedFixedItems != null) {
                for (ContactPersonInfo info : selectedFixedItems) {
                    if (personUid.equals(info.getUid())) {
                        selected = true;
                        break;
                    }
                }
            }
        }
        return selected;
    }
}
