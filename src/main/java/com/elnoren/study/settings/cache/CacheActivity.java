package com.elnoren.study.settings.cache;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The storage screen of the general settings: hosts CacheFragment (the cache items and their sizes, cleaned on choice).
 */
public class CacheActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("fragment", CacheFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
