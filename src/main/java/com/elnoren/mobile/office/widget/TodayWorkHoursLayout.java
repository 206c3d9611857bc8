/*
 * Shows a horizontal histogram of per-user work hours, with a ruler view and an average-hours view
 * beside it, and loads further pages as the list scrolls. setData passes the hour limits to the
 * two side views. It replaces or extends userList and hands that list to the adapter, then posts a
 * delayed deselect. Scrolling shows or hides the load-more footer and switches the external
 * SwipeRefreshLayout on or off. When the list reaches its end, loadMoreCallback increments
 * currentPage and asks the OnLoadMoreListener for that page. setRefreshLayout must run before the
 * list can scroll.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.WorkHourHistogramAdapter;
import com.elnoren.mobile.office.bean.ClockUser;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.gartetor.util.StringUtils3;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TodayWorkHoursLayout extends FrameLayout {

    public static final int PAGE_SIZE = 10;

    public WorkHourRulesView rulesView;
    public AVGWorkHoursView avgHoursView;
    public SwipeRecyclerView recyclerView;
    public WorkHourHistogramAdapter histogramAdapter;
    public NamePopupWindow tipPopup;
    public DSLoadMoreFooter loadMoreFooter;
    /**
     * Starts at 1 and loadMoreCallback increments it before notifying, so the first load-more
     * requests page 2; setCurrentPage lets the caller reset or roll it back.
     */
    public int currentPage = 1;
    public float density;
    public OnLoadMoreListener loadMoreListener;
    public SwipeRefreshLayout refreshLayout;
    public boolean refreshEnabled;
    /**
     * Holds users across pages; the adapter receives this same list, and showUserNameTip indexes
     * it by adapter position, so both must stay in step.
     */
    public final List<ClockUser> userList = new ArrayList<>();
    /**
     * Static, so one main-thread handler serves every instance; posts use the layout itself as
     * token so each instance can cancel only its own.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public TodayWorkHoursLayout(@NonNull Context context) {
        this(context, null);
    }

    public TodayWorkHoursLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodayWorkHoursLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // Inflating with this as root attaches the layout, which the findViewById calls below rely
        // on.
        View.inflate(getContext(), R.layout.item_today_work_hours_layout, this);
        density = getResources().getDisplayMetrics().density;
        loadMoreFooter = new DSLoadMoreFooter(getContext());
        // The footer starts hidden and only appears once updateLoadMoreState finds more items than
        // are visible.
        loadMoreFooter.hideFootView();
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recyclerView);
        rulesView = (WorkHourRulesView) findViewById(R.id.workHourRulesView);
        avgHoursView = (AVGWorkHoursView) findViewById(R.id.avgHourView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        histogramAdapter = new WorkHourHistogramAdapter(getContext());
        recyclerView.setAdapter(histogramAdapter);
        // A tap first marks and scrolls to the column, then shows the name popup anchored to that
        // column's view.
        histogramAdapter.setOnItemClickListener((position, parentView) -> {
            selectWorkHour(position);
            showUserNameTip(parentView, position);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // refreshLayout is read here without a null check, so setRefreshLayout must be
                    // called before the list can scroll. When scrolling goes idle, pull-to-refresh
                    // follows refreshEnabled. While the list moves, it is turned off.
                    refreshLayout.setEnabled(refreshEnabled);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateLoadMoreState();
            }
        });
        // The same footer is both the list footer and the load-more view, and the same callback
        // goes to the footer and the list, so either can trigger a page load.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreCallback);
        recyclerView.setLoadMoreListener(loadMoreCallback);
    }

    /**
     * Instance initializers run after super() and before init() in the constructor body, so this
     * field is already set when init passes it on.
     */
    public final SwipeRecyclerView.LoadMoreListener loadMoreCallback = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            // The page counter advances even when no listener is registered.
            currentPage++;
            if (loadMoreListener != null) {
                loadMoreListener.onPageRequested(currentPage);
            }
        }
    };

    /**
     * startPosition holds the last visible position and endPosition the first. For example, with
     * 20 items and positions 0 to 5 visible, 19 > 5 shows the footer; with 6 items, 5 > 5 fails
     * and the footer is hidden; a last position of -1 also hides it.
     */
    public final void updateLoadMoreState() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (NullCheckUtils.isNotNull(layoutManager)) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int startPosition = linearLayoutManager.findLastVisibleItemPosition();
            int endPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (NullCheckUtils.isNotNull(recyclerView.getAdapter())) {
                int itemCount = recyclerView.getAdapter().getItemCount();
                // Show the footer only when the items don't all fit on screen
                if ((itemCount - 1) > (startPosition - endPosition) && startPosition != -1) {
                    loadMoreFooter.showFootView();
                } else {
                    loadMoreFooter.hideFootView();
                }
            }
        }
    }

    /**
     * A true resetScrollPosition replaces the list and later clears the selection; false appends a
     * further page. viewHeight becomes the list's pixel height.
     */
    public void setData(float maxWorkHours, float baseWorkHours, float avgWorkHours,
                        List<ClockUser> userList, boolean resetScrollPosition, float viewHeight) {
        rulesView.setWorkHours(maxWorkHours, baseWorkHours);
        avgHoursView.setWorkHours(maxWorkHours, avgWorkHours);
        // The cast throws ClassCastException unless the list's layout params are
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.height = (int) viewHeight;
        recyclerView.setLayoutParams(layoutParams);
        if (resetScrollPosition) {
            this.userList.clear();
        }
        this.userList.addAll(userList);
        histogramAdapter.setData(maxWorkHours, baseWorkHours, this.userList, resetScrollPosition);
        // Runs about 20 ms later on the main thread; when resetScrollPosition is false the posted
        // runnable does nothing.
        MAIN_HANDLER.postAtTime(() -> resetScrollPosition(resetScrollPosition), this,
                SystemClock.uptimeMillis() + 20);
    }

    public void clearPendingCallbacks() {
        // MAIN_HANDLER is static and shared by every instance, so only the callbacks posted
        // with this layout as token are dropped.
        MAIN_HANDLER.removeCallbacksAndMessages(this);
    }

    /**
     * enabled is the refresh state restored each time scrolling goes idle.
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout, boolean enabled) {
        this.refreshLayout = refreshLayout;
        refreshEnabled = enabled;
    }

    /**
     * -1 clears the selection without scrolling.
     */
    private void resetScrollPosition(boolean resetScrollPosition) {
        if (resetScrollPosition) {
            selectWorkHour(-1);
        }
    }

    /**
     * The popup shows only for names longer than three characters and is created once and reused.
     * It is shifted up by density * 15 / 2 pixels, for example 15 px at density 2.
     */
    public final void showUserNameTip(WorkHourHistogramView parentView, int position) {
        String uname = userList.get(position).getUname();
        if (!StringUtils3.isEmpty(uname) && uname.length() > 3) {
            if (tipPopup == null) {
                tipPopup = new NamePopupWindow(getContext());
            }
            tipPopup.setOutsideTouchable(true);
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
            tipPopup.setFocusable(false);
            tipPopup.setName(uname);
            tipPopup.showAsDropDown(parentView, 0, -(int) (density * 15 / 2));
        }
    }

    /**
     * -1 means no selection and skips the scroll; notifyDataSetChanged rebinds every item, so the
     * old and new selections are both redrawn.
     */
    public final void selectWorkHour(int position) {
        histogramAdapter.setSelectedPosition(position);
        if (position != -1) {
            recyclerView.smoothScrollToPosition(position);
        }
        histogramAdapter.notifyDataSetChanged();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public DSLoadMoreFooter getFooter() {
        return loadMoreFooter;
    }

    public SwipeRecyclerView getWorkHourRecyclerView() {
        return recyclerView;
    }

    public void resetLoadMoreFooter() {
        if (loadMoreFooter != null) {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * pageNum is currentPage after the increment in loadMoreCallback.
     */
    public interface OnLoadMoreListener {
        void onPageRequested(int pageNum);
    }

}
