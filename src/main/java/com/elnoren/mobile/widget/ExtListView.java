/*
 * Drives the pull header and the load footer from touch and scroll events. In onTouchEvent, a
 * downward drag while the first row is in sight opens the header by half the finger's travel. On
 * release, a header at least refreshHeight tall calls startRefresh, which holds it open until
 * stopRefresh; a shorter header closes. onScroll calls startLoadMore once the last item comes into
 * view during a scroll, and a tap on the footer does the same; stopLoadMore ends it. The
 * refreshing and loadingMore flags gate both paths, so no load starts while a refresh runs. The
 * view stays its own scroll listener and forwards every scroll event to the caller's listener.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.R;

/**
 * A ListView with pull-to-refresh and load-more: pulled down at its top past the header's height
 * it refreshes (listener's onRefresh, until stopRefresh), and scrolled to its last row it loads
 * more (onLoadMore, until stopLoadMore). Either can be switched off.
 */
public class ExtListView extends ListView implements AbsListView.OnScrollListener {

    public interface ListViewListener {
        /** Shows when the list was last refreshed, under the pull header. */
        void bindRefreshTime(TextView tvTime);

        void onRefresh();

        void onLoadMore();
    }

    /** A scroll listener that is also told when the pull header comes into sight. */
    public interface ScrollListener extends AbsListView.OnScrollListener {
        void onHeaderShow(View header);
    }

    /**
     * The header grows by this share of the finger's movement, so a 40px drag opens it by 20px.
     */
    private static final float PULL_RATIO = 0.5f;

    private final LinearLayout header;
    private final TextView headerText;
    private final TextView headerTime;
    private final TextView footer;
    /**
     * Pixel height of 60dp; for example, 120px at density 2. A header released at this height or
     * taller starts a refresh, and it stays at this height while the refresh runs.
     */
    private final int refreshHeight;
    private ListViewListener listener;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * A value of -1 means no start point is recorded; a down or move event sets one, and any other
     * action clears it.
     */
    private float lastY = -1;
    /**
     * Kept from onScrollStateChanged so that onScroll starts a load only while the list is
     * actually scrolling, not on idle layout passes.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Current pulled height in pixels; setHeaderHeight never lets it go below 0.
     */
    private int headerHeight;

    public ExtListView(Context context) {
        this(context, null);
    }

    public ExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerTime = new TextView(context);
        header.addView(headerText);
        header.addView(headerTime);
        // Uses AbsListView.LayoutParams because setHeaderHeight casts to that type; a height of 0
        // starts the header closed.
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // With isSelectable false, the header can't be clicked or selected as a row.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = refreshHeight / 4;
        footer.setPadding(pad, pad, pad, pad);
        // Tapping the footer is a second way to start a load, with the same guards as scrolling.
        footer.setOnClickListener(v -> startLoadMore());
        addFooterView(footer, null, false);
        // Registers through super, because the override below only stores the caller's listener;
        // without this call onScroll would never run and load-more would never fire.
        super.setOnScrollListener(this);
        // Runs after the header and footer exist, because it sets their first height, text and
        // visibility.
        resetState();
    }

    public void setListViewListener(ListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps the list's own registration in place, so load-more detection survives;
        // onScrollStateChanged and onScroll pass each event on to this listener.
        this.scrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // A running refresh keeps its header open until stopRefresh, even after pulling is
        // switched off.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
        // During a load, the footer keeps its loading text; stopLoadMore restores the hint.
        if (enable && !loadingMore) {
            footer.setText(R.string.public_list_has_more_hint);
        }
    }

    /**
     * Clears refreshing before closing the header, so the header text logic and the next pull see
     * the refresh as over.
     */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        // If loading was switched off in the meantime, the footer is already gone and its text is
        // left alone.
        if (pullLoadEnable) {
            footer.setText(R.string.public_list_has_more_hint);
        }
    }

    /** Back to rest: no refresh or load running, the header closed. */
    public void resetState() {
        refreshing = false;
        loadingMore = false;
        setHeaderHeight(0);
        footer.setText(R.string.public_list_has_more_hint);
        footer.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void setHeaderHeight(int height) {
        // Upward drags can make the height negative; for example, 10 + (int)(-30 * 0.5) = -5,
        // which is clamped to 0.
        headerHeight = Math.max(0, height);
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);
        // a list measures a header of height 0 by its content: closed, it shows none
        headerText.setVisibility(headerHeight > 0 ? View.VISIBLE : View.GONE);
        headerTime.setVisibility(headerHeight > 0 ? View.VISIBLE : View.GONE);
        // Shows the loading hint while refreshing. Otherwise the hint depends on whether release
        // would refresh: with refreshHeight 120, a 130px header shows the release hint and a 100px
        // header shows the pull hint.
        if (refreshing) {
            headerText.setText(R.string.public_list_loading_hint);
        } else {
            headerText.setText(headerHeight >= refreshHeight ? R.string.mobile_shared_release_to_refresh
                    : R.string.mobile_shared_pull_to_refresh);
        }
        // Called on every height change, so the shown time is refreshed on each move of a pull.
        if (listener != null) {
            listener.bindRefreshTime(headerTime);
        }
        // Only a listener of the ScrollListener subtype hears this, and only while the header is
        // open.
        if (headerHeight > 0 && scrollListener instanceof ScrollListener) {
            ((ScrollListener) scrollListener).onHeaderShow(header);
        }
    }

    private void startRefresh() {
        // Ignores a second start while a refresh is already running, and ignores any start while
        // pulling is switched off.
        if (refreshing || !pullRefreshEnable) {
            return;
        }
        refreshing = true;
        // Snaps the header to refreshHeight; a header released at 150px with refreshHeight 120
        // shrinks to 120.
        setHeaderHeight(refreshHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A load never starts during a refresh or while another load runs.
        if (loadingMore || refreshing || !pullLoadEnable) {
            return;
        }
        loadingMore = true;
        footer.setText(R.string.public_list_loading_hint);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any action other than down or move, including up and cancel, ends the pull in the
        // default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With no recorded start point, this move becomes the start, so its dy is 0.
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header moves only when the first row is in sight and no refresh runs. It
                // must either already be open, so upward moves can shrink it, or the finger must
                // be moving down.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || dy > 0)) {
                    // For example, dy = 30 adds 15px to the header.
                    setHeaderHeight(headerHeight + (int) (dy * PULL_RATIO));
                    // Pins the list to its top, so the rows don't scroll while the header grows.
                    setSelection(0);
                    // Consuming the move keeps ListView from also scrolling on it.
                    return true;
                }
                break;
            default:
                lastY = -1;
                // On release, a header of 120px or more with refreshHeight 120 refreshes; a 100px
                // header closes to 0.
                if (!refreshing && headerHeight > 0) {
                    if (headerHeight >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Down events, unconsumed moves and releases still reach ListView, so taps and flings keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for onScroll's check before being forwarded.
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header and footer count as items: load more once a scroll brings the last row in sight.
        if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
