/*
 * Receives one page of the draft-list sync response from NoticeDraftManager.fetchDrafts. A
 * successful page with result code 1 is stored by a background SyncDraftTask, whose page count
 * SyncCompleteCallback reports as an event. The manager's syncing flag is cleared on success and
 * on error. An error also posts a sticky NoticeDraftSyncEvent(false).
 */
package com.elnoren.mobile.notify;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.notify.bean.TListDraft;
import com.gartetor.to.TData;

import org.greenrobot.eventbus.EventBus;

import app.net2.Resource2;
import task.JobFactory;
import event.NoticeDraftSyncEvent;

public class DraftListObserver implements Observer<Resource2<TData<TListDraft>>> {
    /**
     * Carries the manager, the update-time cursor and the puid of the request that produced this
     * page, so SyncDraftTask can save the page against the same account key.
     */
    public final NoticeDraftManager manager;
    public final long lastUpdateTime;
    public final String puid;

    public DraftListObserver(final NoticeDraftManager manager, final long lastUpdateTime, final String puid) {
        this.manager = manager;
        this.lastUpdateTime = lastUpdateTime;
        this.puid = puid;
    }

    @Override
    public void onChanged(@Nullable Resource2<TData<TListDraft>> tResource2) {
        // States that are neither success nor error leave the syncing flag set until a later
        // emission arrives.
        if (tResource2.isSuccess()) {
            TData<TListDraft> result = tResource2.data;
            // Result code 1 marks a valid page; any other code skips storage but still clears the
            // syncing flag below.
            if (null != result && result.getResult() == 1) {
                // 处理新数据部分，存在数据库，每获取一页执行一次
                // 修改时间戳
                JobFactory.createBatchJob().submit(new SyncDraftTask(this, result)).
                        enqueueWithLifecycle((LifecycleOwner) NoticeDraftManager.getContext(manager), new SyncCompleteCallback(this));
            }
            // Cleared right after the save job is submitted and before it finishes; saveDraftPage
            // clears it again and may then start the next page itself.
            NoticeDraftManager.setSyncing(manager, false);
        } else if (tResource2.isError()) {
            NoticeDraftManager.setSyncing(manager, false);
            EventBus.getDefault().postSticky(new NoticeDraftSyncEvent(false));
        }
    }
}
