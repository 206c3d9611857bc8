package com.calvodor.av.db.table;

/** Accounts whose calls are refused, one row each, with the time they were added (ms). */
public interface AVBlacklistColumns {

	String TABLE_NAME = "blacklist";

	String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "account TEXT NOT NULL UNIQUE, "
			+ "created_time INTEGER DEFAULT 0);";
}
