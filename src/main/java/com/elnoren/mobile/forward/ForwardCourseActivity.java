/*
 * Lets the user forward attachments, text and pictures into a course, using a hosted course list
 * fragment for picking. The fragment reports a picked course or class through onResourceSelected,
 * which opens a ForwardPopupWindow; its listener sends the choice to one of four targets. A course
 * resource folder is chosen through a folder picker and then sent by a network call. A class chat
 * goes through a ShareToChatActivity confirmation and then ForwardMessageManager. A group topic
 * needs a group lookup by bbsid and then CreateTopicActivity, and a task opens the task editor.
 * forwardParams, sourceData and attachments come from the launch intent in onCreate and are shared
 * by every path, and conversations is kept across the chat confirmation round trip. Most
 * successful paths end with setResult(RESULT_OK) and finish().
 */
package com.elnoren.mobile.forward;

import androidx.loader.app.LoaderManager;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ui.course.MoveCourseLauncher;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ForwardMessageManager;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.group.widget.CourseTopicListTitleBarDialog;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.CourseListHubFragment;
import com.elnoren.mobile.resource.ui.ForwardPopupWindow;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.group.topic.GroupInfoRepository;
import api.service.CourseApi;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@NBSInstrumented
public class ForwardCourseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes used by onActivityResult to tell apart the activities this screen launches for
     * a result; REQUEST_EDITOR_TASK and REQUEST_OTHER share one branch there.
     */
    public static final int REQUEST_SELECT_CLAZZ = 26640;
    public static final int REQUEST_CREATE_TOPIC = 26641;
    public static final int REQUEST_EDITOR_TASK = 26642;
    public static final int REQUEST_OTHER = 26643;
    public static final int REQUEST_SHARE_TO_CHAT = 26644;

    /**
     * Loader id passed to both destroyLoader and initLoader in loadTopicList, and checked again in
     * dispatchLoadResult and LoaderCompleteListener so that only topic loads are handled.
     */
    public static final int LOADER_ID_TOPIC = 34305;

    /**
     * Set in onCreate only when the launch intent carries extras; read for the forward mode,
     * passed on to the editor and topic screens, and the source of the pictures and text sent to
     * ShareToChatActivity.
     */
    public ForwardParams forwardParams;
    /**
     * Supplies the picture list and text content for topic creation and the input to
     * ForwardBuilder when forwarding to a course folder.
     */
    public SourceData sourceData;
    /**
     * Targets of the pending chat forward, written by shareToChat or shareClazzesToChat just
     * before ShareToChatActivity starts and read back when REQUEST_SHARE_TO_CHAT returns.
     */
    public List<ConversationInfo> conversations;
    public View loadingView;
    public TextView loadingText;
    public CourseListHubFragment hubFragment;
    public View flContainer;
    public NBSTraceUnit traceUnit;

    public List<Course> courses = new ArrayList<Course>();
    /**
     * Filled once in onCreate from forwardParams; the same list is put into the
     * ShareToChatActivity intent and later handed to ForwardMessageManager.
     */
    public ArrayList<Attachment> attachments = new ArrayList<Attachment>();

    /**
     * Receives the target picked in the popup; content is a Course when a course row was picked
     * and a Clazz when a class was picked, and each callback branches on that.
     */
    public ForwardPopupWindow.ForwardListener resourceListener = new ForwardPopupWindow.ForwardListener() {

        @Override
        public void onResource(Object content) {
            Course course = (Course) content;
            // isCourseForwardAllowed returns true, so forward mode 4 is the only case that shows
            // the unsupported-type toast here instead of opening the folder picker.
            if (!isCourseForwardAllowed() || forwardParams.getForwardMode() == 4) {
                CxToast.makeText(ForwardCourseActivity.this, "暂不支持的转发类型").show();
            } else {
                pickFolderForCourse(course);
            }
        }

        @Override
        public void onClassDiscuss(Object content) {
            if (content instanceof Course) {
                Course course = (Course) content;
                ArrayList<Clazz> clazzList = course.clazzList;
                // A course with several classes lets the user pick in ClazzSelectorActivity; with
                // exactly one, that class is used directly; with a null or empty list only a toast
                // shows. For example, 3 classes open the selector, while 1 class goes straight to
                // forwardClazzToChat with index 0.
                if (clazzList != null && clazzList.size() > 1) {
                    openClazzSelector(course);
                } else if (course.clazzList != null && !course.clazzList.isEmpty()) {
                    Clazz clazz = course.clazzList.get(0);
                    forwardClazzToChat(clazz);
                } else {
                    CxToast.makeText(ForwardCourseActivity.this, "暂无班级").show();
                }
            } else {
                // Anything that is not a Course is cast to Clazz, so the popup must only be given
                // these two types.
                Clazz clazz = (Clazz) content;
                forwardClazzToChat(clazz);
            }
        }

        @Override
        public void onTopic(Object content) {
            if (content instanceof Course) {
                Course course = (Course) content;
                // A course with a non-empty class list is looked up by its own bbsid with no
                // class, which later yields the all-class item; otherwise the topic loader runs
                // first and handleGroupResult then performs the same lookup.
                if (course.clazzList != null && ((course.clazzList == null || !course.clazzList.isEmpty()))) {
                    loadGroupByBbsid(course.bbsid, course, null);
                } else {
                    loadTopicList(course);
                }
            } else {
                Clazz clazz = (Clazz) content;
                // clazz.course must be set here, because createTopicForGroup builds the class item
                // from the course id.
                loadGroupByBbsid(clazz.bbsid, clazz.course, clazz);
            }
        }

        @Override
        public void onMission(Object content) {
            Course course = (Course) content;
            openEditorForTask(course);
        }
    };

    /**
     * Called from the topic loader's result; status 1 continues to the group lookup for the same
     * course, and any other status shows the server's message.
     */
    public final void handleGroupResult(Result result, Course course) {
        if (result.getStatus() == 1) {
            loadGroupByBbsid(course.bbsid, course, null);
        } else {
            CxToast.makeText(ForwardCourseActivity.this, result.getMessage()).show();
        }
    }

    /**
     * Changes the passed course in place: its chapterList is emptied and its clazzList is replaced
     * by copies whose course field is cleared before the course is parcelled. Copies that come
     * back null are dropped. onActivityResult sets the course back on each returned class.
     */
    public final void openClazzSelector(Course course) {
        Intent clazzIntent = new Intent(this, ClazzSelectorActivity.class);
        Bundle bundle = new Bundle();

        course.chapterList = new ArrayList<>();

        ArrayList<Clazz> clazzList = course.clazzList;
        ArrayList<Clazz> copyClazzList = new ArrayList<Clazz>();
        for (Clazz clazz : clazzList) {
            Clazz copyClazz = clazz.copy();
            if (copyClazz != null) {
                copyClazz.course = null;
                copyClazzList.add(copyClazz);
            }
        }
        course.clazzList = copyClazzList;
        bundle.putParcelable("course", course);
        bundle.putParcelableArrayList("clazzList", copyClazzList);
        clazzIntent.putExtras(bundle);
        startActivityForResult(clazzIntent, REQUEST_SELECT_CLAZZ);
    }

    /**
     * Builds a one-item conversation list for a single class and asks ShareToChatActivity to
     * confirm. The dialog title shows the class name, or a default-class label when the name is
     * empty, plus the student count. The actual send happens in onActivityResult through
     * sendContentToChats.
     */
    public final void shareToChat(final ConversationInfo conversation, Clazz clazz) {
        List<ConversationInfo> list = new ArrayList<ConversationInfo>();
        list.add(conversation);
        conversations = list;
        Intent intent = new Intent(this, ShareToChatActivity.class);
        if (StringUtils3.isEmpty(clazz.name)) {
            intent.putExtra("title", "发送给 默认班级(" + clazz.studentcount + " 人)");
        } else {


            intent.putExtra("title", getString(R.string.comment_send_to) + clazz.name + "(" + clazz.studentcount + "人" + ")");
        }

        intent.putParcelableArrayListExtra("attachment", attachments);

        // Pictures and text are read from forwardParams' source data and added to the intent only
        // when non-empty, so ShareToChatActivity must treat both extras as optional.
        ArrayList<ForwardPictureInfo> pictureList = (ArrayList<ForwardPictureInfo>) forwardParams.getSourceData().getPictureInfoList();
        if (!CommonUtils2.isEmpty(pictureList)) {
            intent.putParcelableArrayListExtra("pictureList", pictureList);
        }
        ArrayList<String> textList = (ArrayList<String>) forwardParams.getSourceData().getTextContent();
        if (!CommonUtils2.isEmpty(textList)) {
            intent.putStringArrayListExtra("textContent", textList);
        }
        startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
    }

    /**
     * from is 1 only in forward mode 2, otherwise 0; mode comes from onResourceSelected and is
     * passed straight to the popup, which is anchored to flContainer.
     */
    public final void openResourcePicker(Object content, int mode) {
        int from = 0;
        if (forwardParams.getForwardMode() == 2) {
            from = 1;
        }
        ForwardPopupWindow popupWindow = new ForwardPopupWindow(content, flContainer, this, mode, from);
        popupWindow.show();
        popupWindow.setListener(resourceListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Converts the chosen folder resource to FolderInfo and builds the list of items to forward;
     * an empty list stops with the unsupported-type toast before any request is made.
     */
    public final void forwardCourseToFolder(Course course, Resource resource) {
        FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(resource);
        List<Resource> resourceList = ForwardBuilder.getInstance().buildResourceList(sourceData, forwardParams);


        if (resourceList.isEmpty()) {
            CxToast.makeText(ForwardCourseActivity.this, "暂不支持的转发类型").show();
            return;
        }
        String selectInfo = buildSelectInfoJson(resourceList);
        Retrofit retrofit = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL);

        CourseApi api = retrofit.create(CourseApi.class);
        // A folder cfid of -1 is sent as "0", any other id as its decimal string; for example,
        // cfid 15 is sent as "15". The request is asynchronous and its callbacks show toasts on
        // this activity.
        api.forwardSwiftData(course.id, folderInfo.getCfid() == -1 ? "0" : folderInfo.getCfid() + "", selectInfo, false).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                CxToast.makeText(ForwardCourseActivity.this, getString(R.string.forward_failed)).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String data = response.body();
                        JSONObject objData = new JSONObject(data);
                        // Success requires both an HTTP success code and a JSON body whose status
                        // field is true; only then does the activity return RESULT_OK and close. A
                        // body that fails to parse is only printed, with no toast.
                        if (objData.optBoolean("status")) {
                            CxToast.makeText(ForwardCourseActivity.this, R.string.forward_successful).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            CxToast.makeText(ForwardCourseActivity.this, getString(R.string.forward_failed)).show();
                        }
                    } else {
                        CxToast.makeText(ForwardCourseActivity.this, getString(R.string.forward_failed)).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Decides whether attachments can become a task: forward mode 2 and an empty attachment list
     * both give false. For example, attachments typed [3, 5] give true because only type 3 is
     * looked at.
     */
    public final boolean isAttachmentForwardable() {
        int forwardMode = forwardParams.getForwardMode();
        if (forwardMode == 2) {
            return false;
        }
        // 判断是否能转发成作业
        if (attachments.isEmpty()) {
            return false;
        }
        int type = attachments.get(0).getAttachmentType();
        // Only the first attachment's type is checked.
        return type == 18 || type == 2 || type == 3 || type == 4 ||
                type == 6 || type == 17 || type == 29 || type == 26;
    }

    public final boolean isCourseForwardAllowed() {
        return true;
    }

    public final void initData() {

    }

    /**
     * Must run after setContentView, since it looks up views from the inflated layout; the loading
     * overlay starts hidden and is shown later by the topic and group loads.
     */
    public final void initView() {
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);

        flContainer = findViewById(R.id.flContainer);
    }

    /**
     * The old topic loader is destroyed first because initLoader reuses an existing loader with
     * the same id and would ignore the new args; the URL is passed under apiUrl for DataLoader to
     * read.
     */
    public final void loadTopicList(Course course) {
        String url = ApiUrls.createGroupUrl(course.id);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().destroyLoader(LOADER_ID_TOPIC);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("话题正在加载…");
        getSupportLoaderManager().initLoader(LOADER_ID_TOPIC, args, new CourseLoaderCallbacks(course));
    }

    /**
     * The fast-click check drops repeated taps. A course opens the popup in mode 0 whether it has
     * one attachment or several, because isCourseForwardAllowed returns true. Any other content,
     * such as a class, uses mode 1.
     */
    public void onResourceSelected(Resource resource) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object content = resource.getContents();
        if (content instanceof Course) {
            if (attachments != null) {
                if (attachments.size() == 1) {
                    if (isCourseForwardAllowed()) {
                        openResourcePicker(content, 0);
                    } else {
                        openResourcePicker(content, 1);
                    }
                } else {
                    openResourcePicker(content, 0);
                }
            }
        } else {
            openResourcePicker(content, 1);
        }
    }

    /**
     * Builds a class-chat conversation of type 11 and passes it on to shareToChat. An empty class
     * name falls back to the course name plus a default-class label. Needs clazz.course to be
     * non-null for the title and picture.
     */
    public final void forwardClazzToChat(Clazz clazz) {
        ConversationInfo conversation = new ConversationInfo();
        conversation.setId(clazz.chatid);
        if (StringUtils3.isEmpty(clazz.name)) {
            conversation.setTitle(clazz.course.name + "默认班级");
            conversation.setContent(new SpannableString("默认班级"));
        } else {
            conversation.setTitle(clazz.course.name + "(" + clazz.name + ")");
            conversation.setContent(new SpannableString(clazz.name));

        }
        conversation.setType(11);
        conversation.setPic(clazz.course.imageurl);
        shareToChat(conversation, clazz);
    }

    /**
     * Starts CreateTopicActivity with the group, forward params and a class item built from course
     * and clazz. The same bundle goes in both as the nested "args" extra and as top-level extras,
     * so either reading style works on the other side.
     */
    public final void createTopicForGroup(Group group, Course course, Clazz clazz) {
        Intent intent = new Intent(this, CreateTopicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardParams", forwardParams);
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("from", 3);
        CourseGroupClassItem classItem = buildCourseGroupClassItem(course, clazz);
        bundle.putParcelable("courseGroupClassInfo", classItem);

        if (sourceData.getPictureInfoList() != null) {
            // The source picture list is copied into a new ArrayList because
            // putParcelableArrayList takes an ArrayList.
            bundle.putParcelableArrayList("pictureList", new ArrayList<>(sourceData.getPictureInfoList()));
        }

        List<String> forwardText = sourceData.getTextContent();
        if (forwardText != null && !forwardText.isEmpty()) {
            // Text items are joined with <br>; for example, ["a", "b"] becomes "a<br>b".
            bundle.putString("forwardText", joinTextContent(forwardText));
        }
        intent.putExtra("args", bundle);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_TOPIC);
    }

    /**
     * Fetches the group for bbsid and observes the LiveData with this activity as owner, so
     * updates stop once the activity is destroyed. The loading state shows the overlay. A success
     * whose result is 1 opens topic creation; other successes and errors only hide the overlay.
     */
    public final void loadGroupByBbsid(String bbsid, Course course, Clazz clazz) {
        // 判断bbsid是否为空
        if (StringUtils3.isEmpty(bbsid)) {
            CxToast.makeText(this, "小组bbsid不能为空").show();
            return;
        }
        HashMap<String, Object> query = new HashMap<>();
        LiveData<Resource2<TData<Group>>> call = GroupInfoRepository.getInstance().fetchGroupInfo(bbsid, 256, query);
        call.observe(this, new Observer<Resource2<TData<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Group>> group) {
                if (group.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (group.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (group.data != null && group.data.getResult() == 1) {
                        Group tGroup = group.data.getData();
                        createTopicForGroup(tGroup, course, clazz);
                    }
                } else if (group.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the attachments to one conversation and returns at once when there are none. The
     * callback result selects the toast: 1 records the conversation in forward history and reports
     * success, 2 reports failure, 6 shows the class-muted notice.
     */
    public final void forwardAttachmentsToChat(final ConversationInfo conversation) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        ForwardMessageManager manager = new ForwardMessageManager(this);
        manager.setConversation(conversation);
        manager.forwardAttachments(attachments, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    // 添加到转发历史列表
                    new ForwardHistoryHelper().addConversation(ForwardCourseActivity.this, conversation);
                    CxToast.makeText(ForwardCourseActivity.this, R.string.forward_successful).show();
                } else if (result.equals(2)) {
                    CxToast.makeText(ForwardCourseActivity.this, getString(R.string.forward_failed)).show();
                } else if (result.equals(6)) {
                    CxToast.makeText(ForwardCourseActivity.this, "该班级已禁言").show();
                }
                // Runs for every result code, including failures, so the activity always closes
                // with RESULT_OK once the send completes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //转发到班级讨论区
        if (requestCode == REQUEST_SELECT_CLAZZ) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                // The selector received copies with their course cleared, so the course is set
                // back on each class here, because shareClazzesToChat reads clazz.course for
                // titles and pictures.
                Course course = (Course) bundle.get("course");
                List<Clazz> clazzs = bundle.getParcelableArrayList("clazzList");
                for (Clazz clazz : clazzs) {
                    clazz.course = course;
                }
                shareClazzesToChat(clazzs);
            }
        } else if (requestCode == REQUEST_CREATE_TOPIC) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            }
        } else if (requestCode == REQUEST_EDITOR_TASK || requestCode == REQUEST_OTHER) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_SHARE_TO_CHAT) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> stringList = data.getStringArrayListExtra("content");
                ArrayList<AlbumItem> pictureList = data.getParcelableArrayListExtra("selectedBmp");
                // Uses the conversations stored before ShareToChatActivity was launched, along
                // with the text ("content") and pictures ("selectedBmp") the user confirmed there.
                sendContentToChats(conversations, stringList, pictureList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The course list fragment handles back first, so back presses move it back through its
        // own levels before the activity closes.
        if (hubFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The title bar's left button goes through onBackPressed, so it gets the same
        // fragment-first back handling.
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_course);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            forwardParams = bundle.getParcelable("forwardParams");
            List<Attachment> attachmentList = forwardParams.getAttachmentList();
            sourceData = bundle.getParcelable("sourceData");
            attachments.addAll(attachmentList);
        }
        hubFragment = CourseListHubFragment.newInstance(bundle);
        // The fragment sits in flContainer, which initView also keeps as the anchor view for the
        // forward popup.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, hubFragment).commit();
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The lifecycle overrides below only wrap the super call in begin and end instrumentation
     * hooks; any new logic belongs between those hooks, next to super.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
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
     * Each text item becomes one text message and each picture one image message, with null image
     * messages skipped. When attachments exist, all of it goes through forwardMessages; otherwise
     * message bodies alone use forwardMessageBodies. For example, no attachments, 2 strings and 1
     * picture send 3 bodies. With nothing to send, no call is made and the activity stays open.
     */
    public final void sendContentToChats(final List<ConversationInfo> conversations,
                                         List<String> stringList, List<AlbumItem> pictureList) {
        List<ChatMessageBody> messageBodies = new ArrayList<>();
        if (stringList != null && !stringList.isEmpty()) {
            for (String s : stringList) {
                messageBodies.add(ForwardAttachmentFactory.buildTextMessage(s));
            }
        }
        if (pictureList != null && !pictureList.isEmpty()) {
            for (AlbumItem albumItem : pictureList) {
                ChatMessageBody imageMessage = ForwardAttachmentFactory.buildImageMessage(albumItem);
                if (imageMessage != null) {
                    messageBodies.add(imageMessage);
                }
            }
        }
        if (attachments != null && !attachments.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(this);
            manager.addConversations(conversations);
            manager.forwardMessages(attachments, messageBodies, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // Result 1 records every target conversation in forward history. Result 2
                    // reports failure, 6 shows the group-muted notice and 7 shows the
                    // cannot-chat-with-self notice. The activity closes with RESULT_OK whatever
                    // the result.
                    if (result.equals(1)) {
                        // 添加到转发历史
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo conversation : conversations) {
                            helper.addConversation(ForwardCourseActivity.this, conversation);
                        }
                        CxToast.makeText(ForwardCourseActivity.this, R.string.forward_successful).show();
                    } else if (result.equals(2)) {
                        CxToast.makeText(ForwardCourseActivity.this, getString(R.string.forward_failed)).show();
                    } else if (result.equals(6)) {
                        CxToast.makeText(ForwardCourseActivity.this, "该群聊已禁言").show();
                    } else if (result.equals(7)) {
                        CxToast.makeText(ForwardCourseActivity.this, "不能跟自己聊天").show();
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if (!messageBodies.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(this);
            manager.addConversations(conversations);
            manager.forwardMessageBodies(messageBodies, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // Same result handling as the attachment branch above, for forwards that carry
                    // only text and picture bodies.
                    if (result.equals(1)) {
                        // 添加到转发历史
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo conversation : conversations) {
                            helper.addConversation(ForwardCourseActivity.this, conversation);
                        }
                        CxToast.makeText(ForwardCourseActivity.this, R.string.forward_successful).show();
                    } else if (result.equals(2)) {
                        CxToast.makeText(ForwardCourseActivity.this, getString(R.string.forward_failed)).show();
                    } else if (result.equals(6)) {
                        CxToast.makeText(ForwardCourseActivity.this, "该群聊已禁言").show();
                    } else if (result.equals(7)) {
                        CxToast.makeText(ForwardCourseActivity.this, "不能跟自己聊天").show();
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * Opens the task editor only when isAttachmentForwardable allows it, passing the course id, an
     * empty class id, mode 3 and from 0. A RESULT_OK from the editor closes this activity through
     * the REQUEST_EDITOR_TASK branch.
     */
    public final void openEditorForTask(Course course) {
        if (!isAttachmentForwardable()) {
            CxToast.makeText(ForwardCourseActivity.this, "暂不支持的转发类型").show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("courseId", course.id);
            bundle.putString("classId", "");
            bundle.putInt("mode", 3);
            bundle.putInt("from", 0);
            bundle.putParcelable("forwardParams", forwardParams);
            FragmentLauncher.startFragmentForResult(this, EditorForTaskFragment.class, bundle, REQUEST_EDITOR_TASK);
        }
    }

    /**
     * The folder picker reports its choice through a callback that captures course, which then
     * forwards to that folder.
     */
    public final void pickFolderForCourse(Course course) {
        MoveCourseLauncher.start(this, course.id, course.name, new MoveCourseLauncher.FolderChooseCallback() {
            @Override
            public void onFolderChosen(Resource resource) {
                forwardCourseToFolder(course, resource);
            }
        });
    }

    /**
     * Turns each selected class into a type 11 conversation, using the course name and class name
     * as its title. The list is stored in the conversations field for the REQUEST_SHARE_TO_CHAT
     * result. The same attachments, pictures and text as in shareToChat go to the confirmation
     * screen, under a fixed title.
     */
    public final void shareClazzesToChat(List<Clazz> clazzs) {
        List<ConversationInfo> conversations = new ArrayList<ConversationInfo>();
        for (Clazz clazz : clazzs) {
            ConversationInfo conversation = new ConversationInfo();
            conversation.setId(clazz.chatid);
            conversation.setTitle(clazz.course.name + "(" + clazz.name + ")");
            conversation.setContent(new SpannableString(clazz.name));
            conversation.setType(11);
            conversation.setPic(clazz.course.imageurl);
            conversations.add(conversation);
        }
        this.conversations = conversations;
        Intent intent = new Intent(this, ShareToChatActivity.class);
        intent.putExtra("title", "确认发送");
        intent.putParcelableArrayListExtra("attachment", attachments);

        ArrayList<ForwardPictureInfo> pictureList = (ArrayList<ForwardPictureInfo>) forwardParams.getSourceData().getPictureInfoList();
        if (!CommonUtils2.isEmpty(pictureList)) {
            intent.putParcelableArrayListExtra("pictureList", pictureList);
        }
        ArrayList<String> textList = (ArrayList<String>) forwardParams.getSourceData().getTextContent();
        if (!CommonUtils2.isEmpty(textList)) {
            intent.putStringArrayListExtra("textContent", textList);
        }
        startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
    }

    /**
     * Joins the items with <br> between them and none at the end; one item gives just that item,
     * and an empty list gives an empty string.
     */
    public final String joinTextContent(List<String> textContent) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < textContent.size(); i++) {
            if (i == textContent.size() - 1) {
                builder.append(textContent.get(i));
            } else {

                builder.append(textContent.get(i));
                builder.append("<br>");
            }
        }
        return builder.toString();
    }

    /**
     * Resources are first turned into a JSON array string by Gson and then stored as a string
     * value, so the output looks like {"selectInfo":"[...]"}. If put fails, the exception is
     * printed and "{}" is returned.
     */
    public final String buildSelectInfoJson(List<Resource> resources) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("selectInfo", GsonHolder.gson().toJson(resources));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * With a class, builds a rule 1 item carrying that class's chat id, bbsid, id and name.
     * Without one, it asks CourseTopicListTitleBarDialog for the all-class item for the course id
     * and role.
     */
    public final CourseGroupClassItem buildCourseGroupClassItem(Course course, Clazz clazz) {
        if (clazz != null) {
            CourseGroupClassItem classItem = new CourseGroupClassItem();
            classItem.setRule(1);
            classItem.setChatId(clazz.chatid);
            classItem.setClassBbsid(clazz.bbsid);
            classItem.setClassId(clazz.id);
            classItem.setbName(clazz.name);
            classItem.setCourseId(course.id);
            return classItem;
        } else {
            return CourseTopicListTitleBarDialog.createAllClassItem(course.id, course.role);
        }
    }

    /**
     * Routes a finished load by loader id; only LOADER_ID_TOPIC has a handler, so results from
     * other ids are dropped.
     */
    public final void dispatchLoadResult(int id, Result result, Course course) {
        if (id == LOADER_ID_TOPIC) {
            handleGroupResult(result, course);
        }
    }

    /**
     * Loader callbacks that carry the course the topic load was started for, so the finished
     * result can continue the flow for that course.
     */
    public class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Course course;

        public CourseLoaderCallbacks(Course course) {
            this.course = course;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            int id = loader.getId();
            // The loader is destroyed as soon as it delivers, so the LoaderManager does not hand
            // the same result back again when the activity restarts, and the next loadTopicList
            // starts clean.
            getSupportLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            dispatchLoadResult(loader.getId(), data, course);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // DataLoader receives the bundle built in loadTopicList, which carries the request URL
            // under apiUrl.
            DataLoader loader = new DataLoader(ForwardCourseActivity.this, args);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }
    }

    /**
     * Applies DataParser.parseResultStatus to results from the topic loader only; results with
     * other ids pass through unchanged.
     */
    public class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        public LoaderCompleteListener() {
        }

        @Override
        public void onCompleteInBackground(int id, Result result) {
            if (id == LOADER_ID_TOPIC) {
                DataParser.parseResultStatus(ForwardCourseActivity.this, result);
            }
        }
    }
}
