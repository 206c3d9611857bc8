/*
 * Loads recent forward-history entries through ForwardHistoryHelper and resolves each entry's
 * target object from its stored JSON: a Group for target type 1 and a NoteBook for target type 2.
 * Notebook targets are then swapped for the local database copy, looked up by cid. Entries whose
 * target cannot be resolved are deleted from storage for the current account and dropped from the
 * returned list. Entries of other target types pass through unchanged. The helper's list is
 * returned as is, including null.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;

import app.content.GsonHolder;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class ForwardHistoryUtils {

    public static List<ForwardHistory> loadForwardHistory(Context context) {
        ForwardHistoryHelper service = new ForwardHistoryHelper();
        List<ForwardHistory> historyList = service.getHistoryByTypes(context,
                new int[]{2}, 8);
        if (historyList != null && !historyList.isEmpty()) {
            validateList(historyList);

            // Walks backwards so that remove(i) only shifts entries that have already been
            // visited.
            for (int i = historyList.size() - 1; i >= 0; i--) {
                ForwardHistory history = historyList.get(i);
                fillTarget(history, context);
                if (history.getTargetType() == 2) {
                    if (history.getNoteBook() == null) {
                        service.removeHistory(context, AccountManager.getInstance().getAccount(), history);
                        historyList.remove(i);
                    }
                } else if (history.getTargetType() == 1) {
                    if (history.getGroup() == null) {
                        service.removeHistory(context, AccountManager.getInstance().getAccount(), history);
                        historyList.remove(i);
                    }
                }
            }
        }
        return historyList;
    }

    private static void fillTarget(ForwardHistory history, Context context) {
        int type = history.getTargetType();
        if (type == 1) {
            if (history.getGroup() == null) {
                // A group is set only when parsing yields one; otherwise getGroup stays null and
                // the caller deletes the entry.
                Group group = GsonHolder.gson().fromJson(history.getJson(), Group.class);
                if (group != null) {
                    history.setGroup(group);
                }
            }
        } else if (type == 2) {
            if (history.getNoteBook() == null) {
                history.setNoteBook(GsonHolder.gson().fromJson(history.getJson(), NoteBook.class));
            }
            if (history.getNoteBook() != null) {

                // A notebook whose cid is "-1" or empty keeps its JSON-parsed copy without a
                // database lookup, so such entries survive the filter in loadForwardHistory.
                if (StringUtils3.isEqual(history.getNoteBook().getCid(), "-1") || StringUtils3.isEmpty(history.getNoteBook().getCid()))
                    return;

                // Replaces the parsed notebook with the locally stored one. If none is stored, the
                // notebook is set to null, which marks the entry for removal.
                NoteBook noteBook = NoteBookDao.getInstance(context).getByLocalId(history.getNoteBook().getCid());
                if (noteBook != null) {
                    history.setNoteBook(noteBook);
                } else {
                    history.setNoteBook(null);
                }
            } else {
                history.setNoteBook(null);
            }
        }
    }

    private static void validateList(List<ForwardHistory> historyList) {
        if (historyList == null || historyList.isEmpty()) {
            return;
        }

        //目前不做任何校验
    }
}
