/*
 * Stores reminders in a plain SQLite table through ReminderDbHelper, opening a database for each
 * call and closing it before returning. Writers build their values with toValues or a single
 * column; update, deleteById and the single-column setters turn a count of 0 into -1. Every reader
 * goes through query, which turns each cursor row into a RemindBean. insert stamps each row with
 * the account held in ReminderConstants.text, and the account filters of
 * getRemindsByAccountAndRead and searchByContent read that column back.
 */
package app.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.attachment.bean.RemindBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of RemindTable (ReminderDbHelper): a reminder belongs to the account held in
 * ReminderConstants.text when it is saved. isRead 0 marks one still to come, 1 one done.
 */
public class RemindDao {

    public static final String TABLE = "RemindTable";

    public ReminderDbHelper helper;

    public RemindDao(Context context) {
        helper = new ReminderDbHelper(context);
    }

    /** Returns the new remindId, or -1 when the row could not be written. */
    public int insert(RemindBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = toValues(bean);
        // The account is written only here; update keeps the stored account because toValues has
        // no account column.
        values.put("account", ReminderConstants.text);
        long id = db.insert(TABLE, null, values);
        db.close();
        // SQLite's row id is a long and is cast to int here; a failed insert returns -1, which
        // stays -1 through the cast.
        return (int) id;
    }

    /** Returns the rows changed, or -1 when none matched the bean's id. */
    public int update(RemindBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Matches on the bean's id and rewrites every column toValues fills, including isRead and
        // needNoti.
        int count = db.update(TABLE, toValues(bean), "remindId = ?", new String[]{String.valueOf(bean.getId())});
        db.close();
        return count > 0 ? count : -1;
    }

    /** Returns the rows removed, or -1 when none matched. */
    public int deleteById(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(TABLE, "remindId = ?", new String[]{String.valueOf(id)});
        db.close();
        return count > 0 ? count : -1;
    }

    public RemindBean getById(int id) {
        // Only the first row is returned; null when no row has this id.
        List<RemindBean> list = query("remindId = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every reminder not yet done, of any account. */
    public List<RemindBean> getUnreadList() {
        return query("isRead = ?", new String[]{"0"}, "happenTime");
    }

    public List<RemindBean> getRemindsByAccountAndRead(String account, int isRead) {
        // A null account is searched as the empty string, which matches only rows whose account
        // column is exactly empty; rows come earliest happenTime first.
        return query("account = ? and isRead = ?", new String[]{account == null ? "" : account, String.valueOf(isRead)}, "happenTime");
    }

    /** Reminders of the current account whose content holds the keyword. */
    public List<RemindBean> searchByContent(String keyword) {
        String text = keyword == null ? "" : keyword;
        // The keyword is wrapped in % for a substring match, so a % or _ inside it also acts as a
        // LIKE wildcard; a null keyword becomes %% and matches every non-null content of the
        // account. Latest happenTime comes first.
        return query("account = ? and remindContent like ?", new String[]{ReminderConstants.text == null ? "" : ReminderConstants.text, "%" + text + "%"}, "happenTime desc");
    }

    /** Puts the note (attachment JSON) on the reminders made at createTime; returns the rows changed. */
    public int updateNoteByCreateTime(long createTime, String noteJson) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("noteJsonString", noteJson);
        // Unlike the other writers this returns the raw count, 0 when no reminder has this
        // createTime; every row with that createTime is changed.
        int count = db.update(TABLE, values, "createTime = ?", new String[]{String.valueOf(createTime)});
        db.close();
        return count;
    }

    public RemindBean getByCreateTime(long createTime) {
        // createTime is matched exactly; if several rows share it, which one comes first is left
        // to SQLite.
        List<RemindBean> list = query("createTime = ?", new String[]{String.valueOf(createTime)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public int updateReadState(int id, int isRead) {
        return updateColumn(id, "isRead", isRead);
    }

    public int updateRedFlag(int id, int redFlag) {
        return updateColumn(id, "redFlag", redFlag);
    }

    public int updateNeedNoti(int id, int needNoti) {
        return updateColumn(id, "needNoti", needNoti);
    }

    /**
     * Writes one integer column of one reminder and returns -1 instead of 0 when the id matches no
     * row; e.g. updateReadState(7, 1) after reminder 7 was deleted returns -1.
     */
    private int updateColumn(int id, String column, int value) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(column, value);
        int count = db.update(TABLE, values, "remindId = ?", new String[]{String.valueOf(id)});
        db.close();
        return count > 0 ? count : -1;
    }

    private ContentValues toValues(RemindBean bean) {
        ContentValues values = new ContentValues();
        values.put("remindContent", bean.getRemindContent());
        values.put("createTime", bean.getCreatTime());
        // A reminder with no happen or remind time is stored with 0, which puts it before every
        // dated reminder in the lists ordered by happenTime.
        values.put("happenTime", bean.getHappenTime() == null ? 0L : bean.getHappenTime());
        values.put("remindTime", bean.getRemindTime() == null ? 0L : bean.getRemindTime());
        values.put("isRead", bean.getIsRead());
        values.put("noteJsonString", bean.getNoteJsonString());
        values.put("needNoti", bean.getNeedNoti());
        return values;
    }

    private List<RemindBean> query(String selection, String[] args, String orderBy) {
        List<RemindBean> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // A null column array selects every column; the cursor and the database are closed in
        // finally even if a column lookup throws.
        Cursor cursor = db.query(TABLE, null, selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // Columns are found by name, so a table without one of them throws
                // IllegalArgumentException here.
                RemindBean bean = new RemindBean(cursor.getInt(cursor.getColumnIndexOrThrow("remindId")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("createTime")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("happenTime")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("remindTime")),
                        cursor.getString(cursor.getColumnIndexOrThrow("remindContent")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("isRead")));
                bean.setNoteJsonString(cursor.getString(cursor.getColumnIndexOrThrow("noteJsonString")));
                bean.setNeedNoti(cursor.getInt(cursor.getColumnIndexOrThrow("needNoti")));
                list.add(bean);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }
}
