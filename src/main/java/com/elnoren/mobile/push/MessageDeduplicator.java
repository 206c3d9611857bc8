/*
 * Remembers the last few push strings in one shared FIFO queue and reports whether a new string is
 * a repeat. Both checks read and write the same queue, so ids and content share one window. Empty
 * or null input always counts as a repeat and is never stored.
 */
package com.elnoren.mobile.push;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

public class MessageDeduplicator {

    public Queue<String> recentIds = new LinkedList<>();

    /**
     * Window size: with 2, after "a", "b", "c" the queue holds b and c, so "a" passes again.
     */
    public static final int MAX_RECENT = 2;

    public static MessageDeduplicator instance;

    public static MessageDeduplicator getInstance() {
        if (instance == null) {
            instance = new MessageDeduplicator();
        }

        return instance;
    }

    public boolean isDuplicateContent(String pushContent) {
        if(recentIds.contains(pushContent)){
            return true;
        }
        if(TextUtils.isEmpty(pushContent))
        {
            //如果解析不出来pushContent，直接过滤不处理
            return true;
        }
        recentIds.add(pushContent);
        if (recentIds.size() > MAX_RECENT) {
            recentIds.remove();
        }
        return false;
    }

    public boolean isDuplicateId(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        if(recentIds.contains(id)){
            return true;
        }

        if(TextUtils.isEmpty(id))
        {
            return true;
        }
        recentIds.add(id);
        if (recentIds.size() > MAX_RECENT) {
            recentIds.remove();
        }
        return false;
    }
}
