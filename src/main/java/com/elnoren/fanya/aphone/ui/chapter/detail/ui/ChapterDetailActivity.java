/*
 * Shows one knowledge point of a course as a pager of card pages, driven by the live data of
 * ChapterDetailViewModel. onCreate copies intent extras into the view model's ChapterState, binds
 * views, subscribes the observers and starts loading, either through a class membership check or
 * straight to the course. The refresh signal rebuilds the pager through initStudySession, and
 * knowledgeObserver then creates one wrapper page per card. Paging past the first or last card
 * asks the view model for the neighbouring knowledge point through loadPage, unless the current
 * card blocks leaving, in which case a tip or unfinished-task dialog is shown instead. Each page
 * change reports the 1-based position to screen casting. Teacher mode adds an edit bar, card
 * deletion and a create menu, and their results refresh the chapter.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.widget.LoadingView;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Clazz2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.fanya.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.editor.EditorForHtmlFragment;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.note.util.NoteDraftHelper;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util7.HexUtils;
import app.config.DomainConfig;
import app.course.ChapterState;
import app.course.VersionChecker;
import app.resource.db.CourseResourceDao;
import app.net2.Resource2;
import app.permission.BroadcastPermissions;
import popup.CreateMenuPopup;
import screencast.classroom.ScreenCastStarter;
import app.util4.CommonUtils2;
import app.util4.SpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程资源阅读页面
 * <p>
 * 负责页面初始化、事件分发、ViewPager 卡片加载控制、Toolbar 状态、编辑区显示与部分业务交互。
 * </p>
 */
