package com.elnoren.mobile.chat.widget;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天消息文件下载管理
 */

public class ChatFileDownloadManager {
    public static final String TAG = "ChatMessageFileDownloadManager";
    public static ChatFileDownloadManager instance;
    public Map<String, String> pendingDownloads = Collections.synchronizedMap(new HashMap<>());

    public ChatFileDownloadManager(Context context) {

    }

    public synchronized static ChatFileDownloadManager getInstance() {
        if (instance == null) {
            instance = new ChatFileDownloadManager(ContextHelper.getContext());
        }
        return instance;
    }

    /**
     * 下载语音消息
     */
    public static void downloadVoice(EMMessage message) {
        if (message != null && message.getBody() instanceof EMVoiceMessageBody) {
            EMFileMessageBody emFileMessageBody = (EMFileMessageBody) message.getBody();
            emFileMessageBody.setFileName(buildVoiceFileName(emFileMessageBody.getRemoteUrl()));
            EMClient.getInstance().chatManager().downloadAttachment(message);
        }
    }

    public static String buildVoiceFileName(String remoteUrl) {
        // 从remoteUrl生成fileName
        String fileName = "audio_" + System.currentTimeMillis() + ".amr";
        if (remoteUrl != null) {
            String basename = remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
            fileName = basename + ".amr";
        }
        return fileName;
    }

    /**
     * 处理语音消息文件下载
     */
    public synchronized void handleVoiceDownload(EMMessage message) {
        if (message != null && message.getBody() instanceof EMVoiceMessageBody) {
            String uid = AccountManager.getInstance().getAccount().getUid();
            if (StringUtils3.isEqual(message.getFrom(), uid)) {
                return;
            }
            EMFileMessageBody emFileMessageBody = ((EMVoiceMessageBody) message.getBody());
            boolean needDownload = false;
            if (message.status() == EMMessage.Status.SUCCESS) {
                File audioFile = new File(emFileMessageBody.getLocalUrl());
                if (!audioFile.exists() || !audioFile.isFile()) {
                    needDownload = true;
                }
            } else if (message.status() == EMMessage.Status.INPROGRESS) {
            } else if (message.status() == EMMessage.Status.FAIL) {
                needDownload = true;
            }
            if (needDownload) {
                if (!StringUtils3.isEmpty(pendingDownloads.get(message.getMsgId()))) {
                    // 已在下载列表中,不重复下载
                    return;
                }
                pendingDownloads.put(message.getMsgId(), message.getMsgId());
                LogFacade.createWriter().logger().info(TAG, " handlerVoiceDownload...");
                JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        LogFacade.createWriter().logger().info(TAG, "handlerDownload doInBackground = " + message.getMsgId());
                        downloadVoice(message);
                        if (emFileMessageBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                            message.setStatus(EMMessage.Status.SUCCESS);
                            EMClient.getInstance().chatManager().updateMessage(message);
                        }
                        LogFacade.createWriter().logger().info(TAG, "handlerDownload size = " + pendingDownloads.size());
                        return null;
                    }
                }).enqueue(new TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        pendingDownloads.remove(message.getMsgId());
                        LogFacade.createWriter().logger().error("onError =" + e);
                    }
                });
            } else {
                // 更新已下载列表
                pendingDownloads.remove(message.getMsgId());
            }
        }
    }

}
