package com.gartetor.bookstore.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The books an OPDS library finds for a keyword: a BookListFragment in search mode over the library's
 * search url ("searchPath", its placeholders the keyword and the page) and the "keyWord" searched.
 */
public class SearchOpdsResultActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("searchUrl", getIntent().getStringExtra("searchPath"));
            args.putBoolean("isSearch", true);
            args.putString("keyWord", getIntent().getStringExtra("keyWord"));
            BookListFragment fragment = new BookListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
