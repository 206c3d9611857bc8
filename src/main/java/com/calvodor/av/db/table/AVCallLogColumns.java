/*
 * Holds the call_log table name and its create statement, which IF NOT EXISTS lets run again
 * harmlessly.
 */
package com.calvodor.av.db.table;

/** The call_log table of AVCallLogDao; call_id counts up from 1 (AUTOINCREMENT). */
public interface AVCallLogColumns {

	String TABLE_NAME = "call_log";

	/**
	 * real_start and duration default to 0 when an insert leaves them out.
	 */
	String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "call_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "real_callid TEXT, "
			+ "account TEXT NOT NULL, "
			+ "call_type INTEGER NOT NULL, "
			+ "is_video_call INTEGER DEFAULT 0, "
			+ "start INTEGER NOT NULL, "
			+ "real_start INTEGER DEFAULT 0, "
			+ "duration INTEGER DEFAULT 0);";
}
