/*
 * Follows a vertical drag with a small state machine: touch events decide whether a pull has
 * started, the pulled distance picks the state, and each state change sets the text and height of
 * the header or footer. State moves from RESET to PULL_TO_REFRESH or RELEASE_TO_REFRESH while
 * dragging, to REFRESHING after a release past triggerDistance, and back to RESET only through
 * onRefreshComplete. While refreshing, touches are left alone. fromStart decides which label shows
 * and which listener method is called.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;

/**
 * A vertical layout that holds one scrolling view (the refreshable view) between a header and a
 * footer label. Pulling the view past its start (or end) shows the label; letting go once the pull
 * is far enough starts a refresh and tells the listener, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The texts the header and footer show while pulling, ready to release, and refreshing. */
    public interface ILoadingLayout {
        void setPullLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);
    }

    /**
     * Finger travel is divided by this before it becomes label height, so the finger must move
     * twice triggerDistance to arm a refresh.
     */
    static final float FRICTION = 2.0f;

    public T refreshableView;
    public final TextView header;
    public final TextView footer;
    public Mode mode = Mode.PULL_FROM_START;
    public State state = State.RESET;
    public OnRefreshListener<T> onRefreshListener;
    public OnRefreshListener2<T> onRefreshListener2;
    public CharSequence pullLabel;
    public CharSequence releaseLabel;
    public CharSequence refreshingLabel;
    final int touchSlop;
    /**
     * 60 dp in pixels; at density 2.0 it is 120 px, so a drag of 240 px reaches
     * RELEASE_TO_REFRESH.
     */
    final int triggerDistance;
    float downY;
    boolean dragging;
    boolean fromStart;
    /**
     * Label height in pixels, never negative; set by moves and by setRefreshing, and cleared by
     * onRefreshComplete.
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
        pullLabel = context.getText(R.string.pull_to_refresh_pull_label);
        releaseLabel = context.getText(R.string.pull_to_refresh_release_label2);
        refreshingLabel = context.getText(R.string.pull_to_refresh_refreshing_label2);
        header = label(context);
        footer = label(context);
        refreshableView = createRefreshableView(context, attrs);
        // The labels start at height 0 and only the refreshable view has weight 1, so the view
        // fills the layout and the labels take space from it as their height grows.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    static TextView label(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row at the top, so a pull down starts a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row at the bottom, so a pull up starts a refresh. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public State getState() {
        return state;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        // Only one listener kind is kept; setting either clears the other.
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        // Each call returns a new proxy, but every proxy writes the same label fields and redraws
        // at once.
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                pullLabel = label;
                showState();
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                releaseLabel = label;
                showState();
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                refreshingLabel = label;
                showState();
            }
        };
    }

    /** Shows the header as refreshing and tells the listener, as a pull from the start would. */
    public void setRefreshing() {
        if (isRefreshing() || mode == Mode.DISABLED) {
            return;
        }
        // fromStart follows the mode, so in PULL_FROM_END the footer shows and onPullUpToRefresh
        // is called.
        fromStart = mode.allowsStart();
        // Setting pulled to the trigger opens the label to its full refreshing height.
        pulled = triggerDistance;
        setState(State.REFRESHING);
        notifyRefresh();
    }

    /** Ends the refresh: the header or footer hides again. */
    public void onRefreshComplete() {
        // fromStart is left as it was; both labels still hide, because RESET gives height 0 and
        // the other label is always set to 0.
        pulled = 0;
        setState(State.RESET);
    }

    void notifyRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    void setState(State state) {
        this.state = state;
        showState();
    }

    void showState() {
        CharSequence text = state == State.REFRESHING ? refreshingLabel
                : state == State.RELEASE_TO_REFRESH ? releaseLabel : pullLabel;
        // Height is 0 in RESET and follows pulled while dragging; when refreshing it is at least
        // triggerDistance, so a release after a longer pull keeps the larger height.
        int height = state == State.RESET ? 0 : Math.max(pulled, state == State.REFRESHING ? triggerDistance : 0);
        TextView shown = fromStart ? header : footer;
        TextView hidden = fromStart ? footer : header;
        shown.setText(text);
        setHeight(shown, height);
        setHeight(hidden, 0);
    }

    static void setHeight(View v, int height) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        // Only a changed height calls setLayoutParams, so repeated moves at the same distance ask
        // for no new layout.
        if (lp.height != height) {
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }

    /** Starts a pull when the touch moved dy past the slop toward an edge the view has reached. */
    boolean startDrag(float dy) {
        // dy is the current Y minus downY, so a positive value means the finger moved down, which
        // pulls from the start; the result stays true once a drag is under way, since dragging is
        // never cleared here.
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            dragging = true;
            fromStart = true;
        } else if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            dragging = true;
            fromStart = false;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the children keep the touch, so no new pull starts while
        // refreshing.
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag starts this returns true, and the rest of the gesture goes to
                // onTouchEvent.
                startDrag(ev.getY() - downY);
                break;
            default:
                // UP, CANCEL and other actions end any drag that had not been taken over.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // nothing below took the touch: follow it, a pull may start from here
            downY = event.getY();
            dragging = false;
            return true;
        }
        // Moves that have not yet passed the slop at a ready edge are consumed but change nothing;
        // downY stays, so the slop is measured from the first touch.
        if (!dragging && !startDrag(event.getY() - downY)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (event.getY() - downY) / FRICTION;
                // Moving back past the touch point clamps to 0 instead of pulling the other way; a
                // pull from the start with a raw dy of -30 gives -15, then 0.
                pulled = Math.max(0, (int) (fromStart ? dy : -dy));
                setState(pulled >= triggerDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Both UP and CANCEL start the refresh when past the trigger; any release before
                // it resets the labels.
                if (state == State.RELEASE_TO_REFRESH) {
                    setState(State.REFRESHING);
                    notifyRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
