/*
 * Reports the end of storing one synced page by posting a NoticeDraftSyncEvent built from the page
 * count that SyncDraftTask returns. Errors are only logged.
 */
package com.elnoren.mobile.notify;

import com.elnoren.android.log.LogFacade;
import task.TaskCallback;

import org.greenrobot.eventbus.EventBus;

import event.NoticeDraftSyncEvent;

public class SyncCompleteCallback implements TaskCallback<Integer> {
    public final DraftListObserver observer;

    public SyncCompleteCallback(final DraftListObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onComplete(Integer result) {
        // true while more pages remain
        EventBus.getDefault().post(new NoticeDraftSyncEvent(result != 1));
    }

    @Override
    public void onError(Throwable error) {
        // No event is posted on error, so listeners see neither a finished nor a continuing sync
        // for this page.
        LogFacade.createWriter().getLogger().e(NoticeDraftManager.TAG, "syncNoticeDraft error", error);
    }
}
