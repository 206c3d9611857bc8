package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * 群组消息: hosts GroupMessageFragment, handing it the "args" bundle of the intent (push opens it
 * with from = 1).
 */
public class GroupMessageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Fragment fragment = new GroupMessageFragment();
            fragment.setArguments(getIntent().getBundleExtra("args"));
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.fl_container, fragment).commit();
        }
    }
}
