package com.elnoren.mobile.group.branch;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * The group selector GroupSelector's launchers open: hosts GroupSelectorFragment with the intent's
 * extras (selectMode, maxSelectCount, title, from, resource ...). The fragment hands the choice to
 * GroupSelector's callback and finishes the screen; back goes to it first, so it climbs out of an
 * opened folder before the screen closes.
 */
public class GroupSelectorActivity extends BaseActivity {

    public GroupSelectorFragment selectorFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            selectorFragment = GroupSelectorFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(com.elnoren.mobile.R.id.fl_container, selectorFragment).commit();
        } else {
            selectorFragment = (GroupSelectorFragment) getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_container);
        }
    }

    @Override
    public void onBackPressed() {
        if (selectorFragment != null && selectorFragment.isAdded()) {
            selectorFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
