package com.elnoren.mobile.group;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.gartetor.loader.DataParser;
import com.gartetor.to.TDataList;

import app.sso.HttpHelper;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * Loads one page of a group list (group search, categories) from its address in a background job;
 * the callback gets the answer as a TDataList of Group, or null when nothing could be read.
 * task is the running job, so a caller can cancel a load it no longer wants.
 */
public class GroupListLoader {

    public final Context context;
    public BackgroundTaskHandle<TDataList<Group>> task;

    public GroupListLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadGroups(LifecycleOwner owner, final String url, TaskCallback callback) {
        task = JobFactory.createRetryJob().submit(new BackgroundWork<TDataList<Group>>() {
            @Override
            public TDataList<Group> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return DataParser.parseAnswer(json, TDataList.class, Group.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
        task.enqueueWithLifecycle(owner, callback);
    }
}
