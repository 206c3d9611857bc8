/*
 * Runs a batch-edit screen where the user reorders records by dragging and selects records to
 * delete. CommonRecordSortViewModel owns the records and the selection. The adapter reads
 * selection state through adapterListener and reports drags to onStartDrag, which passes them to
 * the ItemTouchHelper. A delete goes from the button to a confirm dialog, then either to a server
 * sync for selected top records or straight to local removal, and both paths end in
 * onRefreshRequested. The toolbar's confirm action submits removals and the new order.
 */
package com.elnoren.mobile.study.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.record.viewmodel.CommonRecordSortViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import app.error.ErrorMessages;

import java.util.List;

@NBSInstrumented
public class CommonRecordSortActivity extends BaseActivity implements CToolbar.OnActionClickListener,
        CommonRecordSortAdapter.ItemDragListener, View.OnClickListener {

    private CToolbar toolbar;
    private TextView deleteButton;
    private CommonRecordSortViewModel viewModel;
    private CommonRecordSortAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set when a delete is confirmed or a submit succeeds, and turned by onBackPressed into result
     * code 1 for the caller.
     */
    private boolean dirty;
    /**
     * Read from the launch extra in init, defaulting to true when the extra is missing, and passed
     * on to viewModel.loadRecords.
     */
    private boolean isLoadCommonUse;
    public NBSTraceUnit traceUnit;

    /**
     * Ignores the emitted list and only asks the adapter for a full redraw, since the adapter got
     * its list in initView.
     */
    private Observer<List<ResourceLog>> listObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> records) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Starting from a non-Activity context such as the application requires
     * FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
     */
    public static void launch(Context context, boolean isLoadCommonUse) {
        Intent intent = new Intent(context, CommonRecordSortActivity.class);
        intent.putExtra("isLoadCommonUse", isLoadCommonUse);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onStartDrag(CommonRecordSortAdapter.CommonRecordViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Connects adapter checkboxes to the view model's selection, so check state is read back from
     * the view model whenever a row is rebound. Each change recolors the delete button.
     */
    private CommonRecordSortAdapter.ItemCheckListener adapterListener = new CommonRecordSortAdapter.ItemCheckListener() {

        @Override
        public boolean isChecked(ResourceLog record, int position) {
            return viewModel.isSelected(record);
        }

        @Override
        public void onCheckChanged(ResourceLog record, int position, boolean isSelected) {
            viewModel.setSelected(record, isSelected);
            updateDeleteButton();
        }
    };

    private void observeRefreshState() {
        viewModel.deleteSelected().observe(this, this::onRefreshRequested);
    }

    /**
     * The Boolean value is not checked: any emission removes the selected records from the view
     * model, redraws every row and resets the delete button colors.
     */
    private void onRefreshRequested(Boolean b) {
        viewModel.removeSelected();
        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    private void observeDeleteResult() {
        viewModel.syncTopRecords().observe(this, this::onDeleteResult);
    }

    /**
     * Only a finished reply matters. Success with result 1 moves on to local removal; success with
     * another result shows the server's error text or a fixed fallback; a transport error shows
     * the mapped message; loading states do nothing.
     */
    private void onDeleteResult(Resource2<TData<String>> resultResource) {
        if (resultResource.isSuccess()) {
            TData<String> dataModel = resultResource.data;
            if (dataModel != null && dataModel.getResult() == 1) {
                observeRefreshState();
            } else {
                String errorMsg = dataModel != null && CommonUtils2.isNotBlank(dataModel.getErrorMsg())
                        ? dataModel.getErrorMsg()
                        : "删除失败";
                CxToast.makeText(getApplicationContext(), errorMsg).show();
            }
        } else if (resultResource.isError()) {
            CxToast.makeText(getApplicationContext(), ErrorMessages.getMessage(resultResource.throwable)).show();
        }
    }

    private void bindListeners() {
        toolbar.setOnActionClickListener(this);
        adapter.setDragListener(this);
        adapter.setCheckListener(adapterListener);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showRightAction() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    /**
     * One background and text color pair is used when anything is selected and another when
     * nothing is. Clicks are accepted either way and are filtered in showDeleteConfirm.
     */
    private void updateDeleteButton() {
        if (viewModel.hasSelection()) {
            deleteButton.setBackgroundColor(Color.parseColor("#FF3B30"));
            deleteButton.setTextColor(Color.WHITE);
        } else {
            deleteButton.setBackgroundColor(Color.parseColor("#F5F6F8"));
            deleteButton.setTextColor(Color.parseColor("#B3B3B3"));
        }
    }

    private void init() {
        viewModel = new ViewModelProvider(this).get(CommonRecordSortViewModel.class);
        isLoadCommonUse = getIntent().getBooleanExtra("isLoadCommonUse", true);
    }

    private void initData() {
        viewModel.loadRecords(isLoadCommonUse);
    }

    /**
     * The confirm action starts hidden and appears only through showRightAction. The adapter is
     * built here from viewModel.getAllRecords(), so init must already have created the view model.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("批量编辑");
        toolbar.getRightAction().setActionText(R.string.comment_sure);
        toolbar.getRightAction().setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.rv_common_record_sort);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonRecordSortAdapter(this, viewModel.getAllRecords());
        recyclerView.setAdapter(adapter);
        // Drags are started explicitly through onStartDrag, which passes the row's view holder to
        // this helper.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        deleteButton = findViewById(R.id.tv_del);
    }

    /**
     * Selected top records first need the server sync in observeDeleteResult, otherwise removal is
     * purely local. dirty is set at once, before either outcome is known.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (viewModel.hasTopSelected()) {
            observeDeleteResult();
        } else {
            observeRefreshState();
        }
        dirty = true;
    }

    private void showDeleteConfirm() {
        // With no selection, a click on the button does nothing.
        if (!viewModel.hasSelection()) {
            return;
        }
        CustomerDialog customerDialog = new CustomerDialog(CommonRecordSortActivity.this);
        customerDialog.addMessage(getString(R.string.string_home_clear_record));
        customerDialog.setPositiveButton(getString(R.string.string_home_clear), (dialog, which) -> onDeleteConfirmed(dialog, which));
        customerDialog.setNegativeButton(getString(R.string.validate_listview_Cancel), null);
        customerDialog.setCancelable(false);
        customerDialog.show();
    }

    /**
     * removeAllRecords is bound to this activity's lifecycle, while saveSort is observed with
     * observeForever, so it stays active after the activity is destroyed.
     */
    private void saveSelection() {
        viewModel.removeAllRecords().observe(this, this::onSubmitResult);
        viewModel.saveSort().observeForever(new EmptyObserver<>());
    }

    /**
     * Only a Boolean.TRUE value marks the screen dirty and closes it; any other value leaves the
     * user on the screen with no message.
     */
    private void onSubmitResult(Boolean b) {
        if (b == Boolean.TRUE) {
            dirty = true;
            onBackPressed();
        }
    }

    private void observeList() {
        viewModel.getRecords()
                .observe(this, listObserver);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        if (v == this.toolbar.getLeftAction()) {
            onBackPressed();
        } else if (v == this.toolbar.getRightAction()) {
            saveSelection();
        }
    }

    /**
     * Result code 1 is set only when dirty, otherwise the caller gets the default result.
     */
    @Override
    public void onBackPressed() {
        if (dirty) {
            setResult(1);
        }
        super.onBackPressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rapid repeat clicks, as judged by CommonUtils.isFastClick, are dropped. The exit
     * instrumentation call is made on both return paths to match the enter call.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (view == deleteButton) {
            showDeleteConfirm();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Order matters here: init creates the view model that initView needs for the adapter,
     * observeList needs the adapter that listObserver redraws, and listeners are bound before
     * initData starts the load.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_sort);

        init();
        initView();
        observeList();
        bindListeners();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
