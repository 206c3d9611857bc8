/*
 * Hosts a TopicSubListFragment, built from the launching intent's extras, in R.id.flContainer.
 * Back asks the fragment what to do: with no previous entry the activity finishes; with a previous
 * entry and loaded content, it clears the group cache and returns to MainTabActivity; in any other
 * case it finishes. The lifecycle methods wrap their super calls with the tracing agent's hooks.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TopicListActivity extends BaseActivity {

    public TopicSubListFragment fragment;

    public NBSTraceUnit _nbs_trace;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // While the fragment has no previous entry, back simply closes the activity.
            if (!fragment.hasPrevious()) {
                finish();
                return;
            } else if (fragment.isLoaded()) {
                // The cache is cleared before the main screen is brought back.
                GroupCacheManager.getInstance().clearCache();
                Intent intent = new Intent(TopicListActivity.this, MainTabActivity.class);
                // CLEAR_TOP removes the activities above an existing MainTabActivity in the task.
                // SINGLE_TOP hands the intent to that instance instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
        }
        // Reached when there is no fragment, or when there is a previous entry but nothing is
        // loaded.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        // A new fragment replaces the container's content on every onCreate, recreation included,
        // so a fragment the FragmentManager restored is swapped for a fresh one built from the
        // intent.
        fragment = TopicSubListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {

        NBSAppInstrumentation.activityRestartBeginIns(TopicListActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {

        NBSAppInstrumentation.activityResumeBeginIns(TopicListActivity.this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicListActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicListActivity.this.getClass().getName());
        super.onStop();
    }
}
