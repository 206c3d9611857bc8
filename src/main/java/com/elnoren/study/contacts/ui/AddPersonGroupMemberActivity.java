/*
 * Lets the user add contacts to a person group, or just hand the chosen contacts back, reusing the
 * picking screen it inherits. onCreate reads the launch extras, and addPersons then follows one of
 * two paths based on them. One path saves through PersonGroupDataManager and closes only when the
 * server reports success. The other stores the selection in ContactSelectionCache and closes at
 * once. The lifecycle overrides wrap the normal callbacks with NBS tracing calls.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import selection.ContactSelectionCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 添加单组人员
 */
@NBSInstrumented
public class AddPersonGroupMemberActivity extends BuildPersonActivity {
    public static final int REQUEST_CODE = 1000;
    /**
     * Read from the "falg" intent extra and defaults to 0; only the value 101 makes the search bar
     * visible.
     */
    public int from = 0;
    /**
     * Taken from the "addPerson" extra. When false, addPersons saves to the group through
     * presenter. When true, it only returns the selection.
     */
    public boolean addPerson2 = false;
    public PersonGroupDataManager presenter;
    public String groupId;//组织人员组标识
    public NBSTraceUnit traceUnit;
    public static Executor executor = ThreadPools.getExecutor();

    /**
     * Passes every touch event to the NBS gesture recorder first, then dispatches it normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void addPersons(List<ContactPersonInfo> selectedContactPerson) {
        if (!addPerson2) {
            // The group id is turned into a String by appending "", so a numeric id of 42 is sent
            // as "42".
            presenter.addContactsToGroup(personGroup.getName(), personGroup.getId() + "",
                    selectedContactPerson, new TaskListener() {

                        @Override
                        public void onPreExecute() {
                            // The progress view is shown before the request runs and hidden again
                            // in onPostExecute, whatever the outcome.
                            progressView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onUpdateProgress(Object value) {

                        }

                        @Override
                        public void onPostExecute(Object result) {
                            progressView.setVisibility(View.GONE);
                            // A null result means no response to read: the progress view is
                            // already hidden, no message is shown and the screen stays open.
                            if (result == null) {
                                return;
                            }
                            TDataList data = (TDataList) result;
                            // A result code of 1 counts as success and returns RESULT_OK to the
                            // caller. Any other code keeps the screen open and shows a toast.
                            if (data.getResult() == 1) {
                                AddPersonGroupMemberActivity.this.setResult(RESULT_OK);
                                AddPersonGroupMemberActivity.this.finish();
                            } else {
                                String hint = data.getErrorMsg();
                                // Uses the fixed fallback text when the server sent no error
                                // message.
                                if (StringUtils3.isEmpty(hint)) {
                                    hint = "\u62b1\u6b49\uff0c\u6dfb\u52a0\u4e2a\u4eba\u5931\u8d25~~(>_<)~~\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
                                }
                                CxToast.makeText(AddPersonGroupMemberActivity.this, hint).show();
                            }
                        }
                    });
        } else {
            // The cast needs the list to really be an ArrayList; any other List type throws
            // ClassCastException here.
            ContactSelectionCache.setSelectedPersons((ArrayList<ContactPersonInfo>) selectedContactPerson);
            AddPersonGroupMemberActivity.this.setResult(RESULT_OK);
            AddPersonGroupMemberActivity.this.finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        super.onClick(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts an NBS trace for this activity; activityCreateEndIns at the end of onCreate
        // closes it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // presenter is assigned here, so addPersons may only run after onCreate.
        presenter = PersonGroupDataManager.getInstance(this);
        from = getIntent().getIntExtra("falg", 0);
        addPerson2 = getIntent().getBooleanExtra("addPerson",false);
        groupId = getIntent().getStringExtra("usersGroupId");
        // searchBarView is touched only after super.onCreate has run. Any "falg" value other than
        // 101, including a missing extra, hides it.
        if (from == 101) {
            searchBarView.setVisibility(View.VISIBLE);
        } else {
            searchBarView.setVisibility(View.GONE);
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
