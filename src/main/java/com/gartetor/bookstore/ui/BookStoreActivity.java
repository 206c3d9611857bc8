package com.gartetor.bookstore.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** The book city (OPDS book store): its hot-book front page, HotBookFragment. */
public class BookStoreActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HotBookFragment.newInstance()).commit();
        }
    }
}
