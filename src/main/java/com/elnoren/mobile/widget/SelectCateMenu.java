/*
 * The constructor puts a horizontal LinearLayout inside the scroller. addCate appends a TextView
 * whose tag is the cata id and which clicks back into this view. onClick marks the tapped item and
 * passes its tag to the callback. selected holds the one item in the highlight colour. The first
 * item is marked when it is added, without calling the callback.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.rss.RssCataInfo;

/**
 * A row of category names that scrolls sideways. Tapping one marks it and tells the callback its
 * cata id; the first category added starts marked, as the screen loads it first.
 */
public class SelectCateMenu extends HorizontalScrollView implements View.OnClickListener {

    public interface CateSelectListener {
        void onCateSelected(String cataId);
    }

    /**
     * Text colours for unmarked and marked items; mark moves the marked colour from one item to
     * the next.
     */
    private static final int COLOR_NORMAL = Color.DKGRAY;
    private static final int COLOR_SELECTED = 0xFF0099FF;

    private final LinearLayout container;
    private CateSelectListener mCallback;
    /**
     * Currently marked item; it is null until the first category is added.
     */
    private View selected;

    public SelectCateMenu(Context context) {
        this(context, null);
    }

    public SelectCateMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setmCallback(CateSelectListener callback) {
        mCallback = callback;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void addCate(RssCataInfo cata) {
        TextView item = new TextView(getContext());
        // Converts 12dp to pixels for the left and right padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        item.setPadding(pad, 0, pad, 0);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setText(cata.getCataName());
        // onClick casts this tag back to String for the callback.
        item.setTag(cata.getCataId());
        item.setOnClickListener(this);
        container.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Only the first child is marked here; later items start in the normal colour.
        if (container.getChildCount() == 1) {
            mark(item);
        } else {
            item.setTextColor(COLOR_NORMAL);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the item that is already marked does nothing, and no callback is made.
        if (v == selected) {
            return;
        }
        mark(v);
        if (mCallback != null) {
            mCallback.onCateSelected((String) v.getTag());
        }
    }

    private void mark(View item) {
        // The instanceof check also covers null, which is the case before any item has been
        // marked.
        if (selected instanceof TextView) {
            ((TextView) selected).setTextColor(COLOR_NORMAL);
        }
        selected = item;
        ((TextView) item).setTextColor(COLOR_SELECTED);
    }
}
