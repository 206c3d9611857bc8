package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of picture cells that scrolls sideways: its adapter makes the cells, and a tap on a cell
 * is reported with the cell's place.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface Adapter {
        int getCount();

        View getView(View convertView, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LinearLayout container;
    private Adapter adapter;
    private OnItemClickListener itemClickListener;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setAdpter(Adapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /** Makes the cells again from the adapter, reusing the cells already made. */
    public void notifyDataSetChanged() {
        if (adapter == null) {
            container.removeAllViews();
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            View cell = adapter.getView(old, i);
            if (cell != old) {
                if (old != null) {
                    container.removeViewAt(i);
                }
                container.addView(cell, i);
            }
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        while (container.getChildCount() > count) {
            container.removeViewAt(container.getChildCount() - 1);
        }
    }
}
