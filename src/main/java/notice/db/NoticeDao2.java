/*
 * Keeps the local notice store, table list_noticeinfo, for the signed-in account; every read,
 * count, update and delete filters on the current puid, which is fetched from AccountManager on
 * each call. A row is identified by puid, id and sendTag: saveNotice calls exists, then either
 * updateNotice or insertNotice, and both of those build their values with toContentValues. Reads
 * map each cursor row back into a NoticeInfo through the shared mapper. Most list methods use the
 * same two modes: an empty params string returns all pinned rows (top = 1) by topTime, then the 20
 * newest unpinned rows; a non-empty params string is the last id shown, and the method returns the
 * next 20 rows with smaller ids. Search works in two steps: a call with offset 0 rebuilds the
 * temporary table notice_search from buildSearchSql, and calls with a later offset only read
 * 20-row slices of that table.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.database.MainDao;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取通知列表
 */
@NBSInstrumented
public class NoticeDao2 extends MainDao {

    /**
     * Filled by the first getInstance call and returned by every later one; it is null until
     * getInstance has run.
     */
    public static NoticeDao2 instance;
    /**
     * Values of the sendTag column. The queries below pass them as the strings "0" and "1": most
     * list and count methods use 0, while listSentTagNotices2 and countInbox use 1.
     */
    public static final int SEND_TAG_OFF = 0;
    public static final int SEND_TAG_ON = 1;
    /**
     * Values of the top column. Rows with 1 are the pinned rows that list methods fetch first,
     * ordered by topTime. Rows with 0 are paged by descending id.
     */
    public static final int TOP_ON = 1;
    public static final int TOP_OFF = 0;
    /**
     * Tag that deleteNotice uses when it logs each deletion.
     */
    public static final String LOG_TAG = "h";

