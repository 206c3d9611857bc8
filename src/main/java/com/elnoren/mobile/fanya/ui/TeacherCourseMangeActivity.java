/*
 * Runs the teacher's course management screen: it reads the course, class, origin flag and
 * authority from the launching intent, then builds a course header, a teacher header and a footer
 * around a swipe list of teacher and assistant rows. onCreate builds the views first and then
 * starts requests for course detail, task publish mode, task sync status and the teacher list,
 * plus the authority when none was passed in. Most requests go through HttpClientBuilder with a
 * converter that turns raw JSON into a Result; the returned Resource2 is observed against this
 * activity's lifecycle, and loading states toggle loadingView. A VerificationCallback re-issues
 * the same request after verification. Responses write shared fields such as course, authority,
 * items, cloneJson and activityTranMode, which the click handlers then read; edit screens report
 * back through onActivityResult.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ui.course.CourseFooterListener;
import com.elnoren.fanya.aphone.ui.course.CourseManageFooter;
import com.elnoren.fanya.aphone.ui.course.CourseManageHeader;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.course.persistence.CourseInfoRepository;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.CourseSync;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.fanya.view.TeacherCourseHeader;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.widget.BottomMenuPopup;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import api.service.CourseApi;
import api.service.CourseUrlsKt;
import ui.bottomoptions.BottomOptionsWindow;
import app.config.DomainConfig;
import app.course.api.CourseUrls;
import app.resource.db.CourseResourceDao;
import app.content.GsonHolder;
import web.launcher.WebBridgeManager;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * 课程管理页面
 */
@NBSInstrumented
@Deprecated
public class TeacherCourseMangeActivity extends BaseActivity {
    /**
     * Compared with authority.getCourseset(). The header and list-item checks block only on
     * STATE_OFF, while the swipe menu is withheld for any value other than STATE_ON, so a value
     * outside 0 and 1 is treated differently in the two places.
     */
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;
    /**
     * 编辑课程
     */
    public static final int REQUEST_CREATE_COURSE = 34960;
    /**
     * 编辑简介
     */
    public static final int REQUEST_EDIT_INTRO = 34961;
    /**
     * 添加成员
     */
    public static final int REQUEST_ADD_MEMBER = 34962;
    /**
     * 班级列表
     */
    public static final int REQUEST_CLAZZ_LIST = 34963;

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    /**
     * This reference is replaced wholesale by loadCourseDetail and onActivityResult. The header,
     * footer and adapter each receive it through their own setters, so a component keeps the older
     * object until it is handed the new one.
     */
    public Course course;
    public Clazz clazz;
    public CourseManageAdapter adapter;
    /**
     * Set from the teacher-manage response in applyTeacherManage and null until that response
     * arrives. It is passed unchanged to the clone screen and to the forward flow.
     */
    public CourseCloneJson cloneJson;
    public CourseManageHeader header;
    public TeacherCourseHeader teacherHeader;
    public CourseManageFooter footer;
    /**
     * Handed to the adapter in initView. buildTeacherItems clears and refills this same list and
     * then notifies the adapter, and itemClickListener indexes it directly by the clicked
     * position.
     */
    public List<CourseManageItem> items = new ArrayList<>();
    /**
     * May be null, either because it was absent from the intent or because the repository
     * delivered null. Every permission check here tests for non-null first, so null applies no
     * restriction.
     */
    public CourseAuthority authority;
    /**
     * Read from the intent extra "from" with a default of 0. The value 1 shows class and team
     * management in the footer, stops buildTeacherItems from replacing the list, and lets
     * refreshAfterResult copy an edited class name into course.clazzList.
     */
    public int from;
    /**
     * Starts at -1 so that the first updateTaskPublish call never matches it.
     * loadTaskPublishStatus sets it to the server's mode, and applyTaskPublishResult updates it
     * after each successful change.
     */
    public int activityTranMode = -1;

    /**
     * Hands the current course back with RESULT_CANCELED, so the caller still receives edits made
     * here, such as a new name, when the user leaves with the back key.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Sets the same cancel result as onBackPressed before the swipe-to-close gesture finishes the
     * screen, so both ways out return the latest course.
     */
    @Override
    public void onSwipeToCloseBefore() {
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onSwipeToCloseBefore();
    }

    /**
     * The order matters: initView must create the header, footer, adapter and loadingView before
     * the load methods run, because their observers write to those views. The course extra is
     * required, since every load method reads course.id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course_mange);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        from = getIntent().getIntExtra("from", 0);
        authority = getIntent().getParcelableExtra("authority");
        // Builds every view before the requests start, because each observer below shows or hides
        // loadingView and updates the footer or adapter.
        initView();
        loadCourseDetail();
        loadTaskPublishStatus();
        loadTaskSyncStatus();
        loadTeacherManage();
        // When the caller already supplied an authority, it is applied at once and no request is
        // made; otherwise the authority is fetched and applied in applyAuthority.
        if (authority == null) {
            loadCourseAuthority();
        } else {
            refreshAuthorityViews();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass calls with tracing and
     * app-state monitoring hooks, and add no screen behaviour.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports each touch event to the gesture instrumentation before normal dispatch, and returns
     * the superclass result unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Wires the toolbar, the loading view, the three decorations and the swipe list. The two
     * addHeaderView calls set the display order, course header first and teacher header second,
     * with the footer added last.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.title_course_manage));
        loadingView = findViewById(R.id.loading_view);
        // Hidden at start. Each request observer shows it while loading and hides it on success or
        // error.
        loadingView.setVisibility(View.GONE);
        initHeader();
        initTeacherHeader();
        initFooter();
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_course_manage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        // Headers and footer are attached before setAdapter, so they are in place when the list is
        // first laid out.
        recyclerView.addHeaderView(header);
        recyclerView.addHeaderView(teacherHeader);
        recyclerView.addFooterView(footer);
        header.setOnClickListener(headerListener);
        // The adapter gets the same items list plus the initial course and authority. Later
        // changes reach it only through setCourse, setAuthority and the notify calls in this
        // class.
        adapter = new CourseManageAdapter(items, this);
        adapter.setListener(adapterListener);
        adapter.setCourse(course);
        adapter.setAuthority(authority);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets up the course header from the course received in the intent: it loads the logo, shows
     * the name and hides the introduction section.
     */
    public final void initHeader() {
        header = new CourseManageHeader(this);
        header.setCourse(course);
        header.loadLogo();
        header.updateName();
        header.hideIntro();
    }

    /**
     * Hides the search bar, cover, class label and mission label, leaving only the content view.
     * Its items are supplied later by refreshAuthorityViews through setUp.
     */
    public final void initTeacherHeader() {
        teacherHeader = new TeacherCourseHeader(this);
        teacherHeader.hideSearchBar();
        teacherHeader.hideCover();
        teacherHeader.hideClassLabel();
        teacherHeader.hideMissionLabel();
        teacherHeader.setOnItemOperationListener(teacherHeaderListener);
        teacherHeader.showContentView();
    }

