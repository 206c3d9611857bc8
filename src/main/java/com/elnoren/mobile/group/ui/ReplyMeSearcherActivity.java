package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.NewReplyMeListFragment;
import com.elnoren.mobile.search.ui.BaseSearchActivity;

/**
 * Searches the replies the user received: each search shows NewReplyMeListFragment opened from
 * search (from = 1) with the keyword, on the back stack over the history.
 */
public class ReplyMeSearcherActivity extends BaseSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads the type for the search history.
        searchType = 3;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSearch(String key) {
        Bundle bundle = getIntent().getBundleExtra("args") == null ? new Bundle() : new Bundle(getIntent().getBundleExtra("args"));
        bundle.putInt("from", NewReplyMeListFragment.SEARCH_FROM);
        bundle.putString("searchContent", key);
        bundle.putBoolean("isShowTopBar", false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, NewReplyMeListFragment.newInstance(bundle))
                .addToBackStack(getClass().getName()).commitAllowingStateLoss();
    }
}
