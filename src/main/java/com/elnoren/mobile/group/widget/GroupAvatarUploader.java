package com.elnoren.mobile.group.widget;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupListFetcher;
import com.elnoren.mobile.group.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.sso.HttpHelper;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * Sends a group's new picture (a file on the phone) to the group server in a background job and
 * hands back the group as the server has it afterwards.
 */
public class GroupAvatarUploader {
    public final Context context;
    public BackgroundTaskHandle<Response<Group>> uploadTask;

    public GroupAvatarUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void upload(LifecycleOwner owner, final String url, final String filePath, TaskCallback<Response<Group>> callback) {
        uploadTask = JobFactory.createRetryJob().submit(new BackgroundWork<Response<Group>>() {
            @Override
            public Response<Group> doInBackground() {
                Map<String, File> files = new HashMap<>();
                files.put("file", new File(filePath));
                String json = null;
                try {
                    json = HttpHelper.postMultipartText(url, new HashMap<String, String>(), files);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return GroupListFetcher.parseGroupDetail(json);
            }
        });
        uploadTask.enqueueWithLifecycle(owner, callback);
    }
}
