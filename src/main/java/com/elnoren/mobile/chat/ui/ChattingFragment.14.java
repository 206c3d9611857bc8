package com.elnoren.mobile.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.util.ChatMessageUtil;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.BatchForwardPopup;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.GroupPublicDialog;
import com.elnoren.mobile.chat.widget.LiveItemViewHolder;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import event.PlayerStateEvent;

import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import app.chat3.CustomerServiceApi;
import app.file.AppDirectories;
import app.permission.BroadcastPermissions;
import chat.model.GroupWrapper;
import task.BackgroundWork;
import task.JobFactory;
import callback.MessageCallback;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2
        implements View.OnClickListener,
        ChatExpressionCallback, EMCallBack, ChoiceModeListener,
        AbsListView.OnScrollListener,
        VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterListener,
        SensorEventListener,
        ChatForwardManager.SelectListener,
        ChatPresenterView {

    @NBSInstrumented
    public class RecordHandler extends Handler {

        /**
         * These values are the same 10 and 9 that endRecord removes from the queue, so changing
         * them here means changing them there too.
         */
        public static final int HANDLER_DISTANCE_END_RECORD = 10;
        public static final int HANDLER_END_RECORD = 9;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private RecordHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case HANDLER_END_RECORD:
                    // Only finishes if the voice button is still held, so a release that already
                    // ended the recording is not ended a second time.
                    if (ChattingFragment.this.footerFragment.isVoicePressed()) {
                        ChattingFragment.finishRecording(ChattingFragment.this);
                    }
                    break;
                // arg1 carries the value handed to the record window's time display.
                case HANDLER_DISTANCE_END_RECORD:
                    ChattingFragment.getVoiceWindow(ChattingFragment.this).showRecordTime(msg.arg1);
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public class SendCallback implements MessageCallback {
        public String resultJson = "";
        public String serviceId;
        public String content;
        public AnswerInfoBean.AnswerItemBean answerBean;

        public SendCallback(String content, String customerServiceId, AnswerInfoBean.AnswerItemBean bean) {
            this.serviceId = customerServiceId;
            this.content = content;
            this.answerBean = bean;
        }

        @Override
        public void onFailed(int code, String msg) {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "MySmartCallBack onFailed msg = " + msg);
        }

        @Override
        public void onSuccess(Object data) {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "MySmartCallBack onSuccess data = " + data);

            // If building the JSON throws, resultJson keeps its empty default and
            // questionToCustomerService returns at its empty check, so nothing is sent.
            try {
                JSONObject jo = new JSONObject();
                // A chosen answer item takes precedence over the typed text; only the item's
                // fields go into the payload then.
                if (answerBean != null) {
                    jo.put("content", answerBean.getContent());
                    jo.put("id", answerBean.getId());
                    // A missing robot is sent as an empty string rather than left out.
                    jo.put("robot", answerBean.getRobot() == null ? "" : answerBean.getRobot().toString());
                } else {
                    jo.put("content", content);

                }
                resultJson = jo.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            ChattingFragment.this.questionToCustomerService(resultJson, serviceId);

        }
    }

    public interface ActionListener {
        void onAction();
    }

    public VoiceRecorder recorder;
    public TextView secondaryTextView;
    public ChatRecordManager chatManager2;
    public LiveItemViewHolder liveItemHolder;
    public ChatMessageMenuPopupWindow popupWindow;
    public AudioManager audioManager;
    public boolean choiceMode;
    public TextView titleView;
    public AutoSizeTextView titleView2;
    public ChattingViewModel viewModel;
    public ChatRecordListView recordListView;
    public ContactPersonInfo contactInfo;
    public GroupWrapper groupInfo;
    public String chatId;
    public ChatRecordAdapter messageAdapter;
    public EMConversation conversation;
    public VoiceRcdWindow voiceRecordWindow;
    public boolean isGroupChat = false;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public int pageIndex = 0;
    public int REQUEST_CODE_SELECT_FILE = 0;
    public Handler mainHandler = new Handler();
    public Handler recordHandler = new RecordHandler();
    public int unreadCount = 0;
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Voice playback pauses when audio output becomes noisy, for example when headphones
            // are unplugged, so it does not switch to the speaker.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                ChattingFragment.pauseVoicePlayback(ChattingFragment.this);
            }
        }
    };

    /**
     * 问题传给智能客服
     */
    public void questionToCustomerService(String question, String robotUid) {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "questionToCustomerService...");
        // Both the question and the robot id are required; either being null or empty logs an
        // error and sends nothing.
        if (TextUtils.isEmpty(question) || TextUtils.isEmpty(robotUid)) {
            LogFacade.createWriter().getLogger().e("ChattingFragment", "question || robotUid is null");
            return;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String name = AccountManager.getInstance().getAccount().getName();
        // The conversation id is sent only for group chats; a one-to-one chat sends an empty cid.
        String cid = "";
        if (isGroupChat) {
            cid = this.chatId;
        }
        String atDoctor = "";
        // The at-list always holds exactly one entry, the current account; if serialising fails,
        // atDoctor stays an empty string and the request is still sent.
        try {
            List<AtToInfo> infos = new ArrayList<>();
            AtToInfo info = new AtToInfo(uid,name, puid);
            infos.add(info);
            String atDoctor_str = GsonHolder.gson().toJson(infos);
            JSONArray array = new JSONArray(atDoctor_str);
            atDoctor = array.toString();
        }  catch (Exception e) {
            e.printStackTrace();
        }

        RetrofitProvider.createRetrofitBuilderWithToken().createRetrofit("https://im.chatservice.example/")
                .create(CustomerServiceApi.class)
                .sendQuestion(question, puid, cid, name, atDoctor, robotUid, "")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogFacade.createWriter().getLogger().i("ChattingFragment", "questionToCustomerService onFailure" + t.toString());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        LogFacade.createWriter().getLogger().i("ChattingFragment", "questionToCustomerService onResponse" + response.h());

                    }
                });

    }

    public final void showAttentionDialog(int msg, int positiveBtn, boolean isMyAttent, boolean dismissOnly) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(msg);
        dialog.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            public final void onConfirm() {
                // With dismissOnly set, confirming does nothing beyond closing the dialog;
                // otherwise the conversation is refreshed and the contact is updated as selected.
                if (!dismissOnly) {
                    ChattingFragment.refreshConversation(ChattingFragment.this);
                    ChattingFragment fragment = ChattingFragment.this;
                    ChattingFragment.updateMemberSelection(fragment, fragment.contactInfo.getUid(),
                            ChattingFragment.this.contactInfo.getPuid(), true, 65285);
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        });
        dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The message is always removed from the conversation; the placeholder handling below applies
     * to group chats only.
     */
    public final void removeLocalMessage(EMMessage emMessage) {
        conversation.removeMessage(emMessage.getMsgId());
        if (!isGroupChat) {
            return;
        }
        // a group chat left with at most one message gets a fresh placeholder message
        if (conversation.getAllMsgCount() <= 1) {
            EMMessage lastMessage = conversation.getLastMessage();
            long msgTime = emMessage.getMsgTime();
            if (lastMessage != null) {
                // A remaining real message is kept as it is and no placeholder is added.
                if (!ChatMessageUtil.isPlaceholderMessage(lastMessage)) {
                    return;
                }
                // A remaining placeholder is replaced: the conversation is deleted first so only
                // the new placeholder remains.
                ChatManager.deleteConversation(getContext(), chatId);
            }
            EMMessage message = ChatMessageUtil.createPlaceholderMessage();
            // The placeholder takes the removed message's time, so the conversation keeps its
            // position in time order.
            message.setMsgTime(msgTime);
            message.setFrom(AccountManager.getInstance().getAccount().getUid());
            message.setTo(chatId);
            ChatManager.saveMessage2(message);
        }
    }

    public final boolean isWiredHeadsetOn() {
        // Returns false when no AudioManager has been set.
        if (audioManager != null) {
            return audioManager.isWiredHeadsetOn();
        }
        return false;
    }

    public void dismissAndRefresh() {
        // Does nothing once the context is destroyed, so no popup or list work is done on a dead
        // screen.
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        // The message popup is closed only when the list is at the bottom, and the close is posted
        // to the main handler; the refresh runs in either case.
        if (recordListView.isAtBottom()) {
            mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (ChattingFragment.getPopupWindow(ChattingFragment.this) != null
                            && ChattingFragment.getPopupWindow(ChattingFragment.this).isShowing()) {
                        ChattingFragment.getPopupWindow(ChattingFragment.this).dismiss();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
        chatManager2.refresh();
    }

    public final void showDeleteHistoryDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(R.string.history_file_delete_dialog);
        dialog.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChattingFragment.clearHistory(ChattingFragment.this);
            }
        });

        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChatList(PlayerStateEvent event) {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMaxReached(int max) {
        CxToast.makeText(getContext(), R.string.more_than_maximum_limit).show();
    }

    public final void dismissPopupWindow() {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "dismissPW..");
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public final void refreshUnreadItem(final String status) {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "refreshUnReadItem.." + status);

        // The scroll runs inside a background job submitted through JobFactory's retry job.
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // An empty or null status scrolls to the last read position; any other value is
                // passed on as the item to scroll to.
                if (TextUtils.isEmpty(status)) {
                    chatManager2.smoothToLastRead();
                } else {
                    chatManager2.smoothToItem(status);
                }
                return null;
            }
        }).execute();
    }

    public final void showActionPopup() {
        BatchForwardPopup actionPopup = new BatchForwardPopup(getContext());
        actionPopup.setListener(new BatchForwardPopup.BatchForwardListener() {
            @Override
            public void onSingleForward() {
                ChattingFragment.setMultiSelectMode(ChattingFragment.this, false);
            }

            @Override
            public void onCombineForward() {
                ChattingFragment.setMultiSelectMode(ChattingFragment.this, true);
            }
        });
        actionPopup.showAtLocation(titleView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Removes every stored live-session key; keys that are absent are simply skipped.
     */
    public void clearLiveCache() {
        SharedPrefsUtils.remove(getContext(), "sp_live_imgroup_id");
        SharedPrefsUtils.remove(getContext(), "sp_live_chat_id");
        SharedPrefsUtils.remove(getContext(), "sp_live_info");
        SharedPrefsUtils.remove(getContext(), "sp_live_anchor_id");
        SharedPrefsUtils.remove(getContext(), "sp_live_course_info");
    }

    public boolean isGroupChat2() {
        return isGroupChat;
    }

    public final void registerNoisyReceiver() {
        IntentFilter downloadComplete = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The receiver is registered on the activity with the app's broadcast permission, so only
        // senders holding that permission reach it.
        getActivity().registerReceiver(noisyReceiver, downloadComplete,
                BroadcastPermissions.getBroadcastPermission(getContext()), null);
    }

    public final void showCommonGroupTitle(GroupChatInfo groupChatInfo) {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "showCommonGroupTitle...");

        // A null group info leaves the title and footer unchanged.
        if (groupChatInfo == null) {
            return;
        }
        titleView2.setText(groupChatInfo.getCircleName());
        showFooterTypes();
    }

    public final void endRecord() {
        // Returns early when the fragment is detached, because the resource strings and context
        // used below need an attached fragment.
        if (!isAdded()) {
            return;
        }
        LogFacade.createWriter().getLogger().i("ChattingFragment", "endRecord..");

        // Audio focus and both pending record messages are dropped before the recording is
        // stopped, so a queued timer message cannot act on a recording that has already ended.
        audioManager.abandonAudioFocus(null);
        recordHandler.removeMessages(9);
        recordHandler.removeMessages(10);
        voiceRecordWindow.setVisibility(View.GONE);
        footerFragment.resetVoiceButton();
        // A cancelled recording is thrown away without a length check; the cancel flag is cleared
        // at the end in both cases so the next recording starts uncancelled.
        if (voiceRecordWindow.isCancelRecord()) {
            recorder.cancel();
        } else {
            int length = 0;
            try {
                length = recorder.stopRecordingSeconds();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String noPermissionStr = getResources().getString(R.string.recording_without_permission);
            String tooShortStr = getResources()
                    .getString(R.string.the_recording_time_is_too_short);
            String otherError = getResources().getString(R.string.send_failure_please);
            // A positive length is the recorded duration in seconds and is sent along with the
            // file path; zero, which is also the result when stopping throws, shows the too-short
            // message.
            if (length > 0) {
                sendVoiceFromPath(recorder.getCurrentFilePath(getContext()), Integer.toString(length));
            } else if (length == 401) {
                CxToast.makeText(getContext(), noPermissionStr).show();
            } else {
                CxToast.makeText(getContext(), tooShortStr).show();
            }
        }
        voiceRecordWindow.setCancelRecord(false);
    }

    public boolean isTargetMessage(EMMessage message) {
        String targetChatId = ChatManager.getConversationId(message);
        boolean equals = TextUtils.equals(chatId, targetChatId);
        return equals;
    }

    /**
     * Returns null for a null or non-file source. The copy is named with a second-precision stamp,
     * yyyyMMddHHmmss, which is 14 digits, so two copies made in the same second get the same name.
     */
    public final File copyImageToTemp(File src) {
        if (src != null && src.isFile()) {
            File tempDir = AppDirectories.getExternalCacheSubDirectory(
                    getContext(), "temp").getDirectory();
            if (!tempDir.exists())
                tempDir.mkdirs();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            File dest = new File(tempDir, "图片" + df.format(date) + ".jpg");
            ImageLoader2.copyFile(src, dest);
            return dest;
        }
        return null;
    }

    public final void showDeleteMessageDialog(final EMMessage message) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(R.string.del_chat_message_tip);
        dialog.setPositiveButton(
                com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is refreshed right after deletion so the removed message leaves
                        // the screen.
                        ChattingFragment.deleteMessage(ChattingFragment.this, message);
                        ChattingFragment.this.chatManager2.refresh();
                    }
                });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    // moves the withdraw button right before the forward button
    public final void reorderPopupButtons(List<PopupItemButton> listPopupBtn) {
        PopupItemButton forwardPos = PopupItemButton.BUTTON_FORWARD;
        if (listPopupBtn.contains(forwardPos)) {
            PopupItemButton multiSelectPos = PopupItemButton.BUTTON_WITHDRAW;
            if (listPopupBtn.contains(multiSelectPos)) {
                boolean bRemoved = listPopupBtn.remove(multiSelectPos);
                int index = listPopupBtn.indexOf(forwardPos);
                // Insertion happens only if the removal succeeded, so the list never gains a
                // second withdraw entry.
                if (bRemoved) {
                    listPopupBtn.add(index, multiSelectPos);
                }
            }
        }
    }

    public boolean isFromSelf() {
        // No group info means the chat is not treated as owned by the current account.
        if (groupInfo == null) {
            return false;
        }
        return groupInfo.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Same rules as copyImageToTemp, with an .amr name for voice files.
     */
    public final File copyVoiceToTemp(File src) {
        if (src != null && src.isFile()) {
            File tempDir = AppDirectories.getExternalCacheSubDirectory(
                    getContext(), "temp").getDirectory();
            if (!tempDir.exists())
                tempDir.mkdirs();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            File dest = new File(tempDir, "语音" + df.format(date) + ".amr");
            ImageLoader2.copyFile(src, dest);
            return dest;
        }
        return null;
    }

    public final void showFooterTypes() {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "showJobHuntView...");

        // The footer always gets exactly one toolbar item, the group-chat entry.
        List<ChatToolbarItem> items = new ArrayList<>();
        items.add(new ChatToolbarItem(R.string.tag_community_chat, R.drawable.ic_chat_footer_type_group));
        if (footerFragment != null) {
            footerFragment.setCourseItems(items);
        }
    }

    /**
     * ForwardActivity reads the keys sourceData, forwardMode and attachments, so they must match
     * on both sides.
     */
    public void startForward(int type, SourceData sourceData, ArrayList<Attachment> muliSelects, int requestCode) {
        Intent intent = new Intent(getContext(), ForwardActivity.class);
        Bundle bd = new Bundle();
        bd.putParcelable("sourceData", sourceData);
        bd.putInt("forwardMode", type);
        bd.putParcelableArrayList("attachments", muliSelects);
        intent.putExtras(bd);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A position counts as visible when it is at least pageIndex minus REQUEST_CODE_SELECT_FILE.
     * Example: with 30 and 10, positions 20 and above are visible; with both at their initial 0,
     * every non-negative position is.
     */
    public boolean isPositionVisible(int position) {
        if (position >= pageIndex - REQUEST_CODE_SELECT_FILE) {
            return true;
        }
        return false;
    }

    public final void startGroupReport(String type) {
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle bd = new Bundle();
        if (!TextUtils.isEmpty(chatId)) {
            // The report opens from the observer once the contact loads; with no contact found, no
            // sourceId is added.
            viewModel.loadContact(chatId).observe(this, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                    if (contactPersonInfo != null) {
                        // The puid is parsed as a long for sourceId; a value that is not numeric
                        // throws here.
                        bd.putLong("sourceId", Long.valueOf(contactPersonInfo.getPuid()));
                    }
                    ChattingFragment.handleNavigation(ChattingFragment.this, type, bd, intent);
                }
            });
        } else {
            startActivityWithArgs(type, bd, intent);
        }
    }

    public final void showGroupPublicDialog(ChatGroupPublicBean publicBean) {
        if (publicBean == null) {
            return;
        }

        LogFacade.createWriter().getLogger().i("ChattingFragment", "showGroupPublicDialog..");

        new GroupPublicDialog(getContext(), publicBean).show();
    }
}
