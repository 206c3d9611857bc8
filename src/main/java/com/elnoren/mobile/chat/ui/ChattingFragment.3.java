package com.elnoren.mobile.chat.ui;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.MessageUploadManager;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.ChatFileDownloadManager;
import com.elnoren.mobile.chat.widget.LiveItemViewHolder;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.content.GsonHolder;
import app.launch.FragmentIntents;
import app.contacts.ContactPersonDao;
import app.storage.ClipboardHelper;
import clipboard.AttachmentItem;
import clipboard.ClipContent;
import clipboard.ClipboardManager2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import attachment2.UploadCallback;
import chat.model.GroupWrapper;
import cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener, ChatExpressionCallback, EMCallBack,
        ChoiceModeListener, AbsListView.OnScrollListener, MessageUploadManager.UploadListener, ChatFooterFragment.FooterListener,
        SensorEventListener, ChatForwardManager.SelectListener, com.elnoren.mobile.chat.ChatPresenterView {

    //local variables
    public boolean isGroupChat = false;
    public GroupWrapper groupInfo;
    public ContactPersonInfo contactInfo;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public String chatId;
    public String chatName;

    public TextView titleView;
    public TextView atMeCountView;
    public View headerView;
    public Button actionButton;
    public Button actionButton2;
    public View emptyView;
    public View emptyView2;
    public View loadingView;
    public LiveItemViewHolder actionWindow;

    public ViewGroup inputContainer;
    public ViewGroup bottomContainer;

    public ChatRecordListView recordListView;
    public TextView hintDismissView;

    public int pageIndex = 0;
    public ChatRecordManager chatManager2;
    public Handler mainHandler = new Handler();

    public Handler eventHandler = new ChattingFragmentVoiceHandler(this);
    public Handler recordHandler = new RecordHandler();


    public ExecutorService executor = Executors.newFixedThreadPool(3);

    public SharedPreferences prefs;
    public ScreenCastController screenCastController;
    public List<String> atMeList;
    public List<String> atUserList;
    public boolean isFollower;


    /**
     * 转发消息
     */
    public void forwardChatMessage(ChatMessageBody chatMessageBody) {
        Intent feedIntent = new Intent(getContext(), SelectChatFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT);
        bundle.putInt(CommonConstants.KEY_FROM_TYPE, CommonConstants.FROM_CHAT);
        bundle.putInt(CommonConstants.KEY_TARGET_TYPE, CommonConstants.TARGET_FORWARD_MESSAGE);
        ArrayList<ChatMessageBody> chatMessageArray = new ArrayList<>();
        chatMessageArray.add(chatMessageBody);
        bundle.putParcelableArrayList("chatMessageBodyList", chatMessageArray);
        bundle.putParcelable("EMMessageBody", chatMessageBody);
        bundle.putBoolean("choiceModel", false);
        feedIntent.putExtras(bundle);
        FragmentIntents.startFragmentActivity(getContext(), feedIntent);
    }

    /**
     * 下载图片
     */
    public final void downloadImageMessage(final EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                if (TextUtils.isEmpty(body.getLocalUrl())) {
                    return null;
                }
                File out = new File(body.getLocalUrl());
                if (out.isFile()) {
                    return resolveImageFile(out);
                }

                String downUrl = body.getRemoteUrl();
                String fileName = CacheFileUtil.getCachePath(downUrl);
                out = new File(fileName);
                if (out.isFile()) {
                    return resolveImageFile(out);
                }

                try {
                    File file = Glide.with(getContext())
                            .load(downUrl)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                    if (file != null && file.isFile()) {
                        if (file.renameTo(out)) {
                            return resolveImageFile(out);
                        } else {
                            return resolveImageFile(file);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                File file = new File(body.thumbnailLocalPath());

                return resolveImageFile(file);
            }


        }, executor).observe(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    openFile(file);
                } else {
                    CxToast.makeText(getContext(), "").show();
                }
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }
        });
    }


    public final void showLocationPermissionDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitle(R.string.request_permission);
        dialog.setMessage(R.string.request_permission_location);
        dialog.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CxToast.makeTextRes(getContext(), R.string.request_permission_location_failed).show();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }


    public final void sendVoiceAttachment(final EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Attachment>() {
            @Override
            public Attachment doInBackground() {
                EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
                File file = null;
                boolean needDownload = false;
                if (message.direct() == EMMessage.Direct.SEND) {
                    file = new File(body.getLocalUrl());
                    file = resolveVoiceFile(file);
                    needDownload = false;
                } else if (message.status() == EMMessage.Status.SUCCESS) {
                    File localFile = new File(body.getLocalUrl());
                    if (localFile.exists() && localFile.isFile()) {
                        file = new File(body.getLocalUrl());
                        file = resolveVoiceFile(file);
                        needDownload = false;
                    } else {
                        System.err.println("file not exist");
                        needDownload = true;
                    }
                } else if (message.status() == EMMessage.Status.FAIL) {
                    needDownload = true;
                }

                if (needDownload) {
                    ChatFileDownloadManager.downloadVoice(message);

                    File localFile = new File(body.getLocalUrl());
                    if (localFile.exists() && localFile.isFile()) {
                        file = resolveVoiceFile(new File(body.getLocalUrl()));
                    }
                }


                if (file != null) {
                    String from = message.getFrom();

                    ContactPersonInfo info = null;
                    try {
                        info = ContactPersonDao.getInstance(getContext()).getPersonByUid(from);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    String nickName = info != null ? info.getName() : "";

                    Attachment audioAttachment = ChatForwardManager.getInstance().createVoiceAttachment(file,
                            body.getLength(), nickName + "");
                    return audioAttachment;
                }

                return null;
            }
        }, executor).observe(new TaskCallback<Attachment>() {
            @Override
            public void onComplete(Attachment attachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }

                if (attachment != null) {
                    sendVoiceAttachmentMessage(message, attachment);
                } else {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(getContext(), "").show();
                }

            }

            @Override
            public void onError(Throwable error) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }
        });
    }

    public void saveLiveInfo(String f) {
        if (isGroupChat2()) {
            SharedPrefsUtils.putString2(getContext(), "sp_live_imgroup_id", chatId);
        } else {
            SharedPrefsUtils.putString2(getContext(), "sp_live_chat_id", chatId);
        }
        SharedPrefsUtils.putString2(getContext(), "sp_live_info",
                f);
    }

    public void showRightButton() {
        LogFacade.createWriter().logger().i("ChattingFragment", "showRightBtn..");
        actionButton.setVisibility(View.VISIBLE);
    }


    /**
     * 录音最后几秒倒计时，60 秒后结束录音
     */
    @Override
    public void onExpressionDeleteClicked() {
        for (int i = 51; i < 60; i++) {
            Message msg = new Message();
            msg.what = 10;
            msg.arg1 = 60 - i;
            recordHandler.sendMessageDelayed(msg, i * 1000);
        }

        recordHandler.sendEmptyMessageDelayed(9, 60200);
    }

    @Override
    public ChatRecordManager getChatManager() {
        return chatManager2;
    }

    public final void uploadAndSendAttachment(final EMMessage message, Attachment attachment) {
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(26);
        upload.setFrom(CommonConstants.FROM_TYPE_FORWARD);
        upload.setId(chatId);
        VoiceUploadManager.getInstance(getContext()).uploadWithListener(upload, new UploadCallback() {
            @Override
            public void onUploadStarted(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }

            @Override
            public void onUploadProgress(UploadAttachment uAttachment, int progress, int total) {

            }

            @Override
            public void onUploadPaused(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                sendUploadedAttachment(message, uAttachment.getAttachment());
            }

            @Override
            public void onUploadCanceled(UploadAttachment uAttachment) {
            }

            @Override
            public void onUploadFailed(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();

            }
        });
    }

    /**
     * 保存到云盘
     */
    public final void saveToDalneTia(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 targetFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(getContext()).saveAttachmentFile(getContext(), attachment, targetFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onResult(int status, String msg) {
                        CxToast.makeText(getContext(), msg).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public final void confirmWithdrawMessage(final EMMessage message) {
        new CustomerDialog(getContext())
                .setMessage(R.string.withdraw_chat_message_tip)
                .setPositiveButton(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeRecalledMessage(message);
                        chatManager2.refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public final void openValidateFriend(String uid, String puid, boolean add, int requestCode) {
        ValidateFriendActivity.startForResult(this, requestCode, uid, puid, !add);
    }


    public final String getCacheMessage() {
        LogFacade.createWriter().logger().i("ChattingFragment", "getCacheMessage..");
        return prefs.getString("message_" + chatId, "");
    }

    /**
     * 打开消息媒体
     */
    public final void openMessageMedia(final EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            downloadImageMessage(message);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            playVoiceMessage(message);
        }
    }

    public void postSilentTalk(final boolean isno) {
        scheduleSilentTalk(isno, 500L);
    }

    @Override
    public void setTitle3(String chatrecordid) {
        if (atMeList == null || atMeList.isEmpty()) {
            return;
        }
        if (atMeList.contains(chatrecordid)) {
            LogFacade.createWriter().logger().i("ChattingFragment", "checkAtMeMsgId..remove" + chatrecordid);
            atMeList.remove(chatrecordid);
        }
        if (atMeList.isEmpty()) {
            LogFacade.createWriter().logger().i("ChattingFragment", "checkAtMeMsgId..isEmpty");
            atMeCountView.setVisibility(View.GONE);
            atMeList = null;
        } else {
            LogFacade.createWriter().logger().i("ChattingFragment", "checkAtMeMsgId.show." + atMeList.size());
            atMeCountView.setText(getString(R.string.n_at_me, atMeList.size()));
        }
    }

    public final void addReplyButton(EMMessage message, List<PopupItemButton> listPopupBtn) {
        if (message.getBooleanAttribute("attChatCall", false)) {
            return;
        }
        if (listPopupBtn.contains(PopupItemButton.BUTTON_FORWARD)) {
            listPopupBtn.add(listPopupBtn.indexOf(PopupItemButton.BUTTON_FORWARD), PopupItemButton.BUTTON_REPLY);
        } else {
            listPopupBtn.add(PopupItemButton.BUTTON_REPLY);
        }
    }

    public final String getCacheMessageReply() {
        LogFacade.createWriter().logger().i("ChattingFragment", "getCacheMessageReply...");
        return prefs.getString("message_reply_" + chatId, "");
    }


    public final void handleMessageOpen(final EMMessage emMessage, Attachment attachment) {
        if (attachment != null) {
            saveToDalneTia(attachment);
        } else {
            openMessageMedia(emMessage);
        }
    }

    public void scheduleSilentTalk(final boolean isno, long delay) {
        LogFacade.createWriter().logger().i("ChattingFragment", "silentTalk...= " + isno);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                boolean isNo;
                if (isno && !isFromSelf()) {
                    isNo = true;
                } else {
                    isNo = false;
                }
                setSilentTalkActive(isNo);
                if (isNo) {
                    reloadChatState();
                    headerView.setVisibility(View.GONE);
                    footerFragment.resetInputState();
                    footerFragment.clearInput();
                    footerFragment.setSendEnabled(false);
                    footerFragment.setInputHint("");
                } else {
                    String cacheMessage = getCacheMessage();
                    String cacheMessageReply = getCacheMessageReply();
                    if (!TextUtils.isEmpty(cacheMessage) || !TextUtils.isEmpty(cacheMessageReply)) {
                        ChatMsgReply msgReply = null;
                        if (!TextUtils.isEmpty(cacheMessageReply)) {
                            msgReply = GsonHolder.gson().fromJson(cacheMessageReply, ChatMsgReply.class);
                        }
                        footerFragment.setCurrentMessage(cacheMessage, msgReply, isGroupChat);
                    }
                    footerFragment.setSendEnabled(false);
                    headerView.setVisibility(View.GONE);
                    if (isno) {
                        footerFragment.setInputHint(getMemberBanHint());
                    } else {
                        footerFragment.setInputHint("");
                    }
                }
            }
        }, delay);
    }

    public final boolean canReplyToMessage(EMMessage emMessage, Attachment attachment) {
        if (emMessage.getType() == EMMessage.Type.IMAGE) {
            return true;
        } else if (emMessage.getType() == EMMessage.Type.TXT) {
            if (attachment != null) {
                if (attachment.getAttachmentType() == 19) {
                    return false;
                }
                if (attachment.getAttachmentType() == 25) {
                    AttWebPage att_web = attachment.getAtt_web();
                    if (att_web != null && att_web.getType() == 1) {
                        return false;
                    }
                }
                if (attachment.getAttachmentType() == 15) {
                    AttChatCourse atc = attachment.getAtt_chat_course();
                    if (atc == null || (atc.getType() != 4 && atc.getAtype() != 14)) {
                        return false;
                    }
                    if (atc.getAtype() == 14) {
                        return false;
                    }
                    if (atc.getType() == 4) {
                        return true;
                    }
                }
                if (attachment.getAtt_notice() != null && "homework".equals(attachment.getAtt_notice().getTag())) {
                    return false;
                }
                if (attachment.getAttachmentType() == 46) {
                    AttShareTeacherScreen attShareTeacherScreen = attachment.getAtt_shareTeacherScreen();
                    if (attShareTeacherScreen != null) {
                        AttShareTeacherScreenData data = attShareTeacherScreen.getData();
                        if (data != null) {
                            boolean canReply = data.getScreenShareType() != 1;
                            return canReply;
                        }
                    }
                    return false;
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 获取剪切板图片
     */
    public final String getClipboardImagePath() {
        ClipboardHelper clipboard = ClipboardHelper.create(getContext());
        ClipData clip = clipboard.getPrimaryClip();
        String imagePath = null;
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            ClipContent content = ClipboardManager2.getInstance().getSingle();
            if (item != null && content != null && content.size() > 0) {
                if (clip.getDescription() != null && TextUtils.equals(clip.getDescription().getLabel(), "image")) {
                    if (TextUtils.equals(content.getLabel(), "image")) {
                        AttachmentItem attachmentItem = content.getItem(0);
                        imagePath = attachmentItem.getAttachment();
                    }
                }
            }
        }
        return imagePath;
    }

    //保存云盘
    public final void saveFileToDalneTia(final File file) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 targetFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(getContext()).resolveUriAndSave(getContext(), Uri.fromFile(file), targetFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onResult(int status, String msg) {
                        CxToast.makeText(getContext(), msg).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public String getConversationId() {
        return chatManager2.getLastReadMsgId();
    }

    public final boolean isEmojiAttachment(EMMessage emMessage, Attachment attachment) {
        if (attachment != null) {
            int type = attachment.getAttachmentType();
            if (type == 8 || type == 2) {
                return true;
            }
        }
        return false;
    }
}
