/*
 * Describes the topic_reply_cache table, which caches reply data per user (target group, topic and
 * parent reply, parent name, content, mentions, images and update time), and rebuilds that table
 * during database upgrades from version 47 or older.
 */
package com.elnoren.mobile.group.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

/*回复缓存*/
public class TopicReplyCacheDao2 extends TableSchema {

	public static final String TABLE_NAME = "topic_reply_cache";
	/*用户id*/
    public static final String UID = "uid";
    /*课程(班级)id*/
	public static final String GROUP_ID = "groupId";
	/*帖子id*/
	public static final String TOPIC_ID = "topicId";
	/*回复id*/
	public static final String PARENT_ID = "parentId";
	/*回复人名称*/
	public static final String PARENT_NAME = "parentName";
	/*回复内容*/
	public static final String REPLY_CONTENT = "replyContent";
	/*@人*/
	public static final String AT_TO = "atTo";
    /*回复图片*/
	public static final String IMAGES = "images";
    /*更新时间*/
	public static final String UPDATE_TIME = "updateTime";

	public static String[] COLUMNS = new String[] {
			UID,
            GROUP_ID,
            TOPIC_ID,
            PARENT_ID,
            PARENT_NAME,
            REPLY_CONTENT,
            AT_TO,
            IMAGES,
            UPDATE_TIME};

	/**
	 * Pairs with COLUMNS by position: topicId, parentId and updateTime are integer, and the other
	 * six columns are text.
	 */
	public static final String[] COLUMN_TYPES = new String[] {
			" text",
			" text",
			" integer",
			" integer",
			" text",
			" text",
			" text",
			" text",
			" integer"};

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    @Override
	public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any oldVersion of 47 or lower drops the table and recreates it from this schema, then
		// returns true, so every cached reply is discarded; for example, 47 to 50 rebuilds, while
		// 48 to 50 leaves the table untouched and returns false.
		if (oldVersion <= 47) {
			// 升级课程回复缓存表
			DaoHelper.dropTable(db, TopicReplyCacheDao2.TABLE_NAME);
			DaoHelper.createTable(db, this, TopicReplyCacheDao2.TABLE_NAME);
			return true;
		}
		return false;
	}
}
