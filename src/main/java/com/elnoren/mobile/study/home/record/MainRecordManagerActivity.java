/*
 * Activity that lets the user reorder, pin, batch-remove and open entries in a list of ResourceLog
 * records held by MainRecordManagerViewModel. The adapter is built on the view model's
 * getAllLogs() list, and LiveData observers keep the header hint, empty view, load-more footer,
 * toolbar select-all text and batch-delete cover in step with it. onCreate must obtain the view
 * model and run initView before init, because init and its helpers use both. Removal chains
 * deleteLogs, deleteSelectedLogs and removeSelectedLocal while a loading view is shown. When a
 * drag has set viewModel.dirty, back navigation waits for saveList, and a RefreshState2 event with
 * refresh set reloads the list.
 */
package com.elnoren.mobile.study.home.record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.CustomDialog;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.home.micro.SelectMicroUnitActivity;
import com.elnoren.mobile.study.home.record.adapter.MainRecordManagerAdapter;
import com.elnoren.mobile.study.home.record.adapter.RecordItemTouchHelperCallback;
import com.elnoren.mobile.study.home.record.viewmodel.MainRecordManagerViewModel;
import com.elnoren.mobile.study.record.ui.RecordViewHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event2.RefreshState2;
import com.yanzhenjie.recyclerview.OnItemClickListener;

/**
 * 常用应用管理页。
 */
