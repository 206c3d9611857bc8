package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches the notice drafts: the draft list (launch extras as its arguments) filtered by the keyword.
 */
public class NoticeDraftSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        NoticeDraftListFragment fragment = new NoticeDraftListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
