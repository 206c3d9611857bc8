package com.elnoren.mobile.chat.ui;
import event.PlayerStateEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import app.contacts.ContactPersonDao;
import app.content.GsonHolder;
import app.sso.HttpHelper;
import chat.model.ChatGroupInfo;
import chat.model.GroupWrapper;
import task.BackgroundWork;
import task.JobFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.util.ChatGroupCache;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EmConversationCache;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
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

    public static final int REQUEST_CODE = 65320;
    public static Executor sCommonExecutor = ThreadPools.getExecutor();

    public String chatId;
    public String currentUid;
    public TextView titleView;
    public AutoSizeTextView titleView2;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public EMConversation conversation;
    public String chatName;
    public ChatRecordListView recordListView;

    public AudioManager audioManager;
    public com.elnoren.record.VoiceRecorder recorder;
    public ContactPersonInfo contactInfo;

    public ExecutorService executor = Executors.newFixedThreadPool(3);//创建一个线程池
    public EmConversationCache conversationCache;

    public VoiceRcdWindow voiceRcdWindow;
    public ChatMessageMenuPopupWindow popupWindow;

    public TextView hintDismissView;

    public boolean groupChatMode = false;
    public ChatRecordManager chatManager2;
    public ContactPersonDao contactManager;

    public Handler mainHandler = new Handler();

    public ChattingViewModel viewModel;
    public AlbumBucketLoader taskQueue;
    public RecentImagePopup chatAdapter;

    public boolean isDraftSet = false;
    public boolean atMeHintShown;
    public int unreadCount = 0;
    public Button actionButton2;

    public static void startGroupChat(Context context, String chatId) {
        LogFacade.createWriter()
                .logger()
                .i("ChattingFragment", "startGroupChat chatId = " + chatId);
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("imGroupName", chatId);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for this call.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A missing group, an empty name, or a name ending in "_" plus the group id all count as a
     * default name. For example, a group with id 42 and the name "abc_42" counts as default.
     */
    public static boolean isGroupInfoNameDefault(GroupWrapper emGroup) {
        if (null == emGroup) return true;
        // getGroupName() must not return null here, because equals is called on the literal and
        // endsWith is called on the result.
        return "".equals(emGroup.getGroupName()) ||
                emGroup.getGroupName()
                        .endsWith("_" + emGroup.getGroupId());
    }

    public static String getMessageFileUrl(EMMessage emMessage) {
        EMMessageBody body = emMessage.getBody();
        if (body instanceof EMFileMessageBody) {
            return ((EMFileMessageBody) body).getRemoteUrl();
        }

        return null;
    }

    public static void reportChatMessage(final Context context, EMMessage emMessage) {
        final HashMap<String, Object> params = new HashMap<>();
        switch (emMessage.getType()) {
            case TXT: {
                EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
                if (!TextUtils.isEmpty(body.getMessage())) {
                    params.put("content", body.getMessage());
                }
                break;
            }
            case IMAGE: {
                String url = getMessageFileUrl(emMessage);
                if (!TextUtils.isEmpty(url)) {
                    params.put("imgUrl", url);
                }
                break;
            }
            case VOICE: {
                String url = getMessageFileUrl(emMessage);
                if (!TextUtils.isEmpty(url)) {
                    params.put("voiceUrl", url);
                }
                break;
            }
            case CMD:
                EMCmdMessageBody body = (EMCmdMessageBody) emMessage.getBody();
                if (!TextUtils.isEmpty(body.action())) {
                    params.put("action", body.action());
                }
                break;
        }
        // The ext value is added only when serialization gives a non-empty string. The other
        // fields are also added only when non-empty, so the request may carry no content field at
        // all.
        String ext = serializeExtension(emMessage);
        if (!TextUtils.isEmpty(ext)) params.put("ext", ext);
        int chatType = 0;
        String chatMode = null;
        // chatMode is set only for group chats that have cached group info. chatType is 0 for
        // groups, 1 for one-to-one chats and 2 for chat rooms, and it stays 0 for any other type.
        if (emMessage.getChatType() == EMMessage.ChatType.GroupChat) {
            chatType = 0;
            ChatGroupInfo groupInfo = ChatGroupCache.getInstance().getGroupInfo(emMessage.getTo());
            if (groupInfo != null) {
                chatMode = groupInfo.getGroupType();
            }
            ChatManager chatManager = ChatManager.getInstance(context);
            GroupWrapper emGroup = ChatManager.getCachedGroup(emMessage.getTo());
            params.put("chatName", chatManager.getGroupTitle(emGroup));
            List<String> uids = new ArrayList<>();
            // Each avatar uid is followed by ";", so the chatIco value ends with a separator. For
            // example, uids a and b give "a;b;". No uids give an empty string.
            uids = chatManager.getGroupAvatars(emGroup, uids);
            StringBuilder temp = new StringBuilder();
            for (String uid : uids) {
                temp.append(uid).append(";");
            }
            params.put("chatIco", temp.toString());
        } else if (EMMessage.ChatType.Chat == emMessage.getChatType()) {
            chatType = 1;
        } else if (EMMessage.ChatType.ChatRoom == emMessage.getChatType()) {
            chatType = 2;
        }
        final String url = ApiUrls.buildAddChatMessageUrl(chatType, emMessage.getTo(), emMessage.getMsgId(), chatMode);
        // The report runs on the shared executor, and a request failure is only logged. The group
        // update below runs at once, without waiting for the report to finish.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        try {
                            HttpHelper.getTextWithQuery(url, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, sCommonExecutor)
                .execute();
        updateGroupMessage(context, emMessage);
    }

    @Override
    public void setInputText(String msgId) {

        // A message id that the chat client no longer knows is ignored without any other effect.
        if (EMClient.getInstance()
                .chatManager()
                .getMessage(msgId) == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity2) {
            ((BaseActivity2) activity).hideKeyboard3();
        }
        // The 100 ms delay lets the keyboard finish hiding before the message is sent again.
        mainHandler.postDelayed(() -> sendIfNetworkAvailable(msgId), 100);
    }

    @Override
    public void onUploadFinished(VideoUploadManager.VideoInfo videoInfo, Attachment att) {
        if (TextUtils.isEmpty(videoInfo.getMsgId())) return;
        String msgId = videoInfo.getMsgId();
        // Passing true to getMessage tells the conversation to search its stored messages as well
        // as the loaded ones.
        EMMessage emMessage = conversation.getMessage(msgId, true);
        if (emMessage == null) return;
        String toChatId = emMessage.getStringAttribute("to_chat", null);
        if (TextUtils.isEmpty(toChatId)) return;
        // Uploads continue after the user leaves a chat. A result is applied only when the
        // message's to_chat marker names this fragment's chat, so one chat never sends another
        // chat's video.
        if (!TextUtils.equals(toChatId, chatId)) return;
        // Clearing to_chat and temp_video_path marks the placeholder as finished, so a repeated
        // callback for the same message returns early at the empty check above.
        emMessage.setAttribute("to_chat", "");
        emMessage.setAttribute("temp_video_path", "");
        String json = GsonHolder.gson().toJson(att);
        try {
            emMessage.setAttribute("attachment", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageWithAttachment(emMessage, att, false);
    }

    @Override
    public boolean isGroupChat() {
        ChatGroupInfo chatGroupInfo = ChatGroupCache.getInstance()
                .getGroupInfo(chatId);
        if (chatGroupInfo == null) return false;
        return chatGroupInfo.isType103GroupSet();
    }

    @Override
    public void onUploadStart(VideoUploadManager.VideoInfo videoInfo) {
        // A placeholder text message is created only when the upload has no message id yet. Its id
        // is stored back on videoInfo so that onUploadFinished can find it and replace its body.
        if (TextUtils.isEmpty(videoInfo.getMsgId())) {
            EMMessage emMessage = EMMessage.createTxtSendMessage("[视频]", chatId);
            emMessage.setAttribute("temp_video_path", videoInfo.getLocalUri());
            emMessage.setAttribute("to_chat", chatId);
            ChatManager.saveMessage2(emMessage);
            videoInfo.setMsgId(emMessage.getMsgId());
            chatManager2.scrollToBottom();
        }
    }

    public final void forwardAttachment(EMMessage emMessage, Attachment attachment) {
        // Only course attachments are checked. Inside them, only type 4 (live) can be blocked, and
        // it is blocked when the live status is absent or its forward value is 0.
        if (attachment != null && attachment.getAttachmentType() == 15) {
            AttChatCourse courseItem = attachment.getAtt_chat_course();
            // 4是直播
            if (courseItem.getType() == 4) {
                LiveStatus liveStatus = courseItem.getLiveStatus(LiveStatus.class);
                // 直播有转发，没有liveStatus 或者 forward为0都不允许转发
                if (liveStatus == null || liveStatus.getForward() == 0) {
                    CxToast.makeText(getContext(), "该直播不允许转发").show();
                    return;
                }
            }
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        Account user = new Account();
        user.setUid(emMessage.getFrom());
        sourceData.setUser(user);
        ForwardAttachmentFactory.start(this, sourceData);
    }

    public final boolean hasVoiceToText(EMMessage emMessage) {
        // Only voice messages that carry a voiceToText attribute count; other message types always
        // give false, even if they have the attribute.
        return (emMessage.getType() == EMMessage.Type.VOICE) && emMessage.getStringAttribute("voiceToText", null) != null;
    }

    public LiveData<Bitmap> loadBitmapLiveData(final File file, String url) {
        MutableLiveData<Bitmap> mutableLiveData = new MutableLiveData<>();
        Glide.with(getContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap is written to the file only when no file exists there yet, so
                        // an existing cached copy is never overwritten. A write failure is logged,
                        // and the bitmap is still delivered.
                        if (!file.isFile()) {
                            try {
                                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                                resource.compress(Bitmap.CompressFormat.JPEG, 80, os);
                                os.flush();
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        EventBus.getDefault()
                                .post(new PlayerStateEvent());
                        // postValue is used because the LiveData may be observed from another
                        // thread. Observers receive the bitmap on success and null on failure, so
                        // they must handle null.
                        mutableLiveData.postValue(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        mutableLiveData.postValue(null);
                    }
                });
        return mutableLiveData;
    }


    public final void showJobHuntGroupTitle(GroupChatInfo groupChatInfo) {
        LogFacade.createWriter()
                .logger()
                .i("ChattingFragment", "showJobHuntGroupTitle...");
        titleView.setVisibility(View.GONE);
        titleView2.setVisibility(View.VISIBLE);
        // A null groupChatInfo shows an empty title. Removing the click listener makes this title
        // a plain label.
        chatName = groupChatInfo == null ? "" : groupChatInfo.getCircleName();
        titleView2.setText(chatName);
        titleView2.setOnClickListener(null);
    }

    public final void forwardMessageBody(final EMMessage.Type type, final EMMessageBody body) {
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(type);
        chatMessageBody.setMessageBody(body);
        forwardChatMessage(chatMessageBody);
    }

    public void saveContactPerson(final String uid, final String name, final String fid) {
        LogFacade.createWriter()
                .logger()
                .i("ChattingFragment", "saveContactPerson..");
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        // The save runs on this fragment's own three-thread pool, not the shared
                        // executor, so it competes only with this fragment's other background
                        // work.
                        contactManager.saveImUser(uid, name, fid);
                        return null;
                    }
                }, executor)
                .execute();


    }

    public final void showJobHuntView() {
        LogFacade.createWriter()
                .logger()
                .i("ChattingFragment", "showJobHuntView...");
        List<ChatToolbarItem> items = new ArrayList<>();
        ChatToolbarItem toolbarItem = new ChatToolbarItem(R.string.topic_job_hunt, R.drawable.ic_topic_job_hunt);
        items.add(toolbarItem);
        toolbarItem = new ChatToolbarItem(R.string.topic_study_community, R.drawable.ic_topic_study_community);
        items.add(toolbarItem);

        // footerFragment is created when the field is initialised, but the null check keeps this
        // safe if the field is later cleared.
        if (footerFragment != null) {
            footerFragment.setCourseItems(items);
        }
    }

    public final void forwardPicture(String path, String url) {
        List<ForwardPictureInfo> forwardPictureInfoList = new ArrayList<>();
        ForwardPictureInfo fpi = new ForwardPictureInfo();
        fpi.setLocalPath(path);
        fpi.setImgUrl(url);
        forwardPictureInfoList.add(fpi);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(forwardPictureInfoList);
        startForward(2, sourceData, null, 16539);
    }

    public final void showRecentImagePopup() {
        // This returns quietly when there is no loader or no latest album item.
        if (taskQueue == null) return;
        AlbumItem dec = taskQueue.getLatestItem(getActivity());
        if (dec == null) return;
        long lastTime = getLastRecentImageTime();
        // An item whose time is at or before the stored time has already been offered, so each new
        // image triggers the popup at most once.
        if (dec.getTokenTime() <= lastTime) return;
        // The popup is offered only for an image taken within the last ten minutes (10 * 60 * 1000
        // = 600000 ms); an older latest item is ignored even if it has never been shown.
        if ((System.currentTimeMillis() - dec.getTokenTime()) > 10 * 60 * 1000L) return;
        // The time is stored before the image is loaded, so an item that then fails the path check
        // below is still treated as offered and will not come back.
        setLastRecentImageTime(dec.getTokenTime());
        String imgUrl = dec.getMediaPath();
        if (StringUtils3.isEmpty(imgUrl)) {
            imgUrl = dec.getMediaPath();
        }
        if (StringUtils3.isEmpty(imgUrl)) return;
        Glide.with(this)
                .load(imgUrl)
                .into(chatAdapter.imageView);
        chatAdapter.bindClick(imgUrl);
        // Showing waits 300 ms and dismissal waits 5300 ms from the same moment, so the popup
        // stays up for about five seconds unless dismissed earlier.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatAdapter.showAsDropDown(
                        recordListView,
                        (int) -DimensionUtils.dpToPx(getContext(), 12.0F),
                        (int) -DimensionUtils.dpToPx(getContext(), 136.0F),
                        Gravity.END);
                PopupManager.getInstance().add(chatAdapter);
            }
        }, 300L);
        // Dismissal runs on a timer whether or not the popup was shown or already closed, so any
        // exception it throws is caught and only logged.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    chatAdapter.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5300L);
    }
}
