/*
 * Runs a teacher's screen that shows one class's groups and students under a selected group plan.
 * onCreate reads the class and course ids from the intent and builds the views and the adapter.
 * onResume then fetches the plan list, applyGroupPlans chooses a plan, loadGroups fetches that
 * plan's groups into classInfo and groups, and handleManageInfoResult starts paged student loading
 * into students. The groups and students lists are given to the adapter in initData and are only
 * changed in place after that, each time followed by notifyDataSetChanged. Child screens report
 * back through onActivityResult, which mostly calls reloadAll to run the whole chain again.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import popupmenu.PopupMenu2;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.course.ui.adapter.NewTeacherClassGroupManageAdapter;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment;
import com.elnoren.mobile.fanya.ui.ClassManageChooseGroupActivity;
import com.elnoren.mobile.fanya.ui.ClassManageGroupEditActivity;
import com.elnoren.mobile.fanya.ui.ClassStudentListFragment;
import com.elnoren.mobile.fanya.ui.ClazzEditEvent;
import com.elnoren.mobile.fanya.view.ChangeScoreDialog;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api2.ApiUrls;
import ui.bottomoptions.BottomOptionsWindow;
import app.config.DomainConfig;
import app.resource.db.CourseResourceDao;
import event.ReloadEvent;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import api.service.CourseApi;
import ui.shadow.TextSizeSpan;
import app.util4.CommonUtils2;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class NewTeacherClassGroupManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the child screens this activity starts; onActivityResult branches on them,
     * so each value must stay distinct.
     */
    public static final int REQUEST_ADD_STUDENT = 0xfe00;
    public static final int REQUEST_REFRESH = 0xfe01;
    public static final int REQUEST_STUDENT_LIST = 0xfe02;
    public static final int REQUEST_ADD_GROUP = 0xfe03;
    public static final int REQUEST_EDIT_GROUP = 0xfe04;
    public static final int REQUEST_CHOOSE_GROUP = 0xfe05;
    public static final int REQUEST_CLASS_INFO = 0xfe06;
    public static final int REQUEST_OTHER = 0xfe07;
    public static final int REQUEST_RESERVED = 0xfe08;
    public static final int REQUEST_CHOOSE_STUDENTS = 0xfe09;

    /**
     * Number of students asked for in each page request; the pageCount in the server's reply
     * decides whether another page is fetched.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * SORT_BY_SCORE and SORT_BY_SCORE_DESC are passed unchanged as the sort argument of
     * classPersonOrderPlanUrl, so their values go into the request. SORT_BY_NUMBER selects
     * classPersonWithPlanUrl instead.
     */
    public static final int SORT_BY_SCORE = 0;
    public static final int SORT_BY_SCORE_DESC = 1;
    public static final int SORT_BY_NUMBER = 2;

    public CToolbar toolbar;
    public View loadingView;
    public View reloadView;
    public TextView emptyView;
    public SwipeRecyclerView recyclerView;
    public NewTeacherClassGroupManageAdapter adapter;

    public Clazz clazz;
    public Course course;
    public CourseAuthority authority;
    public BottomOptionsWindow sortPopup;
    public ClassManageInfo classInfo;
    /**
     * Rows shown by the adapter. initData hands these exact instances to the adapter, and code in
     * this class only clears, appends to or inserts into them rather than reassigning the fields.
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();
    public List<ClassManageStudent> students = new ArrayList<>();

    /**
     * Page number from the last student response. A value below 1 means nothing is loaded yet,
     * which makes loadStudents request page 1.
     */
    public int currentPage;
    /**
     * Created during construction on the main thread; used to run checkLoadMore 100 ms after the
     * last page arrives.
     */
    public Handler handler = new Handler();
    public FlowerLoader flowerLoader;
    public ListFooter footer;
    public int sortMode = SORT_BY_NUMBER;
    /**
     * One pagination cursor per sort mode. handleStudentPageResult stores the last person id of
     * each page under the mode active at that moment, and loadStudents sends it with the next page
     * request, or "0" when it is empty.
     */
    public String lastNumberPersonId;
    public String lastScorePersonId;
    public String lastScoreDescPersonId;
    public BrivoTiaPlanDialog groupPlanDialog;
    /**
     * Set only from the intent. When non-null the screen is in plan mode: the title shows this
     * plan's name, the plan picker cannot be opened, and loadGroups always uses this plan.
     */
    public BrivoTiaPlan initialGroupPlan;
    /**
     * Plan whose groups and students are shown. Every group, student and dismiss request depends
     * on it and returns early with a "group plan does not exist" toast when it is null.
     */
    public BrivoTiaPlan currentGroupPlan;
    public ArrayList<BrivoTiaPlan> groupPlans;
    public NBSTraceUnit _nbs_trace;

    /**
     * The bundle keys must match those read in readIntentExtras. The caller receives this screen's
     * result under requestCode.
     */
    public static void start(Activity activity, String classId, String courseId,
                             String className, CourseAuthority authority, int requestCode) {
        Bundle args = new Bundle();
        args.putString("classId", classId);
        args.putString("courseId", courseId);
        args.putString("className", className);
        args.putParcelable("authority", authority);

        Intent intent = new Intent(activity, NewTeacherClassGroupManagerActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as start, plus the brivoTiaPlan extra, which puts the screen into plan mode and skips
     * the plan list fetch.
     */
    public static void startWithGroupPlan(Activity activity, String classId, String courseId,
                                   String className, CourseAuthority authority, BrivoTiaPlan brivoTiaPlan, int requestCode) {
        Bundle args = new Bundle();
        args.putString("classId", classId);
        args.putString("courseId", courseId);
        args.putString("className", className);
        args.putParcelable("authority", authority);
        args.putParcelable("brivoTiaPlan", brivoTiaPlan);

        Intent intent = new Intent(activity, NewTeacherClassGroupManagerActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The left action goes back. The right action opens the add menu, and initViews shows that
     * action only for users with class-manage authority.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();

            } else if (action == toolbar.getRightAction()) {
                showActionMenu();
            }
        }
    };

    /**
     * Menu items are identified by comparing their titles with resource strings, so the titles
     * built in showActionMenu must come from these same two resources.
     */
    public PopupMenu2.OnMenuItemClickListener popupListener = new PopupMenu2.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(String title) {
            if (StringUtils3.isEqual(getString(R.string.course_class_group_manager), title)) {
                openNewGroupEditor();

            } else if (StringUtils3.isEqual(getString(R.string.course_class_group_manager_batch), title)) {
                openBatchChoose();
            }
        }
    };

    /**
     * A tap on a student row opens that student's study page. A tap on a group row opens the list
     * of students in that group. Other rows, such as headers, do nothing.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof ClassManageStudent) {
                ClassManageStudent student = (ClassManageStudent) item;
                openStudentUrl(student);

            } else if (item instanceof ClassManageGroup) {
                ClassManageGroup group = (ClassManageGroup) item;
                openGroupStudents(group);
            }
        }
    };

    //从右向左滑动
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Drops taps that follow too quickly after the previous one, so a double tap cannot
            // open two child screens.
            if (CommonUtils.isFastClick()) {
                return;
            }

            // Index of the tapped button inside the swipe menu. For group rows, 0 is rename and 1
            // is dismiss, which matches the order in which swipeMenuCreator adds them.
            int direction = menuBridge.getPosition();
            Object item = adapter.getItem(adapterPosition);
            if (item instanceof ClassManageStudent) {
                ClassManageStudent student = (ClassManageStudent) item;
                // Student rows get only the move button, so any index opens the group chooser.
                openChooseGroup(student);
                menuBridge.closeMenu();

            } else if (item instanceof ClassManageGroup) {
                ClassManageGroup group = (ClassManageGroup) item;
                if (direction == 0) {//修改名称
                    menuBridge.closeMenu();
                    openEditGroup(group);

                } else if (direction == 1) {//移除分组
                    menuBridge.closeMenu();
                    showDismissGroupDialog(group);
                }
            }
        }
    };

    /**
     * Builds the swipe buttons for each row from its adapter view type. Buttons are added only
     * when authority allows class management. Other view types and users without that authority
     * get an empty menu.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            int viewType = adapter.getItemViewType(position);
            if (viewType == NewTeacherClassGroupManageAdapter.ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
                if (authority != null && authority.getClazzManage() == 1) {
                    swipeRightMenu.addMenuItem(buildSwipeButton(getString(R.string.common_rename),
                            getResources().getColor(R.color.common_stick)));
                    swipeRightMenu.addMenuItem(buildSwipeButton(getString(R.string.grouplist_Dismiss),
                            getResources().getColor(R.color.common_delete)));
                }

            } else if (viewType == NewTeacherClassGroupManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
                if (authority != null && authority.getClazzManage() == 1) {
                    swipeRightMenu.addMenuItem(buildSwipeButton(getString(R.string.common_move),
                            getResources().getColor(R.color.common_stick)));
                }
            }
        }
    };

    /**
     * Used only by buildSwipeButton to measure label width. Its text size is set before every
     * measurement.
     */
    public Paint paint = new Paint();

    public BaseArrayRecyclerViewAdapter.OnFooterShowListener footerCallback =
            new BaseArrayRecyclerViewAdapter.OnFooterShowListener() {
        @Override
        public void onFooterShow(View footerView) {
            // The load itself is not started here; the OnLoadMoreListener set in setupFooter is
            // what calls loadStudents(false).
            if (footerView != null && footerView instanceof ListFooter) {
                ((ListFooter) footerView).loadMore();
            }
        }
    };

    /**
     * Callbacks from adapter rows. getClassInfo returns null until handleManageInfoResult has
     * stored the first response.
     */
    public NewTeacherClassGroupManageAdapter.OnTeacherClassManagerItemListener studentActionListener
            = new NewTeacherClassGroupManageAdapter.OnTeacherClassManagerItemListener() {

        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public void onStudentClick(ClassManageStudent student) {
            // The adapter may pass a null student, so taps on such rows are ignored.
            if (student == null) {
                return;
            }

            openStudentInfo(student.getUid());
        }

        @Override
        public void onIntegralClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }

            showScoreDialog(student);
        }

        @Override
        public UserFlower getUserFlower(ClassManageStudent person) {
            return findStudentFlower(person);
        }

        @Override
        public void onSortClick() {
            showSortMenu();
        }
    };

    /**
     * The retry helpers are handed to VerifiedResponseParser as the action that repeats the same
     * request with the same arguments.
     */
    private void retryIntegralChange(ClassManageStudent student,
                                     final int type, final String score) {
        submitIntegralChange(student, type, score);
    }

    private void retryDismissGroup(ClassManageGroup group) {
        dismissGroup(group);
    }

    private void retryLoadGroups() {
        loadGroups();
    }

    private void retryLoadManageInfo() {
        loadManageInfo();
    }

    private void retryLoadGroupPlans() {
        loadGroupPlans();
    }

    private void retryLoadStudents(boolean reload) {
        loadStudents(reload);
    }

    /**
     * On status 1, the dialog receives the list and the current selection first. Then
     * applyGroupPlans picks the plan and calls loadGroups, and the dialog is refreshed. On
     * failure, the reload view is shown and its click runs reloadAll.
     */
    public final void handleGroupPlansResult(Result result) {
        if (result.getStatus() == 1) {
            // This cast depends on parseGroupPlanList storing an ArrayList of BrivoTiaPlan as the
            // result data.
            groupPlans = (ArrayList<BrivoTiaPlan>) result.getData();
            // 设置当前groupPlanDialog的班级群组计划列表
            groupPlanDialog.setGroupPlans(groupPlans);
            // On the first load currentGroupPlan is still null, so nothing is selected here.
            // applyGroupPlans sets the plan right after.
            if(currentGroupPlan!=null){
            // 根据当前groupPlan的id去groupPlanDialog中找到并设置选中项。
            groupPlanDialog.setSelectedGroupId(currentGroupPlan.getGroupPlanId());
        }
            applyGroupPlans(groupPlans);
            groupPlanDialog.notifyAdapterChanged();  // 刷新目标分组方案列表。
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    reloadAll();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Merges one page of students into the list and updates the footer's load state. Pages arrive
     * in the order loadStudents requests them.
     */
    public final void handleStudentPageResult(Result result) {
        if (result.getStatus() == 1) {
            ClassStudentListData<ClassManageStudent> data = (ClassStudentListData<ClassManageStudent>) result.getData();
            // The cursor is stored under the sort mode active when the response arrives, not the
            // one active when the request was sent.
            currentPage = data.getPage();
            if (sortMode == SORT_BY_NUMBER) {
                lastNumberPersonId = data.getLastClazzPersonId();

            } else if (sortMode == SORT_BY_SCORE) {
                lastScorePersonId = data.getLastClazzPersonId();

            } else {
                lastScoreDescPersonId = data.getLastClazzPersonId();
            }

            List<ClassManageStudent> list = data.getList();
            // A first page replaces the list. The type-1 header row is added only when the page
            // has students, so an empty first page leaves students empty and updateEmptyView can
            // show its message. Example: a first page of 20 students gives 21 entries.
            if (currentPage <= 1) {
                students.clear();
                if (list != null && !list.isEmpty()) {
                    ClassManageStudent header = new ClassManageStudent();
                    header.setType(1);
                    students.add(header);
                }
            }

            if (list != null) {
                students.addAll(list);
            }

            updateEmptyView();
            adapter.notifyDataSetChanged();

            // Example: page 2 of a pageCount of 3 enables the footer for more. Page 3 of 3 shows
            // the end state and schedules checkLoadMore.
            if (currentPage < data.getPageCount()) {
                footer.setLoadEnable(true);
                footer.showNormalState();

            } else {
                footer.setLoadEnable(false);
                footer.showEndState();

                // The delay gives the RecyclerView time to lay out the new rows, because
                // checkLoadMore reads the visible positions from the layout manager.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        checkLoadMore();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100);
            }

        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Needs the adapter, so initData calls it after creating the adapter. Loading starts disabled;
     * handleStudentPageResult enables it while pages remain.
     */
    public final void setupFooter() {
        footer = new ListFooter(this);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStudents(false);
            }
        });
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    /**
     * Must run after initData because it uses the adapter and the recycler view. Each scroll state
     * change rechecks the footer through checkLoadMore.
     */
    public final void setupListeners() {
        adapter.setListener(studentActionListener);
        adapter.setOnFooterShowListener(footerCallback);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    /**
     * Returns false when there are no extras or the class id or course id is empty. The class name
     * and authority may be null. A BrivoTiaPlan extra switches the screen into single-plan mode.
     */
    public final boolean readIntentExtras() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            return false;
        }
        String classId = args.getString("classId");
        String courseId = args.getString("courseId");
        String className = args.getString("className");
        // When this is null, loadAuthority fetches the authority from the repository later.
        authority = args.getParcelable("authority");
        initialGroupPlan = (BrivoTiaPlan) args.getParcelable("brivoTiaPlan");

        if (StringUtils3.isEmpty(classId) || StringUtils3.isEmpty(courseId)) {
            return false;
        }
        // Only the ids and the name are set here. loadManageInfo may later replace both objects
        // with fuller ones parsed from the server.
        clazz = new Clazz();
        clazz.id = classId;
        clazz.name = className;

        course = new Course();
        course.id = courseId;

        return true;
    }

    /**
     * Builds the plan picker once per onCreate. The down arrow beside the title marks it as
     * openable and is added only outside plan mode. Manage access is read from authority at this
     * moment.
     */
    public final void setupGroupPlanDialog() {
        if (!isGroupPlanMode()) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            toolbar.getTitleView().setCompoundDrawablePadding((int) DimensionUtils.dpToPx(this, 5));
        }

        groupPlanDialog = new BrivoTiaPlanDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        groupPlanDialog.setCanceledOnTouchOutside(true);
        groupPlanDialog.setManageEnable(authority != null && authority.getClazzManage() == 1);
        groupPlanDialog.setListener(new BrivoTiaPlanDialog.OnGroupPlanSelectedListener() {
            @Override
            public void onPlanSelected(BrivoTiaPlan brivoTiaPlan) {
                // A pick switches plans only when a plan is already current and the pick differs
                // from it. Picks made before the plan list has loaded are ignored.
                if (currentGroupPlan != null && !currentGroupPlan.equals(brivoTiaPlan)) {
                    switchGroupPlan(brivoTiaPlan);
                }
            }

            @Override
            public void onManagePlans() {
                // Opens plan management without a request code. Changes reach this screen when
                // onResume calls loadGroupPlans on return.
                Bundle args = new Bundle();
                args.putString("title", getString(R.string.clazz_group_plan_title_group_plan_manager));
                args.putParcelable("course", course);
                args.putParcelable("class", clazz);
                args.putParcelable("authority", authority);
                FragmentLauncher.startFragment(NewTeacherClassGroupManagerActivity.this, GroupPlanManageFragment.class, args);
            }
        });

        // Resets the arrow for every dismissal, including a touch outside the dialog.
        groupPlanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            }
        });
    }

    /**
     * Binds the views and their initial visibility. Must run before setupGroupPlanDialog and
     * initData, which use toolbar and recyclerView.
     */
    public final void initViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        // The title opens the plan picker only outside plan mode. onClick handles this
        // registration.
        if (!isGroupPlanMode())
            toolbar.getTitleView().setOnClickListener(this);

        // The plus action depends on authority at this moment. updateRightAction re-evaluates
        // visibility once a fetched authority arrives.
        if (authority != null && authority.getClazzManage() == 1) {
            toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
            toolbar.getRightAction().setVisibility(View.VISIBLE);

        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }

        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rvView);
        emptyView = findViewById(R.id.tvEmptyMessage);

        reloadView = findViewById(R.id.reload);
        // Tapping the reload view reruns reloadAll. handleGroupPlansResult and
        // handleManageInfoResult install an equivalent listener again on failure.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                reloadAll();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        reloadView.setVisibility(View.GONE);
        findViewById(R.id.tvEmptyMessage).setVisibility(View.GONE);
    }

    public final boolean isGroupPlanMode() {
        return initialGroupPlan != null;
    }

    /**
     * Fetches the groups of currentGroupPlan. On success, handleManageInfoResult stores them and
     * starts student loading.
     */
    public final void loadGroups() {
        if (isGroupPlanMode()) {
            // In plan mode this resets the plan on every call, so reloads cannot leave the
            // intent's plan.
            currentGroupPlan = initialGroupPlan;
        }

        if (currentGroupPlan == null) {
            CxToast.makeText(this, "分组方案不存在").show();
            return;
        }

        // convert lets ClassManageParser fill the Result. handleManageInfoResult then casts its
        // data to ClassManageInfo.
        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this,
                        () -> retryLoadGroups()) {
                    @Override
                    public Result convert(String data) throws IOException {
                        Result result = new Result();
                        result.setRawData(data);
                        ClassManageParser.getInstance().parseClassManageInfo(result);
                        return result;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,
                        DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);

        LiveData<Resource2<Result>> data = courseApi
                .fetchClsDetailByPlan(course.id, clazz.id, "t", currentGroupPlan == null ? "" :
                        currentGroupPlan.getGroupPlanId());

        // Observed with this activity as lifecycle owner, so LiveData only delivers updates while
        // the activity is started and drops the observer on destroy.
        data.observe(this, apiResponse -> {
            if (apiResponse.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);

            } else if (apiResponse.isSuccess()) {
                loadingView.setVisibility(View.GONE);
                handleManageInfoResult(apiResponse.data);

            } else if (apiResponse.isError()) {
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches class details for clazz.id. A success replaces clazz and course through
     * applyClassInfo, so later requests use the server's ids.
     */
    public final void loadManageInfo() {
        String url = ApiUrls.clazzUrl(clazz.id);
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this,
                        () -> retryLoadManageInfo()) {
                    @Override
                    public Result convert(String data) throws IOException {
                        Result result = new Result();
                        result.setRawData(data);
                        parseClassInfo(getApplicationContext(), result);
                        return result;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,
                        DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url)
                .observe(this, apiResponse -> {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);

                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        applyClassInfo(apiResponse.data);

                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Appends without clearing; handleManageInfoResult clears groups before calling this.
     */
    public final void addGroups(List<ClassManageGroup> groups) {
        this.groups.addAll(groups);
        for (ClassManageGroup group : groups) {
            group.getGroupStudentCount();
        }
    }

    /**
     * Adds a newly created group returned by the group editor, keeping the ungrouped entry last.
     */
    public final void insertGroup(ClassManageGroup group) {
        if (!groups.isEmpty()) {
            int position = -1;
            for (int i = groups.size() - 1; i >= 0; i--) {
                ClassManageGroup temp = groups.get(i);
                // Searches from the end for the ungrouped entry (group id 0, type 2) and inserts
                // before it. Example: [header, A, B, ungrouped] gives position 3, so the list
                // becomes [header, A, B, new, ungrouped].
                if (temp.getGroupId() == 0 && temp.getType() == 2) {//最后一组 未分组
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                groups.add(position, group);

            } else {
                groups.add(group);
            }

        } else {
            // With no groups yet, the list is built from scratch: a type-1 header, the new group,
            // and possibly an ungrouped entry.
            ClassManageGroup student = new ClassManageGroup();
            student.setType(1);
            groups.add(student);

            groups.add(group);

            if (!students.isEmpty()) {//当分班没有学生，无需添加“未分组”布局
                ClassManageGroup temp = new ClassManageGroup();
                temp.setGroupId(0);
                temp.setType(2);
                temp.setGroupName("未分组");
                // Requires classInfo to be loaded, since its student count becomes the ungrouped
                // entry's count.
                temp.setGroupStudentCount(classInfo.getStudentCount());
                groups.add(temp);
            }
        }
    }

    /**
     * The options travel as a bundle inside the "args" extra, not as top-level extras. RESULT_OK
     * comes back as REQUEST_ADD_STUDENT and triggers reloadAll.
     */
    public final void openAddStudent() {
        Bundle args = new Bundle();
        args.putString("classId", clazz.id);
        args.putString("courseId", course.id);
        args.putString("courseAuthName", course.teacherfactor);
        args.putInt("memberType", 0);
        args.putBoolean("needVerification", false);
        args.putBoolean("chooseGroup", true);
        args.putString("title", getString(R.string.pcenter_notes_group_new_member));

        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_STUDENT);
    }

    /**
     * Creates the flower loader only once, and its nothing-to-load callback refreshes the adapter.
     * findStudentFlower returns null until this has run.
     */
    public void loadFlowers() {
        if (flowerLoader == null) {
            flowerLoader = new FlowerLoader(this, getSupportLoaderManager());
            flowerLoader.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> uids = new ArrayList<>();
        if (students != null) {
            uids.addAll(collectStudentUids());
        }
    }

    /**
     * Starts batch selection with the synthesized ungrouped entry as the group and the current
     * plan. RESULT_OK reloads only the students.
     */
    public final void openBatchChoose() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", createNoGroupEntry());
        args.putParcelable("groupPlan", currentGroupPlan);
        args.putInt("mode", 2);

        FragmentLauncher.startFragmentForResult(this,
                ClassManageChooseAndEditStudentFragment.class, args, REQUEST_CHOOSE_STUDENTS);
    }

    /**
     * In plan mode the plan list is not needed, so this goes straight to loadGroups. Otherwise it
     * fetches the course's plans for this class.
     */
    public final void loadGroupPlans() {
        if (isGroupPlanMode()) {
            loadGroups();
            return;
        }
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this,
                        () -> retryLoadGroupPlans()) {
                    @Override
                    public Result convert(String data) throws IOException {
                        Result result = new Result();
                        result.setRawData(data);
                        ClassManageParser.getInstance().parseGroupPlanList(result);
                        return result;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,
                        DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getBrivoTiaPlan(course.id, clazz.id, CourseResourceDao.getInstance(this).findPersonId(
                        AccountManager.getInstance().getAccount().getUid(), course.id))
                .observe(this, apiResponse -> {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);

                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleGroupPlansResult(apiResponse.data);

                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                    }
                });


    }

    /**
     * Sends a score change for one student. The score string is the value picked in the score
     * dialog and is sent unchanged.
     */
    public final void submitIntegralChange(ClassManageStudent student,
                                      final int type, final String score) {
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this,
                        () -> retryIntegralChange(student, type, score)) {
                    @Override
                    public CourseBaseResponse convert(String data) throws IOException {
                        return GsonHolder.gson().fromJson(data, CourseBaseResponse.class);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,
                        "https://study-api.example/")
                .create(CourseApi.class)
                .changeScore(clazz.id,
                        AccountManager.getInstance().getAccount().getFid(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        student.getUid(), score)
                .observe(this, apiResponse -> {
                    if (apiResponse.isLoading()) {
                        // type is compared with 10: below 10 shows a subtracting-points toast,
                        // above 10 an adding-points toast, and exactly 10 shows none.
                        if (type < 10) {
                            CxToast.makeText(this, "正在减分").show();

                        } else if (type > 10) {
                            CxToast.makeText(this, "正在加分").show();
                        }

                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        // On success, handleStudentScoreResponse adds the score to the local row
                        // without refetching the list.
                        handleStudentScoreResponse(apiResponse.data, student, score);

                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fetches one page of students for currentGroupPlan under the current sort mode. Paging
     * continues from currentPage unless a reload is asked for.
     */
    public final void loadStudents(boolean reload) {
        if (currentGroupPlan == null) {
            CxToast.makeText(this, "分组方案不存在").show();
            return;
        }

        int page;
        // A reload, or no page loaded yet, starts from page 1 and clears all three cursors.
        // Example: currentPage 2 without reload requests page 3 with the current mode's cursor.
        if (reload || currentPage < 1) {
            page = 1;
            lastNumberPersonId = lastScorePersonId = lastScoreDescPersonId = "";

        } else {
            page = currentPage + 1;
        }
        if(currentGroupPlan==null) {
            return;
        }
        String url;

        // Number sort uses classPersonWithPlanUrl; both score orders use classPersonOrderPlanUrl
        // with sortMode. An empty cursor is replaced by "0".
        if (sortMode == SORT_BY_NUMBER) {
            if(StringUtils3.isEmpty(lastNumberPersonId)) {
                url = ApiUrls.classPersonWithPlanUrl(course.id, clazz.id, 0l,page, PAGE_SIZE, 0, "0", currentGroupPlan.getGroupPlanId());

            }else {
                url = ApiUrls.classPersonWithPlanUrl(course.id, clazz.id, 0l,page, PAGE_SIZE, 0, lastNumberPersonId, currentGroupPlan.getGroupPlanId());
            }

        } else if (sortMode == SORT_BY_SCORE) {
            if(StringUtils3.isEmpty(lastScorePersonId)) {
                url = ApiUrls.classPersonOrderPlanUrl(course.id, clazz.id, -1l, page, PAGE_SIZE,"0", sortMode, currentGroupPlan.getGroupPlanId());
            }else{
                url = ApiUrls.classPersonOrderPlanUrl(course.id, clazz.id, -1l, page, PAGE_SIZE,lastScorePersonId, sortMode, currentGroupPlan.getGroupPlanId());
            }
        } else {
            if(StringUtils3.isEmpty(lastScoreDescPersonId)) {
                url = ApiUrls.classPersonOrderPlanUrl(course.id, clazz.id, -1l, page, PAGE_SIZE,"0", sortMode, currentGroupPlan.getGroupPlanId());
            }else{
                url = ApiUrls.classPersonOrderPlanUrl(course.id, clazz.id, -1l, page, PAGE_SIZE,lastScoreDescPersonId, sortMode, currentGroupPlan.getGroupPlanId());
            }
        }

        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this,
                        () -> retryLoadStudents(reload)) {
                    @Override
                    public Result convert(String data) throws IOException {
                        Result result = new Result();
                        result.setRawData(data);
                        parseStudentList(result);
                        return result;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,
                        DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url)
                .observe(this, apiResponse -> {
                    // The spinner is shown only for a first-page load, so loading a later page
                    // while scrolling does not cover the list.
                    if (apiResponse.isLoading()) {
                        reloadView.setVisibility(View.GONE);
                        if (reload || currentPage < 1) {
                            loadingView.setVisibility(View.VISIBLE);

                        } else {
                            loadingView.setVisibility(View.GONE);
                        }

                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleStudentPageResult(apiResponse.data);

                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows the empty message only when the class has no students and both lists are empty.
     * Dereferences classInfo, so it must run after handleManageInfoResult has stored it.
     */
    public final void updateEmptyView() {
        if (classInfo.getStudentCount() <= 0 && groups.isEmpty()
                && students.isEmpty()) {
            // When the add-student setting is 1, the text from the tag substring to the end
            // becomes a link that opens openAddStudent. LinkMovementMethod is what delivers taps
            // to a ClickableSpan.
            if (classInfo.getAddStudentBycouseSet() == 1) {
                String tip = getString(R.string.class_manager_empty_message);
                int t = tip.indexOf(getString(R.string.class_manager_empty_message_tag));
                SpannableString spannableString = new SpannableString(tip);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        openAddStudent();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Link colour without underline, overriding the default span styling.
                        ds.setColor(Color.parseColor("#0099ff"));
                        ds.setUnderlineText(false);
                    }
                };

                spannableString.setSpan(clickableSpan, t, tip.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyView.setText(spannableString);
                emptyView.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                emptyView.setText(R.string.class_manager_empty_message_no_auth);
            }

            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the edited name onto the first group with the same id. Other fields keep their local
     * values.
     */
    public final void updateGroupName(ClassManageGroup group) {
        for (ClassManageGroup temp : groups) {
            if (temp.getGroupId() == group.getGroupId()) {
                temp.setGroupName(group.getGroupName());
                break;
            }
        }
    }

    /**
     * Called after the manage info and the authority load, since authority can arrive after
     * initViews has run.
     */
    public final void updateRightAction() {
        if (authority != null && authority.getClazzManage() == 1) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);

        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    /**
     * Opens the group chooser for one student under the current plan. RESULT_OK triggers
     * reloadAll.
     */
    public final void openChooseGroup(ClassManageStudent student) {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putString("userId", student.getUid());
        args.putParcelable("authority", authority);
        args.putParcelable("groupPlan", currentGroupPlan);

        ClassManageChooseGroupActivity.start(NewTeacherClassGroupManagerActivity.this,
                args, REQUEST_CHOOSE_GROUP);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes every touch to the instrumentation hook before normal dispatch. The returned
        // value is unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses the same editor as openEditGroup: mode 2 here for a new group, mode 1 there for an
     * existing one. The returned "group" is inserted locally.
     */
    public final void openNewGroupEditor() {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putParcelable("classGroupPlan", currentGroupPlan);
        args.putInt("mode", 2);
        ClassManageGroupEditActivity.launch(NewTeacherClassGroupManagerActivity.this, args,
                REQUEST_ADD_GROUP);
    }

    /**
     * Opens the group's student list with option 1. A result with isChanged set triggers
     * reloadAll.
     */
    public final void openGroupStudents(ClassManageGroup group) {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        args.putParcelable("group", group);
        args.putParcelable("authority", authority);
        args.putParcelable("groupPlan", currentGroupPlan);
        args.putInt("option", 1);
        Intent intent = new Intent(this, ClassStudentListFragment.class);
        intent.putExtras(args);
        FragmentLauncher.startFragmentForResult(this, ClassStudentListFragment.class,
                args, REQUEST_STUDENT_LIST);
    }

    /**
     * Runs on the main thread because it changes the toolbar. Events for other classes or with an
     * empty name are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzEditEvent event) {
        String clazzId = event.getClazzId();
        String clazzName = event.getClazzName();
        if (!StringUtils3.isEmpty(clazzName) && StringUtils3.isEqual(clazzId, clazz.id)) {
            clazz.name = clazzName;
            toolbar.getTitleView().setText(clazzName);
        }
    }

    /**
     * Dismisses a group under the current plan. showDismissGroupDialog asks for confirmation
     * first.
     */
    public final void dismissGroup(ClassManageGroup group) {
        if(currentGroupPlan==null){
            CxToast.makeText(this, "分组方案不存在").show();
            return;
        }
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this,
                        () -> retryDismissGroup(group)) {
                    @Override
                    public CourseBaseResponse convert(String data) throws IOException {
                        return GsonHolder.gson().fromJson(data, CourseBaseResponse.class);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,
                        DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .disMissClassInnerGroupPlan(course.id, clazz.id, group.getGroupId(),
                        currentGroupPlan.getGroupPlanId())
                .observe(this, apiResponse -> {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);

                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        // On success the whole screen is reloaded rather than the group being
                        // removed locally.
                        handleDismissGroupResponse(apiResponse.data, group);

                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows a picker of the 21 values from buildScoreOptions with the middle one selected. Index
     * 21 / 2 = 10 is "0". An empty pick is ignored.
     */
    public final void showScoreDialog(ClassManageStudent student) {
        final List<String> options = buildScoreOptions();
        ChangeScoreDialog dialog = new ChangeScoreDialog(this);
        dialog.setOffset(3);
        dialog.setItems(options);
        dialog.setSelection(options.size() / 2);
        dialog.setListener(new ChangeScoreDialog.ChangeScoreListener() {
            @Override
            public void onScoreChanged(int type, final String score) {
                if (StringUtils3.isEmpty(score)) {
                    return;
                }

                submitIntegralChange(student, type, score);
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show();
    }

    /**
     * Builds the strings "-10" through "10" in ascending order, 21 in all, so "0" sits at index
     * 10.
     */
    public final List<String> buildScoreOptions() {
        List<String> options = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            options.add("" + i);
        }

        return options;
    }

    /**
     * Returns null until loadFlowers has created the loader.
     */
    public final UserFlower findStudentFlower(ClassManageStudent member) {
        if (flowerLoader == null) {
            return null;
        }
        String uid = member.getUid();
        return flowerLoader.findFlower(uid);
    }

    /**
     * Opens the student's profile. The course chat extras are added only when ChatManager can
     * build chat info for this class.
     */
    public final void openStudentInfo(String uid) {
        Intent intent = ProfileIntents.createIntent(this, uid);
        ChatCourseInfo chatCourseInfo =
                ChatManager.getInstance(this).buildCourseChatInfo(clazz, false);
        if (chatCourseInfo != null) {
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_COURSE);
            intent.putExtra("clazzData", chatCourseInfo);
        }

        startActivity(intent);
    }

    /**
     * The student's own url only gates this action. The page opened is built from the class,
     * course and student ids plus the teacher's person id from the local database.
     */
    public final void openStudentUrl(ClassManageStudent student) {
        if (StringUtils3.isEmpty(student.getUrl())) {
            return;
        }

        MoocActionManager manager = MoocActionManager.getInstance();
        String ext = CourseResourceDao.getInstance(this).findPersonId(
                AccountManager.getInstance().getAccount().getUid(), course.id);

        String url = ApiUrls.studyInfoUrl(clazz.id, course.id, student.getUid(), "t", ext);
        manager.openToolWeb(this, "", 2, url);
    }

    public final void loadAuthority() {
        // The if has no braces but covers the whole chained call, so nothing is fetched when the
        // intent carried an authority. The verification callback calls this method again, which
        // refetches because authority is still null.
        if (authority == null)
        CourseRepository2.getInstance().getCourseAuthority(course.id, this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadAuthority();
                    }
                }).observe(this, courseAuthority -> {
            // A late authority affects both the toolbar action and the swipe buttons, which
            // swipeMenuCreator builds from authority, so the adapter is refreshed.
            authority = courseAuthority;
            updateRightAction();
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Only the first class entry and its first course entry are read. The status stays unset
     * unless the data array has elements. A missing "course" object makes courseJson null and throws
     * outside the JSONException catch.
     */
    public final void parseClassInfo(Context context, Result result) {
        // A blank body leaves the Result untouched, so applyClassInfo ignores it.
        if (StringUtils3.isBlank(result.getRawData())) {
            return;
        }

        try {
            Clazz clazz = new Clazz();
            Course course = new Course();

            JSONObject json = new JSONObject(result.getRawData());
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject clazzJson = (JSONObject) array.get(0);
                clazz.id = clazzJson.optString("id");
                clazz.chatid = clazzJson.optString("chatid");
                clazz.bbsid = clazzJson.optString("bbsid");
                clazz.name = clazzJson.optString("name");

                JSONObject courseJson = clazzJson.optJSONObject("course");
                array = courseJson.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    JSONObject oc = (JSONObject) array.get(0);
                    course.id = oc.optString("id");
                    course.imageurl = oc.optString("imageurl");
                    course.name = oc.optString("name");
                }

                // The course is attached even when its nested array was empty, in which case its
                // fields keep their defaults.
                clazz.course = course;

                result.setStatus(1);
                result.setData(clazz);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_class_gorup_manager_new);
        // Without both ids nothing else is set up; the activity finishes and still makes the
        // closing instrumentation call.
        if (!readIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Order matters: the toolbar must exist before the dialog and title setup, and the adapter
        // from initData before setupListeners. The plan list itself is first fetched in onResume.
        initViews();
        // A fetch is made only when the intent carried no authority. The result arrives later,
        // after the dialog has already read the null value; the toolbar and the rows' swipe buttons read it again then.
        loadAuthority();
        setupGroupPlanDialog();
        loadManageInfo();
        initData();
        setupListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Plan mode shows the plan's name as title, otherwise a fixed title until applyGroupPlans sets
     * one. Registers for EventBus here, paired with the unregister in onDestroy.
     */
    public final void initData() {
        if (isGroupPlanMode()) {
            toolbar.getTitleView().setText(initialGroupPlan.getGroupPlanName());
        } else {
            toolbar.getTitleView().setText(getResources().getString(R.string.class_group_manage));
        }
        adapter = new NewTeacherClassGroupManageAdapter(this, groups, students);
        EventBus.getDefault().register(this);
        setupFooter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Uses the same marker as insertGroup's ungrouped entry, group id 0 and type 2, with a name
     * from resources.
     */
    public final Parcelable createNoGroupEntry() {
        ClassManageGroup parcelable = new ClassManageGroup();
        parcelable.setGroupName(getString(R.string.class_manager_no_group));
        parcelable.setGroupId(0);
        parcelable.setType(2);
        return parcelable;
    }

    /**
     * Runs inside the response converter. It copies the "result" field into the status and on 1
     * parses "data" into the list model; otherwise it copies "msg" into the message.
     */
    public final void parseStudentList(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(rawData);
            int resultValue = json.optInt("result");
            result.setStatus(resultValue);

            if (resultValue == 1) {
                String dataValues = json.optString("data");
                // The parameterized type makes Gson build ClassManageStudent elements instead of
                // generic maps.
                ParameterizedType type = DataParser.type(ClassStudentListData.class,
                        ClassManageStudent.class);
                result.setData((ClassStudentListData) GsonHolder.gson().fromJson(dataValues, type));
                if (result.getData() == null) {
                    // A missing "data" still yields an empty list object, so
                    // handleStudentPageResult can read it without a null check.
                    result.setData(new ClassStudentListData());
                }

            } else {
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * The option order matches showSortMenu, which highlights position 0, the number option, when
     * the popup is first built.
     */
    public final List<String> buildSortOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.class_student_sort_by_number));
        options.add(getResources().getString(R.string.class_student_sort_by_score));
        options.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return options;
    }

    /**
     * Width is the label measured at 16sp plus 24dp. Example: at density 3, a label 90px wide
     * gives 90 + 72 = 162px. Height fills the row.
     */
    public final SwipeMenuItem buildSwipeButton(String title, int color) {
        paint.setTextSize(DimensionUtils.spToPx(this, 16));
        int width = (int) paint.measureText(title);
        width += DimensionUtils.dpToPx(this, 24);
        return new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Only offered when the right action is visible, which needs class-manage authority.
     */
    public final void showActionMenu() {
        String manageTitle = getResources().getString(R.string.course_class_group_manager);
        String batchTitle = getResources().getString(R.string.course_class_group_manager_batch);

        List<String> items = new ArrayList<>();
        items.add(manageTitle);
        items.add(batchTitle);
        toolbar.showMenu(toolbar.getRightAction(), items, popupListener);
    }

    /**
     * Rows with an empty uid, such as the type-1 header row, are skipped.
     */
    public final List<String> collectStudentUids() {
        List<String> uids = new ArrayList<>();

        for (ClassManageStudent student : students) {
            if (!StringUtils3.isEmpty(student.getUid())) {
                uids.add(student.getUid());
            }
        }

        return uids;
    }

    /**
     * Acts only when the footer status is 2. Example: with visible positions 0 to 9 the span is 9;
     * a content count of 12 exceeds it, so loading is re-enabled with the end state shown; a count
     * of 8 disables it.
     */
    public final void checkLoadMore() {
        if (footer.getStatus() != 2) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisiblePosition = manager.findLastVisibleItemPosition();
        int firstVisiblePosition = manager.findFirstVisibleItemPosition();
        int count = adapter.getContentCount();
        if (count > lastVisiblePosition - firstVisiblePosition) {
            footer.setLoadEnable(true);
            footer.showEndState();

        } else {
            footer.setLoadEnable(false);
        }
    }

    /**
     * groups and the page counter are reset before the network check, so going offline still
     * empties the group rows while the reload view is shown. students is replaced when the next
     * first page arrives.
     */
    public final void reloadAll() {
        groups.clear();
        currentPage = 0;
        if (!CommonUtils2.isNetworkAvailable(this)) {
            reloadView.setVisibility(View.VISIBLE);
            CxToast.makeText(this, "亲，请检查你的网络连接…").show();
            return;
        }
        loadGroupPlans();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_STUDENT) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }

        } else if (requestCode == REQUEST_REFRESH) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }

        } else if (requestCode == REQUEST_ADD_GROUP) {
            // The group editor's result is used without checking resultCode; only a missing intent
            // or extra stops it.
            if (data == null) {
                return;
            }
            ClassManageGroup group = data.getParcelableExtra("group");
            if (group != null) {
                insertGroup(group);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQUEST_EDIT_GROUP) {
            if (data == null) {
                return;
            }
            ClassManageGroup group = (ClassManageGroup) data.getParcelableExtra("group");
            if (group != null) {
                updateGroupName(group);
                adapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }

        } else if (requestCode == REQUEST_CLASS_INFO) {
            if (data == null) {
                return;
            }
            ClassManageInfo info = (ClassManageInfo) data.getParcelableExtra("classInfo");
            if (info != null) {
                // Replaces classInfo with the edited copy and shows its class name as title.
                classInfo = info;
                toolbar.getTitleView().setText(classInfo.getClazzName());
            }

        } else if (requestCode == REQUEST_STUDENT_LIST) {
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("isChanged", false)) {
                reloadAll();
            }

        } else if (requestCode == REQUEST_OTHER) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }

        } else if (requestCode == REQUEST_CHOOSE_STUDENTS) {
            if (resultCode == RESULT_OK) {
                // After a batch move only the students are refetched, from page 1.
                loadStudents(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Taps within 500 ms of the last one are ignored. The title view is the only view
        // registered with this listener.
        if (CommonUtils.isFastClick(500)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == toolbar.getTitleView()) {
            toggleGroupPlanDialog();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged; no key is handled here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onReceiveMessage(int what, Bundle params) {
        // Updates one student's integral from a message whose "value" is JSON with typeflag
        // CXWEB_DATA_CLASS_PERSON and a nested "info" JSON holding uid and integral.
        if (what == 14720 && params != null) {
            try {
                String info = params.getString("value");
                if (StringUtils3.isEmpty(info)) {
                    return true;
                }
                JSONObject json = new JSONObject(info);
                String typeFlag = json.optString("typeflag");
                String infoDesc = json.optString("info");
                if (StringUtils3.isEqual("CXWEB_DATA_CLASS_PERSON", typeFlag)) {
                    JSONObject infoJson = new JSONObject(infoDesc);
                    String uid = infoJson.optString("uid");
                    infoJson.optString("loginName");
                    String integral = infoJson.optString("integral");

                    for (ClassManageStudent s : students) {
                        if (StringUtils3.isEqual(s.getUid(), uid)) {
                            // This sets the integral to the received value, unlike
                            // addIntegralToStudent, which adds. A non-numeric integral throws and
                            // is caught below.
                            s.setIntegral(Integer.parseInt(integral));
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reports the message as handled on every path, including ones that changed nothing.
        return true;
    }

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
        // Runs on every resume, including the first one after onCreate; this is where the plan
        // list is first fetched.
        loadGroupPlans();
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

    /**
     * 切换分组方案
     *
     * @param selBrivoTiaPlan
     */
    public void switchGroupPlan(BrivoTiaPlan selBrivoTiaPlan) {
        // Makes selBrivoTiaPlan current, rewrites the title and reloads its groups. A null plan is
        // ignored.
        if (selBrivoTiaPlan == null) {
            return;
        }
        // The arrow is reset even when the same plan is picked again.
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        if (selBrivoTiaPlan.equals(currentGroupPlan)) {
            return;
        }
        currentGroupPlan = selBrivoTiaPlan;
        if (StringUtils3.isEqual(selBrivoTiaPlan.getDefaultPlan(), "1")) {
            // For the default plan the title becomes a styled tag, one space and the plan name.
            // The spans cover indexes 0 to 4, the four bracketed characters, in grey at 14dp; the
            // space and the appended name stay unstyled.
            SpannableString spannableString = new SpannableString("[默认] ");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#666666"));
            spannableString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan aspan = new AbsoluteSizeSpan(14, true);
            spannableString.setSpan(aspan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            TextSizeSpan taspan = new TextSizeSpan(14);
            spannableString.setSpan(taspan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            toolbar.getTitleView().setText(spannableString);
            toolbar.getTitleView().append(selBrivoTiaPlan.getGroupPlanName());

        } else
            toolbar.getTitleView().setText(selBrivoTiaPlan.getGroupPlanName());
        loadGroups();
    }

    public final void handleStudentScoreResponse(CourseBaseResponse data, ClassManageStudent student, String score) {
        // Only a result of exactly 1 changes the local integral; any other value shows the
        // server's message.
        if (data.getResult() == 1) {
            addIntegralToStudent(student, score);

        } else {
            CxToast.makeText(this, data.getMsg()).show();
        }
    }

    /**
     * Opens the shared group editor in mode 1 for an existing group. The returned "group" only
     * updates its name locally.
     */
    public final void openEditGroup(ClassManageGroup group) {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putParcelable("group", group);
        args.putInt("mode", 1);

        ClassManageGroupEditActivity.launch(NewTeacherClassGroupManagerActivity.this,
                args, REQUEST_EDIT_GROUP);
    }

    /**
     * Opens or closes the plan picker and flips the title arrow to match. The current plan is
     * marked as selected each time it opens.
     */
    public final void toggleGroupPlanDialog() {
        int drawable = R.drawable.blue_ic_down;
        if (groupPlanDialog.isShowing()) {
            groupPlanDialog.dismiss();
        } else {
            if(currentGroupPlan!=null) {
                groupPlanDialog.setSelectedGroupId(currentGroupPlan.getGroupPlanId());
            }
            drawable = R.drawable.blue_ic_up;
            groupPlanDialog.show();
        }
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * 处理分组数据，并且加载学生
     *
     * @param result
     */
    public final void handleManageInfoResult(Result result) {
        // On status 1 it rebuilds groups from the response and either loads the first student page
        // or clears students. On failure it shows the reload view.
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            groups.clear();
            List<ClassManageGroup> list = classInfo.getGroup();
            if (list != null && !list.isEmpty()) {
                addGroups(list);
            }

            // Students are fetched only when the class reports some. Otherwise the list is cleared
            // at once so that no rows from a previous plan stay.
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true);

            } else {
                students.clear();
            }

            updateRightAction();
            updateEmptyView();

            // With no students and no groups there is nothing to page, so the footer stays
            // disabled.
            if (classInfo.getStudentCount() == 0 && groups.isEmpty()) {
                footer.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();

        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    reloadAll();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * The popup is built once and its listener reused. The position 0 highlight is set only at
     * that time.
     */
    public final void showSortMenu() {
        if (sortPopup == null) {
            sortPopup = new BottomOptionsWindow();
            sortPopup.showFocusable(this, buildSortOptions(), true);
            sortPopup.selectPosition(0);
            sortPopup.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
                @Override
                public void onTitleClick(String title) {
                    if (StringUtils3.isEqual(title, getResources().getString(R.string.class_student_sort_by_number))) {
                        // The chosen mode's cursor is cleared first. setSortMode ignores the
                        // current mode, so picking it again only clears its cursor.
                        lastNumberPersonId = "";
                        setSortMode(SORT_BY_NUMBER);

                    } else if (StringUtils3.isEqual(title, getResources().getString(R.string.class_student_sort_by_score))) {
                        lastScorePersonId = "";
                        setSortMode(SORT_BY_SCORE);

                    } else if (StringUtils3.isEqual(title, getResources().getString(R.string.class_student_sort_by_score_desc))) {
                        lastScoreDescPersonId = "";
                        setSortMode(SORT_BY_SCORE_DESC);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }

        sortPopup.showAtBottom(toolbar);
    }

    /**
     * A change of mode reloads everything, and the new list starts from page 1.
     */
    public final void setSortMode(int sortBy) {
        if (sortBy == sortMode) {
            return;
        }

        sortMode = sortBy;
        reloadAll();
    }

    /**
     * Replaces clazz and course only on status 1 with non-null data. The new course is the one
     * nested in the parsed class.
     */
    public final void applyClassInfo(Result result) {
        if (result.getStatus() == 1) {
            Clazz clazz = (Clazz) result.getData();
            if (clazz != null) {
                this.clazz = clazz;
                this.course = clazz.course;
            }
        }
    }

    /**
     * Adds the picked score to the local integral of the first row with the same uid. Example:
     * integral 5 and "-3" give 2. A non-numeric score is caught.
     */
    public final void addIntegralToStudent(ClassManageStudent student, String integral) {
        if (student == null || StringUtils3.isEmpty(integral)) {
            return;
        }

        try {
            for (ClassManageStudent s : students) {
                if (StringUtils3.isEqual(s.getUid(), student.getUid())) {
                    s.setIntegral(Integer.parseInt(integral) + s.getIntegral());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用分组方案。
     *
     * @param selBrivoTiaPlans
     */
    public void applyGroupPlans(ArrayList<BrivoTiaPlan> selBrivoTiaPlans) {
        // An empty or null list changes nothing, so the current plan and title stay.
        if (selBrivoTiaPlans == null || selBrivoTiaPlans.size() <= 0)
            return;
        // 找出默认分组方案。
        BrivoTiaPlan defaultPlan = null;
        // The loop does not stop at the first match, so the last plan marked "1" wins. Example:
        // plans A(0), B(1), C(1) pick C.
        for (BrivoTiaPlan selBrivoTiaPlan : selBrivoTiaPlans) {
            if (StringUtils3.isEqual(selBrivoTiaPlan.getDefaultPlan(), "1")) {
                defaultPlan = selBrivoTiaPlan;
            }
        }
        if (defaultPlan == null) {
            defaultPlan = selBrivoTiaPlans.get(0);
        }

        // Keeps the arrow pointing up while the picker is open.
        if (groupPlanDialog!=null&&groupPlanDialog.isShowing())
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);

        // contains uses equals. When the current plan is still listed it is kept and only its
        // groups reload, and the title is not rewritten.
        if (currentGroupPlan != null && selBrivoTiaPlans.contains(currentGroupPlan)) {
            loadGroups();
            return;
        } else {
            currentGroupPlan = defaultPlan;
        }

        // When no plan in the list has getDefaultPlan() equal to "1", defaultPlan is the first
        // plan in the list, so it is never null here.
        if (StringUtils3.isEqual(defaultPlan.getDefaultPlan(), "1")) {
            // Builds the same styled default title as switchGroupPlan.
            SpannableString spannableString = new SpannableString("[默认] ");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#666666"));
            spannableString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan aspan = new AbsoluteSizeSpan(14, true);
            spannableString.setSpan(aspan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            TextSizeSpan taspan = new TextSizeSpan(14);
            spannableString.setSpan(taspan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            toolbar.getTitleView().setText(spannableString);
            toolbar.getTitleView().append(defaultPlan.getGroupPlanName());
        } else {
            toolbar.getTitleView().setText(defaultPlan.getGroupPlanName());
        }

        loadGroups();
    }

    /**
     * Without a threadMode, EventBus delivers on the posting thread, unlike editClassName, which
     * asks for the main thread.
     */
    @Subscribe
    public void reloadData(ReloadEvent event) {
        reloadAll();
    }

    /**
     * The group is dismissed only after the positive button; cancel just closes the dialog.
     */
    public final void showDismissGroupDialog(ClassManageGroup group) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.class_manage_dismiss_group);
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissGroup(group);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    public final void handleDismissGroupResponse(CourseBaseResponse response, ClassManageGroup group) {
        // The dismiss reply is judged by isStatus, while score changes check getResult() == 1. On
        // failure the server's message is shown.
        if (response.isStatus()) {
            reloadAll();

        } else {
            CxToast.makeText(this, response.getMsg()).show();
        }
    }
}
