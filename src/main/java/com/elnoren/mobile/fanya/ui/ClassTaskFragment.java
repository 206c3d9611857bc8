/*
 * Shows a class's activities as one scrollable list: slide entries first, then in-progress,
 * not-started and ended sections. Tapping a row opens the screen that matches it. loadTasks asks
 * CourseApi for a grouped task map, groupTaskItems adds a title row to each section, and
 * refreshTaskList refills taskItems, the list the adapter was built on, from pptItems plus
 * groupedItems. Swipe buttons and long presses load taskItems into the shared ClassTaskManager
 * before starting EditTaskActivity; onActivityResult then reloads the list or copies group names
 * back. Tapped in-progress tasks are kept in pendingTasks and rechecked in onResume, and EventBus
 * live events trigger reloads between onAttach and onDestroy.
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
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ui.PPTTaskHeader;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.course.ClassesSpaceLabel;
import com.elnoren.fanya.aphone.ui.course.CourseExamWorkLabel;
import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.libhtmleditor.manager.ToolManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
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
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroup;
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
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ResourceOpener;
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
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.CourseNavTracker;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import app.chat.event.LiveEvent;

import java.util.ArrayList;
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

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

@NBSInstrumented
public class ClassTaskFragment extends BaseFragment {

    /**
     * Request codes for startActivityForResult. onActivityResult routes the first three together
     * as results from EditTaskActivity. The cloud-disk code reopens the cloud player, and the note
     * code is only passed on to super.
     */
    public static final int REQUEST_MOVE_TASK = 37137;
    public static final int REQUEST_EDIT_GROUP = 37138;
    public static final int REQUEST_SORT_TASK = 37139;
    public static final int REQUEST_CLOUD_DISK = 37140;
    public static final int REQUEST_SHOW_NOTE = 37141;

    /**
     * Both must be set through setClazz and setCourse before onCreateView, which finishes the host
     * activity when either is still null. openClassChatOrLoad may replace both with freshly loaded
     * objects.
     */
    private Clazz clazz;
    private Course course;
    private Attachment attachment;
    private TextView showEmptyText;
    private TextView showEmptyText1;

    //原始的task数据
    private List<ClassTaskItem> taskItems = new ArrayList<>();

    //转换成分组model的数据数据
    private List<ClassTaskItem> groupedItems = new ArrayList<>();
    /**
     * Slide rows built by handlePptResult; refreshTaskList always places them ahead of
     * groupedItems.
     */
    private List<ClassTaskItem> pptItems = new ArrayList<>();

    /**
     * In-progress tasks the user tapped. onResume queries only the first one through
     * refreshUnfinishedTasks, and handleTaskUpdateResult empties the whole list when the answer
     * arrives.
     */
    private List<ClassTask> pendingTasks = new ArrayList<>();
    /**
     * The ended section, including its title row. groupTaskItems replaces this list on each load.
     * foldEndedItems uses its size to cut that section off the end of taskItems, or appends it
     * back.
     */
    private ArrayList<ClassTaskItem> endedItems = new ArrayList<>();

    private SwipeRecyclerView recyclerView;
    protected TextView loadingText;
    protected View viewLoading;
    private View viewReload;
    private View loadingView;
    private SmartRefreshLayout refreshLayout;
    private ClassTaskAdapter taskAdapter;
    private LoadMoreFooter loadMoreFooter;
    private PPTTaskHeader pptTaskHeader;
    private CourseTopicLabel courseTopicLabel;
    private CourseExamWorkLabel courseExamWorkLabel;
    private ClassesSpaceLabel classesSpaceLabel;
    private ClassTaskViewModel classTaskViewModel;
    /**
     * Set by the ended-items option, whichever way it is toggled. While true, a reload folds ended
     * rows again and updateEmptyViews hides both empty texts. Pull refresh, live events, sync,
     * delete and loadTaskIfEmpty reset it to false.
     */
    private boolean isFiltered = false;
    /**
     * Read only by updateEmptyViews to choose the two-line empty message; it is written by
     * handleTaskCountResult.
     */
    private int taskCount;
    /**
     * The activity passed to onAttach, used as the launching context by most of the open methods.
     */
    private Context context;
    /**
     * The cloud file from the last loadCloudMedia response; openDalneTiaPicker wraps it as the
     * single file to play.
     */
    private YunPan lastYunPan;
    private static Set<Integer> pendingTaskIds = new HashSet<>();

    /**
     * Only stores the bundle as arguments; clazz and course still have to come from the setters.
     */
    public static ClassTaskFragment newInstance(Bundle bundle) {
        ClassTaskFragment fragment = new ClassTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void openClassChat() {
        openChat();
    }

    /**
     * Routes a cloud-disk resource by file kind. Video and audio fetch playable addresses first,
     * and images open the image viewer. Word, PDF, slide and text files open the web preview by
     * object id. Anything else goes to ResourceOpener. A null resource, or contents that are not a
     * YunPan, does nothing.
     */
    private void openYunPan(Resource resource) {
        if (resource != null && resource.getContents() instanceof YunPan) {
            YunPan yunPan = (YunPan) resource.getContents();
            if (DalneTiaFileUtils.isVideoYunPan(yunPan) || DalneTiaFileUtils.isAudioYunPan(yunPan)) {
                loadCloudMedia(yunPan);
            } else if (DalneTiaFileUtils.isImageYunPan(yunPan)) {
                previewYunPanImage(yunPan);
            } else if (DalneTiaFileUtils.isWordYunPan(yunPan)) {
                openYunPanWeb(yunPan);
            } else if (DalneTiaFileUtils.isPdfYunPan(yunPan)) {
                openYunPanWeb(yunPan);
            } else if (DalneTiaFileUtils.isPptYunPan(yunPan)) {
                openYunPanWeb(yunPan);
            } else if (DalneTiaFileUtils.isTxtYunPan(yunPan)) {
                openYunPanWeb(yunPan);
            } else {
                new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
            }
        }
    }

    /**
     * Opens the class topic list. When the course has no class list, it first loads course details
     * so that findClazzIndex and the chat info can resolve the current class.
     */
    private void openClassChatOrLoad() {

        if (course.clazzList == null || course.clazzList.isEmpty()) {
            // The loaded course keeps isMirror and fid from the current one, and clazz is looked
            // up again in its class list. The topic list opens even when the load returns null,
            // using the old course.
            CourseHelper.loadCourseDetail(getContext(), course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course courseResult) {
                    if (courseResult != null) {
                        courseResult.isMirror = course.isMirror;
                        courseResult.fid = course.fid;
                        course = courseResult;
                        clazz = findCurrentClazz();
                    }
                    openClassChatOnline();
                }
            });
        } else {
            openClassChatOnline();
        }
    }

    private void openClassChatOnline() {
        // findClazzIndex falls back to 0 when the current class id is not in the list.
        Intent intent = GroupUtils.createCourseTopicListIntent(getContext(), null, course.bbsid, null, course, 1,
                findClazzIndex(), course.clazzList);
        if (clazz != null && course != null) {
            // The chat extras are added only when the chat info can be built; otherwise the topic
            // list opens without them.
            ChatCourseInfo chatCourseInfo = ChatManager.getInstance(getContext()).buildCourseChatInfo(clazz, false);
            if (chatCourseInfo != null) {
                intent.putExtra(CommonConstants.EXTRA_SOURCE, CommonConstants.SOURCE_CLASS_GROUP);
                intent.putExtra("clazzData", chatCourseInfo);
            }
        }
        startActivity(intent);
    }

    private void openGroupChat() {
        WebAppLauncher.launchWithTitle(getActivity(), "", ApiUrls.getCourseExamWorkUrl(clazz.id, course.id));
    }

    /**
     * Branches on the task status. Status 2 shows the feedback notice dialog. Status 0 opens the
     * url from the result object. Any other status opens the course chat when courseChatInfo
     * carries a non-blank chat id. Any exception, such as a null result object, is printed and
     * nothing opens.
     */
    private void openWebOrChat(ClassTask classTask, JSONObject resultDataObj) {
        try {
            if (classTask.getStatus() == 2) {
                CustomerDialog mCustomerDialog = new CustomerDialog(getContext());
                mCustomerDialog.setTitleText(getResources().getString(R.string.class_task_student_feed_back_tips));
                mCustomerDialog.setPositiveButton("知道了", null);
                mCustomerDialog.show();
            } else if (classTask.getStatus() == 0) {// 未开始,跳转到h5页面
                WebViewerParams params = new WebViewerParams();
                params.setUrl(resultDataObj.optString("url"));
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            } else {
                ChatCourseInfo chatCourseInfo = null;
                JSONObject chatObj = resultDataObj.optJSONObject("courseChatInfo");
                if (chatObj != null) {
                    // The mirror flag is copied from the current course onto the parsed chat info
                    // before launch.
                    chatCourseInfo = GsonHolder.gson().fromJson(chatObj.toString(), ChatCourseInfo.class);
                    // 标识是否是镜像
                    chatCourseInfo.setIsMirror(course.isMirror);
                }
                if (chatCourseInfo != null && !StringUtils3.isBlank(chatCourseInfo.getChatid())) {
                    Intent intent = new Intent(getActivity(), CourseChatActivity.class);
                    intent.putExtra("chatCourseInfo", chatCourseInfo);
                    intent.putExtra("imGroupName", chatCourseInfo.getChatid());
                    // A positive loadTimestamp is passed on as the first message time; zero or a
                    // missing value leaves the extra out.
                    long loadTimestamp = resultDataObj.optLong("loadTimestamp", 0L);
                    if (loadTimestamp > 0) {
                        intent.putExtra("firstMsgTime", loadTimestamp);
                    }
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_TASK_CHAT);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tapped row. A task row parses extraInfo to JSON, or leaves it null when empty, and
     * records the task for a later status check. It then pushes the extra info to screen casting
     * and opens a screen by activity type. A slide row opens its url. JSON and number parse
     * failures are printed and end the click.
     */
    public void onTaskItemClick(ClassTaskItem classTaskItem) {
        if(classTaskItem == null){
            return;
        }
        try {
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                final ClassTask classTask = classTaskItem.getClassTask();
                int status = classTask.getStatus();
                final String aid = classTask.getAid();
                JSONObject extraJson = null;
                if (!StringUtils3.isEmpty(classTask.getExtraInfo())) {
                    extraJson = new JSONObject(classTask.getExtraInfo());
                }
                // 记录点击的活动，返回页面时查询其最新状态
                if (!"0".equals(classTask.getAid())) {
                    if (classTask.getStatus() == 1) {
                        pendingTasks.add(classTask);
                    }
                }
                castTaskExtraInfo(classTask);
                // Type 17 with a non-zero status goes to openLiveTask, but only when extraInfo
                // parsed. Type 17 with status 0 falls through to the generic url branch at the end
                // of the chain.
                if (classTask.getActiveType() == 17 && status != 0) {// 处理直播类型
                    if (extraJson != null) {
                        openLiveTask(classTask, extraJson);
                    }
                } else if (classTask.getActiveType() == 5) {
                    if (status != 0) {
                        if (extraJson != null) {
                            String topicId = extraJson.optString("topicId");
                            String groupId = extraJson.optString("groupId");
                            if (StringUtils3.isBlank(topicId) && StringUtils3.isBlank(groupId)) {
                                CxToast.makeText(getActivity(), "小组id不能为空").show();
                                return;
                            }
                            TopicBodyFragment.launchTopicBodyWithActive(context, groupId, "", "",
                                    Integer.valueOf(topicId), aid);
                        }
                    } else {
                        openTopicDiscussion(classTask);
                    }

                } else if (classTask.getActiveType() == 27 && status == 1) {
                    MoocActionManager moocActionManager = MoocActionManager.getInstance();
                    clazz.course = course;
                    moocActionManager.openClazz(context, clazz, true);
                } else if (classTask.getActiveType() == 44) {
                    openResource(extraJson);
                } else if (classTask.getActiveType() == 45) {
                    openNotice(extraJson);
                } else if (classTask.getActiveType() == 46) {
                    openWebOrChat(classTask, extraJson);
                } else if (classTask.getActiveType() == 48) {
                    openChapterDetail(classTask, extraJson);
                } else if (classTask.getActiveType() == 58) {// 课堂笔记
                    openShowNote(classTask, extraJson);
                } else if (extraJson != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(extraJson.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            } else if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                final ClassPPT classTask = classTaskItem.getClassPPT();
                JSONObject extraJson = null;
                if (!StringUtils3.isEmpty(classTask.getExtraInfo())) {
                    extraJson = new JSONObject(classTask.getExtraInfo());
                }
                if (extraJson != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(extraJson.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The status in extraInfo splits the flow: 0, 1 and 3 enter the live room, and any other value
     * takes the replay branch. A running floating live view blocks a second room. For live type 1,
     * equal params show a notice and different params rebind the floating view. Other live types
     * show the status toast.
     */
    private void openLiveTask(ClassTask classTask, JSONObject extraJson) {
        int status = extraJson.optInt("status");
        String description = extraJson.optString("description");
        if (status == 0 || status == 1 || status == 3) {
            if (LiveRoomState.isFloatViewLive()) {
                if (LiveRoomState.getCurrentLiveType() == 1) {
                    // The description is parsed directly; an unreadable one ends the method here.
                    LiveParams live = null;
                    try {
                        live = GsonHolder.gson().fromJson(description, LiveParams.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (live == null) {
                        return;
                    }
                    if (live.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                        CustomerDialog mCustomerDialog = new CustomerDialog(getContext());
                        mCustomerDialog.setTitleText("此直播正在观看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        mCustomerDialog.show();
                    } else {
                        try {
                            LivePlayer2.getInstance().getFloatView().bind(live, classTask.getTypeTitle());
                        } catch (LiveException e) {
                            LogFacade.createWriter().e("live_tag", null, e);
                        }
                    }
                } else {
                    LiveRoomState.showLiveStatusToast(context);
                }
            } else {
                try {
                    // The description goes through JSONObject first, so text that is not a JSON
                    // object throws and is printed before any launch. isYunShi 1 opens the RkLive
                    // room with the parsed params; otherwise LiveLauncher receives the raw
                    // description.
                    JSONObject joLiveTaskInfo = new JSONObject(description);
                    LiveParams liveParams = GsonHolder.gson().fromJson(joLiveTaskInfo.toString(), LiveParams.class);
                    if (liveParams == null)
                        return;
                    // 云视直播进入云视直播间，否则进入普通直播间
                    if (liveParams.getIsYunShi() == 1) {
                        RkLiveLauncher.launchLive(context, liveParams, classTask.getTypeTitle());
                    } else {
                        LiveLauncher.playLive(context, description, classTask.getTypeTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // In the replay branch, ifReview 1 shows the no-replay dialog. Otherwise an active
            // floating live view blocks with a toast. If neither applies, replay launches like the
            // live path, but through playReplay instead of playLive.
            if (classTask.getIfReview() == 1) {
                CustomerDialog mCustomerDialog = new CustomerDialog(context);
                mCustomerDialog.setTitleText("此直播不支持回看").setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mCustomerDialog.show();
            } else {
                if (LiveRoomState.isFloatViewLive()) {
                    // 正在进行直播（全局状态）
                    LiveRoomState.showLiveStatusToast(context);
                } else {
                    try {
                        JSONObject joLiveTaskInfo = new JSONObject(description);
                        LiveParams liveParams = GsonHolder.gson().fromJson(joLiveTaskInfo.toString(), LiveParams.class);
                        if (liveParams == null)
                            return;
                        // 云视直播进入云视直播间，否则进入回看
                        if (liveParams.getIsYunShi() == 1) {
                            RkLiveLauncher.launchLive(context, liveParams, classTask.getTypeTitle());

                        } else {
                            LiveLauncher.playReplay(context, description, classTask.getTypeTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null unless the status is 4 and a description is given. The text is serialized by
     * Gson and then read back as LiveParams.
     */
    public LiveParams parseLiveParams(String description, int status) {
        LiveParams liveParams = null;
        if (description != null && status == 4) {
            String vodLive = GsonHolder.gson().toJson(description);
            liveParams = GsonHolder.gson().fromJson(vodLive, LiveParams.class);
        }
        return liveParams;
    }

    /**
     * Passes mode 1, the caller's from value and the aid as a string to EditorForTaskFragment.
     */
    private void openEditorForTask(ClassTask classTask, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("aid", classTask.getAid() + "");
        FragmentLauncher.startFragment(getContext(), EditorForTaskFragment.class, bundle);
    }

    /**
     * A missing or zero noticeId opens nothing. Otherwise the notice screen receives the id and
     * the course mirror flag.
     */
    private void openNotice(JSONObject extraJson) {
        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
        int noticeId = extraJson.optInt("noticeId");
        if (noticeId == 0)
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("isMirror", course.isMirror);
        bundle.putInt("noticeId", noticeId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Rebuilds taskItems in place as slides followed by the grouped sections. It is cleared and
     * refilled rather than reassigned, so it stays the same list object that initView handed to
     * the adapter.
     */
    private void refreshTaskList() {
        taskItems.clear();
        taskItems.addAll(0, pptItems);
        taskItems.addAll(groupedItems);
        taskAdapter.notifyDataSetChanged();
    }

    private void openClassPpt() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Attaches the footer both as a footer view and as the load-more view, with auto loading on
     * and no load-more listener set. The footer starts hidden; loadMoreIfNeeded toggles it on
     * scroll.
     */
    private void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        // 设置加载更多的监听；
        loadMoreFooter.setLoadMoreListener(null);
        recyclerView.setLoadMoreListener(null);
        loadMoreFooter.hideFootView();
    }

    /**
     * Opens the cloud file's preview page, built from its object id and titled with the file name.
     */
    private void openYunPanWeb(YunPan cloudFile) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getCloudFilePreviewUrl(cloudFile.getObjectId()));
        params.setUseClientTool(2);
        params.setTitle(cloudFile.getName());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Only a ClassTaskActivity host is asked to refresh its task panel; other hosts are ignored.
     */
    private void notifyActivityRefresh() {
        if (getActivity() instanceof ClassTaskActivity) {
            ((ClassTaskActivity) getActivity()).refreshTaskPanel();
        }
    }

    /**
     * Opens the task's QR code transfer url in the web viewer; it is reached through the adapter's
     * action click.
     */
    private void openQrCode(ClassTask task) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(task.getQrCodeTransfer());
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Builds one entry per mission group, in the groups' order. Each entry holds the attachments
     * whose chat-course plan id equals the group id. Attachments without chat-course data are
     * skipped, a group with no match still gets an empty list, and every attachment is checked
     * against every group. Example: groups g1 and g2 with attachments planned for g2, g2 and none
     * give [g1: 0 items, g2: 2 items].
     */
    public List<MissionListData> buildMissionList(List<Attachment> attachments, List<MissionGroup> missionGroups) {
        List<MissionListData> missionListDatas = new ArrayList<>();
        for (MissionGroup group : missionGroups) {
            MissionListData model = new MissionListData();
            model.setMissionGroup(group);
            List<Attachment> attachments1 = new ArrayList<>();
            for (Attachment attachment : attachments) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse != null && StringUtils3.isEqual(group.getId(), attChatCourse.getPlanId())) {
                    attachments1.add(attachment);
                }
            }
            model.setMissionList(attachments1);
            missionListDatas.add(model);
        }
        return missionListDatas;
    }

    /**
     * Opens a web resource parsed by ResourceClassBridge; content of any other type opens nothing.
     * Toolbar type 2 selects WebAppCommonViewer, and any other value selects WebAppViewerActivity.
     * The same value is used as both the client-tool type and the toolbar type.
     */
    private void openResWeb(Resource resource) {
        Object content = ResourceClassBridge.parseContentByCataid(resource);
        if (content instanceof ResWeb) {
            ResWeb resWeb = (ResWeb) content;
            int toolbarType = resWeb.getToolbarType();
            Intent intent;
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
            // Without a source config, the screen-cast control keeps the default from
            // WebViewerParams.
            if (null != resWeb.getSourceConfig()) {
                // 按资源分类设置投屏控制
                if (StringUtils3.isEqual("100000001", resWeb.getSourceConfig().getCataid()) || StringUtils3.isEqual("100000006", resWeb.getSourceConfig().getCataid()) || StringUtils3.isEqual("100000005", resWeb.getSourceConfig().getCataid())) {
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
     * Collects clarity choices in HD, SD, MD order, skipping any with an empty url. Example: an
     * empty HD with SD and MD urls yields [SD, MD]; all three empty give an empty list. The item
     * name is always blank.
     */
    private VideoItem buildVideoItem(CloudVideoObject cloudVideoObject) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();
        if (!StringUtils3.isEmpty(cloudVideoObject.getHd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("HD");
            clarityItem.setUrl(cloudVideoObject.getHd());
            clarityItem.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_HD));
            clarityItems.add(clarityItem);
        }
        if (!StringUtils3.isEmpty(cloudVideoObject.getSd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("SD");
            clarityItem.setUrl(cloudVideoObject.getSd());
            clarityItem.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_SD));
            clarityItems.add(clarityItem);
        }
        if (!StringUtils3.isEmpty(cloudVideoObject.getMd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("MD");
            clarityItem.setUrl(cloudVideoObject.getMd());
            clarityItem.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_MD));
            clarityItems.add(clarityItem);
        }
        address.setCarityList(clarityItems);
        item.setAddress(address);
        item.setName("");
        return item;
    }

    /**
     * Parses resourceData with Gson and routes by catalog id: 100000019 goes to openYunPan,
     * 100000015 to openResWeb, and others to ResourceOpener with a login check. A blank
     * resourceData opens nothing.
     */
    private void openResource(JSONObject jsonObject) {
        String resData = jsonObject.optString("resourceData");
        if (!StringUtils3.isBlank(resData)) {
            Resource resource = GsonHolder.gson().fromJson(resData, Resource.class);
            if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
                openYunPan(resource);
            } else if (StringUtils3.isEqual(resource.getCataid(), "100000015")) {
                openResWeb(resource);
            } else {
                new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
            }
        }
    }

    /**
     * Must be called before the view is created; onCreateView finishes the activity if clazz is
     * still null then.
     */
    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Resolves the current class from the course list and opens its course chat. A class without a
     * chat id goes to OnKeyChatActivity instead, and a null resolved class opens nothing.
     */
    private void openChat() {
        Clazz clazz = findCurrentClazz();
        if (clazz != null) {
            if (StringUtils3.isBlank(clazz.chatid)) {
                openOnKeyChat(clazz);
            } else {
                Intent intent = new Intent(getContext(), CourseChatActivity.class);
                ChatCourseInfo courseInfo = ChatManager.getInstance(getContext()).buildCourseChatInfo(clazz, true);
                intent.putExtra("chatCourseInfo", courseInfo);
                intent.putExtra("imGroupName", courseInfo.getChatid());
                intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CLASS_CHAT);
                CourseChatActivity.launchCourseChat(getContext(), intent);
            }
        }
    }

    /**
     * Opens the note screen for a note activity. It uses the aid from the result object as
     * teachPlanId and passes the editor tool ids. The class id is added only when clazz is set.
     * The result returns under REQUEST_SHOW_NOTE.
     */
    private void openShowNote(ClassTask classTask, JSONObject resultDataObj){
        String taskId = resultDataObj.optString("aid");
        Intent intent  = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("courseId",course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName",course.name);
        intent.putExtra("teachPlanId",taskId+"");
        intent.putExtra("role",course.role);
        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CLASS_NOTE);
        intent.putExtra("list_tools",new int[]{
                ToolManager.TOOL_IMAGE,
                ToolManager.TOOL_CAMERA,
                ToolManager.TOOL_VIDEO,
                ToolManager.TOOL_AUDIO,
                ToolManager.TOOL_ATTACHMENT,
                ToolManager.TOOL_LINK,
                ToolManager.TOOL_BOLD,
                ToolManager.TOOL_ITALIC,
                ToolManager.TOOL_UNDERLINE,
                ToolManager.TOOL_STRIKETHROUGH,
                ToolManager.TOOL_FONT_SIZE,
                ToolManager.TOOL_FONT_COLOR,
                ToolManager.TOOL_ALIGN,
                ToolManager.TOOL_ORDERED_LIST,
                ToolManager.TOOL_BULLET_LIST,
                ToolManager.TOOL_INDENT,
                ToolManager.TOOL_QUOTE,
                ToolManager.TOOL_TABLE,
                ToolManager.TOOL_FORMULA,
                ToolManager.TOOL_DIVIDER,
                ToolManager.TOOL_KEYBOARD

        });
        startActivityForResult(intent, REQUEST_SHOW_NOTE);
    }

    /**
     * Sends a course copy made by CourseHelper, together with the class.
     */
    private void openOnKeyChat(Clazz clazz) {
        Intent intent = new Intent(getContext(), OnKeyChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", CourseHelper.copyCourse(course));
        bundle.putParcelable("clazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private Clazz findCurrentClazz() {
        // A null or empty clazzList keeps the current clazz.
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            // Matching is by id, so the returned object may be the list's own instance rather than
            // the current field.
            for (int i = 0; i < course.clazzList.size(); i++) {
                Clazz clazz1 = course.clazzList.get(i);
                if (StringUtils3.isEqual(clazz1.id, clazz.id)) {
                    return clazz1;
                }
            }
        }
        return clazz;
    }

    /**
     * Adapter callbacks. Fold taps expand or collapse a section, the action button opens the QR
     * code page, and the option toggle folds or restores ended rows. Task selection does nothing
     * here.
     */
    private ClassTaskAdapter.OnTaskOptionListener adapterListener = new ClassTaskAdapter.OnTaskOptionListener() {
        @Override
        public void onTaskSelected(ClassTask classTask) {

        }

        @Override
        public void onGroupFoldClick(ClassTaskItem groupItem, int position) {
            toggleGroupFold(groupItem, position);
        }

        @Override
        public void onTaskActionClick(ClassTask classTask) {
            openQrCode(classTask);
        }

        @Override
        public void onOptionToggled(boolean isChecked) {
            // 标识是否触发了过滤
            isFiltered = true;
            // isChecked true removes the ended section from taskItems; false appends it back from
            // endedItems.
            foldEndedItems(isChecked);
        }
    };

    /**
     * A long press on a task-group row opens group editing; other rows are ignored.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            ClassTaskItem taskItem = taskAdapter.getItem(position);
            if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                openEditTaskForResult();
            }
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Taps are dropped while CommonUtils2 reports a click within the last 1000 ms.
            if (CommonUtils2.isClickThrottledFor(1000L)) {
                return;
            }
            ClassTaskItem taskItem = taskAdapter.getItem(position);
            onTaskItemClick(taskItem);
        }
    };

    /**
     * Maps the tapped swipe button to an action, and the index must line up with swipeMenuCreator.
     * Status-0 tasks have sort, move, rename and delete at 0 to 3; other tasks have move, rename
     * and delete at 0 to 2. Fast repeat taps are ignored.
     */
    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassTaskItem taskItem = taskAdapter.getItem(position);
            int direction = menuBridge.getPosition();
            if (taskItem.getClassTask() != null && taskItem.getClassTask().getStatus() == 0) {
                if (direction == 0) {
                    openAddTaskEditor();
                    menuBridge.closeMenu();
                } else if (direction == 1) {
                    openEditTask(taskItem);
                    menuBridge.closeMenu();
                } else if (direction == 2) {
                    openRenameActivity(taskItem);
                    menuBridge.closeMenu();
                } else if (direction == 3) {
                    showDeleteTaskDialog(taskItem);
                    menuBridge.closeMenu();
                }
            } else {
                if (direction == 0) {
                    openEditTask(taskItem);
                    menuBridge.closeMenu();
                } else if (direction == 1) {
                    openRenameActivity(taskItem);
                } else if (direction == 2) {
                    showDeleteTaskDialog(taskItem);
                    menuBridge.closeMenu();
                }
            }
        }
    };

    /**
     * Not-started task rows get four buttons and started task rows three; any other view type gets
     * none.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int viewType = taskAdapter.getItemViewType(position);
            if (viewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK.ordinal()) {
                rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createSwipeMenuItem(getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else if (viewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
                rightMenu.addMenuItem(createSwipeMenuItem(getString(com.gartetor.R.string.sort), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createSwipeMenuItem(getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        }
    };

    private Paint measurePaint = new Paint();

    /**
     * Sizes each button to its title: the text width at 16sp plus 24dp of padding. Example: a
     * title measuring 96px on a 3x-density screen gives 96 + 72 = 168px. measurePaint is shared by
     * all calls, so its text size is set every time.
     */
    private SwipeMenuItem createSwipeMenuItem(String title, int backgroundColor) {
        measurePaint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
        int textWidth = (int) measurePaint.measureText(title);
        int itemWidth = (int) (textWidth + DimensionUtils.dpToPx(getContext(), 24.0F));
        SwipeMenuItem openItem = new SwipeMenuItem(getContext())
                .setBackgroundColor(backgroundColor) // 设置背景。
                .setText(title) // 设置标题。
                .setTextColor(Color.WHITE) // 设置标题字体颜色。
                .setTextSize(16) // 设置标题字体大小。
                .setWidth(itemWidth) // 设置宽度。
                .setHeight(-1); // 设置高度，全屏。
        return openItem;
    }

    /**
     * Pull refresh clears the ended list and the filter flag, then reloads in pull mode, which
     * keeps loadingView hidden.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            endedItems.clear();
            isFiltered = false;
            loadTasks(true);
        }
    };

    /**
     * Folding removes the ended section from the end of taskItems. foldCount is where that section
     * starts when it sits last. index stays 0 until the ended title is met, then takes its
     * position, so every later task row is removed along with the title. Other title rows are
     * kept. Example: 11 rows with a 4-row ended section give foldCount 7, so the title at 7 and
     * the three rows after it are dropped.
     */
    private void foldEndedItems(boolean isFold) {
        if (isFold) {
            int foldCount = taskItems.size() - endedItems.size();
            Iterator<ClassTaskItem> iterator = taskItems.iterator();
            int index = 0;//默认可能没有已结束的group
            while (iterator.hasNext()) {
                ClassTaskItem classTaskItem = iterator.next();
                if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                    if (classTaskItem.getTaskGroup().getId() == 30579L) {
                        //找到已结束的group的position
                        index = taskItems.indexOf(classTaskItem);
                        iterator.remove();
                    }
                    continue;
                }
                // With foldCount 0, index 0 already meets the bound, so every non-title row is
                // removed even before the ended title is found.
                if (index >= foldCount) {
                    iterator.remove();
                }
            }
        } else {
            // Unfolding appends the stored ended rows, title included, to the end of the list.
            taskItems.addAll(endedItems);
        }
        updateEmptyViews();
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the empty-state text. Both texts are hidden while filtered or while any row exists.
     * With no rows and no ended rows, a positive taskCount shows two messages with their keywords
     * colored; a zero count hides both.
     */
    private void updateEmptyViews() {
        if (isFiltered) {
            showEmptyText.setVisibility(View.GONE);
            showEmptyText1.setVisibility(View.GONE);
        } else if (taskItems.isEmpty() && endedItems.isEmpty()) {
            // 如果已结束列表也没有任务，默认没有的展示
            if (taskCount > 0) {
                String noTaskMsg1 = getString(R.string.course_no_task_tag1);
                String msgKeyword1 = getString(R.string.course_no_task_tag1_1);
                // Each keyword must occur in its message; otherwise indexOf returns -1 and setSpan
                // rejects the range.
                int startIndex1 = noTaskMsg1.indexOf(msgKeyword1);
                SpannableStringBuilder spannableString1 = new SpannableStringBuilder(noTaskMsg1);
                spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), startIndex1, startIndex1 + msgKeyword1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showEmptyText.setText(spannableString1);
                showEmptyText.setVisibility(View.VISIBLE);

                String noTaskMsg2 = getString(R.string.course_no_task_tag2);
                String msgKeyword2 = getString(R.string.course_no_task_tag2_1);
                int startIndex2 = noTaskMsg2.indexOf(msgKeyword2);
                SpannableStringBuilder spannableString2 = new SpannableStringBuilder(noTaskMsg2);
                spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), startIndex2, startIndex2 + msgKeyword2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showEmptyText1.setText(spannableString2);
                showEmptyText1.setVisibility(View.VISIBLE);
            } else {
                showEmptyText.setVisibility(View.GONE);
                String noTaskMsg3 = getString(R.string.course_no_task_tag3);
                showEmptyText1.setText(noTaskMsg3);
                showEmptyText1.setVisibility(View.GONE);
            }
            // Tapping the first message asks to sync activities from another class. The listener
            // is set in both empty branches.
            showEmptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSyncTaskDialog();
                }
            });
        } else {
            showEmptyText.setVisibility(View.GONE);
            showEmptyText1.setVisibility(View.GONE);
        }
    }

    /**
     * Expands or collapses the section whose title row sits at position. Expanding inserts the
     * group's list for the section found by findGroupState right after the title. Collapsing
     * removes every task row whose aid matches one in that list, wherever the row sits.
     * findGroupState reads only rows above position, so flipping the fold flag first does not
     * affect it.
     */
    private void toggleGroupFold(ClassTaskItem parent, int position) {
        TaskGroup group = parent.getTaskGroup();
        if (parent.isFold()) {
            // call expand children
            parent.setFold(!parent.isFold());
            if (findGroupState(group, position) == 0) {
                taskItems.addAll(position + 1, group.getUnStartList());
                taskAdapter.notifyDataSetChanged();
            } else if (findGroupState(group, position) == 1) {
                taskItems.addAll(position + 1, group.getStartList());
                taskAdapter.notifyDataSetChanged();
            } else if (findGroupState(group, position) == 2) {
                taskItems.addAll(position + 1, group.getEndList());
                taskAdapter.notifyDataSetChanged();
            }
        } else {//collapse items
            parent.setFold(!parent.isFold());
            List<ClassTaskItem> foldList = new ArrayList<>();
            if (findGroupState(group, position) == 0) {
                foldList.addAll(group.getUnStartList());
            } else if (findGroupState(group, position) == 1) {
                foldList.addAll(group.getStartList());
            } else if (findGroupState(group, position) == 2) {
                foldList.addAll(group.getEndList());
            }
            for (ClassTaskItem classTaskItem : foldList) {
                Iterator<ClassTaskItem> itemIterator = taskItems.iterator();
                while (itemIterator.hasNext()) {
                    ClassTaskItem item = itemIterator.next();
                    if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK
                            && Objects.equals(item.getClassTask().getAid(), classTaskItem.getClassTask().getAid())) {
                        itemIterator.remove();
                    }
                }
            }
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 按管理器中的分组更新组名称
     */
    private void applyManagerGroups(ClassTaskManager manager) {
        //先通过ID把名称替换
        Iterator<ClassTaskItem> iterator = taskItems.iterator();
        // The manager's map must hold a KEY_GROUP list. Each task-group row takes the name of the
        // entry with the same id; rows without a match keep their name.
        List<ClassTaskItem> groupList = manager.getTaskMap().get(ClassTaskManager.KEY_GROUP);
        while (iterator.hasNext()) {
            ClassTaskItem item = iterator.next();
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                for (ClassTaskItem groupParent : groupList) {
                    if (groupParent.getTaskGroup().getId() == item.getTaskGroup().getId()) {
                        item.getTaskGroup().setName(groupParent.getTaskGroup().getName());
                    }
                }
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * 通过任务组的position判断所处分组状态
     *
     * @param group    任务组
     * @param position 任务组所处位置
     * @return 返回状态值   0代表未开始 ,1代表进行中 ,2代表已结束
     */
    private int findGroupState(TaskGroup group, int position) {
        // Walks backward from the row just above position to the nearest section title and maps
        // its id: 30577 gives 0, 30578 gives 1, 30579 gives 2. No title above, or a title with
        // another id, leaves 0. Example: rows [title 30578, task, task, group row at 3] scan
        // indices 2, 1 and 0, then return 1.
        int groupState = 0;//默认为未开始
        List<ClassTaskItem> mSubList = taskItems.subList(0, position);
        List<ClassTaskItem> reverseList = mSubList.subList(0, mSubList.size());//截取的是引用
        for (int i = reverseList.size() - 1; i >= 0; i--) {
            //从后向前查找最近的分组标题
            ClassTaskItem item = taskItems.get(i);
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                if (item.getTaskGroup().getId() == 30577L) {
                    groupState = 0;
                } else if (item.getTaskGroup().getId() == 30578L) {
                    groupState = 1;
                } else if (item.getTaskGroup().getId() == 30579L) {
                    groupState = 2;
                }
                break;
            }

        }
        return groupState;
    }

    /**
     * Position of the current class in the course's class list, or 0 when it is absent or the list
     * is null or empty.
     */
    private int findClazzIndex() {
        int index = 0;
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                if (StringUtils3.isEqual(course.clazzList.get(i).id, clazz.id)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /***
     * 查询pendingTasks中第一个任务的最新状态
     */
    private void refreshUnfinishedTasks() {
        // Only the first pending task is queried; the others are dropped when
        // handleTaskUpdateResult clears the list.
        if (!isAdded()) return;
        if (pendingTasks.isEmpty()) return;
        ClassTask task = pendingTasks.get(0);
        // Observed with the fragment as owner, unlike loadTasks, which uses the view lifecycle.
        // Loading and error states are ignored.
        CourseApi.getInstance().queryByAid(task.getAid()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    handleTaskUpdateResult(apiResponse.data, task);
                } else if (apiResponse.isError()) {

                }
            }
        });
    }

    /**
     * Fetches playable addresses for a cloud video or audio file. Only success is handled; loading
     * and error show nothing.
     */
    private void loadCloudMedia(YunPan yunPan) {
        CourseApi.getInstance().getCloudMedia(yunPan.getResid(), yunPan.getObjectId()).observe(this, new Observer<Resource2<CloudMediaResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudMediaResponse> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    handleMediaResponse(apiResponse.data, yunPan);
                } else if (apiResponse.isError()) {

                }
            }
        });
    }

    /**
     * Shows one cloud image in the viewer. The viewer loads the url from the object and resource
     * ids, with the edit and option flags on and only the original image shown.
     */
    private void previewYunPanImage(YunPan yunPan) {
        ArrayList<TopicImage> images = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        PreviewConfig config = new PreviewConfig();
        ImageObject imageObject = new ImageObject();
        config.setEdit(1);
        imageObject.setNeedLoadUrl(1);
        imageObject.setPreviewName(yunPan.getName());
        imageObject.setObjectId(yunPan.getObjectId());
        imageObject.setResId(yunPan.getResid());
        topicImage.setImageObject(imageObject);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);
        topicImage.setConfig(config);
        images.add(topicImage);
        TopicImageViewerActivity.openFromContext(getContext(), images, 0, true);
    }

    /**
     * Asks to confirm syncing from another class; OK starts loadAddTaskAction, and cancel just
     * closes the dialog.
     */
    private void showSyncTaskDialog() {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage("确认从其他班级同步活动?");
        customerDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadAddTaskAction();
            }
        });
        customerDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        customerDialog.show();
    }

    /**
     * Queries the course user for the current account and class, showing viewLoading while the
     * request is pending. A success with any raw data reloads the list.
     */
    private void loadAddTaskAction() {
        CourseApi.getInstance().queryCourseUser(course.id, AccountManager.getInstance().getAccount().getPuid(),
                clazz.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    viewLoading.setVisibility(View.GONE);
                    handleAddTaskResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Calls updateStatus with 1 for the task's aid, which is this fragment's delete action.
     * loadingView covers the request, and a status-1 result reloads the list.
     */
    private void observeDeleteTask(ClassTaskItem classTaskItem) {
        ClassTask classTask = classTaskItem.getClassTask();
        String aid = classTask.getAid();
        CourseApi.getInstance().updateStatus(aid, 1).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleDeleteResult(apiResponse.data, classTaskItem);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads only while the list is still empty, as a non-pull load, passing "0,1" where loadTasks
     * passes "0,1,2".
     */
    public void loadTaskIfEmpty() {
        if (!taskItems.isEmpty()) return;
        isFiltered = false;
        CourseApi.getInstance().queryMcodeStatus(course.id, clazz.id, "", "0,1").observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleTaskListResult(apiResponse.data, false);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The main list load. The fragment must be added, and the observer is bound to the view
     * lifecycle. A pull refresh keeps loadingView hidden while loading, and other loads show it.
     * Every load hides it when done, and an error also ends the pull indicator.
     */
    public void loadTasks(final boolean isPullRefresh) {
        if (!isAdded()) return;
        // This observes with the view lifecycle, so it returns early when no view lifecycle exists.
        final LifecycleOwner viewOwner;
        try {
            viewOwner = getViewLifecycleOwner();
        } catch (IllegalStateException e) {
            return;
        }
        CourseApi.getInstance().queryMcodeStatus(course.id, clazz.id, "", "0,1,2").observe(viewOwner, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    if (isPullRefresh) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleTaskListResult(apiResponse.data, isPullRefresh);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit screens share ClassTaskManager state. If the manager asks for a refresh, the
        // list is reloaded; otherwise group names are copied from its map into the visible rows.
        if (requestCode == REQUEST_MOVE_TASK || requestCode == REQUEST_EDIT_GROUP || requestCode == REQUEST_SORT_TASK) {
            ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
            if (taskManager.isNeedRefresh()) {
                //access network
                loadTasks(true);
            } else {
                //move or sort list
                applyManagerGroups(taskManager);
            }
        } else if (requestCode == REQUEST_SORT_TASK) {
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            // Opens the cloud file player for the file kept in lastYunPan.
            openDalneTiaPicker();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prepares the shared ClassTaskManager before EditTaskActivity starts. It receives the whole
     * list, a one-item move list, list type 1, the edit mode, and the course and class. The mode
     * given to the manager and the one put in the intent are the same value.
     */
    private void openEditTask(ClassTaskItem taskItem) {
        ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
        taskManager.setClassTasks(taskItems);
        List<ClassTaskItem> moveList = new ArrayList<>();
        moveList.add(taskItem);
        taskManager.setMoveList(moveList);
        taskManager.setListType(1);
        taskManager.setEditMode(39169);
        taskManager.setCourse(course);
        taskManager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_MOVE_TASK);
    }

    /**
     * Same setup as openEditTask without a move list; it edits groups and returns as
     * REQUEST_EDIT_GROUP.
     */
    private void openEditTaskForResult() {
        ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
        taskManager.setClassTasks(taskItems);
        taskManager.setListType(1);
        taskManager.setEditMode(39170);
        taskManager.setCourse(course);
        taskManager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39170);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }

    /**
     * Same setup for sorting, reached from the sort swipe button; it returns as REQUEST_SORT_TASK.
     */
    private void openAddTaskEditor() {
        ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
        taskManager.setClassTasks(taskItems);
        taskManager.setListType(1);
        taskManager.setEditMode(39171);
        taskManager.setCourse(course);
        taskManager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39171);
        startActivityForResult(intent, REQUEST_SORT_TASK);
    }

    /**
     * Hands the task to RenameTaskActivity; no result is awaited here.
     */
    private void openRenameActivity(ClassTaskItem classTaskItem) {
        Intent intent = new Intent(getContext(), RenameTaskActivity.class);
        intent.putExtra("task", classTaskItem.getClassTask());
        startActivity(intent);
    }

    /**
     * Not-started tasks get the delete-resource message, and others the activity message.
     * Confirming calls observeDeleteTask.
     */
    public void showDeleteTaskDialog(final ClassTaskItem taskItem) {
        String DELETE_MESSAGE = getResources().getString(R.string.activity_delete_message);
        ClassTask classTask = taskItem.getClassTask();
        if (classTask != null && classTask.getStatus() == 0) {
            DELETE_MESSAGE = getResources().getString(R.string.something_delete_resource);
        }
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage(DELETE_MESSAGE).setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                observeDeleteTask(taskItem);
            }
        }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * EventBus callback on the main thread, registered in onAttach. It resets filtering and the
     * ended rows, then reloads; status -4 waits 3000 ms first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(LiveEvent event) {
        event.getStatus();
        endedItems.clear();
        isFiltered = false;
        if (event.getStatus() == -4) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTasks(true);
                }
            }, 3000);
        } else {
            loadTasks(true);
        }
    }

    /**
     * Clears all pending tasks before checking the answer, so one response settles the whole list.
     * A status other than 1 changes nothing else.
     */
    private void handleTaskUpdateResult(Result status, ClassTask task) {
        pendingTasks.clear();
        if (status.getStatus() == 1) {
            final ClassTask data = (ClassTask) status.getData();
            // The row is replaced only when the server status equals the status recorded at click
            // time; a changed status reloads the list, which moves the task into its section.
            if (data.getStatus() == task.getStatus()) {
                for (ClassTaskItem taskItem : taskItems) {
                    if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (Objects.equals(taskItem.getClassTask().getAid(), data.getAid())) {
                            taskItem.setClassTask(data);
                            break;
                        }
                    }
                }
            } else {
                loadTasks(true);
            }
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wraps each slide as a PPT row and rebuilds the list. An empty or missing slide list keeps
     * the previous pptItems. A status other than 1 shows the server message.
     */
    private void handlePptResult(Result status) {
        if (status.getStatus() == 1) {
            ClassTaskData taskData = (ClassTaskData) status.getData();
            if (taskData != null && taskData.getData() != null) {
                List<ClassTaskItem> originalList = new ArrayList<>();
                List<ClassPPT> list = taskData.getData().getList();
                if (list != null && !list.isEmpty()) {
                    for (ClassPPT classTask : list) {
                        final ClassTaskItem ci = new ClassTaskItem();
                        ci.setItemType(ClassTaskItem.ITEM_TYPE_PPT);
                        ci.setClassPPT(classTask);
                        originalList.add(ci);
                    }
                    pptItems.clear();
                    pptItems.addAll(originalList);
                    // 得到数据后刷新页面
                    refreshTaskList();
                }
            }
            updateEmptyViews();
        } else {
            CxToast.makeText(getContext(), status.getMessage()).show();
        }
    }

    /**
     * Binds recent topic data to the topic header label when the result carries it.
     */
    private void handleTopicLabelResult(Result status) {
        if (status.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData data = (CourseTopicLabel.GroupRecentData) status.getData();
            if (data != null) {
                courseTopicLabel.bindRecentData(data);
            }
        }
    }

    /**
     * Any non-blank raw response is treated as success and reloads the list.
     */
    private void handleAddTaskResult(Result status) {
        String rawData = status.getRawData();
        if (!StringUtils3.isBlank(rawData)) {
            isFiltered = false;
            loadTasks(true);
        }
    }

    /**
     * On status 1, ends load-more, stores the raw map in ClassTaskManager and builds the sections.
     * It then refills taskItems and, while filtering is on, folds the ended rows again before
     * updating the empty views. A status other than 1 shows the server message.
     */
    private void handleTaskListResult(Result status, boolean b) {
        if (status.getStatus() == 1) {
            try {
                String rawData = status.getRawData();
                if (!StringUtils3.isBlank(rawData)) {
                    new JSONObject(rawData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
            //显示数据
            Map<Integer, List<ClassTaskItem>> map = (Map<Integer, List<ClassTaskItem>>) status.getData();
            // The map is stored before grouping, so the edit screens and applyManagerGroups read
            // this load's groups.
            saveTaskGroups(map);
            List<ClassTaskItem> originalList = groupTaskItems(map);
            if (originalList != null) {
                refreshLayout.finishRefresh();
                groupedItems.clear();
                groupedItems.addAll(originalList);
                refreshTaskList();
                if (isFiltered) {
                    //filter should open
                    foldEndedItems(true);
                }
            }
            updateEmptyViews();
        } else {
            CxToast.makeText(getContext(), status.getMessage()).show();
        }
    }

    private void handleDeleteResult(Result status, ClassTaskItem taskItem) {
        if (status.getStatus() == 1) {
            isFiltered = false;
            loadTasks(true);
        }
    }

    public void loadDiscussTopic() {
        if (StringUtils3.isEmpty(clazz.bbsid))
            return;
        CourseApi.getInstance().queryClassBbs("", clazz.bbsid, clazz.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleTopicLabelResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    public void groupParentItems() {
        //do nothing
    }

    /**
     * Builds the section list in the order started, not started, ended. Each section gets a title
     * row only when it has items. endedItems is replaced by a new list, so foldEndedItems works on
     * this load's ended rows. Each of the three keys must map to a list, since a null one throws
     * in addAll. Example: 2 started, 0 not started and 1 ended give [started title, s1, s2, ended
     * title, e1].
     */
    protected List<ClassTaskItem> groupTaskItems(Map<Integer, List<ClassTaskItem>> resultList) {
        //对对象进行分类
        List<ClassTaskItem> unStartList = new ArrayList<>();
        List<ClassTaskItem> startList = new ArrayList<>();
        endedItems = new ArrayList<>();
        List<ClassTaskItem> tempList = new ArrayList<>();
        unStartList.addAll(resultList.get(ClassTaskManager.KEY_UN_START));
        startList.addAll(resultList.get(ClassTaskManager.KEY_STARTED));
        endedItems.addAll(resultList.get(ClassTaskManager.KEY_ENDED));

        //给每个集合添加title，方便显示
        ClassTaskItem group1 = new ClassTaskItem();
        TaskGroup mGroup1 = new TaskGroup();
        // The title ids 30577, 30578 and 30579 are the values findGroupState and foldEndedItems
        // compare against.
        mGroup1.setId(30577L);
        mGroup1.setName("未开始");
        mGroup1.setType(-1);
        group1.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        group1.setTaskGroup(mGroup1);
        if (!unStartList.isEmpty()) {
            unStartList.add(0, group1);
        }

        ClassTaskItem group2 = new ClassTaskItem();
        TaskGroup mGroup2 = new TaskGroup();
        mGroup2.setId(30578L);
        group2.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        mGroup2.setName("进行中");
        mGroup2.setType(-1);
        group2.setTaskGroup(mGroup2);
        if (!startList.isEmpty()) {
            startList.add(0, group2);
        }

        ClassTaskItem group3 = new ClassTaskItem();
        group3.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup mGroup3 = new TaskGroup();
        mGroup3.setId(30579L);
        mGroup3.setName("已结束");
        mGroup3.setType(-1);
        group3.setTaskGroup(mGroup3);
        if (!endedItems.isEmpty()) {
            endedItems.add(0, group3);
        }

        tempList.addAll(startList);
        tempList.addAll(unStartList);
        tempList.addAll(endedItems);
        return tempList;
    }

    // 保存TaskMap数据（包含group）
    private void saveTaskGroups(Map<Integer, List<ClassTaskItem>> resultList) {
        // Replaces the manager's map with the raw result, group entries included.
        ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
        taskManager.setTaskMap(resultList);
    }

    /**
     * lastYunPan must have been set by handleMediaResponse. requireContext and requireActivity
     * throw once the fragment is detached.
     */
    private void openDalneTiaPicker() {
        List<DalneTiaFile1> selectedFiles = new ArrayList<>();
        selectedFiles.add(DalneTiaFileUtils.yunPanToCloudFile(lastYunPan));
        DalneTiaManager.getInstance(requireContext()).play(requireActivity(), selectedFiles, 0);
    }

    /**
     * Remembers the file, then picks a url. While screen casting has status 1, video goes to a web
     * cast with all three clarities and audio to a media cast. Otherwise video opens the extended
     * player with every clarity, and audio opens the cloud player. A failed result shows its
     * message, or a default text when the message is blank.
     */
    private void handleMediaResponse(CloudMediaResponse result, YunPan cloudFile) {
        lastYunPan = cloudFile;
        if (result.getResult()) {
            CloudVideoObject cloudVideoObject = result.getData();
            if (cloudVideoObject != null) {
                // HD is preferred; a blank HD falls back to SD, even if SD is also blank.
                String url = cloudVideoObject.getHd();
                if (StringUtils3.isBlank(url)) {
                    url = cloudVideoObject.getSd();
                }
                ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
                if (castScreenManager.getStatus() == 1) {
                    if (DalneTiaFileUtils.isVideoYunPan(cloudFile)) {
                        castScreenManager.openWebCast(getContext(), url, cloudVideoObject.getHd(), cloudVideoObject.getSd(), cloudVideoObject.getMd(), cloudFile.getName());
                    } else {
                        castScreenManager.openMedia(getContext(), url, cloudFile.getName());
                    }
                } else {
                    if (DalneTiaFileUtils.isVideoYunPan(cloudFile)) {
                        Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                        VideoItem videoItem = buildVideoItem(cloudVideoObject);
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
            if (StringUtils3.isBlank(result.getMsg())) {
                CxToast.makeText(getContext(), "暂时无法播放，请稍后再试!").show();
            } else {
                CxToast.makeText(getContext(), result.getMsg()).show();
            }
        }
    }

    /**
     * Opens the image viewer with the object's http url; a missing url or a status other than 1
     * shows an error toast.
     */
    private void handleImageUrlResult(final Result status) {
        if (status.getStatus() == 1) {
            CloudObject url = (CloudObject) status.getData();
            if (url != null && !StringUtils3.isEmpty(url.getHttp())) {
                ArrayList<String> list = new ArrayList<>();
                list.add(url.getHttp());
                TopicImageViewerActivity.openUrlsFromContext(getContext(), list, 0);
            } else {
                CxToast.makeText(getContext(), "获取图片地址出错！").show();
            }
        } else {
            CxToast.makeText(getContext(), "获取图片地址出错！").show();
        }
    }

    private void openDalneTia() {
        openDalneTiaPicker();
    }

    /**
     * Opens the first chapter in chapterData's chapterList in single-browse teacher mode, with the
     * course id taken from that data. Blank data or an empty list opens nothing.
     * FLAG_ACTIVITY_NEW_TASK is added when the stored context is not an Activity, since starting
     * an activity from a non-activity context needs it.
     */
    private void openChapterDetail(ClassTask task, JSONObject extraJson) {
        try {
            String chapterData = extraJson.optString("chapterData");
            if (!StringUtils3.isBlank(chapterData)) {
                JSONObject object = new JSONObject(chapterData);
                JSONArray array = object.optJSONArray("chapterList");
                String courseId = object.optString("id");
                if (array != null && array.length() > 0) {
                    JSONObject knowledgeObject = array.getJSONObject(0);
                    if (knowledgeObject != null) {
                        String knowledgeId = knowledgeObject.optString("id");
                        Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("comefrom", "teacher");
                        intent.putExtra("isMirror", course.isMirror);
                        intent.putExtra("singleBrowse", true);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the result in place from its raw JSON. Status 1 sets the data to the count, which
     * is 0 when missing; any other status sets the status to 0. Blank raw data leaves the result
     * unchanged, and parse errors are printed.
     */
    private void parseCountResult(Result status) {
        String rawData = status.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int resultCode = jsonObject.optInt("status");
            if (resultCode == 1) {
                int count = jsonObject.optInt("count");
                status.setStatus(1);
                status.setData(count);
            } else {
                status.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the count and redraws the empty state; the data must be an Integer.
     */
    private void handleTaskCountResult(Result status) {
        if (status.getStatus() == 1) {
            this.taskCount = (Integer) status.getData();
            updateEmptyViews();// 刷新页面
        }
    }

    /**
     * Builds a per-user key. Example: prefix "tasks" for puid 42 gives "tasks_42".
     */
    public String spKeyForUser(String keyPrefix) {
        return keyPrefix + "_" + AccountManager.getInstance().getAccount().getPuid();
    }

    /**
     * Shows the topic label only when the view model's authority has discussion permission 1; a
     * missing authority hides it.
     */
    public void updateTopicLabel() {
        if (classTaskViewModel.getCourseAuthority() != null && classTaskViewModel.getCourseAuthority().getDiscuss() == 1) {//讨论管理权限
            courseTopicLabel.show();
        } else {
            courseTopicLabel.hide();
        }
    }

    /**
     * Hands the authority to the label when present; without it, the label shows the default exam
     * text.
     */
    public void updateExamLabel() {
        if (classTaskViewModel.getCourseAuthority() != null) {
            courseExamWorkLabel.setCourseAuthority(classTaskViewModel.getCourseAuthority());
        } else {
            courseExamWorkLabel.setTvLabel(getResources().getString(R.string.course_exam_test));
        }
    }

    /**
     * Builds a "pptData=" prefixed JSON holding object id, size, name, suffix and, when present,
     * resid. A blank suffix is taken from the name after its last dot: "a.b.pptx" gives "pptx". A
     * name with no dot is used whole, since lastIndexOf returns -1. A failure is printed, and the
     * fields added so far are still returned.
     */
    private String buildPptData(YunPan cloudFile) {
        JSONObject jsonArr = new JSONObject();
        try {
            jsonArr.put("objectId", cloudFile.getObjectId());
            jsonArr.put("size", cloudFile.getSize());
            String name = cloudFile.getName();
            jsonArr.put("name", name);
            String type = cloudFile.getSuffix();
            if (StringUtils3.isBlank(type)) {
                type = name.substring(name.lastIndexOf(".") + 1, name.length());
            }
            jsonArr.put("suffix", type);
            if (!StringUtils3.isBlank(cloudFile.getResid())) {
                jsonArr.put("resid", cloudFile.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + jsonArr.toString();
    }

    /**
     * Opens the discussion screen with the course, the current class and the task as parcelables,
     * started from the host activity.
     */
    private void openTopicDiscussion(ClassTask classTask) {
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putParcelable("editClassTask", classTask);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Sends the tapped task's extra info to the screen-cast manager, except for type 5.
     */
    protected void castTaskExtraInfo(ClassTask data) {
        if (data.getActiveType() == 5) return;
        ClassCastScreenManager.getInstance().sendToScreenJson(data.getExtraInfo());
    }

    /**
     * Keeps the activity as context, gets ClassTaskViewModel scoped to the activity, and registers
     * for EventBus; onDestroy unregisters.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        classTaskViewModel = new ViewModelProvider(getActivity()).get(ClassTaskViewModel.class);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment", container);
        // A null container returns no view; the trace session is closed on each of the three
        // return paths.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
            return null;
        }

        if (course == null || clazz == null) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
            return null;
        }

        // Inflated without a parent. The first load runs right after initView, so the list and
        // views already exist when results arrive.
        View view = inflater.inflate(R.layout.class_task_list, null);
        initView(view);
        loadTasks(false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
        return view;
    }

    /**
     * Finds the views, wires refresh and reload, and adds three header labels in order: class
     * space, topics, then exam and work. The adapter is created last, on taskItems, with the
     * click, menu and long-press listeners.
     */
    private void initView(View view) {
        viewLoading = view.findViewById(R.id.view_loading);
        viewLoading.setVisibility(View.GONE);
        loadingText = (TextView) viewLoading.findViewById(R.id.tvLoading);
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        viewReload = view.findViewById(R.id.view_reload);
        viewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTasks(false);
            }
        });
        showEmptyText = (TextView) view.findViewById(R.id.show_empty);
        showEmptyText1 = (TextView) view.findViewById(R.id.show_empty1);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        pptTaskHeader = new PPTTaskHeader(getContext());

        recyclerView = view.findViewById(R.id.rv_task);

        initLoadMoreFooter();
        classesSpaceLabel = new ClassesSpaceLabel(getContext());
        classesSpaceLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CourseNavTracker.reportEvent5003();
                openClassChat();
            }
        });
        courseTopicLabel = new CourseTopicLabel(getContext());
        courseTopicLabel.setLogo(R.drawable.ic_course_topic);
        courseTopicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            @Override
            public void onLabelClick() {
                CourseNavTracker.reportEvent5104();
                openClassChatOrLoad();
            }
        });
        updateTopicLabel();

        courseExamWorkLabel = new CourseExamWorkLabel(getContext());
        courseExamWorkLabel.setLogo(R.drawable.ic_course_work_exam);
        courseExamWorkLabel.setOnClickListener(new CourseExamWorkLabel.OnLabelClickListener() {
            @Override
            public void onClick2() {
                CourseNavTracker.reportEvent5119();
                openGroupChat();
            }
        });
        updateExamLabel();
        recyclerView.addHeaderView(classesSpaceLabel);
        recyclerView.addHeaderView(courseTopicLabel);
        recyclerView.addHeaderView(courseExamWorkLabel);
        pptTaskHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClassPpt();
            }
        });

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // Each scroll state change rechecks whether the load-more footer should show.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                loadMoreIfNeeded();
            }
        });
        taskAdapter = new ClassTaskAdapter(context, taskItems);
        taskAdapter.setListener(adapterListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setAdapter(taskAdapter);
    }

    /**
     * Shows the footer when the data rows outnumber the visible span and the last visible position
     * is past 1; it is skipped while the footer is loading. Example: 24 adapter items with 3
     * headers and 1 footer leave 20 data rows. With positions 0 to 9 visible the span is 9, and
     * since 20 > 9 and 9 > 1, the footer shows.
     */
    private void loadMoreIfNeeded() {
        if (loadMoreFooter.isLoading()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPostion = layoutManager.findLastVisibleItemPosition();
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int footarPosition = recyclerView.getFooterCount();
        int headerPosition = recyclerView.getHeaderCount();
        int count = recyclerView.getAdapter().getItemCount() - headerPosition - footarPosition;
        int size = lastPostion - firstPos;
        if (count > size && lastPostion > 1) {
            //show button
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Unregisters from EventBus and clears the shared ClassTaskManager, so its lists and course do
     * not outlive this screen.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
        taskManager.clear();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * On every resume, rechecks a tapped in-progress task and, with discussion permission, reloads
     * recent topics.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
        super.onResume();
        //update resumed tasks status
        if (!pendingTasks.isEmpty()) {
            refreshUnfinishedTasks();
        }
        if (classTaskViewModel.getCourseAuthority() != null && classTaskViewModel.getCourseAuthority().getDiscuss() == 1) {//讨论管理权限
            loadDiscussTopic();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
    }

}
