package com.elnoren.mobile.chat.ui;

import app.chat.event.ChatIdEvent;
import event.ConversationRefreshEvent;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import app.content.GsonHolder;
import app.launch.FragmentIntents;
import app.util4.CommonUtils2;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.chat.widget.LiveItemViewHolder;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.chat.util.StringListHolder;
import com.elnoren.mobile.chat.util.VoiceCallUtils;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactPickListener;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import callback.MessageCallback;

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

	public static final int REQUEST_CODE_CHAT = 65350;
	public Button                            actionButton;
	public Button                            actionButton2;
	// 消息提示：直接回到未读点
	public TextView                          hintDismissView;
	/**
	 * 直播提示栏，包括关闭按钮和文字
	 */
	public LiveItemViewHolder                actionWindow;
	// 联系人基本信息
	public ContactPersonInfo                 contactInfo;
	// 是否为群聊
	public boolean                           isGroupChat = false;
	// 输入框
	public ChatFooterFragment                footerFragment  = new ChatFooterFragment();
	// 聊天id，群id，或者用户名
	public String                            chatId;
	public boolean                           choiceMode;  // 是否选择模式（多选状态）
	public LiveStatusManager   chatUserManager;
	public ActionListener                    chatFragmentListener;

	public TextView                          titleView;
	public AutoSizeTextView                  titleView2;
	public View                              emptyView2;
	public ChattingViewModel                 viewModel;

	public EMConversation        conversation;
	public ChatRecordManager     chatManager2;
	public ChatManager           chatDataManager;
    public ChatMessageMenuPopupWindow popupWindow;
    public VoiceRecorder         recorder;
	public Handler               mainHandler     = new Handler();
	public ExecutorService       executor        = Executors.newFixedThreadPool(3);

	public final void startVoiceCall(final boolean video, final boolean direct) {
        if (!CommonUtils2.isNetworkAvailable(getContext())) {
            CxToast.makeText(getContext(), R.string.net_connection_closed_message).show();
            return;
        }
		if (direct) {
			VoiceCallUtils.startVoiceCall(getContext(), chatId, contactInfo);
			return;
		}
		loadUnitConfigList(contactInfo, new MessageCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean success) {
                LogFacade.createWriter().logger().i("ChattingFragment", "startVoiceCall..onSuccess = " + success);
				if (success) {
                    VoiceCallUtils.startVoiceCall(getContext(), chatId, contactInfo);
				} else {
					ChattingFragment.updateLayoutState(ChattingFragment.this, video, direct);
				}
			}

			@Override
			public void onFailed(int errorCode, String message) {
                LogFacade.createWriter().logger().i("ChattingFragment", "startVoiceCall..onFailed = " + message);
				ChattingFragment.updateLayoutState(ChattingFragment.this, video, direct);
			}
		});
	}

    public final void markMessagesAsRead() {
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                LogFacade.createWriter().logger().i("ChattingFragment", "init markMessagesAsRead");
                chatDataManager.markConversationRead(conversation);
                EventBus.getDefault().post(new ConversationRefreshEvent());
                EventBus.getDefault().post(new ChatIdEvent(chatId));
                return ChattingFragment.hasMessagesToMark(ChattingFragment.this);
            }
        }, executor).subscribe(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {
                if (success) {
                    chatManager2.scrollToBottom();
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

	public interface ActionListener {
		void onAction();
	}

	public void openLive2(String json, String attchStr) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			LiveParams liveParams = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
			if (liveParams == null) {
				return;
			}
			if (liveParams.getIsYunShi() == 1) {
				RkLiveLauncher.launchLive(getContext(), liveParams, liveParams.getLiveTitle());
			} else {
				LiveLauncher.playLive(getContext(), json, attchStr);
				clearLiveCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setChatFragmentListener(ActionListener chatFragmentListener) {
		this.chatFragmentListener = chatFragmentListener;
	}

    @Override
    public void showAttachmentMenu(View v, final EMMessage message, final Attachment att) {
        LogFacade.createWriter().logger().i("ChattingFragment", "popupToobar..");
        if (choiceMode) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing() && TextUtils.equals(message.getMsgId(), popupWindow.getMessageId())) {
            LogFacade.createWriter().logger().i("ChattingFragment", "popupToobar..isShow");
            return;
        }
        footerFragment.resetPanels();
        ChatMessageMenuPopupWindow temp = new ChatMessageMenuPopupWindow(getContext());
        dismissPopupWindow();
        popupWindow = temp;
        temp.setMessage(message);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        EMMessage.Type msgType = message.getType();
        List<PopupItemButton> listPopupBtn = new ArrayList<>();
        boolean isChatCallAtt = false;
        String expressionId = null;
        if (att != null && (att.getAtt_dalnetia() != null || att.getAtt_cloudFolder() != null
                || att.getAtt_video() != null || att.getAtt_voice() != null)
                || msgType == EMMessage.Type.IMAGE || msgType == EMMessage.Type.VOICE) {
            listPopupBtn.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        int showStatus = getVoiceToTextShowStatus(message.getMsgId());
        if (msgType == EMMessage.Type.VOICE && message.status() == EMMessage.Status.SUCCESS) {
            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
            if (showStatus == 0 && !isSelfChatMessage(message) && voiceBody.getLength() <= 60) {
                listPopupBtn.add(PopupItemButton.BUTTON_TO_TEXT);
            }
        }
        if (msgType == EMMessage.Type.TXT && att == null) {
            try {
                expressionId = message.getStringAttribute("expression_id");
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            isChatCallAtt = message.getBooleanAttribute("attChatCall", false);
            if (TextUtils.isEmpty(expressionId) && !isChatCallAtt) {
                listPopupBtn.add(PopupItemButton.BUTTON_COPY);
                listPopupBtn.add(PopupItemButton.BUTTON_TODO);
                listPopupBtn.add(PopupItemButton.BUTTON_FORWARD);
            }
        } else if (isSelfChatMessage(message)) {
            listPopupBtn.add(PopupItemButton.BUTTON_COPY);
            listPopupBtn.add(PopupItemButton.BUTTON_TODO);
            listPopupBtn.add(PopupItemButton.BUTTON_FORWARD);
        } else {
            if (canReplyToMessage(message, att)) {
                listPopupBtn.add(PopupItemButton.BUTTON_COPY);
            }
            if (isEmojiAttachment(message, att)) {
                listPopupBtn.add(PopupItemButton.BUTTON_TODO);
            }
            if (canShareMessage(message, att)) {
                listPopupBtn.add(PopupItemButton.BUTTON_FORWARD);
            }
        }
        addReplyButton(message, listPopupBtn);
        // 判断是否是自己发出的消息，根据是否可以撤回消息来决定
        if ((message.direct() == EMMessage.Direct.SEND || isFromSelf() || isSelfManagerNotice(message))
                && !isChatCallAtt && message.status() == EMMessage.Status.SUCCESS
                && (att == null || att.getAttachmentType() != 19)) {
            listPopupBtn.add(PopupItemButton.BUTTON_WITHDRAW);
        }
        reorderPopupButtons(listPopupBtn);
        listPopupBtn.add(PopupItemButton.BUTTON_DELETE);
        if (msgType == EMMessage.Type.IMAGE && message.getLongAttribute("gifFileSize", 0) <= 0) { // 支持编辑
            listPopupBtn.add(PopupItemButton.BUTTON_EDIT);
        }
        if (listPopupBtn.contains(PopupItemButton.BUTTON_FORWARD)) {
            listPopupBtn.add(PopupItemButton.BUTTON_MULTI_SELECT);
        }
        if (isGroupChat && !TextUtils.equals(message.getFrom(), AccountManager.getInstance().getAccount().getUid())) {
            listPopupBtn.add(PopupItemButton.BUTTON_REPLY_PERSON);
        }
        if (message.direct() == EMMessage.Direct.RECEIVE && AttachmentShareHelper.isReportable(att)) {
            listPopupBtn.add(PopupItemButton.BUTTON_REPORT);
        }

        for (int i = 0; i < listPopupBtn.size(); i++) {
            PopupItemButton pBtn = listPopupBtn.get(i);
            switch (pBtn) {
                case BUTTON_COPY:
                    popupWindow.addItem(R.string.topiclist_code_Copy, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (message.getType() == EMMessage.Type.IMAGE) {
                                ChattingFragment.copyImage(ChattingFragment.this, message);
                            } else if (att != null) {
                                AttachmentShareHelper.copyAttachmentItem(getContext(), att);
                            } else {
                                ChattingFragment.copyText(ChattingFragment.this, message);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_TODO:
                    popupWindow.addItem(R.string.message_to_do, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.addToDo(ChattingFragment.this, message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    popupWindow.addItem(R.string.save_to_cloud_short, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.saveToDalneTia(ChattingFragment.this, message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    popupWindow.addItem(R.string.grouplist_forward, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.forwardMessage(ChattingFragment.this, message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_DELETE:
                    popupWindow.addItem(R.string.common_menu_delete, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.deleteMessage(ChattingFragment.this, message);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_WITHDRAW:
                    popupWindow.addItem(R.string.message_notice_recall, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            boolean isFromSelf = isFromSelf();
                            if (isGroupChat && message.direct() != EMMessage.Direct.SEND) {
                                if (isFromSelf || ChattingFragment.isWithdrawAllowed(ChattingFragment.this, message)) {
                                    ChattingFragment.withdrawMessage(ChattingFragment.this, message);
                                }
                            } else {
                                ChattingFragment.updateGroupInfo(ChattingFragment.this, message);
                                chatManager2.refresh();
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_TO_TEXT:
                    int msgId = showStatus == 1 ? R.string.convert_to_text_hide : R.string.convert_to_text;
                    popupWindow.addItem(msgId, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            resendMessage(message);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_EDIT:
                    popupWindow.addItem(R.string.edit, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            updateMessageStatus(message, true, false);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_MULTI_SELECT:
                    popupWindow.addItem(R.string.multi_select, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.enterMultiSelect(ChattingFragment.this, message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_REPLY:
                    popupWindow.addItem(R.string.pcenter_letter_reply, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.replyToMessage(ChattingFragment.this, message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_REPLY_PERSON:
                    popupWindow.addItem(R.string.message_tip_reply_person, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.replyToPerson(ChattingFragment.this, message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;

                case BUTTON_REPORT:
                    popupWindow.addItem(R.string.topic_Report, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            AttachmentShareHelper.reportAttachment(getContext(), att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        popupWindow.updateItems();
        popupWindow.showAtAnchor(v, message.direct() == EMMessage.Direct.RECEIVE);
        PopupManager.getInstance().register(popupWindow);
    }

    @Override
    public void clearInput() {
        LogFacade.createWriter().logger().i("ChattingFragment", "hiddenToUnReadView..");
        hintDismissView.setVisibility(View.GONE);
    }

    public final void openFilePicker() {
        SelectOptions selectOptions = new SelectOptions();
        Intent intent = FilesIntents.newFilesIntent(getContext(), selectOptions);
        startActivityForResult(intent, 65353);
    }

    /**
     * 初始化直播数据，获取直播列表视图
     */
    public void initLiveData() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initLiveData..");
        actionWindow.rootView.setVisibility(View.GONE);
        final String chatId = this.chatId;
        if (!isGroupChat) {// 只在群圈使用该功能
            return;
        }
        if (StringListHolder.items.contains(chatId)) {// 忽略之后，不做直播关闭前不再显示
            return;
        }
        chatUserManager.fetchChatLiveList(chatId, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result != null && !ImageLoader2.isActivityDestroyed(getContext())) {
                    final ChatLiveList chatLiveList = (ChatLiveList) result;
                    if (chatLiveList.getLiveList() != null && !chatLiveList.getLiveList().isEmpty()) {
                        actionWindow.rootView.setVisibility(View.VISIBLE);
                        String s = String.format("有%d个直播正在进行，点击查看", chatLiveList.getLiveList().size());
                        actionWindow.tipText.setText(s);
                        actionWindow.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                if (chatLiveList.getLiveList().size() == 1) {
                                    joinLiveRoom(chatLiveList.getLiveList().get(0));
                                } else {
                                    Intent intent = new Intent(getContext(), ChatLiveListFragment.class);
                                    intent.putExtra("chatLiveList", chatLiveList);
                                    intent.putExtra("title", ChattingFragment.getChatTitle(ChattingFragment.this));
                                    FragmentIntents.startFragmentForResult(ChattingFragment.this, intent, 65337);
                                }
                                actionWindow.rootView.setVisibility(View.GONE);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        actionWindow.closeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                actionWindow.rootView.setVisibility(View.GONE);
                                StringListHolder.items.add(ChattingFragment.this.chatId);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        // 10秒后小窗口自动消失
                        mainHandler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                actionWindow.rootView.setVisibility(View.GONE);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 10 * 1000);
                    }
                }
            }
        });
    }

    public final void handleSelectedText(EMMessage message) {
        handleTextSelection(message, false);
    }

    public final void handleTextSelection(EMMessage message, boolean isBatch) {
        String originText;
        if (message.getType() == EMMessage.Type.VOICE) {
            originText = message.getStringAttribute("voiceToText", null);
            copyOrBatchText(isBatch, originText);
            return;
        }
        originText = message.getStringAttribute("TextSelected", "");
        copyOrBatchText(isBatch, originText);
    }

    public void onViewReady() {
    }

    public final boolean initPersonInfo() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initPersonInfo..");
        if (isGroupChat) {
            return true;
        }
		/*
		 * 个人聊天页面 
		 */
        postSilentTalk(false);
        // 从参数中获取联系人信息
        Bundle args = this.getArguments();
        contactInfo = args.getParcelable("personInfo");
        if (contactInfo == null) {
            final String username = args.getString("imUsername");
            if (TextUtils.isEmpty(username)) {
                CxToast.makeTextFromString(getContext(), "").show();
                onFinishFragment();
                return false;
            }
            viewModel.getContactPerson(username).observe(this, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo personInfo) {
                    contactInfo = personInfo;
                    if (contactInfo == null) {
                        String showName = args.getString("showUsername");
                        contactInfo = new ContactPersonInfo();
                        contactInfo.setUid(username);
                        if (TextUtils.isEmpty(showName)) {
                            showName = username;
                        } else {
                            String avatarUrl = args.getString("avatarUrl");
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                contactInfo.setPic(avatarUrl);
                            }
                            updatePersonInfo(showName, username, contactInfo.getPic());
                        }
                        contactInfo.setName(showName);
                        Set<String> set = new HashSet<>();
                        set.add(contactInfo.getUid());
                        queryContactPerson(set, new ContactPickListener() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onPersonPicked(ContactPersonInfo contact) {
                                if (contact != null && TextUtils.equals(contactInfo.getUid(), contact.getUid())) {
                                    contactInfo = contact;
                                    actionButton.setVisibility(View.VISIBLE);
                                    refreshTitle();
                                }
                            }
                        });
                    } else {
                        actionButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            chatId = username;
        } else {
            actionButton.setVisibility(View.VISIBLE);
            chatId = contactInfo.getUid();
        }
        refreshAttentState();
        refreshTitle();
        return true;
    }


}
