package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.elnoren.mobile.course.persistence.db.dao.TaskRedCountDao;

/**
 * The red dots of course tasks an account hasn't opened yet, kept one row per task (aid) and
 * account (puid). Opening a task marks its row read, which takes its dot away.
 */
public class TaskRedCountStore {
    private final TaskRedCountDao dao;

    public TaskRedCountStore(Context context) {
        dao = TaskRedCountDatabase.getInstance(context.getApplicationContext()).getTaskRedCountDao();
    }

    /** Marks the account's task read; a task with no row has no dot and is left alone. */
    public void markTaskRead(String aid, String puid) {
        if (aid == null || puid == null) {
            return;
        }
        TaskRedCount count = dao.findByPuidAndAid(puid, aid);
        if (count != null && count.getRead() != 1) {
            count.setRead(1);
            dao.insert(count);
        }
    }
}
