/*
 * Runs a teacher's screen for one class of a curriculum: it builds a Course and Clazz from the
 * launching Curriculum, verifies them with the server, hosts a ClassTaskCurriculumFragment listing
 * the class's tasks, and adds new task activities from many sources. Camera, album, video, cloud,
 * note, link, chapter and resource picks each end in a server call, after which the fragment
 * reloads its tasks. Screen-cast status is mirrored from ClassCastScreenManager and drives the
 * control button; while casting, a newly created task opens at once. Add-task tools come from a
 * per-user cached bottom panel filtered by CourseAuthority.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ResourceChooser;
import com.elnoren.fanya.aphone.view.ClassQrCodeDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.data.DataHolder;
import com.gartetor.to.TData;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.persistence.ClazzCacheRepository;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.MissionLibraryLauncher;
import com.elnoren.mobile.fanya.ResourceConverter;
import com.elnoren.mobile.fanya.SelectClazzPopupWindow;
import com.elnoren.mobile.fanya.SelectTaskPopup;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ProgressListener;
import com.elnoren.study.screencast.ScreenCastCallback;
import com.gartetor.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import api.service.CourseApi;
import api.service.CourseUrlsKt;

import app.dalnetia.DalneTiaUrls;

import app.config.DomainConfig;

import database.ClassInfo;

import app.chat.event.LiveEvent;

import app.json.JsonUtils;

import app.book.Md5Util;

import app.content.GsonHolder;

import app.launch.LanguageUtils;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.HttpClientBuilder;
import network.ResponseConverter;

import ui.bottomoptions.BottomOptionsWindow;

import config.AppConfig;

import app.file.AppDirectories;

import com.google.gson.reflect.TypeToken;

import com.elnoren.mobile.ApiUrls;

import app.util4.CommonUtils2;
import app.util4.SafeRunner;
import app.util4.SpUtils;
import app.util4.ThrowingRunnable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instrumentation annotation works with the trace and lifecycle hooks called in onCreate,
 * onStart, onResume, onRestart, onStop, onClick and dispatchTouchEvent. Implementing
 * OnClickListener lets initViews register this activity for the tab and bottom-bar views.
 */
