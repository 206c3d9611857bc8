/*
 * Topic reply-check search screen that overrides BaseSearchActivity's createResultFragment and
 * updateSearchResult hooks. One TopicReplyCheckListFragment is created lazily from the intent
 * extras and reused for every keyword. searchType is set before super.onCreate, and back presses
 * are offered to the fragment before the activity handles them.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TopicReplyCheckSearchActivity extends BaseSearchActivity {
    public TopicReplyCheckListFragment listFragment;

    @Override
    public Fragment createResultFragment() {
        // Lazy creation keeps a single fragment instance, so repeated calls return the same object
        // and every search goes to the same list.
        if (listFragment == null) {
            listFragment = TopicReplyCheckListFragment.newInstance(getIntent().getExtras());
        }
        return listFragment;
    }

    @Override
    public void updateSearchResult(String keyword) {
        // A keyword that arrives before the fragment exists is dropped.
        if (listFragment != null) {
            listFragment.searchTopics(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment returns true it has consumed the back press and the activity stays
        // open. Otherwise the normal back handling runs.
        if (listFragment != null) {
            if (listFragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Assigned before super.onCreate, so the value 3 is already in place while the base class
        // creates itself.
        searchType = 3;
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off for this screen after the base setup has run.
        SwipeBackHelper.get(this).setEnabled(false);
        NBSAppInstrumentation.activityCreateEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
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

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
