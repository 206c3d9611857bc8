/*
 * Caches live statuses of attachments keyed by their cid. loadLiveStatus starts a query through
 * CallBackHub's live callback for each attachment that carries LiveParams. An entry enters the
 * cache only when its callback reports, and the registered LiveStatusChangeListener is told at
 * that point. getLiveStatus therefore returns null for a cid until its first callback arrives.
 */
package com.elnoren.libhtmleditor.manager;

import android.content.Context;

import app.launch.TimedCache;
import app.callback2.CallBackHub;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusListener;

import java.util.List;

/**
 * 添加附件时，实时查询附件的直播状态
 */
public class LiveStatusCache extends TimedCache<String, LiveStatusCache.LiveStatusEntry> {


    public LiveStatusChangeListener listener;

    public Context context;

    public LiveStatusCache(Context context) {
        // Passes 1000 and 800 to the TimedCache constructor; the context is stored but not read in
        // this class.
        this(1000, 800);
        this.context = context;
    }


    public LiveStatusCache(int capacity, int maxIdx) {
        super(capacity, maxIdx);
    }

    @Override
    public void clear() {
        for (LiveStatusEntry entry : values()) {
            CallBackHub.getLiveCallBack().setLiveListener(entry.liveCallback);
        }
        super.clear();
    }

    public LiveStatus getLiveStatus(String cid) {
        LiveStatusEntry liveStatusEntry = get(cid);
        return liveStatusEntry != null ? liveStatusEntry.status : null;
    }

    public void loadLiveStatus(Attachment attachment) {
        if (attachment != null && attachment.getAtt_chat_course() != null) {
            LiveParams liveParams = attachment.getAtt_chat_course().getLiveParams(LiveParams.class);
            if (liveParams != null) {
                String cid = attachment.getCid();
                // A new entry is made on every call, so loading the same cid twice starts two
                // queries, and each entry that reports is put under that same cid.
                LiveStatusEntry liveStatusEntry = new LiveStatusEntry(cid);
                CallBackHub.getLiveCallBack().startLive(liveParams, liveStatusEntry.liveCallback);
            }
        }
    }

    public void loadLiveStatuses(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (Attachment attachment : attachments) {
            loadLiveStatus(attachment);
        }
    }


    public class LiveStatusEntry {
        public LiveStatus status;
        public LiveStatusListener liveCallback;

        public LiveStatusEntry(final String cid) {
            this.liveCallback = new LiveStatusListener() {
                @Override
                public void onLiveStatusChanged(LiveStatus liveStatus) {
                    // The entry is cached even when the reported status is null, but the outer
                    // listener is called only for non-null statuses; every later report on the
                    // same entry puts it again under its cid.
                    status = liveStatus;
                    LiveStatusCache.this.put(cid, LiveStatusEntry.this);
                    if (listener != null && liveStatus != null) {
                        listener.onLiveStatusChanged(cid, liveStatus);
                    }
                }
            };
        }
    }

    public void setListener(LiveStatusChangeListener listener) {
        this.listener = listener;
    }

    public static interface LiveStatusChangeListener {
        void onLiveStatusChanged(String cid, LiveStatus status);
    }
}
