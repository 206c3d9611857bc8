/*
 * Shows the parent contact list with each person's most recent read time. Every row the parent
 * builds as a FriendItemView has its unit label hidden and its time label filled from the person's
 * read time through TimeUtils.formatPostTime.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class RecentReaderFriendAdapter extends ContactListAdapter2 {

    public RecentReaderFriendAdapter(Context context, List personList) {
        super(context, personList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Rows the parent returns as some other view type are passed back untouched.
        if (view instanceof FriendItemView) {
            FriendItemView friendItemView = (FriendItemView) view;
            friendItemView.setUnitVisible(false);
            ContactPersonInfo personInfo = getItem(position);
            // A read time of 0 hides the label rather than formatting a zero time. Both branches
            // set visibility, so a reused row never keeps the state of the person it showed
            // before.
            if(personInfo.getReaderTime() == 0){
                friendItemView.timeText.setVisibility(View.GONE);
            }else{
                friendItemView.timeText.setVisibility(View.VISIBLE);
                friendItemView.timeText.setText(TimeUtils.formatPostTime(personInfo.getReaderTime()));
            }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
