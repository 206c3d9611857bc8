/*
 * Records the signed-in account's praise actions on notices and on replies in the
 * notice_praise_oper_info table. type selects which key identifies the target: 0 uses noticeId,
 * any other value uses replyId, and getPraise and deletePraise both branch on it the same way.
 * toContentValues adds the current puid and stamps insert_time, and every read and delete filters
 * by that puid.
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
import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class NoticePraiseDao extends MainDao {
    public static NoticePraiseDao instance;

    /**
     * Synchronized lazy creation; the application context keeps the long-lived instance from
     * holding an activity.
     */
    public static synchronized NoticePraiseDao getInstance(Context context) {
        if( instance == null ) {
            instance = new NoticePraiseDao(context.getApplicationContext());
        }
        return instance;
    }

    public NoticePraiseDao(Context context) {
        super(context);
    }

    /**
     * Maps one row to a NoticePraiseOperInfo. insert_time is read as a long, matching the
     * millisecond timestamp written by toContentValues.
     */
    public static final RowMapper<NoticePraiseOperInfo> mapper = new AbstractRowMapper<NoticePraiseOperInfo>() {
        @Override
        public NoticePraiseOperInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticePraiseOperInfo  po = new NoticePraiseOperInfo();
            po.setInsert_time(getLong(cursor, "insert_time"));
            po.setType(getInt(cursor, "type"));
            po.setNoticeId(getInt(cursor, "noticeId"));
            po.setReplyId(getInt(cursor, "replyId"));
            po.setIsPraise(getString(cursor, "isPraise"));
            return po;
        }
    };

    /**
     * Stamps info's insert_time with the current time when it is zero or negative, so the caller's
     * object keeps the stored value. Both noticeId and replyId are written whatever the type, so a
     * reply praise row also carries its notice id.
     */
    public final ContentValues toContentValues(NoticePraiseOperInfo info) {
        ContentValues values = new ContentValues();
        if( info.getInsert_time() <= 0 ) {
            info.setInsert_time(System.currentTimeMillis());
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        values.put("puid", puid);
        values.put("insert_time", info.getInsert_time());
        //0表示对消息点赞，1表示对评论点赞
        values.put("type", info.getType());
        values.put("noticeId", info.getNoticeId());
        values.put("replyId", info.getReplyId());
        values.put("isPraise", info.getIsPraise());
        return values;
    }

    /**
     * Adds a row without looking for an existing one with the same type and key. Returns true when
     * SQLite returns a positive row id.
     */
    public boolean insert(NoticePraiseOperInfo info) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toContentValues(info);
        long result = -1;
        if( db instanceof SQLiteDatabase){
            result = NBSSQLiteInstrumentation.insert(db, "notice_praise_oper_info", null,values);
        }else{
            result = db.insert("notice_praise_oper_info", null, values);
        }
        return result > 0;
    }

    /**
     * Branches on type to pick the key column. getPraise(0, 7, 0) queries noticeId "7", while
     * getPraise(1, 7, 42) ignores noticeId and queries replyId "42". The result is what MainDao's
     * get makes of the cursor through mapper.
     */
    public NoticePraiseOperInfo getPraise(int type,int noticeId,long replyId) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = null;
        if(type==0){
            String[] args = {puid, type+"",noticeId+""};
            if( db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, "notice_praise_oper_info", null, "puid =? and type =? and noticeId =?", args, null, null, null);
            }else{
                cursor = db.query("notice_praise_oper_info", null, "puid =? and type =? and noticeId =?", args, null, null, null);
            }
        }else{
            String[] args = {puid,type+"",replyId+""};
            if( db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, "notice_praise_oper_info", null, "puid =? and type =? and replyId =?", args, null, null, null);
            }else{
                cursor = db.query("notice_praise_oper_info", null, "puid =? and type =? and replyId =?", args, null, null, null);
            }
        }

        return get(cursor, mapper);
    }

    /**
     * Uses the same type branching as getPraise. Every matching row of the current account is
     * removed, and the result is true when at least one was.
     */
    public boolean deletePraise(int type,int noticeId,long replyId){
        SQLiteDatabase db = database.openWritableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        boolean flg = false;
        if(type==0){
            String[] args = {puid, type+"" ,noticeId+""};
            int result = 0;
            if( db instanceof SQLiteDatabase){
                result = NBSSQLiteInstrumentation.delete(db, "notice_praise_oper_info", "puid=? and type =? and noticeId =?", args);
            }else{
                result = db.delete("notice_praise_oper_info", "puid=? and type =? and noticeId =?", args);
            }
            if (result > 0){
                flg = true;
            }
        }else{
            String[] args = {puid, type+"" ,replyId+""};
            int result = 0;
            if( db instanceof SQLiteDatabase){
                result = NBSSQLiteInstrumentation.delete(db, "notice_praise_oper_info", "puid=? and type =? and replyId =?", args);
            }else{
                result = db.delete("notice_praise_oper_info", "puid=? and type =? and replyId =?", args);
            }
            if (result > 0){
                flg = true;
            }
        }
        return flg;
    }

    /**
     * Deletes by the type, noticeId and replyId held in info, not by a row id, so every record
     * with those keys is removed.
     */
    public boolean deleteByInfo(NoticePraiseOperInfo info){
        return deletePraise(info.getType(),info.getNoticeId(),info.getReplyId());
    }


    /**
     * Returns every praise record of the current account, newest insert_time first.
     */
    public List<NoticePraiseOperInfo> queryAll() {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = {puid};
        Cursor cursor = null;
        if( db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, "notice_praise_oper_info",null, "puid =?", args, null, null, "insert_time desc");
        }else{
            cursor = db.query("notice_praise_oper_info", null, "puid =?", args, null, null, "insert_time desc");
        }
        return query(cursor, mapper);
    }
}
