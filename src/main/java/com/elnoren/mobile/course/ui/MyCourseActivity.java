/*
 * Hosts a MyCourseHubFragment in one container and passes the activity's own Intent extras to it
 * as arguments. The hub sees back presses and swipe-back gestures first: a back press the hub
 * consumes stops there, and the swipe-back decision comes from the hub's hasPrevious. The syncList
 * flag is plain state, exposed by a getter and setter for other code to read and change.
 */
package com.elnoren.mobile.course.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class MyCourseActivity extends BaseActivity {

    /**
     * Both onBackPressed and swipeCallback dereference this field, so onCreate must leave it
     * non-null.
     */
    private MyCourseHubFragment hubFragment;
    private boolean syncList = false;

    public boolean isSyncList() {
        return syncList;
    }

    public void setSyncList(boolean syncList) {
        this.syncList = syncList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout comes from com.gartetor.R, but the container id comes from
        // com.elnoren.mobile.R.
        setContentView(R.layout.activity_common_fragment);
        SwipeBackHelper.attach(this).setInterceptor(swipeCallback);
        // After a recreation the fragment manager has already restored the hub. It is looked up by
        // container id so that a second copy is not added.
        if (savedInstanceState != null) {
            hubFragment = (MyCourseHubFragment) getSupportFragmentManager()
                    .findFragmentById(com.elnoren.mobile.R.id.flContainer);
        }
        // On a fresh start, the Intent extras, which may be null, become the hub's arguments.
        if (hubFragment == null) {
            hubFragment = MyCourseHubFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(com.elnoren.mobile.R.id.flContainer, hubFragment)
                    .commit();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // A true result means the hub handled the back press, so the activity stays open.
        if (hubFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with the instance, before onCreate attaches it. It reads hubFragment only when a
     * swipe is checked, so the answer always follows the hub's current state.
     */
    private SwipeBackCallback swipeCallback = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return hubFragment.hasPrevious();
        }
    };
}
