/*
 * Wraps a page and turns two quick taps into a page-touch callback that carries this page's
 * position, which setPosition keeps current.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elnoren.reader.pdz.BookPageListener;

@SuppressWarnings("WeakerAccess")
public class BookPageLayout extends RelativeLayout {
    
    public long lastTouchTime;
    public int position;
    public BookPageListener listener;
    
    public BookPageLayout(Context context) {
        this(context, null);
    }
    
    public BookPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BookPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down event that comes at most 500 ms after the previous down, and strictly later,
        // counts as a repeat tap. It is reported with position and consumed, so children never see
        // it. For example, downs at 1000 and 1300 ms give a delta of 300 and are caught.
        // lastTouchTime starts at 0, so the first down always passes through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            long touchTime = System.currentTimeMillis();
            long deltaTime = touchTime - lastTouchTime;
            lastTouchTime = touchTime;
            if (deltaTime > 0 && deltaTime <= 500) {
                if (listener != null) {
                    listener.onPageTouch(ev, position);
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    public void setPdgBookListListener(BookPageListener listener) {
        this.listener = listener;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }
    
}