@NBSInstrumented
public class ChapterDetailActivity extends BaseActivity
        implements View.OnClickListener, ChapterViewPager.OnChapterLoadListener, LoadingView.OnRetryListener {

    // 统一日志 TAG
    public static final String TAG = "ChapterDetailActivity";

    // 性能追踪单元
    public NBSTraceUnit traceUnit;

    // 存储当前页面复习任务提示是否显示的参数 KEY
    public static final String PREFS_NAME = "sp_course_chapter_detail";
    /**
     * Set to true when the review tip's close icon is tapped. shouldShowReviewTip negates the
     * stored value, so a stored true keeps the tip hidden, and a missing value (read as false)
     * lets it show.
     */
    public static final String KEY_SHOW_REVIEW_TIP = "show_review_tip";

    // 加载模式：初次加载为 -1，翻页加载后为 1
    public static final int FLAG_OFF = 0;
    /**
     * The value 1 has several meanings depending on where it is used. It is the "forward" code
     * sent to the view model in loadPage, the "previous" direction code in navigateCard and
     * navigateByDirection, the paged load mode, and a flag passed to the screen-cast manager.
     */
    public static final int FLAG_ON = 1;
    /**
     * Stays -1 until loadPage sets it to FLAG_ON. Within this class loadPage is the only writer.
     * initStudySession passes it to the screen-cast manager, so a first load can be told apart
     * from a load reached by paging.
     */
    public int loadMode = -1;
    /**
     * Holds the direction of the last loadPage call. knowledgeObserver reuses it to keep moving
     * the same way past knowledge points whose layer is below 1.
     */
    public boolean pageForward = true;

    /**
     * These values are compared with ChapterState.getComeFrom. Teacher mode enables the class
     * status check, the edit bar and the share menu; student mode enables version polling and the
     * discussion action.
     */
    public static final String ROLE_TEACHER = "teacher";
    public static final String ROLE_STUDENT = "student";
    /**
     * clazzObserver switches comeFrom to this value for some membership results, which turns off
     * both the teacher and the student features.
     */
    public static final String MODE_WATCH = "watch";
    public static final String MODE_REVIEW = "review";

    // 卡片编辑请求码
    public static final int REQUEST_EDIT_HTML = 39169;

    /**
     * Bound in initView from activity_chapter_detail. They must be bound before initListeners and
     * the observers use them.
     */
    public TextView chapterNameView;
    public ChapterViewPager viewPager;
    public ChapterTabLayout tabLayout;
    public RelativeLayout editBar;
    public TextView editTimeView;
    public TextView editButton;
    public TextView deleteButton;
    public CToolbar toolbar;
    public View loadingView;
    /**
     * Its option listener is replaced on every page change by setScreenCastListener, so the
     * callbacks always report the page that is currently shown.
     */
    public ScreenCastController screenCastController;

    /**
     * A new adapter is created in knowledgeObserver for every knowledge point. It is null until
     * the first one arrives, which getCurrentCardFragment and startLoadObserver check for.
     */
    public ChapterDetailAdapter adapter;

    /**
     * Built by the first showOnlyOneClientDialog call and then reused, so its message is fixed at
     * that first build.
     */
    public AlertDialog alertDialog;
    public View reviewTipsView;
    public TextView reviewTextView;
    public ImageView closeIcon;

    /**
     * Used only by buildCacheKey to look up the person id. It must be set before buildCacheKey
     * runs, which init ensures.
     */
    public CourseResourceDao cacheHelper;
    public ChapterDetailViewModel viewModel;
    /**
     * Set by exitListener once the draft prompt lets the page close. onBackPressed checks it to
     * skip the draft prompt.
     */
    public boolean allowExit;

    /**
     * Reports the touch to the gesture instrumentation first, then returns the default dispatch
     * result unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Request 26744 refreshes on OK. The editor request reloads the chapter on OK. Request 20565
     * carries either a level count for closing a stack of pages or a value to hand to the current
     * card's web page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        if (requestCode == 26744) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.requestRefresh();
            }
        } else if (requestCode == REQUEST_EDIT_HTML) {  // 卡片编辑
            if (resultCode == Activity.RESULT_OK) {
                reloadChapter();
            }
        } else if (requestCode == 20565) {
            if (resultCode == Activity.RESULT_OK && returnIntent != null) {
                int level = returnIntent.getIntExtra("level", -1);
                if (level != -1) {
                    // 逐级关闭页面
                    if (level > 0) {
                        // Passing level-1 back and finishing closes one screen per level. For
                        // example, level 2 here returns level 1 to the previous screen, which
                        // finishes and returns 0 to the one before it. A level of 0 stops without
                        // closing anything.
                        returnIntent.putExtra("level", level - 1);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                } else {
                    // Without a level, a non-null value goes to the current card as the
                    // CLIENT_WEB_EXTRAINFO event, but only when that card is a
                    // ChapterCardFragment.
                    String result = returnIntent.getStringExtra("value");
                    // 将返回值传给网页
                    if (result != null && getCurrentCardFragment() instanceof ChapterCardFragment) {
                        ChapterCardFragment cardFragment = (ChapterCardFragment) getCurrentCardFragment();
                        cardFragment.sendJsEvent("CLIENT_WEB_EXTRAINFO", result);
                    }
                }
            }
        }
    }

    /**
     * Checks in a fixed order. Unsaved work on the current card shows its tip and keeps the page.
     * Otherwise, once allowExit is true the default back handling runs. Otherwise the draft prompt
     * decides through exitListener.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedWork()) { // 检测到用户未完成的编辑
            checkUnsavedWork(viewPager.getCurrentPage());
        } else {
            if (allowExit) {
                super.onBackPressed();
            } else {
                // The listener must be registered before the draft check so the prompt's answer
                // reaches this page. onDestroy clears it again.
                NoteDraftHelper.getInstance().setListener(exitListener);
                ChapterState state = viewModel.getChapterState();
                NoteDraftHelper.getInstance().checkDraftByRelateId(ChapterDetailActivity.this, 4, state.getClazzId(), true, true);
            }
        }
    }

    /**
     * Called by the loading view's retry action. The refresh signal then rebuilds the whole
     * session through startLoadObserver.
     */
    @Override
    public void retry() {
        viewModel.requestRefresh();
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls wrap the whole dispatch, so every click id is
        // recorded, including ids not handled here.
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.iv_chapter_edit_status) {
            handleEditStatus();
        } else if (id == R.id.tv_edit) {
            openEditor();
        } else if (id == R.id.tv_delete) {
            showDeleteDialog();
        } else if (id == R.id.icon_close) {
            // Storing true makes shouldShowReviewTip return false from now on. The update call
            // then hides the tip at once.
            SpUtils.putBoolean(this, PREFS_NAME, KEY_SHOW_REVIEW_TIP, true);
            updateReviewTipVisibility();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init must run first because every later step reads the view model and ChapterState.
        // Views are bound before listeners and observers refer to them. initData runs last because
        // it starts the loads whose results those observers receive.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_detail);
        init();
        initView();
        observeViewModel();
        initListeners();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Undoes registerCloseReceiver from initListeners.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        //结束投屏模式
        ClassCastScreenManager.getInstance().setStatus(0);
        VersionChecker.getInstance().stopPolling();
        NoteDraftHelper.getInstance().clearListener();
        super.onDestroy();
    }

    /**
     * Skipped while the view model is loading a chapter, so pager resets during a rebuild report
     * no positions. Moving from card 0 to card 1 sends page 2 to screen casting, rebinds the cast
     * listener, syncs the swipe lock to the new card, and then checks the card that was left.
     */
    @Override
    public void onPageChanged(final int lastPosition, final int currentPosition) {
        if (!viewModel.isLoadingChapter()) {
            // 投屏
            ChapterState state = viewModel.getChapterState();
            ClassCastScreenManager.getInstance().sendChapter(state.getCourseId(), state.getKnowledgeId(), currentPosition + 1, FLAG_ON, FLAG_ON);
            setScreenCastListener(currentPosition);
            refreshCardScroll();
            // 学习任务
            checkUnsavedWork(lastPosition);
        }
    }

    /**
     * The pager reports a switch past either end. FLAG_ON means the previous knowledge point and
     * any other code means the next one.
     */
    @Override
    public void onSwitchChapter(int direction) {
        navigateByDirection(direction);
    }

    @Override
    public void onRequestLoad(boolean forward) {
        loadPage(forward);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // These instrumentation calls only bracket the default lifecycle call; the result does not
        // depend on them.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // 学生身份时开始检测
        if (StringUtils3.isEqual(ROLE_STUDENT, viewModel.getChapterState().getComeFrom())) {
            VersionChecker.getInstance().checkVersion(true, closeCallback);
        }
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
     * Copies the intent extras into ChapterState. The person id is derived last because
     * buildCacheKey reads the class and course ids set just above, and the cacheHelper set at the
     * top.
     */
    public final void init() {
        // ViewModelProvider scoped to this activity returns the same view model across
        // configuration changes, so ChapterState survives rotation.
        viewModel = new ViewModelProvider(this).get(ChapterDetailViewModel.class);
        cacheHelper = CourseResourceDao.getInstance(this);
        // 初始化状态信息
        ChapterState state = viewModel.getChapterState();
        Intent intent = getIntent();
        state.setKnowledgeId(intent.getStringExtra("knowledgeId"));
        state.setCourseId(intent.getStringExtra("courseId"));
        state.setClazzId(intent.getStringExtra("clazzId"));
        state.setComeFrom(intent.getStringExtra("comefrom"));
        int isMirror = intent.getIntExtra("isMirror", FLAG_OFF);
        String extra = intent.getStringExtra("");
        // A missing or zero isMirror falls back to DomainConfig.MIRROR_MODE. For example, no extra
        // gives getIntExtra's default FLAG_OFF and then MIRROR_MODE, while an extra of 1 is kept
        // as 1.
        state.setMirror((isMirror == FLAG_OFF) ? DomainConfig.MIRROR_MODE : isMirror);
        state.setExtraValue(extra);
        state.setSingleBrowse(intent.getBooleanExtra("singleBrowse", false));
        state.setPersonId(buildCacheKey());
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolBar);
        chapterNameView = findViewById(R.id.tv_chapter_name);
        editBar = findViewById(R.id.rl_edit_bar);
        editTimeView = findViewById(R.id.tv_edit_time);
        editButton = findViewById(R.id.tv_edit);
        deleteButton = findViewById(R.id.tv_delete);
        // The title is cleared, made unfocusable and hidden from accessibility so screen readers
        // skip it, while the back action gets a spoken description.
        toolbar.getTitleView().setText("");
        toolbar.getTitleView().setFocusable(false);
        toolbar.getTitleView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.getLeftAction().setContentDescription(getResources().getString(R.string.accessibility_back_content_description));
        editButton.setText(getResources().getString(R.string.common_edit));
        deleteButton.setText(getResources().getString(com.gartetor.R.string.common_delete));
        tabLayout = findViewById(R.id.tb_chapter);
        viewPager = findViewById(R.id.vp_chapter);
        loadingView = findViewById(R.id.loading_view);
        screenCastController = findViewById(R.id.screen_control);
        reviewTextView = findViewById(R.id.tv_review);
        reviewTipsView = findViewById(R.id.reviewTipsView);
        // Hidden until updateReviewTipVisibility decides from the stored flag and the class state.
        reviewTipsView.setVisibility(View.GONE);
        closeIcon = findViewById(R.id.icon_close);
        closeIcon.setOnClickListener(this);
    }

    public final void initData() {
        ChapterState state = viewModel.getChapterState();
        // Shows the loading view until an observer hides it. When ChapterState requires a
        // membership check, clazzObserver chooses how to load the course. Otherwise the course
        // loads with false, and teacher mode also checks class authority.
        loadingView.setVisibility(View.VISIBLE);
        if (state.needCheckStudentInClazz()) {
            viewModel.loadStudentInClazz(this);
        } else {
            viewModel.loadCourse(false, this);
            if (ROLE_TEACHER.equals(state.getComeFrom())) {
                loadClazzStatus();
            }
        }
    }

    /**
     * Each live data is observed with this activity as lifecycle owner. Callbacks therefore arrive
     * only while the page is at least started, and observation ends on destroy.
     */
    public final void observeViewModel() {
        viewModel.getStudentInClazzLive().observe(this, clazzObserver);
        viewModel.getCourseLive().observe(this, courseObserver);
        viewModel.getKnowledgeLive().observe(this, knowledgeObserver);
        viewModel.getStudentFlag().observe(this, submitObserver);
        viewModel.getRefreshSignal().observe(this, startLoadObserver);
        viewModel.getReviewFlagLive().observe(this, taskFinishObserver);
        viewModel.getCardDataLive().observe(this, resultObserver);
        viewModel.getLoadStateLive().observe(this, loadStateObserver);
        viewModel.getToastLive().observe(this, toastObserver);
        viewModel.getCourseAuthorityLive().observe(this, firstLoadObserver);
    }

    public final void initListeners() {
        toolbar.setOnActionClickListener(toolbarListener);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        viewPager.setOnChapterLoadListener(this);
        // This receiver registration is balanced by the unregister call in onDestroy.
        registerCloseReceiver();
    }

    // 加载上一个或下一个知识点
    public final void loadPage(boolean forward) {
        // In single browse mode paging to other knowledge points is ignored entirely.
        if (viewModel.getChapterState().isSingleBrowse()) return;
        // loadMode and pageForward are recorded before the request because initStudySession and
        // knowledgeObserver read them when the result comes back. Forward sends 1 to the view
        // model, backward sends -1.
        loadMode = FLAG_ON;
        pageForward = forward;
        viewModel.navigateCard(forward ? FLAG_ON : -1, this);
    }

    /**
     * Here currentPage is a direction code: FLAG_ON means previous and any other value means next.
     * A currentCard of -1 is treated as 0. For example, with three cards, going next from card 2
     * switches knowledge point, and going previous from card 1 shows card 0.
     */
    public void navigateCard(int currentPage, int currentCard) {
        if (currentCard == -1) {
            currentCard = 0;
        }
        if (adapter.getCount() > 1) {
            if (currentPage == FLAG_ON) {
                if (currentCard == 0) {
                    // 在本节点最左侧，切换至上一个节点
                    navigateByDirection(FLAG_ON);
                } else {
                    // 普通，向前切换卡片
                    viewPager.setCurrentItem(currentCard - 1, true);
                }
            } else {
                if (currentCard == adapter.getCount() - 1) {
                    // 在本节点最右侧，切换至下一个节点
                    navigateByDirection(16);
                } else {
                    // 普通，向后切换卡片
                    viewPager.setCurrentItem(currentCard + 1, true);
                }
            }
        } else {
            // With zero or one page, every move leaves the current knowledge point.
            if (currentPage == FLAG_ON) {
                // 只有一张卡片，切换至上一个章节
                navigateByDirection(FLAG_ON);
            } else {
                // 只有一张卡片，切换至下一个章节
                navigateByDirection(16);
            }
        }
    }

    /**
     * Returns the card held inside the wrapper on the current page, or the page fragment itself if
     * it is not a wrapper. Returns null when there is no adapter, no fragments, or an index past
     * the list. Callers test for ChapterCardFragment, which also rejects null.
     */
    public final Fragment getCurrentCardFragment() {
        if (adapter == null) return null;
        List<Fragment> fragments = adapter.getFragments();
        if (fragments == null || fragments.isEmpty()) return null;
        int index = viewPager.getCurrentPage();
        // 防止 index 越界
        if (index >= fragments.size()) return null;
        Fragment fragment = fragments.get(index);
        if (fragment instanceof ChapterWrapperFragment) {
            return ((ChapterWrapperFragment) fragment).getCardFragment();
        }
        return fragment;
    }

    public final void initStudySession() {
        ChapterState state = viewModel.getChapterState();
        // 投屏同步
        ClassCastScreenManager.getInstance().sendChapter(state.getCourseId(), state.getKnowledgeId(), FLAG_ON, FLAG_ON, loadMode);
        setScreenCastListener(FLAG_OFF);
        viewModel.loadChapters(this);
        // 学生访问统计
        recordStudentVisit();
    }

    // 学习记录提交结果
    public Observer<Boolean> submitObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean result) {
            // Only a true result is logged; false and null are ignored.
            if (result != null && result) {
                LogFacade.createWriter().d(TAG, "submit study success");
            }
        }
    };

    // 知识点加载完毕后生成卡片页面
    public Observer<Knowledge2> knowledgeObserver = new Observer<Knowledge2>() {
        @Override
        public void onChanged(@Nullable Knowledge2 knowledge2) {
            // A null knowledge sets load state 2, which hides the loading view. A layer below 1
            // builds no pages and keeps loading in the previous direction. Any other knowledge
            // replaces all pages.
            loadingView.setVisibility(View.GONE);
            if (knowledge2 == null) {
                viewModel.setLoadState(2);
            } else {
                if (knowledge2.layer < 1) {
                    // 层级小于 1 时按原方向继续加载
                    onRequestLoad(pageForward);
                } else {
                    viewModel.setLoadState(1);
                    List<String> titles = new ArrayList<>();
                    List<Fragment> fragments = new ArrayList<>();
                    // 资源空
                    if (knowledge2.cardList == null || knowledge2.cardList.isEmpty()) {
                        // A knowledge point with no cards still gets one wrapper page, with an
                        // empty card id and no title. The titles list stays empty, so the tab bar
                        // is hidden.
                        fragments.add(ChapterWrapperFragment.newInstance(knowledge2.id, ""));
                    } else {
                        // 资源一个或多个
                        for (int i = 0; i < knowledge2.cardList.size(); i++) {
                            KnowledgeCard card = knowledge2.cardList.get(i);
                            // The card's index in the list is stored on the card itself. A card
                            // with a blank title gets an empty tab title, and the knowledge name
                            // as its fallback title.
                            card.position = i;
                            titles.add(CommonUtils2.isBlank(card.title) ? "" : card.title);
                            fragments.add(ChapterWrapperFragment.newInstance(knowledge2.id, card.id));
                            if(CommonUtils2.isBlank(card.title)){
                                card.knowledgeTitile = knowledge2.name;
                            }
                        }
                    }
                    // 仅多个卡片显示 tabBar，小于2不显示
                    tabLayout.setVisibility(titles.size() > 1 ? View.VISIBLE : View.GONE);
                    // More than three titles pass tab mode 0, otherwise mode 1.
                    tabLayout.setTabMode(titles.size() > 3 ? 0 : 1);
                    // A fresh adapter is set before setupWithViewPager so the tabs bind to it.
                    // Titles and fragments are filled in, then the change is announced, and the
                    // first card is selected.
                    adapter = new ChapterDetailAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(adapter);
                    viewPager.setOffscreenPageLimit(1);
                    tabLayout.setupWithViewPager(viewPager);
                    adapter.setTitles(titles);
                    adapter.setFragments(fragments);
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(0);
                    viewPager.refresh();
                    // 设置知识点的标签和名称
                    knowledge2.label = viewModel.getChapterState().getCurrentLabel();
                    Course2 course = viewModel.getChapterState().getCourse();
                    String knowledgeName = knowledge2.name;
                    // An empty or "Number" bullet format prefixes the label. For example, label
                    // 2.1 with name Intro shows "2.1 Intro". "Dot" and any other format show the
                    // name alone, since knowledgeName starts as the name.
                    if (CommonUtils2.isEmpty(course.bulletformat) || "Number".equals(course.bulletformat)){
                        knowledgeName = knowledge2.label + " " + knowledge2.name;
                    }else if("Dot".equals(course.bulletformat)){
                        knowledgeName = knowledge2.name;
                    }
                    chapterNameView.setText(knowledgeName);
                    editTimeView.setVisibility(View.GONE);
                }
            }
        }
    };

    public Observer<Course2> courseObserver = new Observer<Course2>() {
        @Override
        public void onChanged(@Nullable Course2 course) {
            // On success the course authority is loaded and the review tip updated. The person id
            // from init is replaced by the course's person id before the first navigation request,
            // which passes code FLAG_OFF. A null course only shows a toast.
            if (course != null) {
                loadCourse();
                updateReviewTipVisibility();
                String personId = viewModel.getChapterState().getCoursePersonId();
                viewModel.getChapterState().setPersonId(personId);
                viewModel.navigateCard(FLAG_OFF, ChapterDetailActivity.this);
            } else {
                CxToast.makeText(ChapterDetailActivity.this, "").show();
            }
        }
    };

    public Observer<Boolean> taskFinishObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean success) {
            // Acts only when a chapter list exists. A knowledge point with layer above 1 stays
            // until success is exactly Boolean.TRUE; null and false both show the task dialog.
            // Otherwise the position moves on by one, for example from 3 to 4, and the chapter
            // refreshes.
            ChapterState state = viewModel.getChapterState();
            if (state.hasChapterList()) {
                Knowledge2 knowledge = state.getChapterAt(state.getPosition());
                if (knowledge.layer > FLAG_ON && success != Boolean.TRUE) {
                    showInfoDialog(getString(R.string.knowledge_is_task));
                } else {
                    state.setPosition(state.getPosition() + 1);
                    viewModel.requestRefresh();
                }
            }
        }
    };

    // 卡片删除结果
    public Observer<SimpleData> resultObserver = new Observer<SimpleData>() {
        @Override
        public void onChanged(@Nullable SimpleData result) {
            // A result of 1 means the card was deleted. With more than one card the chapter
            // refreshes without it. Deleting the last card instead returns RESULT_OK and closes
            // the page. Any other result shows its message, and null is ignored.
            if (result != null) {
                if (result.getResult() == FLAG_ON) {
                    // 多张卡片时刷新，否则关闭页面
                    List<KnowledgeCard> cards = viewModel.getChapterState().getKnowledge().cardList;
                    if (cards != null && cards.size() > 1) {
                        viewModel.requestRefresh();
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    CxToast.makeText(ChapterDetailActivity.this, result.getMsg()).show();
                }
            }
        }
    };

    // 学生在班状态检测结果
    public Observer<StudentInClazzResult> clazzObserver = new Observer<StudentInClazzResult>() {
        @Override
        public void onChanged(@Nullable StudentInClazzResult studentInClazzResult) {
            // Results 3, 0 and 2 switch to watch mode and load the course with false. Result 4
            // does nothing here. Any other result fills in a missing class id, recomputes the
            // person id, and loads the course with true.
            if (studentInClazzResult != null) {
                if (studentInClazzResult.getWhetherStudentInClazz() == 3
                        || studentInClazzResult.getWhetherStudentInClazz() == 0
                        || studentInClazzResult.getWhetherStudentInClazz() == 2) {
                    viewModel.getChapterState().setComeFrom(MODE_WATCH);
                    viewModel.loadCourse(false, ChapterDetailActivity.this);
                } else if (studentInClazzResult.getWhetherStudentInClazz() != 4) {
                    // 班级 id 为空时使用返回的班级 id
                    ChapterState state = viewModel.getChapterState();
                    if (TextUtils.isEmpty(state.getClazzId())) {
                        state.setClazzId(studentInClazzResult.getClazzid());
                        state.setPersonId(buildCacheKey());
                    }
                    viewModel.loadCourse(true, ChapterDetailActivity.this);
                }
            }
        }
    };

    public Observer<Boolean> startLoadObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isStartLoad) {
            // The loading view is always hidden. Only a true signal hides the tabs, resets the
            // pager, clears the old adapter's pages and starts a new study session.
            loadingView.setVisibility(View.GONE);
            if (isStartLoad == Boolean.TRUE) {
                tabLayout.setVisibility(View.GONE);
                viewPager.reset();
                if (adapter != null) {
                    adapter.clearData();
                }
                initStudySession();
            }
        }
    };

    public Observer<Integer> loadStateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer progressState) {
            // State 0 shows the loading view, while states 1 and 2 hide it. Any other value leaves
            // it as it is.
            if (progressState.intValue() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (progressState.intValue() == 1) {
                loadingView.setVisibility(View.GONE);
            } else if (progressState.intValue() == 2) {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    public Observer<String> toastObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            // Non-empty messages are shown in an info dialog rather than a toast; empty ones are
            // ignored.
            if (!TextUtils.isEmpty(s)) {
                showInfoDialog(s);
            }
        }
    };

    public Observer<Boolean> firstLoadObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            // The toolbar and edit bar are decided only after the course authority reports true,
            // because both read comeFrom, the mirror value and the course.
            if (aBoolean == Boolean.TRUE) {
                updateToolbarActions();
                updateEditBarVisibility();
            }
        }
    };

    // 工具栏按钮点击
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View v) {
            // The back action goes through onBackPressed, so unsaved work and draft checks still
            // apply.
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                // 打开讨论界面
                openDiscussion();
            } else if (v == toolbar.getRightAction2()) {
                showCreateMenuPopup();
            }
        }
    };

    // 监听笔记草稿提示结果
    public NoteDraftHelper.NoteDraftPromptListener exitListener = new NoteDraftHelper.NoteDraftPromptListener() {
        // Saved, discarded and proceed all close the page, using finish directly so the draft
        // prompt is not shown again. Cancel keeps the page open and the next back press asks
        // again.
        @Override
        public void onSaved() {
            allowExit = true;
            finish();
        }

        @Override
        public void onDiscarded() {
            allowExit = true;
            finish();
        }

        @Override
        public void onProceed() {
            allowExit = true;
            finish();
        }

        @Override
        public void onCancel() {
            allowExit = false;
        }
    };

    public final void handleEditStatus() {

    }

    public final void showDeleteDialog() {
        // Does nothing without a current knowledge point. With zero or one card the delete request
        // carries a null card id. Otherwise it carries the id of the card on the current page, for
        // example card 1 of three gives cardList index 1. The id is captured when the dialog
        // opens, and the outcome arrives in resultObserver.
        Knowledge2 knowledge = viewModel.getChapterState().getKnowledge();
        if (knowledge == null) {
            return;
        }
        // 仅一张卡片时不传卡片 id
        boolean singleCard = knowledge.cardList == null || knowledge.cardList.size() <= 1;
        String message = singleCard ? "" : "";
        final String cardId = singleCard ? null : knowledge.cardList.get(viewPager.getCurrentPage()).id;
        new CustomerDialog(this).addMessage(message)
                .setPositiveButton(getString(R.string.course_teacher_student_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        viewModel.loadCardData(cardId);
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public final void openDiscussion() {
        // The discussion carries the chapter id, the bbs id and a JSON holding the label and name.
        ChapterDiscuss discuss = new ChapterDiscuss();
        discuss.setChapterId(viewModel.getChapterState().getKnowledgeId());
        discuss.setBbsid(viewModel.getChapterState().getBbsId());
        discuss.setJsonExtra(buildChapterJson());

        Clazz2 currentClazz = viewModel.getChapterState().getCourse().clazz;
        Course2 itemCourse = viewModel.getChapterState().getCourse();
        // The Course2 fields are copied into the older Course model that GroupUtils expects.
        Course course = new Course();
        course.name = itemCourse.name;
        course.bbsid = itemCourse.bbsid;
        course.id = itemCourse.id;
        course.imageurl = itemCourse.imageurl;
        course.teacherfactor = itemCourse.teacherfactor;
        Clazz clazz = new Clazz();
        // Only when the Course2 has no class list is the current class copied into a one-entry
        // list. Otherwise course.clazzList stays as new Course() left it.
        if (itemCourse.clazzList == null || itemCourse.clazzList.isEmpty()) {
            if (currentClazz != null) {
                clazz.name = currentClazz.name;
                clazz.id = currentClazz.id;
                clazz.chatid = currentClazz.chatid;
                clazz.bbsid = currentClazz.bbsid;
                course.clazzList = new ArrayList<>();
                course.clazzList.add(clazz);
            }
        }
        Intent discussIntent = GroupUtils.createTopicListIntentWithDiscuss(this, null, viewModel.getChapterState().getBbsId(),
                null, course, 0, 0, course.clazzList, discuss);
        // The course is attached to the class after the intent is built, so buildCourseChatInfo
        // sees both. Chat extras are added only when chat info is returned.
        clazz.course = course;
        ChatCourseInfo info = ChatManager.getInstance(this).buildCourseChatInfo(clazz, false);
        if (info != null) {
            discussIntent.putExtra(CommonConstants.EXTRA_TYPE, CommonConstants.TYPE_COURSE_CHAT);
            discussIntent.putExtra("clazzData", info);
        }
        startActivity(discussIntent);
    }

    public final void openEditor() {
        // Returns early without a knowledge point. The card id is included only when the card list
        // is non-empty, and then it is taken from the current page.
        Knowledge2 knowledge = viewModel.getChapterState().getKnowledge();
        ChapterState state = viewModel.getChapterState();
        if (knowledge == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("courseid", state.getCourseId());
            jsonObject.put("knowledgeid", knowledge.id);
            if (CommonUtils2.allCollectionsNotEmpty(knowledge.cardList)) {
                jsonObject.put("cardid", knowledge.cardList.get(viewPager.getCurrentPage()).id);
            }
            String params = jsonObject.toString();
            // 构造编辑页请求的 url 部分参数
            String conf = "{}";
            conf = URLEncoder.encode(conf, "utf-8");
            String encodedParams = URLEncoder.encode(params, "utf-8");
            // The timestamp parameter makes each editor URL distinct. The editor is opened for
            // REQUEST_EDIT_HTML, so an OK result reloads the chapter.
            String url = String.format(DomainConfig.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    conf, encodedParams, System.currentTimeMillis() + "");
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(url);
            webViewerParams.setTitle(getString(R.string.course_chapter_edit_title));
            webViewerParams.setUseClientTool(1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", webViewerParams);
            bundle.putString("params", params);
            bundle.putString("conf", conf);
            bundle.putInt("isMirror", state.getMirror());
            bundle.putString("", state.getExtraValue());
            FragmentLauncher.startFragmentForResultWithSwipe(ChapterDetailActivity.this,
                    EditorForHtmlFragment.class,
                    bundle,
                    REQUEST_EDIT_HTML,
                    false);
        } catch (Exception e) {
            // A JSON or encoding failure is only printed, and the editor is not opened.
            e.printStackTrace();
        }
    }

    public final void showCreateMenuPopup() {
        // The popup is anchored to the toolbar. Both actions do nothing when the course is null.
        CreateMenuPopup popup = new CreateMenuPopup(this, toolbar);
        popup.setListener(new CreateMenuPopup.CreateMenuListener() {
            @Override
            public void onCreateNotice() {
                Intent intent = new Intent(ChapterDetailActivity.this, CreateNoticeEditorActivity.class);
                Course2 course = viewModel.getChapterState().getCourse();
                if (course != null) {
                    Bundle args = new Bundle();
                    args.putSerializable("clazzList", course.getOldClazzList());
                    args.putString("courseid", course.id);
                    args.putString("courseName", course.name);
                    args.putInt("isMirror", viewModel.getChapterState().getMirror());
                    args.putString("", viewModel.getChapterState().getExtraValue());
                    args.putInt("mFrom", 1);
                    List<Attachment> attachments = viewModel.getChapterState().buildForwardAttachments();
                    if (attachments != null) {
                        // The cast requires buildForwardAttachments to return an ArrayList. A null
                        // result leaves out the attachment extra.
                        intent.putExtra("attachmentList", (ArrayList<Attachment>) attachments);
                    }
                    intent.putExtra("args", args);
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CHAPTER_EDITOR);
                    startActivity(intent);
                }
            }

            @Override
            public void onOpenDetail() {
                ChapterState state = viewModel.getChapterState();
                Course2 course = state.getCourse();
                if (course != null) {
                    MoocActionManager.getInstance().openKnowledgeDetail2(ChapterDetailActivity.this, course, state.getKnowledge());
                }
            }
        });
        popup.show();
    }

    public final void sendChapterOption() {
        // Sends optionType 2 as CLIENT_CHAPTER_OPTION to the current card page. Nothing is sent
        // when the current page is not a ChapterCardFragment.
        if (getCurrentCardFragment() instanceof ChapterCardFragment) {
            ChapterCardFragment fragment = (ChapterCardFragment) getCurrentCardFragment();
            try {
                JSONObject json = new JSONObject();
                json.put("optionType", 2);
                fragment.sendJsEvent("CLIENT_CHAPTER_OPTION", json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the tip only when it has not been dismissed and the class state is 1. A dismissed tip
     * or any other state hides it. With no course or no class, visibility is left as it was.
     */
    public final void updateReviewTipVisibility() {
        Course2 course = viewModel.getChapterState().getCourse();
        if (shouldShowReviewTip()) {
            if (course != null && course.clazz != null) {
                if (course.clazz.state == 1) {
                    reviewTextView.setText(getResources().getString(R.string.review_knowledge_chapter));
                    reviewTipsView.setVisibility(View.VISIBLE);
                } else {
                    reviewTipsView.setVisibility(View.GONE);
                }
            }
        } else {
            reviewTipsView.setVisibility(View.GONE);
        }
    }

    public void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Listens for the system-dialog close broadcast. The permission from BroadcastPermissions
        // limits which senders are delivered, and a null handler runs onReceive on the main
        // thread.
        registerReceiver(homeKeyReceiver,
                filter,
                BroadcastPermissions.getBroadcastPermission(this),
                null);
    }

    // 重新加载当前章节
    public void reloadChapter() {
        viewModel.requestRefresh();
    }

    // 可滑动时切换章节，否则按卡片状态提示
    public final void navigateByDirection(int direction) {
        // Acts only when the current card is a ChapterCardFragment. A scrollable card moves with
        // loadPage(direction != FLAG_ON). A blocked card with option type 1 shows a save-work tip
        // and stays. Option type 2 offers the unfinished-task dialog. Other types do nothing.
        if (getCurrentCardFragment() instanceof ChapterCardFragment) {
            ChapterCardFragment fragment = (ChapterCardFragment) getCurrentCardFragment();
            if (fragment.isScrollEnabled()) {
                loadPage(direction == FLAG_ON ? false : true);
            } else {
                if (fragment.getOptionType() == FLAG_ON) {
                    String message = fragment.getMessage();
                    showTipDialog(HexUtils.isBlank(message) ? getString(R.string.course_chapter_save_work_tips) : message, false, -1);
                } else if (fragment.getOptionType() == 2) {
                    String message = fragment.getMessage();
                    showUnfinishedTaskDialog(message, direction);
                }
            }
        }
    }

    public final void loadClazzStatus() {
        // When the view model reports verification done, the same class status request is issued
        // again.
        viewModel.checkCourseAuthority(ChapterDetailActivity.this, new VerificationCallback() {

            @Override
            public void onVerificationDone() {
                ChapterDetailActivity.this.loadClazzStatus();
            }
        });
    }

    public final void loadCourse() {
        // As with loadClazzStatus, a finished verification issues the same course authority
        // request again.
        viewModel.loadCourseAuthority(ChapterDetailActivity.this, new VerificationCallback() {

            @Override
            public void onVerificationDone() {
                ChapterDetailActivity.this.loadCourse();
            }
        });
    }

    /**
     * Each callback captures position, so it reports the 1-based page; position 2 sends page 3.
     * Release sends flags -1. Down sends 0 with the type and up sends 1 with the type. Laser and
     * spotlight start modes 1 and 2 only for switchType 2, otherwise mode 0.
     */
    public final void setScreenCastListener(final int position) {
        try {
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {

                @Override
                public void onRelease() {
                    ScreenCastStarter.getInstance().dispatchMode(FLAG_OFF);
                    ChapterState state = viewModel.getChapterState();
                    ClassCastScreenManager.getInstance().sendChapter(state.getCourseId(), state.getKnowledgeId(), (position + 1), -1, -1);
                }

                @Override
                public void onLaserSelected(int switchType) {
                    if (switchType == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(1);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(FLAG_OFF);
                    }
                }

                @Override
                public void onSpotlightSelected(int switchType) {
                    if (switchType == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(2);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(FLAG_OFF);
                    }
                }

                @Override
                public void onDownSelected(int type) {
                    ScreenCastStarter.getInstance().dispatchMode(FLAG_OFF);
                    ChapterState state = viewModel.getChapterState();
                    ClassCastScreenManager.getInstance().sendChapter(state.getCourseId(), state.getKnowledgeId(), (position + 1), 0, type);
                }

                @Override
                public void onUpSelected(int type) {
                    ScreenCastStarter.getInstance().dispatchMode(FLAG_OFF);
                    ChapterState state = viewModel.getChapterState();
                    ClassCastScreenManager.getInstance().sendChapter(state.getCourseId(), state.getKnowledgeId(), (position + 1), 1, type);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateEditBarVisibility() {
        ChapterState state = viewModel.getChapterState();
        // Single browse always hides the bar, and so does any mode other than teacher. In teacher
        // mode the bar hides for a mapped course, role 3 or a mirror value of 1. Because && binds
        // tighter than ||, mirror 1 hides it even when the course is null. Otherwise isTeacher
        // decides.
        if (state.isSingleBrowse()) {
            editBar.setVisibility(View.GONE);
        } else {
            if (ROLE_TEACHER.equals(state.getComeFrom())) {
                Course2 course = viewModel.getChapterState().getCourse();
                if (course != null && (course.mappingcourseid != 0 || course.role == 3)
                        || state.getMirror() == FLAG_ON) {
                    editBar.setVisibility(View.GONE);
                } else {
                    editBar.setVisibility(viewModel.isTeacher() ? View.VISIBLE : View.GONE);
                }
            } else {
                editBar.setVisibility(View.GONE);
            }
        }
    }

    public void refreshCardScroll() {
        // The pager's swipe follows the current card's scroll flag, so a card that blocks leaving
        // also locks swiping.
        if (getCurrentCardFragment() instanceof ChapterCardFragment) {
            ChapterCardFragment fragment = (ChapterCardFragment) getCurrentCardFragment();
            viewPager.setScroll(fragment.isScrollEnabled());
        }
    }

    public void setScrollEnabled(boolean scroll) {
        viewPager.setScroll(scroll);
    }

    /**
     * True until the close icon has stored true under KEY_SHOW_REVIEW_TIP.
     */
    public final boolean shouldShowReviewTip() {
        return !SpUtils.getBoolean3(this, PREFS_NAME, KEY_SHOW_REVIEW_TIP, false);
    }

    public final void updateToolbarActions() {
        ChapterState state = viewModel.getChapterState();
        // Teacher mode hides the discussion action and shows the share menu, except when the
        // mirror value is 1. Other modes hide the share menu. They show the discuss action only
        // for a student with discuss enabled, and otherwise leave the right action as it was.
        if (ROLE_TEACHER.equals(state.getComeFrom())) {
            toolbar.getRightAction().setVisibility(View.GONE);
            if (viewModel.getChapterState().getMirror() == FLAG_ON) {
                toolbar.getRightAction2().setVisibility(View.GONE);
            } else {
                toolbar.getRightAction2().setVisibility(View.VISIBLE);
            }
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
        } else {
            if (ROLE_STUDENT.equals(state.getComeFrom()) && state.getDiscuss() == 1) {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
                toolbar.getRightAction().setText(getResources().getString(R.string.course_discuss));
                toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
            }
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }

    public final boolean hasUnsavedWork() {
        boolean hasUnsaved = false;
        if (getCurrentCardFragment() instanceof ChapterCardFragment) {
            ChapterCardFragment fragment = (ChapterCardFragment) getCurrentCardFragment();
            // Uses the same test that checkUnsavedWork applies to the card just left: option type
            // 1 with scrolling disabled.
            hasUnsaved = (fragment.getOptionType() == FLAG_ON) && !fragment.isScrollEnabled();
        }
        return hasUnsaved;
    }

    /**
     * First broadcasts the close-video action, then falls back to the default text when the
     * message is blank. The dialog cannot be cancelled, and its OK button goes through
     * onBackPressed with its unsaved-work and draft checks. An already showing dialog is not shown
     * twice.
     */
    public final void showOnlyOneClientDialog(String msg) {
        // 关闭全局播放器
        sendBroadcast(new Intent("com.elnoren.fanya.aphone.bcr.close.video"));
        if (CommonUtils2.isBlank(msg)) {
            msg = getResources().getString(R.string.page_only_one_client);
        }
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ChapterDetailActivity.this.onBackPressed();
                        }
                    })
                    .create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    public final void showInfoDialog(String message) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(message);
        dialog.setNeutralButton(getResources().getString(R.string.common_know),
                null);
        dialog.show();
    }

    public final void showUnfinishedTaskDialog(String message, final int direction) {
        // A blank message falls back to the default unfinished-task text. The negative button is
        // labelled previous or next according to direction, and it pages with loadPage, bypassing
        // the card's lock. The positive button keeps the user here and sends the option event to
        // the card.
        String hint = CommonUtils2.isBlank(message) ? getString(R.string.course_chapter_task_unfinish_tips) : message;
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(hint);
        dialog.setNegativeButton(getString(direction == FLAG_ON ? R.string.course_pre_chapter : R.string.course_next_chapter),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // true 代表下一页，false 代表上一页
                        loadPage(direction != FLAG_ON);
                    }
                });
        // 继续学习
        dialog.setPositiveButton(getString(R.string.course_chapter_go_study),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendChapterOption();
                    }
                });
        dialog.show();
    }

    public BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // 监听 HOME 键
                String reason = intent.getStringExtra("reason");
                // Only the home-key reason stops version polling. onResume starts it again for
                // students.
                if (TextUtils.equals(reason, "homekey")) {
                    VersionChecker.getInstance().stopPolling();
                }
            }
        }
    };

    public VersionChecker.VersionListener closeCallback = new VersionChecker.VersionListener() {

        @Override
        public void onVersionAvailable(String tip) {
            // Skipped once the page is finishing, so no dialog is built for a closing activity.
            if (!isFinishing()) {
                showOnlyOneClientDialog(tip);
            }
        }
    };

    public final void showTipDialog(String message, boolean isLoadPage, int currentCard) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(message);
        dialog.setNegativeButton(getString(R.string.positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming moves the pager back to currentCard only when isLoadPage is
                        // true and currentCard is not -1. checkUnsavedWork passes the page just
                        // left; navigateByDirection passes false and -1, so there the button only
                        // dismisses.
                        if (isLoadPage && currentCard != -1) {
                            viewPager.setCurrentItem(currentCard);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public final void recordStudentVisit() {
        // Returns at once once ChapterState marks the visit as recorded. A finished verification
        // calls this method again, and the response is only logged.
        if (viewModel.getChapterState().isVisitRecorded()) return;
        viewModel.recordVisit(this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                recordStudentVisit();
            }
        }).observe(this, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> dataWrapperApiResponse) {
                LogFacade.createWriter().d(TAG, "student visit statistics");
            }
        });
    }

    public final String buildChapterJson() {
        try {
            // Any exception, including a null knowledge point, is printed and null is returned
            // instead of JSON.
            JSONObject chapterJson = new JSONObject();
            chapterJson.put("label", viewModel.getChapterState().getCurrentLabel());
            chapterJson.put("name", viewModel.getChapterState().getKnowledge().name);
            return chapterJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void checkUnsavedWork(int lastPosition) {
        // A lastPosition of -1 means there is no previous card. The cast assumes the wrapper's
        // card is a ChapterCardFragment. A wrapper with no card yet returns without a dialog.
        if (lastPosition != -1) {
            Fragment fragment = adapter.getFragments().get(lastPosition);
            if (fragment instanceof ChapterWrapperFragment) {
                ChapterCardFragment chapterFragment = (ChapterCardFragment) ((ChapterWrapperFragment) fragment).getCardFragment();
                if (chapterFragment == null) return;
                // 保存作业
                if (chapterFragment.getOptionType() == FLAG_ON && !chapterFragment.isScrollEnabled()) {
                    String message = chapterFragment.getMessage();
                    showTipDialog(HexUtils.isBlank(message) ? getString(R.string.course_chapter_save_work_tips) : message, true, lastPosition);
                }
            }
        }
    }

    public final String buildCacheKey() {
        // With a class id the person id is looked up by account uid and class. Without one, the
        // teacher person id is looked up by uid and course. Both lookups need cacheHelper to be
        // set.
        if (!TextUtils.isEmpty(viewModel.getChapterState().getClazzId())) {
            return cacheHelper.findPersonId(AccountManager.getInstance().getAccount().getUid(), viewModel.getChapterState().getClazzId());
        }
        return cacheHelper.findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), viewModel.getChapterState().getCourseId());
    }
}
