/*
 * When a load task completes, schedules a ContentRenderRunnable on the fragment's handler 150 ms
 * later; that runnable and its RenderedContentCallback read the three fields.
 */
package com.elnoren.mobile.group.ui;

import android.webkit.ValueCallback;

import com.elnoren.mobile.group.TopicBody;

import task.TaskCallback;

public class PostLoadCallback implements TaskCallback<Void> {

    public final TopicBodyFragmentNew fragment;
    public final TopicBody topicBody;
    /**
     * Handed to the editor together with the rendered HTML, and called with null when that HTML is
     * empty; it may itself be null.
     */
    public final ValueCallback callback;

    public PostLoadCallback(final TopicBodyFragmentNew fragment,
                            final TopicBody topicBody,
                            final ValueCallback callback) {
        this.fragment = fragment;
        this.topicBody = topicBody;
        this.callback = callback;
    }

    @Override
    public void onComplete(Void result) {
        TopicBodyFragmentNew.handlerOf(fragment).postDelayed(new ContentRenderRunnable(PostLoadCallback.this), 150);
    }

    @Override
    public void onError(Throwable throwable) {

    }
}
