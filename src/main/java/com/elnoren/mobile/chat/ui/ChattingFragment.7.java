package com.elnoren.mobile.chat.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.manager.ChatCourseRepository;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.GroupChatInfoManager;
import com.elnoren.mobile.chat.manager.MessageLimitManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.RiskWarnItemViewHolder;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import callback.MessageCallback;
import event.AttachmentList;
import chat.model.GroupWrapper;
import permission.PermissionRequester;
import app.util4.CommonUtils2;

/**
 * 单聊/群聊主界面
 */
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener, ChatExpressionCallback,
        EMCallBack, ChoiceModeListener, AbsListView.OnScrollListener,
        VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterListener, SensorEventListener,
        ChatForwardManager.SelectListener, ChatPresenterView {

    public Button bottomButton;

    public View loadingView;

    public SharedPreferences prefs;

    public ChatRecordManager chatManager2;

    public RiskWarnItemViewHolder chatOptionsView;

    public GroupChatInfoManager chatStateManager;

    // 群聊中@的用户
    public List<String> atUserList;

    public ChatManager chatDataManager;

    public PermissionRequester permissionHelper;

    public ViewGroup bottomContainer;

    public ViewGroup courseTitleLayout;

    public TextView courseTitleView;

    public TextView courseSubtitleView;

    public String chatName;

    public TextView titleView;

    public AutoSizeTextView titleView2;

    public ChattingViewModel viewModel;

    public ActionListener chatFragmentListener;

    public ChatRecordListView recordListView;

    public TextView subtitleText;

    public ViewGroup inputContainer;

    public Button actionButton2;

    public ContactPersonInfo contactInfo;

    public GroupWrapper groupInfo;

    public String chatId;

    public boolean isGroupChat = false;

    public ChatFooterFragment footerFragment = new ChatFooterFragment();

    public Handler mainHandler = new Handler();

    public interface ActionListener {
        void onAction();
    }

    /**
     * 群聊人数超过200时关闭消息已读显示，并插入一条提示消息
     */
    public final void updateShowRead() {
        LogFacade.createWriter().logger().i("ChattingFragment", "updateShowRead..");
        if (ChatManager.getShowReadState(groupInfo.getEmGroup()) == 1 && groupInfo.getMemberCount() > 200
                && groupInfo.getMembers().size() > 200) {
            String extension = groupInfo.getExtension();
            JSONObject object;
            if (!TextUtils.isEmpty(extension)) {
                try {
                    object = new JSONObject(extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                    object = null;
                }
            } else {
                object = null;
            }
            if (object == null) {
                object = new JSONObject();
            }
            try {
                object.put("showRead", -1);
                ChatManager.getInstance(getContext()).updateGroupExtension(groupInfo.getGroupId(), object,
                        new TaskCallback() {
                            @Override
                            public void onPostExecute(Object result) {
                                if ((Boolean) result) {
                                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                                    message.setChatType(EMMessage.ChatType.GroupChat);
                                    message.addBody(new EMCmdMessageBody("CMD_GROUP_CHAT_SHOW_READ"));
                                    message.setTo(groupInfo.getGroupId());
                                    message.setAttribute("showRead", -1);
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                    EMMessage tipMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                    EMTextMessageBody body = new EMTextMessageBody(" ");
                                    ChatMessageTip tip = new ChatMessageTip();
                                    tip.setMsg("\u7fa4\u804a\u4eba\u6570\u8d85\u8fc7200\uff0c\u5df2\u5173\u95ed\u663e\u793a\u6d88\u606f\u5df2\u8bfb\u529f\u80fd");
                                    tipMessage.setAttribute("chatMessageTip", GsonHolder.gson().toJson(tip));
                                    tipMessage.addBody(body);
                                    tipMessage.setFrom(message.getFrom());
                                    tipMessage.setTo(message.getTo());
                                    tipMessage.setChatType(message.getChatType());
                                    tipMessage.setMsgTime(message.getMsgTime());
                                    ChatManager.saveMessage2(tipMessage);
                                    refreshChatList();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ChatCoursePage getExpressionPanel() {
        return new ChatCoursePage(PageType.CHAT_FRAGMENT, null);
    }

    public void openNoteSelector() {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        NoteLauncher.launchNoteListWithLimit(getActivity(), null, 65363, 65317,
                null, 0, 10);
    }

    public final JSONArray buildUidArray() {
        List<String> uidList = new ArrayList<>();
        if (isGroupChat) {
            boolean isMemberReady = false;
            if (groupInfo != null) {
                groupInfo = new GroupWrapper(groupInfo.getEmGroup());
                uidList = groupInfo.getMembers();
                uidList.addAll(groupInfo.getAdmins());
                uidList.add(groupInfo.getOwner());
                if (groupInfo.getMemberCount() > uidList.size()) {
                    // 本地成员数量与群聊人数不一致时，重新获取群信息
                    ChatManager.fetchGroupAsync(groupInfo.getGroupId(), true, null);
                } else {
                    isMemberReady = true;
                }
            }
            if (!isMemberReady) {
                CxToast.makeText(getContext(), "").show();
                return null;
            }
        } else {
            uidList.add(AccountManager.getInstance().getAccount().getUid());
            uidList.add(chatId);
        }

        try {
            JSONArray array = new JSONArray();
            for (String str : uidList) {
                array.put(buildUidJson(str));
            }
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void onClickPublic() {
        LogFacade.createWriter().logger().i("ChattingFragment", "onClickBtnPublic..");
        if (atUserList == null || atUserList.isEmpty()) {
            subtitleText.setVisibility(View.GONE);
            return;
        }
        String atUid = atUserList.remove(atUserList.size() - 1);
        if (atUserList.isEmpty()) {
            subtitleText.setVisibility(View.GONE);
        }
        refreshUnreadItem(atUid);
    }

    public boolean sendMessageWithCallback(final EMMessage msg, MessageCallback callBack) {
        return sendMessageInternal(msg, null, false, callBack);
    }

    /**
     * 刷新会话标题
     */
    public void refreshTitle() {
        if (isGroupChat) {
            bottomContainer.setVisibility(View.VISIBLE);
            courseTitleLayout.setVisibility(View.GONE);
            chatOptionsView.rootView.setVisibility(View.GONE);
            footerFragment.loadChatApps();
            if (showGroupChatInfo()) {
                return;
            }
            titleView.setVisibility(View.GONE);
            titleView2.setVisibility(View.VISIBLE);
            if (groupInfo == null) {
                chatName = "";
                titleView2.setText(chatName);
            } else {
                if (isShowMemberCount(groupInfo)) {
                    chatName = groupInfo.getMemberCount() + ")";
                } else {
                    chatName = groupInfo.getGroupName();
                }
                titleView2.setText(chatName);
            }
        } else if (!TextUtils.isEmpty(chatId)) {
            ChatCourseInfo courseInfo = ChatCourseRepository.getInstance(getContext()).getCourseInfo(chatId);
            chatName = chatId;
            viewModel.loadContactInfo(chatId).observe(this, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                    if (contactPersonInfo != null) {
                        setChatTitle(ChattingFragment.this, contactPersonInfo.getShowName());
                    }

                    String courseName = null;
                    if (courseInfo != null) {
                        String cname = courseInfo.getCoursename();
                        String className = courseInfo.getClazzName();
                        if (!TextUtils.isEmpty(cname) && !TextUtils.isEmpty(className)) {
                            courseName = getString(R.string.message_tag_from) + cname + "-" + className;
                        } else if (!TextUtils.isEmpty(cname)) {
                            courseName = getString(R.string.message_tag_from) + cname;
                        } else if (!TextUtils.isEmpty(className)) {
                            courseName = getString(R.string.message_tag_from) + className;
                        }
                    }

                    if (TextUtils.isEmpty(courseName)) {
                        titleView.setVisibility(View.GONE);
                        titleView2.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        courseTitleLayout.setVisibility(View.GONE);
                        titleView2.setOnClickListener(null);
                        titleView2.setText(getChatTitle(ChattingFragment.this));
                    } else {
                        bottomContainer.setVisibility(View.GONE);
                        courseTitleLayout.setVisibility(View.VISIBLE);
                        courseTitleView.setText(getChatTitle(ChattingFragment.this));
                        courseSubtitleView.setText(courseName);
                    }
                    if (!isAnnouncementShown(ChattingFragment.this)
                            && contactPersonInfo != null
                            && MessageLimitManager.getInstance(getContext()).isFidLimited(contactPersonInfo.getFid())) {
                        chatOptionsView.rootView.setVisibility(View.VISIBLE);
                    } else {
                        chatOptionsView.rootView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void openNoteEditor() {
        NoteLauncher.launchNoteEditorForResult(getContext(), null, 8, null, null, false, false, false, false, false,
                null, true, 65361);
    }

    public final JSONObject buildUidJson(String uid) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        return obj;
    }

    public final void gotoGroupCircle(GroupChatInfo groupChatInfo) {
        if (groupChatInfo == null) {
            return;
        }
        GroupUtils.openGroupById(getContext(), "" + groupChatInfo.getCircleId(), null, groupChatInfo.getCircleName());
    }

    /**
     * 发送页面参数中携带的文本、图片、直播数据及附件
     */
    public final void sendMessageOnInit() {
        LogFacade.createWriter().logger().i("ChattingFragment", "sendMessageOnInit..");
        final Bundle bundle = getArguments();
        final String cacheText = this.getCacheMessage();
        // 如果是直播插入的数据点，则发送点信息
        final String liveData;
        final String imSendText;
        final ArrayList<String> imSendImgs;
        final String replyContent;
        final boolean isHideKeyBoard;
        if (bundle != null) {
            liveData = bundle.getString("liveData");
            imSendText = bundle.getString("imSendText");
            imSendImgs = bundle.getStringArrayList("imSendImgs");
            replyContent = bundle.getString("replyContent");
            isHideKeyBoard = bundle.getBoolean("showKeyboard", false);
        } else {
            liveData = "";
            imSendText = "";
            replyContent = "";
            imSendImgs = null;
            isHideKeyBoard = false;
        }
        if (!TextUtils.isEmpty(replyContent)) {
            this.saveCacheMessage(cacheText, replyContent);
        }
        final String cacheMessageReply = getCacheMessageReply();
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(imSendText)) {
                    sendTextMessage(imSendText, null, null);
                } else {
                    ChatMsgReply msgReply = null;
                    if (!TextUtils.isEmpty(cacheMessageReply)) {
                        msgReply = GsonHolder.gson().fromJson(cacheMessageReply, ChatMsgReply.class);
                    }
                    footerFragment.setCurrentMessage(cacheText, msgReply, isGroupChat);
                    if (isHideKeyBoard) {
                        footerFragment.hideKeyboard();
                    }
                }
                if (imSendImgs != null && !imSendImgs.isEmpty()) {
                    for (String path : imSendImgs) {
                        sendImagePath(path);
                    }
                }
                chatManager2.scrollToBottom();
                if (!TextUtils.isEmpty(liveData)) {
                    sendText(liveData);
                }
            }
        }, 300);
        final List<Attachment> attachmentList = bundle != null
                ? bundle.getParcelableArrayList("attachmentList") : null;
        if (attachmentList != null && !attachmentList.isEmpty()) {
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    for (Attachment attachment : attachmentList) {
                        handleAttachment(attachment);
                    }
                    ConversationInfo conversation = (ConversationInfo) bundle.getParcelable("conversationInfo");
                    if (conversation == null) {
                        if (isGroupChat && groupInfo != null) {
                            conversation = new ConversationInfo();
                            conversation.setListPic(chatDataManager.getGroupAvatars(groupInfo, new ArrayList<>()));
                            conversation.setTitle(chatDataManager.getGroupTitle(groupInfo));
                            conversation.setId(chatId);
                            conversation.setType(2);
                        } else if (!isGroupChat && contactInfo != null) {
                            conversation = chatDataManager.toConversationInfo(contactInfo);
                        }
                    }
                    if (conversation != null) {
                        new ForwardHistoryHelper().addConversation(getContext(), conversation);
                    }
                }
            }, 350);
        }
    }

    public void checkSendLimit(final Uri uri) {
        MessageLimitManager.getInstance(getContext()).checkPersonLimit(chatId, new MessageLimitManager.LimitCallback() {
            @Override
            public void onPersonCheck(boolean isLimite, String limitMessage) {
                if (isLimite && !TextUtils.isEmpty(limitMessage)) {
                    CxToast.makeText(getContext(), limitMessage).setGravity(Gravity.CENTER, 0, 0).show();
                }
            }

            @Override
            public void onQRCheck(boolean isLimite, String limitMessage) {
            }

            @Override
            public void onMessageCheck(boolean isLimite, int remain, String limitMessage) {
                if (isLimite) {
                    if (!TextUtils.isEmpty(limitMessage)) {
                        CxToast.makeText(getContext(), limitMessage).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    VideoUploadManager.getInstance(getContext())
                            .uploadSingleFile(getActivity(), uri, null);
                }
            }
        });
    }

    public void openUidWebPage() {
        JSONArray array = buildUidArray();
        if (array == null || array.length() == 0) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.buildProductAnswerUrl(getContext(), 1));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildUidsData(array));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, 65320);
    }

    /**
     * 去工作圈
     */
    public final void gotoJobHunt() {
        LogFacade.createWriter().logger().i("ChattingFragment", "gotoJobHunt..");
        String title = getString(R.string.topic_job_hunt);
        String url = "https://app.example/job/v2";
        WebViewerLauncher.openUrlWithCloseOption(getContext(), title, url, 0);
    }

    public void requestStoragePermission() {
        permissionHelper.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(granted -> onStoragePermissionResult(granted));
    }

    /**
     * 发给单聊/群聊中的笔记
     */
    public final void sendNote(Note note) {
        if (note == null) {
            return;
        }

        ArrayList<Note> list = new ArrayList<>();
        list.add(note);
        sendNotes(list);
    }

    @Subscribe
    public void addLiveAttachment(AttachmentList event) {
        sendAttachmentList(event.getAttachments());
    }

    public <T extends View> T findView(View container, int viewId) {
        return AndroidUtil.findChildView(container, viewId);
    }

    @Override
    public void refreshMessages() {
        dismissPopupWindow();
    }

    public void openUidWebPageAlt() {
        JSONArray array = buildUidArray();
        if (array == null || array.length() == 0) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.preAddTestQuestionUrl(getContext(), 1));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildUidsData(array));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, 65320);
    }

    public final void gotoStudyCommunity() {
        LogFacade.createWriter().logger().i("ChattingFragment", "gotoStudyCommunity..");
        gotoGroupCircle(chatStateManager.getGroupChatInfo(chatId));
    }

    public final void onFinishFragment() {
        LogFacade.createWriter().logger().i("ChattingFragment", "onFinishFragment");
        if (chatFragmentListener != null) {
            chatFragmentListener.onAction();
        }
    }

    /**
     * 给单聊或群聊发送笔记
     */
    public final void sendNotes(final ArrayList<Note> listSelectedNote) {
        if (listSelectedNote == null || listSelectedNote.isEmpty()) {
            return;
        }
        ArrayList<Attachment> list = new ArrayList<>();
        for (Note data : listSelectedNote) {
            Attachment attachment = ForwardAttachmentFactory
                    .createNoteAttachment(getContext(), data, AccountManager.getInstance().getAccount());
            if (attachment != null) {
                list.add(attachment);
            }
        }
        sendAttachmentList(list);
    }
}
