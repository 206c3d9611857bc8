package com.elnoren.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Hosts the fragment whose class name comes in the "fragment" extra (see startFragment); the
 * intent's extras become its arguments. Ends at once when the class can't be made.
 */
public class FragmentContainerActivity extends DefaultActivity {

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        try {
            fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragment")).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment == null) {
            finish();
            return;
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
