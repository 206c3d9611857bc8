/*
 * Renders a loaded topic into the fragment's HTML editor. Newlines in the title become <br> tags.
 * The rich-text content is wrapped by buildHeadInfoJson, flattened, and passed to evaluateScript
 * with a RenderedContentCallback that carries the title. The attachment's live statuses are loaded
 * whether or not an editor exists. Each run sits between the instrumentation pre-run and post-run
 * calls.
 */
package com.elnoren.mobile.group.ui;

import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ContentRenderRunnable implements Runnable {
    /***
     * The {@link NBSRunnableInspect} used to capture {@link Runnable} metrics.
     */
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    /**
     * Supplies the fragment, topic body and callback that this run and its RenderedContentCallback
     * read.
     */
    final PostLoadCallback owner;

    public ContentRenderRunnable(final PostLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        String tempTitle = owner.topicBody.getTitle();
        if (!StringUtils3.isEmpty(tempTitle)) {
            // A null or empty title becomes "", so the callback never receives null; for example
            // "A\nB" becomes "A<br>B".
            tempTitle = tempTitle.replaceAll("\\n", "<br>");
        } else {
            tempTitle = "";
        }
        final String title = tempTitle;
        if (TopicBodyFragmentNew.htmlEditorOf(owner.fragment) != null) {
            final String content = owner.fragment.buildHeadInfoJson(owner.topicBody, owner.topicBody.getRtf_content());
            // flatten line breaks and escape quotes before handing the content to the web editor
            String tmpContent = content.replaceAll("\\\\n", " ")
                    .replaceAll("\n", " ")
                    .replaceAll("\\\\r", " ")
                    .replaceAll("\r", " ")
                    .replaceAll("\\&quot;", "\\\\&quot;")
                    .replaceAll("'", "&apos;");
            owner.fragment.evaluateScript(tmpContent, new RenderedContentCallback(this, title));
        }
        owner.fragment.editorManager.loadLiveStatuses(owner.topicBody.getAttachment());
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
