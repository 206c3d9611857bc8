package com.gartetor.bookstore.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.HotBookGroup;

/**
 * The book city (OPDS book store): its hot-book front page, HotBookFragment, whose listener it is. A book opens its
 * detail page; a group's full list (BookListFragment) waits for the reader part.
 */
public class BookStoreActivity extends FragmentActivity implements HotBookFragment.HotBookListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HotBookFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBookClick(BaseBookInfo bookInfo) {
        Intent intent = new Intent(this, OpdsBookDetailActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        startActivity(intent);
    }

    @Override
    public void onHotBookGroupClick(HotBookGroup hotBookGroup) {
    }

    @Override
    public void onLoadFinished() {
    }
}
