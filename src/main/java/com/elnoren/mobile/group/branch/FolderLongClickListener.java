/*
 * Forwards a long press on one topic folder row to the adapter's operate callbacks. The callback's
 * boolean result is returned as whether the press was consumed. The adapter and folder are fixed
 * when the listener is built.
 */
package com.elnoren.mobile.group.branch;

import android.view.View;

import com.elnoren.mobile.group.TopicFolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class FolderLongClickListener implements View.OnLongClickListener {

    public final TopicRootRecycleNewAdapter adapter;

    public final TopicFolder folder;

    public FolderLongClickListener(final TopicRootRecycleNewAdapter pAdapter, final TopicFolder pFolder) {
        this.adapter = pAdapter;
        this.folder = pFolder;
    }

    @Override
    public boolean onLongClick(View v) {
        // The instrumentation enter and exit calls bracket the callback so the long-press event is
        // recorded around it.
        NBSActionInstrumentation.onLongClickEventEnter(v, this);
        boolean isLongClick = TopicRootRecycleNewAdapter.getOperateCallbacks(adapter).onFolderLongClick(v, folder);
        NBSActionInstrumentation.onLongClickEventExit();
        return isLongClick;
    }
}
