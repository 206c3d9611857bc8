/*
 * Edits a course's units, with renaming and deleting, and returns the current item list to the
 * caller. init passes the intent extras (course, unit, item list) to the view model, and the
 * adapter shows getUnitCourseItems. Renamed units are gathered in units and handed to the view
 * model; the right action becomes visible once that list is non-empty. Confirming a delete calls
 * updateUnit, whose getUpdateResult is watched by deleteObserver. The right action calls
 * deleteUnits, whose getDeleteResult is watched by saveObserver. Back and swipe-to-close return
 * the list with RESULT_CANCELED.
 */
package com.elnoren.mobile.course.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.ui.adapter.UnitEditAdapter;
import com.elnoren.mobile.course.viewmodel.EditUnitViewModel;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class EditUnitActivity extends BaseActivity {

    public CToolbar toolbar;
    public View waitView;
    public SwipeRecyclerView recyclerView;
    public UnitEditAdapter adapter;
    public EditUnitViewModel viewModel;

    /**
     * Units renamed in this session. Each unit appears at most once, by equals, because a repeat
     * edit removes it and appends it again.
     */
    public List<CourseUnit> units = new ArrayList<>();

    public UnitEditAdapter.UnitEditListener unitEditListener = new UnitEditAdapter.UnitEditListener() {

        // Returns early when StringUtils3.isEqual finds the name unchanged. Otherwise the new name
        // is written onto the unit and the unit is moved to the end of units. For example,
        // renaming A, then B, then A again gives [A], then [A, B], then [B, A].
        @Override
        public void onUnitNameChanged(String unitName, CourseUnit unit) {
            if (StringUtils3.isEqual(unit.getUnitName(), unitName)) {
                return;
            }

            unit.setUnitName(unitName);
            if (units.contains(unit)) {
                units.remove(unit);
            }
            units.add(unit);

            // The whole list is passed to the view model on each change, not just the edited unit.
            viewModel.setUnits(units);
            showRightActionIfNotEmpty();
        }

        @Override
        public void onUnitDeleteClick(CourseUnit unit) {
            showDeleteDialog(unit);
        }
    };


    /**
     * Only ever shows the action and turns it blue. Nothing here hides it or greys it again if
     * units later empties.
     */
    public final void showRightActionIfNotEmpty() {
        if (!units.isEmpty()) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setTextColor(ContextCompat.getColor(this,R.color.elnoren_blue));
        }
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                saveUnits();
            }
        }
    };

    /**
     * Does nothing until at least one rename exists. The outcome arrives through getDeleteResult,
     * which saveObserver handles. No spinner is shown on this path.
     */
    public final void saveUnits() {
        if (units.isEmpty()) {
            return;
        }

        viewModel.deleteUnits(this);
    }

    /**
     * The cancel button has no listener. On confirm, the spinner is shown and updateUnit runs for
     * the unit; deleteObserver hides the spinner when a result arrives.
     */
    public final void showDeleteDialog(CourseUnit unit) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.addMessage(getResources().getString(R.string.delete_unit_tips));
        dialog.setCancelButton(getResources().getString(R.string.cancel), null);
        dialog.setOkButton(getResources().getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitView.setVisibility(View.VISIBLE);
                viewModel.updateUnit(EditUnitActivity.this, unit);
            }
        });
        dialog.show();
    }

    /**
     * Null data is ignored. Result 1 returns the view model's item list with RESULT_OK and
     * finishes; any other result shows the error message and keeps the screen open. The raw cast
     * requires that list to be an ArrayList instance.
     */
    public Observer<Data> saveObserver = new Observer<Data>() {
        @Override
        public void onChanged(@Nullable Data data) {
            if (data != null) {
                if (data.getResult() == 1) {
                    Intent intent=new Intent();
                    intent.putParcelableArrayListExtra("list", (ArrayList) viewModel.getUnitCourseItems());
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    CxToast.makeText(EditUnitActivity.this, data.getErrorMsg()).show();
                }
            }
        }
    };
    /**
     * Hides the spinner on every emission, including null. The list is redrawn only on result 1;
     * any other result gives no message here.
     */
    public Observer<Data> deleteObserver = new Observer<Data>() {
        @Override
        public void onChanged(@Nullable Data data) {
            waitView.setVisibility(View.GONE);
            if (data != null) {
                if (data.getResult() == 1) {
                    adapter.notifyDataSetChanged();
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
     * No load is started: the list comes entirely from the intent extras. init must run before
     * initView because the adapter reads the view model's items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_unit);

        init();
        initView();
        bindListeners();
        observeViewModel();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reads the extras "course", "unit" and "list"; any missing one is passed to the view model as
     * null.
     */
    public final void init() {
        viewModel = new ViewModelProvider(this).get(EditUnitViewModel.class);

        Course course = getIntent().getParcelableExtra("course");
        CourseUnit unit = getIntent().getParcelableExtra("unit");
        ArrayList items = getIntent().getParcelableArrayListExtra("list");

        viewModel.setCourse(course);
        viewModel.setUnit(unit);
        viewModel.setUnitCourseItems(items);
    }


    /**
     * The right action is labelled positive and starts grey; showRightActionIfNotEmpty recolours
     * it after the first rename. The toolbar listener set here is set again by bindListeners.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.edit));
        toolbar.getRightAction().setText(R.string.positive);
        toolbar.getRightAction().setTextColor(ContextCompat.getColor(this, com.gartetor.R.color.color_999999));
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rv_unit);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UnitEditAdapter(this, viewModel.getUnitCourseItems());
        recyclerView.setAdapter(adapter);

    }

    public final void bindListeners() {
        toolbar.setOnActionClickListener(toolbarListener);
        adapter.setListener(unitEditListener);
    }


    /**
     * Update results go to deleteObserver and delete results go to saveObserver, matching the
     * calls made by the delete dialog and by saveUnits.
     */
    public final void observeViewModel() {
        viewModel.getUpdateResult().observe(this, deleteObserver);
        viewModel.getDeleteResult().observe(this, saveObserver);
    }

    /**
     * Does not call super. It returns the current item list with RESULT_CANCELED, so the caller
     * still receives the list as it stands when leaving without saving.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putParcelableArrayListExtra("list", (ArrayList) viewModel.getUnitCourseItems());
        setResult(RESULT_CANCELED,intent);
        finish();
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

    /**
     * Sets the same cancelled result as onBackPressed before the base class handles the swipe
     * close.
     */
    @Override
    public void onSwipeToCloseBefore() {
        Intent intent=new Intent();
        intent.putParcelableArrayListExtra("list", (ArrayList) viewModel.getUnitCourseItems());
        setResult(RESULT_CANCELED,intent);
        super.onSwipeToCloseBefore();
    }
}
