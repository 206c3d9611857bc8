package com.elnoren.mobile.group.branch;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * 小组列表: hosts GroupListFragment, handing it the intent's extras (the folder to show, or
 * showGroupPlaza) as its arguments.
 */
public class GroupListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(com.elnoren.mobile.R.id.fl_container, GroupListFragment.newInstance(args)).commit();
        }
    }
}
