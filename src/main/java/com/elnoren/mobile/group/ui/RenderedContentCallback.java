/*
 * Receives the HTML produced by evaluateScript and loads it, the title and a dialog into the
 * fragment's editor.
 */
package com.elnoren.mobile.group.ui;

import android.webkit.ValueCallback;

import com.gartetor.util.StringUtils3;

public class RenderedContentCallback implements ValueCallback<String> {
    public final ContentRenderRunnable runnable;
    public final String title;

    public RenderedContentCallback(final ContentRenderRunnable runnable, final String title) {
        this.runnable = runnable;
        this.title = title;
    }

    @Override
    public void onReceiveValue(String htmlContent) {
        TopicBodyFragmentNew.htmlEditorOf(runnable.owner.fragment).setNoteContent2(htmlContent, runnable.owner.callback);
        // Empty HTML means no content was produced, so the owner's callback is called with null;
        // it was still passed to setNoteContent2 above.
        if (StringUtils3.isEmpty(htmlContent) && runnable.owner.callback != null) {
            ValueCallback callback = runnable.owner.callback;
            if (callback != null) {
                callback.onReceiveValue(null);
            }
        }
        // title is never null here because ContentRenderRunnable replaces a null title with "".
        TopicBodyFragmentNew.htmlEditorOf(runnable.owner.fragment).setEditorTitle(title + "");
        runnable.owner.fragment.showDialog(title, runnable.owner.topicBody.getRtf_content());
    }
}
