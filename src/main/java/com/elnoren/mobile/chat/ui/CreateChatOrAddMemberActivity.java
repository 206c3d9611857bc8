/*
 * Acts as a waiting screen that either creates a chat from a selection of people or adds that
 * selection to an existing group, then returns a result to the caller. onCreate shows the
 * please-wait text and reads the selection, group id, group name, group setting and origin from
 * the intent extras. When no selection was passed, it finishes at once. createChat hands the work
 * to CreateChatOrAddMemberManager. A group-created listener stores the reported group in the group
 * field, and the task callback toggles the progress view and, on success, puts that group's id
 * into the result before closing.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.gartetor.task.TaskCallback;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 类class描述：创建聊天或者添加群成员处理中间页，中间只是做了一些UI处理，真实耗时操作都交由CreateChatOrAddMemberManager完成。
 */
@NBSInstrumented
public class CreateChatOrAddMemberActivity extends BaseActivity {

    /**
     * Stays null until the manager's onGroupCreated fires; the success branch reads it to decide
     * whether a group id goes back to the caller.
     */
    public EMGroup group = null;
    public SelPersonInfo selPerson;
    public String imGroupId;
    public String groupName;

    /**
     * Read from the "groupSetting" extra, 0 when absent, and passed on only when a new chat is
     * created.
     */
    public int groupSetting;

    //创建群的提示等待
    public View progressView;
    public TextView loadingText;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);

        setContentView(com.gartetor.R.layout.wait_circle_bar_with_text_match_parent_transprent);

        initView();

        Intent intent = getIntent();
        selPerson = intent.getParcelableExtra("selPersonInfo");
        imGroupId = intent.getStringExtra("imGroupId");
        groupName = intent.getStringExtra("groupName");
        groupSetting = intent.getIntExtra("groupSetting", 0);
        int chatCreateFrom = intent.getIntExtra("chatCreateFrom", 0);
        // Without a selection nothing is started and finish is called without setResult, so the
        // caller receives RESULT_CANCELED.
        if (selPerson == null) {
            finish();
        } else {
            createChat(chatCreateFrom);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView(){
        progressView = findViewById(R.id.pbWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        loadingText.setText(R.string.common_please_wait);
        loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both listeners are attached before the manager is started, so a group reported during
     * creation is already stored when onPostExecute runs.
     */
    public final void createChat(final int chatCreateFrom) {
        CreateChatOrAddMemberManager manager = new CreateChatOrAddMemberManager(this, selPerson, new TaskCallback() {
            @Override
            public void onPostExecute(Object object) {
                progressView.setVisibility(View.GONE);
                // The manager's result is unboxed to an int; 1 is treated as success and any other
                // value as a plain finish.
                int result = (int) object;
                if (result == 1) {
                    // These static flags on two contacts activities are raised only when the
                    // result is 1.
                    BuildNewDeptActivity.changed = true;
                    BuildPersonActivity.addSucceeded = true;
                    Intent intent = new Intent();
                    // group is set only if onGroupCreated ran; otherwise the intent goes back with
                    // no extras. For example, a creation that reported a group with id G returns a
                    // "data" bundle holding groupChatId G.
                    if (group != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("groupChatId", group.getGroupId());
                        intent.putExtra("data", bundle);
                    }
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    // Failure also reports RESULT_OK, so the difference shows in the missing
                    // intent data rather than in the result code.
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }

            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }
        });
        manager.setGroupListener(new CreateChatOrAddMemberManager.GroupCreatedListener() {
            @Override
            public void onGroupCreated(EMGroup aGroup) {
                group = aGroup;
            }
        });
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, and either one
        // means a new chat; any other id adds the selection to that group.
        if (TextUtils.isEmpty(imGroupId)) {
            manager.createChatWithGroupSet(groupName, chatCreateFrom, groupSetting);
        } else {
            manager.addMembersToGroup(imGroupId, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
