package com.gartetor.bookstore.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gartetor.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.util.StringUtils3;

/**
 * The detail page of a book-city (OPDS) book: title, author, category, issue date and summary of the
 * "bookInfo" it is handed. Shared and resource items hand only the book's uid (EXTRA_BOOK_UID) or id
 * (EXTRA_BOOK_ID); the code names no url that fetches a book by them, so then the id is all it shows.
 * Adding the book to the shelf belongs to the reader part's bookshelf and is not done here.
 */
public class OpdsBookDetailActivity extends FragmentActivity {
    public static final String EXTRA_BOOK_UID = "bookUid";
    public static final String EXTRA_BOOK_ID = "bookId";

    public BookInfo bookInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gartetor_item_detail);
        bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
        if (bookInfo == null) {
            bookInfo = new BookInfo();
            String id = getIntent().getStringExtra(EXTRA_BOOK_UID);
            bookInfo.setDxid(id != null ? id : getIntent().getStringExtra(EXTRA_BOOK_ID));
        }
        ((TextView) findViewById(R.id.detail_title)).setText(
                StringUtils3.isEmpty(bookInfo.getTitle()) ? bookInfo.getDxid() : bookInfo.getTitle());
        StringBuilder facts = new StringBuilder();
        line(facts, R.string.detail_author, bookInfo.getAuthor());
        line(facts, R.string.detail_source, bookInfo.getCategory());
        line(facts, R.string.detail_date, bookInfo.getIssued());
        ((TextView) findViewById(R.id.detail_info)).setText(facts);
        ((TextView) findViewById(R.id.detail_summary)).setText(bookInfo.getSummary());
        findViewById(R.id.detail_action).setVisibility(View.GONE);
    }

    private void line(StringBuilder facts, int resId, String value) {
        if (!StringUtils3.isEmpty(value)) {
            if (facts.length() > 0) {
                facts.append('\n');
            }
            facts.append(getString(resId, value));
        }
    }
}
