/*
 * Intermediate screen for joining a group, reached with an AttGroupInfo and optional courseId,
 * classId and role extras. onCreate loads the group through a LoaderManager DataLoader.
 * completeListener parses the response, and GroupLoaderCallbacks sends the result to
 * onGroupInfoResult or onJoinResult. A group the user has not joined is shown with its logo, name,
 * creator and introduction. A group already joined is opened at once. The add button either opens
 * JoinGroupWithDialogHelper, when the group needs review, or sends a direct join request. When the
 * request succeeds, enterGroup goes to a class or course topic list if a courseId or classId was
 * given, and otherwise to the group's own topic list.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.Objects;

@NBSInstrumented
public class JoinGroupMiddleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These ids act both as LoaderManager ids and as the switch keys in completeListener and
     * onLoadFinished, so they must stay distinct.
     */
    public static final int LOADER_ID_GROUP_INFO = 65329;
    public static final int LOADER_ID_JOIN = 65330;

    public Activity activity;
    public LoaderManager loaderManager;
    public AttGroupInfo groupInfo;
    public Group group;
    public TextView titleView;
    public Button leftButton;
    public RoundedImageView logoView;
    public TextView nameView;
    public TextView creatorView;
    public TextView introView;
    public Button addButton;
    public View loadingView;
    public View contentView;
    public TextView lookView;
    public String courseId;
    public String classId;
    public int role;
    /**
     * Parses the raw result according to the loader id before onLoadFinished runs. The group-info
     * branch parses it as Group, which onGroupInfoResult then casts from result.getData().
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_ID_GROUP_INFO:
                    DataParser.parseObject(activity, result, Group.class);
                    break;
                case LOADER_ID_JOIN:
                    DataParser.parseResultStatus(activity, result);
                    break;
            }
        }
    };

    /**
     * Re-enables the add button that joinGroup disabled. On status 1 it marks the cached group as
     * joined and opens it, closing this screen. On any other status it shows the server message.
     */
    public final void onJoinResult(Result result) {
        addButton.setEnabled(true);
        if (result.getStatus() == 1) {
            group.setJoinState(1);
            enterGroup(group, true);
        } else {
            String msg = result.getMessage();
            CxToast.makeText(activity, msg).show();
        }
    }

    /**
     * Posts to a Handler created on the calling thread, so it must be called on a thread that has
     * a Looper, such as the main thread. The screen closes 3000 ms later.
     */
    public final void finishAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 3000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    public class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            DataLoader loader = new DataLoader(activity, bundle);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed once it delivers, so the next initLoader with the same id
            // starts a new request instead of returning the cached result.
            loaderManager.destroyLoader(loader.getId());
            // The loading view is hidden for both loader ids, whatever the outcome.
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_ID_GROUP_INFO:
                    onGroupInfoResult(result);
                    break;
                case LOADER_ID_JOIN:
                    onJoinResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Scans from the end and stops at the first id equal to classId, so it returns the last match.
     * If nothing matches, or the list is empty, the loop leaves index at -1 and the method returns
     * 0. Example: with three classes and a match at index 1, it returns 1.
     */
    public final int findClazzIndex(Course course) {
        int index;
        for (index = course.clazzList.size() - 1; index >= 0; index--) {
            Clazz clazz = course.clazzList.get(index);
            if (Objects.equals(classId, clazz.getId())) {
                break;
            }
        }
        return index >= 0 ? index : 0;
    }

    /**
     * Loads the course asynchronously. If the result is null nothing happens and the screen stays
     * open, even when isColse is true.
     */
    public final void openCourseChat(boolean isColse) {
        CourseHelper.loadCourseDetail(this, courseId, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    Intent intent = GroupUtils.createCourseTopicListIntent(activity, null, course.bbsid, null, course,
                            role, findClazzIndex(course), course.clazzList);
                    startActivity(intent);
                    if (isColse) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * If the loaded class's course has an empty class list, the loaded class is added to it, so
     * the topic list always gets one entry and index 0 points to it.
     */
    public final void openClazzChat(boolean isColse) {
        CourseHelper.loadClazz(this, classId, this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz != null) {
                    Course course = clazz.course;
                    if (course.clazzList.isEmpty()) {
                        Clazz clazz1 = new Clazz();
                        clazz1.name = clazz.name;
                        clazz1.id = clazz.id;
                        clazz1.chatid = clazz.chatid;
                        clazz1.bbsid = clazz.bbsid;
                        course.clazzList.add(clazz);
                    }
                    Intent intent = GroupUtils.createCourseTopicListIntent(activity, null, clazz.bbsid, null, course,
                            role, 0, course.clazzList);
                    // The chat extras are attached only when buildCourseChatInfo returns a value.
                    // Otherwise the intent opens without them.
                    ChatCourseInfo clazzData = ChatManager.getInstance(JoinGroupMiddleActivity.this).buildCourseChatInfo(clazz, false);
                    if (clazzData != null) {
                        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CLAZZ);
                        intent.putExtra("clazzData", clazzData);
                    }
                    startActivity(intent);
                    if (isColse) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Role 4 takes the class path and any other role takes the course path. onCreate defaults role
     * to 4 when the extra is missing.
     */
    public final void enterGroupByRole(boolean isClose) {
        if (role == 4) {
            openClazzChat(isClose);
        } else {
            openCourseChat(isClose);
        }
    }


    public final void enterGroup(Group group, boolean isClose) {
        // A course or class id that is not blank takes the role-based path, and there the screen
        // closes only after the asynchronous load succeeds. Otherwise the group's own topic list
        // opens at once.
        if (CommonUtils2.isNotBlank(courseId) || CommonUtils2.isNotBlank(classId)) {
            enterGroupByRole(isClose);
        } else {
            GroupUtils.openTopicList(activity, group);
            if (isClose) {
                activity.finish();
            }
        }
    }

    /**
     * The logo is loaded only when logo_img is present. The introduction row is hidden when empty,
     * and the content view, hidden since initView, becomes visible here.
     */
    public final void showGroupInfo(Group group) {
        if (group.getLogo_img() != null) {
            loadLogo(group.getLogo_img().getLitimg());
        }
        nameView.setText(group.getName());
        creatorView.setText(group.getCreateRealName());
        if (StringUtils3.isEmpty(group.getIntroduce())) {
            introView.setVisibility(View.GONE);
        } else {
            introView.setText(group.getIntroduce());
        }
        contentView.setVisibility(View.VISIBLE);

        // The info row becomes clickable, and the look hint visible, only when isShow is 1 and
        // isCheck is 0. onClick depends on this registration.
        if (group.getIsShow() == 1 && group.getIsCheck() == 0) {
            lookView.setVisibility(View.VISIBLE);
            findViewById(R.id.rlInfo).setOnClickListener(this);
        }
    }

    /**
     * Joins through the review dialog, which receives the group as a parcelable. A success closes
     * the screen after 3 seconds. A failure with an empty message shows a fixed fallback text
     * instead.
     */
    public final void showJoinDialog(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        JoinGroupWithDialogHelper dialogHelper = JoinGroupWithDialogHelper.newInstance(args);
        dialogHelper.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onJoinSuccess(Group group, String message) {
                group.setCheck(0);
                finishAfterDelay();
            }

            @Override
            public void onJoinFailed(String message) {
                if (StringUtils3.isEmpty(message)) {
                    message = "请求发送失败";
                }
                CxToast.makeText(activity, message).show();
            }

            @Override
            public void onJoinResult(TData<String> result) {

            }

            @Override
            public void onCancel() {

            }
        });
        dialogHelper.show(getSupportFragmentManager(), "tag");
    }

    public final void joinGroup() {
        // Groups with isCheck 1 go through the dialog and skip the direct join loader.
        if (group.getIsCheck() == 1) {
            showJoinDialog(group);
            return;
        }
        loaderManager.destroyLoader(LOADER_ID_JOIN);
        // An empty string is sent in place of the group's bbsid when it has none.
        String url = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            url = group.getBbsid();
        }
        String apiUrl = ApiUrls.getJoinCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(),
                url);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        loadingView.setVisibility(View.VISIBLE);
        // A transparent background keeps the group details visible while the spinner shows.
        // loadGroupInfo uses white instead.
        loadingView.setBackgroundColor(Color.TRANSPARENT);

        // Disabled to block repeated taps until onJoinResult re-enables it.
        addButton.setEnabled(false);

        loaderManager.initLoader(LOADER_ID_JOIN, bundle, new GroupLoaderCallbacks());
    }

    /**
     * Content stays hidden until showGroupInfo has data to show.
     */
    public final void initView() {
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.addGroup_title_middle);
        leftButton = findViewById(R.id.btnLeft);
        logoView = findViewById(R.id.ivLogo);
        nameView = findViewById(R.id.tvName);
        creatorView = findViewById(R.id.tvCreater);
        introView = findViewById(R.id.tvIntroduction);
        addButton = findViewById(R.id.btnAdd);
        loadingView = findViewById(R.id.pbWait);
        contentView = findViewById(R.id.llContent);
        contentView.setVisibility(View.GONE);
        lookView = findViewById(R.id.tvLook);

        addButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    public final void loadLogo(String url) {
        // The URL is rewritten through squareUrl with the argument 120. The group head drawable
        // shows until the image loads, or if it fails.
        url = ImageUrlUtils.squareUrl(url, 120);
        ImageLoader2.loadImage(logoView.getContext(), url, logoView, com.gartetor.R.drawable.ic_group_head_item);
    }

    /**
     * Must run after initView, because it uses loadingView. The white background covers the hidden
     * content until a result arrives.
     */
    public final void loadGroupInfo() {
        loaderManager.destroyLoader(LOADER_ID_GROUP_INFO);
        String apiUrl = ApiUrls.getCircleUrl(groupInfo.getGroupId(), groupInfo.getBbsId(),
                AccountManager.getInstance().getAccount().getPuid(),
                256);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.setBackgroundColor(Color.WHITE);

        loaderManager.initLoader(LOADER_ID_GROUP_INFO, bundle, new GroupLoaderCallbacks());
    }

    /**
     * true sets the re_apply label and false sets the joinGroup_middle label.
     */
    public final void updateAddButton(boolean isError) {
        if (isError) {
            addButton.setText(getString(R.string.re_apply));
        } else {
            addButton.setText(getString(R.string.joinGroup_middle));
        }
    }

    public final void onGroupInfoResult(Result result) {
        if (result.getStatus() == 1) {
            Group group = (Group) result.getData();
            this.group = group;
            int check = group.getCheck();
            // A check value of 0 or -1 selects the re_apply label. Any other value selects the
            // plain join label.
            if (check == 0 || check == -1) {
                updateAddButton(true);
            } else {
                updateAddButton(false);
            }
            // For status_join values other than 0 or 1, nothing further happens, and the content
            // stays hidden.
            if (group.getStatus_join() == 0) {//未加入
                showGroupInfo(group);
            } else if (group.getStatus_join() == 1) { //已加入
                enterGroup(group, true);
            }
        } else {
            // A failed load shows the server message, or an empty one, and closes the screen.
            String msg = "";
            if (!TextUtils.isEmpty(result.getMessage())) {
                msg = result.getMessage();
            }
            CxToast.makeText(activity, msg).show();
            activity.finish();
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == leftButton) {
            activity.finish();
        } else if (view == addButton) {
            joinGroup();
        } else if (view.getId() == R.id.rlInfo) {
            enterGroup(group, true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the superclass setup is included.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_middle_joingroup);
        activity = this;
        loaderManager = getSupportLoaderManager();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without attGroupInfo the screen closes before any view or loader is set up.
        groupInfo = bundle.getParcelable("attGroupInfo");
        courseId = bundle.getString("courseId");
        classId = bundle.getString("classId");
        // A missing role extra becomes 4, which enterGroupByRole treats as the class path.
        role = bundle.getInt("role", 4);
        if (groupInfo == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        loadGroupInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after destruction, so callbacks that use activity must not run after this point.
        activity = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart is reported on both sides of super.onRestart.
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
        // The activity start and stop are reported to the NBS application state monitor.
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
