/*
 * Shelf grid that closes an open BookView when a new touch starts anywhere other than on that
 * book. dispatchTouchEvent asks findOpenBook for the first open child and findChildAt for the
 * visible child under the touch-down point. If they differ, it closes the book and turns the
 * gesture away. It always turns away second-finger touches.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.elnoren.bookshelf.BookView;

public class BookShelfGradView extends GridView {
    public BookShelfGradView(Context context) {
        super(context);
    }

    public BookShelfGradView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfGradView(Context context,
                             AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Nullable
    public final BookView findOpenBook() {
        // Only the grid's current child views are searched, and the first open BookView among them
        // is returned.
        int childn = getChildCount();

        for (int i = 0; i < childn; i++) {
            BookView item = asBookView(getChildAt(i));
            if (item != null && item.isOpen()) {
                return item;
            }
        }

        return null;
    }

    @Nullable
    public final BookView asBookView(View v) {
        // Children that are not BookViews give null, so findOpenBook skips them.
        return (v instanceof BookView) ? (BookView) v : null;
    }

    @Nullable
    public final View findChildAt(int x, int y) {
        // One Rect is reused for every child's hit bounds.
        Rect childRect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Invisible and gone children are skipped so they cannot claim the touch point.
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // getHitRect gives the child's bounds in this grid's coordinates, the same space as
            // the event's getX and getY.
            child.getHitRect(childRect);
            if (childRect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Returning false for an extra pointer keeps the grid from handling multi-finger
                // touches.
                return false;

            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();

                BookView openBook = findOpenBook();
                // A touch on the open book passes through normally. A touch anywhere else,
                // including empty space where findChildAt returns null, closes the book, and
                // returning false keeps that tap from also acting on another item.
                if (openBook != null && openBook != findChildAt(x, y)) {
                    openBook.close();
                    return false;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
