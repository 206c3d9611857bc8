/*
 * Receives Hyphenate command messages and turns each action string into local work: cached group
 * refreshes, recalls, read receipts, injected tip messages, call endings, web pages, dialogs and
 * EventBus events. handleCmdMessage is the single dispatcher, and many of its branches defer work
 * to the main-looper Handler with a fixed delay. Course lookups and read-user persistence go
 * through JobFactory retry jobs. Tip messages are blank-bodied TXT messages that carry a
 * chatMessageTip JSON attribute and copy sender, receiver, chat type and time from the command.
 * The static send methods build outgoing CMD messages that this dispatcher also understands.
 */
package com.elnoren.mobile.chat.manager;

import app.chat.event.ConversationRefreshEvent;
import event.MessageListRefreshEvent;
import event.MessageRecalledEvent;
import event.StudentFeedbackEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.elnoren.mobile.chat.util.LogcatUploader;
import com.elnoren.mobile.chat.util.OpenPageManager;
import com.elnoren.mobile.chat.util.ReadUsersCache;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.chat.util.MessageTipHelper;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.course.screenRecorder.ScreenCaptureConfig;
import com.elnoren.mobile.exam.bean.LiveControlConfig;
import com.elnoren.mobile.intelligentclassroom.ScreenShareLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.login.LoginConstants;
import com.elnoren.mobile.main.branch.AppSettingStore;
import com.elnoren.mobile.push.po.AppAlert;
import com.elnoren.mobile.push.po.AppAlertData;
import com.elnoren.mobile.push.po.AppAlertInfo;
import com.elnoren.mobile.webapp.ResultMessage;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.loader.Result;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;

