/*
 * Lays out up to four participant tiles in two columns with a 2 dp gap, one grid per page. The
 * four MeetGridItemView instances are created once. setData copies the list, stamps the page index
 * on each tile and rebinds them, reusing any tile already holding equal data so that its video
 * view stays in place. onMeasure sizes each tile to half the width and height, except that a lone
 * tile on page 1 takes the full area. onLayout places the tiles row by row below the item
 * container's top padding. Clicks and current-page queries from the tiles are forwarded to
 * listeners set on the grid.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import java.util.ArrayList;
import java.util.List;

public class MeetGridView extends LinearLayout {

    public static final String TAG = MeetGridView.class.getSimpleName();
    /**
     * The four tiles, kept in itemViews in the order top-left, top-right, bottom-left,
     * bottom-right; updateDataViews decides which ones are children and in what order.
     */
    public MeetGridItemView topLeftView;
    public MeetGridItemView topRightView;
    public MeetGridItemView bottomLeftView;
    public MeetGridItemView bottomRightView;
    public MeetGridItemView.OnItemClickListener itemClickListener;
    public MeetGridItemView.GetCurrentPageListener currentPageListener;
    /**
     * Copy of the list last passed to setData; the caller's list is not kept.
     */
    public List<UserStatusData> statusDataList = new ArrayList<>();
    public List<MeetGridItemView> itemViews = new ArrayList<>();
    /**
     * Page shown by this grid; on page 1 a single tile fills the grid in onMeasure.
     */
    public int pageIndex;
    /**
     * Its top and bottom padding are subtracted from the height in onMeasure, and its top padding
     * offsets the first row in onLayout.
     */
    public LinearLayout itemContainer;

    public MeetGridView(Context context) {
        super(context);
        initViews();
    }

    public MeetGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.meeting_grid_fragment, this);
        itemContainer = (LinearLayout) findViewById(R.id.item);
        topLeftView = new MeetGridItemView(getContext());
        topRightView = new MeetGridItemView(getContext());
        bottomLeftView = new MeetGridItemView(getContext());
        bottomRightView = new MeetGridItemView(getContext());
        itemViews.add(topLeftView);
        itemViews.add(topRightView);
        itemViews.add(bottomLeftView);
        itemViews.add(bottomRightView);
        // Listeners are attached once; they read itemClickListener and currentPageListener at call
        // time, so those can be set later.
        bindListeners(topLeftView, topRightView, bottomLeftView, bottomRightView);
    }

    public void setData(List<UserStatusData> mList, int pageIndex) {
        statusDataList.clear();
        statusDataList.addAll(mList);
        this.pageIndex = pageIndex;
        // Each tile needs the page index before rebinding, because updateView compares it with the
        // current page.
        topLeftView.setPage(pageIndex);
        topRightView.setPage(pageIndex);
        bottomLeftView.setPage(pageIndex);
        bottomRightView.setPage(pageIndex);
        updateDataViews(statusDataList);
    }

    public final void bindListeners(MeetGridItemView topLeftView, MeetGridItemView topRightView, MeetGridItemView bottomLeftView, MeetGridItemView bottomRightView) {
        // Forwards the tile's data, or null from a main-float tile, to the grid's listener if one
        // is set; the other three tiles do the same.
        topLeftView.setListener(new MeetGridItemView.OnItemClickListener() {
            @Override
            public void onItemClick(UserStatusData  statusData) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(statusData);
                }
            }
        });
        topLeftView.setOnGetCurrentPageListener(new MeetGridItemView.GetCurrentPageListener() {
            @Override
            public int currentPage() {
                if (currentPageListener != null) {
                    return currentPageListener.currentPage();
                }
                // Without a grid listener the tile is told that the current page is 0.
                return 0;
            }
        });

        topRightView.setListener(new MeetGridItemView.OnItemClickListener() {
            @Override
            public void onItemClick(UserStatusData  statusData) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(statusData);
                }
            }
        });
        topRightView.setOnGetCurrentPageListener(new MeetGridItemView.GetCurrentPageListener() {
            @Override
            public int currentPage() {
                if (currentPageListener != null) {
                    return currentPageListener.currentPage();
                }
                return 0;
            }
        });

        bottomLeftView.setListener(new MeetGridItemView.OnItemClickListener() {
            @Override
            public void onItemClick(UserStatusData  statusData) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(statusData);
                }
            }
        });
        bottomLeftView.setOnGetCurrentPageListener(new MeetGridItemView.GetCurrentPageListener() {
            @Override
            public int currentPage() {
                if (currentPageListener != null) {
                    return currentPageListener.currentPage();
                }
                return 0;
            }
        });

        bottomRightView.setListener(new MeetGridItemView.OnItemClickListener() {
            @Override
            public void onItemClick(UserStatusData statusData) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(statusData);
                }
            }
        });
        bottomRightView.setOnGetCurrentPageListener(new MeetGridItemView.GetCurrentPageListener() {
            @Override
            public int currentPage() {
                if (currentPageListener != null) {
                    return currentPageListener.currentPage();
                }
                return 0;
            }
        });
    }

    public final void updateDataViews(List<UserStatusData > statusDataList) {
        int dataCount = statusDataList.size();
        // An empty list hides the grid without unbinding or removing the tiles.
        if (dataCount <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        MeetGridItemView[] dataViews = new MeetGridItemView[statusDataList.size()];

        // Reuse item views that already show the same data, hand out the rest
        List<MeetGridItemView> unusedViews = new ArrayList<>(itemViews);
        // First pass: find the tiles already bound to equal data, so they keep that data and are
        // not handed out to other entries.
        for (int i = 0; i < dataCount; ++i) {
            UserStatusData  statusData = statusDataList.get(i);
            MeetGridItemView dataView = findItemViewFor(statusData);
            dataViews[i] = dataView;
            if (dataView != null) {
                unusedViews.remove(dataView);
            }
        }

        for (int i = 0; i < dataCount; ++i) {
            UserStatusData statusData = statusDataList.get(i);
            MeetGridItemView dataView = dataViews[i];
            if (dataView == null) {
                // An entry without a matching tile takes the first unused one.
                dataView = unusedViews.remove(0);
            } else if (i < getChildCount() && (MeetGridItemView) getChildAt(i) == dataView) {
                dataView.setStatusData(statusData);
                continue;
            }
            if (dataView != null) {
                LogFacade.createWriter().info(TAG, "MeetGridView------upadateDataView22222---------uid===" + statusData.mUid);
                addItemView(statusData, dataView, i);
            }
        }

        // Children beyond the data count are removed from the end backwards; those tiles stay in
        // itemViews with their old data for later reuse.
        if (dataCount < getChildCount()) {
            for (int i = getChildCount() - 1; i >= dataCount; i--) {
                removeViewAt(i);
            }
        }
    }

    public final void addItemView(UserStatusData statusData, MeetGridItemView dataView, int index) {
        // The tile is bound before it moves, then detached from any parent, this grid included,
        // because addView throws if it already has one.
        dataView.setStatusData(statusData);
        if (dataView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) dataView.getParent();
            viewGroup.removeView(dataView);
        }
        // An index past the end is clamped: with two children, index 3 inserts at 2.
        int netIndex = index > getChildCount() ? getChildCount() : index;
        addView(dataView, netIndex);
    }

    public final MeetGridItemView findItemViewFor(UserStatusData statusData) {
        for (MeetGridItemView itemView : itemViews) {
            // Two nulls also match, so a null entry reuses a tile with no data; otherwise the
            // first tile whose data equals the argument wins.
            if (itemView.getStatusData() == null && statusData == null) {
                return itemView;
            }
            if (itemView.getStatusData() != null && statusData != null && statusData.equals(itemView.getStatusData())) {
                return itemView;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) return;
        // Rows start below the item container's top padding.
        Point point = new Point(0, itemContainer.getPaddingTop());
        // A single child is placed at the origin with its measured size, which is the full area
        // only on page 1.
        if (getChildCount() == 1) {
            View itemView = getChildAt(0);
            itemView.layout(point.x, point.y, point.x + itemView.getMeasuredWidth(), point.y + itemView.getMeasuredHeight());
            return;
        }

        // Two columns; a new row starts after every second child
        for (int i = 0; i < getChildCount(); ++i) {
            View itemView = getChildAt(i);
            if (i % 2 == 0) {
                // Even indices start a new row at x = 0.
                point.x = 0;
            }
            itemView.layout(point.x, point.y, point.x + itemView.getMeasuredWidth(), point.y + itemView.getMeasuredHeight());

            point.x = (int) (point.x + itemView.getMeasuredWidth() + DimensionUtils.dpToPx(getContext(), 2));
            int childCount = i + 1;
            if (childCount % 2 == 0 && childCount / 2 > 0) {
                // If 2 dp converts to 4 px and tiles are 498 px wide, the second tile starts at x
                // = 502; after every second tile, y advances by one tile height plus the same gap.
                point.y = (int) (point.y + itemView.getMeasuredHeight() + DimensionUtils.dpToPx(getContext(), 2));
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height available to tiles excludes the item container's vertical padding; no tile is
        // measured unless both sizes are positive.
        int height = MeasureSpec.getSize(heightMeasureSpec) - itemContainer.getPaddingTop() - itemContainer.getPaddingBottom();
        if (!(width > 0 && height > 0)) return;
        if (getChildCount() == 0) return;

        if (getChildCount() == 1) {
            View child = getChildAt(0);
            // Page 1 with one tile gives it the whole area; on any other page a lone tile keeps
            // the quarter size used for several tiles.
            if (pageIndex == 1) {
                int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
            } else {
                int widthSpec = MeasureSpec.makeMeasureSpec((int) ((width - DimensionUtils.dpToPx(getContext(), 2)) / 2), MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec((int) ((height - DimensionUtils.dpToPx(getContext(), 2)) / 2), MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
            }
        } else if (getChildCount() > 1) {
            // Each tile gets half the size minus the 2 dp gap: if the gap is 4 px, an area of 1000
            // x 800 gives 498 x 398 tiles.
            int widthSpec = MeasureSpec.makeMeasureSpec((int) ((width - DimensionUtils.dpToPx(getContext(), 2)) / 2), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec((int) ((height - DimensionUtils.dpToPx(getContext(), 2)) / 2), MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); ++i) {
                getChildAt(i).measure(widthSpec, heightSpec);
            }
        }
    }

    /**
     * Receives the double-tap reports of every tile through the forwarding listeners set in
     * bindListeners.
     */
    public void setListener(MeetGridItemView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnGetCurrentPageListener(MeetGridItemView.GetCurrentPageListener listener) {
        this.currentPageListener = listener;
    }
}
