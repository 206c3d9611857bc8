/*
 * Extends the contact list adapter to add each person's read time to their row, leaving the rest
 * of the row to the parent adapter.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class ReadTimeFriendAdapter extends ContactListAdapter2 {

    public ReadTimeFriendAdapter(Context context, List personList) {
        super(context, personList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds and fills the row first; the time label is adjusted only when that row
        // is a FriendItemView.
        View v = super.getView(position, convertView, parent);

        if (v instanceof FriendItemView) {
            FriendItemView itemView = (FriendItemView) v;
            ContactPersonInfo item = getItem(position);
            // A read time of 0 hides the label; any other value is formatted by
            // TimeUtils.formatPostTime. Visibility is set in both branches, so a recycled row
            // never keeps a time from another person.
            if (item.getReaderTime() == 0) {
                itemView.timeText.setVisibility(View.GONE);
            } else {
                itemView.timeText.setVisibility(View.VISIBLE);
                itemView.timeText.setText(TimeUtils.formatPostTime(item.getReaderTime()));
            }
        }
        return v;
    }
}
