/*
 * Hosts a course's mission list and a picker overlay for creating new course tasks. onCreate reads
 * the course from the launching intent, hands the same extras Bundle (with type set to 0) to both
 * the picker fragment and the list fragment, and makes a tap on the add bar show the picker in the
 * operation container. A picked entry arrives as a string resource id, and the listener routes it
 * to a show method. Each show method removes the picker and then opens a web page built from the
 * course id and the current account's puid, or starts the task editor or the personal library.
 * Back dismisses the picker before leaving the screen, and the lifecycle overrides wrap their
 * super calls in tracing hooks.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.elnoren.mobile.ApiUrls;

/**
 * 功能：课程任务Activity
 */
@NBSInstrumented
public class CourseMissionActivity extends BaseActivity {
    /**
     * Request code under which showTaskEditor starts the editor fragment for a result; 0x8801 is
     * 34817 in decimal.
     */
    public final static int EDITOR_REQUEST_CODE = 0x8801;

    /**
     * A single picker instance is created in onCreate and reused. The add bar puts it into
     * fl_operation, and every show method removes it again, so isAdded tells onBackPressed whether
     * it is on screen.
     */
    public MissionOperationFragment missionOperationFragment;
    /**
     * Filled from the "course" parcelable extra. Every show method reads course.id from it, and
     * the personal library receives the whole object.
     */
    public Course course;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that creation, including layout inflation, falls
        // inside the span that activityCreateEndIns closes at the end of this method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_mission_activity);
        missionOperationFragment = new MissionOperationFragment();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            course = extras.getParcelable("course");
            // The type value goes into the same Bundle instance that is then given to both
            // fragments, so both see type 0 beside the course. With no extras, null is passed as
            // arguments and course stays null.
            extras.putInt("type", 0);
        }
        missionOperationFragment.setArguments(extras);
        // The listener is an inner class, so its callbacks can call this activity's show methods
        // and reach missionOperationFragment directly.
        missionOperationFragment.setListener(new CourseMissionOperationListener());


        LinearLayout mission_add = (LinearLayout) findViewById(R.id.mission_add);
        mission_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // replace swaps whatever is in fl_operation for the picker.
                // commitAllowingStateLoss lets the transaction run even after the state has been
                // saved, but the change is then not kept if the activity is recreated.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, missionOperationFragment).commitAllowingStateLoss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        CourseMissionFragment courseMissionFragment = CourseMissionFragment.newInstance(extras);
        // The mission list is added only when there is no saved state; a recreated activity keeps
        // the restored one. The container is filled only by this call.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.flMission, courseMissionFragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the picker first. If the picker is attached, it is removed and the activity
        // stays; only a press made while the picker is gone falls through to the default handling.
        if (missionOperationFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    public class CourseMissionOperationListener implements MissionOperationFragment.OperationListener {
        @Override
        public void onItemSelected(int id) {
            // Ids are the string resources of the picker entries, compared as ints, and ids that
            // match no branch are ignored. The live entry passes a real-name check before anything
            // opens, and the tasks entry starts a native editor instead of a web page.
            if (id == R.string.attach_take_pic || id == R.string.attach_picture || id == R.string.attach_note) {
                // 图文添加
            } else if (id == R.string.attach_vote_question) {
                // 投票/问卷
                showVoteQuestion();
            } else if (id == R.string.attach_my || id == R.string.attach_qa || id == R.string.attach_topic) {
                // 我的/问答/话题
            } else if (id == R.string.attach_live) {
                // 直播
                startLiveWithLogin();
            } else if (id == R.string.attach_sign_in) {
                // 签到
                showSignIn();
            } else if (id == R.string.attach_preemptive_answer) {
                // 抢答
                showPreemptiveAnswer();
            } else if (id == R.string.attach_sel_person) {
                // 选人
                showSelPerson();
            } else if (id == R.string.attach_red_packet) {
                // 红包
            } else if (id == R.string.attach_grouplist) {
                // 讨论组
            } else if (id == R.string.attach_wechat) {
                // 微信
            } else if (id == R.string.attach_yun_pan) {
                // 云盘
            } else if (id == R.string.attach_discuss_mission) {
                // 讨论
                showDiscussMission();
            } else if (id == R.string.attach_group_mission) {
                // 分组
                showGroupMission();
            } else if (id == R.string.attach_grade) {
                // 评分
                showGrade();
            } else if (id == R.string.attach_mission_ppt) {
                // 课程PPT设计
                showMissionPpt();
            } else if (id == R.string.attach_thesis) {
                // 请提交论文作业
                showThesis();
            } else if (id == R.string.attach_knowledge) {
                // 知识点
                showKnowledge();
            } else if (id == R.string.attach_datum) {
                // 请提交资料作业
                showDatum();
            } else if (id == R.string.attach_test_mission) {
                // 测验
                showTestMission();
            } else if (id == R.string.attach_missions) {
                // 任务
                showTaskEditor();
            }
        }

        @Override
        public void onPersonalLibraryClick() {
            // Opens the personal task library, which also removes the picker before starting the
            // new screen.
            showPersonalMissionLibrary();
        }

        @Override
        public void onCloseClick() {
            // Closing removes only the picker; the mission list in flMission is left as it is.
            getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the gesture hook before normal dispatch, and the default
        // return value is passed back, so event handling is unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 功能：新建投票/问卷
     */
    public final void showVoteQuestion() {
        // Each show method removes the picker first, so that when the opened screen is closed this
        // activity shows the list rather than the picker.
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // String.format fills the template positionally with the course id, an empty string, the
        // account's puid and uid, then 0 and 1, so this order must match the template's
        // placeholders. Extra arguments are ignored, and too few throw
        // MissingFormatArgumentException.
        params.setUrl(String.format(app.api2.ApiUrls.preAddQuestionCourseUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 0, 1));
        // Every web-page method sets the same viewer options: client tool 1 and toolbar type 2.
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // The params travel in the intent under "webViewerParams", the key the viewer is launched
        // with in every web-page method here.
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：创建请提交论文作业
     */
    public final void showThesis() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The arguments are course id, empty string, 0, puid, empty string; puid comes after the 0
        // here, unlike in the vote template.
        params.setUrl(String.format(app.api2.ApiUrls.taskThesisStartUrl(), course.id, "", 0, AccountManager.getInstance().getAccount().getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：添加知识点
     */
    public final void showKnowledge() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.addZjPageUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Knowledge points, datum tasks and PPT design open WebAppViewerActivity; the other
        // web-page methods open WebAppCommonViewer.
        Intent intent = new Intent(CourseMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：请上传资料作业
     */
    public final void showDatum() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The arguments are course id, empty string, 0, puid, in that order.
        params.setUrl(String.format(app.api2.ApiUrls.createTaskDataUrl(), course.id, "", 0, AccountManager.getInstance().getAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：测验
     */
    public final void showTestMission() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // This template gets only three arguments: course id, empty string, puid.
        params.setUrl(String.format(app.api2.ApiUrls.preAddQuestion2QuizUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：任务编辑器
     */
    public final void showTaskEditor() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();

        Bundle bundle = new Bundle();
        // The editor receives only the course id plus from 0 and mode 0, not the Course object,
        // and its launch is tagged with EDITOR_REQUEST_CODE.
        bundle.putString("courseId", course.id);
        bundle.putInt("from", 0);
        bundle.putInt("mode", 0);
        FragmentLauncher.startFragmentForResult(this, EditorForTaskFragment.class, bundle, EDITOR_REQUEST_CODE);
    }

    /**
     * 功能：展示个人任务库
     */
    public final void showPersonalMissionLibrary() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        Intent intent = new Intent(CourseMissionActivity.this, PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        // The library gets the whole Course parcelable under the same "course" key that onCreate
        // reads, not just its id.
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 功能：直播（先经过认证检查，通过后再打开）
     */
    public final void startLiveWithLogin() {
        // The live page opens only from onSuccess. If the check does not succeed, nothing here
        // runs and the picker stays on screen, because its removal happens inside showLive.
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                showLive();
            }
        });
    }

    public final void showLive() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Unlike the other web-page methods, liveTaskPageUrl takes the values as arguments and
        // builds the URL itself, without String.format here.
        params.setUrl(ApiUrls.liveTaskPageUrl(course.id, "", AccountManager.getInstance().getAccount().getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：讨论
     */
    public final void showDiscussMission() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The arguments are course id, empty string, puid, 2, empty string, 0.
        params.setUrl(String.format(app.api2.ApiUrls.discussPageUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(), 2, "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：评分
     */
    public final void showGrade() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The template comes from the imported ApiUrls rather than app.api2.ApiUrls. The arguments
        // are course id, empty string, 0, puid, empty string, 1.
        params.setUrl(String.format(ApiUrls.createTaskGradeUrl(), course.id, "", 0, AccountManager.getInstance().getAccount().getPuid(), "", 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：课程PPT设计
     */
    public final void showMissionPpt() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The arguments are course id, empty string, puid, 0.
        params.setUrl(String.format(app.api2.ApiUrls.addPlanUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：签到
     */
    public final void showSignIn() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The template comes from the imported ApiUrls. The arguments are course id, empty string,
        // puid, 0, 1.
        params.setUrl(String.format(ApiUrls.signUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(), 0, 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：抢答
     */
    public final void showPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The arguments are course id, empty string, 0, puid, empty string, 1, the same layout as
        // the select-person template.
        params.setUrl(String.format(app.api2.ApiUrls.createTaskAnswerUrl(), course.id, "", 0, AccountManager.getInstance().getAccount().getPuid(), "", 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：选人
     */
    public final void showSelPerson() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The arguments are course id, empty string, 0, puid, empty string, 1.
        params.setUrl(String.format(app.api2.ApiUrls.selectPersonUrl(), course.id, "", 0, AccountManager.getInstance().getAccount().getPuid(), "", 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 功能：分组
     */
    public final void showGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(missionOperationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The template comes from the imported ApiUrls. The arguments are course id, empty string,
        // puid, 1.
        params.setUrl(String.format(ApiUrls.groupAddUrl(), course.id, "", AccountManager.getInstance().getAccount().getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseMissionActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    @Override
    public void onRestart() {
        // Restart, resume and start report to tracing before and after their super calls, so the
        // time spent in the framework's handling falls between the two hooks.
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
        // The stop is reported to the state monitor before super.onStop, matching the start report
        // in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
