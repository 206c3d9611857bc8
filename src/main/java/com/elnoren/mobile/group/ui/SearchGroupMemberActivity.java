/*
 * Hosts member search inside a single group and returns changes to the caller. onCreate sets
 * searchType to 12 before the superclass runs, then reads the group and the origin code from the
 * launching intent's "args" bundle. Each onSearch call creates a new GroupMemberFragment from the
 * keyword, the origin code and the group, and adds it to fragment_search with a back-stack entry.
 * On finish with origin code 44030, the latest fragment's deletedMembers and setAdminMembers are
 * returned with RESULT_OK.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.search.ui.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SearchGroupMemberActivity extends BaseSearchActivity {
    public Group group;
    public GroupMemberFragment memberFragment;
    public int intentFrom;//区分从哪里进入，以便于分别处理
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to gesture tracing before normal dispatch; the return value is
        // the superclass's.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // A result is set only for origin code 44030, and only after onSearch has created a
        // fragment. Otherwise the activity finishes without a result. Only the most recent
        // search's fragment contributes.
        if (memberFragment != null && intentFrom == 44030) {
            Intent intent = new Intent();
            // Echoes the origin code back under "request_result_code" next to the member lists.
            intent.putExtra("request_result_code", intentFrom);
            Bundle bundle = new Bundle();
            bundle.putSerializable("delMembers", memberFragment.deletedMembers);
            bundle.putSerializable("setAdminMembers", memberFragment.setAdminMembers);
            intent.putExtra("args", bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onSearch(String kw) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_from", intentFrom);
        bundle.putString("searchContent", kw);
        bundle.putParcelable("groupInfo", group);
        // Each search overwrites this reference. Because the transaction uses add, older result
        // fragments stay underneath in the container until they are popped.
        memberFragment = GroupMemberFragment.newInstance(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, memberFragment)
                .addToBackStack(getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Assigned before super.onCreate so the value is already set while the base class creates
        // itself.
        searchType = 12;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("args");
        // Without "args", group stays null and intentFrom stays 0, so finish returns no result.
        if (bundle != null) {
            group = bundle.getParcelable("groupInfo");
            intentFrom = bundle.getInt("intent_from");
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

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

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
