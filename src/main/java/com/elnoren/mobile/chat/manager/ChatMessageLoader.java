/*
 * Fetches a chat's attachments, or one page of its messages, from the MOOC1 API on a background
 * retry job, and passes the result to a TaskListener. Each request builds its Retrofit service
 * anew and runs it synchronously on the worker. An empty body, an IOException or a job error all
 * reach the listener as null. An empty chat id returns at once without calling the listener at
 * all.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import app.chat3.CustomerServiceApi;
import app.config.DomainConfig;
import app.net2.RetrofitProvider;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.BaseManager;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class ChatMessageLoader extends BaseManager {

    public ChatMessageLoader(Context context) {
        super(context);
    }

    /**
     * Delivers the list taken from the response's TData wrapper, or null when the fetch fails.
     */
    public void loadAttachments(String chatId, TaskListener listener) {
        if (StringUtils3.isEmpty(chatId)) {
            return;
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<List<Attachment>>() {
            @Override
            public List<Attachment> doInBackground() {
                try {
                    // execute() blocks, which is acceptable because doInBackground runs off the
                    // main thread.
                    Response<TData<List<Attachment>>> response = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                            .create(CustomerServiceApi.class)
                            .getAttachments(chatId)
                            .execute();
                    if (response != null && response.body() != null) {
                        return response.body().getData();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).enqueue(new TaskCallback<List<Attachment>>() {
            @Override
            public void onComplete(List<Attachment> attachments) {
                if (listener != null) {
                    listener.onPostExecute(attachments);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Returns the raw response body string, leaving parsing to the listener; page is the page
     * number sent with each request.
     */
    public void loadMessages(String chatId, int page, TaskListener listener) {
        if (StringUtils3.isEmpty(chatId)) {
            return;
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<String>() {
            @Override
            public String doInBackground() {
                try {
                    Response<String> response = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                            .create(CustomerServiceApi.class)
                            .getMessages(chatId, "20", "" + page)
                            .execute();
                    if (response != null && response.body() != null) {
                        return response.body();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).enqueue(new TaskCallback<String>() {
            @Override
            public void onComplete(String s) {
                if (listener != null) {
                    listener.onPostExecute(s);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onPostExecute(null);
                }
            }
        });
    }
}
