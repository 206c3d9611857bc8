package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Hosts the search for notice receivers (SearchReceiverFragment): the intent's extras are the fragment's arguments, and the fragment sets this
 * screen's result.
 */
public class SearchReceiverActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_note_list);
        Fragment fragment = new SearchReceiverFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
    }
}
