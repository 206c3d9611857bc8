package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Batch edit of the dynamic list: a ShareDynamicListFragmentNew given the caller's extras (isBatchEdit, the list type and paging state, the scroll position to restore); the rows it edits come through DynamicNoteViewModel's cached list.
 */
public class ShareDynamicBatchEditActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Fragment fragment = new ShareDynamicListFragmentNew();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }
}
