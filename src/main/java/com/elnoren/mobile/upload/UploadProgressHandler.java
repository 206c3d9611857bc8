/*
 * Turns the page summary sent after each list load into FileUploadActivity's paging state: current
 * page, total count, page count and whether more pages remain. The activity's load callbacks post
 * their final result as message 0, and every other message code is ignored.
 */
package com.elnoren.mobile.upload;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import page.PageInfo2;

@NBSInstrumented
public class UploadProgressHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    /**
     * Activity whose public paging fields this handler writes directly.
     */
    final FileUploadActivity activity;

    public UploadProgressHandler(final FileUploadActivity activity) {
        nbsHandler = new NBSRunnableInspect();
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        switch (msg.what) {
            case 0:
                PageInfo2 page = (PageInfo2) msg.obj;
                // A null result leaves every paging field unchanged.
                if (page != null) {
                    activity.pageIndex = page.getPage();
                    activity.totalCount = page.getTotalCount();
                    // Ceiling division by pageSize: totalCount 23 with pageSize 10 gives 23 % 10 =
                    // 3, so 2 + 1 = 3 pages; 20 gives exactly 2; 0 gives 0 pages, which leaves
                    // hasMore false.
                    if (activity.totalCount % activity.pageSize == 0) {
                        activity.totalPages = activity.totalCount / activity.pageSize;
                    } else {
                        activity.totalPages = (activity.totalCount / activity.pageSize) + 1;
                    }
                    // hasMore is true while pages remain after the current one, and false once
                    // the last page has loaded.
                    activity.hasMore = activity.pageIndex < activity.totalPages;
                }
                break;
            default:
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
