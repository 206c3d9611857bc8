/*
 * Shows a help screen that lists help topics loaded through a view model. onCreate first builds
 * the views and the adapter, then gets the view model and subscribes to its help list, then asks
 * it to load. Each delivery hides the progress bar. A null or empty list shows the error view;
 * otherwise the entries are copied into helpList, which the adapter shares, and the adapter is
 * refreshed. Dismissing the error view shows the progress bar again and repeats the load, and the
 * lifecycle overrides wrap the superclass calls in tracing hooks.
 */
package com.elnoren.mobile.robot;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.bean.HelpEntity;
import com.elnoren.mobile.robot.ui.RobotErrorView;
import com.elnoren.mobile.robot.ui.RobotErrorListener;
import com.elnoren.mobile.robot.viewmodel.RobotHelpViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RobotHelpActivity extends BaseActivity {

    /**
     * The adapter holds this same list object, so it is changed in place rather than replaced;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    public final List<HelpEntity> helpList = new ArrayList<>();

    /**
     * Stays null until observeViewModel assigns it, so initData and the error-view retry work only
     * after that call has run.
     */
    public RobotHelpViewModel viewModel;

    public RobotHelpAdapter adapter;

    public ProgressBar loadingView;

    public RobotErrorView errorView;

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture is recorded before normal dispatch, and normal dispatch still decides the
        // return value.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void initData() {
        viewModel.loadHelp();
    }

    public final void initView() {
        CToolbar toolbar = findViewById(R.id.tool_bar);
        // Only a click on the toolbar's left action closes the screen; any other toolbar action is
        // ignored.
        toolbar.setOnActionClickListener((CToolbar cToolbar, View v) -> {
            if (v == toolbar.getLeftAction()) {
                finish();
            }
        });
        findViewById(R.id.go_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        SwipeRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated with no parent and then added to the recycler view, so it appears
        // above the adapter's rows.
        RelativeLayout header = (RelativeLayout) inflater.inflate(R.layout.view_robot_help_header, null);
        recyclerView.addHeaderView(header);
        adapter = new RobotHelpAdapter(this, helpList);
        recyclerView.setAdapter(adapter);

        loadingView = findViewById(R.id.loading_view);
        // Starts visible because onCreate issues the first load right after the views are built.
        loadingView.setVisibility(View.VISIBLE);

        errorView = findViewById(R.id.error_view);
        errorView.setOnRobotListener(new RobotErrorListener() {
            @Override
            public void onDismiss() {
                // The retry shows the progress bar before loading again, because the observer
                // hides it on the next delivery whatever that delivery holds.
                super.onDismiss();
                loadingView.setVisibility(View.VISIBLE);
                initData();
            }
        });
        // Hidden until a load delivers no data.
        errorView.setVisibility(View.GONE);
    }

    public final void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(RobotHelpViewModel.class);
        viewModel.getHelpList().observe(this, new Observer<List<HelpEntity>>() {
            @Override
            public void onChanged(@Nullable List<HelpEntity> helpEntities) {
                // Every delivery ends the loading state, whether it carries entries or not.
                loadingView.setVisibility(View.GONE);
                // A null list and an empty list are both treated as failure; onError does not
                // clear helpList, so rows from an earlier successful load stay on screen under the
                // error view.
                if (helpEntities == null || helpEntities.size() == 0) {
                    onError();
                } else {
                    showHelpList(helpEntities);
                }
            }
        });
    }

    public final void showHelpList(List<HelpEntity> helpEntities) {
        errorView.setVisibility(View.GONE);
        // Clearing before adding replaces the contents instead of appending: 3 old entries and 5
        // new ones give 5 rows, not 8.
        helpList.clear();
        helpList.addAll(helpEntities);
        adapter.notifyDataSetChanged();
    }

    public final void onError() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_help);
        // The order matters: initView creates the views and the adapter that the observer touches,
        // and observeViewModel must assign viewModel before initData calls loadHelp on it.
        initView();
        observeViewModel();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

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
}
