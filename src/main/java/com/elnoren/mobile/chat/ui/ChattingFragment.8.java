package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import cache.CacheFileUtil;
import callback.MessageCallback;
import app.dalnetia.DalneTiaUrls;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoicePlayHelper;
import com.elnoren.mobile.chat.util.ChatMessageUtils;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import app.content.GsonHolder;
import event.GetPublicEvent;
import app.launch.FragmentIntents;
import chat.model.GroupWrapper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Chat screen for one-to-one and group conversations.
 */
@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener,
        ChatExpressionCallback,
        EMCallBack,
        ChoiceModeListener,
        AbsListView.OnScrollListener,
        VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterListener,
        SensorEventListener,
        ChatForwardManager.SelectListener,
        ChatPresenterView {

    public String chatId;  // 环信用户ID 或环信群ID
    public String chatName;
    public boolean isGroupChat = false;

    public ContactPersonInfo contactInfo;
    public GroupWrapper groupInfo;

    public Button actionButton2;
    public TextView subtitleText;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public Handler mainHandler = new Handler();
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    public View emptyView2;
    public View loadingView;
    public TextView titleView;
    public Button bottomButton;
    public ChatMessageMenuPopupWindow popupWindow;

    public boolean isSearching = false;
    public long createTime = System.currentTimeMillis();
    public ChatRecordManager chatManager2;
    public ScreenCastController screenCastController;
    public NBSTraceUnit traceUnit;


    public final void clearCache() {
        VoicePlayHelper.stopPlayback(getContext());
    }

    /**
     * Adds the message to the forward selection and turns on choice mode, reporting a count of 1.
     */
    public final void sendAttachment(final EMMessage message, final Attachment attachment) {
        setChoiceMode(true);
        ChatForwardManager.getInstance().addToForward(message, attachment);
        onCountChanged(1);
    }

    /**
     * Resources that produce no attachment are skipped. If nothing is passed in, nothing is sent.
     */
    public final void attachResources(final List<Resource> resources) {
        if (resources == null || resources.isEmpty()) return;
        List<Attachment> messages = new ArrayList<>();
        for (Resource resource : resources) {
            Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount());
            if (attachment != null) messages.add(attachment);
        }
        sendAttachmentList(messages);
    }


    /**
     * Each openPostWebViewer method posts the uid list to its own page and returns under request
     * code 65320. Nothing opens when the uid list is null or empty.
     */
    public void openPostWebViewer1() {
        JSONArray jsonArray = buildUidArray();
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddSelectUrl(getContext(), 1));
        params.setUseClientTool(1);
        params.setPostFields(buildUidsData(jsonArray));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    public void openPostWebViewer2() {
        JSONArray jsonArray = buildUidArray();
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceSignViewUrl(getContext(), 1));
        params.setUseClientTool(1);
        params.setPostFields(buildUidsData(jsonArray));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    public void openPostWebViewer3() {
        JSONArray jsonArray = buildUidArray();
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.thesisTeacherStartUrl(getContext(), 1));
        params.setUseClientTool(1);
        params.setPostFields(buildUidsData(jsonArray));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    /**
     * The selector callback is registered even if no selector intent could be built.
     */
    public void selectResource() {
        Intent intent = ResourceSelectorFragment.buildIntent(getContext());
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);

    }

    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resources) {
            sendResources(ChattingFragment.this, resources);
        }
    };


    /**
     * At most 20 files can be picked. Each picked file or resource is sent as its own one-item
     * list, one at a time, in the order picked.
     */
    public final void selectDalneTiaFiles() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        // The cloud disk service needs an AppCompatActivity host; under any other host the picker
        // is not opened.
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromActivity((AppCompatActivity) getActivity(), rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> fileList) {
                if (fileList == null) {
                    return;
                }
                for (Object item : fileList) {
                    if (item instanceof DalneTiaFile1) {
                        List<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
                        dalneTiaFiles.add((DalneTiaFile1) item);
                        sendSelectedCloudFiles(ChattingFragment.this, dalneTiaFiles);
                    } else if (item instanceof Resource) {
                        List<Resource> resources = new ArrayList<>();
                        resources.add((Resource) item);
                        sendResources(ChattingFragment.this, resources);
                    }
                }
            }
        });

    }

    public final void openWebAppViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void dispatchAttachment(final EMMessage message, final Attachment attachment) {
        if (attachment != null) {
            handleAttachment(message, attachment);
        } else {
            dispatchMessageByType(message);
        }
    }


    /**
     * The send is delayed by 100 ms on the main thread.
     */
    public final void scheduleAttachmentHandling(final EMMessage message, final Attachment attachment) {
        mainHandler.postDelayed(() -> sendAttachmentMessage(message, attachment), 100L);
    }

    /**
     * Withdraws a message by sending a REVOKE_FLAG command to the conversation; the withdrawn
     * message is identified by its id in the "msgId" attribute.
     */
    public final void recallMessage(final EMMessage message) {
        boolean isSelfMessage = isFromSelf();
        // The 24-hour limit applies only when isFromSelf() is false and the message went out from
        // this device; otherwise the withdraw goes ahead at any age. Example: a message sent 25
        // hours ago is refused with a toast.
        if (!isSelfMessage && message.direct() == EMMessage.Direct.SEND) {// 判断是否是自己发的消息
            long messageTime = message.getMsgTime();
            long day = 24 * 60 * 60 * 1000;
            if ((System.currentTimeMillis() - messageTime) > day) {
                CxToast.makeText(getContext(), getString(R.string.can_recall_messages)).show();
                return;
            }
        }
        final EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (isGroupChat) {
            cmdMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("REVOKE_FLAG");
        cmdMessage.addBody(cmdMessageBody);
        cmdMessage.setTo(chatId);
        cmdMessage.setAttribute("msgId", message.getMsgId());
        // Messages received from someone else also carry their sender and time, which are only set
        // for incoming messages, so the receiving side can match the original message.
        if (isSelfMessage || isSelfManagerNotice(message)) {
            if (message.direct() != EMMessage.Direct.SEND) {
                cmdMessage.setAttribute("msgId_from", message.getFrom());
                cmdMessage.setAttribute("msgId_time", message.getMsgTime());
            }
        }
        // The SDK calls this back off the main thread, so view work is posted to mainHandler; the
        // data updates above the post run on the callback thread.
        cmdMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                markMessageSent(ChattingFragment.this, message);
                chatManager2.refresh();
                sendMessageNotice(getContext(), cmdMessage);

                //清除缓存的数据
                ChatFileManager.getInstance(getContext()).onMessageDeleted(message);

                // Incoming messages withdrawn here get a "withdrew a member message" tip, timed 1
                // ms after the original so it sorts right after it. Everything else gets a type 6
                // tip stored with the original message time.
                if ((isSelfMessage || isOwnMessage(ChattingFragment.this, message))
                        && message.direct() != EMMessage.Direct.SEND) {
                    ChatMessageUtils.insertTipMessage(message, getString(R.string.withdrew_a_member_message), message.getMsgTime() + 1);
                } else {
                    ChatMessageTip tip = new ChatMessageTip();
                    tip.setType(6);
                    if (message.getType() == EMMessage.Type.TXT) {
                        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                        String text = body.getMessage();
                        String attachmentStr = message.getStringAttribute("attachment", null);
                        String expression = message.getStringAttribute("expression_id", null);
                        // 纯文本消息
                        tip.setDescription(TextUtils.isEmpty(attachmentStr) && TextUtils.isEmpty(expression) ? text : null);
                    }
                    tip.setTime(System.currentTimeMillis());
                    EMMessage eMessage = ChatMessageUtils.createTipMessage(cmdMessage, tip);
                    eMessage.setMsgTime(message.getMsgTime());
                    ChatManager.saveMessage2(eMessage);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndRefresh();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CxToast.makeText(getContext(), "撤回失败").show();
                    }
                });
            }
        });
        // Sending happens last, after the status callback is in place, so the outcome is never
        // missed.
        EMClient.getInstance().chatManager().sendMessage(cmdMessage);
    }

    @Override
    public void onVideoUploadResult(VideoUploadManager.VideoInfo videoInfo, String errorMsg) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            CxToast.makeText(getContext(), errorMsg).show();
        }
    }


    /**
     * Re-dispatches a message that has no attachment, depending on its type: voice, image, text,
     * or any other body.
     */
    public final void dispatchMessageByType(final EMMessage message) {
        if (message.getType() == EMMessage.Type.VOICE) {
            sendVoiceAttachment(message);
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            loadingView.setVisibility(View.VISIBLE);
            // The image is resolved on the executor because it may touch disk or the network. The
            // sources are tried in order: the local file, then the cache file for the remote URL,
            // then a Glide download, and finally the thumbnail path.
            JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
                @Override
                public File doInBackground() {
                    EMImageMessageBody imagBody = (EMImageMessageBody) message.getBody();
                    // With no local path the job returns null right away, so the thumbnail
                    // fallback is never reached.
                    if (TextUtils.isEmpty(imagBody.getLocalUrl())) {
                        return null;
                    }
                    File imageFile = new File(imagBody.getLocalUrl());
                    if (imageFile.exists() && imageFile.isFile()) {
                        return imageFile;
                    }

                    String url = imagBody.getRemoteUrl();
                    String cacheFileUrl = CacheFileUtil.getCachePath(url);
                    File cacheFile = new File(cacheFileUrl);
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        return cacheFile;
                    }
                    try {
                        imageFile = (File) Glide.with(ChattingFragment.this.getContext()).load(url)
                                .Z0(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                            // The download is moved into the cache path so a later call finds it
                            // at the cache step. If the rename fails, the downloaded file is used
                            // where it is.
                            boolean rename = imageFile.renameTo(cacheFile);
                            return rename ? cacheFile : imageFile;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // Reached after a failed or empty download. The file may not exist, which
                    // onComplete checks before sending.
                    imageFile = new File(imagBody.thumbnailLocalPath());
                    return imageFile;
                }
            }, executor).whenDone(new TaskCallback<File>() {
                @Override
                public void onComplete(File file) {
                    loadingView.setVisibility(View.GONE);
                    // Null, missing or non-regular results end quietly; the loading view is
                    // already hidden.
                    if (file == null || !file.exists() || !file.isFile()) {
                        return;
                    }
                    EMImageMessageBody imgBody = new EMImageMessageBody(file);
                    imgBody.setSendOriginalImage(true);
                    String imagePath = ((EMImageMessageBody) message.getBody()).getRemoteUrl();
                    sendImageFile(ChattingFragment.this, file.getPath(), "");
                }

                @Override
                public void onError(Throwable error) {
                    loadingView.setVisibility(View.GONE);
                }
            });

        } else if (message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            // The forwarded text is the "TextSelected" attribute, not the body text. If the
            // attribute is absent, an empty string is forwarded.
            String txtContent = message.getStringAttribute("TextSelected", "");
            SourceData sourceData = new SourceData();
            ArrayList<String> txtList = new ArrayList<>();
            txtList.add(txtContent);
            sourceData.setTextContent(txtList);
            startForward(4, sourceData, null, 65365);
        } else {
            dispatchMessageBody(message.getType(), message.getBody());
        }
    }

    /**
     * Sends a redPacketReceive command to the current chat. The payload goes in "data" as a JSON
     * object; if it does not parse, the command is sent without it.
     */
    public final void sendRedPacketReceive(String redPaperDeatilStr) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else {
            message.setChatType(EMMessage.ChatType.Chat);
        }
        EMCmdMessageBody body = new EMCmdMessageBody("redPacketReceive");
        message.addBody(body);
        message.setTo(chatId);
        try {
            JSONObject jsonObject = new JSONObject(redPaperDeatilStr);
            message.setAttribute("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }


    /**
     * Only id 14720 is handled, but every id returns true. More than 10 parsed files are refused
     * with a toast; 10 or fewer are sent.
     */
    public boolean onReceiveMessage(int id, Bundle bundle) {
        if (id == 14720) {
            LogFacade.createWriter().logger().i("ChattingFragment", "onReceiveMessage WEB_EXTRA_INFO_ID");
            if (bundle != null) {
                String result = bundle.getString("value");
                ArrayList<DalneTiaFile1> lists = DalneTiaFileUtils.parseCloudFileList(result, AccountManager.getInstance().getAccount());
                int size = lists == null ? 0 : lists.size();
                if (size > 10) {
                    CxToast.makeText(getContext(), "选择电脑文件数最多为10").show();
                    return true;
                }
                if (lists != null) {
                    sendDalneTiaFiles(lists);
                }
            }
        }
        return true;
    }

    /**
     * Stype "1" marks a group and "2" a person; chatId goes under emGroupId or personId to match.
     */
    public void openRedPacketCreator() {
        Intent intent = new Intent(getContext(), CreateRedPacketFragment.class);
        RedPaperParam attList = new RedPaperParam();
        attList.setStype(isGroupChat ? "1" : "2");
        attList.setSid(chatId);
        attList.setName(chatName);
        intent.putExtra("attachs", attList);
        if (isGroupChat) {
            intent.putExtra("emGroupId", chatId);
        } else {
            intent.putExtra("personId", chatId);
        }
        FragmentIntents.startSwipeBackFragmentForResult(this, intent, 65346);
    }

    @Override
    public void showUserName(String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid);
        if (!isGroupChat) {
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CHAT);
        }
        if (isGroupChat) {
            if (groupInfo != null) {
                String extroInfo = buildGroupInfoJson();
                intent.putExtra("extroInfo", extroInfo);
            }
        }
        startActivity(intent);
    }

    public void sendTextMessage(final CharSequence content,ChatMsgReply repliedAttachment,LoginAction operable) {
        sendTextInternal(content, repliedAttachment, operable, null);
    }

    /**
     * Blank or whitespace-only input is refused before any message is built. The callback decision
     * is made on a background job, and the actual send runs in whenDone.
     */
    public void sendTextInternal(final CharSequence content,
                                 ChatMsgReply repliedAttachment,
                                 LoginAction operable,
                                 AnswerInfoBean.AnswerItemBean answerId) {
        final String text = content.toString();
        if (TextUtils.isEmpty(text.trim())) {
            CxToast.makeText(getContext(), "不能发送空白消息").show();
            return;
        }
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(text);
        message.addBody(body);
        JobFactory.createBatchJob().submit(new BackgroundWork<MessageCallback>() {
            @Override
            public MessageCallback doInBackground() {
                SendCallback callback = null;
                // In a group, a send callback is attached only when the text @-mentions someone
                // and a customer service id is found for the group. The at-list is also stored on
                // the message as "atToInfo".
                if (isGroupChat) {
                    String contentStr = text;
                    List<AtToInfo> atToInfoList = getVoiceHelper(ChattingFragment.this).parseAtToInfo(contentStr);
                    LogFacade.createWriter().logger().d("ChattingFragment", "sendText contentStr = " + contentStr);
                    if (atToInfoList != null && !atToInfoList.isEmpty()) {
                        String atToInfoStr = GsonHolder.gson().toJson(atToInfoList);
                        try {
                            JSONArray jsonArray = new JSONArray(atToInfoStr);
                            message.setAttribute("atToInfo", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String currentCustomerServiceID = findCustomerServiceId(ChattingFragment.this, groupInfo, atToInfoList);
                        if (!TextUtils.isEmpty(currentCustomerServiceID)) {
                            LogFacade.createWriter().logger().i("ChattingFragment", "sendText currentCustomerServiceID = " + currentCustomerServiceID);
                            // The group callback uses the helper's plainText rather than the raw
                            // text. A one-to-one chat uses the raw text, and only for a
                            // smart-service contact.
                            callback = new SendCallback(getVoiceHelper(ChattingFragment.this).plainText, currentCustomerServiceID, answerId);
                        } else {
                            LogFacade.createWriter().logger().i("ChattingFragment", "sendText no currentCustomerServiceID");
                        }
                    } else {
                        LogFacade.createWriter().logger().i("ChattingFragment", "sendText atToInfo list null");
                    }
                } else {
                    if (contactInfo != null && contactInfo.isSmartService()) {
                        callback = new SendCallback(text, contactInfo.getPuid(), answerId);
                    }
                }
                return callback;
            }
        }).whenDone(new TaskCallback<MessageCallback>() {
            @Override
            public void onComplete(MessageCallback callback) {
                // The reply info is attached and the hook runs before sending. The operable runs
                // only when the send reports success.
                attachReply(ChattingFragment.this, message, repliedAttachment);
                onSendFinishHook();
                boolean status = sendMessageWithCallback(message, callback);
                if (status && operable != null) {
                    operable.execute();
                }
            }

            // A failed background step drops the message silently; nothing is sent.
            @Override
            public void onError(Throwable error) {

            }
        });
    }

    public void onStopHook() {
    }

    public void onSendFinishHook() {
        // Empty hook; subclasses may override
    }

    /**
     * Recording is stopped after a 50 ms delay, not immediately.
     */
    @Override
    public void onKeyboardShown() {
        if (footerFragment != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerFragment.stopRecording();
                }
            }, 50);
        }
        // Reloading on keyboard show is skipped during the first 1500 ms after the fragment object
        // is created. The hasMoreDown flag is cleared before the reload so it runs only once.
        if (chatManager2.hasMoreDown()
                && (System.currentTimeMillis() - createTime) > 1500) {
            chatManager2.setHasMoreDown(false);
            chatManager2.reloadMessages();
        }
    }

    /**
     * The body is cast to EMCmdMessageBody without a check, so only CMD messages may be passed in.
     */
    public void handleCmdMessage(EMMessage message) {
        EMMessageBody body = message.getBody();
        String action = ((EMCmdMessageBody) body).action();
        if ("silentTalk".equals(action)) {
            // Mute commands count only for group messages addressed to this group. The "silent"
            // value 1 means muted; getIntAttribute throws when the attribute is missing.
            if (!isGroupChat || message.getChatType() != EMMessage.ChatType.GroupChat) {
                return;
            }
            try {
                String groupId = message.getTo();
                int silent = message.getIntAttribute("silent");
                if (groupId.equals(chatId)) {
                    isSearching = true;
                    postSilentTalk(silent == 1);
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("REVOKE_FLAG".equals(action)) {
        } else if ("redPacketReceive".equals(action)) {
            String to = message.getTo();
            String from = message.getFrom();
            // In a one-to-one chat the conversation is identified by the sender, in a group by the
            // recipient.
            String conversationId = !isGroupChat ? from : to;
            if (conversationId.equals(chatId)) {
                dismissAndRefresh();
            }
        } else {
            String to = message.getTo();
            String from = message.getFrom();
            String conversationId = !isGroupChat ? from : to;
            if (conversationId.equals(chatId)) {
                dismissAndRefresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPublic(GetPublicEvent event) {
        if (TextUtils.equals(event.getChatId(), chatId)) {
            LogFacade.createWriter().logger().i("ChattingFragment", "getPublic..");
            loadPublicDialog();
        }
    }

}
