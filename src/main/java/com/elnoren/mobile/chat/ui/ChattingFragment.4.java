package com.elnoren.mobile.chat.ui;

import app.chat.event.ConversationDeleteEvent;
import event.PlayerStateEvent;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import callback.MessageCallback;
import app.book.ThrottleGate;
import app.contacts.ContactPersonDao;
import app.content.GsonHolder;
import app.sso.HttpHelper;
import chat.model.GroupWrapper;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.SendLimitManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoicePlayHelper;
import com.elnoren.mobile.chat.util.VoiceToTextCacheManager;
import com.elnoren.mobile.chat.widget.ChatFileDownloadManager;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.login.personalInfo.AttentionLoader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener,
        ChatExpressionCallback, EMCallBack, ChoiceModeListener, AbsListView.OnScrollListener, VideoUploadManager.UploadListener, ChatFooterFragment.FooterListener
        , SensorEventListener, ChatForwardManager.SelectListener, ChatPresenterView {
    public static final int REQUEST_CODE_SELECT_MEMBER = 0xFF33;
    public String chatName;
    public String chatId;
    public boolean isGroupChat = false;
    public GroupWrapper groupInfo;
    public ContactPersonInfo contactInfo;

    public TextView titleView;
    public Button actionButton2;
    public View footerView, loadingView, connectionBarView;

    public ChatRecordManager chatManager2;
    public EMConversation conversation;
    public ContactPersonDao contactManager;
    public ChatRecordAdapter messageAdapter;

    public ExecutorService executor = Executors.newFixedThreadPool(3);

    public final void refreshAttentState() {
        loadAttentState(null);
    }

    public final EMConversation getConversation3() {
        if (conversation == null && chatManager2 != null) {
            conversation = chatManager2.getConversation();
        }
        if (conversation == null && !TextUtils.isEmpty(chatId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        }
        return conversation;
    }

    public final void playVoiceMessage(final EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
                if (message.direct() == EMMessage.Direct.SEND) {
                    return prepareVoiceFile(ChattingFragment.this, new File(body.getLocalUrl()));
                }
                boolean needDownload;
                if (message.status() == EMMessage.Status.SUCCESS) {
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return prepareVoiceFile(ChattingFragment.this, new File(body.getLocalUrl()));
                    } else {
                        System.err.println("file not exist");
                    }
                    needDownload = true;
                } else if (message.status() == EMMessage.Status.FAIL) {
                    needDownload = true;
                } else {
                    needDownload = false;
                }
                if (needDownload) {
                    ChatFileDownloadManager.downloadVoice(message);
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return prepareVoiceFile(ChattingFragment.this, new File(body.getLocalUrl()));
                    }
                }

                return null;
            }
        }, executor).start(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    openFile(ChattingFragment.this, file);
                } else {
                    CxToast.makeText(getContext(), "").show();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }
        });
    }

    @Override
    public void onVoiceRecorded(int type, File voiceFile, String voiceText, long soundLength) {
        if (type == 0) {
            sendVoiceMessage(voiceFile, "" + soundLength / 1000, voiceText);
        } else if (type == 1) {
            sendVoiceMessage(voiceFile, "" + soundLength / 1000, null);
        } else {
            sendTextMessage(voiceText, null, null);
        }
    }

    @Override
    public void onPanelModeChanged(int panelMode) {
        if (panelMode == 0) {
            connectionBarView.setVisibility(View.GONE);
        } else {
            connectionBarView.setVisibility(View.VISIBLE);
        }
    }

    public final boolean canShareMessage(EMMessage message, Attachment attachment) {
        EMMessage.Type type = message.getType();
        if (type == EMMessage.Type.IMAGE || type == EMMessage.Type.VOICE) {
            return true;
        } else if (type == EMMessage.Type.TXT) {
            if (attachment == null) {
                return true;
            }
            if (attachment.getAttachmentType() == 19) {
                return false;
            }
            if (attachment.getAttachmentType() == 25) {
                AttWebPage webPage = attachment.getAtt_web();
                if (webPage != null && webPage.getType() == 1) {
                    return false;
                }
            }
            if (attachment.getAttachmentType() == 15) {
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if (chatCourse == null || (chatCourse.getType() != 4 && chatCourse.getAtype() != 14)) {
                    return false;
                }
                if (chatCourse.getAtype() == 14
                        && (ChatManager.isClassGroup(groupInfo) || ChatManager.isTeacherGroup(groupInfo) || ChatManager.isCourseGroup(groupInfo))) {
                    return false;
                }
                if (chatCourse.getType() == 4) {
                    return true;
                }
            }
            if (attachment.getAtt_notice() != null
                    && "homework".equals(attachment.getAtt_notice().getTag())) {
                return false;
            }
            if (attachment.getAttachmentType() == 46) {
                AttShareTeacherScreen data = attachment.getAtt_shareTeacherScreen();
                if (data == null) {
                    return false;
                }
                AttShareTeacherScreenData screenData = data.getData();
                if (screenData != null) {
                    if(screenData.getScreenShareType() == 1){
                        return false;
                    }
                }else{
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public String getChatName() {
        if (isGroupChat) {
            return ChatManager.getInstance(getContext()).getGroupTitle(groupInfo);
        } else {
            return chatName;
        }
    }

    public final void loadAttentState(final MessageCallback callBack) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadAttentState..");
        if (contactInfo == null || TextUtils.isEmpty(contactInfo.getUid())) {
            if (callBack != null) {
                callBack.onFailed(-1, "personInfo is null");
            }
            return;
        }

        Account account = new Account();
        account.setUid(contactInfo.getUid());
        new AttentionLoader().observeAttention(this, account, result -> {
            handleAttentionResult(callBack, result);
        });
    }

    /**
     * 发送消息
     */
    public void handleAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) {
                return;
            }
            if (chatCourse.getMsgStatus() == 1) {// 只在前端显示的消息
                EMMessage emMessage = null;
                if ((chatCourse.getType() == 2)) {
                    String msg = chatCourse.getTitle();
                    if (!TextUtils.isEmpty(chatCourse.getSubTitle())) {
                        msg = msg + "\n" + chatCourse.getSubTitle();
                    }
                    emMessage = AttachmentMessageSender.createTipMessage(chatId, msg);
                } else {
                    emMessage = AttachmentMessageSender.createWelcomeMessage(chatId, attachment);
                    emMessage.setChatType(isGroupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
                }
                conversation.appendMessage(emMessage);
                ChatManager.saveMessage2(emMessage);
                dismissAndRefresh();
                return;
            }
        }

        if (attachment.getAttachmentType() == 19) {
            final String url = ApiUrls.packetPayStatusUrl(AttachmentHelper.getAttachmentId(attachment));
            JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    try {
                        HttpHelper.getText(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            },executor).execute();
        }

        String attachmentJson = GsonHolder.gson().toJson(attachment);
        sendAttachment(attachment, attachmentJson, AttachmentHelper.getTypeName(attachment));
    }

    public void startIntentActivity(Intent intent) {
        ComponentName cn = intent.getComponent();
        try {
            Class fn = Class.forName(cn.getClassName());
            FragmentLauncher.startFragment(getContext(), fn, intent.getExtras());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final boolean isSelfManagerNotice(EMMessage msg) {
        if (groupInfo != null && msg != null) {
            String owner = groupInfo.getOwner();
            List<String> admins = groupInfo.getAdmins();
            String emFromId = msg.getFrom();
            String currentUser = AccountManager.getInstance().getAccount().getUid();
            if (TextUtils.equals(owner, emFromId)) {
                return false;
            }
            if (admins != null && !admins.isEmpty()) {
                for (String admin : admins) {
                    if (TextUtils.equals(admin, emFromId)) {
                        return false;
                    }
                }
                for (String admin : admins) {
                    if (TextUtils.equals(admin, currentUser)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return puid of the smart customer service among the given members, or null
     */
    public final String findCustomerServicePuid(GroupWrapper groupInfo, List<AtToInfo> atInfos) {
        LogFacade.createWriter().logger().i("ChattingFragment", "getCurrentCustomerService");
        if (groupInfo != null) {
            for (AtToInfo it : atInfos) {
                if (it == null) {
                    continue;
                }
                ContactPersonInfo personInfo = ContactPersonDao.getInstance(getContext()).getPersonByUid(it.getUid());
                if (personInfo == null) {
                    continue;
                }
                if (personInfo.isSmartService()) {
                    return personInfo.getPuid();
                }
            }
        }
        return null;
    }

    /**
     * 语音转文字
     */
    public final void convertVoiceToText(final EMMessage message1) {
        EMVoiceMessageBody body1 = (EMVoiceMessageBody) message1.getBody();
        String localPath = body1.getLocalUrl();
        File voiceFile = new File(localPath);
        if (!voiceFile.exists() || !voiceFile.isFile()) {
            CxToast.makeText(getContext(), "").show();
            JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    ChatFileDownloadManager.downloadVoice(message1);
                    return null;
                }
            }, executor).start(new TaskCallback<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    EventBus.getDefault().post(new PlayerStateEvent());
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } else {
            final String messageId = message1.getMsgId();
            VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
            voiceToTextCacheBean.setId(messageId);
            voiceToTextCacheBean.setShowStatus(2);//转化中，需要显示正在转化文字
            messageAdapter.notifyDataSetChanged();
            VoiceToTextCacheManager.getInstance().put(messageId, voiceToTextCacheBean);
            VoicePlayHelper.convertVoiceToText(getContext(), localPath, new TaskListener() {
                @Override
                public void onPostExecute(Object o) {
                    VoiceToTextCacheManager.getInstance().remove(messageId);
                    if(ImageLoader2.isActivityDestroyed(getContext())){
                        return;
                    }
                    if (o != null) {
                        TData t = (TData)o;
                        String messageId2 = message1.getMsgId();
                        VoiceToTextCacheBean voiceToTextCacheBean2 = new VoiceToTextCacheBean();
                        voiceToTextCacheBean2.setId(messageId2);
                        if (t.getResult() == 1) {
                            VoiceToTextResult voiceToTextResult = (VoiceToTextResult) t.getData();
                            voiceToTextCacheBean2.setText(voiceToTextResult.getResult());
                            voiceToTextCacheBean2.setShowStatus(1);//转化完毕，需要显示转化完的文字内容
                            message1.setAttribute("voiceToTextShowIfValid", "RESET");
                            message1.setAttribute("voiceToTextShow", voiceToTextResult.getResult());
                            if (message1.direct() == EMMessage.Direct.RECEIVE && !message1.isListened()) {
                                try {
                                    EMClient.getInstance().chatManager().ackMessageRead(chatId, messageId2);
                                    ChatRecordManager.dispatchGroupReadRaw(getContext(),message1);
                                    message1.setListened(true);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                            EMClient.getInstance().chatManager().updateMessage(message1);

                        } else {
                            voiceToTextCacheBean2.setShowStatus(1);
                            message1.setAttribute("voiceToTextShowIfValid", "NO_VALID");
                            CxToast.makeText(getContext(), t.getErrorMsg()).show();
                        }
                        VoiceToTextCacheManager.getInstance().put(messageId2, voiceToTextCacheBean2);
                    }
                    messageAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * 发送附件消息
     */
    public void sendAttachment(Attachment attachment, String attachJson, String hintText) {
        LogFacade.createWriter().logger().i("ChattingFragment", "sendAttachment...");
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        emMessage.addBody(new EMTextMessageBody("[" + hintText + "]"));
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(attachJson);
            emMessage.setAttribute("attachment", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageWithAttachment(emMessage, attachment, false);
    }

    public void startIntentForResult(Intent intent, int requestCoe) {
        ComponentName cn = intent.getComponent();
        try {
            Class fn = Class.forName(cn.getClassName());
            FragmentLauncher.startFragmentForResultFromFragment(this, fn, intent.getExtras(), requestCoe);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void updateTipBarVisibility() {
        if (ChatManager.getInstance(getContext()).isAnotherLoggedIn()) {
            ViewHelper.setVisibility(footerView, View.VISIBLE);
        } else {
            ViewHelper.setVisibility(footerView, View.GONE);
        }
    }

    public void fetchGroupDetail(final String groupId) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadGroupDetail.." + groupId);
        fetchGroupDetail(groupId, false);
    }

    public void sendAttachmentList(final List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    LogFacade.createWriter().logger().i("ChattingFragment", "sendAttachmentList list" + attachments);
                    for (final Attachment attachment : attachments) {
                        SystemClock.sleep(180);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleAttachment(attachment);
                            }
                        });
                        SystemClock.sleep(180);
                    }
                    return null;
                }
            }).execute();
        }
    }

    @Override
    public void onExpressionSelected(ExpressionInfo expressionInfo) {
        if (SendLimitManager.getInstance(getContext()).canSend()) {
            if (ThrottleGate.isThrottled(500L)) {
                return;
            }
            CxToast.makeText(getContext(), getString(R.string.tip_message_send_limit)).show();
        } else {
            sendExpression(expressionInfo);
        }
    }

    public final void ensureLoggedIn() {
        RealNameHelper.checkCertifyWithNotice(getContext(), new RealNameHelper.RealNameCallback() {
            @Override
            public void onCertified() {
                startLiveChat();
            }
        });
    }

    public final String buildGroupInfoJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("chatId", groupInfo.getGroupId());
            root.put("chatName", ChatManager.isGroupInfoNameDefault(groupInfo) ? "" : groupInfo.getGroupName());
            ContactPersonInfo owner = contactManager.getPersonByUid(groupInfo.getOwner());
            if (null != owner) {
                root.put("groupOwner", owner.getShowName());
                root.put("groupOwnerPuid", owner.getPuid());
            }
        } catch (Exception e) {
        }
        return root.toString();
    }

    public void fetchGroupDetail(final String groupId, final boolean refreshMember) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadGroupDetail.." + groupId + ";refreshMember = " + refreshMember);
        final int[] errorCode = {0};
        JobFactory.createRetryJob().submit(
                new BackgroundWork<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        try {
                            EMGroup emGroup = ChatManager.fetchGroup(groupId, refreshMember);
                            ChatManager.cacheGroup(emGroup);
                            return emGroup;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            errorCode[0] = e.getErrorCode();
                        }
                        return null;
                    }
                }, executor)
                .start(
                        new TaskCallback<EMGroup>() {
                            @Override
                            public void onComplete(EMGroup emGroup) {
                                if (ImageLoader2.isActivityDestroyed(getContext())) {
                                    return;
                                }
                                updateImGroup(emGroup);
                                if (emGroup != null) {
                                    showRightButton();
                                } else {
                                    if (errorCode[0] == 606 ||
                                            errorCode[0] == 602 ||
                                            errorCode[0] == 600) {
                                        if (errorCode[0] == 602) {
                                            CxToast.makeText(getContext(), "").show();
                                        } else {
                                            CxToast.makeText(getContext(), "").show();
                                        }
                                        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                                        EventBus.getDefault().post(new ConversationDeleteEvent(groupId));
                                        new ForwardHistoryHelper().countConversationHistory(getContext(), chatId);
                                        finishLoading(ChattingFragment.this);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogFacade.createWriter().logger().i("ChattingFragment", "loadGroupDetail e.." + e);
                            }
                        });
    }
}
