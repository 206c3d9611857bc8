/*
 * Stores notice drafts for the signed-in account in the draft_noticeinfo table of the MainDao
 * database. The mapper and toContentValues translate between a NoticeInfo and one row using the
 * same column names, so a column added to one must be added to the other. Reads and most deletes
 * filter by the current account's puid. save chooses update or insert by asking exist first, and
 * update rewrites every column keyed only by uu_id. Removal is either soft, with delete and
 * restoreDraft toggling is_delete and is_normal_save, or hard, with deleteByUuId and
 * deleteByDraftType.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.MainDao;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;
import java.util.UUID;

@NBSInstrumented
public class DraftNoticeDao extends MainDao {
    /**
     * Single shared instance, set by the first getInstance call.
     */
    public static DraftNoticeDao instance;

    /**
     * Synchronized so concurrent first calls build one DAO; the application context is passed so
     * the long-lived instance holds no activity.
     */
    public static synchronized DraftNoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new DraftNoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    public DraftNoticeDao(Context context) {
        super(context);
    }

    /**
     * Builds a NoticeInfo from the cursor's current row, one setter per column. The names mirror
     * the keys in toContentValues, so both must change together. insertTime is read as a long
     * because insert stores System.currentTimeMillis there.
     */
    public static final RowMapper<NoticeInfo> mapper = new AbstractRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticeInfo o = new NoticeInfo();
            o.setUu_id(getString(cursor, "uu_id"));
            o.setId(getInt(cursor, "id"));
            o.setLogo(getString(cursor, "logo"));
            o.setTitle(getString(cursor, "title"));
            o.setContent(getString(cursor, "content"));
            o.setImgStr(getString(cursor, "imgs"));
            o.setCreaterPuid(getInt(cursor, "createrPuid"));
            o.setInsertTime(getLong(cursor, "insertTime"));
            o.setCreaterName(getString(cursor, "createrName"));
            o.setToNameStr(getString(cursor, "toNames"));
            o.setToclazzs(getString(cursor, "toclazzs"));
            o.setAttachment(getString(cursor, "attachment"));
            o.setSourceType(getInt(cursor, "sourceType"));
            o.setTag(getString(cursor, "tag"));
            o.setShareUrl(getString(cursor, "shareUrl"));
            o.setReplyStr(getString(cursor, "reply"));
            o.setReceiverArrayStr(getString(cursor, "receiverArray"));
            o.setToccStr(getString(cursor, "tocc"));
            o.setSourceUrl(getString(cursor, "sourceUrl"));
            o.setIdCode(getString(cursor, "idCode"));
            o.setSelPersonInfo(getString(cursor, "selPersonInfo"));
            o.setSelPersonInfoCs(getString(cursor, "selPersonInfoCs"));
            o.setType_notice(getString(cursor, "type_notice"));
            o.setLetterMode(getString(cursor, "letterMode"));
            o.setAllowComments(getInt(cursor, "allowComments"));
            o.setDraft_type(getInt(cursor, "draft_type"));
            o.setIsNormalSave(getInt(cursor, "is_normal_save"));
            o.setEditorId(getString(cursor, "editor_data_id"));
            o.setIsRtf(getInt(cursor, "is_rtf"));
            o.setRtf_content(getString(cursor, "rtf_content"));
            o.setIssuingId(getString(cursor,"issuingId"));
            o.setIsSync(getInt(cursor,"is_sync"));
            o.setDelete(getInt(cursor,"is_delete"));
            o.setRemindInfo(getString(cursor,"remindInfo"));
            o.setCourse_name(getString(cursor,"course_name"));
            o.setSendTime(getLong(cursor, "sendTime"));
            return o;
        }
    };

    /**
     * Builds the column values for insert or update. When the uu_id is empty, a random UUID is put
     * in the values and also set on info, so the caller can learn the id
     * that was stored.
     */
    public final ContentValues toContentValues(NoticeInfo info) {
        ContentValues values = new ContentValues();
        // A draft without an id gets a freshly generated one
        if (StringUtils3.isEmpty(info.getUu_id())) {
            String uu_id = UUID.randomUUID().toString();
            info.setUu_id(uu_id);
            values.put("uu_id", uu_id);
        } else
            values.put("uu_id", info.getUu_id());
        values.put("id", String.valueOf(info.getId()));
        values.put("logo", info.getLogo());
        values.put("title", info.getTitle());
        values.put("content", info.getContent());
        values.put("imgs", info.getImgStr());
        values.put("createrPuid", info.getCreaterPuid());
        values.put("insertTime", info.getInsertTime());
        values.put("createrName", info.getCreaterName());
        values.put("toNames", info.getToNameStr());
        values.put("toclazzs", info.getToclazzs());
        values.put("attachment", info.getAttachment());
        values.put("sourceType", info.getSourceType());
        values.put("tag", info.getTag());
        values.put("shareUrl", info.getShareUrl());
        values.put("reply", info.getReplyStr());
        values.put("receiverArray", info.getReceiverArrayStr());
        values.put("tocc", info.getToccStr());
        values.put("sourceUrl", info.getSourceUrl());
        values.put("idCode", info.getIdCode());
        values.put("selPersonInfo", info.getSelPersonInfo());
        values.put("selPersonInfoCs", info.getSelPersonInfoCs());
        values.put("type_notice", info.getType_notice());
        values.put("letterMode", info.getLetterMode());
        values.put("allowComments", info.getAllowComments());
        values.put("draft_type", info.getDraft_type());
        values.put("is_normal_save", info.getIsNormalSave());
        values.put("editor_data_id", info.getEditorId());
        values.put("is_rtf", info.getIsRtf());
        values.put("rtf_content", info.getRtf_content());
        values.put("issuingId", info.getIssuingId());
        values.put("is_sync",info.getIsSync());
        values.put("is_delete", info.getDelete());
        values.put("remindInfo", info.getRemindInfo());
        values.put("course_name", info.getCourse_name());
        values.put("sendTime", info.getSendTime());
        return values;
    }

    /**
     * Counts every row of the current account, whatever its draft_type, is_delete or
     * is_normal_save. A count query returns one row, so count stays 0 only if the cursor is null
     * or empty.
     */
    public int countDrafts() {
        SQLiteDatabase db = database.openReadableDatabase();
        String sql = "select count(1) from draft_noticeinfo where createrPuid =?";
        String cid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = null;
        // Both branches run the same query; for any non-null db the NBSSQLiteInstrumentation
        // wrapper is the one used.
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{cid});
        } else {
            cursor = db.rawQuery(sql, new String[]{cid});
        }
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        // The cursor is closed here because this method reads it directly instead of handing it to
        // a MainDao helper.
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Looks up by the numeric id column rather than uu_id, still limited to the current account;
     * the cursor goes to MainDao's get with mapper.
     */
    public NoticeInfo getById(String id) {
        SQLiteDatabase db = database.openWritableDatabase();
        String cid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = new String[]{cid, id};
        Cursor cursor = null;
        String selection = "createrPuid =? and id =?";
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, selection, args, null, null, null);
        } else {
            cursor = db.query("draft_noticeinfo", null, selection, args, null, null, null);
        }
        return get(cursor, mapper);
    }

    /**
     * Same lookup keyed by uu_id. delete relies on it, so a draft of another account is not found
     * and delete returns false for it.
     */
    public NoticeInfo getByUuId(String uu_id) {
        SQLiteDatabase db = database.openReadableDatabase();
        String cid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = new String[]{cid, uu_id};
        Cursor cursor = null;
        String selectio = "createrPuid =? and uu_id =?";
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, selectio, args, null, null, null);
        } else {
            cursor = db.query("draft_noticeinfo", null, selectio, args, null, null, null);
        }
        return get(cursor, mapper);
    }

    /**
     * A null uu_id answers false without touching the database, which makes save insert a new
     * draft with a generated uu_id.
     */
    public boolean exist(String uu_id) {
        if (uu_id == null) {
            return false;
        }
        SQLiteDatabase db = database.openReadableDatabase();
        String cid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = new String[]{cid, uu_id};
        Cursor cursor = null;
        String selectio = "createrPuid =? and uu_id =?";
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, selectio, args, null, null, null);
        } else {
            cursor = db.query("draft_noticeinfo", null, selectio, args, null, null, null);
        }
        return exist(cursor);
    }

    /**
     * Lists the current account's drafts of one draft_type that are not soft-deleted, newest
     * insertTime first; a null is_delete counts as not deleted.
     */
    public List<NoticeInfo> queryByDraftType(int draft_type) {
        SQLiteDatabase db = database.openReadableDatabase();
        String cid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = new String[]{cid, draft_type + "", "0"};
        String selection = "createrPuid =? and draft_type =? and (is_delete =? or is_delete is null)";
        Cursor cursor = null;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, selection, args, null, null, "insertTime desc");
        } else {
            cursor = db.query("draft_noticeinfo", null, selection, args, null, null, "insertTime desc");
        }
        return query(cursor, mapper);
    }

    /**
     * Selects draft_type 0 rows with is_normal_save 0 whose is_sync is 0 or null, newest first.
     * is_delete is not part of the filter, so a row marked by delete (is_delete 1, is_normal_save
     * 0) still matches when its draft_type is 0 and is_sync is 0 or null.
     */
    public List<NoticeInfo> queryNormalSaved() {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = new String[]{puid, "0", "0", "0"};
        String selection = "createrPuid =? and "
                + "draft_type =? and "
                + "is_normal_save =? and ("
                + "is_sync =? or is_sync is null)";
        Cursor cursor = null;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, selection, args, null, null, "insertTime desc");
        } else {
            cursor = db.query("draft_noticeinfo", null, selection, args, null, null, "insertTime desc");
        }
        return query(cursor, mapper);
    }

    /**
     * Selects draft_type 0 rows with is_normal_save 1 that are not soft-deleted (is_delete 0 or
     * null), newest first. Rows marked by delete have is_normal_save 0, so they never appear here.
     */
    public List<NoticeInfo> queryDeletedSaved() {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = new String[]{puid, "0", "1", "0"};
        String selection = "createrPuid =? and "
                + "draft_type =? and "
                + "is_normal_save =? and ("
                + "is_delete =? or is_delete is null)";
        Cursor cursor = null;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, selection, args, null, null, "insertTime desc");
        } else {
            cursor = db.query("draft_noticeinfo", null, selection, args, null, null, "insertTime desc");
        }
        return query(cursor, mapper);
    }

    /**
     * insertTime is stamped with the current time when it is zero or negative, before the values
     * are built, so the stored row and the caller's info carry the same time. toContentValues may
     * also give info a new uu_id, which the caller can read afterwards. SQLite insert returns the
     * new row id or -1 on failure, so a positive result means a row was added.
     */
    public boolean insert(NoticeInfo info) {
        SQLiteDatabase db = database.openWritableDatabase();
        if (info.getInsertTime() <= 0) {
            info.setInsertTime(System.currentTimeMillis());
        }
        ContentValues values = toContentValues(info);
        long result = -1;
        if (db instanceof SQLiteDatabase) {
            result = NBSSQLiteInstrumentation.insert(db, "draft_noticeinfo", null, values);
        } else {
            result = db.insert("draft_noticeinfo", null, values);
        }
        return result > 0;
    }

    /**
     * Overwrites every column of the row whose uu_id matches, with no puid filter. An empty uu_id
     * gets a new UUID from toContentValues, which no row holds yet, so no row is
     * updated.
     */
    public boolean update(NoticeInfo info) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toContentValues(info);
        String[] args = {info.getUu_id()};
        String whereClause = "uu_id =?";
        int result = 0;
        if (db instanceof SQLiteDatabase) {
            result = NBSSQLiteInstrumentation.update(db, "draft_noticeinfo", values, whereClause, args);
        } else {
            result = db.update("draft_noticeinfo", values, whereClause, args);
        }
        return result > 0;
    }

    /**
     * Upserts by uu_id: exist checks only the current account's rows, while update matches uu_id
     * alone. A null info returns false. A null uu_id goes to insert, which generates one.
     */
    public boolean save(NoticeInfo info) {
        if (info == null) return false;
        String uu_id = info.getUu_id();
        if (exist(uu_id)) {
            return update(info);
        } else {
            return insert(info);
        }
    }

    /**
     * Clears is_delete and is_normal_save on info and rewrites the whole row from it, so every
     * other field in info also replaces the stored value. info must carry the row's uu_id for any
     * row to change.
     */
    public boolean restoreDraft(NoticeInfo info) {
        if (info == null) {
            return false;
        }
        info.setDelete(0);
        info.setIsNormalSave(0);
        return update(info);
    }

    /**
     * Soft delete: reloads the stored draft for the current account, sets is_delete 1 and
     * is_normal_save 0, and writes it back. queryByDraftType and searchDrafts then stop returning
     * it, and restoreDraft can bring it back. Returns false when uu_id is null or this account has
     * no such draft.
     */
    public boolean delete (String uu_id){
        if (uu_id == null) {
            return false;
        }
        NoticeInfo info = getByUuId(uu_id);
        if (info == null) {
            return false;
        } else {
            info.setDelete(1);
            info.setIsNormalSave(0);
            return update(info);
        }
    }

    /**
     * Removes the row for good, limited to the current account; true only if a row was deleted.
     */
    public boolean deleteByUuId(String uu_id) {
        SQLiteDatabase db = database.openWritableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String whereClause = "createrPuid =? AND uu_id =?";
        String[] whereArgs = {puid, uu_id};
        int result = 0;
        if (db instanceof SQLiteDatabase) {
            result = NBSSQLiteInstrumentation.delete(db, "draft_noticeinfo", whereClause, whereArgs);
        } else {
            result = db.delete("draft_noticeinfo", whereClause, whereArgs);
        }
        return result > 0;
    }

    /**
     * Removes every draft of the given type for the current account, soft-deleted ones included;
     * the number of deleted rows is not returned.
     */
    public void deleteByDraftType(int draftType) {
        SQLiteDatabase db = database.openWritableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String whereClause = "createrPuid =? AND draft_type =?";
        String[] whereArgs = {puid, draftType + ""};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, "draft_noticeinfo", whereClause, whereArgs);
        } else {
            db.delete("draft_noticeinfo", whereClause, whereArgs);
        }
    }


    /**
     * Finds the keyword anywhere in title or content among the current account's drafts of one
     * type that are not soft-deleted. No order is requested.
     */
    public List<NoticeInfo> searchDrafts(String keyword, int draftType) {
        SQLiteDatabase db = database.openReadableDatabase();
        String cid = AccountManager.getInstance().getAccount().getPuid();
        String selection = "(title like ? or content like ?) and "
                + "createrPuid =? and "
                + "draft_type =? and ("
                + "is_delete =? or is_delete is null)";
        // Wraps the keyword for LIKE: "exam" becomes "%exam%", which matches "Final exam notes".
        // Any % or _ inside keyword also acts as a wildcard, and a null keyword becomes the text
        // "%null%".
        keyword = "%" + keyword + "%";
        String[] args = {keyword, keyword, cid, draftType + "", "0"};
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, selection, args, null, null, null);
        } else {
            cursor = db.query("draft_noticeinfo", null, selection, args, null, null, null);
        }
        return query(cursor, mapper);
    }
}
