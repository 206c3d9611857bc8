package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Hosts NoticeFolderBatchEditingFragment; the launch extras ("lastGetId", "from") become its
 * arguments, and the list to edit comes through TempObjectCache under "mListData".
 */
public class NoticeFolderBatchEditingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            Fragment fragment = new NoticeFolderBatchEditingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }
}
