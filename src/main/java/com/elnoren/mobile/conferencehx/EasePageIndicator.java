/*
 * A horizontal strip of small bar views, one per page, of which one can be marked selected. setup
 * grows or shrinks the list of item views to a target count. Each new view comes from
 * createItemView, which also adds it to the layout. setItemChecked moves the selected state from
 * the stored index to a new one. itemViews and the layout's children are kept in the same order,
 * so a list index is also a child index.
 */
package com.elnoren.mobile.conferencehx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class EasePageIndicator extends LinearLayout {

    /**
     * Kept in the same order as this layout's children; setup relies on that when it removes both
     * by the same index.
     */
    public ArrayList<View> itemViews = new ArrayList<>();

    /**
     * Index of the selected item; it starts at 0 even though no view is selected until
     * setItemChecked runs.
     */
    public int checkedPosition = 0;
    public EasePageIndicator(Context context) {
        super(context);
    }

    public EasePageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EasePageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds and attaches the view in one step, so callers must not add it again; setup only
     * stores the returned reference.
     */
    public final View createItemView() {
        View view = new View(getContext());
        // Each item is 16dp wide and 4dp high; the 5dp side margins are set after addView on the
        // same params object (this layout's own type, which addView keeps rather than copies), so
        // requestLayout is needed to apply them.
        ViewGroup.MarginLayoutParams params = new LayoutParams((int) DimensionUtils.dpToPx(getContext(), 16),(int) DimensionUtils.dpToPx(getContext(), 4));
        view.setLayoutParams(params);
        view.setBackground(getContext().getResources().getDrawable(R.drawable.em_indicator_selector));
        addView(view);
        int margin = (int) DimensionUtils.dpToPx(getContext(), 5);
        params.setMargins(margin,0,margin,0);
        view.requestLayout();
        return view;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * Positions outside the list are ignored and the current selection stays, e.g. with 3 items
     * setItemChecked(3) does nothing. The old index is bounds-checked again because setup may have
     * shrunk the list since it was stored.
     */
    public void setItemChecked(int position) {
        if (position >= itemViews.size() || position < 0)
            return;

        if (checkedPosition > -1 && checkedPosition < itemViews.size())
            itemViews.get(checkedPosition).setSelected(false);

        checkedPosition = position;
        itemViews.get(position).setSelected(true);
    }

    /**
     * A negative count is treated as zero, so setup(-1) removes every item. With 5 items, setup(3)
     * gives delta -2 and removes indexes 4 then 3; with 2 items, setup(5) creates 3 new ones.
     * Removal runs from the end so each index still names the same entry in both the list and the
     * layout.
     */
    public void setup(int count) {
        if (count < 0) {
            count = 0;
        }
        int delta = count - itemViews.size();
        if (delta > 0) {
            for (int i = 0; i < delta; i++) {
                itemViews.add(createItemView());
            }
        } else {
            // remove surplus items down to the requested count
            for (int i = itemViews.size() - 1; i >= count; i--) {
                itemViews.remove(i);
                removeViewAt(i);
            }
        }
    }
}
