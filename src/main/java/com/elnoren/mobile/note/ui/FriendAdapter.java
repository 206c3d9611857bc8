/*
 * Adjusts each friend row built by ContactListAdapter2. Rows that come back as FriendItemView have
 * their unit hidden and show the contact's insert time in post-time format, or hide the time when
 * none is set.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class FriendAdapter extends ContactListAdapter2 {
    public FriendAdapter(Context context, List itemList) {
        super(context, itemList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates and binds the row, and rows of any other view class are returned
        // unchanged.
        View view = super.getView(position, convertView, parent);
        if (view instanceof FriendItemView) {
            FriendItemView itemView = (FriendItemView) view;
            itemView.setUnitVisible(false);
            ContactPersonInfo personInfo = getItem(position);
            // An insert time of 0 means there is no time. The other branch sets VISIBLE again
            // because a recycled row may have been hidden earlier.
            if (personInfo.getInsertTime() == 0)
                itemView.timeText.setVisibility(View.GONE);
            else {
                itemView.timeText.setVisibility(View.VISIBLE);
                itemView.timeText.setText(TimeUtils.formatPostTime(personInfo.getInsertTime()));
            }
        }
        return view;
    }
}
