package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * Hosts the shared work-log list (ShareCommonLogListFragment), with the launch extras (the chosen date range among them) as its arguments.
 */
public class ShareCommonLogListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        ShareCommonLogListFragment fragment = new ShareCommonLogListFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, fragment).commit();
    }
}
