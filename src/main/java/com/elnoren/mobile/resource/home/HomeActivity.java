package com.elnoren.mobile.resource.home;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * Shows the home page on its own screen: hosts HomeFragment, which then shows its back action and
 * turns off the swipe-back gesture (HomeFragment checks for this activity).
 */
public class HomeActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = HomeFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, fragment)
                .commit();
    }
}
