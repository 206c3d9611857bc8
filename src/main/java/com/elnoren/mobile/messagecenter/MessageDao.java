/*
 * Stores and reads three kinds of message-center records in a local SQLite database: per-user
 * notice profiles, categories grouped by a unit id, and message bodies looked up by message id.
 * Each public method gets a database from the shared helper when it is called. It builds a
 * parameterised where clause from its arguments and runs a single delete, query, insert or update.
 * It then copies columns to or from the model objects. Table and column names all come from
 * MessageDbContract, so reads and writes stay in step when a name changes. Every failure is caught
 * and printed, and the method then returns its starting value: 0, an empty list or null.
 */
package com.elnoren.mobile.messagecenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Exceptions never leave these methods, so a caller can't tell a failed call from an empty result:
 * a 0 count, an empty list or a null object may mean either.
 */
public class MessageDao {

    /**
     * Created once per DAO in the constructor. Each method asks it for a writable or readable
     * database at call time rather than keeping a database handle in a field.
     */
    public MessageCenterDbHelper dbHelper;

    public MessageDao(Context context) {
        this.dbHelper = new MessageCenterDbHelper(context);
    }

    /*------------------------------------------delete operator-------------------------------------------------*/

    public int deleteProfilesByCategory(int cata_id) {
        // Removes every profile in one category for all users, since uid is not part of the match.
        // Returns the number of rows deleted, or 0 if opening the database or the delete throws.
        int row = 0;
        try {
            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            String where = MessageDbContract.MessageProfileColumns.CATA_ID + " = ? ";
            ///不写成 " = \"" + cata_id + "\" "的形式。
            String[] selectArgs = new String[]{cata_id + ""};
            row = mDb.delete(MessageDbContract.MessageProfileColumns.TABLE_NAME, where, selectArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Deletes body rows by the body table's CATE_ID column, the counterpart of the profile table's
     * CATA_ID. Calling this and deleteProfilesByCategory with the same id clears one category from
     * both tables, but the two deletes run separately with no shared transaction.
     */
    public int deleteBodiesByCategory(int cate_id) {
        int row = 0;
        try {
            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            String where = MessageDbContract.MessageBodyColumns.CATE_ID + " = ? ";
            String[] selectArgs = new String[]{cate_id + ""};
            row = mDb.delete(MessageDbContract.MessageBodyColumns.TABLE_NAME, where, selectArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Clears the profile table for every user and category. Passing null for both the where clause
     * and its arguments makes SQLiteDatabase.delete match all rows.
     */
    public int deleteAllProfiles() {
        int row = 0;
        try {
            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            row = mDb.delete(MessageDbContract.MessageProfileColumns.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Removes all categories under one unit id. Profile and body rows that point to those
     * categories are left in place, so a caller that wants them gone also calls the by-category
     * deletes.
     */
    public int deleteCategoriesByUnit(String unitId) {
        int row = 0;
        try {
            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            String where = MessageDbContract.MessageCategoryColumns.UNIT_ID + " = ? ";
            String[] selectArgs = new String[]{unitId};
            row = mDb.delete(MessageDbContract.MessageCategoryColumns.TABLE_NAME, where, selectArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
    /*------------------------------------------select operator-------------------------------------------------*/

    public List<MessageProfile> getProfilesByCategory(int cata_id, String uid) {
        // Starts as an empty list and is returned even when nothing matches or the query throws,
        // so callers never receive null from this method.
        List<MessageProfile> profiles = new ArrayList<>();
        // Example: cata_id 3 and uid "u1" give the clause "cata_id = ? AND uid = ? " with
        // arguments {"3", "u1"}. The int becomes text by concatenation with "".
        String where = MessageDbContract.MessageProfileColumns.CATA_ID + " = ? AND " +
                MessageDbContract.MessageProfileColumns.UID + " = ? ";
        String[] selectArgs = new String[]{cata_id + "", uid};
        Cursor cursor = null;
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            // Ordering on SEND_TIME DESC returns the newest first: a profile sent at 200 comes
            // before one sent at 100. PROJECTION supplies every column read below.
            cursor = mDb.query(MessageDbContract.MessageProfileColumns.TABLE_NAME,
                    MessageDbContract.MessageProfileColumns.PROJECTION,
                    where,
                    selectArgs,
                    null,
                    null,
                    MessageDbContract.MessageProfileColumns.SEND_TIME + " DESC");

            // Each row becomes a fresh MessageProfile. ID, UID and the text fields are read as
            // strings, category, type, invalid and unread as ints, and the three times as longs.
            // These match the types insertProfile and updateProfile write.
            while (cursor.moveToNext()) {
                MessageProfile item = new MessageProfile();
                item.setId(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.ID)));
                item.setUid(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.UID)));
                item.setCataid(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.CATA_ID)));
                item.setTypeid(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.TYPE_ID)));
                item.setTypename(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.TYPE_NAME)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.TITLE)));
                item.setSender(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.SENDER)));
                item.setSendername(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.SENDER_NAME)));
                item.setSendtime(cursor.getLong(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.SEND_TIME)));
                item.setEndtime(cursor.getLong(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.END_TIME)));
                item.setUpdatetime(cursor.getLong(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.UPDATE_TIME)));
                item.setDescription(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.DESCRIPTION)));
                item.setBody(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.BODY)));
                item.setLogoimg(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.LOGO_IMG)));
                item.setInvaild(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.INVALID)));
                item.setUnread(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.UNREAD)));
                profiles.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is still null only if opening the database or the query threw. Closing it
            // in finally also releases it when a read inside the loop throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return profiles;
    }

    /**
     * Looks up one profile by notice id and uid, returning null when no row matches or the lookup
     * throws. No sort order is given and only the first row is read. If two rows ever shared the
     * same id and uid, the one returned follows SQLite's own row order.
     */
    public MessageProfile getProfile(String profile_id, String uid) {
        Cursor cursor = null;
        MessageProfile item = null;
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            String where = MessageDbContract.MessageProfileColumns.ID + " = ? AND " +
                    MessageDbContract.MessageProfileColumns.UID + " = ? ";
            String[] selectArgs = new String[]{profile_id + "", uid};
            cursor = mDb.query(MessageDbContract.MessageProfileColumns.TABLE_NAME,
                    MessageDbContract.MessageProfileColumns.PROJECTION,
                    where,
                    selectArgs,
                    null,
                    null,
                    null);
            // Uses the same column-to-setter mapping as getProfilesByCategory, so a column added
            // to one copy needs adding to the other.
            if (cursor.moveToNext()) {
                item = new MessageProfile();
                item.setId(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.ID)));
                item.setUid(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.UID)));
                item.setCataid(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.CATA_ID)));
                item.setTypeid(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.TYPE_ID)));
                item.setTypename(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.TYPE_NAME)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.TITLE)));
                item.setSender(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.SENDER)));
                item.setSendername(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.SENDER_NAME)));
                item.setSendtime(cursor.getLong(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.SEND_TIME)));
                item.setEndtime(cursor.getLong(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.END_TIME)));
                item.setUpdatetime(cursor.getLong(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.UPDATE_TIME)));
                item.setDescription(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.DESCRIPTION)));
                item.setBody(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.BODY)));
                item.setLogoimg(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.LOGO_IMG)));
                item.setInvaild(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.INVALID)));
                item.setUnread(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageProfileColumns.UNREAD)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Lists every category stored for a unit in SQLite's default row order. Returns an empty list
     * when the unit has none or the query fails.
     */
    public List<MessageCategory> getCategoriesByUnit(String unitId) {
        List<MessageCategory> categories = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            String where = MessageDbContract.MessageCategoryColumns.UNIT_ID + " = ? ";
            String[] selectArgs = new String[]{unitId};
            cursor = mDb.query(MessageDbContract.MessageCategoryColumns.TABLE_NAME,
                    MessageDbContract.MessageCategoryColumns.PROJECTION,
                    where,
                    selectArgs,
                    null,
                    null,
                    null);
            // Category id and need-login are read as ints and unit id as a string, the same types
            // insertCategory writes.
            while (cursor.moveToNext()) {
                MessageCategory item = new MessageCategory();
                item.setId(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageCategoryColumns.ID)));
                item.setName(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageCategoryColumns.NAME)));
                item.setNeedLogin(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageCategoryColumns.NEED_LOGIN)));
                item.setUnitId(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageCategoryColumns.UNIT_ID)));
                categories.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categories;
    }

    /**
     * Matches on both id and unit, so the same numeric id under two units is two separate
     * categories. Example: getCategory(5, "A") binds {"5", "A"} and ignores a row with id 5 under
     * unit "B". Returns null when nothing matches.
     */
    public MessageCategory getCategory(int id, String unitId) {
        MessageCategory category = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            String where = MessageDbContract.MessageCategoryColumns.ID + " = ? AND " +
                    MessageDbContract.MessageCategoryColumns.UNIT_ID + " = ? ";
            String[] selectArgs = new String[]{id + "", unitId};
            cursor = mDb.query(MessageDbContract.MessageCategoryColumns.TABLE_NAME,
                    MessageDbContract.MessageCategoryColumns.PROJECTION,
                    where,
                    selectArgs,
                    null,
                    null,
                    null);
            if (cursor.moveToNext()) {
                category = new MessageCategory();
                category.setId(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageCategoryColumns.ID)));
                category.setName(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageCategoryColumns.NAME)));
                category.setNeedLogin(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageCategoryColumns.NEED_LOGIN)));
                category.setUnitId(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageCategoryColumns.UNIT_ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return category;
    }

    /**
     * Fetches the body for one message id without regard to category. Returns null when the id is
     * absent or the query fails.
     */
    public MessageBody getBody(String msg_id) {
        MessageBody body = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            String where = MessageDbContract.MessageBodyColumns.MSG_ID + " = ? ";
            String[] selectArgs = new String[]{msg_id + ""};
            cursor = mDb.query(MessageDbContract.MessageBodyColumns.TABLE_NAME,
                    MessageDbContract.MessageBodyColumns.PROJECTION,
                    where,
                    selectArgs,
                    null,
                    null,
                    null);
            // Only the first matching row becomes a MessageBody, so one message id yields one
            // body.
            if (cursor.moveToNext()) {
                body = new MessageBody();
                body.setCateId(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageBodyColumns.CATE_ID)));
                body.setMsgId(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageBodyColumns.MSG_ID)));
                body.setTypeId(cursor.getInt(cursor.getColumnIndex(MessageDbContract.MessageBodyColumns.TYPE_ID)));
                body.setBody(cursor.getString(cursor.getColumnIndex(MessageDbContract.MessageBodyColumns.BODY)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return body;
    }

    /**
     * Counts profile rows of every user and category with a single raw SQL statement. Returns 0
     * when the table is empty or the query fails.
     */
    public long countProfiles() {
        long count = 0L;
        Cursor cursor = null;
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            // The count column is aliased "c" so the next lines can find it by name. The statement
            // has no placeholders, hence null selection arguments, and it is built only from
            // contract constants.
            cursor = mDb.rawQuery("SELECT COUNT(" + MessageDbContract.MessageProfileColumns.ID +
                    ") c FROM " + MessageDbContract.MessageProfileColumns.TABLE_NAME, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("c"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /*---------------------------------------insert operator--------------------------------------------------------*/

    public long insertProfile(MessageProfile profile) {
        long row = 0L;
        // A null profile returns 0 before the database is opened. SQLiteDatabase.insert itself
        // returns -1 on failure and the new row id on success, so 0 here means null input or a
        // caught exception.
        if (profile == null) {
            return 0;
        }
        try {
            // All sixteen profile fields are written, including uid, which getProfile and
            // updateProfile later match on together with ID.
            ContentValues values = new ContentValues();
            values.put(MessageDbContract.MessageProfileColumns.ID, profile.getId());
            values.put(MessageDbContract.MessageProfileColumns.UID, profile.getUid());
            values.put(MessageDbContract.MessageProfileColumns.CATA_ID, profile.getCataid());
            values.put(MessageDbContract.MessageProfileColumns.TYPE_ID, profile.getTypeid());
            values.put(MessageDbContract.MessageProfileColumns.TYPE_NAME, profile.getTypename());
            values.put(MessageDbContract.MessageProfileColumns.TITLE, profile.getTitle());
            values.put(MessageDbContract.MessageProfileColumns.SENDER, profile.getSender());
            values.put(MessageDbContract.MessageProfileColumns.SENDER_NAME, profile.getSendername());
            values.put(MessageDbContract.MessageProfileColumns.SEND_TIME, profile.getSendtime());
            values.put(MessageDbContract.MessageProfileColumns.END_TIME, profile.getEndtime());
            values.put(MessageDbContract.MessageProfileColumns.UPDATE_TIME, profile.getUpdatetime());
            values.put(MessageDbContract.MessageProfileColumns.DESCRIPTION, profile.getDescription());
            values.put(MessageDbContract.MessageProfileColumns.BODY, profile.getBody());
            values.put(MessageDbContract.MessageProfileColumns.LOGO_IMG, profile.getLogoimg());
            values.put(MessageDbContract.MessageProfileColumns.INVALID, profile.getInvaild());
            values.put(MessageDbContract.MessageProfileColumns.UNREAD, profile.getUnread());

            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            // Nothing here checks for an existing row with the same id and uid. Replacing a stored
            // profile goes through updateProfile instead.
            row = mDb.insert(MessageDbContract.MessageProfileColumns.TABLE_NAME,
                    MessageDbContract.MessageProfileColumns.ID,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Writes one category with its id, name, need-login flag and unit id. Return values follow
     * insertProfile: 0 for null input or an exception, otherwise the result of
     * SQLiteDatabase.insert.
     */
    public long insertCategory(MessageCategory category) {
        long row = 0L;
        if (category == null) {
            return 0;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MessageDbContract.MessageCategoryColumns.ID, category.getId());
            values.put(MessageDbContract.MessageCategoryColumns.NAME, category.getName());
            values.put(MessageDbContract.MessageCategoryColumns.NEED_LOGIN, category.getNeedLogin());
            values.put(MessageDbContract.MessageCategoryColumns.UNIT_ID, category.getUnitId());

            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            row = mDb.insert(MessageDbContract.MessageCategoryColumns.TABLE_NAME,
                    MessageDbContract.MessageCategoryColumns.ID,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Stores one body with its category, message id and type. getBody later reads it back by
     * msg_id alone.
     */
    public long insertBody(MessageBody body) {
        long row = 0L;
        if (body == null) {
            return 0;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MessageDbContract.MessageBodyColumns.CATE_ID, body.getCateId());
            values.put(MessageDbContract.MessageBodyColumns.MSG_ID, body.getMsgId());
            values.put(MessageDbContract.MessageBodyColumns.TYPE_ID, body.getTypeId());
            values.put(MessageDbContract.MessageBodyColumns.BODY, body.getBody());

            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            row = mDb.insert(MessageDbContract.MessageBodyColumns.TABLE_NAME,
                    MessageDbContract.MessageBodyColumns.MSG_ID,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
    /*-----------------------------------------update operator--------------------------------------------------*/

    public int updateProfile(MessageProfile profile) {
        // Every column is overwritten, including ones the caller didn't change, so the profile
        // passed in must be fully populated, for example one taken from getProfile. With no null
        // check, a null profile throws at its first getter; the exception is caught and 0 is
        // returned.
        int row = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(MessageDbContract.MessageProfileColumns.ID, profile.getId());
            values.put(MessageDbContract.MessageProfileColumns.UID, profile.getUid());
            values.put(MessageDbContract.MessageProfileColumns.CATA_ID, profile.getCataid());
            values.put(MessageDbContract.MessageProfileColumns.TYPE_ID, profile.getTypeid());
            values.put(MessageDbContract.MessageProfileColumns.TYPE_NAME, profile.getTypename());
            values.put(MessageDbContract.MessageProfileColumns.TITLE, profile.getTitle());
            values.put(MessageDbContract.MessageProfileColumns.SENDER, profile.getSender());
            values.put(MessageDbContract.MessageProfileColumns.SENDER_NAME, profile.getSendername());
            values.put(MessageDbContract.MessageProfileColumns.SEND_TIME, profile.getSendtime());
            values.put(MessageDbContract.MessageProfileColumns.END_TIME, profile.getEndtime());
            values.put(MessageDbContract.MessageProfileColumns.UPDATE_TIME, profile.getUpdatetime());
            values.put(MessageDbContract.MessageProfileColumns.DESCRIPTION, profile.getDescription());
            values.put(MessageDbContract.MessageProfileColumns.BODY, profile.getBody());
            values.put(MessageDbContract.MessageProfileColumns.LOGO_IMG, profile.getLogoimg());
            values.put(MessageDbContract.MessageProfileColumns.INVALID, profile.getInvaild());
            values.put(MessageDbContract.MessageProfileColumns.UNREAD, profile.getUnread());

            // Matched on both id and uid, so only this user's copy of the notice is overwritten
            // with the given values.
            String where = MessageDbContract.MessageProfileColumns.ID + " = ? AND " +
                    MessageDbContract.MessageProfileColumns.UID + " = ? ";
            String[] whereArgs = new String[]{profile.getId() + "", profile.getUid()};

            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            // Returns how many rows changed; 0 means this user had no row with this id, and
            // nothing is inserted in that case.
            row = mDb.update(MessageDbContract.MessageProfileColumns.TABLE_NAME,
                    values,
                    where,
                    whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Overwrites every column of the category whose id and unit id equal the given object's, and
     * returns the number of rows changed. Because the where clause uses the new values, this can't
     * move a category to another unit. Example: id 5 with unit "A" updates only the row (5, "A"),
     * and a changed unit id matches a different row or none.
     */
    public int updateCategory(MessageCategory category) {
        int row = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(MessageDbContract.MessageCategoryColumns.ID, category.getId());
            values.put(MessageDbContract.MessageCategoryColumns.NAME, category.getName());
            values.put(MessageDbContract.MessageCategoryColumns.NEED_LOGIN, category.getNeedLogin());
            values.put(MessageDbContract.MessageCategoryColumns.UNIT_ID, category.getUnitId());

            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            String where = MessageDbContract.MessageCategoryColumns.ID + " = ? AND " +
                    MessageDbContract.MessageCategoryColumns.UNIT_ID + " = ? ";
            String[] selectArgs = new String[]{category.getId() + "", category.getUnitId()};
            row = mDb.update(MessageDbContract.MessageCategoryColumns.TABLE_NAME,
                    values,
                    where,
                    selectArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
}
