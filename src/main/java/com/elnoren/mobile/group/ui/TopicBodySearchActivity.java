/*
 * Search screen for topic bodies that hosts a TopicBodyFragment built from the launching intent's
 * "args" bundle with "from" set to 14. The fragment is either created lazily in
 * createResultFragment or replaced by showSearchFragment, and it receives keyword updates only
 * while added. On back, the activity clears the cached topic objects. When the fragment has a
 * previous page, it re-caches the fragment's topic and returns its update and admin flags as
 * RESULT_OK. NBS instrumentation calls wrap the lifecycle callbacks.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TopicBodySearchActivity extends BaseSearchActivity {

    /**
     * Shared by createResultFragment, showSearchFragment, updateSearchResult and onBackPressed;
     * showSearchFragment overwrites it with a new instance.
     */
    public TopicBodyFragment fragment;
    /**
     * Taken from the intent in onCreate and changed in place, so keys put by showSearchFragment,
     * such as "searchContent", stay in it for any later fragment.
     */
    public Bundle arguments;

    @Override
    public Fragment createResultFragment() {
        // Reuses the existing fragment, so repeated calls return the same instance.
        if (fragment == null) {
            arguments.putInt("from", 14);
            fragment = TopicBodyFragment.newInstance(arguments);
        }
        return fragment;
    }

    @Override
    public void updateSearchResult(String text) {
        // Skips updates before the fragment exists or while it is not attached.
        if (fragment != null && fragment.isAdded()) {
            fragment.setSearchKeyword(text);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void showSearchFragment(String initdata) {
        arguments.putInt("from", 14);
        arguments.putString("searchContent", initdata);
        fragment = TopicBodyFragment.newInstance(arguments);
        // Adds the new fragment on top of the container with a back-stack entry named after this
        // class; commitAllowingStateLoss lets the commit run even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, fragment)
                .addToBackStack(getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Both cache keys are cleared on every back press; only the result path below puts "topic"
        // back.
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
            args.putBoolean("isUpdate", fragment.isUpdate());
            // The result key isDeleteTopicOnSearch carries the fragment's admin flag.
            args.putBoolean("isDeleteTopicOnSearch", fragment.isAdminUser());
            Intent intent = new Intent();
            intent.putExtra("args", args);
            setResult(RESULT_OK, intent);
        } else {
            // With no fragment, the base back handling runs and finish is still called afterwards.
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
        // arguments is read before super.onCreate, so it is already set if the base class creates
        // the result fragment during onCreate.
        arguments = getIntent().getBundleExtra("args");
        super.onCreate(savedInstanceState);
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
