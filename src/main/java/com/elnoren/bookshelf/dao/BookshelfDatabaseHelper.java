/*
 * Builds and migrates the SQLite database behind the shelf and recent-reading providers. On first
 * creation it creates the books, shelf, classify, recent and sync tables through DaoHelper and
 * adds a unique index on t_classifys.name. On any version upgrade it passes each of the same five
 * tables to DaoHelper.upgradeTable.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.dao.DbSchema.BookSyncTable;
import com.elnoren.dao.DbSchema.BooksTable;
import com.elnoren.dao.DbSchema.ClassifyTable;
import com.elnoren.dao.DbSchema.RecentTable;
import com.elnoren.dao.DbSchema.ShelfTable;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class BookshelfDatabaseHelper extends SQLiteOpenHelper {

	public BookshelfDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
		DaoHelper.createTable(db, new BooksTable(), null);
		DaoHelper.createTable(db, new ShelfTable(), null);
		DaoHelper.createTable(db, new ClassifyTable(), null);
		DaoHelper.createTable(db, new RecentTable(), null);
		// The index names t_classifys, so it has to run after the classify table is created; its
		// unique constraint makes SQLite reject a second row with the same name.
		NBSSQLiteInstrumentation.execSQL(db, "CREATE UNIQUE INDEX t_classifys_name_unique ON t_classifys(name)");
		DaoHelper.createTable(db, new BookSyncTable(), null);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DaoHelper.upgradeTable(db, new ShelfTable(), null);
		DaoHelper.upgradeTable(db, new BooksTable(), null);
		DaoHelper.upgradeTable(db, new ClassifyTable(), null);
		DaoHelper.upgradeTable(db, new RecentTable(), null);
		DaoHelper.upgradeTable(db, new BookSyncTable(), null);
	}
}
