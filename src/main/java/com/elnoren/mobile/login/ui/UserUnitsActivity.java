/*
 * Shows the full list of a user's units and their classes on a separate screen. initUnits reads
 * the unit list and the per-unit class map from the launching intent, under the keys that
 * UserUnitNavigator.openUserUnits writes. It hands them to a UserUnitView with the cut turned off
 * and the title hidden. The other lifecycle and input overrides only wrap the superclass calls in
 * instrumentation hooks.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class UserUnitsActivity extends BaseActivity {

    public UserUnitView unitView;
    public NBSTraceUnit _nbs_trace;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end marker is recorded after initUnits, so
        // the measured span covers the whole screen setup.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_units);
        initUnits();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The class map comes back from the intent as a plain Serializable, so its generic types
     * cannot be checked at runtime.
     */
    @SuppressWarnings("unchecked")
    public final void initUnits() {
        Intent i = getIntent();
        ArrayList<UserUnitItem> units = i.getParcelableArrayListExtra("unitList");
        HashMap<String, List<UserUnitClass>> classes = (HashMap<String, List<UserUnitClass>>) i.getSerializableExtra("classList");

        CToolbar topbar = (CToolbar) this.findViewById(R.id.topBar);
        topbar.setTitle(R.string.user_unit_label);
        // Only the toolbar's left action is handled, and it closes the screen.
        topbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (toolbar.getLeftAction() == v) {
                    finish();
                }
            }
        });

        unitView = (UserUnitView) findViewById(R.id.vUnit);
        // The negative limit is set before setUnits so every unit is listed and the more view
        // stays hidden.
        unitView.setUnitLimit(-1);
        unitView.setUnits(units, classes);
        unitView.setTitleVisible(false);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are reported to the gesture instrumentation before normal dispatch. The
        // result returned is the superclass's.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
