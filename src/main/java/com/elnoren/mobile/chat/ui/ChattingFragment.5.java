package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import ui.bottomoptions.BottomOptionsWindow;
import cache.CacheFileUtil;
import callback.MessageCallback;
import app.chat3.CustomerServiceApi;
import chat.model.GroupWrapper;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMsgBody;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.GroupChatInfoManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoicePlayHelper;
import com.elnoren.mobile.chat.util.ReadUsersCache;
import com.elnoren.mobile.chat.util.VoiceCallUtils;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactPickListener;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.contacts.ContactPersonDao;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import org.json.JSONArray;
import permission.PermissionRequester;
import io.reactivex.functions.Consumer;
import app.api.UserApi2;
import app.util4.CommonUtils2;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2
        implements View.OnClickListener,
        ChatExpressionCallback,
        EMCallBack,
        ChoiceModeListener,
        AbsListView.OnScrollListener,
        VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterListener, SensorEventListener, ChatForwardManager.SelectListener, ChatPresenterView {

    public static final int VOICE_LEVEL_MAX = 21;

    public VoiceRecorder recorder;
    public Button actionButton;
    public View loadingView;
    public ChatRecordManager chatManager2;
    public ContactPersonDao contactManager;
    public ChatManager chatDataManager;
    public int chatType;
    public PermissionRequester permissionHelper;
    public boolean isFollower;
    public View actionContainer;
    public boolean isFollowed;
    public TextView titleView;
    public AutoSizeTextView titleView2;
    public ViewGroup inputContainer;
    public Button actionButton2;
    public ContactPersonInfo contactInfo;
    public GroupWrapper groupInfo;
    public String chatId;
    public ChatRecordAdapter messageAdapter;
    public EMConversation conversation;
    public VoiceRcdWindow voiceRecordWindow;
    public boolean isGroupChat = false;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public List<ChatMessageEntry> messageItems = new ArrayList<>();

    public final void sendDalneTiaFiles(final List<DalneTiaFile1> selectedFiles) {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return;
        }
        final List<Attachment> attachments = new ArrayList<>();
        final List<AttVideo> videos = new ArrayList<>();
        for (DalneTiaFile1 file : selectedFiles) {
            Attachment videoAttachment = DalneTiaFileUtils.toVideoAttachmentFromCloud(file);
            if (videoAttachment != null) {
                if (videoAttachment.getAtt_video() != null) {
                    videos.add(videoAttachment.getAtt_video());
                }
                attachments.add(videoAttachment);
            } else {
                Attachment attachment = ForwardAttachmentFactory.createDalneTiaAttachment(file);
                attachments.add(attachment);
            }
        }
        if (videos.isEmpty()) {
            sendAttachmentList(attachments);
        } else {
            // 视频封面需要先取得宽高，全部完成后再发送
            final CountDownLatch latch = new CountDownLatch(videos.size());
            for (int i = 0; i < videos.size(); i++) {
                final AttVideo video = videos.get(i);
                String imgUrl = video.getCoverUrl();
                String fileName = CacheFileUtil.getCachePath(imgUrl);
                final File file = new File(fileName);
                // A cached cover is measured in place and counts down at once; only uncached
                // covers are fetched and keep the spinner visible.
                if (file.isFile()) {
                    latch.countDown();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decode reads outWidth/outHeight without allocating pixel memory
                    // for the cover.
                    options.inJustDecodeBounds = true;
                    NBSBitmapFactoryInstrumentation.decodeFile(fileName, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    video.setVideoWidth(width);
                    video.setVideoHeight(height);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    // observeForever is not tied to the fragment lifecycle, so this callback can
                    // fire after the view is gone; the context check below guards hiding the
                    // loading view.
                    loadCoverBitmap(file, imgUrl).observeForever(new Observer<Bitmap>() {
                        @Override
                        public void onChanged(@Nullable Bitmap bitmap) {
                            // Counted down even when the bitmap is null or recycled, so a failed
                            // cover load still lets the batch send, with that video's size left
                            // unset.
                            latch.countDown();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                video.setVideoWidth(bitmap.getWidth());
                                video.setVideoHeight(bitmap.getHeight());
                            }
                            // Only the callback that brings the count to zero sends, so the list
                            // goes out once from the asynchronous path.
                            if (latch.getCount() == 0) {
                                sendAttachmentList(attachments);
                                if (!ImageLoader2.isActivityDestroyed(ChattingFragment.this.getContext())) {
                                    loadingView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
                // Covers this synchronous path when every cover was already cached: the last
                // countDown happens inside the loop and no callback will send. When an earlier
                // async load already reached zero, this check can also be true.
                if (latch.getCount() == 0) {
                    sendAttachmentList(attachments);
                }
            }
        }
    }

    public final void startActivityWithAccount(String type, Bundle bundle, Intent intent) {
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public final boolean checkLogin() {
        return LoginHelper.checkLogin(getContext(), false);
    }

    /**
     * Returns true only when a background load was started from the normal entry; the search entry
     * refreshes synchronously and returns false.
     */
    public final boolean loadInitData() {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadInitData..from = " + chatType);
        if (chatType == CommonConstants.FROM_MESSAGE_SEARCH) {
            Bundle arguments = getArguments();
            long targetMsgTime = 0L;
            if (arguments != null) {
                targetMsgTime = arguments.getLong("firstMsgTime", 0L);
            }
            chatManager2.setHasMoreDown(true);
            // The in-memory conversation is cleared so only the window around the search result is
            // shown.
            conversation.clear();
            // Loads 30 messages downward starting one millisecond before the search hit, so the
            // hit itself is the first message; e.g. firstMsgTime 1000 searches from 999.
            List<EMMessage> emMessageList = conversation.searchMsgFromDB(targetMsgTime - 1, 30, EMConversation.EMSearchDirection.DOWN);
            for (EMMessage message : emMessageList) {
                conversation.insertMessage(message);
            }
            // Fewer than 30 results means the end of history was reached, so downward paging
            // stops.
            if (emMessageList.size() < 30) {
                chatManager2.setHasMoreDown(false);
            }
            String keyword = null;
            if (arguments != null) {
                keyword = arguments.getString("kw");
            }
            // The keyword mark is attached to the first loaded message, which is the search hit.
            if (!CommonUtils2.anyCollectionEmpty(emMessageList) && !TextUtils.isEmpty(keyword)) {
                MsgMarkInfo markInfo = new MsgMarkInfo();
                markInfo.setKeyword(keyword);
                markInfo.setMsgId(emMessageList.get(0).getMsgId());
                messageAdapter.setMsgMarkInfo(markInfo);
            }
            chatManager2.refresh();
        } else {
            int messageCount = conversation != null && conversation.getAllMessages() != null ? conversation.getAllMessages().size() : 0;
            // Early history is only loaded when both the shown list and the conversation are
            // small; returns true so the caller knows a load was started.
            if (messageItems.size() <= 10 && messageCount < 20) {
                chatManager2.loadMoreInThread();
                return true;
            }
        }
        return false;
    }

    public final void sendForwardedConversations(final ArrayList<ConversationInfo> selectedConversations) {
        if (selectedConversations == null || selectedConversations.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        for (ConversationInfo info : selectedConversations) {
            Attachment attachment = ForwardAttachmentFactory.createConversationAttachment(info);
            if (attachment != null) {
                attachmentList.add(attachment);
            }
        }
        sendAttachmentList(attachmentList);
    }

    public final void requestLocationPermission() {
        permissionHelper.requestEach("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION")
                .subscribe(permission -> onLocationPermissionResult(permission));
    }

    public void openMyChatGroups() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT_GROUP_CHOICE);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65350);
    }

    public final List<String> getAttachmentOptions() {
        List<String> optionType = new ArrayList<>();
        optionType.add(getResources().getString(R.string.pc_file));
        optionType.add(getResources().getString(R.string.pupop_window_local_file));
        return optionType;
    }

    public final void loadGroupChatInfo(final GroupChatInfo groupChatInfo) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadJobHuntData...");
        String puid = AccountManager.getInstance().getAccount().getPuid();
        RetrofitProvider.createTokenRetrofit("https://groupapi.example/")
                .create(CustomerServiceApi.class)
                .getJobHuntGroupChats(puid, chatId).observe(this, new Observer<Resource2<TDataList<GroupChatInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<GroupChatInfo>> response) {
                        // Loading states are ignored; only a final success or error decides which
                        // header is shown.
                        if (response.isLoading()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            if (response.data != null) {
                                TDataList<GroupChatInfo> data = response.data;
                                if (data.getResult() == 1) {
                                    String msg = data.getMsg();
                                    if(data.getData() != null && data.getData().getList() != null && data.getData().getList() != null){
                                        List<GroupChatInfo> list = data.getData().getList();
                                        for (GroupChatInfo bean : list) {
                                            // Group chat type "6" switches the screen to the
                                            // job-hunt view and refreshes the cached group entry;
                                            // the first match returns, skipping the plain group
                                            // view.
                                            if (TextUtils.equals(bean.getLcGroupChatType(), "6")) {
                                                markJobHuntChat(ChattingFragment.this);
                                                showJobHuntGroup(ChattingFragment.this, bean);
                                                GroupChatInfoManager.getInstance(getContext()).removeGroupChat("" + bean.getCircleId());
                                                GroupChatInfoManager.getInstance(getContext()).updateGroupChatInfo("" + bean.getCircleId(), bean.getCircleName(), "6");
                                                return;
                                            }
                                        }
                                    }else {
                                        LogFacade.createWriter().logger().e("ChattingFragment", "msg = " + msg);
                                    }
                                } else {
                                    LogFacade.createWriter().logger().e("ChattingFragment", "error  = " + data.getErrorMsg());
                                }
                            }

                            // Reached on success without a type-"6" group, including result codes
                            // other than 1 or empty data.
                            showGroupChat(ChattingFragment.this, groupChatInfo);
                        } else if (response.isError()) {
                            // Errors still fall back to the ordinary group view so the screen is
                            // not left without a header.
                            LogFacade.createWriter().logger().e("ChattingFragment", "isError = ");
                            showGroupChat(ChattingFragment.this, groupChatInfo);
                        }
                    }
                });
    }

    public final void sendAttentionMessage() {
        if (StringUtils3.isEmpty(contactInfo.getUid())) {
            return;
        }
        String msg = getString(R.string.send_attention_chat_msg);
        sendTextMessage(msg, null, null);
    }

    public void openChat() {
        // Same unit (fid): call directly. Different unit: call directly only if isFollowed,
        // otherwise follow the follow-state path.
        if(TextUtils.equals(AccountManager.getInstance().getAccount().getFid(),contactInfo.getFid())) { //机构内
            VoiceCallUtils.startVoiceCall(getContext(),chatId,contactInfo);
        }else if(!TextUtils.equals(AccountManager.getInstance().getAccount().getFid(),contactInfo.getFid()) && isFollowed){ //机构外
            VoiceCallUtils.startVoiceCall(getContext(),chatId,contactInfo);
        }else if(!TextUtils.equals(AccountManager.getInstance().getAccount().getFid(),contactInfo.getFid())){
            startVoiceCall(isFollower, isFollowed);
        }
    }

    @Override
    public String getMessageText(EMMessage message) {
        // Read counts are only shown in group chats; single chats get an empty string.
        if (groupInfo == null) {
            return "";
        }
        MsgReadUsers users = ReadUsersCache.getInstance().getReadUsers(message);
        StringBuilder builder = new StringBuilder();
        // Format "<has read>N/M": read count over the total tracked for that message, e.g. 3/10.
        builder.append(getString(R.string.has_read)).append(users.getReadUserCount()).append("/").append(users.size());
        return builder.toString();
    }

    public final void showAttachmentMenu(){
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.show(getContext(), getAttachmentOptions());
        bottomOptionsWindow.showAtBottom(titleView);
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener(){

            @Override
            public void onTitleClick(String title) {
                if(StringUtils3.isEqual(title,getResources().getString(R.string.pupop_window_local_file))){
                    openLocalFiles(ChattingFragment.this);
                }else if(StringUtils3.isEqual(title,getResources().getString(R.string.pc_file))){
                    openPcFiles(ChattingFragment.this);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public long getLastRecentImageTime() {
        LogFacade.createWriter().logger().i("ChattingFragment", "getLastRecentImageTime");
        SharedPreferences sharedPref = getActivity().getSharedPreferences("recent_picture", 0);
        return sharedPref.getLong("last_picture_time", 0);
    }

    public void loadUnitConfigList(final ContactPersonInfo personalInfo, final MessageCallback<Boolean> callback) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadUnitConfigList..");
        if (personalInfo == null) {
            callback.onFailed(-1, "personalInfo is null");
            return;
        }
        ViewHelper.setVisible(loadingView, true);
        Account account = AccountManager.getInstance().getAccount();
        RetrofitProvider.createTokenRetrofit("https://userapi.example/")
                .create(UserApi2.class).getUserUnits(personalInfo.getPuid(), account.getPuid())
                .observe(this, new Observer<Resource2<ResponseResult<UserUnit>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ResponseResult<UserUnit>> response) {
                        // Only success is handled; on error or loading the callback is never
                        // called and the loading view stays visible.
                        if (response.isSuccess()) {
                            ViewHelper.setVisible(loadingView, false);
                            ResponseResult<UserUnit> result = response.data;
                            boolean hasIntersection = false;
                            if (result != null && result.getResult() == 1) {
                                UserUnit data = result.getData();
                                if (data != null && data.getFidList() != null) {
                                    // true when the other user shares at least one unit with the
                                    // current account.
                                    hasIntersection = hasIntersectionUnit(data.getFidList());
                                }
                            }
                            callback.onSuccess(hasIntersection);
                        }
                    }
                });
    }

    public void sendExpression(ExpressionInfo expressionInfo) {
        EMMessage emmessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // Expressions are sent as text "[description]" so clients without the expression still
        // show readable text; expression_id carries the resource name.
        EMTextMessageBody txtBody = new EMTextMessageBody("[" + expressionInfo.getDescription() + "]");
        emmessage.setAttribute("expression_id", expressionInfo.getResName());
        emmessage.addBody(txtBody);
        sendMessage3(emmessage);
    }

    public void stopVoice() {
        LogFacade.createWriter().logger().i("ChattingFragment", "stopVoice..");
        VoicePlayHelper.stopPlayback(getContext());
    }

    public void openWebViewer() {
        JSONArray uids = buildUidArray();
        // Nothing to show without member uids, so the viewer is not opened.
        if (uids == null || uids.length() == 0) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getChatMembersUrl(getContext()));
        params.setUseClientTool(1);
        HashMap<String, String> postFields = buildUidsData(uids);
        params.setPostFields(postFields);

        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    public final ArrayList<ContactPersonInfo> getGroupContacts() {
        List<String> groupIds = new ArrayList<>();
        if (isGroupChat) {
            boolean hasChatGroupInfos = false;
            if (groupInfo != null) {
                // groupIds is the list returned by getMembers, and admins and the owner are
                // appended to it directly.
                groupIds = groupInfo.getMembers();
                groupIds.addAll(groupInfo.getAdmins());
                // Owner is added only when members or admins exist; an empty group counts as a
                // failure.
                if (!groupIds.isEmpty()) {
                    groupIds.add(groupInfo.getOwner());
                    hasChatGroupInfos = true;
                }
            }
            if (!hasChatGroupInfos) {
                CxToast.makeText(getContext(), "获取群聊信息失败！请稍后重试！").show();
                // Returns null, not an empty list, when group info is missing; callers must check
                // for null.
                return null;
            }
        } else {
            // A single chat has exactly two participants: the current user and the peer id.
            groupIds.add(AccountManager.getInstance().getAccount().getUid());
            groupIds.add(chatId);
        }
        ArrayList<ContactPersonInfo> result = new ArrayList<>();
        for (String uid : groupIds) {
            ContactPersonInfo info = new ContactPersonInfo();
            info.setUid(uid);
            result.add(info);
        }
        return result;
    }

    public void queryContactPerson(Set<String> ids, final ContactPickListener listener) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        UserLoadManager.getInstance(getContext()).loadUsersFromWebDefault(ids, new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                // Only the first loaded user is reported, even when several ids were requested.
                List result = (List) o;
                if (result != null && !result.isEmpty() && listener != null) {
                    listener.onPersonPicked((ContactPersonInfo) result.get(0));
                }
            }
        });
    }

    public void sendFile(File file) {
        // A missing file is silently dropped without sending.
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        message.setTo(chatId);
        EMFileMessageBody body = new EMNormalFileMessageBody(file);
        message.addBody(body);
        sendMessage3(message);
    }

    //对方返回的fidlist中有单位与我的fids_suported相同时返回true
    public boolean hasIntersectionUnit(List<Integer> fids) {
        List<UnitConfigInfo> fids_suported = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        // Either list missing means no shared unit can be proven, so false.
        if (fids == null || fids_suported == null) {
            LogFacade.createWriter().logger().i("ChattingFragment", "takeIntersectionUnits = null");
            return false;
        }
        for (Integer fid : fids) {
            int fidValue = fid;
            for (UnitConfigInfo fid_suported : fids_suported) {
                // Unit ids are compared by value through Objects.equals, so boxed Integer identity
                // does not matter.
                if (Objects.equals(Integer.valueOf(fid_suported.getFid()), Integer.valueOf(fidValue))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onVoiceInputStarted() {
        // Only starts when the record window is hidden, so a second press while recording does
        // nothing.
        if (voiceRecordWindow.getVisibility() == View.GONE) {
            // Playback is stopped first so it does not get mixed into the recording.
            stopVoice();
            voiceRecordWindow.setVisibility(View.VISIBLE);
            permissionHelper.request("android.permission.RECORD_AUDIO").subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        try {
                            getAudioManager(ChattingFragment.this).requestAudioFocus(null, 3, 2);
                            // Recording starts only after the permission is granted; any failure
                            // cancels the window and asks the user to check the recording
                            // permission.
                            getRecorder(ChattingFragment.this).startRecord(null, chatId, getContext(), 3, 1, 8000, 64);
                        } catch (Exception e) {
                            getVoiceRcdWindow(ChattingFragment.this).setCancelRecord(true);
                            stopVoiceRecord(ChattingFragment.this);
                            CxToast.makeText(getContext(), "请检查是否开启录音权限!").show();
                        }
                    }else{
                        CxToast.makeText(getContext(), getResources().getString(com.gartetor.R.string.public_permission_record_audio)).show();
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessageLongPress(final EMMessage message, boolean original) {
        return sendMessageWithAttachment(message, null, original);
    }

    public void initGroupNotice(){
        GroupSelector.getInstance().setSelectorCallback(groupSelectListener);
        GroupSelector.launchGroupSelector(getContext());
    }

    public final ChatMsgReply buildReply(EMMessage message, Attachment attachment){
        ChatMsgReply reply = new ChatMsgReply();
        reply.setUid(message.getFrom());
        ContactPersonInfo pinfo = contactManager.getPersonByUid(message.getFrom());
        if(pinfo != null){
            reply.setName(pinfo.getShowName());
        }
        reply.setTimestamp(message.getMsgTime());
        reply.setMessageId(message.getMsgId());
        reply.setMessageFrom(message.getFrom());
        reply.setMessageTo(message.getTo());
        reply.setGroup(isGroupChat);
        // The group id is set only for group chats, where chatId is the group.
        if (isGroupChat){
            reply.setMessageGroupId(chatId);
        }

        ChatMsgBody chatMsgBody = new ChatMsgBody();
        String attTitle = attachment != null? AttachmentHelper.getAttachmentTitle(attachment): "";
        // Preview text plus the attachment title forms the quoted reply content; the title is
        // empty without an attachment.
        String body = chatDataManager.buildMessagePreview(message,new ArrayList<>(),false).toString() + attTitle;
        chatMsgBody.setContent(body);

        if(message.getType() == EMMessage.Type.IMAGE){
            EMImageMessageBody emMsgBody = (EMImageMessageBody)(message.getBody());
            if (emMsgBody != null){
                chatMsgBody.setRemotePath(emMsgBody.getRemoteUrl());
            }
        }else if(message.getType() == EMMessage.Type.TXT){
            // A text message without an "attachment" attribute is marked as plain text.
            if(TextUtils.isEmpty(message.getStringAttribute("attachment",null))){
                chatMsgBody.setText(true);
            }
        }
        reply.setBody(chatMsgBody);
        return reply;
    }
}
