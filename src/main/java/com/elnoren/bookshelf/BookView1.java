/*
 * List-style book view. It binds a cover and an author, alternates row backgrounds by position,
 * and supplies the layout and container for its download-progress area. Its child views are looked
 * up in onFinishInflate, so bindBook and getProcessContainer rely on inflation having finished.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.document.Book;
import com.gartetor.R;

public class BookView1 extends BookView {

    public BookView1(Context context) {
        super(context);
        context2 = context;
    }

    public Context context2;

    public BookView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        context2 = context;
    }

    public BookView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context2 = context;
    }

    public TextView authorView2;
    public ViewGroup processContainer;

    @Override
    public int getProcessLayoutId() {
        return R.layout.book_dl_process1;
    }

    @Override
    public ViewGroup getProcessContainer() {
        return processContainer;
    }

    @Override
    public void resetLoadingState() {
        super.resetLoadingState();
    }

    @Override
    public void onPositionSet(int position) {
        super.onPositionSet(position);
        // Parity picks the background: position 4 gets list_bg1 and position 3 gets list_bg0.
        if ((position & 1) == 0) { // even position
            setBackgroundResource(R.drawable.list_bg1);
        } else {
            setBackgroundResource(R.drawable.list_bg0);
        }
    }

    @Override
    public void bindBook(Book book, Bitmap shelfBitmap, Bitmap defaultBitmap) {
        LogFacade.createWriter().i(TAG, "change out info in book view 1");
        // Falls back to the default bitmap when no shelf cover is given.
        if (shelfBitmap != null) {
            coverView.setImageBitmap(shelfBitmap);
        } else {
            coverView.setImageBitmap(defaultBitmap);
        }
        authorView2.setText(book.author);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both lookups run after the superclass finishes its own inflation work. Until then
        // authorView2 and processContainer are null.
        authorView2 = (TextView) AndroidUtil.findChildView(this, R.id.author);
        processContainer = (ViewGroup) AndroidUtil.findChildView(this, R.id.info);
    }
}
