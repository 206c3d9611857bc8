/*
 * A help page with a toolbar whose back action closes the screen.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.os.Bundle;
import android.view.View;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

/**
 * How casting to a classroom screen works, opened from the help action of the screen lists.
 */
public class HelpActivity extends BaseActivity {

    public CToolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_help);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.ic_screen_help_title);
        toolbar.setOnActionClickListener(this::onToolbarAction);
    }

    /**
     * Only the toolbar's left action is handled; any other action is ignored.
     */
    private void onToolbarAction(CToolbar bar, View action) {
        if (action == toolbar.getLeftAction()) {
            finish();
        }
    }
}
