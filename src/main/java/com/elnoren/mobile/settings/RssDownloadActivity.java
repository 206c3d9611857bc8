/*
 * Shows a screen titled "离线下载" ("offline download") and sets up only its title bar and back
 * navigation. Both the back button and a right-swipe-back gesture call finish, and finish plays
 * the exit animation. Touch events go first to the monitoring agent, then to the gesture detector,
 * which may consume them. The lifecycle methods wrap the superclass calls with the monitoring
 * agent's reports.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.R;
import com.gartetor.util.SwipeBackListener;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class RssDownloadActivity extends DefaultFragmentActivity implements View.OnClickListener {

    public TextView titleView;
    public Button backButton;
    public GestureDetector gestureDetector;
    public NBSTraceUnit traceUnit;


    /**
     * When the gesture detector reports it handled the event, true is returned and the event never
     * reaches the views. The detector is created in onCreate, before any touch can arrive.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        if (gestureDetector.onTouchEvent(ev))
            return true;

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The animation is set right after super.finish so it applies to this exit. It covers both the
     * back button and the swipe, since both call finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    /**
     * Must run after setContentView. The same btnBack view is first hidden and then shown again
     * with a click listener, so the net result is a visible back button and a hidden btnDone.
     */
    public final void injectViews() {
        findViewById(com.elnoren.mobile.R.id.btnBack).setVisibility(View.GONE);
        titleView = (TextView) findViewById(com.elnoren.mobile.R.id.tvTitle);
        findViewById(com.elnoren.mobile.R.id.btnDone).setVisibility(View.GONE);

        backButton = (Button) findViewById(com.elnoren.mobile.R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);


        titleView.setText("离线下载");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(com.elnoren.mobile.R.layout.rss_download_activity);


        // The swipe callback finishes the activity and then returns whatever SwipeBackListener's
        // own onSwipeBack returns.
        gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
            @Override
            public boolean onSwipeBack() {
                finish();
                return super.onSwipeBack();
            }
        });
        // Runs after setContentView, because injectViews looks up views in that layout.
        injectViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the back button is handled; clicks from any other view are ignored.
        if (v.getId() == com.elnoren.mobile.R.id.btnBack) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports the start to the monitoring agent before super.onStart, and the end of the start
     * after it.
     */
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass()
.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass()
.getName());
        super.onStop();
    }

    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
