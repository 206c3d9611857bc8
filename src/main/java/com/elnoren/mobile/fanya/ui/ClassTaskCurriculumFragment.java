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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ui.PPTTaskHeader;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.course.CourseExamWorkLabel;
import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.FragmentLauncher;
import com.gartetor.to.TData;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaManager;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.conferenceys.MeetingUtils;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.OnlineWay;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.course.ui.view.CourseCurriculumHeader;
import com.elnoren.mobile.courseschedule.CourseScheduleUrl;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.fanya.model.TeachPlan;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.elnoren.webkit.WebLink;
import com.elnoren.libhtmleditor.manager.AttachmentItemFactory;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.CourseNavTracker;
import app.content.GsonHolder;
import curriculum.ui.CurriculumSettingsDialog;
import curriculum.ui.OnlineUrlDialog;
import curriculum.ui.OptionsPopup;
import app.error.ErrorMessages;
import app.chat.event.LiveEvent;
import web.launcher.WebBridgeManager;
import app.net2.Resource2;
import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in public fields shared by the listeners below. course, clazz and curriculum
 * must be non-null when the view is created, otherwise onCreateView finishes the host activity and
 * returns no view.
 */
@NBSInstrumented
public class ClassTaskCurriculumFragment extends BaseFragment {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They are hexadecimal,
     * so 0x9120 does not directly follow 0x9119; the codes only need to differ from one another.
     * The first three share one branch that either reloads the list or renames groups.
     */
    public static final int REQUEST_EDIT_TASK = 0x9111;
    public static final int REQUEST_ADD_TASK = 0x9112;
    public static final int REQUEST_MANAGE_TASK = 0x9113;
    public static final int REQUEST_RELOAD_CLOUD = 0x9114;
    public static final int REQUEST_EDIT_CURRICULUM = 0x9115;
    public static final int REQUEST_EDIT_URL = 0x9116;
    public static final int REQUEST_NOTE_SELECT = 0x9117;
    public static final int REQUEST_MEETING_INSERT = 0x9118;
    public static final int REQUEST_NOTE_INSERT = 0x9119;
    public static final int REQUEST_OTHER_INSERT = 0x9120;
    public static final int REQUEST_LOCATION = 0x9121;
    public static final int REQUEST_LOCATION_HISTORY = 0x9122;

    /**
     * Set through the setters before onCreateView. curriculum is later replaced by
     * refreshCurriculum whenever the view model publishes a new value, so listeners that read this
     * field see the latest lesson.
     */
    public Course course;
    public Clazz clazz;
    public Curriculum curriculum;

    /**
     * loadingView is shown while the sync query in observeDeleteResult runs; progressView covers
     * task, discussion, delete and meeting requests.
     */
    public View loadingView;
    public View progressView;
    public View reloadView;
    /**
     * The header shows the lesson and reports its buttons to curriculumHeaderListener; several
     * methods read the lesson back from it with getCurriculum instead of using the field.
     */
    public CourseCurriculumHeader curriculumHeader;
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public PPTTaskHeader pptHeader;
    public TextView emptyTipView;
    public TextView emptyTipView2;
    /**
     * The adapter is built on taskItems itself, so every change to taskItems has to be followed by
     * a notifyDataSetChanged call or the list and the drawn rows drift apart.
     */
    public ClassTaskAdapter adapter;
    /**
     * taskItems is what the list shows: pptItems first, then groupedItems, minus any rows that
     * folding has removed. groupedItems holds the sections from the last server result, and
     * pptItems the PPT rows from onPptResult.
     */
    public List<ClassTaskItem> taskItems = new ArrayList<>();
    public List<ClassTaskItem> groupedItems = new ArrayList<>();
    public List<ClassTaskItem> pptItems = new ArrayList<>();
    /**
     * Created lazily on the first showLocationDialog and then reused. Several later steps
     * (meeting, note insert, QR and URL results) call methods on it and so need that first call to
     * have happened.
     */
    public CurriculumSettingsDialog locationDialog;
    public CourseTopicLabel topicLabel;

    /**
     * Number of tasks in the course, used only to choose the empty-list text; it stays 0 unless
     * onTaskCountResult stores a value.
     */
    public int courseTaskCount;

    /**
     * Tasks with status 1 that the user opened; onResume re-queries the first one so a status
     * change made on another screen shows up when the user returns.
     */
    public List<ClassTask> classTasks = new ArrayList<>();
    public ClassTaskViewModel viewModel;
    public OptionsPopup onlineWayDialog;
    public TextView loadingText;
    public CourseExamWorkLabel examWorkLabel;
    /**
     * The activity given to onAttach, used as the Context for most launched screens.
     */
    public Context hostActivity;

    /**
     * Choices collected while the user picks an online-teaching way. showOnlineWayDialog resets
     * elnoRenClass, onlineNoteCid and onlineLocationUrl before each pick, and updateLocation reads
     * all of them, plus tencentMeeting, which that reset leaves in place.
     */
    public String onlineLocationUrl;
    /**
     * Static, so one set is shared by every instance of this fragment and outlives each of them.
     */
    public static Set<Integer> selectedTaskIds = new HashSet<>();
    public ElnoRenClass elnoRenClass;
    public String onlineNoteCid;
    public TecentMeeting tencentMeeting;
    public Attachment attachment;
    public YunPan yunPanFile;
    /**
     * Flags exposed through public getters. locationUpdated turns true after any successful lesson
     * change and is never reset here.
     */
    public boolean teachPlanChosen;
    public boolean locationUpdated;
    /**
     * The ended section, including its header row, kept apart so foldTaskList can take it out of
     * taskItems and put it back. buildTaskList replaces it with a new list on every load.
     */
    public ArrayList<ClassTaskItem> endedItems = new ArrayList<>();
    /**
     * True while the ended section is hidden. Every reload started by pull-to-refresh, deletion,
     * sync or an event sets it back to false first, so a fresh list always shows every section.
     */
    public boolean listFolded = false;

    public NBSTraceUnit _nbs_trace;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ClassTaskCurriculumFragment() {

    }

    /**
     * Only stores the bundle as arguments; none of the fields here are filled from it, so callers
     * still need the three setters.
     */
    public static ClassTaskCurriculumFragment newInstance(Bundle data) {
        ClassTaskCurriculumFragment fragment = new ClassTaskCurriculumFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * The view model comes from the activity's ViewModelProvider, so it is the same instance other
     * components of that activity get. EventBus registration here pairs with the unregister call
     * in onDestroy and lets updateMission receive events.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        viewModel = new ViewModelProvider(getActivity()).get(ClassTaskViewModel.class);
        EventBus.getDefault().register(this);
    }

