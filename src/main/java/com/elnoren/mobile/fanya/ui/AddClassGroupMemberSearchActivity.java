/*
 * Provides a search screen for picking students to add to a class group. Callers start it with
 * launchForResult, and the base search activity asks createResultFragment for a single
 * student-choosing fragment built from the launch extras. Each keyword goes to that fragment
 * through updateSearchResult. The confirm action in the title bar shows how many students are
 * chosen and, when tapped, asks the fragment to submit. Back presses go to the fragment first, and
 * the lifecycle overrides wrap the superclass calls in instrumentation hooks.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AddClassGroupMemberSearchActivity extends BaseSearchActivity {
    /**
     * Created on the first createResultFragment call and reused after that. updateSearchResult and
     * onBackPressed use it without a null check, so they expect that call to have happened.
     */
    public ClassManageChooseAndEditStudentFragment studentFragment;
    public NBSTraceUnit traceUnit;

    /**
     * The whole args bundle becomes the intent extras, which createResultFragment later hands to
     * the fragment as its arguments. The caller gets the outcome back in onActivityResult under
     * requestCode.
     */
    public static void launchForResult(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, AddClassGroupMemberSearchActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Fragment createResultFragment() {
        Bundle args = getIntent().getExtras();
        // Lazy creation makes repeated calls return the same fragment instance instead of building
        // a new one that starts without the earlier state.
        if (studentFragment == null) {
            studentFragment = ClassManageChooseAndEditStudentFragment.newInstance(args);
        }
        return studentFragment;
    }

    @Override
    public void updateSearchResult(String keyword) {
        studentFragment.searchStudents(keyword);
        // Passing an empty list puts the confirm action back in its grey state with no click
        // handler after every new search.
        updateConfirmButton(new ArrayList<ClassManageStudent>());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * A non-empty list, for example three students, shows the ok text followed by "(3)" in blue
     * and installs a click handler. An empty list shows the plain ok text in grey and removes the
     * handler, so taps do nothing.
     */
    public void updateConfirmButton(List<ClassManageStudent> students) {
        if (students.size() > 0) {
            actionTextView.setTextColor(getResources().getColor(R.color.elnoren_blue));
            actionTextView.setText(getResources().getString(R.string.ok) + "(" + students.size() + ")");
            actionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // The isAdded check keeps a tap from reaching a fragment that is no longer
                    // attached to the activity.
                    if (studentFragment != null && studentFragment.isAdded()) {
                        studentFragment.submitAddMembers();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            actionTextView.setText(getResources().getString(R.string.ok));
            actionTextView.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            actionTextView.setOnClickListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment reports that it handled the back press, the activity stays open.
        if (studentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs. actionTextView and keywordEditText are touched only after that call
        // returns.
        searchType = 35;
        super.onCreate(savedInstanceState);
        actionTextView.setVisibility(View.VISIBLE);
        keywordEditText.setHint("姓名/学号");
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
