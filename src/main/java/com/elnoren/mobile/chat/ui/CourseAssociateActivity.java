/*
 * A screen that shows the courses linked to a group chat, in one of two modes chosen by the
 * "fromType" extra. In selection mode (0) it lists the teacher's own courses, minus those passed
 * in as already linked. It then links the checked ones one request at a time, and either hands the
 * successes back or opens a list-mode instance to show them. In list mode it loads the linked
 * courses from the server, or takes them from the "successList" extra. It can unlink a course, and
 * it routes a tapped course by "selectType". With selectType 2 a tap sets currentCourse and
 * currentClazz and opens a task panel built from a cached or fetched bottom-panel config. The
 * panel's pickers (camera, album, cloud files, notes, links, chapters) report back through
 * callbacks or onActivityResult, and most results end in submitResources, which posts them for the
 * current course and class.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.service.CourseApi;
import app.livedata.EventBus2;
import config.AppConfig;
import app.book.Md5Util;
import app.chat.event.ChatVideoEvent;
import event.CourseCreatedEvent;
import app.chat.event.CourseListEvent;
import app.chat.event.LiveEvent;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.launch.LanguageUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import app.file.AppDirectories;
import app.util4.CommonUtils2;
import app.util4.HashUtil;
import app.util4.SpUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ResourceChooser;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.widget.TaskSelectPopup;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.MissionLibraryLauncher;
import com.elnoren.mobile.fanya.ResourceConverter;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.fanya.persistence.CourseScheduleRepository;
import com.elnoren.mobile.fanya.ui.ChapterSelectorManager;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the confirm bar and as the adapter's item listener, so a row tap
 * reaches onCourseClick and a row's select or cancel control reaches onCourseSelected.
 */
@NBSInstrumented
public class CourseAssociateActivity extends BaseActivity implements View.OnClickListener, CourseAssociateAdapter.OnItemClickListener {
    /**
     * Request code used when openAddCourse starts a selection-mode copy of this activity;
     * onActivityResult matches it to merge the returned "successList" into the list shown here.
     */
    public static final int REQUEST_COURSE_SELECT = 0xff01;
    public static final String TAG = "CourseAssociateActivity";
    public NBSTraceUnit traceUnit;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    /**
     * Footer that SwipeRecyclerView uses as its load-more view; it starts hidden and checkLoadMore
     * shows it only when the list is longer than what fits on screen.
     */
    public LoadMoreFooter loadMoreFooter;
    public View divider;
    public RelativeLayout confirmLayout;
    public TextView emptyText;
    public CourseAssociateAdapter adapter;
    /**
     * 0 means selection mode and anything else means list mode; read once in initData, and also
     * decides whether the toolbar's add button creates a course or opens course selection.
     */
    public int fromType;
    /**
     * Read only in selection mode: when true, the finished sync opens a list-mode instance with
     * the results; otherwise the results go back to the caller through setResult.
     */
    public boolean showList;
    /**
     * The same list instance is handed to CourseAssociateAdapter in initView, so every change here
     * is made in place and followed by notifyDataSetChanged; it is cleared and refilled but never
     * reassigned. The swipe-menu listener indexes it by adapter position.
     */
    public List<Course> associatedCourses = new ArrayList<>();
    /**
     * Queue of courses still to link; onClick replaces it with the adapter's selection, and
     * startSync takes courses off its front one at a time.
     */
    public List<Course> pendingCourses = new ArrayList<>();
    /**
     * Maps course id to class id as reported by the server list loads; both loaders clear and
     * refill it with associatedCourses, and onCourseClick, goStudentCourse read it. Courses shown
     * from a passed-in successList have no entry, so lookups for them yield null.
     */
    public Map<String, String> clazzIdMap = new HashMap<>();
    /**
     * Courses whose status request came back with result 1 during the current sync run; startSync
     * compares its size with selectedCount to pick the toast.
     */
    public List<Course> successCourses = new ArrayList<>();
    /**
     * Courses already linked, passed in as "filterList"; loadTeacherCourses hides any teacher
     * course whose id matches one of them. It can become null when the extra is absent, which the
     * loader checks.
     */
    public List<Course> filterCourses = new ArrayList<>();
    /**
     * Parcelable from the "courseInfo" extra, holding the chat id and the chat's course and class;
     * many methods log and return early when it is null.
     */
    public ChatCourseInfo chatCourseInfo;
    public CourseRepository2 courseRepository;
    /**
     * Shared-preferences file for the cached bottom-panel JSON; the entry key is
     * KEY_CHAT_ACTIVE_DATA plus "_" plus the account's puid.
     */
    public static final String PREFS_COURSE_TASK = "sp_chat_course_task_";
    public static final String KEY_CHAT_ACTIVE_DATA = "chat_active_data";

    /**
     * Read from the intent only in list mode. 0 keeps the add button and unlinking; any other
     * value hides both. onCourseClick routes on 1, 2 and 3, and with 2 several task launchers
     * finish this screen after starting their target.
     */
    public int selectType;
    /**
     * Number of courses selected at confirm time, fixed before startSync drains pendingCourses so
     * the final comparison still has the original count.
     */
    public int selectedCount;
    public View loadingView;

    /**
     * Supplies the default task lists for the panel and performs the chapter-task load in
     * addChapterTask.
     */
    public ClassTaskViewModel viewModel;

    /**
     * Provides the media parcelables handed to the note list in selectNote.
     */
    public NoteAttachmentHolder noteHelper;

    /**
     * Set by onCourseClick when selectType is 2, holding only the course id, and replaced by the
     * loaded detail in createNotice. Every task action, submitResources and publishTasks read it
     * and currentClazz, so both must be set before the panel is used.
     */
    public Course currentCourse;
    public Clazz currentClazz;

    /**
     * Items shown in taskPanel. They are filled by onBottomPanelLoaded, loadLocalTaskItems or
     * expandTaskItems. While it is empty, showTaskPanel fetches the panel config instead of
     * showing anything.
     */
    public List<TaskItem> taskItems = new ArrayList<>();
    public TaskSelectPopup taskPanel;

    /**
     * Request codes matched in onActivityResult. REQUEST_RESOURCE only launches the subscription
     * selector; its selection comes back through resourceSelectListener instead.
     */
    public static final int REQUEST_CAMERA = 32805;
    public static final int REQUEST_UPLOAD = 32806;
    public static final int REQUEST_ALBUM = 32807;
    public static final int REQUEST_RESOURCE = 32801;
    public static final int REQUEST_NOTE = 32803;
    public static final int REQUEST_NOTE_HOLDER = 32804;
    public static final int REQUEST_LINKER = 32808;


    /**
     * Confirm-bar handler in selection mode. An empty selection just closes the screen. Otherwise
     * it resets the success list, picks a display name and starts the one-by-one sync. The
     * instrumentation enter and exit calls bracket every path, including the early return.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // selectedCount is taken from the selection right away because startSync shrinks
        // pendingCourses as it goes.
        pendingCourses = adapter.getSelectedCourses();
        selectedCount = pendingCourses.size();
        successCourses.clear();
        if (pendingCourses == null || pendingCourses.isEmpty()) {
            finish();
        } else {
            if (chatCourseInfo == null) {
                LogFacade.createWriter().logger().e(TAG, "onClick..e");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            EMGroup group = ChatManager.getGroupAndCache(chatCourseInfo.getChatid());
            // A missing group or a blank group name falls back to the course name from
            // chatCourseInfo, so name is never taken from a null group.
            String name = group != null ? group.getGroupName() : "";
            if (StringUtils3.isEmpty(name)) {
                name = chatCourseInfo.getCoursename();
            }
            // The loading view stays up for the whole sync; the sync path never hides it because
            // startSync finishes the activity when the queue runs out.
            loadingView.setVisibility(View.VISIBLE);
            startSync(name);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Drives the sync as a chain: each call removes the first pending course and syncCourse's
     * observer calls back here once that request succeeds or fails, so only one request is in
     * flight at a time. When the queue is empty it reports and closes the screen.
     */
    public final void startSync(String name) {
        if (!pendingCourses.isEmpty()) {
            Course course = pendingCourses.remove(0);
            syncCourse(name, course);
        } else {
            // Success is reported only if every selected course linked: with 3 selected and 2
            // successes, 2 != 3 gives the failure toast, though the two successes are still passed
            // on below.
            String resultMsg = successCourses.size() == selectedCount ? "关联成功" : "关联失败";
            CxToast.makeText(this, resultMsg).show();
            if (showList) {
                // The new instance gets fromType 1 and no selectType, which defaults to 0, so it
                // shows the list with unlinking enabled; because successList is present it shows
                // these courses without a server load.
                Intent intent = new Intent(this, CourseAssociateActivity.class);
                intent.putExtra("courseInfo", chatCourseInfo);
                intent.putExtra("fromType", 1);
                // The cast holds because successCourses is created as an ArrayList and only ever
                // cleared and added to.
                intent.putParcelableArrayListExtra("successList", (ArrayList<? extends Parcelable>) successCourses);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("successList", (ArrayList<? extends Parcelable>) successCourses);
                setResult(RESULT_OK, intent);
            }
            finish();
        }

    }

