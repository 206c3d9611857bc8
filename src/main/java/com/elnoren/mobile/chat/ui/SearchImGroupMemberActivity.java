package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches the members of a chat: a chat room's ("chatRoomId" extra) or a chat group's
 * ("imGroupName" extra), by name. The caller's extras go to the member list.
 */
public class SearchImGroupMemberActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && !TextUtils.isEmpty(extras.getString("chatRoomId"))) {
            return new ChatRoomMemberFragment();
        }
        return new MyGroupChatDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAutoSearch(true);
        searchType = 46;
        super.onCreate(savedInstanceState);
    }
}
