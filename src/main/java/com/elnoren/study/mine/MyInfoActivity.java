/*
 * Shows MyInfoFragment inside the shared single-container layout, adding it only when the activity
 * is first created.
 */
package com.elnoren.study.mine;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Screen of MyInfoFragment; the result the fragment sets goes back to the caller.
 */
public class MyInfoActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would replace it with a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, MyInfoFragment.newInstance())
                    .commit();
        }
    }
}
