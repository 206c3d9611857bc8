/*
 * Hosts one ResSubjectFragment inside the activity_fragment_container layout and gives it the
 * launch extras as its arguments. The static launch helpers build those extras ("toolBar", "from",
 * "folderKey") and start the activity. The lifecycle and touch overrides call the NBS agent hooks
 * around the BaseActivity calls, and onKeyDown passes straight through to the base class.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ResSubjectActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    /**
     * Shortcut for launchWithToolbar with a null "from" value and a toolBar of 1.
     */
    public static void launch(Context context) {
        launchWithToolbar(context, null, 1);
    }

    /**
     * Any Context works here. When the context is not an Activity, such as an application context,
     * FLAG_ACTIVITY_NEW_TASK is added, because Android requires a new task to start an activity
     * from outside an activity.
     */
    public static void launchWithToolbar(Context context, String from, int toolBar) {
        Intent intent = new Intent(context, ResSubjectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", toolBar);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * This helper takes an Activity, so it never adds the new-task flag. Unlike launchWithToolbar,
     * it puts no "toolBar" entry in the extras, only "from" and "folderKey".
     */
    public static void launchFromFolder(Activity context, String from, String folderKey) {
        Intent intent = new Intent(context, ResSubjectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("folderKey", folderKey);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // startTracing runs before super.onCreate and activityCreateEndIns runs after the fragment
        // transaction, so the agent's create hooks bracket the whole method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // The fragment is added only on first creation; after recreation from saved state the
        // fragment manager restores the existing one.
        if (savedInstanceState == null) {
            Fragment fragment = ResSubjectFragment.newInstance();
            // The extras Bundle from whichever launch helper was used becomes the fragment's
            // arguments, so keys such as "from" and "folderKey" reach the fragment.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        // The begin and end agent hooks sit on either side of each super call, so the base class's
        // lifecycle work happens between them.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event goes to the agent's gesture hook before normal dispatch, and the result
        // returned is the base class's alone.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
