package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Picks people (and departments, unless "onlyChoicePerson") from the address book to add to a
 * group or a receiver list: the contact list always in choice mode.
 */
public class AddGroupMemberActivity extends ContactsPersonActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (!getIntent().hasExtra("from")) {
            getIntent().putExtra("from", "addGroupMember");
        }
        super.onCreate(savedInstanceState);
    }
}
