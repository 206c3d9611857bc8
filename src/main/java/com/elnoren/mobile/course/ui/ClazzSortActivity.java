/*
 * Lets the user reorder a course's classes by dragging and save the new order. onCreate gets the
 * view model and extras, builds the list with drag support from an ItemTouchHelper that wraps the
 * adapter, observes the class LiveData, binds listeners, and then loads. The save action stays
 * hidden until the adapter reports an order change. Pressing it submits the order for courseId; a
 * result of 1 sets RESULT_OK, asks MyCourseManager to fetch courses again, and closes the screen.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.adapter.ClazzSortAdapter;
import com.elnoren.mobile.course.ui.adapter.ItemTouchHelperCallback;
import com.elnoren.mobile.course.viewmodel.ClazzSortViewModel;
import com.elnoren.mobile.resource.MyCourseManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.error.ErrorMessages;
import app.net2.Resource2;

import java.util.List;

@NBSInstrumented
public class ClazzSortActivity extends BaseActivity implements CToolbar.OnActionClickListener, ClazzSortAdapter.OnItemDragListener {
    public static final int REQUEST_CODE = 1;

    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public View waitView;
    public LinearLayoutManager layoutManager;

    public ClazzSortAdapter adapter;
    public ItemTouchHelper itemTouchHelper;

    public ClazzSortViewModel viewModel;

    public String courseId;
    /**
     * Int extra "from", 0 when absent, passed unchanged to the adapter constructor.
     */
    public int from;

    /**
     * Hides the spinner on each emission. A non-null list only triggers a redraw, because the
     * adapter was built over viewModel.getClazzes(); a null list shows a toast instead.
     */
    public Observer<List<Clazz>> clazzListObserver = new Observer<List<Clazz>>() {
        @Override
        public void onChanged(@Nullable List<Clazz> clazzes) {
            waitView.setVisibility(View.GONE);
            if (clazzes != null) {
                adapter.notifyDataSetChanged();
            } else {
                CxToast.makeText(ClazzSortActivity.this, "").show();
            }
        }
    };


    /**
     * Handles the three states of the submit request. Loading shows the spinner. Success with
     * result 1 closes the screen, and success with any other result shows the server's message.
     * Error shows a message mapped from the throwable by ErrorMessages. Any other non-loading
     * state only hides the spinner.
     */
    public Observer<Resource2<TData>> responseObserver = new Observer<Resource2<TData>>() {
        @Override
        public void onChanged(@Nullable Resource2<TData> response) {
            if (response.isLoading()) {
                waitView.setVisibility(View.VISIBLE);
            } else {
                waitView.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    if (response.data.getResult() == 1) {
                        setResult(RESULT_OK);
                        // Asks for the course list to be fetched again before finishing, using the
                        // application context taken from AppLifecycleManager.
                        MyCourseManager.getInstance().fetchCourses(AppLifecycleManager.getInstance().getApplication(), ClazzSortActivity.this);
                        finish();
                    } else {
                        CxToast.makeText(ClazzSortActivity.this, response.data.getMsg()).show();
                    }
                } else if (response.isError()) {
                    CxToast.makeText(ClazzSortActivity.this, ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        }
    };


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
     * initView needs the view model from init. The adapter must exist before observeClazzList and
     * bindListeners use it. initData comes last so its result reaches an observer that is already
     * registered.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_sort);
        init();
        initView();
        observeClazzList();
        bindListeners();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }



    /**
     * Reads the extras "courseid" (null if absent) and "from" (0 if absent).
     */
    public final void init() {
        viewModel = new ViewModelProvider(this).get(ClazzSortViewModel.class);

        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseid");
        from = intent.getIntExtra("from", 0);
    }

    /**
     * The save action starts hidden and is revealed by onOrderChanged. The ItemTouchHelperCallback
     * wraps the adapter so drag moves reach it. The shared layout's delete view is hidden on this
     * screen.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.clazz_option_sort));
        toolbar.getRightAction().setVisibility(View.GONE);
        waitView = findViewById(R.id.pbWait);

        recyclerView = findViewById(R.id.rv_common_record_sort);
        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClazzSortAdapter(this, viewModel.getClazzes(),from);
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        findViewById(R.id.tv_del).setVisibility(View.GONE);

    }

    public final void bindListeners() {
        toolbar.setOnActionClickListener(this);
        adapter.setOnItemDragListener(this);
    }

    /**
     * Shows the spinner; clazzListObserver hides it when the list arrives.
     */
    public final void initData() {
        waitView.setVisibility(View.VISIBLE);
        viewModel.loadClazzes(courseId, this);
    }

    /**
     * Left action goes back; right action, visible only after a reorder, submits. Other views are
     * ignored.
     */
    @Override
    public void onActionClick(CToolbar cToolbar, View view) {
        if (view == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (view == toolbar.getRightAction()) {
            submitSort();
        }
    }

    /**
     * Observes a new LiveData on each call, so every tap adds another observer tied to this
     * lifecycle.
     */
    public final void submitSort() {
        viewModel.submitSort(courseId).observe(this, responseObserver);
    }

    public final void observeClazzList() {
        viewModel.getClazzesLiveData().observe(this, clazzListObserver);
    }

    /**
     * Called by the adapter when a row asks to be dragged; hands that holder to the touch helper
     * to start the drag.
     */
    @Override
    public void onDragStarted(ClazzSortAdapter.ClazzViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Reveals the save action. Nothing hides it again, even if the rows are dragged back to their
     * first order.
     */
    @Override
    public void onOrderChanged() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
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
