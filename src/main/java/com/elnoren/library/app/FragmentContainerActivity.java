package com.elnoren.library.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * Hosts one fragment for FragmentLauncher: the "fragment" extra names its class (a Class or a
 * class name), "extras" are its arguments. Ends at once when the class can't be made. A result
 * of a screen the fragment started by this activity (FragmentLauncher.startFragmentForResult with
 * the activity) goes on to the fragment.
 */
public class FragmentContainerActivity extends BaseActivity {

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        Serializable fragmentClass = getIntent().getSerializableExtra("fragment");
        try {
            Class<?> clazz = fragmentClass instanceof Class ? (Class<?>) fragmentClass
                    : Class.forName(String.valueOf(fragmentClass));
            fragment = (Fragment) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment == null) {
            finish();
            return;
        }
        Bundle extras = getIntent().getBundleExtra("extras");
        fragment.setArguments(extras != null ? extras : getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
