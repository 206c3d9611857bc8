/*
 * Background work that stores one page of synced drafts through NoticeDraftManager.saveDraftPage,
 * using the manager, cursor and puid captured by the DraftListObserver that received the page, and
 * returns the page count.
 */
package com.elnoren.mobile.notify;

import com.gartetor.to.TData;
import task.BackgroundWork;

public class SyncDraftTask implements BackgroundWork<Integer> {
    public final DraftListObserver observer;
    public final TData result;

    public SyncDraftTask(final DraftListObserver observer, final TData result) {

        this.observer = observer;
        this.result = result;
    }

    @Override
    public Integer doInBackground() {
        return NoticeDraftManager.doSyncPage(observer.manager, result, observer.lastUpdateTime, observer.puid);
    }
}
