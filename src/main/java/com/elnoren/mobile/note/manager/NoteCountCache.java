/*
 * Keeps per-cid counts in memory inside a lazily created process-wide singleton. Cids are matched
 * with StringUtils3.isEqual, and a cid that was never set reads as 0.
 */
package com.elnoren.mobile.note.manager;

import com.elnoren.mobile.note.bean.CidCountBean;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class NoteCountCache {

    public static NoteCountCache instance;
    public List<CidCountBean> items;

    public NoteCountCache() {
        items = new ArrayList<>();
    }

    /**
     * Not synchronized; the instance is created on first call.
     */
    public static NoteCountCache getInstance() {
        if (instance == null) {
            instance = new NoteCountCache();
        }
        return instance;
    }

    public void clear() {
        items.clear();
    }

    public int getCount(String cid) {
        // Iterates over a snapshot copy, so items added to the list during the loop don't disturb
        // the iteration.
        ArrayList<CidCountBean> destItems = new ArrayList<>(items);
        for (CidCountBean item : destItems) {
            if (StringUtils3.isEqual(cid, item.getCid())) {
                return item.getCount();
            }
        }
        return 0;
    }

    /**
     * Updates the first matching entry in place, since the snapshot holds the same objects as
     * items; otherwise it appends one. Setting counts only through here keeps one entry per cid.
     */
    public void setCount(String cid, int count) {
        ArrayList<CidCountBean> destItems = new ArrayList<>(items);
        for (CidCountBean item : destItems) {
            if (StringUtils3.isEqual(cid, item.getCid())) {
                item.setCount(count);
                return;
            }
        }
        items.add(new CidCountBean(cid, count));
    }
}
