package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches for notice receivers: the search box of the choice-mode search screen hands each keyword to
 * SearchReceiverFragment (the intent's extras are its arguments), whose OK gives the picked people back.
 */
public class SearchReceiverActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new SearchReceiverFragment();
    }
}