@NBSInstrumented
public class MainRecordManagerActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener,
        CToolbar.OnActionClickListener {
    public CToolbar toolbar;
    public RelativeLayout emptyView;
    public RelativeLayout loadingView;
    public HomePageFloatButton toTopButton;
    public SwipeRecyclerView recordRecyclerView;
    /**
     * Wraps the same list returned by viewModel.getAllLogs(), so refreshList only has to notify it
     * rather than pass new data.
     */
    public MainRecordManagerAdapter recordAdapter;
    public View batchDeleteView, batchDeleteCover;
    public LinearLayoutManager layoutManager;
    /**
     * Holds the rl_header child of the inflated header, not the header item itself;
     * updateLoadMoreFooter reads its visibility to offset positions.
     */
    public View headerView;//列表头部提示

    public MainRecordManagerViewModel viewModel;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Stays null until initRecyclerView runs, which is why dragListener checks it before starting
     * a drag.
     */
    public ItemTouchHelper itemTouchHelper;
    //region NBS
    public NBSTraceUnit _nbs_trace;
    //endregion

    public final Observer<Boolean> canDeleteObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean canDelete) {
            // The cover is hidden only when the value is exactly TRUE; null and false both show
            // it.
            batchDeleteCover.setVisibility(canDelete == Boolean.TRUE ? View.GONE : View.VISIBLE);
        }
    };

    public final Observer<Boolean> selectAllObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isAll) {
            // A null value is treated like false, so the toolbar offers "select all".
            toolbar.getLeftAction2().setActionText(isAll == Boolean.TRUE ? R.string.grouplist_CancelAll : R.string.grouplist_SelectAll);
        }
    };

    public final Observer<List<ResourceLog>> recordListObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> data) {
            // Reports loading as finished with no more pages, so updateLoadMoreFooter, called from
            // refreshList, decides whether the footer shows.
            recordRecyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
            refreshList();
        }
    };

    public final Observer<List<ResourceLog>> recordsChangeObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> data) {
            recordRecyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);

            // The header hint follows the size of the full list, while the adapter receives the
            // delivered list through setData, unlike refreshList, which only notifies.
            int recordSize = viewModel.getAllLogs().size();
            headerView.setVisibility(recordSize <= 1 ? View.GONE : View.VISIBLE);//数据多于一条时才显示头部提示
            recordAdapter.setData(data);
            updateLoadMoreFooter();
            boolean empty = viewModel.getAllLogs().isEmpty();
            setEmptyViewVisible(empty);
        }
    };

    public final MainRecordManagerAdapter.SelectionCallback itemActionListener = new MainRecordManagerAdapter.SelectionCallback() {
        @Override
        public void onTopClick(ResourceLog record) {
            applyTopSign(record);
        }

        @Override
        public void onSelectChanged(ResourceLog record, boolean isSelected) {
            // Selection state lives in the view model, which in turn drives the select-all and
            // can-delete observers.
            viewModel.selectLog(record, isSelected);
        }
    };

    public final MainRecordManagerAdapter.DragListener dragListener = new MainRecordManagerAdapter.DragListener() {
        @Override
        public void onStartDrag(RecordViewHolder holder) {
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(holder);
            }
        }

        @Override
        public void onOrderChanged() {
            // Marks the order as changed so that onBackPressed saves the list before leaving.
            viewModel.dirty = true;
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Each scroll re-evaluates both the to-top button and the footer.
            checkScrollPosition();
            updateLoadMoreFooter();
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, MainRecordManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * 刷新列表
     */
    public final void refreshList() {
        int recordSize = viewModel.getAllLogs().size();
        headerView.setVisibility(recordSize > 1 ? View.VISIBLE : View.GONE);//数据多于一条时才显示头部提示
        recordAdapter.notifyDataSetChanged();
        updateLoadMoreFooter();
        boolean empty = viewModel.getAllLogs().isEmpty();
        setEmptyViewVisible(empty);
    }

    public final void applyTopSign(ResourceLog record) {
        //置顶标记 1 与 2 互换，其它值不处理
        int topSign = record.getTopSign();
        // Toggles 1 to 2 and 2 to 1; any other value, such as 0 or 3, becomes 0 and nothing is
        // sent.
        topSign = topSign == 1 ? 2 : (record.getTopSign() == 2 ? 1 : 0);
        if (topSign > 0) {
            // The local update refreshes the list through onMoveDone, while the remote update's
            // result is ignored by EmptyObserver; both are bound to this activity's lifecycle.
            viewModel.updateTopSignLocal(record, topSign).observe(this, this::onMoveDone);
            viewModel.updateTopSignRemote(record, topSign).observe(this, new EmptyObserver<>());
        }
    }

    public final void updateLoadMoreFooter() {
        // Does nothing while more pages remain; otherwise shows the footer only when the list is
        // longer than the visible span.
        if (!loadMoreFooter.hasMore() && recordRecyclerView.getAdapter() != null) {
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // Hidden header gives -1, so the span below becomes last - first + 1; a visible header
            // gives last - first.
            int headerIndex = headerView.getVisibility() == View.GONE ? -1 : 0;
            // Example: 12 adapter items with 1 footer leave 11; with first 0, last 5 and header
            // visible the span is 5, and 11 > 5 shows the footer. A last position of -1 means
            // nothing is laid out, so the footer is hidden.
            if (recordRecyclerView.getAdapter().getItemCount() - recordRecyclerView.getFooterCount() > (lastVisiblePosition - (firstVisiblePosition + headerIndex)) && lastVisiblePosition != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    public final void checkScrollPosition() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        if (firstView != null) {
            // Estimates the scrolled distance assuming every row is as tall as the first visible
            // one: position 3, height 100 and top -20 give 3 * 100 + 20 = 320.
            int scrollHeight = firstVisiblePosition * firstView.getHeight() - firstView.getTop();
            // Values between 0 and the threshold leave the button as it is.
            if (scrollHeight >= viewModel.getPageSize()) {
                toTopButton.show();
            } else if (scrollHeight == 0) {
                toTopButton.hide();
            }
        }
    }

    public final void init() {
        //设置toolbar
        initToolbar();

        //设置RecyclerView
        initRecyclerView();

        // Paired with unregister in onDestroy; the observers below are lifecycle-bound, so they
        // need no removal.
        EventBus.getDefault().register(this);
        viewModel.getListLive().observe(this, recordListObserver);
        viewModel.getResultLive().observe(this, recordsChangeObserver);
        viewModel.getAllSelected().observe(this, selectAllObserver);
        viewModel.getHasSelection().observe(this, canDeleteObserver);
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        emptyView = (RelativeLayout) findViewById(R.id.view_empty);
        loadingView = (RelativeLayout) findViewById(R.id.view_loading);
        toTopButton = (HomePageFloatButton) findViewById(R.id.iv_to_top);
        recordRecyclerView = (SwipeRecyclerView) findViewById(R.id.rv_record);
        batchDeleteView = findViewById(R.id.view_batch_delete);
        batchDeleteCover = findViewById(R.id.view_batch_delete_cover);
        // Toolbar actions go to onActionClick, while the to-top button and batch-delete view go to
        // onClick.
        toolbar.setOnActionClickListener(this);
        toTopButton.setOnClickListener(this);
        batchDeleteView.setOnClickListener(this);
    }

    public final void initToolbar() {
        toolbar.setTitle(R.string.string_home_edit_common);
        toolbar.getRightAction().setActionIcon(R.drawable.toolbar_add);
        toolbar.getLeftAction2().setText(R.string.grouplist_SelectAll);
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);
    }

    public final void initRecyclerView() {
        // The header must be added first because it assigns the headerView field that refreshList,
        // the observers and updateLoadMoreFooter read.
        addDividerHeader();
        initLoadMore();
        layoutManager = new LinearLayoutManager(MainRecordManagerActivity.this);
        recordRecyclerView.setLayoutManager(layoutManager);
        recordRecyclerView.addOnScrollListener(scrollListener);
        recordRecyclerView.setOnItemClickListener(this);
        // The adapter shares the view model's list, so later changes to that list show after a
        // notify.
        recordAdapter = new MainRecordManagerAdapter(viewModel.getAllLogs());
        recordAdapter.setSelectionCallback(itemActionListener);
        recordAdapter.setDragListener(dragListener);
        recordRecyclerView.setAdapter(recordAdapter);
        itemTouchHelper = new ItemTouchHelper(new RecordItemTouchHelperCallback(recordAdapter, 1));
        itemTouchHelper.attachToRecyclerView(recordRecyclerView);
    }

    public final void showMoveOutDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.addMessage("将应用从常用移出？");
        // Confirming starts the removal chain through observeMoveOut; canceling does nothing, and
        // setCancelable(false) forces one of the two choices.
        dialog.setOkButtonById(R.string.move_out, this::onMoveOutConfirmed);
        dialog.setCancelButtonById(R.string.validate_listview_Cancel, MainRecordManagerActivity::onCancelMoveOutDialog);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Intentionally empty handler for the cancel button, which lets the dialog simply close.
     */
    public static void onCancelMoveOutDialog(DialogInterface dialog, int which) {
    }

    public final void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public final void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public final void observeMoveOut() {
        showLoadingView();
        // The loading view stays up until onDataResult or onRefreshFinished hides it.
        viewModel.deleteLogs().observe(this, this::onDataResult);
    }

    public final void observeDataRefresh() {
        viewModel.deleteSelectedLogs().observe(this, this::onRefreshFinished);
    }

    public final void observeBackPress() {
        // Leaves only after saveList emits, whatever value it carries.
        viewModel.saveList().observe(this, this::onBackAllowed);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Drops repeated taps that CommonUtils.isFastClick reports as too fast.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Looks up the record for the clicked position and hands it to ResourceOpenHelper to open.
        ResourceLog record = recordAdapter.getItem(position);
        ResourceOpenHelper.getInstance(this).openResourceLog(this, this, record);
    }

    private void onMoveDone(Boolean yes) {
        // A null or false result leaves the list untouched.
        if (yes == Boolean.TRUE) {
            refreshList();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_record_manager);
        // The view model must exist before initView and init, because initRecyclerView builds the
        // adapter from its list.
        viewModel = new ViewModelProvider(this).get(MainRecordManagerViewModel.class);
        initView();
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onRefreshFinished(Boolean done) {
        hideLoadingView();
        // Runs after deleteSelectedLogs emits, whatever its value, removing the selected records
        // from the local list.
        viewModel.removeSelectedLocal();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Unsaved drag changes route back navigation through saveList, and onBackAllowed then
        // finishes via super.
        if (viewModel.dirty) {
            observeBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onReceiveRecordChange(RefreshState2 refreshState) {
        // Ignores null events and events whose refresh flag is false.
        if (refreshState != null && refreshState.refresh) {
            viewModel.loadCommonUse();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void onBackAllowed(Boolean yes) {
        // Calls the superclass directly so the dirty check in onBackPressed is not repeated.
        super.onBackPressed();
    }

    public final void addDividerHeader() {
        // This local variable shadows the field, which receives only the rl_header child; hiding
        // that child leaves the header item in the list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_record_manager_divider, null);
        TextView leftDivider = (TextView) headerView.findViewById(R.id.tv_divider_left);
        TextView centerDivider = (TextView) headerView.findViewById(R.id.tv_divider_center);
        this.headerView = headerView.findViewById(R.id.rl_header);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        leftDivider.setVisibility(View.GONE);
        centerDivider.setVisibility(View.VISIBLE);
        recordRecyclerView.addHeaderView(headerView);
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
        // Reloads on every start, so the list also refreshes after returning from another screen
        // such as SelectMicroUnitActivity.
        viewModel.loadCommonUse();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            // Uses onBackPressed rather than finishing directly, so the dirty-order save still
            // applies.
            onBackPressed();
        } else if (action == toolbar.getLeftAction2()) {
            // Toggles selection of all items in the view model; selectAllObserver then updates the
            // label.
            viewModel.selectTopItems();
        } else if (action == toolbar.getRightAction()) {
            SelectMicroUnitActivity.start(this);//选应用页
        }
    }

    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.setContentColor(Color.parseColor("#FFFFFFFF"));
        recordRecyclerView.addFooterView(loadMoreFooter);
        recordRecyclerView.setLoadMoreView(loadMoreFooter);
        // Lets SwipeRecyclerView trigger load-more when the footer scrolls into view.
        recordRecyclerView.setAutoLoadMore(true);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        if (viewId == R.id.iv_to_top) {
            recordRecyclerView.scrollToPosition(0);
        } else if (viewId == R.id.view_batch_delete) {
            // The dialog opens only when at least one record is selected; otherwise the tap is
            // ignored.
            if (viewModel.hasSelected()) {
                showMoveOutDialog();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onMoveOutConfirmed(DialogInterface dialog, int which) {
        observeMoveOut();
    }

    private void onDataResult(TData data) {
        // A null result or any result other than 1 ends the chain and hides the loading view; only
        // non-null failures show their error message in a toast.
        if (data == null) {
            hideLoadingView();
        } else if (data.getResult() == 1) {
            observeDataRefresh();
        } else {
            hideLoadingView();
            CxToast.makeText(this, data.getErrorMsg()).show();
        }
    }
}
