package com.elnoren.mobile.study.home.mainpage.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A micro-read channel's recommendations with their sort and level filters: hosts RecommendFilterFragment,
 * which reads "channelTypes", "selectedPosition" and "selectedChannel" from the extras.
 */
public class RecommendFilterActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("fragment", RecommendFilterFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