import app.chat3.CustomerServiceApi;
import capture.ScreenCaptureEvent;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.live.params.LiveControlHolder;
import app.live.params.LiveParamsHolder;
import app.json.JsonUtils;
import chat.model.GroupWrapper;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ChatCmdManager extends BaseManager {

    public static final String TAG = "ChatCmdManager";
    /**
     * Set lazily by getInstance and then reused for every later call.
     */
    public static ChatCmdManager instance;
    /**
     * Shared pool from ThreadPools; markMessageRead runs its background persistence job on it.
     */
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Creation time of this manager. CMD_READ_ACK uses it to choose a longer delay during the
     * first 15 seconds.
     */
    public long startTime = System.currentTimeMillis();
    /**
     * Bound to the main looper, so every posted or delayed branch of handleCmdMessage runs on the
     * UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ChatCmdManager(Context context) {
        super(context);
    }

    // 供同包的对话框任务读取上下文
    static Context contextOf(ChatCmdManager manager) {
        // When the instance comes from getInstance, this is the application context, so intents
        // started from it need FLAG_ACTIVITY_NEW_TASK.
        return manager.context;
    }

    /**
     * 上传日志
     * im 是否上传IM日志
     * lesson 是否上传课件日志
     * curriculum  日志
     */
    private void handleUploadLogcat(boolean im, boolean lesson, boolean curriculum) {
        // Reached on the main thread from the CMD_MESSAGE_UPLOAD_LOGCAT branch; uploadLogcat does
        // the work.
        uploadLogcat(im, lesson, curriculum);
    }

    /**
     * 搜索消息
     */
    private void handleSearchMessage(String messageId) {
        searchMessage(messageId);
    }

    /**
     * 退出登陆指令
     *
     * @param userId
     */
    public static void sendLogoutCmd(String userId) {
        // Sends a one-to-one CMD message with action CMD_LOGOUT_USER. On the receiving side,
        // handleCmdMessage answers it by posting a LoginConstants event.
        EMMessage logoutMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("CMD_LOGOUT_USER");
        logoutMessage.addBody(cmdMessageBody);
        logoutMessage.setTo(userId);
        logoutMessage.setChatType(EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(logoutMessage);
    }

    /**
     * 发送一个拒绝屏幕共享的消息
     *
     * @param to           接受消息的用户
     * @param shareUidSelf 拒绝分享用户的uid
     */
    public static void sendRejectScreenShare(String to, String shareUidSelf) {
        // The receiver tells this rejection apart by the type attribute rejectScreenSharing,
        // because the action string is the shared teacher-screen action.
        EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("CMD_MEET_RTC_TEA_SCREEN");
        cmdMessage.addBody(cmdMessageBody);
        cmdMessage.setTo(to);
        cmdMessage.setChatType(EMMessage.ChatType.Chat);
        cmdMessage.setAttribute("type", "rejectScreenSharing");
        cmdMessage.setAttribute("shareUidSelf", shareUidSelf);
        EMClient.getInstance().chatManager().sendMessage(cmdMessage);
    }

    public static ChatCmdManager getInstance(Context context) {
        // Created on the first call from the application context, so the long-lived instance does
        // not keep the caller's Activity. Later calls ignore their context argument.
        if (instance == null) {
            instance = new ChatCmdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Single entry point for incoming CMD messages. The body is cast without a check, so only CMD
     * messages may be passed in. The action string alone picks the branch, and an unknown action
     * falls through with no effect. Each call is logged with sender, receiver and message id
     * before dispatch.
     */
    public void handleCmdMessage(final EMMessage message) {
        EMCmdMessageBody cmdBody = (EMCmdMessageBody) message.getBody();
        String action = cmdBody.action();
        LogFacade.createWriter().logger().i(TAG,
            "handlerCmdMsg action = " + action + " = fromUser = " + message.getFrom() + " = to = " + message.getTo() + " id="
                    + message.getMsgId());
        // silentTalk only reloads the group named by the message's receiver through ChatManager
        // and caches it. Non-group messages are ignored, and a HyphenateException is only printed.
        if ("silentTalk".equals(action)) {
            if(message.getChatType() != EMMessage.ChatType.GroupChat) {
                return;
            }
            try {
                EMGroup groupFromServer = ChatManager.getGroupFromServer2(message.getTo());
                ChatManager.cacheGroup(groupFromServer);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("REVOKE_FLAG".equals(action)) {
            // recallMessage later finds the original in the local conversation; here it is only
            // scheduled 600 ms ahead on the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recallMessage(message);
                }
            }, 600);
            //收到对方的红包消息
        } else if ("redPacketReceive".equals(action)) {
            try {
                // data is JSON for PacketReceiveInfo. An opened notice is saved locally only when
                // the current account's puid created the packet, so other receivers add nothing.
                // An attribute read failure is only printed.
                String jsonData = message.getStringAttribute("data");
                PacketReceiveInfo redPacketInfo = GsonHolder.gson().fromJson(jsonData, PacketReceiveInfo.class);
                // 当前登录id = 红包创建id
                if (AccountManager.getInstance().getAccount().getPuid().equals(redPacketInfo.getCreateId())) {
                    EMMessage currentUserMsg = RedPacketMessageUtils.createPacketOpenedNotice(message, redPacketInfo);
                    ChatManager.saveMessage2(currentUserMsg);
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("CMD_CHAT_CREATE".equals(action)) {
            // 不做处理
        } else if ("CMD_OPEN_CHAT".equals(action)) {
            // Any openChatState other than 0 suppresses remote chat opening entirely.
            if(AppSettingStore.openChatState != 0) {
                return;
            }
            String id;
            // For group chats the conversation id is the receiver. With course info attached, the
            // course is fetched from the server before any dialog appears; otherwise the group
            // chat opens directly. One-to-one chats use the sender as the id.
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                id = message.getTo();
                ChatCourseInfo chatCourseInfo = null;
                String coureInfo = message.getStringAttribute("chatCourseInfo", null);
                if (!TextUtils.isEmpty(coureInfo)) {
                    chatCourseInfo = GsonHolder.gson().fromJson(coureInfo, ChatCourseInfo.class);
                }
                if (chatCourseInfo != null) {
                    fetchCourseAndOpen(id, chatCourseInfo);
                } else {
                    LiveChatHelper.openChat(context, id, true, null);
                }
            } else {
                id = message.getFrom();
                LiveChatHelper.openChat(context, id, false, null);
            }

        } else if ("CMD_JOIN_CHAT_GROUP".equals(action)) {// 加入聊天组
            try {
                message.getJSONObjectAttribute("data");
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("CMD_GROUP_CHAT_INVITATION".equals(action)) {// 组织群
            try {
                // The data JSON object is required; if reading it throws, the invitation is
                // dropped with a printed trace.
                JSONObject jo = message.getJSONObjectAttribute("data");
                handleGroupInvitation(message, jo);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("CMD_READ_ACK".equals(action)) {//已读消息回执
            // Read acks are replayed later on the main thread. Within 15 s of the manager's
            // creation the delay is 800 ms instead of 300 ms: an ack arriving 5000 ms after
            // startTime waits 800 ms, while one at 20000 ms waits 300 ms.
            long time = 300L;
            if(System.currentTimeMillis() - startTime < 15000L) {
                time = 800L;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncMsgRead(message);
                }
            },time);
        } else if ("CMD_LOGOUT_USER".equals(action)) {// 用户登出
            // Logout is signalled only by posting a fresh LoginConstants instance on EventBus;
            // nothing else happens here.
            LoginConstants loginConstants = new LoginConstants();
            EventBus.getDefault().post(loginConstants);
        } else if ("CMD_GROUP_MSG_READ".equals(action)) {// 群聊消息已读
            // Group read receipts are applied 300 ms later on the main thread through
            // handleGroupMsgRead.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleGroupMsgRead(message);
                }
            }, 300);
        } else if ("CMD_CALL_END_REASON_BUSY".equals(action)) {// 忙线
            handleCallBusy(message);
        } else if ("CMD_CALL_END_REASON_OTHER_APP".equals(action)) {// 其他应用中断
            handleCallInterrupted(message);
        } else if ("CMD_CALL_END_DISCONNECT".equals(action)) {// 电话已取消或断开连接
            handleCallEndDisconnect(message);
        } else if ("CMD_APP_ALERT".equals(action)) {
            handleAppAlert(message);
        } else if ("CMD_STOP_SHARE_TEACHER_SCREEN".equals(action)) {// 停止分享老师屏幕
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The defaults stand if data is missing. If parsing fails midway, fields read
                    // before the failure keep their values. For example, a valid screenShareType
                    // with a missing classId still stops sharing with that type and empty ids.
                    int type = 0;
                    String classId = "";
                    String courseId = "";
                    try {
                        JSONObject jo = message.getJSONObjectAttribute("data");
                        if (jo != null) {
                            type = jo.getInt("screenShareType");
                            classId = jo.getString("classId");
                            courseId = jo.getString("courseId");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These checks keep the ids passed to stopScreenShare non-null.
                    if (classId == null) {
                        classId = "";
                    }
                    if (courseId == null) {
                        courseId = "";
                    }
                    ScreenShareLauncher.stopScreenShare(context, type, classId, courseId);
                }
            }, 300);
        } else if ("CMD_SCREEN_CAST".equals(action)) {
            try {
                // The ext values are cast to long. A missing key or a value not boxed as Long
                // throws, and the catch below swallows it. Only cast types 0 and 1 trigger a
                // status fetch; other types are ignored.
                Map<String, Object> map = message.ext();
                long type = (long) map.get("type");
                long status = (long) map.get("status");
                if (type == 0L || type == 1L) {
                    handleScreenCast(status);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        } else if ("CMD_COURSE_CHAT_FEEDBACK".equals(action)) {
            // 不做处理
        } else if ("CMD_MESSAGE_UPLOAD_LOGCAT".equals(action)) {
            // Missing flags default to false. A non-empty fid has its local flags cleared in
            // ContactManager before the upload is queued.
            String fid = message.getStringAttribute("fid", "");
            boolean im = message.getBooleanAttribute("im", false);
            boolean lesson = message.getBooleanAttribute("lesson", false);
            boolean curriculum = message.getBooleanAttribute("curriculum", false);
            if(!TextUtils.isEmpty(fid)) {
                ContactManager.getInstance(context).clearLocalFlags(fid);
            }
            // The upload itself is posted to the main thread, after the flags are cleared.
            handler.post(() -> handleUploadLogcat(im, lesson, curriculum));
        } else if ("CMD_MESSAGE_SEARCH_MESSAGE".equals(action)) {
            // An empty messageId is still posted; searchMessage rejects it after logging.
            String messageId = message.getStringAttribute("messageId", "");
            handler.post(() -> handleSearchMessage(messageId));
        } else if ("CMD_WEB_BROWSER".equals(action)) {
            handleWebBrowser(message);
        } else if ("CMD_GROUP_CHAT_SHOW_READ".equals(action)) {
            // Read-display changes apply only to group messages.
            if(message.getChatType() != EMMessage.ChatType.GroupChat) {
                return;
            }
            handleGroupChatShowRead(message);
        } else if ("CMD_MESSAGE_HINT".equals(action)) {
            // Both hint actions are ignored outside group chats.
            if(message.getChatType() == EMMessage.ChatType.GroupChat) {
                handleMessageHint(message);
            }
        } else if ("CMD_MESSAGE_HINT_NEW".equals(action)) {
            if(message.getChatType() == EMMessage.ChatType.GroupChat) {
                handleMessageHintNew(message);
            }
        } else if ("CMD_EXAM_LIVE_STREAMER".equals(action)) {
            // Each of the three exam actions is deferred 200 ms onto the main thread. Each only
            // parses one ext JSON string into an EventBus event.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleLiveStart(message);
                }
            }, 200);

        } else if ("CMD_EXAM_LIVE_CONTROL".equals(action)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleLiveControl(message);
                }
            }, 200);

        } else if ("CMD_EXAM_SCREEN_CAPTURE".equals(action)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleScreenCapture(message);
                }
            }, 200);

        } else if ("CMD_NOTIFY_WEB_MSG".equals(action)) {//h5 的 notify 消息
            // Like the exam actions, the web notify is deferred 200 ms and only forwards a string
            // as an event.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleWebMsg(message);
                }
            }, 200);
        } else if ("CMD_MESSAGE_UPDATE_GROUP_NOTICE".equals(action)) {
            // Announcement updates and deletions run at once on the calling thread and touch the
            // local database.
            updatePublicAnnounce(message);
        } else if ("CMD_MESSAGE_DELETE_GROUP_NOTICE".equals(action)) {
            deletePublicAnnounce(message);
        } else if ("CMD_EXAM_VOICE_CALL_FROM_INVIGILATION".equals(action)) {//监考音频通话
            // Invigilation voice calls and their end are handed to InvigilateVoiceManager together
            // with the manager's context.
            InvigilateVoiceManager.getInstance().handleVoiceCall(context, message);
        } else if ("CMD_EXAM_VOICE_CALL_END".equals(action)) {//监考音频通话结束
            InvigilateVoiceManager.getInstance().handleVoiceCallEnd(context, message);
        } else if ("CMD_MEET_RTC_STU_SCREEN".equals(action)) {
            //学生屏幕共享（教师同屏）
            EngineListener.getInstance().onCmdMessage(message);
        }
    }

    /**
     * Turns a group-invitation payload into a local tip. When a department name is present and the
     * current user is among the listed users, a welcome tip follows it. Type 4 marks a tip without
     * a department, type 5 one with it.
     */
    public final void handleGroupInvitation(EMMessage message, JSONObject jo) {
        //保存当前聊天提示
        ChatMessageTip tip = GsonHolder.gson().fromJson(jo.toString(),ChatMessageTip.class);
        String deptName = tip.getDeptName();
        if(TextUtils.isEmpty(deptName)) {
            tip.setType(4);
        } else {
            tip.setType(5);
        }
        // Tips are TXT messages with a single-space body. The chatMessageTip attribute carries the
        // JSON, and sender, receiver, chat type and time come from the command, so the tip is
        // timed at the command.
        EMMessage emmessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(" ");
        String json = GsonHolder.gson().toJson(tip);
        emmessage.setAttribute("chatMessageTip", json);
        emmessage.addBody(body);
        emmessage.setFrom(message.getFrom());
        emmessage.setTo(message.getTo());
        emmessage.setChatType(message.getChatType());
        emmessage.setMsgTime(message.getMsgTime());
        sendToConversation(emmessage, message.getTo());
        if(!TextUtils.isEmpty(deptName)) {
            List<BaseUser> listUser = tip.getListUser();
            if(listUser != null) {
                String uid = AccountManager.getInstance().getAccount().getUid();
                // Only the first listed user matching the current uid produces the welcome tip;
                // the loop stops there.
                for(BaseUser baseUser : listUser) {
                    if(TextUtils.equals(baseUser.getUid(), uid)) {
                        ChatMessageTip welcomeTip = new ChatMessageTip();
                        // The welcome text fills the department name into the message_welcome_msg
                        // resource.
                        String welcomeText = String.format(context.getString(R.string.message_welcome_msg), deptName);
                        welcomeTip.setMsg(welcomeText);
                        EMMessage welcomeMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        EMTextMessageBody welcomeBody = new EMTextMessageBody(" ");
                        String welcomeJson = GsonHolder.gson().toJson(welcomeTip);
                        welcomeMessage.setAttribute("chatMessageTip", welcomeJson);
                        welcomeMessage.addBody(welcomeBody);
                        welcomeMessage.setFrom(message.getFrom());
                        welcomeMessage.setTo(message.getTo());
                        welcomeMessage.setChatType(message.getChatType());
                        // One millisecond later than the invitation tip, so the welcome is timed
                        // after it.
                        welcomeMessage.setMsgTime(message.getMsgTime()+1);
                        sendToConversation(welcomeMessage, message.getTo());
                        // The conversation is marked through ChatManager.setMarked only after the
                        // welcome is saved.
                        ChatManager.getInstance(context).setMarked(message.getTo(), true);
                        break;
                    }
                }
            }
        }
        // Both refresh events are posted whether or not a welcome was added.
        EventBus.getDefault().post(new ConversationRefreshEvent());
        EventBus.getDefault().post(new MessageListRefreshEvent(message.getTo()));
    }

    /**
     * Stores a locally built message into the conversation with id conversationId. With no local
     * conversation yet, a group owned by the current user still goes through saveMessage2, while
     * every other case uses saveMessageToConversation. An existing conversation always uses
     * saveMessage2.
     */
    public final void sendToConversation(EMMessage emMessage, String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversationId);
        String selfFlag = EMClient.getInstance().getCurrentUser();
        LogFacade.createWriter().logger().i(TAG," emGroup= " + emGroup + " conversation " + conversation);
        if (conversation == null) {//会话为空时，先创建会话，插消息，群主不需要创建会话
            if (emGroup != null && TextUtils.equals(selfFlag, emGroup.getOwner())) {
                ChatManager.saveMessage2(emMessage);
            } else {
                ChatManager.saveMessageToConversation(emMessage, conversationId);
            }
        } else {
            ChatManager.saveMessage2(emMessage);
        }
    }

    /**
     * Same owner test as sendToConversation but without checking for an existing conversation. The
     * owner goes through saveMessage2; anyone else, or a group unknown locally, goes through
     * saveMessageToConversation.
     */
    public final void sendMessageToGroup(EMMessage emMessage, String conversationId) {
        EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversationId);
        String selfFlag = EMClient.getInstance().getCurrentUser();
        if (emGroup != null && TextUtils.equals(selfFlag, emGroup.getOwner())) {
            ChatManager.saveMessage2(emMessage);
        } else {
            ChatManager.saveMessageToConversation(emMessage, conversationId);
        }
    }

    public final void syncMsgRead(EMMessage message) {
        // A timestamp of 0, or a missing one, means there is nothing to sync.
        long timestamp = message.getLongAttribute("timestamp", 0);
        if (timestamp == 0) {
            return;
        }
        String conversationId = message.getStringAttribute("conversationId", null);
        LogFacade.createWriter().logger().i(TAG, "msgReadSync..." + conversationId);
        // Without a conversationId attribute, only messages sent from this side may fall back to
        // their own conversation id; received ones are dropped.
        if (TextUtils.isEmpty(conversationId)) {
            if (message.direct() != EMMessage.Direct.SEND) {
                return;
            }
            conversationId = message.conversationId();
        }
        // conversationType 1 means group and any other explicit value means one-to-one. A missing
        // value, read as -1, lets the SDK derive the type from the message id and chat type.
        int conversationType = message.getIntAttribute("conversationType", -1);
        EMConversation.EMConversationType type;
        if (conversationType != -1) {
            type = conversationType == 1 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        } else {
            type = EMConversation.msgType2ConversationType(message.getMsgId(), message.getChatType());
        }
        String account = AccountManager.getInstance().getAccount().getUid();
        // The read status is synced only when the ack's sender is the current account's uid; acks
        // from anyone else change nothing.
        if (TextUtils.equals(account, message.getFrom())) {
            MsgReadSyncManager.getInstance().syncReadStatus(conversationId, type, timestamp);
        }
    }

    /**
     * Parses the alertData JSON into AppAlert. A missing payload, alert info or data silently
     * drops the alert.
     */
    public void handleAppAlert(EMMessage message) {
        String jsonData = message.getStringAttribute("alertData", null);
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        AppAlert appAlert = GsonHolder.gson().fromJson(jsonData, AppAlert.class);

        if(appAlert == null) {
            return;
        }
        AppAlertInfo appAlertInfo = appAlert.getAlert();
        if(appAlertInfo == null) {
            return ;
        }
        AppAlertData appAlertData = appAlert.getData();
        if(appAlertData == null) {
            return ;
        }

            // The dialog is posted to the main thread only when the current activity is in the
            // foreground, non-null and not finishing. Otherwise the alert is discarded, not
            // queued.
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            if (EasyUtils.isAppRunningForeground(activity) && activity != null && !activity.isFinishing()) {
                handler.post(new AppAlertDialogTask(this, activity, appAlertInfo, appAlert, appAlertData));
            }

    }

    /**
     * Looks up a message id in the local SDK store. It writes the body, or a not-found line, to
     * both the app log and the SDK log, and changes nothing else.
     */
    public final void searchMessage(String messageId) {
        LogFacade.createWriter().logger().i(TAG, "onCMDSearchMessage..." + messageId);
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        EMMessage emMessage = EMClient.getInstance().chatManager().getMessage(messageId);
        if (emMessage != null) {
            EMMessageBody body = emMessage.getBody();
            LogFacade.createWriter().logger().i(TAG, messageId + " = onCMDSearchMessage = " + body);
            EMLog.i(TAG, messageId + " = onCMDSearchMessage = " + body);
        } else {
            LogFacade.createWriter().logger().i(TAG, "onCMDSearchMessage isnull = " + messageId);
            EMLog.i(TAG, "onCMDSearchMessage isnull = " + messageId);
        }
    }

    /**
     * The three flags pass straight to LogcatUploader, after one log line.
     */
    public final void uploadLogcat(boolean im, boolean lesson, boolean curriculum) {
        LogFacade.createWriter().logger().i(TAG, "onCMDUploadLogcat...");
        LogcatUploader.getInstance().uploadLogcatAndIm(im,lesson,curriculum);
    }

    /**
     * Sends a fixed tip, saying that the other party's call was interrupted by another app, to the
     * command's sender.
     */
    public void handleCallInterrupted(EMMessage message) {
        ChatMessageTip callTip = new ChatMessageTip();
        String text = "对方通话被其他应用中断";
        callTip.setMsg(text);
        VoiceCallManager.sendCallTip(callTip,message.getFrom());
    }

    public void handleCallEndDisconnect(EMMessage message) {
        LogFacade.createWriter().logger().write("onCallEndDisconnect..");
        // Duplicate end commands are dropped through isRepeatCallMessage.
        if (ChatManager.isRepeatCallMessage(message)) return;

        // The call ends with the cancelled text only when it had not connected; a connected call
        // is left alone.
        if ( !VoiceCallManager.isCallConnected()) {
            // 主叫没接通
            VoiceCallManager.endCall("对方已取消", message.getFrom(), true);
        }
    }

    /**
     * A busy signal always ends the call with the busy, not-answered text for the sender.
     */
    public void handleCallBusy(EMMessage message) {
        VoiceCallManager.endCall("忙线未接听", message.getFrom(), true);
    }

    /**
     * 学生答复了课堂提问
     */
    public final void handleStuFeedback(EMMessage message) {
        // aid is required. stuFeedback defaults to 0 and is posted with the conversation id from
        // ChatManager.
        String aid = message.getStringAttribute("aid", null);
        int stuFeedback = message.getIntAttribute("stuFeedback", 0);
        if (TextUtils.isEmpty(aid)) {
            return;
        }
        String to = ChatManager.getConversationId(message);
        EventBus.getDefault().post(new StudentFeedbackEvent(to, aid, stuFeedback));
    }

    /**
     * 群聊消息已读
     */
    public final void handleGroupMsgRead(EMMessage cmdMessage) {
        // The original message must exist locally. Its groupId attribute serves as the
        // conversation id for the refresh, and the time defaults to 0.
        String msgId = cmdMessage.getStringAttribute("msgId", null);
        EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
        if (message == null) {
            return;
        }
        String groupId = cmdMessage.getStringAttribute("groupId", null);
        long time = cmdMessage.getLongAttribute("time", 0);
        String fromUid = cmdMessage.getStringAttribute("fromUid", null);
        String fromPuid = cmdMessage.getStringAttribute("fromPuid", null);
        markMessageRead(message, msgId, fromUid, time, groupId);
    }

    /**
     * Shows the course-start dialog only while the app is in the foreground. While the splash
     * screen is current, the call goes back through fetchCourseAndOpen, which waits for the splash
     * to leave and then calls here again. The two methods therefore repeat until another activity
     * is current.
     */
    public final void showCourseChatDialog(final String chatId, final ChatCourseInfo courseInfo) {
        final Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (!EasyUtils.isAppRunningForeground(activity)) {
            return;
        }
        if (activity instanceof SplashActivity) {
            fetchCourseAndOpen(chatId, courseInfo);
        } else {
            activity.runOnUiThread(new CourseChatDialogTask(this, activity, courseInfo, chatId));
        }
    }

    /**
     * 直播开始,通知课堂互动提示开启播放器
     *
     * @param message
     */
    public final void handleLiveStart(EMMessage message) {
        // description holds LiveParams JSON. Empty input, or a null parse result, posts nothing.
        Object data = message.ext().get("description");
        String liveData = "";
        if (data != null) {
            liveData = (String) data;
        }
        LiveParams params = null;
        if (!TextUtils.isEmpty(liveData)) {
            params = JsonUtils.fromJson(liveData, LiveParams.class);
        }
        if (params != null) {
            LiveParamsHolder event = new LiveParamsHolder(params);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 处理webBrowser
     *
     * @param message
     */
    public void handleWebBrowser(EMMessage message) {
        // Only type 0 is handled; a missing type reads as -1 and is ignored.
        int type = message.getIntAttribute("type", -1);
        if (type != 0) return;

        String content = message.getStringAttribute("content", null);
        if (TextUtils.isEmpty(content)){
            return;
        }
        // The OpenPageManager lock is cleared before the page opens.
        OpenPageManager.getInstance(context).setLock(false);
        WebViewerParams params = GsonHolder.gson().fromJson(content,WebViewerParams.class);
        String url = params.getUrl();

        Intent intent = new Intent(ContextHelper.getContext(), WebAppViewerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webViewerParams", params);
        ContextHelper.getContext().startActivity(intent);
    }


    /**
     * 打开应用中的网页页面
     */
    public final void openWebAppPage(AppAlertData appAlertData) {
        // Null data opens nothing. Only the alert's url and toolbar type are copied into a fresh
        // WebViewerParams.
        if(appAlertData == null) {
            return ;
        }
        WebViewerParams appParams = new WebViewerParams();
        appParams.setUrl(appAlertData.getUrl());
        appParams.setToolbarType(appAlertData.getToolbarType());
        // The intent starts from the manager's context, which is the application context when
        // built by getInstance; a start from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webViewerParams", appParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 处理webMsg 给web的消息
     *
     * @param message
     */
    public final void handleWebMsg(EMMessage message) {
        // The webMsg ext value is posted as a ResultMessage only when it is not blank.
        Map<String, Object> map = message.ext();
        Object webMsgValue = map.get("webMsg");
        String webMsg = "";
        if (webMsgValue != null) {
            webMsg = (String) webMsgValue;
        }

        if (CommonUtils2.isNotBlank(webMsg)) {
            EventBus.getDefault().post(new ResultMessage(webMsg));
        }
    }

    /**
     * 撤回消息
     *
     * @param message
     */
    public final void recallMessage(EMMessage message) {
        // A HyphenateException from the attribute reads ends the recall with only a printed trace.
        try {
            String mesId = message.getStringAttribute("msgId");
            String reason = message.getStringAttribute("reason", "");
            String conversationId = ChatManager.getConversationId(message);
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation != null) {
                // The original is looked up in the conversation derived from this command. If the
                // conversation or the original is missing, nothing changes.
                EMMessage originalMsg = conversation.getMessage(mesId, true);
                if (originalMsg != null) {
                    // chatConfig is told of the recall before the local copy changes.
                    ChatManager.chatConfig.onMessageRecalled(originalMsg);
                    // With a reason, the original stays, gets a reason tip and is marked FAIL.
                    // Without one, it is removed from the conversation.
                    if (!TextUtils.isEmpty(reason)) {
                        showWithdrawReason(originalMsg, reason);
                        originalMsg.setStatus(EMMessage.Status.FAIL);
                        conversation.updateMessage(originalMsg);
                    } else {
                        conversation.removeMessage(mesId);
                    }
                    String chatTo = null;
                    // Only group recalls clear the @-mention and reply markers and post
                    // MessageRecalledEvent. Only they set chatTo, which gates the block below.
                    if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                        chatTo = message.getTo();
                        //删除被删除的消息@表现的样式
                        AtMeChatGroupManager.getInstance(context).removeMessage(chatTo, mesId);
                        //删除被撤回的消息的 样式标志位
                        ReplyMeGroupManager.getInstance(context).removeMsgId(chatTo, mesId);
                        EventBus.getDefault().post(new MessageRecalledEvent(chatTo));
                    }
                    {
                        // A tip saying the owner withdrew a message is added one millisecond after
                        // the original under four conditions: msgId_from equals the current uid,
                        // the command was received, it is a group recall, and its sender is the
                        // owner or an admin of the cached group.
                        String msgIdFrom = message.getStringAttribute("msgId_from", null);
                        if (!TextUtils.isEmpty(msgIdFrom) && TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), msgIdFrom) && message.direct() == EMMessage.Direct.RECEIVE
                                && chatTo != null) {
                            GroupWrapper groupWrapper = ChatManager.getCachedGroup(chatTo);
                            if (TextUtils.equals(message.getFrom(), groupWrapper.getOwner()) || ChatManager.isGroupAdmin(groupWrapper.getEmGroup(), message.getFrom())) {
                                MessageTipHelper.sendTimedTip(originalMsg, context.getString(R.string.owner_withdrew_a_message), originalMsg.getMsgTime() + 1L);
                            }
                        }
                    }
                    // The message list of this conversation and the conversation list are
                    // refreshed after any recall that found its original.
                    EventBus.getDefault().post(new MessageListRefreshEvent(conversationId));
                    EventBus.getDefault().post(new ConversationRefreshEvent());
                }
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置消息已读
     */
    public void markMessageRead(final EMMessage message, String msgId, String fromUid, long time, String conversationId) {
        if (message == null) {
            return;
        }
        // readUsers is the per-message list of reader entries, and the loop stops at the entry for
        // fromUid. An entry whose time is above 0 was already recorded, so the method returns
        // without changes.
        List<MsgReadUserInfo> readUsers = ReadUsersCache.getInstance().loadReadUsers(msgId, message);
        MsgReadUserInfo readUser = null;
        if (readUsers != null) {
            for (int i = 0; i < readUsers.size(); i++) {
                readUser = readUsers.get(i);
                if (TextUtils.equals(readUser.getFromUid(), fromUid)) {
                    if (readUser.getTime() > 0) {
                        return;
                    } else {
                        break;
                    }
                }
            }
        }
        // If no entry matched, readUser is left at the last element, or null for an empty list,
        // hence the second uid check. For readers [A(time 0), B(time 5)], fromUid A stops at A and
        // records the time, while fromUid C ends on B, fails the check and returns.
        if (readUser == null || !TextUtils.equals(readUser.getFromUid(), fromUid)) {
            return;
        }

        // The time is set on the in-memory entry and the list refreshes at once. The JSON copy on
        // the message is rewritten afterwards by a retry job on executor.
        readUser.setTime(time);
        EventBus.getDefault().post(new MessageListRefreshEvent(conversationId));
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                String json = GsonHolder.gson().toJson(readUsers);
                message.setAttribute("msgReadUserInfoList", json);
                EMClient.getInstance().chatManager().updateMessage(message);
                return null;
            }
        }, executor).execute();
    }

    /**
     * 显示撤回原因
     *
     * @param message
     * @param reason
     */
    public final void showWithdrawReason(EMMessage message, String reason) {
        // Builds a type-21 tip with the reason, the recalled text for TXT messages only, and the
        // current time. It is then handed to sendLimitedTip with true.
        if (!TextUtils.isEmpty(reason)) {
            ChatMessageTip tip = new ChatMessageTip();
            tip.setType(21);
            tip.setReason(reason);
            if (message.getType() == EMMessage.Type.TXT) {
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                tip.setDescription(txtBody.getMessage());
            }
            tip.setTime(System.currentTimeMillis());
            MessageTipHelper.sendLimitedTip(message, tip, true);
        }
    }

    /**
     * 发送开启聊天的指令
     *
     * @param chatid         会话id
     * @param isGroup        是否是群聊
     * @param chatCourseInfo chatCourseInfo 如果是课群 chatCourseInfo 是课群的附属信息
     */

    public void sendOpenChatCmd(String chatid, boolean isGroup, ChatCourseInfo chatCourseInfo) {
        // The chat type follows isGroup, and the receiver handles this action in the CMD_OPEN_CHAT
        // branch of handleCmdMessage.
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (isGroup) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        } else {
            emMessage.setChatType(EMMessage.ChatType.Chat);
        }
        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("CMD_OPEN_CHAT");
        try {
            // chatCourseInfo goes out as a JSON object attribute. A null info serialises to the
            // JSON literal null, which JSONObject rejects, so the attribute is left out and the
            // receiver opens a plain chat.
            JSONObject jsonObject = new JSONObject(GsonHolder.gson().toJson(chatCourseInfo));
            emMessage.setAttribute("chatCourseInfo", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emMessage.addBody(cmdMessageBody);
        emMessage.setTo(chatid);
        EMClient.getInstance().chatManager().sendMessage(emMessage);
    }

    /**
     * Starts each intent in array order from the given activity; a null array starts nothing.
     */
    public final void startActivities(Activity activity, Intent[] intents) {
        if (intents != null) {
            for (Intent intent : intents) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 处理截屏事件
     */
    public final void handleScreenCapture(EMMessage message) {
        // captureConfig holds ScreenCaptureConfig JSON. It is posted as a ScreenCaptureEvent only
        // when it parses to a non-null config.
        Object data = message.ext().get("captureConfig");
        String screenCaptureConfig = "";
        if (data != null) {
            screenCaptureConfig = (String) data;
        }
        ScreenCaptureConfig config = null;
        if (!TextUtils.isEmpty(screenCaptureConfig)) {
            config = JsonUtils.fromJson(screenCaptureConfig, ScreenCaptureConfig.class);
        }
        if (config != null) {
            ScreenCaptureEvent event = new ScreenCaptureEvent(config);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 处理同屏 和 公屏事件
     */
    public final void handleScreenCast(long status) {
        // status is narrowed to int and passed to ClassCastScreenManager.fetchStatus with an empty
        // string and true. The caller has already limited this to cast types 0 and 1.
        ClassCastScreenManager.getInstance().fetchStatus(context, "", true, (int) status, null);
    }

    /**
     * 获取课程信息
     *
     * @param chatId
     * @param courseInfo
     */
    public final void fetchCourseAndOpen(final String chatId, final ChatCourseInfo courseInfo) {
        // Runs a retry job that fetches the open-class info for chatId synchronously. Only status
        // 1 with data counts as success. Any exception or failure yields null, and onError does
        // nothing.
        JobFactory.createRetryJob().submit(new BackgroundWork<OpenClassInfo>() {
            @Override
            public OpenClassInfo doInBackground() {
                Response<Result<OpenClassInfo>> call = null;
                try {
                    call = RetrofitProvider.createRetrofit(DomainConfig.MOBILE_LEARN_URL).create(CustomerServiceApi.class)
                            .getOpenClassInfo("", chatId).execute();
                    if (call == null) {
                        return null;
                    }
                    Result<OpenClassInfo> listResponse = call.body();
                    if (listResponse != null && listResponse.getStatus() == 1) {
                        OpenClassInfo openClassInfo = listResponse.getData();
                        if (openClassInfo == null) {
                            return null;
                        }
                        Activity acti = AppLifecycleManager.getInstance().getCurrentActivity();
                        // Polls every 3 s while the splash screen is current, holding the
                        // background thread, so the dialog comes after the splash.
                        while (acti instanceof SplashActivity) {//课程信息获取完后，等待SplashActivity结束
                            Thread.sleep(3 * 1000);
                            acti = AppLifecycleManager.getInstance().getCurrentActivity();
                        }
                        return openClassInfo;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).enqueue(new TaskCallback<OpenClassInfo>() {
            @Override
            public void onComplete(OpenClassInfo result) {
                // Only a non-null result matters; showCourseChatDialog receives the original
                // course info, not the fetched one.
                if (result != null) {
                    showCourseChatDialog(chatId, courseInfo);
                }
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

    /**
     * 收到删除公告的指令，在用户历史消息中查找对应公告并标记为已删除
     *
     * @param msg message
     */
    public final void deletePublicAnnounce(EMMessage msg) {
        // Needs a receiver id and an announceId attribute; without either, nothing is searched.
        if (msg == null || TextUtils.isEmpty(msg.getTo())) {
            return;
        }

        LogFacade.createWriter().logger().i(TAG, "cmdDeletePublic..." + msg.getMsgId());
        String announceId = msg.getStringAttribute("announceId", "");
        if (TextUtils.isEmpty(announceId)) {
            LogFacade.createWriter().logger().i(TAG, "cmdDeletePublic...announceId null");
            return;
        }

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(msg.getTo());
        if (conversation == null) {
            return;
        }

        // Searches stored messages for the text "announceId":<id>, upward from the command's time,
        // returning at most 1 message. For announceId 42 the searched text is "announceId":42.
        List<EMMessage> messageList = conversation.searchMsgFromDB(
                "\"announceId\":" + announceId, msg.getMsgTime(), 1, null, EMConversation.EMSearchDirection.UP);
        if (messageList == null || messageList.size() == 0) {
            LogFacade.createWriter().logger().i(TAG, "cmdDeletePublic...messageList null");
            return;
        }

        // Only the first result whose own announceId attribute matches is handled; the method
        // returns after it whatever happens.
        for (EMMessage e : messageList) {
            if (e == null) continue;
            if (!TextUtils.equals(e.getStringAttribute("announceId", ""), announceId)) continue;

            Attachment updateAttachment = ChatRecordManager.parseAttachment(e);// 原来的有的 现在删除了
            if (updateAttachment != null && updateAttachment.getAtt_web() != null) {
                AttWebPage deleteAttPage = updateAttachment.getAtt_web();
                // Only web attachments of type 1 are marked deleted; other types are logged and
                // left untouched.
                if (deleteAttPage.getType() != 1) {
                    LogFacade.createWriter().logger().i(TAG, "cmdDeletePublic...e type=" + deleteAttPage.getType());
                    return;
                }
                deleteAttPage.setDelete(true);
                try {
                    // The flagged attachment is written back as a JSON object. The stored message
                    // is updated, the cache entry replaced and the list refreshed.
                    JSONObject attJsonObj = new JSONObject(GsonHolder.gson().toJson(updateAttachment));
                    e.setAttribute("attachment", attJsonObj);
                    EMClient.getInstance().chatManager().updateMessage(e);
                    AttachmentCache.getInstance().put(e.getMsgId(), updateAttachment);
                    EventBus.getDefault().post(new MessageListRefreshEvent(conversation.conversationId()));
                    LogFacade.createWriter().logger().i(TAG, msg.getMsgId() + " =  cmdDeletePublic update setDelete = " + e.getMsgId());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return;
            } else {
                LogFacade.createWriter().logger().i(TAG, "cmdDeletePublic...updateAttachment null");
                return;
            }

        }
    }

    /**
     * 收到更新公告的指令，在用户历史消息中查找对应公告并更新附件
     *
     * @param msg message
     */
    public final void updatePublicAnnounce(EMMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getTo())) {
            return;
        }

        LogFacade.createWriter().logger().i(TAG, "cmdUpdatePublic..." + msg.getMsgId());
        String announceId = msg.getStringAttribute("announceId", "");
        if (TextUtils.isEmpty(announceId)) {
            LogFacade.createWriter().logger().i(TAG, "cmdUpdatePublic...announceId null");
            return;
        }

        // The new attachment is parsed from the command itself, so it must be present with a web
        // part of type 1 before any stored message is searched.
        Attachment updateAttachment = ChatRecordManager.parseAttachment(msg);// 原来的有的 现在更新了
        if (updateAttachment != null && updateAttachment.getAtt_web() != null) {
            AttWebPage publicAtt = updateAttachment.getAtt_web();
            if (publicAtt.getType() != 1) {
                LogFacade.createWriter().logger().i(TAG, "cmdUpdatePublic...e type=" + publicAtt.getType());
                return;
            }

            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(msg.getTo());
            if (conversation == null) {
                return;
            }

            // Same single-result upward search as in deletePublicAnnounce, keyed on the
            // announcement id text.
            List<EMMessage> messageList = conversation.searchMsgFromDB(
                    "\"announceId\":" + announceId, msg.getMsgTime(), 1, null, EMConversation.EMSearchDirection.UP);
            if (messageList == null || messageList.size() == 0) {
                LogFacade.createWriter().logger().i(TAG, "cmdUpdatePublic...messageList null");
                return;
            }

            for (EMMessage e : messageList) {
                if (e == null) continue;
                if (!TextUtils.equals(e.getStringAttribute("announceId", ""), announceId)) continue;

                // The stored message receives the command's raw attachment string attribute, while
                // the cache gets the parsed copy. Only the first matching message is updated.
                e.setAttribute("attachment", msg.getStringAttribute("attachment", null));
                EMClient.getInstance().chatManager().updateMessage(e);
                AttachmentCache.getInstance().put(e.getMsgId(), updateAttachment);
                EventBus.getDefault().post(new MessageListRefreshEvent(conversation.conversationId()));
                LogFacade.createWriter().logger().i(TAG, msg.getMsgId() + " =  cmdUpdatePublic update = " + e.getMsgId());
                return;
            }
        } else {
            LogFacade.createWriter().logger().i(TAG, "cmdUpdatePublic...updateAttachment null");
            return;
        }
    }

    /**
     * 处理考试直播的控制配置
     *
     * @param message
     */
    public final void handleLiveControl(EMMessage message) {
        // controlConfig holds LiveControlConfig JSON. It is posted as a LiveControlHolder event
        // only when the parse result is non-null.
        Object data = message.ext().get("controlConfig");
        String liveControlConfig = "";
        if (data != null) {
            liveControlConfig = (String) data;
        }
        LiveControlConfig controlConfig = null;
        if (!TextUtils.isEmpty(liveControlConfig)) {
            controlConfig = JsonUtils.fromJson(liveControlConfig, LiveControlConfig.class);
        }

        if (controlConfig != null) {
            LiveControlHolder event = new LiveControlHolder(controlConfig);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 显示聊天提示
     *
     * @param message
     * @param tipMsg
     */
    public final void createChatTip(EMMessage message, String tipMsg) {
        // Builds a plain tip timed at the command and stores it through sendToConversation. Any
        // exception is logged, and then no refresh is posted.
        try {
            EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
            EMTextMessageBody body = new EMTextMessageBody(" ");
            ChatMessageTip tip = new ChatMessageTip();
            tip.setMsg(tipMsg);
            String json = GsonHolder.gson().toJson(tip);
            emMessage.setAttribute("chatMessageTip", json);
            emMessage.addBody(body);
            emMessage.setFrom(message.getFrom());
            emMessage.setTo(message.getTo());
            emMessage.setChatType(message.getChatType());
            emMessage.setMsgTime(message.getMsgTime());
            sendToConversation(emMessage, message.getTo());
            EventBus.getDefault().post(new ConversationRefreshEvent());
            EventBus.getDefault().post(new MessageListRefreshEvent(message.getTo()));
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.createWriter().logger().i(TAG, "createChatMessageTip. e = " + e);
        }
    }

    /**
     * Builds the same kind of plain tip as createChatTip; only the storage step differs.
     */
    public final void sendChatTip(EMMessage message, String tipMsg) {
        try {
            EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
            EMTextMessageBody body = new EMTextMessageBody(" ");
            ChatMessageTip tip = new ChatMessageTip();
            tip.setMsg(tipMsg);
            String json = GsonHolder.gson().toJson(tip);
            emMessage.setAttribute("chatMessageTip", json);
            emMessage.addBody(body);
            emMessage.setFrom(message.getFrom());
            emMessage.setTo(message.getTo());
            emMessage.setChatType(message.getChatType());
            emMessage.setMsgTime(message.getMsgTime());
            // The tip is stored through ChatRecordManager.insertReadStatusTip under the receiver
            // id.
            ChatRecordManager.insertReadStatusTip(message.getTo(), tip);
            EventBus.getDefault().post(new ConversationRefreshEvent());
            EventBus.getDefault().post(new MessageListRefreshEvent(message.getTo()));
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.createWriter().logger().i(TAG, "createChatMessageTip. e = " + e);
        }
    }

    /**
     * data is JSON with optional uid lists showConversationListUser and showMessageListUser plus
     * msg. Those lists decide where a type-10 tip, or a welcome, is stored.
     */
    public final void handleMessageHintNew(EMMessage message) {
        String data = (String)message.ext().get("data");
        if(!TextUtils.isEmpty(data)) {
            try {
            JSONObject jsonObject = new JSONObject(data);
                boolean showConversationListUserEmpty = false;
                String uid = AccountManager.getInstance().getAccount().getUid();
                // showConversationListUserEmpty ends true only when the list is non-empty and
                // contains the current uid.
                if(jsonObject.has("showConversationListUser")) {
                    String showConversationListUser = jsonObject.optString("showConversationListUser");
                    List<String> list = GsonHolder.gson().fromJson(showConversationListUser, new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType());
                    if (CommonUtils2.anyCollectionEmpty(list) || !list.contains(uid) ) {
                        showConversationListUserEmpty = false;
                    } else {
                        showConversationListUserEmpty = true;
                    }
                }
                //1.会话列表是否有人显示
                boolean showC;
                //2.会话列表无人显示，但是特殊人有权限。 在聊天消息流显示
                if (jsonObject.has("showConversationListUser") && !showConversationListUserEmpty) {
                    showC = false;
                } else {
                    showC = true;
                }
                //3.是否有人看到当前群消息。
                boolean showMessageUserEmpty = false;
                if(jsonObject.has("showMessageListUser")) {
                    String showMessageListUser = jsonObject.optString("showMessageListUser");
                    List<String> list = GsonHolder.gson().fromJson(showMessageListUser, new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType());
                    if (CommonUtils2.anyCollectionEmpty(list) || !list.contains(uid) ) {
                        showMessageUserEmpty = false;
                    } else {
                        showMessageUserEmpty = true;
                    }
                }

                //4.是否有权显示在消息列表，若非，则插入欢迎语（此时一定是会话列表可显示的前提）
                boolean showM;
                // showM follows the same rule for showMessageListUser.
                if(jsonObject.has("showMessageListUser") && ! showMessageUserEmpty) {
                    showM = false;
                } else {
                    showM = true;
                }
                EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                EMTextMessageBody body = new EMTextMessageBody(" ");
                // The tip keeps the payload's other fields, moves msg into msgTip, clears msg and
                // sets type 10.
                ChatMessageTip tip = GsonHolder.gson().fromJson(data, ChatMessageTip.class);
                tip.setMsg(null);
                tip.setMsgTip(jsonObject.optString("msg"));
                tip.setType(10);
                String json = GsonHolder.gson().toJson(tip);
                emMessage.setAttribute("chatMessageTip", json);
                emMessage.addBody(body);
                emMessage.setFrom(message.getFrom());
                emMessage.setTo(message.getTo());
                emMessage.setChatType(message.getChatType());
                emMessage.setMsgTime(message.getMsgTime());
                // There are four cases. Both flags true stores the tip through sendMessageToGroup.
                // Conversation only stores a group welcome from the current uid instead. Message
                // only stores the tip with saveMessage2. Neither stores nothing. For example,
                // showConversationListUser ["u1"] with current uid u2 and no message list gives
                // showC false and showM true, so the tip is saved with saveMessage2.
                if(showC) {
                    //在会话列表显示
                    if(showM) {
                        //在消息列表显示
                        sendMessageToGroup(emMessage,message.getTo());
                    } else {
                        //在聊天流显示->插入欢迎语
                        EMMessage createGroupWelcome = WelcomeMessages.createGroupWelcome();
                        createGroupWelcome.setFrom(uid);
                        createGroupWelcome.setTo(message.getTo());
                        createGroupWelcome.setMsgTime(message.getMsgTime());
                        ChatManager.saveMessage2(createGroupWelcome);
                    }
                } else {
                    //在会话列表不显示， 判断 消息列表是否显示
                    if(showM) {
                        //在消息列表显示->则让用户进入会话列表即可
                        ChatManager.saveMessage2(emMessage);
                    }

                }
                // Refresh events are posted in all four cases; a JSONException skips them.
                EventBus.getDefault().post(new ConversationRefreshEvent());
                EventBus.getDefault().post(new MessageListRefreshEvent(message.getTo()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public final void handleMessageHint(EMMessage message) {
        // A non-empty hint becomes a plain tip through createChatTip.
        Object data = message.ext().get("hint");
        String hint = null;
        if (data != null) {
            hint = (String) data;
        }
        if (!TextUtils.isEmpty(hint)) {
            createChatTip(message, hint);
        }
    }

    /**
     * 处理群聊 显示已经读信息 变化（即 开启 and  关闭）
     */
    public final void handleGroupChatShowRead(EMMessage message) {
        try {
            String chatTip;
            // showRead is read without a default, so if the read throws, the catch ends the method
            // without a tip. The values 1 and 0 add the enabled and disabled tips.
            int showRead = message.getIntAttribute("showRead");
            if (showRead == 1) {
                chatTip = "本群已开启显示消息已读状态功能";
                sendChatTip(message, chatTip);
            } else if (showRead == 0) {
                chatTip = "本群已关闭显示消息已读状态功能";
                sendChatTip(message, chatTip);
            } else {
                //判断本地群人数是否 >＝ 200
                String groupId = message.getTo();
                EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
                // Other values add a tip only when the local group reports at least 200 members
                // both in its count and in its member list. For example, a count of 250 with 150
                // listed members adds nothing.
                if (emGroup != null && emGroup.getMemberCount() >= 200 && emGroup.getMembers().size() >= 200) {
                    //群人数 >= 200 时提示已关闭显示已读功能
                    LogFacade.createWriter().logger().i(TAG,
                            message.getFrom() + " = " + "已关闭显示消息已读功能.本地人数.. = " + emGroup.getMemberCount());
                    chatTip = "群聊人数超过200，已关闭显示消息已读功能";
                    sendChatTip(message, chatTip);
                } else {
                    LogFacade.createWriter().logger().i(TAG, "handleGroupChatShowRead...< 200");
                }
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

}
