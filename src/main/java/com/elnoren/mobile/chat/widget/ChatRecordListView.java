/*
 * Chat history list that adds a pull-down-to-refresh header and jumps toward the end of the list
 * when its height changes sharply. initView inflates the header and hides it with a negative top
 * padding equal to its measured height, and addHeader must be called to attach it. onTouchEvent
 * moves the shared state field through the STATE_ constants, using firstVisibleItem taken from the
 * list's own scroll callback. updateHeaderState renders each state, and notifyRefresh calls the
 * OnRefreshListener. Pull handling stays off until setOnRefreshListener is called, the host ends a
 * refresh with onRefreshComplete, and disableSelection and paused gate the programmatic scrolling.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.gartetor.R;

import java.util.Date;

public class ChatRecordListView extends ListView implements
        OnScrollListener {
    public static final String TAG = "ChatRecordListView";

    public static final int STATE_RELEASE_TO_REFRESH = 0;
    public static final int STATE_PULL_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_LOCKED = 4;

    /**
     * Shares the value 3 with STATE_DONE, so the two compare equal wherever state is tested.
     */
    public static final int STATE_IDLE = 3;
    public int screenHeight = 0;
    public View headerView;
    public ImageView arrowImageView;
    public ProgressBar progressBar;
    public TextView tipsTextView;
    public TextView lastUpdatedTextView;
    public RotateAnimation rotateUpAnimation;
    public RotateAnimation rotateDownAnimation;
    public int headerWidth;
    public int headerHeight;
    /**
     * Current pull state, one of the STATE_ constants; it starts as STATE_DONE and
     * updateHeaderState reads it to pick what the header shows.
     */
    public int state;
    public OnRefreshListener refreshListener;
    public LayoutInflater inflater;
    public OnScrollListener scrollListener;
    /**
     * Stays false until setOnRefreshListener runs; while false, onTouchEvent skips all pull
     * handling and only does normal list touch processing.
     */
    public boolean refreshEnable;
    /**
     * Set when a move crosses into STATE_RELEASE_TO_REFRESH, and cleared on finger up or cancel or
     * when updateHeaderState renders the pull state.
     */
    public boolean readyToRelease;
    /**
     * Cached from onScroll; pull tracking only starts while this is 0, that is, while the first
     * row is at the top.
     */
    public int firstVisibleItem;
    public boolean pullStarted;
    /**
     * Y of the touch where the pull began; every pull distance is measured from it.
     */
    public int touchStartY;
    public int pageHeight = 0;
    public int minScrollDistance = 0; //高度变化的阀值
    /**
     * When true, setSelection and setSelectionFromTop do nothing, which also silences the jumps
     * made by onSizeChanged and by onTouchEvent during a pull.
     */
    public boolean disableSelection = false;
    /**
     * When true, onSizeChanged leaves the scroll position alone.
     */
    public boolean paused = false;

    public ChatRecordListView(Context context) {
        super(context);
        initView(context);
    }

    public ChatRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatRecordListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void addHeader() {
        this.addHeaderView(headerView, null, true);
    }

    public boolean isDisableSelection() {
        return disableSelection;
    }

    public void setDisableSelection(boolean disableSelection) {
        this.disableSelection = disableSelection;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setOnPause(boolean onPause) {
        this.paused = onPause;
    }

    public final void initView(Context context) {
        minScrollDistance = (int) DimensionUtils.dpToPx(context, 30);
        setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so its layout params may be null; measureHeader falls back to
        // match-parent by wrap-content in that case.
        headerView = inflater.inflate(R.layout.pull_to_refresh_header1, null);
        arrowImageView = headerView.findViewById(R.id.head_arrowImageView);
        progressBar = headerView.findViewById(com.elnoren.mobile.R.id.head_progressBar);
        tipsTextView = headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = headerView.findViewById(R.id.head_lastUpdatedTextView);
        // Measured before attachment so headerHeight is known up front; a negative top padding of
        // that height pushes the header out of view until a pull reveals it.
        measureHeader(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        setHeaderDividersEnabled(false);
        // Registers the list as its own scroll listener through super, because setOnScrollListener
        // is overridden to only store an outside listener that the two callbacks forward to.
        super.setOnScrollListener(this);
        rotateUpAnimation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250L);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200L);
        rotateDownAnimation.setFillAfter(true);
        state = STATE_DONE;
        refreshEnable = false;
        screenHeight = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getHeight();
        pageHeight = screenHeight / 4;
        // Normal transcript mode makes the list follow new items to the bottom only when it is
        // already showing the last row.
        this.setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
        // 1x1 的占位 footer
        View footerView2 = new View(getContext());
        AbsListView.LayoutParams layoutParams = new LayoutParams(1, 1);
        footerView2.setLayoutParams(layoutParams);
        // The 1x1 footer adds one row to getCount, and isAtBottom relies on that row.
        addFooterView(footerView2);
    }

    public boolean isRefreshing() {
        return this.state == STATE_REFRESHING;
    }

    public boolean isAtBottom() {
        // getCount includes header and footer rows, so this is true only when the last row, the
        // 1x1 footer, is on screen.
        return getLastVisiblePosition() + 1 == getCount();
    }

    public final void measureHeader(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A zero parent spec leaves the width unconstrained, and a non-positive height such as
        // wrap-content is measured unconstrained too, so the header takes its natural size.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                params.width);
        int heightSpec;
        if (params.height > 0)
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    params.height, View.MeasureSpec.EXACTLY);
        else
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    public final void notifyRefresh() {
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    /**
     * Pulling hides arrow, progress bar and tip; release shows the progress bar; refreshing opens
     * the header fully with the progress bar; done hides the header and resets arrow image and
     * tip. STATE_LOCKED has no case and leaves the header unchanged.
     */
    public final void updateHeaderState() {
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case STATE_PULL_TO_REFRESH:
                arrowImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.GONE);
                if (readyToRelease) {
                    readyToRelease = false;
                    tipsTextView.setText("下拉刷新");
                    return;
                } else {
                    tipsTextView.setText("下拉刷新");
                    return;
                }
            case STATE_REFRESHING:
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case STATE_DONE:
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText("下拉刷新");
                break;
        }
    }

    public void onRefreshComplete() {
        state = STATE_DONE;
        // Stamps the current time on the header in the device locale before collapsing it through
        // STATE_DONE.
        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        updateHeaderState();
        invalidateViews();
    }

    /**
     * Starts a refresh without a gesture: opens the header with its progress bar and calls the
     * listener right away.
     */
    public void startRefresh() {
        state = STATE_REFRESHING;
        updateHeaderState();
        notifyRefresh();
    }

    /**
     * Opens the header with only the progress bar but leaves state unchanged; the header hides
     * again only when some path renders STATE_DONE, such as onRefreshComplete.
     */
    public void showLoading() {
        headerView.setPadding(0, 0, 0, 0);
        arrowImageView.setVisibility(View.GONE);
        tipsTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);

    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(paramAbsListView, paramInt);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height change of at least minScrollDistance triggers the jump: at density 2 the
        // threshold is 60px, so 600px shrinking to 350px jumps while a 40px change does not.
        if (Math.abs(oldh - h) >= minScrollDistance) {
            if (!paused) {
                // 移到最下方
                if (getAdapter() != null) {
                    int count = getAdapter().getCount();
                    if (count > 0) {
                        // Index count is one past the last adapter index, aiming at the end of the
                        // list.
                        setSelection(count);
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is always passed to super afterwards, so ordinary scrolling keeps working
        // during and after a pull.
        if (refreshEnable) {
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release, a short pull collapses back to done, and a pull past the
                    // threshold enters refreshing and notifies the listener; the PULL check runs
                    // first and sets DONE, so the two never both fire.
                    if ((state != STATE_REFRESHING) && (state != STATE_LOCKED)) {
                        if (state == STATE_PULL_TO_REFRESH) {
                            state = STATE_DONE;
                            updateHeaderState();
                        }
                        if (state == STATE_RELEASE_TO_REFRESH) {
                            state = STATE_REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    // Every gesture end clears pull tracking, so the next gesture measures from a
                    // fresh start point.
                    pullStarted = false;
                    readyToRelease = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (firstVisibleItem == 0 && !pullStarted) {
                        pullStarted = true;
                        touchStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the list was scrolled down at touch-down and reaches the top mid-gesture,
                    // the pull starts here, from the current y.
                    if (!pullStarted && firstVisibleItem == 0) {
                        pullStarted = true;
                        this.touchStartY = y;
                    }
                    if ((state == STATE_REFRESHING) || !pullStarted || (state == STATE_LOCKED))
                        break;
                    // Drag counts at one third: with headerHeight 60, a 150px drag gives 150/3 =
                    // 50, below 60, so the state drops back to pulling; a zero or upward drag ends
                    // the pull.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        // Pins the list at the top while the header is being pulled.
                        setSelection(0);
                        if ((y - this.touchStartY) / 3 < headerHeight && y - this.touchStartY > 0) {
                            state = STATE_PULL_TO_REFRESH;
                            updateHeaderState();
                        } else if (y - this.touchStartY <= 0) {
                            state = STATE_DONE;
                            updateHeaderState();
                        }
                    }
                    if (state == STATE_PULL_TO_REFRESH) {
                        setSelection(0);
                        // With a 60px header, a 180px drag gives 180/3 = 60 and arms
                        // release-to-refresh.
                        if ((y - this.touchStartY) / 3 >= headerHeight) {
                            state = STATE_RELEASE_TO_REFRESH;
                            readyToRelease = true;
                            updateHeaderState();
                        } else if (y - this.touchStartY <= 0) {
                            state = STATE_DONE;
                            updateHeaderState();
                        }
                    }

                    // The checks run in sequence, so a state set above is seen by the blocks below
                    // in the same event; from DONE any downward drag restarts the pull.
                    if (state == STATE_DONE) {
                        if (y - this.touchStartY > 0) {
                            state = STATE_PULL_TO_REFRESH;
                            updateHeaderState();
                        }
                    }

                    if ((this.state == STATE_PULL_TO_REFRESH) || (this.state == STATE_RELEASE_TO_REFRESH)) {
                        // Top padding follows a third of the drag: headerHeight 60 with a 90px
                        // drag gives -60 + 30 = -30, half the header showing.
                        this.headerView.setPadding(0, -1 * headerHeight + (y - this.touchStartY) / 3, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Overloads rather than overrides setAdapter(ListAdapter), so the timestamp is set only when
     * the argument's static type is BaseAdapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        super.setAdapter(adapter);
    }

    /**
     * Setting a listener also switches pull handling on.
     */
    public void setOnRefreshListener(OnRefreshListener paramOnRefreshListener) {
        refreshListener = paramOnRefreshListener;
        refreshEnable = true;
    }

    @Override
    public void setOnScrollListener(OnScrollListener paramOnScrollListener) {
        // Stores the outside listener only; the list stays its own registered listener and
        // forwards both callbacks to this one.
        scrollListener = paramOnScrollListener;
    }

    @Override
    public void setSelection(int position) {
        if (!disableSelection) {
            super.setSelection(position);
        }
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        if (!disableSelection) {
            super.setSelectionFromTop(position, y);
        }
    }

    /**
     * Called through notifyRefresh when a release past the threshold or startRefresh begins a
     * refresh.
     */
    public interface OnRefreshListener
    {
        void onRefresh();
    }
}
