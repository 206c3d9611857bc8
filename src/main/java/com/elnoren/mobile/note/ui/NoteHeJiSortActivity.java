/*
 * Puts a NoteHeJiSortFragment into the container layout when the activity is first created, and
 * passes the launching intent's extras through as the fragment's arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Sorts a collection's notes: a NoteHeJiSortFragment given the caller's extras.
 */
public class NoteHeJiSortActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new NoteHeJiSortFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }
}
