/*
 * Shows resource records in a swipeable list whose mode is set by the showCommonUsed intent extra.
 * onCreate calls init, initView, bindListeners and observeRecords in that order, because each
 * later step uses fields set by the earlier ones, and then asks the view model to load records.
 * Loaded records go to the adapter and to a ResourceOwnerResolver, whose own LiveData later pushes
 * updated records back into the adapter. Swipe-menu deletion, the clear-all dialog, the sort
 * screen and EventBus refresh events can each end in another loadCommonRecords call.
 */
package com.elnoren.mobile.study.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.book.DeviceUtil;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.record.viewmodel.RecentRecordViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import dalnetia.share.ResourceOwnerResolver;
import event2.RefreshState2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class RecentRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the request code when CommonRecordSortActivity is started, and compared with the
     * result code in onActivityResult.
     */
    public static final int REQUEST_SORT = 1;

    public CToolbar toolbar;
    public RelativeLayout emptyView;
    public HomePageFloatButton floatButton;

    public SwipeRecyclerView recordList;
    public RecentRecordAdapter adapter;

    public RecentRecordViewModel viewModel;
    /**
     * True when the launching intent's extra was 1. It selects the toolbar's right action, either
     * the sort screen or clear-all, and is passed to every loadCommonRecords call.
     */
    public boolean showCommonUsed;

    public LinearLayoutManager layoutManager;

    public ResourceOwnerResolver dataSource;
    public LoadMoreFooter loadMoreFooter;
    public NBSTraceUnit _nbs_trace;

    /**
     * Callers pass 1 to open common-used mode; any other value gives clear-all mode. A context
     * that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void start(Context context, int showCommonUsed) {
        Intent intent = new Intent(context, RecentRecordActivity.class);
        intent.putExtra("showCommonUsed", showCommonUsed);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setEmptyViewVisible(boolean isShow) {
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Must run before initView and bindListeners, which read showCommonUsed and dataSource.
     */
    public final void init() {
        viewModel = new ViewModelProvider(this).get(RecentRecordViewModel.class);
        showCommonUsed = getIntent().getIntExtra("showCommonUsed", 0) == 1;
        dataSource = new ResourceOwnerResolver();
    }

    /**
     * In common-used mode the right action is an icon that opens the sort screen; otherwise it is
     * a clear-all text action.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mine_recentread);
        if (showCommonUsed) {
            toolbar.getRightAction().setActionIcon(R.drawable.ic_toolbar_more_24dp);
        } else {
            toolbar.getRightAction().setActionText(R.string.string_home_clear_all);
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
        }

        emptyView = findViewById(R.id.view_empty);

        floatButton = findViewById(R.id.iv_to_top);

        recordList = findViewById(R.id.rv_record);
        layoutManager = new LinearLayoutManager(this);
        recordList.setLayoutManager(layoutManager);
        recordList.setOnItemClickListener(itemClickListener);
        recordList.setSwipeMenuCreator(swipeMenuCreator);
        recordList.setOnItemMenuClickListener(menuItemClickListener);
        initLoadMoreFooter();
        adapter = new RecentRecordAdapter(this);
        adapter.setClickListener(adapterClickListener);
        recordList.setAdapter(adapter);
    }

    /**
     * Runs the delayed deletion in onDeleteConfirmed on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(this);
        // The footer is both a footer row and the load-more view, so updateFooterState subtracts
        // it through getFooterCount.
        recordList.addFooterView(loadMoreFooter);
        recordList.setLoadMoreView(loadMoreFooter);
    }

    public final void bindListeners() {
        // Paired with the unregister in onDestroy; refreshRecords receives events only while
        // registered.
        EventBus.getDefault().register(this);
        toolbar.setOnActionClickListener(toolbarActionListener);
        floatButton.setOnClickListener(this);
        recordList.addOnScrollListener(scrollListener);
        // Bound to this activity's lifecycle, so resolver updates stop arriving once the activity
        // is destroyed.
        dataSource.getResourceLogs().observe(this, recordsObserver);
    }

    public final void observeRecords() {
        viewModel.getCommonRecords().observe(this, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> recordList) {
                // Each load ends any pending load-more with no error and no more data. It then
                // refreshes the adapter, the footer and the empty view, and hands the list to the
                // resolver.
                RecentRecordActivity.this.recordList.loadMoreFinish(false, false);
                adapter.setRecords(recordList);
                updateFooterState();
                setEmptyViewVisible(recordList == null || recordList.isEmpty());
                dataSource.resolveOwners(RecentRecordActivity.this, recordList);
            }
        });
    }

    public final Observer<List<ResourceLog>> recordsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> recordList) {
            // Null or empty updates are ignored, so the resolver never clears the list.
            if (recordList == null || recordList.isEmpty()) {
                return;
            }
            // Posted to the list's message queue, so the adapter change runs later on the main
            // thread rather than inside this callback.
            RecentRecordActivity.this.recordList.post(() -> {
                // A single record updates one existing row; two or more replace the adapter's
                // whole list.
                if (recordList.size() == 1) {
                    adapter.refreshItem(recordList.get(0));
                } else {
                    adapter.setRecords(recordList);
                }
            });
        }
    };

    public final void startSortActivity() {
        startActivityForResult(new Intent(this, CommonRecordSortActivity.class), REQUEST_SORT);
    }

    /**
     * Acts only once the footer reports no more pages. It shows the footer when the non-footer
     * count exceeds the visible span. Example: a count of 21 with one footer and positions 0 to 9
     * visible gives 20 > 9, so the footer shows. A count of 6 with positions 0 to 5 visible gives
     * 5 > 5, which is false, so it hides. A lastVisibleItem of -1 also hides it.
     */
    public final void updateFooterState() {
        if (!loadMoreFooter.hasMore()) {
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (recordList.getAdapter() != null) {
                if (recordList.getAdapter().getItemCount() - recordList.getFooterCount() > lastVisibleItem - firstVisibleItem && lastVisibleItem != -1) {
                    loadMoreFooter.showFootView();
                } else {
                    loadMoreFooter.hideFootView();
                }
            }
        }
    }

    /**
     * Estimates scroll distance as if every row had the first visible row's height. With 100 px
     * rows, first visible position 3 and its top at -40, scrollTop is 3*100 + 40 = 340. The button
     * shows once this reaches the view model's page size and hides only at exactly 0, so values in
     * between leave it as it was.
     */
    public final void updateFloatButtonVisibility() {
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstVisible);
        if (view != null) {
            int scrollTop = (firstVisible * view.getHeight()) - view.getTop();
            if (scrollTop >= viewModel.getPageSize()) {
                floatButton.show();
            } else if (scrollTop == 0) {
                floatButton.hide();
            }
        }
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Both the footer and the float button are re-evaluated on every scroll callback.
            updateFooterState();
            updateFloatButtonVisibility();
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Every row, whatever its view type, gets one delete item in its right menu.
            SwipeMenuItem deleteItem = createMenuItem(getString(R.string.public_delete_record), getResources().getColor(R.color.common_delete));
            rightMenu.addMenuItem(deleteItem);
        }

        // The width fits the label: the text is measured at 16sp and 24dp of padding is added.
        // Example: 60 px of text at 3x density gives 60 + 72 = 132 px.
        public final SwipeMenuItem createMenuItem(String data, int color) {
            paint.setTextSize(DeviceUtil.spToPx(RecentRecordActivity.this, 16f));
            float deleteItemW = paint.measureText(data);
            int width = (int) deleteItemW + DeviceUtil.dpToPx(RecentRecordActivity.this, 24);
            return new SwipeMenuItem(RecentRecordActivity.this)
                    .setBackgroundColor(color)
                    .setText(data)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // The left action goes back, and the right action depends on showCommonUsed.
            if (action == RecentRecordActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == RecentRecordActivity.this.toolbar.getRightAction()) {
                if (showCommonUsed) {
                    startSortActivity();
                } else {
                    showClearAllConfirm();
                }
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            // Taps that CommonUtils.isFastClick flags are dropped, and a position with no record
            // does nothing.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ResourceLog record = adapter.getItem(adapterPosition);
            if (record != null) {
                ResourceOpenHelper.getInstance(RecentRecordActivity.this).openResourceLog(RecentRecordActivity.this, RecentRecordActivity.this, record);
            }
        }
    };

    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Rapid repeat taps are dropped; deletion always goes through a confirmation dialog
            // first.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ResourceLog record = adapter.getItem(position);
            if (record != null) {
                showDeleteRecordDialog(menuBridge, record);
            }
        }
    };

    public RecentRecordAdapter.RecordClickListener adapterClickListener = new RecentRecordAdapter.RecordClickListener() {
        @Override
        public void onRecordClick(ResourceLog record, int topSign) {
            // Only topSign 1 from the adapter starts deleteRecord; other values are ignored.
            if (topSign == 1) {
                deleteRecord(record);
            }
        }
    };

    /**
     * When the progress result is a positive number, a toast is shown and the records reload. The
     * detail result is subscribed with an EmptyObserver, and its values are not used here. Each
     * call adds new observers bound to this activity.
     */
    public final void deleteRecord(ResourceLog record) {
        viewModel.getRecordProgress(record).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer != null && integer > 0) {
                    CxToast.makeText(RecentRecordActivity.this, "").show();
                    viewModel.loadCommonRecords(showCommonUsed);
                }
            }
        });
        viewModel.getRecordDetail(record).observe(this, new EmptyObserver<>());
    }

    /**
     * Reloads only when isRecordFavorite emits TRUE. Records with a positive getTopSign() also
     * subscribe to getRecordShareUrl, and its values are not used.
     */
    public final void observeDeleteResult(ResourceLog record) {
        viewModel.isRecordFavorite(record).observe(this, isCollected -> reloadOnDeleteResult(isCollected));
        if (record.getTopSign() > 0) {
            viewModel.getRecordShareUrl(record).observe(this, new EmptyObserver<>());
        }
    }

    private void reloadOnDeleteResult(Boolean isCollected) {
        // A null or FALSE result skips the reload.
        if (isCollected == Boolean.TRUE) {
            viewModel.loadCommonRecords(showCommonUsed);
        }
    }

    /**
     * Reached only from the clear-all dialog's positive button; reloads when isRecordEnabled emits
     * TRUE.
     */
    public final void observeClearAllResult() {
        viewModel.isRecordEnabled().observe(this, isCollected -> reloadOnClearAll(isCollected));
    }

    private void reloadOnClearAll(Boolean isCollected) {
        if (isCollected == Boolean.TRUE) {
            viewModel.loadCommonRecords(showCommonUsed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the sort screen finishes with result code 1 (REQUEST_SORT); any other
        // result leaves the list unchanged.
        if (resultCode == REQUEST_SORT) {
            viewModel.loadCommonRecords(showCommonUsed);
        }
    }

    public final void showClearAllConfirm() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.string_home_clear_all_records);
        dialog.setPositiveButton(R.string.string_home_clear_all, (di, which) -> onClearAllConfirmed(di, which));
        dialog.setNegativeButton(R.string.validate_listview_Cancel, null);
        // Not cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void showDeleteRecordDialog(SwipeMenuBridge menuBridge, ResourceLog data) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getString(R.string.string_home_clear_record));
        dialog.setPositiveButton(getString(R.string.string_home_clear), (di, which) -> onDeleteConfirmed(menuBridge, data, di, which));
        dialog.setNegativeButton(getString(R.string.validate_listview_Cancel), (dialog1, which) -> onDeleteCancelled(menuBridge, dialog1, which));
        // Both buttons close the swipe menu, so the row does not stay open after the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onClearAllConfirmed(DialogInterface dialog, int which) {
        observeClearAllResult();
    }

    private void onDeleteConfirmed(SwipeMenuBridge menuBridge, ResourceLog data, DialogInterface dialog, int which) {
        menuBridge.closeMenu();
        // Deletion handling starts 200 ms after the swipe menu is told to close.
        mainHandler.postDelayed(() -> deleteRecordDelayed(data), 200);
    }

    public static void onDeleteCancelled(SwipeMenuBridge menuBridge, DialogInterface dialog, int which) {
        menuBridge.closeMenu();
    }

    private void deleteRecordDelayed(ResourceLog record) {
        observeDeleteResult(record);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.iv_to_top) {
            // The float button is the only view that registers this activity as its click
            // listener.
            recordList.smoothScrollToPosition(0);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing calls bracket the lifecycle work.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_record);
        init();
        initView();
        bindListeners();
        observeRecords();
        // Requested after observeRecords has attached the observer that applies the result.
        viewModel.loadCommonRecords(showCommonUsed);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that EventBus stops delivering refreshRecords
        // calls to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Subscribe
    public void refreshRecords(RefreshState2 refreshState2) {
        // Reloads only for non-null events whose refresh flag is set.
        if (refreshState2 != null && refreshState2.refresh) {
            viewModel.loadCommonRecords(showCommonUsed);
        }
    }

}
