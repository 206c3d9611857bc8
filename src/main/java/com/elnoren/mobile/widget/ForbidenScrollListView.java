/*
 * While the flag is set, the list takes no touches from its children and drops the move events
 * that reach it, so it can't scroll. Down and up events still pass to ListView, so taps keep
 * working. Callers switch the flag with setForbidenScroll.
 */
package com.elnoren.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose scrolling can be held, so a view inside a row can take the finger's moves.
 */
public class ForbidenScrollListView extends ListView {

    private boolean forbidenScroll;

    public ForbidenScrollListView(Context context) {
        super(context);
    }

    public ForbidenScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidenScroll(boolean forbidenScroll) {
        this.forbidenScroll = forbidenScroll;
    }

    public boolean isForbidenScroll() {
        return forbidenScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets a child that got the down event keep receiving the moves.
        return !forbidenScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Moves are consumed and not passed on, so the list doesn't scroll; every other action
        // still reaches ListView.
        if (forbidenScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