    /**
     * Asks the server whether this course is now linked to the chat and advances the queue when
     * the answer arrives. A loading emission is neither success nor error, so it does not advance.
     * The name argument is only passed back into startSync.
     */
    public final void syncCourse(String name, Course course) {
        courseRepository.getCourseStatus(chatCourseInfo.getChatid(), course.id)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        if (apiResponse.isSuccess()) {
                            String data = apiResponse.data;
                            if (!StringUtils3.isEmpty(data)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // optInt gives 0 for a missing "result", so a reply without
                                    // that field counts as a failure rather than throwing.
                                    int result = jsonObject.optInt("result");
                                    if (result == 1) {
                                        String clazzId = jsonObject.optString("clazzid");
                                        // Records the class id in CourseChatActivity's static map
                                        // keyed by course id, so it is visible outside this screen
                                        // once this activity is gone.
                                        CourseChatActivity.courseClazzMap.put(course.id, clazzId);
                                        //关联成功
                                        successCourses.add(course);
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply still falls through to startSync below, so
                                    // one bad response counts as a failure but does not stall the
                                    // queue.
                                    e.printStackTrace();
                                }
                            }
                            startSync(name);
                        } else if (apiResponse.isError()) {
                            startSync(name);
                        }
                    }
                });
    }

    /**
     * The layout must be set before initView looks up views, and initView must run before initData
     * because initData configures the toolbar, adapter and recycler view that initView creates.
     * The EventBus registration for CourseCreatedEvent is undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_associate);
        viewModel = new ViewModelProvider(this).get(ClassTaskViewModel.class);
        noteHelper = new NoteAttachmentHolder(this);
        courseRepository = CourseRepository2.getInstance();
        initView();
        initData();
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Configures the screen from the intent. Selection mode disables swipe menus, reads the filter
     * list and showList, switches the adapter to check boxes and loads the teacher's courses. List
     * mode hides the confirm bar and applies selectType. It then shows a passed-in successList as
     * is, or loads the linked courses: teachers use the plain list request, others the signed one.
     */
    public final void initData() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra("fromType", 0);
        chatCourseInfo = getIntent().getParcelableExtra("courseInfo");
        if (fromType == 0) {
            recyclerView.setSwipeItemMenuEnabled(false);
            filterCourses = getIntent().getParcelableArrayListExtra("filterList");
            showList = getIntent().getBooleanExtra("showList", false);
            toolbar.setTitle("添加关联课程");
            adapter.setSelectMode(true);
            divider.setVisibility(View.VISIBLE);
            // Selection mode replaces the clickable "tap + to add" hint set in initView with plain
            // empty-data text; in list mode with selectType 0 that clickable hint is kept.
            emptyText.setText("暂无数据");
            toolbar.getRightAction2().setActionIcon(R.drawable.toolbar_add);
            loadTeacherCourses();
        } else {
            toolbar.setTitle("关联课程");
            adapter.setSelectMode(false);
            divider.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            toolbar.getRightAction2().setActionIcon(R.drawable.toolbar_add);
            selectType = getIntent().getIntExtra("selectType", 0);
            if (selectType == 0) {
                adapter.setCancelAssociate(true);
            } else {
                toolbar.getRightAction2().setVisibility(View.GONE);
                recyclerView.setSwipeItemMenuEnabled(false);
                emptyText.setText("暂无关联课程");
            }
            // Checked after the branch above, so for selectType 3 this text overrides the generic
            // "no linked courses" message.
            if (selectType == 3) {
                emptyText.setText("教师暂未关联任何课程");
            }
            ArrayList<Course> successList = getIntent().getParcelableArrayListExtra("successList");
            if (successList != null) {
                loadingView.setVisibility(View.GONE);
                associatedCourses.addAll(successList);
                // The list starts empty on this path, so the empty text appears only when the
                // passed successList itself is empty.
                emptyText.setVisibility(associatedCourses.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                // Posts a new ArrayList so subscribers do not hold the adapter's live list.
                EventBus.getDefault().post(new CourseListEvent(new ArrayList<>(associatedCourses)));
            } else {
                if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                    loadAssociateCourseList();
                } else {
                    loadAllAssociateCourse();
                }
            }
        }
    }

    /**
     * Teacher path for list mode. A null body or result other than 1 returns early and leaves the
     * current list untouched. Otherwise it rebuilds associatedCourses and clazzIdMap from the
     * reply. Each CourseData becomes a Course with id, name, image, and the creator name stored in
     * teacherfactor. addCourse drops repeated ids, while clazzIdMap still takes every row, so a
     * repeated id keeps the last class id.
     */
    public final void loadAssociateCourseList() {
        if (chatCourseInfo == null) {
            LogFacade.createWriter().logger().e(TAG, "loadAssociateCourseList e");
            return;
        }
        // The loading view is hidden on success and on error, but a loading emission leaves it
        // showing.
        loadingView.setVisibility(View.VISIBLE);
        courseRepository.getCourseList(chatCourseInfo.getChatid())
                .observe(this, new Observer<Resource2<Result<List<CourseData>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result<List<CourseData>>> apiResponse) {
                        if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            Result<List<CourseData>> data = apiResponse.data;
                            if (data == null) {
                                return;
                            }
                            int result = data.getResult();
                            if (result != 1) {
                                return;
                            }
                            associatedCourses.clear();
                            clazzIdMap.clear();
                            List<CourseData> datas = data.getData();
                            if (!CommonUtils2.isEmpty(datas)) {
                                for (CourseData courseData : datas) {
                                    Course course = new Course();
                                    course.id = courseData.getCourseid();
                                    course.name = courseData.getCourseName();
                                    course.teacherfactor = courseData.getCreaterName();
                                    course.imageurl = courseData.getImageurl();
                                    addCourse(course);
                                    clazzIdMap.put(course.id, courseData.getClazzid());
                                }
                            }
                            if (associatedCourses.isEmpty()) {
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            // Tells SwipeRecyclerView that loading is finished with a non-empty
                            // result and no further pages; the list is loaded in one request.
                            recyclerView.loadMoreFinish(false, false);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Non-teacher counterpart of loadAssociateCourseList. It sends the chat id with a signature
     * and applies the reply with the same rebuild rules.
     */
    public final void loadAllAssociateCourse() {
        if (chatCourseInfo == null) {
            LogFacade.createWriter().logger().e(TAG, "loadAllAssociateCourse e");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The signature is HashUtil.hash of the chat id followed by a fixed suffix, so it changes
        // only when the chat id changes.
        String s = chatCourseInfo.getChatid() + "<SIGN_SALT>";
        String sign = HashUtil.hash(s);
        courseRepository.getCourseListEncrypted(chatCourseInfo.getChatid(), sign)
                .observe(this, new Observer<Resource2<Result<List<CourseData>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result<List<CourseData>>> apiResponse) {
                        if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            Result<List<CourseData>> data = apiResponse.data;
                            if (data == null) {
                                return;
                            }
                            int result = data.getResult();
                            if (result != 1) {
                                return;
                            }
                            associatedCourses.clear();
                            clazzIdMap.clear();
                            List<CourseData> datas = data.getData();
                            if (!CommonUtils2.isEmpty(datas)) {
                                for (CourseData courseData : datas) {
                                    Course course = new Course();
                                    course.id = courseData.getCourseid();
                                    course.name = courseData.getCourseName();
                                    course.teacherfactor = courseData.getCreaterName();
                                    course.imageurl = courseData.getImageurl();
                                    addCourse(course);
                                    clazzIdMap.put(course.id, courseData.getClazzid());
                                }
                            }
                            if (associatedCourses.isEmpty()) {
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            recyclerView.loadMoreFinish(false, false);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Appends at the end by passing the current size as the index; the duplicate checks in
     * addCourseToList still apply.
     */
    public final void addCourse(Course course) {
        if (associatedCourses != null) {
            addCourseToList(associatedCourses.size(), course);
        }
    }

    /**
     * Insert that rejects null, an equal object (by equals) and any course whose id already
     * appears, so each id appears at most once. The index is clamped: with 3 items, index 5
     * inserts at 3 (the end), while index 0 puts the course on top.
     */
    public final void addCourseToList(int index, Course course) {
        LogFacade.createWriter().logger().debug("addCourse2List..");
        if (course == null || associatedCourses == null) {
            return;
        }
        if (associatedCourses.contains(course)) {
            return;
        }
        for (Course item : associatedCourses) {
            if (StringUtils3.isEqual(item.getId(), course.getId())) {
                return;
            }
        }
        associatedCourses.add(index > associatedCourses.size() ? associatedCourses.size() : index, course);
    }

    /**
     * Adds a single "cancel association" item on the right of rows whose view type is not 0; view
     * type 0 rows get no swipe menu.
     */
    public SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        if (viewType != 0) {
            SwipeMenuItem deleteItem = createMenuItem("取消关联", getResources().getColor(R.color.common_delete));
            rightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Reused by createMenuItem for text measurement, so its text size is reset on each call.
     */
    public Paint paint = new Paint();
    /**
     * Treats the swipe position as an index into associatedCourses, so adapter positions must line
     * up with list indices.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            LogFacade.createWriter().logger().debug("OnItemMenuClickListener = " + position);
            showCancelDialog(associatedCourses.get(position));
        }
    };

    /**
     * Looks up the views and wires their listeners. The toolbar's second right action creates a
     * course in selection mode and opens course selection in list mode. The recycler gets the
     * load-more footer, a scroll listener that re-checks the footer, the swipe menu and the
     * adapter bound to associatedCourses. The confirm bar is routed to onClick.
     */
    public final void initView() {
        toolbar = findViewById(R.id.cToolBar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar cToolbar, View view) {
                if (view == toolbar.getLeftAction()) {
                    onBackPressed();
                } else if (view == toolbar.getRightAction2()) {
                    if (fromType == 0) {
                        createCourse();
                    } else {
                        openAddCourse();
                    }
                }
            }
        });
        recyclerView = findViewById(R.id.rv_associate);
        loadMoreFooter = new LoadMoreFooter(this);
        // Hidden before it is added so the footer does not show until checkLoadMore decides the
        // list overflows.
        loadMoreFooter.hideFootView();
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkLoadMore();
            }
        });
        adapter = new CourseAssociateAdapter(this, associatedCourses);
        adapter.setItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setAdapter(adapter);
        divider = findViewById(R.id.view_divider);
        confirmLayout = findViewById(R.id.rl_confirm);
        confirmLayout.setOnClickListener(this);
        emptyText = findViewById(R.id.tv_associate);
        // Hint shown when the list is empty; its tail is made tappable so the user can open course
        // selection straight from the empty state.
        SpannableString s = new SpannableString("点击右上角+，添加关联课程");
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                openAddCourse();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xff0099ff);
            }
        }, s.length() - 4, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod a TextView does not forward taps to ClickableSpan, so the
        // hint would not respond.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
        emptyText.setText(s);
        loadingView = findViewById(R.id.viewLoading);
    }

    /**
     * Runs on every scroll and decides only whether the footer is visible, and only when the
     * footer reports no more data. totalItemCount drops one for the footer row. Example: first
     * visible 0, last visible 5 gives 5, and 12 adapter items give 11 > 5, so the footer shows. A
     * last position of -1 means nothing is laid out, and the footer is hidden.
     */
    public final void checkLoadMore() {
        if (!loadMoreFooter.hasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = lastVisibleItem - firstVisibleItem;
            int totalItemCount = recyclerView.getAdapter().getItemCount() - 1;
            //数据集的数目大于可见项的数目才需要上拉
            if (totalItemCount > visibleItemCount && lastVisibleItem != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Each call creates a new popup. With items ready it shows them under the toolbar and wires
     * the callbacks: "add" expands to the full list, an item goes to onTaskItemClick, and the
     * common panel opens the mission library. With no items it fetches the panel config, and that
     * fetch's callbacks fill taskItems and call back here.
     */
    public void showTaskPanel() {
        taskPanel = new TaskSelectPopup();
        if (!taskItems.isEmpty()) {
            taskPanel.show(this, taskItems, toolbar);
            taskPanel.setOptionsListener(new TaskSelectPopup.TaskSelectListener() {
                @Override
                public void onDismiss() {

                }

                @Override
                public void onAddTaskClick() {
                    expandTaskItems();
                }

                @Override
                public void onTaskSelected(TaskItem item) {
                    onTaskItemClick(item);
                }

                @Override
                public void onCommonPanelClick() {
                    openMissionLibrary();
                }
            });
        } else {
            loadNewTaskItems();
        }
    }

    /**
     * Swaps the shown items for the full, uncapped list and pushes them into the popup already on
     * screen; it needs taskPanel, which showTaskPanel sets.
     */
    public final void expandTaskItems() {
        List<TaskItem> tasks = getCachedTaskItems(false);
        taskItems.clear();
        taskItems.addAll(tasks);
        taskPanel.updateTasks(taskItems);
    }

    /**
     * Fallback when the server panel cannot be used: takes the capped list from the cached JSON or
     * the defaults, then shows the panel.
     */
    public final void loadLocalTaskItems() {
        List<TaskItem> tasks = getCachedTaskItems(true);
        taskItems.clear();
        taskItems.addAll(tasks);
        showTaskPanel();
    }

    /**
     * The bottom-panel JSON is cached per account: the key is the active-data key plus "_" plus
     * the user's puid, so switching accounts never reuses another user's panel. An empty cache,
     * unparsable JSON or a panel that yields no items falls back to the view model's default
     * items. fold chooses between the capped and the full list.
     */
    public final List<TaskItem> getCachedTaskItems(boolean fold) {
        String jsonStr = SpUtils.getString8(this, CourseAssociateActivity.PREFS_COURSE_TASK, CourseAssociateActivity.KEY_CHAT_ACTIVE_DATA
                + "_" + AccountManager.getInstance().getAccount().getPuid(), "");
        if (!StringUtils3.isEmpty(jsonStr)) {
            CourseBottomPanel bottomPanel = JsonUtils.fromJson(jsonStr, CourseBottomPanel.class);
            if (bottomPanel == null) {
                return getDefaultTaskItems(fold);
            } else {
                List<TaskItem> items = fold ? buildFoldedTaskItems(bottomPanel) : buildTaskItems(bottomPanel);
                return items.isEmpty() ? getDefaultTaskItems(fold) : items;
            }
        } else {
            return getDefaultTaskItems(fold);
        }
    }

    /**
     * Builds the full task list from a bottom-panel config. Each category yields a header followed
     * by one item per sub-tool. The first category's header is LABEL_1 with a ToolInfo from the
     * menu button, but only when the button exists and its show flag is 1. Every other header is
     * LABEL_2 without info. Titles and the menu icon use the English variants when the saved
     * locale's language is English.
     */
    public final List<TaskItem> buildTaskItems(CourseBottomPanel bottomPanel) {
        List<TaskItem> taskItems = new ArrayList<>();
        Locale savedLocale = LanguageUtils.getSavedLocale(this);
        boolean languageSettingEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), savedLocale.getLanguage());
        if (bottomPanel.getTools() != null && !bottomPanel.getTools().isEmpty()) {
            for (ToolsBean bottomCategory : bottomPanel.getTools()) {
                TaskItem commonTools;
                // The category's position; index 0 marks the first category, the only one that can
                // carry the menu-button header.
                int index = bottomPanel.getTools().indexOf(bottomCategory);
                if (index == 0 && bottomPanel.getMenuButton() != null && bottomPanel.getMenuButton().getShow() == 1) {
                    ToolInfo toolInfo = new ToolInfo();
                    RightConfig menuButton = bottomPanel.getMenuButton();
                    toolInfo.setLogo(languageSettingEnglish ? menuButton.getEnIcon() : menuButton.getIcon());
                    toolInfo.setOption(bottomPanel.getMenuButton().getOption());
                    toolInfo.setShow(bottomPanel.getShow());
                    commonTools = new TaskItem(languageSettingEnglish ? bottomCategory.getEnTitle() : bottomCategory.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), toolInfo);
                } else {
                    commonTools = new TaskItem(languageSettingEnglish ? bottomCategory.getEnTitle() : bottomCategory.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                taskItems.add(commonTools);
                if (bottomCategory.getSubTools() != null && !bottomCategory.getSubTools().isEmpty()) {
                    for (BottomTool subTool : bottomCategory.getSubTools()) {
                        // When notes are disabled in AppConfig, note tools are skipped entirely
                        // rather than shown.
                        if (!AppConfig.NOTE_ENABLED && StringUtils3.isEqual(subTool.getName(), ToolType.cx_note.name())) {
                            continue;
                        }
                        // Whatever the tool name, each sub-tool becomes an ITEM_COMMON_PANEL item
                        // titled with the tool's name and carrying its info; onTaskItemClick later
                        // dispatches on that name.
                        taskItems.add(StringUtils3.isEqual(subTool.getName(), ToolType.cx_clazz_notice.name())
                                ? new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo())
                                : (StringUtils3.isEqual(subTool.getName(), ToolType.cx_note.name()) ?
                                new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo())
                                : (StringUtils3.isEqual(subTool.getName(), ToolType.cx_web.name()) && subTool.getInfo() != null && subTool.getInfo().getOptionType() == 1
                                ?
                                new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo())
                                : new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo()))));

                    }
                }
            }
        }
        return taskItems;
    }

    /**
     * Fetches the bottom-panel config for the chat's course and class ids from chatCourseInfo, not
     * from currentCourse. A result of 1 goes to onBottomPanelLoaded; any other result or an error
     * falls back to the local or default items.
     */
    public final void loadNewTaskItems() {
        if (chatCourseInfo == null) {
            LogFacade.createWriter().logger().e(TAG, "loadNewTaskItems e");
            return;
        }
        CourseScheduleRepository courseScheduleRepository = new CourseScheduleRepository(this);
        courseScheduleRepository.fetchCourseBottomPanel(chatCourseInfo.courseid, chatCourseInfo.classid, "1")
                .observe(this, new Observer<Resource2<TData<CourseBottomPanel>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<CourseBottomPanel>> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResponse.data.getResult() == 1) {
                                onBottomPanelLoaded(apiResponse.data.getData());
                            } else {
                                loadLocalTaskItems();
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                            loadLocalTaskItems();
                        }
                    }
                });
    }

    /**
     * Caches the received config as JSON under the per-account key so getCachedTaskItems can
     * rebuild from it later, then shows the capped list, or the capped defaults when the config
     * yields nothing. A null config does nothing: the loading view is already hidden and no popup
     * appears.
     */
    public final void onBottomPanelLoaded(CourseBottomPanel bottomPanel) {
        if (bottomPanel != null) {
            SpUtils.putStringInSp(this, PREFS_COURSE_TASK, KEY_CHAT_ACTIVE_DATA + "_" + AccountManager.getInstance().getAccount().getPuid(), JsonUtils.toJson(bottomPanel));
            List<TaskItem> tasks = buildFoldedTaskItems(bottomPanel);
            if (tasks.isEmpty()) {
                tasks = getDefaultTaskItems(true);
            }
            taskItems.clear();
            taskItems.addAll(tasks);
            showTaskPanel();
        }
    }

    /**
     * Opens the mission library for the current course and class; the tasks the user picks are
     * published in one batch by publishTasks.
     */
    public final void openMissionLibrary() {
        MissionLibraryLauncher.launch(this, currentCourse.id, currentClazz.id, "", new MissionLibraryLauncher.ChooseCallback() {
            @Override
            public void onClassChosen(List<ClassTask> list) {
                publishTasks(list);
            }
        });
    }

    /**
     * Defaults from the view model for the current course and class: the capped associate list
     * when fold is true, the extended list otherwise.
     */
    public final List<TaskItem> getDefaultTaskItems(boolean fold) {
        return fold ? viewModel.buildAssociateTaskList(currentCourse, currentClazz, true) : viewModel.buildExtendedTaskList(currentCourse, currentClazz, true);
    }

    /**
     * Capped variant of buildTaskItems. In the first category, sub-tools stop being added once the
     * list holds more than 8 entries, so that category yields at most 9: a header and 8 tools.
     * Skipped note tools do not count toward that limit. Later categories are not capped.
     */
    public final List<TaskItem> buildFoldedTaskItems(CourseBottomPanel bottomPanel) {
        List<TaskItem> taskItems = new ArrayList<>();
        Locale savedLocale = LanguageUtils.getSavedLocale(this);
        boolean languageSettingEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), savedLocale.getLanguage());
        if (bottomPanel.getTools() != null && !bottomPanel.getTools().isEmpty()) {
            for (ToolsBean bottomCategory : bottomPanel.getTools()) {
                TaskItem commonTools;
                int index = bottomPanel.getTools().indexOf(bottomCategory);
                if (index == 0 && bottomPanel.getMenuButton() != null && bottomPanel.getMenuButton().getShow() == 1) {
                    ToolInfo toolInfo = new ToolInfo();
                    RightConfig menuButton = bottomPanel.getMenuButton();
                    toolInfo.setLogo(languageSettingEnglish ? menuButton.getEnIcon() : menuButton.getIcon());
                    toolInfo.setOption(bottomPanel.getMenuButton().getOption());
                    toolInfo.setShow(bottomPanel.getShow());
                    commonTools = new TaskItem(languageSettingEnglish ? bottomCategory.getEnTitle() : bottomCategory.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), toolInfo);
                } else if (index == 1) {
                    // The "more" entry appears whenever the first category produced 9 entries,
                    // whether it was cut short or had exactly 8 tools. Example: 12 tools give
                    // header plus 8 = 9 entries, then "more" and the second header; 5 tools give 6
                    // entries and no "more".
                    if (taskItems.size() > 8) {
                        taskItems.add(new TaskItem(bottomCategory.getTitle(), TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), null));
                    }
                    // The second category's header and its "more" entry always use the default
                    // title, never the English one.
                    commonTools = new TaskItem(bottomCategory.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                } else {
                    commonTools = new TaskItem(languageSettingEnglish ? bottomCategory.getEnTitle() : bottomCategory.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                taskItems.add(commonTools);
                if (bottomCategory.getSubTools() != null && !bottomCategory.getSubTools().isEmpty()) {
                    for (BottomTool subTool : bottomCategory.getSubTools()) {
                        if (!AppConfig.NOTE_ENABLED && StringUtils3.isEqual(subTool.getName(), ToolType.cx_note.name())) {
                            continue;
                        }
                        // Checked before each add: at size 9 the loop breaks, so size never passes
                        // 9 within the first category.
                        if (index == 0 && taskItems.size() > 8) {
                            break;
                        }
                        taskItems.add(StringUtils3.isEqual(subTool.getName(), ToolType.cx_clazz_notice.name())
                                ? new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo())
                                : (StringUtils3.isEqual(subTool.getName(), ToolType.cx_note.name()) ?
                                new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo())
                                : (StringUtils3.isEqual(subTool.getName(), ToolType.cx_web.name()) && subTool.getInfo() != null && subTool.getInfo().getOptionType() == 1
                                ?
                                new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo())
                                : new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo()))));

                    }
                }
            }
        }
        return taskItems;
    }

    /**
     * Builds a swipe-menu button with a fixed width of 88dp that fills the row height, with white
     * 16sp text on the given background color.
     */
    public final SwipeMenuItem createMenuItem(String title, int bgColor) {
        paint.setTextSize(DimensionUtils.spToPx(this, 16.0F));
        float stringWidth = paint.measureText(title);/*获取文字宽度*/
        float widthPadding = DimensionUtils.dpToPx(this, 24.0F);/*左右边框padding值*/
        return new SwipeMenuItem(this)/*MenuItem的布局*/
                .setBackgroundColor(bgColor)/* 设置背景色*/
                .setText(title)/*设置文字 */
                .setTextColor(Color.WHITE)/*设置文本颜色*/
                .setTextSize(16)/*设置文字大小*/
                .setWidth((int) DimensionUtils.dpToPx(this, 88.0F))/*设置宽，左右menu必须设置宽*/
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);/*设置高*/
    }

    /**
     * Lets the tracing instrumentation see each touch before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Routes a tapped course by selectType. 1 opens the task library web page for the course and
     * its mapped class. 2 keeps the ids as currentCourse and currentClazz and opens the task
     * panel. 3 opens the class task page for a teacher and the student course page otherwise.
     * Anything else opens the teacher course page with the full course.
     */
    @Override
    public void onCourseClick(Course course) {
        if (selectType == 1) {
            String html = String.format("https://mooc1.example/work/task/library?courseId=%s&classId=%s", course.id, clazzIdMap.get(course.id));
            MoocActionManager.getInstance().openToolWeb(this, "", 2, html);
        } else if (selectType == 2) {
            // Only ids are copied, so actions that need other course fields (name, creator, class
            // list, mirror flag) see whatever the newly constructed objects default to.
            currentCourse = new Course();
            currentCourse.id = course.id;
            currentClazz = new Clazz();
            currentClazz.id = clazzIdMap.get(course.id);
            showTaskPanel();
        } else if (selectType == 3) {
            if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                goClassTask(clazzIdMap.get(course.id), course.id);
            } else {
                goStudentCourse(course);
            }
        } else {
            Intent intent = new Intent(this, TeacherCourseActivity.class);
            intent.putExtra("course", (Parcelable) course);
            startActivity(intent);
        }
    }

    /**
     * Adapter callback for a row's selection control in list mode; it asks before unlinking.
     */
    @Override
    public void onCourseSelected(Course course) {
        showCancelDialog(course);
    }


    /**
     * The target screen receives placeholder Clazz and Course objects carrying only the ids, with
     * from = 3 and hasAssociate set.
     */
    public final void goClassTask(String classid, String courseid) {
        Intent intent = new Intent(this, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = classid;
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", 3);
        Course course = new Course();
        course.id = courseid;
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("hasAssociate", true);
        startActivity(intent);
    }

    /**
     * The Clazz carries the mapped class id, the chat id and the full tapped course. Nothing is
     * started when chatCourseInfo is null.
     */
    public final void goStudentCourse(Course course) {
        Intent intent = new Intent(this, StudentCourseActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = clazzIdMap.get(course.id);
        if (chatCourseInfo == null) {
            LogFacade.createWriter().logger().e(TAG, "goStudentCourse e = " + course);
            return;
        }
        clazz.chatid = chatCourseInfo.getChatid();
        clazz.course = course;
        intent.putExtra("clazz", (Parcelable) clazz);
        startActivity(intent);
    }

    /**
     * Confirmation before unlinking: the message warns that the class will lose access to earlier
     * chat records. Both buttons close the open swipe menu; only the positive one sends the
     * request.
     */
    public final void showCancelDialog(Course course) {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.addMessage("取消关联后该课程班级将无法查看之前的聊天记录，确认取消关联该课程？").setPositiveButton("取消关联", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSyncCourse(course);
                recyclerView.smoothCloseMenu();
            }
        }).setNegativeButton("暂不取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recyclerView.smoothCloseMenu();
            }
        });
        customerDialog.show();
    }

    /**
     * Sends the unlink request, signed with HashUtil.hash of chat id + course id + a fixed suffix.
     * Result 1 removes the course locally, updates the empty text and adapter, and posts a copy of
     * the list. Any other result toasts the server message or a generic failure, and a null body
     * or error gives the generic toast.
     */
    public final void deleteSyncCourse(Course course) {
        if (chatCourseInfo == null) {
            LogFacade.createWriter().logger().e(TAG, "deleteSyncCourse e");
            return;
        }
        String s = chatCourseInfo.getChatid() + course.id + "<SIGN_SALT>";
        String sign = HashUtil.hash(s);
        courseRepository.getChatToken(chatCourseInfo.getChatid(), course.id, sign)
                .observe(this, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            if (apiResponse.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                TData<String> data = apiResponse.data;
                                if (data == null) {
                                    CxToast.makeText(CourseAssociateActivity.this, "操作失败").show();
                                    return;
                                }
                                int result = data.getResult();
                                if (result == 1) {
                                    if (associatedCourses != null && !associatedCourses.isEmpty()) {
                                        for (Course item : associatedCourses) {
                                            if (StringUtils3.isEqual(course.id, item.id)) {
                                                associatedCourses.remove(item);
                                                // Leaving the for-each right after remove avoids the
                                                // ConcurrentModificationException the next iteration
                                                // would throw; only the first item with that id is
                                                // removed.
                                                break;
                                            }
                                        }
                                    }
                                    if (associatedCourses.isEmpty()) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyText.setVisibility(View.GONE);
                                    }
                                    adapter.notifyDataSetChanged();

                                    EventBus.getDefault().post(new CourseListEvent(new ArrayList<>(associatedCourses)));
                                } else {
                                    String errorMsg = data.getErrorMsg();
                                    errorMsg = StringUtils3.isEmpty(errorMsg) ? "操作失败" : errorMsg;
                                    CxToast.makeText(CourseAssociateActivity.this, errorMsg).show();
                                }
                            } else if (apiResponse.isError()) {
                                loadingView.setVisibility(View.GONE);
                                CxToast.makeText(CourseAssociateActivity.this, "操作失败").show();
                            }
                        }
                    }
                });
    }


    /**
     * Starts a selection-mode instance (no fromType, so 0) with the current list as filterList so
     * linked courses are hidden there; the chosen successes come back under REQUEST_COURSE_SELECT.
     */
    public final void openAddCourse() {
        Intent intent = new Intent(this, CourseAssociateActivity.class);
        intent.putExtra("courseInfo", chatCourseInfo);
        intent.putParcelableArrayListExtra("filterList", (ArrayList<? extends Parcelable>) associatedCourses);
        startActivityForResult(intent, REQUEST_COURSE_SELECT);
    }

    /**
     * Opens course creation and subscribes resourceObserver to the "create_course_success"
     * channel. A created course can also arrive as a CourseCreatedEvent; both paths use
     * addCourseToList, whose id check keeps a course from being added twice.
     */
    public void createCourse() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        intent.putExtra("mode", 30721);
        intent.putExtra("funTag", 1);
        startActivity(intent);
        if (EventBus2.getLiveDataFor("create_course_success", Resource.class) != null) {
            EventBus2.getLiveDataFor("create_course_success", Resource.class).observe(this, resourceObserver);
        }
    }

    /**
     * Routes each picker result to its handler. Course selection appends the returned successes
     * and broadcasts the list. The camera, album and upload codes feed the media-upload chain. The
     * link, video and note codes each build resources that end in submitResources. A cancelled
     * result or missing data does nothing for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COURSE_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                // Asks MyCourseManager to fetch courses again, passing this activity as both
                // context and second argument, before the new courses are merged below.
                MyCourseManager.getInstance().fetchCourses(this, this);
                ArrayList<Course> successCourses = data.getParcelableArrayListExtra("successList");
                if (successCourses != null) {
                    List<Course> courses = associatedCourses;
                    // Appends without a duplicate check; the selection screen was given this list
                    // as filterList, so it offers only courses whose ids are not already here.
                    courses.addAll(courses.size(), successCourses);
                    emptyText.setVisibility(associatedCourses.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new CourseListEvent(new ArrayList<>(associatedCourses)));
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            List<String> pathList = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                onReceiveJCameraResult(result);
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> files = data.getParcelableArrayListExtra("data");
                addCloudFiles(files);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                onAlbumResult(result);
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                addLinkResource(data);
            }
        } else if (requestCode == 65332) {
            // This request code carries a file path in "video_uri", which is turned into a file
            // URI and goes through the same size check and upload as camera videos.
            if (resultCode == RESULT_OK && data != null) {
                String videoPath = data.getStringExtra("video_uri");
                loadVideoFile(Uri.fromFile(new File(videoPath)));
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    addNotes(this, notes);
                }
            }
        } else if (requestCode == REQUEST_NOTE_HOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                String dataHolderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> parcelableDataList = new ArrayList<>();
                if (!StringUtils3.isEmpty(dataHolderId)) {
                    // Batch note selections are passed by id through DataHolder rather than in the
                    // intent, and take() retrieves the stored selection.
                    DataHolder dataHolder = DataHolder.findById(dataHolderId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData selectData = (SelectNoteData) dataHolder.take();
                        if (selectData != null) {
                            parcelableDataList.addAll(selectData);
                        }
                    }
                }
                if (parcelableDataList.isEmpty()) {
                    return;
                }
                ArrayList<Note> notes = new ArrayList<>();
                for (Parcelable item : parcelableDataList) {
                    // Entries that are neither Note nor NoteInfo are dropped; if none remain the
                    // method returns without submitting.
                    if (!(item instanceof Note) && !(item instanceof NoteInfo)) {
                        continue;
                    }
                    notes.add((Note) item);
                }
                addNotes(this, notes);
            }
        }
    }

    /**
     * Mode 1 uploads the captured images and mode 2 loads the recorded video; other modes and a
     * null result are ignored. For video, a ChatVideoEvent with the chat id and URI is also
     * posted, but only when chatCourseInfo is set.
     */
    public final void onReceiveJCameraResult(JCameraResult cameraResult) {
        if (cameraResult != null) {
            int optMode = cameraResult.getOptMode();
            if (optMode == 1) {
                List<Uri> imageUris = cameraResult.getImageUris();
                if (imageUris == null || imageUris.isEmpty()) {
                    return;
                }
                uploadImages(imageUris);
            } else if (optMode == 2) {
                Uri videoUri = cameraResult.getVideoUri();
                loadVideoFile(videoUri);
                if (chatCourseInfo == null) {
                    LogFacade.createWriter().logger().e(TAG, "onReceiveJCameraResult e");
                    return;
                }
                EventBus.getDefault().post(new ChatVideoEvent(chatCourseInfo.getChatid(), videoUri));
            }
        }
    }

    /**
     * Turns a shared link into a single web resource: the title, text, image and URL from the
     * extras go into a ResWeb, which is stored as JSON in the resource content under a fixed
     * category id.
     */
    public final void addLinkResource(Intent data) {
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("text");
        String imgUrl = data.getStringExtra("img");
        String linkerUrl = data.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(imgUrl);
        resWeb.setResContent(content);
        resWeb.setResUrl(linkerUrl);
        resWeb.setToolbarType(2);
        List<Resource> resources = new ArrayList<>();
        Resource resource = new Resource();
        resource.setCataid("100000015");
        // The key is the MD5 of the URL with one trailing slash removed, so "host/page/" and
        // "host/page" get the same key; a URL ending in two slashes loses only one.
        resource.setKey(linkerUrl.lastIndexOf("/") == (linkerUrl.length() - 1) ? Md5Util.md5Hex(linkerUrl.substring(0, linkerUrl.length() - 1)) : Md5Util.md5Hex(linkerUrl));
        resource.setContent(GsonHolder.gson().toJson(resWeb));
        resources.add(resource);
        submitResources(resources);
    }


    /**
     * An empty selection submits nothing.
     */
    public final void onAlbumResult(AlbumResult result) {
        List<Uri> uriList = result.getSelectedList();
        if (uriList.isEmpty()) {
            return;
        }
        uploadImages(uriList);
    }

    /**
     * Images are first uploaded to the cloud-storage folder "/Upload-Files"; the uploaded files
     * return under REQUEST_UPLOAD and become resources in addCloudFiles.
     */
    public final void uploadImages(List<Uri> uris) {
        ArrayList<Uri> uriArrayList = new ArrayList<>(uris);
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        startActivityForResult(DalneTiaIntents.createUploadIntent(this, uriArrayList, params), REQUEST_UPLOAD);
    }

    public final void addCloudFiles(List<DalneTiaFile1> files) {
        submitResources(ResourceConverter.toResources(files));
    }


    /**
     * Resolves the URI to a UriFile asynchronously; a null URI stops here, and the rest happens in
     * onVideoFileLoaded.
     */
    public final void loadVideoFile(Uri videoUri) {
        if (videoUri == null) {
            return;
        }
        UriFile.factory().getLoader().loadFile(this, videoUri).observe(this, this::onVideoFileLoaded);
    }

    private void onVideoFileLoaded(UriFile uriFile) {
        if (uriFile == null) {
            return;
        }
        if (UriFile.isFileUri(uriFile.getUri())) {
            String path = uriFile.getUri().getPath();
            if (CommonUtils2.isEmpty(path) || !new File(path).isFile()) {
                CxToast.makeText(this, "无效视频文件").show();
                return;
            }
        }
        if (uriFile.length() > 200 * 1024 * 1024) {
            CxToast.makeText(this, "视频文件超过200M").show();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        uris.add(uriFile.getUri());
        uploadVideo(uris);
    }

    public final void addNotes(Context context, ArrayList<Note> notes) {
        submitResources(ResourceConverter.toNoteResources(context, notes));
    }

    /**
     * Same cloud upload as uploadImages; the result also returns under REQUEST_UPLOAD.
     */
    public final void uploadVideo(List<Uri> uris) {
        ArrayList<Uri> uriArrayList = new ArrayList<>(uris);
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        startActivityForResult(DalneTiaIntents.createUploadIntent(this, uriArrayList, params), REQUEST_UPLOAD);
    }

    /**
     * Builds a group-chat image message to the chat id and hands it to ChatRecordManager. A null
     * URI, an empty path, a missing file or a missing chatCourseInfo each end the method without
     * sending.
     */
    public final void sendImage(Uri uri) {
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (CommonUtils2.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (chatCourseInfo == null) {
            LogFacade.createWriter().logger().e(TAG, "sendImage e");
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(chatCourseInfo.getChatid());
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMImageMessageBody messageBody = new EMImageMessageBody(file);
        message.addBody(messageBody);
        ChatRecordManager.prepareImageMessage(this, message);
    }

    /**
     * Reacts to the first non-null created course: inserts it and unsubscribes, so each
     * createCourse call handles at most one creation.
     */
    public Observer<Resource> resourceObserver = new Observer<Resource>() {
        @Override
        public void onChanged(@Nullable Resource resource) {
            if (resource != null) {
                insertCreatedCourse(resource);
                removeCreateCourseObserver();
            }
        }
    };

    /**
     * Also called from onDestroy so the observer does not stay attached after the screen is gone.
     */
    public final void removeCreateCourseObserver() {
        if (EventBus2.getLiveDataFor("create_course_success", Resource.class) != null) {
            EventBus2
                    .getLiveDataFor("create_course_success", Resource.class)
                    .removeObserver(resourceObserver);
        }
    }

    /**
     * Only a resource that parses to a Course is inserted, and it goes on top. The confirm bar is
     * shown only while the list is non-empty, so there is always something to confirm. The course
     * manager is refreshed whether or not the parse gave a course.
     */
    public final void insertCreatedCourse(Resource resource) {
        Object localResource = ResourceClassBridge.parseContentByCataid(resource);
        if (localResource instanceof Course) {
            addCourseToList(0, (Course) localResource);
            emptyText.setVisibility(associatedCourses.isEmpty()
                    ? View.VISIBLE : View.GONE);
            confirmLayout.setVisibility(associatedCourses.isEmpty()
                    ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        MyCourseManager.getInstance().refreshCourses(this);
    }

    /**
     * Only selection mode reacts; in list mode, or with a null resource, the event is ignored.
     */
    @Subscribe
    public void onCourseCreateSuccess(CourseCreatedEvent event) {
        Resource resource = event.getResource();
        if (fromType == 0 && resource != null) {
            insertCreatedCourse(resource);
        }
    }

    /**
     * Selection-mode loader. Each emission of the teacher course list clears and rebuilds
     * associatedCourses. Resources that are not courses, and courses whose id is in filterCourses,
     * are skipped, and addCourse drops repeated ids. A null emission leaves the list as it is.
     */
    public final void loadTeacherCourses() {
        loadingView.setVisibility(View.GONE);
        MyCourseManager.getInstance().getTeacherCourses(this).observe(this, new Observer<List<Resource>>() {
            @Override
            public void onChanged(@Nullable List<Resource> resources) {
                loadingView.setVisibility(View.GONE);
                if (resources != null) {
                    associatedCourses.clear();
                    for (Resource resource : resources) {
                        Object localResource = ResourceClassBridge.parseContentByCataid(resource);
                        if (localResource instanceof Course) {
                            Course course = (Course) localResource;
                            boolean alreadyHave = false;
                            if (filterCourses != null && !filterCourses.isEmpty()) {
                                for (Course item : filterCourses) {
                                    if (StringUtils3.isEqual(item.id, course.id)) {
                                        alreadyHave = true;
                                        break;
                                    }
                                }
                            }
                            if (!alreadyHave) {
                                addCourse(course);
                            }
                        }
                    }
                    emptyText.setVisibility(associatedCourses.isEmpty()
                            ? View.VISIBLE : View.GONE);
                    confirmLayout.setVisibility(associatedCourses.isEmpty()
                            ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    recyclerView.loadMoreFinish(false, false);
                }
            }
        });
    }

    /**
     * Dispatches on the item title, which holds the sub-tool's name. Names that match none of
     * these tools do nothing.
     */
    public final void onTaskItemClick(TaskItem taskItem) {
        if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_camera.name())) { //相机
            openCamera(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_image.name())) { //图片
            openAlbum(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_cloud.name())) { //云盘
            selectCloudFiles(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_video.name())) { //录像
            recordVideo(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_subscribe.name())) { //订阅
            selectSubscribeResource(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_note.name())) {
            selectNote(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_copy_link.name())) {
            openNoteLinker(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_chapter.name())) { //章节
            selectChapter(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_clazz_notice.name())) { //通知
            createNotice(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_course_resource.name())) { //课程资料
            selectCourseResource(taskItem);
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_class_discuss.name())) { //课堂讨论
            openClassDiscussion();
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_discuss.name())) { //课程讨论
            showSendDiscussDialog();
        } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_web.name())) {
            // A web tool titled like the resource attachment opens the course resource chooser;
            // any other web tool opens its page.
            if (StringUtils3.isEqual(taskItem.getInfo().getTitle(), getString(R.string.attach_resource))) {
                selectCourseResource(taskItem);
            } else if (StringUtils3.isEqual(taskItem.getInfo().getTitle(), getString(R.string.attach_local_pc_file))) {
                openWeb(taskItem);
            } else {
                openWeb(taskItem);
            }
        }
    }

    /**
     * Opens the resource chooser for the current course, passing its mirror flag; the chosen
     * resources are submitted for the current course and class.
     */
    public final void selectCourseResource(TaskItem taskItem) {
        ResourceChooser.startChooserForResult(this,
                "0",
                currentCourse.id,
                currentCourse.name,
                true,
                "资料",
                0,
                36865, false, 34406,
                currentCourse.isMirror,
                new ResourceChooser.ChooserCallback() {
                    @Override
                    public void onResourcesChosen(List<Resource> list) {
                        submitResources(list);
                    }
                });
    }

    /**
     * Opens the tool's web page after filling placeholders. Example: "…?c={courseId}&k={classId}"
     * with course 42 and class 7 becomes "…?c=42&k=7". Substitution runs only when currentCourse
     * is set, and a null id leaves its placeholder as is. An exception is logged and the URL is
     * used as far as it was filled. A blank URL or missing info opens nothing.
     */
    public final void openWeb(TaskItem taskItem) {
        if (taskItem.getInfo() != null) {
            String url = taskItem.getInfo().getUrl();
            if (!CommonUtils2.isEmpty(url)) {
                WebViewerParams params = new WebViewerParams();
                try {
                    if (currentCourse != null) {
                        if (url.contains("{courseId}") && currentCourse.id != null) {
                            url = url.replace("{courseId}", currentCourse.id);
                        }
                        if (url.contains("{classId}") && currentClazz.id != null) {
                            url = url.replace("{classId}", currentClazz.id);
                        }
                        if (url.contains("{puid}") && AccountManager.getInstance().getAccount().getPuid() != null) {
                            url = url.replace("{puid}", AccountManager.getInstance().getAccount().getPuid());
                        }
                    }
                } catch (Exception e) {
                    LogFacade.createWriter().logger().warn("openWeb eoor = " + e);
                }
                params.setUrl(url);
                params.setTitle(taskItem.getInfo().getTitle());
                // Toolbar type 0 turns the client toolbar off; any other value turns it on.
                if (taskItem.getInfo().getToolbarType() == 0) {
                    params.setUseClientTool(0);
                } else {
                    params.setUseClientTool(1);
                }
                params.setToolbarType(taskItem.getInfo().getToolbarType());
                Intent intent = new Intent(this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
                // With selectType 2 this screen closes once the chosen action has been started.
                if (selectType == 2) {
                    finish();
                }
            }
        }
    }

    /**
     * The link picked there returns under REQUEST_LINKER and becomes a web resource in
     * addLinkResource.
     */
    public final void openNoteLinker(TaskItem taskItem) {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    /**
     * The callback is registered on the shared selection manager even when no intent could be
     * built; the selection reaches submitResources through resourceSelectListener.
     */
    public final void selectSubscribeResource(TaskItem taskItem) {
        Intent intent = ResourceSelectorFragment.buildIntent(this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
    }

    public final void recordVideo(TaskItem taskItem) {
        VideoUploadHelper.openVideoSelector(this);
    }

    /**
     * Builds the cloud picker rules from the tool's info, or uses the document suffixes and a
     * limit of 100 when there is none. Returned cloud files are converted to resources with the
     * current account, resources pass through, and other objects are dropped. An empty or null
     * selection submits nothing.
     */
    public final void selectCloudFiles(TaskItem taskItem) {
        List<String> supports = taskItem.getInfo() == null ? ResourceConverter.getDocumentSuffixes() : taskItem.getInfo().getSupports();
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setMaxCount(taskItem.getInfo() == null ? 100 : taskItem.getInfo().getMaxSize());
        cloudSelectRules.setTitleClickAble(1);
        cloudSelectRules.setFolderEnable(1);
        cloudSelectRules.setSupportExp(supports);
        cloudSelectRules.setSubscribeSupportExp(getSubscribeSupportTypes());
        cloudSelectRules.setChooseResource(1);
        cloudSelectRules.setChooseSuKe(1);
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromActivity(this, cloudSelectRules)
                .observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> selectedCloudList) {
                if (selectedCloudList != null && !selectedCloudList.isEmpty()) {
                    List<Resource> resources = new ArrayList<>();
                    for (Object item : selectedCloudList) {
                        if (item instanceof DalneTiaFile1) {
                            resources.add(DalneTiaFileUtils.toResourceWithAccount((DalneTiaFile1) item, AccountManager.getInstance().getAccount()));
                        } else if (item instanceof Resource) {
                            resources.add((Resource) item);
                        }
                    }
                    submitResources(resources);
                }
            }
        });
    }

    /**
     * Opens the notice editor right away if the course already has a class list; otherwise it
     * loads the course detail first. The mirror flag and fid from the old object are copied onto
     * the loaded course. The editor opens even when the load returns null.
     */
    public final void createNotice(TaskItem taskItem) {
        if (currentCourse.clazzList != null && !currentCourse.clazzList.isEmpty()) {
            openNoticeEditor();
        } else {
            CourseHelper.loadCourseDetail(this, currentCourse.id,
                    this, new Observer<Course>() {
                        @Override
                        public void onChanged(@Nullable Course course) {
                            if (course != null) {
                                course.isMirror = currentCourse.isMirror;
                                course.fid = currentCourse.fid;
                                currentCourse = course;
                            }
                            openNoticeEditor();
                        }
                    });
        }
    }

    /**
     * The editor gets a one-element class list with currentClazz plus the current course fields,
     * under an "args" bundle.
     */
    public final void openNoticeEditor() {
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<Clazz> clazzList = new ArrayList<>();
        clazzList.add(currentClazz);
        bundle.putSerializable("clazzList", clazzList);
        bundle.putString("courseid", currentCourse.id);
        bundle.putString("courseName", currentCourse.name);
        bundle.putInt("mFrom", 1);
        bundle.putString("clazzId", currentClazz.id);
        bundle.putInt("isMirror", currentCourse.isMirror);
        bundle.putString("fid", currentCourse.fid);
        intent.putExtra("args", bundle);
        startActivity(intent);
        if (selectType == 2) {
            finish();
        }
    }

    /**
     * The selector gets a copy of the current course; the chosen chapters come back through the
     * shared ChapterSelectorManager callback and become a chapter task.
     */
    public final void selectChapter(TaskItem taskItem) {
        CourseChapterSelectorActivity.start(CourseAssociateActivity.this, CourseHelper.copyCourse(currentCourse));
        ChapterSelectorManager.getInstance().setCallback(new ChapterSelectorManager.ChapterSelectCallback() {
            @Override
            public void onChaptersSelected(Course course, ArrayList<Knowledge> selectedKnowledges) {
                addChapterTask(currentCourse.id, currentClazz.id, course, selectedKnowledges);
            }
        });
    }

    public final void addChapterTask(String currentCourseId, String clazzId, Course course, List<Knowledge> chapterList) {
        viewModel.loadChapterData(currentCourseId, clazzId, course, chapterList).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleChapterTaskResponse(response);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A status of 1 counts as success and closes the screen when selectType is 2; any other status
     * shows the server message. A null body does nothing.
     */
    public final void handleChapterTaskResponse(Resource2<Result> response) {
        if (response.data != null) {
            if (response.data.getStatus() == 1) {
                ClassTaskItem classTaskItem = new ClassTaskItem();
                if (response.data.getData() != null) {
                    ClassTask classTask = (ClassTask) response.data.getData();
                    classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    classTaskItem.setClassTask(classTask);
                }
                if (selectType == 2) {
                    finish();
                }
            } else {
                CxToast.makeText(this, response.data.getMessage()).show();
            }
        }
    }

    /**
     * Single picks return under REQUEST_NOTE in the intent; batch picks return under
     * REQUEST_NOTE_HOLDER through DataHolder.
     */
    public final void selectNote(TaskItem taskItem) {
        NoteLauncher.launchNoteList(CourseAssociateActivity.this, null, REQUEST_NOTE,
                REQUEST_NOTE_HOLDER, noteHelper.getMediaParcelables(), CommonConstants.NOTE_SELECT_FLAG);
    }

    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resources) {
            submitResources(resources);
        }
    };

    /**
     * Multi-select album of media URIs, allowing up to 9 images unless the tool's info sets its
     * own maximum; results return under REQUEST_ALBUM.
     */
    public final void openAlbum(TaskItem taskItem) {
        AlbumSelector.newBuilder().selectMode(0)
                .selectedMaxCount(taskItem.getInfo() == null ? 9 : taskItem.getInfo().getMaxSize())
                .multiSelect(true)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(CourseAssociateActivity.this, REQUEST_ALBUM);
    }

    /**
     * Makes sure the external cache "image" directory exists, then opens the camera with video
     * compression on. During an active voice call the camera gets a special status and a "voice
     * call in progress, try later" message.
     */
    public final void openCamera(TaskItem taskItem) {
        File file = AppDirectories.getExternalCacheSubDirectory(CourseAssociateActivity.this, "image").getDirectory();
        if (!file.exists()) {
            file.mkdirs();
        }
        JCameraConfig.JCameraConfigBuilder configBuilder = new JCameraConfig.JCameraConfigBuilder();
        configBuilder.withVideoNeedCompress(true);
        if (VoiceCallManager.hasInstance()) {
            configBuilder.withStatus(257);
            configBuilder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.startFromActivity(CourseAssociateActivity.this, configBuilder.build(), REQUEST_CAMERA);
    }

    public final void openClassDiscussion() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", currentCourse);
        bundle.putParcelable("curClazz", currentClazz);
        intent.putExtras(bundle);
        startActivity(intent);
        if (selectType == 2) {
            finish();
        }
    }

    /**
     * Asks for confirmation before sending the discussion card; the negative button has no
     * listener.
     */
    public final void showSendDiscussDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.addMessage(getResources().getString(R.string.send_discuss))
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDiscuss();
                    }
                })
                .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * Sends one course-discussion attachment to currentClazz's chat id, which onCourseClick does
     * not set.
     */
    public final void sendDiscuss() {
        Attachment attachment = createDiscussAttachment();
        List<Attachment> attachmentList = new ArrayList<>();
        attachmentList.add(attachment);
        AttachmentMessageSender attachmentMessageSender = new AttachmentMessageSender(this);
        attachmentMessageSender.sendAttachments(currentClazz.chatid, true, attachmentList);
        if (selectType == 2) {
            finish();
        }
    }

    /**
     * Fills a course-discussion card from the current course and class, with the creation time in
     * epoch milliseconds.
     */
    public final Attachment createDiscussAttachment() {
        AttCourseDiscuss courseDiscuss = new AttCourseDiscuss();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(53);
        courseDiscuss.setBbsId(currentCourse.bbsid);
        courseDiscuss.setClassId(currentClazz.id);
        courseDiscuss.setCourseId(currentCourse.id);
        courseDiscuss.setTitle(getResources().getString(R.string.course_task_discuss));
        courseDiscuss.setCreatorId(currentCourse.createrid);
        courseDiscuss.setCreatorName(currentCourse.creator);
        courseDiscuss.setCreateTime(System.currentTimeMillis());
        attachment.setAtt_course_discuss(courseDiscuss);
        return attachment;
    }

    /**
     * Returns a new list of twelve fixed category ids, passed to the cloud picker as the
     * subscription types it accepts.
     */
    public final List<String> getSubscribeSupportTypes() {
        List<String> types = new ArrayList<>();
        types.add("100000001");
        types.add("100000006");
        types.add("100000017");
        types.add("100000019");
        types.add("100000018");
        types.add("100000020");
        types.add("100000021");
        types.add("100000015");
        types.add("100000028");
        types.add("100000022");
        types.add("100000026");
        types.add("100000023");
        return types;
    }

    /**
     * Posts the resources as JSON for the current course and class. The response body is parsed
     * into a Result by parseClassTaskResult. A non-null success goes to handleResult, and an error
     * only hides the loading view. An empty list sends nothing.
     */
    public final void submitResources(List<Resource> resourceList) {
        if (resourceList.isEmpty()) {
            return;
        }
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        return parseClassTaskResult(body.string());
                    }
                }).build("https://study-api.example/")
                .create(CourseApi.class)
                .createNewResourceActive(currentCourse.id,
                        currentClazz.id, serializeResources(resourceList))
                .observe(CourseAssociateActivity.this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                handleResult(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Keeps the raw body on the Result and lets DataParser fill it, with ClassTask as the type of
     * its data.
     */
    public final Result parseClassTaskResult(String rawData) {
        Result dataModel2 = new Result();
        dataModel2.setRawData(rawData);
        DataParser.parseObject(this, dataModel2, ClassTask.class);
        return dataModel2;
    }

    /**
     * Status 1 closes the screen when selectType is 2 and is silent otherwise; any other status
     * shows the server message.
     */
    public final void handleResult(Result dataModel) {
        if (dataModel.getStatus() == 1) {
            if (selectType == 2) {
                finish();
            }
        } else {
            CxToast.makeText(this, dataModel.getMessage()).show();
        }
    }


    public final String serializeResources(List<Resource> resources) {
        return ResourceConverter.toJsonString(resources);
    }

    /**
     * Publishes the chosen library tasks in one request: their aids joined by commas, the current
     * course and class ids, and an empty extra map. Result 1 posts LiveEvent(0) and shows the
     * server message; otherwise the error message is shown.
     */
    public final void publishTasks(List<ClassTask> classTasks) {
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String rawData = body.string();
                        return GsonHolder.gson().fromJson(rawData, CourseBaseResponse.class);
                    }
                }).build("https://study-api.example/")
                .create(CourseApi.class)
                .saveActiveByBatch(joinTaskIds(classTasks),
                        currentCourse.id,
                        currentClazz.id,
                        StringUtils3.isEmpty("") ? 0 : 1,
                        buildExtraParams())
                .observe(CourseAssociateActivity.this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data.getResult() == 1) {
                                EventBus.getDefault().post(new LiveEvent(0));
                                CxToast.makeText(CourseAssociateActivity.this, resource.data.getMsg()).show();
                            } else {
                                CxToast.makeText(CourseAssociateActivity.this, resource.data.getErrorMsg()).show();
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Joins the aids with commas and no trailing comma: aids 11, 12, 13 give "11,12,13"; an empty
     * list gives "".
     */
    public final String joinTaskIds(List<ClassTask> classTasks) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < classTasks.size(); i++) {
            if (i == (classTasks.size() - 1)) {
                sb.append(classTasks.get(i).getAid());
            } else {
                sb.append(classTasks.get(i).getAid() + ",");
            }
        }
        return sb.toString();
    }


    /**
     * Returns a new, empty map on each call, sent as publishTasks' extra parameters.
     */
    public final HashMap<String, String> buildExtraParams() {
        HashMap<String, String> params = new HashMap<>();

        return params;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The instrumentation begin and end calls bracket the superclass call so the restart is timed.
     */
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

    /**
     * Reports the start to the app-state monitor before the superclass runs.
     */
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

    /**
     * Undoes onCreate's EventBus registration and detaches the create-course observer if one is
     * still attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCreateCourseObserver();
        EventBus.getDefault().unregister(this);
    }
}
