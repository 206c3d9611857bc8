/*
 * Stores chapter records in the tb_cc_chapter table, converting between rows and RkChapterEntity
 * with chapterMapper for reads and toContentValues for writes, both using the same column names. A
 * shared instance from getInstance creates the table when constructed, and every read and write
 * goes through the database object inherited from MainDao. saveOrUpdate chooses between update and
 * insert by calling exists on the key of puid, id and course_id. query and queryWhere take a raw
 * SQL selection and return the mapped rows, or an empty list.
 */
package com.elnoren.mobile.rklive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import app.database.MainDao;

@NBSInstrumented
public class RkChapterDao extends MainDao {

    /*选择行数据并返回实体对象 使用方法： list.add(RkChapterDao.chapterMapper.mapRow(cursor))*/
    public static final RowMapper<RkChapterEntity> chapterMapper = new AbstractRowMapper<RkChapterEntity>() {
        @Override
        public RkChapterEntity mapRow(Cursor cursor) throws SQLiteException {
            RkChapterEntity entity = new RkChapterEntity();
            entity.setId(getInt(cursor, "id"));
            entity.setCourseId(getInt(cursor, "course_id"));
            entity.setLiveId(getString(cursor, "live_id"));
            entity.setRecordId(getString(cursor, "record_id"));
            entity.setRoomId(getString(cursor, "room_id"));
            entity.setTeacher(getString(cursor, "teacher"));
            entity.setClassify(getString(cursor, "classify"));
            entity.setTimeStamp(getString(cursor, "time_stamp"));
            entity.setChapterName(getString(cursor, "chapter_name"));
            entity.setDownloadStatus(getInt(cursor, "download_status"));
            entity.setChapterIndex(getInt(cursor, "chapter_index"));
            entity.setCurrentSize(getLong(cursor, "current_size"));
            // total_size and current_size are both read as a long.
            entity.setTotalSize(getLong(cursor, "total_size"));
            entity.setFilePath(getString(cursor, "file_path"));
            entity.setCourseName(getString(cursor, "course_name"));
            entity.setShare(getString(cursor, "share"));
            entity.setExpiryTime(getString(cursor, "expiry_time"));
            // Read back as an int, while toContentValues writes the value of isStartDownload().
            entity.setStartDownload(getInt(cursor, "is_start_download"));
            entity.setDownloadUrl(getString(cursor, "download_url"));
            entity.setPuid(getString(cursor, "puid"));
            entity.setSubRoomId(getString(cursor, "sub_room_id"));
            entity.setUnzipStatus(getInt(cursor, "unzip_status"));
            return entity;
        }
    };
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static RkChapterDao instance;

    /**
     * Each construction asks DaoHelper to create tb_cc_chapter from the ChapterTable description
     * on the write database.
     */
    public RkChapterDao(Context context) {
        super(context);
        // 创建表的结构
        DaoHelper.createTable(database.getWriteDatabase(), new ChapterTable(),"tb_cc_chapter");
    }

