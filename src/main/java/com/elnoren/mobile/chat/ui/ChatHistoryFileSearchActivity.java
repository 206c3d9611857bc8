package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;

/**
 * Searches the files sent in a chat: the file list of the chat (the caller's extras) filtered by
 * the keyword. Deleting or pinning a file here is reported back (needPostResult) so the list that
 * opened the search follows.
 */
public class ChatHistoryFileSearchActivity extends BaseSearchActivity {
    private ChatHistoryFileFragment fileFragment;

    @Override
    public Fragment createResultFragment() {
        if (fileFragment == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            args.putBoolean("needPostResult", true);
            fileFragment = new ChatHistoryFileFragment();
            fileFragment.setArguments(args);
        }
        return fileFragment;
    }

    @Override
    public void updateSearchResult(String keyword) {
        if (fileFragment != null && fileFragment.isAdded()) {
            fileFragment.onSearch(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = 44;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
    }
}
