/*
 * Uses the rows built by ContactListAdapter2, then hides the attention text on the row of the
 * person whose puid equals the inherited currentPuid. The parent binds each row first, and this
 * class only adjusts the result.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

/**
 * 显示自己，但是不可以对自己进行关注的好友列表
 */
public class SelfHidingFriendAdapter extends ContactListAdapter2 {

    public SelfHidingFriendAdapter(Context context, List<ContactPersonInfo> persons) {
        super(context, persons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        FriendItemView itemView = (FriendItemView) convertView;
        ContactPersonInfo personInfo = getItem(position);
        // Calls equals on currentPuid, so that value must be non-null; rows of other people keep
        // what the parent set.
        if (currentPuid.equals(personInfo.getPuid())) {
            itemView.attentionText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
