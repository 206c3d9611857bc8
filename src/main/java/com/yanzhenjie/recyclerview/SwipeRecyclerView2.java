package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A SwipeRecyclerView that leaves a gesture to the row it starts on when the callback refuses
 * that row (for rows that scroll by themselves); other rows behave as usual.
 */
public class SwipeRecyclerView2 extends SwipeRecyclerView {
    private OnItemTouchCallback itemTouchCallback;
    private boolean leftToRow;

    public SwipeRecyclerView2(Context context) {
        super(context);
    }

    public SwipeRecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemTouchCallback(OnItemTouchCallback callback) {
        itemTouchCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            leftToRow = false;
            View child = findChildViewUnder(ev.getX(), ev.getY());
            if (child != null && itemTouchCallback != null) {
                ViewHolder holder = getChildViewHolder(child);
                leftToRow = !itemTouchCallback.canTouch(holder, holder.getAdapterPosition());
            }
        }
        if (leftToRow) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Whether the list may take the gesture that starts on this row. */
    public interface OnItemTouchCallback {
        boolean canTouch(ViewHolder holder, int adapterPosition);
    }
}
