/*
 * Shows a student's task list for one class: headers for the discussion area and for exams or
 * homework, grouped task rows, and a footer that can restore a collapsed group. The course and
 * class come from a sticky CourseEvent, which must arrive during registration in onCreateView
 * before anything is loaded. Tasks are fetched through TaskRedCountRepository, each is marked read
 * or unread from the local TaskRedCountDatabase, and the unread count goes to the host activity. A
 * tap sends the task to an opener chosen by its active type: live room, cloud-disk file, topic,
 * chat, notice, chapter, note or web page. The server's "ext" value, kept in analysisExt, is
 * attached to several of these launches as a URL parameter, a post field or an analysis map.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.CourseMissionFooter;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaManager;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.course.persistence.TaskRedCountRepository;
import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.Resource;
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
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.CloudLogJsonBuilder;
import app.cloudlog.CourseNavTracker;
import event.CourseEvent;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生端的任务页面
 */
@NBSInstrumented
public class StudentMissionFragment extends BaseFragment {

    /**
     * Request code passed to startActivityForResult when a note task is opened in
     * ShowNoteActivity.
     */
    public static final int REQUEST_SHOW_NOTE = 34448;

    public static final int VIEW_TYPE_FIRST = 2;
    public static final int VIEW_TYPE_SECOND = 3;

    public View loadingView;
    public CourseMissionFooter footer;
    public CourseTopicLabel topicLabel;
    public CourseExamWorkLabel examWorkLabel;
    public SwipeRecyclerView recyclerView;
    public CourseMissionAdapter adapter;
    public TextView emptyView;
    public Course course;
    public Clazz clazz;
    public String targetId;
    public CourseAuthority authority;
    public String joinClazzTime;
    /**
     * Set to true after the first successful task fetch and never reset here; isLoaded exposes it.
     */
    public boolean loaded = false;

    /**
     * Header item of the group the user last collapsed. setFolded and appendGroupMissions read it,
     * and a refreshing load clears it.
     */
    public CourseMissionItem selectedGroupItem;

    /**
     * Full task data from the last successful response. Collapsing a group removes rows only from
     * itemList, so this list is what appendGroupMissions rebuilds a group from.
     */
    public List<StudentMissionData> missionDataList = new ArrayList<>();
    /**
     * Rows the adapter shows, shared by reference with CourseMissionAdapter. It must be changed in
     * place and then followed by notifyDataSetChanged, never replaced.
     */
    public List<CourseMissionItem> itemList = new ArrayList<>();

    /**
     * Cloud-disk file whose media address was fetched most recently. openDalneTiaPicker reads it
     * when the file is played as audio.
     */
    public YunPan selectedPan;
    /**
     * Raw "ext" string from the task-list response. It is empty or null until a response arrives,
     * and each launch that carries it skips or blanks it in that case.
     */
    public String analysisExt;
    public boolean showDivider = true;

    /**
     * Last CourseEvent received from the bus. onCreateView reads the course and class from it.
     */
    public CourseEvent stickyEvent;
    public NBSTraceUnit _nbs_trace;

    /**
     * Factory that attaches the arguments bundle. onCreateView reads "authority", "joinClazzTime"
     * and "showDivider" from it.
     */
    public static StudentMissionFragment newInstance(Bundle args) {
        StudentMissionFragment mission = new StudentMissionFragment();
        mission.setArguments(args);
        return mission;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment",  container );
        View view = inflater.inflate(R.layout.fragment_student_mission, container, false);
        // Registering comes before the stickyEvent check below: EventBus hands an already-posted
        // sticky CourseEvent to onDataRecieve during register, so course and clazz are set by the
        // time they are read.
        EventBus.getDefault().register(this);

        // showDivider defaults to true when the key is absent, and it is passed to both the exam
        // label and the adapter.
        if (getArguments() != null) {
            authority = getArguments().getParcelable("authority");
            joinClazzTime = getArguments().getString("joinClazzTime");
            showDivider = getArguments().getBoolean("showDivider", true);
        }

        if (stickyEvent != null) {
            course = stickyEvent.getCourse();
            clazz = stickyEvent.getClazz();
        }

        // Without both a course and a class the fragment cannot build any request, so it shows a
        // parameter-error toast and closes the host activity. The inflated view is still returned.
        if (course == null || clazz == null) {
            CxToast.makeText(getContext(), "参数错误").show();
            getActivity().finish();
        } else {
            initView(view);

            // The task list loads here only when course.app is not 1; the discussion and exam
            // badges still load in onResume either way.
            if (course != null && course.app != 1) {
                loadMissions(false);
            }
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
        return view;
    }

    /**
     * Sticky subscriber on the main thread. A null event is ignored, so the previous event is
     * kept.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataRecieve(CourseEvent event) {
        if (event != null) {
            stickyEvent = event;
        }
    }

    @Override
    public void onDestroy() {
        // Clears every sticky event on the default bus, not only CourseEvent, before unregistering
        // this fragment.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the list: headers first, then footer, scroll listener and adapter. initView runs only
     * when course and clazz are both present.
     */
    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_mission);
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        footer = new CourseMissionFooter(getContext());

        topicLabel = new CourseTopicLabel(getContext());
        topicLabel.setLogo(R.drawable.ic_course_topic);

