package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;

/**
 * Searches the messages of one chat ("conversationId" extra) by keyword; a hit opens the chat at
 * that message. The extras are handed on to the result list.
 */
public class ChatRecordSearchActivity extends BaseSearchActivity {
    private ChatRecordSearchResultFragment resultListFragment;

    @Override
    public Fragment createResultFragment() {
        if (resultListFragment == null) {
            resultListFragment = new ChatRecordSearchResultFragment();
            resultListFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
        }
        return resultListFragment;
    }

    @Override
    public void updateSearchResult(String keyword) {
        if (resultListFragment != null && resultListFragment.isAdded()) {
            resultListFragment.onQueryChanged(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = 45;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
    }
}
