/*
 * Sends a topic-creation request as a retryable background job bound to a lifecycle owner. The job
 * is stored in the inherited task field, which the work itself reads to check for cancellation.
 * The four text fields go as form parameters, and the response string, or null if the request
 * threw, is handed to the inherited parseEditResult.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import java.util.HashMap;
import java.util.Map;

import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * Posts a new topic in a background job: the same form a topic edit sends (TopicUploader), to the
 * add-topic address, answered with the created topic's result.
 */
public class TopicUploader2 extends TopicUploader {

    public TopicUploader2(Context context) {
        super(context);
    }

    public void createTopic(LifecycleOwner owner, final TopicUploadParam uploadParam, TaskCallback callback) {
        // The check inside doInBackground reads this same field, so it tests whichever job task
        // refers to when the work runs.
        task = JobFactory.createRetryJob().submit(new BackgroundWork<TData<TopicEditResult>>() {
            @Override
            public TData<TopicEditResult> doInBackground() {
                // A job that is already cancelled returns null and sends no request.
                if (task.isCanceled()) {
                    return null;
                }
                String result = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    // A blank value is replaced with an empty string, so all four keys are always
                    // present in the form.
                    params.put("topicTitle", StringUtils3.isBlank(uploadParam.getTitle()) ? "" : uploadParam.getTitle());
                    params.put("topicContent", StringUtils3.isBlank(uploadParam.getContent()) ? "" : uploadParam.getContent());
                    params.put("files_url", StringUtils3.isBlank(uploadParam.getFilesUrl()) ? "" : uploadParam.getFilesUrl());
                    params.put("attachment", StringUtils3.isBlank(uploadParam.getAttachment()) ? "" : uploadParam.getAttachment());
                    result = HttpHelper.getTextWithQuery(ApiUrls.addTopicUrl(buildNameValues(uploadParam)), params);
                } catch (Exception e) {
                    // Any exception leaves result null. That null still goes to parseEditResult
                    // instead of being rethrown.
                    e.printStackTrace();
                }
                return parseEditResult(result);
            }
        });
        task.enqueueWithLifecycle(owner, callback);
    }

    /**
     * Passes all three arguments straight to createTopic.
     */
    public void execute(LifecycleOwner owner, TopicUploadParam uploadParam, TaskCallback callback) {
        createTopic(owner, uploadParam, callback);
    }
}
