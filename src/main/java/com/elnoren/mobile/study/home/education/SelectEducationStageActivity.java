/*
 * Screen where the user picks an education stage from a three-column grid and confirms the choice
 * with the server. onCreate creates the view model, builds the toolbar, tip header and grid,
 * subscribes to the stage list and then starts loading. The list observer redraws the grid and
 * re-marks the education already held by EducationManager. Clicking an item selects it and shows
 * the confirm action. On result 1, confirming stores the returned or clicked education in
 * EducationManager and closes the screen.
 */
package com.elnoren.mobile.study.home.education;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.education.adapter.EducationStageAdapter;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;
import com.elnoren.mobile.study.home.education.viewmodel.EducationManager;
import com.elnoren.mobile.study.home.education.viewmodel.EducationStageViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;

import java.util.List;

import app.book.DeviceUtil;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import app.error.ErrorMessages;

/**
 * 选择学段
 */
@NBSInstrumented
public class SelectEducationStageActivity extends BaseActivity {

    public CToolbar toolbar;
    public View loadingView;
    public SwipeRecyclerView recyclerView;
    public EducationStageViewModel viewModel;
    public EducationStageAdapter adapter;
    public NBSTraceUnit traceUnit;

    /**
     * Runs on each stage-list emission. It hides the spinner and asks the view model to mark
     * whichever education EducationManager currently holds, so an earlier choice shows as
     * selected. It then redraws the whole grid.
     */
    public Observer<List<Object>> dataObserver = new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> educationStages) {
            hideLoadingView();
            //检查是否和已选择的学段一致
            viewModel.selectEducation(EducationManager.getInstance().getCurrentEducation());
            adapter.notifyDataSetChanged();
        }
    };


    public CToolbar.OnActionClickListener toolbarListener = (toolbar, action) -> {
        onToolbarAction(toolbar, action);
    };

    /**
     * Selection is exclusive: every Education in the list is cleared except the one at the clicked
     * index, and stage items are skipped by the instanceof check. The confirm action is shown only
     * from here.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View itemView, int position) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            List<Object> items = viewModel.getStageItems();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof Education) {
                    ((Education) item).setSelected(i == position);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Stage items fill the whole three-column row, and every other item takes one column. For
     * example, a stage followed by four educations lays out as a heading row, a full row of three,
     * then a row of one.
     */
    public GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            Object item = viewModel.getItem(position);
            if (item instanceof EducationStage) {
                return 3;
            }
            return 1;
        }
    };

    /**
     * Handles every emission of the confirm request. Loading shows the spinner and stops; any
     * other state hides it first. An error shows a toast built from the throwable. A success with
     * result 1 saves the education and leaves the screen, and any other result shows the server's
     * msg.
     */
    private void handleEducationResult(Education education, Resource2<TData<Education>> resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoadingView();
        if (resource.isError()) {
            CxToast.makeText(this, ErrorMessages.getMessage(resource.throwable)).show();
            return;
        }

        if (resource.isSuccess() && resource.data != null) {
            if (resource.data.getResult() == 1) {
                // Uses the education returned by the server, and falls back to the clicked one
                // when the reply carries no data.
                Education temp = education;
                if (resource.data.getData() != null) {
                    temp = resource.data.getData();
                }
                EducationManager.getInstance().setCurrentEducation(temp);
                onBackPressed();
            } else {
                CxToast.makeText(this, resource.data.getMsg()).show();
            }
        }
    }

    private void onToolbarAction(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (action == toolbar.getRightAction()) {
            onConfirm();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SelectEducationStageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Does nothing if no item is selected. The LiveData from loadEducation is observed with this
     * activity as lifecycle owner, so result handling stops once the activity is destroyed.
     */
    public final void onConfirm() {
        Education education = viewModel.getSelectedEducation();
        if (education == null) {
            return;
        }
        viewModel.loadEducation(education.getEducationId()).observe(this, resource -> {
            handleEducationResult(education, resource);
        });
    }

    /**
     * Builds the tip line shown above the grid: one line of 13sp grey text, ellipsized at the end,
     * with 15dp padding except 8dp at the bottom.
     */
    public final View createTipView() {
        TextView textView = new TextView(this);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.parseColor("#999999"));
        int padding = DeviceUtil.dpToPx(this, 15);
        textView.setPadding(padding, padding, padding, DeviceUtil.dpToPx(this, 8));
        textView.setText("选择学段后可以为您展示更精准的内容");

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public final void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public final void initToolbarListener() {
        toolbar.setOnActionClickListener(toolbarListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public final void observeData() {
        viewModel.getStages().observe(this, dataObserver);
    }

    /**
     * Must run before initView, because the adapter there is built from viewModel.getStageItems().
     */
    public final void init() {
        viewModel = new ViewModelProvider(this).get(EducationStageViewModel.class);
    }

    public final void initData() {
        showLoading();
        viewModel.loadStages();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("选择学段");
        toolbar.getRightAction().setText("确定");
        // Starts hidden, so there is nothing to confirm until an item is clicked.
        toolbar.getRightAction().setVisibility(View.GONE);

        loadingView = findViewById(R.id.view_loading);

        recyclerView = findViewById(R.id.rv_education_stage);
        recyclerView.addHeaderView(createTipView());
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(manager);
        int spacing = (int) DimensionUtils.dpToPx(this, 15);

        // Uses 15dp both between rows and at column edges. The decoration's span count matches the
        // grid's three columns.
        recyclerView.addItemDecoration(new EducationItemDecoration(3, spacing, spacing));
        recyclerView.setOnItemClickListener(itemClickListener);

        // The adapter receives the view model's item list, and later updates rely on
        // notifyDataSetChanged rather than handing the adapter a new list.
        adapter = new EducationStageAdapter(this, viewModel.getStageItems());
        recyclerView.setAdapter(adapter);

    }


    /**
     * Order matters. The view model must exist before the views use it, and the views and adapter
     * must exist before the observer touches them. Loading starts last, after the observer is
     * registered.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_education_stage);
        init();
        initView();
        observeData();
        initToolbarListener();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The instrumented lifecycle methods surround their super call with tracing hooks keyed by the
     * class name.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
