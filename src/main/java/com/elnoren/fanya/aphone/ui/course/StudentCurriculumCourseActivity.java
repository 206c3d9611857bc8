/*
 * Shows one course for a student who arrives from a curriculum entry, and builds its tabbed pages
 * once the server confirms the student's class status and tab permissions. onCreate builds a Clazz
 * and Course from the "curriculum" extra. It then runs a chain of LiveData loads: the mirror flag
 * (mirror courses only), then the student-in-class check, then class details, then course
 * authority, and finally applyClazz. applyClazz chooses which fragments go into the pager. Fields
 * such as currentPosition, appBarState, whetherStudentInClazz, guestMode, courseAuthority and
 * curriculum are shared by the listeners and decide refresh, search-bar and tab behaviour. Header
 * actions, web-page messages and activity results update the lesson's location or notes and set
 * curriculumChanged, which onBackPressed returns to the caller.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.common.utils.DateUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ClazzUtils;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.TaskReporter;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.aphone.view.tablayout.ScaleTransitionPagerTitleView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.MessageHost;
import com.gartetor.to.TData;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.conferenceys.MeetingUtils;
import com.elnoren.mobile.course.CourseAssistantManager;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.course.persistence.ClazzCacheRepository;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.course.ui.view.CourseCurriculumHeader;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.mobile.courseschedule.CourseScheduleUrl;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.recent.RecentResourceManager;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.widget.ScrollableViewPager;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.api2.ApiUrls;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;
import curriculum.ui.CurriculumSettingsDialog;
import curriculum.ui.OnlineUrlDialog;
import curriculum.ui.OptionsPopup;
import app.config.DomainConfig;
import app.error.ErrorMessages;
import event.CourseEvent;
import app.json.JsonUtils;
import app.course.api.CourseUrls;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.resource.db.ResourceLogDao;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import app.net2.Resource2;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.google.gson.reflect.TypeToken;
import app.util4.CommonUtils2;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;
import web.launcher.WebBridgeManager;

@NBSInstrumented
public class StudentCurriculumCourseActivity extends BaseActivity {

    /**
     * Values of appBarState, set by offsetListener from the app bar's vertical offset; only
     * STATE_COLLAPSED changes how the search bar is handled.
     */
    public static final int STATE_EXPANDED = 0;
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_INTERMEDIATE = 2;// 中间态

    /**
     * Request codes passed to startActivityForResult; onActivityResult routes each returned result
     * to its own branch by these values, so every code must stay distinct.
     */
    public static final int REQUEST_KNOWLEDGE_SEARCH = 0x7100;//章节搜索
    public static final int REQUEST_AGREEMENT = 0x7101;//协议
    public static final int REQUEST_FACE_CHECK = 0x7102;//人脸识别
    public static final int REQUEST_EDIT_COURSE = 0x7103;//编辑课程
    public static final int REQUEST_NOTE_EDIT = 0x7104;//笔记编辑
    public static final int REQUEST_DINGDING_NOTE = 0x7105;//钉钉笔记
    public static final int REQUEST_OTHER_NOTE = 0x7106;//其他
    public static final int REQUEST_ELNOREN_CLASS = 0x7107;//课堂
    public static final int REQUEST_TENCENT_MEETING = 0x7108;//腾讯会议
    public static final int REQUEST_WEB_VIEWER = 0x7109;//H5

    /**
     * Chapter id read from the "knowledgeId" extra; it is only handed on to the chapter fragment
     * through createCourseFragment's bundle.
     */
    public String knowledgeId;
    /**
     * Source marker read from the "from" extra, defaulting to 0, and copied into the mission and
     * chapter fragment bundles.
     */
    public int fromSource;
    /**
     * Starts as clazz.course. applyClazz replaces it with the server's course but copies over
     * isMirror and fid from the previous value, so those two fields always come from the launch
     * intent.
     */
    public Course course;
    /**
     * Built in onCreate from the curriculum extra. loadStudentInClazz may fill in its id, and
     * applyClazz replaces it with the server copy; most other methods assume it is non-null.
     */
    public Clazz clazz;
    public CToolbar toolbar;
    public AppBarLayout appBarLayout;
    /**
     * Lesson data from the launch intent. refreshCurriculum later replaces it with the ViewModel's
     * curriculum data while keeping the previous edit URL when the new one is empty.
     */
    public Curriculum curriculum;
    public View loadingView;
    /**
     * Holds the tab fragments and their titles. Tab logic finds pages by title through
     * findTitleIndex, so a tab's position depends on the order in which fragments were appended.
     */
    public CurriculumPagerAdapter pagerAdapter;
    public MagicIndicator tabIndicator;
    public ScrollableViewPager viewPager;
    public TextView deleteTip;
    public View pbWait;
    public View reloadView;
    public TextView reviewText;
    public SmartRefreshLayout refreshLayout;
    public TextView openCourseTime;
    public StiffSearchBar searchBar;
    public CourseCurriculumHeader curriculumHeader;
    public CurriculumSettingsDialog locationDialog;
    public OptionsPopup teachingModeDialog;
    /**
     * Status code from the student-in-class check. 0 and 2 mean guest mode, 3 means the check
     * failed and shows the reload view, and 1 is the only value for which the agreement page can
     * open; 2 also selects the no-class review text.
     */
    public int whetherStudentInClazz = 0;
    /**
     * Stays null until checkCourseAuthority receives a value. While it is null, the normal (not
     * filed, not guest) branch of setupFragmentsByAuthority appends no tabs.
     */
    public CourseAuthority courseAuthority;
    /**
     * Set from the student-in-class result unless the status is 3. Used in the face-check URL, the
     * detail fragment's class params, the learn-state and progress reports, and the search
     * arguments.
     */
    public String personId;
    public String joinClazzTime;
    /**
     * Index of the selected pager page, compared against findTitleIndex results. setupTabs can
     * leave it at -1 when there is no chapter tab, which the refresh listener checks for.
     */
    public int currentPosition = 0;
    /**
     * True only after applyClazz finishes the full success path; it is reset to false when
     * applyClazz gets a null class.
     */
    public boolean clazzLoaded = false;//班级是否加载完毕

    /**
     * Set to true after a successful location update, a successful note save or an address chosen
     * on a web page.
     */
    public boolean curriculumChanged;//课表是否已发生变化，返回时通知上一页
    public StudentCourseViewModel viewModel;
    public int appBarState = STATE_EXPANDED;
    public boolean guestMode;  //游客模式
    /**
     * Online class chosen for the lesson, set by createElnoRenClass or by a meeting message in
     * onReceiveMessage. updateLocation sends its qrcode as meetCode, and every teaching-mode pick
     * clears it.
     */
    public ElnoRenClass elnoRenClass;
    /**
     * Online address typed in showInputLocationDialog. updateLocation sends it only when it is not
     * blank, and each teaching-mode pick resets it to an empty string.
     */
    public String onlineLocationUrl;
    /**
     * Note or class id for the online location, taken from a returned note or from the created
     * class's uuid; it is cleared on each teaching-mode pick.
     */
    public String onlineLocationNoteCid;
    public NBSTraceUnit traceUnit;

    /**
     * Sorts the app bar into three states: offset 0 is expanded, an offset whose absolute value
     * reaches the total scroll range is collapsed, and anything else is intermediate. For example,
     * with a range of 300, an offset of -120 is intermediate and -300 is collapsed. It then sets
     * pull-to-refresh and the search bar for the current tab.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {
                if (appBarState != STATE_EXPANDED) {
                    appBarState = STATE_EXPANDED;
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (appBarState != STATE_COLLAPSED) {
                    appBarState = STATE_COLLAPSED;
                }
            } else if (appBarState != STATE_INTERMEDIATE) {
                appBarState = STATE_INTERMEDIATE;
            }
            // findTitleIndex returns -1 when the tab title is absent, so a missing tab never
            // matches a real position and the code falls through to the later branches.
            if (currentPosition == pagerAdapter.findTitleIndex(getString(R.string.student_course_knowledge))) {
                refreshLayout.setEnableRefresh(false);
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else if (searchBar.getVisibility() != View.VISIBLE) {
                    searchBar.setVisibility(View.GONE);
                }
            } else if (currentPosition == pagerAdapter.findTitleIndex(getString(R.string.student_course_mission))) {
                // On the mission tab, pull-to-refresh is allowed only while the app bar is fully
                // expanded, at offset 0.
                refreshLayout.setEnableRefresh(verticalOffset == 0);
                searchBar.setVisibility(View.GONE);
            } else if (currentPosition == pagerAdapter.findTitleIndex(getString(R.string.student_course_resource))) {
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else if (searchBar.getVisibility() != View.VISIBLE) {
                    searchBar.setVisibility(View.VISIBLE);
                }
                // The resource tab follows the same rule: refresh only at offset 0.
                refreshLayout.setEnableRefresh(verticalOffset == 0);
            } else {
                refreshLayout.setEnableRefresh(false);
                searchBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Dispatches pull-to-refresh to the visible fragment: missions reload with force set, a data
     * fragment refreshes itself, and any other fragment ends the refresh spinner at once.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Guest statuses 0 and 2 return here, before any fragment is touched.
            if (whetherStudentInClazz == 0 || whetherStudentInClazz == 2) {
                return;
            }
            if (currentPosition == -1) return;
            // getItem returns null when the adapter holds no fragments, hence the null check
            // below.
            Fragment fragment = pagerAdapter.getItem(currentPosition);
            if (fragment != null) {
                if (fragment instanceof StudentMissionFragment) {
                    StudentMissionFragment missionFragment = (StudentMissionFragment) fragment;
                    missionFragment.loadMissions(true);
                } else if (fragment instanceof StudentCourseDataFragment) {
                    StudentCourseDataFragment courseFragment = (StudentCourseDataFragment) fragment;
                    courseFragment.onRefresh();
                } else {
                    StudentCurriculumCourseActivity.this.refreshLayout.finishRefresh();
                }
            }
        }
    };

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Keeps currentPosition in step with the pager and sets up the search bar and refresh for
        // the chosen tab. Instrumentation enter and exit calls wrap the whole body and must stay
        // paired.
        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            currentPosition = position;
            if (position == pagerAdapter.findTitleIndex(getString(R.string.student_course_knowledge))) {
                // Selecting the chapter tab refreshes the waiting-for-start label from the current
                // class.
                updateOpenCourseTime();
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.GONE);
                }
                refreshLayout.setEnableRefresh(false);
            } else if (position == pagerAdapter.findTitleIndex(getString(R.string.student_course_mission))) {
                refreshLayout.setEnableRefresh(true);
                searchBar.setVisibility(View.GONE);
                // Missions load lazily: the first time the mission tab is selected, with no forced
                // reload, unless the fragment already reports it has loaded.
                if (pagerAdapter.getItem(position) instanceof StudentMissionFragment) {
                    StudentMissionFragment missionFragment = (StudentMissionFragment) pagerAdapter.getItem(position);
                    if (!missionFragment.isLoaded()) {
                        missionFragment.loadMissions(false);
                    }
                }
            } else if (position == pagerAdapter.findTitleIndex(getString(R.string.student_course_resource))) {
                // On the resource tab the search bar is shown unless the app bar is collapsed.
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(false);
            } else {
                searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The left action goes through onBackPressed so that a changed curriculum still returns its
     * result; the right "edit" action opens the edit page only when the curriculum has an edit
     * URL.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == StudentCurriculumCourseActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (actionView == StudentCurriculumCourseActivity.this.toolbar.getRightAction()) {
                openEditCourseWebPage();
            }
        }
    };

    /**
     * One click listener serves the video play icon, the reload view, the search bar and the Q&A
     * icon, chosen by view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.iv_video_play) {
                playVideo();
            } else if (id == R.id.reload) {
                reloadClazzInfo();
            } else if (id == R.id.search_bar) {
                openKnowledgeSearch();
            } else if (id == R.id.iv_qa) {
                openQaPage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Builds the tab strip from the pager adapter: the same count, and titles taken from the
     * adapter's page titles.
     */
    public CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Line indicator drawn under the selected title, sized to its text, with a 3 dp corner
            // radius and a 2 dp height.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setRoundRadius(UIUtil.dip2px(context, 3.0d));
            indicator.setLineHeight(UIUtil.dip2px(context, 2.0d));
            return indicator;
        }

        @Override
        public IPagerTitleView getTitleView(final Context context, final int index) {
            // Each title is wrapped in a badge view. Only the mission tab gets a badge, and the
            // badge rules below place it at the content's top right.
            BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
            ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
            simplePagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
            simplePagerTitleView.setTextSize(17f);  //设定字体大小
            simplePagerTitleView.setNormalColor(Color.parseColor("#999999")); //未选中字体颜色
            simplePagerTitleView.setSelectedColor(Color.parseColor("#333333")); //选中字体颜色
            // Clicking a title moves the pager, which runs pageChangeListener, and then reports
            // which tab was exposed.
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    viewPager.setCurrentItem(index);
                    reportPageExposure();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);

            // The fragment is looked up by the same index as the title, so the badge lands on
            // whichever tab holds the StudentMissionFragment.
            Fragment fragment = pagerAdapter.getItem(index);
            if (fragment != null && fragment instanceof StudentMissionFragment) {

                if (badgePagerTitleView.getBadgeView() != null) {
                    TextView badge = (TextView) badgePagerTitleView.getBadgeView();
                    unreadMissionCount = 100;
                    if (unreadMissionCount == 0) {
                        badgePagerTitleView.setBadgeView(null);
                    } else {
                        if (unreadMissionCount <= 99) {
                            badge.setText(unreadMissionCount + "");
                            badge.setBackgroundResource(R.drawable.shape_mission_circle);
                            badgePagerTitleView.setBadgeView(badge);
                        } else {
                            badge.setText("99+");
                            badge.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                            badgePagerTitleView.setBadgeView(badge);
                        }
                    }
                } else {
                    // With no badge yet, a badge view is inflated. A count of 0 removes the badge,
                    // 1 to 99 shows the number on a circle, and more than 99 shows "99+" on a
                    // wider shape; for example, 120 shows "99+".
                    TextView badge = (TextView) LayoutInflater.from(context).inflate(R.layout.mission_count_badge_layout, null);
                    if (unreadMissionCount == 0) {
                        badgePagerTitleView.setBadgeView(null);
                    } else {
                        if (unreadMissionCount <= 99) {
                            badge.setText(unreadMissionCount + "");
                            badge.setBackgroundResource(R.drawable.shape_mission_circle);
                            badgePagerTitleView.setBadgeView(badge);
                        } else {
                            badge.setText("99+");
                            badge.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                            badgePagerTitleView.setBadgeView(badge);
                        }
                    }
                }
            }

            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, -4.0d)));
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            // The badge stays visible after its tab is clicked.
            badgePagerTitleView.setAutoCancelBadge(false);//点击时不取消角标
            return badgePagerTitleView;
        }
    };

    /**
     * Number shown on the mission tab badge, pushed in by updateUnreadMissionCount.
     */
    public int unreadMissionCount = 0;

    /**
     * notifyDataSetChanged on the navigator adapter rebuilds every title view, which runs the
     * badge logic in getTitleView again with the new count.
     */
    public void updateUnreadMissionCount(int unReadMissionCount) {
        this.unreadMissionCount = unReadMissionCount;
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts instrumentation tracing; each return path below must call activityCreateEndIns so
        // the trace is closed.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_curriculum_course);
        MobclickAgent.onEvent(this, "openStudentCourse");
        knowledgeId = getIntent().getStringExtra("knowledgeId");
        fromSource = getIntent().getIntExtra("from", 0);

        // Class and course ids come only from the "curriculum" parcelable. Without it, clazz stays
        // null and the check below ends the activity.
        curriculum = getIntent().getParcelableExtra("curriculum");
        if (curriculum != null) {
            clazz = new Clazz();
            clazz.name = curriculum.getClassName();
            clazz.id = curriculum.getClassId();
            Course course = new Course();
            course.id = curriculum.getCourseId();
            course.name = curriculum.getCourseName();
            course.fid = curriculum.getFid();
            course.isMirror = curriculum.getIsMirror();
            clazz.course = course;
        }

        // With no parameters the user sees a toast and the activity finishes before any view or
        // ViewModel is set up.
        if (clazz == null || clazz.course == null) {
            CxToast.makeText(this, "未获取到参数").show();
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        this.course = clazz.course;

        // The ViewModel is scoped to this activity. resolvePersonId runs before any load so that
        // later requests can use the class's person id.
        viewModel = new ViewModelProvider(StudentCurriculumCourseActivity.this).get(StudentCourseViewModel.class);
        viewModel.resolvePersonId(clazz);
        // Views and the pager adapter must exist before the loads start, because their observers
        // touch pbWait, reloadView and pagerAdapter.
        initView();
        setupListeners();

        // Mirror courses (isMirror 1) must pass the mirror-flag check before the student check
        // runs; other courses go straight to it.
        if (course.isMirror == 1) {
            observeCourseStatus();
        } else {
            loadStudentInClazz();
        }
        // Registers the curriculum and live-status observers. Their data arrives through later
        // ViewModel loads, such as loadCurriculum and loadZhiBoStatus.
        observeData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {

        toolbar = findViewById(R.id.toolbar);
        // The right action is set up as a blue "edit" button, then hidden further down; it becomes
        // visible only when showContentFragments or setupFragmentsByAuthority builds the tabs.
        ActionView rightAction = toolbar.getRightAction();
        rightAction.setText(R.string.edit);
        rightAction.setTextColor(getResources().getColor(R.color.elnoren_blue));
        rightAction.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);

        curriculumHeader = findViewById(R.id.course_curriculum_header);

        toolbar.getRightAction().setVisibility(View.GONE);
        // The toolbar title uses the curriculum's title when it is not blank and otherwise falls
        // back to the course name.
        String courseTitle = course.name;
        if (curriculum != null) {
            if (CommonUtils2.isNotBlank(curriculum.getTitle())) {
                courseTitle = curriculum.getTitle();
            } else {
                courseTitle = course.name;
            }
        }

        toolbar.getTitleView().setText(courseTitle);

        reviewText = findViewById(R.id.tv_review);
        reviewText.setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        appBarLayout = findViewById(R.id.appbar);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        tabIndicator = findViewById(R.id.tabs);

        viewPager = findViewById(R.id.vp_course);
        // Swiping between pages is disabled, so pages change only through tab clicks and
        // setCurrentItem calls.
        viewPager.setScrollable(false);
        pagerAdapter = new CurriculumPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps up to five pages on each side alive, so switching tabs does not recreate fragments
        // that have already loaded their data.
        viewPager.setOffscreenPageLimit(5);

        pbWait = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);
        refreshLayout.setOnRefreshListener(refreshListener);
        openCourseTime = findViewById(R.id.open_course_time);
        searchBar = findViewById(R.id.search_bar);
        searchBar.setContentMargins(10, 10);
        // The search bar starts hidden; setupTabs and the page listeners decide later when to show
        // it.
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(clickListener);
        deleteTip = findViewById(R.id.tv_delete_tip);
        deleteTip.setVisibility(View.GONE);
    }

    public final void setupListeners() {
    }

    /**
     * Checks the mirror flag for the course's fid. While loading, the spinner shows. TRUE
     * continues to loadStudentInClazz; any other value, including null data, hides the spinner and
     * shows the reload view.
     */
    public final void observeCourseStatus() {
        viewModel.loadMirrorFlag(course.isMirror, course.fid).observe(this, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> response) {
                if (response.isLoading()) {
                    pbWait.setVisibility(View.VISIBLE);
                    return;
                }
                if (Boolean.TRUE == response.data) {
                    loadStudentInClazz();
                } else {
                    pbWait.setVisibility(View.GONE);
                    showReloadView();
                }
            }
        });
    }

    /**
     * Asks the server for the student's status in this class. If a verification step runs first,
     * the callback repeats the whole request once it is done, and a fresh observer is attached on
     * each call.
     */
    public final void loadStudentInClazz() {
        viewModel.loadStudentInClazz(course.id,
                clazz.id,
                this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadStudentInClazz();
                    }
                }).observe(this, new Observer<Resource2<StudentInClazzResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<StudentInClazzResult> response) {
                if (response.isLoading() == true) {
                    pbWait.setVisibility(View.VISIBLE);
                    return;
                }
                if (response.isSuccess() && response.data != null) {
                    StudentInClazzResult result = response.data;
                    // The person-id refresh and the agreement popup both act on the raw result
                    // before the status field is stored.
                    applyPersonIdUpdate(result);
                    showAgreementPopup(result);
                    whetherStudentInClazz = result.getWhetherStudentInClazz();
                    joinClazzTime = result.getCreatetime();
                    // Status 3 is treated as a server failure: reload view plus a toast. Every
                    // other status continues on to load the class details.
                    if (whetherStudentInClazz != 3) {
                        personId = result.getPersonid();

                        //班级id为空时使用返回的班级id
                        if (StringUtils3.isEmpty(clazz.id) || StringUtils3.isEqual("0", clazz.id)) {
                            clazz.id = result.getClazzid();
                            viewModel.resolvePersonId(clazz);
                        }

                        // Guest mode is on for status 2 or 0; setupFragmentsByAuthority then shows
                        // only the chapter tab.
                        guestMode = (result.getWhetherStudentInClazz() == 2 || result.getWhetherStudentInClazz() == 0) ? true : false;
                        reloadClazzInfo();
                    } else {
                        pbWait.setVisibility(View.GONE);
                        showReloadView();
                        CxToast.makeText(getApplication(), "连接服务器失败，请稍后重试!").show();
                    }
                } else {
                    // A failed request or empty data skips the authority checks and builds the
                    // fixed fallback tabs in showContentFragments.
                    pbWait.setVisibility(View.GONE);
                    showContentFragments();
                }
            }
        });
    }

    /**
     * When the server marks the person id as updated (updatePersonId 1), the user's course list is
     * fetched again.
     */
    public final void applyPersonIdUpdate(StudentInClazzResult result) {
        if (result != null && result.getUpdatePersonId() == 1) {
            MyCourseManager courseManager = MyCourseManager.getInstance();
            courseManager.fetchCourses(AppLifecycleManager.getInstance().getApplication(), this);
        }

    }

    /**
     * Opens the agreement web page only for an enrolled student (status 1) whose result asks for
     * the popup. An empty person id is sent as "0", and a null course or class as an empty id.
     */
    public final void showAgreementPopup(StudentInClazzResult result) {
        if (result.getWhetherStudentInClazz() == 1 && result.getPopupagreement() == 1) {
            String courseId = course == null ? "" : course.id;
            String clazzId = clazz == null ? "" : clazz.id;
            String personId = StringUtils3.isEmpty(result.getPersonid()) ? "0" : result.getPersonid();
            String agreement = CourseUrls.getAgreementUrl(courseId, clazzId, personId);
            openWebPageForResult(agreement, REQUEST_AGREEMENT);
        }
    }

    /**
     * The click listener is attached here, so tapping the reload view calls reloadClazzInfo
     * through clickListener.
     */
    public final void showReloadView() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(clickListener);
    }

    /**
     * Fallback layout with three fixed tabs, in this order: missions, chapters, details, with no
     * permission checks. Fragments are appended to whatever the adapter already holds.
     */
    public final void showContentFragments() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        Bundle missionBundle = new Bundle();
        missionBundle.putInt("from", fromSource);
        missionBundle.putString("classId", clazz.id);
        missionBundle.putBoolean("showDivider", false);
        // courseAuthority may still be null here, because this path can run before any authority
        // was loaded.
        missionBundle.putParcelable("authority", courseAuthority);
        missionBundle.putString("joinClazzTime", joinClazzTime);
        StudentMissionFragment missionFragment = StudentMissionFragment.newInstance(missionBundle);
        pagerAdapter.appendFragment(missionFragment, getResources().getString(R.string.student_course_mission));

        StudentCourseFragment learningFragment = createCourseFragment();
        pagerAdapter.appendFragment(learningFragment, getResources().getString(R.string.student_course_knowledge));

        StudentCourseMoreFragment moreFragment = createCourseMoreFragment();
        pagerAdapter.appendFragment(moreFragment, getResources().getString(R.string.student_course_detail));

        tabIndicator.setVisibility(View.VISIBLE);

        pagerAdapter.notifyDataSetChanged();
        setupTabs();

        // When the class is both in review (state 1) and filed, the filed text wins because it is
        // set second; for example, state 1 with isfiled 1 shows the end-of-class text.
        if (clazz.state == 1 || clazz.isfiled == 1) {
            if (clazz.state == 1) {
                reviewText.setText(getResources().getString(R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewText.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewText.setVisibility(View.VISIBLE);
        } else {
            reviewText.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses tabs by case. A filed class gets chapters, details and optional extended reading.
     * Guest mode gets chapters only. Otherwise each authority flag equal to 1 adds, in order,
     * missions, chapters, extended reading and details. Later tab lookups depend on this order.
     */
    public final void setupFragmentsByAuthority() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (clazz.isfiled == 1) {
            //结课状态下，展示章节、详情和拓展阅读
            StudentCourseFragment learningFragment = createCourseFragment();
            pagerAdapter.appendFragment(learningFragment, getResources().getString(R.string.student_course_knowledge));
            StudentCourseMoreFragment moreFragment = createCourseMoreFragment();
            pagerAdapter.appendFragment(moreFragment, getResources().getString(R.string.student_course_detail));
            if (courseAuthority != null && courseAuthority.getExpandreadstate() == 1) {
                pagerAdapter.appendFragment(createExpandReadFragment(), getResources().getString(R.string.student_course_expand_read));
            }
            tabIndicator.setVisibility(View.VISIBLE);
        } else if (guestMode) {
            //游客模式，只展示章节
            StudentCourseFragment learningFragment = createCourseFragment();
            pagerAdapter.appendFragment(learningFragment, getResources().getString(R.string.student_course_knowledge));
            // A guest sees a single page, so the tab strip and the edit action are both hidden.
            tabIndicator.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            if (courseAuthority != null) {
                if (courseAuthority.getPhoneTask() == 1) {
                    Bundle missionBundle = new Bundle();
                    missionBundle.putInt("from", fromSource);
                    missionBundle.putString("classId", clazz.id);
                    missionBundle.putParcelable("authority", courseAuthority);
                    missionBundle.putString("joinClazzTime", joinClazzTime);
                    StudentMissionFragment missionFragment = StudentMissionFragment.newInstance(missionBundle);
                    pagerAdapter.appendFragment(missionFragment, getResources().getString(R.string.student_course_mission));
                }
            }

            if (courseAuthority != null) {
                if (courseAuthority.getPhoneChapter() == 1) {
                    StudentCourseFragment learningFragment = createCourseFragment();
                    pagerAdapter.appendFragment(learningFragment, getResources().getString(R.string.student_course_knowledge));
                }
            }

            if (courseAuthority != null) {
                if (courseAuthority.getExpandreadstate() == 1) {
                    pagerAdapter.appendFragment(createExpandReadFragment(), getResources().getString(R.string.student_course_expand_read));
                }
            }

            if (courseAuthority != null) {
                if (courseAuthority.getPhoneMore() == 1) {
                    StudentCourseMoreFragment moreFragment = createCourseMoreFragment();
                    pagerAdapter.appendFragment(moreFragment, getResources().getString(R.string.student_course_detail));
                }
            }
            // A sticky event is posted so that fragments registering later still receive the
            // current course and class.
            EventBus.getDefault().postSticky(new CourseEvent(course, clazz));

            // The tab strip shows only when there are at least two tabs; for example, an authority
            // that allows only chapters gives one page and no strip.
            if (pagerAdapter.getCount() > 1) {
                tabIndicator.setVisibility(View.VISIBLE);
            } else {
                tabIndicator.setVisibility(View.GONE);
            }
        }

        pagerAdapter.notifyDataSetChanged();
        setupTabs();

        if (clazz.state == 1 || clazz.isfiled == 1) {
            if (clazz.state == 1) {
                reviewText.setText(getResources().getString(R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewText.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewText.setVisibility(View.VISIBLE);
        } else {
            // Outside review or filed states, status 2 still shows a notice, using the no-class
            // text.
            if (whetherStudentInClazz == 2) {
                reviewText.setText(getResources().getString(R.string.review_no_class_chapter));
                reviewText.setVisibility(View.VISIBLE);
            } else {
                reviewText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the starting tab. App courses (app 1) and guests open on the chapter tab when there is
     * more than one page, and everything else opens on page 0. If no chapter tab exists,
     * currentPosition becomes -1; ViewPager clamps the page to 0, and the refresh listener's -1
     * guard then returns early.
     */
    public final void setupTabs() {
        if (course.app == 1 || guestMode) {//app或游客模式下，章节为默认显示页签
            if (viewPager.getAdapter().getCount() > 1) {
                currentPosition = pagerAdapter.findTitleIndex(getResources().getString(R.string.student_course_knowledge));
            } else {
                currentPosition = 0;
            }
            viewPager.setCurrentItem(currentPosition);
            refreshLayout.setEnableRefresh(false);
            searchBar.setVisibility(View.VISIBLE);
            reportPageExposure();
        } else {
            currentPosition = 0;
            viewPager.setCurrentItem(0);
            searchBar.setVisibility(View.GONE);
            reportPageExposure();
        }

        // A new navigator is built on every call. Adjust mode spreads the titles across the width,
        // and binding makes the indicator follow pager changes.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(tabAdapter);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setIndicatorOnTop(true);
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
        // Binding reacts only to later page changes, so the starting tab is highlighted by hand
        // here.
        tabIndicator.onPageSelected(currentPosition);//默认选中位置
    }

    /**
     * 获取班级详情
     */
    public void reloadClazzInfo() {
        // The spinner is shown here; applyClazz hides it on every outcome.
        pbWait.setVisibility(View.VISIBLE);
        loadClazzInfo();
    }

    /**
     * Loads class details for the current status. A null class falls back to applyClazz with the
     * existing class, skipping the authority check; a non-null class moves on to
     * checkCourseAuthority. Passing verification reruns the load.
     */
    public final void loadClazzInfo() {
        viewModel.loadClazzByStudentStatus(whetherStudentInClazz,
                clazz,
                this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadClazzInfo();
                    }
                }).observe(this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz == null) {
                    applyClazz(StudentCurriculumCourseActivity.this.clazz);
                } else {
                    checkCourseAuthority(clazz);
                }
            }
        });
    }

    /**
     * 获取班级权限
     *
     * @param clazz
     */
    public final void checkCourseAuthority(final Clazz clazz) {
        // A class without a course id skips the authority request and goes straight to applyClazz,
        // so courseAuthority keeps whatever value it already had.
        String courseId = clazz.course == null ? "" : clazz.course.id;
        if (CommonUtils2.isEmpty(courseId)) {
            applyClazz(clazz);
        } else {
            viewModel.loadCourseAuthority(courseId,
                    clazz.id,
                    this,
                    new VerificationCallback() {
                        @Override
                        public void onVerificationDone() {
                            checkCourseAuthority(clazz);
                        }
                    }).observe(this, new Observer<CourseAuthority>() {
                @Override
                public void onChanged(@Nullable CourseAuthority localCourseAuthority) {
                    // The authority is stored even when it is null; applyClazz then runs with the
                    // class that was passed in, not the activity's field.
                    courseAuthority = localCourseAuthority;
                    applyClazz(clazz);
                }
            });
        }
    }

    /**
     * Final step of the load chain. A null class gives the fallback tabs. A class without a
     * course, or a hidden class that also forbids entry, shows a toast, removes the class from the
     * resource log and recent records, and finishes. Otherwise it sets up the header, the
     * start-time label and the tabs.
     */
    public final void applyClazz(Clazz clazz) {
        if (clazz == null) {
            pbWait.setVisibility(View.GONE);
            showContentFragments();
            clazzLoaded = false;
        } else {
            this.clazz = clazz;
            pbWait.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);

            if (this.clazz.course == null) {
                CxToast.makeText(this, getResources().getString(R.string.course_already_delete)).show();
                ResourceLogDao.getInstance(this).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", this.clazz.id);
                RecentResourceManager.getInstance().addRecentRecord("100000002", this.clazz.id);
                finish();
            } else if (this.clazz.hideclazz == 1 && clazz.forbidintoclazz == 1) {//判断当前班级是否隐藏并且禁止进入班级
                CxToast.makeText(this, "该班级教师已设置不可查看").show();
                ResourceLogDao.getInstance(this).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", this.clazz.id);
                RecentResourceManager.getInstance().addRecentRecord("100000002", this.clazz.id);
                finish();
            } else {
                openFaceCheckIfNeeded();
                deleteTip.setVisibility(View.GONE);
                // isMirror and fid are copied out of the old course before it is replaced by the
                // server's course, then put back on the new one. For example, isMirror 1 from the
                // curriculum extra survives the swap.
                int isMirror = course.isMirror;
                String fid = course.fid;

                course = this.clazz.course;
                course.isMirror = isMirror;
                course.fid = fid;
                // Guests do not record an access and do not write the class to the local cache.
                if (!guestMode) {
                    viewModel.recordCourseAccess(this.clazz);
                    ClazzCacheRepository.getInstance(this).saveClazzWithCourse(this.clazz, course);
                }

                // The header is bound and the start-time label set before the tabs are built;
                // clazzLoaded becomes true only after all of these steps.
                setupHeaderListener();
                updateOpenCourseTime();
                setupFragmentsByAuthority();
                clazzLoaded = true;
            }
        }
    }

    /**
     * Only the first entry of the course settings is checked. A face-check flag of 1 opens the
     * check page for result; onActivityResult handles what it returns.
     */
    public final void openFaceCheckIfNeeded() {
        CourseSetting setting = clazz.course.coursesetting;
        if (setting != null && setting.getData() != null && !setting.getData().isEmpty()) {
            CourseSetting.Setting settingInfo = setting.getData().get(0);
            if (settingInfo != null && settingInfo.getCoursefacecheck() == 1) {
                String url = com.elnoren.mobile.ApiUrls.getFaceCheckUrl(course.id, clazz.id, personId);
                openWebPageForResult(url, REQUEST_FACE_CHECK);
            }
        }
    }

    /**
     * The waiting-for-start label with the start date appears only for a studyable course whose
     * class has not started; in every other case it is hidden.
     */
    public final void updateOpenCourseTime() {
        if (clazz.course.canStudy) {
            if (clazz.isstart) {
                openCourseTime.setVisibility(View.GONE);
            } else {
                openCourseTime.setVisibility(View.VISIBLE);
                openCourseTime.setText("等待开课  开课时间：" + DateUtils.getDateTimeStr(clazz.begindate));
            }
        } else {
            openCourseTime.setVisibility(View.GONE);
        }
    }

    /**
     * Has side effects besides building the fragment: it writes the current course and person id
     * into clazz and posts a sticky CourseEvent, so each chapter tab that is created refreshes
     * that event.
     */
    public final StudentCourseFragment createCourseFragment() {
        clazz.course = course;
        clazz.cpi = personId;
        EventBus.getDefault().postSticky(new CourseEvent(course, clazz));
        Bundle courseBundle = new Bundle();
        courseBundle.putInt("from", fromSource);
        courseBundle.putString("knowledgeId", knowledgeId);
        courseBundle.putBoolean("showDivider", false);
        courseBundle.putInt("whetherStudentInClazz", whetherStudentInClazz);
        return StudentCourseFragment.newInstance(courseBundle);

    }

    /**
     * The detail tab receives course and class params built by CourseHelper, with the activity's
     * person id set on the class params, plus the current authority, which may be null.
     */
    public final StudentCourseMoreFragment createCourseMoreFragment() {
        StudentCourseMoreFragment fragment = StudentCourseMoreFragment.newInstance();
        Bundle bundle = new Bundle();
        CourseParams courseParams = CourseHelper.toCourseParams(course);
        ClazzParams clazzParams = CourseHelper.toClazzParams(clazz);
        clazzParams.setPersonId(personId);
        bundle.putParcelable("courseParams", courseParams);
        bundle.putBoolean("showDivider", false);
        bundle.putParcelable("authority", courseAuthority);
        bundle.putParcelable("clazzParams", clazzParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The extended-reading URL uses the person id from clazz.course, not the activity's personId
     * field; the page opens with toolbar type 0 and client tool 0.
     */
    public final WebAppViewerFragment createExpandReadFragment() {
        String courseId = course.id;
        String clazzId = clazz.id;
        String personId = clazz.course.personid;
        String url = com.elnoren.mobile.ApiUrls.getExpandReadUrl(courseId, clazzId, personId);

        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(0);
        params.setUseClientTool(0);
        return WebAppViewerFragment.newInstance(params);
    }

    public final void onResultLoaded(Result data) {
    }

    /**
     * Needs the course's objectid. Without it a toast is shown and nothing is requested; otherwise
     * a loading toast is shown and the cloud media lookup starts.
     */
    public final void playVideo() {
        if (StringUtils3.isEmpty(course.objectid)) {
            CxToast.makeText(this, "暂时无法播放，请稍后再试….").show();
            return;
        }
        CxToast.makeText(this, "正在努力加载中，请稍候...").setDuration(1).show();
        CourseRepository.getInstance().getCloudMedia(course.objectid).observe(this, new Observer<Resource2<CloudMediaResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudMediaResponse> response) {
                // Loading states are ignored; only the final success or failure is acted on.
                if (response.isLoading()) {
                    return;
                }
                if (response.isSuccess() && response.data != null) {
                    CloudMediaResponse result = response.data;
                    playCloudVideo(result);
                    return;
                }
                CxToast.makeText(StudentCurriculumCourseActivity.this, "暂时无法播放，请稍后再试!").show();
            }
        });
    }

    /**
     * Prefers the HD address and falls back to SD. When both are empty, or the response reports
     * failure, an error toast is shown instead of starting the player.
     */
    public final void playCloudVideo(CloudMediaResponse result) {
        if (result.getResult()) {
            CloudVideoObject videoObject = result.getData();
            Intent intent = new Intent(this, ExtendPlayerActivity.class);
            String url = "";
            if (videoObject != null) {
                url = videoObject.getHd();
                if (StringUtils3.isEmpty(url)) {
                    url = videoObject.getSd();
                }
            }

            if (StringUtils3.isEmpty(url)) {
                CxToast.makeText(this, "获取视频播放地址出错！").show();
                return;
            }
            VideoItem videoItem = buildVideoItem(url);
            Bundle bundle = new Bundle();
            bundle.putParcelable("videoItem", videoItem);
            bundle.putBoolean("videoCompleteExist", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            CxToast.makeText(this, "获取视频播放地址出错！").show();
        }
    }

    /**
     * Wraps one URL as a single clarity entry labelled HD, even when the SD address was the one
     * passed in; the video name is left empty.
     */
    public final VideoItem buildVideoItem(String hdUrl) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<ClarityItem>();
        ClarityItem hdClarity = new ClarityItem();
        hdClarity.setType("HD");
        hdClarity.setUrl(hdUrl);
        hdClarity.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_HD));
        carityList.add(hdClarity);
        videoAddress.setCarityList(carityList);
        videoItem.setAddress(videoAddress);
        videoItem.setName("");
        return videoItem;
    }

    public final void observeData() {
        observeCurriculumUpdates();
        observeZhiBoStatus();
    }

    /**
     * Any new value triggers refreshCurriculum, which reads the current value again rather than
     * using the one passed in.
     */
    public final void observeCurriculumUpdates() {
        viewModel.getCurriculumData().observe(this, new Observer<Curriculum>() {
            @Override
            public void onChanged(@Nullable Curriculum localCurriculum) {
                refreshCurriculum();
            }
        });
    }

    /**
     * Ignores null values. A new curriculum with an empty edit URL inherits the previous
     * curriculum's URL before it replaces the field and rebinds the header.
     */
    public final void refreshCurriculum() {
        Curriculum value = viewModel.getCurriculumData().getValue();
        if (value != null) {
            if (CommonUtils2.isEmpty(value.getEditUrl()) && curriculum != null) {
                value.setEditUrl(curriculum.getEditUrl());
            }

            curriculum = value;
            CourseCurriculumHeader header = curriculumHeader;
            header.bindCurriculum(curriculum, curriculumHeader.isTeacher());
        }
    }

    /**
     * Rebinds the header only when the live button's code differs from the new status, and then
     * copies the new code and app URL onto the current curriculum. This relies on curriculum being
     * non-null.
     */
    public final void observeZhiBoStatus() {
        viewModel.getZhiBoStatusData().observe(this, new Observer<ZhiBoStatus>() {
            @Override
            public void onChanged(@Nullable ZhiBoStatus zhiBoStatus) {
                if (curriculum.getZhiBoButton() != null) {
                    if (curriculum.getZhiBoButton().getCode() != zhiBoStatus.getCode()) {
                        curriculum.getZhiBoButton().setCode(zhiBoStatus.getCode());
                        curriculum.getZhiBoButton().setAppurl(zhiBoStatus.getAppurl());
                        curriculumHeader.bindCurriculum(curriculum, curriculumHeader.isTeacher());
                    }
                }
            }
        });
    }


    /**
     * Asks for a fresh live status only when the live button is enabled (show flag 1), exists, and
     * its code is not 3.
     */
    public final void reportZhiBoStatus() {
        if (curriculum != null) {
            if (curriculum.getShowZhiBoButton() == 1 && curriculum.getZhiBoButton() != null && curriculum.getZhiBoButton().getCode() != 3) {
                viewModel.loadZhiBoStatus(curriculum.getLessonConfigUuid(), curriculum.getLessonId(), curriculum.getCurriculumId());
            }
        }
    }

    /**
     * Binds the header as a student view (isTeacher false) and routes each header action to a web
     * page, a note screen, a dialog or a meeting. Several of the callbacks do nothing.
     */
    public final void setupHeaderListener() {
        boolean isTeacher = false;
        curriculumHeader.bindCurriculum(curriculum, isTeacher);
        curriculumHeader.setOnOptionListener(new CourseCurriculumHeader.CurriculumOptionListener() {
            @Override
            public void onAccessoryClick() {
            }

            @Override
            public void onAttendClick() {
                // Attendance opens only when a non-blank attendance URL exists, using toolbar type
                // 2.
                if (StudentCurriculumCourseActivity.this.curriculum != null) {
                    if (CommonUtils2.isNotBlank(StudentCurriculumCourseActivity.this.curriculum.getAttendanceUrl())) {
                        WebLink param =
                                new WebLink()
                                        .setUrl(StudentCurriculumCourseActivity.this.curriculum.getAttendanceUrl())
                                        .setToolbarType(2);
                        WebBridgeManager.getInstance().getHandler().open(StudentCurriculumCourseActivity.this, param);
                    }
                }
            }

            @Override
            public void onCourseSettingsClick() {
                openEditCourseWebPage();
            }

            @Override
            public void onStudyNoteClick() {
                //新建课程笔记
                openNoteEditor(13);
            }

            @Override
            public void onCourseClick() {
                //课程管理
                openTeacherCourse();
            }

            @Override
            public void onPlatformDescriptionClick() {
                // Reads the live platform through getClassRoomLive, which assumes the
                // classroom-live data is present on the curriculum.
                if (CommonUtils2.isNotBlank(curriculum.getClassRoomLive().getLivePlatform().getWebUrl())) {
                    WebLink param =
                            new WebLink()
                                    .setUrl(curriculum.getClassRoomLive().getLivePlatform().getWebUrl())
                                    .setToolbarType(2);
                    WebBridgeManager.getInstance().getHandler().open(StudentCurriculumCourseActivity.this, param);
                }
            }

            @Override
            public void onOnlineLocationClick() {
                //线上上课地点
                if (curriculum != null) {
                    // Picks one target in priority order: a meeting code joins the meeting, else a
                    // non-empty online URL opens with a title, else the online-location note is
                    // shown for the current user.
                    if (CommonUtils2.isNotBlank(curriculum.getMeetCode())) {
                        MeetingUtils.joinMeeting(StudentCurriculumCourseActivity.this, curriculum.getMeetCode());
                    } else if (!CommonUtils2.isEmpty(curriculum.getOnlineLocationUrl())) {
                        WebAppLauncher.launchWithTitle(StudentCurriculumCourseActivity.this, null,
                                curriculum.getOnlineLocationUrl());
                    } else {
                        Intent comment1 = new Intent(StudentCurriculumCourseActivity.this, ShowNoteActivity.class);
                        comment1.putExtra("uId", AccountManager.getInstance().getAccount().getPuid());
                        comment1.putExtra("noteId", curriculum.getNoteCid());
                        startActivity(comment1);
                    }
                }
            }

            @Override
            public void onClassClick() {
            }

            @Override
            public void onZhiboClick() {
                //直播按钮
                if (curriculum.getZhiBoButton().getCode() == 1 || curriculum.getZhiBoButton().getCode() == 3) {
                    WebLink param =
                            new WebLink()
                                    .setUrl(curriculum.getZhiBoButton().getAppurl())
                                    .setToolbarType(2);
                    WebBridgeManager.getInstance().getHandler().open(StudentCurriculumCourseActivity.this, param);
                }
            }

            @Override
            public void onLocationClick() {
                //查看上课地点
                Curriculum curriculum = StudentCurriculumCourseActivity.this.curriculumHeader.getCurriculum();
                showLocationDialog(curriculum);
            }

            @Override
            public void onNoteEditClick() {
                //单元笔记或者课程笔记
                Curriculum curriculum = StudentCurriculumCourseActivity.this.curriculumHeader.getCurriculum();
                if (curriculum != null) {
                    // Without a unit-note URL the course note is shown by its id; otherwise the
                    // unit-note URL is opened from the activity's own curriculum field.
                    if (StringUtils.isEmpty(curriculum.getUnitNoteUrl())) {
                        Intent intent = new Intent(StudentCurriculumCourseActivity.this, ShowNoteActivity.class);
                        intent.putExtra("noteId", curriculum.getCourseNoteCid());
                        startActivity(intent);
                    } else {
                        WebLink param =
                                new WebLink()
                                        .setUrl(StudentCurriculumCourseActivity.this.curriculum.getUnitNoteUrl())
                                        .setToolbarType(2);

                        WebBridgeManager.getInstance().getHandler().open(StudentCurriculumCourseActivity.this, param);
                    }
                }
            }

            @Override
            public void onPunchClick() {
                //签到
                if (StudentCurriculumCourseActivity.this.curriculum != null) {
                    // Check-in opens the punch button's URL when it is not blank; this assumes the
                    // punch button exists.
                    if (CommonUtils2.isNotBlank(StudentCurriculumCourseActivity.this.curriculum.getPunchButton().getUrl())) {
                        WebLink param =
                                new WebLink()
                                        .setUrl(StudentCurriculumCourseActivity.this.curriculum.getPunchButton().getUrl())
                                        .setToolbarType(2);
                        WebBridgeManager.getInstance().getHandler().open(StudentCurriculumCourseActivity.this, param);
                    }
                }
            }

            @Override
            public void onZhiboLiveDescriptionClick() {
                //直播
                if (CommonUtils2.isNotBlank(curriculum.getClassRoomLive().getLiveButton().getWebUrl())) {
                    WebLink param =
                            new WebLink()
                                    .setUrl(curriculum.getClassRoomLive().getLiveButton().getWebUrl())
                                    .setToolbarType(2);
                    WebBridgeManager.getInstance().getHandler().open(StudentCurriculumCourseActivity.this, param);
                }

            }

            @Override
            public void onTeachPlanClick() {
                // A teach-plan slide URL takes priority; failing that, a teach-plan id opens the
                // note screen through startNoteActivity.
                if (StudentCurriculumCourseActivity.this.curriculum != null) {
                    if (CommonUtils2.isNotBlank(StudentCurriculumCourseActivity.this.curriculum.getTeachPlanPPT())) {
                        WebLink param =
                                new WebLink()
                                        .setUrl(StudentCurriculumCourseActivity.this.curriculum.getTeachPlanPPT());
                        WebBridgeManager.getInstance().getHandler().open(StudentCurriculumCourseActivity.this, param);
                    } else if (CommonUtils2.isNotBlank(StudentCurriculumCourseActivity.this.curriculum.getTeachPlanId())) {
                        startNoteActivity();
                    }
                }

            }

            @Override
            public void onTeachPlanPptClick() {
            }

            @Override
            public void onTeacherNoteClick() {
            }
        });
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Runs on every resume, so the live button's status is checked again after returning from
        // any other screen.
        reportZhiBoStatus();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Handles JSON messages sent back from web pages in the "value" string, chosen by typeflag. An
     * unrefused agreement (agreed 0) closes this activity; an address or meeting message updates
     * the location dialog; any other type is forwarded to the previous activity when it is a
     * MessageHost. Parse errors are caught and printed, and the method always reports the message
     * as handled.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle data) {
        if (data != null) {
            String infoStr = null;
            String typeInfo = null;
            JSONObject jsonObj;
            String value = data.getString("value");
            try {

                jsonObj = new JSONObject(value);
                infoStr = jsonObj.optString("info");
                typeInfo = jsonObj.optString("typeflag");

                if ("CXWEB_DATA_POPUP_AGREEMENT".equals(typeInfo)) {
                    int agreed = jsonObj.optInt("agreed", 0);
                    if (agreed == 0) {
                        finish();
                    }
                } else if ("CXWEB_DATA_ADDRESS".equals(typeInfo)) {
                    // The "info" field is itself a JSON string, so it is parsed a second time.
                    JSONObject finfo = new JSONObject(infoStr);
                    String address = finfo.optString("address");
                    onAddressSelected(address);
                } else if ("CXWEB_DATA_MEET".equals(typeInfo)) {
                    JSONObject finfo = new JSONObject(infoStr);
                    // This assumes the info contains a meetInfo object; its uuid, title and qrcode
                    // are used to build the online class shown in the dialog.
                    JSONObject meetInfo = finfo.optJSONObject("meetInfo");
                    String uuid = meetInfo.optString("uuid");
                    String title = meetInfo.optString("title");
                    String qrCode = meetInfo.optString("qrcode");
                    showElnoRenClassDialog(uuid, title, qrCode);
                } else {
                    Activity activity = previousActivity();
                    if (activity instanceof MessageHost) {
                        ((MessageHost) activity).sendMessage(14720, data);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Sends the lesson's new location. Only non-blank offline location, online location, note cid,
     * online URL, meet code and curriculum id are added, while puid, the lesson ids and
     * updateLocationType "0" are always sent. A result of 1 marks the curriculum changed and
     * reloads it, and the reload rebinds the header through the observer.
     */
    public final void updateLocation(String location, String onlineLocation) {
        if (curriculum == null) return;
        String meetCode = null;
        if (elnoRenClass != null) {
            meetCode = elnoRenClass.getQrcode();
        }
        HashMap<String, String> params = new HashMap<>();
        if (CommonUtils2.isNotBlank(location)) {
            params.put("location", location);
        }
        if (CommonUtils2.isNotBlank(onlineLocation)) {
            params.put("onlineLocation", onlineLocation);
        }
        if (CommonUtils2.isNotBlank(onlineLocationNoteCid)) {
            params.put("onlineLocationNoteCid", onlineLocationNoteCid);
        }
        if (CommonUtils2.isNotBlank(onlineLocationUrl)) {
            params.put("onlineLocationUrl", onlineLocationUrl);
        }
        if (CommonUtils2.isNotBlank(meetCode)) {
            params.put("meetCode", meetCode);
        }
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("lessonConfigUuid", curriculum.getLessonConfigUuid());
        params.put("lessonId", curriculum.getLessonId());
        params.put("updateLocationType", "0");
        if (!StringUtils.isEmpty(curriculum.getCurriculumId())) {
            params.put("curriculumId",curriculum.getCurriculumId());
        }
        viewModel.loadCourseByMap(params).observe(this, new Observer<Resource2<TData>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData> apiResponse) {
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                            curriculumChanged = true;
                            viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId(),
                                    curriculum.getCurriculumId());
                        }
                    } else {
                        CxToast.makeText(StudentCurriculumCourseActivity.this, ErrorMessages.getMessage(apiResponse.throwable)).show();
                    }
                }
            }
        });
    }

    /**
     * Marks the curriculum changed before the null check. It then writes the address into the
     * header's curriculum, refreshes the dialog at once, and reloads the lesson from the server.
     */
    public final void onAddressSelected(String address) {
        curriculumChanged = true;
        Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) return;
        curriculum.setLocation(address);
        refreshLocationDialog(curriculum);
        viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId(), curriculum.getCurriculumId());
    }

    /**
     * Opens the edit page for result only when the curriculum has a non-blank edit URL; a returned
     * level is handled in onActivityResult.
     */
    public final void openEditCourseWebPage() {
        if (curriculum != null && CommonUtils2.isNotBlank(curriculum.getEditUrl())) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(curriculum.getEditUrl());
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_EDIT_COURSE);
        }
    }

    /**
     * The dialog is created once and reused; its curriculum, role and listener are set again on
     * every call. Online confirm leads to the teaching-mode chooser, and confirm sends the chosen
     * locations to updateLocation.
     */
    public final void showLocationDialog(Curriculum curriculum) {
        if (locationDialog == null) locationDialog = new CurriculumSettingsDialog(this);
        locationDialog.setCurriculum(curriculum);
        locationDialog.setTeacher(false);
        locationDialog.setOptionListener(new CurriculumSettingsDialog.OptionListener() {
            @Override
            public void onOnlineConfirm() {
                showTeachingModeChooser();
            }

            @Override
            public void onConfirm(String chooedLoaction, String onlineLoctionUrl) {
                updateLocation(chooedLoaction, onlineLoctionUrl);
            }

            @Override
            public void onLocationClick() {
                WebBridgeManager.getInstance().getHandler().open(StudentCurriculumCourseActivity.this,
                        new WebLink().setToolbarType(2).setUrl("https://kb.example/res/app/curriculum/locationHistory.html"));
            }
        });
        locationDialog.show();
    }

    /**
     * Requires locationDialog to exist already, meaning showLocationDialog has run; it refreshes
     * the dialog and shows it again if it was closed.
     */
    public final void refreshLocationDialog(Curriculum curriculum) {
        locationDialog.setCurriculum(curriculum);
        locationDialog.refreshView();
        if (locationDialog.isShowing() == false) locationDialog.show();
    }

    /**
     * Domain settings are switched before the teacher screen starts: mirror courses apply the
     * mirror domains for their fid, and any other course resets every domain to null.
     */
    public void openTeacherCourse() {
        if (course == null) return;
        Intent intent = new Intent(this, TeacherCourseActivity.class);
        if (course.isMirror == 1) {
            DomainSwitcher.applyMirrorForFid(course.fid);
        } else {
            DomainConfig.setDomains(null, null, null, null, null,
                    null);
        }
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Makes sure the course's class list holds at least one entry, built from the current class's
     * name, id, bbsid and chatid, before opening the topic list for the class's bbsid.
     */
    public final void openCourseDiscussion() {
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz clazzItem = new Clazz();
            clazzItem.name = clazz.name;
            clazzItem.id = clazz.id;
            clazzItem.bbsid = clazz.bbsid;
            clazzItem.chatid = clazz.chatid;
            course.clazzList.add(clazzItem);
        }
        String bbsid = clazz.bbsid;
        startActivity(GroupUtils.createCourseTopicListIntent(this, null, bbsid, null, course, 0, 0, course.clazzList));
    }

    /**
     * 上次笔记
     */
    public final void startNoteActivity() {
        // Opens the note screen with the course, class, teach-plan id and role; it assumes
        // curriculum is non-null for the teach-plan id.
        Intent intentNote = new Intent(this, ShowNoteActivity.class);
        intentNote.putExtra("courseId", course.id);
        if (clazz != null) {
            intentNote.putExtra("classId", clazz.id);
        }
        intentNote.putExtra("editorName", course.name);//课程名
        intentNote.putExtra("teachPlanId", curriculum.getTeachPlanId());
        intentNote.putExtra("role", course.role);
        intentNote.putExtra(CommonConstants.FROM_KEY, CommonConstants.FROM_CURRICULUM);//跳转来源
        startActivity(intentNote);
    }

    /**
     * Reports only while the tab strip is visible, and runQuietly swallows any exception from the
     * report. On the chapter tab it also reports learning state, except when the class is in
     * review or filed.
     */
    public final void reportPageExposure() {
        if (tabIndicator.getVisibility() == View.VISIBLE) {
            SafeRunner.runQuietly(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    //章节页签时上报学习状态
                    if (currentPosition == pagerAdapter.findTitleIndex(getString(R.string.student_course_knowledge))) {
                        if (clazz != null && clazz.state != 1 && clazz.isfiled != 1) {
                            viewModel.reportLearnState(StudentCurriculumCourseActivity.this, clazz, personId);
                        }
                    }
                    // The tab's title is sent as the page name, taken from the adapter at
                    // currentPosition.
                    TaskReporter.getInstance().reportProgress(AccountManager.getInstance().getAccount().getPuid(),
                            viewPager.getAdapter().getPageTitle(currentPosition).toString(), course.id, clazz.id, personId);
                }
            });
        }
    }

    public final void openStudentClass() {
        Bundle extra = new Bundle();
        Clazz clazzWithCourse = ClazzUtils.copyClazzWithCourse(clazz, course);
        extra.putParcelable("class", clazzWithCourse);
        Intent intent = new Intent(this, StudentClassFragment.class);
        intent.putExtras(extra);
        FragmentLauncher.startFragment(this, StudentClassFragment.class, extra);
    }

    /**
     * Opens a web page for result with client tool 2 and no transition animation.
     */
    public final void openWebPageForResult(String url, int requestCode) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chapter picked in search is opened in the fragment at currentPosition, but only when
        // that page is a StudentCourseFragment that is currently added.
        if (requestCode == REQUEST_KNOWLEDGE_SEARCH) {
            if (resultCode == RESULT_OK && data != null) {
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                int knowledgeIdx = currentPosition;
                if (viewPager.getAdapter().getCount() > knowledgeIdx) {
                    FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
                    Fragment fragment = adapter.getItem(knowledgeIdx);
                    if (fragment != null && fragment instanceof StudentCourseFragment) {
                        if (fragment.isAdded()) {
                            StudentCourseFragment courseFragment = (StudentCourseFragment) fragment;
                            courseFragment.openChapter(knowledge);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_FACE_CHECK || requestCode == REQUEST_EDIT_COURSE) {
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                // A positive level is reduced by one and passed up as this activity's result
                // before it finishes. For example, level 2 returns 1 and level 1 returns 0, while
                // a missing level (-1) or 0 keeps the activity open. The resultCode is not checked
                // on this path.
                if (level != -1 && level > 0) {
                    int receivedLevel = level - 1;
                    data.putExtra("level", receivedLevel);
                    setResult(RESULT_OK, data);
                    finish();
                }

            }

        } else if (requestCode == REQUEST_NOTE_EDIT) {
            // A saved note with a cid is linked to the lesson through saveCurriculumNote.
            if (resultCode == RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    String noteId = note.getCid();
                    if (noteId != null) {
                        //笔记保存成功
                        saveCurriculumNote(noteId);
                    }
                }
            }
        } else if (requestCode == REQUEST_TENCENT_MEETING || requestCode == REQUEST_OTHER_NOTE || requestCode == REQUEST_DINGDING_NOTE) {
            // A returned meeting, other or dingding note stores its cid as the online-location
            // note and shows its title in the dialog. The dialog is then shown again whether or
            // not a note came back, which assumes it was created earlier.
            if (resultCode == RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    onlineLocationNoteCid = note.getCid();
                    locationDialog.setMeetingUrl(note.getTitle());
                }
            }
            if (!locationDialog.isShowing()) {
                locationDialog.show();
            }


        } else if (requestCode == REQUEST_ELNOREN_CLASS) {
            if (!locationDialog.isShowing()) {
                locationDialog.show();
            }

        } else if (requestCode == REQUEST_WEB_VIEWER) {
            // An OK from the schedule web page runs loadCourseMeetingLink again.
            if (resultCode == RESULT_OK) {
                loadCourseMeetingLink();
            }
        }
    }

    public void refreshNoteList() {
        // Only ends the pull-to-refresh animation.
        refreshLayout.finishRefresh();
    }

    /**
     * Links a saved note to the lesson. The note title is not clickable while the request runs; a
     * success body with result 1 marks the curriculum changed and reloads it. If the body fails to
     * parse, result stays 0 and the error path runs with a null message.
     */
    public final void saveCurriculumNote(final String noteId) {
        if (curriculumHeader == null) return;
        final Curriculum curriculum = curriculumHeader.getCurriculum();
        if (curriculum == null) return;
        viewModel.loadCourseNote(curriculum.getLessonId(), curriculum.getLessonConfigUuid(), noteId,
                curriculum.getCurriculumId()).observe(StudentCurriculumCourseActivity.this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> apiResponse) {
                if (apiResponse.isLoading()) {
                    curriculumHeader.setNoteTitleClickable(false);
                } else {
                    if (apiResponse.isSuccess()) {
                        curriculumHeader.setNoteTitleClickable(true);
                        String data = apiResponse.data;
                        int result = 0;
                        String errorMsg = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            result = jsonObject.optInt("result");
                            errorMsg = jsonObject.optString("errorMsg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {
                            curriculumChanged = true;
                            viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId(),
                                    curriculum.getCurriculumId());
                        } else {
                            showError(errorMsg);
                        }
                    } else if (apiResponse.isError()) {
                        showError(ErrorMessages.getMessage(apiResponse.throwable));
                    }
                }
            }


            // Makes the note title clickable again before showing the message, so a failed save
            // never leaves it disabled.
            public final void showError(String msg) {
                curriculumHeader.setNoteTitleClickable(true);
                CxToast.makeText(StudentCurriculumCourseActivity.this, msg).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When anything changed, the caller receives RESULT_OK with curriculumChanged instead of
        // the default back behaviour.
        if (curriculumChanged) {
            Intent intent = new Intent();
            intent.putExtra("curriculumChanged", curriculumChanged);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 打开笔记编辑界面
     *
     * @param skipType 跳转类型
     */
    public void openNoteEditor(int skipType) {
        // Reads the attachment list from the curriculum's JSON string using a Gson TypeToken; an
        // empty or unparsable string gives an empty list. The editor's result comes back as
        // REQUEST_NOTE_EDIT.
        if (curriculumHeader == null) return;
        Curriculum curriculum = curriculumHeader.getCurriculum();
        if (curriculum == null) return;
        ArrayList<Attachment> attachmentList = null;
        String attachmentStr = curriculum.getAttachmentArr();
        if (!CommonUtils2.isEmpty(attachmentStr)) {
            Type resultType = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            attachmentList = (ArrayList<Attachment>) JsonUtils.fromJsonType(attachmentStr, resultType);
        }
        if (attachmentList == null) attachmentList = new ArrayList<>();
        NoteLauncher.openNoteBookEditor(this, null, skipType, attachmentList, false, false, true, REQUEST_NOTE_EDIT,
                curriculum.getCourseNoteContent(), curriculum.getCourseNoteTitle(), null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the touch event to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the online class from a web-page meeting message and shows it in the location dialog;
     * this requires locationDialog to exist already.
     */
    public void showElnoRenClassDialog(String uuid, String title, String qrCode) {
        elnoRenClass = new ElnoRenClass();
        elnoRenClass.setUuid(uuid);
        elnoRenClass.setTitle(title);
        elnoRenClass.setQrcode(qrCode);
        locationDialog.setClassInfo(elnoRenClass);
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    /**
     * The chooser is built once. Every pick first clears the previous online class, note cid and
     * URL, so only the latest choice is sent by updateLocation. Cancelling reopens the location
     * dialog.
     */
    public final void showTeachingModeChooser() {
        if (teachingModeDialog == null) {
            teachingModeDialog = new OptionsPopup();
            teachingModeDialog.initPopup(this, buildBottomItems(), "选择线上教学方式");
            teachingModeDialog.setOptionsListener(new OptionsPopup.OptionsClickListener() {
                @Override
                public void onItemClick(BottomItem item) {
                    elnoRenClass = null;
                    onlineLocationNoteCid = null;
                    onlineLocationUrl = "";
                    // Ids 1, 2, 3, 4 or 5, and -1 choose a handler; any other id only clears the
                    // previous selection.
                    switch (item.getId()) {
                        case 1://创建课堂
                            createElnoRenClass();
                            break;
                        case 3://钉钉
                            openDingDingNote();
                            break;
                        case 4:
                        case 5://输入地址
                            showInputLocationDialog(item);
                            break;
                        case -1:
                            openOtherNote();
                            break;
                        case 2:
                            loadCourseMeetingLink();
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    if (locationDialog != null && !locationDialog.isShowing()) {
                        locationDialog.show();
                    }
                }
            });
        }

        teachingModeDialog.showAtBottom(toolbar);
    }

    /**
     * Asks the course schedule service for the user's meeting link. Result 2 opens the returned
     * URL, 1 goes to the meeting note editor, and 0 shows the server's error message; loading and
     * failed responses do nothing.
     */
    public final void loadCourseMeetingLink() {
        String accountManager = AccountManager.getInstance().getAccount().getPuid();
        String mFid = AccountManager.getInstance().getAccount().getFid();

        viewModel.loadCourseSchedule(accountManager, mFid).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (apiResponse.isSuccess() && apiResponse.data != null) {
                    if (apiResponse.data.getResult() == 2) {
                        String url = apiResponse.data.getData();
                        openWebPage(url);
                    } else if (apiResponse.data.getResult() == 1) {
                        openTencentMeetingNote();
                    } else if (apiResponse.data.getResult() == 0) {
                        CxToast.makeText(StudentCurriculumCourseActivity.this, apiResponse.data.getErrorMsg()).show();
                    }
                }
            }
        });

    }

    public final void openWebPage(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);

        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Opened for REQUEST_WEB_VIEWER, and an OK result runs loadCourseMeetingLink again.
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }


    /**
     * The four online teaching options, in display order: class, meeting, dingding, other.
     */
    public final List<BottomItem> buildBottomItems() {
        List<BottomItem> bottomItems = new ArrayList<>();
        bottomItems.add(createBottomItem(getResources().getString(R.string.curriculum_elnoren_class), R.drawable.icon_curriculum_elnoren_class));
        bottomItems.add(createBottomItem(getResources().getString(R.string.curriculum_tecent_metting), R.drawable.icon_curriculum_tecent_metting));
        bottomItems.add(createBottomItem(getResources().getString(R.string.curriculum_dingding), R.drawable.icon_curriculum_dingding));
        bottomItems.add(createBottomItem(getResources().getString(R.string.curriculum_other), R.drawable.icon_curriculum_other));
        return bottomItems;
    }

    /**
     * Opens the note editor with skip type 14. The extension JSON tells the editor which insert
     * method to run, here the "other" method.
     */
    public final void openOtherNote() {
        NoteLauncher.openNoteBookEditor(this, null, 14, null,
                false, false, true, REQUEST_OTHER_NOTE,
                "",
                "", "{\n    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_other\\\"})\"\n}");
    }

    /**
     * Creates an online class titled as the course name in 《》 followed by the class name. Result 1
     * stores it in the dialog and uses its uuid as the note cid; a non-null class then opens its
     * web page for REQUEST_ELNOREN_CLASS, which reopens the dialog when it returns.
     */
    public final void createElnoRenClass() {
        String courseName = "《" + course.name + "》" + clazz.name;
        viewModel.loadElnoRenClass(course.id, clazz.id, courseName, AccountManager.getInstance().getAccount().getPuid())
                .observe(this, new Observer<Resource2<TData<ElnoRenClass>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ElnoRenClass>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                            elnoRenClass = apiResponse.data.getData();
                            locationDialog.setClassInfo(elnoRenClass);
                            if (elnoRenClass != null) {
                                onlineLocationNoteCid = elnoRenClass.getUuid();
                                WebViewerParams params = new WebViewerParams();
                                params.setUrl(CourseScheduleUrl.buildCourseUrl(elnoRenClass.getUuid(),
                                        elnoRenClass.getQrcode()));
                                params.setUseClientTool(2);
                                Intent intent = new Intent(StudentCurriculumCourseActivity.this,
                                        WebAppViewerActivity.class);
                                intent.putExtra("webViewerParams", params);
                                startActivityForResult(intent, REQUEST_ELNOREN_CLASS);
                            }
                        }
                    } else {
                        apiResponse.isError();
                    }
                }
            }
        });
    }

    public final void openDingDingNote() {
        NoteLauncher.openNoteBookEditor(this, null, 14, null,
                false, false, true, REQUEST_DINGDING_NOTE,
                "",
                "", "{\n    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_dingding\\\"})\"\n}");
    }

    /**
     * Requests a meeting for the course. On success with data, the editor's insert method carries
     * the meeting code and join URL; on any other result or error it opens with an empty meeting
     * link. Either way the result returns as REQUEST_TENCENT_MEETING.
     */
    public final void openTencentMeetingNote() {
        String courseName = "《" + course.name + "》" + clazz.name;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        viewModel.loadTecentMeeting(courseName, puid).observe(this, new Observer<Resource2<TData<TecentMeeting>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<TecentMeeting>> apiResponse) {
                if (apiResponse.isLoading()) {

                } else {
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.data != null) {
                            String extension;
                            if (apiResponse.data.getResult() == 1 && apiResponse.data.getData() != null) {
                                TecentMeeting meeting = apiResponse.data.getData();
                                // The meeting code and link are inserted as quoted values into
                                // this template.
                                extension = "{\n    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_meeting\\\", \\\"meetingTitle\\\":\\\"\\\", \\\"meetCode\\\":\\\""
                                        + meeting.getMeeting_code() + "\\\", \\\"meetingLink\\\":\\\"" + meeting.getJoin_url()
                                        + "\\\"})\"\n}";
                            } else {
                                extension = "{\n" +
                                        "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_meeting\\\", \\\"meetingTitle\\\":\\\"\\\", \\\"meetingLink\\\":\\\"\\\"})\"\n" +
                                        "}";
                            }
                            NoteLauncher.openNoteBookEditor(StudentCurriculumCourseActivity.this, null, 14, null,
                                    false, false, true, REQUEST_TENCENT_MEETING
                                    , "",
                                    "", extension);
                        }

                    } else if (apiResponse.isError()) {
                        NoteLauncher.openNoteBookEditor(StudentCurriculumCourseActivity.this, null, 14, null,
                                false, false, true, REQUEST_TENCENT_MEETING
                                , "",
                                "", "{\n" +
                                        "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_meeting\\\", \\\"meetingTitle\\\":\\\"\\\", \\\"meetingLink\\\":\\\"\\\"})\"\n" +
                                        "}");
                    }
                }
            }
        });
    }

    /**
     * Builds a chooser entry from a title and a left icon only.
     */
    public final BottomItem createBottomItem(String title, int icon) {
        BottomItem item = new BottomItem();
        item.setTitle(title);
        item.setLeft(icon);
        return item;
    }

    /**
     * Prompts for an address for the chosen option. On confirm, the option's title becomes the
     * dialog's online text and the typed URL is stored for updateLocation.
     */
    public final void showInputLocationDialog(final BottomItem item) {
        OnlineUrlDialog dialog = new OnlineUrlDialog(this);
        dialog.setTitleAndHint(item.getTitle(), "输入" + item.getTitle() + "地址");
        dialog.show();
        dialog.setListener(new OnlineUrlDialog.UrlListener() {
            @Override
            public void onConfirm(String locationUrl) {
                locationDialog.setOnlineText(item.getTitle());
                onlineLocationUrl = locationUrl;
                if (locationDialog.isShowing() == false) locationDialog.show();
            }
        });
    }

    /**
     * Shows the search bar only on the chapter tab, and only if it is not already visible.
     */
    public void showSearchBarIfNeeded() {
        if (currentPosition == pagerAdapter.findTitleIndex(getString(R.string.student_course_knowledge))
                && searchBar.getVisibility() != View.VISIBLE) {
            searchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the resource tab, opens resource search with the course, person, mirror flag and class.
     * Every other tab posts a sticky course event and opens chapter search (search type 29) for a
     * result that onActivityResult hands to the chapter fragment.
     */
    public final void openKnowledgeSearch() {
        if (clazz != null && clazz.course != null) {
            if (currentPosition == pagerAdapter.findTitleIndex(getString(R.string.student_course_resource))) {
                Intent intent = new Intent(this, ResourceDataSearchActivity.class);
                CourseArgs args = new CourseArgs();
                args.setCourseId(clazz.course.id);
                args.setPersonId(personId);
                args.setBusiness(course.isMirror == 1);
                args.setClazzId(clazz.id);
                args.setTeacher(false);
                intent.putExtra("courseArgs", args);
                startActivity(intent);
            } else {
                EventBus.getDefault().postSticky(new CourseEvent(course));
                Intent intent = new Intent(this, KnowLedgeSearchActivity.class);
                intent.putExtra("from", 0);
                intent.putExtra("searchType", 29);
                startActivityForResult(intent, REQUEST_KNOWLEDGE_SEARCH);
            }
        }
    }

    public final void openQaPage() {
        // The Q&A URL template is filled with the course id through String.format.
        String url = String.format(com.elnoren.mobile.ApiUrls.getQaUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Reacts to shake gestures by showing the course assistant window.
     */
    public class ShakeSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Type 1 is Android's accelerometer sensor type; the three values are acceleration in
            // m/s² along x, y and z.
            if (event.sensor.getType() == 1) {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                // 任一方向加速度超过阈值时触发
                if ((Math.abs(x) > 17.0F || Math.abs(y) > 17.0F || Math.abs(z) > 17.0F)
                        && !CourseAssistantManager.getInstance().isFloatWindowShowing()) {
                    CourseAssistantManager.getInstance().showForActivity(StudentCurriculumCourseActivity.this);
                }
            }
        }
    }

    /**
     * Keeps fragments and their titles in two parallel lists; every change must update both at the
     * same index so that findTitleIndex points at the right fragment.
     */
    public static class CurriculumPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public CurriculumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the first index with this title, or -1 when none matches.
         */
        public final int findTitleIndex(String title) {
            return titles.indexOf(title);
        }

        /**
         * An index past the end is clamped to the end; for example, size 2 and index 5 inserts at
         * 2. A negative index is not clamped.
         */
        public final void insertFragment(int index, Fragment fragment, String title) {
            if (index > fragments.size()) {
                index = fragments.size();
            }
            fragments.add(index, fragment);
            titles.add(index, title);
        }

        public final void appendFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


        /**
         * Empties both lists and notifies the pager so that it drops its pages.
         */
        public void clearFragments() {
            fragments.clear();
            titles.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the adapter is empty, which is why the callers check for null.
            if (fragments.isEmpty())
                return null;

            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged makes the pager
            // rebuild all of its pages from the lists.
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles share the fragments' positions; the tab strip reads its labels here.
            return titles.get(position);
        }
    }
}
