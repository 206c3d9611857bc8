/*
 * Moves a header view through IDLE, PULL_DOWN, RELEASE_REFRESH and REFRESHING by changing its top
 * padding: minus its height hides it, and 0 shows all of it. setRefreshViewHolder must be called
 * before any pull works, because canPull needs a header. The layout takes over a downward drag
 * once the target cannot scroll up, tracks it in onTouchEvent, and on release either starts a
 * refresh through the delegate or hides the header again. No pull is handled while REFRESHING,
 * until finishRefresh resets the state.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh around a note's list: when the list (the target view) is at its top, pulling down
 * shows the holder's header; released past the header's height it refreshes (the delegate is asked
 * first and told to refresh) until finishRefresh, otherwise it springs back.
 */
public class NoteDetailRefreshLayout extends LinearLayout {

    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    public interface RefreshDelegate {
        void onRefresh(NoteDetailRefreshLayout refreshLayout);

        /** False keeps a pull from refreshing. */
        boolean canRefresh(NoteDetailRefreshLayout refreshLayout);
    }

    private RefreshDelegate delegate;
    private RefreshViewHolder refreshViewHolder;
    private View headerView;
    /**
     * Measured once in setRefreshViewHolder. The hidden padding and the release threshold both
     * come from it.
     */
    private int headerHeight;
    private View targetView;
    private boolean pullDownRefreshEnable = true;
    private RefreshStatus currentRefreshStatus = RefreshStatus.IDLE;
    private long lastRefreshTime;
    /**
     * -1 means no gesture start is recorded; it is set back to -1 on up or cancel.
     */
    private float downY = -1;
    private final int touchSlop;

    public NoteDetailRefreshLayout(Context context) {
        this(context, null);
    }

    public NoteDetailRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(RefreshDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(RefreshViewHolder refreshViewHolder) {
        this.refreshViewHolder = refreshViewHolder;
        // The old header is removed first so that only one header sits at index 0, above the list.
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = refreshViewHolder.getHeaderView();
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measuring with unspecified specs gives the header's natural height, whatever this
        // layout's own size is.
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        setHeaderPadding(-headerHeight);
    }

    /** The list whose top the pull starts from. */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setPullDownRefreshEnable(boolean pullDownRefreshEnable) {
        this.pullDownRefreshEnable = pullDownRefreshEnable;
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return currentRefreshStatus;
    }

    /** When the last refresh ended (System.currentTimeMillis), 0 before any. */
    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void finishRefresh() {
        // The time is recorded only when a refresh actually ran, so calling finishRefresh while
        // idle leaves it unchanged.
        if (currentRefreshStatus == RefreshStatus.REFRESHING) {
            lastRefreshTime = System.currentTimeMillis();
        }
        changeStatus(RefreshStatus.IDLE);
        setHeaderPadding(-headerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over only a downward move past the touch slop while the list is at its
                // top. Upward or small moves, and any move while the list can still scroll up,
                // stay with the child.
                if (downY >= 0 && ev.getY() - downY > touchSlop && !targetCanScrollUp()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Guards against a MOVE that arrives with no recorded start: the first such move
                // becomes the origin.
                if (downY < 0) {
                    downY = event.getY();
                }
                // The header follows half the finger's distance. Example: with headerHeight 120, a
                // 300 px drag gives pulled 150, padding 30 and RELEASE_REFRESH; a 200 px drag
                // gives pulled 100, padding -20 and PULL_DOWN.
                int pulled = (int) ((event.getY() - downY) / 2);
                if (pulled <= 0) {
                    setHeaderPadding(-headerHeight);
                    changeStatus(RefreshStatus.IDLE);
                } else {
                    setHeaderPadding(pulled - headerHeight);
                    changeStatus(pulled >= headerHeight ? RefreshStatus.RELEASE_REFRESH : RefreshStatus.PULL_DOWN);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // A release refreshes only from RELEASE_REFRESH. A missing delegate allows it;
                // canRefresh returning false goes back to IDLE with the header hidden.
                if (currentRefreshStatus == RefreshStatus.RELEASE_REFRESH
                        && (delegate == null || delegate.canRefresh(this))) {
                    changeStatus(RefreshStatus.REFRESHING);
                    // Padding 0 keeps the whole header in view while the refresh runs.
                    setHeaderPadding(0);
                    if (delegate != null) {
                        delegate.onRefresh(this);
                    }
                } else {
                    changeStatus(RefreshStatus.IDLE);
                    setHeaderPadding(-headerHeight);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean canPull() {
        // Blocking pulls while REFRESHING keeps a second refresh from starting before
        // finishRefresh.
        return pullDownRefreshEnable && headerView != null && currentRefreshStatus != RefreshStatus.REFRESHING;
    }

    private boolean targetCanScrollUp() {
        // A null target counts as being at its top, so any downward drag past the slop can start a
        // pull.
        return targetView != null && targetView.canScrollVertically(-1);
    }

    private void setHeaderPadding(int top) {
        if (headerView != null) {
            headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
        }
    }

    private void changeStatus(RefreshStatus status) {
        // Repeated moves that stay in the same state do not call the holder again.
        if (currentRefreshStatus != status) {
            currentRefreshStatus = status;
            if (refreshViewHolder != null) {
                refreshViewHolder.showState(status);
            }
        }
    }
}
