package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches the messages of one kind ("messageSpeciesId" extra) by keyword, in the message list of
 * that kind.
 */
public class MessageSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        return fragment;
    }
}
