/*
 * A RecyclerView that closes a swiped-open delete row before any new gesture gets through. On each
 * ACTION_DOWN it looks for an open BookShelfLeftDeleteItem among the attached children. It then
 * hit-tests the touch point against the visible children. If the touch lands anywhere other than
 * that open row, it closes the row and swallows the event. Second-finger downs are always
 * swallowed, so only single-pointer gestures reach the list.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BookShelfRecyclerView extends RecyclerView {

    public BookShelfRecyclerView(Context context) {
        super(context);
    }

    public BookShelfRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 查找当前打开的条目
     */
    @Nullable
    public final BookShelfLeftDeleteItem findOpenItem() {
        // Only attached children are scanned, so an open row scrolled off screen is not found. If
        // several are open, the first in child order wins.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            BookShelfLeftDeleteItem deleteItem = asDeleteItem(child);
            if (deleteItem != null && deleteItem.isOpen()) {
                return deleteItem;
            }
        }
        return null;
    }

    /**
     * 将指定的{@link View}转成{@link BookShelfLeftDeleteItem}
     * 如果不是则返回空
     *
     * @param child 需要转换的{@link View}
     */
    @Nullable
    public final BookShelfLeftDeleteItem asDeleteItem(View child) {
        if (child instanceof BookShelfLeftDeleteItem) {
            return (BookShelfLeftDeleteItem) child;
        }
        return null;
    }

    @Nullable
    public final View findChildAt(int x, int y) {
        // Hit rects are in this view's coordinates, the same as the event's getX and getY here.
        // Children that are not VISIBLE are skipped. Where children overlap, the lower index wins.
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                BookShelfLeftDeleteItem openItem = findOpenItem();
                if (openItem != null) {
                    View child = findChildAt(x, y);
                    // A touch on empty space gives a null child, which also differs from the open
                    // row, so it closes the row too.
                    if (openItem != child) {
                        openItem.close();
                        // Returning false on a down means this view does not take the gesture, so
                        // the touch that closes a row does not also scroll or click.
                        return false;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Dropping secondary pointer downs keeps multi-touch away from the list and its
                // rows.
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
