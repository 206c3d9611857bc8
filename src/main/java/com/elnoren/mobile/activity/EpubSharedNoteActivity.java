package com.elnoren.mobile.activity;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.note.ui.EpubSharedNoteListFragment;

/**
 * The notes others shared on a mark of an epub book: hosts the shared note list for the "noteCids"
 * extra (the notes' ids, comma separated) the reader opens it with.
 */
public class EpubSharedNoteActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, EpubSharedNoteListFragment.newInstance(getIntent().getStringExtra("noteCids")))
                    .commit();
        }
    }
}
