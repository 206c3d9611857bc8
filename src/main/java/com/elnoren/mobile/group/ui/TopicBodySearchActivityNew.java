package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import chat.listener2.SearchPresenter;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Variant of the topic search screen that uses TopicBodyFragmentNew through the choice-model
 * search base class.
 */
@NBSInstrumented
public class TopicBodySearchActivityNew extends SwipeBackSearchForChoiceModelActivity {

    public TopicBodyFragmentNew fragment;
    public Bundle arguments;

    @Override
    public SearchPresenter createChoiceFragment() {
        // Returns the same fragment on every call, so the instance stored in onCreate is the one
        // the base class obtained.
        if (fragment == null) {
            fragment = new TopicBodyFragmentNew();
        }
        return fragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        TempObjectCache.getInstance().removeObject("topicBody");
        TempObjectCache.getInstance().removeObject("topic");
        if (fragment != null) {
            // Without a previous page the activity finishes without returning a result.
            if (!fragment.hasPrevious()) {
                finish();
                return;
            }
            Bundle args = new Bundle();
            TempObjectCache.getInstance().putObject("topic", fragment.getTopic());
            // Here the result flags come from edit permission and pinned state rather than
            // first-page and admin state.
            args.putBoolean("isUpdate", fragment.isEditAllowed());
            args.putBoolean("isDeleteTopicOnSearch", fragment.isDeleted());
            Intent intent = new Intent();
            intent.putExtra("args", args);
            setResult(RESULT_OK, intent);
        } else {
            super.onBackPressed();
        }
        finish();
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * Called when the activity is starting. This is where most initialization
     * should go
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        searchType = 19;
        Bundle extras = getIntent().getBundleExtra("args");
        // "from" = 14 is written into the intent before super.onCreate so the base class sees it;
        // this requires the "args" extra to be present.
        extras.putInt("from", 14);
        getIntent().putExtras(extras);
        super.onCreate(savedInstanceState);
        fragment = (TopicBodyFragmentNew) createChoiceFragment();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Invoked when you finish stopping the activity.
     * <p>
     * The system calls this method right before the activity is restarted.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Called after {@code onCreate} for final preparation
     * <p>
     * when the activity is just about to become visible to the user.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Called when the activity is being stopped.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
