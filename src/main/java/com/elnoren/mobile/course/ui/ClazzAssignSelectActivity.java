/*
 * Lets the user pick classes of a course for assignment and send the choice. onCreate runs a fixed
 * order: init reads the intent extras and gets the view model, initView builds the toolbar and the
 * list adapter over the view model's item and selection collections, listeners are bound, the item
 * LiveData is observed, and initData starts the load. When items arrive, the ids handed in by the
 * caller are marked selected and the select-all label is refreshed. Taps and the select-all toggle
 * change selection state held by the view model, then the list is redrawn. Submitting fetches
 * assignees for the class and closes with RESULT_OK when the status is 1.
 */
package com.elnoren.mobile.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.adapter.ClazzAssignSelectAdapter;
import com.elnoren.mobile.course.viewmodel.ClazzAssignSelectViewModel;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ClazzAssignSelectActivity extends BaseActivity implements CToolbar.OnActionClickListener, ClazzAssignSelectAdapter.OnItemClickListener {

    public CToolbar toolbar;
    public View waitView;
    public RecyclerView recyclerView;
    public ClazzAssignSelectViewModel viewModel;
    public ClazzAssignSelectAdapter adapter;

    /**
     * Ids from the "selectids" extra; null when the caller leaves it out, and passed as-is to
     * selectByUserIds.
     */
    public ArrayList<String> selectIds;


    /**
     * Hides the spinner on every emission. A non-null list gets the caller's ids applied as the
     * selection and the toggle relabelled; a null list only shows a toast. The list is redrawn in
     * both cases.
     */
    public Observer<List<CourseManageItem>> clazzObserver = new Observer<List<CourseManageItem>>() {
        @Override
        public void onChanged(@Nullable List<CourseManageItem> courseManageItems) {
            waitView.setVisibility(View.GONE);

            if(courseManageItems!=null){
                // Runs on every emission, including those that follow a reload after verification,
                // so the caller's ids are applied again each time.
                viewModel.selectByUserIds(selectIds);
                updateSelectAllAction();
            }else {
                CxToast.makeText(ClazzAssignSelectActivity.this,"").show();
            }
            adapter.notifyDataSetChanged();

        }
    };


    /**
     * Used as the argument to loadItems; clazzId is used only by submit.
     */
    public String courseId;
    public String clazzId;

    public NBSTraceUnit _nbs_trace;
	/**
	 * Passes each touch to the gesture instrumentation first, then returns the normal dispatch
	 * result unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}




    /**
     * Order matters: init must run before initView because initView reads viewModel, and initView
     * must run before bindListeners because it creates the toolbar and adapter. Observing is set
     * up before initData starts loading.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_assign_select);
        init();
        initView();
        bindListeners();
        observeClazzList();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void bindListeners(){
        toolbar.setOnActionClickListener(this);
        adapter.setOnItemClickListener(this);
    }
    /**
     * Reads the extras "courseid", "clazzid" and "selectids"; any that are missing become null.
     */
    public final void init(){
        viewModel = new ViewModelProvider(this).get(ClazzAssignSelectViewModel.class);
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseid");
        clazzId= intent.getStringExtra("clazzid");
        selectIds=intent.getStringArrayListExtra("selectids");
    }

    /**
     * Shows the spinner, which clazzObserver hides. If the load first asks for verification, the
     * callback calls initData again, retrying with the same courseId and showing the spinner once
     * more.
     */
    public final void initData(){
        waitView.setVisibility(View.VISIBLE);
        viewModel.loadItems(courseId, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                initData();
            }
        });
    }
    /**
     * The second left action acts as the select-all toggle. Here it is only made clickable and
     * coloured; its label and visibility are set by updateSelectAllAction once data has loaded.
     */
    public final void initView(){
        toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.clazz_allocation));
        toolbar.getLeftAction2().setClickable(true);
        toolbar.getLeftAction2().setTextColor(getResources().getColor(R.color.elnoren_blue));
        toolbar.getRightAction().setClickable(true);
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        waitView = findViewById(R.id.pbWait);

        recyclerView = findViewById(R.id.rv_clazz_assign);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets getItems() and getSelectedItems() once, and afterwards is only told to
        // redraw, so it relies on those returned collections being updated in place.
        adapter = new ClazzAssignSelectAdapter(this, viewModel.getItems(), viewModel.getSelectedItems());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Chooses the action by comparing view identity with the toolbar's three actions; any other
     * view is ignored.
     */
    @Override
    public void onActionClick(CToolbar cToolbar, View view) {
        if (view == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (view == toolbar.getRightAction()) {
            submit();
        } else if (view == toolbar.getLeftAction2()) {
            toggleSelectAll();
        }
    }

    /**
     * Every call observes a new LiveData bound to this activity's lifecycle, so repeated taps each
     * add an observer. While loading, the spinner stays shown. Data with status 1 sets RESULT_OK
     * and finishes; null data or any other status shows a toast and keeps the screen open.
     */
    public final void submit() {
        waitView.setVisibility(View.VISIBLE);
        viewModel.fetchAssignees(clazzId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                } else {

                    waitView.setVisibility(View.GONE);
                    if (response.data != null && response.data.getStatus() == 1) {
                        CxToast.makeText(ClazzAssignSelectActivity.this,"").show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        CxToast.makeText(ClazzAssignSelectActivity.this,"").show();
                    }
                }
            }
        });
    }

    /**
     * The view model flips the selection. The label is then recomputed from isAllSelected and the
     * list redrawn, in that order, so the label matches the new state.
     */
    public final void toggleSelectAll() {
        viewModel.toggleSelectAll();
        updateSelectAllAction();
        adapter.notifyDataSetChanged();
    }

    public final void observeClazzList() {
        viewModel.getItemsLiveData().observe(this, clazzObserver);
    }

    /**
     * Does not change the selection itself; it only relabels the toggle and redraws. The position
     * argument is not used.
     */
    @Override
    public void onItemClick(View v, int position) {
        updateSelectAllAction();
        adapter.notifyDataSetChanged();
    }

    /**
     * Makes the toggle visible, then labels it from isAllSelected. For example, with 3 items and 3
     * selected it shows CancelAll; with 2 of 3 selected it shows SelectAll.
     */
    public final void updateSelectAllAction() {
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        if (viewModel.isAllSelected()) {
            toolbar.getLeftAction2().setText(R.string.grouplist_CancelAll);
        } else {
            toolbar.getLeftAction2().setText(R.string.grouplist_SelectAll);
        }
    }


    /**
     * Pure pass-through to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each lifecycle override reports to the instrumentation around the super call and adds no
     * other behaviour.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
    	NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
    	NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
