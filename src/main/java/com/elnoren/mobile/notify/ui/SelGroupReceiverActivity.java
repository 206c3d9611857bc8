package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * [选择小组接收者] Host of SelGroupReceiverFragment: the intent's extras (selected groups and
 * people, choice mode, source) are the fragment's arguments; the fragment sets the result.
 */
public class SelGroupReceiverActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        Fragment fragment = new SelGroupReceiverFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.ll_parent, fragment).commit();
    }
}
