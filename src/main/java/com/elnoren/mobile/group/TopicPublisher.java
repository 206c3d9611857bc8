/*
 * Turns the inputs for a new topic into a TopicUploadParam and starts TopicUploader2 with it.
 * publishTopic builds the param and stops without uploading when buildUploadParam returns null.
 * Otherwise it runs the upload with the context as LifecycleOwner and passes the result to
 * TaskListener.onPostExecute, or null on error. publishTopicWithAttachments is the shortcut for
 * posting attachments only.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.AlbumItem;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 圈子发布器，统一构建 {@link TopicUploadParam} 并触发 {@link TopicUploader2} 执行上传。
 */
public class TopicPublisher {

    /**
     * Returns a new instance on every call; the class keeps no state.
     */
    public static TopicPublisher getInstance() {
        return new TopicPublisher();
    }

    /**
     * 将圈子、文件夹等参数打包并启动上传，完成后通过 {@link TaskListener} 回传结果。
     */
    public void publishTopic(Context context, Group group, Account userInfo, String title,
            String content, TopicFolder folder, List<Attachment> attachments,
            List<AlbumItem> selectedBmp, int replyRemind, TaskListener taskListener) {
        TopicUploader2 uploader = new TopicUploader2(context);
        TopicUploadParam param = buildUploadParam(context, group, userInfo, title, content, folder,
                attachments, selectedBmp, replyRemind);
        // Null means a toast or the login screen has already been shown, so nothing is uploaded.
        if (param == null) {
            return;
        }
        // The context must also be a LifecycleOwner, or this cast throws ClassCastException.
        uploader.execute((LifecycleOwner) context, param, new TaskCallback() {

            @Override
            public void onComplete(Object result) {
                if (taskListener != null) {
                    taskListener.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (taskListener != null) {
                    taskListener.onPostExecute(null);
                }
            }
        });

    }

    /**
     * Passes a null title, content, folder and image list, and a replyRemind of 1.
     */
    public void publishTopicWithAttachments(Context context, Group group, Account userInfo,
            List<Attachment> attachments, TaskListener taskListener) {
        publishTopic(context, group, userInfo, null, null, null, attachments, null, 1, taskListener);
    }

    public final TopicUploadParam buildUploadParam(Context context, Group group, Account userInfo,
            String title, String content, TopicFolder folder, List<Attachment> attachments,
            List<AlbumItem> selectedBmp, int replyRemind) {
        String circleId;
        String groupBbsId;
        if (group != null) {
            circleId = group.getId();
            groupBbsId = group.getBbsid();
            // A group with neither an id nor a bbsid is rejected with a toast; without a group,
            // both ids become empty strings.
            if (StringUtils3.isEmpty(circleId) && StringUtils3.isEmpty(groupBbsId)) {
                CxToast.makeText(context, "").show();
                return null;
            }
        } else {
            groupBbsId = "";
            circleId = "";
        }
        // A missing account sends the user to login and returns null.
        if (userInfo == null) {
            AccountManager.getInstance().goToLogin();
            return null;
        } else {
            String uid = userInfo.getUid();
            TopicUploadParam uploadParam = new TopicUploadParam();
            uploadParam.setCircleId(circleId);
            uploadParam.setGroupBBSId(groupBbsId);
            uploadParam.setUid(uid);
            uploadParam.setTitle(title);
            uploadParam.setContent(content);
            if (selectedBmp == null) {
                selectedBmp = new ArrayList<>();
            }
            int size = selectedBmp.size();
            List<AlbumItem> list = new ArrayList<>();
            String uploadedMedia = "";
            // Splits the images: server-side items add only their URL, each followed by ';', while
            // local items are passed as files; for example, server URLs a.jpg and b.jpg plus one
            // local picture give filesUrl "a.jpg;b.jpg;" and a one-item file list.
            for (int i = 0; i < size; i++) {
                AlbumItem media = selectedBmp.get(i);
                if (media.isFromServer()) {
                    uploadedMedia += media.getMediaUrl() + ";";
                } else {
                    list.add(selectedBmp.get(i));
                }
            }
            uploadParam.setFiles(list);
            uploadParam.setFilesUrl(uploadedMedia);
            // A fresh random UUID is generated each time the param is built.
            uploadParam.setUuid(UUID.randomUUID().toString());
            if (folder != null) {
                uploadParam.setFolderId("" + folder.getId());
            }
            if (attachments != null) {
                // Attachments are serialized to one JSON string with the shared Gson instance;
                // null attachments leave the field unset.
                uploadParam.setAttachment(GsonHolder.gson().toJson(attachments));
            }
            uploadParam.setRemind(replyRemind);
            return uploadParam;
        }
    }
}
