package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The phone's own contacts (SystemContactsFragment), to invite or add people from, or to pick
 * them when "choiceModel" is set; the launch extras go to the fragment.
 */
public class SystemContactsActivity extends FragmentContainerActivity {

    static final String SYSTEM_CONTACTS_FRAGMENT = "com.elnoren.study.contacts.ui.SystemContactsFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("fragment", SYSTEM_CONTACTS_FRAGMENT);
        super.onCreate(savedInstanceState);
    }
}
