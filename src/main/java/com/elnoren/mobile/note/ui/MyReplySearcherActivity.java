package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.ui.BaseSearchActivity;

/**
 * Searches the user's own replies: each search shows MyReplyListFragment opened from search with the
 * keyword, on the back stack over the history.
 */
public class MyReplySearcherActivity extends BaseSearchActivity {

    @Override
    public void onSearch(String key) {
        Bundle bundle = getIntent().getBundleExtra("args") == null ? new Bundle() : new Bundle(getIntent().getBundleExtra("args"));
        bundle.putInt("from", MyReplyListFragment.FROM_SEARCH);
        bundle.putString("searchContent", key);
        bundle.putBoolean("isShowTopBar", false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, MyReplyListFragment.newInstance(bundle))
                .addToBackStack(getClass().getName()).commitAllowingStateLoss();
    }
}