    /**
     * Configures the footer with the signed-in account and the course. The task-publish entry
     * starts hidden, and class and team management are visible only when from is 1.
     */
    public final void initFooter() {
        footer = new CourseManageFooter(this);
        footer.setOnClickListener(footerListener);
        footer.setUser(AccountManager.getInstance().getAccount());
        footer.setCourse(course);
        footer.hideTaskPublish();
        if (from == 1) {
            footer.showClazzManage();
            footer.showTeamManage();
            footer.updateLogoSwitch();
        } else {
            footer.hideClazzManage();
            footer.hideTeamManage();
            footer.updateLogoSwitch();
        }
    }

    /**
     * Applies the current authority, which may be null, to the adapter, footer and header, and
     * resets the teacher header with a list built here. Nothing is added to that list, so setUp
     * receives an empty list. The method is called from onCreate and from applyAuthority.
     */
    public final void refreshAuthorityViews() {
        ArrayList<HeaderItem> mHeaderItems = new ArrayList<>();
        int role;
        if (authority != null) {
            teacherHeader.hideMissionLabel();
            if (adapter != null) {
                adapter.setAuthority(authority);
            }
        } else {
            role = course.role;
            teacherHeader.hideMissionLabel();
        }
        teacherHeader.setUp(mHeaderItems);
        footer.setCourseAuthority(authority);
        header.setCourseAuthority(authority);
    }

    /**
     * Only item clicks are acted on; they are routed through onHeaderItemClick, which dispatches
     * by item title. The other callbacks are empty.
     */
    public TeacherCourseHeader.CourseHeaderListener teacherHeaderListener = new TeacherCourseHeader.CourseHeaderListener() {
        @Override
        public void onItemClick(HeaderItem item) {
            onHeaderItemClick(item);
        }

        @Override
        public void onSearchClick() {

        }

        @Override
        public void onTabChecked(RadioGroup radioGroup, int checkedId) {

        }

        @Override
        public void onPlayClick() {

        }

        @Override
        public void onAddMission() {

        }
    };

    /**
     * Maps each footer action to a screen or request. The three switches forward their new state
     * straight to a server update without first changing the course locally.
     */
    public CourseFooterListener footerListener = new CourseFooterListener() {
        @Override
        public void onPublishTaskClick() {
            showPublishTaskMenu();
        }

        @Override
        public void onTeacherListClick() {
            CourseTeacherListActivity.start(TeacherCourseMangeActivity.this, course);
        }

        // Opens the class list with REQUEST_CLAZZ_LIST as the request code, passing the course id
        // and the user's role on this course.
        @Override
        public void onClazzListClick() {
            CourseClazzListActivity.start(TeacherCourseMangeActivity.this,
                    course.id,
                    course.role,
                    REQUEST_CLAZZ_LIST);
        }

        @Override
        public void onImportClick() {
            // Import and authorize both open a web page whose URL is built from the course id,
            // using the shared web bridge handler.
            String url = CourseUrlsKt.importCoursePageUrl(course.id);
            WebBridgeManager.getInstance().getHandler().open(TeacherCourseMangeActivity.this, new WebLink().setUrl(url));
        }

        @Override
        public void onRestartClick() {
            openRestartCourse();
        }

        @Override
        public void onAuthorizeClick() {
            String url = CourseUrlsKt.authorizeUrl(course.id);
            WebBridgeManager.getInstance().getHandler().open(TeacherCourseMangeActivity.this, new WebLink().setUrl(url));
        }

        // Course weight opens only when the course has at least one class; otherwise the tap does
        // nothing.
        @Override
        public void onCourseWeightClick() {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                openCourseWeight();
            }
        }

        @Override
        public void onCloneClick() {
            showCloneMenu();
        }