@NBSInstrumented
public class ClassCurriculumTaskActivity
        extends BaseActivity
        implements View.OnClickListener {
    /**
     * Preference keys are combined with the account's puid by spKeyForUser, so each user keeps
     * separate values in the SP_NAME_COURSE_TASK file; for puid 77, app_version_code is stored as
     * app_version_code_77.
     */
    public static final String KEY_APP_VERSION_CODE = "app_version_code";
    public static final String KEY_COURSE_ACTIVE_CODE = "sp_course_active_code";
    /**
     * Filled lazily by getDocumentSuffixes and shared by every instance of this activity; the list
     * itself is returned to callers, so a change made through that reference persists.
     */
    public static List<String> documentSuffixes;
    /**
     * 32768 + 32 gives 32800, and the other codes sit at fixed offsets from
     * REQUEST_CHAPTER_RESOURCE (32801), e.g. REQUEST_CAMERA is 32805, REQUEST_CLAZZ_SEARCH 32816
     * and REQUEST_COURSE_EDIT 32817. onActivityResult tells results apart only by these values, so
     * each must stay distinct from the others and from the literal codes it checks.
     */
    public static final int REQUEST_EDIT_CLASS_NAME    = 32768 + 32;
    public static final int REQUEST_CHAPTER_RESOURCE = 32801;
    public static final int REQUEST_NOTE_SELECT = REQUEST_CHAPTER_RESOURCE + 2;
    public static final int REQUEST_NOTE_SELECT_RESULT = REQUEST_CHAPTER_RESOURCE + 3;
    public static final int REQUEST_CAMERA = REQUEST_CHAPTER_RESOURCE + 4;
    public static final int REQUEST_CLOUD_UPLOAD = REQUEST_CHAPTER_RESOURCE + 5;
    public static final int REQUEST_ALBUM = REQUEST_CHAPTER_RESOURCE + 6;
    public static final int REQUEST_NOTE_LINKER = REQUEST_CHAPTER_RESOURCE + 7;
    public static final int REQUEST_CLAZZ_SEARCH = REQUEST_CHAPTER_RESOURCE + 15;
    public static final int REQUEST_COURSE_EDIT = REQUEST_CHAPTER_RESOURCE + 16;

    /**
     * MODE_PPT makes switchTab show flipper child 0 and any other value child 1; the same ints
     * multiply halfScreenWidth in animateTabIndicator.
     */
    public static final int MODE_PPT   = 0;
    public static final int MODE_TASK  = 1;
    public static final int MODE_OTHER = 2;
    /**
     * Unlike its neighbours this one is not final, so any code can reassign it.
     */
    public static int MAX_SCREEN_CAST_CODE = 0x9999;
    public static final String KEY_ACTIVE_DATA = "active_data";
    /**
     * Name of the preferences file holding the per-user version marker, active code and cached
     * bottom-panel JSON.
     */
    public static final String SP_NAME_COURSE_TASK = "sp_course_task_";

    public NBSTraceUnit traceUnit;

    /**
     * Refers to this activity, set in onCreate; switchTab and openClassLive read resources and
     * show toasts through it, so it must be set before they run.
     */
    public Context            context;
    public ClassTaskViewModel viewModel;
    /**
     * curriculum is checked for null in onCreate. course and currentClazz start as shells built
     * from it and are replaced by server objects in applyCourse, selectClazz, showClazzNotice and
     * onActivityResult, so callbacks read these fields at call time rather than capturing them.
     */
    public Curriculum         curriculum;
    public Clazz              currentClazz;
    public Course             course;
    /**
     * Comes from the intent or from loadCourseAuthority; while it is null, buildFoldedTaskItems
     * and buildExpandedTaskItems drop every tool gated on it.
     */
    public CourseAuthority    courseAuthority;
    public String             personId;
    /**
     * Chooses the branch in refreshBottomBar: 2 shows the teacher-manage toolbar action, 1 and
     * every other value, including the initial 0, hide it.
     */
    public int                role = 0;

    /**
     * Starts at -1; a value of 1 puts the control button into its close state and makes onClick
     * ask before acting. refreshMissionControlView overwrites it with ClassCastScreenManager's
     * status every time it runs.
     */
    public int    screenCastStatus            = -1;

    // ui
    public CToolbar          toolbar;
    public ViewFlipper       missionFlipper; // 右侧模式（投屏/任务）
    /**
     * Created once by showCurriculumFragment and then reused; most callers check that it is
     * non-null and added before calling into it.
     */
    public ClassTaskCurriculumFragment curriculumFragment;
    /**
     * Fetched once by loadCourseQrAndShowInfo and then kept, so later title taps show the dialog
     * without a new request; forwardCourse also passes it on.
     */
    public CourseQrCode      courseQrCode;
    public ClassQrCodeDialog courseInfoDialog;

    /**
     * Changed by animateTabIndicator and by tab clicks in onClick; switchTab leaves it as it is.
     */
    public int currentTab = MODE_TASK;
    public RadioButton pptTab;
    public RadioButton taskTab;
    public ImageView   tabBottomImage;
    /**
     * Half the screen width in pixels, set only by initHalfScreenWidth; animateTabIndicator uses
     * it as the step per tab, e.g. 540 on a 1080-pixel-wide screen.
     */
    public int       halfScreenWidth;
    public TextView  missionChatView;
    public ImageView missionAddView;
    public TextView  missionControlView;
    public LinearLayout bottomLayout;
    public View loadingView;
    public View pageLoadingView;
    public RelativeLayout headLayout;

    /**
     * Supplies the media parcelables handed to the note list in openNoteSelector.
     */
    public NoteAttachmentHolder noteManager;

    /**
     * Set to 1 by openCourseSearch and by the local-PC cx_web tool, and to 0 by openPcUploadWeb,
     * before their web pages open.
     */
    public int webViewMode = 0;

    /**
     * Compares the clicked view by identity with the toolbar's action views; the second right
     * action, labelled as an edit button in initViews, only reaches the fragment while the
     * fragment is attached.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar actionToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                openTeacherCourse();
            } else if (view == toolbar.getRightAction2()) {
                // 打开课程编辑链接
                if (curriculumFragment != null && curriculumFragment.isAdded()) {
                    curriculumFragment.openCurriculumEditUrl();
                }
            }
        }
    };

    /**
     * Replaced by a new popup on every showClazzPopup call.
     */
    public SelectClazzPopupWindow clazzPopup = null;
    /**
     * Built anew by every showTaskPopup call; refreshTaskList and observeBottomPanel update
     * whichever instance is current.
     */
    public SelectTaskPopup        taskPopup;
    /**
     * Folded or full tool items for the task popup; refilled in place (clear then addAll, or
     * addAll alone in applyBottomPanel where it is already empty) rather than replaced by a new
     * list.
     */
    public List<TaskItem>         taskItems  = new ArrayList<>();
    /**
     * Becomes true once observeBottomPanel gets a result of 1 and false after an error; while
     * false, each showTaskPopup with items refetches the panel in the background.
     */
    public boolean panelLoaded = false;

    /**
     * Only the curriculum extra is set; the courseAuthority and personId extras read in onCreate
     * stay absent, so authority is loaded later. NEW_TASK is added for non-Activity contexts, as
     * Android requires when starting an activity from one.
     */
    public static void start(Context context, Curriculum curriculum) {
        Intent intent = new Intent(context, ClassCurriculumTaskActivity.class);
        intent.putExtra("curriculum", curriculum);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 投屏资源回调
    public ResourceSelectionManager.ResourceSelectorCallback
            resourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> listSelected) {
            // Registered with ResourceSelectionManager in openResourceSubscribe; a selection
            // becomes one createNewResourceActive request through uploadResources.
            uploadResources(listSelected);
        }
    };

    /**
     * Added in onResume and removed in onDestroy. The ticked value is stored first, then
     * refreshMissionControlView replaces it with the manager's own status before redrawing the
     * button.
     */
    public ProgressListener screenCastListener = new ProgressListener() {
        @Override
        public void onTick(int data) {
            screenCastStatus = data;
            refreshMissionControlView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and every exit path, the early return included,
        // calls activityCreateEndIns to close it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_class_curriculum_task);
        // Registered before any early return; onDestroy unregisters unconditionally, which also
        // covers the finish() on a missing curriculum.
        EventBus.getDefault().register(this);

        viewModel = new ViewModelProvider(this).get(ClassTaskViewModel.class);

        context = this;

        noteManager = new NoteAttachmentHolder(this);

        // 解析参数
        Intent intent = getIntent();
        // curriculum is required; courseAuthority and personId may be absent, in which case
        // applyCourse requests the authority.
        curriculum = intent.getParcelableExtra("curriculum");
        courseAuthority = intent.getParcelableExtra("courseAuthority");
        personId = intent.getStringExtra("personId");

        // Runs before the curriculum check, so stale per-user cache is cleared even when the
        // screen then closes at once.
        clearOutdatedCache();

        if (curriculum == null) {
            CxToast.makeText(ClassCurriculumTaskActivity.this, "参数错误").show();
            this.finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // 设置课程
        course = new Course();
        // Provisional course and class: only id, name, fid and isMirror are copied here, and the
        // class list and other details arrive through loadCourseIfNeeded and applyCourse.
        course.id = curriculum.getCourseId();
        course.name = curriculum.getCourseName();
        course.fid = curriculum.getFid();
        course.isMirror = curriculum.getIsMirror();

        // 设置班级
        currentClazz = new Clazz();
        currentClazz.id = curriculum.getClassId();
        currentClazz.name = curriculum.getClassName();
        currentClazz.course = course;

        // ui初始化
        initViews();

        // 加载课程
        loadCourseIfNeeded();

        // 准备ui
        prepareLayout();
        // Title and bottom bar are drawn from the provisional data now and drawn again by
        // refreshCurriculumViews once the verified course arrives.
        refreshTitle();
        refreshBottomBar();

        // Attaches the task fragment and sends class and course ids to ClassCastScreenManager; it
        // runs after initViews because switchTab touches the tab views and flipper.
        startClassScreenCast();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        // After the base resume the cast status is fetched silently, so a status of 2 here only
        // redraws the button and never opens the class page.
        super.onResume();

        // 开启投屏
        startScreenCast(true);
        // The listener is added on every resume and removed only in onDestroy.
        ClassCastScreenManager.getInstance().addLifecycleListener(ClassCurriculumTaskActivity.this, screenCastListener);
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // EventBus and the cast listener, registered in onCreate and onResume, are released before
        // the base teardown.
        EventBus.getDefault().unregister(this);
        // 销毁投屏监听
        ClassCastScreenManager.getInstance().removeListener(screenCastListener);
        super.onDestroy();
    }

    /**
     * Looks up every view the other methods use and registers this activity as their click
     * listener; it must run before refreshTitle, refreshBottomBar or switchTab, which dereference
     * these fields. The header and both loading overlays start hidden.
     */
    public final void initViews() {
        toolbar = findViewById(com.elnoren.mobile.R.id.toolBar);
        ActionView editMenu = toolbar.getRightAction2();
        editMenu.setText(com.elnoren.mobile.R.string.edit);
        editMenu.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        editMenu.setVisibility(View.VISIBLE);

        toolbar.setOnActionClickListener(toolbarListener);
        tabBottomImage = findViewById(com.elnoren.mobile.R.id.iv_tab_bottom_img);
        missionFlipper = findViewById(com.elnoren.mobile.R.id.vfMission);

        headLayout = findViewById(com.elnoren.mobile.R.id.rl_head);
        headLayout.setVisibility(View.GONE);

        pageLoadingView = findViewById(com.elnoren.mobile.R.id.viewLoading);
        pageLoadingView.setVisibility(View.GONE);
        loadingView = findViewById(com.elnoren.mobile.R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        pptTab = findViewById(com.elnoren.mobile.R.id.rb_tab_ppt);
        taskTab = findViewById(com.elnoren.mobile.R.id.rb_tab_task);
        missionChatView = findViewById(com.elnoren.mobile.R.id.mission_chat);
        missionAddView = findViewById(com.elnoren.mobile.R.id.mission_add);
        missionControlView = findViewById(com.elnoren.mobile.R.id.mission_control);

        pptTab.setOnClickListener(this);
        taskTab.setOnClickListener(this);
        missionAddView.setOnClickListener(this);
        missionChatView.setOnClickListener(this);
        missionControlView.setOnClickListener(this);

        bottomLayout = findViewById(com.elnoren.mobile.R.id.ll_bottom);
    }

    /**
     * Integer division drops an odd pixel, e.g. a 1081-pixel width gives 540.
     */
    public final void initHalfScreenWidth() {
        halfScreenWidth = ScreenUtil.getScreenSize(this).getWidth() / 2;
    }

    /**
     * With a non-empty class list only the current authority, which may still be null, goes to the
     * view model. Otherwise the course is fetched with verification; a null result leaves every
     * field unchanged.
     */
    public final void loadCourseIfNeeded() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            // 已有班级列表，直接使用当前权限
            viewModel.setCourseAuthority(courseAuthority);
        } else {
            // 获取课程信息验证课程（主要验证课程是否存在）
            CourseHelper.loadCourseDetailVerified(this, course.id, this, true, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course) {
                    if (course != null) {
                        // The fetched course takes isMirror and fid from the current one, so
                        // values copied from the curriculum survive the replacement; classes are
                        // cached before applyCourse runs.
                        course.isMirror = ClassCurriculumTaskActivity.this.course.isMirror;
                        course.fid = ClassCurriculumTaskActivity.this.course.fid;
                        ClassCurriculumTaskActivity.this.course = course;
                        // 缓存班级
                        ClazzCacheRepository.getInstance(ClassCurriculumTaskActivity.this)
                                .saveCourseClazzes(ClassCurriculumTaskActivity.this.course);
                        applyCourse(ClassCurriculumTaskActivity.this.course);
                    }
                }
            });
        }
    }

    /**
     * When the repository asks for verification and it completes, the whole request is issued
     * again by calling this method, adding another observer bound to this activity's lifecycle.
     * Each emitted authority, null included, is stored, pushed to the view model and used to
     * relabel the fragment's exam and topic entries.
     */
    public final void loadCourseAuthority() {
        CourseRepository2.getInstance().getCourseAuthority(course.id, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadCourseAuthority();
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                ClassCurriculumTaskActivity.this.courseAuthority = courseAuthority;
                viewModel.setCourseAuthority(courseAuthority);
                if (curriculumFragment != null && curriculumFragment.isAdded()) {
                    curriculumFragment.updateExamLabel();
                    curriculumFragment.updateTopicLabel();
                }
            }
        });
    }

    // 课程验证成功后必须进行的下一步操作
    public final void applyCourse(Course newCourse) {
        // Expects the verified course. A null class list is treated as a deleted class and closes
        // the screen before any field changes.
        if (newCourse.clazzList == null) {
            CxToast.makeText(ClassCurriculumTaskActivity.this, "该班级已被删除").show();
            finish();
            return;
        }
        newCourse.isMirror = course.isMirror;
        newCourse.fid = course.fid;
        this.course = newCourse;

        List<Clazz> clazzList = newCourse.clazzList;
        boolean isClazzExisted = false;

        // Matches by id and swaps in the server's Clazz object, so later code reads its student
        // count, chat id and bbs id instead of the shell built in onCreate.
        for (Clazz cls : clazzList) {
            if (StringUtils3.isEqual(cls.id, currentClazz.id)) {
                currentClazz = cls;
                isClazzExisted = true;
                break;
            }
        }

        // When the class is missing from the list, the recent-study record built from currentClazz
        // is deleted asynchronously; finish() is called both now and again when the deletion
        // reports back.
        if (!isClazzExisted) {
            CxToast.makeText(ClassCurriculumTaskActivity.this, "该班级已被删除").show();
            RecentRecordRepository.getInstance()
                    .deleteRecordAsync(this, buildStudyRecordLog())
                    .observe(this, new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean aBoolean) {
                            finish();
                        }
                    });
            finish();
            return;
        }

        // 获取任务权限
        if (courseAuthority == null) {
            // Without an authority it is requested first; the views refresh right away either way,
            // and the tool builders treat the authority as absent until the request returns.
            loadCourseAuthority();
            refreshCurriculumViews();
        } else {
            viewModel.setCourseAuthority(courseAuthority);
            refreshCurriculumViews();
        }
    }

    /**
     * Follows the same order as onCreate: layout, title, bottom bar; the fragment then receives
     * the replaced course object so it stops using the provisional one.
     */
    public final void refreshCurriculumViews() {
        // 从新布局
        prepareLayout();
        // 刷新顶部标题/课程修改按钮
        refreshTitle();
        // 刷新底部
        refreshBottomBar();

        if (curriculumFragment != null) {
            curriculumFragment.setCourseField(course);
        }
    }

    /**
     * A null file is ignored. For file-scheme URIs the path must name an existing regular file;
     * every URI is then limited to 200 * 1024 * 1024 = 209,715,200 bytes, so a 210,000,000-byte
     * video gets a toast and nothing is uploaded.
     */
    private void checkAndUploadVideo(UriFile uriFile) {
        if (uriFile == null) {
            return;
        }
        // 限制视频文件的大小不能超过200M
        if (UriFile.isFileUri(uriFile.getUri())) {
            String path = uriFile.getUri().getPath();
            if (CommonUtils2.isBlank(path) || !new File(path).isFile()) {
                CxToast.makeText(this, "无效视频文件").show();
                return;
            }
        }
        if (uriFile.length() > 200 * 1024 * 1024) {
            CxToast.makeText(this, "视频文件超过200M").show();
            return;
        }
        // An accepted video takes the same cloud upload path as camera and album images.
        List<Uri> testList = new ArrayList<Uri>();
        testList.add(uriFile.getUri());
        handleSelectedUris(testList);
    }

    /**
     * Copies the URIs into an ArrayList for the intent, sets destination /Upload-Files with mode 2
     * and starts the upload screen; its result returns under REQUEST_CLOUD_UPLOAD and
     * handleCloudSelection turns it into resources.
     */
    public final void handleSelectedUris(List<Uri> list) {
        ArrayList<Uri> uriList = new ArrayList<>(list);
        UploadParams uploadParams = new UploadParams();
        uploadParams.setDestination("/Upload-Files");
        uploadParams.setMode(2);
        Intent intent = DalneTiaIntents.createUploadIntent(this, uriList, uploadParams);
        startActivityForResult(intent, REQUEST_CLOUD_UPLOAD);
    }

    /**
     * Lets the teacher pick up to 100 cloud files restricted to ppt, pptx and pptm, with folders
     * browsable. A null result does nothing, non-file items are dropped, and the picks go straight
     * to uploadCloudFiles without the size filter of uploadCloudFilesWithLimit.
     */
    public void chooseCloudFiles() {
        List<String> list = new ArrayList<>();
        list.add("ppt");
        list.add("pptx");
        list.add("pptm");
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(100);
        rules.setFolderEnable(1);
        rules.setTitleClickAble(1);
        rules.setSupportExp(list);
        ARouter.getInstance()
                .navigation(IDalneTiaService.class)
                .selectFilesFromActivity(this, rules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {
                        if (objects != null) {
                            List<DalneTiaFile1> tmpList = new ArrayList<>();
                            for (Object item : objects) {
                                if (item instanceof DalneTiaFile1) {
                                    tmpList.add((DalneTiaFile1) item);
                                }
                            }
                            uploadCloudFiles(tmpList);
                        }
                    }
                });
    }

    // 过滤超过200M的文件后上传
    public final void uploadCloudFilesWithLimit(ArrayList<DalneTiaFile1> selectedCloudList) {
        // Removes entries through the iterator itself so the loop does not hit a
        // concurrent-modification error. Files whose size parses above 209,715,200 bytes are
        // dropped, e.g. sizes 1000 and 300000000 leave only the first; a size that is not a number
        // is logged and the file kept. The rest is uploaded and one toast reports the skipped
        // files.
        Iterator<DalneTiaFile1> iterator = selectedCloudList.iterator();
        int removedCount = 0;
        while (iterator.hasNext()) {
            String size = iterator.next().getSize();
            try {
                if (Long.parseLong(size) > 209715200L) {
                    iterator.remove();
                    removedCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uploadCloudFiles(selectedCloudList);
        if (removedCount > 0) {
            CxToast.makeText(this, "部分PPT大于200M，无法打开").show();
        }
    }

    // 上传到云盘
    public final void uploadCloudFiles(final List<DalneTiaFile1> list) {
        // Serialises the chosen files to JSON and sends them with course id, class id and the
        // account's fid to createPpt; parseTaskResult turns the body into a Result. The page
        // overlay shows while loading and hides on success or error, and only a non-null result
        // reaches handleUploadResult.
        String jsonStr = GsonHolder.gson().toJson(list);
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String rawData = responseBody.string();
                        return parseTaskResult(rawData);
                    }
                }).build("https://mobilelearn.example/")
                .create(CourseApi.class)
                .createPpt(course.id, currentClazz.id, jsonStr, AccountManager.getInstance().getAccount().getFid())
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        if (response.isLoading()) {
                            pageLoadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            pageLoadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                handleUploadResult(response.data, list);
                            }
                        } else if (response.isError()) {
                            pageLoadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // 处理上传结果
    public final void handleUploadResult(Result result, List<DalneTiaFile1> list) {
        // Status 1 makes the fragment reload its tasks with the flag true; any other status shows
        // the server's message.
        if (result.getStatus() == 1) {
            if (curriculumFragment != null) {
                curriculumFragment.loadTasks(true);
            }
        } else {
            CxToast.makeText(ClassCurriculumTaskActivity.this, result.getMessage()).show();
        }
    }

    // 添加任务
    public final void submitTasks(List<ClassTask> list) {
        // Sends the chosen library tasks as one batch: their aids joined by commas, the course and
        // class ids and an empty extra-parameter map. The body is parsed straight into
        // CourseBaseResponse, and handleAddTaskResult expects response.data to be non-null.
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String string = responseBody.string();
                        return GsonHolder.gson().fromJson(string, CourseBaseResponse.class);
                    }
                })
                .build("https://study-api.example/")
                .create(CourseApi.class)
                .saveActiveByBatch(
                        joinTaskAids(list), course.id, currentClazz.id,
                        !StringUtils3.isEmpty("") ? 1 : 0,
                        buildEmptyParams()
                ).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            pageLoadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            pageLoadingView.setVisibility(View.GONE);
                            handleAddTaskResult(response.data);
                        } else if (response.isError()) {
                            pageLoadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A new map per call, so no request shares its parameters with another.
     */
    public final HashMap<String, String> buildEmptyParams() {
        return new HashMap<>();
    }

    /**
     * Commas go only between aids: a1, a2, a3 give a1,a2,a3, one aid gives just that aid, and an
     * empty list gives an empty string.
     */
    public final String joinTaskAids(List<ClassTask> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                sb.append(list.get(i).getAid());
            } else {
                sb.append(list.get(i).getAid() + ",");
            }
        }
        return sb.toString();
    }

    /**
     * A result of 1 takes the success path: the LiveEvent posted there reaches this activity's own
     * addMission subscriber, which shows the task tab and loads the fragment's first tasks.
     * Success text comes from getMsg, failure text from getErrorMsg.
     */
    private void handleAddTaskResult(CourseBaseResponse courseBaseResponse) {
        if (courseBaseResponse.getResult() == 1) {
            onAddTaskSuccess();
            CxToast.makeText(ClassCurriculumTaskActivity.this, courseBaseResponse.getMsg()).show();
        } else {
            CxToast.makeText(ClassCurriculumTaskActivity.this, courseBaseResponse.getErrorMsg()).show();
        }
    }

    private void onAddTaskSuccess() {
        EventBus.getDefault().post(new LiveEvent(0));
    }

    // 刷新标题
    public final void refreshTitle() {
        // Clears any arrow drawable first. With a class name the title shows the curriculum's
        // title; without one, only the title's click listener is removed and the text stays as it
        // was.
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        if (StringUtils3.isEmpty(currentClazz.name)) {
            toolbar.getTitleView().setOnClickListener(null);
        } else {
            toolbar.getTitleView().setText(curriculum.getTitle());
        }
    }

    // 刷新底部
    public final void refreshBottomBar() {
        // Also redraws the cast button. The student label uses the class's student count and shows
        // 0 for a null class or a non-positive count, e.g. 35 students give 学生(35). All three
        // bottom views stay visible in every branch.
        toolbar.getRightAction().setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        refreshMissionControlView();

        if (currentClazz != null && currentClazz.studentcount > 0) {
            missionChatView.setText("学生(" + currentClazz.studentcount + ")");
        } else {
            missionChatView.setText("学生(0)");
        }

        if (role == 1) {
            toolbar.getRightAction().setVisibility(View.GONE);

            bottomLayout.setWeightSum(3);
            missionControlView.setVisibility(View.VISIBLE);
            missionAddView.setVisibility(View.VISIBLE);
            missionChatView.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setText(getResources().getString(com.elnoren.mobile.R.string.course_teacher_manage));
        } else if (role == 2) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);

            bottomLayout.setWeightSum(3);
            missionControlView.setVisibility(View.VISIBLE);
            missionAddView.setVisibility(View.VISIBLE);
            missionChatView.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setText(getResources().getString(com.elnoren.mobile.R.string.course_teacher_manage));
        } else {
            bottomLayout.setWeightSum(3);
            missionControlView.setVisibility(View.VISIBLE);
            missionChatView.setVisibility(View.VISIBLE);
            missionAddView.setVisibility(View.VISIBLE);

            toolbar.getRightAction().setVisibility(View.GONE);

            toolbar.getRightAction().setText(getResources().getString(com.elnoren.mobile.R.string.course_teacher_manage));
        }
    }

    // 根据当前教学班id刷新fragment
    public final void showCurriculumFragment() {
        // The first call creates the fragment with an empty bundle, gives it class, course and
        // curriculum, and places it in the right-hand container, allowing state loss so a commit
        // after state saving does not throw. Later calls only update those three fields; both
        // paths end on the task tab without a forced first load.
        Bundle bundle = new Bundle();
        FragmentManager fm = getSupportFragmentManager();
        if (curriculumFragment == null) {
            curriculumFragment = ClassTaskCurriculumFragment.newInstance(bundle);
            curriculumFragment.setClazzField(currentClazz);
            curriculumFragment.setCourseField(course);
            curriculumFragment.setCurriculumField(curriculum);
            fm.beginTransaction().replace(com.elnoren.mobile.R.id.flMissionRight, curriculumFragment).commitAllowingStateLoss();
        } else {
            curriculumFragment.setClazzField(currentClazz);
            curriculumFragment.setCourseField(course);
            curriculumFragment.setCurriculumField(curriculum);
        }
        switchTab(MODE_TASK, false);
    }

    /**
     * Asks ClassCastScreenManager for the status, passing an empty string, the silence flag and
     * the last known status; progress goes to handleScreenCastState while completion and errors
     * are ignored. silence true (onResume) only redraws the button, false (a user action) may open
     * the class page.
     */
    public final void startScreenCast(final boolean silence) {
        ClassCastScreenManager.getInstance().fetchStatus(this, "", silence, screenCastStatus, new ScreenCastCallback() {
            @Override
            public void onProgress(int status) {
                // 处理开启关闭投屏
                handleScreenCastState(status, silence);
            }

            @Override
            public void onFinished() {}

            @Override
            public void onError(String msg) {}
        });

    }

    /**
     * A status of 2 is not stored; it opens the class web page only when the request was not
     * silent. Any other status is stored here and pushed back to the manager. The button is
     * redrawn in both cases.
     */
    public final void handleScreenCastState(int status, boolean silence) {
        if (status == 2) {
            if (!silence) {
                openClassCurriculumWeb();
            }
        } else {
            screenCastStatus = status;
            ClassCastScreenManager.getInstance().setStatus(screenCastStatus);
        }
        refreshMissionControlView();
    }

    /**
     * Confirming sends a non-silent status request with the current status; cancelling does
     * nothing.
     */
    public final void showCloseScreenCastDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.addMessage(getResources().getString(com.elnoren.mobile.R.string.close_ppt))
                .setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.screen_cast_status),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScreenCast(false);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * Opt mode 1 carries image URIs, and a null or empty list is ignored; mode 2 carries one
     * video, size-checked in uploadVideo. A null result or any other mode does nothing.
     */
    public final void handleCameraResult(JCameraResult result) {
        if (result != null) {
            int mode = result.getOptMode();
            if (mode == 1) {
                // 图片
                List<Uri> images = result.getImageUris();
                if (images == null || images.isEmpty()) {
                    return;
                }
                uploadUriList(images);
            } else if (mode == 2) {
                Uri videoUri = result.getVideoUri();
                uploadVideo(videoUri);
            }
        }
    }

    /**
     * An empty selection stops here; the chosen URIs go to the same upload screen as camera
     * images.
     */
    public final void handleAlbumResult(AlbumResult albumResult) {
        List<Uri> resultList = albumResult.getSelectedList();
        if (resultList.isEmpty()) {
            return;
        }
        uploadUriList(resultList);
    }

    /**
     * Same request as handleSelectedUris: destination /Upload-Files, mode 2, result under
     * REQUEST_CLOUD_UPLOAD.
     */
    public final void uploadUriList(List<Uri> list) {
        ArrayList<Uri> uris = new ArrayList<>(list);
        UploadParams uploadParams = new UploadParams();
        uploadParams.setDestination("/Upload-Files");
        uploadParams.setMode(2);
        Intent intent = DalneTiaIntents.createUploadIntent(ClassCurriculumTaskActivity.this, uris, uploadParams);
        startActivityForResult(intent, REQUEST_CLOUD_UPLOAD);
    }

    /**
     * The URI is resolved to a UriFile asynchronously; if the loader delivers null,
     * checkAndUploadVideo ignores it.
     */
    public final void uploadVideo(Uri videoUri) {
        if (videoUri == null) {
            return;
        }
        UriFile.factory().getLoader().loadFile(this, videoUri).observe(this, uriFile -> checkAndUploadVideo(uriFile));
    }

    /**
     * Final step for uploaded or picked cloud files: ResourceConverter turns them into resources
     * that go out in one createNewResourceActive request.
     */
    public final void handleCloudSelection(List<DalneTiaFile1> list) {
        List<Resource> resourceList = ResourceConverter.toResources(list);
        uploadResources(resourceList);
    }

    /**
     * Builds a web-link resource from the linker's title, text, img and linker_url extras, with
     * toolbar type 2 and the ResWeb serialised as its content. linker_url must be present, since
     * its length is read.
     */
    public final void handleWebShareResult(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");
        ResWeb web = new ResWeb();
        web.setResTitle(title);
        web.setResLogo(img);
        web.setResContent(text);
        web.setResUrl(url);
        web.setToolbarType(2);
        Resource resource = new Resource();
        resource.setCataid("100000015");
        // The key is the MD5 hex of the URL with one trailing slash removed, so links ending in
        // /page/ and /page get the same key.
        resource.setKey(url.lastIndexOf("/") == url.length() -1 ? Md5Util.md5Hex(url.substring(0,
                url.length() - 1)) : Md5Util.md5Hex(url));
        resource.setContent(GsonHolder.gson().toJson(web));

        List<Resource> list = new ArrayList<>();
        list.add(resource);

        uploadResources(list);
    }

    /**
     * Converts the notes with the given context and uploads them; an empty conversion stops at the
     * empty check in uploadResources.
     */
    public final void handleSelectedNotes(final Context context, final ArrayList<Note> data) {
            List<Resource> resources = ResourceConverter.toNoteResources(context, data);
            uploadResources(resources);
    }

    /**
     * Many add-task paths end here. An empty list returns at once with no request; otherwise the
     * resources are encoded to JSON and sent with course and class ids, and parseTaskResult gives
     * a Result whose data is a ClassTask for handleResourceTaskResult.
     */
    public final void uploadResources(List<Resource> list) {
        if (list.isEmpty()) {
            return;
        }
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String rawData = responseBody.string();
                        return parseTaskResult(rawData);
                    }
                }).build("https://study-api.example/")
                .create(CourseApi.class)
                .createNewResourceActive(course.id, currentClazz.id, encodeResources(list))
                .observe(this, new Observer<Resource2<Result>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<Result> response) {
                                if (response.isLoading()) {
                                    pageLoadingView.setVisibility(View.VISIBLE);
                                } else if (response.isSuccess()) {
                                    pageLoadingView.setVisibility(View.GONE);
                                    if (response.data != null) {
                                        handleResourceTaskResult(response.data);
                                    }
                                } else if (response.isError()) {
                                    pageLoadingView.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    /**
     * On status 1 the returned ClassTask is wrapped as a task item; while the manager reports
     * status 1 the fragment opens it at once, then the task list reloads. The cast to ClassTask
     * relies on parseTaskResult having parsed the data as that class.
     */
    public final void handleResourceTaskResult(Result result) {
        if (result.getStatus() == 1) {
            ClassTaskItem classTaskItem = new ClassTaskItem();
            if (result.getData() != null) {
                ClassTask classTask = (ClassTask) result.getData();
                classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                classTaskItem.setClassTask(classTask);
                // 投屏中直接跳转到当前任务
                if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                    curriculumFragment.onTaskClicked(classTaskItem);
                }
            }
            if (curriculumFragment != null) {
                curriculumFragment.loadTasks(true);
            }
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Describes this class as a recent-study resource keyed by class id, named 班课, with
     * buildCourseJson as content; applyCourse uses it to delete the matching record when the class
     * is gone.
     */
    public final ResourceLog buildStudyRecordLog() {
        Resource resource = new Resource();
        resource.setCataid("100000032");
        resource.setKey(currentClazz.id);
        resource.setCataName("班课");
        resource.setContent(buildCourseJson());
        return RecentManager.buildResourceLog(this, resource);
    }

    /**
     * The JSON text sent as the resource parameter of createNewResourceActive.
     */
    public final String encodeResources(List<Resource> list) {
        return ResourceConverter.toJsonString(list);
    }

    /**
     * Keeps the raw body and lets DataParser fill the result, parsing its data as ClassTask; the
     * cloud, resource and teaching-plan uploads all use it.
     */
    public final Result parseTaskResult(String rawData) {
        Result result = new Result<ClassTask>();
        result.setRawData(rawData);
        DataParser.parseObject(this, result, ClassTask.class);
        return result;
    }

    /**
     * A blank info string sends nothing. Otherwise the plan info from the web page goes to
     * createTeachPlanActive with the same overlay handling as the other uploads, and
     * handleTeachPlanResult reloads tasks on status 1 or shows the message.
     */
    public final void uploadTeachPlan(String info) {
        if (CommonUtils2.isBlank(info)) {
            return;
        }
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String rawData = responseBody.string();
                        return parseTaskResult(rawData);
                    }
                }).build("https://mobilelearn.example/")
                .create(CourseApi.class)
                .createTeachPlanActive(course.id, currentClazz.id, info)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        if (response.isLoading()) {
                            pageLoadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            pageLoadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                handleTeachPlanResult(response.data);
                            }
                        } else if (response.isError()) {
                            pageLoadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public final void handleTeachPlanResult(Result data) {
        if (data.getStatus() == 1) {
            if (curriculumFragment != null) {
                curriculumFragment.loadTasks(true);
            }
        } else {
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    /**
     * Opens the chapter picker with CourseHelper.copyCourse(course) and then registers a callback
     * on the shared ChapterSelectorManager, which fires later with the picked chapters. Inside the
     * callback the parameter named course shadows the field, so the activity's course id is read
     * through ClassCurriculumTaskActivity.this.
     */
    public final void chooseChapters(TaskItem item) {
        CourseChapterSelectorActivity.start(this, CourseHelper.copyCourse(course));
        ChapterSelectorManager.getInstance().setCallback(new ChapterSelectorManager.ChapterSelectCallback() {
            @Override
            public void onChaptersSelected(Course course, ArrayList<Knowledge> list) {
                submitChapterSelection(
                        ClassCurriculumTaskActivity.this.course.id, currentClazz.id, course, list
                );
            }
        });
    }

    /**
     * The view model builds and sends the chapter task; loading toggles the overlay and a success
     * passes the whole response to handleChapterSubmit.
     */
    public final void submitChapterSelection(
            final String courseId,
            final String classId,
            final Course courseEntity,
            List<Knowledge> list
    ) {
        viewModel.loadChapterData(courseId, classId, courseEntity, list)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        if (response.isLoading()) {
                            pageLoadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            pageLoadingView.setVisibility(View.GONE);
                            handleChapterSubmit(response);
                        } else if (response.isError()) {
                            pageLoadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A null body is ignored. On status 1 a task item is built, left empty when the body carries
     * no task, opened by the fragment while the manager reports status 1, and the list reloads;
     * other statuses show the server's message.
     */
    public final void handleChapterSubmit(Resource2<Result> response) {
        if (response.data != null) {
            if (response.data.getStatus() == 1) {
                ClassTaskItem classTaskItem = new ClassTaskItem();
                if (response.data.getData() != null) {
                    ClassTask classTask = (ClassTask) response.data.getData();
                    classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    classTaskItem.setClassTask(classTask);
                }
                // 刷新列表
                if (curriculumFragment != null) {
                    // 投屏中直接跳转到当前任务
                    if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                        curriculumFragment.onTaskClicked(classTaskItem);
                    }
                    curriculumFragment.loadTasks(true);
                }
            } else {
                CxToast.makeText(this, response.data.getMessage()).show();
            }
        }
    }

    public final void openClassRosterWeb() {
        WebViewerParams params = new WebViewerParams();
        // String.format fills the template's placeholders in argument order: course, class, puid,
        // uid, 1, 0. Java ignores surplus arguments but throws MissingFormatArgumentException when
        // the template asks for more, so the argument list must match the template.
        params.setUrl(
                String.format(
                        app.api2.ApiUrls.preAddQuestionCourseUrl(),
                        course.id,
                        currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid(),
                        AccountManager.getInstance().getAccount().getUid(),
                        1, 0
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openNoteLinker(TaskItem item) {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    /**
     * Launches the note list for selection with both note request codes; onActivityResult reads a
     * single note extra for REQUEST_NOTE_SELECT and a DataHolder id with a list for
     * REQUEST_NOTE_SELECT_RESULT.
     */
    public final void openNoteSelector(final TaskItem item) {
        NoteLauncher.launchNoteList(this, null,
                REQUEST_NOTE_SELECT, REQUEST_NOTE_SELECT_RESULT,
                noteManager.getMediaParcelables(),
                CommonConstants.NOTE_SELECT_MODE
        );
    }

    /**
     * Starts the resource selector in local special-chapter mode when an intent is available, then
     * sets resourceSelectListener as the selector callback; selections reach uploadResources
     * through that callback rather than onActivityResult.
     */
    public final void openResourceSubscribe(TaskItem item) {
        Intent intent = ResourceSelectorFragment.buildIntent(
                this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CHAPTER_RESOURCE);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
    }

    public final void forwardCourse() {
        // Forwards the course with the cached QR code, which is null until loadCourseQrAndShowInfo
        // has fetched it.
        ForwardAttachmentFactory.startCourseQrCodeForward(this, course, courseQrCode);
    }

    /**
     * Sets the global domains before launching: a course with isMirror 1 switches to the mirror
     * for its fid, any other resets every domain to null. The course travels as a Parcelable
     * extra.
     */
    public void openTeacherCourse() {
        Intent intent = new Intent(this, TeacherCourseActivity.class);
        if (course.isMirror == 1) {
            DomainSwitcher.applyMirrorForFid(course.fid);
        } else {
            DomainConfig.setDomains(null, null, null, null, null, null);
        }
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * A cached code shows the dialog at once. Otherwise the invitation code is requested with an
     * empty third argument; only a success that carries data stores the code and shows the dialog,
     * while loading and error states change nothing.
     */
    public void loadCourseQrAndShowInfo() {
        if (courseQrCode != null) {
            showCourseInfoDialog();
        } else {
            new HttpClientBuilder()
                    .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .getInvitationCode(course.id, currentClazz.id, "")
                    .observe(this, new Observer<Resource2<TData<CourseQrCode>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<CourseQrCode>> response) {
                            if (response.isLoading()) {
                            } else if (response.isSuccess()) {
                                if (response.data != null && response.data.getData() != null) {
                                    CourseQrCode data = response.data.getData();
                                    courseQrCode = data;
                                    // 展示二维码
                                    showCourseInfoDialog();
                                }
                            } else if (response.isError()) {
                            }
                        }
                    });
        }
    }

    /**
     * Runs once per app version per user: when the installed versionCode exceeds the stored one,
     * the active code is reset to 0, the cached panel JSON emptied and the new version stored.
     * First run: stored 0, installed 120, so the cache is cleared and 120 saved; the next launch
     * at 120 does nothing. A failure reading package info is logged and the cache left alone.
     */
    public final void clearOutdatedCache() {
        // 清除过期缓存
        // 同一版本清除一次
        String saveKey = spKeyForUser(KEY_APP_VERSION_CODE);
        int savedVersion = SpUtils.getInt(this,
                SP_NAME_COURSE_TASK, saveKey, 0);
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            if (versionCode > savedVersion) {
                // 清除ppt/添加任务活动信息
                SpUtils.putInt(this, SP_NAME_COURSE_TASK,
                        spKeyForUser(KEY_COURSE_ACTIVE_CODE), 0);
                SpUtils.putStringInSp(this, SP_NAME_COURSE_TASK,
                        spKeyForUser(KEY_ACTIVE_DATA), "");

                // 更新版本号
                SpUtils.putInt(this, SP_NAME_COURSE_TASK, spKeyForUser(KEY_APP_VERSION_CODE), versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the full, unfolded list and pushes it into the open popup; it runs from that
     * popup's add-task callback, so taskPopup is set.
     */
    public final void refreshTaskList() {
        List<TaskItem> taskItems = loadTaskItems(false);
        this.taskItems.clear();
        this.taskItems.addAll(taskItems);
        taskPopup.updateTasks(ClassCurriculumTaskActivity.this.taskItems);
    }

    /**
     * Rebuilds the folded list and shows the popup only when something came back, which keeps this
     * method and showTaskPopup from calling each other endlessly on empty data.
     */
    public final void refreshFoldedTasks() {
        List<TaskItem> taskItems = loadTaskItems(true);
        this.taskItems.clear();
        this.taskItems.addAll(taskItems);
        if (!this.taskItems.isEmpty()) {
            showTaskPopup();
        }
    }

    // 加载任务（收起/完整）
    public final List<TaskItem> loadTaskItems (boolean fold) {
        // Reads the per-user cached panel JSON; if present and parseable it becomes folded or full
        // items here, otherwise the view model builds the list from course, class and authority.
        // The key active_data_<puid> is the same one spKeyForUser builds, so clearOutdatedCache
        // empties it.
        String data = SpUtils.getString8(this, SP_NAME_COURSE_TASK,
                KEY_ACTIVE_DATA + "_" + AccountManager.getInstance().getAccount().getPuid(), "");
        if (!StringUtils3.isEmpty(data)) {
            CourseBottomPanel panel = JsonUtils.fromJson(data, CourseBottomPanel.class);
            if (panel != null) {
                return fold ? buildFoldedTaskItems(panel) : buildExpandedTaskItems(panel);
            } else {
                return loadTaskItemsFromService(fold);
            }
        } else {
            return loadTaskItemsFromService(fold);
        }
    }

    public final List<TaskItem>  loadTaskItemsFromService(boolean fold) {
        return fold ? viewModel.buildTaskList(course, currentClazz, courseAuthority)
                : viewModel.buildFullTaskList(course, currentClazz, courseAuthority);
    }

    /**
     * Confirming posts a discussion notice to the class chat; cancelling does nothing.
     */
    public final void showSendDiscussDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.addMessage(getResources().getString(com.elnoren.mobile.R.string.send_discuss))
                .setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    sendDiscussAttachment();
                }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    public final void sendDiscussAttachment() {
        Attachment attachment = buildCourseDiscussAttachment();
        List<Attachment> list = new ArrayList<>();
        list.add(attachment);
        // Sends one attachment to the chat id held by the current class object, with the flag
        // true.
        new AttachmentMessageSender(this).sendAttachments(currentClazz.chatid, true, list);
    }

    // 讨论通知
    public final Attachment buildCourseDiscussAttachment() {
        // Attachment type 53 carrying a course-discussion payload: bbs id, class and course ids, a
        // localized title, the current account as creator and the current time in milliseconds.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(53);
        AttCourseDiscuss discuss = new AttCourseDiscuss();
        discuss.setBbsId(course.bbsid);
        discuss.setClassId(currentClazz.id);
        discuss.setCourseId(course.id);
        discuss.setTitle(getResources().getString(com.elnoren.mobile.R.string.course_task_discuss));
        discuss.setCreatorId(AccountManager.getInstance().getAccount().getPuid());
        discuss.setCreatorName(AccountManager.getInstance().getAccount().getName());
        discuss.setCreateTime(System.currentTimeMillis());
        attachment.setAtt_course_discuss(discuss);
        return attachment;
    }

    // 加载底部权限
    public final void observeBottomPanel() {
        // Background refresh used while a popup is showing. On result 1 the panel is cached as
        // JSON under the per-user key, its folded items replace taskItems and the open popup is
        // updated; panelLoaded becomes true even if the data was null. An error clears panelLoaded
        // so the next popup tries again; other results leave it unchanged.
        viewModel.repository.fetchCourseBottomPanelByClazz(course.id, currentClazz.id).observe(this, new Observer<Resource2<TData<CourseBottomPanel>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<CourseBottomPanel>> response) {
                if (response.isLoading()) {
                } else if (response.isSuccess()) {
                    // getResult() is read only when response.data is present.
                    if (response.data != null && response.data.getResult() == 1) {
                        if (response.data != null && response.data.getData() != null) {
                            CourseBottomPanel data = response.data.getData();
                            SpUtils.putStringInSp(ClassCurriculumTaskActivity.this, SP_NAME_COURSE_TASK,
                                    KEY_ACTIVE_DATA + "_" + AccountManager.getInstance().getAccount().getPuid(), JsonUtils.toJson(data));
                            List<TaskItem> taskItems = buildFoldedTaskItems(data);
                            ClassCurriculumTaskActivity.this.taskItems.clear();
                            ClassCurriculumTaskActivity.this.taskItems.addAll(taskItems);
                            if (taskPopup != null) {
                                taskPopup.updateTasks(ClassCurriculumTaskActivity.this.taskItems);
                            }
                        }
                        panelLoaded = true;
                    }
                } else if (response.isError()) {
                    panelLoaded = false;
                }
            }
        });
    }

    // 收起状态
    public final List<TaskItem> buildFoldedTaskItems(CourseBottomPanel data) {
        // Builds the compact popup list: one header per tool group followed by its permitted
        // sub-tools. Group position comes from indexOf, which returns the first equal element, so
        // a repeated group takes the first one's position. The first group gets an ITEM_LABEL_1
        // header carrying the menu button's icon, option and show flag when that button is shown.
        List<TaskItem> taskItems = new ArrayList<>();
        if (data.getTools() != null && !data.getTools().isEmpty()) {
            for (ToolsBean parentTool : data.getTools()) {
                int index = data.getTools().indexOf(parentTool);
                ToolInfo info = null;
                TaskItem taskItem;
                if (index == 0 && data.getMenuButton() != null
                        && data.getMenuButton().getShow() == 1) {
                    info = new ToolInfo();
                    info.setLogo(data.getMenuButton().getIcon());
                    info.setOption(data.getMenuButton().getOption());
                    info.setShow(data.getShow());
                    taskItem = new TaskItem(parentTool.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), info);
                } else if (index == 1) {
                    // For the second group, a list already holding more than 8 items first gets an
                    // ITEM_LABEL_MORE entry titled with this group, then the group's header.
                    if (taskItems.size() > 8) {
                        taskItems.add(new TaskItem(parentTool.getTitle(), TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), null));
                    }
                    taskItem = new TaskItem(parentTool.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                } else {
                    taskItem = new TaskItem(parentTool.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                taskItems.add(taskItem);

                if (parentTool.getSubTools() != null && !parentTool.getSubTools().isEmpty()) {
                    for (BottomTool detailInfo : parentTool.getSubTools()) {
                        // The first group stops adding sub-tools once the list holds more than 8
                        // items: header plus 8 sub-tools makes 9, so a ninth sub-tool is not
                        // added. Later groups have no cap.
                        if (index == 0 && taskItems.size() > 8) {
                            break;
                        }
                        TaskItem item;
                        // Name checks run before type checks, so a tool whose name matches is
                        // handled by its name. Notice, course-resource, homework, exam and
                        // teaching-plan tools need their authority flag equal to 1 and vanish
                        // while courseAuthority is null; notes need AppConfig.noteEnabled; every
                        // other tool is added.
                        if (StringUtils3.isEqual(detailInfo.getName(), ToolType.cx_clazz_notice.name())) {
                            if (courseAuthority == null || courseAuthority.getNotice() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), detailInfo.getInfo());
                        } else if (StringUtils3.isEqual(detailInfo.getName(), ToolType.cx_note.name())) {
                            if (!AppConfig.noteEnabled) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), detailInfo.getInfo());
                        } else if (StringUtils3.isEqual(detailInfo.getName(), ToolType.cx_course_resource.name())) {
                            if (courseAuthority == null || courseAuthority.getInformation() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), detailInfo.getInfo());
                        } else if (Objects.equals(
                            detailInfo.getType(), BottomTool.ToolType.homework.name()
                        )) {
                            if (courseAuthority == null || courseAuthority.getHomework() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(),
                                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    detailInfo.getInfo());
                        } else if (Objects.equals(detailInfo.getType(), BottomTool.ToolType.exam.name())) {
                            if (courseAuthority == null || courseAuthority.getExamine() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(),
                                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    detailInfo.getInfo());
                        } else if (Objects.equals(
                                detailInfo.getType(), BottomTool.ToolType.teachPlan.name())) {
                            if (courseAuthority == null || courseAuthority.getAllowedUsePpt() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(),
                                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    detailInfo.getInfo());
                        } else {
                            item = new TaskItem(detailInfo.getName(),
                                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    detailInfo.getInfo());
                        }
                        taskItems.add(item);
                    }
                }
            }
        }
        return taskItems;
    }

    // 完整状态
    public final List<TaskItem> buildExpandedTaskItems(CourseBottomPanel data) {
        // Full list for the popup's add-task view: the same permission filters as
        // buildFoldedTaskItems but no 8-item cap and no more entry. Group headers and the menu
        // icon use their English versions when the saved locale's language is English; sub-tool
        // names are passed as they are.
        List<TaskItem> taskItems = new ArrayList<>();
        Locale locale = LanguageUtils.getSavedLocale(this);
        // Only the language is compared, so en-GB and en-US both count as English.
        boolean isEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), locale.getLanguage());
        if (data.getTools() != null && !data.getTools().isEmpty()) {
            for (ToolsBean parentTool : data.getTools()) {
                int index = data.getTools().indexOf(parentTool);
                ToolInfo info = null;
                TaskItem taskItem;
                if (index == 0 && data.getMenuButton() != null
                        && data.getMenuButton().getShow() == 1) {
                    info = new ToolInfo();
                    info.setLogo(isEnglish ? data.getMenuButton().getEnIcon() :
                            data.getMenuButton().getIcon());
                    info.setOption(data.getMenuButton().getOption());
                    info.setShow(data.getShow());
                    taskItem = new TaskItem(isEnglish ? parentTool.getEnTitle() :
                            parentTool.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), info);
                } else {
                    taskItem = new TaskItem(isEnglish ? parentTool.getEnTitle() :
                            parentTool.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                taskItems.add(taskItem);

                if (parentTool.getSubTools() != null && !parentTool.getSubTools().isEmpty()) {
                    for (BottomTool detailInfo : parentTool.getSubTools()) {
                         TaskItem item;
                        if (StringUtils3.isEqual(detailInfo.getName(), ToolType.cx_clazz_notice.name())) {
                            if (courseAuthority == null || courseAuthority.getNotice() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), detailInfo.getInfo());
                        } else if (StringUtils3.isEqual(detailInfo.getName(), ToolType.cx_note.name())) {
                            if (!AppConfig.noteEnabled) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), detailInfo.getInfo());
                        } else if (StringUtils3.isEqual(detailInfo.getName(), ToolType.cx_course_resource.name())) {
                            if (courseAuthority == null || courseAuthority.getInformation() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), detailInfo.getInfo());
                        } else if (Objects.equals(detailInfo.getType(), BottomTool.ToolType.homework.name())) {
                            if (courseAuthority == null || courseAuthority.getHomework() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(),
                                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    detailInfo.getInfo());
                        } else if (Objects.equals(detailInfo.getType(), BottomTool.ToolType.exam.name())) {
                            if (courseAuthority == null || courseAuthority.getExamine() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(),
                                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    detailInfo.getInfo());
                        } else if (Objects.equals(detailInfo.getType(), BottomTool.ToolType.teachPlan.name())) {
                            if (courseAuthority == null || courseAuthority.getAllowedUsePpt() != 1) {
                                continue;
                            }
                            item = new TaskItem(detailInfo.getName(),
                                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    detailInfo.getInfo());
                        } else {
                            item = new TaskItem(detailInfo.getName(),
                                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    detailInfo.getInfo());
                        }
                        taskItems.add(item);
                    }
                }
            }
        }
        return taskItems;
    }


    // 展示任务列表
    public void showTaskPopup() {
        // Builds a new popup on every call. With items ready it is shown under the toolbar with
        // its callbacks wired, and the panel is refetched in the background until
        // observeBottomPanel has succeeded. With no items, cached panel JSON is rebuilt through
        // refreshFoldedTasks, and without a cache loadBottomPanelFallback fetches the panel first.
        taskPopup = new SelectTaskPopup();
        if (!taskItems.isEmpty()) {
            taskPopup.show(this, taskItems, toolbar);
            taskPopup.setOptionsListener(new SelectTaskPopup.OptionsListener() {
                @Override
                public void onAddTask() {
                    // Adding a task switches the popup to the full list.
                    refreshTaskList();
                }

                @Override
                public void onTaskClick(TaskItem item) {
                    handleToolItem(item);
                }

                @Override
                public void onManageClick() {
                    // Manage opens the mission library, and the picked tasks go to submitTasks.
                    chooseTasks();
                }

                @Override
                public void onDismiss() {
                }
            });
            if (!panelLoaded) {
                observeBottomPanel();
            }
        } else {
            // 获取本地任务信息
            String data = SpUtils.getString8(this, SP_NAME_COURSE_TASK,
                    KEY_ACTIVE_DATA + "_" + AccountManager.getInstance().getAccount().getPuid(), "");
            if (!StringUtils3.isEmpty(data)) {
                refreshFoldedTasks();
            } else {
                loadBottomPanelFallback();
            }
        }
    }

    // 兜底
    public final void loadBottomPanelFallback() {
        // Used when there are no items and no cache. A result of 1 hands the data to
        // applyBottomPanel; a bad result or an error falls back to refreshFoldedTasks, which asks
        // the view model for a list. The page overlay covers the request.
        viewModel.repository.fetchCourseBottomPanelByClazz(course.id, currentClazz.id).observe(this, new Observer<Resource2<TData<CourseBottomPanel>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<CourseBottomPanel>> response) {
                if (response.isLoading()) {
                    pageLoadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    pageLoadingView.setVisibility(View.GONE);
                    if (response.data != null && response.data.getResult() == 1) {
                        applyBottomPanel(response.data.getData());
                    } else {
                        // 返回数据不正确
                        refreshFoldedTasks();
                    }
                } else if (response.isError()) {
                    pageLoadingView.setVisibility(View.GONE);
                    refreshFoldedTasks();
                }
            }
        });
    }

    /**
     * A null panel ends here with no popup. Otherwise the panel is cached and its folded items
     * appended; taskItems is empty on this path because showTaskPopup falls back only when it is,
     * so no clear is needed before showing the popup again.
     */
    public final void applyBottomPanel(CourseBottomPanel data) {
        if (data != null) {
            SpUtils.putStringInSp(this, SP_NAME_COURSE_TASK,
                    KEY_ACTIVE_DATA + "_" + AccountManager.getInstance().getAccount().getPuid(), JsonUtils.toJson(data));
            List<TaskItem> taskItems = buildFoldedTaskItems(data);
            this.taskItems.addAll(taskItems);
            showTaskPopup();
        }
    }

    /**
     * The key is the item's title compared with ToolType enum names, e.g. a title of cx_camera
     * opens the camera. For cx_web the tool info must be present: its title picks the resource
     * chooser, the local-PC upload page (after setting webViewMode to 1) or a plain web tool.
     * Titles matching no branch do nothing.
     */
    public final void handleToolItem(TaskItem item) {
        if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_camera.name())) {
                openCameraCapture(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_image.name())) {
                pickImages(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_cloud.name())) {
                pickCloudFiles(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_video.name())) {
                pickVideo(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_subscribe.name())) {
                openResourceSubscribe(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_note.name())) {
                openNoteSelector(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_copy_link.name())) {
                openNoteLinker(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_chapter.name())) {
                chooseChapters(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_clazz_notice.name())) {
                showClazzNotice(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_course_resource.name())) {
                pickResources(item);
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_class_discuss.name())) {
                openClassDiscussion();
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_discuss.name())) {
                showSendDiscussDialog();
            } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_web.name())) {
                if (StringUtils3.isEqual(item.getInfo().getTitle(),
                        getString(com.elnoren.mobile.R.string.attach_resource))) {
                    pickResources(item);
                } else if (StringUtils3.isEqual(item.getInfo().getTitle(),
                        getString(com.elnoren.mobile.R.string.attach_local_pc_file))) {
                    webViewMode = 1;
                    openWebTool(item);
                } else {
                    openWebTool(item);
                }
            }
    }

    /**
     * Allows up to 9 images when the item has no tool info, otherwise the info's max size; the
     * picks return under REQUEST_ALBUM.
     */
    public final void pickImages(TaskItem item) {
        int maxSize;
        if (item.getInfo() == null) {
            maxSize = 9;
        } else {
            maxSize = item.getInfo().getMaxSize();
        }
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedMaxCount(maxSize)
                .multiSelect(true)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(this, REQUEST_ALBUM);
    }

    /**
     * Without tool info, ResourceConverter's document suffixes and at most 100 files apply; with
     * info, its supports and max size. Subscribed resources in the categories from
     * subscribeSupportExpIds can be chosen too. Cloud files are converted with the current
     * account, ready resources kept, anything else dropped, and the result uploaded; a null or
     * empty pick does nothing.
     */
    public final void pickCloudFiles(TaskItem item) {
        List<String> support;
        if (item.getInfo() == null) {
            support = ResourceConverter.getDocumentSuffixes();
        } else {
            support = item.getInfo().getSupports();
        }

        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(item.getInfo() == null ? 100 : item.getInfo().getMaxSize());
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setSupportExp(support);
        rules.setSubscribeSupportExp(subscribeSupportExpIds());
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);
        ARouter.getInstance()
                .navigation(IDalneTiaService.class)
                .selectFilesFromActivity(this, rules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {
                        if (objects != null && !objects.isEmpty()) {
                            List<Resource> resources = new ArrayList<>();
                            for (Object file : objects) {
                                if (file instanceof DalneTiaFile1) {
                                    resources.add(
                                            DalneTiaFileUtils.toResourceWithAccount(
                                                (DalneTiaFile1) file, AccountManager.getInstance().getAccount())
                                    );
                                } else if (file instanceof Resource) {
                                    resources.add((Resource) file);
                                }
                            }
                            uploadResources(resources);
                        }
                    }
                });
    }

    // 可选择的订阅资源分类id
    public final List<String> subscribeSupportExpIds() {
        // Twelve category ids passed as they are to the cloud picker, in a new list on each call.
        ArrayList<String> ids = new ArrayList<>();
        ids.add("100000001");
        ids.add("100000006");
        ids.add("100000017");
        ids.add("100000019");
        ids.add("100000018");
        ids.add("100000020");
        ids.add("100000021");
        ids.add("100000015");
        ids.add("100000028");
        ids.add("100000022");
        ids.add("100000026");
        ids.add("100000023");
        return ids;
    }

    public final void pickVideo(TaskItem item) {
        VideoUploadHelper.openVideoSelector(ClassCurriculumTaskActivity.this);
    }

    /**
     * Creates the image cache directory when missing and enables video compression. While a voice
     * call instance exists, the builder gets status 257 and a single-option message that a voice
     * call is in progress. The capture returns under REQUEST_CAMERA.
     */
    public final void openCameraCapture(TaskItem item) {
        // 拍照
        File dir = AppDirectories.getExternalCacheSubDirectory(this, "image").getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withVideoNeedCompress(true);
        if (VoiceCallManager.hasInstance()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.startFromActivity(ClassCurriculumTaskActivity.this, builder.build(),
                REQUEST_CAMERA);
    }

    /**
     * Opens the resource chooser for this course with the literal arguments shown and the course's
     * mirror flag; chosen resources are uploaded from the callback rather than onActivityResult.
     */
    public final void pickResources(TaskItem item) {
        ResourceChooser
                .startChooserForResult(this, "0", course.id, course.name, true, "资料", 0,
                        36865, false, 34406, course.isMirror,
                        new ResourceChooser.ChooserCallback() {
                            @Override
                            public void onResourcesChosen(List<Resource> list) {
                                uploadResources(list);
                            }
                        });
    }

    /**
     * Reached from handleScreenCastState when a non-silent request reports status 2; the page URL
     * is built from the class id alone.
     */
    public final void openClassCurriculumWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                ApiUrls.scannerClassPageUrl(currentClazz.id)
        );
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The notice editor is opened after course details are loaded when the course has no classes
     * yet, keeping isMirror and fid; the editor still opens if the fetch gave null.
     */
    public final void showClazzNotice(TaskItem item) {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            CourseHelper.loadCourseDetail(this, course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course) {
                    if (course != null) {
                        course.isMirror = ClassCurriculumTaskActivity.this.course.isMirror;
                        course.fid = ClassCurriculumTaskActivity.this.course.fid;
                        ClassCurriculumTaskActivity.this.course = course;
                    }
                    openNoticeEditor();
                }
            });
        } else {
            openNoticeEditor();
        }
    }

    /**
     * Passes a one-element class list with just the current class, plus course id, name, mirror
     * flag and fid, all inside an args bundle.
     */
    public final void openNoticeEditor() {
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<Clazz> clazzList = new ArrayList<>();
        clazzList.add(currentClazz);
        bundle.putSerializable("clazzList", clazzList);
        bundle.putString("courseid", course.id);
        bundle.putString("courseName", course.name);
        bundle.putInt("mFrom", 1);
        bundle.putString("clazzId", currentClazz.id);
        bundle.putInt("isMirror", course.isMirror);
        bundle.putString("fid", course.fid);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public final void openClassDiscussion() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", currentClazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Tasks picked in the mission library come back through the callback and are added as one
     * batch by submitTasks.
     */
    public final void chooseTasks() {
        MissionLibraryLauncher
                .launch(this, course.id, currentClazz.id, "",
                        new MissionLibraryLauncher.ChooseCallback() {
                            @Override
                            public void onClassChosen(List<ClassTask> list) {
                                submitTasks(list);
                            }
                        });
    }

    /**
     * Writes the class name into the title; type 0 shows the up arrow used while the class popup
     * is open, any other value the down arrow.
     */
    public final void updateTitleArrow(int type) {
        toolbar.getTitleView().setText(currentClazz.name);
        if (type == 0) {
            toolbar.getTitleView()
                    .setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, com.elnoren.mobile.R.drawable.blue_ic_up, 0
                    );
        } else {
            toolbar.getTitleView()
                    .setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, com.elnoren.mobile.R.drawable.blue_ic_down, 0
                    );
        }
    }

    /**
     * Opens only when a class list exists. Choosing the -100 entry, which buildClazzItems adds
     * last, creates a class; any other entry switches to it, and search opens a screen over the
     * same items. The title arrow points up while open and down after dismissal.
     */
    public final void showClazzPopup() {
        if (course.clazzList != null) {
            List<ClazzItem> items = buildClazzItems();
            // 唤起班级列表
            clazzPopup = new SelectClazzPopupWindow();
            clazzPopup.show(this, items);
            clazzPopup.setListener(new SelectClazzPopupWindow.ItemOptionsListener() {
                @Override
                public void onCreateClick() {
                    openCreateClass();
                }

                @Override
                public void onSearchClick() {
                    openClazzSearch(items);
                }

                @Override
                public void onItemSelected(ClazzItem item) {
                    if (StringUtils3.isEqual(item.getItemId(), "-100")) {
                        // 处理创建班级点击
                        openCreateClass();
                    } else {
                        selectClazz(item);
                    }
                }

                @Override
                public void onDismiss() {
                    updateTitleArrow(1);
                }
            });
            clazzPopup.showAt(this, toolbar);
            updateTitleArrow(0);
        }
    }

    public final void openClazzSearch(List<ClazzItem> items) {
        Intent intent = new Intent(this, CourseClassWindowSearchActivity.class);
        // The cast to ArrayList relies on buildClazzItems returning an ArrayList; the chosen class
        // returns under REQUEST_CLAZZ_SEARCH.
        intent.putParcelableArrayListExtra("classInfos", (ArrayList<? extends Parcelable>) items);
        startActivityForResult(intent, REQUEST_CLAZZ_SEARCH);
    }

    /**
     * Finds the class by id in course.clazzList, which must not be null, and makes it current; an
     * attached fragment gets the new class and course and reloads tasks and discussion, and the
     * cast manager receives the new ids. An unknown id leaves the class as it was and only redraws
     * the title.
     */
    public final void selectClazz(ClazzItem clazzItem) {
        // 切换fragment
        for (Clazz clazz : course.clazzList) {
            if (StringUtils3.isEqual(clazz.id, clazzItem.getItemId())) {
                this.currentClazz = clazz;
                if (curriculumFragment != null && curriculumFragment.isAdded()) {
                    curriculumFragment.setClazzField(currentClazz);
                    curriculumFragment.setCourseField(course);
                    curriculumFragment.loadTasks(true);
                    curriculumFragment.loadDiscussion();
                }
                ClassCastScreenManager.getInstance().sendFieldData(currentClazz.id, course.id);
            }
        }
        updateTitleArrow(0);
    }

    /**
     * One item per class, marked selected when its id matches the current class, with the student
     * count as subtitle, e.g. 35人, and a final -100 item for class creation. A missing or empty
     * class list gives an empty list without that item.
     */
    public final List<ClazzItem> buildClazzItems() {
        List<ClazzItem> items = new ArrayList<ClazzItem>();
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (Clazz cls : course.clazzList) {
                ClazzItem item = new ClazzItem();
                if (!StringUtils3.isEqual(cls.id, currentClazz.id)) {
                    item.setSelect(false);
                } else {
                    item.setSelect(true);
                }
                item.setItemId(cls.id);
                item.setTitle(cls.name);
                item.setSubtitle(cls.studentcount + "人");
                items.add(item);
            }
            ClazzItem item = new ClazzItem();
            item.setTitle(getResources().getString(com.elnoren.mobile.R.string.create_class_title));
            item.setItemId("-100");
            items.add(item);
        }
        return items;
    }

    public final void openCreateClass() {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("title", getString(com.elnoren.mobile.R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Unlike openCreateClass it passes the current class id and name and starts for a result under
     * REQUEST_EDIT_CLASS_NAME.
     */
    public final void openEditClassName(String name) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", currentClazz.id);
        bundle.putString("clazzname", currentClazz.name);
        bundle.putString("title", getString(com.elnoren.mobile.R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_CLASS_NAME);
    }

    /**
     * Items without info or with a blank URL do nothing. The placeholders {courseId}, {classId}
     * and {puid} are replaced everywhere, e.g. path?c={courseId}&k={classId} becomes
     * path?c=12&k=34 for course 12 and class 34. Toolbar type 0 also turns client tools off; any
     * other type turns them on and is passed through.
     */
    public final void openWebTool(final TaskItem item) {
        if (item.getInfo() != null) {
            String url = item.getInfo().getUrl();
            if (CommonUtils2.isBlank(url)) {
                return;
            }
            WebViewerParams params = new WebViewerParams();
            if (url.contains("{courseId}") || url.contains("{classId}") || url.contains("{puid}")) {
                url = url.replace("{courseId}", course.id)
                        .replace("{classId}", currentClazz.id)
                        .replace("{puid}", AccountManager.getInstance().getAccount().getPuid());
            }
            params.setUrl(url);
            params.setTitle(item.getInfo().getTitle());
            if (item.getInfo().getToolbarType() == 0) {
                params.setUseClientTool(0);
            } else {
                params.setUseClientTool(1);
            }
            params.setToolbarType(item.getInfo().getToolbarType());
            Intent webIntent = new Intent(this, WebAppViewerActivity.class);
            webIntent.putExtra("webViewerParams", params);
            startActivity(webIntent);
        }
    }

    /**
     * Applies a rename only for the current class and a non-empty name, then redraws the title
     * and, if it is showing, the QR dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzEditEvent event) {
        String classId = event.getClazzId();
        String className = event.getClazzName();
        if (!StringUtils3.isEmpty(className) && StringUtils3.isEqual(classId, currentClazz.id)) {
            currentClazz.name = className;
            refreshTitle();
            if (courseInfoDialog != null && courseInfoDialog.isShowing()) {
                courseInfoDialog.setClazzName(currentClazz.name);
            }
        }
    }

    /**
     * Ignored without a class id. Otherwise loadCourseIfNeeded runs, which refetches only while
     * the course has no classes; with classes it just forwards the authority.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(ClassInfo event) {
        if (event.getClazzId() == null) {
            return;
        }
        loadCourseIfNeeded();
    }

    /**
     * Any LiveEvent, such as the one posted by onAddTaskSuccess, shows the task tab and asks the
     * fragment for its first tasks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(LiveEvent event) {
        event.getStatus();
        switchTab(MODE_TASK, true);
    }

    public final void openCommonWeb(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassCourseWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                String.format(
                        app.api2.ApiUrls.quickVoteUrl(),
                        course.id,
                        currentClazz.id
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openCourseAnalysisWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                CourseUrlsKt.pptListUrl(course.id, currentClazz.id)
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassReportWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                String.format(
                        ApiUrls.groupAddUrl(),
                        course.id,
                        currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid(),
                        1
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // This opener also sets the close-button flag for forwarded pages, which no other opener
        // here sets.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openGuideWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                CourseUrlsKt.searchBoxUrl()
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassStudentWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                String.format(
                        ApiUrls.signUrl(),
                        course.id,
                        currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid(),
                        1,
                        0
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassDetailWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                ApiUrls.newCgUrl(course.id, currentClazz.id)
        );
        params.setUseClientTool(0);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Position of the current class in course.clazzList, or 0 when the list is empty or the id is
     * absent; classes A, B, C with B current give 1. The list must not be null.
     */
    public final int findCurrentClazzIndex() {
        int index = 0;
        if (!course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                Clazz clazz = course.clazzList.get(i);
                if (StringUtils3.isEqual(clazz.id, currentClazz.id)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public final void openClassInfoWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                app.api2.ApiUrls.newPublishSettingUrl(course.id, currentClazz.id)
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassAddWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                String.format(
                        ApiUrls.addPageUrl(),
                        course.id,
                        currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid(),
                        1
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openHomeworkPage() {
        // Opens through WebAppLauncher with the fixed title 作业 instead of building
        // WebViewerParams.
        WebAppLauncher.launchWithTitle(this, "作业",
                CourseUrlsKt.workLibUrl(course.id, currentClazz.id, 1));
    }

    public final void openClassExamWeb() {
        WebViewerParams params = new WebViewerParams();

        params.setUrl(
                String.format(
                        app.api2.ApiUrls.addPlanUrl(),
                        course.id,
                        currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid(),
                        1
                )
        );
        // Client tool flag 2 here, where the other common-viewer pages pass 1; the value is passed
        // as is.
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassRankWeb() {
        WebViewerParams params = new WebViewerParams();

        params.setUrl(
                String.format(
                        app.api2.ApiUrls.preAddQuestion2QuizUrl(),
                        course.id,
                        currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid()
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassOverviewWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                String.format(
                        app.api2.ApiUrls.selectPersonUrl(),
                        course.id,
                        currentClazz.id,
                        1,
                        AccountManager.getInstance().getAccount().getPuid(),
                        "",
                        0
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Gives the topic list the current class's bbs id, the course, the class list and the current
     * index from findCurrentClazzIndex.
     */
    public final void openGroupBranch() {
        Intent intent = GroupUtils.createCourseTopicListIntent(this, null,
                currentClazz.bbsid, null, course, 1,
                findCurrentClazzIndex(), course.clazzList);
        startActivity(intent);
    }

    public final void openClassSummaryWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                String.format(
                        app.api2.ApiUrls.taskThesisStartUrl(),
                        course.id,
                        currentClazz.id,
                        1,
                        AccountManager.getInstance().getAccount().getPuid(),
                        ""
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassStatsWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                String.format(
                        ApiUrls.createTaskGradeUrl(),
                        course.id,
                        currentClazz.id,
                        1,
                        AccountManager.getInstance().getAccount().getPuid(),
                        "",
                        0
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassNotesWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                String.format(
                        ApiUrls.thesisExistUrl(),
                        course.id,
                        currentClazz.id,
                        1,
                        AccountManager.getInstance().getAccount().getPuid(),
                        "",
                        0
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the live page only after the real-name check reports success.
     */
    public final void openClassLiveWithCheck() {
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                openClassLive();
            }
        });
    }

    /**
     * While a floating live view is active only a status toast is shown; otherwise the live task
     * page opens for this course, class and account.
     */
    public final void openClassLive() {
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(context);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                ApiUrls.liveTaskPageUrl(
                        course.id, currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid(), 1
                )
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openClassRecordWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                CourseUrlsKt.whiteboardUrl(course.id, currentClazz.id)
        );
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the class tool page through MoocActionManager with type 2 and an empty title argument.
     */
    public final void openCourseChat() {
        MoocActionManager.getInstance().openToolWeb(this, "",
                2,
                String.format(app.api2.ApiUrls.ktListUrl(currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid(),
                        course.id
                ))
        );
    }

    /**
     * Sets webViewMode to 0 and opens the upload page, passing 10 and the comma-joined suffix
     * list, ppt,pptx,pptm,pdf,doc,docx by default.
     */
    public final void openPcUploadWeb() {
        webViewMode = 0;
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getUploadKeyUrl(10, joinDocumentSuffixes()));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Sets webViewMode to 1 and opens the folder upload page with a null folder and 100.
     */
    public final void openCourseSearch() {
        webViewMode = 1;
        String uploadUrl = DalneTiaUrls.getFolderUploadKeyUrl(null, 100);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(uploadUrl);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Leaves the client tool flag at the params' default; every other WebViewerParams opener here
     * sets it.
     */
    public final void openCourseDataWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(
                ApiUrls.createStuFeedbackUrl(
                        course.id,
                        currentClazz.id,
                        AccountManager.getInstance().getAccount().getPuid()
                )
        );
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Builds the six suffixes ppt, pptx, pptm, pdf, doc and docx on first use, and again whenever
     * CommonUtils2 reports the list empty.
     */
    public static List<String> getDocumentSuffixes() {
        if (CommonUtils2.isEmpty(documentSuffixes)) {
            documentSuffixes = new ArrayList<>();
            documentSuffixes.add("ppt");
            documentSuffixes.add("pptx");
            documentSuffixes.add("pptm");
            documentSuffixes.add("pdf");
            documentSuffixes.add("doc");
            documentSuffixes.add("docx");
        }
        return documentSuffixes;
    }

    // 以逗号拼接支持的文件后缀
    public final String joinDocumentSuffixes() {
        // Commas go only between suffixes, so the default list gives ppt,pptx,pptm,pdf,doc,docx.
        StringBuilder sb = new StringBuilder();
        List<String> suffixes = getDocumentSuffixes();
        for (int i = 0; i < suffixes.size(); i++) {
            String suffix = suffixes.get(i);
            if (i == suffixes.size() - 1) {
                sb.append(suffix);
            } else {
                sb.append(suffix + ",");
            }
        }
        return sb.toString();
    }

    public final List<String> buildUploadOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(com.elnoren.mobile.R.string.choose_from_cloud));
        options.add(getResources().getString(com.elnoren.mobile.R.string.cloud_pc_upload));
        return options;
    }

    /**
     * Offers choose-from-cloud and PC upload; a click is matched by its localized label, so the
     * two labels must differ. Cancel does nothing.
     */
    public final void showUploadOptions() {
        BottomOptionsWindow optionsWindow = new BottomOptionsWindow();
        optionsWindow.show(this, buildUploadOptions());
        optionsWindow.showAtBottom(toolbar);
        optionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String item) {
                if (StringUtils3.isEqual(item,
                        getResources().getString(com.elnoren.mobile.R.string.choose_from_cloud))) {
                    chooseCloudFiles();
                } else if (StringUtils3.isEqual(item,
                        getResources().getString(com.elnoren.mobile.R.string.cloud_pc_upload))) {
                    openPcUploadWeb();
                }
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Lets the instrumentation see each touch before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void prepareLayout() {
    }

    /**
     * Handles JSON messages from web pages under the value key: typeflag picks the action and info
     * carries its payload. Search or library resources are uploaded, cloud or library PPT picks
     * are parsed from the whole message, a teaching plan goes to the fragment or uploadTeachPlan,
     * and address or meeting data go to the fragment. Parse failures are logged, and true is
     * returned in every case, even without data.
     */
    @Override
    public boolean onReceiveMessage(int resultCode, Bundle resultData) {
        if (resultData != null) {
            String data = resultData.getString("value");
            try {
                JSONObject json = new JSONObject(data);
                String typeFlag = json.optString("typeflag");
                String msg = json.optString("info");
                if (StringUtils3.isEqual("CXWEB_DATA_SEARCH_RESOURCE", typeFlag) || "CXWEB_DATA_TYPE_RESLIB_RESOURCE".equals(typeFlag)) {
                    List<Resource> list = (List<Resource>) JsonUtils.fromJsonType(msg, new TypeToken<List<Resource>>(){}.getType());
                    uploadResources(list);
                    return true;
                } else if (StringUtils3.isEqual("CX_SELECT_CLOUDRES", typeFlag) ||
                        "CXWEB_DATA_TYPE_RESLIB_PPT".equals(typeFlag)) {
                    List<DalneTiaFile1> list = DalneTiaFileUtils.parseCloudFileList(
                            data, AccountManager.getInstance().getAccount());
                    handleCloudSelection(list);
                    return true;
                } else if ("CXWEB_DATA_TEACHINGPLAN".equals(typeFlag)) {
                    // 判断是否已选择ppt
                    boolean isTeachPlanChooing = false;
                    if (curriculumFragment != null && curriculumFragment.isAdded()) {
                        // The fragment's chosen flag is read and cleared in one step, so only the
                        // first plan message after a choice goes to the fragment; later ones
                        // become new teaching-plan tasks.
                        isTeachPlanChooing = curriculumFragment.isTeachPlanChosen();
                        curriculumFragment.setTeachPlanChosen(false);
                    }
                    if (isTeachPlanChooing) {
                        if (curriculumFragment != null && curriculumFragment.isAdded()) {
                            curriculumFragment.onTeachPlanResult(data);
                        }
                    } else {
                        uploadTeachPlan(msg);
                    }
                } else if ("CXWEB_DATA_ADDRESS".equals(typeFlag)) {
                    JSONObject jo = new JSONObject(msg);
                    String address = jo.optString("address");
                    // 地址信息获取了
                    if (curriculumFragment != null && curriculumFragment.isAdded()) {
                        curriculumFragment.setCurriculumLocation(address);
                    }
                } else if ("CXWEB_DATA_MEET".equals(typeFlag)) {
                    // meetInfo is nested inside info; its uuid, title and QR code text are passed
                    // to the fragment.
                    JSONObject jo = new JSONObject(msg);
                    String meetJson = jo.optJSONObject("meetInfo").toString();
                    JSONObject meetInfo = new JSONObject(meetJson);
                    String uuid = meetInfo.optString("uuid");
                    String title = meetInfo.optString("title");
                    String qrcode = meetInfo.optString("qrcode");
                    if (curriculumFragment != null && curriculumFragment.isAdded()) {
                        curriculumFragment.setElnoRenClass(uuid, title, qrcode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Each branch matches one request code from this activity's launchers; most need RESULT_OK and
     * non-null data, while REQUEST_COURSE_EDIT is handled whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择笔记本
        if (requestCode == REQUEST_NOTE_SELECT_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Multiple notes arrive as a DataHolder id rather than in the intent; Note and
                    // NoteInfo items are collected, anything else is dropped, and an empty
                    // selection stops here.
                    String holderId = data.getStringExtra("_note_data_holder_id");
                    ArrayList<Parcelable> noteInfoList = new ArrayList<>();
                    if (!StringUtils3.isEmpty(holderId)) {
                        DataHolder dataHolder = DataHolder.findById(holderId, SelectNoteData.class);
                        if (dataHolder != null) {
                            SelectNoteData selectNoteData = (SelectNoteData) dataHolder.take();
                            if (selectNoteData != null) {
                                noteInfoList.addAll(selectNoteData);
                            }
                        }
                    }
                    if (noteInfoList.isEmpty()) {
                        return;
                    }

                    ArrayList<Note> list = new ArrayList<>();
                    for (Parcelable parcelable : noteInfoList) {
                        Note note = null;
                        if (parcelable instanceof Note) {
                            note = (Note) parcelable;
                        } else if (parcelable instanceof NoteInfo) {
                            note = (Note) parcelable;
                        }
                        if (note != null) {
                            list.add(note);
                        }
                    }
                    handleSelectedNotes(this, list);
                }
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Note note = data.getParcelableExtra("note");
                    if (note != null) {
                        ArrayList<Note> list = new ArrayList<>();
                        list.add(note);
                        handleSelectedNotes(this, list);
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    JCameraResult result = data.getParcelableExtra("data");
                    handleCameraResult(result);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<DalneTiaFile1> list = data.getParcelableArrayListExtra("data");
                    handleCloudSelection(list);
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    AlbumResult albumResult = AlbumSelector.getResult(data);
                    handleAlbumResult(albumResult);
                }
            }
        } else if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri videoUri = data.getData();
                    uploadVideo(videoUri);
                }
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String videoPath = data.getStringExtra("video_uri");
                    uploadVideo(Uri.fromFile(new File(videoPath)));
                }
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    handleWebShareResult(data);
                }
            }
        } else if (requestCode == REQUEST_CLAZZ_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ClazzItem selectClass = data.getParcelableExtra("selectClass");
                    if (selectClass != null) {
                        selectClazz(selectClass);
                    }
                }
            }
        } else if (requestCode == REQUEST_COURSE_EDIT) {
            // A deleted course hands the editor's intent back with RESULT_OK and closes this
            // screen; otherwise the returned course replaces the field and only the title is
            // redrawn.
            if (data != null) {
                Course resultCourse = data.getParcelableExtra("course");
                boolean isDelete = data.getBooleanExtra("deleteCourse", false);
                if (isDelete) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    return;
                }
                this.course = resultCourse;
                refreshTitle();
            }
        }
    }

    /**
     * Returns the current course and whether the fragment updated the location, under
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        // 返回特殊处理
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        boolean isChange = false;
        if (curriculumFragment != null && curriculumFragment.isAdded()) {
            isChange = curriculumFragment.isLocationUpdated();
        }
        intent.putExtra("curriculumChanged", isChange);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Returns only the course, without the curriculumChanged flag that onBackPressed adds.
     */
    @Override
    public void onSwipeToCloseBefore() {
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onSwipeToCloseBefore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tab buttons only record currentTab; the flipper changes only through switchTab. The control
     * button asks for confirmation while the status is 1 and otherwise starts a non-silent status
     * request. The chat and student buttons both open the class manager.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (v == toolbar.getTitleView()) {
            loadCourseQrAndShowInfo();
        } else if (id == com.elnoren.mobile.R.id.rb_tab_ppt) {
            currentTab = MODE_PPT;
        } else if (id == com.elnoren.mobile.R.id.rb_tab_task) {
            currentTab = MODE_TASK;
        } else if (id == com.elnoren.mobile.R.id.mission_chat) {
            openClazzManager();
        } else if (id == com.elnoren.mobile.R.id.mission_add) {
            showTaskPopup();
        } else if (id == com.elnoren.mobile.R.id.mission_student) {
            openClazzManager();
        } else if (id == com.elnoren.mobile.R.id.mission_control) {
            if (screenCastStatus == 1) {
                showCloseScreenCastDialog();
            } else {
                startScreenCast(false);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void openClazzManager() {
        TeacherClassGroupManagerActivity.launch(this,
                currentClazz.id, course.id, currentClazz.name,
                course.isMirror
        );
    }

    /**
     * Slides the indicator from the current tab to Index in steps of halfScreenWidth: with 540
     * pixels per tab, going from tab 1 to 0 runs x from 540 to 0 over 300 ms, and Index is then
     * recorded as current. halfScreenWidth comes from initHalfScreenWidth.
     */
    public final void animateTabIndicator(int Index) {
        Animation animation = new TranslateAnimation(
                currentTab * halfScreenWidth,//开始的x坐标
                Index * halfScreenWidth,//结束的x坐标
                0f,//开始的y坐标
                0f//结束的y坐标
        );//平移动画

        animation.setFillAfter(true);//动画终止时停留在最后一帧  不然会回到没有执行前的状态
        animation.setDuration(300);//动画持续时间
        tabBottomImage.startAnimation(animation);//开始动画
        currentTab = Index;
    }

    /**
     * Tab 0 colours the PPT tab blue and shows flipper child 0; any other value colours the task
     * tab and shows child 1, loading the fragment's first tasks when asked. Colours are read
     * through context, which onCreate sets.
     */
    public final void switchTab(int Index, boolean loadFirst) {
        if (Index == MODE_PPT) {
            pptTab.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.blue_0099ff));
            taskTab.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        } else {
            pptTab.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_808080));
            taskTab.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(1);
            if (loadFirst) {
                if (curriculumFragment != null) {
                    curriculumFragment.loadFirstTasks();
                }
            }
        }
    }

    /**
     * Reuses the dialog when it exists and is hidden, refreshing class id and name. Otherwise,
     * with no dialog yet or one already showing, a new dialog is built from the cached QR code,
     * class and course and shown.
     */
    public final void showCourseInfoDialog() {
        if (courseInfoDialog != null && !courseInfoDialog.isShowing()) {
            courseInfoDialog.setClazzId(currentClazz.id);
            courseInfoDialog.setClazzName(currentClazz.name);
            courseInfoDialog.show();
        } else {
            courseInfoDialog = new ClassQrCodeDialog(this);
            courseInfoDialog.setQrCode(courseQrCode);
            courseInfoDialog.setClazzId(currentClazz.id);
            courseInfoDialog.setClazzName(currentClazz.name);
            courseInfoDialog.setCourse(course);
            courseInfoDialog.setCourseName(course.name);
            courseInfoDialog.setClassManageVisible(true);
            courseInfoDialog.setCourseNameVisible(false);
            courseInfoDialog.show();
        }
    }

    /**
     * The manager's status is copied into the field before the finishing check, so the field stays
     * current even when the view is left alone. Status 1 shows the close label, icon and colour;
     * anything else shows the open state.
     */
    public final void refreshMissionControlView() {
        screenCastStatus = ClassCastScreenManager.getInstance().getStatus();
        if (this.isFinishing()) {
            return;
        }
        if (screenCastStatus == 1) {
            missionControlView.setText(getResources().getString(com.elnoren.mobile.R.string.mission_control_close));
            missionControlView.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.mission_control_close, 0, 0);
            missionControlView.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.color_screen_close));
        } else {
            missionControlView.setText(getResources().getString(com.elnoren.mobile.R.string.mission_control_open));
            missionControlView.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.mission_control_open, 0, 0);
            missionControlView.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        }
    }

    /**
     * Expects course and currentClazz to be set, since both ids go to the cast manager.
     */
    public final void startClassScreenCast() {
        showCurriculumFragment();
        ClassCastScreenManager.getInstance().sendFieldData(currentClazz.id, course.id);
    }

    /**
     * Shape: the class's chatid, id, bbsid and name, plus course.data as a one-element array with
     * the course's id, teacherfactor, name, imageurl and isMirror. SafeRunner swallows any error,
     * so a failure can leave later fields out.
     */
    public final String buildCourseJson() {
        final JSONObject courseInfo = new JSONObject();
        // JSON转换
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                courseInfo.put("chatid", currentClazz.chatid);
                courseInfo.put("id", currentClazz.id);
                courseInfo.put("bbsid", currentClazz.bbsid);
                courseInfo.put("name", currentClazz.name);

                JSONArray clsArray = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.put("id", course.id);
                jo.put("teacherfactor", course.teacherfactor);
                jo.put("name", course.name);
                jo.put("imageurl", course.imageurl);
                jo.put("isMirror", course.isMirror);
                clsArray.put(jo);
                JSONObject clsObj = new JSONObject();
                clsObj.put("data", clsArray);
                courseInfo.put("course", clsObj);
            }
        });
        return courseInfo.toString();
    }

    /**
     * Reads only the first entry of data: scalar fields through opt getters, coursesetting mapped
     * by Gson, and clazz.data parsed as a class list, with an empty list replacing null. Blank
     * input or a missing or empty data array gives null; a JSONException returns whatever was
     * built so far.
     */
    public final Course parseCourseJson(String data) {
        if (StringUtils3.isBlank(data)) {
            return null;
        }
        Course course = null;
        List<Clazz> clazzList = null;
        JSONObject jRoot;
        try {
            jRoot = new JSONObject(data);
            JSONArray jArray = jRoot.optJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                JSONObject jc = (JSONObject) jArray.get(0);
                course = new Course();
                course.id = jc.optString("id");
                course.role = jc.optInt("role");
                course.bbsid = jc.optString("bbsid");
                course.name = jc.optString("name");
                course.description = jc.optString("description");
                course.imageurl = jc.optString("imageurl");
                course.infocontent = jc.optString("infocontent");
                course.teacherfactor = jc.optString("teacherfactor");
                JSONObject jcls = jc.optJSONObject("clazz");
                JSONObject jConfig = jc.optJSONObject("coursesetting");

                if (jConfig != null) {
                    CourseSetting setting = GsonHolder.gson().fromJson(jConfig.toString(), CourseSetting.class);
                    course.coursesetting = setting;
                }

                if (jcls != null) {
                    clazzList = (List<Clazz>) GsonHolder.gson().fromJson(jcls.optString("data"), new TypeToken<List<Clazz>>() {
                    }.getType());
                    if (clazzList == null) clazzList = new ArrayList<Clazz>();
                    course.clazzList = new ArrayList<>();
                    course.clazzList.addAll(clazzList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * result 1 sets status 1 and stores data as an int, so {result:1, data:3} gives status 1 and
     * data 3, and a missing data reads as 0. Any other result gives status 0; empty input returns
     * only the raw text.
     */
    public final Result parseResultStatus(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            if (object.optInt("result") == 1) {
                int status = object.optInt("data");
                result.setStatus(1);
                result.setData(status);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the first element of data to CourseQrCode with Gson; blank input or an empty array
     * gives null, and a JSON parse error is logged and gives null.
     */
    public final CourseQrCode parseCourseQr(String data) {
        if (StringUtils3.isBlank(data)) {
            return null;
        }
        CourseQrCode courseQr = null;
        JSONObject jRoot;
        try {
            jRoot = new JSONObject(data);
            JSONArray jArray = jRoot.optJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                courseQr = GsonHolder.gson().fromJson(jArray.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseQr;
    }

    /**
     * active_data with puid 77 gives active_data_77, the same key loadTaskItems and
     * observeBottomPanel build by hand.
     */
    public String spKeyForUser(String prefKey) {
        return prefKey + "_" + AccountManager.getInstance().getAccount().getPuid();
    }
}