        examWorkLabel = new CourseExamWorkLabel(getContext());
        examWorkLabel.setLogo(R.drawable.ic_course_work_exam);
        examWorkLabel.setShowDivider(showDivider);
        examWorkLabel.setTvLabel(getResources().getString(R.string.course_exam_test));
        examWorkLabel.setStudentCourseAuthority(authority);
        examWorkLabel.setOnClickListener(new CourseExamWorkLabel.OnLabelClickListener() {
            @Override
            public void onClick2() {
                CourseNavTracker.reportEvent5139();
                openCourseDirectory();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no authority object the discussion header is always shown. The exam and work header
        // below needs an authority with phone exam or phone work set to 1.
        if (authority == null || authority.getPhoneDiscuss() == 1) {
            recyclerView.addHeaderView(topicLabel);
        }

        if (authority != null && (authority.getPhoneExam() == 1 || authority.getPhoneWork() == 1)) {
            recyclerView.addHeaderView(examWorkLabel);
        }

        topicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            @Override
            public void onLabelClick() {
                CourseNavTracker.reportEvent5138();
                openCourseBbsList();
            }
        });
        // The footer starts with its content hidden. buildMissionItems and updateFooterState
        // switch its mode once rows exist.
        recyclerView.addFooterView(footer);
        footer.hideContent();

        // Each scroll state change re-checks whether the list is longer than one screen, to choose
        // the footer's hint mode.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateFooterState();
            }
        });

        // The adapter holds itemList itself, so later clear and addAll calls on that list are what
        // it renders.
        adapter = new CourseMissionAdapter(getContext(), itemList);
        adapter.setShowDivider(showDivider);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemOptionListener(itemClickListener);
        emptyView = view.findViewById(R.id.tv_empty);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
        super.onResume();
        // The discussion badge refreshes on every resume, gated by canDiscuss, which checks
        // getDiscuss rather than the getPhoneDiscuss flag used for the header.
        if (canDiscuss()) {
            loadGroupInfo();
        }
        loadExamStatus();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
    }

    /**
     * Fetches the course badge for the exam and work header. The tip shows when the response
     * status is 1 and its data is the Integer 1, and hides for any other data value.
     */
    public final void loadExamStatus() {
        if (clazz != null && clazz.course != null) {
            TaskRedCountRepository manager = TaskRedCountRepository.getInstance(getContext());
            manager.fetchCourseRedCount(this, clazz.course.id, clazz.id, clazz.cpi)
                    .observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> response) {
                    // Loading emissions are ignored here, so this request never shows the loading
                    // view.
                    if (!response.isLoading() && response.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccess()) {
                            if (response.data != null && response.data.getStatus() == 1) {
                                if ((Integer) response.data.getData() == 1) {
                                    examWorkLabel.showTip();
                                } else {
                                    examWorkLabel.hideTip();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Opens the exam and task page in the web app. A mirror course (isMirror == 1) uses a
     * different URL built from the class and course ids.
     */
    public final void openCourseDirectory() {
        if (course.isMirror == 1) {
            WebAppLauncher.launchWithTitle(getActivity(), "", ApiUrls.stuWorkAndExamSkipUrl(clazz.id, course.id));
        } else {
            WebAppLauncher.launchWithTitle(getActivity(), "", ApiUrls.taskListUrl(clazz.id, course.id, clazz.cpi));
        }
    }

    /**
     * Opens the course topic list. Because course.clazzList is changed in place, the placeholder
     * class added below stays on the shared Course object for later calls.
     */
    public final void openCourseBbsList() {
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<>();
        }
        // 班级列表为空时补上当前班级
        if (course.clazzList.isEmpty()) {
            Clazz classItem = new Clazz();
            classItem.name = clazz.name;
            classItem.id = clazz.id;
            classItem.chatid = clazz.chatid;
            classItem.bbsid = clazz.bbsid;
            course.clazzList.add(classItem);
        }
        // The list intent is keyed by the current class's bbsid. When ChatManager can build chat
        // info for the class, the intent is also tagged as coming from the course topic source.
        Intent intent = GroupUtils.createCourseTopicListIntent(getContext(), null, clazz.bbsid, null, course, 0, 0, course.clazzList);
        if (clazz != null && course != null) {
            ChatCourseInfo chatCourseInfo = ChatManager.getInstance(getContext()).buildCourseChatInfo(clazz, false);
            if (chatCourseInfo != null) {
                intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_COURSE_TOPIC);
                intent.putExtra("clazzData", chatCourseInfo);
            }
        }
        startActivity(intent);
    }

    /**
     * Refreshes the discussion header from the group badge request; it does nothing when the class
     * has no bbsid.
     */
    public final void loadGroupInfo() {
        if (clazz != null && !StringUtils3.isEmpty(clazz.bbsid)) {
            TaskRedCountRepository manager = TaskRedCountRepository.getInstance(getContext());
            manager.fetchGroupRedCount("", clazz.id, clazz.bbsid)
                    .observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> response) {
                    if (response.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccess()) {
                            updateTopicLabel(response.data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Expects the result data to be a CourseTopicLabel.GroupRecentData whenever status is 1; the
     * header is left unchanged for other statuses or null data.
     */
    public final void updateTopicLabel(Result data) {
        if (data.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData groupData = (CourseTopicLabel.GroupRecentData) data.getData();
            if (groupData != null) {
                topicLabel.bindRecentData(groupData);
            }
        }
    }

    /**
     * 加载任务列表
     */
    public void loadMissions(boolean refresh) {
        // Loads the task list and its read badges. When refresh is true the host activity is told
        // the pull-to-refresh has ended and the collapsed-group selection is cleared.
        if (clazz == null) return;

        // A non-empty targetId replaces the class id in the request; otherwise the current class
        // id is used.
        String resultId = StringUtils3.isEmpty(targetId) ? clazz.id : targetId;

        TaskRedCountRepository repository = TaskRedCountRepository.getInstance(getContext());
        repository.fetchClazzRedCount(clazz.course.id, resultId, joinClazzTime)
                .observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        loaded = true;
                        // The refresh callback depends on the host type: StudentCourseActivity
                        // stops its refresh indicator and StudentCurriculumCourseActivity reloads
                        // its note list.
                        if (refresh) {
                            if (getContext() instanceof StudentCourseActivity) {
                                ((StudentCourseActivity) getContext()).finishRefreshing();
                            } else if (getContext() instanceof StudentCurriculumCourseActivity) {
                                ((StudentCurriculumCourseActivity) getContext()).refreshNoteList();
                            }
                            // All groups are rebuilt unfolded below, so the remembered collapsed
                            // group no longer matches any row.
                            selectedGroupItem = null;
                        }
                        handleMissionData(response.data, refresh);
                    }
                }
            }
        });
    }

    /**
     * Stores the response's "ext" value and swaps in the new task data, then rebuilds rows and the
     * footer. A status other than 1 shows the server message as a toast and leaves the list
     * unchanged.
     */
    public final void handleMissionData(Result data, boolean refresh) {
        if (data.getStatus() == 1) { // 请求成功
            if (CommonUtils2.isNotBlank(data.getRawData())) {
                try {
                    JSONObject json = new JSONObject(data.getRawData());
                    // optString returns "" when "ext" is absent, so analysisExt becomes empty
                    // rather than null once any raw body has parsed.
                    analysisExt = json.optString("ext");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (clazz.course != null) {
                // A null list keeps the previous missionDataList, and the rows are still rebuilt
                // from it.
                List<StudentMissionData> list = (List<StudentMissionData>) data.getData();
                if (list != null) {
                    missionDataList.clear();
                    missionDataList.addAll(list);
                }
                buildMissionItems(refresh);

                updateFooterState();
            }
        } else {
            CxToast.makeText(getContext(), data.getMessage()).show();
        }
    }

    /**
     * 创建item列表
     */
    public final void buildMissionItems(boolean refresh) {
        // Flattens missionDataList into rows: a header row (type 24720, carrying the group) for
        // each group that has children, followed by one row (type 24721, carrying the mission) per
        // child. Each child's read flag is recomputed and the unread total goes to the host.
        List<CourseMissionItem> tempList = new ArrayList<>();
        int newMsgCount = 0;
        for (StudentMissionData missionData : missionDataList) {
            StudentMissionGroup group = missionData.getGroup();
            List<StudentMission> missions = missionData.getChildList();
            // A group whose child list is empty or null gets no header row, so empty groups never
            // appear.
            if (missions != null && !missions.isEmpty()) { // 添加group
                CourseMissionItem groupItem = new CourseMissionItem();
                groupItem.setType(24720);
                groupItem.setGroup(group);
                groupItem.setFold(false);
                tempList.add(groupItem);
            }
            if (missions == null) {
                continue;
            }

            for (StudentMission mission : missions) { // 添加子级
                // 获取小红点信息
                TaskRedCount redCount = TaskRedCountDatabase.getInstance(getContext())
                        .getTaskRedCountDao().findByPuidAndAid(AccountManager.getInstance()
                                .getAccount().getPuid(), mission.getId());
                // Only missions that started within the last seven days and have status 1 can be
                // unread. Any other mission is marked read. Example: a status 1 mission that
                // started three days ago goes on to the local record check, while one that started
                // ten days ago is marked read.
                if (!(mission.getStartTime() >= getWeekAgoMillis() && mission.getStatus() == 1)) {
                    mission.setIsLook(1);
                } else {
                    try {
                        // With no local record for this user and mission id, the mission counts as
                        // new and unread. A record exists only after recordTaskRead has saved one.
                        if (redCount == null) {
                            // 新任务
                            mission.setIsLook(0);
                        } else {
                            // A numeric id above zero takes its read flag from the stored record.
                            // An id of zero or below is treated as read, and a non-numeric or
                            // empty id makes parseLong throw, which the catch below also treats as
                            // read.
                            if (Long.parseLong(mission.getId()) > 0) {
                                if (Objects.equals(redCount.getAid(), mission.getId())) {
                                    mission.setIsLook(redCount.getRead());
                                } else {
                                    mission.setIsLook(0);
                                }
                            } else {
                                mission.setIsLook(1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mission.setIsLook(1);
                    }
                }
                CourseMissionItem childItem = new CourseMissionItem();
                childItem.setType(24721);
                // Counted after the read flag is settled. Example: two recent status 1 missions
                // with no local records give newMsgCount 2.
                if (mission.getIsLook() == 0) {
                    newMsgCount++;
                }
                childItem.setMission(mission);

                tempList.add(childItem);
            }
        }

        // The rows are swapped in place rather than by replacing the list, because the adapter
        // holds this same list object.
        itemList.clear();
        itemList.addAll(tempList);

        // With no rows the empty text shows and the footer content is hidden; otherwise the footer
        // starts in its no-hint mode.
        if (itemList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            footer.hideContent();
        } else {
            emptyView.setVisibility(View.GONE);
            footer.showNoHintMode();
        }
        // This total covers every mission in missionDataList. setMissionLook later recounts from
        // itemList, which leaves out the rows of a collapsed group.
        if (getContext() instanceof StudentCourseActivity) {
            ((StudentCourseActivity) getContext()).updateMissionBadge(newMsgCount);
        } else if (getContext() instanceof StudentCurriculumCourseActivity) {
            ((StudentCurriculumCourseActivity) getContext()).updateUnreadMissionCount(newMsgCount);
        }

        adapter.notifyDataSetChanged();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Chooses the footer mode from what is on screen. Example: first visible 0, last visible 9
     * gives total 9; with 15 adapter items, 2 headers and 1 footer, itemCount is 12, which is
     * above 9, so the hint shows.
     */
    public final void updateFooterState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisiablePosition = layoutManager.findLastVisibleItemPosition();
        int firstVisiablePosition = layoutManager.findFirstVisibleItemPosition();
        int itemCount = recyclerView.getOriginAdapter().getItemCount();
        // Header and footer views are subtracted so that only task rows are compared with the
        // visible span.
        itemCount = itemCount - recyclerView.getHeaderCount() - recyclerView.getFooterCount();
        int total = lastVisiablePosition - firstVisiablePosition;

        // Hint mode needs more than one visible span, more rows than that span and at least one
        // visible position; findLastVisibleItemPosition returns -1 when nothing is visible.
        if (total > 1 && itemCount > total && lastVisiablePosition != -1) {
            footer.showHintMode();
        } else {
            footer.showNoHintMode();
        }
    }

    /**
     * item点击事件回调
     */
    public CourseMissionAdapter.OnItemOptionListener itemClickListener
            = new CourseMissionAdapter.OnItemOptionListener() {
        @Override
        public void onItemClick(CourseMissionItem item) {
            // Taps within 500 ms of the previous one are dropped, so a double tap does not open a
            // task twice.
            if (CommonUtils2.isClickThrottledFor(500L)) return;
            // Only mission rows open anything; taps on group header rows are ignored here.
            if (item.getType() == 24721) {
                handleMissionClick(item.getMission());
            }
        }

        @Override
        public void onFoldClick(CourseMissionItem item) {
            // The tapped header is remembered so the footer can later restore this group.
            selectedGroupItem = item;
            collapseGroup(item);
        }
    };

    /**
     * Removes the group's header and its mission rows from itemList, matching by group id, while
     * missionDataList keeps the data. Any row that is not type 24721 is read as a header, so
     * getGroup must return non-null for it.
     */
    public final void collapseGroup(CourseMissionItem item) {
        item.setFold(true);
        StudentMissionGroup group = item.getGroup();
        Iterator<CourseMissionItem> iterator = itemList.iterator();
        while (iterator.hasNext()) {
            CourseMissionItem it = iterator.next();
            if (it.getType() == 24721) {
                if (it.getMission().getGroupId() == group.getId()) {
                    iterator.remove();
                }

            } else {
                StudentMissionGroup itGroup = it.getGroup();
                if (group.getId() == itGroup.getId()) {
                    iterator.remove();
                }
            }
        }
        // setFolded marks selectedGroupItem, so onFoldClick must set it before calling this
        // method.
        setFolded(true);
    }

    /**
     * Rebuilds the rows of the group held in selectedGroupItem from missionDataList and adds them
     * to the end of itemList, not back at their earlier position. Each mission keeps the read flag
     * already set on its object.
     */
    public final void appendGroupMissions() {
        List<CourseMissionItem> list = new ArrayList<>();
        for (int i = 0; i < missionDataList.size(); i++) {
            StudentMissionData data = missionDataList.get(i);

            StudentMissionGroup group = data.getGroup();
            // Only one group is restored per call; any group collapsed before the current
            // selection stays hidden until the next full rebuild.
            if (selectedGroupItem != null && selectedGroupItem.getGroup().getId() == group.getId()) { // 添加group
                List<StudentMission> missions = data.getChildList();
                if (missions != null && !missions.isEmpty()) {
                    CourseMissionItem groupItem = new CourseMissionItem();
                    groupItem.setType(24720);
                    groupItem.setGroup(group);
                    groupItem.setFold(false);
                    list.add(groupItem);

                    for (StudentMission mission : missions) { // 添加子级
                        CourseMissionItem childItem = new CourseMissionItem();
                        childItem.setType(24721);
                        childItem.setMission(mission);
                        list.add(childItem);
                    }
                }
            }
        }

        itemList.addAll(list);
        setFolded(false);
    }

    /**
     * Needs a non-null selectedGroupItem. Folding shows the footer's unfold control, and its click
     * restores the group; unfolding hides that control again.
     */
    public final void setFolded(boolean fold) {
        selectedGroupItem.setFold(fold);
        adapter.notifyDataSetChanged();
        if (fold) {
            footer.showUnfoldMode();
            // The listener is set again on every collapse, so the footer always restores the group
            // selected last.
            footer.setFooterClickListener(new CourseMissionFooter.FooterClickListener() {
                @Override
                public void onClick() {
                    appendGroupMissions();
                }
            });

        } else {
            footer.hideTipAndUnfold();
        }
    }

    /**
     * Marks the mission read, then opens it according to its active type. A mission with an id is
     * saved as read in the local database and its row updates only after the save succeeds. A
     * mission without an id is only flagged read in memory.
     */
    public final void handleMissionClick(StudentMission mission) {
        if (!StringUtils3.isEmpty(mission.getId())) {
            if (mission.getIsLook() == 0) {
                recordTaskRead(mission);
            }
        } else {
            //没有id的任务直接标记为已读
            mission.setIsLook(1);
            adapter.notifyDataSetChanged();
            if ( getContext() instanceof StudentCourseActivity) {
                ((StudentCourseActivity) getContext()).updateMissionBadge(countUnreadMissions());
            } else if (getContext() instanceof StudentCurriculumCourseActivity) {
                ((StudentCurriculumCourseActivity) getContext()).updateUnreadMissionCount(countUnreadMissions());
            }
        }
        // Dispatch by active type. Types with no branch below, and type 30 with "&from=1" appended
        // to its URL, open the mission URL in the web viewer.
        if (mission.getActiveType() == 17) {
            openLiveMission(mission);
        } else if (mission.getActiveType() == 44) {
            openResourceMission(mission);
        } else if (mission.getActiveType() == 5) { //  话题
            try {
                CourseNavTracker.reportEvent5140();
                String data = mission.getExtraInfo();
                if (!StringUtils3.isEmpty(data)) {

                    JSONObject json = new JSONObject(data);
                    String groupId = json.optString("groupId");
                    String topicId = json.optString("topicId");

                    // groupId and topicId come from the mission's extraInfo JSON. An empty or
                    // non-numeric topicId makes Long.valueOf throw, and the catch below swallows
                    // it, so nothing opens.
                    openTopic("", groupId, Long.valueOf(topicId));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (mission.getActiveType() == 27) {
            // 聊天
            try {
                String data = mission.getExtraInfo();
                JSONObject json = new JSONObject(data);
                final String chatid = json.optString("chatId");
                // For a chat task with status 1, the chat's status is fetched first to choose
                // between the chat screen and the web page; any other status goes straight to the
                // mission URL.
                if (mission.getStatus() == 1) {
                    loadChatMission(chatid, mission);
                } else {
                    openWebViewer("", mission.getUrl());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mission.getActiveType() == 34
                || mission.getActiveType() == 45) {
            // Notice types 34 and 45 carry their data in extraInfo; openNotice reads the notice id
            // from it differently for each type.
            String resourceData = mission.getExtraInfo();
            if (!StringUtils3.isEmpty(resourceData)) {
                openNotice(resourceData, mission.getActiveType());
            }

        } else if (mission.getActiveType() == 46) {
            String data = mission.getExtraInfo();
            if (!StringUtils3.isEmpty(data)) {
                openCourseChat(mission, data);
            }
        } else if (mission.getActiveType() == 48) {
            String data = mission.getExtraInfo();
            // extraInfo is passed as it is; a null or malformed value ends in the JSONException
            // catch inside openChapterDetail.
            openChapterDetail(mission, data);
        } else if (mission.getActiveType() == 58) {
            openNote(mission.getExtraInfo());
        } else if (mission.getActiveType() == 30) {
            openWebViewer("", mission.getUrl() + "&from=1");
        } else {
            openWebViewer("", mission.getUrl());
        }
    }

    /**
     * 打开课程群聊
     */
    public final void openCourseChat(StudentMission mission, String data) {
        // Opens the course group chat described by extraInfo. A mission with status 2 only shows
        // an informational dialog, and a chat without a chatid opens nothing.
        try {
            if (mission.getStatus() == 2) {
                CustomerDialog customerDialog = new CustomerDialog(getContext());
                customerDialog.setTitleText(getResources().getString(R.string.class_task_student_feed_back_tips));
                customerDialog.setPositiveButton("知道了", null);
                customerDialog.show();
                return;
            }
            JSONObject json = new JSONObject(data);
            // The chat details sit under a nested "courseChatInfo" object; when it is absent,
            // chatCourseInfo stays null and the method returns below.
            json = json.optJSONObject("courseChatInfo");

            ChatCourseInfo chatCourseInfo = null;
            if (json != null) {
                chatCourseInfo = GsonHolder.gson().fromJson(json.toString(), ChatCourseInfo.class);
            }
            if (chatCourseInfo == null || StringUtils3.isBlank(chatCourseInfo.getChatid())) return;
            Intent intent = new Intent(getActivity(), CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            intent.putExtra("imGroupName", chatCourseInfo.getChatid());
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_MISSION_COURSE_CHAT);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开话题详情
     */
    public final void openTopic(String bbsId, String groupId, long topicId) {
        // Builds a TopicBodyActivity intent whose "args" bundle holds from = 2, the group id, the
        // bbs id and the topic id.
        Topic topic = new Topic();
        topic.setId(topicId);

        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(bbsId);

        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 2);
        TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
        Intent intent = new Intent(getContext(), TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putString("groupId", groupId);
        bundle.putString("groupBBSId", bbsId);
        bundle.putLong("topicId", topicId);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * extraInfo holds a "chapterData" field whose value is itself a JSON string. Example:
     * {"chapterData":"{\"id\":\"c1\",\"chapterList\":[{\"id\":\"k9\"}]}"} opens chapter k9 of
     * course c1. Only the first chapter in the list is used.
     */
    public final void openChapterDetail(StudentMission mission, String data) {
        try {
            JSONObject json = new JSONObject(data);
            String dataStr = json.optString("chapterData");
            if (!StringUtils3.isBlank(dataStr)) {
                json = new JSONObject(dataStr);
                JSONArray array = json.optJSONArray("chapterList");
                String courseID = json.optString("id");
                // An empty or absent chapterList opens nothing.
                if (array != null && array.length() > 0) {
                    json = array.getJSONObject(0);
                    if (json != null) {
                        String knowledgeId = json.optString("id");
                        Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("clazzId", clazz.id);
                        intent.putExtra("courseId", courseID);
                        intent.putExtra("comefrom", "student");
                        intent.putExtra("isMirror", course.isMirror);
                        startActivity(intent);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a notice in NoticeBodyActivity with the course's mirror flag. The intent is created
     * before the type check, but it starts only for types 34 and 45.
     */
    public void openNotice(String resourceData, int activeType) {
        try {
            CourseNavTracker.reportEvent5133();
            Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
            // For type 34 the whole extraInfo JSON is a NoticeInfo and its id is used; for type 45
            // only the "noticeId" field is read.
            if (activeType == 34) {
                JSONObject json = new JSONObject(resourceData);
                NoticeInfo noticeInfo = GsonHolder.gson().fromJson(json.toString(), NoticeInfo.class);
                Bundle bundle = new Bundle();
                bundle.putInt("isMirror", course.isMirror);
                bundle.putInt("noticeId", noticeInfo.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (activeType == 45) {
                JSONObject jsonObject = new JSONObject(resourceData);
                int noticeId = jsonObject.optInt("noticeId");
                // optInt returns 0 when "noticeId" is absent or not a number, and in that case no
                // screen opens.
                if (noticeId == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("isMirror", course.isMirror);
                bundle.putInt("noticeId", noticeId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a note task in ShowNoteActivity for a result. The "aid" field of extraInfo becomes
     * teachPlanId; it is "" when that field is absent.
     */
    public final void openNote(String resourceData) {
        try {
            JSONObject json = new JSONObject(resourceData);
            String aid = json.optString("aid");

            Intent intent = new Intent(getContext(), ShowNoteActivity.class);
            intent.putExtra("courseId", course.id);
            if (clazz != null)
                intent.putExtra("classId", clazz.id);
            if (CommonUtils2.isNotBlank(analysisExt)) {
                intent.putExtra("analysisExt", analysisExt);
            }
            intent.putExtra("editorName", course.name);
            intent.putExtra("teachPlanId", aid + "");
            intent.putExtra("role", course.role);
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_MISSION_NOTE);
            // The result comes back under REQUEST_SHOW_NOTE.
            startActivityForResult(intent, REQUEST_SHOW_NOTE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a resource task. extraInfo must hold a "resourceData" field whose string value is a
     * serialized Resource. Any parse failure is caught, so nothing opens.
     */
    public final void openResourceMission(StudentMission mission) {
        try {
            if (StringUtils3.isBlank(mission.getExtraInfo())) return;
            JSONObject json = new JSONObject(mission.getExtraInfo());
            String resourceData = json.optString("resourceData");
            if (!StringUtils3.isBlank(resourceData)) {
                Resource resource = GsonHolder.gson().fromJson(resourceData, Resource.class);
                // Other resources go through ResourceOpener, with an analysis map attached only
                // when analysisExt has content.
                if (StringUtils3.isEqual(resource.getCataid(), "100000019")) { // 如果是云盘文件

                    openResource(resource);

                } else {
                    if (CommonUtils2.isNotBlank(analysisExt)) {
                        HashMap<String, String> map = new HashMap<>();
                        try {
                            String from = "";
                            try {
                                // A non-JSON analysisExt leaves _from_ as an empty string instead
                                // of stopping the launch.
                                from = new JSONObject(analysisExt).optString("_from_");
                            } catch (Exception ignored) {
                            }
                            // If any put here throws, the map keeps the entries added before the
                            // failure and is still attached to the resource.
                            map.put("_from_", URLEncoder.encode(from, "UTF-8"));
                            map.put("uid", AccountManager.getInstance().getAccount().getPuid());
                            map.put("busi", "1");
                            map.put("ext", getEncodedExt());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        resource.setAnalysisMap(map);
                    }
                    new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts a cloud-disk resource by file kind. Audio and video fetch a playback address, images
     * fetch a download URL, and office documents and PDFs open in a web preview. Any other kind
     * opens through ResourceOpener. Contents that are not a YunPan open nothing.
     */
    public final void openResource(Resource resource) {
        if (resource != null) {
            Object contents = resource.getContents();
            if (contents instanceof YunPan) {
                YunPan yunPan = (YunPan) contents;
                // 云盘音视频
                if (DalneTiaFileUtils.isVideoYunPan(yunPan) || DalneTiaFileUtils.isAudioYunPan(yunPan)) {
                    loadVideoAddress(yunPan);
                } else if (DalneTiaFileUtils.isImageYunPan(yunPan)) {
                    loadFileDetail(yunPan);
                } else if (DalneTiaFileUtils.isPptYunPan(yunPan)) {
                    openWebPlayer(yunPan);
                } else if (DalneTiaFileUtils.isPdfYunPan(yunPan)) {
                    openWebPlayer(yunPan);
                } else if (DalneTiaFileUtils.isExcelYunPan(yunPan)) {
                    openWebPlayer(yunPan);
                } else if (DalneTiaFileUtils.isWordYunPan(yunPan)) {
                    openWebPlayer(yunPan);
                } else {
                    // When analysisExt is null or not JSON the exception is caught, and the map
                    // stays empty but is still set on the resource.
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        String from = new JSONObject(analysisExt).optString("_from_");
                        map.put("ext", CloudLogJsonBuilder.buildFromJson(from));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resource.setAnalysisMap(map);
                    resource.setSourceFrom(1);
                    new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
                }
            }
        }
    }

    /**
     * Shows the file's preview page in WebAppViewerActivity. The URL comes from the object id with
     * the encoded ext value added by appendExtToUrl, and client tool mode is 2.
     */
    public final void openWebPlayer(YunPan yunPan) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(appendExtToUrl(ApiUrls.screenFileUrl(yunPan.getObjectId())));
        params.setUseClientTool(2);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The mission's description map is turned into JSON and read back as LiveParams to get the
     * stream name and video id. The fetched live status then decides what opens in
     * openLiveByStatus.
     */
    public final void openLiveMission(StudentMission mission) {
        String extraInfo = GsonHolder.gson().toJson(mission.getDescription());
        LiveParams live = GsonHolder.gson().fromJson(extraInfo, LiveParams.class);
        TaskRedCountRepository repository = TaskRedCountRepository.getInstance(getContext());
        repository.fetchStreamRedCount(live.getStreamName(), live.getVdoid())
                .observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable final Resource2<Result> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        openLiveByStatus(response.data, mission);
                    }
                }
            }
        });
    }

    /**
     * Live status 4 means a replay request: when ifreview is 1 a "replay not supported" dialog
     * shows; otherwise the replay opens unless a floating live view is active. For any other
     * status, an active floating view of type 1 either reports the same stream or is rebound to
     * this one.
     */
    public final void openLiveByStatus(Result data, final StudentMission mission) {
        if (data.getStatus() == 1) {
            LiveStatus liveStatus = (LiveStatus) data.getData();
            HashMap description = mission.getDescription();
            String liveParamsData = GsonHolder.gson().toJson(description);
            if (liveStatus.getLivestatus() == 4) {
                if (liveStatus.getIfreview() == 1) {
                    CustomerDialog customerDialog = new CustomerDialog(getContext());
                    customerDialog.setTitleText("此直播不支持回看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    customerDialog.show();
                } else {
                    // While a floating live view is active a replay is refused with a status toast
                    // instead of starting a second player.
                    if (LiveRoomState.isFloatViewLive()) {
                        LiveRoomState.showLiveStatusToast(getContext());
                        return;
                    }
                    openLiveRoom(liveParamsData, 4, mission.getNameTwo());
                }
            } else if (LiveRoomState.isFloatViewLive()) {
                if (LiveRoomState.getCurrentLiveType() == 1) {
                    if (liveParamsData == null) {
                        return;
                    }
                    // The stream is compared with the floating view's current LiveParams using
                    // LiveParams.equals.
                    LiveParams params = GsonHolder.gson().fromJson(liveParamsData, LiveParams.class);
                    // 正在观看同一场直播
                    if (params.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                        CustomerDialog customerDialog = new CustomerDialog(getContext());
                        customerDialog.setTitleText("此直播正在观看")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
                        customerDialog.show();
                        return;
                    }
                    // Switches the existing floating view to this stream instead of opening a new
                    // room; a LiveException is only logged.
                    try {
                        LivePlayer2.getInstance().getFloatView().bind(params, mission.getNameTwo());
                    } catch (LiveException e) {
                        LogFacade.getInstance().e("live_tag", null, e);
                    }
                } else {
                    // A floating view of any other type blocks the launch and only shows the
                    // status toast.
                    LiveRoomState.showLiveStatusToast(getContext());
                }
            } else {
                // With no floating view active, the status from the server is passed on unchanged.
                openLiveRoom(liveParamsData, liveStatus.getLivestatus(), mission.getNameTwo());
            }
        }
    }

    /**
     * Starts live playback from the serialized LiveParams. When isYunShi is 1 RkLiveLauncher
     * handles both live and replay; otherwise status 4 plays the replay and any other status plays
     * live.
     */
    public final void openLiveRoom(final String liveParamsData, int livestatus, final String title) {
        try {
            JSONObject json = new JSONObject(liveParamsData);
            final LiveParams params = GsonHolder.gson().fromJson(json.toString(), LiveParams.class);
            if (params == null) return;
            if (params.getIsYunShi() == 1) {
                RkLiveLauncher.launchLive(getActivity(), params, params.getLiveTitle());
            } else {
                if (livestatus == 4) {
                    LiveLauncher.playReplay(getContext(), liveParamsData, title);
                } else {
                    LiveLauncher.playLive(getContext(), liveParamsData, title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a URL in WebAppCommonViewer with the given title and client tool mode 1, posting the
     * unencoded ext value as a field when there is one.
     */
    public void openWebViewer(String title, String url) {
        WebViewerParams params = buildViewerParams(title, url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        params.setPostFields(buildExtMap());
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Asks for the chat's status by chat id; openChatOrWebMission then picks the chat screen or
     * the mission web page.
     */
    public final void loadChatMission(String chatId, final StudentMission mission) {
        TaskRedCountRepository repository = TaskRedCountRepository.getInstance(getContext());
        repository.fetchTopicStatus("", chatId)
                .observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        openChatOrWebMission(response.data, mission);
                    }
                }
            }
        });
    }

    /**
     * Saves a read record for this user and mission, with the class id ("" when there is no
     * class), course id and start time. The row is flagged read only after the save reports true,
     * so a failed save leaves it unread.
     */
    public final void recordTaskRead(final StudentMission mission) {
        TaskRedCount taskRedCount = new TaskRedCount();
        taskRedCount.setAid(mission.getId());
        taskRedCount.setClassId(clazz == null ? "" : clazz.id);
        taskRedCount.setCourseId(course.id);
        taskRedCount.setPuid(AccountManager.getInstance().getAccount().getPuid());
        taskRedCount.setRead(1);
        taskRedCount.setStartTime(mission.getStartTime());

        TaskRedCountRepository repository = TaskRedCountRepository.getInstance(getContext());

        repository.saveRedCount(taskRedCount).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    setMissionLook(1, mission);
                }
            }
        });

    }

    /**
     * Sets the mission's read flag, redraws the list and sends the host a fresh unread total
     * counted from the visible rows.
     */
    public final void setMissionLook(int isLook, StudentMission mission) {
        mission.setIsLook(isLook);
        adapter.notifyDataSetChanged();
        if (getContext() instanceof StudentCourseActivity) {
            ((StudentCourseActivity) getContext()).updateMissionBadge(countUnreadMissions());
        } else if (getContext() instanceof StudentCurriculumCourseActivity) {
            ((StudentCurriculumCourseActivity) getContext()).updateUnreadMissionCount(countUnreadMissions());
        }
    }

    /**
     * A result data value of 1 opens the class chat in mission mode; any other value opens the
     * mission URL instead. A status other than 1 opens nothing.
     */
    public final void openChatOrWebMission(Result result, StudentMission mission) {
        if (result.getStatus() == 1) {
            // Unboxes the result data directly, so it must be an Integer when the status is 1.
            int status = (int) result.getData();
            if (status != 1) {
                openWebViewer("", mission.getUrl());
            } else {
                openChat(clazz, true);
            }
        }
    }

    /**
     * The clazz parameter only picks the screen: LargeCourseMessageActivity when it has no chatid,
     * CourseChatActivity otherwise. The chat info itself is always built from the fragment's clazz
     * field.
     */
    public void openChat(Clazz clazz, boolean openMission) {
        Intent intent;
        if (StringUtils3.isEmpty(clazz.chatid)) {
            intent = new Intent(getContext(), LargeCourseMessageActivity.class);
        } else {
            intent = new Intent(getContext(), CourseChatActivity.class);
        }
        ChatCourseInfo chatCourseInfo = ChatManager.getInstance(getContext())
                .buildCourseChatInfo(this.clazz, true);
        intent.putExtra("chatCourseInfo", chatCourseInfo);
        intent.putExtra("imGroupName", chatCourseInfo.getChatid());
        intent.putExtra("openMission", openMission);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_MISSION_CHAT);
        startActivity(intent);
    }

    public WebViewerParams buildViewerParams(String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        // Client tool mode 1 here; openWebPlayer uses mode 2 for file previews.
        params.setUseClientTool(1);
        params.setUrl(url);
        return params;
    }

    /**
     * Returns the current time minus seven days in milliseconds, keeping the time of day. Calendar
     * is lenient by default, so a day-of-year below 1 rolls back into the previous year; for
     * example day 3 becomes day -4, which is late December.
     */
    public long getWeekAgoMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7);
        return calendar.getTimeInMillis();
    }

    /**
     * Counts unread mission rows currently in itemList. Rows of a collapsed group are not in the
     * list, so they are not counted.
     */
    public final int countUnreadMissions() {
        int count = 0;
        for (CourseMissionItem item : itemList) {
            if (item.getType() == 24721 && item.getMission().getIsLook() == 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * Fetches the stored object for an image file and shows its URL through showImageViewer; a
     * failed request shows nothing.
     */
    public final void loadFileDetail(YunPan yunPan) {
        CourseApi api = CourseApi.getInstance();

        api.queryByObjectId(yunPan.getObjectId()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        showImageViewer(apiResponse.data);
                    } else {
                        apiResponse.isError();
                    }
                }
            }
        });
    }

    /**
     * Opens the image viewer with a single URL at index 0. Both a status other than 1 and an
     * object without an http URL show the same error toast.
     */
    public final void showImageViewer(Result data) {

        if (data.getStatus() == 1) {
            CloudObject object = (CloudObject) data.getData();
            if (object != null && !StringUtils3.isEmpty(object.getHttp())) {
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(object.getHttp());
                TopicImageViewerActivity.openUrlsFromContext(getContext(), imageUrls, 0);
            } else {
                CxToast.makeText(getContext(), "获取图片地址出错！").show();
            }
        } else {
            CxToast.makeText(getContext(), "获取图片地址出错！").show();

        }
    }

    /**
     * Fetches playback addresses for an audio or video file, then playVideo chooses casting, the
     * built-in player or the audio player.
     */
    public final void loadVideoAddress(final YunPan yunPan) {
        CourseApi api = CourseApi.getInstance();

        api.getCloudMedia(yunPan.getResid(), yunPan.getObjectId()).observe(this, new Observer<Resource2<CloudMediaResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudMediaResponse> apiResponse) {
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        playVideo(apiResponse.data, yunPan);
                    } else {
                        apiResponse.isError();
                    }
                }
            }
        });
    }

    /**
     * Plays the fetched media. When screen casting is active (status 1) video goes to web cast and
     * audio to the media cast. Otherwise video opens in ExtendPlayerActivity and audio in the
     * cloud player. A failed response shows the server message, or a generic retry toast when the
     * message is blank.
     */
    public final void playVideo(CloudMediaResponse cloudMediaResponse, YunPan yunPan) {
        // The file is kept in selectedPan so that openDalneTiaPicker can preview it when it is
        // audio and not casting.
        selectedPan = yunPan;
        if (cloudMediaResponse.getResult()) {
            CloudVideoObject videoObject = cloudMediaResponse.getData();
            if (videoObject != null) {
                // The HD address is preferred and SD is the fallback. Example: hd blank, sd
                // "s.mp4" gives videoUrl "s.mp4"; if both are blank the URL stays blank.
                String videoUrl = videoObject.getHd();
                if (StringUtils3.isBlank(videoUrl)) {
                    videoUrl = videoObject.getSd();
                }
                ClassCastScreenManager screenManager = ClassCastScreenManager.getInstance();
                if (screenManager.getStatus() == 1) {

                    // Video casting also receives the HD, SD and MD addresses separately, while
                    // audio receives only the chosen URL.
                    if (DalneTiaFileUtils.isVideoYunPan(yunPan)) {

                        screenManager.openWebCast(getContext(), videoUrl, videoObject.getHd(),
                                videoObject.getSd(), videoObject.getMd(), "");
                    } else {
                        screenManager.openMedia(getContext(), videoUrl, "");
                    }
                } else {
                    // Only video uses the built-in player; audio goes to openDalneTia, which reads
                    // the selectedPan set at the top of this method.
                    if (DalneTiaFileUtils.isVideoYunPan(yunPan)) {
                        Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                        VideoItem videoItem = buildVideoItem(videoObject);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("videoItem", videoItem);
                        bundle.putBoolean("videoCompleteExist", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        openDalneTia();
                    }
                }
            }
        } else {
            if (StringUtils3.isBlank(cloudMediaResponse.getMsg())) {
                CxToast.makeText(getContext(), "暂时无法播放，请稍后再试!").show();
            } else {
                CxToast.makeText(getContext(), cloudMediaResponse.getMsg()).show();
            }

        }
    }

    /**
     * Builds the player's clarity list in the order HD, SD, MD, skipping empty addresses. Example:
     * an empty hd with non-empty sd and md gives [SD, MD]. The item name is left empty.
     */
    public final VideoItem buildVideoItem(CloudVideoObject videoObject) {
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<>();
        if (!StringUtils3.isEmpty(videoObject.getHd())) {
            ClarityItem hdClarity = new ClarityItem();
            hdClarity.setType("HD");
            hdClarity.setUrl(videoObject.getHd());
            hdClarity.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_HD));
            carityList.add(hdClarity);
        }
        if (!StringUtils3.isEmpty(videoObject.getSd())) {
            ClarityItem sdClarity = new ClarityItem();
            sdClarity.setType("SD");
            sdClarity.setUrl(videoObject.getSd());
            sdClarity.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_SD));
            carityList.add(sdClarity);
        }
        if (!StringUtils3.isEmpty(videoObject.getMd())) {
            ClarityItem mdClarity = new ClarityItem();
            mdClarity.setType("MD");
            mdClarity.setUrl(videoObject.getMd());
            mdClarity.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_MD));
            carityList.add(mdClarity);
        }

        address.setCarityList(carityList);
        videoItem.setAddress(address);
        videoItem.setName("");
        return videoItem;
    }

    public final void openDalneTia() {
        this.openDalneTiaPicker();

    }

    /**
     * Converts selectedPan to the cloud player's file type and plays a one-file list starting at
     * index 0. requireContext and requireActivity throw if the fragment is not attached.
     */
    public final void openDalneTiaPicker() {
        List<DalneTiaFile1> files = new ArrayList<>();
        DalneTiaFile1 diskFile = DalneTiaFileUtils.yunPanToCloudFile(selectedPan);
        files.add(diskFile);
        DalneTiaManager.getInstance(requireContext()).play(requireActivity(), files, 0);
    }

    /**
     * True when there is no authority object or its discuss flag is 1.
     */
    public final boolean canDiscuss() {
        return authority == null || authority.getDiscuss() == 1;
    }

    /**
     * Post fields for web pages: the raw ext value under "ext", or an empty map when there is
     * none.
     */
    public final HashMap<String, String> buildExtMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (CommonUtils2.isNotBlank(analysisExt)) {
            map.put("ext", analysisExt);
        }
        return map;
    }

    public final String appendExtToUrl(String url) {

        String encodeExt = getEncodedExt();
        StringBuilder urlBuilder = new StringBuilder();
        // When the URL has a query, ext is placed as the first parameter and the original
        // parameters follow it.
        if (url.contains("?")) {
            int index = url.indexOf("?");
            String basePart = url.substring(0, index);
            String paramPart = url.substring(index + 1);
            urlBuilder.append(basePart);
            urlBuilder.append("?ext=" + encodeExt);
            urlBuilder.append("&" + paramPart);
        } else if (url.contains("#INNER")) {
            int index = url.indexOf("#");
            String basePart = url.substring(0, index);
            String paramPart = url.substring(index);
            urlBuilder.append(basePart);
            urlBuilder.append("&ext=" + encodeExt);
            urlBuilder.append(paramPart);
        } else {
            // A URL with neither marker gets ext as its only query parameter.
            urlBuilder.append(url);
            urlBuilder.append("?ext=" + encodeExt);
        }
        return urlBuilder.toString();
    }

    /**
     * UTF-8 URL encoding of analysisExt. Returns "" when the value is blank or encoding throws, so
     * callers never receive null.
     */
    public final String getEncodedExt() {
        try {
            if (CommonUtils2.isNotBlank(analysisExt)) {
                return URLEncoder.encode(analysisExt, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
