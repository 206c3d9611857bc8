/*
 * Shows a course class's message history as a pull-to-refresh chat list, plus a title-bar menu
 * that opens the course's tools. loadMessages fetches a page through ChatMessageLoader and parses
 * its "data" array into Attachment objects. appendAttachments turns each one into a received
 * EMMessage and adds it to the messages list that the adapter displays. The hasMore and loading
 * flags gate further pages. The course info arrives in the launching Intent and is also published
 * through the static CourseChatActivity.chatCourseInfo field, which onDestroy clears. The NBS
 * calls wrap the lifecycle, touch and click methods for the monitoring agent.
 */
package com.elnoren.mobile.chat.ui;

import app.chat.event.OpenLiveEvent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import app.content.GsonHolder;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.PopupManager;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatMessageLoader;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.NoteMenuPopup;
import com.elnoren.mobile.fanya.CourseLauncher;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超级课程班级消息列表
 */
@NBSInstrumented
public class LargeCourseMessageActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleView;//标题
    public Button leftButton;//返回按钮
    public Button rightButton;

    public ChatRecordListView chatRecordList;
    public ChatCourseInfo chatCourseInfo;
    public ContactPersonInfo contactPerson;
    public ChatMessageLoader chatManager;
    public List<EMMessage> messages;
    public ChatHistoryAdapter messageAdapter;
    public NBSTraceUnit traceUnit;

    /**
     * Starts true so the first load in onCreate proceeds. After that it takes the "more" flag of
     * the last successfully parsed page, defaulting to false when the flag is absent.
     */
    public boolean hasMore = true;
    /**
     * Set while a request is in flight so overlapping refreshes are dropped. Every return path in
     * the load callback resets it; otherwise no further page could ever load.
     */
    public boolean loading = false;
    /**
     * Created during construction with the no-argument constructor, so it posts to the thread that
     * built the activity, normally the main thread.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns at the end of
        // this method, so the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        // Views must be bound first, because the code below uses chatRecordList and titleView.
        initView();
        messages = new ArrayList<>();
        chatManager = new ChatMessageLoader(this);
        // The Intent must carry a "chatCourseInfo" parcelable, since the next lines dereference it
        // without a null check. The same object is also stored in the static field shared with
        // CourseChatActivity.
        chatCourseInfo = CourseChatActivity.chatCourseInfo = getIntent().getParcelableExtra("chatCourseInfo");
        contactPerson = new ContactPersonInfo();
        // This uid is the same literal that appendAttachments passes as the sender of every
        // generated message.
        contactPerson.setUid("course_user_id");
        contactPerson.setPic(chatCourseInfo.getImageUrl());
        contactPerson.setName(chatCourseInfo.getCoursename());
        messageAdapter = new ChatHistoryAdapter(messages);
        messageAdapter.setContactInfo(contactPerson);
        chatRecordList.addHeader();
        chatRecordList.setAdapter(messageAdapter);
        titleView.setText(chatCourseInfo.getCoursename());
        chatRecordList.setOnRefreshListener(new ChatRecordListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        final ChatFooterFragment chatFooterFragment = new ChatFooterFragment();
        // commitAllowingStateLoss does not throw if the state has already been saved, and the
        // commit itself runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer, chatFooterFragment).commitAllowingStateLoss();
        // The focus change is posted 300 ms later rather than made directly, since the fragment
        // added by the asynchronous commit above may not be ready yet.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                chatFooterFragment.setInputFocusable(false);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);
        findViewById(R.id.vMask).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_no_message_tip).setVisibility(View.GONE);
        // The loading indicator is shown before the first page is requested. The load callback
        // then calls onRefreshComplete.
        chatRecordList.showLoading();
        loadMessages();
        showMoocFlower();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the static reference set in onCreate so that CourseChatActivity no longer sees
        // this course after the screen closes.
        CourseChatActivity.chatCourseInfo = null;
        super.onDestroy();
    }

    public final void initView() {
        titleView = AndroidUtil.findActivityView(this, R.id.tvTitle);
        leftButton = AndroidUtil.findActivityView(this, R.id.btnLeft);
        rightButton = AndroidUtil.findActivityView(this, R.id.btnRight);
        chatRecordList = AndroidUtil.findActivityView(this, R.id.lv_chat_his);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.home_menu_left);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvSilent)).setText("");
    }

    @Subscribe
    public void openLive(OpenLiveEvent event) {
        // Only status 4 produces a toast; all other statuses are ignored.
        if (event.getStatus() == 4) {
            CxToast.makeText(this, "").show();
        }
    }

    public void showMoocFlower() {
        // The flower area is shown only to non-teachers, and only when the course has a chat id.
        if (!chatCourseInfo.isTeacher() && !StringUtils3.isEmpty(chatCourseInfo.getChatid())) {
            RelativeLayout moocFlowerLayout = (RelativeLayout) findViewById(R.id.rlMoocFlower);
            moocFlowerLayout.setVisibility(View.VISIBLE);
            ViewMoocPetal moocFlower = (ViewMoocPetal) findViewById(R.id.moocFlower);
        }
    }

    public final void loadMessages() {
        // When no more pages remain or a request is already running, it only ends the refresh
        // animation, so a pull gesture still completes visually.
        if (!hasMore || loading) {
            chatRecordList.onRefreshComplete();
            return;
        }
        loading = true;
        // The second argument is the number of messages already held, for example 20 after one
        // page of 20 has been appended, so each request continues from what is loaded.
        chatManager.loadMessages(chatCourseInfo.getClassid(), messages.size(), new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                chatRecordList.onRefreshComplete();
                String json = (String) result;
                // A blank response leaves hasMore unchanged, so a later pull can retry.
                if (StringUtils3.isBlank(json)) {
                    loading = false;
                    return;
                }
                List<Attachment> attachments = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only the "data" array is handed to Gson, which deserializes it as a list of
                    // Attachment.
                    json = jsonObject.optJSONArray("data").toString();
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    attachments = GsonHolder.gson().fromJson(json, type);
                    // hasMore is updated only when parsing succeeds. A JSONException leaves
                    // attachments null and the old flag in place.
                    hasMore = jsonObject.optBoolean("more", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (attachments == null) {
                    loading = false;
                    return;
                }
                // Recorded before appending, so the scroll below happens only for the first page.
                boolean empty = messages.isEmpty();
                appendAttachments(attachments);
                messageAdapter.refresh();
                if (empty)
                    chatRecordList.setSelection(attachments.size() - 1);
                loading = false;
            }
        });
    }

    /**
     * Builds a menu popup whose callbacks route each entry to a course tool using the current
     * chatCourseInfo. It is shown near the top right of the window and registered with
     * PopupManager.
     */
    public final void showShareMenu(View anchor) {
        NoteMenuPopup popupContent = new NoteMenuPopup();
        final MoocActionManager actionManager = MoocActionManager.getInstance();
        popupContent.setListener(new NoteMenuPopup.MenuListener() {
            @Override
            public void openCatalog() {
                if (chatCourseInfo.isTeacher()) {
                    // Teachers and students get different course launchers, and both receive the
                    // whole course info serialized to JSON by Gson.
                    CourseLauncher.launchTeacherCourse(LargeCourseMessageActivity.this, GsonHolder.gson().toJson(chatCourseInfo));
                } else {
                    CourseLauncher.launchStudentCourse(LargeCourseMessageActivity.this, GsonHolder.gson().toJson(chatCourseInfo));
                }
            }

            @Override
            public void openNotice() {
            }

            @Override
            public void openDiscussion() {
                if (chatCourseInfo == null) {
                    return;
                }
                // Copies the course and class fields into Course and Clazz models. The topic list
                // receives a one-element class list plus the bbs id.
                Course course = new Course();
                course.id = chatCourseInfo.getCourseid();
                course.teacherfactor = chatCourseInfo.getTeacherfactor();
                course.name = chatCourseInfo.getCoursename();
                course.imageurl = chatCourseInfo.getImageUrl();
                course.classscore = chatCourseInfo.getClassscore();
                Clazz clazz = new Clazz();
                clazz.id = chatCourseInfo.getClassid();
                clazz.bbsid = chatCourseInfo.getBbsid();
                clazz.chatid = chatCourseInfo.getChatid();
                List<Clazz> clazzList = new ArrayList<>();
                clazzList.add(clazz);
                Intent intent = GroupUtils.createCourseTopicListIntent(LargeCourseMessageActivity.this, null, chatCourseInfo.getBbsid(), null, course, 0, 0, clazzList);
                startActivity(intent);
            }

            @Override
            public void openQa() {
                actionManager.openBbsThread(LargeCourseMessageActivity.this, chatCourseInfo.getBbsid());
            }

            @Override
            public void openData() {
            }

            @Override
            public void openExam() {
                if (chatCourseInfo.isTeacher()) {
                    // The teacher exam URL is formatted with the course id only, while the student
                    // URL below also takes the class id and uses a string-resource title.
                    String url = String.format(app.api2.ApiUrls.examTeacherUrl(), chatCourseInfo.getCourseid());
                    actionManager.openToolWeb(LargeCourseMessageActivity.this, "", 2, url);
                } else {
                    String title = getString(R.string.course_exam);
                    String url = String.format(app.api2.ApiUrls.examListUrl(), chatCourseInfo.getCourseid(), chatCourseInfo.getClassid());
                    actionManager.openToolWeb(LargeCourseMessageActivity.this, title, 2, url);
                }
            }

            @Override
            public void openHomework() {
                if (chatCourseInfo.isTeacher()) {
                    // Homework follows the same split as exams: the teacher URL takes the course
                    // id, and the student URL takes the course id and the class id.
                    String url = String.format(app.api2.ApiUrls.publishListUrl(), chatCourseInfo.getCourseid());
                    actionManager.openToolWeb(LargeCourseMessageActivity.this, "", 2, url);
                } else {
                    String url = String.format(app.api2.ApiUrls.workListUrl(), chatCourseInfo.getCourseid(), chatCourseInfo.getClassid());
                    actionManager.openToolWeb(LargeCourseMessageActivity.this, "", 2, url);
                }
            }

            @Override
            public void openMembers() {
                String apply = String.format(app.api2.ApiUrls.aqUrl(), chatCourseInfo.getCourseid());
                actionManager.openToolWeb(LargeCourseMessageActivity.this, "", 2, apply);
            }

            @Override
            public void openManagement() {
            }

            @Override
            public void openCourseInfo() {
                String title = getString(R.string.fanya_course_info);
                String url = ApiUrls.stdStatisticsUrl(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid());
                actionManager.openToolWeb(LargeCourseMessageActivity.this, title, 2, url);
            }
        });
        PopupWindow popupWindow = popupContent.createPopup(this, 3);
        // The 8 dp and 64 dp offsets are converted to pixels for this device. They are measured
        // from the top-right corner because of the gravity flags.
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, (int) DimensionUtils.dpToPx(this, 8), (int) DimensionUtils.dpToPx(this, 64));
        PopupManager.getInstance().register(popupWindow);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends to the end of messages in the order received, and a null list is ignored. The caller
     * refreshes the adapter afterwards.
     */
    public final void appendAttachments(List<Attachment> list) {
        if (list == null)
            return;
        for (Attachment attachment : list) {
            EMMessage message = createAttachmentMessage("course_user_id", attachment);
            messages.add(message);
        }
    }

    /**
     * Wraps an attachment in a received group-chat text message with an empty body. The attachment
     * itself travels as a JSON attribute named "attachment", so the message carries no visible
     * text of its own.
     */
    public final EMMessage createAttachmentMessage(String friendId, Attachment attachment) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("");
        try {
            // Gson serializes the attachment, which is then re-parsed into a JSONObject for
            // setAttribute. If parsing fails, the message is still built, just without the
            // attribute.
            message.setAttribute("attachment", new JSONObject(GsonHolder.gson().toJson(attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(friendId);
        message.setTo("101");
        message.setChatType(EMMessage.ChatType.GroupChat);
        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
        // Uses the attachment's own message time when it has chat-course data. Otherwise it falls
        // back to the current time, which places such items at the moment of loading.
        if (attChatCourse != null)
            message.setMsgTime(attChatCourse.getMsgTime());
        else
            message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The two title buttons are told apart by identity: left acts as back, and right opens the
        // menu anchored on the tapped view.
        if (v == leftButton) {
            onBackPressed();
        } else if (v == rightButton) {
            showShareMenu(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
