/*
 * Search screen over a user's topics. Each query handed over by BaseSearchActivity creates a
 * MyTopicListFragment in search mode for the account read from the launching intent. When the
 * activity finishes, the latest fragment's changed and deleted topic lists go back to the caller,
 * unless a result arriving under REQUEST_CODE is forwarded instead. Lifecycle overrides add NBS
 * instrumentation around the superclass calls.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.ui.BaseSearchActivity;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MyTopicSearchActivity extends BaseSearchActivity {
    /**
     * Holds only the fragment from the most recent search; earlier ones stay in the back stack but
     * are not read on finish.
     */
    public MyTopicListFragment fragment;
    public Account account;
    public NBSTraceUnit traceUnit;
    /**
     * Only checked in onActivityResult; results with any other request code are passed to the
     * superclass and nothing more.
     */
    public static final int REQUEST_CODE = 0xff23;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Overriding finish rather than onBackPressed makes every finish() call return the lists.
        if (fragment != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Same keys and bundle layout as MyTopicListActivity, so a caller can read both
            // screens' results the same way.
            bundle.putSerializable("changedTopicList", fragment.getUpdatedTopics());
            bundle.putSerializable("deletedTopicList", fragment.getDeletedTopics());
            intent.putExtra("args", bundle);

            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onSearch(String key) {
        Bundle bundle = new Bundle();
        // The fragment receives the query under "searchContent", the account under "userInfo", and
        // "from" set to 1.
        bundle.putInt("from", 1);
        bundle.putString("searchContent", key);
        bundle.putParcelable("userInfo", account);
        fragment = MyTopicListFragment.newInstance(bundle);
        // Each search adds a new fragment over the previous one and pushes a back-stack entry, so
        // back steps through earlier searches. commitAllowingStateLoss lets the commit go through
        // even after state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, fragment).addToBackStack(getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if(requestCode == REQUEST_CODE){
            // The forwarded result is kept by finishing without setting the fragment's lists.
            setResult(Activity.RESULT_OK,data);
            super.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Set before super.onCreate so the value is already in place if the base class reads it
        // during creation.
        searchType = 3;
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            // account stays null when no "args" bundle is passed, and onSearch then passes null as
            // "userInfo".
            account = bundle.getParcelable("userInfo");
        }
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

}
