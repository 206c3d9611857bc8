/*
 * Answers the page's CLIENT_CHECK_SUMMARY_DRAFT request by loading the category drafts from
 * NoteDraftDao on a background batch job. It then reports the result back to the page as
 * {"has_draft":N} once the job completes. The completion callback is tied to the activity's
 * lifecycle, so the hosting Activity must also be a LifecycleOwner or the cast in execute throws.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@Protocol(name = "CLIENT_CHECK_SUMMARY_DRAFT")
public class CheckSummaryDraftProtocol extends BaseJsExecutor {

    /**
     * Draft DAO instance obtained once in the constructor and used from the background job.
     */
    public NoteDraftDao noteDao;

    public CheckSummaryDraftProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteDao = NoteDraftDao.getInstance(activity);
    }

    @Override
    public void execute(String params) {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<Note>>() {
                    @Override
                    public List<Note> doInBackground() {
                        // Runs off the main thread; whatever list the DAO returns, including null,
                        // is handed unchanged to onComplete.
                        return noteDao.getCategoryDrafts();
                    }
                }).enqueueWithLifecycle((LifecycleOwner) activity, new TaskCallback<List<Note>>() {
            @Override
            public void onComplete(List<Note> list) {
                // has_draft carries the number of drafts, not a 0/1 flag: three drafts send
                // {"has_draft":3}, while a null or empty list sends 0.
                int hasCategory = 0;
                if (list != null && !list.isEmpty()) {
                    hasCategory = list.size();
                }
                triggerCallback("{\"has_draft\":" + hasCategory + "}");
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }
}
