/*
 * Wraps a list with a text label as its first child and turns a downward drag at the list's top
 * into a refresh. onInterceptTouchEvent takes the gesture once the finger moves down past the
 * touch slop while isReadyForPull holds. onTouchEvent then sets the label's height to half the
 * drag distance. On release, a pull that reached triggerDistance sets refreshing, holds the label
 * at that height and calls onPulledToRefresh. While refreshing, both touch handlers return false,
 * so touches go to the list until onRefreshComplete collapses the label.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;

/**
 * A vertical layout around a list (its child from the layout file) with a label on top: pulling
 * the list down while its first row shows opens the label; letting go past the mark starts a
 * refresh (onPulledToRefresh) that lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public final TextView header;
    public boolean refreshing;
    final int touchSlop;
    /**
     * 60 dp in pixels; at density 2 this is 120 px.
     */
    final int triggerDistance;
    float downY;
    boolean dragging;
    /**
     * Current label height during a drag, which is half the finger's travel.
     */
    int pulled;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Index 0 places the label above the list child from the layout file, and height 0 keeps
        // it hidden until a pull.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** The list the pull is made on. */
    protected abstract AbsListView getListView();

    /** The pull was let go past the mark: a refresh starts. */
    protected abstract void onPulledToRefresh();

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        showPull(0);
    }

    boolean isReadyForPull() {
        AbsListView list = getListView();
        // A missing or empty list counts as at the top, so an empty screen can still be pulled.
        if (list == null || list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // The list is at the top only when row 0 is first and its view has not slid above the top
        // padding.
        return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
    }

    void showPull(int height) {
        // The refreshing text takes priority; otherwise the release text shows once the height
        // reaches triggerDistance.
        header.setText(refreshing ? R.string.pull_to_refresh_refreshing_label2
                : height >= triggerDistance ? R.string.pull_to_refresh_release_label2 : R.string.pull_to_refresh_pull_label);
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && isReadyForPull()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && isReadyForPull()) {
                    dragging = true;
                }
                if (dragging) {
                    // Finger travel is halved; a 300 px drag gives a 150 px label, which passes a
                    // 120 px trigger.
                    pulled = Math.max(0, (int) ((event.getY() - downY) / 2));
                    showPull(pulled);
                }
                return true;
            default:
                // Any other action, such as UP or CANCEL, ends the drag; a short or unstarted pull
                // just collapses the label.
                if (dragging && pulled >= triggerDistance) {
                    refreshing = true;
                    showPull(triggerDistance);
                    onPulledToRefresh();
                } else {
                    showPull(0);
                }
                dragging = false;
                pulled = 0;
                return true;
        }
    }
}
