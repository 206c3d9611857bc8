/*
 * Records the things the current user forwarded to as rows of a per-user history kept through
 * ForwardHistoryDao, and reads, pins, unpins and deletes those rows. Each add method builds a
 * ForwardHistory from the AccountManager uid, a numeric target type, an item id and the item as
 * JSON, stamps the current time and passes it to saveHistory. saveHistory replaces any stored row
 * with the same user, id and type, decides its pin flag and order number, then trims the user's
 * history to MAX_HISTORY_COUNT. Every operation opens its own ForwardHistoryDao on the given
 * Context, and the helper keeps no state of its own.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.dao.ForwardHistoryDao;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForwardHistoryHelper {
    /**
     * Limit passed to the DAO's trimHistory after every save and pin change, and the row limit for
     * unpinned entries in getRecentHistory.
     */
    public static final int MAX_HISTORY_COUNT = 30;

    public ForwardHistoryHelper() {
    }

    /**
     * 把云盘文件夹记到转发历史中
     */
    public void addDalneTiaFolder(Context context, DalneTiaFile1 dalneTiaFile, DalneTiaFile1 rootFile) {
        // Stored as type 6 and keyed by the chosen folder's resid. The JSON is an object with the
        // keys chooseFolder and rootFolder holding both files. There are no null checks or
        // try/catch here, so any exception reaches the caller.
        ForwardHistory history = new ForwardHistory();
        history.setUserId(AccountManager.getInstance().getAccount().getUid());
        history.setTargetType(6);
        history.setId(dalneTiaFile.getResid());
        Map<String, Object> map = new HashMap<>();
        map.put("chooseFolder", dalneTiaFile);
        map.put("rootFolder", rootFile);
        String json = GsonHolder.gson().toJson(map);
        history.setJson(json);
        history.setUpdateTime(System.currentTimeMillis());
        saveHistory(context, history);
    }

    /**
     * 把一组群组记到转发历史中
     */
    public void addSharedGroups(Context context, List<Group> groups) {
        // A null context or a null or empty list writes nothing.
        if (context == null || groups == null || groups.isEmpty()) {
            return;
        }
        // Shared groups are type 5 rows with the whole Group as JSON. An exception for one group
        // leaves the loop, so later groups in the list are not recorded, and the exception is only
        // printed.
        try {
            String participantUid = AccountManager.getInstance().getAccount().getUid();
            for (Group group : groups) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(participantUid);
                history.setTargetType(5);
                history.setId(group.getId());
                String json = GsonHolder.gson().toJson(group);
                history.setJson(json);
                history.setUpdateTime(System.currentTimeMillis());
                // 记历史
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 把群组记到转发历史中
     */
    public void addGroup(Context context, Group group) {
        // A null group writes nothing. Otherwise the single group goes through the same type 1
        // path as addGroups.
        if (group == null) {
            return;
        }
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        addGroups(context, groups);
    }

    /**
     * Same flow as addSharedGroups but with target type 1. Because the target type is part of the
     * key, one group can hold a row of each type.
     */
    public void addGroups(Context context, List<Group> groups) {
        if (context == null || groups == null || groups.isEmpty()) {
            return;
        }
        try {
            String participantUid = AccountManager.getInstance().getAccount().getUid();
            for (Group group : groups) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(participantUid);
                history.setTargetType(1);
                history.setId(group.getId());
                String json = GsonHolder.gson().toJson(group);
                history.setJson(json);
                history.setUpdateTime(System.currentTimeMillis());
                // 记历史
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A conversation is stored as type 3 and serialized with its own toJsonStr instead of Gson.
     * Any exception, including one from a null conversation, is printed and nothing is saved.
     */
    public void addConversation(Context context, ConversationInfo conversation) {
        try {
            String userId = AccountManager.getInstance().getAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(userId);
            history.setTargetType(3);
            history.setId(conversation.getId());
            String json = conversation.toJsonStr();
            history.setJson(json);
            history.setUpdateTime(System.currentTimeMillis());
            // 记历史
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveHistory(Context context, ForwardHistory resource) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // Looks for an earlier row with the same user, id and type so that its pin state can be
        // carried over.
        ForwardHistory h = dao.find(resource.getUserId(), resource.getId(), resource.getTargetType());
        if (h != null) {
            resource.setTopSign(h.getTopSign());
            // An unpinned row takes a fresh prevOrderNumber, the same value a new row gets. A
            // pinned row keeps its stored order number.
            if (h.getTopSign() == 0) {
                resource.setOrderNumber(dao.prevOrderNumber(resource.getUserId()));
            } else {
                resource.setOrderNumber(h.getOrderNumber());
            }
        } else {
            resource.setTopSign(0);
            resource.setOrderNumber(dao.prevOrderNumber(resource.getUserId()));
        }
        // The stored row is deleted before the insert, so the incoming object replaces it rather
        // than sitting beside it.
        if (h != null) {
            dao.delete(h.getUserId(), h.getId(), h.getTargetType());
        }
        dao.delete(resource.getUserId(), resource.getId(), resource.getTargetType());
        dao.insert(resource);
        // 保留30条记录
        trimHistory(context, resource.getUserId(), MAX_HISTORY_COUNT);
    }

    public void addResource(Context context, Resource resource) {
        try {
            String userId = AccountManager.getInstance().getAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(userId);
            history.setTargetType(4);
            history.setUpdateTime(System.currentTimeMillis());
            // The id joins two fields. For example, cataid 12 and key "ab" give "12_ab", so two
            // resources share a row only when both parts match.
            history.setId(resource.getCataid() + "_" + resource.getKey());
            String json = GsonHolder.gson().toJson(resource);
            history.setJson(json);
            // 记历史
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null note is passed on to addNoteBooks, where note.getCid() throws.
     */
    public void addNoteBook(Context context, NoteBook note) {
        List<NoteBook> noteBooks = new ArrayList<>();
        noteBooks.add(note);
        addNoteBooks(context, noteBooks);
    }

    /**
     * 记录到历史记录
     */
    public void addNoteBooks(Context context, List<NoteBook> noteBooks) {
        // Notebooks are type 2 rows keyed by cid. Without a try/catch, an exception reaches the
        // caller and notebooks after the failing one are not saved.
        String userId = AccountManager.getInstance().getAccount().getUid();
        for (NoteBook note : noteBooks) {
            ForwardHistory history = new ForwardHistory();
            history.setUserId(userId);
            history.setTargetType(2);
            history.setId(note.getCid());
            String json = GsonHolder.gson().toJson(note);
            history.setJson(json);
            history.setUpdateTime(System.currentTimeMillis());
            saveHistory(context, history);
        }
    }

    /**
     * 保留多少条转发历史
     */
    public final void trimHistory(Context context, String userId, int count) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // ForwardHistoryDao.trimHistory decides which rows beyond count are dropped.
        dao.trimHistory(userId, count);
    }

    /**
     * 从转发历史中删除
     */
    public void removeHistory(Context context, Account curUser, ForwardHistory history) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // The key is built from curUser's uid together with the history's id and type, not from
        // the history's own userId.
        dao.delete(curUser.getUid(), history.getId(), history.getTargetType());
    }

    /**
     * 获取最近转发记录
     */
    public List<ForwardHistory> getRecentHistory(Context context) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        List<ForwardHistory> result = new ArrayList<>();
        // Pinned rows (topSign 1) come first in the result, followed by up to MAX_HISTORY_COUNT
        // unpinned rows. The pinned query passes 0 as its limit argument, and the DAO decides what
        // that means.
        result.addAll(dao.listByTopSign(userId, 1, 0));
        result.addAll(dao.listByTopSign(userId, 0, MAX_HISTORY_COUNT));
        return result;
    }

    /**
     * 获取一种类型
     */
    public List<ForwardHistory> getHistoryByType(Context context, int type, int count) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.listByTargetType(userId, type, count);
    }

    public List<ForwardHistory> getHistoryByTypes(Context context, int[] types, int count) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // Same read as getHistoryByType but across several target types in one DAO call.
        return dao.listByTargetTypes(userId, types, count);
    }

    public int countConversationHistory(Context context, String id) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // Deletes the current user's type 3 row for this conversation id and returns the value
        // dao.delete returns.
        return dao.delete(userId, id, 3);
    }

    public int countHistoryItem(Context context, ForwardHistory item) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // Deletes the row matching the item's user, id and type and returns dao.delete's result.
        return dao.delete(item.getUserId(), item.getId(), item.getTargetType());
    }

    public int countHistoryEntries(Context context, String userId, String id, int targetType) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // The same delete, with the key passed as separate values.
        return dao.delete(userId, id, targetType);
    }

    /**
     * 从转发历史中删除这个会话
     */
    public void touchConversation(Context context, ConversationInfo conversation) {
        try {
            // Removes the conversation's type 3 row through countHistoryItem, which uses only the
            // user, type and id of the object built here. A null conversation is caught and
            // printed.
            String userId = AccountManager.getInstance().getAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(userId);
            history.setTargetType(3);
            history.setId(conversation.getId());
            String json = conversation.toJsonStr();
            history.setJson(json);
            countHistoryItem(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 置顶或取消置顶
     */
    public void updateHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // Applies the topSign the caller already set on history. If no stored row matches, nothing
        // changes.
        ForwardHistory h = dao.find(history.getUserId(), history.getId(), history.getTargetType());
        if (h == null) {
            return;
        }
        // Unpinned to pinned takes nextOrderNumber. Unpinned staying unpinned keeps whatever order
        // number the caller set. A row that was pinned takes prevOrderNumber whatever its new
        // flag, so unpinning places it as saveHistory places a new row.
        if (h.getTopSign() == 0) {
            if (history.getTopSign() == 1) {
                // 从未置顶到置顶
                history.setOrderNumber(dao.nextOrderNumber(history.getUserId()));
            }
        } else {
            // 原来已置顶
            history.setOrderNumber(dao.prevOrderNumber(history.getUserId()));
        }
        // The caller's object is inserted whole, so its JSON and update time replace the stored
        // ones.
        dao.delete(h.getUserId(), h.getId(), h.getTargetType());
        dao.insert(history);
        // 保留30条记录
        dao.trimHistory(history.getUserId(), MAX_HISTORY_COUNT);
    }
}
