/*
 * Hosts MoveFolderFragment as the only content of a common container layout and passes it the
 * arguments from the launching intent. Its lifecycle overrides call super and wrap it with tracing
 * and instrumentation calls, so activity start, resume, restart, stop and touch dispatch are
 * recorded. onKeyDown only delegates.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MoveFolderActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole creation, including the fragment
        // transaction, falls between this call and activityCreateEndIns at the end.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        Intent intent = getIntent();
        // Callers may wrap arguments in an "args" bundle. MoveFolderFragment's drill-down puts
        // them directly as extras, so the full extras bundle is the fallback when "args" is
        // absent.
        Bundle args = intent.getBundleExtra("args");
        if (args == null) {
            args = intent.getExtras();
        }
        MoveFolderFragment fragment = MoveFolderFragment.newInstance(args);
        // replace keeps a single fragment in the container even when the activity is recreated and
        // an earlier fragment was restored.
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
}
