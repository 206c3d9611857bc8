package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * 验证消息: hosts CommentValudateMsgFragment with the intent's "args" bundle (from, the source of
 * the list, and unReadAttachCount); without one the fragment shows the default source.
 */
public class CommentValidateMsgActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra("args");
            getSupportFragmentManager().beginTransaction()
                    .add(com.elnoren.mobile.R.id.fl_container, CommentValudateMsgFragment.newInstance(args == null ? new Bundle() : args)).commit();
        }
    }
}
