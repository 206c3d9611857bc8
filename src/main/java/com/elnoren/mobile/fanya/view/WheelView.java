/*
 * Shows a list of strings as a vertical picker, padded with offset blank rows above and below, so
 * that scroll 0 puts the first item in the middle row. fill rebuilds the rows and takes itemHeight
 * from the first one; onMeasure then fixes the height at 2*offset+1 rows. Each scroll change
 * recomputes selectedIndex from the scroll position and recolours the rows. When a touch ends,
 * settleTask waits until the scrolling stops and then snaps to the nearest row.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel of text rows: offset rows show above and below the chosen one, which sits in the
 * middle; a drag or fling comes to rest on the nearest row.
 */
public class WheelView extends ScrollView {
    public LinearLayout container;
    public List<String> items = new ArrayList<>();
    /**
     * The number of blank rows on each side; with 1, three rows show and the middle one is the
     * chosen one.
     */
    public int offset = 1;
    public int selectedIndex;
    public int itemHeight;

    /**
     * Runs again every 50 ms until two runs see the same scrollY, so a fling has stopped, and then
     * snaps. For example, with itemHeight 40 and y 95, 95/40 rounds to 2, so it scrolls to 80.
     */
    public Runnable settleTask = new Runnable() {
        public int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            // Resets the last position so the next touch starts a fresh wait.
            lastY = -1;
            if (itemHeight > 0) smoothScrollTo(0, Math.round((float) y / itemHeight) * itemHeight);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        fill();
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        fill();
    }

    public void fill() {
        container.removeAllViews();
        // The blank padding rows let the first and last items reach the middle row.
        for (int i = 0; i < offset; i++) container.addView(createRow(""));
        for (String item : items) container.addView(createRow(item));
        for (int i = 0; i < offset; i++) container.addView(createRow(""));
        View row = container.getChildAt(0);
        if (row != null) {
            // Every row is made the same way by createRow, so the first row's unconstrained height
            // serves as the height of every row.
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = row.getMeasuredHeight();
        }
        // Keeps the index inside a new, shorter list; an empty list gives 0.
        selectedIndex = Math.min(selectedIndex, Math.max(items.size() - 1, 0));
        markSelected();
        requestLayout();
    }

    public TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // Until the first fill measures a row, the parent's own spec is used.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight <= 0 || items.isEmpty()) return;
        // Index and scroll match one to one because of the blank top rows; the value is clamped,
        // so scrolling past either end keeps the end item.
        selectedIndex = Math.max(0, Math.min(items.size() - 1, Math.round((float) t / itemHeight)));
        markSelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both lift and cancel restart the settle check, and removing the earlier post keeps only
        // one of them pending.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settleTask);
            postDelayed(settleTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** The chosen row is drawn dark, the others grey. */
    public void markSelected() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }

    public void setSeletion(final int position) {
        selectedIndex = position;
        markSelected();
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after layout; the position is not clamped here, and
                // onScrollChanged recomputes the index from the resulting scroll.
                scrollTo(0, position * itemHeight);
            }
        });
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        // Returns an empty string for an empty list instead of throwing.
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }
}
