/*
 * Hosts one PersonalMissionFragment in the flContainer of a shared fragment layout and sends back
 * navigation to it first. Both the back key and the swipe-back gesture ask the fragment's
 * hasPrevious whether it still has an earlier step. On first creation the fragment is built, given
 * the intent extras as arguments and added. After recreation, the instance the fragment manager
 * restored is reused. The lifecycle overrides wrap their super calls in NBS tracing calls.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class PersonalMissionLibrary extends BaseActivity {
    /**
     * Assigned in onCreate. Both backListener and onBackPressed dereference it, so they depend on
     * onCreate having run first.
     */
    public PersonalMissionFragment fragment;
    /**
     * Hands the fragment's hasPrevious result to the swipe-back helper, so the gesture uses the
     * same test as the back key in onBackPressed.
     */
    public SwipeBackCallback backListener = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return fragment.hasPrevious();
        }
    };

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle bundle = getIntent().getExtras();
        // After recreation the fragment manager has already restored the fragment into
        // flContainer. Finding it here lets the code reuse it instead of adding a second copy on
        // top.
        fragment = (PersonalMissionFragment) getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        boolean restored = fragment != null;
        if (!restored) {
            fragment = new PersonalMissionFragment();
        }
        // Only a newly built fragment gets the extras. A restored one already carries the
        // arguments it was saved with.
        if (bundle != null && !restored) {
            fragment.setArguments(bundle);
        }
        SwipeBackHelper.get(this).setInterceptor(backListener);
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.flContainer, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onBackPressed() {
        // If the fragment has a previous step, it handles back itself and the activity stays open.
        // Otherwise the default behaviour runs, which leaves the screen.
        if (fragment.hasPrevious()) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
