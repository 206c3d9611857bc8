/*
 * Stores course records in tb_cc_course, keyed by puid and id, using the same structure as the
 * chapter dao. courseMapper turns a cursor row into an RkCourseInfoEntity, and toContentValues
 * turns an entity back into column values. getInstance shares one instance, whose construction
 * creates the table through DaoHelper. saveOrUpdate checks exists before choosing update or
 * insert, and query returns the mapped rows for a raw selection.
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
public class RkCourseDao extends MainDao {

        /*选择行数据并返回实体对象 使用方法： list.add(RkCourseDao.courseMapper.mapRow(cursor))*/
    public static final RowMapper<RkCourseInfoEntity> courseMapper = new AbstractRowMapper<RkCourseInfoEntity>() {
            @Override
            public RkCourseInfoEntity mapRow(Cursor cursor) throws SQLiteException {
                RkCourseInfoEntity entity = new RkCourseInfoEntity();
                entity.setId(getInt(cursor, "id"));
                entity.setClassify(getString(cursor,"classify"));
                entity.setCourseName(getString(cursor, "course_name"));
                entity.setCoverImg(getString(cursor, "cover_img"));
                entity.setChapterCount(getInt(cursor, "chapter_count"));
                entity.setExpiryTime(getString(cursor, "expiry_time"));
                entity.setTimeStamp(getString(cursor, "time_stamp"));
                entity.setShare(getString(cursor, "share"));
                entity.setPuid(getString(cursor, "puid"));
                return entity;
            }
        };
        /**
         * Set on the first getInstance call and reused afterwards.
         */
        public static RkCourseDao instance;

        /**
         * Each construction asks DaoHelper to create tb_cc_course from the CourseTable description
         * on the write database.
         */
        public RkCourseDao(Context context) {
            super(context);
            // 创建表的结构
            DaoHelper.createTable(database.getWriteDatabase(), new CourseTable(),"tb_cc_course");
        }

        /**
         * Uses the application context, so the cached instance keeps no reference to the caller's
         * context.
         */
        public static RkCourseDao getInstance(Context context) {
            if (instance == null) {
                instance = new RkCourseDao(context.getApplicationContext());
            }
            return instance;
        }

        /**
         * 保存实体
         */
        public final long insert(RkCourseInfoEntity obj) {
            //第一步：获取写对象
            SQLiteDatabase db = database.getWriteDatabase();
            //第二步：将立即将实体转成ContentValues
            ContentValues contentValues = toContentValues(obj);
            //第三步，执行插入
            long insertId = !(db instanceof SQLiteDatabase)?db.insert("tb_cc_course", null, contentValues)  : NBSSQLiteInstrumentation.insert( db,"tb_cc_course", null, contentValues);
            // For a non-null db the instanceof test is true, so the instrumented insert runs and
            // its result is returned as it is.
            return insertId;
        }

        public final ContentValues toContentValues(RkCourseInfoEntity obj) {
            final ContentValues values = new ContentValues();
            // id is written too, so an update rewrites the key with the entity's own value.
            values.put("id", obj.getId());
            values.put("classify", obj.getClassify());
            values.put("course_name", obj.getCourseName());
            values.put("cover_img", obj.getCoverImg());
            values.put("chapter_count", obj.getChapterCount());
            values.put("expiry_time", obj.getExpiryTime());
            values.put("time_stamp", obj.getTimeStamp());
            values.put("share", obj.getShare());
            values.put("puid", obj.getPuid());
            return values;
        }

    /**
     * Returns the update count when a row with this puid and id exists, otherwise the insert
     * result. For example, puid p with id 5 already stored leads to update.
     */
    public long saveOrUpdate(RkCourseInfoEntity entity){
        if (exists(entity.getPuid(), entity.getId() + "")) {
            return update(entity);
        } else {
            return insert(entity);
        }
    }

        /**
         * 独立删除方法
         */
        public long delete(String puid,String id) {
            //删除
            SQLiteDatabase db = database.getWriteDatabase();
            String selection = "puid=? and id=?";
            // The arguments are listed as puid, then id, to match the placeholder order.
            String[] selectionArgs = new String[]{puid, id};
            int deletedCount = !(db instanceof SQLiteDatabase)?db.delete("tb_cc_course", selection, selectionArgs)  : NBSSQLiteInstrumentation.delete( db,"tb_cc_course", selection, selectionArgs);
            return deletedCount;
        }

        /**判断数据是否存在*/
        public boolean exists(String puid, String id) {
            // Stays false for a null cursor or a counting error, so failures read as not existing.
            boolean who = false;
            SQLiteDatabase db = database.getReadDatabase();
            Cursor cursor = null;
            try {
                String selection = "puid=? and id=?";
                String[] selectionArgs = new String[]{puid, id};
                cursor = !(db instanceof SQLiteDatabase) ? db.query("tb_cc_course", null, selection, selectionArgs, null, null, null)
                        : NBSSQLiteInstrumentation.query(db, "tb_cc_course", null, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    try {
                        who = (cursor.getCount() > 0);
                    } catch (Exception e) {
                        LogFacade.getInstance().e(RkConstants.logTag, null, e);
                        return false;
                    }
                }
            } finally {
                if(cursor != null) cursor.close();
            }
            return who;
        }


        /**
         * The selection is raw SQL without bound arguments, and the rows come back in the table's
         * default order.
         */
        public List<RkCourseInfoEntity> queryWhere(String selection){
            return query(selection, null);
        }

        /**
         * Returns an empty list when nothing matches or the query fails. Rows are appended in
         * cursor order, following orderBy when it is given.
         */
        public List<RkCourseInfoEntity> query(String selection,String orderBy) {
            List<RkCourseInfoEntity> list = new ArrayList<>();
            //第一步：获取读对象
            SQLiteDatabase db = database.getReadDatabase();

            Cursor cursor = null;
            try {
                cursor = !(db instanceof SQLiteDatabase)?db.query("tb_cc_course", null, selection, null, null, null, orderBy)  : NBSSQLiteInstrumentation.query( db,"tb_cc_course", null, selection, null, null, null, orderBy);
                while (cursor.moveToNext()) {
                    RkCourseInfoEntity entity = courseMapper.mapRow(cursor);
                    list.add(entity);
                }
            } catch (Exception e) {
                // Any exception in the read, including one from a null cursor, is logged here, and
                // the rows mapped so far are returned.
                LogFacade.getInstance().e(RkConstants.logTag, null, e);
            } finally {
                if (cursor != null) cursor.close();
                db.close();
            }

            return list;
        }

        public final long update(RkCourseInfoEntity entity) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(entity);

            String selection = "puid=? and id=?";
            // The result is the number of rows updated, 0 when no row has this puid and id.
            String[] selectionArgs = new String[]{entity.getPuid(),entity.getId()+""};
            int updatedCount = !(db instanceof SQLiteDatabase)?db.update("tb_cc_course", values, selection, selectionArgs)  : NBSSQLiteInstrumentation.update( db,"tb_cc_course", values, selection, selectionArgs);
            return updatedCount;
        }
    }
