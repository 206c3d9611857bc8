/*
 * Draws a copy of the current section's header row over the top of the list, after the normal
 * children have been drawn. On each dispatchDraw it walks back from the first visible position to
 * the nearest header. It rebuilds and measures that header view only when the header position
 * changes or no view is cached. It then shifts the header up when the next visible row is itself a
 * header. The cached view and its position are the only state kept between draws, and nothing is
 * pinned unless the adapter implements PinnedSectionAdapter.
 */
package com.torsavel.mobile.component.view.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section header rows stay pinned at the top while their section scrolls under them.
 * The adapter tells which view types are section headers.
 */
public class StickyListView extends ListView {

    /**
     * isSectionHeader is asked with a view type taken from getItemViewType, not with a row
     * position.
     */
    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isSectionHeader(int viewType);
    }

    public boolean shadowVisible = true;
    private View pinnedView;
    private int pinnedPosition = -1;

    public StickyListView(Context context) {
        super(context);
    }

    public StickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    /**
     * Scans down from position to 0, and clamping to count - 1 keeps a first visible position past
     * the adapter's end in range. If only rows 3 and 7 are headers, position 5 gives 3 and
     * position 2 gives -1.
     */
    private int findHeaderAbove(PinnedSectionAdapter adapter, int position) {
        for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
            if (adapter.isSectionHeader(adapter.getItemViewType(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter listAdapter = getAdapter();
        if (!(listAdapter instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionAdapter adapter = (PinnedSectionAdapter) listAdapter;
        int header = findHeaderAbove(adapter, getFirstVisiblePosition());
        if (header < 0) {
            return;
        }
        if (header != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(header, header == pinnedPosition ? pinnedView : null, this);
            pinnedPosition = header;
            // The width is the list's width minus horizontal padding, and the height is
            // unspecified so the header takes its natural height. The view is laid out at 0,0 and
            // placed later by translating the canvas.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        // the next section's header pushes the pinned one up
        int offset = 0;
        View second = getChildAt(1);
        int secondPosition = getFirstVisiblePosition() + 1;
        if (second != null && secondPosition < adapter.getCount()
                && adapter.isSectionHeader(adapter.getItemViewType(secondPosition))) {
            // The offset is negative only when the second child's top is above the pinned view's
            // bottom. With a 60 px header and the next header's top at 40, offset is -20 and the
            // pinned one slides up; with its top at 90, offset stays 0.
            offset = Math.min(0, second.getTop() - pinnedView.getHeight());
        }
        // save and restore keep the translation from carrying over into later drawing on this
        // canvas.
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
