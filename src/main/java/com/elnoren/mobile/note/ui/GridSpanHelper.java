/*
 * Lets a caller decide grid span sizes for a RecyclerView. The inner adapter is first told it is
 * attached. Then the grid's current SpanSizeLookup is wrapped in one that sends every position to
 * the SpanSizeProvider, together with the grid and the earlier lookup. Layout managers that are
 * not a GridLayoutManager are left as they are.
 */
package com.elnoren.mobile.note.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpanHelper {

    public static void bindSpanSize(RecyclerView.Adapter innerAdapter, RecyclerView rcv, final SpanSizeProvider provider) {
        innerAdapter.onAttachedToRecyclerView(rcv);

        RecyclerView.LayoutManager manager = rcv.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) manager);
            // Captured before it is replaced, so the provider can fall back to the earlier span
            // rule.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return provider.getSpanSize2(gridLayoutManager, oldLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public interface SpanSizeProvider {
        int getSpanSize2(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup lookup, int position);
    }

}