    /**
     * Builds the instance from the application context, so the cached object does not keep hold of
     * whatever context the caller passed.
     */
    public static RkChapterDao getInstance(Context context) {
        if (instance == null) {
            instance = new RkChapterDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 保存实体
     */
    public long insert(RkChapterEntity obj) {
        //第一步：获取写对象
        SQLiteDatabase db = database.getWriteDatabase();
        //第二步：将立即将实体转成ContentValues
        ContentValues contentValues = toContentValues(obj);
        //第三步，执行插入
        long insertId = !(db instanceof SQLiteDatabase)? db.insert("tb_cc_chapter", null, contentValues) : NBSSQLiteInstrumentation.insert( db,"tb_cc_chapter", null, contentValues);
        // For a non-null db the instanceof test is true, so the instrumented insert is the call
        // that runs, and its return value is passed back unchanged.
        return insertId;
    }

    /**
     * Every column is written, including id, so an update rewrites the key columns with the
     * entity's own values. The keys must stay in step with the column names chapterMapper reads.
     */
    public final ContentValues toContentValues(RkChapterEntity obj) {
        ContentValues values = new ContentValues();
        values.put("id", obj.getId());
        values.put("course_id", obj.getCourseId());
        values.put("live_id", obj.getLiveId());
        values.put("record_id", obj.getRecordId());
        values.put("room_id", obj.getRoomId());
        values.put("teacher", obj.getTeacher());
        values.put("classify", obj.getClassify());
        values.put("time_stamp", obj.getTimeStamp());
        values.put("chapter_name", obj.getChapterName());
        values.put("download_status", obj.getDownloadStatus());
        values.put("chapter_index", obj.getChapterIndex());
        values.put("current_size", obj.getCurrentSize());
        values.put("total_size", obj.getTotalSize());
        values.put("file_path", obj.getFilePath());
        values.put("course_name", obj.getCourseName());
        values.put("share", obj.getShare());
        values.put("expiry_time", obj.getExpiryTime());
        values.put("is_start_download",obj.isStartDownload());
        values.put("download_url",obj.getDownloadUrl());
        values.put("puid", obj.getPuid());
        values.put("sub_room_id", obj.getSubRoomId());
        values.put("unzip_status", obj.getUnzipStatus());
        return values;
    }

    /**
     * The return value means different things per branch: the number of updated rows when the key
     * exists, the insert result otherwise. For example, an entity with puid p, course id 3 and id
     * 7 that is already stored makes exists(p, 3, 7) true and returns update's count of rows
     * matching that key.
     */
    public long saveOrUpdate(RkChapterEntity entity){
        if (exists(entity.getPuid(), entity.getCourseId()+"", entity.getId()+"")) {
            return update(entity);
        } else {
            return insert(entity);
        }
    }

    /**
     * 独立删除方法
     */
    public long delete(String puid, String courseId, String id) {
        //删除
        SQLiteDatabase db = database.getWriteDatabase();
        // The argument array lists puid, id and course id in the order of the placeholders, not in
        // the order of the method's parameters; changing either order would match the wrong row.
        String selection = "puid=? and id=? and course_id=?";
        String[] selectionArgs = new String[]{puid,id,courseId};
        int deletedCount = !(db instanceof SQLiteDatabase)?db.delete("tb_cc_chapter", selection, selectionArgs)  : NBSSQLiteInstrumentation.delete( db,"tb_cc_chapter", selection, selectionArgs);
        return deletedCount;
    }

    /**判断数据是否存在*/
    public boolean exists(String puid, String courseId, String id) {
        // Stays false when the cursor is null, so a failed query reads as not existing.
        boolean who = false;
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        try {
            String selection = "puid=? and id=? and course_id=?";
            String[] selectionArgs = new String[]{puid, id, courseId};
            cursor = !(db instanceof SQLiteDatabase) ? db.query("tb_cc_chapter", null, selection, selectionArgs, null, null, null)
                    : NBSSQLiteInstrumentation.query(db, "tb_cc_chapter", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                try {
                    who = (cursor.getCount() > 0);
                } catch (Exception e) {
                    LogFacade.getInstance().e(RkConstants.logTag, null, e);
                    // An error while counting reports false, and the finally block still closes
                    // the cursor.
                    return false;
                }
            }
        } finally {
            if(cursor != null) cursor.close();
        }
        return who;
    }

    /**
     * The selection is used as raw SQL with no bound arguments, so callers put the values into the
     * string themselves, as the adapter does.
     */
    public List<RkChapterEntity> queryWhere(String selection) {
        return query(selection, null);
    }

    public List<RkChapterEntity> query(String selection, String orderBy) {
        List<RkChapterEntity> list = new ArrayList<>();
        //第一步：获取读对象
        SQLiteDatabase db = database.getReadDatabase();
        // A closed database yields the empty list without querying.
        if(!db.isOpen()) return list;

        Cursor cursor = null;
        try {
            // Unlike the other methods here, this one always uses the instrumented query call.
            cursor = NBSSQLiteInstrumentation.query( db,"tb_cc_chapter", null, selection, null, null, null, orderBy);
            //一口气读取数据
            if (cursor != null && cursor.getCount() > 0) {
                //使用mapper来进行读取
                while (cursor.moveToNext()) {
                    // Each mapped row is appended in cursor order, which follows orderBy when one
                    // is given.
                    RkChapterEntity entity = chapterMapper.mapRow(cursor);
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            // Rows mapped before an error stay in the returned list.
            LogFacade.getInstance().e(RkConstants.logTag, null, e);
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return list;
    }

    public final long update(RkChapterEntity entity) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(entity);

        String selection = "puid=? and id=? and course_id=?";
        // Ids are converted to strings to fill the placeholders in the order puid, id, course id.
        // The result is the number of rows updated, 0 when no row has this key.
        String[] selectionArgs = new String[]{entity.getPuid(), entity.getId()+"", entity.getCourseId()+""};
        int updatedCount = !(db instanceof SQLiteDatabase)?db.update("tb_cc_chapter", values, selection, selectionArgs)  : NBSSQLiteInstrumentation.update( db,"tb_cc_chapter", values, selection, selectionArgs);
        return updatedCount;
    }
}
