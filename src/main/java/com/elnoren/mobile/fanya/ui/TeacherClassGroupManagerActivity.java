/*
 * Shows a teacher the groups and students of one class and lets them manage both. onCreate reads
 * the class and course ids from the intent, then loadClassInfo runs, and on each resume
 * loadClassManageInfo fetches class details. A successful class-detail result rebuilds groups and
 * starts paged student loading through loadStudents and onStudentListLoaded. groups and students
 * are shared lists handed to TeacherClassGroupManageAdapter, so each change to them is followed by
 * notifyDataSetChanged. Swipe menus, the toolbar menu and list taps open other screens whose
 * results return in onActivityResult, while score changes are applied in place from a server reply
 * or a web message.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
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
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.view.ChangeScoreDialog;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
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

import api.service.CourseApi;
import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.resource.db.CourseResourceDao;
import info.Placeholder;
import network.HttpClientBuilder;
import ui.bottomoptions.BottomOptionsWindow;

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

/**
 * Extends BaseActivity, whose onReceiveMessage hook is overridden near the end; the annotation
 * goes with the NBS calls made in the lifecycle methods below.
 */
@NBSInstrumented
public class TeacherClassGroupManagerActivity extends BaseActivity{
    
    /**
     * Passes the CourseAuthority, which decides whether the toolbar plus action and the swipe
     * menus appear; the caller receives request back in its own onActivityResult.
     */
    public static void startForResult(Activity activity, String clazzId, String courseId, String clsName , CourseAuthority authority,int request) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", clazzId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", clsName);
        bundle.putParcelable("authority", authority);
        Intent intent = new Intent(activity, TeacherClassGroupManagerActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, request);
    }

    /** Opens the class's management from any screen (the course's mirror flag rides along). */
    public static void launch(Context context, String clazzId, String courseId, String clsName, int isMirror) {
        // Unlike startForResult this puts no authority, so parseArguments leaves courseAuthority
        // null and the manage controls stay hidden; isMirror is stored in the extras but
        // parseArguments does not read it.
        Bundle bundle = new Bundle();
        bundle.putString("classId", clazzId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", clsName);
        bundle.putInt("isMirror", isMirror);
        Intent intent = new Intent(context, TeacherClassGroupManagerActivity.class);
        intent.putExtras(bundle);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Request codes are consecutive offsets from one base, each being the base plus 0 to 9, so
     * onActivityResult can tell the launched screens apart.
     */
    public static final int REQUEST_ADD_STUDENT = 0xFE00;
    public static final int REQUEST_IMPORT_STUDENT = REQUEST_ADD_STUDENT + 1;
    public static final int REQUEST_GROUP_STUDENTS = REQUEST_ADD_STUDENT + 2;
    public static final int REQUEST_CREATE_GROUP = REQUEST_ADD_STUDENT + 3;
    public static final int REQUEST_RENAME_GROUP = REQUEST_ADD_STUDENT + 4;
    public static final int REQUEST_CHOOSE_GROUP = REQUEST_ADD_STUDENT + 5;
    public static final int REQUEST_CLASS_INFO = REQUEST_ADD_STUDENT + 6;
    public static final int REQUEST_CLASS_SETTING = REQUEST_ADD_STUDENT + 7;
    public static final int REQUEST_STUDENT_SETTING = REQUEST_ADD_STUDENT +8;
    public static final int REQUEST_BATCH_EDIT= REQUEST_ADD_STUDENT +9;

    public static final int PAGE_SIZE = 20; // 每页拉取的数量
    /**
     * Values of sortMode; SORT_BY_SCORE and SORT_BY_SCORE_DESC are also passed as the order
     * argument of classPersonOrderUrl, so their numbers become part of the request.
     */
    public static final int SORT_BY_SCORE = 0;
    public static final int SORT_BY_SCORE_DESC = 1;
    public static final int SORT_BY_NUMBER = 2;

    /**
     * Created on the first showSortOptions call and reused afterwards.
     */
    public BottomOptionsWindow sortOptionsWindow;
    public NBSTraceUnit nbsTraceUnit;
    public Clazz clazz;
    public Course course;
    public View loadingView;
    public CToolbar toolbar;
    public ClassManageInfo classManageInfo;
    public SwipeRecyclerView recyclerView;
    public TextView emptyMessageView;
    public TeacherClassGroupManageAdapter adapter;
    /**
     * Last page number reported by the server; 0 means nothing is loaded yet, which makes
     * loadStudents start at page 1.
     */
    public int currentPage;
    public ListFooter listFooter;
    public View reloadView;
    public FlowerLoader flowerManager;
    /**
     * Paging cursors, one per sort mode: the last class-person id returned for that mode, sent
     * with the next page request; an empty cursor means start from the beginning.
     */
    public String lastScoreId;
    public String lastScoreDescId;
    public String lastNumberId;
    public CourseAuthority courseAuthority;
    /**
     * Both lists are handed to the adapter by reference, so they are changed in place and never
     * reassigned.
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();
    public List<ClassManageStudent> students = new ArrayList<>();
    /**
     * Built during field initialization on the main thread, so runnables posted to it run on the
     * UI thread.
     */
    public Handler handler = new Handler();
    /**
     * The default order is by number, so the first student request goes through classPersonUrl.
     */
    public int sortMode = SORT_BY_NUMBER;

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // Compares against the toolbar's own action views by identity; the right action is
            // only visible when class management is allowed, as set in initView.
            if (action == TeacherClassGroupManagerActivity.this.toolbar.getLeftAction()) {
                // 返回
                onBackPressed();
            } else if (action == TeacherClassGroupManagerActivity.this.toolbar.getRightAction()) {
                // 分组管理菜单
                showManageMenu();
            }
        }
    };

    public PopupMenu2.OnMenuItemClickListener sortItemListener = new PopupMenu2.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(String item) {
            // Matches by visible text, so these strings must equal the ones built in
            // showManageMenu.
            if (StringUtils3.isEqual(getString(R.string.course_class_group_manager), item)) {
                openCreateGroup();
            } else if (StringUtils3.isEqual(getString(R.string.course_class_group_manager_batch), item)) {
                openBatchEditStudents();
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Students and groups share one adapter; the item's class decides which screen opens,
            // and any other item is ignored.
            Object object = adapter.getItem(position);
            if (object instanceof ClassManageStudent) {
                ClassManageStudent student = (ClassManageStudent) object;
                openStudentStudyInfo(student);
            } else if (object instanceof ClassManageGroup) {
                ClassManageGroup group = (ClassManageGroup) object;
                openGroupStudentList(group);
            }
        }
    };

    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Drops repeated taps in quick succession so the target screen or dialog is not opened
            // twice.
            if (CommonUtils.isFastClick()) {
                return;
            }

            int menuPosition = menuBridge.getPosition();
            Object object = adapter.getItem(adapterPosition);
            // Student rows get a single move item, so menuPosition is not checked for them.
            if (object instanceof ClassManageStudent) {
                ClassManageStudent student = (ClassManageStudent) object;
                moveStudentToGroup(student);
                menuBridge.closeMenu();
            } else if (object instanceof ClassManageGroup) {
                ClassManageGroup group = (ClassManageGroup) object;
                // 0: 重命名, 1: 解散
                if (menuPosition == 0) {
                    menuBridge.closeMenu();
                    openRenameGroup(group);
                } else if (menuPosition == 1) {
                    menuBridge.closeMenu();
                    showDismissGroupDialog(group);
                }
            }
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // Called for each row. Rows get menus only when the authority allows class management,
            // and only the two sliding view types get items; the order of items added here must
            // match the positions read in menuClickListener.
            int type = adapter.getItemViewType(position);
            if (courseAuthority == null || courseAuthority.getClazzManage() != 1) {
                return;
            }
            if (type == TeacherClassGroupManageAdapter.ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_stick)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.grouplist_Dismiss), getResources().getColor(R.color.common_delete)));
            } else if (type == TeacherClassGroupManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_stick)));
            }
        }
    };

    /**
     * Reused only to measure menu titles in createMenuItem.
     */
    public Paint paint = new Paint();
    public BaseArrayRecyclerViewAdapter.OnFooterShowListener footerCallback = new BaseArrayRecyclerViewAdapter.OnFooterShowListener() {
        @Override
        public void onFooterShow(View footer) {
            // The footer is the ListFooter added in initFooter, whose load-more listener calls
            // loadStudents(false).
            if (footer != null && (footer instanceof ListFooter)) {
                ((ListFooter) footer).loadMore();
            }
        }
    };

    public TeacherClassGroupManageAdapter.TeacherClassManagerItemListener adapterCallback = new TeacherClassGroupManageAdapter.TeacherClassManagerItemListener() {
        @Override
        public ClassManageInfo getInfo() {
            // Lets the adapter read the latest class info, which stays null until the first
            // class-detail response arrives.
            return classManageInfo;
        }

        @Override
        public void onItemClick(ClassManageStudent student) {
            //学生item点击通过聊天个人主页跳转
            if (student == null) {
                return;
            }
            openUserProfile(student.getUid());
        }

        @Override
        public void onIntegralClick(ClassManageStudent student) {
            // 点击学生积分操作
            if (student == null) {
                return;
            }
            showChangeScoreDialog(student);
        }

        @Override
        public UserFlower getFlower(ClassManageStudent member) {
            // Returns null until a FlowerLoader exists, that is, before loadFlowers has been
            // called.
            return findStudentFlower(member);
        }

        @Override
        public void onSortClick() {
            showSortOptions();
        }
    };

    // 视图
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        // The plus action shows only when clazzManage is 1; updateRightAction repeats this check
        // after class details arrive.
        if (courseAuthority != null && courseAuthority.getClazzManage() == 1) {
            toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        loadingView = findViewById(R.id.pbWait);
        // Loading and reload views start hidden; the request observers toggle them.
        loadingView.setVisibility(View.GONE);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rvView);
        emptyMessageView = (TextView) findViewById(R.id.tvEmptyMessage);
        
        reloadView =  findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        // Hides the same view held in emptyMessageView; updateEmptyView shows it again when there
        // is nothing to list.
        findViewById(R.id.tvEmptyMessage).setVisibility(View.GONE);
    }

    // 数据
    public final boolean parseArguments() {
        // Returns false when extras are missing or either id is empty, and onCreate then finishes
        // the activity.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }

        String clazzId = bundle.getString("classId");
        String courseId = bundle.getString("courseId");
        String clsName = bundle.getString("className");
        // May be null, as it is when the screen is opened through launch.
        courseAuthority = bundle.getParcelable("authority");
        if (!StringUtils3.isEmpty(clazzId) && !StringUtils3.isEmpty(courseId)) {
            // Only ids and the class name are set here; loadClassInfo later replaces clazz and
            // course with server data.
            clazz = new Clazz();
            clazz.id = clazzId;
            clazz.name = clsName;
            course = new Course();
            course.id = courseId;
            return true;
        }

        return false;
    }

    public final List<String> getScoreOptions() {
        List<String> scoreList = new ArrayList<>();
        // Produces the 21 values from -10 to 10; index 10 holds "0", where showChangeScoreDialog
        // preselects.
        for (int i = -10; i < 11; i++) {
            scoreList.add(i + "");
        }
        return scoreList;
    }

    public final List<String> getSortOptions() {
        // Entries appear in this order in the sort window; onTitleClick matches them by text, not
        // by position.
        List<String> scoreList = new ArrayList<>();
        scoreList.add(getResources().getString(R.string.class_student_sort_by_number));
        scoreList.add(getResources().getString(R.string.class_student_sort_by_score));
        scoreList.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return scoreList;
    }

    /**
     * Sends score as a change, not a total; on success updateStudentScore adds it to the student's
     * current integral. The lambda given to the converter repeats this same call with the same
     * arguments.
     */
    public final void changeScore(final ClassManageStudent student, final int index, final String score) {
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this, () -> changeScore(student, index, score)) {
            @Override
            public CourseBaseResponse convert(String jsonData) throws IOException {
                return GsonHolder.gson().fromJson(jsonData, CourseBaseResponse.class);
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://study-api.example/")
                .create(CourseApi.class)
                .changeScore(clazz.id, AccountManager.getInstance().getAccount().getFid()
                        , AccountManager.getInstance().getAccount().getPuid(), student.getUid()
                        , score).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                        if (courseBaseResponseResource2.isLoading()){
                            // index comes from the dialog list, so below 10 is a negative change
                            // and above 10 a positive one; index 10 shows no toast.
                            if (index < 10) {
                                CxToast.makeText(TeacherClassGroupManagerActivity.this,
                                        "").show();
                            }else if (index > 10){
                                CxToast.makeText(TeacherClassGroupManagerActivity.this,
                                        "").show();
                            }
                        }else if (courseBaseResponseResource2.isSuccess()){
                            loadingView.setVisibility(View.GONE);
                            onChangeScoreResult(courseBaseResponseResource2.data, student, score);
                        }else if (courseBaseResponseResource2.isError()){
                                loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public final void onChangeScoreResult(CourseBaseResponse data, ClassManageStudent student, String score) {
        // This reply signals success with result 1, unlike dismissGroup which reads isStatus; on
        // failure the server message is shown and the list is left unchanged.
        if (data.getResult() == 1) {
            updateStudentScore(student, score);
        } else {
            CxToast.makeText(TeacherClassGroupManagerActivity.this,
                    data.getMsg()).show();
        }
    }

    /**
     * A group with id 0 and type 2 acts as the no-group entry; insertGroup relies on the same pair
     * to find it.
     */
    public final Parcelable createNoGroup() {
        ClassManageGroup group = new ClassManageGroup();
        group.setGroupName(getString(R.string.class_manager_no_group));
        group.setGroupId(0L);
        group.setType(2);
        return group;
    }

    /**
     * Sizes the item to its title: text measured at 16sp plus 24dp padding. For example, a title
     * measuring 64 px on a screen with density 2 gives 64 + 48 = 112 px.
     */
    public final SwipeMenuItem createMenuItem(String title, int bgColor) {
        paint.setTextSize(DimensionUtils.spToPx(this, 16.0F));
        float len =paint.measureText(title);
         int width = (int) ((int) len + DimensionUtils.dpToPx(this, 24.0F));
        return new SwipeMenuItem(this)
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Skips students whose uid is empty.
     */
    public final List<String> getStudentUids() {
        List<String> uids = new ArrayList<>();
        for (ClassManageStudent member: students) {
            if (!StringUtils3.isEmpty(member.getUid())) {
                uids.add(member.getUid());
            }
        }
        return uids;
    }

    public final UserFlower findStudentFlower(ClassManageStudent member) {
        if (flowerManager == null) {
            return null;
        }
        String uid = member.getUid();
        return flowerManager.findFlower(uid);
    }

    /**
     * The loader is created once and reused; its onNothingToLoad callback refreshes the adapter.
     */
    public void loadFlowers() {
        if (flowerManager == null) {
            flowerManager = new FlowerLoader(this, getSupportLoaderManager());
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> personUids = new ArrayList<>();
        if (students != null) {
            personUids.addAll(getStudentUids());
        }
    }

    public final void initData() {
        toolbar.getTitleView().setText(getResources().getString(R.string.class_group_manage));
        // The adapter receives the two shared lists, so later in-place changes show after
        // notifyDataSetChanged.
        adapter = new TeacherClassGroupManageAdapter(this, groups, students);
        // Matched by unregister in onDestroy; the subscribers in this class are reloadData and
        // editClassName.
        EventBus.getDefault().register(this);
        // initFooter adds the footer to the adapter, so it must run after the adapter is created
        // above.
        initFooter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置recyclerView左滑出现菜单的监听
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 条目点击监听
        recyclerView.setOnItemClickListener(itemClickListener);
        // 菜单点击事件监听
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        // 设置Adapter
        recyclerView.setAdapter(adapter);
    }

    public final void initFooter() {
        // Load-more starts disabled; onStudentListLoaded enables it when more pages remain.
        listFooter = new ListFooter(this);
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStudents(false);
            }
        });
        listFooter.setLoadEnable(false);
        adapter.addFooterView(listFooter);
    }

    public final void initListener() {
        adapter.setListener(adapterCallback);
        adapter.setOnFooterShowListener(footerCallback);
        // Each scroll-state change rechecks whether the footer should stay enabled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateFooterState();
            }
        });
    }

    // 跳转到添加学生界面
    public final void openAddStudent() {
        // Opens AddStudentActivity with member type 0, no verification and group choice allowed;
        // RESULT_OK comes back as a full reload.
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

    public final void loadStudents(final boolean refresh) {

        // A following page is requested only when appending after at least one loaded page; a
        // refresh, or no page yet, goes back to page 1 and clears all three cursors. For example,
        // currentPage 3 without refresh requests page 4.
        int page = 1;
        if (!refresh && currentPage >= 1) {
            page = currentPage + 1;
        } else {
            lastNumberId = lastScoreId = lastScoreDescId = "";
        }

        String url;
        // Number order uses classPersonUrl, while both score orders use classPersonOrderUrl with
        // sortMode as the order value; an empty cursor is sent as "0".
        if (sortMode == SORT_BY_NUMBER) {
            if (StringUtils3.isEmpty(lastNumberId)) {
                url = ApiUrls.classPersonUrl(course.id, clazz.id, 0L, page, PAGE_SIZE, 0, "0");
            } else {
                url = ApiUrls.classPersonUrl(course.id, clazz.id, 0L, page, PAGE_SIZE, 0, lastNumberId);
            }
        } else {
            if (sortMode == SORT_BY_SCORE ){
                if (StringUtils3.isEmpty(lastScoreId)) {
                    url = ApiUrls.classPersonOrderUrl(course.id, clazz.id, -1L, page, PAGE_SIZE, "0", sortMode);
                } else {
                    url = ApiUrls.classPersonOrderUrl(course.id, clazz.id, -1L, page, PAGE_SIZE, lastScoreId, sortMode);
                }
            }else {
                if (StringUtils3.isEmpty(lastScoreDescId)) {
                    url = ApiUrls.classPersonOrderUrl(course.id, clazz.id, -1L, page, PAGE_SIZE, "0", sortMode);
                } else {
                    url = ApiUrls.classPersonOrderUrl(course.id, clazz.id, -1L, page, PAGE_SIZE, lastScoreDescId, sortMode);
                }
            }
        }

        // 请求学生列表

        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> loadStudents(refresh)) {
            @Override
            public Result convert(String jsonData) throws IOException {
                Result data = new Result();
                data.setRawData(jsonData);
                parseStudentList(data);
                return data;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
        .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resultResource2) {
                        if (resultResource2.isLoading()){
                            reloadView.setVisibility(View.GONE);
                            // Shows full-screen loading only for a first or refreshed page;
                            // appending keeps the current list visible.
                            if (refresh  || currentPage < 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            }else{
                                loadingView.setVisibility(View.GONE);
                            }
                        }else if (resultResource2.isSuccess()){
                            loadingView.setVisibility(View.GONE);
                            onStudentListLoaded(resultResource2.data);
                        }else if (resultResource2.isError()){
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Appends to the existing groups; callers clear the list first.
     */
    public final void addGroups(List<ClassManageGroup> groupList) {
        groups.addAll(groupList);
        for (ClassManageGroup group : groupList) {
            group.getGroupStudentCount();
        }
    }

    /**
     * Both entries are routed by their text in sortItemListener.
     */
    public final void showManageMenu() {
        String manage = getResources().getString(R.string.course_class_group_manager);
        String batch = getResources().getString(R.string.course_class_group_manager_batch);
        List<String> menuItems = new ArrayList<>();
        menuItems.add(manage);
        menuItems.add(batch);
        toolbar.showMenu(toolbar.getRightAction(), menuItems, sortItemListener);
    }

    /**
     * Opens the choose-and-edit fragment in mode 2 with a no-group entry as its group; RESULT_OK
     * reloads only the students.
     */
    public final void openBatchEditStudents() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("group", createNoGroup());
        bundle.putInt("mode", 2);
        FragmentLauncher.startFragmentForResult(this, ClassManageChooseAndEditStudentFragment.class, bundle, REQUEST_BATCH_EDIT);
    }

    /**
     * openRenameGroup uses mode 1 together with an existing group, while this call passes mode 2
     * and no group.
     */
    public final void openCreateGroup() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putInt("mode", 2);
        ClassManageGroupEditActivity.launch(this, bundle, REQUEST_CREATE_GROUP);
    }

    /**
     * Asks the server to dismiss the group by id; on success onDismissGroupResult reloads
     * everything instead of removing the row locally.
     */
    public final void dismissGroup(final ClassManageGroup group) {

        // 删除分组接口
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this, () -> dismissGroup(group)) {
                    @Override
                    public CourseBaseResponse convert(String jsonData) throws IOException {
                        return GsonHolder.gson().fromJson(jsonData, CourseBaseResponse.class);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .disMissClassInnerGroup(course.id,clazz.id,group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource2) {
                        if (courseBaseResponseResource2.isLoading()){
                            loadingView.setVisibility(View.VISIBLE);
                        }else if (courseBaseResponseResource2.isSuccess()){
                            loadingView.setVisibility(View.GONE);
                            onDismissGroupResult(courseBaseResponseResource2.data, group);
                        }else if (courseBaseResponseResource2.isError()){
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    public final void onDismissGroupResult(CourseBaseResponse data, ClassManageGroup group) {
        if (data.isStatus()) {
            reload();
        } else {
            CxToast.makeText(this, data.getMsg()).show();
        }
    }

    /**
     * Nothing is sent until the teacher confirms; the cancel button just closes the dialog.
     */
    public final void showDismissGroupDialog(final ClassManageGroup group) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.class_manage_dismiss_group);
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除分组接口
                        dismissGroup(group);
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Empties groups and resets the page counter, then the class-detail request rebuilds groups
     * and, if there are students, reloads them from page 1. students is not cleared here; it is
     * replaced when the first page arrives or cleared when the class has no students.
     */
    public final void reload() {
        groups.clear();
        currentPage = 0;
        loadClassManageInfo();
    }

    /**
     * Applies the same rule as initView, run again after class details load.
     */
    public final void updateRightAction() {
        if (courseAuthority != null && courseAuthority.getClazzManage() == 1) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every onResume and on reload; the parser fills the Result so the observer only
     * dispatches it, and an error shows the reload view.
     */
    public final void loadClassManageInfo() {
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> loadClassManageInfo()) {
                    @Override
                    public Result convert(String jsonData) throws IOException {
                        Result data = new Result();
                        data.setRawData(jsonData);
                        ClassManageParser.getInstance().parseClassManageInfo(data);
                        return data;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchClsDetail(course.id, clazz.id, "")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resultResource2) {
                        if (resultResource2.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        } else if (resultResource2.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onClassManageInfoLoaded(resultResource2.data);
                        } else if (resultResource2.isError()) {
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Status 1 means the parser stored a ClassManageInfo. The order of the steps below matters
     * because updateEmptyView reads classManageInfo and both lists.
     */
    public final void onClassManageInfoLoaded(Result data) {
        if (data.getStatus() == 1) {
            classManageInfo = (ClassManageInfo) data.getData();
            groups.clear();
            List<ClassManageGroup> groupList = classManageInfo.getGroup();
            if (groupList != null && !groupList.isEmpty()) {
                addGroups(groupList);
            }
            // loadStudents(true) completes later, so updateEmptyView and notifyDataSetChanged here
            // still see the previous students until onStudentListLoaded refreshes them.
            if (classManageInfo.getStudentCount() > 0) {
                loadStudents(true);
            } else {
                students.clear();
            }
            updateRightAction();
            updateEmptyView();
            // With no students and no groups there is nothing to page through.
            if (classManageInfo.getStudentCount() == 0 && groups.isEmpty()) {
                listFooter.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        } else {
            // On failure the reload view becomes a retry button that starts reload.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    reload();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_STUDENT) {
            if (resultCode == RESULT_OK) {
                reload();
            }
        } else if (requestCode == REQUEST_IMPORT_STUDENT) {
            if (resultCode == RESULT_OK) {
                reload();
            }
        } else if (requestCode == REQUEST_CREATE_GROUP) {
            // Needs the created group in the "group" extra; insertGroup places it before the
            // no-group entry.
            if (data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    insertGroup(group);
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_RENAME_GROUP) {
            if (data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    updateGroupName(group);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == RESULT_OK) {
                reload();
            }
        } else if (requestCode == REQUEST_CLASS_INFO) {
            if (data != null) {
                // Only the title is updated from the returned class info; groups and students are
                // kept as they are.
                ClassManageInfo classInfo = data.getParcelableExtra("classInfo");
                if (classInfo != null) {
                    classManageInfo = classInfo;
                    toolbar.getTitleView().setText(classManageInfo.getClazzName());
                }
            }
        } else if (requestCode == REQUEST_GROUP_STUDENTS) {
            if (data != null) {
                // The group list screen reports changes through an isChanged flag rather than
                // through resultCode.
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    reload();
                }
            }
        } else if (requestCode == REQUEST_CLASS_SETTING) {
            if (resultCode == RESULT_OK) {
                reload();
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == RESULT_OK) {
                // Batch editing only reloads students, so groups are not fetched again.
                loadStudents(true);
            }
        }
    }

    /**
     * Keeps the no-group entry last. With existing groups, the new one goes right before the
     * no-group entry found from the end, or at the end when there is none. With no groups, a
     * type-1 entry is added first, then the new group, then a no-group entry counting all class
     * students if any students are listed.
     */
    public final void insertGroup(ClassManageGroup group) {
        if (!groups.isEmpty()) {
            // 插入到未分组项之前
            int index = -1;
            for (int i = groups.size() - 1; i >= 0; i--) {
                ClassManageGroup g = groups.get(i);
                if (g.getGroupId() == 0L && g.getType() == 2) {
                    index = i;
                    break;
                }
            }
            // For example [type-1, A, no-group] plus B becomes [type-1, A, B, no-group].
            if (index != -1) {
                groups.add(index, group);
            } else {
                groups.add(group);
            }
        } else  {

            ClassManageGroup group1 = new ClassManageGroup();
            group1.setType(1);
            groups.add(group1);
            groups.add(group);

            if (!students.isEmpty()) {
                ClassManageGroup noGroup = new ClassManageGroup();
                noGroup.setGroupId(0L);
                noGroup.setType(2);
                noGroup.setGroupName("");
                noGroup.setGroupStudentCount(classManageInfo.getStudentCount());
                groups.add(noGroup);
            }
        }
    }

    /**
     * Matches by group id and renames only the first match; an unknown id changes nothing.
     */
    public final void updateGroupName(ClassManageGroup group) {
        for (ClassManageGroup g : groups) {
            if (g.getGroupId() == group.getGroupId()) {
                g.setGroupName(group.getGroupName());
                break;
            }
        }
    }

    /**
     * Hands the full class info, the group and the authority to ClassStudentListFragment; its
     * isChanged result decides whether to reload.
     */
    public final void openGroupStudentList(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classManageInfo);
        bundle.putParcelable("group", group);
        bundle.putParcelable("authority", courseAuthority);
        bundle.putInt("option", 1);
        Intent intent = new Intent(this, ClassStudentListFragment.class);
        intent.putExtras(bundle);
        FragmentLauncher.startFragmentForResult(this, ClassStudentListFragment.class, bundle, REQUEST_GROUP_STUDENTS);
    }

    /**
     * Does nothing when the student has no url, but the page it opens is built from the class,
     * course and student ids plus this account's person id for the course, not from that url.
     */
    public final void openStudentStudyInfo(ClassManageStudent student) {
        if (StringUtils3.isEmpty(student.getUrl())) {
            return;
        }
        MoocActionManager actionManager = MoocActionManager.getInstance();
        String personId = CourseResourceDao.getInstance(this).findPersonId(
                AccountManager.getInstance().getAccount().getUid(), course.id);
        actionManager.openToolWeb(this, "", 2,
                ApiUrls.studyInfoUrl(clazz.id, course.id, student.getUid(), "", personId));
    }

    /**
     * The chosen group comes back as REQUEST_CHOOSE_GROUP, where RESULT_OK reloads the list.
     */
    public final void moveStudentToGroup(ClassManageStudent student) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putString("userId", student.getUid());
        bundle.putParcelable("authority", courseAuthority);
        ClassManageChooseGroupActivity.start(this, bundle, REQUEST_CHOOSE_GROUP);
    }

    /**
     * Any posted Placeholder event triggers a full reload; no thread mode is set, so EventBus
     * calls this on the posting thread.
     */
    @Subscribe
    public void reloadData(Placeholder placeholder) {
        reload();
    }

    /**
     * Runs on the main thread because it updates the toolbar; events for another class or with an
     * empty name are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzEditEvent clazzInfo) {
        String clazzId = clazzInfo.getClazzId();
        String clazzName = clazzInfo.getClazzName();
        if (StringUtils3.isEmpty(clazzName) || !StringUtils3.isEqual(clazzId, clazz.id)) {
            return;
        }
        clazz.name = clazzName;
        toolbar.getTitleView().setText(clazzName);
    }

    /**
     * Adds course chat extras only when ChatManager can build them for this class; otherwise the
     * plain profile intent is used.
     */
    public final void openUserProfile(String uid) {
        Intent intent = ProfileIntents.createIntent(this, uid);
        ChatCourseInfo chatCourseInfo = ChatManager.getInstance(this).buildCourseChatInfo(clazz, false);
        if (chatCourseInfo != null) {
            intent.putExtra(CommonConstants.CHAT_TYPE_EXTRA, CommonConstants.CHAT_TYPE_COURSE);
            intent.putExtra("clazzData", chatCourseInfo);
        }
        startActivity(intent);
    }

    /**
     * The result comes back as REQUEST_RENAME_GROUP with the renamed group, which updateGroupName
     * applies by id.
     */
    public final void openRenameGroup(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("group", group);
        bundle.putInt("mode", 1);
        ClassManageGroupEditActivity.launch(this, bundle, REQUEST_RENAME_GROUP);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // startTracing and activityCreateEndIns bracket onCreate, so the early-exit path also ends
        // the trace before returning.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_class_gorup_manager);
        // 获取传参并校验
        if (!parseArguments()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // 初始化视图
        initView();
        // Must follow initView, because its observer toggles loadingView and reloadView.
        loadClassInfo();
        // 初始化数据
        initData();
        // 初始化事件
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        // Each lifecycle override reports to the NBS monitor or instrumentation around the call to
        // super.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Refreshes class details, groups and students every time the screen comes to the
        // foreground, including the first time after onCreate.
        loadClassManageInfo();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in initData.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the empty message only when the server count is zero or less and both lists are empty.
     * When getAddStudentBycouseSet is 1, the text from the tag to the end becomes a link that
     * calls openAddStudent.
     */
    public final void updateEmptyView() {
        int totalCount = classManageInfo.getStudentCount();

         if ((totalCount <= 0) && groups.isEmpty() && students.isEmpty()) {
            if (classManageInfo.getAddStudentBycouseSet() == 1) {
                String message = getString(R.string.class_manager_empty_message);
                int tagIndex = message.indexOf(getString(R.string.class_manager_empty_message_tag));
                SpannableString spannableString = new SpannableString(message);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        openAddStudent();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint tp) {
                        super.updateDrawState(tp);
                        tp.setColor(Color.parseColor(""));
                        tp.setUnderlineText(false);
                    }
                };

                spannableString.setSpan(clickableSpan, tagIndex, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyMessageView.setText(spannableString);
                // The ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyMessageView.setText(R.string.class_manager_empty_message_no_auth);
            }
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the footer reports status 2. It compares the number of content rows with the
     * visible span: more content than fits keeps loading enabled and shows the end state,
     * otherwise loading is disabled. For example, 25 rows with positions 0 to 9 visible gives 25 >
     * 9, so loading stays enabled.
     */
    public final void updateFooterState() {
        if (listFooter.getStatus() != 2) {
            return;
        }

        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleIndex = lm.findLastVisibleItemPosition();
        int firstVisibleIndex = lm.findFirstVisibleItemPosition();
        if (adapter.getContentCount() > (lastVisibleIndex - firstVisibleIndex)) {
            listFooter.setLoadEnable(true);
            listFooter.showEndState();
        } else {
            listFooter.setLoadEnable(false);
        }
    }

    public final void showSortOptions() {
        // The window and its listener are built once; selectPosition(0) marks the first option
        // only at creation, not the current sort mode.
        if (sortOptionsWindow == null) {
            sortOptionsWindow = new BottomOptionsWindow();
            sortOptionsWindow.showFocusable(this, getSortOptions(), true);
            sortOptionsWindow.selectPosition(0);
            sortOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {

                @Override
                public void onTitleClick(String title) {// 选项
                    // Each choice clears its own cursor before calling changeSortMode.
                    if (StringUtils3.isEqual(title, getResources().getString(R.string.class_student_sort_by_number))) {
                        lastNumberId = "";
                        changeSortMode(SORT_BY_NUMBER);
                    }else if (StringUtils3.isEqual(title, getResources().getString(R.string.class_student_sort_by_score))){
                        lastScoreId="";
                        changeSortMode(SORT_BY_SCORE);
                    }else if (StringUtils3.isEqual(title, getResources().getString(R.string.class_student_sort_by_score_desc))){
                        lastScoreDescId = "";
                        changeSortMode(SORT_BY_SCORE_DESC);
                    }
                }

                @Override
                public void onCancel() {// 取消

                }
            });
        }
        sortOptionsWindow.showAtBottom(toolbar);
    }

    public final void changeSortMode(int mode) {
        // Choosing the mode already in use does nothing; a new mode reloads from scratch, which
        // also resets paging.
        if (mode == sortMode) {
            return;
        }
        sortMode = mode;
        reload();
    }

    /**
     * Lists -10 to 10 with the middle "0" selected; an empty score is ignored and any other choice
     * is sent to the server.
     */
    public final void showChangeScoreDialog(final ClassManageStudent student) {
        List<String> scoreList = getScoreOptions();
        ChangeScoreDialog scoreDialog = new ChangeScoreDialog(this);
        scoreDialog.setOffset(3);
        scoreDialog.setItems(scoreList);
        scoreDialog.setSelection(scoreList.size() / 2);
        scoreDialog.setListener(new ChangeScoreDialog.ChangeScoreListener() {
            @Override
            public void onScoreChanged(int index, String score) {
                if (StringUtils3.isEmpty(score)) {
                    return;
                }
                // 接口调用积分变更，在回调中更改数据
                changeScore(student, index, score);
            }

            @Override
            public void onDismiss() {

            }
        });
        scoreDialog.show();
    }

    /**
     * Adds the change to the matching student's integral, found by uid; for example integral 5 and
     * score "-3" give 2. A score that Integer.parseInt rejects is caught and leaves the list
     * unchanged.
     */
    public final void updateStudentScore(ClassManageStudent student, String score) {
        if (student == null || StringUtils3.isEmpty(score)) {
            return;
        }
        try {
            for (ClassManageStudent stu : students) {
                if (StringUtils3.isEqual(stu.getUid(), student.getUid())) {
                    stu.setIntegral(Integer.parseInt(score) + stu.getIntegral());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes each touch to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理网页回传的学生积分数据
     */
    @Override
    public boolean onReceiveMessage(int code, Bundle arg) {
        // Handles only code 14720 with a bundle, and every path returns true. It expects a JSON
        // string in "value" whose typeflag selects class-person data and whose info holds another
        // JSON string with uid and integral.
        if (code == 14720 && arg != null) {
            try {
                String value = arg.getString("value");
                if (StringUtils3.isEmpty(value)) {
                    return true;
                }
                JSONObject message = new JSONObject(value);
                String topic = message.optString("typeflag");
                String data = message.optString("info");
                if (StringUtils3.isEqual("CXWEB_DATA_CLASS_PERSON", topic)) {
                   JSONObject jsonData = new JSONObject(data);
                    String uid = jsonData.optString("uid");
                    jsonData.optString("loginName");
                    String nums = jsonData.optString("integral");

                    for (ClassManageStudent stu : students) {
                        if (StringUtils3.isEqual(stu.getUid(), uid)) {

                            // Sets the integral to the total that was sent, unlike
                            // updateStudentScore, which adds a change; a bad number is caught and
                            // printed.
                            stu.setIntegral(Integer.parseInt(nums));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Fetches class details by id; the converter parses them and onClassInfoLoaded swaps in the
     * server's clazz and course, while an error only hides the loading view.
     */
    public final void loadClassInfo() {
        String url = ApiUrls.clazzUrl(clazz.id);

        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> loadClassInfo()) {
                    @Override
                    public Result convert(String jsonData) throws IOException {
                        Result data = new Result();
                        data.setRawData(jsonData);
                        parseClassInfo(getApplicationContext(), data);
                        return data;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resultResource2) {
                        if (resultResource2.isLoading()){
                            loadingView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        }else if (resultResource2.isSuccess()){
                            loadingView.setVisibility(View.GONE);
                            onClassInfoLoaded(resultResource2.data);
                        }else if (resultResource2.isError()){
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Reads only the first element of the data array and its nested course data. Status 1 and the
     * parsed Clazz are set only when that array is non-empty, so other replies keep Result's
     * default status, and a JSON error is printed with the status likewise unset.
     */
    public final void parseClassInfo(Context context, Result result) {
        if (StringUtils3.isBlank(result.getRawData())) {
            return;
        }

        JSONObject jsonObj = null;
        try {
            Clazz data = new Clazz();
            // This local course shadows the field and is attached to the parsed Clazz.
            Course course = new Course();

            jsonObj = new JSONObject(result.getRawData());
            JSONArray dataArr = jsonObj.optJSONArray("data");
            if (dataArr != null && dataArr.length() > 0) {
                JSONObject objData = (JSONObject) dataArr.get(0);
                data.id = objData.optString("");
                data.chatid = objData.optString("chatid");
                data.bbsid = objData.optString("bbsid");
                data.name = objData.optString("name");

                JSONObject courseobj = objData.optJSONObject("course");
                JSONArray courseArr = courseobj.optJSONArray("data");
                if (courseArr != null && courseArr.length() > 0) {
                    JSONObject courseDataobj = (JSONObject) courseArr.get(0);
                    course.id = courseDataobj.optString("");
                    course.imageurl = courseDataobj.optString("imageurl");
                    course.name = courseDataobj.optString("name");
                }
                data.course = course;
                result.setStatus(1);
                result.setData(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces both the class and the course fields with the parsed objects, so later requests use
     * their ids.
     */
    public final void onClassInfoLoaded(Result data) {
        if (data.getStatus() == 1) {
            Clazz clazz = (Clazz) data.getData();
            if (clazz != null) {
                this.clazz = clazz;
                course = clazz.course;
            }
        }
    }

    /**
     * Paging state is stored first: currentPage and the cursor for the active sort mode both come
     * from the reply.
     */
    public final void onStudentListLoaded(Result data) {

        if (data.getStatus() == 1) {
            ClassStudentListData listData = (ClassStudentListData) data.getData();
            currentPage = listData.getPage();
            if (sortMode == SORT_BY_NUMBER) {
                lastNumberId = listData.getLastClazzPersonId();
            } else if (sortMode == SORT_BY_SCORE){
                lastScoreId =listData.getLastClazzPersonId();
            }else{
                lastScoreDescId= listData.getLastClazzPersonId();
            }
            List<ClassManageStudent> list = listData.getList();

            // Page 1 or lower replaces the list, and a type-1 student is put first only when the
            // page has entries; later pages append.
            if (currentPage <= 1) {
                students.clear();
                if (list != null && !list.isEmpty()) {
                    ClassManageStudent student = new ClassManageStudent();
                    student.setType(1);
                    students.add(student);
                }
            }
            if (list != null) {
                students.addAll(list);
            }
            updateEmptyView();
            adapter.notifyDataSetChanged();
            // While pages remain, load-more is enabled and the method returns. On the last page
            // load-more is turned off, and updateFooterState runs 100 ms later so it reads the
            // list positions after the update has had time to apply.
            if (currentPage < listData.getPageCount()) {
                listFooter.setLoadEnable(true);
                listFooter.showNormalState();
                return;
            }
            listFooter.setLoadEnable(false);
            listFooter.showEndState();
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    updateFooterState();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100L);
        } else {
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    /**
     * Runs inside the network converter. When result is 1, data is parsed with Gson into a
     * ClassStudentListData of ClassManageStudent built by DataParser.type, and a null parse
     * becomes an empty object so onStudentListLoaded can read it. Other results carry msg, and
     * parse exceptions are swallowed, keeping whatever status was already set.
     */
    public final void parseStudentList(Result data) {
        String rawData = data.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(rawData);
            int status = jsonObj.optInt("result");
            data.setStatus(status);
            if (status == 1) {
                String strData = jsonObj.optString("data");
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                data.setData((ClassStudentListData) GsonHolder.gson().fromJson(strData, type));
                if (data.getData() == null) {
                    data.setData(new ClassStudentListData<ClassManageStudent>());
                }
            } else {
                data.setMessage(jsonObj.optString("msg"));
            }
        } catch (Exception e) {

        }
    }
}
