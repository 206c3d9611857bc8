package com.elnoren.study.settings.cache;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The storage screen of the general settings: hosts CacheFileFragment (the files of one cache item, its key under
 * CacheFileFragment.ARG_CACHE_ITEM_KEY).
 */
public class CacheFileActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("fragment", CacheFileFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
