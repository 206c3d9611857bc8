package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * 收到的赞: hosts PariseListFragment with the intent's extras as its arguments (none from the
 * screens that open it, so it shows its own top bar).
 */
public class PariseListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(com.elnoren.mobile.R.id.fl_container, PariseListFragment.newInstance(args)).commit();
        }
    }
}
