/*
 * Shows a class's groups in a swipeable list and lets users add, rename or dismiss groups or open
 * a group's students. onCreate builds the class and course from the launch extras, binds the
 * views, then fetches the course authority and the class detail. handleClassInfo rebuilds the
 * shared groups list, which the adapter reads directly. An extra "unassigned" row is appended
 * whenever the class has more students than the groups hold. Edits made on other screens come back
 * through onActivityResult, which either patches the list or fetches it again.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api.service.CourseApi;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class ClassGroupListActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell apart results from the add-group, student-list
     * and edit-group screens.
     */
    public static final int REQUEST_ADD_GROUP = 0x6679;
    public static final int REQUEST_STUDENT_LIST = 0x6680;
    public static final int REQUEST_EDIT_GROUP = 0x6681;
    public Clazz clazz;
    public Course course;
    // header
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;

    // Content
    public View loadingView;
    public View reloadView; // 点击重新刷新
    public TextView emptyView; // 无数据

    public SwipeRecyclerView recyclerView;

    public NBSTraceUnit traceUnit;

    /**
     * The adapter holds this same list instance, so every change here is shown after
     * adapter.notifyDataSetChanged().
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();
    public ClassGroupManageAdapter adapter;
    /**
     * Handles taps on the swipe menu; menu positions match the order in which swipeMenuCreator
     * adds the items: 0 is rename, 1 is dismiss.
     */
    public OnItemMenuClickListener menuListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Drops repeated taps that arrive too quickly, so a double tap cannot open two editors
            // or two dialogs.
            if (CommonUtils.isFastClick())
                return;
            ClassManageGroup group = adapter.getGroup(position);
            int menuid = menuBridge.getPosition();// 点击的菜单项位置
            if (menuid == 0) {
                menuBridge.closeMenu();
                openGroupEditor(group);
            } else if (menuid == 1) {
                menuBridge.closeMenu();
                confirmDismissGroup(group);
            }
        }
    };

    /**
     * Row positions index straight into groups, including the unassigned row, so that row also
     * opens a student list.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            ClassManageGroup group = adapter.getGroup(position);
            openGroupStudents(group);
        }
    };

    /**
     * Adds the rename and dismiss items to the right-hand menu only when the adapter reports view
     * type 0; other rows get no swipe menu.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                      int viewType) {
            if (adapter.getItemViewType(viewType) == 0) {
                swipeRightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_stick)));
                swipeRightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.grouplist_Dismiss), getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * One Paint is reused to measure menu text; createSwipeMenuItem resets its text size before
     * every measurement.
     */
    public Paint paint = new Paint();

    /**
     * Puts the new group first and then copies the current entries after it. An unassigned row is
     * added when the class has more students than the summed counts of the copied entries; the new
     * group's own count is not part of that sum. Example: with 30 students and entries of 10 and
     * 12, the row gets 8. If the list already holds an unassigned row, its count is part of the
     * sum. classInfo must already be loaded.
     */
    public final void addGroupToList(ClassManageGroup group) {
        if (group == null) {
            return;
        }
        List<ClassManageGroup> tmpGroups = new ArrayList<>();
        tmpGroups.add(group);

        int groupStudentCount = 0;
        for (ClassManageGroup itemGroup : groups) {
            tmpGroups.add(itemGroup);
            groupStudentCount += itemGroup.getGroupStudentCount();
        }
        // 这种情况的“班级未分配”没有id，type=2代表该类型
        if (classInfo.getStudentCount() > groupStudentCount) {
            ClassManageGroup noGroup = new ClassManageGroup();
            noGroup.setGroupId(0);
            noGroup.setGroupName(getString(R.string.class_manager_no_group));
            noGroup.setGroupStudentCount(classInfo
                    .getStudentCount()
                    - groupStudentCount);
            noGroup.setType(2);   //标识这是班级未分配情况
            tmpGroups.add(noGroup);
        }
        groups.clear();
        groups.addAll(tmpGroups);
        adapter.notifyDataSetChanged();

        updateEmptyView();

    }

    /**
     * Wrappers used as the retry callbacks given to VerifiedResponseParser; each sends the same
     * request again.
     */
    private void retryLoadGroups() {
        loadGroups();
    }

    private void retryDismiss(ClassManageGroup group) {
        requestDismissGroup(group);
    }

    public CourseAuthority authority;
    public ClassManageInfo classInfo;
    /**
     * The title-bar add button and the empty-state message both open the add-group screen.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                startAddGroupActivity();
            } else if (id == R.id.tvEmptyMessage) {
                startAddGroupActivity();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Packs the ids and the class name into extras that onCreate reads under the same keys.
     */
    public static void launch(Context context, String classId, String courseId, String className) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        Intent intent = new Intent(context, ClassGroupListActivity.class);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Matches by group id and renames only the first match. The caller must refresh the adapter.
     */
    public final void updateGroupName(ClassManageGroup group) {
        for (ClassManageGroup item : groups) {
            if (item.getGroupId() == group.getGroupId()) {
                item.setGroupName(group.getGroupName());
                break;
            }
        }
    }

    /**
     * @see 打开班级成员列表
     */
    public final void openGroupStudents(ClassManageGroup group) {
        // Opens the student list as a fragment screen for result; it reports back under
        // REQUEST_STUDENT_LIST with an "isChanged" flag. authority may still be null here if its
        // request has not answered yet.
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);

        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("group", group);
        bundle.putParcelable("authority", authority);
        bundle.putInt("option", 1);
        new Intent(this, ClassStudentListFragment.class).putExtras(bundle);
        FragmentLauncher.startFragmentForResult(this, ClassStudentListFragment.class, bundle, REQUEST_STUDENT_LIST);
    }

    /**
     * When there are no groups and groupPower is 1, the highlight string is coloured inside the
     * full tip and the message becomes a tap target for adding a group. The highlight text must
     * occur inside the tip text, because indexOf gives -1 otherwise.
     */
    public final void updateEmptyView() {
        if (groups.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            String srcString = getString(R.string.class_no_group_tips);
            String highString = getString(R.string.class_no_group_tips1);
            if (classInfo.getGroupPower() == 1) {
                int start = srcString.indexOf(highString);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(srcString);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                spannableStringBuilder.setSpan(blueSpan, start, start + highString.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyView.setText(spannableStringBuilder);
                emptyView.setOnClickListener(clickListener);
            } else {
                emptyView.setText(srcString);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public final void confirmDismissGroup(ClassManageGroup group) {
        // Asks for confirmation first; only the positive button sends the dismiss request.
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.class_manage_dismiss_group);
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestDismissGroup(group);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The title-bar add button starts hidden; handleClassInfo shows it once groupPower is known to
     * be 1. The adapter is created here, so this must run before any loadGroups response arrives.
     */
    public final void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.class_group_manage));
        loadingView = findViewById(R.id.loadingView);
        reloadView = findViewById(R.id.reloadView);
        emptyView = (TextView) findViewById(R.id.tvEmptyMessage);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(ClassGroupListActivity.this));// 布局管理器。
        adapter = new ClassGroupManageAdapter(ClassGroupListActivity.this, groups);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends without clearing, so the caller clears groups first, as handleClassInfo does.
     * Example: with 25 students and groups of 10 and 10, an unassigned row of 5 is appended; with
     * exactly 20 students, no row is added. The placeholder has id 0, which the adapter treats as
     * a non-editable row.
     */
    public final void appendGroups(List<ClassManageGroup> group) {
        int allGroupStudentCount = 0;
        for (ClassManageGroup item : group) {
            groups.add(item);
            allGroupStudentCount += item.getGroupStudentCount();
        }
        // 这种情况的“班级未分配”没有id，type=2代表该类型
        if (classInfo.getStudentCount() > allGroupStudentCount) {
            ClassManageGroup noGroup = new ClassManageGroup();
            noGroup.setGroupId(0);
            noGroup.setGroupName(getString(R.string.class_manager_no_group));
            noGroup.setGroupStudentCount(classInfo
                    .getStudentCount()
                    - allGroupStudentCount);
            noGroup.setType(2);   //标识这是班级未分配情况
            groups.add(noGroup);
        }
    }

    /**
     * Mode 2 tells the edit screen to create a group; the new group comes back as the "group"
     * extra.
     */
    public final void startAddGroupActivity() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putInt("mode", 2);// 2代表添加
        ClassManageGroupEditActivity.launch(this, bundle, REQUEST_ADD_GROUP);
    }

    public final void requestDismissGroup(ClassManageGroup group) {
        // The parser receives a callback that re-sends this same dismiss request.
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this, () -> retryDismiss(group)) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .disMissClassInnerGroup(course.id, clazz.id, group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        // Only the loading indicator follows the request state; an error hides it
                        // without showing any message.
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDismissResult(apiResponse.data, group);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }
    public final void handleDismissResult(CourseBaseResponse dismissGroupResponse, ClassManageGroup deletedGroup) {
        // On success the whole list is fetched again rather than just removing the group, so
        // counts and the unassigned row are recomputed from the server.
        if (dismissGroupResponse.isStatus()) {
            loadGroups();
        } else {
            CxToast.makeText(this,dismissGroupResponse.getMsg() ).show();
        }
    }

    public final void openGroupEditor(ClassManageGroup group) {
        // Mode 1 tells the edit screen to rename the given group; the renamed group comes back
        // under REQUEST_EDIT_GROUP.
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("group", group);
        bundle.putInt("mode", 1);// 1代表修改
        ClassManageGroupEditActivity.launch(this, bundle, REQUEST_EDIT_GROUP);
    }

    /**
     * Requests the authority only while none is cached. After verification the callback calls this
     * method again, and the observer stores whatever value arrives, including null.
     */
    public final void loadAuthority() {
        if (authority == null) {
            CourseRepository2.getInstance()
                    .getCourseAuthority(course.id, this, new VerificationCallback() {
                        @Override
                        public void onVerificationDone() {
                            loadAuthority();
                        }
                    }).observe(this, new Observer<CourseAuthority>() {
                @Override
                public void onChanged(@Nullable CourseAuthority courseAuthority) {
                    authority = courseAuthority;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; each branch acts only when result data is present.
        if (requestCode == REQUEST_ADD_GROUP) {
            // 新加了分组,刷新size,
            if (data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group == null) {
                    return;
                }
                // addGroupToList already refreshes the adapter and the empty view.
                addGroupToList(group);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_EDIT_GROUP) {// 修改了分组名称
            if (data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group == null) {
                    return;
                }
                updateGroupName(group);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_STUDENT_LIST) {
            if (data != null) {
                // The student list reports "isChanged" when membership changed, and only then is
                // the list fetched again.
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    loadGroups();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(arg0);
        setContentView(R.layout.activity_class_group_list);
        // clazz and course are set only when extras exist, yet loadAuthority and loadGroups both
        // read course.id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String classId = bundle.getString("classId");
            String courseId = bundle.getString("courseId");
            String className = bundle.getString("className");
            initClassAndCourse(classId, courseId,className);
        }
        // Views and the adapter must exist before the loads start, because their callbacks update
        // both.
        initView();
        loadAuthority();
        loadGroups();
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

    public final SwipeMenuItem createSwipeMenuItem(String text, int color) {
        // Width is the measured text width at 16sp plus 24dp of padding. Example: text measuring
        // 64px on a density-2 screen gives 64 + 48 = 112px.
        paint.setTextSize(DimensionUtils.spToPx(this, 16.0F));
        int textWidth = (int) ((int) paint.measureText(text) + DimensionUtils.dpToPx(this, 24.0F));
        return new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(textWidth)
                .setHeight(-1);
    }

    public final void handleClassInfo(Result result) {
        // Status 1 means the parser produced class data. classInfo is set before appendGroups and
        // updateEmptyView run, because both read it.
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            reloadView.setVisibility(View.GONE);
            groups.clear();
            // Only users with groupPower 1 see the add-group button.
            if (classInfo != null && classInfo.getGroupPower() == 1) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
            List<ClassManageGroup> tmp = classInfo.getGroup();
            if (tmp != null && !tmp.isEmpty()) {
                appendGroups(tmp);
            }
            updateEmptyView();
            // The adapter uses classInfo's groupPower to decide every row's view type.
            adapter.setClassInfo(classInfo);
            adapter.notifyDataSetChanged();
        } else {
            // On failure the existing list is left as it was, and the reload view fetches the list
            // again when tapped.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    loadGroups();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    public final void initClassAndCourse(String classId, String courseId, String name) {
        // Only ids and the class name are known here; the remaining fields stay unset.
        clazz = new Clazz();
        clazz.id = classId;
        clazz.name = name;
        course = new Course();
        course.id = courseId;
    }

    public final void loadGroups() {
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this, this::retryLoadGroups) {
                    @Override
                    public Result convert(String json) throws IOException {
                        Result result = new Result();
                        result.setRawData(json);
                        ClassManageParser.getInstance().parseClassManageInfo(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchClsDetail(course.id, clazz.id, "t")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleClassInfo(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
