/*
 * Records groups and notebooks the current account forwards to as JSON snapshots in the forward
 * history, and reads that history back. Each add path builds a ForwardHistory from the account
 * uid, a target type (1 for Group, 2 for NoteBook), the target's id and the current time.
 * upsertHistory then replaces any row with the same key, keeps or assigns its place in the order,
 * and trims top_sign 0 rows to 20. Every method opens a fresh ForwardHistoryDao; getHistoryList
 * combines all top_sign 1 rows with up to five top_sign 0 rows.
 */
package com.elnoren.mobile.note.dao;

import android.content.Context;

import app.content.GsonHolder;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

public class ForwardHistoryService {

    /**
     * A null group is ignored; otherwise the group goes through the list path as a one-element
     * list.
     */
    public void addGroupToHistory(Context context, Group group) {
        if (null == group) return;
        List<Group> groupList = new ArrayList<>();
        groupList.add(group);
        addGroupsToHistory(context, groupList);
    }

    /**
     * The whole loop sits in one try, so an exception on one group skips the groups after it and
     * is printed rather than thrown.
     */
    public void addGroupsToHistory(Context context, List<Group> groupList) {
        try {
            if (null == context || null == groupList || groupList.isEmpty()) {
                return;
            }
            String userId = AccountManager.getInstance().getAccount().getUid();
            for (Group group : groupList) {
                ForwardHistory forwardHistory = new ForwardHistory();
                forwardHistory.setUserId(userId);
                forwardHistory.setTargetType(1);
                forwardHistory.setId(group.getId());
                forwardHistory.setJson(GsonHolder.gson().toJson(group));
                forwardHistory.setUpdateTime(System.currentTimeMillis());
                upsertHistory(context, forwardHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing row keeps its top_sign. A top_sign 0 row moves to the front through
     * getMinOrderNumber, and a top_sign 1 row keeps its order_number. A new row gets top_sign 0 at
     * the front. Example: top_sign 0 orders -2, -1 and 0 give -3.
     */
    public final void upsertHistory(Context context, ForwardHistory newHistory) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        ForwardHistory oldHistory = forwardHistoryDao.findEntry(newHistory.getUserId(), newHistory.getId(), newHistory.getTargetType());
        if (oldHistory != null) {
            newHistory.setTopSign(oldHistory.getTopSign());
            if (oldHistory.getTopSign() == 0) {
                newHistory.setOrderNumber(forwardHistoryDao.getMinOrderNumber(newHistory.getUserId()));
            } else {
                newHistory.setOrderNumber(oldHistory.getOrderNumber());
            }
        } else {
            newHistory.setTopSign(0);
            newHistory.setOrderNumber(forwardHistoryDao.getMinOrderNumber(newHistory.getUserId()));
        }
        // findEntry used the same key, so both deletes target one key; together they ensure no row
        // for it remains before the insert.
        if (null!=oldHistory) {
            forwardHistoryDao.deleteEntry(oldHistory.getUserId(), oldHistory.getId(), oldHistory.getTargetType());
        }
        forwardHistoryDao.deleteEntry(newHistory.getUserId(), newHistory.getId(), newHistory.getTargetType());
        forwardHistoryDao.insertHistory(newHistory);
        // The cap of 20 applies only to top_sign 0 rows.
        trimHistory(context, newHistory.getUserId(), 20);
    }

    /**
     * Counterpart of addGroupToHistory for notebooks, with no null check before the list is built.
     */
    public void addNoteBookToHistory(Context context, NoteBook noteBook) {
        List<NoteBook> noteBookList = new ArrayList<>();
        noteBookList.add(noteBook);
        addNoteBooksToHistory(context, noteBookList);
    }

    /**
     * Uses target type 2 and the notebook's cid as the id. There is no try here, so an exception
     * reaches the caller.
     */
    public void addNoteBooksToHistory(Context context, List<NoteBook> noteBookList) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        for (NoteBook noteBook : noteBookList) {
            ForwardHistory forwardHistory = new ForwardHistory();
            forwardHistory.setUserId(userId);
            forwardHistory.setTargetType(2);
            forwardHistory.setId(noteBook.getCid());
            forwardHistory.setJson(GsonHolder.gson().toJson(noteBook));
            forwardHistory.setUpdateTime(System.currentTimeMillis());
            upsertHistory(context, forwardHistory);
        }
    }

    /**
     * 只保留上限条数
     */
    public final void trimHistory(Context context, String userId, int maxSize) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        forwardHistoryDao.trimToMaxCount(userId, maxSize);
    }

    public void removeHistory(Context context, Account account, ForwardHistory history) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        forwardHistoryDao.deleteEntry(account.getUid(), history.getId(), history.getTargetType());
    }

    /**
     * Returns top_sign 1 rows first, in ascending order_number, followed by up to five top_sign 0
     * rows in the same order.
     */
    public List<ForwardHistory> getHistoryList(Context context) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        List<ForwardHistory> topHistories = forwardHistoryDao.queryByTopSign(userId, 1, 0);
        List<ForwardHistory> recentChatHistories = forwardHistoryDao.queryByTopSign(userId, 0, 5);
        List<ForwardHistory> resultList = new ArrayList<>();
        resultList.addAll(topHistories);
        resultList.addAll(recentChatHistories);
        return resultList;
    }

    /**
     * A limitSize of 0 or less returns every row of that type.
     */
    public List<ForwardHistory> getHistoryByType(Context context, int targetType, int limitSize) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        return forwardHistoryDao.queryByType(userId, targetType, limitSize);
    }

    public List<ForwardHistory> getHistoryByTypes(Context context, int[] targetTypes, int limitSize) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        return forwardHistoryDao.queryByTypes(userId, targetTypes, limitSize);
    }

    public int deleteHistoryEntry(Context context, ForwardHistory forwardHistory) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        return forwardHistoryDao.deleteEntry(forwardHistory.getUserId(), forwardHistory.getId(), forwardHistory.getTargetType());
    }

    /**
     * Returns the deleted row count, or -1 if the delete threw.
     */
    public int deleteHistoryByKey(Context context, String userId, String targetId, int targetType) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        return forwardHistoryDao.deleteEntry(userId, targetId, targetType);
    }
}
