/*
 * Keeps a process-wide map from message id to a CacheEntry that pairs an attachment with the view
 * showing it, its padding and the time it was stored. put replaces any entry for the same id and
 * then trims the map. detachViews drops every view reference but keeps the attachments. Writers
 * and findEntry lock on the map itself; getAttachment reads it without that lock.
 */
package com.elnoren.mobile.chat.util;

import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件缓存（对ViewHolder）里面的附件引用的缓存，绑定/解绑时要特别处理
 */
public class AttachmentCache {
    /**
     * Keyed by message id; a second put with the same id replaces the entry and its timestamp.
     */
    public Map<String, CacheEntry> entries = new HashMap<>();
    public static AttachmentCache instance = null;

    /**
     * Created on the first call and shared afterwards.
     */
    public static AttachmentCache getInstance() {
        if (instance == null) {
            instance = new AttachmentCache();
        }
        return instance;
    }

    /**
     * Runs only after the map passes 100 entries, then removes the 60 oldest by timestamp; for
     * example, 101 entries drop to 41. put calls it while already holding the lock on entries, and
     * Java monitors allow the same thread to take that lock again.
     */
    public final void trimCache() {
        int trimTo = 60;
        int trimFrom = 100;

        if (entries.size() > trimFrom) {
            synchronized (entries) {
                List<CacheEntry> sortedEntries = new ArrayList<>(entries.values());

                // 使用旧的归并排序实现，避免比较器不满足约定时排序报错
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                // Sorts ascending by timestamp, so index 0 holds the oldest entry and the removal
                // loop deletes from the front.
                Collections.sort(sortedEntries, new Comparator<CacheEntry>() {
                    @Override
                    public int compare(CacheEntry lhs, CacheEntry rhs) {
                        if (lhs.timestamp == rhs.timestamp) {
                            return 0;
                        }
                        return (int) (lhs.timestamp - rhs.timestamp);
                    }
                });

                // Stays within the list because it has more than 100 items whenever this loop
                // runs.
                for (int i = 0; i < trimTo; i++) {
                    CacheEntry entry = sortedEntries.get(i);
                    entries.remove(entry.msgId);
                }
            }
        }
    }


    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Clears the view of each entry but keeps the entry, so attachments can still be looked up
     * after their views are released.
     */
    public void detachViews() {
        synchronized (entries) {
            List<CacheEntry> sortedEntries = new ArrayList<>(entries.values());
            for (int i = 0; i < sortedEntries.size(); i++) {
                CacheEntry entry = sortedEntries.get(i);
                entry.setView(null);
            }
        }
    }

    public Attachment getAttachment(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }

        CacheEntry entry = entries.get(msgId);
        return entry != null ? entry.getAttachment() : null;
    }

    /**
     * Matches by reference, not by equals, so only the same Attachment object that put stored is
     * found.
     */
    public CacheEntry findEntry(Attachment attachment) {
        if (attachment == null) {
            return null;
        }

        synchronized (entries) {
            for (CacheEntry entry : entries.values()) {
                if (entry.getAttachment() == attachment) {
                    return entry;
                }
            }
        }
        return null;
    }

    public void put(String msgId, Attachment attachment) {
        if (attachment == null || TextUtils.isEmpty(msgId)) {
            return;
        }

        synchronized (entries) {
            CacheEntry entry = new CacheEntry();
            entry.msgId = msgId;
            entry.attachment = attachment;
            entry.timestamp = System.currentTimeMillis();
            entries.put(msgId, entry);
            trimCache();
        }
    }

    public class CacheEntry {
        public String msgId;
        public Attachment attachment;
        public View view;
        public long timestamp;
        public int[] padding;

        public int[] getPadding() {
            return padding;
        }

        public void setPadding(int[] padding) {
            this.padding = padding;
        }

        public Attachment getAttachment() {
            return attachment;
        }

        public View getView() {
            return view;
        }

        public void setView(View viewAttachment) {
            this.view = viewAttachment;
        }
    }
}