    /**
     * Both observers use getViewLifecycleOwner, which only works once onCreateView has produced a
     * view; this callback runs after it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeCurriculum();
        observeZhiBo();
    }

    /**
     * Each return to the screen re-checks the remembered task, refreshes the discussion label when
     * the course allows discussion (getDiscuss() == 1, the same test updateTopicLabel uses) and
     * refreshes the live status.
     */
    @Override
    public void onResume() {
        // The instrumentation calls bracket the lifecycle methods, so each begin call is matched
        // by an end call.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
        super.onResume();
        if (!classTasks.isEmpty()) {
            loadTaskStatus();
        }
        if (viewModel.getCourseAuthority() != null && viewModel.getCourseAuthority().getDiscuss() == 1) {
            loadDiscussion();
        }

        loadZhiBoStatus();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clearing the ClassTaskManager singleton drops the task map and edit lists this fragment
     * handed to it, so they do not outlive the screen.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ClassTaskManager.getInstance(getContext()).clear();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Returns no view when there is no container. When any of course, clazz or curriculum is
     * missing it finishes the host activity instead of showing an empty screen.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
            return null;
        }
        if (course == null || clazz == null || curriculum == null) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
            return null;
        }
        // Inflated with a null root, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.class_task_curriculum_list, null);
        initView(view);
        // The first load passes false, so progressView is shown while the request runs.
        loadTasks(false);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
        return view;
    }

    /**
     * Every new curriculum value in the view model calls refreshCurriculum; the observer stops
     * with the view's lifecycle.
     */
    public final void observeCurriculum() {
        viewModel.getCurriculumLiveData().observe(getViewLifecycleOwner(), new Observer<Curriculum>() {
            @Override
            public void onChanged(@Nullable Curriculum curriculum) {
                refreshCurriculum();
            }
        });
    }

    /**
     * Reads the current LiveData value instead of the argument. When the new lesson has a blank
     * edit URL, the previous lesson's edit URL is copied onto it, because openCurriculumEditUrl
     * needs that URL and the reloaded value may come without one. The header is rebound with its
     * own teacher flag.
     */
    public final void refreshCurriculum() {
        Curriculum curriculum = viewModel.getCurriculumLiveData().getValue();
        if (curriculum != null) {
            if (CommonUtils2.isBlank(curriculum.getEditUrl())) {
                if (this.curriculum != null) {
                    curriculum.setEditUrl(this.curriculum.getEditUrl());
                }
            }
            this.curriculum = curriculum;
            curriculumHeader.bindCurriculum(curriculum, curriculumHeader.isTeacher());
        }
    }

    /**
     * Finds and wires every view. The two labels are added as list headers and the footer is added
     * in initFooter, all before setAdapter is called.
     */
    public final void initView(View view) {
        loadingView = view.findViewById(R.id.view_loading);
        loadingView.setVisibility(View.GONE);
        loadingText = loadingView.findViewById(R.id.tvLoading);
        progressView = view.findViewById(R.id.loading_view);
        progressView.setVisibility(View.GONE);
        curriculumHeader = (CourseCurriculumHeader) view.findViewById(R.id.course_curriculum_header);
        // The first bind always uses teacher mode; later binds in refreshCurriculum reuse whatever
        // the header reports.
        curriculumHeader.bindCurriculum(curriculum, true);
        curriculumHeader.setOnOptionListener(curriculumHeaderListener);
        reloadView = view.findViewById(R.id.view_reload);
        // The reload view retries the first load with the progress indicator shown.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadTasks(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        emptyTipView = view.findViewById(R.id.show_empty);
        emptyTipView2 = view.findViewById(R.id.show_empty1);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh goes through refreshListener, which unfolds the list before reloading.
        refreshLayout.setOnRefreshListener(refreshListener);
        pptHeader = new PPTTaskHeader(getContext());
        recyclerView = view.findViewById(R.id.rv_task);
        initFooter();
        topicLabel = new CourseTopicLabel(getContext());
        topicLabel.setLogo(R.drawable.ic_course_topic);
        // The topic label may need the class list first, so it goes through ensureClazzList
        // instead of opening the discussion directly.
        topicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            @Override
            public void onLabelClick() {
                ensureClazzList();
            }
        });
        // Both labels depend on the course authority known when the view is created.
        updateTopicLabel();
        examWorkLabel = new CourseExamWorkLabel(getContext());
        examWorkLabel.setLogo(R.drawable.ic_course_work_exam);
        examWorkLabel.setOnClickListener(new CourseExamWorkLabel.OnLabelClickListener() {
            @Override
            public void onClick2() {
                openCourseNote();
            }
        });
        updateExamLabel();
        recyclerView.addHeaderView(topicLabel);
        recyclerView.addHeaderView(examWorkLabel);
        pptHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openPptActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Every scroll-state change re-evaluates whether the end-of-list footer should be shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMore();
            }
        });
        // The adapter receives taskItems itself, not a copy.
        adapter = new ClassTaskAdapter(hostActivity, taskItems);
        adapter.setListener(taskAdapterListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Auto-load is on, but both load-more listeners are null and the footer starts hidden, so the
     * footer only marks the end of the list. Each load ends with loadMoreFinish(false, false), and
     * updateLoadMore shows or hides it.
     */
    public final void initFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(null);
        recyclerView.setLoadMoreListener(null);
        loadMoreFooter.hideFootView();
    }

    /**
     * The three setters must run before onCreateView, which checks that all three fields are set.
     */
    public void setCurriculumField(Curriculum curriculum) {
        this.curriculum = curriculum;
    }

    public void setCourseField(Course course) {
        this.course = course;
    }

    public void setClazzField(Clazz clazz) {
        this.clazz = clazz;
    }

    /**
     * Appends the account's puid to the key, so each account gets its own value; for example key
     * "fold" and puid "123" give "fold_123".
     */
    public String getSpKey(String spKey) {
        return spKey + "_" + AccountManager.getInstance().getAccount().getPuid();
    }

    /**
     * Without course authority the label falls back to a fixed string resource; with it, the label
     * receives the authority object.
     */
    public void updateExamLabel() {
        if (viewModel.getCourseAuthority() != null) {
            examWorkLabel.setCourseAuthority(viewModel.getCourseAuthority());
        } else {
            examWorkLabel.setTvLabel(getResources().getString(R.string.course_exam_test));
        }
    }

    /**
     * Shown only when the course authority exists and getDiscuss() returns 1.
     */
    public void updateTopicLabel() {
        if (viewModel.getCourseAuthority() != null && viewModel.getCourseAuthority().getDiscuss() == 1) {
            topicLabel.show();
        } else {
            topicLabel.hide();
        }
    }

    public void onPageSelected() {
    }

    /**
     * Takes the JSON a web page returned after a teaching plan was picked. It returns early when
     * the header has no lesson or the lesson already has a teach plan PPT or id, so a plan is only
     * attached when none is set. Only a typeflag of CXWEB_DATA_TEACHINGPLAN is accepted, and only
     * the first entry of info is used; a parse failure leaves teachPlan null and ends the method.
     */
    public void onTeachPlanResult(String result) {
        Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null || (!CommonUtils2.isBlank(curriculum.getTeachPlanPPT())
                || !CommonUtils2.isBlank(curriculum.getTeachPlanId()))) {
            return;
        }
        TeachPlan teachPlan = null;
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                if (Objects.equals(object.optString("typeflag"), "CXWEB_DATA_TEACHINGPLAN")) {
                    JSONArray info = object.optJSONArray("info");
                    if (info != null && info.length() > 0) {
                        teachPlan = JsonUtils.fromJson(info.getJSONObject(0).toString(), TeachPlan.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (teachPlan == null) {
            return;
        }
        // The lesson is captured at request time, so the reload after success uses the same ids
        // even if the field changes meanwhile.
        Curriculum current = curriculum;
        viewModel.queryTeachPlanPpt(curriculum.getLessonId(), curriculum.getLessonConfigUuid(),
                teachPlan.getPptObjectId(), teachPlan.getAid(), teachPlan.getTitle(), curriculum.getCurriculumId())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        // The teach plan button is disabled while the request runs and enabled
                        // again on every outcome, through showError or the success branch.
                        if (apiResponse.isLoading()) {
                            curriculumHeader.setTeachPlanClickable(false);
                        } else if (apiResponse.isSuccess()) {
                            curriculumHeader.setTeachPlanClickable(true);
                            String jsonResult = apiResponse.data;
                            // resultCode starts at 0, so a null or unparsable body counts as
                            // failure and shows errorMsg, which may then be null.
                            int resultCode = 0;
                            String errorMsg = null;
                            if (jsonResult != null) {
                                try {
                                    JSONObject responseObject = new JSONObject(jsonResult);
                                    resultCode = responseObject.optInt("result");
                                    errorMsg = responseObject.optString("errorMsg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (resultCode == 1) {
                                // A successful link also sets locationUpdated, and the reload
                                // publishes a new curriculum that refreshCurriculum binds to the
                                // header.
                                locationUpdated = true;
                                viewModel.loadCurriculum(current.getLessonConfigUuid(),
                                        current.getLessonId(), current.getCurriculumId());
                            } else {
                                showError(errorMsg);
                            }
                        } else if (apiResponse.isError()) {
                            String errorMsg = ErrorMessages.getMessage(apiResponse.throwable);
                            showError(errorMsg);
                        }
                    }

                    // Helper on the observer so both failure paths re-enable the button before the
                    // toast.
                    public final void showError(String errorMsg) {
                        curriculumHeader.setTeachPlanClickable(true);
                        CxToast.makeText(getContext(), errorMsg).show();
                    }
                });
    }

    /**
     * Loads all task sections. It does nothing once the fragment is detached or has no view, since
     * getViewLifecycleOwner throws IllegalStateException without a view. A refresh keeps
     * progressView hidden because the refresh layout shows its own indicator.
     */
    public void loadTasks(boolean isRefresh) {
        if (!isAdded()) {
            return;
        }
        final LifecycleOwner viewOwner;
        try {
            viewOwner = getViewLifecycleOwner();
        } catch (IllegalStateException e) {
            return;
        }
        // The status list "0,1,2" is sent as the filter; loadFirstTasks sends "0,1" instead.
        CourseApi.getInstance().queryMcodeStatus(course.id, clazz.id, "", "0,1,2")
                .observe(viewOwner, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            if (isRefresh) {
                                progressView.setVisibility(View.GONE);
                            } else {
                                progressView.setVisibility(View.VISIBLE);
                            }
                        } else if (apiResponse.isSuccess()) {
                            // The result goes to onTaskListResult, which also ends the
                            // pull-to-refresh animation when a list is built.
                            progressView.setVisibility(View.GONE);
                            onTaskListResult(apiResponse.data, isRefresh);
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                            refreshLayout.finishRefresh();
                        }
                    }
                });
    }

    /**
     * Runs only while the list is empty, so it never overwrites rows already shown. It unfolds the
     * list first and is observed with the fragment, not the view, as owner.
     */
    public void loadFirstTasks() {
        if (!taskItems.isEmpty()) {
            return;
        }
        listFolded = false;
        CourseApi.getInstance().queryMcodeStatus(course.id, clazz.id, "", "0,1")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            onTaskListResult(apiResponse.data, false);
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Skipped when the class has no bulletin board id; otherwise the recent-topic data goes to the
     * topic label.
     */
    public void loadDiscussion() {
        if (StringUtils3.isBlank(clazz.bbsid)) {
            return;
        }
        CourseApi.getInstance().queryClassBbs("", clazz.bbsid, clazz.id)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            onTopicResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Only status 1 is used, and the data is cast to the label's recent-data type.
     */
    public final void onTopicResult(Result result) {
        if (result.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData data = (CourseTopicLabel.GroupRecentData) result.getData();
            if (data != null) {
                topicLabel.bindRecentData(data);
            }
        }
    }

    /**
     * Stores the count and updates the empty placeholder, whose wording depends on whether the
     * count is above 0.
     */
    public final void onTaskCountResult(Result result) {
        if (result.getStatus() == 1) {
            courseTaskCount = (Integer) result.getData();
            updateEmptyView();
        }
    }

    /**
     * Rewrites the result in place from its raw JSON: {"status":1,"count":5} gives status 1 and
     * data 5, any other status gives status 0, and a parse error or an empty body leaves the
     * result unchanged.
     */
    public final void parseCountResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            if (object.optInt("status") == 1) {
                int count = object.optInt("count");
                result.setStatus(1);
                result.setData(count);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1 the map of task lists is cached in ClassTaskManager, turned into sections, and
     * merged behind the PPT rows; any other status shows the server message.
     */
    public final void onTaskListResult(Result result, boolean isRefresh) {
        if (result.getStatus() == 1) {
            try {
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    new JSONObject(result.getRawData());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Tells the list and the footer that loading finished with no further page.
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
            Map<Integer, List<ClassTaskItem>> classTaskMap = (Map<Integer, List<ClassTaskItem>>) result.getData();
            // The map is cached before buildTaskList, which copies each list before adding header
            // rows, so the cached lists keep no section headers.
            saveTaskCache(classTaskMap);
            List<ClassTaskItem> tasks = buildTaskList(classTaskMap);
            if (tasks != null) {
                refreshLayout.finishRefresh();
                groupedItems.clear();
                groupedItems.addAll(tasks);
                mergeTaskItems();
                // mergeTaskItems restores every row, so a folded list has to be folded again here.
                if (listFolded) {
                    foldTaskList(true);
                }
            }
            // Run even when no list was built, so the placeholder matches the current rows.
            updateEmptyView();
        } else {
            CxToast.makeText(getContext(), result.getMessage()).show();
        }
    }

    /**
     * Builds the displayed sections from the map: the UNGROUPED_KEY list first, then TASK_KEY,
     * then MOVE_KEY, each preceded by a header row with id 30578, 30577 or 30579 and type -1. An
     * empty list gets no header. For example, two TASK_KEY tasks and one MOVE_KEY task give
     * [30577, t1, t2, 30579, e1], and endedItems holds the last two rows.
     */
    public final List<ClassTaskItem> buildTaskList(Map<Integer, List<ClassTaskItem>> taskMap) {
        List<ClassTaskItem> tasks = new ArrayList<>();
        // A new list, not a cleared one, so the header rows and sizes that foldTaskList works with
        // always come from this load.
        endedItems = new ArrayList<>();

        List<ClassTaskItem> unStartTasks = new ArrayList<>();
        List<ClassTaskItem> startTasks = new ArrayList<>();
        unStartTasks.addAll(taskMap.get(ClassTaskManager.TASK_KEY));
        startTasks.addAll(taskMap.get(ClassTaskManager.UNGROUPED_KEY));
        endedItems.addAll(taskMap.get(ClassTaskManager.MOVE_KEY));
        ClassTaskItem unStartHeader = new ClassTaskItem();
        TaskGroup tg1 = new TaskGroup();
        // getGroupType and foldTaskList recognise the sections by these three ids, so the ids must
        // stay distinct from real group ids.
        tg1.setId(30577);
        tg1.setName("未开始");
        tg1.setType(-1);
        unStartHeader.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        unStartHeader.setTaskGroup(tg1);
        if (!unStartTasks.isEmpty()) {
            unStartTasks.add(0, unStartHeader);
        }

        ClassTaskItem startHeader = new ClassTaskItem();
        TaskGroup tg2 = new TaskGroup();
        tg2.setId(30578);
        startHeader.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        tg2.setName("进行中");
        tg2.setType(-1);
        startHeader.setTaskGroup(tg2);
        if (!startTasks.isEmpty()) {
            startTasks.add(0, startHeader);
        }

        ClassTaskItem endHeader = new ClassTaskItem();
        endHeader.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup tg3 = new TaskGroup();
        tg3.setId(30579);
        tg3.setName("已结束");
        tg3.setType(-1);
        endHeader.setTaskGroup(tg3);
        if (!endedItems.isEmpty()) {
            endedItems.add(0, endHeader);
        }

        tasks.addAll(startTasks);
        tasks.addAll(unStartTasks);
        tasks.addAll(endedItems);

        return tasks;
    }

    /**
     * Hands the map to the singleton so the edit screens and updateTaskGroupNames can read it
     * back.
     */
    public final void saveTaskCache(Map<Integer, List<ClassTaskItem>> taskMap) {
        ClassTaskManager classTaskManager = ClassTaskManager.getInstance(getContext());
        classTaskManager.setTaskMap(taskMap);
    }

    /**
     * Callbacks from rows inside the adapter. Fold state is written to listFolded before folding,
     * so onTaskListResult can reapply it.
     */
    public ClassTaskAdapter.OnTaskOptionListener taskAdapterListener = new ClassTaskAdapter.OnTaskOptionListener() {

        @Override
        public void onTaskSelected(ClassTask classTask) {

        }

        // A header's fold arrow opens or closes that group's rows below the given position.
        @Override
        public void onGroupFoldClick(ClassTaskItem item, int pos) {
            toggleTaskGroup(item, pos);
        }

        // The task's action button opens the QR code transfer page of that task.
        @Override
        public void onTaskActionClick(ClassTask classTask) {
            openQrCodeWeb(classTask);
        }

        @Override
        public void onOptionToggled(boolean fold) {
            // The flag follows the user's choice, so onTaskListResult folds again on a reload
            // only while the list is folded.
            listFolded = fold;
            foldTaskList(fold);
        }
    };

    /**
     * Long-pressing a row of the task-group type opens the add-task editor; other rows ignore long
     * presses.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            if (adapter.getItem(position).getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                openAddTask();
            }
        }
    };

    /**
     * Taps go through onTaskClicked, which throttles repeat taps and ignores null rows.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ClassTaskItem item = adapter.getItem(position);
            onTaskClicked(item);
        }
    };

    /**
     * Maps a swipe-menu index to an action. Tasks with status 0 use three indexes (0 manage, 1
     * move, 2 delete) and every other row uses two (0 move, 1 delete). This has to match the menu
     * swipeMenuCreator built, which chooses three or two items by view type, not by status.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPos) {
            // Fast repeat taps on a menu button are dropped.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassTaskItem item = adapter.getItem(adapterPos);
            int position = menuBridge.getPosition();
            if (item.getClassTask() != null && item.getClassTask().getStatus() == 0) {
                if (position == 0) {
                    openEditTask();
                    menuBridge.closeMenu();
                } else if (position == 1) {
                    // 移动
                    openEditTaskItem(item);
                    menuBridge.closeMenu();
                } else if (position == 2) {
                    // 删除
                    confirmDelete(item);
                    menuBridge.closeMenu();
                }
            } else {
                if (position == 0) {
                    // move
                    openEditTaskItem(item);
                    menuBridge.closeMenu();
                } else if (position == 1) {
                    confirmDelete(item);
                    menuBridge.closeMenu();
                }
            }
        }
    };

    /**
     * Builds the right-hand swipe menu by view type: the task type gets move and delete, and the
     * not-started type gets sort, move and delete. Any other view type, such as headers, gets no
     * menu.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            int type = adapter.getItemViewType(position);
            if (type == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK.ordinal()) {
                // 移动
                SwipeMenuItem moveItem = createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move));
                swipeRightMenu.addMenuItem(moveItem);
                // 删除
                SwipeMenuItem item = createSwipeMenuItem(getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete));
                swipeRightMenu.addMenuItem(item);
            } else if (type == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
                // 未开始的任务可以排序
                SwipeMenuItem sortItem = createSwipeMenuItem(getString(com.gartetor.R.string.sort), getResources().getColor(R.color.common_stick));
                swipeRightMenu.addMenuItem(sortItem);
                // 移动
                SwipeMenuItem moveItem = createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move));
                swipeRightMenu.addMenuItem(moveItem);
                // 删除
                SwipeMenuItem item = createSwipeMenuItem(getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete));
                swipeRightMenu.addMenuItem(item);
            }
        }
    };

    /**
     * One Paint reused to measure every menu title.
     */
    public Paint textPaint = new Paint();

    /**
     * Sizes each button to its text: the title width at 16sp plus 24dp of padding. For a title
     * 64px wide at a density where 24dp is 48px, the button is 112px wide; both casts drop
     * fractions.
     */
    public final SwipeMenuItem createSwipeMenuItem(String title, int bgColor) {
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
        int width = (int) ((int) textPaint.measureText(title) + DimensionUtils.dpToPx(getContext(), 24.0F));
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Tasks with status 0 get a different warning message. The task is removed only when the
     * positive button is pressed.
     */
    public void confirmDelete(ClassTaskItem classTaskItem) {
        String title = getResources().getString(R.string.activity_delete_message);
        if (classTaskItem.getClassTask() != null && classTaskItem.getClassTask().getStatus() == 0) {
            title = getResources().getString(R.string.something_delete_resource);
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(title)
                .setPositiveButton(
                        com.gartetor.R.string.common_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                deleteTask(classTaskItem);
                            }
                        })
                .setNegativeButton(
                        com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Pull-to-refresh clears the ended section and unfolds before reloading, so the new list shows
     * every section.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            endedItems.clear();
            listFolded = false;
            loadTasks(true);
        }
    };

    /**
     * Queries live status only when the lesson shows a live button that exists and whose code is
     * not 3.
     */
    public final void loadZhiBoStatus() {
        if (curriculum != null && curriculum.getShowZhiBoButton() == 1
                && curriculum.getZhiBoButton() != null) {
            if (curriculum.getZhiBoButton().getCode() != 3) {
                queryZhiBoStatus(curriculum);
            }
        }
    }

    private void queryZhiBoStatus(Curriculum curriculum) {
        viewModel.loadZhiBoStatus(curriculum.getLessonConfigUuid(),
                curriculum.getLessonId(), curriculum.getCurriculumId());
    }

    /**
     * Copies the new code and app URL onto the lesson's live button and rebinds the header only
     * when the code changed, so repeated equal results cause no redraw.
     */
    public final void observeZhiBo() {
        viewModel.getZhiBoStatusLiveData().observe(getViewLifecycleOwner(), new Observer<ZhiBoStatus>() {
            @Override
            public void onChanged(@Nullable ZhiBoStatus statusData) {
                if (curriculum.getZhiBoButton() != null) {
                    if (curriculum.getZhiBoButton().getCode() != statusData.getCode()) {
                        curriculum.getZhiBoButton().setCode(statusData.getCode());
                        curriculum.getZhiBoButton().setAppurl(statusData.getAppurl());
                        curriculumHeader.bindCurriculum(curriculum, true);
                    }
                }
            }
        });
    }

    /**
     * Options for the online-way popup. Without a server list it offers the five built-in types
     * with ids 1 to 5; otherwise one item per server entry, with the icon chosen by type. Both end
     * with the "other" item, id -1. The popup is built once, so this list reflects the lesson at
     * its first opening.
     */
    public final List<BottomItem> buildOnlineWays() {
        List<BottomItem> list = new ArrayList<>();
        Curriculum curriculum = this.curriculum;
        if (curriculum == null || CommonUtils2.anyCollectionEmpty(curriculum.getOnlineWayList())) {
            list.add(createBottomItem(1, getResources().getString(R.string.curriculum_elnoren_class),
                    R.drawable.icon_curriculum_elnoren_class));
            list.add(createBottomItem(2, getResources().getString(R.string.curriculum_tecent_metting),
                    R.drawable.icon_curriculum_tecent_metting));
            list.add(createBottomItem(3, getResources().getString(R.string.curriculum_dingding),
                    R.drawable.icon_curriculum_dingding));
            list.add(createBottomItem(4, "Zoom", R.drawable.icon_curriculum_zoom));
            list.add(createBottomItem(5, "Class In", R.drawable.icon_curriculum_class_in));
        } else {
            for (OnlineWay way : curriculum.getOnlineWayList()) {
                list.add(createBottomItem(way.getOnlineType(), way.getTitle(),
                        getOnlineIcon(way.getOnlineType())));
            }
        }
        list.add(createBottomItem(-1, getResources().getString(R.string.curriculum_other),
                R.drawable.icon_curriculum_other));
        return list;
    }

    /**
     * The item's id carries the type that the popup's switch uses.
     */
    public final BottomItem createBottomItem(int type, String title, int icon) {
        BottomItem item = new BottomItem();
        item.setId(type);
        item.setTitle(title);
        item.setLeft(icon);
        return item;
    }

    /**
     * Types 1 to 5 have their own icons; any other type, for example 7, gets the "other" icon.
     */
    public final int getOnlineIcon(int type) {
        switch (type) {
            case 1:
                return R.drawable.icon_curriculum_elnoren_class;
            case 2:
                return R.drawable.icon_curriculum_tecent_metting;
            case 3:
                return R.drawable.icon_curriculum_dingding;
            case 4:
                return R.drawable.icon_curriculum_zoom;
            case 5:
                return R.drawable.icon_curriculum_class_in;
        }
        return R.drawable.icon_curriculum_other;
    }

    /**
     * Handles the header's buttons. Most of them open a URL from the lesson, and only when that
     * URL is not blank.
     */
    public CourseCurriculumHeader.CurriculumOptionListener curriculumHeaderListener = new CourseCurriculumHeader.CurriculumOptionListener() {
        // Priority: a meet code joins that meeting; otherwise, with no online URL, the lesson's
        // note opens by its note cid; otherwise the online URL opens as a web page.
        @Override
        public void onOnlineLocationClick() {
            if (curriculum == null) return;
            if (CommonUtils2.isNotBlank(curriculum.getMeetCode())) {
                MeetingUtils.joinMeeting(getActivity(), curriculum.getMeetCode());
            } else if (CommonUtils2.isBlank(curriculum.getOnlineLocationUrl())) {
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra("uId", AccountManager.getInstance().getAccount().getPuid());
                intent.putExtra("noteId", curriculum.getNoteCid());
                startActivity(intent);
            } else {
                WebAppLauncher.launchWithTitle(getActivity(), null, curriculum.getOnlineLocationUrl());
            }
        }

        // Opens the lesson's edit page for a result, handled under REQUEST_EDIT_URL.
        @Override
        public void onCourseSettingsClick() {
            openCurriculumEditUrl();
        }

        // Opens the note editor with editor type 12 and the lesson's attachments; the picked note
        // comes back under REQUEST_NOTE_SELECT.
        @Override
        public void onTeacherNoteClick() {
            openNoteEditorByType(12);
        }

        // Without a unit note URL the course note opens by its cid. The blank check reads the
        // header's lesson and the URL comes from the field, which refreshCurriculum and initView
        // keep as the same object.
        @Override
        public void onNoteEditClick() {
            Curriculum curriculum = curriculumHeader.getCurriculum();
            if (curriculum != null) {
                if (StringUtils.isEmpty(curriculum.getUnitNoteUrl())) {
                    Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                    intent.putExtra("noteId", curriculum.getCourseNoteCid());
                    startActivity(intent);
                } else {
                    WebBridgeManager.getInstance().getHandler().open(getContext(), new WebLink()
                            .setUrl(ClassTaskCurriculumFragment.this.curriculum.getUnitNoteUrl()).setToolbarType(2));
                }
            }
        }

        // Opens the location dialog for the lesson the header shows.
        @Override
        public void onLocationClick() {
            Curriculum curriculum = curriculumHeader.getCurriculum();
            showLocationDialog(curriculum);
        }

        @Override
        public void onStudyNoteClick() {

        }

        // Opens the course through the host activity, which must be a ClassCurriculumTaskActivity
        // for the cast to succeed.
        @Override
        public void onCourseClick() {
            ((ClassCurriculumTaskActivity) getActivity()).openTeacherCourse();
        }

        // Prefers the class entry from the course's class list, records the navigation event, and
        // opens the class chat.
        @Override
        public void onClassClick() {
            Clazz clazz = findCurrentClazz();
            if (clazz != null) {
                CourseNavTracker.reportEvent5131();
                openClassChat(clazz);
            }
        }

        // Acts only when a lesson is set and its attendance URL is not blank.
        @Override
        public void onAttendClick() {
            if (curriculum != null && CommonUtils2.isNotBlank(curriculum.getAttendanceUrl())) {
                WebBridgeManager.getInstance().getHandler().open(getContext(), new WebLink()
                        .setUrl(curriculum.getAttendanceUrl()).setToolbarType(2));
            }
        }

        @Override
        public void onPunchClick() {
            if (curriculum != null && CommonUtils2.isNotBlank(curriculum.getPunchButton().getUrl())) {
                WebBridgeManager.getInstance().getHandler().open(getContext(), new WebLink()
                        .setUrl(curriculum.getPunchButton().getUrl()).setToolbarType(2));
            }
        }

        // A teach plan PPT URL takes priority; otherwise a teach plan id opens the plan as a note;
        // with neither, nothing happens.
        @Override
        public void onTeachPlanClick() {
            if (curriculum == null) return;
            if (CommonUtils2.isNotBlank(curriculum.getTeachPlanPPT())) {
                WebBridgeManager.getInstance().getHandler()
                        .open(getContext(), new WebLink().setUrl(curriculum.getTeachPlanPPT()));
            } else if (CommonUtils2.isNotBlank(curriculum.getTeachPlanId())) {
                openNewNote();
            }
        }

        // The live page opens only for live button codes 1 and 3.
        @Override
        public void onZhiboClick() {
            if (curriculum != null && curriculum.getZhiBoButton() != null
                    && (curriculum.getZhiBoButton().getCode() == 1
                    || curriculum.getZhiBoButton().getCode() == 3)) {
                WebBridgeManager.getInstance().getHandler().open(getContext(), new WebLink()
                        .setUrl(curriculum.getZhiBoButton().getAppurl()).setToolbarType(2));
            }
        }

        @Override
        public void onZhiboLiveDescriptionClick() {
            if (CommonUtils2.isNotBlank(curriculum.getClassRoomLive().getLiveButton().getWebUrl())) {
                WebBridgeManager.getInstance().getHandler().open(getContext(), new WebLink()
                        .setUrl(curriculum.getClassRoomLive().getLiveButton().getWebUrl()).setToolbarType(2));
            }
        }

        @Override
        public void onPlatformDescriptionClick() {
            if (CommonUtils2.isNotBlank(curriculum.getClassRoomLive().getLivePlatform().getWebUrl())) {
                WebBridgeManager.getInstance().getHandler().open(getContext(), new WebLink()
                        .setUrl(curriculum.getClassRoomLive().getLivePlatform().getWebUrl()).setToolbarType(2));
            }
        }

        // Opens the teaching-plan list for this course and class in the common web viewer and
        // records that a plan may have been chosen, which isTeachPlanChosen reports.
        @Override
        public void onTeachPlanPptClick() {
            Clazz clazz = course != null ? findCurrentClazz() : null;
            if (course != null && clazz != null) {
                String url = String.format("https://learn.example/widget/teachingPlan/teachingPlanListView?courseId=%s&classId=%s",
                        course.getId(), ClassTaskCurriculumFragment.this.clazz.getId());
                Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(1);
                params.setToolbarType(2);
                params.setUrl(url);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
                setTeachPlanChosen(true);
            }
        }

        // Delegates to the host activity, which must be a ClassCurriculumTaskActivity.
        @Override
        public void onAccessoryClick() {
            ((ClassCurriculumTaskActivity) getActivity()).loadCourseQrAndShowInfo();
        }
    };

    /**
     * Opened for a result; onActivityResult passes a decremented level back up the chain of
     * screens.
     */
    public void openCurriculumEditUrl() {
        if (curriculum != null && CommonUtils2.isNotBlank(curriculum.getEditUrl())) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(curriculum.getEditUrl());
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_EDIT_URL);
        }
    }

    /**
     * The dialog is created once and reused, but its lesson, teacher mode and listener are set
     * again on every call. Confirming sends the values through updateLocation, and the online
     * option opens the online-way popup.
     */
    public final void showLocationDialog(Curriculum curriculum) {
        if (locationDialog == null) {
            locationDialog = new CurriculumSettingsDialog(getActivity());
        }
        locationDialog.setCurriculum(curriculum);
        locationDialog.setTeacher(true);
        locationDialog.setOptionListener(new CurriculumSettingsDialog.OptionListener() {
            @Override
            public void onOnlineConfirm() {
                showOnlineWayDialog();
            }

            @Override
            public void onConfirm(String location, String onlineLocation) {
                updateLocation(location, onlineLocation);
            }

            @Override
            public void onLocationClick() {
                WebBridgeManager.getInstance().getHandler().open(getContext(),
                        new WebLink().setToolbarType(2).setUrl("https://kb.example/res/app/curriculum/locationHistory.html"));
            }
        });
        locationDialog.show();
    }

    /**
     * Refreshes and, if needed, reshows the dialog; showLocationDialog must have created it first.
     */
    public final void showLocationDialogWith(Curriculum curriculum) {
        locationDialog.setCurriculum(curriculum);
        locationDialog.refreshView();
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    /**
     * Sends every lesson location value in one request. Only non-blank values are sent, and a
     * meeting join URL in tencentMeeting replaces the typed online location. puid,
     * lessonConfigUuid, lessonId and updateLocationType "0" are always included.
     */
    public final void updateLocation(String location, String onlineLocation) {
        if (curriculum == null) return;
        // The QR code of the selected class room becomes meetCode.
        String meetCode = null;
        if (elnoRenClass != null) {
            meetCode = elnoRenClass.getQrcode();
        }
        HashMap<String, String> params = new HashMap<>();
        if (CommonUtils2.isNotBlank(location)) {
            params.put("location", location);
        }
        // For example, a typed onlineLocation "x" together with a stored join URL sends the join
        // URL as onlineLocation.
        if (tencentMeeting != null && CommonUtils2.isNotBlank(tencentMeeting.getJoin_url())) {
            params.put("onlineLocation", tencentMeeting.getJoin_url());
        } else if (CommonUtils2.isNotBlank(onlineLocation)) {
            params.put("onlineLocation", onlineLocation);
        }
        if (CommonUtils2.isNotBlank(onlineLocationUrl)) {
            params.put("onlineLocationUrl", onlineLocationUrl);
        }
        if (tencentMeeting != null && CommonUtils2.isNotBlank(tencentMeeting.getMeeting_code())) {
            params.put("tencentCode", tencentMeeting.getMeeting_code());
        }
        if (CommonUtils2.isNotBlank(onlineNoteCid)) {
            params.put("onlineLocationNoteCid", onlineNoteCid);
        }
        if (CommonUtils2.isNotBlank(meetCode)) {
            params.put("meetCode", meetCode);
        }
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("lessonConfigUuid", curriculum.getLessonConfigUuid());
        params.put("lessonId", curriculum.getLessonId());
        params.put("updateLocationType", "0");
        viewModel.queryByParams(params)
                .observe(this, new Observer<Resource2<TData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData> apiResponse) {
                        if (apiResponse.isLoading()) {

                        } else if (apiResponse.isSuccess()) {
                            // Only result 1 counts; the lesson is then reloaded so the header
                            // shows the new location. Loading and error states are ignored.
                            if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                                locationUpdated = true;
                                viewModel.loadCurriculum(curriculum.getLessonConfigUuid(),
                                        curriculum.getLessonId(), curriculum.getCurriculumId());
                            }
                        } else if (apiResponse.isError()) {

                        }
                    }
                });
    }

    /**
     * Sets the flag before checking for a lesson, so it is true even when nothing is changed. The
     * header's lesson object is edited in place, so the dialog shows the new location before the
     * reload arrives.
     */
    public void setCurriculumLocation(String location) {
        locationUpdated = true;
        Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) return;
        curriculum.setLocation(location);
        showLocationDialogWith(curriculum);
        viewModel.loadCurriculum(curriculum.getLessonConfigUuid(),
                curriculum.getLessonId(), curriculum.getCurriculumId());
    }

    /**
     * Builds the class-room choice from the three values and shows it in the dialog, which must
     * already exist.
     */
    public void setElnoRenClass(String uuid, String title, String qrcode) {
        elnoRenClass = new ElnoRenClass();
        elnoRenClass.setUuid(uuid);
        elnoRenClass.setTitle(title);
        elnoRenClass.setQrcode(qrcode);
        locationDialog.setClassInfo(elnoRenClass);
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    public boolean isLocationUpdated() {
        return locationUpdated;
    }

    public void setTeachPlanChosen(boolean chosen) {
        this.teachPlanChosen = chosen;
    }

    public boolean isTeachPlanChosen() {
        return teachPlanChosen;
    }

    /**
     * Returns the class-list entry whose id matches clazz.id, which may carry more data than the
     * field; with no list or no match it returns the field itself. For example, list ids [a, b]
     * and clazz id b return the list's b entry.
     */
    public final Clazz findCurrentClazz() {
        boolean getCorrectClass = false;
        Clazz c = null;
        if (course != null && course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                if (StringUtils3.isEqual(course.clazzList.get(i).id, clazz.id)) {
                    c = course.clazzList.get(i);
                    getCorrectClass = true;
                    break;
                }
            }
        }
        if (!getCorrectClass) {
            c = clazz;
        }
        return c;
    }

    /**
     * Both a failed status and a missing or blank http address show the same error toast.
     */
    public final void onImageUrlResult(Result result) {
        if (result.getStatus() == 1) {
            CloudObject cl = (CloudObject) result.getData();
            //url为空 || http也为空
            if (cl == null || StringUtils3.isBlank(cl.getHttp())) {
                CxToast.makeText(getContext(), "获取图片地址出错！").show();
            } else {
                ArrayList<String> images = new ArrayList<>();
                images.add(cl.getHttp());
                TopicImageViewerActivity.openUrlsFromContext(getContext(), images, 0);
            }
        } else {
            CxToast.makeText(getContext(), "获取图片地址出错！").show();
        }
    }

    /**
     * Loading and error states are ignored; only a successful response reaches playVideo.
     */
    public final void observeCloudMedia(final YunPan file) {
        CourseApi.getInstance().getCloudMedia(file.getResid(), file.getObjectId()).observe(this,
                new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> apiResponse) {
                        if (apiResponse.isLoading()) {

                        } else if (apiResponse.isSuccess()) {
                            playVideo(apiResponse.data, file);
                        } else if (apiResponse.isError()) {

                        }
                    }
                });
    }

    /**
     * Remembers the file for the fallback player. The URL is the hd address, or sd when hd is
     * empty. While casting is active (status 1) the media goes to the screen; otherwise video
     * opens in the player and anything else, such as audio from openYunPanResource, falls back to
     * refreshDalneTia. A failed response shows its message or a fixed one.
     */
    public final void playVideo(CloudMediaResponse response, YunPan file) {
        yunPanFile = file;
        if (response.getResult()) {
            CloudVideoObject videoObject = response.getData();
            if (videoObject != null) {
                String url = videoObject.getHd();
                if (StringUtils3.isEmpty(url)) {//暂无hd,取sd
                    url = videoObject.getSd();
                }
                ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
                if (castScreenManager.getStatus() == 1) {
                    if (DalneTiaFileUtils.isVideoYunPan(file)) {
                        castScreenManager.openWebCast(getContext(), url, videoObject.getHd(),
                                videoObject.getSd(), videoObject.getMd(), file.getName());
                    } else {
                        castScreenManager.openMedia(getContext(), url, file.getName());
                    }
                } else if (DalneTiaFileUtils.isVideoYunPan(file)) {
                    Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                    //将后台拿到的数据进行转换成播放器能接收的数据
                    VideoItem videoItem = buildVideoItem(videoObject);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videoItem", videoItem);
                    bundle.putBoolean("videoCompleteExist", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    fallbackPlay();
                }
            }
        } else {
            if (StringUtils3.isEmpty(response.getMsg())) {
                CxToast.makeText(getContext(), "暂时无法播放，请稍后再试!").show();
            } else {
                CxToast.makeText(getContext(), response.getMsg()).show();
            }
        }
    }

    /**
     * 由于video以外的类型的媒体文件获取地址失败都通过降级到云盘的逻辑
     */
    public final void fallbackPlay() {
        //降级到云盘播放
        refreshDalneTia();
    }

    /**
     * Adds one clarity entry per non-blank address, in the order HD, SD, MD; for example, a blank
     * hd with sd and md set gives [SD, MD]. The name is left empty.
     */
    public final VideoItem buildVideoItem(CloudVideoObject videoObject) {
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<>();
        if (!StringUtils3.isBlank(videoObject.getHd())) {//高清
            ClarityItem VLineHD = new ClarityItem();
            VLineHD.setType("HD");
            VLineHD.setUrl(videoObject.getHd());
            VLineHD.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_HD));
            carityList.add(VLineHD);
        }
        if (!StringUtils3.isBlank(videoObject.getSd())) { //普清
            ClarityItem VLineSD = new ClarityItem();
            VLineSD.setType("SD");
            VLineSD.setUrl(videoObject.getSd());
            VLineSD.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_SD));
            carityList.add(VLineSD);
        }
        if (!StringUtils3.isBlank(videoObject.getMd())) {//标清
            ClarityItem VLineMD = new ClarityItem();
            VLineMD.setType("MD");
            VLineMD.setUrl(videoObject.getMd());
            VLineMD.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_MD));
            carityList.add(VLineMD);
        }
        address.setCarityList(carityList);
        videoItem.setAddress(address);
        videoItem.setName("");

        return videoItem;
    }

    /**
     * Serialises the file for the PPT screen. When the suffix is empty it is taken from the name:
     * "notes.final.pptx" gives "pptx", and a name with no dot gives the whole name. Any exception
     * leaves the object partly filled.
     */
    public final String buildPptData(YunPan dalneTiaFile) {
        JSONObject object = new JSONObject();
        try {
            object.put("objectId", dalneTiaFile.getObjectId());
            object.put("size", dalneTiaFile.getSize());
            String name = dalneTiaFile.getName();
            object.put("name", name);
            String suffix = dalneTiaFile.getSuffix();
            object.put("suffix", StringUtils3.isEmpty(suffix) ? name.substring(name.lastIndexOf(".") + 1, name.length()) : suffix);
            if (!StringUtils3.isEmpty(dalneTiaFile.getResid())) {
                object.put("resid", dalneTiaFile.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + object.toString();
    }

    /**
     * PPT rows are replaced only when the server list is non-empty, so an empty list keeps the
     * previous rows; the placeholder is updated on every status-1 result.
     */
    public final void onPptResult(Result result) {
        if (result.getStatus() == 1) {
            ClassTaskData data = (ClassTaskData) result.getData();
            if (data != null && data.getData() != null) {
                List<ClassTaskItem> pptTasks = new ArrayList<>();
                List<ClassPPT> pptList = data.getData().getList();
                if (pptList != null && !pptList.isEmpty()) {
                    for (ClassPPT ppt : pptList) {
                        ClassTaskItem item = new ClassTaskItem();
                        item.setItemType(ClassTaskItem.ITEM_TYPE_PPT);
                        item.setClassPPT(ppt);
                        pptTasks.add(item);
                    }
                    pptItems.clear();
                    pptItems.addAll(pptTasks);
                    mergeTaskItems();
                }
            }
            updateEmptyView();
        } else {
            CxToast.makeText(getContext(), result.getMessage()).show();
        }
    }

    /**
     * Rebuilds taskItems as PPT rows followed by the sections, which brings back any rows that
     * folding had removed.
     */
    public final void mergeTaskItems() {
        taskItems.clear();
        taskItems.addAll(0, pptItems);
        taskItems.addAll(groupedItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * A folded list never shows a placeholder. Otherwise one is shown only when both taskItems and
     * endedItems are empty.
     */
    public final void updateEmptyView() {
        if (listFolded) {
            emptyTipView.setVisibility(View.GONE);
            emptyTipView2.setVisibility(View.GONE);
            return;
        }
        if (taskItems.isEmpty() && endedItems.isEmpty()) {
            handleEmptyPlaceholder();
        } else {
            emptyTipView.setVisibility(View.GONE);
            emptyTipView2.setVisibility(View.GONE);
        }
    }

    /**
     * With tasks elsewhere in the course (count above 0), both tips are shown, each with part of
     * its text coloured; that part has to occur in the full string, since its index starts the
     * span. With no tasks both tips stay hidden. Tapping the first tip asks to sync.
     */
    private void handleEmptyPlaceholder() {
        if (courseTaskCount > 0) {
            String tagStr = getString(R.string.course_no_task_tag1);
            String tagStr1 = getString(R.string.course_no_task_tag1_1);
            int index1 = tagStr.indexOf(tagStr1);
            SpannableStringBuilder spannable1 = new SpannableStringBuilder(tagStr);
            spannable1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index1, index1 + tagStr1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            emptyTipView.setText(spannable1);
            emptyTipView.setVisibility(View.VISIBLE);
            String tagStr2 = getString(R.string.course_no_task_tag2);
            String tagStr22 = getString(R.string.course_no_task_tag2_1);
            int index2 = tagStr2.indexOf(tagStr22);
            SpannableStringBuilder spannable2 = new SpannableStringBuilder(tagStr2);
            spannable2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index2, index2 + tagStr22.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            emptyTipView2.setText(spannable2);
            emptyTipView2.setVisibility(View.VISIBLE);

        } else {
            emptyTipView.setVisibility(View.GONE);
            String tagStr1 = getString(R.string.course_no_task_tag3);
            emptyTipView2.setText(tagStr1);
            emptyTipView2.setVisibility(View.GONE);
        }
        // Set on every call; each new listener replaces the previous one.
        emptyTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showSyncDialog();

                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Confirming starts the course-user query whose result may reload the list.
     */
    public final void showSyncDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage("\u786e\u8ba4\u4ece\u5176\u4ed6\u73ed\u7ea7\u540c\u6b65\u6d3b\u52a8?");
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                observeDeleteResult();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Any non-empty raw body, whatever its status, reloads the list unfolded.
     */
    public final void onErrorResult(Result result) {
        if (!StringUtils3.isEmpty(result.getRawData())) {
            listFolded = false;
            loadTasks(true);
        }
    }

    /**
     * Queries the course user for this course, account and class; loadingView covers the request,
     * and success goes to onErrorResult.
     */
    public final void observeDeleteResult() {
        CourseApi.getInstance().queryCourseUser(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onErrorResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Status 2 shows a tips dialog, status 0 opens the task's URL, and any other status opens the
     * course chat, but only when the extra data holds chat info with a chat id. A positive
     * loadTimestamp is passed as the first message time. Every exception is caught and printed.
     */
    public final void handleChatTask(ClassTask classTask, JSONObject extraJson) {
        try {

            if (classTask.getStatus() == 2) {
                CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.setTitleText(getResources().getString(R.string.class_task_student_feed_back_tips));
                dialog.setPositiveButton("知道了", null);
                dialog.show();
            } else if (classTask.getStatus() == 0) {
                //未开始
                WebViewerParams avp = new WebViewerParams();
                avp.setUrl(extraJson.optString("url"));
                avp.setUseClientTool(2);
                Intent viewerIntent = new Intent(hostActivity, WebAppViewerActivity.class);
                viewerIntent.putExtra("webViewerParams", avp);
                startActivity(viewerIntent);
            } else {
                JSONObject courseChatInfo = extraJson.optJSONObject("courseChatInfo");
                ChatCourseInfo chatCourseInfo = null;
                if (courseChatInfo != null) {
                    chatCourseInfo = GsonHolder.gson().fromJson(courseChatInfo.toString(), ChatCourseInfo.class);
                }
                if (chatCourseInfo != null && !StringUtils3.isEmpty(chatCourseInfo.getChatid())) {
                    Intent courseChatIntent = new Intent(getActivity(), CourseChatActivity.class);
                    courseChatIntent.putExtra("chatCourseInfo", chatCourseInfo);
                    courseChatIntent.putExtra("imGroupName", chatCourseInfo.getChatid());
                    long loadTimestamp = extraJson.optLong("loadTimestamp", 0);
                    if (loadTimestamp > 0) {
                        courseChatIntent.putExtra("firstMsgTime", loadTimestamp);
                    }
                    courseChatIntent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_TASK_CHAT);
                    startActivity(courseChatIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * chapterData is a JSON string inside the extra data. The first chapter's id is the knowledge
     * id, and the outer object's id is passed as the course id.
     */
    public final void openChapterDetail(ClassTask classTask, JSONObject extraJson) {
        try {
            String cr = extraJson.optString("chapterData");
            if (!StringUtils3.isEmpty(cr)) {
                JSONObject ccr = new JSONObject(cr);
                JSONArray chapterList = ccr.optJSONArray("chapterList");
                String courseId = ccr.optString("id");
                if (chapterList != null && chapterList.length() > 0) {
                    JSONObject knowledgeObject = chapterList.getJSONObject(0);
                    if (knowledgeObject != null) {
                        String knowledgeId = knowledgeObject.optString("id");
                        Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("comefrom", "teacher");
                        intent.putExtra("isMirror", course.isMirror);
                        intent.putExtra("singleBrowse", true);
                        startActivity(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString returns an empty string when aid is missing, so teachPlanId is never null. The
     * tool list fixes which attachment types the editor offers.
     */
    public final void openNoteEditor(ClassTask classTask, JSONObject extraJson) {
        String teachPlanAid = extraJson.optString("aid");
        Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", "" + teachPlanAid);
        intent.putExtra("role", course.role);
        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_TEACH_PLAN);
        intent.putExtra("list_tools", new int[]{AttachmentItemFactory.SIGN_IN, AttachmentItemFactory.VOTE,
                AttachmentItemFactory.SEL_PERSON, AttachmentItemFactory.PREEMPTIVE_ANSWER,
                AttachmentItemFactory.DISCUSS_MISSION, AttachmentItemFactory.EXAMINATION,
                AttachmentItemFactory.TAKE_PIC, AttachmentItemFactory.VOTE_QUESTION,
                AttachmentItemFactory.GRADE, AttachmentItemFactory.MISSIONS,
                AttachmentItemFactory.TASK_TIMER, AttachmentItemFactory.LIVE, AttachmentItemFactory.NOTICE, AttachmentItemFactory.DATUM,
                AttachmentItemFactory.HOMEWORK, AttachmentItemFactory.SELECT_CHAPTER,
                AttachmentItemFactory.ALBUM, AttachmentItemFactory.YUN_PAN,
                AttachmentItemFactory.FILE, AttachmentItemFactory.NOTE, AttachmentItemFactory.LINKER});
        startActivityForResult(intent, REQUEST_EDIT_CURRICULUM);
    }

    /**
     * The typed address is stored in onlineLocationUrl for updateLocation, and the item title
     * becomes the dialog's online text.
     */
    public final void showLocationInput(final BottomItem item) {
        OnlineUrlDialog urlDialog = new OnlineUrlDialog(getContext());
        urlDialog.setTitleAndHint(item.getTitle(), "输入" + item.getTitle() + "地址");
        urlDialog.show();
        urlDialog.setListener(new OnlineUrlDialog.UrlListener() {
            @Override
            public void onConfirm(String text) {
                locationDialog.setOnlineText(item.getTitle());
                onlineLocationUrl = text;
                if (!locationDialog.isShowing()) {
                    locationDialog.show();
                }
            }
        });
    }

    /**
     * The class name is the course name in the 《》 brackets followed by the class name. On result 1
     * the class room is stored, its uuid becomes onlineNoteCid and its QR code later becomes
     * meetCode; the page opens under REQUEST_LOCATION, whose result reshows the location dialog.
     */
    public final void generateQr() {
        String className = "《" + course.name + "》" + clazz.name;
        viewModel.queryElnoRenClass(course.id, clazz.id, className,
                AccountManager.getInstance().getAccount().getPuid())
                .observe(this, new Observer<Resource2<TData<ElnoRenClass>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<ElnoRenClass>> apiResponse) {
                        if (apiResponse.isLoading()) {

                        } else if (apiResponse.isSuccess()) {
                            if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                                elnoRenClass = apiResponse.data.getData();
                                if (elnoRenClass != null) {
                                    locationDialog.setClassInfo(elnoRenClass);
                                    onlineNoteCid = elnoRenClass.getUuid();
                                    WebViewerParams webViewerParams = new WebViewerParams();
                                    webViewerParams.setUrl(CourseScheduleUrl.buildCourseUrl(elnoRenClass.getUuid(), elnoRenClass.getQrcode()));
                                    webViewerParams.setUseClientTool(2);
                                    Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
                                    intent.putExtra("webViewerParams", webViewerParams);
                                    startActivityForResult(intent, REQUEST_LOCATION);
                                }
                            }
                        } else if (apiResponse.isError()) {

                        }
                    }
                });
    }

    /**
     * Plays the file remembered by playVideo as a one-item list from index 0, so playVideo must
     * have run first.
     */
    public final void refreshDalneTia() {
        List<DalneTiaFile1> diskFiles = new ArrayList<>();
        diskFiles.add(DalneTiaFileUtils.yunPanToCloudFile(yunPanFile));
        DalneTiaManager.getInstance(requireContext())
                .play(requireActivity(), diskFiles, 0);
    }

    /**
     * Passes a copy of the course made by CourseHelper together with the class.
     */
    public final void openOnKeyChat(Clazz clazz) {
        Intent intent = new Intent(getContext(), OnKeyChatActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("course", CourseHelper.copyCourse(course));
        data.putParcelable("clazz", clazz);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * A class without a chat id opens the key-chat screen; otherwise the course chat opens with
     * chat info built for that class.
     */
    public final void openClassChat(Clazz clazz) {
        if (StringUtils3.isEmpty(clazz.chatid)) {
            openOnKeyChat(clazz);
        } else {
            Intent intent = new Intent(getContext(), CourseChatActivity.class);
            ChatCourseInfo chatCourseInfo = ChatManager.getInstance(getContext())
                    .buildCourseChatInfo(clazz, true);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            String imGroupName = chatCourseInfo.getChatid();
            intent.putExtra("imGroupName", imGroupName);
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_COURSE_CHAT);
            CourseChatActivity.launchCourseChat(getContext(), intent);
        }
    }

    /**
     * Runs on the main thread. Status -4 reloads after 3 * 1000 = 3000 ms; any other status
     * reloads at once. Both paths first clear the ended section and unfold.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(LiveEvent event) {
        event.getStatus();
        endedItems.clear();
        listFolded = false;
        if (event.getStatus() == -4) {
            new Handler().postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    loadTasks(true);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 3 * 1000);
        } else {
            loadTasks(true);
        }
    }

    /**
     * Asks for a meeting for this class. On result 1 with data, the meeting is stored: when the
     * lesson supports it (getSupportTXMeet() == 1) its code goes into the location dialog,
     * otherwise the note editor opens with an insert script carrying code and link. With no data
     * or on error, the editor opens with empty meeting fields; any other result does nothing.
     */
    public final void showMeetingEditor() {
        String className = "《" + course.name + "》" + clazz.name;
        viewModel.queryTecentMeeting(className, AccountManager.getInstance().getAccount().getPuid())
                .observe(this, new Observer<Resource2<TData<TecentMeeting>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<TecentMeeting>> apiResponse) {
                        if (apiResponse.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                                if (apiResponse.data.getData() != null) {
                                    tencentMeeting = apiResponse.data.getData();
                                    String meetingStr = "{\n" +
                                            "    \"insertMethod\": \"zss_editor.insertMethod({\n" +
                                            "    \"methodType\": \"method_meeting\",\n" +
                                            "    \"meetingTitle\": \"\",\n" +
                                            "    \"meetCode\": " + tencentMeeting.getMeeting_code() + ",\n" +
                                            "    \"meetingLink\": " + tencentMeeting.getJoin_url() + "\n" +
                                            "})\"\n" +
                                            "}";

                                    if (curriculum != null && curriculum.getSupportTXMeet() == 1) {
                                        locationDialog.setMeetingUrl("腾讯会议(" + tencentMeeting.getMeeting_code() + ")");
                                        if (!locationDialog.isShowing()) {
                                            locationDialog.show();
                                        }

                                    } else {
                                        NoteLauncher.openNoteBookEditor(getContext(), ClassTaskCurriculumFragment.this,
                                                14, null, false, false, true,
                                                REQUEST_MEETING_INSERT, "", "", meetingStr);
                                    }
                                } else {
                                    NoteLauncher.openNoteBookEditor(getContext(), ClassTaskCurriculumFragment.this,
                                            14, null, false, false, true,
                                            REQUEST_MEETING_INSERT, "", "",
                                            "{\n" +
                                                    "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_meeting\\\", \\\"meetingTitle\\\":\\\"\\\", \\\"meetingLink\\\":\\\"\\\"})\"\n" +
                                                    "}");
                                }
                            }
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                            NoteLauncher.openNoteBookEditor(getContext(), ClassTaskCurriculumFragment.this,
                                    14, null, false, false, true,
                                    REQUEST_MEETING_INSERT, "", "",
                                    "{\n" +
                                            "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_meeting\\\", \\\"meetingTitle\\\":\\\"\\\", \\\"meetingLink\\\":\\\"\\\"})\"\n" +
                                            "}");
                        }
                    }
                });
    }

    /**
     * Result 2 opens the returned URL, and an OK from that page (REQUEST_LOCATION_HISTORY) runs
     * this check again, so the check repeats until the server answers 1, which opens the meeting
     * editor, or 0, which shows its error.
     */
    public final void checkSyncStatus() {
        viewModel.queryFolder(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid())
                .observe(this, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                        if (apiResponse.isSuccess()) {
                            if (apiResponse.data != null) {
                                if (apiResponse.data.getResult() == 2) {
                                    String url = apiResponse.data.getData();
                                    openWebViewer(url);
                                } else if (apiResponse.data.getResult() == 1) {
                                    showMeetingEditor();
                                } else if (apiResponse.data.getResult() == 0) {
                                    CxToast.makeText(getContext(), apiResponse.data.getErrorMsg()).show();
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Uses REQUEST_LOCATION_HISTORY, so an OK result re-runs checkSyncStatus.
     */
    public final void openWebViewer(String url) {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(2);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, REQUEST_LOCATION_HISTORY);
    }

    /**
     * The returned note sets onlineNoteCid and the dialog's meeting text under
     * REQUEST_NOTE_INSERT.
     */
    public final void openDingdingEditor() {
        NoteLauncher.openNoteBookEditor(getContext(), ClassTaskCurriculumFragment.this,
                14, null, false, false, true, REQUEST_NOTE_INSERT,
                "", "", "{\n" +
                        "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_dingding\\\"})\"\n" +
                        "}");
    }

    /**
     * The returned note sets onlineNoteCid, and the dialog shows a fixed online-teaching text
     * instead of the note title.
     */
    public final void openOtherEditor() {
        NoteLauncher.openNoteBookEditor(getContext(), ClassTaskCurriculumFragment.this,
                14, null, false, false, true, REQUEST_OTHER_INSERT,
                "", "", "{\n" +
                        "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_other\\\"})\"\n" +
                        "}");
    }

    /**
     * Opens the course-class page built from the class and course ids; the exam label triggers it.
     */
    public final void openCourseNote() {
        WebAppLauncher.launchWithTitle(getActivity(), "",
                ApiUrls.buildCourseClassUrl(clazz.id, course.id));
    }

    /**
     * Attachments come from the lesson's JSON array string; a blank string, or a parse that gives
     * null, becomes an empty list. The lesson's note content and title are passed too, and the
     * picked note returns under REQUEST_NOTE_SELECT.
     */
    public void openNoteEditorByType(int type) {
        Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) return;
        List<Attachment> attachments = null;
        String cards = curriculum.getAttachmentArr();
        if (!CommonUtils2.isBlank(cards)) {
            attachments = (ArrayList<Attachment>) JsonUtils.fromJsonType(cards, new TypeToken<ArrayList<Attachment>>() {
            }.getType());
        }
        if (attachments == null) {
            attachments = new ArrayList<>();
        }

        NoteLauncher.openNoteBookEditor(getContext(), ClassTaskCurriculumFragment.this,
                type, (ArrayList<Attachment>) attachments, false, false, true,
                REQUEST_NOTE_SELECT, curriculum.getCourseNoteContent(),
                curriculum.getCourseNoteTitle(), null);
    }

    /**
     * Reads the teach plan id from the field lesson, not the header's.
     */
    public final void openNewNote() {
        Intent intent = new Intent(getContext(), ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", curriculum.getTeachPlanId());
        intent.putExtra("role", course.role);
        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_TEACH_PLAN);
        startActivity(intent);
    }

    /**
     * Links the picked note to the lesson. A null or unparsable body leaves result at 0 and shows
     * an error. The note-title button is disabled while the request runs, and a successful link
     * reloads the lesson.
     */
    public final void saveNoteTitle(String cid) {
        Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) return;
        Curriculum current = curriculum;
        viewModel.queryLessonTask(curriculum.getLessonId(), curriculum.getLessonConfigUuid(),
                cid, curriculum.getCurriculumId()).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> apiResponse) {
                if (apiResponse.isLoading()) {
                    curriculumHeader.setNoteTitleClickable(false);
                } else if (apiResponse.isSuccess()) {
                    curriculumHeader.setNoteTitleClickable(true);
                    String jsonResult = apiResponse.data;
                    int result = 0;
                    String errorMsg = null;
                    try {
                        JSONObject object = new JSONObject(jsonResult);
                        result = object.optInt("result");
                        errorMsg = object.optString("errorMsg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result == 1) {
                        locationUpdated = true;
                        viewModel.loadCurriculum(current.getLessonConfigUuid(),
                                current.getLessonId(), current.getCurriculumId());
                    } else {
                        showError(errorMsg);
                    }
                } else if (apiResponse.isError()) {
                    String errorMsg = ErrorMessages.getMessage(apiResponse.throwable);
                    showError(errorMsg);
                }
            }

            public final void showError(String errorMsg) {
                curriculumHeader.setNoteTitleClickable(true);
                CxToast.makeText(getContext(), errorMsg).show();
            }
        });
    }

    public final void openPptActivity() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Only a ClassTaskActivity host is refreshed; any other host is left alone.
     */
    public final void refreshHostTasks() {
        if (getActivity() instanceof ClassTaskActivity) {
            ((ClassTaskActivity) getActivity()).refreshTasks();
        }
    }

    /**
     * For each group, collects the attachments whose chat-course plan id equals the group id;
     * groups without matches get an empty list. For example, groups g1 and g2 with attachments
     * planned for g1, g1 and g3 give g1 two entries and g2 none.
     */
    public final List<MissionListData> buildMissionListData(List<Attachment> attachments, List<MissionGroup> groups) {
        List<MissionListData> missionList = new ArrayList<>();
        for (MissionGroup group : groups) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> groupAttachments = new ArrayList<>();
            for (Attachment item : attachments) {
                AttChatCourse chatCourse = item.getAtt_chat_course();
                if (chatCourse != null && StringUtils3.isEqual(group.getId(), chatCourse.getPlanId())) {
                    groupAttachments.add(item);
                }
            }
            data.setMissionList(groupAttachments);
            missionList.add(data);
        }
        return missionList;
    }

    /**
     * The aid is passed as a string, and mode 1 is fixed.
     */
    public final void openTaskEditor(ClassTask task, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("aid", "" + task.getAid());
        FragmentLauncher.startFragment(getContext(), EditorForTaskFragment.class, bundle);
    }

    public final void openTopicDiscussion(ClassTask classTask) {
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putParcelable("editClassTask", classTask);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * The task list is cleared whatever the outcome, so each remembered task is re-queried only
     * once. The updated task replaces the old row only if its status has not changed. A status
     * change reloads the list, which moves the row into another section.
     */
    public final void onTaskUpdated(Result result, ClassTask task) {
        // Only the first row with the same aid is replaced, and the redraw runs in both branches.
        classTasks.clear();
        if (result.getStatus() == 1) {
            ClassTask classTask = (ClassTask) result.getData();
            if (classTask.getStatus() == task.getStatus()) {
                for (ClassTaskItem item : taskItems) {
                    if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (Objects.equals(item.getClassTask().getAid(), classTask.getAid())) {
                            item.setClassTask(classTask);
                            break;
                        }
                    }
                }
            } else {
                loadTasks(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first remembered task is queried, and onTaskUpdated then clears the whole list, so
     * repeated taps that remembered duplicates cost a single request.
     */
    public final void loadTaskStatus() {
        if (!isAdded()) {
            return;
        }
        if (classTasks.isEmpty()) {
            return;
        }
        final ClassTask task = classTasks.get(0);
        CourseApi.getInstance().queryByAid(task.getAid()).observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    onTaskUpdated(apiResponse.data, task);
                } else if (apiResponse.isError()) {

                }
            }
        });
    }

    /**
     * The popup is built once. Each pick first clears the class room, note cid and typed URL, then
     * ids 1 to 5 start their own flow, and -1 or any unknown id opens the generic editor.
     * Cancelling reshows the location dialog if it exists.
     */
    public final void showOnlineWayDialog() {
        if (onlineWayDialog == null) {
            onlineWayDialog = new OptionsPopup();
            onlineWayDialog.initPopup(getActivity(), buildOnlineWays(), "选择线上教学方式");
            onlineWayDialog.setOptionsListener(new OptionsPopup.OptionsClickListener() {
                @Override
                public void onItemClick(BottomItem item) {
                    elnoRenClass = null;
                    onlineNoteCid = null;
                    onlineLocationUrl = "";
                    switch (item.getId()) {
                        case 1:
                            generateQr();
                            break;
                        case 2:
                            // 腾讯会议
                            checkSyncStatus();
                            break;
                        case 3:
                            openDingdingEditor();
                            break;
                        case 4:
                        case 5:
                            // zoom || classin
                            showLocationInput(item);
                            break;
                        case -1:
                            // other
                            openOtherEditor();
                            break;
                        default:
                            openOtherEditor();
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
        onlineWayDialog.showAtBottom(recyclerView);
    }

    /**
     * Each request code resumes the flow that started the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After any edit screen the manager decides: a needed refresh reloads from the server,
        // otherwise only group names are copied in place.
        if (requestCode == REQUEST_EDIT_TASK || requestCode == REQUEST_ADD_TASK || requestCode == REQUEST_MANAGE_TASK) {
            ClassTaskManager classTaskManager = ClassTaskManager.getInstance(getContext());
            if (classTaskManager.isNeedRefresh()) {
                loadTasks(true);
            } else {
                updateTaskGroupNames(classTaskManager);
            }
        } else if (requestCode == REQUEST_RELOAD_CLOUD) {
            refreshDalneTia();
        } else if (requestCode == REQUEST_EDIT_URL) {
            // Passes the level up one step: level 3 comes back, 2 is passed to the host, and the
            // host finishes. A level of 0 or a missing level does nothing.
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                if (level != -1 && level > 0) {
                    data.putExtra("level", level - 1);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    String notecid = note.getCid();
                    if (notecid != null) {
                        saveNoteTitle(notecid);
                    }
                }
            }
        } else if (requestCode == REQUEST_OTHER_INSERT || requestCode == REQUEST_MEETING_INSERT || requestCode == REQUEST_NOTE_INSERT) {
            // The location dialog is reshown even when the editor was cancelled, because the show
            // call sits outside the result check.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    onlineNoteCid = note.getCid();
                    if (requestCode == REQUEST_OTHER_INSERT) {
                        locationDialog.setMeetingUrl("线上教学");
                    } else {
                        locationDialog.setMeetingUrl(note.getTitle());
                    }
                }
            }
            if (!locationDialog.isShowing()) {
                locationDialog.show();
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (!locationDialog.isShowing()) {
                locationDialog.show();
            }
        } else if (requestCode == REQUEST_LOCATION_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                checkSyncStatus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies names from the manager's group list onto task-group rows with the same id; section
     * header rows, which have another item type, are left alone.
     */
    public final void updateTaskGroupNames(ClassTaskManager classTaskManager) {
        Iterator<ClassTaskItem> iterator = taskItems.iterator();
        List<ClassTaskItem> groups = classTaskManager.getTaskMap().get(ClassTaskManager.TASK_GROUP_KEY);
        while (iterator.hasNext()) {
            ClassTaskItem item = iterator.next();
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                for (ClassTaskItem group : groups) {
                    if (group.getTaskGroup().getId() == item.getTaskGroup().getId()) {
                        item.getTaskGroup().setName(group.getTaskGroup().getName());
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Topic tasks (active type 5) are never sent; every other task sends its extra-info JSON to
     * the screen manager.
     */
    public final void castScreen(ClassTask classTask) {
        if (classTask.getActiveType() == 5) {
            // topic
            return;
        }
        String json = classTask.getExtraInfo();
        ClassCastScreenManager.getInstance().sendToScreenJson(json);
    }

    /**
     * Throttles taps to one per 1000 ms, then dispatches on active type: 17 live, 5 topic, 27
     * class, 44 resource, 45 notice, 46 chat, 48 chapter, 58 note, and any other type opens the
     * URL from the extra data. Some branches also require a status, so type 17 with status 0 or
     * type 27 with status 0 falls through to the URL page.
     */
    public void onTaskClicked(ClassTaskItem taskItem) {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        if (taskItem == null) {
            return;
        }
        try {
            JSONObject extraJson = null;
            if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                ClassTask classTask = taskItem.getClassTask();
                int status = classTask.getStatus();
                String activeId = classTask.getAid();
                if (!StringUtils3.isBlank(classTask.getExtraInfo())) {
                    extraJson = new JSONObject(classTask.getExtraInfo());
                }
                // Tasks with aid "0" are never remembered; tasks with status 1 are, so onResume
                // can re-query them.
                if (!"0".equals(classTask.getAid())) {
                    if (classTask.getStatus() == 1) {
                        classTasks.add(classTask);
                    }
                }
                // The task is offered to the screen manager before any screen opens.
                castScreen(classTask);
                if (classTask.getActiveType() == 17 && status != 0) {
                    if (extraJson != null) {
                        openLiveTask(classTask, extraJson);
                    }
                } else if (classTask.getActiveType() == 5) {
                    if (status != 0) {
                        if (extraJson != null) {
                            String topicId = extraJson.optString("topicId");
                            String groupId = extraJson.optString("groupId");
                            // The toast is shown only when both ids are empty. If only topicId is
                            // empty, Integer.valueOf throws NumberFormatException, which the
                            // handler at the end of this method catches.
                            if (StringUtils3.isEmpty(topicId) && StringUtils3.isEmpty(groupId)) {
                                CxToast.makeText(getActivity(), "小组id不能为空").show();
                            } else {
                                TopicBodyFragment.launchTopicBodyWithActive(
                                        hostActivity, groupId, "", "", Integer.valueOf(topicId), activeId);
                            }
                        }
                    } else {
                        openTopicDiscussion(classTask);
                    }
                } else if (classTask.getActiveType() == 27 && status == 1) {
                    MoocActionManager moocManager = MoocActionManager.getInstance();
                    // The class gets its course attached before it is opened.
                    clazz.course = course;
                    moocManager.openClazz(hostActivity, clazz, true);
                } else if (classTask.getActiveType() == 44) {
                    openResource(extraJson);
                } else if (classTask.getActiveType() == 45) {
                    openNotice(extraJson);
                } else if (classTask.getActiveType() == 46) {
                    handleChatTask(classTask, extraJson);
                } else if (classTask.getActiveType() == 48) {
                    openChapterDetail(classTask, extraJson);
                } else if (classTask.getActiveType() == 58) {
                    openNoteEditor(classTask, extraJson);
                } else {
                    if (extraJson != null) {
                        WebViewerParams avp = new WebViewerParams();
                        avp.setUrl(extraJson.optString("url"));
                        avp.setUseClientTool(2);
                        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", avp);
                        startActivity(intent);
                    }
                }
            } else if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                // A PPT row opens the URL from its own extra data.
                ClassPPT classPPT = taskItem.getClassPPT();
                if (!StringUtils3.isBlank(classPPT.getExtraInfo())) {
                    extraJson = new JSONObject(classPPT.getExtraInfo());
                }
                if (extraJson != null) {
                    WebViewerParams avp = new WebViewerParams();
                    avp.setUrl(extraJson.optString("url"));
                    avp.setUseClientTool(2);
                    Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", avp);
                    startActivity(intent);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the header's fold flag first. Expanding inserts the group's list for its section right
     * after the header, and folding removes every task row whose aid is in that list. For example,
     * a group under the 30577 section expands with its un-start list.
     */
    public final void toggleTaskGroup(ClassTaskItem defGroupItem, int defPosition) {
        TaskGroup defGroup = defGroupItem.getTaskGroup();
        if (defGroupItem.isFold()) {
            // expand
            defGroupItem.setFold(!defGroupItem.isFold());
            if (getGroupType(defGroup, defPosition) == 0) {
                taskItems.addAll(defPosition + 1, defGroup.getUnStartList());
                adapter.notifyDataSetChanged();
            } else if (getGroupType(defGroup, defPosition) == 1) {
                taskItems.addAll(defPosition + 1, defGroup.getStartList());
                adapter.notifyDataSetChanged();
            } else if (getGroupType(defGroup, defPosition) == 2) {
                taskItems.addAll(defPosition + 1, defGroup.getEndList());
                adapter.notifyDataSetChanged();
            }
        } else {
            // fold
            defGroupItem.setFold(!defGroupItem.isFold());
            List<ClassTaskItem> hideClassItem = new ArrayList();
            if (getGroupType(defGroup, defPosition) == 0) {
                hideClassItem.addAll(defGroup.getUnStartList());
            } else if (getGroupType(defGroup, defPosition) == 1) {
                hideClassItem.addAll(defGroup.getStartList());
            } else if (getGroupType(defGroup, defPosition) == 2) {
                hideClassItem.addAll(defGroup.getEndList());
            }
            for (ClassTaskItem classTaskItem : hideClassItem) {
                Iterator<ClassTaskItem> it = taskItems.iterator();
                while (it.hasNext()) {
                    ClassTaskItem temp = it.next();
                    if (temp.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (Objects.equals(temp.getClassTask().getAid(), classTaskItem.getClassTask().getAid())) {
                            it.remove();
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks back from the row before the position to the nearest section header and maps 30577 to
     * 0, 30578 to 1 and 30579 to 2; with no header above it returns 0. For example, [30578, g1, t,
     * 30577, g2] with position 4 finds 30577 and returns 0.
     */
    public final int getGroupType(TaskGroup defGroup, int defPosition) {
        int groupType = 0;
        List<ClassTaskItem> beforeClassTaskItemList = taskItems.subList(0, defPosition);
        for (int i = beforeClassTaskItemList.size() - 1; i >= 0; i--) {
            ClassTaskItem classTaskItem = taskItems.get(i);
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                if (classTaskItem.getTaskGroup().getId() == 30577) {
                    groupType = 0;
                } else if (classTaskItem.getTaskGroup().getId() == 30578) {
                    groupType = 1;
                } else if (classTaskItem.getTaskGroup().getId() == 30579) {
                    groupType = 2;
                }
                break;
            }
        }
        return groupType;
    }

    /**
     * The resource is read from the JSON string in resourceData; the two cataid values compared
     * here pick the cloud-file and web handlers, and any other value goes to ResourceOpener.
     */
    public final void openResource(JSONObject extraJson) {

        String resourceString = extraJson.optString("resourceData");
        if (!StringUtils3.isEmpty(resourceString)) {
            Resource resource = GsonHolder.gson().fromJson(resourceString, Resource.class);
            if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
                openYunPanResource(resource);
            } else if (StringUtils3.isEqual(resource.getCataid(), "100000015")) {
                openResWeb(resource);
            } else {
                new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
            }
        }
    }

    /**
     * Chooses by file kind: video or audio fetches media addresses, images open the previewer,
     * PPT, PDF, Excel and Word files open as a web page, and other kinds go to ResourceOpener.
     * Contents that are not a YunPan do nothing.
     */
    public final void openYunPanResource(Resource resource) {
        if (resource != null) {
            Object contents = resource.getContents();
            if (contents instanceof YunPan) {
                YunPan fb = (YunPan) contents;
                if (DalneTiaFileUtils.isVideoYunPan(fb) || DalneTiaFileUtils.isAudioYunPan(fb)) {
                    observeCloudMedia(fb);
                } else if (DalneTiaFileUtils.isImageYunPan(fb)) {
                    previewImage(fb);
                } else if (DalneTiaFileUtils.isPptYunPan(fb)) {
                    openYunPanWeb(fb);
                } else if (DalneTiaFileUtils.isPdfYunPan(fb)) {
                    openYunPanWeb(fb);
                } else if (DalneTiaFileUtils.isExcelYunPan(fb)) {
                    openYunPanWeb(fb);
                } else if (DalneTiaFileUtils.isWordYunPan(fb)) {
                    openYunPanWeb(fb);
                } else {
                    new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
                }
            }
        }
    }

    /**
     * Toolbar type 2 uses the common viewer, and any other value uses the viewer activity; the
     * same value also sets the client tool. Three source cataids turn screen-cast control off, any
     * other turns it on, and with no source config it is not set.
     */
    public final void openResWeb(Resource resource) {
        Object contents = ResourceClassBridge.parseContentByCataid(resource);
        if (contents instanceof ResWeb) {
            ResWeb resWeb = (ResWeb) contents;
            Intent intent;
            int toolbarType = resWeb.getToolbarType();
            if (toolbarType == 2) {
                intent = new Intent(getContext(), WebAppCommonViewer.class);
            } else {
                intent = new Intent(getContext(), WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setUseClientTool(toolbarType);
            params.setToolbarType(toolbarType);
            params.setUrl(resWeb.getResUrl());
            params.setTitle(resWeb.getResTitle());
            if (resWeb.getSourceConfig() != null) {
                if (StringUtils3.isEqual("100000001", resWeb.getSourceConfig().getCataid())
                        || StringUtils3.isEqual("100000006", resWeb.getSourceConfig().getCataid())
                        || StringUtils3.isEqual("100000005", resWeb.getSourceConfig().getCataid())) {
                    params.setScreenCastControl(0);
                } else {
                    params.setScreenCastControl(1);
                }
            }
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    /**
     * Previews one image that the viewer loads by object and resource id, showing only the
     * original image.
     */
    public final void previewImage(final YunPan dalneTiaFile) {
        ArrayList<TopicImage> images = new ArrayList<>();
        TopicImage image = new TopicImage();
        PreviewConfig config = new PreviewConfig();
        ImageObject object = new ImageObject();
        config.setEdit(1);
        object.setNeedLoadUrl(1);
        object.setPreviewName(dalneTiaFile.getName());
        object.setObjectId(dalneTiaFile.getObjectId());
        object.setResId(dalneTiaFile.getResid());
        image.setImageObject(object);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);
        image.setConfig(config);
        images.add(image);
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), images, 0, true);
    }

    /**
     * Opens the file's screen URL, built from its object id, with the file name as title.
     */
    public final void openYunPanWeb(YunPan dalneTiaFile) {
        String url = ApiUrls.screenFileUrl(dalneTiaFile.getObjectId());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        params.setTitle(dalneTiaFile.getName());
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * A missing or zero noticeId returns before anything starts.
     */
    public final void openNotice(JSONObject extraJson) {
        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
        int noticeId = extraJson.optInt("noticeId");
        if (noticeId == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("isMirror", course.isMirror);
        bundle.putInt("noticeId", noticeId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Does nothing while the footer has more to load. It shows the footer only when the content
     * rows outnumber the visible span and the last visible position is above 1. For example, 20
     * items with 2 headers and 1 footer leave 17 rows; positions 0 to 8 visible give a span of 8,
     * so the footer shows.
     */
    public final void updateLoadMore() {
        if (loadMoreFooter.hasMore()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int footCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount - headerCount - footCount > lastPos - firstPos && lastPos > 1) {
            // occupy full screen
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * The three editors share the same setup and differ only in edit mode and request code; the
     * mode is both stored in the manager and sent as the editMode extra. The manager receives
     * taskItems itself.
     */
    public final void openEditTask() {
        ClassTaskManager classTaskManager = ClassTaskManager.getInstance(getContext());
        classTaskManager.setClassTasks(taskItems);
        classTaskManager.setListType(1);
        classTaskManager.setEditMode(39171);
        classTaskManager.setCourse(course);
        classTaskManager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39171);
        startActivityForResult(intent, REQUEST_MANAGE_TASK);
    }

    /**
     * Also stores a one-item move list holding the row to move.
     */
    public final void openEditTaskItem(ClassTaskItem classTaskItem) {
        ClassTaskManager classTaskManager = ClassTaskManager.getInstance(getContext());
        classTaskManager.setClassTasks(taskItems);
        List<ClassTaskItem> selectItems = new ArrayList<>();
        selectItems.add(classTaskItem);
        classTaskManager.setMoveList(selectItems);
        classTaskManager.setListType(1);
        classTaskManager.setEditMode(39169);
        classTaskManager.setCourse(course);
        classTaskManager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_EDIT_TASK);
    }

    public final void openAddTask() {
        ClassTaskManager classTaskManager = ClassTaskManager.getInstance(getContext());
        classTaskManager.setClassTasks(taskItems);
        classTaskManager.setListType(1);
        classTaskManager.setEditMode(39170);
        classTaskManager.setCourse(course);
        classTaskManager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39170);
        startActivityForResult(intent, REQUEST_ADD_TASK);
    }

    /**
     * Sends status 1 for the task's aid; a successful result reloads the list unfolded.
     */
    public final void deleteTask(final ClassTaskItem classTaskItem) {
        final String aid = classTaskItem.getClassTask().getAid();
        CourseApi.getInstance().updateStatus(aid, 1).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    progressView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    progressView.setVisibility(View.GONE);
                    onDeleteResult(apiResponse.data, classTaskItem);
                } else if (apiResponse.isError()) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });

    }

    public final void onDeleteResult(Result result, ClassTaskItem classTaskItem) {
        if (result.getStatus() == 1) {
            listFolded = false;
            loadTasks(true);
        }
    }

    /**
     * Folding removes the header with id 30579 and every non-header row from its index on, where
     * the ended section is expected to start at size minus endedItems.size(). For example, [h, a,
     * b, 30579, e1, e2] with three ended rows gives a start of 3 and leaves [h, a, b]. Unfolding
     * appends endedItems at the end.
     */
    public final void foldTaskList(boolean hideUnused) {
        if (hideUnused) {
            int endPositionStart = taskItems.size() - endedItems.size();
            Iterator<ClassTaskItem> iterator = taskItems.iterator();
            int position = 0;
            ClassTaskItem temp = null;
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                    if (temp.getTaskGroup().getId() == 30579) {
                        position = taskItems.indexOf(temp);
                        iterator.remove();
                    }
                } else {
                    if (position >= endPositionStart) {
                        iterator.remove();
                        continue;
                    }
                }
            }
        } else {
            taskItems.addAll(endedItems);
        }
        updateEmptyView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the task's QR transfer URL in the viewer with client tool 2.
     */
    public final void openQrCodeWeb(ClassTask classTask) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(classTask.getQrCodeTransfer());
        params.setUseClientTool(2);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Live status 0, 1 or 3 goes to live playback and any other status to replay. While a floating
     * live view is open, only live type 1 can switch: the same parameters show a dialog, and
     * different ones rebind the floating view. Otherwise a live with isYunShi 1 uses
     * RkLiveLauncher and the rest use LiveLauncher with the raw description.
     */
    public final void openLiveTask(ClassTask classTask, JSONObject extra) {
        int liveStatus = extra.optInt("status");
        String description = extra.optString("description");
        if ((liveStatus == 0 || liveStatus == 1 || liveStatus == 3)) {
            if (LiveRoomState.isFloatViewLive()) {
                if (LiveRoomState.getCurrentLiveType() == 1) {
                    // The description is parsed directly; an unreadable one ends the method here.
                    LiveParams liveParams = null;
                    try {
                        liveParams = GsonHolder.gson().fromJson(description, LiveParams.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (liveParams == null) {
                        return;
                    }
                    if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                        CustomerDialog alert = new CustomerDialog(getContext());
                        alert.setTitleText("此直播正在观看");
                        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        try {
                            LivePlayer2.getInstance().getFloatView().bind(liveParams, classTask.getTypeTitle());
                        } catch (LiveException e) {
                            LogFacade.createWriter().e("live_tag", null, e);
                        }
                    }
                } else {
                    LiveRoomState.showLiveStatusToast(hostActivity);
                }
            } else {
                try {
                    JSONObject json = new JSONObject(description);
                    LiveParams liveParams = GsonHolder.gson().fromJson(json.toString(), LiveParams.class);
                    if (liveParams == null) {
                        return;
                    }
                    if (liveParams.getIsYunShi() == 1) {
                        RkLiveLauncher.launchLive(hostActivity, liveParams, classTask.getTypeTitle());
                    } else {
                        LiveLauncher.playLive(hostActivity, description, classTask.getTypeTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With getIfReview() equal to 1, only a dialog is shown; while a floating live is
            // open, the live-status toast is shown instead of the replay.
            if (classTask.getIfReview() == 1) {
                CustomerDialog alert = new CustomerDialog(hostActivity);
                alert.setTitleText("此直播不支持回看");
                alert.setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            } else if (LiveRoomState.isFloatViewLive()) {
                LiveRoomState.showLiveStatusToast(hostActivity);
            } else {
                try {
                    JSONObject json = new JSONObject(description);
                    LiveParams liveParams = GsonHolder.gson().fromJson(json.toString(), LiveParams.class);
                    if (liveParams == null) {
                        return;
                    }
                    if (liveParams.getIsYunShi() == 1) {
                        RkLiveLauncher.launchLive(hostActivity, liveParams, classTask.getTypeTitle());
                    } else {
                        LiveLauncher.playReplay(hostActivity, description, classTask.getTypeTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns null unless the description is non-null and the status is 4.
     */
    public LiveParams parseLiveParams(String description, int liveStatus) {
        LiveParams liveParams = null;
        if (description != null && liveStatus == 4) {
            String temp = GsonHolder.gson().toJson(description);
            liveParams = GsonHolder.gson().fromJson(temp, LiveParams.class);
        }
        return liveParams;
    }


    /**
     * With a loaded class list the discussion opens at once. Otherwise the course detail is
     * loaded, isMirror and fid are copied from the old course, and the class is resolved again
     * before opening. The discussion opens even when the load returned no course.
     */
    public final void ensureClazzList() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            openClassDiscussion();
        } else {
            CourseHelper.loadCourseDetail(getContext(), course.id,
                    ClassTaskCurriculumFragment.this, new Observer<Course>() {
                        @Override
                        public void onChanged(@Nullable Course course) {
                            if (course != null) {
                                course.isMirror = ClassTaskCurriculumFragment.this.course.isMirror;
                                course.fid = ClassTaskCurriculumFragment.this.course.fid;
                                ClassTaskCurriculumFragment.this.course = course;
                                clazz = findCurrentClazz();
                            }
                            openClassDiscussion();
                        }
                    });
        }
    }

    /**
     * Opens the topic list at the current class's index; chat info is added only when it could be
     * built for the class.
     */
    public final void openClassDiscussion() {
        Intent intent = GroupUtils.createCourseTopicListIntent(getContext(), null, course.bbsid,null, course, 1, findClazzIndex(), course.clazzList);
        if (clazz != null && course != null) {
            ChatCourseInfo chatCourseInfo = ChatManager.getInstance(getContext()).buildCourseChatInfo(clazz, false);
            if (chatCourseInfo != null) {
                intent.putExtra(CommonConstants.EXTRA_CHAT_SOURCE, CommonConstants.CHAT_FROM_CLASS);
                intent.putExtra("clazzData", chatCourseInfo);
            }
        }

        startActivity(intent);
    }

    /**
     * Returns the index of the first class whose id matches, or 0 when there is no list or no
     * match; for example, ids [a, b, c] and class c give 2.
     */
    public final int findClazzIndex() {
        int defIndex = 0;
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                if (StringUtils3.isEqual(course.clazzList.get(i).id, clazz.id)) {
                    // match class index
                    defIndex = i;
                    return defIndex;
                }
            }
        }
        return defIndex;
    }

}
