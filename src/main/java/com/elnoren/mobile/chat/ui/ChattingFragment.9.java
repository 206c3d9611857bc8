package com.elnoren.mobile.chat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import app.content.GsonHolder;
import app.contacts.ContactPersonDao;
import permission.PermissionRequester;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatHelper;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.ChatUserHandler;
import com.elnoren.mobile.chat.manager.ConversationRedPointManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.widget.RiskWarnItemViewHolder;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import chat.model.GroupWrapper;
import com.gartetor.to.TData;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chat.EmConversationCache;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.elnoren.mobile.common.CommonConstants;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import io.reactivex.functions.Consumer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener, ChatExpressionCallback, EMCallBack,
        ChoiceModeListener, AbsListView.OnScrollListener, VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterCallback, SensorEventListener, ChatForwardManager.SelectListener, ChatPresenterView {
    public VoiceRecorder recorder;
    public Button actionButton;
    public ChatManager chatManager;
    public Button secondButton;
    public View loadingView;
    public TextView hintDismissView;
    public SharedPreferences prefs;
    public RecentImagePopup chatAdapter;
    public ChatRecordManager chatManager2;
    public RiskWarnItemViewHolder chatOptionsView;
    public ChatHelper chatHelper;
    public EmConversationCache conversationCache;
    public ChatUserHandler userHandler;
    public List<String> atMeList;
    public List<String> atUserList;
    public int chatType;
    public PermissionRequester permissionHelper;
    public TextView titleView;
    public boolean riskWarningClosed;
    public TextView countText;
    public ChatRecordListView recordListView;
    public TextView atMeCountView;
    public TextView subtitleText;
    public ViewGroup contentLayout;
    public Button toolbarButton;
    public ContactPersonInfo contactInfo;
    public GroupWrapper groupInfo;
    public String chatId;
    public ChatMessageAdapter messageAdapter;
    public EMConversation conversation;
    public boolean isGroupChat = false;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public int screenHeight = 0;
    public int REQUEST_CODE_SELECT_FILE = 0;
    public Handler mainHandler = new Handler();
    public Handler eventHandler = new EventHandler(this);
    public boolean loaded = false;
    public int unreadCount = 0;

    public void openTopicDiscussion() {
        ArrayList<ContactPersonInfo> list = getGroupContacts();
        // Topic discussion opens only when the group contact list is non-empty.
        if (list != null && !list.isEmpty()) {
            Intent intent = new Intent(getContext(), TopicDiscussionActivity.class);
            SelPersonInfo info = new SelPersonInfo();
            info.list_person.addAll(list);
            intent.putExtra("selPersonInfo", info);
            startActivityForResult(intent, 65321);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSelector(SelectTextEvent event) {
        // Only the "dismissOperatePop" event type triggers a refresh. This handler runs on the
        // main thread.
        if ("dismissOperatePop".equals(event.getType())) {
            LogFacade.createWriter().logger().i("ChattingFragment", "handleSelector..dismissOperatePop");
            refreshMessages();
        }
    }

    /**
     * 初始化@me提示视图
     */
    public final void initAtMeHint() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initAtMeHintView..");
        atMeList = chatManager.getAtUsers(chatId);
        // Mentions are cleared only after they have been read into atMeList. An empty or null list
        // leaves the hint hidden and clears nothing.
        if (atMeList == null || atMeList.isEmpty()) return;
        chatManager.clearAtMention(chatId);
        atMeCountView.setVisibility(View.VISIBLE);
        atMeCountView.setOnClickListener(this);
        hintDismissView.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
        atMeCountView.setText(getString(com.elnoren.mobile.R.string.n_at_me, atMeList.size()));
    }

    /**
     * In a group chat, looks up the sender in the background and opens a chat with that sender,
     * with the reply prefilled and the keyboard shown. If the sender is not found, nothing
     * happens. In a one-to-one chat, this just goes back.
     */
    public final void selectReplyPerson(final EMMessage message, final Attachment attachment) {
        if (isGroupChat) {
            // 显示回复人信息
            JobFactory.createBatchJob()
                    .submit(new BackgroundWork<ContactPersonInfo>() {
                        @Override
                        public ContactPersonInfo doInBackground() {
                            LogFacade.createWriter().logger().i("ChattingFragment", "onSelectReplyPerson doInBackground");
                            return ContactPersonDao
                                    .getInstance(getContext()).getPersonByUid(message
                                            .getFrom());
                        }
                    })
                    .subscribe(new TaskCallback<ContactPersonInfo>() {
                        @Override
                        public void onComplete(ContactPersonInfo result) {
                            if (result == null) return;
                            LogFacade.createWriter().logger().i("ChattingFragment", "onSelectReplyPerson onComplete");
                            Intent intent = new Intent();
                            intent.putExtra("imUsername", result.getUid());
                            intent.putExtra("showUsername", result.getShowName());
                            intent.putExtra("avatarUrl", result.getPic());
                            ChatMsgReply cr = createMsgReply(ChattingFragment.this, message, attachment);
                            String replyContent = GsonHolder.gson().toJson(cr);
                            intent.putExtra("replyContent", replyContent);
                            intent.putExtra("showKeyboard", true);
                            startChattingActivity(getContext(), intent);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogFacade.createWriter().logger().e("ChattingFragment", "onSelectReplyPerson error = ", e);
                        }
                    });
        } else {
            handleBackPress();
        }
    }

    /**
     * time must be a decimal integer string, or parseInt throws NumberFormatException. If the file
     * does not exist, nothing is sent.
     */
    public void sendVoiceMessage(File recordFile, String time, String voiceText) {
        if (recordFile.exists()) {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            message.setTo(chatId);
            int duration = Integer.parseInt(time);
            EMVoiceMessageBody body = new EMVoiceMessageBody(recordFile, duration);
            message.addBody(body);
            // The voiceToText attribute is added only when a transcript exists.
            if (voiceText != null) {
                message.setAttribute("voiceToText", voiceText);
            }
            sendMessage3(message);
        }
    }

    public final void startVoiceInput() {
        // Voice input is refused while a live broadcast is running. Otherwise the panel opens only
        // after RECORD_AUDIO is granted.
        if (LiveStatusStore.getStatusValue()) {
            CxToast.makeText(getContext(), "正在直播请稍后再试").show();
        } else {
            permissionHelper.request("android.permission.RECORD_AUDIO")
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                footerFragment.showVoicePanel();
                            } else {
                                CxToast.makeText(getContext(), getResources().getString(com.gartetor.R.string.public_permission_record_audio)).show();
                            }
                        }
                    });
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initDatas...");
        unreadCount = 0;
        ChatForwardManager.getInstance().clear();
        actionButton.setVisibility(View.GONE);
        Bundle params = getArguments();
        if (params != null) {
            // A missing argument bundle leaves chatType at its previous value. The field's default
            // is 0.
            chatType = params.getInt(CommonConstants.EXTRA_CHAT_TYPE, 0);
        }
        if (chatType == CommonConstants.TYPE_PUBLIC) {
            recordListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        chatManager2.setSourceType(chatType);
        initGroup();
        // 初始化对方用户信息
        if (!initPersonInfo()) {
            return;
        }

        // If the conversation cannot be obtained, the user is told the account is unusable and the
        // fragment finishes. Nothing after this point runs without a conversation.
        try {
            conversation = EMClient.getInstance()
                    .chatManager()
                    .getConversation(chatId, isGroupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
            LogFacade.createWriter().logger().i("ChattingFragment", "chatid = " + chatId + " ;isGoupChat = " + isGroupChat);
            conversationCache = new EmConversationCache(conversation);
        } catch (Exception e) {
            CxToast.makeText(getContext(), "账号异常,无法收发消息").show();
            e.printStackTrace();
            onFinishFragment();
            return;
        }

        chatManager2.setConversation(conversation);
        // Public chats skip reply clearing, notice, @ hints, the unread hint and
        // sendMessageOnInit.
        if (chatType != CommonConstants.TYPE_PUBLIC) {
            chatManager.clearReplies(chatId);
            // 初始化公告信息
            if (isGroupChat && !initPublicHintView()) {
                initAtMeHint();
            }
            boolean noAtMe = atMeList == null || atMeList.isEmpty();
            boolean noAtUser = atUserList == null || atUserList.isEmpty();
            // The unread hint appears only when there are neither @me mentions nor @user mentions.
            if (noAtMe && noAtUser) {
                showUnreadHint();
            }
        } else {
            recordListView.setDisableSelection(true);
            // For public chats, list selection stays disabled for 2.5 s after init and is then
            // turned back on.
            mainHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    recordListView.setDisableSelection(false);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 2500);
        }
        markMessagesAsRead();
        // 设置用户头像
        messageAdapter.setSelfIcon(AccountManager.getInstance().getAccount().getPic());
        if (!messageAdapter.isEmpty()) {
            setBottomVisible(false);
        }

        // REQUEST_CODE_SELECT_FILE is derived from screen height, not used as a request code. For
        // example, a 1920 px screen gives 1920 / 6 = 320.
        screenHeight = ScreenUtil.getScreenSize(requireActivity()).getHeight();
        REQUEST_CODE_SELECT_FILE = screenHeight / 6;
        recorder = new VoiceRecorder(eventHandler);

        // Each selected recent image is first copied into the cache, and the copy's path is what
        // gets sent.
        chatAdapter.setListener(new RecentImagePopup.ImageSelectListener() {
            @Override
            public void onImageSelected(String filePath) {
                String path = copyFileToCache(filePath);
                sendImagePath(path);
            }
        });

        actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.toolbar_menu, 0);
        if (chatType != CommonConstants.TYPE_PUBLIC) {
            sendMessageOnInit();
        }

        initLiveData();
        ConversationRedPointManager.getInstance(getContext()).removeRedPoint(chatId);
        chatOptionsView.warningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                sendTextMessage(ChattingFragment.this, "user");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        chatOptionsView.closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                chatOptionsView.rootView.setVisibility(View.GONE);
                setRiskWarningClosed(ChattingFragment.this, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void emptyHook() {
    }

    public void sendVoiceFromPath(String filePath, String timeSpan) {
        if (TextUtils.isEmpty(filePath)) return;
        sendVoiceMessage(new File(filePath), timeSpan, null);
    }

    @Override
    public void sendContactCard(ContactPersonInfo mContacts) {
        // Contact cards are sent only in group chats, and only when the group is not silenced or
        // the sender is this user. In one-to-one chats nothing is sent.
        if (this.isGroupChat) {
            if (!ChatManager.isGroupSilent(groupInfo.getGroup()) || this.isFromSelf()) {
                footerFragment.sendContactCard(mContacts);
            }
        }
    }

    public void openWebViewer2() {
        JSONArray uids = buildUidArray();
        // A null or empty uid array opens nothing.
        if (uids == null || uids.length() == 0) return;
        String url = ApiUrls.preAddVoteUrl(getContext(), 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildUidsData(uids));

        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65318);
    }

    /**
     * Assumes getArguments() is non-null, because getString is called on it directly. A group
     * found in the cache fills state from that group. Otherwise chatId is set to the group name
     * and the details are loaded asynchronously.
     */
    public final void initGroup() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initGroup..");
        // 初始化群组
        Bundle param = getArguments();
        String imGroupName = param.getString("imGroupName");
        if (!TextUtils.isEmpty(imGroupName)) {
            isGroupChat = true;
            EMGroup group = ChatManager.getGroupAndCache(imGroupName);
            if (group != null) {
                updateImGroup(group);
                showRightButton();
            } else {
                chatId = imGroupName;
                loadGroupDetail(imGroupName);
            }
        } else {
            isGroupChat = false;
        }
    }

    public void joinLiveRoom(ChatLiveInfo2 chatLiveInfo) {
        LiveParams liveParams = new LiveParams();
        // puid must parse as an int, or NumberFormatException is thrown.
        liveParams.setPuid(Integer.parseInt(chatLiveInfo.getPuid()));
        liveParams.setStreamName(chatLiveInfo.getStreamName());
        liveParams.setVdoid(chatLiveInfo.getVdoid());
        liveParams.setPushUrl(chatLiveInfo.getPushUrl());
        liveParams.setViewerName(chatLiveInfo.getViewerName());
        liveParams.setPullUrl(chatLiveInfo.getPullUrl());
        liveParams.setChatRoomId(chatLiveInfo.getChatRoomId());
        liveParams.setLiveTitle(chatLiveInfo.getLiveTitle());
        liveParams.setLiveIntroduce(chatLiveInfo.getLiveIntroduce());
        liveParams.setIconUrl(chatLiveInfo.getIconUrl());
        liveParams.setUserName(chatLiveInfo.getUserName());
        String liveInfo = GsonHolder.gson().toJson(liveParams);
        // When a floating live view is active and of type 1, either the same stream triggers a
        // "already watching" dialog or a different stream is switched in place. Any other live
        // type only shows a status toast.
        if (LiveRoomState.isFloatViewLive()) {
            if (LiveRoomState.getCurrentLiveType() == 1) {
                // Matching depends on LiveParams.equals against the floating view's current
                // params.
                if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                    CustomerDialog dialog = new CustomerDialog(getContext());
                    dialog.setMessage("此直播正在观看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    try {
                        LivePlayer2.getInstance().getFloatView().playLive(liveParams, liveParams.getLiveTitle());
                    } catch (LiveException e) {
                        LogFacade.createWriter().logger().e("live_tag", null, e);
                    }
                }
            } else {
                LiveRoomState.showLiveStatusToast(getContext());
            }
        } else {
            openLive2(liveInfo, null);
            ContactPersonInfo info = new ContactPersonInfo();
            info.setName(chatLiveInfo.getUserName());
            info.setPic(chatLiveInfo.getIconUrl());
        }
    }

    /**
     * Keeps the footer's current text and reply as a draft, or wipes the draft when both are
     * empty. setInitMessage is told whether any text exists, and a reply alone does not count.
     */
    public final void restoreCacheMessage() {
        String text = footerFragment.getInputText();
        LogFacade.createWriter().logger().i("ChattingFragment", "setCacheMessage..." + text);
        ChatMsgReply reply = footerFragment.getReplyMessage();
        String replyText = null;
        if (reply != null) {
            replyText = GsonHolder.gson().toJson(reply);
        }
        setInitMessage(!TextUtils.isEmpty(text));
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(replyText)) {
            clearCacheMessage();
        } else {
            saveCacheMessage(text, replyText);
        }
    }

    @Override
    public void setBottomVisible(boolean visible) {
        if (visible) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToast(String uid) {
        userHandler.handleUser(uid);
    }

    /**
     * Removes all three draft keys for this chat together. commit() writes synchronously, so the
     * draft is gone from disk before this method returns.
     */
    public final void clearCacheMessage() {
        LogFacade.createWriter().logger().i("ChattingFragment", "clearCacheMessage..");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("message_" + chatId);
        editor.remove("message_reply_" + chatId);
        editor.remove("message_time_" + chatId);
        editor.commit();
    }

    public void observeFileResult() {
        footerFragment.setFileObserver(new Observer<TData<File>>() {
            @Override
            public void onChanged(@Nullable TData<File> fileTData) {
                // A result of -5 shows the loading view. Any other result hides it and sends the
                // data only if it is an existing regular file. This dereferences fileTData without
                // a null check.
                if (fileTData.getResult() == -5) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    File file = fileTData.getData();
                    if (file != null && file.isFile()) {
                        sendImageFile(file, true);
                    }
                }
            }
        });
    }

    public void sendText(String text) {
        openLive2(text, null);
    }

    /**
     * Drafts are stored in prefs under "message_", "message_reply_" and "message_time_" plus
     * chatId, so the key depends on chatId being set before this is called. The trimmed body is
     * used only for the emptiness test, and the untrimmed text is what gets stored.
     */
    public final void saveCacheMessage(String messageBody, String messageReply) {
        LogFacade.createWriter().logger().i("ChattingFragment", "setCacheMessage..");
        String text = messageBody.trim();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(messageReply)) return;
        String tempBody = getCacheMessage();
        String tempReply = getCacheMessageReply();
        // Skips the write when body and reply both equal what is already cached, so an unchanged
        // draft keeps its old timestamp instead of being refreshed.
        if (TextUtils.equals(tempBody, messageBody) && TextUtils.equals(tempReply, messageReply)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("message_" + chatId, messageBody);
        editor.putString("message_reply_" + chatId, messageReply);
        editor.putLong("message_time_" + chatId, System.currentTimeMillis());
        editor.commit();
    }
}
