/*
 * Adapts the friend list for a conference member list, reusing its row binding but hiding the
 * attention label on friend rows.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.FriendListAdapter;
import com.elnoren.study.contacts.widget.FriendItemView;

public class ConferenceUserManager extends FriendListAdapter {

    public ConferenceUserManager(
            Context context) {
        super(context);
    }

    @Override
    public View bindPersonView(
            ContactPersonInfo info,
            View contentView) {
        final View view = super.bindPersonView(info, contentView);
        // Rows of any other view type come back from the parent unchanged.
        if(view instanceof FriendItemView){
            ((FriendItemView)view).attentionText.setVisibility(View.GONE);
        }
        return view;
    }
}