    /**
     * Shared row mapper used by every list and find method. It reads columns by name, so each name
     * here must match a column of list_noticeinfo. The keys written by toContentValues are the
     * same set of names plus puid, which the mapper does not read back.
     */
    public static final RowMapper<NoticeInfo> mapper = new AbstractRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.setId(getInt(cursor, "id"));
            noticeInfo.setLogo(getString(cursor, "logo"));
            noticeInfo.setTitle(getString(cursor, "title"));
            noticeInfo.setContent(getString(cursor, "content"));
            noticeInfo.setCreaterPuid(getInt(cursor, "createrPuid"));
            noticeInfo.setInsertTime(getLong(cursor, "insertTime"));
            noticeInfo.setCreaterName(getString(cursor, "createrName"));
            noticeInfo.setToNameStr(getString(cursor, "toNames"));
            noticeInfo.setSourceType(getInt(cursor, "sourceType"));
            noticeInfo.setTag(getString(cursor, "tag"));
            noticeInfo.setIdCode(getString(cursor, "idCode"));
            noticeInfo.setSend_sign(getInt(cursor, "send_sign"));
            noticeInfo.setTop(getInt(cursor, "top"));
            noticeInfo.setCount_all(getInt(cursor, "count_all"));
            noticeInfo.setCount_read(getInt(cursor, "count_read"));
            noticeInfo.setIsread(getInt(cursor, "isread"));
            noticeInfo.setReadStatus(getInt(cursor, "readStatus"));
            noticeInfo.setFolderId(getInt(cursor, "folderId"));
            noticeInfo.setLetterMode(getString(cursor, "letterMode"));
            noticeInfo.setAllowComments(getInt(cursor, "allowComments"));
            noticeInfo.setReceiverArrayStr(getString(cursor, "receiverArray"));
            noticeInfo.setToccStr(getString(cursor, "tocc"));
            // Several column names differ from their setter names (editor_data_id, is_rtf,
            // extend_param, imgs, issuing_dept_id). Renaming a column needs the same change here
            // and in toContentValues.
            noticeInfo.setEditorId(getString(cursor, "editor_data_id"));
            noticeInfo.setIsRtf(getInt(cursor, "is_rtf"));
            noticeInfo.setRtf_content(getString(cursor, "rtf_content"));
            noticeInfo.setExtendParamStr(getString(cursor, "extend_param"));
            noticeInfo.setImgStr(getString(cursor, "imgs"));
            noticeInfo.setAttachment(getString(cursor, "attachment"));
            noticeInfo.setReplyStr(getString(cursor, "reply"));
            noticeInfo.setIssuingDeptId(getString(cursor, "issuing_dept_id"));
            noticeInfo.setSourceUrl(getString(cursor, "sourceUrl"));
            noticeInfo.setIsProcess(getInt(cursor, "isProcess"));
            noticeInfo.setStatus(getInt(cursor, "status"));
            noticeInfo.setIssuingArrayStr(getString(cursor, "issuingArray"));
            noticeInfo.setSendTag(getInt(cursor, "sendTag"));
            noticeInfo.setTopTime(getLong(cursor, "topTime"));
            noticeInfo.setUpdateTime(getLong(cursor, "updateTime"));
            noticeInfo.setReqSendParams(getInt(cursor, "reqSendParams"));
            noticeInfo.setRedDot(getInt(cursor, "redDot"));
            // foldId is read as a long, which matches the long foldId parameters of listByFoldId,
            // updateFoldTag and the countUnread methods; folderId is read as an int.
            noticeInfo.setFoldId(getLong(cursor, "foldId"));
            noticeInfo.setFoldTag(getInt(cursor, "foldTag"));
            noticeInfo.setCollect(getString(cursor, "collect"));
            noticeInfo.setCollectTime(getLong(cursor, "collectTime"));
            noticeInfo.setRecycle(getInt(cursor, "recycle"));
            noticeInfo.setRecycleTime(getLong(cursor,"recycleTime"));
            return noticeInfo;
        }
    };

    /**
     * Passes the context on to MainDao, which supplies the database helper that each method here
     * reaches through the inherited database field.
     */
    public NoticeDao2(Context context) {
        super(context);
    }


    /**
     * Get singleton instance for NoticeDao
     */
    public synchronized static NoticeDao2 getInstance(Context context) {
        // A null context falls back to the process-wide one from ContextHelper, so callers that
        // have no context can still get the instance.
        if (context == null) {
            context = ContextHelper.getContext();
        }
        // Only the first call's context is used. Later calls get the same instance whatever
        // context they pass. The application context is kept rather than the caller's, because the
        // singleton lives longer than any one screen.
        if (instance == null) {
            instance = new NoticeDao2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs a search with showSourceType 0. For typeId 6 that value falls outside 1..4, so
     * searchNoticesByShow uses its folder-only filter.
     */
    public List<NoticeInfo> searchNotices(String content, int typeId, int moveFolderId, String textTag, int offset) {
        return searchNoticesByShow(content, typeId, moveFolderId, textTag, 0, offset);
    }

    // typeId: 1 消息 sourceType in (0,14)，2 sourceType =?，3 系统 sourceType in (4000,4001,4002)，
    // 4 sendTag =? and (isread =? or readStatus =?)，5 sendTag 与 tag，6 文件夹 folderId（再按 showSourceType 细分），
    // 7 sendTag =?，8 标签 tag =?，4000 收藏 collect = 1，4001 回收站 recycle = 1
    public List<NoticeInfo> searchNoticesByShow(String content, int typeId, int moveFolderId, String textTag, int showSourceType, int offset) {
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        // Empty or null search text returns an empty list at once, without touching the database.
        // Any notice_search table left by an earlier search is kept as it was.
        if (TextUtils.isEmpty(content)) {
            return noticeInfos;
        }
        // puid is bound as the seventh value in every branch below. That matches the " puid =? "
        // that buildWhereClause puts right after the six CASE placeholders.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        // Offset 0 starts a new search: it drops notice_search, rebuilds it and returns its first
        // 20 rows. Any other offset only reads 20 rows from the table built before, after skipping
        // offset rows.
        if (offset==0) {
            // The instanceof test is true for any non-null handle, so the NBSSQLiteInstrumentation
            // form of each call in this method is the one that runs. The plain form takes the same
            // arguments.
            if(!(db instanceof SQLiteDatabase))
                {db.execSQL("drop table if exists notice_search"); }
			else{
				// The old table has to be dropped first. buildSearchSql issues CREATE TEMPORARY
				// TABLE without IF NOT EXISTS, and that statement fails while notice_search still
				// exists.
				NBSSQLiteInstrumentation.execSQL(db,"drop table if exists notice_search");
			}
            // Wraps the text for a substring LIKE match, so "exam" becomes "%exam%". Any % or _
            // the user typed also works as a wildcard. This one pattern fills all twelve LIKE
            // placeholders.
            content = "%" + content + "%";
            // Each branch must bind exactly as many values as buildSearchSql produces
            // placeholders, and in the same order: six CASE patterns, puid, the typeId-specific
            // values, then six WHERE patterns. For typeId 1 that is 6 + 1 + 0 + 6 = 13 values.
            if (typeId == 1) {
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, content, content, content, content, content, content});
                }else {
					NBSSQLiteInstrumentation.execSQL(db, sql,
							new Object[]{content, content, content,
									content, content, content, puid, content, content, content, content, content, content});
				}
            } else if (typeId == 2) {
                // typeId 2 adds one placeholder, " sourceType =? ", and binds 1000 to it right
                // after puid, for 14 values.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, 1000, content, content, content, content, content, content});
				}else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
					new Object[] { content, content, content,
							content, content, content, puid, 1000, content, content, content, content, content, content});
				}
            } else if (typeId == 3) {
                // typeId 3 filters sourceType with a literal list, so it binds no extra value and
                // uses the 13 base values.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, content, content, content, content, content, content});
				}else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
							new Object[] { content, content, content,
									content, content, content, puid, content, content, content, content, content, content});
				}
            } else if (typeId == 4) {
                // typeId 4 fills " sendTag =? and (isread =? or readStatus =? ) " with 0, 0 and 1,
                // for 16 values. A row qualifies if its isread is 0 or its readStatus is 1.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, 0, 0, 1, content, content, content, content, content, content });
				}else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
							new Object[] { content, content, content,
									content, content, content, puid, 0, 0, 1, content, content, content, content, content, content });
				}
            } else if (typeId == 5) {
                // typeId 5 fills " sendTag =? and tag =? " with 1 and textTag, for 15 values.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, 1, textTag, content, content, content, content, content, content });
                }else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
							new Object[] { content, content, content,
									content, content, content, puid, 1, textTag, content, content, content, content, content, content });
				}
            } else if (typeId == 6) {
				// Folder search. When showSourceType is outside 1..4, only this block runs, with
				// just folderId bound after puid. Values 1..4 skip this block and run exactly one
				// of the branches below. Either way each call executes one CREATE.
				if (showSourceType < 1 || showSourceType > 4) {
				if(!(db instanceof SQLiteDatabase)){
                db.execSQL(
                        buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
							new Object[] { content, content, content,
                                 content, content, content, puid, moveFolderId, content, content, content, content, content, content});
				}else{
					NBSSQLiteInstrumentation.execSQL(db,				buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
							new Object[] { content, content, content,
									content, content, content, puid, moveFolderId, content, content, content, content, content, content});
				}
				}
                    // showSourceType 1 and 3 filter sourceType with literal lists. Both bind the
                    // same 14 values as the plain folder case: the base 13 plus moveFolderId.
                    if (showSourceType == 1) {
						if(!(db instanceof SQLiteDatabase)){
                        db.execSQL(
                                buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
									new Object[] { content, content, content,
                                        content, content, content, puid, moveFolderId, content, content, content, content, content, content});
						}else{
							NBSSQLiteInstrumentation.execSQL(db,buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
									new Object[] { content, content, content,
											content, content, content, puid, moveFolderId, content, content, content, content, content, content});
						}
                    } else if (showSourceType == 2) {
						// showSourceType 2 adds " sourceType =? " after folderId and binds 1000 to
						// it, for 15 values.
						if(!(db instanceof SQLiteDatabase)){
                        db.execSQL(
                                buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
									new Object[] { content, content, content,
                                         content, content, content, puid, moveFolderId, 1000, content, content, content, content, content, content });
						}else{
							NBSSQLiteInstrumentation.execSQL(db,buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
									new Object[] { content, content, content,
											content, content, content, puid, moveFolderId, 1000, content, content, content, content, content, content });
						}
                    } else if (showSourceType == 3) {
						if(!(db instanceof SQLiteDatabase)){
                        db.execSQL(
                                buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
									new Object[] { content, content, content,
                                        content, content, content, puid, moveFolderId,content, content, content, content, content, content });
						}else{
							NBSSQLiteInstrumentation.execSQL(db,buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
									new Object[] { content, content, content,
											content, content, content, puid, moveFolderId,content, content, content, content, content, content });
						}
                    }  else if (showSourceType == 4) {
						// showSourceType 4 adds the sendTag and read tests after folderId and
						// binds 0, 0 and 1, for 17 values.
						if(!(db instanceof SQLiteDatabase)){
                        db.execSQL(
                                buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
									new Object[] { content, content, content,
                                        content, content, content, puid, moveFolderId, 0, 0, 1, content, content, content, content, content, content });
						}else{
							NBSSQLiteInstrumentation.execSQL(db,buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType),
									new Object[] { content, content, content,
											content, content, content, puid, moveFolderId, 0, 0, 1, content, content, content, content, content, content });
						}
                    }
                }
            else if (typeId == 7) {
                // typeId 7 binds 1 to " sendTag =? ", for 14 values.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, 1, content, content, content, content, content, content });
				}else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
							new Object[] { content, content, content,
									content, content, content, puid, 1, content, content, content, content, content, content });
				}
            } else if (typeId == 8) {
                // typeId 8 binds textTag to "tag =? ", for 14 values.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, textTag, content, content, content, content, content, content });
				}else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
							new Object[] { content, content, content,
									content, content, content, puid, textTag, content, content, content, content, content, content });
				}
            }else if (typeId == 4000) {
                // typeId 4000 uses the literal " collect = 1 ", so it binds only the 13 base
                // values.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, content, content, content, content, content, content });
				}else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
							new Object[] { content, content, content,
									content, content, content, puid, content, content, content, content, content, content });
				}
            }else if (typeId == 4001) {
                // typeId 4001 adds no category filter. Its " recycle = 1 " replaces the recycle =
                // 0 used by every other typeId, so only recycled rows are searched, and it binds
                // 13 values.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
                if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, content, content, content, content, content, content });
				}else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
							new Object[] { content, content, content,
									content, content, content, puid, content, content, content, content, content, content });
				}
            } else {
                // Any other typeId gets only the puid and recycle = 0 filters from
                // buildWhereClause, and binds 13 values.
                String sql = buildSearchSql(content, typeId, moveFolderId, textTag, showSourceType);
				if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql,
                        new Object[] { content, content, content,
                                content, content, content, puid, content, content, content, content, content, content });
				}else{
					NBSSQLiteInstrumentation.execSQL(db,sql,
							new Object[] { content, content, content,
									content, content, content, puid, content, content, content, content, content, content });
				}
            }
            // The first page is rows 1–20 of the new table. This read has no ORDER BY of its own,
            // so the rows come back in the order SQLite returns them from notice_search. That
            // table was filled ordered by searchType desc, then id desc.
            if(!(db instanceof SQLiteDatabase)) {
            c = db.rawQuery("select * from notice_search limit ? offset ?", new String[] { "20", "0"});
            }else{
				c = NBSSQLiteInstrumentation.rawQuery(db,"select * from notice_search limit ? offset ?", new String[] {"20", "0"});
			}
        } else {
            // A later page skips offset rows and then reads 20; offset 20 gives rows 21–40.
            // notice_search must already exist, which is only true after an offset-0 call on this
            // database. Otherwise the query fails with a no-such-table SQLiteException.
            if(!(db instanceof SQLiteDatabase)) {
            c = db.rawQuery("select * from notice_search limit ? offset ?", new String[] { "20", offset+""});
			}else{
				c = NBSSQLiteInstrumentation.rawQuery(db,"select * from notice_search limit ? offset ?", new String[] { "20", offset+""});
			}
        }
        // The mapper ignores the extra searchType column that notice_search carries.
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * 收藏的通知
     */
    public List<NoticeInfo> listCollectedNotices(String params) {
        // An empty params string means the first page: all pinned collected rows, then the 20
        // unpinned collected rows collected most recently. Otherwise params is an id, and the page
        // holds up to 20 unpinned collected rows with sendTag 0 and smaller ids, still sorted by
        // collectTime.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        Cursor c = null;
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "top =? and collect =? and recycle =? and puid =?";
            String[] selectionArgs = new String[] { "1", "1", "0" , puid };
            if(!(db instanceof SQLiteDatabase)){
            // The groupBy value "id" returns one row per id. If one id is stored under both
            // sendTag values, only one of the two rows appears. The pinned query has no limit.
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, "id", null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, "id", null,
						"topTime desc ");
			}
            // The pinned cursor is mapped here before c is reused. The second cursor is mapped by
            // the shared addAll after the if/else, which is why pinned rows always come before the
            // rest of the page.
            noticeInfos.addAll(query(c, mapper));
            whereClause = "top =? and collect =? and recycle =? and puid =?";
            selectionArgs = new String[] { "0","1", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            // "0,20" is SQLite's LIMIT offset,count form: skip no rows and take 20.
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, "id", null,
                    "collectTime desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause,selectionArgs, "id", null,
						"collectTime desc ", "0,20");
			}
        } else {
            // Later pages never include pinned rows, because the first page already returned them.
            // The filter also adds sendTag = 0, which the first-page queries do not use.
            String whereClause = "sendTag =? and top =? and recycle =? and collect =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "0", "0", "0", "1", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, "id", null,
                    "collectTime desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, "id", null,
						"collectTime desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * 各自定义文件夹中消息
     */
    public List<NoticeInfo> listFolderNotices(String params, int orgId, int showTabType) {
        // orgId is the folderId to list. showTabType 2 narrows both queries to sourceType 1000 and
        // foldTag 0. Any other value lists every non-recycled row of the folder that has foldTag
        // 0, pinned rows first.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // sql and c are reused for the two queries of a branch. Each cursor is mapped right after
        // it is opened, so the list ends up in the order the queries ran.
        String sql = "";
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (showTabType == 2) {
            if (TextUtils.isEmpty(params)) {
                // Values bind in placeholder order: puid, folder, recycle 0, sourceType 1000, top
                // 1 and foldTag 0.
                String[] selectionArgs = new String[] { puid, orgId + "", "0","1000", "1", "0" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType =? and top =? and foldTag =? order by topTime desc";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db,sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
                // The limit is bound as the string "20", and SQLite converts it to a number for
                // LIMIT. Together the two queries give all pinned rows plus up to 20 others.
                selectionArgs = new String[] { puid, orgId + "", "0","1000", "0", "0","20" };
                         sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType =? and top =? and foldTag =? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db,sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            } else {
                // Paging: params is the smallest id already shown. Only unpinned rows below that
                // id are returned, newest first; for params "812" that means up to 20 rows with id
                // < 812.
                String[] selectionArgs = new String[] { puid, orgId + "", "0","1000", "0", "0",params,    "20" };
                         sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType =? and top =? and foldTag =? and id < ? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db,sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            }
        }else if( TextUtils.isEmpty(params)) {
            // 各自文件夹中的置顶消息
            String[] selectionArgs = new String[] { puid, orgId + "", "0", "1", "0" };
            // Unlike the tab-2 branch, there is no sourceType filter here, so every kind of notice
            // in the folder can appear.
            sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and top =? and foldTag =? order by topTime desc";
            if(!(db instanceof SQLiteDatabase)){
            c = db.rawQuery(sql, selectionArgs);
			}else{
				c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			}
            noticeInfos.addAll(query(c, mapper));
            // 各自文件夹中的最近20条消息
            selectionArgs = new String[] { puid, orgId + "", "0", "0", "0",  "20" };
            // The placeholders here run top, foldTag, recycle in that order. All three take "0",
            // so the values still line up.
            sql = "select * from list_noticeinfo where puid =? and folderId =? and top =? and foldTag =? and recycle =? order by id desc limit ?";
            if(!(db instanceof SQLiteDatabase)){
            c = db.rawQuery(sql, selectionArgs);
			}else{
				c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			}
            noticeInfos.addAll(query(c, mapper));

        } else {
            // 各自文件夹中的分页查询消息
            String[] selectionArgs = new String[] { puid, orgId + "", "0", "0", "0", params, "20" };
            // Same filter as the first-page unpinned query, plus "id < ?" bound to params and a
            // limit of 20.
            sql = "select * from list_noticeinfo where puid =? and folderId =? and top =? and foldTag =? and recycle =? and id < ? order by id desc limit ?";
            if(!(db instanceof SQLiteDatabase)){
            c = db.rawQuery(sql, selectionArgs);
			}else{
				c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			}
            noticeInfos.addAll(query(c, mapper));
        }
        return noticeInfos;
    }

    /**
     * 各自定义文件夹中按照分类消息
     */
    public List<NoticeInfo> listFolderNoticesByShowType(String params, int orgId, int showSourceType) {
        // orgId is the folderId. showSourceType picks a category: 1 is sourceType 0 or 14; 2 is
        // sourceType 1000; 3 is sourceType 4000, 4001 or 4002; 4 is sendTag 0 with isread 0 or
        // readStatus 1; any other value applies no category. None of the branches filters foldTag,
        // so every member of a fold group can appear.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String sql = "";
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        // 消息
        if (showSourceType == 1) {
            if (TextUtils.isEmpty(params)) {
                String[] selectionArgs = new String[] { puid, orgId + "", "0", "1" };
                         sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType in (0,14) and top =? order by topTime desc";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
                 // Unpinned part of the first page: the newest 20 rows by id, in the same
                 // category.
                 selectionArgs = new String[] { puid, orgId + "", "0", "0", "20"};
                         sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType in (0,14) and top =? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            } else {
                // Later page: unpinned rows of the category with id below params, 20 at a time.
                String[] selectionArgs = new String[] { puid, orgId + "", "0", "0", params, "20"};
                         sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType in (0,14) and top =? and id < ? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            }
        } else if (showSourceType == 2) {
            if (TextUtils.isEmpty(params)) {
                String[] selectionArgs = new String[] { puid, orgId + "", "0","1000", "1" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType =? and top =? order by topTime desc";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
                selectionArgs = new String[] { puid, orgId + "", "0","1000", "0", "20" };
                         sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType =? and top =? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            } else {
                String[] selectionArgs = new String[] { puid, orgId + "", "0", "1000", "0", params, "20"};
                 sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType =? and top =? and id < ? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            }
        } else if (showSourceType == 3) {
            if( TextUtils.isEmpty(params) ) {
                String[] selectionArgs = new String[] { puid, orgId + "","0", "1" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType in (4000,4001,4002) and top =? order by topTime desc";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
                // 各自文件夹中的最近20条消息
                selectionArgs = new String[] { puid, orgId + "", "0", "0", "20" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType in (4000,4001,4002) and top =? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));

            } else {
                // 各自文件夹中的分页查询消息
                String[] selectionArgs = new String[] { puid, orgId + "", "0", "0", params, "20"};
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sourceType in (4000,4001,4002) and top =? and id < ? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            }

        } else if (showSourceType == 4) {
            if( TextUtils.isEmpty(params) ) {
                // The read test binds sendTag 0, isread 0 and readStatus 1, so a row passes if
                // isread is 0 or readStatus is 1. Here the number of placeholders matches the
                // number of values (7).
                String[] selectionArgs = new String[] { puid, orgId + "","0",0 + "",0 + "",1 + "", "1" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sendTag =? and (isread =? or readStatus =? ) and top =? order by topTime desc";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
                // 各自文件夹中的最近20条消息
                selectionArgs = new String[] { puid, orgId + "","0",0 + "",0 + "",1 + "","0", "20" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and sendTag =? and recycle =? and (isread =? or readStatus =? ) and top =? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));

            } else {
                // 各自文件夹中的分页查询消息
                String[] selectionArgs = new String[] { puid, orgId + "","0",0 + "",0 + "",1 + "","0", params, "20" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and sendTag =? and (isread =? or readStatus =? ) and top =? and id < ? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            }
        } else{
            // No category: every non-recycled row in the folder, pinned rows first, then pages of
            // 20 by id.
            if( TextUtils.isEmpty(params) ) {
                String[] selectionArgs = new String[] { puid, orgId + "", "0", "1" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and top =? order by topTime desc";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
                // 各自文件夹中的最近20条消息
                selectionArgs = new String[] { puid, orgId + "", "0", "0", "20" };
                sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and top =? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));

            }else {
                // 各自文件夹中的分页查询消息
                String[] selectionArgs = new String[] { puid, orgId + "", "0", "0", params, "20" };
                    sql = "select * from list_noticeinfo where puid =? and folderId =? and recycle =? and top =? and id < ? order by id desc limit ?";
                if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql, selectionArgs);
				}else{
					c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
				}
                noticeInfos.addAll(query(c, mapper));
            }
        }
        return noticeInfos;
    }

    /**
     * typeIds is matched against a single sourceType value. The first page holds that type's
     * pinned rows by topTime, then its 20 newest unpinned rows; with params set, it holds 20
     * unpinned rows with id below params. Neither sendTag nor folderId is filtered, so rows with
     * either sendTag value and from any folder appear.
     */
    public List<NoticeInfo> listNoticesBySourceType(String params, int typeIds) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        // An empty params string marks the first page. Any other value is used as the id bound in
        // the "id <?" paging filter.
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sourceType =? and top =? and recycle =? and puid =?";
            String[] selectionArgs = new String[] { typeIds + "", "1", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sourceType =? and top =? and recycle =? and puid =?";
            selectionArgs = new String[] { typeIds + "", "0", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause,selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sourceType =? and top =? and recycle =? and puid =? and id <?";
            String[] selectionArgs = new String[] { typeIds + "", "0", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * Same paging as listNoticesBySourceType, with sourceType fixed to the literal set 4000, 4001,
     * 4002. It still takes rows from any folder and with either sendTag value.
     */
    public List<NoticeInfo> listSystemNotices(String params) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sourceType in (4000,4001,4002) and top =? and recycle =? and puid =?";
            String[] selectionArgs = new String[] { "1", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sourceType in (4000,4001,4002) and top =? and recycle =? and puid =?";
            selectionArgs = new String[] { "0", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sourceType in (4000,4001,4002) and top =? and recycle =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "0", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * Same paging again, restricted to sourceType 0 or 14, from any folder and with either sendTag
     * value.
     */
    public List<NoticeInfo> listMessageNotices(String params) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sourceType in (0,14) and top =? and recycle =? and puid =?";
            String[] selectionArgs = new String[] { "1", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sourceType in (0,14) and top =? and recycle =? and puid =?";
            selectionArgs = new String[] { "0", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sourceType in (0,14) and top =? and recycle =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "0", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }


    /**
     * Lists rows with sendTag 0 from any folder and in any fold state: pinned rows first, then
     * pages of 20 by descending id.
     */
    public List<NoticeInfo> listSentTagNotices(String params) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and top =? and recycle =? and puid =?";
            String[] selectionArgs = new String[] { "0", "1", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sendTag =? and top =? and recycle =? and puid =?";
            selectionArgs = new String[] { "0", "0", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sendTag =? and top =? and recycle =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "0", "0", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * Lists rows with sendTag 0 that have folderId 0 and foldTag 0. Because updateFoldTag sets
     * foldTag 1 on every member of a group except the one with the highest id, only one row per
     * fold group is listed here.
     */
    public List<NoticeInfo> listSentTagFolderNotices(String params) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =? and foldTag =?";
            String[] selectionArgs = new String[] { "0","0", "0", "1", puid, "0" };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =? and foldTag =?";
            selectionArgs = new String[] { "0", "0","0", "0", puid, "0" };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            // Paging keeps the same folder and foldTag filters, so a later page never brings back
            // group members that the first page hid.
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =? and foldTag =? and id <?";
            String[] selectionArgs = new String[] { "0","0", "0", "0", puid, "0",
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * Same as listSentTagFolderNotices, narrowed to one sourceType that is passed in as a number
     * and bound as text.
     */
    public List<NoticeInfo> listSentTagFolderSourceNotices(String params, int sourceType) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and sourceType =? and top =? and puid =? and foldTag =?";
            String[] selectionArgs = new String[] { "0", "0", "0", sourceType + "", "1", puid, "0" };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sendTag =? and folderId =? and recycle =? and sourceType =? and top =? and puid =? and foldTag =?";
            selectionArgs = new String[] { "0", "0", "0", sourceType + "", "0", puid, "0" };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sendTag =? and folderId =? and recycle =? and sourceType =? and top =? and puid =? and foldTag =? and id <?";
            String[] selectionArgs = new String[] { "0", "0", "0",  sourceType + "", "0", puid, "0",
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * sendTag 0 and folderId 0 without the foldTag filter, so every member of a fold group is
     * listed, not only the visible one.
     */
    public List<NoticeInfo> listSentTagTopNotices(String params) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =?";
            String[] selectionArgs = new String[] { "0", "0", "0", "1", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =?";
            selectionArgs = new String[] { "0", "0", "0", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "0", "0", "0", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * 未读
     */
    public List<NoticeInfo> listUnreadNotices(String params, int isReadType) {
        // isReadType is the isread value to match. The whole body is written twice, once for each
        // side of the instanceof test, and both halves issue the same queries. A change to one
        // half has to be made in the other as well.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if(!(db instanceof SQLiteDatabase)){
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and foldTag =? and puid =? and ( isread =? or readStatus =? )";
            // Pinned part: sendTag 0, folderId 0, not recycled, foldTag 0, and either isread =
            // isReadType or readStatus = 1.
            String[] selectionArgs = new String[] { "0", "0", "0","1", "0", puid, isReadType + "" , "1" };
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
            noticeInfos.addAll(query(c, mapper));
             // The unpinned part is one compound query. The first SELECT takes unpinned rows that
             // belong to no fold group (foldId 0 or null). The second takes rows of any fold
             // group, without a top test, and collapses them with GROUP BY foldId to one row per
             // group. ORDER BY id DESC LIMIT 20 applies to the union as a whole, so at most 20
             // rows come back. UNION also drops exact duplicate rows. puid and isReadType are
             // written into the text rather than bound, and this part tests redDot = 0 in place of
             // readStatus.
             String  sql = "select * from list_noticeinfo where puid = " + puid
                    + " and top = 0 and recycle = 0 and (isread = " + isReadType + " or redDot = 0) and sendTag = 0 " +
                    " and folderId = '0'" +
                    "and (foldId = 0 or foldId is null) UNION " +
                    "select * from list_noticeinfo where puid = " + puid
                    + " and recycle = 0 and (isread = " + isReadType
                    + " or redDot = 0) and sendTag = 0 " +
                    " and folderId = '0'" +
                    "  and foldId != 0 " +
                    " group by foldId HAVING MAX(id) ORDER BY id DESC LIMIT 20 ";
            c = db.rawQuery(sql, null);
        } else {
            // Later pages use plain id paging with foldTag 0 and the readStatus test, not the
            // compound query. A page therefore lists hidden group members individually only if
            // their foldTag is 0.
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and foldTag =? and puid =? and ( isread =? or readStatus =? ) and id <?";
            String[] selectionArgs = new String[] { "0", "0", "0", "0", "0", puid, isReadType + "" , "1" , params };
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
        }
        noticeInfos.addAll(query(c, mapper));
        }else{
			// The same three queries as above, run through NBSSQLiteInstrumentation.
			if (TextUtils.isEmpty(params)) {
				String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and foldTag =? and puid =? and ( isread =? or readStatus =? )";
				String[] selectionArgs = new String[] { "0", "0", "0","1", "0", puid, isReadType + "" , "1" };
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
				noticeInfos.addAll(query(c, mapper));
				String	sql = "select * from list_noticeinfo where puid = " + puid
						+ " and top = 0 and recycle = 0 and (isread = " + isReadType + " or redDot = 0) and sendTag = 0 " +
						" and folderId = '0'" +
						"and (foldId = 0 or foldId is null) UNION " +
						"select * from list_noticeinfo where puid = " + puid
						+ " and recycle = 0 and (isread = " + isReadType
						+ " or redDot = 0) and sendTag = 0 " +
						" and folderId = '0'" +
						"  and foldId != 0 " +
						" group by foldId HAVING MAX(id) ORDER BY id DESC LIMIT 20 ";
				c = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
			} else {
				String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and foldTag =? and puid =? and ( isread =? or readStatus =? ) and id <?";
				String[] selectionArgs = new String[] { "0", "0", "0", "0", "0", puid, isReadType + "" , "1" , params };
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
			noticeInfos.addAll(query(c, mapper));
		}
        return noticeInfos;
    }

    /**
     * 阅读状态
     */
    public List<NoticeInfo> listReadStatusNotices(String params, int isReadType) {
        // Like the plain queries of listUnreadNotices, but without the foldTag filter and without
        // the fold-group union. It takes rows with sendTag 0 and folderId 0 that are not recycled,
        // where isread = isReadType or readStatus = 1.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =? and ( isread =? or readStatus =? )";
            String[] selectionArgs = new String[] { "0", "0", "0", "1", puid, isReadType + "" , "1" };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =? and ( isread =? or readStatus =? )";
            selectionArgs = new String[] { "0", "0", "0", "0", puid, isReadType + "" , "1" };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =? and ( isread =? or readStatus =? ) and id <?";
            String[] selectionArgs = new String[] { "0", "0", "0", "0", puid, isReadType + "" , "1" , params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * 按通知类型sourceType查询
     */
    public List<NoticeInfo> listSourceNotices(String params, int sourceType) {
        // Rows with sendTag 0 and folderId 0 for one sourceType, pinned rows first and then pages
        // of 20. foldTag is not filtered.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and sourceType =? and top =? and puid =?";
            String[] selectionArgs = new String[] { "0", "0", "0", sourceType + "", "1", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sendTag =? and folderId =? and recycle =? and sourceType =? and top =? and puid =?";
            selectionArgs = new String[] { "0", "0", "0", sourceType + "", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sendTag =? and folderId =? and recycle =? and sourceType =? and top =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "0", "0", "0",  sourceType + "", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else {
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * 查询系统通知
     */
    public List<NoticeInfo> listSentTagSystemNotices(String params) {
        // Rows with sendTag 0 and folderId 0 whose sourceType is 4000, 4001 or 4002, using the
        // same pinned-then-paged pattern.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and sourceType in (4000,4001,4002) and top =? and puid =?";
            String[] selectionArgs = new String[] { "0", "0", "0", "1", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sendTag =? and folderId =? and recycle =? and sourceType in (4000,4001,4002) and top =? and puid =?";
            selectionArgs = new String[] { "0", "0", "0", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sendTag =? and folderId =? and recycle =? and sourceType in (4000,4001,4002) and top =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "0", "0", "0", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else {
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * 查询消息通知
     */
    public List<NoticeInfo> listSentTagMessageNotices(String params) {
        // Rows with sendTag 0 and folderId 0 whose sourceType is 0 or 14, using the same
        // pinned-then-paged pattern.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and sourceType in (0,14) and top =? and puid =?";
            String[] selectionArgs = new String[] { "0", "0", "0", "1", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            whereClause = "sendTag =? and folderId =? and recycle =? and sourceType in (0,14) and top =? and puid =?";
            selectionArgs = new String[] { "0", "0","0", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sendTag =? and folderId =? and recycle =? and sourceType in (0,14) and top =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "0", "0","0", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * 查询回收站
     */
    public List<NoticeInfo> listRecycledNotices() {
        // Every recycled row of the account, most recently recycled first by the recycleTime that
        // setRecycleStatus stamps. It has no paging, no pinned split and no sendTag or folder
        // filter. Its row set matches what countRecycled counts.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        String whereClause = "recycle =? and puid =?";
        String[] selectionArgs = new String[] { "1", puid };
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "recycleTime desc ");
        } else {
            c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "recycleTime desc ");
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }
    
    /**
     *  查询自己发布的全部通知
     */
    public List<NoticeInfo> listSentTagNotices2(String params) {
        // Rows with sendTag 1 and folderId 0: pinned rows by topTime, then the 20 newest, or 20
        // below params when paging. The separate whereClause2 and selectionArgs2 variables do not
        // change the pattern.
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        if (TextUtils.isEmpty(params)) {
            //置顶消息单独查询,再查最近20条
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =?";
            String[] selectionArgs = new String[] { "1", "0", "0", "1", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "topTime desc ");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"topTime desc ");
			}
            noticeInfos.addAll(query(c, mapper));
            String whereClause2 = "sendTag =? and folderId =? and recycle =? and top =? and puid =?";
            String[] selectionArgs2 = new String[] { "1", "0", "0", "0", puid };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause2, selectionArgs2, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause2, selectionArgs2, null, null,
						"id desc ", "0,20");
			}
        } else {
            String whereClause = "sendTag =? and folderId =? and recycle =? and top =? and puid =? and id <?";
            String[] selectionArgs = new String[] { "1", "0", "0", "0", puid,
                    params };
            if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                    "id desc ", "0,20");
			}else{
				c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
						"id desc ", "0,20");
			}
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * 构造查询条件语句
     */
    public final String buildWhereClause(int typeId, int moveFolderId, String textTag, int showSourceType) {
        // Returns a fragment that starts with " puid =? and " and always ends with a recycle test
        // followed by " and ", so the caller must append another condition. moveFolderId and
        // textTag never enter the text; searchNoticesByShow binds their values in the order of the
        // ?s added here. The puid fetched on this line is not used.
        AccountManager.getInstance().getAccount().getPuid();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(" puid =? and ");
        // typeIds 1–5, 7, 8 and 4000 each add at most one category filter. typeId 6 adds folderId
        // and then an optional showSourceType filter. Any other typeId, 4001 included, adds
        // nothing here.
        if (typeId == 1) {
            whereClause.append(" sourceType in (0,14) and ");
        } else if (typeId == 2) {//sourceType 对应的是编号
            whereClause.append(" sourceType =? and ");
        } else if (typeId == 3) {
            whereClause.append(" sourceType in (4000,4001,4002) and ");
        } else if (typeId == 4) {
            whereClause.append(" sendTag =? and (isread =? or readStatus =? ) and ");
        } else if (typeId == 5) {
            whereClause.append(" sendTag =? and tag =? and ");
        } else if (typeId == 6) {
            // For typeId 6 the folderId placeholder comes before any category placeholder. That is
            // why searchNoticesByShow binds moveFolderId right after puid, and 1000 or 0, 0, 1
            // after that.
            whereClause.append(" folderId =? and ");
            if (showSourceType == 1) {
                whereClause.append(" sourceType in (0,14) and ");
            } else if (showSourceType == 2) {
                whereClause.append(" sourceType =? and ");
            } else if (showSourceType == 3) {
                whereClause.append(" sourceType in (4000,4001,4002) and ");
            } else if (showSourceType == 4) {
                whereClause.append(" sendTag =? and (isread =? or readStatus =? ) and ");
            }
        } else if (typeId == 7) {
            whereClause.append(" sendTag =? and ");
        } else if (typeId == 4000) {
            whereClause.append(" collect = 1 and ");
        } else if (typeId == 8) {
            whereClause.append("tag =? and ");
        }
        //回收站
        if (typeId == 4001) {
            // 4001 is the only typeId that reaches recycled rows. For example, typeId 3 yields "
            // puid =? and  sourceType in (4000,4001,4002) and  recycle = 0 and ".
            whereClause.append(" recycle = 1 and ");
        } else {
            //在其他地方都不显示回收站的数据
            whereClause.append(" recycle = 0 and ");
        }
        return whereClause.toString();
    }

    /**
     * Builds CREATE TEMPORARY TABLE notice_search AS SELECT, with twelve LIKE placeholders around
     * the fragment from buildWhereClause. The content parameter is not written into the text; the
     * caller binds every value. The extra searchType column ranks each match. The CASE takes the
     * first WHEN that matches, so a row matching both title and content scores 5, and one matching
     * only reply scores 1. The WHERE requires a match in the same six columns, so no stored row
     * gets the ELSE value 0.
     */
    public final String buildSearchSql(String content, int typeId, int moveFolderId,
                                  String textTag, int showSourceType) {
        StringBuilder sql = new StringBuilder();
        sql.append("create temporary table notice_search as ").append( "select *, ");
            sql.append("case when title like ? then 5 ");
            sql.append("when createrName like ? then 5 ");
            sql.append("when toNames like ? then 4 ");
            sql.append("when tocc like ? then 3 ");
            sql.append("when content like ? then 2 ");
            sql.append("when reply like ? then 1 ");
            sql.append("else 0 end as searchType ");
            // There is no space after "where" here; the fragment from buildWhereClause starts with
            // one, and its trailing " and " joins the bracketed LIKE group that follows.
            sql.append("from list_noticeinfo where");
            sql.append(buildWhereClause(typeId, moveFolderId, textTag,
                    showSourceType));
            // The WHERE lists the columns in a different order from the CASE. This has no effect,
            // because every LIKE placeholder is bound to the same pattern.
            sql.append("(title like ? "); // 搜索标题
            sql.append("or createrName like ? ");
            sql.append("or content like ? ");
            sql.append("or toNames like ? ");
            sql.append("or tocc like ? ");
            sql.append("or reply like ?) ");
        // Sorts by score first. Among rows with the same score, the higher id comes first; this is
        // the order in which rows are stored in notice_search.
        sql.append("order by searchType desc, id desc");
        // The logged statement contains only placeholders, not the search text or the puid.
        LogFacade.createWriter().d("#getQueryString#", sql.toString());
        return sql.toString();
    }

    /**
     * Runs two unpaged queries on rows with sendTag 0 that match redDot = isRedDot and (isread =
     * readOrNoReadRecordTag or readStatus = 1). It returns the pinned rows by topTime, then all
     * unpinned rows by id. Neither recycle nor folder is filtered, so recycled rows can appear.
     */
    public List<NoticeInfo> listRedDotNotices(int readOrNoReadRecordTag, int isRedDot) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        String whereClause = "sendTag =? and top =? and redDot =? and puid =? and ( isread =? or readStatus =? )";
        String[] selectionArgs = new String[] { "0", "1", isRedDot + "", puid,
                readOrNoReadRecordTag + "", "1" };
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticeinfo", null, whereClause,
                    selectionArgs, null, null, "topTime desc ");
        } else {
            c = NBSSQLiteInstrumentation.query(db,
                    "list_noticeinfo", null, whereClause,
                    selectionArgs, null, null, "topTime desc ");
        }
        noticeInfos.addAll(query(c, mapper));
        whereClause = "sendTag =? and top =? and redDot =? and puid =? and ( isread =? or readStatus =? )";
        selectionArgs = new String[] { "0", "0", isRedDot + "", puid,
                readOrNoReadRecordTag + "", "1" };
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticeinfo", null, whereClause,
                    selectionArgs, null, null, "id desc ");
        } else {
            c = NBSSQLiteInstrumentation.query(db,
                    "list_noticeinfo", null, whereClause,
                    selectionArgs, null, null, "id desc ");
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * Returns every non-recycled row of one fold group that is still in folder 0, newest id first,
     * with either sendTag value.
     */
    public List<NoticeInfo> listByFoldId(long foldId) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        String whereClause = "puid =? and foldId =? and recycle =? and folderId =?";
        String[] selectionArgs = new String[] { puid,  foldId + "", "0", "0" };
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticeinfo", null, whereClause,
                    selectionArgs, null, null, "id desc ");
        } else {
            c = NBSSQLiteInstrumentation.query(db,
                    "list_noticeinfo", null, whereClause,
                    selectionArgs, null, null, "id desc ");
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * Same as listByFoldId, limited to rows with sendTag 0.
     */
    public List<NoticeInfo> listSentTagByFoldId(long foldId) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        String whereClause = "puid =? and foldId =? and recycle =? and sendTag =? and folderId =?";
        String[] selectionArgs = new String[] { puid,  foldId + "", "0", "0" , "0"};
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticeinfo", null, whereClause,
                    selectionArgs, null, null, "id desc ");
        } else {
            c = NBSSQLiteInstrumentation.query(db,
                    "list_noticeinfo", null, whereClause,
                    selectionArgs, null, null, "id desc ");
        }
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }

    /**
     * Counts the account's non-recycled rows with sendTag 1.
     */
    public int countInbox() {
        int num = 0;
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String[] column = { "count(1)" };
        String whereClause = "puid =? and recycle =? and sendTag =?";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid() ,"0" , "1"};
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", column, whereClause, selectionArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", column, whereClause, selectionArgs, null, null, null);
		}
        // A count(1) query always yields one row, so num stays 0 only if the cursor is null. The
        // cursor is read directly here, so this method closes it itself.
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return num;
    }

    public int countRecycled() {
        // Counts recycled rows of any sendTag value and any folder, with the same filter as
        // listRecycledNotices, so the count equals that list's size.
        SQLiteDatabase db = database.openWritableDatabase();
        Cursor c = null;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] column = { "count(1)" };
        String whereClause = "puid =? and recycle =?";
        String[] selectionArgs = new String[] { puid, "1"};
        if (!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", column, whereClause,
                    selectionArgs, null, null, null);
        }else{
            c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", column, whereClause,
                    selectionArgs, null, null, null);
        }
        int count = 0;
        if (c != null && c.moveToNext()) {
            count = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return count;
    }

    /**
     * Counts rows with sendTag 0 in the given folder that are not recycled, still have redDot 0,
     * and have isread 0 or readStatus 1. folders must be non-null, because its id is read
     * directly.
     */
    public int countUnreadInFolderNotices(Folders folders) {
        int num = 0;
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] column = { "count(1)" };
        String whereClause = "puid =? and redDot =? and recycle =? and folderId =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] selectionArgs = new String[]{puid, "0" , "0", folders.getId() + "", "0" ,"0" , "1"};
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", column, whereClause, selectionArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", column, whereClause, selectionArgs, null, null, null);
		}
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return num;
    }

    /**
     * 插入通知
     */
    public final boolean insertNotice(NoticeInfo noticeInfo) {
        // Holds this instance's monitor for the write. saveNotice holds the same monitor around
        // its check and write. Java monitors are reentrant, so a call coming from saveNotice does
        // not block.
        synchronized (this) {
            SQLiteDatabase db = database.openWritableDatabase();
            ContentValues vv = toContentValues(noticeInfo);
            long nId;
            if (!(db instanceof SQLiteDatabase)){
                nId = db.insert("list_noticeinfo", null, vv);
            }else{
                nId = NBSSQLiteInstrumentation.insert(db, "list_noticeinfo", null, vv);
            }
            // SQLiteDatabase.insert returns the new row id, or -1 on error, so any positive value
            // counts as success.
            return nId > 0;
        }
    }

    /**
     * Returns false only for a null or empty list. Otherwise it returns true even if some saves
     * fail, because each saveNotice result is ignored.
     */
    public boolean insertNotices(List<NoticeInfo> listNoticeInfo) {
        if (listNoticeInfo == null || listNoticeInfo.isEmpty()) {
            return false;
        }
        for (NoticeInfo noticeInfo : listNoticeInfo) {
            saveNotice(noticeInfo);
        }
        return true;
    }

    /**
     * Inserts or updates on the puid, id, sendTag triple that exists, updateNotice and
     * toContentValues all use. A null notice returns false without touching the database.
     */
    public boolean saveNotice(NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return false;
        }
        synchronized (this) {
            // The existence check and the write happen inside one monitor hold. Two saves of the
            // same notice through this instance therefore cannot both find it missing and insert
            // it twice.
            if(exists(noticeInfo)) {
                return updateNotice(noticeInfo);
            } else {
                return insertNotice(noticeInfo);
            }
        }
    }

    /**
     * Removes every row with this id for the current account, whatever its sendTag. Returns true
     * whether or not anything matched.
     */
    public boolean delete(String id) {
        SQLiteDatabase db = database.openWritableDatabase();
        String whereClause = "puid =? and id =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(), id };
        if (!(db instanceof SQLiteDatabase)){
            db.delete("list_noticeinfo", whereClause, whereArgs);
        }else{
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }

        return true;
    }

    /**
     * Overwrites every column that toContentValues writes on the row matching puid, id and
     * sendTag. content and rtf_content keep their stored values when the object's are null,
     * because toContentValues leaves them out. Returns true when at least one row changed.
     */
    public boolean updateNotice(NoticeInfo noticeInfo) {
        synchronized (this) {
            SQLiteDatabase db = database.openWritableDatabase();
            ContentValues vv = toContentValues(noticeInfo);
            int nId;
            // sendTag is part of the match. If a notice's sendTag is changed and the notice is
            // saved, no row matches the new triple: exists reports false, and saveNotice inserts a
            // second row instead of changing the old one.
            String whereClause = "puid =? and id =? and sendTag =?";
            String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(),
                    noticeInfo.getId() + "", noticeInfo.getSendTag() + "" };
            if (!(db instanceof SQLiteDatabase)){
                nId = db.update("list_noticeinfo", vv, whereClause, whereArgs);
            }else{
                nId = NBSSQLiteInstrumentation.update(db, "list_noticeinfo", vv, whereClause, whereArgs);
            }
            return nId > 0;
        }
    }


    /**
     * 先把折叠组内的通知都标记为折叠，再让组内id最大的一条显示
     *
     * @param folderId 文件夹id
     * @param foldId   折叠组id
     */
    public int updateFoldTag(int folderId, long foldId) {
        // Two updates run in this order. First every row with sendTag 0 in the folder and fold
        // group gets foldTag 1, recycled rows included. Then the single row whose id is the
        // group's highest among non-recycled rows with sendTag 0 goes back to 0. Example: for
        // group rows 10, 12 and 15 with 15 recycled, all three get 1, then 12 gets 0. Only the
        // second update's row count is returned.
        SQLiteDatabase db = database.openReadableDatabase();
        int nId;
        ContentValues vv = new ContentValues();
        vv.put("foldTag", 1);
        StringBuilder clause = new StringBuilder();
        clause.append("folderId =? and ");
        clause.append("foldId = ? and ");
        clause.append("sendTag = ? and ");
        clause.append("puid = ?");

        String whereClause = clause.toString();
        String[] whereArgs = new String[] { folderId + "", foldId + "","0", AccountManager.getInstance().getAccount().getPuid() };
        if (!(db instanceof SQLiteDatabase))
        {
            nId = db.update("list_noticeinfo", vv, whereClause, whereArgs);
        }else{
            nId = NBSSQLiteInstrumentation.update(db, "list_noticeinfo", vv, whereClause, whereArgs);
        }

        ContentValues vvVisible = new ContentValues();
        vvVisible.put("foldTag", 0);
        // Appending to the same StringBuilder reuses the first four conditions. The second WHERE
        // therefore has 4 outer placeholders and 5 in the subquery, and whereArgs2 supplies those
        // 9 values in that order.
        String whereClause2 = clause.append(
                " and id =(select max( id) from list_noticeinfo where " +
                        "folderId = ? and foldId =? and recycle =? and sendTag =? and puid = ?)").toString();
        String[] whereArgs2 = new String[] { folderId + "", foldId+ "", "0" , AccountManager.getInstance().getAccount().getPuid(), folderId + "", foldId + "","0", "0", AccountManager.getInstance().getAccount().getPuid()};
        if (!(db instanceof SQLiteDatabase)){
            nId = db.update("list_noticeinfo", vvVisible, whereClause2, whereArgs2);
        }else{
            nId = NBSSQLiteInstrumentation.update(db, "list_noticeinfo", vvVisible, whereClause2, whereArgs2);
        }
        return nId;
    }

    /**
     * puid always comes from the account signed in now, not from the notice. A notice saved while
     * another account is active is stored under that account.
     */
    public final ContentValues toContentValues(NoticeInfo noticeInfo) {
        ContentValues vv = new ContentValues();
        vv.put("puid", AccountManager.getInstance().getAccount().getPuid());
        vv.put("id", noticeInfo.getId());
        vv.put("logo", noticeInfo.getLogo());
        vv.put("title", noticeInfo.getTitle());
        // Left out when null, so saving an object without content keeps the content already
        // stored. On insert, the column is then simply not given a value.
        if (noticeInfo.getContent() != null) {
            vv.put("content", noticeInfo.getContent());
        }
        vv.put("createrPuid", noticeInfo.getCreaterPuid());
        vv.put("insertTime", noticeInfo.getInsertTime());
        vv.put("createrName", noticeInfo.getCreaterName());
        vv.put("toNames", noticeInfo.getToNameStr());
        vv.put("sourceType", noticeInfo.getSourceType());
        vv.put("tag", noticeInfo.getTag());
        vv.put("idCode", noticeInfo.getIdCode());
        vv.put("send_sign", noticeInfo.getSend_sign());
        vv.put("top", noticeInfo.getTop());
        vv.put("count_all", noticeInfo.getCount_all());
        vv.put("count_read", noticeInfo.getCount_read());
        vv.put("isread", noticeInfo.getIsread());
        vv.put("readStatus", noticeInfo.getReadStatus());
        vv.put("folderId", noticeInfo.getFolderId());
        vv.put("letterMode", noticeInfo.getLetterMode());
        vv.put("allowComments", noticeInfo.getAllowComments());
        vv.put("receiverArray", noticeInfo.getReceiverArrayStr());
        vv.put("tocc", noticeInfo.getToccStr());
        vv.put("editor_data_id", noticeInfo.getEditorId());
        vv.put("is_rtf", noticeInfo.getIsRtf());
        if (noticeInfo.getRtf_content() != null) {
            vv.put("rtf_content", noticeInfo.getRtf_content());
        }
        vv.put("extend_param", noticeInfo.getExtendParamStr());
        vv.put("imgs", noticeInfo.getImgStr());
        vv.put("attachment", noticeInfo.getAttachment());
        vv.put("reply", noticeInfo.getReplyStr());
        vv.put("issuing_dept_id", noticeInfo.getIssuingDeptId());
        vv.put("sourceUrl", noticeInfo.getSourceUrl());
        vv.put("isProcess", noticeInfo.getIsProcess());
        vv.put("status", noticeInfo.getStatus());
        vv.put("issuingArray", noticeInfo.getIssuingArrayStr());
        vv.put("sendTag", noticeInfo.getSendTag());
        vv.put("topTime", noticeInfo.getTopTime());
        vv.put("updateTime", noticeInfo.getUpdateTime());
        vv.put("reqSendParams", noticeInfo.getReqSendParams());
        vv.put("redDot", noticeInfo.getRedDot());
        vv.put("foldId", noticeInfo.getFoldId());
        vv.put("foldTag", noticeInfo.getFoldTag());
        vv.put("collect", noticeInfo.getCollect());
        vv.put("collectTime", noticeInfo.getCollectTime());
        vv.put("recycle", noticeInfo.getRecycle());
        vv.put("recycleTime", noticeInfo.getRecycleTime());
        return vv;
    }

    /**
     * 移动通知到文件夹
     * @param noticeInfo 前置条件为通知存在
     * @param opt  移动单体0/整体1
     */
    public int moveNotices(NoticeInfo noticeInfo, int newFolderId, int opt) {
        // A null notice returns 1 without touching the database.
        if (noticeInfo == null)
            return 1;
        SQLiteDatabase db = database.openReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("folderId", newFolderId);
        // opt 0 moves only this id, whatever its sendTag. Any other opt moves every row in the
        // notice's current folder that has the same foldId, of either sendTag and recycled or not.
        // When that foldId is 0, this covers every row of the folder whose foldId is 0. Returns
        // the number of rows changed.
        if(0 == opt){
            String whereClause = "id =? and puid =?";
            String[] whereArgs = new String[]{noticeInfo.getId() + "",AccountManager.getInstance().getAccount().getPuid()};
            if (!(db instanceof SQLiteDatabase)){
                return db.update("list_noticeinfo", cv, whereClause, whereArgs);
            }else{
                return NBSSQLiteInstrumentation.update(db, "list_noticeinfo", cv, whereClause, whereArgs);
            }
        }
        else{
            String whereClause = "folderId =? and puid =? and foldId =?";
            String[] whereArgs = new String[]{noticeInfo.getFolderId() + "", AccountManager.getInstance().getAccount().getPuid(),noticeInfo.getFoldId()+""};
            if (!(db instanceof SQLiteDatabase)){
                return  db.update("list_noticeinfo", cv, whereClause, whereArgs);
            }else{
                return NBSSQLiteInstrumentation.update(db, "list_noticeinfo", cv, whereClause, whereArgs);
            }
        }
    }

    /**
     * Deletes the single row for the puid, id, sendTag triple. Always returns true.
     */
    public boolean deleteById(int noticeId, int sendTag) {
        SQLiteDatabase db = database.openWritableDatabase();
        String whereClause = "puid =? and id =? and sendTag =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(), noticeId + "", sendTag + "" };
        if (!(db instanceof SQLiteDatabase)){
            db.delete("list_noticeinfo", whereClause, whereArgs);
        }else{
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }
        return true;
    }

    /**
     * 移动通知到文件夹
     * @param noticeInfos 前置条件为通知存在
     */
    public int moveNoticesToFolder(List<NoticeInfo> noticeInfos,int newFolderId) {
        // The null-or-empty check runs inside the lock and returns 1 for that case. The ids go
        // into the SQL text rather than being bound. With ids 5 and 9 the builder holds "5,9,",
        // and the substring below drops the last comma, giving "id in (5,9)". Only rows with
        // sendTag 0 of the current account are moved, and the return value is the number of rows
        // changed.
        synchronized (this) {
        if (noticeInfos == null || noticeInfos.isEmpty())
            return 1;
            //取出选中通知传递过来的noticeInfo列表的id
            StringBuilder sb = new StringBuilder();
            for (NoticeInfo noticeInfo : noticeInfos) {
                        sb.append(noticeInfo.getId()).append(",");
                //用StringBuilder保存id数据然后拼接在字符串中
            }
            //去除最后拼接上的逗号
            String son = sb.substring(0, sb.length() - 1);
            LogFacade.createWriter().d("sb", "----" + son);
            LogFacade.createWriter().d("sb", "++++" + newFolderId);
            SQLiteDatabase db = database.openReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("folderId", newFolderId);
            String whereClause = "id in (" + son + ") and puid =? and sendTag =?";
            LogFacade.createWriter().d("sb", "where=" + whereClause);
            String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), "0"};
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("list_noticeinfo", cv, whereClause, whereArgs);
            } else {
                return NBSSQLiteInstrumentation.update(db, "list_noticeinfo", cv, whereClause, whereArgs);
            }
        }
    }

    public boolean deleteNotice(NoticeInfo noticeInfo) {
        // Logs the sendTag and id under LOG_TAG, then deletes the single matching row. Always
        // returns true.
        LogFacade.createWriter().t().e(LOG_TAG, noticeInfo.getSendTag() + " = delete = " + noticeInfo.getId());
        SQLiteDatabase db = database.openWritableDatabase();
        String whereClause = "puid =? and id =? and sendTag =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(), noticeInfo.getId() + "", noticeInfo.getSendTag() + "" };
        if (!(db instanceof SQLiteDatabase)){
            db.delete("list_noticeinfo", whereClause, whereArgs);
        }else{
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }
        return true;
    }

    /**
     * Sets redDot to 1 on every row with sendTag 0 for the account, recycled or not. countUnread,
     * countUnreadInFolder, countUnreadInFold and countUnreadInFolderNotices all require redDot 0,
     * so each returns 0 afterwards. Returns true when any row changed.
     */
    public boolean markAllRedDot() {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues vv = new ContentValues();
        vv.put("redDot", 1);
        String whereClause = "puid =? and sendTag =?";
        String[] whereArgs = new String[] {AccountManager.getInstance().getAccount().getPuid(), "0" };
        int nId;
        if (!(db instanceof SQLiteDatabase)){
            nId = db.update("list_noticeinfo", vv, whereClause, whereArgs);
        }else{
            nId = NBSSQLiteInstrumentation.update(db, "list_noticeinfo", vv, whereClause, whereArgs);
        }

        return nId > 0;
    }

    /**
     * Clears only the signed-in account's rows; rows stored under other puids stay.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = database.openWritableDatabase();
        String whereClause = "puid =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid() };
        if (!(db instanceof SQLiteDatabase)){
            db.delete("list_noticeinfo", whereClause, whereArgs);
        }else{
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }
        return true;
    }

    /**
     * Loads the stored row by id and sendTag and passes whatever findById returns to
     * setRecycleStatus, which returns false for null.
     */
    public boolean recycleNotice(int noticeId, int sendTag, int recycle) {
        NoticeInfo noticeInfo = findById(noticeId, sendTag);
        return setRecycleStatus(noticeInfo, recycle);
    }

    /**
     * Deletes every row in the folder, including recycled rows and rows of both sendTag values. id
     * is the folderId as text.
     */
    public boolean deleteByFolder(String id) {
        SQLiteDatabase db = database.openWritableDatabase();
        String whereClause = "puid =? and folderId =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(), id};
        if (!(db instanceof SQLiteDatabase)){
            db.delete("list_noticeinfo", whereClause, whereArgs);
        }else{
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }

        return true;
    }

    /**
     * Changes the passed object itself, then saves the whole object through saveNotice, so any
     * other unsaved field changes on it are written too. Returns false for a null notice.
     */
    public boolean setRecycleStatus(NoticeInfo noticeInfo, int recycleStatus) {
        if (noticeInfo == null)
            return false;
        synchronized (this) {
            noticeInfo.setRecycle(recycleStatus);
            // recycle 1 stores the current time from System.currentTimeMillis(), which
            // listRecycledNotices sorts by. Any other value, such as 0 when restoring, sets
            // recycleTime to 0.
            noticeInfo.setRecycleTime(recycleStatus == 1 ? System.currentTimeMillis() : 0);
            return saveNotice(noticeInfo);
        }
    }

    /**
     * 检查通知是否存在
     */
    public boolean exists(NoticeInfo noticeInfo) {
        // Looks the row up by puid, id and sendTag. The same notice id under the other sendTag
        // value counts as a different row.
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String whereClause = "puid =? and id =? and sendTag =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(),
                noticeInfo.getId() + "", noticeInfo.getSendTag()+"" };
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", null, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, whereArgs, null, null, null);
		}
        return exist(c);
    }

    /**
     * Counts every row of the account, recycled ones included.
     */
    public int countAll() {
        int num = 0;
        Cursor c = null;
        SQLiteDatabase db = database.openReadableDatabase();
        String[] args = new String[] { AccountManager.getInstance().getAccount().getPuid() };
        if (!(db instanceof SQLiteDatabase)) {
            c = db.rawQuery("select count(1) from list_noticeinfo where puid =?", args);
        } else {
            c = NBSSQLiteInstrumentation.rawQuery(db,"select count(1) from list_noticeinfo where puid =?", args);
        }
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if (c != null)
            c.close();
        return num;
    }

    /**
     * Returns the members of one fold group in the given folder that have sendTag 0 and are not
     * recycled, newest id first. This is the filter updateFoldTag's subquery uses, so after
     * updateFoldTag the first element is the group's row with foldTag 0.
     */
    public List<NoticeInfo> listByFoldAndFolder(long foldId, int folderId) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String whereClause = "puid =? and foldId =? and recycle =? and folderId =? and sendTag =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(),  foldId + "","0" , folderId + "", "0"};
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", null, whereClause,
                whereArgs, null, null, "id desc ");
		}else{
			c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause,
					whereArgs, null, null, "id desc ");
		}
        return query(c, mapper);
    }

    /**
     * 查询收藏的数量
     */
    public int countCollected() {
        // Uses the same collect = 1, recycle = 0 filter as listCollectedNotices, but without its
        // pinned split, id grouping or limit.
        int num = 0;
        SQLiteDatabase db = database.openWritableDatabase();
        Cursor c = null;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] column = { "count(1)" };
        String whereClause = "puid =? and recycle =? and collect =?";
        String[] whereArgs = new String[] { puid,"0" , "1"};
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return num;
    }

    /**
     * 查询文件夹的未读数量
     */
    public int countUnreadInFolder(long foldId, int folderId) {
        // Counts the unread rows of one fold group inside a folder. It uses the same test as
        // countUnread: sendTag 0, redDot 0, not recycled, and isread 0 or readStatus 1.
        int num = 0;
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] column = { "count(1)" };
        String whereClause = "puid =? and foldId =? and recycle =? and folderId =? and redDot =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] whereArgs = new String[] { puid, foldId + "", "0", folderId + "", "0" ,"0" , "0", "1"};
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return num;
    }


    /**
     * 查询文件夹的未读数量
     */
    public int countUnreadInFold(long foldId) {
        // Same as countUnreadInFolder with folderId fixed to 0.
        int num = 0;
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] column = { "count(1)" };
        String whereClause = "puid =? and foldId =? and recycle =? and folderId =? and redDot =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] whereArgs = new String[] { puid, foldId + "", "0","0", "0" ,"0" ,"0" , "1"};
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return num;
    }

    /**
     * Counts, across the whole account and in any folder, rows with sendTag 0 that are not
     * recycled, have redDot 0, and have isread 0 or readStatus 1.
     */
    public int countUnread() {
        int num = 0;
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] column = { "count(1)" };
        String whereClause = "puid =? and redDot =? and recycle =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] whereArgs = new String[] { puid, "0","0", "0" ,"0" , "1"};
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return  num;
    }

    /**
     * Requires isread 1 and readStatus 1 together, unlike the counts above, which use isread 0 or
     * readStatus 1. It applies no order and no sendTag or folder filter.
     */
    public List<NoticeInfo> listUnread(){
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();

        String whereClause = "puid =? and isread =? and recycle =? and readStatus =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(), "1","0", "1"};
        if(!(db instanceof SQLiteDatabase)){
            c = db.query("list_noticeinfo", null, whereClause, whereArgs, null, null, null);
        }else{
            c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, whereArgs, null, null, null);
        }
        noticeInfos.addAll(query(c, mapper));

        return noticeInfos;
    }

    /**
     * 查询最大的通知id
     */
    public int maxId(){
        // MAX over no rows still yields one row, so the cursor has a row even for an account with
        // no notices.
        int num = 0;
        Cursor c = null;
        SQLiteDatabase db = database.openReadableDatabase();
        String[] args = new String[]{ AccountManager.getInstance().getAccount().getPuid()};
        if(!(db instanceof SQLiteDatabase)){
            c = db.rawQuery(
                    "SELECT MAX( id ) from list_noticeinfo where puid =?", args);
		}else{
			c = NBSSQLiteInstrumentation.rawQuery(db, "SELECT MAX( id ) from list_noticeinfo where puid =?", args);
		}
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if(c!=null){
            c.close();
        }
        return num;
    }

    /**
     * Counts non-recycled rows in the folder with either sendTag value. myfolders must be
     * non-null, because its id is read directly.
     */
    public int countByFolder(Folders myfolders) {
        int num = 0;
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] column = { "count(1)" };
        String whereClause = "puid =? and recycle =? and folderId =?";
        String[] whereArgs = new String[]{puid, "0" , myfolders.getId() + ""};
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", column, whereClause, whereArgs, null, null, null);
		}
        if (c != null && c.moveToNext()) {
            num = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return num;
    }

    /**
     * Looks up one row by the puid, id, sendTag triple and passes the cursor to get together with
     * mapper.
     */
    public NoticeInfo findById(int noticeId, int sendTag) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String whereClause = "puid =? and id =? and sendTag =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(), noticeId + "", sendTag + "" };
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", null, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, whereArgs, null, null, null);
		}
		return get(c, mapper);

    }

    /**
     * Same lookup as findById, with id and sendTag taken from the given object.
     */
    public NoticeInfo findNotice(NoticeInfo noticeInfo) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String whereClause = "puid =? and id =? and sendTag =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(), noticeInfo.getId() + "", noticeInfo.getSendTag() + "" };
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", null, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, whereArgs, null, null, null);
		}
		return get(c, mapper);
    }

    /**
     * noticeId is bound exactly as given, as a string, and sendTag is fixed to 0.
     */
    public NoticeInfo findBySendTagZero(String noticeId) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor c = null;
        String whereClause = "puid =? and id =? and sendTag =?";
        String[] whereArgs = new String[] { AccountManager.getInstance().getAccount().getPuid(), noticeId, "0" };
        if(!(db instanceof SQLiteDatabase)){
        c = db.query("list_noticeinfo", null, whereClause, whereArgs, null, null, null);
		}else{
			c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, whereArgs, null, null, null);
		}
		return get(c, mapper);
    }

    /**
     * Lists rows with the given tag from any folder, pinned rows first, then pages of 20 by
     * descending id.
     */
    public List<NoticeInfo> listByTag(String params, String sendTag, String tag) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = null;
        List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
        // A non-empty sendTag adds "sendTag =?" bound to that text, so "1" selects only rows with
        // sendTag 1. A null or empty sendTag lists rows of both sendTag values that carry the tag.
        if (sendTag != null && sendTag.length() != 0) {
            if (TextUtils.isEmpty(params)) {
                //置顶消息单独查询,再查最近20条
                String whereClause = "sendTag =? and tag =? and top =? and recycle =? and puid =?";
                String[] selectionArgs = new String[] { sendTag, tag, "1", "0", puid };
                if(!(db instanceof SQLiteDatabase)){
                c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                        "topTime desc ");
				}else {
					c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
							"topTime desc ");
				}
                noticeInfos.addAll(query(c, mapper));
                whereClause = "sendTag =? and tag =? and top =? and recycle =? and puid =?";
                selectionArgs = new String[] { sendTag, tag, "0", "0", puid };
                if(!(db instanceof SQLiteDatabase)){
                c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                        "id desc ", "0,20");
				}else{
					c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
							"id desc ", "0,20");
				}
            } else {
                String whereClause = "sendTag =? and tag =? and top =? and recycle =? and puid =? and id <?";
                String[] selectionArgs = new String[] { sendTag, tag, "0", "0", puid,
                        params };
                if(!(db instanceof SQLiteDatabase)){
                c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                        "id desc ", "0,20");
				}else{
					c = NBSSQLiteInstrumentation.query(db,"list_noticeinfo", null, whereClause, selectionArgs, null, null,
							"id desc ", "0,20");
				}
            }
        } else {
            if (TextUtils.isEmpty(params)) {
                //置顶消息单独查询,再查最近20条
                String whereClause = "tag =? and top =? and recycle =? and puid =?";
                String[] selectionArgs = new String[] { tag, "1", "0", puid };
                if(!(db instanceof SQLiteDatabase)){
                c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                        "topTime desc ");
				}else{
					c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
							"topTime desc ");
				}
                noticeInfos.addAll(query(c, mapper));
                whereClause = "tag =? and top =? and recycle =? and puid =?";
                selectionArgs = new String[] { tag, "0", "0", puid };
                if(!(db instanceof SQLiteDatabase)){
                c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                        "id desc ", "0,20");
				}else{
					c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
							"id desc ", "0,20");
				}
            } else {
                String whereClause = "tag =? and top =? and recycle =? and puid =? and id <?";
                String[] selectionArgs = new String[] { tag, "0", "0", puid,
                        params };
                if(!(db instanceof SQLiteDatabase)){
                c = db.query("list_noticeinfo", null, whereClause, selectionArgs, null, null,
                        "id desc ", "0,20");
				}else{
					c = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, whereClause, selectionArgs, null, null,
							"id desc ", "0,20");
				}
            }
        }
        // Maps the last cursor opened in whichever branch ran and appends it after any pinned rows
        // added above.
        noticeInfos.addAll(query(c, mapper));
        return noticeInfos;
    }
}
