/*
 * Shows a student's view of one course class as a tabbed pager of fragments, with a collapsible
 * cover header, pull-to-refresh and a search bar that follow the selected tab. onCreate takes the
 * Clazz from the intent and starts a chain of observed loads: an optional mirror-flag check, then
 * the student-in-class status, then reloadPage → loadClazz → loadCourseAuthority → bindClazz,
 * which builds the tabs and the navigator. The listeners and loaders share mutable fields (clazz,
 * course, personId, studentInClazzState, courseAuthority, currentTabIndex), so most code expects
 * bindClazz or setupTabsForClazz to have filled the pager first. Tabs are looked up by their
 * localized title string through CoursePagerAdapter.indexOfTab rather than by a fixed position.
 * EventBus registration and the shake sensor follow the activity lifecycle.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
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
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.CourseAssistantManager;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.course.persistence.ClazzCacheRepository;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.recent.RecentResourceManager;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.study.course.VerificationCallback;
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
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import app.api2.ApiUrls;
import web.launcher.WebBridgeManager;
import app.chat.event.ExitCourseChatEvent;
import app.course.api.CourseUrls;
import event.CourseEvent;
import app.resource.db.ResourceLogDao;
import app.net2.Resource2;
import app.cloudlog.CourseNavTracker;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

@SuppressWarnings("All")
public class StudentCourseActivity extends BaseActivity {

    /**
     * Holds STATE_EXPANDED, STATE_COLLAPSED or STATE_INTERMEDIATE as last reported by
     * offsetListener; it starts at 0, which equals STATE_EXPANDED, and onPageSelected reads it to
     * decide whether the resource tab shows its search bar.
     */
    public int appBarState;
    /**
     * Classifies the app bar offset: 0 means expanded, an absolute offset at or beyond
     * getTotalScrollRange means collapsed, anything between is intermediate. For example, with a
     * scroll range of 300, offset -300 gives collapsed and -120 gives intermediate.
     * bindCourseHeader attaches this listener only when the course cover is shown.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            if (offset == 0) {
                if (appBarState != STATE_EXPANDED) {
                    appBarState = STATE_EXPANDED;
                }
            } else {
                if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    if (appBarState != STATE_COLLAPSED) {
                        appBarState = STATE_COLLAPSED;
                    }
                } else {
                    if (appBarState != STATE_INTERMEDIATE) {
                        appBarState = STATE_INTERMEDIATE;
                    }
                }
            }
            // indexOfTab returns -1 for a title that has no tab, so a branch can match only when
            // that tab exists or when currentTabIndex is also -1.
            if (currentTabIndex == pagerAdapter.indexOfTab(getString(R.string.student_course_knowledge))) {
                refreshLayout.setEnableRefresh(false);
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else if (searchBar.getVisibility() != View.VISIBLE) {
                    searchBar.setVisibility(View.GONE);
                }

            } else if (currentTabIndex == pagerAdapter.indexOfTab(getString(R.string.student_course_mission))) {
                // On the mission tab, pull-to-refresh is enabled only while the header is fully
                // expanded (offset 0), so a downward drag first expands the header before it can
                // start a refresh.
                refreshLayout.setEnableRefresh(offset == 0);
                searchBar.setVisibility(View.GONE);
            } else if (currentTabIndex == pagerAdapter.indexOfTab(getString(R.string.student_course_resource))) {
                // The resource tab hides its search bar once the header is fully collapsed and
                // shows it again at any other offset.
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE) {
                        searchBar.setVisibility(View.VISIBLE);
                    }
                }
                refreshLayout.setEnableRefresh(offset == 0);
            } else {
                refreshLayout.setEnableRefresh(false);

                searchBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Position of the selected page, written by onPageSelected and setupTabNavigator. The refresh
     * listener, openSearchPage, trackPageView and the knowledge-search result read it, so it must
     * be a valid pager index whenever those run.
     */
    public int currentTabIndex;

    public StudentCourseViewModel viewModel;


    public CToolbar toolbar;

    public TextView reviewTipView;

    public ImageView logoView;

    public ImageView videoPlayButton;

    public MagicIndicator tabIndicator;

    public ScrollableViewPager viewPager;
    public CoursePagerAdapter pagerAdapter;

    public SmartRefreshLayout refreshLayout;

    public View waitProgress;

    public View reloadView;
    /**
     * Replaced by the loaded Clazz in bindClazz; the initial value comes from the "clazz" intent
     * extra and onCreate finishes early when it or its course is null.
     */
    public Clazz clazz;
    /**
     * Kept apart from clazz.course because bindClazz swaps in the freshly loaded course object but
     * copies isMirror and fid over from the previous one.
     */
    public Course course;

    public View courseImageView;

    public View loadingMaskView;

    public AppBarLayout appBarLayout;

    public TextView openTimeView;

    public StiffSearchBar searchBar;
    public TextView qaView;
    /**
     * Taken from the student-in-class result and passed to fragments, URLs, searches and progress
     * reports; it stays null until that result arrives.
     */
    public String personId;
    /**
     * The "from" intent extra (default 0), forwarded unchanged to the mission and knowledge
     * fragments.
     */
    public int fromType;
    public String knowledgeId;
    /**
     * Null until the first successful student-in-class response; isPopupAgreementPending and
     * openSignIn dereference it and therefore run only after it is set.
     */
    public StudentInClazzResult studentInClazzResult;

    /**
     * Membership code from the server. 0 and 2 mark the student as not joined and block
     * pull-to-refresh, 2 also shows the not-enrolled tip, and 3 or 4 are treated as a failed load.
     */
    public int studentInClazzState = 0;
    /**
     * Creation time from the student-in-class result, passed to the mission fragment as
     * "joinClazzTime".
     */
    public String joinClazzTime;

    public TextView deleteTipView;

    /**
     * True when the membership code is 0 or 2. It limits the tabs to the knowledge page and skips
     * recording access or caching the class.
     */
    public boolean isNotJoined;

    public NBSTraceUnit traceUnit;
    /**
     * Set true once bindClazz has bound a class with a course, and false when it falls back to the
     * default tabs.
     */
    public boolean clazzLoaded = false;
    /**
     * Unread task count that updateMissionBadge writes and the mission tab's badge reads when the
     * navigator rebuilds its title views.
     */
    public int unReadMissionCount = 0;

    /**
     * Request codes passed to startActivityForResult. onActivityResult has branches only for
     * knowledge search and face check; the agreement outcome is handled in onReceiveMessage
     * through its "typeflag".
     */
    public final static int REQUEST_KNOWLEDGE_SEARCH = 28928;
    public final static int REQUEST_POPUP_AGREEMENT = 28929;
    public final static int REQUEST_FACE_CHECK = 28930;


    public CourseAuthority courseAuthority;
    /**
     * Registered for the accelerometer in onResume and unregistered in onPause, so shakes are
     * detected only while the activity is in the foreground.
     */
    public ShakeSensorListener shakeListener = new ShakeSensorListener();

    @Override
    public boolean onReceiveMessage(int msgCode, Bundle data) {
        if (data != null) {
            String value = data.getString("value");
            try {
                JSONObject jo = new JSONObject(value);
                String cmd = jo.optString("typeflag");
                if ("CXWEB_DATA_POPUP_AGREEMENT".equals(cmd)) {
                    int agreed = jo.optInt("agreed", 0);
                    if (agreed == 0) {
                        finish();
                    } else if (agreed == 1) {
                        reloadPage();
                    }
                } else {
                    Activity preActivity = previousActivity();
                    if (preActivity instanceof MessageHost) {
                        ((MessageHost) preActivity).sendMessage(14720, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Left toolbar action acts as back; the right action, labelled as online service in initView,
     * opens the help page for the course.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == StudentCourseActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == StudentCourseActivity.this.toolbar.getRightAction()) {
                openHelpWebLink();
            }
        }
    };
    /**
     * One listener shared by the play button, the reload view, the search bar and the QA icon; it
     * dispatches on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_video_play:
                    playCloudVideo();
                    break;
                case R.id.reload:
                    reloadPage();
                    break;
                case R.id.search_bar:
                    openSearchPage();
                    break;
                case R.id.iv_qa:
                    openQaPage();
                    break;
            }
        }
    };
    /**
     * Values stored in appBarState; offsetListener assigns them and the tab logic compares against
     * them.
     */
    public static final int STATE_EXPANDED = 0;
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_INTERMEDIATE = 2;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentTabIndex = position;
            if (position == pagerAdapter.indexOfTab(getString(R.string.student_course_knowledge))) {
                CourseNavTracker.reportEvent5142();
                updateClazzTime();
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {

                    searchBar.setVisibility(View.GONE);
                }
                refreshLayout.setEnableRefresh(false);
            } else if (position == pagerAdapter.indexOfTab(getString(R.string.student_course_mission))) {
                CourseNavTracker.reportEvent5132();
                refreshLayout.setEnableRefresh(true);
                searchBar.setVisibility(View.GONE);
                // The mission tab loads its tasks on first selection only; later selections rely
                // on the fragment's isLoaded flag, and reloads go through pull-to-refresh.
                if (pagerAdapter.getItem(position) instanceof StudentMissionFragment) {
                    StudentMissionFragment missionFragment = (StudentMissionFragment) pagerAdapter.getItem(position);
                    if (!missionFragment.isLoaded()) {
                        missionFragment.loadMissions(false);
                    }
                }
            } else if (position == pagerAdapter.indexOfTab(getString(R.string.student_course_resource))) {
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(false);
            } else if (position == pagerAdapter.indexOfTab(getString(R.string.student_course_detail))) {
                CourseNavTracker.reportEvent5144();
                searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            } else {
                searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Refresh is ignored while the student is not joined (state 0 or 2) or when no tab is
            // selected.
            if (studentInClazzState == 0 || studentInClazzState == 2) {
                return;
            }
            if (currentTabIndex == -1) {
                return;
            }
            Fragment fragment = pagerAdapter.getItem(currentTabIndex);
            if (fragment != null) {
                // Mission and course-data fragments run their own reload and are expected to end
                // the spinner, for example through finishRefreshing; any other fragment has
                // nothing to reload, so the spinner is stopped right away.
                if (fragment instanceof StudentMissionFragment) {
                    ((StudentMissionFragment) fragment).loadMissions(true);
                } else if (fragment instanceof StudentCourseDataFragment) {
                    ((StudentCourseDataFragment) fragment).onRefresh();
                } else {
                    StudentCourseActivity.this.refreshLayout.finishRefresh();
                }
            }

        }
    };
    /**
     * Builds the tab strip from the pager adapter: the count and titles are read from viewPager's
     * adapter, so the strip always matches the current tabs, and notifyDataSetChanged (called from
     * updateMissionBadge) rebuilds every title view.
     */
    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @SuppressWarnings("all")
        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Each tab is a scaling text title inside a badge container. Tapping it selects the
            // page and then reports a page view.
            BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
            ScaleTransitionPagerTitleView simpleTempPagerTitleView = new ScaleTransitionPagerTitleView(context);
            simpleTempPagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
            simpleTempPagerTitleView.setTextSize(17F);
            simpleTempPagerTitleView.setNormalColor(Color.parseColor("#999999"));
            simpleTempPagerTitleView.setSelectedColor(Color.parseColor("#333333"));
            simpleTempPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                    trackPageView();
                }
            });
            badgePagerTitleView.setInnerPagerTitleView(simpleTempPagerTitleView);
            Fragment fragment = pagerAdapter.getItem(index);
            if (fragment != null && fragment instanceof StudentMissionFragment) {
                if (badgePagerTitleView.getBadgeView() != null) {
                    TextView textView = (TextView) badgePagerTitleView.getBadgeView();
                    unReadMissionCount = 100;
                    if (unReadMissionCount == 0) {
                        badgePagerTitleView.setBadgeView(null);
                    } else if (unReadMissionCount <= 99) {
                        textView.setText(unReadMissionCount + "");
                        textView.setBackgroundResource(R.drawable.shape_mission_circle);
                        badgePagerTitleView.setBadgeView(textView);
                    } else {
                        textView.setText("99+");
                        textView.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                        badgePagerTitleView.setBadgeView(textView);
                    }
                } else {
                    // When the title has no badge view yet, a badge layout is inflated. A count of
                    // 0 removes the badge, 1–99 shows the number (5 shows "5"), and anything above
                    // 99 shows "99+" on a wider background.
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.mission_count_badge_layout, null);
                    if (unReadMissionCount == 0) {
                        badgePagerTitleView.setBadgeView(null);
                    } else if (unReadMissionCount <= 99) {
                        textView.setText(unReadMissionCount + "");
                        textView.setBackgroundResource(R.drawable.shape_mission_circle);
                        badgePagerTitleView.setBadgeView(textView);
                    } else {
                        textView.setText("99+");
                        textView.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                        badgePagerTitleView.setBadgeView(textView);
                    }
                }


            }
            // The badge is anchored to the title content's top-right corner. The X offset negates
            // dip2px of -4, which puts it about 4dp to the right; the Y offset is a fixed -20.
            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT,
                    -net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, -4)));
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            // Keeps the badge visible when its tab becomes selected instead of letting the library
            // remove it.
            badgePagerTitleView.setAutoCancelBadge(false);
            badgePagerTitleView.setFocusable(true);
            badgePagerTitleView.setFocusableInTouchMode(true);
            badgePagerTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            return badgePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Draws a blue underline sized to each title's content, 2dp thick with 3dp rounded
            // ends.
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setColors(Color.parseColor("#0099ff"));
            linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            linePagerIndicator.setRoundRadius(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3.0));
            linePagerIndicator.setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 2));
            return linePagerIndicator;
        }
    };

    /**
     * Keeps fragments and titles in two parallel lists where the same index refers to the same
     * tab. Titles act as lookup keys, and indexOf returns the first match, so duplicate titles
     * would be unreachable after the first.
     */
    public static class CoursePagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends without notifying the pager; the setupTabs methods call notifyDataSetChanged
         * once after adding all tabs.
         */
        public final void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public final int indexOfTab(String title) {
            return titles.indexOf(title);
        }

        /**
         * An index past the end is clamped so the tab is appended; a negative index would make
         * List.add throw.
         */
        public final void insertTab(int index, Fragment fragment, String title) {
            if (index > fragments.size()) {
                index = fragments.size();
            }
            fragments.add(index, fragment);
            titles.add(index, title);
        }

        /**
         * Empties both lists and notifies in one step, so the pager drops every page.
         */
        public void clearTabs() {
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
            return fragments.isEmpty() ? null : fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0)
    public void onLeftCourse(ExitCourseChatEvent courseInfo) {
        if (courseInfo == null || courseInfo.getChatCourseInfo() == null) {
            return;
        }
        LogFacade.createWriter().getLogger().log("onLeftCourse...");
        if (clazz != null && clazz.course != null) {
            AttCourseInfo attInfo = courseInfo.getChatCourseInfo();
            boolean isSameCourse = StringUtils3.isEqual(attInfo.courseid, clazz.course.id);
            boolean isSameClazz = StringUtils3.isEqual(attInfo.classid, clazz.id);
            LogFacade.createWriter().getLogger().log("onLeftCourse courseInfo= " + courseInfo + ";" + clazz.id + ";" + clazz.course.id);
            if (isSameClazz && isSameCourse) {
                finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_course);
        MobclickAgent.onEvent(this, "openStudentCourse");
        knowledgeId = getIntent().getStringExtra("knowledgeId");
        fromType = getIntent().getIntExtra("from", 0);
        clazz = getIntent().getParcelableExtra("clazz");
        if (clazz == null || clazz.course == null) {
            CxToast.makeText(this, "未获取到参数").show();
            finish();
            return;
        }
        course = clazz.course;
        viewModel = new ViewModelProvider(this).get(StudentCourseViewModel.class);
        viewModel.resolvePersonId(clazz);
        initView();

        initData();
        // A course marked as mirror (isMirror 1) first needs its mirror flag confirmed before
        // membership is checked.
        if (course.isMirror == 1) {
            loadMirrorCourseState();
        } else {
            loadStudentInClazz();
        }
        EventBus.getDefault().register(this);
    }

    public final void loadMirrorCourseState() {
        // A loading state shows the progress view. Only a data value of Boolean.TRUE continues to
        // the membership check; false or null data shows the reload view.
        viewModel.loadMirrorFlag(course.isMirror, course.fid).observe(this, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> response) {
                if (response.isLoading()) {
                    waitProgress.setVisibility(View.VISIBLE);
                    return;
                }

                if (Boolean.TRUE == response.data) {
                    loadStudentInClazz();
                } else {
                    waitProgress.setVisibility(View.GONE);
                    showReloadView();
                }
            }
        });
    }

    /**
     * An empty objectid shows an error toast without any request. Otherwise a loading toast is
     * shown and the media lookup starts, and only a successful response with data reaches
     * startCloudVideo.
     */
    public final void playCloudVideo() {
        if (StringUtils3.isEmpty(course.objectid)) {
            CxToast.makeText(this, "暂时无法播放，请稍后再试….").show();
        } else {
            CxToast.makeText(this, "正在努力加载中，请稍候...").show();
            CourseRepository.getInstance().getCloudMedia(course.objectid)
                    .observe(this, new Observer<Resource2<CloudMediaResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudMediaResponse> response) {
                            if (response.isLoading()) {
                                return;
                            }
                            if (response.isSuccess() && response.data != null) {
                                startCloudVideo(response.data);
                            } else {
                                CxToast.makeText(StudentCourseActivity.this, "暂时无法播放，请稍后再试!").show();
                            }
                        }
                    });

        }
    }

    /**
     * Prefers the HD stream and falls back to SD when HD is empty. A false result, a null data
     * object, or both URLs empty shows an error toast. For example, hd "" and sd "x" plays "x".
     */
    public final void startCloudVideo(CloudMediaResponse response) {
        if (response.getResult()) {
            CloudVideoObject videoObject = response.getData();
            Intent intent = new Intent(StudentCourseActivity.this, ExtendPlayerActivity.class);
            String highClarityUrl = videoObject != null ? videoObject.getHd() : "";
            if (videoObject != null && StringUtils3.isEmpty(highClarityUrl)) {
                highClarityUrl = videoObject.getSd();
            }
            if (StringUtils3.isEmpty(highClarityUrl)) {
                CxToast.makeText(this, "获取视频播放地址出错！").show();
            } else {
                VideoItem videoItem = buildVideoItem(highClarityUrl);
                Bundle bundle = new Bundle();
                bundle.putParcelable("videoItem", videoItem);
                bundle.putBoolean("videoCompleteExist", true);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        } else {
            CxToast.makeText(this, "获取视频播放地址出错！").show();
        }
    }

    /**
     * Wraps the URL in a single clarity entry typed and labelled HD, even when the URL came from
     * the SD field; the video name is empty.
     */
    public final VideoItem buildVideoItem(String url) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        ArrayList<ClarityItem> arrayList = new ArrayList<>();
        ClarityItem clarityItem1 = new ClarityItem();
        clarityItem1.setType("HD");
        clarityItem1.setUrl(url);
        clarityItem1.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_HD));
        arrayList.add(clarityItem1);
        videoAddress.setCarityList(arrayList);
        videoItem.setAddress(videoAddress);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * Finds and wires all views and hides the conditional ones (cover, loading mask, play button,
     * search bar, QA icon, review and delete tips) until data decides their visibility. The pager
     * cannot be swiped, so pages change only through tab taps or setCurrentItem.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getLeftAction().setContentDescription(getString(R.string.accessibility_back_content_description));
        toolbar.getTitleView().setFocusable(false);
        toolbar.getTitleView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.getRightAction().setText(R.string.service_online);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getTitleView().setText(course.name);
        reviewTipView = findViewById(R.id.tv_review);

        reviewTipView.setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        logoView = findViewById(R.id.iv_logo);

        courseImageView = findViewById(R.id.course_image);
        courseImageView.setVisibility(View.GONE);
        loadingMaskView = findViewById(R.id.loading_transparent);
        loadingMaskView.setVisibility(View.GONE);
        videoPlayButton = findViewById(R.id.iv_video_play);
        videoPlayButton.setVisibility(View.GONE);
        videoPlayButton.setOnClickListener(clickListener);
        tabIndicator = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.vp_course);
        viewPager.setScrollable(false);
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps up to five pages on each side of the current one alive, which with the at most
        // five tabs built in this file means no tab's fragment is torn down when switching.
        viewPager.setOffscreenPageLimit(5);
        waitProgress = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);

        refreshLayout.setOnRefreshListener(refreshListener);

        openTimeView = findViewById(R.id.open_course_time);

        searchBar = findViewById(R.id.search_bar);
        searchBar.setContentMargins(10, 10);
        searchBar.setVisibility(View.GONE);
        searchBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        searchBar.setOnClickListener(clickListener);

        qaView = findViewById(R.id.iv_qa);
        qaView.setVisibility(View.GONE);
        qaView.setOnClickListener(clickListener);
        deleteTipView = findViewById(R.id.tv_delete_tip);
        deleteTipView.setVisibility(View.GONE);

    }

    public final void initData() {
    }

    public final void checkPersonUpdate() {
        // A result with updatePersonId 1 triggers a fresh fetch of the user's course list.
        if (studentInClazzResult != null && studentInClazzResult.getUpdatePersonId() == 1) {
            MyCourseManager.getInstance().fetchCourses(AppLifecycleManager.getInstance().getApplication(), this);
        }
    }

    public final void openSignIn() {
        // Opens the agreement web page only when one is pending. An empty personid is sent as "0".
        // loadStudentInClazz skips reloadPage in this case, so the course loads only after
        // onReceiveMessage sees agreed 1.
        if (isPopupAgreementPending()) {
            String courseId = course == null ? "" : course.id;
            String clazzId = clazz == null ? "" : clazz.id;
            String userPersonId = StringUtils3.isEmpty(studentInClazzResult.getPersonid()) ? "0" : studentInClazzResult.getPersonid();
            String url = CourseUrls.getAgreementUrl(courseId, clazzId, userPersonId);
            openWebPage(url, REQUEST_POPUP_AGREEMENT);
        }
    }

    /**
     * Opens the URL in the web viewer for a result with the given request code, with no transition
     * animation.
     */
    public final void openWebPage(String url, int request) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, request);
        overridePendingTransition(0, 0);
    }


    /**
     * Requires studentInClazzResult to be non-null. True only when the student is in the class
     * (code 1) and the server asks for the agreement popup.
     */
    public final boolean isPopupAgreementPending() {
        return studentInClazzResult.getWhetherStudentInClazz() == 1
                && studentInClazzResult.getPopupagreement() == 1;
    }

    /**
     * Writes course and personId into the shared clazz object before building the fragment. The
     * bundle carries from, knowledgeId and the membership code.
     */
    public final StudentCourseFragment createKnowledgeFragment() {
        clazz.course = course;
        clazz.cpi = personId;
        Bundle bundle = new Bundle();
        bundle.putInt("from", fromType);
        bundle.putString("knowledgeId", knowledgeId);
        bundle.putInt("whetherStudentInClazz", studentInClazzState);

        return StudentCourseFragment.newInstance(bundle);
    }

    /**
     * Passes course and class parameters, with the class's person id set from personId, plus
     * courseAuthority, which may be null.
     */
    public final StudentCourseMoreFragment createMoreFragment() {
        StudentCourseMoreFragment fragment = StudentCourseMoreFragment.newInstance();
        Bundle bundle = new Bundle();
        CourseParams courseParams = CourseHelper.toCourseParams(course);
        ClazzParams clazzParams = CourseHelper.toClazzParams(clazz);
        clazzParams.setPersonId(personId);
        bundle.putParcelable("courseParams", courseParams);
        bundle.putParcelable("authority", courseAuthority);
        bundle.putParcelable("clazzParams", clazzParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final WebAppViewerFragment createExpandReadFragment() {
        // The URL takes its person id from clazz.course.personid rather than from the personId
        // field.
        String url = app.api2.ApiUrls.jumpExpandReadUrl(course.id, clazz.id, clazz.course.personid);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setToolbarType(0);
        webViewerParams.setUseClientTool(0);
        return WebAppViewerFragment.newInstance(webViewerParams);
    }

    /**
     * On the resource tab, opens the resource search with the course, class, person and class
     * state, and marks it as a student search of a business course when isMirror is 1. On every
     * other tab, it posts a sticky CourseEvent before starting the knowledge search, so that
     * screen can read the course, and waits for a picked chapter.
     */
    public final void openSearchPage() {
        if (clazz == null || clazz.course == null) {
            return;
        }
        if (currentTabIndex == pagerAdapter.indexOfTab(getString(R.string.student_course_resource))) {
            Intent intent = new Intent(this, ResourceDataSearchActivity.class);
            CourseArgs courseArgs = new CourseArgs();
            courseArgs.setCourseId(clazz.course.id);
            courseArgs.setPersonId(personId);
            courseArgs.setClazzId(clazz.id);
            courseArgs.setClazzState(clazz.state);
            courseArgs.setBusiness(course.isMirror == 1);
            courseArgs.setTeacher(false);
            intent.putExtra("courseArgs", courseArgs);
            startActivity(intent);

        } else {
            EventBus.getDefault().postSticky(new CourseEvent(course));

            Intent intent = new Intent(this, KnowLedgeSearchActivity.class);
            intent.putExtra("from", 0);
            intent.putExtra("searchType", 29);
            startActivityForResult(intent, REQUEST_KNOWLEDGE_SEARCH);
        }

    }

    public final void openQaPage() {
        // The QA URL template is filled with the course id and opened in the common web viewer
        // titled for Q&A.
        String qaurl = String.format(app.api2.ApiUrls.aqUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(qaurl);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        this.startActivity(intent);
    }

    public final void handleResult(Result result) {
    }

    /**
     * Hook that fragments can call to stop the pull-to-refresh spinner after their own reload.
     */
    public void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void openClazzBbs() {
        // The topic list needs a class list. When the course has none, a minimal copy of the
        // current class (name, id, bbsid, chatid) is added, so the list has at least one entry.
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<Clazz>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz clazzChat = new Clazz();
            clazzChat.name = clazz.name;
            clazzChat.id = clazz.id;
            clazzChat.bbsid = clazz.bbsid;
            clazzChat.chatid = clazz.chatid;
            course.clazzList.add(clazzChat);
        }
        Intent bbsIntent = GroupUtils.createCourseTopicListIntent(this,
                null, clazz.bbsid, null, course, 0, 0, course.clazzList);
        startActivity(bbsIntent);
    }

    public final void openHelpWebLink() {
        // The online-service URL template is filled with the course id and opened through the web
        // bridge with toolbar type 2.
        String strUrl = String.format(com.elnoren.mobile.ApiUrls.serviceOnlineUrl(), course.id);
        WebBridgeManager.getInstance().getHandler().open(this, new WebLink().setToolbarType(2).setUrl(strUrl));
    }

    public final void openStudentClass() {
        Bundle bundle = new Bundle();
        // Passes a copy of the class joined with the current course under the "class" key.
        bundle.putParcelable("class", ClazzUtils.copyClazzWithCourse(clazz, course));
        Intent intent = new Intent(this, StudentClassFragment.class);
        intent.putExtras(bundle);
        FragmentLauncher.startFragment(this, StudentClassFragment.class, bundle);
    }

    /**
     * Shows the progress view and restarts the class load. It is reached from the reload view,
     * from an accepted agreement, and from a successful membership check with no pending
     * agreement.
     */
    public void reloadPage() {
        waitProgress.setVisibility(View.VISIBLE);
        loadClazz();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen chapter is handed to the current tab only if that tab is an attached
        // StudentCourseFragment. The count check keeps getItem from being called with an index
        // past the end.
        if (requestCode == REQUEST_KNOWLEDGE_SEARCH) {
            if (resultCode == RESULT_OK && data != null) {
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                int index = currentTabIndex;
                if (viewPager.getAdapter().getCount() > index) {
                    Fragment fragment = ((FragmentStatePagerAdapter) viewPager.getAdapter()).getItem(index);
                    if (fragment != null && fragment instanceof StudentCourseFragment && fragment.isAdded()) {
                        ((StudentCourseFragment) fragment).openChapter(knowledge);
                    }
                }
            }
        } else if (requestCode == REQUEST_FACE_CHECK) {
            // A face check level above 0 is passed back one lower as this activity's result before
            // closing; for example, level 3 returns level 2. A missing level (-1) or level 0
            // leaves the screen open.
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                if (level != -1 && level > 0) {
                    data.putExtra("level", level - 1);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }


    /**
     * After a verification step, the whole request is retried through the callback. On success the
     * result is stored, a course refresh and the agreement page are considered, and codes 3 or 4
     * stop with the reload view. The person id and, when the class id is empty or "0", the
     * server's class id are adopted. The class loads next unless an agreement is pending. A failed
     * request builds the default tab set.
     */
    public final void loadStudentInClazz() {
        viewModel.loadStudentInClazz(course.id, clazz.id, this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadStudentInClazz();
                    }
                })
                .observe(this, new Observer<Resource2<StudentInClazzResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<StudentInClazzResult> response) {
                        if (response.isLoading()) {
                            waitProgress.setVisibility(View.VISIBLE);
                            return;
                        }

                        if (response.isSuccess() && response.data != null) {
                            studentInClazzResult = response.data;
                            checkPersonUpdate();
                            openSignIn();
                            studentInClazzState = studentInClazzResult.getWhetherStudentInClazz();
                            joinClazzTime = studentInClazzResult.getCreatetime();
                            if (studentInClazzState == 3
                                    || studentInClazzState == 4) {
                                waitProgress.setVisibility(View.GONE);
                                showReloadView();
                                CxToast.makeText(getApplication(), "连接服务器失败，请稍后重试!").show();
                                return;
                            }
                            personId = studentInClazzResult.getPersonid();
                            // A class opened without a real id takes the id the server resolved,
                            // and the person id is resolved again for that class.
                            if (StringUtils3.isEmpty(clazz.id) || StringUtils3.isEqual("0", clazz.id)) {
                                clazz.id = studentInClazzResult.getClazzid();
                                viewModel.resolvePersonId(clazz);
                            }

                            isNotJoined = studentInClazzResult.getWhetherStudentInClazz() == 2 || studentInClazzResult.getWhetherStudentInClazz() == 0;
                            if (!isPopupAgreementPending()) {
                                reloadPage();
                            }
                        } else {
                            waitProgress.setVisibility(View.GONE);
                            setupTabsForClazz();
                        }
                    }
                });
    }

    /**
     * The loader's choice depends on studentInClazzState, so it must run after loadStudentInClazz
     * has set it. A loaded class continues to the authority lookup; a null result binds the class
     * already held, so the screen still builds its tabs.
     */
    public final void loadClazz() {
        viewModel.loadClazzByStudentStatus(studentInClazzState, clazz, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadClazz();
            }
        }).observe(this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (null != clazz) {
                    loadCourseAuthority(clazz);
                } else {
                    bindClazz(StudentCourseActivity.this.clazz);
                }
            }
        });

    }

    /**
     * A class without a course id skips the authority request and binds with the current
     * courseAuthority. Otherwise the authority is stored, possibly null, before binding, because
     * setupTabsForCourse decides the tabs from it.
     */
    public final void loadCourseAuthority(final Clazz clazz) {
        String courseId = clazz.course == null ? "" : clazz.course.id;
        if (CommonUtils2.isBlank(courseId)) {
            bindClazz(clazz);
            return;
        }
        viewModel.loadCourseAuthority(courseId, clazz.id, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadCourseAuthority(clazz);
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                StudentCourseActivity.this.courseAuthority = courseAuthority;
                bindClazz(clazz);
            }
        });
    }

    /**
     * A null class falls back to the default tabs. A class without a course, or one both hidden
     * and forbidden to enter, shows a toast, removes its resource log and recent entries, and
     * closes. Otherwise the face check, access recording, header, start time and tabs are applied
     * in that order.
     */
    public final void bindClazz(Clazz clazz) {
        if (null == clazz) {
            waitProgress.setVisibility(View.GONE);
            setupTabsForClazz();
            clazzLoaded = false;
        } else {
            this.clazz = clazz;
            waitProgress.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (this.clazz.course == null) {
                CxToast.makeText(this, getResources().getString(R.string.course_already_delete)).show();
                ResourceLogDao.getInstance(this).deleteByKey(AccountManager.getInstance().getAccount().getUid(),
                        "100000002", this.clazz.id);
                RecentResourceManager.getInstance().addRecentRecord("100000002", this.clazz.id);
                finish();
            } else if (this.clazz.hideclazz == 1 && clazz.forbidintoclazz == 1) {
                CxToast.makeText(this, "该班级教师已设置不可查看").show();
                ResourceLogDao.getInstance(this).deleteByKey(AccountManager.getInstance().getAccount().getUid(),
                        "100000002", this.clazz.id);
                RecentResourceManager.getInstance().addRecentRecord("100000002", this.clazz.id);
                finish();
            } else {
                checkFaceCheckSetting();
                deleteTipView.setVisibility(View.GONE);
                // The freshly loaded course replaces course, but the isMirror and fid values read
                // at launch are kept; a mirror course opened with isMirror 1 stays 1 even if the
                // loaded object says 0.
                int isMirror = course.isMirror;
                String fid = course.fid;
                course = this.clazz.course;
                course.isMirror = isMirror;
                course.fid = fid;
                // Access is recorded and the class is cached only for students who have joined.
                if (!isNotJoined) {
                    viewModel.recordCourseAccess(this.clazz);
                    ClazzCacheRepository.getInstance(this).saveClazzWithCourse(this.clazz, course);
                }
                bindCourseHeader();
                updateClazzTime();
                setupTabsForCourse();
                clazzLoaded = true;
            }

        }
    }

    /**
     * Only the first entry of the course settings list is checked. coursefacecheck 1 opens the
     * face check page, whose result onActivityResult handles under REQUEST_FACE_CHECK.
     */
    public final void checkFaceCheckSetting() {
        if (clazz != null && clazz.course != null && clazz.course.coursesetting != null
                && clazz.course.coursesetting.getData() != null && !clazz.course.coursesetting.getData().isEmpty()) {
            CourseSetting.Setting mainSetting = clazz.course.coursesetting.getData().get(0);
            if (mainSetting != null) {
                int faceCheck = mainSetting.getCoursefacecheck();
                if (faceCheck == 1) {
                    openWebPage(app.api2.ApiUrls.startFaceUrl(course.id, clazz.id, personId), REQUEST_FACE_CHECK);
                }
            }
        }
    }

    /**
     * Loads the cover scaled to the screen width by 202dp, with a null image URL giving the
     * placeholder. The cover and offsetListener depend on the first setting's hiddencoursecover.
     * Mirror courses and courses without settings hide the cover and never attach the listener.
     * The play button shows only when the course has a non-blank objectid.
     */
    public final void bindCourseHeader() {

        ImageLoader2.loadImage(this,
                clazz.course.imageurl == null ? null : ImageUrlUtils.shapedUrl(course.imageurl,
                        ScreenUtil.getScreenSize(this).getWidth(),
                        (int) DimensionUtils.dpToPx(this, 202),
                        1),
                logoView,
                R.drawable.ic_default_image_bg
        );
        if (clazz.course.coursesetting != null && course.isMirror != 1) {
            if (clazz.course.coursesetting.getData() != null && !clazz.course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting mainSetting = clazz.course.coursesetting.getData().get(0);
                if (mainSetting != null) {
                    int hiddencoursecover = mainSetting.getHiddencoursecover();
                    if (hiddencoursecover == 1) {
                        courseImageView.setVisibility(View.GONE);
                        appBarLayout.removeOnOffsetChangedListener(offsetListener);
                    } else {
                        courseImageView.setVisibility(View.VISIBLE);
                        appBarLayout.addOnOffsetChangedListener(offsetListener);
                    }
                }
            }
        } else {
            courseImageView.setVisibility(View.GONE);
        }
        if (!StringUtils3.isBlank(clazz.course.objectid)) {
            videoPlayButton.setVisibility(View.VISIBLE);
        } else {
            videoPlayButton.setVisibility(View.GONE);
        }

        if (courseAuthority != null && courseAuthority.getIsthirdaq() == 1) {
            qaView.setVisibility(View.GONE);
        } else {
            qaView.setVisibility(View.GONE);
        }
    }


    /**
     * Default tab set used when membership or class loading fails: mission, knowledge and detail,
     * added in that order regardless of courseAuthority. Tabs are appended, not cleared first.
     */
    public final void setupTabsForClazz() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("from", fromType);
        bundle.putString("classId", clazz.id);
        bundle.putParcelable("authority", courseAuthority);
        bundle.putString("joinClazzTime", joinClazzTime);
        StudentMissionFragment mainFragment = StudentMissionFragment.newInstance(bundle);
        pagerAdapter.addTab(mainFragment, getResources().getString(R.string.student_course_mission));
        StudentCourseFragment knowledgeFragment = createKnowledgeFragment();
        pagerAdapter.addTab(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
        StudentCourseMoreFragment moreFragment = createMoreFragment();
        pagerAdapter.addTab(moreFragment, getResources().getString(R.string.student_course_detail));

        tabIndicator.setVisibility(View.VISIBLE);
        // The sticky CourseEvent is posted before notifyDataSetChanged, so fragments created by
        // the pager can already read the course and class.
        EventBus.getDefault().postSticky(new CourseEvent(course, clazz));
        pagerAdapter.notifyDataSetChanged();
        setupTabNavigator();
        // When the class is both in review (state 1) and filed, the filed text is set last and
        // wins.
        if (clazz.state == 1 || clazz.isfiled == 1) {
            if (clazz.state == 1) {
                reviewTipView.setText(getResources().getString(R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewTipView.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewTipView.setVisibility(View.VISIBLE);
        } else {
            reviewTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses tabs in three cases. A filed class gets knowledge, detail and, if authorized,
     * extended reading. A student who has not joined gets only knowledge, with the tab strip and
     * help action hidden. Otherwise each authority flag adds mission, knowledge, extended reading
     * and detail in that order.
     */
    public final void setupTabsForCourse() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (clazz.isfiled == 1) {
            StudentCourseFragment knowledgeFragment = createKnowledgeFragment();
            pagerAdapter.addTab(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
            StudentCourseMoreFragment moreFragment = createMoreFragment();
            pagerAdapter.addTab(moreFragment, getResources().getString(R.string.student_course_detail));
            if (courseAuthority != null && courseAuthority.getExpandreadstate() == 1) {
                WebAppViewerFragment expandReadFragment = createExpandReadFragment();
                pagerAdapter.addTab(expandReadFragment, getResources().getString(R.string.student_course_expand_read));
            }
            tabIndicator.setVisibility(View.VISIBLE);
        } else if (isNotJoined) {
            StudentCourseFragment knowledgeFragment = createKnowledgeFragment();
            pagerAdapter.addTab(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
            tabIndicator.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            // With a null courseAuthority this branch adds no tabs. With, for example, phoneTask
            // 1, phoneChapter 1 and the other flags 0, the pager gets two tabs and the strip stays
            // visible.
            if (courseAuthority != null && courseAuthority.getPhoneTask() == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", fromType);
                bundle.putString("classId", clazz.id);
                bundle.putParcelable("authority", courseAuthority);
                bundle.putString("joinClazzTime", joinClazzTime);
                StudentMissionFragment mainFragment = StudentMissionFragment.newInstance(bundle);
                pagerAdapter.addTab(mainFragment, getResources().getString(R.string.student_course_mission));
            }
            if (courseAuthority != null && courseAuthority.getPhoneChapter() == 1) {
                StudentCourseFragment knowledgeFragment = createKnowledgeFragment();
                pagerAdapter.addTab(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
            }
            if (courseAuthority != null && courseAuthority.getExpandreadstate() == 1) {
                WebAppViewerFragment expandReadFragment = createExpandReadFragment();
                pagerAdapter.addTab(expandReadFragment, getResources().getString(R.string.student_course_expand_read));
            }
            if (courseAuthority != null && courseAuthority.getPhoneMore() == 1) {
                StudentCourseMoreFragment moreFragment = createMoreFragment();
                pagerAdapter.addTab(moreFragment, getResources().getString(R.string.student_course_detail));
            }
            if (pagerAdapter.getCount() > 1) {
                tabIndicator.setVisibility(View.VISIBLE);
            } else {
                tabIndicator.setVisibility(View.GONE);
            }
        }
        EventBus.getDefault().postSticky(new CourseEvent(course, clazz));
        pagerAdapter.notifyDataSetChanged();
        setupTabNavigator();
        if (clazz.state == 1 || clazz.isfiled == 1) {//复习回顾
            if (clazz.state == 1) {
                reviewTipView.setText(getResources().getString(R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewTipView.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewTipView.setVisibility(View.VISIBLE);
        } else {
            // Outside review and filed states, membership code 2 shows the not-enrolled tip; every
            // other code hides it.
            if (studentInClazzState == 2) {//没有报名
                reviewTipView.setText(getResources().getString(R.string.review_no_class_chapter));
                reviewTipView.setVisibility(View.VISIBLE);
            } else {
                reviewTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the starting tab. With an authority, navigation mode 1, 2 or 3 selects mission,
     * knowledge or detail by title, any other mode selects the first tab, and a tab that is absent
     * (-1) falls back to 0. For example, mode 2 without a knowledge tab opens tab 0. ViewPager
     * reports onPageSelected only when the item changes, so refresh and search-bar state are set
     * here directly.
     */
    public final void setupTabNavigator() {
        if (courseAuthority != null) {
            int navigationMode = courseAuthority.getPhoneDefaultNavigationMode();
            switch (navigationMode) {
                case 1:
                    currentTabIndex = pagerAdapter.indexOfTab(getResources().getString(R.string.student_course_mission));
                    refreshLayout.setEnableRefresh(true);
                    break;
                case 2:
                    currentTabIndex = pagerAdapter.indexOfTab(getResources().getString(R.string.student_course_knowledge));
                    refreshLayout.setEnableRefresh(false);
                    break;
                case 3:
                    currentTabIndex = pagerAdapter.indexOfTab(getResources().getString(R.string.student_course_detail));
                    refreshLayout.setEnableRefresh(false);
                    break;
                default:
                    currentTabIndex = 0;
                    refreshLayout.setEnableRefresh(false);
                    break;

            }
            if (currentTabIndex < 0) {
                currentTabIndex = 0;
            }
            viewPager.setCurrentItem(currentTabIndex);
            showSearchBarIfKnowledge();
        } else if (isNotJoined) {
            // Without an authority, a student who has not joined lands on the knowledge tab when
            // there is more than one tab; otherwise on the only tab.
            int size = viewPager.getAdapter().getCount();
            if (size > 1) {
                currentTabIndex = pagerAdapter.indexOfTab(getResources().getString(R.string.student_course_knowledge));
            } else {
                currentTabIndex = 0;
            }
            viewPager.setCurrentItem(currentTabIndex);
            refreshLayout.setEnableRefresh(false);
            showSearchBarIfKnowledge();
        } else {
            currentTabIndex = 0;
            viewPager.setCurrentItem(0);
            searchBar.setVisibility(View.GONE);
        }
        trackPageView();
        // The navigator is rebuilt on each call and bound to the pager after the current item is
        // set, so onPageSelected on the indicator syncs its highlight with the page already shown.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setIndicatorOnTop(true);
        tabIndicator.setNavigator(commonNavigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(tabIndicator, viewPager);
        tabIndicator.onPageSelected(currentTabIndex);
    }

    /**
     * Skipped when the tab strip is hidden. On the knowledge tab, the learn state is reported only
     * for classes that are neither in review (state 1) nor filed. The progress report uses the
     * current tab's title, so currentTabIndex must index an existing tab; the body runs through
     * SafeRunner.runQuietly.
     */
    public final void trackPageView() {
        if (tabIndicator.getVisibility() != View.VISIBLE) {
            return;
        }
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (currentTabIndex == pagerAdapter.indexOfTab(getString(R.string.student_course_knowledge))) {
                    if (clazz != null && clazz.state != 1 && clazz.isfiled != 1) {
                        viewModel.reportLearnState(StudentCourseActivity.this, clazz, personId);
                    }
                }
                TaskReporter.getInstance().reportProgress(AccountManager.getInstance().getAccount().getPuid(), viewPager.getAdapter().getPageTitle(currentTabIndex).toString(),
                        course.id, clazz.id, personId);
            }
        });
    }

    /**
     * Sets the click listener each time it is shown; a tap on the reload view runs reloadPage.
     */
    public final void showReloadView() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(clickListener);
    }

    public class ShakeSensorListener implements SensorEventListener {


        @Override
        public void onSensorChanged(SensorEvent event) {
            // A reading above 17 on any single axis counts as a shake; for example (2, 18.5, 9.8)
            // triggers on y. The assistant window is opened only if it is not already showing, so
            // repeated readings during one shake do not stack windows.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                    if (!CourseAssistantManager.getInstance().isFloatWindowShowing()) {
                        CourseAssistantManager.getInstance().showForActivity(StudentCourseActivity.this);
                    }

                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shakeListener);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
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
        // Registers the accelerometer at normal delay on each resume, pairing with the unregister
        // in onPause.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Stores the count and rebuilds the navigator's title views, which is how the mission badge
     * picks up the new number.
     */
    public void updateMissionBadge(int taskNumber) {
        unReadMissionCount = taskNumber;
        navigatorAdapter.notifyDataSetChanged();
    }

    /**
     * Only for courses the student can study: a class that has not started shows its begin date,
     * and a started class hides the line. It runs when the class is bound and whenever the
     * knowledge tab is selected.
     */
    public final void updateClazzTime() {
        if (clazz.course.canStudy) {
            if (clazz.isstart) {
                openTimeView.setVisibility(View.GONE);
            } else {
                openTimeView.setVisibility(View.VISIBLE);
                openTimeView.setText("等待开课" + "  开课时间：" + DateUtils.getDateTimeStr(clazz.begindate));
            }
        } else {
            openTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the search bar when the knowledge tab is current; it never hides it, so callers hide
     * the bar themselves on other tabs.
     */
    public void showSearchBarIfKnowledge() {
        if (currentTabIndex == pagerAdapter.indexOfTab(getString(R.string.student_course_knowledge))) {
            if (searchBar.getVisibility() != View.VISIBLE) {
                searchBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The check is needed because onCreate can finish before it registers with EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
