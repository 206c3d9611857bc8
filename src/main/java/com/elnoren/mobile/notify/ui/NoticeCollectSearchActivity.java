package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches the collected notices: the collect list (launch extras as its arguments) filtered by the keyword.
 */
public class NoticeCollectSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        NoticeCollectListFragment fragment = new NoticeCollectListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
