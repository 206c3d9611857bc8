/*
 * A screen that hosts a group's mission list and an operation panel for starting group activities.
 * onCreate reads the launch extras, takes the Group from the groupInfo entry, builds a
 * MissionOperationFragment from the same bundle and adds a GroupAllMissionFragment on first
 * creation. Tapping the add area puts the panel into fl_operation. Choosing an operation calls
 * MissionOperationHandler.onItemSelected, which runs a launch method; each launch method removes
 * the panel, then opens a web viewer with a URL built from the group and account, or opens the
 * task editor for a result. Back closes the panel first when it is attached.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.ui.MissionOperationFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import app.launch.FragmentIntents;

@NBSInstrumented
public class GroupAllMissionActivity extends BaseActivity {
    /**
     * Request code used when the task editor is opened, so its result can be matched to this
     * request.
     */
    public static final int REQUEST_EDITOR = 0x8801;
    /**
     * Created once in onCreate and reused. The add button attaches it, and the launch methods,
     * onCloseClick and onBackPressed remove it.
     */
    public MissionOperationFragment operationFragment;
    /**
     * Read from the groupInfo extra and null when the activity starts without extras; most launch
     * methods read its id.
     */
    public Group group;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps the chosen operation's string resource id to a launch method. Branches whose body holds
     * only a comment do nothing for that choice, and an id that matches no branch is ignored as
     * well.
     */
    public class MissionOperationHandler implements MissionOperationFragment.OperationListener {
        @Override
        public void onItemSelected(int operationId) {
            if (operationId == R.string.attach_take_pic ||
                    operationId == R.string.attach_picture || operationId == R.string.attach_note) {
                //图片，笔记(相册)
            } else if (operationId == R.string.attach_vote_question) {
                //问卷
                launchVoteQuestion();
            } else if (operationId == R.string.attach_my || operationId == R.string.attach_qa ||
                    operationId == R.string.attach_topic) {
                //首页应用(我的应用)，答疑，话题
            } else if (operationId == R.string.attach_live) {
                //直播
                launchLive();
            } else if (operationId == R.string.attach_sign_in) {
                //签到
                launchSignIn();
            } else if (operationId == R.string.attach_preemptive_answer) {
                //抢答
                launchPreemptiveAnswer();
            } else if (operationId == R.string.attach_sel_person) {
                //选人
                launchSelPerson();
            } else if (operationId == R.string.attach_red_packet) {
                //红包
            } else if (operationId == R.string.attach_grouplist) {
                //群名片
            } else if (operationId == R.string.attach_wechat) {
                //微话
            } else if (operationId == R.string.attach_yun_pan) {
                //云盘
            } else if (operationId == R.string.attach_discuss_mission) {
                //讨论
                launchDiscuss();
            } else if (operationId == R.string.attach_group_mission) {
                //群任务
                launchGroupMission();
            } else if (operationId == R.string.attach_grade) {
                //成绩
                launchGrade();
            } else if (operationId == R.string.attach_mission_ppt) {
                //ppt
            } else if (operationId == R.string.attach_thesis) {
                //论文
                launchThesis();
            } else if (operationId == R.string.attach_knowledge ||
                    operationId == R.string.attach_datum) {
                //本地资源
            } else if (operationId == R.string.attach_test_mission) {
                //测试任务
                launchTestMission();
            } else if (operationId == R.string.attach_missions) {
                //编辑任务
                launchEditorTask();
            }
        }

        @Override
        public void onPersonalLibraryClick() {
        }

        @Override
        public void onCloseClick() {
            // commitAllowingStateLoss lets the removal run even after state has been saved, at the
            // cost of the change being lost if the activity is restored.
            getSupportFragmentManager().beginTransaction().
                    remove(operationFragment).commitAllowingStateLoss();
        }
    }

    public final void launchDiscuss() {
        // Each web launcher follows this pattern: it removes the panel, fills WebViewerParams, and
        // starts WebAppViewerActivity with the params under the webViewerParams extra. Every one
        // of them sets useClientTool to 1 and toolbarType to 2.
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 成绩
     */
    public final void launchGrade() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String urlFormat = app.api2.ApiUrls.groupGradeUrl();
        // The format's placeholders are filled with the group id, an empty string and 3, in that
        // order, so groupGradeUrl must declare them in that order.
        String url = String.format(urlFormat, group.getId(), "", 3);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 群任务
     */
    public final void launchGroupMission() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Unlike the other web launchers, this one also sets showCloseBtnOnForwardPage to 0.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchLive() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The URL is built from the current account's puid and uid, the group id and 17, so a
        // current account must be available from AccountManager.
        String url = ApiUrls.noteLiveUrl(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), group.getId(),17);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    /**
     * 抢答
     */
    public final void launchPreemptiveAnswer() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String urlFormat = app.api2.ApiUrls.groupAnswerUrl();
        // The group id and 3 fill groupAnswerUrl's placeholders.
        String url = String.format(urlFormat, group.getId(), 3);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchSelPerson() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchSignIn() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String urlFormat = app.api2.ApiUrls.taskSignUrl();
        // Placeholders are filled in the order group id, puid, uid, 17; the format returned by
        // taskSignUrl must list them the same way.
        String url = String.format(urlFormat, group.getId(), AccountManager.getInstance().getAccount().getPuid(),AccountManager.getInstance().getAccount().getUid(), 17);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchEditorTask() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        // The editor is a fragment class carried in the intent and opened through FragmentIntents.
        // The bundle passes the group id as courseId, with from and mode both set to 0.
        Intent intent = new Intent(this, EditorForTaskFragment.class);
        Bundle args = new Bundle();
        args.putString("courseId", group.getId());
        args.putInt("from", 0);
        args.putInt("mode", 0);
        intent.putExtras(args);
        // Started for a result under REQUEST_EDITOR, unlike the web launchers, which use plain
        // startActivity.
        FragmentIntents.startFragmentActivityForResult(this, intent, REQUEST_EDITOR);
    }

    public final void launchTestMission() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String urlFormat = app.api2.ApiUrls.createWorkUrl();
        // Only the group id fills this format.
        String url = String.format(urlFormat, group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchThesis() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url ="";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchVoteQuestion() {
        this.getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String urlFormat = app.api2.ApiUrls.preAddQuestionUrl();
        // The group id, puid and uid fill preAddQuestionUrl's placeholders in that order.
        String url = String.format(urlFormat, group.getId(),AccountManager.getInstance().getAccount().getPuid(),AccountManager.getInstance().getAccount().getUid());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When the panel is attached, back only removes it, so leaving the screen with the panel
        // open takes two presses. Otherwise the default back handling runs.
        if (operationFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the matching end call is the last step of this
        // method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_all_mission_activity);
        operationFragment = new MissionOperationFragment();
        // The launch extras are reused as the panel's arguments with type set to 1. With no
        // extras, the panel gets null arguments and group stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putInt("type",1);
        }
        operationFragment.setArguments(bundle);
        operationFragment.setListener(new MissionOperationHandler());
        LinearLayout missionAdd = findViewById(R.id.mission_add);
        missionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // replace clears whatever sits in fl_operation before adding the panel, so
                // repeated taps still leave a single panel there.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, operationFragment)
                        .commitAllowingStateLoss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        group = bundle != null ? bundle.getParcelable("groupInfo") : null;
        // The same bundle, with type already set to 1, is passed here. A new fragment is built on
        // every onCreate, but after recreation the fragment manager restores the earlier instance
        // and this one goes unused.
        GroupAllMissionFragment missionFragment = GroupAllMissionFragment.newInstance(bundle);
        // The mission list fragment is added only on a fresh onCreate, using the same arguments
        // bundle as the panel.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.flMission, missionFragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each lifecycle override wraps its super call in tracing hooks and adds no other behaviour.
     */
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
