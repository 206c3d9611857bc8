/*
 * Shows AccountProfileFragment inside the shared fragment-container layout, and adds it only on a
 * fresh start.
 */
package com.elnoren.study.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Screen of AccountProfileFragment; the result the fragment sets goes back to the caller.
 */
public class AccountProfileActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // After recreation the fragment manager restores the earlier fragment itself, so replacing
        // it again would throw away that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, AccountProfileFragment.newInstance())
                    .commit();
        }
    }
}
