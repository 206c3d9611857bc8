/*
 * Keeps up to 100 recently seen ids in one lazily created, shared list, skipping duplicates and
 * answering false for empty lookups.
 */
package com.elnoren.mobile.notify;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用的id
 */
public class RecentIdStore {
    public static RecentIdStore instance;

    public List<String> ids = new ArrayList<>();

    public static RecentIdStore getInstance() {
        if (instance == null) {
            instance = new RecentIdStore();
        }
        return instance;
    }

    /**
     * Once the list holds 100 ids, this removes the 11 oldest (indices 10 down to 0) before
     * appending, leaving 90.
     */
    public void addId(String id) {
        if (!ids.contains(id)) {
            //最近元素不超过100个
            if (ids.size() > 99) {
                for (int i = 10; i >= 0; i--) {
                    ids.remove(i);
                }
            }
            ids.add(id);
        }
    }

    public boolean containsId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return ids.contains(id);
    }

}
