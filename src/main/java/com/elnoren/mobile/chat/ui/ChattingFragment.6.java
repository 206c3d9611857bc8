package com.elnoren.mobile.chat.ui;

import event.ConversationRefreshEvent;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.bean.MessageForwardInfo;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.GroupChatInfoManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.VoiceToTextCacheManager;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.chat.widget.RiskWarnItemViewHolder;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.meeting.AttachmentCallback;
import com.elnoren.mobile.meeting.MeetingConfig;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.ui.MyClassListFragment;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactPickListener;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.chat3.CustomerServiceApi;
import app.launch.FragmentIntents;
import attachment2.AttachmentOpener;
import attachment2.AttachmentParser;
import chat.model.GroupWrapper;
import clipboard.ClipboardManager2;
import permission.PermissionRequester;
import task.BackgroundWork;
import task.JobFactory;
import callback.MessageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements
        View.OnClickListener,
        ChatExpressionCallback,
        EMCallBack,
        ChoiceModeListener,
        AbsListView.OnScrollListener,
        VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterListener,
        SensorEventListener,
        ChatForwardManager.SelectListener,
        ChatPresenterView {

    public VoiceRecorder voiceRecorder;
    public Button actionButton;
    public View loadingView;
    public ChatRecordManager chatRecordManager;
    public RiskWarnItemViewHolder riskWarnViewHolder;
    public GroupChatInfoManager chatStateManager;
    public List<String> atMeList;
    public List<String> atUserList;
    public ChatManager chatDataManager;
    public boolean choiceMode;
    public ViewGroup batchEditLayout;
    public int chatType;
    public PermissionRequester permissionHelper;
    public String chatName;
    public TextView titleView;
    public AutoSizeTextView autoSizeTitleView;
    public TextView atMeCountView;
    public TextView subtitleText;
    public ViewGroup inputContainer;
    public NBSTraceUnit nbsTraceUnit;
    public Button leftButton;
    public ContactPersonInfo contactPersonInfo;
    public GroupWrapper groupInfo;
    public String chatId;
    public ChatMessageAdapter messageAdapter;
    public EMConversation conversation;
    public boolean isGroupChat = false;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public Handler mainHandler = new Handler();
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    public boolean updateSilentByCmd = false;
    public int unreadCount = 0;

    // 选中群组的转发
    public final void forwardSelectedGroups(final ArrayList<Group> listSelectedGroup) {
        // Null and empty lists do nothing, so no empty forward is sent. Groups the factory cannot
        // turn into an attachment are dropped, and the rest are sent together as one list.
        if (null != listSelectedGroup && !listSelectedGroup.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Group group : listSelectedGroup) {
                Attachment attachment = ForwardAttachmentFactory.createGroupAttachment(group);
                if (null != attachment) {
                    attachments.add(attachment);
                }
            }

            sendAttachmentList(attachments);
        }
    }

    // 获取摄像头权限
    public final void requestCameraPermission() {
        ChattingFragment fragment = this;
        // The result is handled asynchronously in onCameraPermissionResult. The fragment is
        // captured in a local so the lambda calls back on this instance.
        permissionHelper.requestEach("android.permission.CAMERA").subscribe(result -> fragment.onCameraPermissionResult(result));
    }

    // 检查群公告消息
    @Override
    public void showNotice(String msgId) {
        // atUserList holds pending public-notice message ids. Once the last one is checked, the
        // list is set to null, and later calls take the else branch straight to
        // onPublicMsgChecked.
        if (atUserList != null && !atUserList.isEmpty()) {
            if (atUserList.contains(msgId)) {
                LogFacade.createWriter().getLogger().i("ChattingFragment", "checkPublicMsgId.remove." + msgId);
                atUserList.remove(msgId);
            }

            // The subtitle hides only when no notice is left. Otherwise it shows the remaining
            // count, so removing one of three shows 2.
            if (atUserList.isEmpty()) {
                subtitleText.setVisibility(View.GONE);
                atUserList = null;
                LogFacade.createWriter().getLogger().i("ChattingFragment", "checkPublicMsgId.isEmpty.");
                // With pending notices, onPublicMsgChecked runs only for the id that empties the
                // list. Ids checked while others remain only update the count.
                onPublicMsgChecked(msgId);
            } else {
                subtitleText.setText(getString(R.string.chat_new_group_public, atUserList.size()));
                LogFacade.createWriter().getLogger().i("ChattingFragment", "checkPublicMsgId.show." + atUserList.size());
            }
        } else {
            onPublicMsgChecked(msgId);
        }
    }

    @Override
    public void onUploadProgress(VideoUploadManager.VideoInfo videoInfo) {

    }

    public void startLiveChat() {
        // A floating live view or an active voice call blocks starting live. Each returns after a
        // toast, so two sessions never run at once.
        if (LiveRoomState.isFloatViewLive()){
            LiveRoomState.showLiveStatusToast(getContext());
            return;
        }
        if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(getContext(), "正在语音通话，请稍后再试").show();
            return;
        }

        // The request code 65320 must match the one onActivityResult checks for the live result.
        LiveLauncher.launchLiveForResult(getContext(), "0", "1",
                chatId, true,
                65320);
    }

    public String getMemberBanHint() {
        return getString(R.string.message_member_ban);
    }

    public void handleBackPress() {
        // In choice mode, back only leaves multi-select and does not close the screen.
        if (choiceMode) {
            setChoiceMode(false);
            return;
        }

// 判断上传状态
        Boolean isUploadTaskRunning = (Boolean) SharedPrefsUtils.getValue(getContext(),
                "UPLOADTASKSTATE", Boolean.FALSE);
        // While an upload is marked running in shared prefs, back shows the upload dialog instead
        // of leaving. The stored flag defaults to FALSE when absent.
        if (isUploadTaskRunning) {
            VideoUploadHelper.showUploadDialog(getContext(), titleView);
        } else {
            // When opened as the main tab, the fragment is not finished. MainTabActivity is
            // started instead.
            if (chatType != CommonConstants.TYPE_MAIN_TAB) {
                LogFacade.createWriter().getLogger().i("ChattingFragment", "onBackPressed onCloseClick");
                onFinishFragment();
            } else {
                startActivity(new Intent(getContext(), MainTabActivity.class));
            }
        }
    }

    public void sendImageFile(final File file, boolean original) {
        // A missing file is dropped silently and no message is created.
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(chatId);
        message.addBody(new EMImageMessageBody(file));
        this.sendEmMessage(message, original);
    }

    // 加载群聊信息
    public boolean showGroupChatInfo() {
        GroupChatInfo groupChatInfo = chatStateManager.getGroupChatInfo(chatId);
        if (null != groupChatInfo) {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "groupChatInfo = " + groupChatInfo.toString());
            // Group chat type "6" is treated as a circle group with its own layout. Every other
            // type uses the normal group info.
            if (TextUtils.equals(groupChatInfo.getLcGroupChatType(), "6")) {
                LogFacade.createWriter().getLogger().i("ChattingFragment", "getLcGroupChatType equ 6");
                prepareGroupCircle();
                showCircleGroupInfo(groupChatInfo);
            } else {
                loadGroupChatInfo(groupChatInfo);
            }
            // True means cached info was found and applied. False leaves loading to the caller.
            return true;
        }
        return false;
    }

    // 弹出菜单
    @Override
    public void showPopupMenu(View decorView, EMMessage emMessage, final String text) {
        ChatMessageMenuPopupWindow messagePopupWindow = new ChatMessageMenuPopupWindow(getContext());
        messagePopupWindow.addItem(R.string.topiclist_code_Copy,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        ChattingFragment.copyText(ChattingFragment.this, text);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        messagePopupWindow.addItem(R.string.convert_to_text_hide,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        ChattingFragment.this.toggleVoiceToText(emMessage);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        messagePopupWindow.updateItems();
        // The menu anchor side follows the message direction, with received messages on one side
        // and sent on the other.
        messagePopupWindow.showAtAnchor(decorView, emMessage.direct() == EMMessage.Direct.RECEIVE);
        PopupManager.getInstance().showPopup(messagePopupWindow);
    }

    public void openAlbumSelector() {
        AlbumSelector.newBuilder()
                .setMode(2)
                .setMaxCount(20)
                .setShowCamera(true)
                .setUriMode(AlbumSelector.UriMode.MEDIA)
                .start(this, 65314);
    }

    public HashMap<String, String> buildUidsData(JSONArray array) {
        // LinkedHashMap keeps insertion order. The payload is a single "data" entry holding JSON
        // with uids, general=0 and chatid. On a JSON error the map is returned empty.
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject data = new JSONObject();
            data.put("uids", array);
            data.put("general", 0);
            data.put("chatid", chatId);
            params.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    // 批量复制
    public final void batchCopy() {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "onBatchCopy..");
        List<MessageForwardInfo> forwardList = ChatForwardManager.getInstance().getForwardList();
        // The clipboard multi-buffer is cleared only when a selection exists. Every item is then
        // appended with the multi flag true, so the selected messages copy together.
        if (forwardList == null) return;

        ClipboardManager2.getInstance().clearMulti();

        for (MessageForwardInfo info : forwardList) {
            EMMessage emMessage = conversation.getMessage(info.getMsgId(), false);
            // Images copy as images. Other messages copy as an attachment when one can be parsed,
            // and as text otherwise.
            if (emMessage.getType() == EMMessage.Type.IMAGE) {
                LogFacade.createWriter().getLogger().i("ChattingFragment", "copyImage..");
                copyImageMessage(emMessage, true);
            } else {
                Attachment attachment = ChatRecordManager.getAttachment(new EmMessage(emMessage));
                if (attachment != null) {
                    LogFacade.createWriter().getLogger().i("ChattingFragment", "copyAtta..");
                    AttachmentShareHelper.copyAttachmentItems(getContext(), attachment, true);
                } else {
                    LogFacade.createWriter().getLogger().i("ChattingFragment", "copyOther..");
                    copyTextMessage(emMessage, true);
                }
            }
        }

    }

    public void sendImagePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        sendImageFile(new File(filePath), false);
    }

    // 切换多选模式
    public final void setChoiceMode(boolean enterChoiceMode) {
        // The flag is set first, before the panels and the adapter change. Leaving choice mode
        // also clears the forward selection, so old picks do not carry into the next session.
        choiceMode = enterChoiceMode;
        if (enterChoiceMode) {
            footerFragment.resetPanels();
            footerFragment.hideSoftKeyboard();
            batchEditLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            inputContainer.setVisibility(View.GONE);
        } else {
            batchEditLayout.setVisibility(View.GONE);
            showRightButton();
            inputContainer.setVisibility(View.VISIBLE);
            ChatForwardManager.getInstance().clear();
        }
        messageAdapter.setChoiceModel(enterChoiceMode);
        messageAdapter.notifyDataSetChanged();
    }


    @Override
    public void toggleVoiceToText(final EMMessage message) {
        if (message == null) {
            return;
        }
        String msgId = message.getMsgId();
        VoiceToTextCacheBean cache = VoiceToTextCacheManager.getInstance().getCache(msgId);
        if (cache != null) {
            int showStatus = cache.getShowStatus();
            // showStatus toggles between 1 (shown) and 0 (hidden).
            cache.setShowStatus(showStatus == 1 ? 0 : 1);
            messageAdapter.notifyDataSetChanged();
        } else {
            // With no cache entry, text already stored on the message is cached as shown. The
            // message is then marked "RESET". Only when no text exists is a new conversion
            // started.
            String voiceToTextText = message.getStringAttribute("voiceToTextShow", null);
            if (!TextUtils.isEmpty(voiceToTextText)) {
                VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
                voiceToTextCacheBean.setId(msgId);
                voiceToTextCacheBean.setText(voiceToTextText);
                voiceToTextCacheBean.setShowStatus(1);
                VoiceToTextCacheManager.getInstance().putCache(msgId, voiceToTextCacheBean);
                message.setAttribute("voiceToTextShowIfValid", "RESET");
                messageAdapter.notifyDataSetChanged();
            } else {
                convertVoiceToText(message);
            }
        }
    }

    // 我的位置
    public void openLocationMap() {
        Intent intent = new Intent(getContext(), MyLocationMapActivity.class);
        intent.putExtra("hasPermission", true);
        startActivityForResult(intent, 65360);
    }

    public final void loadPublicDialog() {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "getPublicDialogRes..");
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String groupId = chatId;
        RetrofitProvider.withBaseUrl("https://im.messaging.example/")
                .create(CustomerServiceApi.class)
                .getPublicDialog(uid, groupId)
                .observe(this, new Observer<Resource2<TData<ChatGroupPublicBean>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<ChatGroupPublicBean>> apiResponse) {
                        // The result is used only when the call succeeds, a body exists and result
                        // == 1. Any other outcome leaves the dialog untouched.
                        if (apiResponse.isSuccess()) {
                            TData<ChatGroupPublicBean> response = apiResponse.data;
                            if (response != null) {
                                if (response.getResult() == 1) {
                                    ChatGroupPublicBean chatGroupPublicBean = response.getData();
                                    ChattingFragment.applyPublicBean(ChattingFragment.this, chatGroupPublicBean);
                                }
                            }
                        }
                    }
                });
    }

    // 批量删除
    public final void batchDelete() {
        List<MessageForwardInfo> forwardList = ChatForwardManager.getInstance().getForwardList();
        if (forwardList == null) return;

        for (MessageForwardInfo info : forwardList) {
            // Messages are removed from the conversation by id. The selection is then cleared
            // before refreshing, so the count resets to 0.
            conversation.removeMessage(info.getMsgId());
        }
        forwardList.clear();

        dismissAndRefresh();
        onCountChanged(0);
        // This runs while still in choice mode, so handleBackPress only leaves multi-select and
        // does not close the screen.
        handleBackPress();
    }

    public boolean sendMessage(final EMMessage emMessage) {
        return sendEmMessage(emMessage, false);
    }

    // 更新群组信息
    public void updateImGroup(EMGroup group) {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "updateImGroup...");
        if (null == group) {
            return;
        }
        // chatId is replaced by the wrapped group id and recorded in ChatManager.loadedIds before
        // the title and read state refresh.
        groupInfo = new GroupWrapper(group);
        if (isGroupChat) {
            footerFragment.setGroupForVoice(getContext(), group, isFromSelf());
        }
        saveImGroup(group);

        chatId = groupInfo.getGroupId();
        ChatManager.loadedIds.add(chatId);
        refreshTitle();
        updateShowRead();
        // After a command-driven silence update, the group is re-read from the client 5 s later
        // and the flag is reset, so the newer silent state is applied. Otherwise the state is
        // applied after 500 ms.
        if (updateSilentByCmd) {
            mainHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ChattingFragment.setUpdateSilentByCmd(ChattingFragment.this, false);
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(groupInfo.getGroupId());
                    if (null != group) {
                        groupInfo = new GroupWrapper(group);
                        LogFacade.createWriter().getLogger().i("ChattingFragment", "silentTalk isUpdateSilentByCmd ");
                        scheduleSilentTalk(ChatGroupManager.isGroupSilent(group), 10L);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 5000L);
        } else {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "silentTalk not ByCmd ");
            scheduleSilentTalk(ChatGroupManager.isGroupSilent(group), 500L);
        }
    }

    @Override
    public void onCourseButtonClicked(int position, Object data) {
        // With a toolbar item, position holds a string resource id that picks the target. With an
        // app bean, its attachment is parsed and opened.
        if (data instanceof ChatToolbarItem) {
            if (position == R.string.topic_job_hunt) {
                gotoJobHunt();
            } else if (position == R.string.topic_study_community) {
                gotoStudyCommunity();
            } else if (position == R.string.tag_community_chat) {
                GroupChatInfo groupChatInfo = chatStateManager.getGroupChatInfo(chatId);
                gotoGroupCircle(groupChatInfo);
            }
        } else if (data instanceof ChatAppBean) {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "------ChatAppBean-----");
            ChatAppBean chatAppBean = (ChatAppBean) data;

            Attachment attachment = AttachmentParser.parseAttachment(chatAppBean.getAttachment());
            AttachmentOpener.openAttachment(getContext(), attachment);
        }
    }

    public final void joinMeeting() {
        loadingView.setVisibility(View.VISIBLE);
        MeetingConfig.join(getContext(), chatId, 1, new AttachmentCallback() {
            @Override
            public void onFailed(final String msg) {
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Callbacks arrive off the UI thread and are posted to mainHandler. The
                        // context is checked because the fragment may be gone by the time they
                        // run.
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }

                        loadingView.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(msg)) {
                            CxToast.makeText(getContext(), msg).show();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            @Override
            public void onAttachmentReady(final Attachment attMeeting) {
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!ImageLoader2.isActivityDestroyed(getContext())) {
                            loadingView.setVisibility(View.GONE);
                        }

                        // The attachment is handled and the meeting opened even when the context
                        // check fails. Only the loading view update is skipped.
                        handleAttachment(attMeeting);
                        MeetingConfig.openMeeting(getContext(), attMeeting.getAtt_meeting().getMeetingID());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        });
    }

    // 关注状态提示
    public final int[] getAttentionTips(boolean myAttent, boolean attentMe) {
        int tipResId = 0;
        int awayResId = 0;
// 判断 是否互相关注
        if (attentMe) {
            if (myAttent) {
                tipResId = 0;
                awayResId = 0;
            } else {
                tipResId = R.string.attention_other_tip;
                awayResId = R.string.attention_other_btn;
            }
        } else {
            tipResId = R.string.attention_each_tip;
            awayResId = R.string.attention_ask;
        }
        return new int[]{tipResId, awayResId};
    }

    // 转发聊天记录
    public final void forwardChatHistory(boolean combine) {
        String title;
        if (isGroupChat) {
            // The title names both sides in one-to-one chats and uses a fixed group title in group
            // chats.
            title = "群聊的聊天记录";
        } else {
            String user = AccountManager.getInstance().getAccount().getName();
            title = chatName + "和" + user + "的聊天记录";
        }
        loadingView.setVisibility(View.VISIBLE);
        ChatForwardManager.getInstance().forward(getContext(), combine, conversation, title,
                9, 65364,

                new ChatForwardManager.ForwardCallback() {
                    @Override
                    public void onAttachments(List<Attachment> attachments) {
                        if (ImageLoader2.isActivityDestroyed(getContext())) return;
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(final String message) {
                        if (ImageLoader2.isActivityDestroyed(getContext())) return;
                        loadingView.setVisibility(View.GONE);
                        String msg = TextUtils.isEmpty(message) ? "操作失败" : message;
                        CxToast.makeText(getContext(), msg).show();
                    }
                });
    }

    public boolean sendMessageWithAttachment(EMMessage message, Attachment attachment,
                                             boolean original) {
        // Only message and original are forwarded. The attachment argument is passed on as null.
        return ChattingFragment.this.sendMessageInternal(message, null, original, null);
    }

    // 存入群组信息
    public final void saveImGroup(final EMGroup group) {
        // Saving the group runs on the 3-thread executor so database work stays off the UI thread.
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                ChattingFragment.getVoiceHelper(ChattingFragment.this).saveGroup(group);
                return null;
            }
        }, executor).execute();
    }

    @Override
    public void showContactDialog(String from, ContactPickListener callback) {
        // An empty sender is ignored. Otherwise a single-tag lookup is run.
        if (TextUtils.isEmpty(from)) return;
        Set<String> allTags = new HashSet<>();
        allTags.add(from);
        queryContactPerson(allTags, callback);

    }

    // 打开班级列表
    public final void openClassList() {
        Intent intent = new Intent(getContext(), MyClassListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList",
                new ArrayList<Group>());
        intent.putExtra("selectedItems",
                new ArrayList<Group>());
        FragmentIntents.startFragmentForResult(this, intent, 65362);
    }

    public final int getVoiceToTextShowStatus(String msgId) {
        // 0 is returned when there is no cache entry, the same as the hidden state.
        int showStatus = 0;
        VoiceToTextCacheBean cache = VoiceToTextCacheManager.getInstance().getCache(msgId);
        if (cache != null) {
            showStatus = cache.getShowStatus();
        }
        return showStatus;
    }

    // 标记所有消息已读
    public final void markAllRead() {
        EMConversation conversation1 = getConversation();
        if (conversation1 != null) {
            // The current unread count is added to any pending count before reporting, then reset
            // to 0 once the messages are marked read.
            unreadCount += conversation1.getUnreadMsgCount();
            LogFacade.createWriter().getLogger().i("ChattingFragment", unreadCount + "；markAllMsgRead  = " + conversation1.getUnreadMsgCount());
            chatDataManager.onAllMessagesRead(conversation1, unreadCount);
            conversation1.markAllMessagesAsRead();
            LogFacade.createWriter().getLogger().i("ChattingFragment", "markAllMsgRead mark end  = " + conversation1.getUnreadMsgCount());
            unreadCount = 0;
            EventBus.getDefault().post(new ConversationRefreshEvent());
        } else {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "markAllMsgRead err conversation1 is null");
        }
    }

    public final void showNextPendingMsg() {
        if (atMeList.isEmpty()) {
            atMeCountView.setVisibility(View.GONE);
            return;
        }
        // Pending @-me ids are taken from the end of the list, so the most recently added id comes
        // first. The badge hides once the list is empty.
        String msgId = atMeList.remove(atMeList.size() - 1);
        if (atMeList.isEmpty()) {
            atMeCountView.setVisibility(View.GONE);
        }
        refreshUnreadItem(msgId);
    }

    public boolean sendMessageInternal(EMMessage message, Attachment attachment, boolean original, MessageCallback operateCallBack) {
        // Nothing is sent when not logged in, and false is returned. Group chats must set the chat
        // type before sending so the message goes to the group.
        if (!checkLogin()) {
            return false;
        }
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setTo(chatId);
        chatRecordManager.sendWithCallback(message, attachment, original, operateCallBack);
        MobclickAgent.onEvent(getContext(), "sendMessage");
        return true;
    }
}
