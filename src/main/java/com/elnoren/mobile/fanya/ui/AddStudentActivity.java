/*
 * Hosts a contact-picker fragment set up for adding course members. onCreate takes the bundle
 * passed under the "args" extra and overwrites a set of flags in it so the picker chooses single
 * people, with a department list and a search header. It then clears any contacts chosen before
 * and places the fragment in the container of a shared one-fragment layout. Without that extra the
 * layout is shown with no fragment. The other overrides call the superclass, wrapped in
 * instrumentation hooks.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import selection.ContactSelectionCache;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class AddStudentActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle bundle = getIntent().getBundleExtra("args");
        // A missing "args" bundle ends setup early, but the end-of-create hook is still called,
        // the same as the last step of the normal path.
        if (bundle == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        AllContactNewFragment2 fragment = new AllContactNewFragment2();
        // The caller's bundle is edited in place: these keys overwrite any values it sent, and
        // "dept" is removed so no department from the caller reaches the fragment.
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_SELECT_TYPE, CommonConstants.SELECT_TYPE_COURSE_MEMBER);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_ADD_COURSE_MEMBER);
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromCourseAddMember", 1);
        // Both the argument list and the shared selection cache start empty, so contacts picked on
        // an earlier visit do not appear as already selected.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        // 清空已选成员
        ContactSelectionCache.setSelectedItems(new ArrayList<>());

        fragment.setArguments(bundle);
        // The container id comes from com.elnoren.mobile.R, while the layout comes from the
        // imported R class.
        fragmentManager.beginTransaction().add(com.elnoren.mobile.R.id.flContainer, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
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
