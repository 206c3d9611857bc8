/*
 * Hosts AllContactNewFragment2 as a contact picker for adding group members. The launching
 * intent's extras are reused as the fragment's arguments, with "dept" removed and the contact
 * type, request type and picker flags added. The fragment is then added to ll_parent on a first
 * create only. The other overrides wrap lifecycle steps in tracing calls.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AddGroupNewMember2Activity extends BaseActivity {

    /**
     * Not final; its value, 11, is passed to the fragment under the key
     * "AddGroupNewMember2Activity".
     */
    public static int REQUEST_TYPE = 11;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and closes after the fragment transaction, covering
        // the whole setup.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new AllContactNewFragment2();
        // The launching intent must carry extras, since this bundle is changed without a null
        // check.
        Bundle arguments = getIntent().getExtras();
        // Removing "dept" keeps any department passed by the caller out of the fragment's
        // arguments.
        arguments.remove("dept");
        // The contact type is fixed to CONTACT_TYPE_ADD_GROUP_MEMBER whatever the caller passed,
        // because putInt overwrites an existing key.
        arguments.putInt(CommonConstants.KEY_CONTACT_TYPE, CommonConstants.CONTACT_TYPE_ADD_GROUP_MEMBER);
        arguments.putInt("AddGroupNewMember2Activity", REQUEST_TYPE);
        // newTeamDept and the flags below set up the contact fragment for adding group members,
        // with the department list and search header shown, its people picked with tick boxes.
        arguments.putBoolean("choiceModel", true);
        arguments.putInt("newTeamDept", 2);
        arguments.putBoolean("showDeptList", true);
        arguments.putBoolean("showSearchHeader", true);
        fragment.setArguments(arguments);
        // On recreation the restored fragment is kept, and the one just built is discarded unused.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.ll_parent, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass()
                .getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass()
                .getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
                getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                getClass().getName());
        super.onStop();
    }
}
