package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Hosts the members who have not read a notice yet (NoticeUnReadersFragment; the notice itself
 * comes through TempObjectCache): the intent's extras are the fragment's arguments.
 */
public class NoticeUnreadActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_note_list);
        Fragment fragment = new NoticeUnReadersFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
    }
}
