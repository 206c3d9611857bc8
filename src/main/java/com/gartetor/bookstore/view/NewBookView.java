/*
 * A bookstore cell that finds its cover and title views after inflation and registers itself as
 * its own click listener, so the whole cell is tappable. setBookInfo shows a title only for a
 * BookInfo. It loads the cover from the OPDS cover cache, using the md5 of the cover url to name
 * the file. A tap passes the last book set to the listener, if one is set.
 */
package com.gartetor.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.util.DocumentNameUtils;

import java.io.File;

import resource.cache.CacheFileUtil;

/** One book of a bookstore row: its cover and title; a tap hands the book to the listener. */
public class NewBookView extends LinearLayout implements View.OnClickListener {

    public interface BookClickListener {
        void onBookClick(BaseBookInfo bookInfo);
    }

    public ImageView coverView;
    public TextView titleView;
    public BaseBookInfo bookInfo;
    public BookClickListener listener;

    public NewBookView(Context context) {
        super(context);
    }

    public NewBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are found only here. Before inflation, or for a view built in code, both
        // stay null and setBookInfo skips them.
        coverView = (ImageView) findViewById(R.id.book_cover);
        titleView = (TextView) findViewById(R.id.tvName);
        setOnClickListener(this);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void setOnBookViewClickListener(BookClickListener listener) {
        this.listener = listener;
    }

    /** Shows the book's title and, when the cover was cached before, the cached cover. */
    public void setBookInfo(BaseBookInfo bookInfo) {
        this.bookInfo = bookInfo;
        if (titleView != null) {
            // A plain BaseBookInfo has no title, so the cell shows an empty one.
            titleView.setText(bookInfo instanceof BookInfo ? ((BookInfo) bookInfo).getTitle() : "");
        }
        // A book with no cover url, or whose cover was never cached, leaves the current image, so
        // a reused cell keeps its previous cover.
        if (coverView != null && bookInfo.getBookCover() != null) {
            String coverPath = CacheFileUtil.getOpdsCoverPath(String.valueOf(DocumentNameUtils.md5(bookInfo.getBookCover())));
            if (coverPath != null && new File(coverPath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                // decodeFile returns null for a file it cannot decode, and the current image is
                // then kept.
                if (bitmap != null) {
                    coverView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // bookInfo is null when the cell is tapped before any book was set.
            listener.onBookClick(bookInfo);
        }
    }
}
