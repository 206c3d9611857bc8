package com.elnoren.mobile.chat.ui;

import app.chat.event.CallRedialEvent;
import app.chat.event.EditDescriptionEvent;
import app.chat.event.GroupSilentEvent;
import app.chat.event.LoginAnotherDeviceEvent;
import app.chat.event.OpenLiveEvent;
import app.chat.event.PlayNextVoiceEvent;
import app.chat.event.UpdateGroupChatEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.social.bean.PersonInfoHolder;
import app.context.ContextTag;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.MessageLimitManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.GroupAtManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoicePlayHelper;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.elnoren.mobile.chat.util.ChatCacheHelper;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.chat.util.VoiceToTextCacheManager;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.mobile.chat.widget.textview.SelectTextEventBus;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EmConversationCache;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener, ChatExpressionCallback,
        EMCallBack, ChoiceModeListener, AbsListView.OnScrollListener, VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterListener, SensorEventListener, ChatForwardManager.SelectListener, ChatPresenterView {
    public static PowerManager.WakeLock wakeLock;
    public ChatManager chatManager;
    public ChatRecordManager chatRecordManager;
    public ChatMessageMenuPopupWindow menuPopupWindow;
    public EmConversationCache conversationCache;
    public AlbumBucketLoader albumBucketLoader;
    public AudioManager audioManager;
    public GroupAtManager groupAtManager;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public ConversationManager conversationManager;
    public boolean skipStopVoice;
    public int chatType;
    public LiveStatusManager liveStatusManager;
    public TextView titleView;
    public AutoSizeTextView subtitleView;
    public TextView tipView;
    public ChatRecordListView recordListView;
    public ViewGroup containerView;
    public Button actionButton;
    public ContactPersonInfo contactPersonInfo;
    public String toChatUsername;
    public ChatRecordAdapter chatRecordAdapter;
    public EMConversation conversation;
    public boolean isGroupChat = false;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public Handler mainHandler = new Handler();
    public Handler uiHandler = new UiHandler(this);
    public ExecutorService executorService = Executors.newFixedThreadPool(3);
    public boolean isFirstResume = true;
    public boolean reEditDisabled = false;
    public long enterTime = System.currentTimeMillis();
    public int initialUnreadCount = 0;
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                ChattingFragment.onAudioBecomingNoisy(ChattingFragment.this);
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment", container);
        View inflate = inflater.inflate(R.layout.fragment_chatting, null);
        initViews(inflate);
        updateRootBackground(getActivity().getResources().getConfiguration());
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment");
        return inflate;
    }

    @Override
    public void onDestroy() {
        GroupSelector.getInstance().clearSelectorCallback();
        this.liveStatusManager.clearItems();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.groupAtManager.clear();
        this.executorService.shutdownNow();
        AttachmentCache.getInstance().detachViews();
        VideoUploadManager.getInstance(getContext()).removeListener(this);
        VoiceToTextCacheManager.getInstance().clear();
        if (this.conversation == null) {
            LogFacade.createWriter().getLogger().info("ChattingFragment", "onDestroy..conversation is null");
            initConversation();
        }
        if (this.conversation != null) {
            if (this.chatRecordManager.hasMoreDown()) {
                this.conversation.clear();
                this.conversation.loadMoreMsgFromDB(null, 20);
            } else {
                List<EMMessage> allMessages = this.conversation.getAllMessages();
                if (allMessages != null && allMessages.size() > 50) {
                    this.conversation.clear();
                }
            }
            LogFacade.createWriter().getLogger().info("ChattingFragment", "onDestroy..markAllMessagesAsRead() = " +
                    "" + this.conversation.conversationId());
            this.conversation.markAllMessagesAsRead();
            this.conversationManager.onAllMessagesRead(this.conversation, this.initialUnreadCount);
            LogFacade.createWriter().getLogger().info("ChattingFragment", "onDestroy..unRaedCount = " + this.conversation
                    .getUnreadMsgCount() + ";conversation = " + this.conversation);
        }
        LogFacade.createWriter().getLogger().info("ChattingFragment", "onDestroy..end");
        ChatForwardManager.getInstance().clear();
        ChatForwardManager.getInstance().setSelectListener(null);
        getActivity().unregisterReceiver(this.noisyReceiver);
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        if (this.isGroupChat) {
            ConversationManager.openedGroupIds.remove(this.toChatUsername);
        }
    }

    @Override
    public void onError(int i, String str) {
        if (i == 21) {
            chatManager.loginImWithCallback(this);
        } else if (i == 602) {
            this.mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ChatManager.deleteConversation(ChattingFragment.this.getContext(), ChattingFragment.this.toChatUsername);
                    CxToast.makeText(ChattingFragment.this.getContext(), "您已不在该群组").show();
                    new ForwardHistoryHelper().countConversationHistory(ChattingFragment.this.getContext(),
                            ChattingFragment.this.toChatUsername);
                    ChattingFragment.finishChat(ChattingFragment.this);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginAnotherDevice(LoginAnotherDeviceEvent loginAnotherDeviceEvent) {
        updateTipBarVisibility();
        if (!loginAnotherDeviceEvent.kickedOut) {
            markMessagesAsRead();
        }
        dismissAndRefresh();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
        this.chatManager.clearReplies(this.toChatUsername);
        if (this.isGroupChat) {
            this.chatManager.clearAtRecords(this.toChatUsername);
            this.chatManager.clearAtMention(this.toChatUsername);
        }
        SelectTextEventBus.getInstance().post(new SelectTextEvent("dismissAllIns"));
        refreshMessages();
        this.recordListView.setOnPause(true);
        this.footerFragment.hideSoftKeyboard();
        this.albumBucketLoader.release();
        this.albumBucketLoader = null;
        this.liveStatusManager.pause();
        this.sensorManager.unregisterListener(this);
        EMClient.getInstance().chatManager().removeMessageListener(this.messageListener);
        ChatCacheHelper.getInstance(getContext()).setChatId(null);
        if (!this.skipStopVoice) {
            stopVoice();
        }
        if (this.audioManager != null && !VoiceCallManager.hasInstance() && !LessonOnlineManager.hasActiveInstance() && this
                .audioManager.getMode() != 0) {
            this.audioManager.setMode(0);
        }
    }

    @Override
    public void onProgress(int i, String str) {
    }

    @Subscribe
    public void onReEditText(EditDescriptionEvent editDescriptionEvent) {
        if (editDescriptionEvent.getContext() == getContext() && !this.reEditDisabled) {
            this.footerFragment.setInputType(0);
            this.footerFragment.insertTextWithSmileys(editDescriptionEvent.getText());
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment");
        super.onResume();
        this.mainHandler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ChattingFragment.this.recordListView.setOnPause(false);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        if (this.isFirstResume) {
            this.isFirstResume = false;
        } else {
            dismissAndRefresh();
            refreshMessages();
            if (this.isGroupChat) {
                EMGroup andCache = ChatManager.getGroupAndCache(this.toChatUsername);
                updateImGroup(andCache);
                this.footerFragment.setGroup(getContext(), andCache, isFromSelf());
            }
            refreshTitle();
        }
        this.albumBucketLoader = new AlbumBucketLoader(getContext());
        this.liveStatusManager.resume();
        this.sensorManager.registerListener(this, this.proximitySensor, 3);
        EMClient.getInstance().chatManager().addMessageListener(this.messageListener);
        ChatCacheHelper.getInstance(getContext()).setChatId(this.toChatUsername);
        this.skipStopVoice = false;
        if (this.isGroupChat) {
            loadPublicDialog();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("toChatUsername", this.toChatUsername);
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        if (this.chatType == CommonConstants.CHAT_TYPE_ACTIVITY && System.currentTimeMillis() - this.enterTime > 1500 && i3 - i
                - i2 < 5) {
            this.chatRecordManager.loadNewerFromDb();
            if (this.recordListView.getTranscriptMode() == 0) {
                this.recordListView.setTranscriptMode(1);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (this.menuPopupWindow != null) {
            this.menuPopupWindow.dismiss();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (this.proximitySensor != null && this.audioManager != null && !isWiredHeadsetOn() && !isBluetoothHeadsetConnected() && !VoiceCallManager.hasInstance() && !LessonOnlineManager.hasActiveInstance()) {
            if (sensorEvent.values[0] == this.proximitySensor.getMaximumRange()) {
                if (this.audioManager.getMode() != 0) {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    this.audioManager.setMode(0);
                    this.audioManager.setSpeakerphoneOn(true);
                }
            } else if (VoicePlayHelper.isPlaying()) {
                // Sensor covered while a voice message plays: route audio to the earpiece
                if (this.audioManager.getMode() != 3) {
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                    this.audioManager.setMode(3);
                    this.audioManager.setSpeakerphoneOn(false);
                    this.audioManager.setStreamVolume(0, this.audioManager.getStreamMaxVolume(0), 0);
                }
            }
        }
    }

    @Subscribe
    public void onSilentTalk(GroupSilentEvent groupSilentEvent) {
        if (this.toChatUsername.equals(groupSilentEvent.getGroupId())) {
            postSilentTalk(groupSilentEvent.isSilent());
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        handleStop();
    }

    @Override
    public void onSuccess() {
        try {
            EMClient.getInstance().chatManager().loadAllConversations();
            EMClient.getInstance().groupManager().loadAllGroups();
            this.conversation = EMClient.getInstance().chatManager().getConversation(this.toChatUsername, this.isGroupChat ?
                    EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
            this.conversationCache = new EmConversationCache(this.conversation);
            this.mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ChattingFragment.this.chatRecordManager.setConversation(ChattingFragment.this.conversation);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onUpdateGroupChat(UpdateGroupChatEvent updateGroupChatEvent) {
        showGroupChatInfo();
    }

    @Subscribe
    public void onUpdatePersonInfo(PersonInfoHolder personInfoHolder) {
        if (this.chatRecordAdapter != null) {
            this.chatRecordAdapter.updateContact(personInfoHolder.getPersonInfo());
        }
    }

    @Subscribe
    public void onVoiceCallAgain(CallRedialEvent callRedialEvent) {
        startVoiceCall();
    }

    @Subscribe
    public void openLive(OpenLiveEvent openLiveEvent) {
        if (openLiveEvent.getContext() == getContext()) {
            openLiveRoom(openLiveEvent.getData(), openLiveEvent.getLiveInfo().getSubTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openRedPacket(ContextTag contextTag) {
        if (contextTag.getContext() == getContext()) {
            RedPacketMessageUtils.openRedPacketFrom(getContext(), contextTag.getData(), this.isGroupChat ? CommonConstants
                    .GROUP_CHAT_TYPE : CommonConstants.SINGLE_CHAT_TYPE);
        }
    }

    @Override
    public void onAttachOperation(int i) {
        if (i == R.string.attach_video) {
            VideoUploadHelper.openVideoSelectorFragment(this);
        }
        if (i == -1) {
            requestStoragePermission();
            return;
        }
        if (i == R.string.attach_take_pic) {
            takePicture();
            return;
        } else if (i == R.string.album_title) {
            openAlbum();
            return;
        } else if (i == R.string.attach_red_packet) {
            openRedPacketCreator();
            return;
        } else if (i == R.string.attach_note) {
            openNoteSelector();
            return;
        } else if (i == R.string.attach_vote) {
            openVote();
            return;
        } else if (i == R.string.attach_my) {
            selectResource();
            return;
        } else if (i == R.string.attach_yun_pan) {
            selectDalneTiaFiles();
            return;
        } else if (i == R.string.attach_qa) {
            openQa();
            return;
        } else if (i == R.string.attach_topic) {
            startTopicDiscussion();
            return;
        } else if (i == R.string.attach_live) {
            MessageLimitManager.getInstance(getContext()).checkPersonLimit(toChatUsername, new MessageLimitManager.LimitCallback() {
                @Override
                public void onPersonCheck(boolean limite, String msg) {
                    if (limite && !TextUtils.isEmpty(msg)) {
                        CxToast.makeText(getContext(), msg).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                }

                @Override
                public void onQRCheck(boolean limite, String msg) {

                }

                @Override
                public void onMessageCheck(boolean limite, int maxCount, String msg) {
                    if (limite) {
                        if (!TextUtils.isEmpty(msg)) {
                            CxToast.makeText(getContext(), msg).setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    } else {
                        startLiveActivity(ChattingFragment.this);
                    }
                }
            });
            return;
        } else if (i == R.string.attach_sign_in) {
            openSignIn();
            return;
        } else if (i == R.string.attach_preemptive_answer) {
            openPreemptiveAnswer();
            return;
        } else if (i == R.string.attach_sel_person) {
            openSelectPerson();
            return;
        } else if (i == R.string.attach_sync_ppt) {
            openSyncPpt();
            return;
        } else if (i == R.string.attach_thesis) {
            openThesis();
            return;
        } else if (i == R.string.attach_grade) {
            openGrade();
            return;
        } else if (i == R.string.attach_group) {
            openGroup();
            return;
        } else if (i == R.string.attach_chat_group) {
            openMyChatGroups();
            return;
        } else if (i == R.string.attach_voice_call) {
            MessageLimitManager.getInstance(getContext()).checkPersonLimit(toChatUsername, new MessageLimitManager.LimitCallback() {
                @Override
                public void onPersonCheck(boolean limite, String msg) {
                    if (limite && !TextUtils.isEmpty(msg)) {
                        CxToast.makeText(getContext(), msg).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                }

                @Override
                public void onQRCheck(boolean limite, String msg) {

                }

                @Override
                public void onMessageCheck(boolean limite, int maxCount, String msg) {
                    if (limite) {
                        if (!TextUtils.isEmpty(msg)) {
                            CxToast.makeText(getContext(), msg).setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    } else {
                        ChattingFragment.this.startVoiceCall();
                    }
                }
            });
            return;
        } else if (i == R.string.attach_location) {
            requestLocationPermission();
            return;
        } else if (i == R.string.attach_local_file) {
            selectLocalFile();
            return;
        } else if (i == R.string.attach_meeting) {
            joinMeeting();
            return;
        } else if (i == R.string.attach_note_discuss) {
            openNoteDiscuss();
            return;
        } else if (i == R.string.attach_microcourse) {
            openMicroCourse();
            return;
        } else if (i == R.string.attach_voice_input) {
            startVoiceInput();
            return;
        }
    }

    public final void sendMessageDefault(EMMessage emMessage) {
        sendMessage(emMessage, false);
    }

    public final void showUnreadHint() {
        LogFacade.createWriter().getLogger().info("ChattingFragment", "initUnReadHintView..");
        final int i = this.conversation.getUnreadMsgCount();
        if (i >= 20) {
            final String msgId = this.conversation.getLastMessage().getMsgId();
            JobFactory.createRetryJob().submit(new BackgroundWork<String>() {
                @Override
                public String doInBackground() {
                    SystemClock.sleep(200);
                    return ChattingFragment.this.chatRecordManager.findMessageIdBefore(msgId, i);
                }
            }, this.executorService).subscribe(new TaskCallback<String>() {
                @Override
                public void onError(Throwable th) {
                }

                @Override
                public void onComplete(String str) {
                    if (!TextUtils.isEmpty(str)) {
                        ChattingFragment.getUnreadHintView(ChattingFragment.this).setVisibility(0);
                        String text;
                        if (i > 999) {
                            text = "999+条未读消息";
                        } else {
                            Object[] objArr = new Object[]{Integer.valueOf(i)};
                            text = String.format("%d条未读消息", objArr);
                        }
                        ChattingFragment.getUnreadHintView(ChattingFragment.this).setText(text);
                        ChattingFragment.getUnreadHintView(ChattingFragment.this).setOnClickListener(ChattingFragment
                                .this);
                        ChattingFragment.this.chatRecordManager.refresh();
                    }
                }
            });
        }
    }

    public final void attachChatMessage(EMMessage eMMessage, Attachment attachment) {
        if (attachment != null) {
            openAttachment(attachment);
            return;
        }
        String stringAttribute;
        if (eMMessage.getType() == EMMessage.Type.VOICE) {
            stringAttribute = eMMessage.getStringAttribute("voiceToText", null);
        } else {
            stringAttribute = ((EMTextMessageBody) eMMessage.
                    getBody()).getMessage();
            String textSelected = eMMessage.getStringAttribute("TextSelected", "");
            if (!TextUtils.isEmpty(textSelected)) {
                stringAttribute = textSelected;
            }
        }
        AttChatMessage attChatMessage = new AttChatMessage();
        attChatMessage.setConversationId(this.toChatUsername);
        attChatMessage.setConversationType(this.isGroupChat ? 2 : 1);
        attChatMessage.setConversationName(getChatName());
        attChatMessage.setConversationOwner(AccountManager.getInstance().getAccount().getUid());
        attChatMessage.setMessageId(eMMessage.getMsgId());
        attChatMessage.setMessageContent(stringAttribute);
        attChatMessage.setMessageSender(eMMessage.getFrom());
        attChatMessage.setMessageTime(eMMessage.getMsgTime());
        Attachment attachment2 = new Attachment();
        attachment2.setAtt_chat_message(attChatMessage);
        openAttachment(attachment2);
    }

    public void setLastRecentImageTime(long j) {
        LogFacade.createWriter().getLogger().info("ChattingFragment", "setLastRecentImageTime..time = " + j);
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("recent_picture", 0).edit();
        edit.putLong("last_picture_time", j);
        edit.commit();
    }

    @Subscribe
    public void playNextVoice(PlayNextVoiceEvent playNextVoiceEvent) {
        this.chatRecordManager.playNextVoice(playNextVoiceEvent.getMessage());
    }
}
