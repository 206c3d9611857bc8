/*
 * Lists units loaded through MicroUnitViewModel and opens RecordManagerActivity for the unit the
 * user taps, passing its display name, fid and dwcode. onCreate sets the layout and view model,
 * builds the views, binds the toolbar and then starts loading. The loaded LiveData result feeds
 * onResult, which either fills MicroUnitAdapter or shows a toast. The lifecycle overrides add NBS
 * instrumentation calls around their super calls.
 */
package com.elnoren.mobile.study.home.micro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.micro.adapter.MicroUnitAdapter;
import com.elnoren.mobile.study.home.micro.viewmodel.MicroUnitViewModel;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class SelectMicroUnitActivity extends BaseActivity {

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public MicroUnitAdapter adapter;

    public MicroUnitViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * Null items and items whose dwcode is "000000" are ignored. The fid is turned into a String
     * by concatenation before it is passed on.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            InviteCode item = adapter.getItem(adapterPosition);
            if (item != null && !"000000".equals(item.getDwcode())) {
                RecordManagerActivity.startWithAdd(SelectMicroUnitActivity.this, item.getDisplayname(), item.getFid() + "", item.getDwcode());
            }
        }
    };

    /**
     * Launches with a plain Intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelectMicroUnitActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_micro_select_unit);
        // ViewModelProvider scopes the view model to this activity, so it survives configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(MicroUnitViewModel.class);
        // initView must run first, because bindToolbarListener needs toolbar and initData's
        // observer needs adapter.
        initView();
        bindToolbarListener();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("选择单位");

        recyclerView = findViewById(R.id.rv_select_unit);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(itemClickListener);
        adapter = new MicroUnitAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public final void bindToolbarListener() {
        toolbar.setOnActionClickListener(toolbarActionListener);
    }

    /**
     * This field is initialised during construction, so it is already set when onCreate calls
     * bindToolbarListener. Only the left action is handled, and it acts like the back button.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    public final void initData() {
        // Observed with this activity as owner, so each result emitted while the activity is
        // active reaches onResult.
        viewModel.loadUnits().observe(this, result -> onResult(result));
    }

    /**
     * A null result is ignored. A result of 1 casts the data to List<InviteCode> without a check.
     * Any other value shows the result's message as a toast.
     */
    private void onResult(Result result) {
        if (result != null) {
            if (result.getResult() == 1) {
                adapter.setUnits((List<InviteCode>) result.getData());
            } else {
                CxToast.makeText(this, result.getMessage()).show();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture instrument sees each touch before normal dispatch. The result of super
        // decides whether the event was consumed.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The NBS begin and end calls bracket super so the restart is timed; onResume below
        // follows the same pattern.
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
        // Start and stop are reported to the NBS state monitor before the super calls run.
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
