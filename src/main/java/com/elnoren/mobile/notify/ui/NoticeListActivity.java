package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;

/**
 * The notice list screen: hosts NoticeListFragment, which gets the intent's extras unchanged
 * as its arguments (a folder's id, name and uuid, and the mode, when opened on one folder).
 */
public class NoticeListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Fragment fragment = new NoticeListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(com.elnoren.mobile.R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }
}
