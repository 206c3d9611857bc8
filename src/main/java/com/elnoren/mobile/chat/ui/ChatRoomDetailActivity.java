package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * The members of a chat room, opened from its member count: hosts the member list for the
 * caller's extras ("chatRoomId").
 */
public class ChatRoomDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChatRoomMemberFragment fragment = new ChatRoomMemberFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
