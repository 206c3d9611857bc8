/*
 * Shows ClassPptHubFragment full-screen and returns the PPTs picked in it to the caller. onCreate
 * builds the hub from the intent extras. The swipe-back interceptor and onBackPressed both read
 * hubFragment, so they rely on onCreate having run. On back, the hub first handles the key itself.
 * Only after that is the hub's selection checked and, if non-empty, packed into the result intent.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.fanya.ClassPPT;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ClassPPTActivity extends BaseActivity {

    public ClassPptHubFragment hubFragment;
    public NBSTraceUnit traceUnit;
    public List<ClassPPT> selectedPpts = new ArrayList<>();
    /**
     * Leaves the choice of whether a swipe-back gesture is intercepted to the hub fragment's
     * hasPrevious().
     */
    public SwipeBackCallback backPressHandler = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return hubFragment.hasPrevious();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before the transaction below, because the hub is added into its
        // flContainer view.
        setContentView(R.layout.activity_common_fragment);
        SwipeBackHelper.get(this).setInterceptor(backPressHandler);

        hubFragment = ClassPptHubFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.flContainer, hubFragment).commit();

        NBSAppInstrumentation.activityCreateEndIns();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);


        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // True from the hub means it consumed the key, so the activity does nothing further.
        if (hubFragment.onBackPressed()) return;
        selectedPpts = hubFragment.getSelectedPpts();
        // With nothing selected this is a plain back; otherwise the selection is returned in place
        // of the default finish.
        if (selectedPpts.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // putParcelableArrayList needs an ArrayList, but the hub's list is only typed as List,
            // hence the copy.
            ArrayList<ClassPPT> data = new ArrayList<>();
            data.addAll(selectedPpts);
            bundle.putParcelableArrayList("selectedList", data);
            intent.putExtra("data", bundle);
            // The selection is sent with RESULT_CANCELED, nested as "selectedList" inside a bundle
            // stored under "data". The caller has to read it from there rather than test for
            // RESULT_OK.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }
}
