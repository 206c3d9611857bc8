/*
 * Opens the cloud recycle bin search screen, supplies a single lazily created result fragment to
 * BaseSearchActivity, and forwards each search key to that fragment's keyword filter.
 */
package com.elnoren.mobile.dalnetia.recyclebin.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;

public class CloudRecycleBinSearchActivity extends BaseSearchActivity {

    public CloudRecycleBinSearchFragment searchFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, CloudRecycleBinSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Fragment createResultFragment() {
        // Cached so that repeated calls return the same fragment instance that updateSearchResult
        // later addresses.
        if (searchFragment == null) {
            searchFragment = CloudRecycleBinSearchFragment.newInstance();
        }

        return searchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Called ahead of super.onCreate so the flag is already set while the base class
        // initialises.
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateSearchResult(String key) {
        // A key that arrives before the fragment exists or is attached is dropped, not queued.
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.filterByKeyword(key);
        }
    }
}
