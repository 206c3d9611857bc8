/*
 * Stores notices in the SQLite table "noticeinfo" and scopes every read, write and delete to the
 * puid of the account that AccountManager currently reports. The shared mapper turns a cursor row
 * into a NoticeInfo, and toContentValues does the reverse. A column added to one of them must be
 * added to the other. save looks the notice up by id, then calls update or insert. insert fills in
 * a missing insertTime first. getInstance keeps one DAO per process, built on the application
 * context.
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

import java.util.List;

public class NoticeDao extends MainDao {


    /**
     * Set lazily by getInstance. Until getInstance has run, reading this field directly gives
     * null.
     */
    public static NoticeDao instance;

    public NoticeDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads cannot each create a DAO. The application context is used so the
     * singleton never holds on to an Activity.
     */
    public static synchronized NoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The id is bound as a string parameter and paired with the current puid, so a matching id
     * that belongs to another account is left alone.
     */
    public boolean delete(String id) {
        SQLiteDatabase db = database.openWritableDatabase();
        db.delete("noticeinfo", "id=? and puid =?", new String[]{id, AccountManager.getInstance().getAccount().getPuid()});
        return true;
    }

    /**
     * Static, so other code can reuse it with the inherited query and get helpers. getInt,
     * getString and getLong from AbstractRowMapper read columns by name, so each name here must
     * match the table and the keys written in toContentValues.
     */
    public static final RowMapper<NoticeInfo> mapper = new AbstractRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo mapRow(Cursor c) throws SQLiteException {
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.setId(getInt(c, "id"));
            noticeInfo.setTitle(getString(c, "title"));
            noticeInfo.setContent(getString(c, "content"));
            noticeInfo.setImgStr(getString(c, "imgs"));
            noticeInfo.setCreaterPuid(getInt(c, "createrPuid"));
            noticeInfo.setInsertTime(getLong(c, "insertTime"));
            noticeInfo.setCreaterName(getString(c, "createrName"));
            noticeInfo.setToNameStr(getString(c, "toNames"));
            noticeInfo.setAttachment(getString(c, "attachment"));
            noticeInfo.setSourceType(getInt(c, "sourceType"));
            noticeInfo.setTag(getString(c, "tag"));
            noticeInfo.setReplyStr(getString(c, "reply"));
            noticeInfo.setIdCode(getString(c, "idCode"));
            noticeInfo.setSend_sign(getInt(c, "send_sign"));
            noticeInfo.setCount_all(getInt(c, "count_all"));
            noticeInfo.setCount_read(getInt(c, "count_read"));
            noticeInfo.setLogo(getString(c, "logo"));
            noticeInfo.setIsread(getInt(c, "isread"));
            noticeInfo.setLetterMode(getString(c, "letterMode"));
            noticeInfo.setAllowComments(getInt(c, "allowComments"));
            noticeInfo.setReceiverArrayStr(getString(c, "receiverArray"));
            noticeInfo.setToccStr(getString(c, "tocc"));
            noticeInfo.setEditorId(getString(c, "editor_data_id"));
            noticeInfo.setIsRtf(getInt(c, "is_rtf"));
            noticeInfo.setRtf_content(getString(c, "rtf_content"));
            noticeInfo.setExtendParamStr(getString(c, "extend_param"));
            noticeInfo.setIssuingDeptId(getString(c, "issuing_dept_id"));
            noticeInfo.setRedDot(getInt(c, "redDot"));
            return noticeInfo;
        }
    };

    /**
     * puid is read at call time, not taken from the notice. A notice saved under one login is
     * therefore invisible to every query after the account changes.
     */
    public final ContentValues toContentValues(NoticeInfo noticeInfo) {
        ContentValues cv = new ContentValues();
        cv.put("puid", AccountManager.getInstance().getAccount().getPuid());
        // The int id is stored as text through string concatenation, for example 42 becomes "42".
        // This matches the string selection arguments used by getById, update and delete.
        cv.put("id", noticeInfo.getId() + "");
        cv.put("title", noticeInfo.getTitle());
        cv.put("content", noticeInfo.getContent());
        cv.put("imgs", noticeInfo.getImgStr());
        cv.put("createrPuid", noticeInfo.getCreaterPuid());
        cv.put("insertTime", noticeInfo.getInsertTime());
        cv.put("createrName", noticeInfo.getCreaterName());
        cv.put("toNames", noticeInfo.getToNameStr());
        cv.put("attachment", noticeInfo.getAttachment());
        cv.put("sourceType", noticeInfo.getSourceType());
        cv.put("tag", noticeInfo.getTag());
        cv.put("reply", noticeInfo.getReplyStr());
        cv.put("idCode", noticeInfo.getIdCode());
        cv.put("send_sign", noticeInfo.getSend_sign());
        cv.put("count_all", noticeInfo.getCount_all());
        cv.put("count_read", noticeInfo.getCount_read());
        cv.put("logo", noticeInfo.getLogo());
        cv.put("isread", noticeInfo.getIsread());
        cv.put("letterMode", noticeInfo.getLetterMode());
        cv.put("allowComments", noticeInfo.getAllowComments());
        cv.put("receiverArray", noticeInfo.getReceiverArrayStr());
        cv.put("tocc", noticeInfo.getToccStr());
        cv.put("editor_data_id", noticeInfo.getEditorId());
        cv.put("is_rtf", noticeInfo.getIsRtf());
        cv.put("rtf_content", noticeInfo.getRtf_content());
        cv.put("extend_param", noticeInfo.getExtendParamStr());
        cv.put("issuing_dept_id", noticeInfo.getIssuingDeptId());
        cv.put("redDot", noticeInfo.getRedDot());


        return cv;
    }

    /**
     * Removes only rows with send_sign 0 for the current account. deleteSent below removes
     * send_sign 1, and rows with any other value are touched by neither.
     */
    public boolean deleteUnsent() {
        SQLiteDatabase db = database.openWritableDatabase();
        db.delete("noticeinfo", "send_sign =? and puid =?", new String[]{"0", AccountManager.getInstance().getAccount().getPuid()});
        return true;
    }

    public boolean deleteSent() {
        SQLiteDatabase db = database.openWritableDatabase();
        db.delete("noticeinfo", "send_sign =? and puid =?", new String[]{"1", AccountManager.getInstance().getAccount().getPuid()});
        return true;
    }

    /**
     * 统计总数
     */
    public int countAll() {
        // count(1) always yields one row. A null or empty cursor leaves count at 0, and the cursor
        // is closed in both paths.
        SQLiteDatabase db = database.openReadableDatabase();
        String sql = "select count(1) from noticeinfo where puid =?";
        Cursor c = db.rawQuery(sql, new String[]{AccountManager.getInstance().getAccount().getPuid()});
        int count = 0;
        if (c != null && c.moveToNext()) {
            count = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return count;
    }

    public List<NoticeInfo> queryAll() {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Newest notices first. insert guarantees a positive insertTime, so notices inserted here
        // are never grouped at the end because of a zero value.
        String order = "insertTime desc";
        Cursor c = db.query("noticeinfo", null, "puid =?", new String[]{puid}, null, null, order);
        return query(c, mapper);
    }

    public NoticeInfo getById(String id) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Matches both id and puid. save treats a null result from get as "not stored yet" and
        // chooses insert.
        Cursor c = db.query("noticeinfo", null, "id =? and puid =?", new String[]{id, puid}, null, null, null);
        return get(c, mapper);
    }

    public boolean insert(NoticeInfo noticeDetail) {
        SQLiteDatabase db = database.openWritableDatabase();
        // A value of zero or below counts as unset and is replaced with the current time. The
        // caller's object is changed as well, not just the row.
        if (noticeDetail.getInsertTime() <= 0) {
            noticeDetail.setInsertTime(System.currentTimeMillis());
        }
        ContentValues cv = toContentValues(noticeDetail);
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so a positive
        // value means success.
        long id = db.insert("noticeinfo", null, cv);
        return id > 0;
    }


    /**
     * A null argument returns false without touching the database. The int id is turned into a
     * string, for example 7 becomes "7", to match the text-bound lookup in getById.
     */
    public boolean save(NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return false;
        }
        NoticeInfo info = getById(noticeInfo.getId() + "");
        if (info != null) {
            return update(noticeInfo);
        } else {
            return insert(noticeInfo);
        }
    }

    public List<NoticeInfo> search(String key) {
        SQLiteDatabase db = database.openReadableDatabase();
        // The key is wrapped in % on both sides, so "exam" matches "final exam notes". Any % or _
        // typed by the user is passed through and acts as a LIKE wildcard.
        String keyLike = "%" + key + "%";
        Cursor c = db.query("noticeinfo", null, "(title like ? or content like ?) and puid =?", new String[]{keyLike, keyLike, AccountManager.getInstance().getAccount().getPuid()}, null, null, null);
        return query(c, mapper);
    }

    /**
     * Every column is rewritten, including id and puid. Unlike insert, no insertTime is filled in
     * here, so the notice's current value is stored as it is.
     */
    public boolean update(NoticeInfo noticeInfo) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues cv = toContentValues(noticeInfo);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        int count = db.update("noticeinfo", cv, "id=? and puid =?", new String[]{noticeInfo.getId() + "", puid});
        return count > 0;
    }
}