        // A checked switch calls updateCoverHidden(true), which sends hiddencoursecover 0; an
        // unchecked switch sends 1.
        @Override
        public void onCoverSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            updateCoverHidden(isChecked);
        }

        @Override
        public void onSyncSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            updateSyncStatus(isChecked);
        }

        @Override
        public void onInviteSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            updateInviteCodeStatus(isChecked);
        }

        // Only role 1 may delete the course. The delete list row in itemClickListener applies the
        // same check.
        @Override
        public void onDeleteClick() {
            if (course.role == 1) {
                showDeleteCourseDialog();
            }
        }
    };

    /**
     * Handles the actions of the course header. Only the course-edit entry is gated by authority;
     * the other actions always open their screens.
     */
    public CourseManageHeader.OnHeaderActionListener headerListener = new CourseManageHeader.OnHeaderActionListener() {
        @Override
        public void onNoticeClick() {
            openCourseNotice();
        }

        @Override
        public void onCourseClick() {
            // A null authority allows editing; only an explicit STATE_OFF for the course setting
            // shows the no-permission toast.
            if (authority != null && authority.getCourseset() == STATE_OFF) {
                CxToast.makeText(TeacherCourseMangeActivity.this, getString(R.string.no_permission)).show();
            } else {
                openEditCourse();
            }
        }

        @Override
        public void onIntroduceClick() {
            openEditIntroduce();
        }

        @Override
        public void onResourceClick() {
            openCourseData();
        }

        @Override
        public void onTestClick() {
            openTestPage();
        }

        @Override
        public void onStatisticsClick() {
            openCourseStatistics();
        }
    };
    /**
     * Adds a swipe menu only to rows whose view type equals the ordinal of
     * ITEM_TYPE_COURSE_TEACHER. The two items are added in a fixed order, setting then delete, and
     * itemMenuClickListener relies on that order through the index it reads.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            if (adapter.getItemViewType(position) == CourseManageAdapter.ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()) {
                // When an authority is present and its course setting is not STATE_ON, the row
                // gets no swipe menu, so teachers cannot be configured or removed from this
                // screen.
                if (authority != null && authority.getCourseset() != STATE_ON) {
                    return;
                }
                // Each item is sized by createSwipeMenuItem to fit its label, and the colours come
                // from resources.
                swipeRightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_setting), getResources().getColor(R.color.common_stick)));
                swipeRightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.delete_resource), getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * One Paint reused by createSwipeMenuItem for text measurement; its text size is reset on
     * every call.
     */
    public Paint textPaint = new Paint();

    /**
     * Width is the label's measured width at 16sp plus 24dp of padding. For example, a label
     * measuring 63.7px with 24dp equal to 72px at 3x density gives (int) 63.7 = 63, then 63 + 72.0
     * = 135.0, stored as 135.
     */
    public final SwipeMenuItem createSwipeMenuItem(String name, int bgColor) {
        textPaint.setTextSize(DimensionUtils.spToPx(TeacherCourseMangeActivity.this, 16));
        float paddingHor = DimensionUtils.dpToPx(TeacherCourseMangeActivity.this, 24);
        // The inner cast drops the fraction of the text width before the float padding is added,
        // and the outer cast truncates the sum again.
        int width = (int) ((int) textPaint.measureText(name) + paddingHor);
        // A height of -1 equals the platform's MATCH_PARENT constant, so the menu item is as tall
        // as the row.
        return new SwipeMenuItem(TeacherCourseMangeActivity.this)
                .setBackgroundColor(bgColor)
                .setText(name)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
    }

    /**
     * Dispatches a row tap by item type: 17920 edits the course (gated by authority), 17921 edits
     * the introduction, 17925 opens the member's profile, 17924 deletes the course for role 1
     * only, and 17927 shows the clone menu. Other types do nothing.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Taps that CommonUtils.isFastClick flags are dropped, which keeps a double tap from
            // opening the same screen twice.
            if (CommonUtils.isFastClick()) return;
            // The position is used directly as an index into items.
            CourseManageItem item = items.get(position);
            if (item.getType() == 17920) {
                if (authority != null && authority.getCourseset() == STATE_OFF) {
                    CxToast.makeText(TeacherCourseMangeActivity.this, getString(R.string.no_permission)).show();
                } else {
                    openEditCourse();
                }
            } else if (item.getType() == 17921) {
                openEditIntroduce();
            } else if (item.getType() == 17925) {
                openTeacherProfile(item);
            } else if (item.getType() == 17924) {
                // Users whose role is not 1 get no response when tapping the delete row.
                if (course.role == 1) {
                    showDeleteCourseDialog();
                }
            } else if (item.getType() == 17927) {
                //克隆教学设计
                showCloneMenu();
            }
        }
    };
    /**
     * Handles taps on the swipe menu built by swipeMenuCreator. The position is read from the
     * bridge, and the row's item comes from the adapter at adapterPosition.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            // This index follows the order the items were added in swipeMenuCreator: 0 is the
            // setting item and any other value is delete.
            int index = menuBridge.getPosition();
            CourseManageItem item = adapter.getItem(adapterPosition);
            // Either branch closes the menu afterwards, so the row slides back whether or not the
            // action goes on.
            if (index == 0) {
                //权限设置
                openTeacherPermission(item);
                menuBridge.closeMenu();
            } else {
                //删除老师
                showDeleteTeacherDialog(item);
                menuBridge.closeMenu();
            }
        }
    };
    /**
     * A tap on an adapter row opens the add-member screen, which openAddMember sets up by the
     * row's type; the switch callback sends the new chapter numbering choice to the server.
     */
    public CourseManageAdapter.OnItemOperationListener adapterListener = new CourseManageAdapter.OnItemOperationListener() {
        @Override
        public void onItemClicked(CourseManageItem item) {
            openAddMember(item);
        }

        @Override
        public void onSwitchChanged(boolean isChecked) {
            updateBulletFormat(isChecked);
        }
    };
    /**
     * BottomOptionsWindow reports only the tapped title, so the title is matched against string
     * resources. Both the clone menu and the publish menu use this listener, which means each
     * title in the two resource arrays must match one of these strings, or the tap has no effect.
     */
    public BottomOptionsWindow.BottomOptionsClickListener optionsClickListener = new BottomOptionsWindow.BottomOptionsClickListener() {
        @Override
        public void onTitleClick(String title) {
            // Publish choices pass 1 or 2 to updateTaskPublish, which skips the request when that
            // value is already the current mode.
            if (StringUtils3.isEqual(title, getString(R.string.course_clone_self))) {
                //克隆自己的课程
                openCloneCourse();
            } else if (StringUtils3.isEqual(title, getString(R.string.course_clone_other))) {
                //转发其他课程
                forwardCourseClone();
            } else if (StringUtils3.isEqual(title, getString(R.string.course_task_publish_to_student))) {
                //发布学生端
                updateTaskPublish(1);
            } else if (StringUtils3.isEqual(title, getString(R.string.course_task_publish_qr_code))) {
                //生成二维码
                updateTaskPublish(2);
            }
        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * Applies the same title-to-action mapping as optionsClickListener for BottomMenuPopup, so the
     * two must be changed together.
     */
    public BottomMenuPopup.OnMenuItemClickListener menuItemClickListener = new BottomMenuPopup.OnMenuItemClickListener() {
        @Override
        public void onClickItem(String title) {
            if (StringUtils3.isEqual(title, getString(R.string.course_clone_self))) {
                //克隆自己的课程
                openCloneCourse();
            } else if (StringUtils3.isEqual(title, getString(R.string.course_clone_other))) {
                //转发其他课程
                forwardCourseClone();
            } else if (StringUtils3.isEqual(title, getString(R.string.course_task_publish_to_student))) {
                //发布学生端
                updateTaskPublish(1);
            } else if (StringUtils3.isEqual(title, getString(R.string.course_task_publish_qr_code))) {
                //生成二维码
                updateTaskPublish(2);
            }
        }
    };

    /**
     * Only the left action is handled. It goes through onBackPressed so that the course result is
     * set before the screen closes.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == TeacherCourseMangeActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Dispatches a teacher-header item by comparing its title with string resources. A blank title
     * is ignored, and a title with no match does nothing.
     */
    public final void onHeaderItemClick(HeaderItem item) {
        String title = item.getTitle();
        // A blank title is ignored before any string comparison.
        if (StringUtils3.isBlank(title)) {
            return;
        }
        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), title)) {
            //课堂
            openClassPPT();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), title)) {
            //章节
            openChapterManage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), title)) {
            //老师资源
            openTeacherResource();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), title)) {
            //通知
            openNoticeList();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), title)) {
            //作业
            openPublishList();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), title)) {
            //考试
            openExamPage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), title)) {
            //讨论
            openDiscussGroup(course.bbsid, clazz == null ? null : clazz.id, -1);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), title)) {
            //统计
            openCourseStatistics();
        }
    }

    /**
     * Builds the options from the clone menu string array. Taps are handled by
     * optionsClickListener, which matches by title.
     */
    public final void showCloneMenu() {
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        List<String> options = new ArrayList<>();
        // The array is copied into a new list before it is shown.
        options.addAll(Arrays.asList(getResources().getStringArray(R.array.course_clone_menu)));
        bottomOptionsWindow.show(this, options);
        bottomOptionsWindow.setOptionsClickListener(optionsClickListener);
        bottomOptionsWindow.showAtBottom(getWindow().getDecorView());
    }

    /**
     * Reached from the footer's publish action. Selecting an option sends its publish type through
     * optionsClickListener to updateTaskPublish.
     */
    public final void showPublishTaskMenu() {
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(getResources().getStringArray(R.array.course_publish_task_menu)));
        bottomOptionsWindow.show(this, options);
        bottomOptionsWindow.setOptionsClickListener(optionsClickListener);
        bottomOptionsWindow.showAtBottom(getWindow().getDecorView());
    }

    /**
     * 将简介条目标记为非空并刷新列表
     */
    public final void refreshAfterClazzAdded() {
        // Only the first item of type 17921 is marked non-empty; the loop stops there.
        for (CourseManageItem item : items) {
            if (item.getType() == 17921) {
                item.setEmpty(false);
                break;
            }
        }
        adapter.setCourse(course);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pushes the current course into the course header and redraws its name, logo and
     * introduction. The adapter and footer are not updated here.
     */
    public final void refreshAfterResult() {
        header.setCourse(course);
        header.updateName();
        header.loadLogo();
        header.updateIntroduce();
        // With from 1 and a current class, the class name is copied into the entry of
        // course.clazzList with the same id; this branch expects clazzList to be non-null.
        if (from == 1 && clazz != null) {
            //编辑班级名称
            for (Clazz c : course.clazzList) {
                if (StringUtils3.isEqual(c.id, clazz.id)) {
                    c.name = clazz.name;
                    break;
                }
            }
        }
    }

    /**
     * Handles only the edit-course, edit-introduction and add-member request codes. A result that
     * is not OK, or that has no data where data is needed, leaves the state as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_COURSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Both course and class are replaced from the result; clazz becomes null if the
                // result carries no class.
                Course course = data.getParcelableExtra("course");
                Clazz clazz = data.getParcelableExtra("clazz");
                this.course = course;
                this.clazz = clazz;
                refreshAfterResult();
            }
        } else if (requestCode == REQUEST_EDIT_INTRO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                this.course = data.getParcelableExtra("course");
                refreshAfterResult();
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            // The teacher list is reloaded on any OK result, whether or not data is present.
            if (resultCode == Activity.RESULT_OK) {
                //刷新老师和助教列表
                loadTeacherManage();
            }
        }
    }

    /**
     * 更新布局
     */
    public final void applyTeacherManage(TeacherCourseManageResponse data) {
        // result 1 is checked again here, although loadTeacherManage checks it too. Member rows
        // are rebuilt first, then cloneJson is stored and footer entries are toggled from response
        // flags.
        if (data.getResult() == 1) {
            buildTeacherItems(data);
            cloneJson = data.getCloneJson();
            // clonecourse 1 shows the clone entry in the footer and any other value hides it;
            // likewise isCreater 1 shows import and export.
            if (data.getClonecourse() == 1) {
                //支持转发
                footer.showClone();
            } else {
                footer.hideClone();
            }
            if (data.getIsCreater() == 1) {
                //显示导入导出
                footer.showImportExport();
            } else {
                footer.hideImportExport();
            }
        }
    }

    /**
     * 加载课程详情
     */
    public final void loadCourseDetail() {
        CourseResourceDao courseResourceDao = CourseResourceDao.getInstance(this);
        courseResourceDao.findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        // Loads the course by the account's puid and course id. When verification is needed, the
        // callback runs this whole method again.
        CourseInfoRepository.getInstance().loadCourseData(this,
                AccountManager.getInstance().getAccount().getPuid(),
                course.id,
                this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadCourseDetail();
                    }
                })
                .observe(this, new Observer<Resource2<Data<Course>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Data<Course>> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            // Only a successful response with result 1 replaces the course;
                            // loading and error states change nothing.
                            if (resource.data != null && resource.data.getResult() == 1) {
                                Course course = resource.data.getData();
                                // isMirror and fid are taken from the current course, overriding
                                // the values in the fetched object. The new course is then given
                                // only to the footer.
                                course.isMirror = TeacherCourseMangeActivity.this.course.isMirror;
                                course.fid = TeacherCourseMangeActivity.this.course.fid;
                                TeacherCourseMangeActivity.this.course = course;
                                footer.setCourse(TeacherCourseMangeActivity.this.course);
                            }
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    /**
     * 加载老师和助教列表
     */
    public final void loadTeacherManage() {
        // The converter reads the whole body as a string and maps it to
        // TeacherCourseManageResponse with the shared Gson instance. The response is then
        // requested for the course id.
        new HttpClientBuilder().setJsonConverter(new ResponseConverter<TeacherCourseManageResponse>() {
                    @Override
                    public TeacherCourseManageResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder
                                .gson()
                                .fromJson(body, TeacherCourseManageResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getTeacherCourseManage(course.id)
                .observe(this, new Observer<Resource2<TeacherCourseManageResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TeacherCourseManageResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // Data that is null or has a result other than 1 is dropped silently
                            // after the loading view is hidden.
                            if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                                applyTeacherManage(apiResponse.data);
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sends a new task publish mode. The response is parsed by parseActivityTranResult, and on
     * success applyTaskPublishResult stores the mode and updates the footer.
     */
    public final void updateTaskPublish(final int type) {
        // Skips the request when the mode is unchanged. For example, with activityTranMode 1,
        // choosing 1 again sends nothing, while choosing 2 sends a request and on status 1 sets
        // the mode and the footer to 2.
        if (type == activityTranMode) return;
        final String url = app.api2.ApiUrls.updateCourseOfferedUrl(course.id, type);
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        updateTaskPublish(type);
                    }
                }) {

                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        parseActivityTranResult(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // Failures with a status other than 1 end in a toast of the server
                            // message inside applyTaskPublishResult.
                            applyTaskPublishResult(apiResponse.data, type);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Shared by the update path and the initial status load. Status 1 stores the type and shows it
     * in the footer; otherwise the message is toasted and the previous mode is kept.
     */
    public final void applyTaskPublishResult(Result data, int type) {
        if (data.getStatus() == 1) {
            activityTranMode = type;
            footer.setTvPublish(type);
        } else {
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    /**
     * Only feedback: the switch is left as the user set it whatever the status is. A blank server
     * message falls back to a fixed success or failure text.
     */
    public final void showSyncSettingToast(Result data, int type) {
        if (data.getStatus() == 1) {
            String msg = data.getMessage();
            CxToast.makeText(this, StringUtils3.isBlank(msg) ? "设置成功" : msg).show();
        } else {
            String msg = data.getMessage();
            CxToast.makeText(this, StringUtils3.isBlank(msg) ? "设置失败" : msg).show();
        }
    }

    /**
     * 请求同步信息
     */
    public final void loadSyncCourseData() {
        // Fetches the invite-code status for this course and account. parseCourseSyncResult turns
        // the response into a CourseSync, which applySyncCourseData passes to the footer.
        String url = app.api2.ApiUrls.inviteCodeStatusUrl(course.id, AccountManager.getInstance().getAccount().getPuid());
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadSyncCourseData();
                    }
                }) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        parseCourseSyncResult(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applySyncCourseData(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * 显示同步信息
     */
    public final void applySyncCourseData(Result data) {
        // Nothing is shown for a status other than 1 or for a null CourseSync.
        if (data.getStatus() == 1) {
            // The cast relies on parseCourseSyncResult having stored a CourseSync as the data when
            // status is 1.
            CourseSync courseSync = (CourseSync) data.getData();
            if (courseSync != null) {
                footer.applySyncCode(courseSync);
            }
        }
    }

    /**
     * Reads the task sync state with the same URL builder that updateSyncStatus uses. Here -1 is
     * passed where the update passes 0 or 1, and parseIntResult extracts an integer.
     */
    public final void loadTaskSyncStatus() {
        // The course id and -1 are passed to the shared URL builder.
        String url = app.api2.ApiUrls.synActiveUrl(course.id, -1);
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadTaskSyncStatus();
                    }
                }) {

                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        parseIntResult(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applyTaskSyncStatus(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);

                        }
                    }
                });
    }

    /**
     * 显示任务同步状态
     */
    public final void applyTaskSyncStatus(Result data) {
        if (data.getStatus() == 1) {
            // parseIntResult stores an integer only when result is 1, which is also the status
            // this branch requires, so the cast and unboxing have a value to read.
            int status = (Integer) data.getData();
            footer.updateTaskSyncSwitch(status);
        }
    }

    /**
     * 获取任务发放方式
     */
    public final void loadTaskPublishStatus() {
        String url = app.api2.ApiUrls.courseOfferedUrl(course.id);
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadTaskPublishStatus();
                    }
                }) {

                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        parseActivityTranResult(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applyTaskPublishStatus(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);

                        }
                    }
                });
    }

    /**
     * 应用任务发放方式
     */
    public final void applyTaskPublishStatus(Result data) {
        // The data is set only when parseActivityTranResult saw result 1, so a failed query leaves
        // activityTranMode at -1.
        if (data.getData() != null) {
            // The mode is stored before applyTaskPublishResult runs. For example,
            // data.activityTranMode 2 sets the field and the footer to 2; a result of 1 with no
            // data object gives 0.
            activityTranMode = (int) data.getData();
            applyTaskPublishResult(data, activityTranMode);
        }
    }

    /**
     * 切换自动同步的状态
     */
    public final void updateSyncStatus(final boolean open) {
        // true is sent as 1 and false as 0. DataParser.parseResultStatus reads the status, and the
        // reply only produces a toast.
        final int type = open ? 1 : 0;
        String url = app.api2.ApiUrls.synActiveUrl(course.id, type);
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        updateSyncStatus(open);
                    }
                }) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        DataParser.parseResultStatus(TeacherCourseMangeActivity.this, result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // No local state or footer switch is changed after the response, even
                            // on failure.
                            showSyncSettingToast(apiResponse.data, type);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 请求讨论组
     */
    public final void requestDiscussGroup(final int from) {
        // Asks the server to create the course's discussion group, using fetchUrlAction. Status 1
        // opens the topic list with course.bbsid and -1; loading and error states show nothing.
        final String url = app.api2.ApiUrls.createGroupUrl(course.id);
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        requestDiscussGroup(from);
                    }
                }) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        DataParser.parseResultStatus(TeacherCourseMangeActivity.this, result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlAction(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                        } else if (apiResponse.isSuccess()) {
                            if (apiResponse.data != null && apiResponse.data.getStatus() == 1) {
                                // The topic list gets the course, its bbsid and its full class
                                // list.
                                startActivity(GroupUtils.createCourseTopicListIntent(TeacherCourseMangeActivity.this,
                                        null,
                                        course.bbsid,
                                        null,
                                        course,
                                        1,
                                        -1,
                                        course.clazzList));
                            }
                        } else if (apiResponse.isError()) {
                        }
                    }
                });

    }

    /**
     * 请求编辑封面隐藏
     */
    public final void updateCoverHidden(final boolean open) {
        // The switch value is inverted: checked, meaning the cover is shown, sends 0, and
        // unchecked sends 1.
        final int hiddencoursecover = open ? 0 : 1;
        String url = app.api2.ApiUrls.updateHidCoverUrl(course.id, hiddencoursecover);
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        updateCoverHidden(open);
                    }
                }) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        parseCoverHiddenResult(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applyCoverHidden(apiResponse.data, hiddencoursecover);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On success, toasts the server message and writes the flag into the first entry of
     * course.coursesetting only, when that entry exists; a missing setting skips the local update.
     * A blank failure message falls back to a fixed text.
     */
    public final void applyCoverHidden(Result data, int hiddencoursecover) {
        if (data.getStatus() == 1) {
            CxToast.makeText(this, data.getMessage()).show();
            // Only this local copy of the setting is updated; no other view is refreshed here.
            CourseSetting setting = course.coursesetting;
            if (setting != null) {
                if (setting.getData() != null && !setting.getData().isEmpty()) {
                    CourseSetting.Setting item = setting.getData().get(0);
                    if (item != null) {
                        item.setHiddencoursecover(hiddencoursecover);
                    }
                }
            }
        } else {
            String msg = data.getMessage();
            CxToast.makeText(this, StringUtils3.isBlank(msg) ? "设置失败" : msg).show();
        }
    }

    /**
     * 转发
     */
    public final void forwardCourseClone() {
        // Passes the course and cloneJson, which is null until the teacher-manage response has
        // arrived.
        ForwardAttachmentFactory.startCourseCloneForward(this, course, cloneJson, 0);
    }

    /**
     * 打开课程数据
     */
    public final void openCourseData() {
        Intent intent = new Intent(this, TeacherCourseDataActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("courseName", course.name);
        startActivity(intent);
    }

    /**
     * 去编辑课程
     */
    public final void openEditCourse() {
        // Opens the course editor in mode 30722 with REQUEST_CREATE_COURSE. The edited course and
        // class come back through onActivityResult.
        Intent intent = new Intent(this, CreateCourseActivity.class);
        intent.putExtra("mode", 30722);
        intent.putExtra("course", (Parcelable) course);
        startActivityForResult(intent, REQUEST_CREATE_COURSE);
    }

    /**
     * 克隆教学设计
     */
    public final void openCloneCourse() {
        // Opens the same editor in mode 30723 with the stored cloneJson, without waiting for a
        // result.
        Intent intent = new Intent(this, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 30723);
        bundle.putParcelable("course", course);
        bundle.putParcelable("cloneData", cloneJson);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the editor in mode 30724 with only the course, without waiting for a result.
     */
    public final void openRestartCourse() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 30724);
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 编辑简介
     */
    public final void openEditIntroduce() {
        // The introduction editor returns the course through REQUEST_EDIT_INTRO.
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        intent.putExtra("course", (Parcelable) course);
        // The authority is passed under the key "courseAuthority", while openChapterManage uses
        // "authority".
        intent.putExtra("courseAuthority", authority);
        startActivityForResult(intent, REQUEST_EDIT_INTRO);
    }

    /**
     * Needs at least one class; a null or empty class list shows a toast instead of starting the
     * request.
     */
    public final void openCourseNotice() {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            CxToast.makeText(this, "请先新建班级").show();
        } else {
            requestCourseNotice();
        }
    }

    /**
     * Queries the notice service with a token-authenticated Retrofit, using the keyword "courseId"
     * followed by the course id, page 1 and the account's puid. handleNoticeSummary decides what
     * opens next.
     */
    public final void requestCourseNotice() {
        RetrofitProvider.createTokenRetrofit("https://notice.example/")
                .create(CourseApi.class)
                .getNoticeList("1", 10, "", "courseId" + course.id, 1, 10, AccountManager.getInstance().getAccount().getPuid())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        if (apiResponse.isLoading()) {
                            // The loading view stays hidden in every state of this request; an
                            // error toasts the throwable's message.
                            loadingView.setVisibility(View.GONE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleNoticeSummary(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                            CxToast.makeText(TeacherCourseMangeActivity.this, apiResponse.throwable.getMessage()).show();
                        }
                    }
                });
    }

    /**
     * With result 1, an allCount of 0 opens the class list, and any other count opens the notice
     * list fragment with a copy of the class list. Blank data does nothing, and a JSON error is
     * only logged.
     */
    public final void handleNoticeSummary(String data) {
        try {
            if (!StringUtils3.isBlank(data)) {
                JSONObject json = new JSONObject(data);
                int result = json.getInt("result");
                if (result == 1) {
                    JSONObject dataObj = json.getJSONObject("data");
                    int allCount = dataObj.getInt("allCount");
                    // The same copy of the class list, from CourseHelper.copyClazzList, is used on
                    // both branches.
                    if (allCount == 0) {
                        MoocActionManager.getInstance().openClassList(TeacherCourseMangeActivity.this, course.id, course.name, course.isMirror, CourseHelper.copyClazzList(course));
                    } else {
                        Intent intent = new Intent(this, NoticeListFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("kw", "");
                        bundle.putString("courseId", course.id);
                        bundle.putString("courseName", course.name);
                        bundle.putSerializable("clazzList", CourseHelper.copyClazzList(course));
                        bundle.putSerializable("isMirror", course.isMirror);
                        intent.putExtras(bundle);
                        FragmentLauncher.startFragment(TeacherCourseMangeActivity.this, NoticeListFragment.class, bundle);
                    }
                } else {
                    // When the result is not 1, the server's errorMsg is shown, or a fixed text
                    // when it is blank.
                    String msg = json.optString("errorMsg");
                    if (!StringUtils3.isBlank(msg)) {
                        CxToast.makeText(TeacherCourseMangeActivity.this, msg).show();
                    } else {
                        CxToast.makeText(TeacherCourseMangeActivity.this, "打开通知列表失败了").show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 课程通知
     */
    public final void checkNoticeAndOpen() {
        // Mirror courses, where isMirror is 1, use the "fyjxcourseId" keyword prefix and other
        // courses use "courseId". The request is a plain Retrofit call whose callback opens the
        // class list or the notice list.
        String nurl = ApiUrls.buildMyNoticesUrl(TeacherCourseMangeActivity.this, "1", 10, "", ((course.isMirror == 1) ? "fyjxcourseId" : "courseId") + course.id, 1, 10);
        CourseApi noticeApi = RetrofitProvider.createRetrofit("https://notice.example/").create(CourseApi.class);
        Call<String> noticeCall = noticeApi.fetchUrlText(nurl);
        noticeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String data = response.body();
                        JSONObject json = new JSONObject(data);
                        int result = json.getInt("result");
                        // data.allCount is read before result is tested, so a response without
                        // data throws JSONException, which is only logged; a network failure does
                        // nothing.
                        JSONObject dataObj = json.getJSONObject("data");
                        int allCount = dataObj.getInt("allCount");
                        if (result == 1) {
                            if (allCount == 0) {
                                MoocActionManager.getInstance().openClassList(TeacherCourseMangeActivity.this, course.id, course.name, course.isMirror, course.clazzList);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("kw", "");
                                bundle.putString("courseId", course.id);
                                bundle.putString("courseName", course.name);
                                bundle.putSerializable("clazzList", course.clazzList);
                                bundle.putSerializable("isMirror", course.isMirror);
                                FragmentLauncher.startFragment(TeacherCourseMangeActivity.this, NoticeListFragment.class, bundle);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * 进入PPT
     */
    public final void openClassPPT() {
        Intent intent = new Intent(this, ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * 进入章节管理
     */
    public final void openChapterManage() {
        // Passes the course, the authority and the course role to the chapter screen.
        Intent intent = new Intent(this, TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("authority", authority);
        intent.putExtra("role", course.role);
        startActivity(intent);
    }

    /**
     * 进入老师资源
     */
    public final void openTeacherResource() {
        // Mirror courses open a web page built from the course id; other courses open the native
        // data screen with the mapping course id.
        if (course.isMirror == 1) {
            WebAppLauncher.launchWithTitle(this, "", CourseUrls.getClassDataUrl(course.id, "", "t"));
        } else {
            Intent intent = new Intent(this, TeacherCourseDataActivity.class);
            intent.putExtra("courseId", course.id);
            intent.putExtra("mappingCourse", course.mappingcourseid);
            intent.putExtra("courseName", course.name);
            startActivity(intent);
        }
    }

    /**
     * 通知列表
     */
    public final void openNoticeList() {
        // Like openCourseNotice, this needs a non-empty class list. It then opens the notice
        // fragment with the class list, mirror flag and fid.
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            CxToast.makeText(this, "请先新建班级").show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("kw", "");
            bundle.putString("courseId", course.id);
            bundle.putString("courseName", course.name);
            bundle.putSerializable("clazzList", course.clazzList);
            // isMirror is passed as an int here, while the other notice paths store it with
            // putSerializable.
            bundle.putInt("isMirror", course.isMirror);
            bundle.putString("fid", course.fid);
            FragmentLauncher.startFragment(this, NoticeListFragment.class, bundle);
        }
    }

    /**
     * 打开发布列表
     */
    public final void openPublishList() {
        // The URL template from publishListUrl is filled with the course id by String.format and
        // opened with toolbar type 2 and an empty title.
        MoocActionManager.getInstance().openToolWeb(TeacherCourseMangeActivity.this, "", 2, String.format(app.api2.ApiUrls.publishListUrl(), course.id));
    }

    /**
     * 打开考试列表
     */
    public final void openExamPage() {
        // The exam template is filled with the course id and opened with toolbar type 1 and a
        // fixed title.
        MoocActionManager.getInstance().openToolWeb(TeacherCourseMangeActivity.this, "已发放", 1, String.format(app.api2.ApiUrls.examTeacherUrl(), course.id));
    }

    /**
     * Issues the same exam page call as openExamPage.
     */
    public final void openTestPage() {
        MoocActionManager.getInstance().openToolWeb(TeacherCourseMangeActivity.this, "已发放", 1, String.format(app.api2.ApiUrls.examTeacherUrl(), course.id));
    }

    public final void openDiscussGroup(String bbsid, String classId, int from) {
        // A blank bbsid stops the request with a toast. A course without classes first requests
        // group creation, then opens the topic list on status 1.
        if (!StringUtils3.isEmpty(bbsid)) {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                // When the course has classes, the topic list opens directly with the given bbsid,
                // the caller's from value and the class list.
                startActivity(GroupUtils.createCourseTopicListIntent(this,
                        null,
                        bbsid,
                        null,
                        course,
                        1,
                        from,
                        course.clazzList));
            } else {
                requestDiscussGroup(from);
            }
        } else {
            CxToast.makeText(this, "课程bbsid不能为空").show();
        }
    }

    /**
     * 进入课程统计信息
     */
    public final void openCourseStatistics() {
        // The class id is the current class's id when one is set, otherwise the first class in
        // course.clazzList, otherwise an empty string. For example, with no current class and
        // classes [A, B], A's id is used. Mirror courses fill the mirror statistics template;
        // other courses also pass course.personid.
        MoocActionManager.getInstance().openCourseTool(this,
                getResources().getString(R.string.course_statistics),
                2,
                course.isMirror == 1 ? String.format(ApiUrls.mirrorCourseStatUrl(), course.id, clazz != null ? clazz.id : ((course.clazzList != null && !course.clazzList.isEmpty()) ? course.clazzList.get(0).id : "")) : String.format(app.api2.ApiUrls.mobileIndexUrl(), course.id, clazz != null ? clazz.id : ((course.clazzList != null && !course.clazzList.isEmpty()) ? course.clazzList.get(0).id : ""), course.personid),
                course);
    }

    /**
     * 加载课程权限配置
     */
    public final void loadCourseAuthority() {
        // Fetches the course permissions. When verification is needed, the callback runs this
        // whole method again.
        CourseResourceDao.getInstance(this).findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        CourseRepository2 repository2 = CourseRepository2.getInstance();
        repository2.getCourseAuthority(course.id, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadCourseAuthority();
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority response) {
                // Whatever the repository delivers is applied, including null, which clears the
                // permission restrictions.
                applyAuthority(response);
            }
        });
    }

    /**
     * Replaces the authority and pushes it to the adapter, footer and header through
     * refreshAuthorityViews.
     */
    public final void applyAuthority(CourseAuthority response) {
        authority = response;
        refreshAuthorityViews();
    }


    /**
     * Builds the member list in this order: the teacher group row (17922), one row per teacher
     * (17925), the assistant group row (17923), then one row per assistant (17925). For example,
     * two teachers and no assistants give four rows, with the teacher group row non-empty and the
     * assistant group row empty.
     */
    public final void buildTeacherItems(TeacherCourseManageResponse response) {
        if (response.getData() != null) {
            List<CourseManageItem> mTeacherItems = new ArrayList<>();
            List<CourseTeacher> teachers = response.getData().getTeamTeacherList();
            CourseManageItem item = new CourseManageItem();
            item.setType(17922);
            // A null list and an empty list both mark the group row empty; only a non-null list
            // adds member rows.
            if (teachers == null || teachers.isEmpty()) {
                item.setEmpty(true);
            } else {
                item.setEmpty(false);
            }
            mTeacherItems.add(item);
            if (teachers != null) {
                for (CourseTeacher teacher : teachers) {
                    item = new CourseManageItem();
                    item.setType(17925);
                    item.setCourseTeacher(teacher);
                    mTeacherItems.add(item);
                }
            }
            //助教
            List<CourseTeacher> assistants = response.getData().getTeamAssistantList();
            item = new CourseManageItem();
            item.setType(17923);
            if (assistants == null || assistants.isEmpty()) {
                item.setEmpty(true);
            } else {
                item.setEmpty(false);
            }
            mTeacherItems.add(item);
            if (assistants != null) {
                for (CourseTeacher assistant : assistants) {
                    item = new CourseManageItem();
                    item.setType(17925);
                    item.setCourseTeacher(assistant);
                    mTeacherItems.add(item);
                }
            }
            // When from is 1 the existing items are kept and the built rows are dropped, but the
            // adapter is still notified.
            if (from != 1) {
                items.clear();
                items.addAll(mTeacherItems);
            }
            // Notifies on every call with non-null data, because items may have been replaced in
            // place.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the add-member screen for the course with an empty class id. memberType is 1 from the
     * teacher group row and 2 from the assistant group row; other row types send no memberType.
     */
    public final void openAddMember(CourseManageItem item) {

        Bundle bundle = new Bundle();
        bundle.putString("courseId", course.id);
        bundle.putString("classId", "");
        // The member type is chosen from the group row that was tapped.
        if (item.getType() == 17922) {
            //老师
            bundle.putInt("memberType", 1);
        } else if (item.getType() == 17923) {
            //助教
            bundle.putInt("memberType", 2);
        }

        bundle.putBoolean("needVerification", false);
        bundle.putString("title", getResources().getString(R.string.pcenter_notes_group_new_member));
        Intent intent = new Intent(this, AddStudentActivity.class);
        // The arguments are nested in a Bundle under "args", and the result comes back as
        // REQUEST_ADD_MEMBER, which reloads the teacher list.
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Opens permission settings for the swiped member.
     */
    public final void openTeacherPermission(CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        // Mirror courses open a web viewer with a permission URL keyed by the member's personId;
        // other courses open the native settings screen with the course and the member.
        if (course.isMirror == 1) {
            String url = ApiUrls.coursePermissionUrl(course.id, teacher.getPersonId());
            WebViewerParams mWebViewerParams = new WebViewerParams();
            mWebViewerParams.setUrl(url);
            mWebViewerParams.setUseClientTool(1);
            mWebViewerParams.setToolbarType(2);
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", mWebViewerParams);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CourseAuthoritySettingActivity.class);
            intent.putExtra("course", (Parcelable) course);
            intent.putExtra("teacher", teacher);
            startActivity(intent);
        }
    }

    /**
     * Opens the member's profile, passing the teacher's userId to the puid-based launcher.
     */
    public final void openTeacherProfile(CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        PersonActivityLauncher.startPersonActivityByPuid(this, teacher.getUserId());
    }

    /**
     * The weight screen receives the result of CourseHelper.copyCourseFull rather than the course
     * field itself.
     */
    public final void openCourseWeight() {
        Course courseCopy = CourseHelper.copyCourseFull(course);
        Intent intent = new Intent(this, CourseWeightActivity.class);
        intent.putExtra("course", (Parcelable) courseCopy);
        startActivity(intent);
    }

    /**
     * 请求删除老师
     */
    public final void requestDeleteTeacher(final CourseManageItem item) {
        // Deletes the member by course id and teacher id. parseDeleteTeacherResult reads the
        // reply, and handleDeleteTeacherResult reloads the list on success.
        CourseTeacher teacher = item.getCourseTeacher();
        String url = ApiUrls.deleteAssistantOrTeacherUrl(course.id, teacher.getId());
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        requestDeleteTeacher(item);
                    }
                }) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        parseDeleteTeacherResult(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDeleteTeacherResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);

                        }
                    }
                });
    }

    /**
     * 请求删除课程
     */
    public final void requestDeleteCourse() {
        // Deletes the course through leftSlipUrl with fixed empty and zero extra arguments.
        // parseDeleteCourseResponse reads the reply.
        String url = ApiUrls.leftSlipUrl(course.id, "", 0L, 0, "");
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        requestDeleteCourse();
                    }
                }) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        parseDeleteCourseResponse(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDeleteCourseResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Maps the boolean "status" to 1 or 0 and copies "msg". Blank raw data leaves the Result as it
     * is, and a JSON error is only logged.
     */
    public final void parseCoverHiddenResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            boolean status = object.optBoolean("status");
            String msg = object.optString("msg");
            // applyCoverHidden tests for exactly 1, so a missing "status", which optBoolean reads
            // as false, counts as failure.
            result.setStatus(status ? 1 : 0);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the integer "result" as the status. Status 1 maps the "data" object to a CourseSync
     * with Gson; any other status stores "errorMsg". It is used both for loading the sync data and
     * for the invite-code update.
     */
    public final void parseCourseSyncResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                // The data object is turned back into a string so that Gson can map it into
                // CourseSync.
                JSONObject data = object.optJSONObject("data");
                result.setData(GsonHolder
                        .gson()
                        .fromJson(data.toString(), CourseSync.class));
            } else {
                result.setMessage(object.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the integer "result" as the status, plus either an integer "data" or the "errorMsg".
     * Blank raw data leaves the Result unchanged.
     */
    public final void parseIntResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                // optInt gives 0 when "data" is missing, so a status of 1 with no data turns into
                // sync status 0.
                result.setData(object.optInt("data"));
            } else {
                result.setMessage(object.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新为数字序号
     */
    public final void updateBulletFormat(final boolean isChecked) {
        // Posts courseId and isHiddenVal. The response is parsed by parseBulletFormatResult and
        // applied by applyBulletFormat.
        String url = ApiUrls.courseBulletFormatUrl();
        HashMap<String, Object> params = new HashMap<>();
        params.put("courseId", course.id);
        // The value is the inverted flag as a string: a checked switch sends "false" and an
        // unchecked switch sends "true".
        params.put("isHiddenVal", !isChecked + "");
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        updateBulletFormat(isChecked);
                    }
                }) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        parseBulletFormatResult(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .postActiveUrlData(url, params)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applyBulletFormat(apiResponse.data, isChecked);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Only status 0 counts as failure and shows the message. Any other status sets
     * course.bulletformat to "Number" when checked or "Dot" otherwise, then refreshes the adapter
     * with the course.
     */
    public final void applyBulletFormat(Result data, boolean isChecked) {
        if (data.getStatus() == 0) {
            CxToast.makeText(this, data.getMessage()).show();
        } else {
            if (isChecked) {
                course.bulletformat = "Number";
            } else {
                course.bulletformat = "Dot";
            }
            //刷新UI
            adapter.setCourse(course);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 删除老师后的更新
     */
    public final void handleDeleteTeacherResult(Result data) {
        // On success the teacher list is reloaded before the toast; both branches toast the server
        // message.
        if (data.getStatus() == 1) {
            //删除成功，重新加载数据
            loadTeacherManage();
            CxToast.makeText(this, data.getMessage()).show();
        } else {
            //删除失败，提醒
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    /**
     * 删除课程的结果处理
     */
    public final void handleDeleteCourseResult(Result data) {
        // On success, the course list is refetched through MyCourseManager, a toast is shown,
        // RESULT_OK is set with deleteCourse true, and the screen finishes. Failure shows a fixed
        // toast.
        if (data.getStatus() == 1) {
            MyCourseManager cManager = MyCourseManager.getInstance();
            cManager.fetchCourses(this, this);
            //删除成功,弹窗提醒，关闭当前界面
            CxToast.makeText(this, getResources().getString(R.string.show_delete_course_in_end)).show();
            Intent intent = new Intent();
            intent.putExtra("deleteCourse", true);
            // The caller receives RESULT_OK with deleteCourse true, unlike the back paths, which
            // return RESULT_CANCELED with the course.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            //删除失败
            CxToast.makeText(this, "删除课程出错了").show();
        }
    }

    /**
     * Empty raw data leaves the Result unchanged; otherwise the shared DataParser reads the status
     * and message.
     */
    public final void parseDeleteCourseResponse(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        DataParser.parseResultStatus(this, result);
    }

    /**
     * A true "status" stores 1 and "msg"; anything else stores 0 and "errorMsg". Empty raw data
     * leaves the Result unchanged.
     */
    public final void parseDeleteTeacherResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            boolean status = object.optBoolean("status");
            if (status) {
                result.setStatus(1);
                result.setMessage(object.optString("msg"));
            } else {
                result.setMessage(object.optString("errorMsg"));
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This reply uses the key "succ". Failure stores 0 and "msg", or a fixed text when "msg" is
     * empty.
     */
    public final void parseBulletFormatResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            boolean status = object.optBoolean("succ");
            if (status) {
                result.setStatus(1);
            } else {
                String msg = object.optString("msg");
                result.setStatus(0);
                result.setMessage(StringUtils3.isEmpty(msg) ? "设置章节序号状态失败" : msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the integer "result". On 1 it stores "msg" and the publish mode from
     * data.activityTranMode as the data; otherwise it stores status 0 and "errorMsg" and sets no
     * data. It serves both the mode query and the mode update.
     */
    public final void parseActivityTranResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("result");
            String msg = object.optString("msg");
            JSONObject dataObj = object.optJSONObject("data");
            // This local variable is separate from the field of the same name; the field changes
            // only in the apply methods. A missing data object yields 0.
            int activityTranMode = dataObj != null ? dataObj.optInt("activityTranMode") : 0;
            if (status == 1) {
                result.setStatus(1);
                result.setMessage(msg);
                // The data is set only on success, which is what applyTaskPublishStatus tests for
                // before it changes the mode.
                result.setData(activityTranMode);
            } else {
                String errorMsg = object.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before removing a member. The delete button dismisses the dialog and
     * then sends requestDeleteTeacher; cancel only dismisses.
     */
    public final void showDeleteTeacherDialog(final CourseManageItem item) {
        CustomerDialog dialog = new CustomerDialog(this);
        String message;
        // Role 1 gets the teacher wording, and any other role gets the assistant wording.
        if (item.getCourseTeacher().getRole() == 1) {
            message = getResources().getString(R.string.delete_course_teacehr);
        } else {
            message = getResources().getString(R.string.delete_course_assistant);
        }
        dialog.addMessage(message);
        dialog.setPositiveButton(getString(com.gartetor.R.string
                .common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestDeleteTeacher(item);
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 删除课程对话框
     */
    public final void showDeleteCourseDialog() {
        // Asks for confirmation before requestDeleteCourse; the callers allow only role 1 to reach
        // it.
        CustomerDialog dialog = new CustomerDialog(this);
        String message = getResources().getString(R.string.delete_course);
        dialog.addMessage(message);
        dialog.setPositiveButton(getString(com.gartetor.R.string
                .common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestDeleteCourse();
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 邀请码开关
     */
    public final void updateInviteCodeStatus(final boolean open) {
        // true is sent as 1 and false as 0, with the course id and the account's puid. The reply
        // is parsed by parseCourseSyncResult like the sync data load.
        final int type = open ? 1 : 0;
        final String url = app.api2.ApiUrls.setInviteCodeStatusUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), type);
        // The loading view is shown before the request is built, in addition to the observer's
        // loading state.
        loadingView.setVisibility(View.VISIBLE);
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        updateInviteCodeStatus(open);
                    }
                }) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        //解析查询结果
                        parseCourseSyncResult(result);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applyInviteCodeStatus(apiResponse.data, type);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * On status 1, the returned CourseSync, when present, is given to the footer; in both branches
     * the server message is toasted.
     */
    public final void applyInviteCodeStatus(Result data, int type) {
        if (data.getStatus() == 1) {
            //状态切换成功
            CourseSync courseSync = (CourseSync) data.getData();
            if (courseSync != null) {
                // The requested state overwrites the status in the returned CourseSync, so the
                // footer shows what was requested.
                courseSync.setStatus(type);
                footer.applySyncCode(courseSync);
            }
            CxToast.makeText(this, data.getMessage()).show();
        } else {
            //状态切换失败
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    /**
     * Parses the "data" array of a JSON object into CourseAuthority entries with Gson. Empty
     * input, a missing array or a JSON error all return an empty list.
     */
    public final List<CourseAuthority> parseAuthorityList(String json) {
        JSONArray array;
        List<CourseAuthority> authorityList = new ArrayList<>();
        if (StringUtils3.isEmpty(json)) {
            return authorityList;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            array = jsonObject.optJSONArray("data");
            if (array != null) {
                // The array is turned back into a string so that Gson can map it with a generic
                // list type token.
                authorityList = GsonHolder.gson().fromJson(array.toString(), new com.google.gson.reflect.TypeToken<List<CourseAuthority>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorityList;
    }
}
