package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * Hosts the video note editor (CreateVideoNoteFragment), with the launch extras (the video attachment and the note book) as its arguments.
 */
public class CreateVideoNoteActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            CreateVideoNoteFragment fragment = new CreateVideoNoteFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, fragment).commit();
        }
    }
}
