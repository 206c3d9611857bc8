/*
 * Hosts one ConversationListInFolderFragment in a container layout, handing it the launching
 * intent's extras as its arguments, and records a Umeng event each time a message folder is
 * opened. Every lifecycle override wraps its superclass call in NBS agent calls, so that library
 * can time create, start, resume and restart and can track when the app is in the foreground.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class ConversationListInFolderActivity extends BaseActivity2 {

    public Fragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the trace covers the whole creation. Both exit
        // paths close it through activityCreateEndIns.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        try {
            // The fragment is null only if its constructor throws. The check below then finishes
            // the activity and still ends the create trace before returning.
            fragment = new ConversationListInFolderFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment == null) {
            finish();
            // register statistics method
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        Bundle bundle = getIntent().getExtras();
        // The extras are expected to carry the "folder" parcelable, which the fragment reads from
        // its arguments in onAttach.
        fragment.setArguments(bundle);
        // The layout comes from com.gartetor.R but the container id comes from
        // com.elnoren.mobile.R, so both resource sets must define them.
        getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.fl_container, fragment).commit();
        MobclickAgent.onEvent(this, "openMessageFolder");
        // register statistics method
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;

    public ConversationListInFolderActivity() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the gesture instrument before normal dispatch, and the
        // superclass result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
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
        //注册应用周期状态
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

        super.onStart();


        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        //注销应用周期状态
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());

        super.onStop();
    }

}
