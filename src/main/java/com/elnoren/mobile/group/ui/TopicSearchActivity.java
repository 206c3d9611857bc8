/*
 * Runs a search screen for group topics whose results fragment is a TopicSubListFragment. On
 * finish it returns the fragment's changed and deleted topics to the caller. A result under
 * request code 65315 is instead passed straight through before the activity closes. onCreate sets
 * searchType 3 and adds from=1 to the intent's "args" bundle before the base onCreate runs. The
 * lifecycle overrides wrap the base calls in tracing hooks. getKeyword supplies the fragment's
 * puids joined by commas when there are any.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.group.widget.SwipeBackSearchForGroupModelActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import attachment2.AttachmentSupportCheck;
import chat.listener2.SearchView;

@NBSInstrumented
public class TopicSearchActivity extends SwipeBackSearchForGroupModelActivity implements AttachmentSupportCheck {
    /**
     * Same value as TopicReplyEditorFragment.editorRequestCode.
     */
    public static final int topicSearchRequestCode = 65315;
    public TopicSubListFragment topicSubListFragment;

    @Override
    public SearchView createResultFragment() {
        // Kept so that finish and getKeyword can read results from this fragment.
        topicSubListFragment = new TopicSubListFragment();
        return topicSubListFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        if (topicSubListFragment != null) {
            Intent intent = new Intent();
            Bundle args = new Bundle();
            args.putSerializable("changedTopicList", topicSubListFragment.getTopics());
            args.putSerializable("deletedTopicList", topicSubListFragment.getDeletedTopics());
            intent.putExtra("args", args);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == topicSearchRequestCode) {
            setResult(RESULT_OK, data);
            super.finish();
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(getClass().getName());
        searchType = 3;
        Bundle args = getIntent().getBundleExtra("args");
        args.putInt("from", 1);
        getIntent().putExtras(args);
        super.onCreate(bundle);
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
    public String getKeyword() {
        StringBuilder stringBuilder = new StringBuilder();
        if (topicSubListFragment != null) {
            List<String> puidList = topicSubListFragment.getPuidList();
            if (puidList != null) {
                for (String s : puidList) {
                    stringBuilder.append(s);
                    stringBuilder.append(",");
                }
            }
        }
        String keyword = stringBuilder.toString();
        return !StringUtils3.isBlank(keyword) ? keyword : super.getKeyword();
    }
}
