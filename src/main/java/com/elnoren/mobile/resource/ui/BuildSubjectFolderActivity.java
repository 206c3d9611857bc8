/*
 * Opens a screen that hosts BuildSubjectFolderFragment for one folder Resource. launch packs the
 * folder into a Bundle under "folderResource" and puts that Bundle in the intent as "args";
 * onCreate reads "args" back and hands the same Bundle to the fragment as its arguments, so the
 * fragment must look up "folderResource". The lifecycle overrides wrap each superclass call in
 * instrumentation begin and end calls, so the reported timings cover the base class's work.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class BuildSubjectFolderActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    /**
     * Callers should start this screen through this method so the extras use the two keys that
     * onCreate and the fragment expect.
     */
    public static void launch(Context context, Resource folder) {
        Intent intent = new Intent(context, BuildSubjectFolderActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("folderResource", folder);
        intent.putExtra("args", args);
        // A Context that is not an Activity, such as an Application or Service, has no task to
        // start the new screen in, and Android rejects startActivity from it unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is reported to the gesture instrumentation first, then dispatched normally,
        // and the superclass result decides whether it was consumed.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the fragment transaction, so the
        // traced span covers the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // getBundleExtra returns null when the intent was built without launch, and the fragment
        // then receives null arguments.
        Bundle args = getIntent().getBundleExtra("args");

        // A new fragment is added only on first creation; on recreation the fragment manager
        // restores the existing one into the container.
        if (savedInstanceState == null) {
            Fragment fragment = new BuildSubjectFolderFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.flContainer, fragment).commit();
        }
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
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
