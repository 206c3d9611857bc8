/*
 * Sets a container layout and adds a new BookmarkListFragment into it, leaving all list work to
 * that fragment.
 */
package com.elnoren.mobile.bookmark;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/** The notes-and-bookmarks screen: hosts BookmarkListFragment. */
public class BookMarkActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the com.gartetor resources and must contain fl_container for the
        // add below.
        setContentView(R.layout.activity_fragment_container);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, BookmarkListFragment.newInstance())
                .commit();
    }
}
