/*
 * Keeps conversation info in memory keyed by conversation id, in a concurrent map reached through
 * a lazily created singleton. put and remove ignore nulls and empty ids, and reads hand out a
 * Parcel-made copy with per-view fields reset rather than the cached object.
 */
package com.elnoren.mobile.chat.manager;

import android.os.Parcel;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationCache {
    public static ConversationCache INSTANCE;
    public Map<String, ConversationInfo> conversations = new ConcurrentHashMap<>();

    public static ConversationCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConversationCache();
        }
        return INSTANCE;
    }

    /**
     * A later put with the same id replaces the earlier object.
     */
    public void put(ConversationInfo conversation) {
        if (conversations == null || conversation == null || TextUtils.isEmpty(conversation.getId())) {
            return;
        }
        conversations.put(conversation.getId(), conversation);
    }

    public void remove(String cid) {
        if (!TextUtils.isEmpty(cid) && conversations != null) {
            conversations.remove(cid);
        }
    }

    public ConversationInfo getConversation(String cid) {
        if (TextUtils.isEmpty(cid) || conversations == null) {
            return null;
        }
        // Resets the per-view flags and counts on a copy made through a Parcel (so it holds the
        // fields the Parcel carries), and the shared cached object and every holder keep theirs.
        ConversationInfo cached = conversations.get(cid);
        ConversationInfo info = null;
        if (cached != null) {
            // The Parcel is written, rewound to position 0 and read back before recycling; without
            // the rewind the read would start past the written data.
            Parcel parcel = Parcel.obtain();
            cached.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            info = ConversationInfo.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            info.setAtMe(false);
            info.setReplyMe(false);
            info.setNoDisturbing(false);
            info.setMyGroup(false);
            info.setTag(null);
            info.setTagObj(null);
            info.setTagObj2(null);
            info.setUnReadCount(0);
            info.setShowNum(1);
        }
        return info;
    }

}
