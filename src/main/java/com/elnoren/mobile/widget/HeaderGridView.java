/*
 * Keeps headers in headerViewInfos and, when any exist at setAdapter, wraps the given adapter in a
 * HeaderAdapter. That adapter shares the same list and maps positions: the first headers × columns
 * positions are header cells, and the rest are shifted onto the inner adapter. Adding or removing
 * a header, or a change in the measured column count, calls notifyDataSetChanged, because all of
 * these shift positions. Each header is shown in a FullWidthFixedViewLayout so it is measured
 * across the whole grid.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above its items: each header spans the whole row, so it takes the
 * first cell of a row and the other cells of that row stay empty (as high as the header).
 * Headers are added before setAdapter; the adapter is then wrapped by createHeaderAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * view is the caller's view and viewContainer is the frame the grid actually shows. data is
     * what getItem returns for the header's first cell, and isSelectable sets that cell's
     * isEnabled.
     */
    public static class HeaderViewInfo {
        public View view;
        public ViewGroup viewContainer;
        public Object data;
        public boolean isSelectable;
    }

    /**
     * The same list object is handed to HeaderAdapter, so changes here alter the adapter's count
     * directly; callers then notify it.
     */
    public ArrayList<HeaderViewInfo> headerViewInfos = new ArrayList<>();
    private ListAdapter wrappedAdapter;
    /**
     * Last column count seen; it starts at 0, so the first measure with a wrapped adapter always
     * notifies.
     */
    private int measuredColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // The header goes into a full-width frame because a plain cell would be measured at one
        // column's width.
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        HeaderViewInfo info = new HeaderViewInfo();
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        headerViewInfos.add(info);
        // Only a wrapping adapter exists to notify; with no HeaderAdapter, the new header is just
        // stored.
        if (wrappedAdapter instanceof HeaderAdapter) {
            ((HeaderAdapter) wrappedAdapter).notifyDataSetChanged();
        }
    }

    public boolean removeHeaderView(View v) {
        for (int i = 0; i < headerViewInfos.size(); i++) {
            // Matches by identity on the caller's view and removes only the first match.
            if (headerViewInfos.get(i).view == v) {
                headerViewInfos.remove(i);
                if (wrappedAdapter instanceof HeaderAdapter) {
                    ((HeaderAdapter) wrappedAdapter).notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewCount() {
        return headerViewInfos.size();
    }

    /** The adapter that puts the header rows before the items; subclasses may hand their own. */
    public HeaderAdapter createHeaderAdapter(ListAdapter adapter) {
        return new HeaderAdapter(headerViewInfos, adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers, or a null adapter, the grid gets the adapter unwrapped.
        wrappedAdapter = headerViewInfos.isEmpty() || adapter == null ? adapter : createHeaderAdapter(adapter);
        super.setAdapter(wrappedAdapter);
    }

    /** The columns are known once measured: the header rows' blank cells follow them. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Header cells are headers × columns, so a column change shifts every item. For example, 2
        // headers going from 3 to 4 columns take 6 and then 8 cells.
        if (wrappedAdapter instanceof HeaderAdapter && columns() != measuredColumns) {
            measuredColumns = columns();
            ((HeaderAdapter) wrappedAdapter).notifyDataSetChanged();
        }
    }

    private int columns() {
        int columns = getNumColumns();
        // A count of zero or less becomes 1, so the divisions and modulos by columns() never
        // divide by zero.
        return columns > 0 ? columns : 1;
    }

    /** Measures its header at the grid's full inner width rather than one column's. */
    public class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Grid width inside its padding; until the grid is measured this is 0 or less, and the
            // given spec is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Items after headers * columns cells: a header in the first cell of its row, blanks beside it. */
    public class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ArrayList<HeaderViewInfo> headers;
        private final ListAdapter adapter;
        /**
         * Passes the inner adapter's changes on to whoever observes this wrapper, such as the
         * grid.
         */
        private final DataSetObserver wrappedObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /**
         * The inner adapter gets wrappedObserver when the first observer arrives and loses it when
         * the last one leaves, so it is registered at most once.
         */
        private int observerCount;

        public HeaderAdapter(ArrayList<HeaderViewInfo> headerViewInfos, ListAdapter adapter) {
            this.headers = headerViewInfos;
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (observerCount++ == 0) {
                adapter.registerDataSetObserver(wrappedObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--observerCount == 0) {
                adapter.unregisterDataSetObserver(wrappedObserver);
            }
        }

        private int headerCells() {
            // For example, 2 headers × 3 columns = 6 header cells.
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // With 3 columns, position 3 is header 1's first cell and returns its data;
                // position 4 is a blank and returns null.
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            // Header cells have no id; other positions use the inner adapter's id at the shifted
            // position.
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because the blank cells beside headers are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Blank cells are never enabled; a header's first cell follows its isSelectable.
                return position % columns() == 0 && headers.get(position / columns()).isSelectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // The grid keeps no views of this type for reuse, so header frames and blanks stay
                // out of the inner adapter's recycling.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                ViewGroup header = headers.get(position / columns()).viewContainer;
                if (position % columns() == 0) {
                    return header;
                }
                // Reuses only a plain View, never a row view from the inner adapter.
                View blank = convertView == null || convertView.getClass() != View.class
                        ? new View(parent.getContext()) : convertView;
                blank.setVisibility(View.INVISIBLE);
                // The blank takes the header's current height so its row lines up; before the
                // header is laid out, that height is 0.
                blank.setMinimumHeight(header.getHeight());
                return blank;
            }
            // Item views come from the inner adapter at the position minus the header cells.
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
