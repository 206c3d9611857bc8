/*
 * Reads and writes schedule rows in ScheduleTable and label rows in LabelTable of the local SQLite
 * store, scoped by account, through one shared instance. Each database method opens the database,
 * runs a query, update, insert or delete through the NBSSQLiteInstrumentation wrapper, copies
 * cursor rows into ScheduleInfo or ScheduleLabelInfo beans and closes the cursor in a finally
 * block. A doType column carries each row's sync state. Most display queries hide rows with doType
 * 3 or above, the sync readers return rows above 0, and the purge methods delete the 3s and reset
 * the rest to 0. A schedule points at its label either by the lable name text or by lableId, which
 * holds the label's sid. Database failures are caught in the method that hits them and become an
 * empty list, null, false, 0 or -1.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object over the two tables. Callers normally reach it through getInstance so that
 * one helper object is shared. The public constructor still allows extra instances, each building
 * its own ScheduleDbHelper. A few methods open the database through ScheduleDbHelper.getInstance
 * with the stored application context instead of the dbHelper field.
 */
@NBSInstrumented
public class ScheduleDao {
	/**
	 * Shared instance, created by the first getInstance call and returned by every later call.
	 */
	public static ScheduleDao instance;
	/**
	 * Application context taken from whatever Context was passed in, so the long-lived shared
	 * instance holds no screen-level context. It is also used to read the group-header strings and
	 * to reach ScheduleDbHelper.getInstance.
	 */
	public Context context;
	/**
	 * Helper built for this instance; most methods open the database through it.
	 */
	public ScheduleDbHelper dbHelper;
	/**
	 * Accepts any Context but keeps only its application context, so the helper is built the same
	 * way whichever component creates the object.
	 */
	public ScheduleDao(Context context) {
		super();
		this.context = context.getApplicationContext();
		dbHelper = new ScheduleDbHelper(this.context);
	}
	
	/**
	 * Returns the shared instance, creating it on the first call. The context argument is used
	 * only at that moment; later calls return the existing object and ignore it.
	 */
	public static ScheduleDao getInstance(Context context) {
		if(instance == null) {
			instance = new ScheduleDao(context);
		}
		return instance;
	}
	
	/**
	 * Returns the account's labels, newest first, leaving out rows whose doType is 3 or more.
	 * doType is selected but not copied into the beans, so their doType stays at the
	 * ScheduleLabelInfo default. An empty list means either no labels or a failed query. If a read
	 * fails midway, the labels already mapped are still returned.
	 */
	public List<ScheduleLabelInfo> getLabelList(String currentaccount) {
		List<ScheduleLabelInfo> list = new ArrayList<ScheduleLabelInfo>();
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"account",
					"labelname",
					"creattime"
				,"doType"};
			// The account is bound as an argument rather than spliced into the SQL text, so quotes
			// in it cannot change the statement.
			String[] selectionArgs = {currentaccount};
			// doType 3 marks rows deleted locally
			String selection = "account=?"+ " and "
					+ "doType<3";
			 // Newest creation first: labels created at 300 and 100 come back as 300, then 100.
			 // getGroupedScheduleList inherits this order for its label groups.
			 String sortOrder =
					 "creattime desc";
			 cursor = NBSSQLiteInstrumentation.query(db,
					 "LabelTable",   // The table to query
				         projection,             // The columns to return
				         selection,              // The columns for the WHERE clause
				         selectionArgs,          // The values for the WHERE clause
				         null,                   // don't group the rows
				         null,                   // don't filter by row groups
				         sortOrder);
			// The null check covers a query that yields no cursor. moveToNext starts before the
			// first row, so the loop visits each row exactly once.
			while(cursor != null && cursor.moveToNext()) {
				// Columns are found by name, so the projection order does not matter. A name
				// missing from the projection gives -1, the get call then throws, and the catch
				// ends the loop.
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
				long creattime=cursor.getLong(cursor.getColumnIndex("creattime"));
				String account = cursor.getString(cursor.getColumnIndex("account"));
				int sid = cursor.getInt(cursor.getColumnIndex("sid"));
				ScheduleLabelInfo bean = new ScheduleLabelInfo();
				bean.setCid(cid);
				bean.setLabelname(labelname);
				bean.setCreattime(creattime);
				bean.setAccount(account);
				bean.setSid(sid);
				list.add(bean);
			}
		} catch (Exception e) {
			// The failure is only printed; the caller gets whatever was added to the list before
			// it.
			e.printStackTrace();
		} finally{
			// Closing in finally releases the cursor on both the normal and the exception path.
			if (null!=cursor) {
				cursor.close();
			}
		}
		return list;
		

	}

	/**
	 * Despite the name, returns only the account's schedules whose doType is above 0, so rows
	 * reset to 0 by purgeDeletedSchedules are excluded and rows marked 3 are included, in no set
	 * order. Unlike the display queries, it copies doType into each bean, so a caller can see
	 * which state each row is in.
	 */
	public List<ScheduleInfo> getAllSchedules(String currentaccount) {
		List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"doType",
					"prioritynew",

					"account",
					"title",
            "readstate",
					"content",
					"priority",
					"priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"remindState",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent"};

			// doType>? bound to 0 keeps rows with doType 1, 2, 3 or higher. Rows that
			// purgeDeletedSchedules has reset to 0 drop out of this result until something sets
			// their doType again.
			String selection = "account=?" + " and "
				+ "doType" + ">?";
			// 0+"" turns the number into the string form that the selectionArgs array needs.
			String[] selectionArgs = {currentaccount, 0+""};

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null
			);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate=cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String account = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));

				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				// doType is read here, unlike in the display queries, so each bean carries its
				// row's state.
				int doType = cursor.getInt(cursor.getColumnIndex("doType"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(account);
				bean.setSid(sid);

				bean.setPrioritynew(prioritynew);
				bean.setDoType(doType);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}



		return list;



	}
	/**
	 * Returns the account's schedules with the given donestate, leaving out doType 3 and above,
	 * earliest happentime first. doType is in the projection but is not copied into the beans.
	 */
	public List<ScheduleInfo> getSchedulesByDoneFlagAscending(int doneFlag,String account){
		List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The projection must list every column read in the loop below; readstate,
			// orderposition and the rest would otherwise fail the lookup by name.
			String[] projection = {
					"id",
					"sid",
					"prioritynew",
					"account",
					"title",
                "content",
                "priority",
                "priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"readstate",
					"remindState",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent",
					"doType"
			};

				// Three filters combined with and: the done flag, the account, and doType below 3
				// so rows marked deleted stay hidden.
				String selection = "donestate=?" + " and "
						+ "account=?" + " and "
						+ "doType<3";

			// Ascending event time: happentime values 1000, 500 and 2000 come back as 500, 1000,
			// 2000.
			String sortOrder =
					"happentime asc";
			// Argument order must follow the ? order in the selection: the done flag first, then
			// the account.
			String[] selectionArgs = {doneFlag+"" ,account};

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					sortOrder);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate=cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String acc = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));
				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(acc);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);


				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}



		return list;

	}
	/**
	 * Same filter as getSchedulesByDoneFlagAscending, but ordered by prioritynew from highest to
	 * lowest. The priority column is copied too but plays no part in the order.
	 */
	public List<ScheduleInfo> getSchedulesByDoneFlagSortedByPriority(int doneFlag,String account){
		List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"prioritynew",
					"account",
					"title",
                "content",
                "priority",
                "priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"remindState",
					"readstate",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent",
					"doType"
			};

				String selection = "donestate=?" + " and "
						+ "account=?" + " and "
						+ "doType<3";

			// There is no tie-breaker, so rows sharing a prioritynew value keep an order chosen by
			// SQLite. For example, values 2, 5, 2 come back as 5 and then the two 2s in either
			// order.
			String sortOrder =
					"prioritynew" + " desc";
			String[] selectionArgs = {doneFlag+"" ,account};

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					sortOrder);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate=cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String acc = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));
				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(acc);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);


				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}



		return list;

	}
	/**
	 * Same filter again, ordered for a hand-arranged list: ascending orderposition, and within one
	 * position the most recently created first.
	 */
	public List<ScheduleInfo> getSchedulesByDoneFlagSortedByOrder(int doneFlag,String account){
		List<ScheduleInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"prioritynew",
					"account",
					"title",
                "content",
                "priority",
                "priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"remindState",
					"readstate",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent",
					"doType"
			};

				String selection = "donestate=?" + " and "
						+ "account=?" + " and "
						+ "doType<3";

			// Example: rows (orderposition 1, creattime 100), (1, 200) and (0, 50) come back as
			// (0, 50), (1, 200), (1, 100).
			String sortOrder =
					"orderposition" + " asc" +"," + "creattime desc";
			String[] selectionArgs = {doneFlag+"" ,account};

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					sortOrder);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate=cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String acc = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));
				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(acc);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);


				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}



		return list;

	}
	/**
	 * Same filter, newest creation first. getGroupedScheduleList calls it with done flag 1 to fill
	 * its done group.
	 */
	public List<ScheduleInfo> getSchedulesByDoneFlagSortedByCreateTime(int doneFlag,String account){
		List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"prioritynew",

					"account",
					"title",
                "content",
                "priority",
                "priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"remindState",
					"readstate",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent",
					"doType"
			};

				String selection = "donestate=?" + " and "
						+ "account=?" + " and "
						+ "doType<3";

			String sortOrder =

			"creattime desc";
			String[] selectionArgs = {doneFlag+"" ,account};

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					sortOrder);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate=cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String acc = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));

				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(acc);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);


				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}



		return list;

	}

	/**
	 * Takes the account from AccountManager's current uid, not from a parameter. Unlike
	 * getSchedulesSortedByFieldAndAccount, it applies no doType filter, so rows marked deleted are
	 * included. doType is neither selected nor copied. field is placed into the ORDER BY text as
	 * is, so it must name a column of ScheduleTable.
	 */
	public List<ScheduleInfo> getSchedulesSortedByField(int doneFlag, String field){
		List<ScheduleInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"prioritynew",

					"account",
					"title",
                "readstate",
					"content",
					"priority",
					"priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"remindState",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent"};

			String selection = "donestate=?" + " and " + "account=?" ;
			// Needs AccountManager to hold an account. If getAccount() returns null, the call
			// throws inside the try and the method returns an empty list.
			String[] selectionArgs = {doneFlag+"", AccountManager.getInstance().getAccount().getUid()};
			// Example: field "priority" gives "priority desc,happentime desc", so rows with equal
			// priority fall back to the latest event first.
			String sortOrder =
					field + " desc" + "," + "happentime desc";
			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					sortOrder);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate=cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String account = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));

				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(account);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (null != cursor) {
				cursor.close();
			}
		}



		return list;
	}

	/**
	 * Account passed in, doType below 3, ordered by field descending and then happentime
	 * descending. getGroupedScheduleListByLabelId passes "happentime", which makes the second key
	 * a repeat of the first.
	 */
	public List<ScheduleInfo> getSchedulesSortedByFieldAndAccount(int doneFlag, String field, String account){
		List<ScheduleInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"prioritynew",
					"account",
					"title",
                "readstate",
					"content",
					"priority",
					"priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"remindState",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent",
					"doType"
			};

			String selection = "donestate=?" + " and "
					+ "account=?" + " and "
					+ "doType<3";
			String[] selectionArgs = {doneFlag+"" , account};
			String sortOrder =
					field + " desc" + "," + "happentime desc";

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					sortOrder);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate=cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String acc = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));

				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(acc);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (null != cursor) {
				cursor.close();
			}
		}



		return list;
	}

	/**
	 * Counts the account's schedules that are unread, have remindState 1, are not done and whose
	 * remindtime is already past. No doType filter is applied. Only the row count is used, so the
	 * selected columns are never read. Returns 0 when nothing matches or the query fails.
	 */
	public int getRemindCount(String currentaccount) {//提醒数
		int remindCount = 0;

		Cursor cursor = null;
		try {
			// Opens the database through ScheduleDbHelper.getInstance rather than the dbHelper
			// field.
			SQLiteDatabase db = ScheduleDbHelper.getInstance(context).getReadableDatabase();
			String[] projection={
					"readstate",
					"donestate",
					"remindState",
					"remindtime",
					"account"
			};
			// Values bind in placeholder order: account, readstate 0, remindState 1, donestate 0,
			// then the current time in milliseconds. A row with remindtime 1000 starts counting
			// once the clock passes 1000.
			String[] whereArgs = { currentaccount, "0", "1", "0", ""+System.currentTimeMillis() };

			String whereClause = "account" + "=?"
					+ " and "
					+ "readstate" + "=?"
					+ " and "
					+ "remindState" + "=?"
					+ " and "
					+ "donestate" + "=?"
					+ " and "
					+ "remindtime" + "<?";

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					whereClause,              // The columns for the WHERE clause
					whereArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null );


			// getCount gives the number of matching rows without stepping through them.
			remindCount = cursor.getCount();
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if (null!=cursor){
				cursor.close();
			}
		}
		return remindCount;
	}

	/**
	 * Counts the account's unread, undone schedules whose happentime lies strictly between 0 and
	 * now and whose doType is below 3. The lower bound leaves out rows whose happentime is 0.
	 * These are the same rows that markExpiredAsRead's two updates together change.
	 */
	public int getUnreadCount(String currentaccount){

		int unreadCount=0;
		Cursor cursor=null;
		try {
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			String[] projection = { "readstate","happentime","donestate","account" ,"doType"};
			// Values bind in placeholder order: readstate 0, happentime above 0, happentime below
			// now, donestate 0, then the account. With now at 5000, rows at 0 and at 5000 are left
			// out and a row at 4999 counts.
			String[] whereArgs = { "0","0" ,System.currentTimeMillis() + "","0",currentaccount};
			String whereClause =
					"readstate=?"
							+ " and "
							+ " "+ "happentime" + ">?"
							+ " and "+ "happentime" + "<?"
							+ " and "
							+ "donestate=?"+ " and "
							+ "account"
							+"=?" + " and "
							+ "doType<3";
			cursor= NBSSQLiteInstrumentation.query(db, "ScheduleTable", projection, whereClause,
				whereArgs, null, null, null);
			unreadCount=cursor.getCount();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (null!=cursor){
				cursor.close();
			}
		}
		return unreadCount;
	}
	/**
	 * Marks the account's past, unread, undone schedules as read using the same window as
	 * getUnreadCount, split into two updates by doType. Together the two cover exactly the rows
	 * with doType below 3. Nothing is returned and failures are only printed. The updates are not
	 * in one transaction, so if the second throws, the first stays applied.
	 */
	public void markExpiredAsRead(String currentaccount){
		try {
			// values and valuesEvent are separate because the two row groups get different
			// changes. Rows with doType 0 or 2 also get doType 2; doType 1 rows keep their
			// doType and only become read. Rows marked deleted (3) are left alone.
			ContentValues values=new ContentValues();
			ContentValues valuesEvent=new ContentValues();
				values.put("readstate", 1);
				values.put("doType", 2);
			valuesEvent.put("readstate", 1);
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			// Argument order matches the placeholders: readstate 0, happentime above 0, happentime
			// below now, donestate 0, account. doType is written into the SQL text instead of
			// being bound.
			String[] whereArgs = { "0", "0", System.currentTimeMillis()+"", "0",currentaccount};

			// Past, unread, undone schedules with doType 0 or 2 are also flagged with doType 2
			String whereClause =
					"readstate"+ "=?"
							+ " and "
							+ " " + "happentime"+ ">?"
							+ " and "+ "happentime" + "<?"
							+ " and "
							+ "donestate=?"+ " and "
							+ "account=?" + " and "
							+ "doType" + "!="
							+ 1
							+ " and " + "doType<3";
			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, whereClause, whereArgs);
			} else {
				db.update(
					"ScheduleTable",
					values,       // values to set
					whereClause,              // The columns for the WHERE clause
					whereArgs           // The values for the WHERE clause
				);
			}
			// The clock is read again here, so the second update's window can end a few
			// milliseconds after the first one's.
			String[] whereArgsEvent = { "0", "0", System.currentTimeMillis()+"", "0",currentaccount};

			// doType 1 rows are only marked read
			String whereClauseEvent =
					"readstate"+ "=?"
							+ " and "
							+ " " + "happentime"+ ">?"
							+ " and "+ "happentime" + "<?"
							+ " and "
							+ "donestate=?"+ " and "
							+ "account=?" + " and "
							+ "doType" + "="
							+ 1;
			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.update(db, "ScheduleTable", valuesEvent, whereClauseEvent, whereArgsEvent);
			} else {
				db.update(
					"ScheduleTable",
					valuesEvent,       // values to set
					whereClauseEvent,              // The columns for the WHERE clause
					whereArgsEvent           // The values for the WHERE clause
				);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Inserts a new schedule row from the bean and returns its row id as an int. The result is -1
	 * both when SQLiteDatabase.insert reports failure, which it does by returning -1, and when an
	 * exception is caught. The bean's cid and doType are not written, so those columns come from
	 * the insert itself and the table defaults.
	 */
	public int insertSchedule(ScheduleInfo bean) {
		int insertId = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
			values.put("sid", bean.getSid());

		values.put("title", bean.getTitle());
		values.put("content", bean.getContent());
		values.put("priority", bean.getPriority());
		values.put("priorityname", bean.getPriorityname());
		values.put("prioritynew", bean.getPrioritynew());
		values.put("remindtime", bean.getRemindtime());
		values.put("happentime", bean.getHappentime());
		// Stamped with the save time, not the bean's creattime, so the newest-first sorts follow
		// when rows were stored locally.
		values.put("creattime", System.currentTimeMillis());
		values.put("remindState", bean.getRemindState());
		values.put("donestate", bean.getDonestate());
		values.put("readstate", bean.getReadstate());
		values.put("lable", bean.getLable());
		values.put("lableId", bean.getLableId());
			values.put("orderposition", bean.getOrderposition());
		values.put("typefrom", bean.getTypefrom());
			values.put("attContent", bean.getAttContent());
			values.put("account", bean.getAccount());
		Long newRowId;
		if (db instanceof SQLiteDatabase) {
			newRowId = NBSSQLiteInstrumentation.insert(db, "ScheduleTable", null, values);
		} else {
			newRowId = db.insert(
				"ScheduleTable",
				null,
				values);
		}

			// The long row id is narrowed to int for the return value.
			insertId = new Long(newRowId).intValue();
	}catch (Exception e) {
			e.printStackTrace();
		insertId = -1;
	}
		return insertId;

}

	/**
	 * Inserts a label with the bean's name, creattime, sid and account. Unlike insertSchedule, it
	 * keeps the bean's creattime. doType is not written. Returns the new row id, or -1 on failure.
	 */
	public int insertLabel(ScheduleLabelInfo bean) {
		int insertId = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("labelname", bean.getLabelname());
		values.put("creattime", bean.getCreattime());
			values.put("sid", bean.getSid());
			values.put("account", bean.getAccount());
		Long newRowId;

		if (db instanceof SQLiteDatabase) {
			newRowId = NBSSQLiteInstrumentation.insert(db, "LabelTable", null, values);
		} else {
			newRowId = db.insert(
				"LabelTable",
				null,
				values);
		}
			insertId = new Long(newRowId).intValue();
	}catch (Exception e) {
			e.printStackTrace();
		insertId = -1;
	}
		return insertId;

}

	/**
	 * Sets the sid of the label with local id cid. Returns the number of rows changed, where 0
	 * means either no such row or a caught failure.
	 */
	public int updateLabelSid(int cid,int sid) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
			values.put("sid", sid);
		String selection = "id=?";
		String[] selectionArgs = {cid+""};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.update(db, "LabelTable", values, selection, selectionArgs);
		} else {
			count = db.update(
				"LabelTable",
				values,
				selection,
				selectionArgs);
		}
		updateRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		updateRow = 0;
	}
		return updateRow;
}
	/**
	 * Same as updateLabelSid, but finds the label by name within one account; if names repeat,
	 * every matching row gets the sid.
	 */
	public int updateLabelSidByName(String labelname,String account,int sid) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
			values.put("sid", sid);
		String selection = "labelname =?"+" and "+ "account"+"=?";
		String[] selectionArgs = {labelname,account};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.update(db, "LabelTable", values, selection, selectionArgs);
		} else {
			count = db.update(
				"LabelTable",
				values,
				selection,
				selectionArgs);
		}
		updateRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		updateRow = 0;
	}
		return updateRow;
}

	/**
	 * Sets doType on the label with local id cid. Unlike the sid updates, failure returns -1, so 0
	 * here means only that no row matched. The exception is not printed.
	 */
	public int updateLabelDoType(int cid,int doType) {
		int errorCode = 0;
	try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
			values.put("doType", doType);
		String selection = "id=?";
		String[] selectionArgs = {cid+""};
			int count = 0;
			if (db instanceof SQLiteDatabase) {
				count = NBSSQLiteInstrumentation.update(db, "LabelTable", values, selection, selectionArgs);
			} else {
				count = db.update(
					"LabelTable",
					values,
					selection,
					selectionArgs);
			}
			errorCode = count;
	} catch (Exception e) {
		errorCode = -1;
	}
		return errorCode;
	}
	/**
	 * Same as updateLabelDoType, with the label found by name and account; every same-named label
	 * of the account is changed.
	 */
	public int updateLabelDoTypeByName(String labelname,String account,int doType) {
		int errorCode = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
			values.put("doType", doType);
		String selection = "labelname =?"+" and "+ "account"+"=?";
		String[] selectionArgs = {labelname,account};
			int count = 0;
			if (db instanceof SQLiteDatabase) {
				count = NBSSQLiteInstrumentation.update(db, "LabelTable", values, selection, selectionArgs);
			} else {
				count = db.update(
					"LabelTable",
					values,
					selection,
					selectionArgs);
			}
			errorCode = count;
	} catch (Exception e) {
		errorCode = -1;
	}
		return errorCode;
	}

	/**
	 * Overwrites the stored schedule whose id equals bean.getCid() with the bean's fields,
	 * including creattime, sid and account. typefrom and doType keep their stored values. Returns
	 * the rows changed, which is 0 when the cid matches nothing or on failure.
	 */
	public int updateSchedule(ScheduleInfo bean) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = ScheduleDbHelper.getInstance(context).getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", bean.getTitle());
		values.put("content", bean.getContent());
		values.put("priority", bean.getPriority());
		values.put("priorityname", bean.getPriorityname());
			values.put("prioritynew", bean.getPrioritynew());
		values.put("happentime", bean.getHappentime());
		values.put("remindtime", bean.getRemindtime());
			values.put("creattime", bean.getCreattime());
		values.put("remindState", bean.getRemindState());
		values.put("donestate", bean.getDonestate());
		values.put("readstate", bean.getReadstate());
			values.put("orderposition", bean.getOrderposition());
		values.put("lable", bean.getLable());
		values.put("lableId", bean.getLableId());
			values.put("attContent", bean.getAttContent());
			values.put("sid", bean.getSid());
			values.put("account", bean.getAccount());
		String selection = "id=?";
		// The bean must carry the local id (cid); a bean with only a sid matches no row.
		String[] selectionArgs = {bean.getCid()+""};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
		} else {
			count = db.update(
				"ScheduleTable",
				values,
				selection,
				selectionArgs);
		}
		updateRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		updateRow = 0;
	}
		return updateRow;
}
	/**
	 * Sets readstate on one schedule by local id. The value comes first and the id second, the
	 * reverse of the other single-field updates.
	 */
	public int updateReadState(int readstate,int cid){
		int updateRow = 0;
		try {
			SQLiteDatabase db = ScheduleDbHelper.getInstance(context).getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("readstate", readstate);
			String selection = "id=?";
			String[] selectionArgs = {cid+""};
			int count = 0;
			if (db instanceof SQLiteDatabase) {
				count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
			} else {
				count = db.update(
					"ScheduleTable",
					values,
					selection,
					selectionArgs);
			}
			updateRow = count;
		}catch (Exception e) {
			e.printStackTrace();
			updateRow = 0;
		}
		return updateRow;

	}
	/**
	 * Writes fatherDoneFlag into donestate for the bean's row. Only bean.getCid() is read from the
	 * bean; its own donestate is ignored.
	 */
	public int updateDoneState(ScheduleInfo bean,int fatherDoneFlag) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("donestate", fatherDoneFlag);
		String selection = "id=?";
		String[] selectionArgs = {bean.getCid()+""};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
		} else {
			count = db.update(
				"ScheduleTable",
				values,
				selection,
				selectionArgs);
		}
		updateRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		updateRow = 0;
	}
		return updateRow;
	}
	/**
	 * Changes only the priority column. prioritynew, which the priority sort orders by, keeps its
	 * stored value.
	 */
	public int updatePriority(ScheduleInfo bean,int newPriority) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("priority", newPriority);
		String selection = "id=?";
		String[] selectionArgs = {bean.getCid()+""};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
		} else {
			count = db.update(
				"ScheduleTable",
				values,
				selection,
				selectionArgs);
		}
		updateRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		updateRow = 0;
	}
		return updateRow;
	}
	/**
	 * Writes remindFlag into remindState. getRemindCount counts only rows whose remindState is 1.
	 */
	public int updateRemindState(ScheduleInfo bean,int remindFlag) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
			values.put("remindState", remindFlag);
		String selection = "id=?";
		String[] selectionArgs = {bean.getCid()+""};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
		} else {
			count = db.update(
				"ScheduleTable",
				values,
				selection,
				selectionArgs);
		}
		updateRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		updateRow = 0;
	}
		return updateRow;
	}
	/**
	 * Returns the sid of the label with local id cid, or 0 when no row matches or the query fails.
	 * The exception is swallowed without printing, and these cases return the same value as a
	 * stored sid of 0.
	 */
	public int getLabelSid(int cid) {
		int sid=0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid"
			};

			String selection = "id=?";

			String[] selectionArgs = {cid+""};

			cursor = NBSSQLiteInstrumentation.query(db,
				"LabelTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null              // The sort order
			);
			if (cursor != null && cursor.moveToNext()) {
				sid = cursor.getInt(cursor.getColumnIndex("sid"));
			}
		} catch (Exception e) {

		}finally {
			if (null!=cursor){
				cursor.close();
			}
		}return sid;
}

	/**
	 * Sets the sid of one schedule found by local id. Returns rows changed, or 0 on failure.
	 */
	public int updateScheduleSid(int cid,int sid)
	{
		int updateRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
			values.put("sid", sid);
		String selection = "id=?";
		String[] selectionArgs = {cid+""};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
		} else {
			count = db.update(
				"ScheduleTable",
				values,
				selection,
				selectionArgs);
		}
		updateRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		updateRow = 0;
	}
		return updateRow;
}
	/**
	 * Removes one label row by local id, with no doType marking and no change to schedules that
	 * reference it. Returns rows deleted, or -1 on failure.
	 */
	public int deleteLabel(int cid) {
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = "id = ?";
		String[] selectionArgs = {cid + ""};
		if (db instanceof SQLiteDatabase) {
			return NBSSQLiteInstrumentation.delete(db, "LabelTable", selection, selectionArgs);
		} else {
			return db.delete("LabelTable", selection, selectionArgs);
		}
		} catch (Exception e) {
			return -1;
		}
}
	/**
	 * Attaches one schedule to a label by writing both lableId, given as labelSid, and the name
	 * into lable. This keeps both links in step for the id-based and the name-based group queries.
	 */
	public int updateScheduleLabel(int cid, int labelSid,String labelname) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = ScheduleDbHelper.getInstance(context).getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("lableId", labelSid);
		values.put("lable", labelname);
		String selection = "id=?";
		String[] selectionArgs = {cid+""};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
		} else {
			count = db.update(
				"ScheduleTable",
				values,
				selection,
				selectionArgs);
		}
		updateRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		updateRow = 0;
	}
		return updateRow;
}
	/**
	 * Sets lableId on every schedule of the account whose lable text equals lablename, giving
	 * name-linked schedules the label's sid. Returns how many schedules changed.
	 */
	public int updateScheduleLabelId(String lablename, int labelSid,String account) {
		int updateRow = 0;
		try {
			SQLiteDatabase db = ScheduleDbHelper.getInstance(context).getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("lableId", labelSid);
			String selection = "lable"+"=?"+ " and "+ "account"+"=?";
			String[] selectionArgs = {lablename,account};
			int count = 0;
			if (db instanceof SQLiteDatabase) {
				count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
			} else {
				count = db.update(
					"ScheduleTable",
					values,
					selection,
					selectionArgs);
			}
			updateRow = count;
		}catch (Exception e) {
			e.printStackTrace();
			updateRow = 0;
		}
		return updateRow;
	}
	/**
	 * Deletes every label row carrying this sid, in any account. Returns the count, or -1 on
	 * failure.
	 */
	public int deleteLabelBySid(int sid) {
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = "sid = ?";
		String[] selectionArgs = {sid + ""};
		if (db instanceof SQLiteDatabase) {
			return NBSSQLiteInstrumentation.delete(db, "LabelTable", selection, selectionArgs);
		} else {
			return db.delete("LabelTable", selection, selectionArgs);
		}
		} catch (Exception e) {
			return -1;
		}
}

	/**
	 * Deletes one schedule row by local id, with no doType marking. Returns the count, or 0 on
	 * failure.
	 */
	public int deleteSchedule(int cid) {
		int deleteRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = "id = ?";
		String[] selectionArgs = {cid + ""};
		int count = 0;
		if (db instanceof SQLiteDatabase) {
			count = NBSSQLiteInstrumentation.delete(db, "ScheduleTable", selection, selectionArgs);
		} else {
			count = db.delete(
				"ScheduleTable",
				selection,
				selectionArgs);
		}
		deleteRow = count;
	}catch (Exception e) {
			e.printStackTrace();
		deleteRow = 0;
	}
		return deleteRow;
}
	/**
	 * True when at least one schedule row, in any account and with any doType, has this sid.
	 * Returns false on no match or on failure, since the exception is swallowed.
	 */
	public boolean hasScheduleWithSid(int sid) {
		Cursor cursor = null;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
				"sid"
			};

		String selection = "sid=?";
		String[] selectionArgs = {""+sid};

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null              // The sort order
			);
			if (cursor!=null && cursor.getCount() >= 1) {
			// Returning from inside try still runs the finally block, so the cursor is closed on
			// this path too.
			return true;
		}
	}catch (Exception e) {
	} finally{
		if (null!=cursor) {
			cursor.close();
		}
	}
	return false;
}

	/**
	 * Loads one schedule by local id, or returns null when none matches or the query fails. doType
	 * is neither selected nor set, so the bean keeps the ScheduleInfo default. cid is taken from
	 * the argument.
	 */
	public ScheduleInfo getScheduleById(int cid) {
		ScheduleInfo bean = null;
		Cursor cursor = null;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
				"id",
				"sid",
				"prioritynew",
				"account",
				"title",
                "readstate",
				"content",
				"donestate",
				"remindtime",
				"happentime",
				"creattime",
				"remindState",
				"lable",
				"lableId",
				"priority",
				"priorityname",
				"orderposition",
				"typefrom",
				"attContent"};

		String selection = "id=?";
		String[] selectionArgs = {cid+""};


			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null            // The sort order
			);
			// A single row is expected; if the id matched more than one, only the first would be
			// read.
			if (cursor != null && cursor.moveToNext()) {
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));
				String account = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));
				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(account);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}finally {
			if (null!=cursor){
				cursor.close();
			}
		}
	return bean;

}
	/**
	 * Same mapping as getScheduleById, looked up by sid in any account. If several rows share the
	 * sid, only the first one SQLite returns is used. The bean's sid comes from the argument.
	 */
	public ScheduleInfo getScheduleBySid(int sid) {
		ScheduleInfo bean = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"prioritynew",
					"account",
					"title",
                "readstate",
					"content",
					"donestate",
					"remindtime",
					"happentime",
					"creattime",
					"remindState",
					"lable",
					"lableId",
					"priority",
					"priorityname",
					"orderposition",
					"typefrom",
					"attContent"
			};
			String selection = "sid=?";
			String[] selectionArgs = {sid + ""};


			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null            // The sort order
			);
			if (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));
				String account = cursor.getString(cursor
						.getColumnIndex("account"));

				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(account);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}finally {
			if (null!=cursor){
				cursor.close();
			}
		}
		return bean;



	}

	/**
	 * Deletes every schedule with this sid. Returns the count, or 0 on failure, the same value as
	 * when no row matched.
	 */
	public int deleteSchedulesBySid(int sid) {
		try {
		String selection = "sid = ?";
		String[] selectionArgs = {sid + ""};
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db instanceof SQLiteDatabase) {
			return NBSSQLiteInstrumentation.delete(db, "ScheduleTable", selection, selectionArgs);
		} else {
			return db.delete("ScheduleTable", selection, selectionArgs);
		}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Detaches one label from the account's schedules, then deletes the label row. Schedules whose
	 * lableId equals the label's sid get lableId 0 and an empty lable. The label is then deleted
	 * by local id and account. Only the delete count is returned, and 0 covers both a missing row
	 * and a failure after which the first update may already be applied.
	 */
	public int deleteLabelWithSchedules(ScheduleLabelInfo labelInfo, String accountString) {
		String selection;
		String[] selectionArgs;
		int result = 0;
		
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// These are the values the unlabeled queries look for: lableId 0 in
		// getSchedulesByLabelIdSorted and an empty lable in getUnlabeledSchedules. Clearing both
		// moves the schedules into the default group in either grouped list.
		values.put("lableId", 0);
		values.put("lable", "");
		selection = "lableId"+"=?"+ " and "+ "account"+"=?";
		selectionArgs = new String[] { labelInfo.getSid() + "", accountString };
		if (db instanceof SQLiteDatabase) {
			NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
		} else {
			db.update("ScheduleTable", values, selection, selectionArgs);
		}
		// The label row is matched by local id (getCid), while schedules above were matched by
		// sid, so the bean needs both values filled.
		selection = "id = ?"+ " and "+ "account=? ";
		selectionArgs = new String[] { labelInfo.getCid() + "", accountString };
		if (db instanceof SQLiteDatabase) {
			result = NBSSQLiteInstrumentation.delete(db, "LabelTable", selection, selectionArgs);
		} else {
			result = db.delete("LabelTable", selection, selectionArgs);
		}
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;

	}

	/**
	 * Ends a label sync pass. Rows with doType 3 are deleted, then every remaining label of the
	 * account gets doType 0. Returns the number of labels reset, or 0 on failure.
	 */
	public int purgeDeletedLabels(String accountString) {
		int ret = 0;
		try {
		SQLiteDatabase db = ScheduleDbHelper.getInstance(context).getReadableDatabase();
			ContentValues values2 = new ContentValues();
			values2.put("doType", 0);
			// Remove labels marked deleted (doType 3), then reset doType of the account's labels
			String selection2 =
				"doType" + " = ?";
			// The delete has no account filter, so labels marked 3 under every account are
			// removed, not just this one's.
			String[] selectionArgs2 = { "3" };
			if (db instanceof SQLiteDatabase) {
			NBSSQLiteInstrumentation.delete(db,
				"LabelTable",  // The table to delete from
				selection2,                         // The column to match
				selectionArgs2);                      // The value to match
			} else {
				db.delete(
					"LabelTable",  // The table to delete from
					selection2,                         // The column to match
					selectionArgs2                      // The value to match
				);
			}
			// The reset must come after the delete. In the other order, the 3s would become 0 and
			// the marked labels would survive as live rows.
			String selection = "account" + "=?";
			String[] selectionArgs = { accountString };
			if (db instanceof SQLiteDatabase) {
				ret = NBSSQLiteInstrumentation.update(db, "LabelTable", values2, selection, selectionArgs);
			} else {
				ret = db.update("LabelTable", values2, selection, selectionArgs);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		}
		return ret;
}

	/**
	 * Ends a schedule sync pass the same way purgeDeletedLabels does for labels: rows with doType
	 * 3 in any account are deleted, then the account's remaining schedules get doType 0. Returns
	 * the number reset, or 0 on failure.
	 */
	public int purgeDeletedSchedules(String account) {
		int ret = 0;
		try {
			SQLiteDatabase db = ScheduleDbHelper.getInstance(context).getReadableDatabase();
			ContentValues values2 = new ContentValues();
			values2.put("doType", 0);
			// Remove schedules marked deleted (doType 3), then reset doType of the account's schedules
			String selection2 =
				"doType" + " = ?";
			String[] selectionArgs2 = { "3" };
			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.delete(db,
					"ScheduleTable",  // The table to delete from
					selection2,                         // The column to match
					selectionArgs2);                      // The value to match
			} else {
				db.delete(
					"ScheduleTable",  // The table to delete from
					selection2,                         // The column to match
					selectionArgs2                      // The value to match
				);
			}
			// After this reset, getAllSchedules returns nothing for the account until a schedule's
			// doType is raised again.
			String selection = "account" + "=?";
			String[] selectionArgs = { account };
			if (db instanceof SQLiteDatabase) {
				ret = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values2, selection, selectionArgs);
			} else {
				ret = db.update("ScheduleTable", values2, selection, selectionArgs);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		}
		return ret;
	}

	/**
	 * Returns the first label with this name in the account, or null when none matches or on
	 * failure. Labels marked deleted are found too, since doType is not filtered. The bean's
	 * account is the argument, not the stored column.
	 */
	public ScheduleLabelInfo getLabelByName(String labelname,String account) {
		Cursor cursor = null;
		ScheduleLabelInfo labelInfo_tar = null;
		
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
				"id",
				"sid",
				"labelname",
				"creattime",
				"account"
		};
		String selection = "labelname=?"+ " and "+"account"+"=?";
		String[] selectionArgs = {labelname,account};

		cursor = NBSSQLiteInstrumentation.query(db,
			"LabelTable",   // The table to query
			projection,             // The columns to return
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				null             // The sort order
		);
		while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
			String labelname_src = cursor
					.getString(cursor.getColumnIndex("labelname"));
			long creattime = cursor.getLong(cursor
					.getColumnIndex("creattime"));
			int sid = cursor.getInt(cursor.getColumnIndex("sid"));

			labelInfo_tar = new ScheduleLabelInfo();
				labelInfo_tar.setCid(cid);
			labelInfo_tar.setLabelname(labelname_src);
			labelInfo_tar.setCreattime(creattime);
			labelInfo_tar.setAccount(account);
			labelInfo_tar.setSid(sid);
			// Returns from inside the loop after the first row; the finally block still closes the
			// cursor.
			return labelInfo_tar;
		}		    } catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		return labelInfo_tar;
}

	/**
	 * Looks a label up by sid in any account and returns the first row, with its doType copied, or
	 * null. Failures are swallowed without printing.
	 */
	public ScheduleLabelInfo getLabelBySid(int sid) {
		ScheduleLabelInfo labelInfo_tar = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"labelname",
					"account",
					"creattime",
					"sid"
					,"doType"
			};
			String selection = "sid=?";
			String[] selectionArgs = {sid + ""};

			cursor = NBSSQLiteInstrumentation.query(db,
				"LabelTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null             // The sort order
			);
			if (cursor != null && cursor.moveToNext()) {
				labelInfo_tar = new ScheduleLabelInfo();
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String labelname_src = cursor
						.getString(cursor.getColumnIndex("labelname"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				String account = cursor
						.getString(cursor.getColumnIndex("account"));
				int doType = cursor.getInt(cursor.getColumnIndex("doType"));
				labelInfo_tar.setCid(cid);
				labelInfo_tar.setLabelname(labelname_src);
				labelInfo_tar.setCreattime(creattime);
				labelInfo_tar.setAccount(account);
				labelInfo_tar.setDoType(doType);
				labelInfo_tar.setSid(sid);
			}
		} catch (Exception e) {

		} finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		return labelInfo_tar;
}

	/**
	 * Looks a label up by local id and returns null when nothing matches. The loop rebuilds the
	 * bean for each row, so if more than one matched, the last would win.
	 */
	public ScheduleLabelInfo getLabelById(int cid) {
		Cursor cursor = null;
		ScheduleLabelInfo labelInfo_tar = null;
		
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
				"id",
				"sid",
				"account",
				"labelname",
				"creattime"
		};
		String selection = "id=?";
		String[] selectionArgs = {cid+""};

		cursor = NBSSQLiteInstrumentation.query(db,
			"LabelTable",   // The table to query
			projection,             // The columns to return
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				null             // The sort order
		);
		while (cursor != null && cursor.moveToNext()) {
			String labelname_src = cursor
					.getString(cursor.getColumnIndex("labelname"));
			long creattime = cursor.getLong(cursor
					.getColumnIndex("creattime"));
				String account = cursor.getString(cursor
					.getColumnIndex("account"));
				int sid = cursor.getInt(cursor.getColumnIndex("sid"));

			labelInfo_tar = new ScheduleLabelInfo();
				labelInfo_tar.setCid(cid);
			labelInfo_tar.setLabelname(labelname_src);
			labelInfo_tar.setCreattime(creattime);
			labelInfo_tar.setAccount(account);
				labelInfo_tar.setSid(sid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		return labelInfo_tar;
}

	/**
	 * True when any label row, in any account and with any doType, has this sid.
	 */
	public boolean hasLabelWithSid(int sid) {
		Cursor cursor = null;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
			"sid"
		};

		String selection = "sid=?";
		String[] selectionArgs = {sid+""};

			cursor = NBSSQLiteInstrumentation.query(db,
			"LabelTable",   // The table to query
			projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null              // The sort order
			);
			if (cursor!=null && cursor.getCount() >= 1) {
			return true;
		}
	}catch (Exception e) {
	} finally{
		if (null!=cursor) {
			cursor.close();
		}
	}
	return false;
}

	/**
	 * The parameters come account first, then name, while the selection binds the name first;
	 * callers must pass them in the declared order. Labels marked with doType 3 still count as
	 * present.
	 */
	public boolean hasLabelByName(String account,String labelname) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"labelname",
					"account"
			};

			String selection =
				"labelname" + "=?" + " and "
			+ "account" + "=?";
			String[] selectionArgs = {labelname,account};

			cursor = NBSSQLiteInstrumentation.query(db,
				"LabelTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null              // The sort order
			);
			if (cursor!=null && cursor.getCount() >= 1) {
				return true;
			}
		}catch (Exception e) {
		} finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Writes the given account into every row of ScheduleTable. LabelTable is not touched. Returns
	 * rows changed, or 0 on failure.
	 */
	public int updateAccount(String account) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("account", account);

		int count = 0;
		if (db instanceof SQLiteDatabase) {
			// A null selection and null arguments apply the update to the whole table.
			count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, null, null);
		} else {
			count = db.update(
				"ScheduleTable",
				values,
				null,
				null);
		}
		updateRow = count;
		} catch (Exception e) {
			e.printStackTrace();
			updateRow = 0;
		}

		return updateRow;

	}
	
	/**
	 * Returns the account's labels whose doType is above 0, with doType copied, in no set order.
	 * It is the LabelTable counterpart of getAllSchedules, and purgeDeletedLabels empties it by
	 * resetting doType to 0.
	 */
	public List<ScheduleLabelInfo> getLabelsForSync(String accountString) {
		List<ScheduleLabelInfo> list = new ArrayList<ScheduleLabelInfo>();
		
		Cursor cursor = null;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
				"id",
				"sid",
				"account",
				"labelname",
				"creattime",
				"doType"
			};
		String selection =
				"account" + "=?"
				+ " and "
				+ "doType" + ">?";
		// Bound as text; the argument order follows the placeholders, with the account first and
		// then 0.
		String[] selectionArgs = {accountString, 0 + "" };

		cursor = NBSSQLiteInstrumentation.query(db,
				"LabelTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null              // The sort order
			);
			while(null != cursor && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
				long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
				String account = cursor.getString(cursor.getColumnIndex("account"));
				int sid = cursor.getInt(cursor.getColumnIndex("sid"));
				int doType = cursor.getInt(cursor.getColumnIndex("doType"));
				
				ScheduleLabelInfo bean = new ScheduleLabelInfo();
				bean.setCid(cid);
				bean.setLabelname(labelname);
				bean.setCreattime(creattime);
				bean.setAccount(account);
				bean.setSid(sid);
				bean.setDoType(doType);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();			
		} finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns the account's schedules whose lable text equals labelname, done or not, leaving out
	 * doType 3 and above, in no set order.
	 */
	public List<ScheduleInfo> getSchedulesByLabelName(String labelname,String currentaccount) {
		List<ScheduleInfo> list = new ArrayList<>();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"prioritynew",
					"account",
					"title",
                "readstate",
					"content",
					"priority",
					"priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"remindState",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent",
					"doType"
			};
			String selection = "lable"+"=?"+ " and "+"account"
				+ "=?" + " and "+ "doType<3"+" ";
			String[] selectionArgs = {labelname,currentaccount};

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups

					null);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));
				String account = cursor.getString(cursor
						.getColumnIndex("account"));
				int sid = cursor.getInt(cursor.getColumnIndex("sid"));

				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(account);
				bean.setSid(sid);

				bean.setPrioritynew(prioritynew);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}



		return list;
	}

	/**
	 * Returns the account's undone schedules (donestate bound to 0) whose lableId equals labelId,
	 * latest happentime first. It is called with a label's sid for that label's group and with 0
	 * for the unlabeled group. There is no doType filter, so rows marked deleted are included, and
	 * doType is not read.
	 */
	public List<ScheduleInfo> getSchedulesByLabelIdSorted(int labelId, String account) {
		List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"account",
					"title",
					"content",
					"priority",
					"prioritynew",
					"priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"readstate",
					"remindState",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent"};
			String selection = "lableId=?"+ " and "+ "donestate=?"+ " and "+ "account=?";
			String sortOrder =
					"happentime desc";
			// Argument order follows the selection: lableId, donestate 0, then the account.
			String[] selectionArgs = {""+labelId, "0", account};

			cursor = NBSSQLiteInstrumentation.query(db,
				"ScheduleTable",   // The table to query
				projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					sortOrder               // The sort order
			);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableid = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String account_src = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPrioritynew(prioritynew);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableid);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(account_src);
				bean.setSid(sid);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}



		return list;
	}

	/**
	 * Returns the doType of the schedule with local id cid. It returns -1 when no row matches or
	 * the query fails, which keeps a missing row apart from a stored 0.
	 */
	public int getScheduleDoType(int cid) {
		int doType = -1;
		Cursor cursor = null;

		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = { "id", "doType" };

			String selection = "id" + "=?";
		String[] selectionArgs = {cid+""};

			cursor = NBSSQLiteInstrumentation.query(db,
			"ScheduleTable",   // The table to query
			projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null             // The sort order
		);
		if (cursor != null && cursor.moveToNext()) {
				doType = cursor.getInt(cursor.getColumnIndex("doType"));
		}
	}catch (Exception e) {

	}finally {
		if (null!= cursor){
			cursor.close();
		}
	}
	return doType;



}

	/**
	 * Looks up doType by sid. Unlike getScheduleDoType, it falls back to 0, so a missing row or
	 * failure returns the same value as a reset row.
	 */
	public int getScheduleDoTypeBySid(int sid) {
		int doType = 0;
		Cursor cursor = null;

		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = { "id", "doType" };

			String selection = "sid" + "=?";
		String[] selectionArgs = {sid+""};

			cursor = NBSSQLiteInstrumentation.query(db,
			"ScheduleTable",   // The table to query
			projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null             // The sort order
		);
		if (cursor != null && cursor.moveToNext()) {
				doType = cursor.getInt(cursor.getColumnIndex("doType"));
		}
	}catch (Exception e) {

	}finally {
		if (null!= cursor){
			cursor.close();
		}
	}
	return doType;
}

	/**
	 * Reads doType for a label by local id and defaults to 0 on no match or failure; the loop
	 * keeps the last row's value. The close in finally has its own try, so a failure while closing
	 * is dropped.
	 */
	public int getLabelDoType(int cid) {
		int doType = 0;
		Cursor cursor = null;
		
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
				"id",
				"doType"
		};
		String selection = "id=?";
		String[] selectionArgs = {cid+""};
		
			cursor = NBSSQLiteInstrumentation.query(db,
			"LabelTable",   // The table to query
			projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null             // The sort order
			);
			while (cursor != null && cursor.moveToNext()) {
			doType = cursor.getInt(cursor.getColumnIndex("doType"));
		}		    } catch (Exception e) {
			doType = 0;
		}finally {
			if (null!=cursor) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return doType;
}

	/**
	 * Marks a label for deletion at the next sync instead of removing it. Every schedule whose
	 * lableId equals labelSid, in any account, gets lableId 0 but keeps its lable text. Then the
	 * label rows with that sid get doType 3, which hides them from getLabelList until
	 * purgeDeletedLabels deletes them. Returns the number of label rows marked, or -1 on failure.
	 */
	public int detachLabel(int lableId, int labelSid) {
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("lableId", 0);
		String selection = "lableId"+"=?";
		String[] selectionArgs = {labelSid+""};
		if (db instanceof SQLiteDatabase) {
			NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
		} else {
			db.update("ScheduleTable", values, selection, selectionArgs);
		}
		// A fresh ContentValues is needed; reusing the first would also send lableId into the
		// LabelTable update.
		values = new ContentValues();
		// doType 3 marks the label as deleted
		values.put("doType", 3);
		selection = "sid"+"=?";
		selectionArgs = new String[] { labelSid + "" };
		if (db instanceof SQLiteDatabase) {
			return NBSSQLiteInstrumentation.update(db, "LabelTable", values, selection, selectionArgs);
		} else {
			return db.update("LabelTable", values, selection, selectionArgs);
		}
		} catch (Exception e) {
			return -1;
		}
}

	/**
	 * Sets doType on one schedule by local id. Returns rows changed, or -1 on failure.
	 */
	public int updateScheduleDoType(int cid, int doType) {
		int updateRow = 0;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("doType", doType);
		String selection = "id"+"=?";
		String[] selectionArgs = {cid+""};
			int count = 0;
			if (db instanceof SQLiteDatabase) {
				count = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, selection, selectionArgs);
			} else {
				count = db.update(
					"ScheduleTable",
					values,
					selection,
					selectionArgs);
			}
		updateRow = count;
	}catch (Exception e) {
		updateRow = -1;
	}
		return updateRow;
	}
	
	/**
	 * Returns the account's undone schedules whose lable is empty or NULL and whose doType is
	 * below 3, latest happentime first. It goes by the name text only. A schedule left by
	 * detachLabel with lableId 0 but its old name is not included.
	 */
	public List<ScheduleInfo> getUnlabeledSchedules(String account) {
		List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
		
		Cursor cursor = null;
		try {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = {
				"id",
				"sid",
				"account",
				"title",
				"content",
				"priority",
				"prioritynew",
				"priorityname",
				"remindtime",
				"creattime",
				"happentime",
				"readstate",
				"remindState",
				"donestate",
				"orderposition",
				"lable",
				"lableId",
				"typefrom",
				"attContent",
				"doType"};
		// The parentheses keep the or from binding with the and terms. Without them, any row with
		// an empty lable would match regardless of account, done state or doType.
		String selection = "( lable = ''"+ "or lable is null ) and " + "donestate=?" + " and "
			+ "account=?" + " and "
				+ "doType<3";
		
		String sortOrder =
				"happentime desc";
		// Binds donestate 0 and then the account, in placeholder order.
		String[] selectionArgs = {0+"", account};
		
		cursor = NBSSQLiteInstrumentation.query(db,
			"ScheduleTable",   // The table to query
			projection,             // The columns to return
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				sortOrder               // The sort order
		);
		while (cursor != null && cursor.moveToNext()) {
			int cid = cursor.getInt(cursor.getColumnIndex("id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String lable = cursor.getString(cursor.getColumnIndex("lable"));
			int priority = cursor.getInt(cursor.getColumnIndex("priority"));
			int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
			String priorityname = cursor.getString(cursor
					.getColumnIndex("priorityname"));
			long remindtime = cursor.getLong(cursor
					.getColumnIndex("remindtime"));
			long creattime = cursor.getLong(cursor
					.getColumnIndex("creattime"));
			long happentime = cursor.getLong(cursor
					.getColumnIndex("happentime"));
			int remindState = cursor.getInt(cursor
					.getColumnIndex("remindState"));
			int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
			int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
			int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

			int lableid = cursor.getInt(cursor.getColumnIndex("lableId"));
			int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
			String attContent = cursor.getString(cursor
					.getColumnIndex("attContent"));
			
			String account_src = cursor.getString(cursor
					.getColumnIndex("account"));
			
			int sid = cursor.getInt(cursor.getColumnIndex("sid"));
			
			ScheduleInfo bean = new ScheduleInfo();
			bean.setCid(cid);
			bean.setTitle(title);
			bean.setContent(content);
			bean.setLable(lable);
			bean.setPriority(priority);
			bean.setPrioritynew(prioritynew);
			bean.setPriorityname(priorityname);
			bean.setCreattime(creattime);
			bean.setRemindtime(remindtime);
			bean.setHappentime(happentime);
			bean.setDonestate(donestate);
			bean.setReadstate(readstate);
			bean.setRemindState(remindState);
			bean.setOrderposition(orderposition);
			bean.setLableId(lableid);
			bean.setTypefrom(typefrom);
			bean.setAttContent(attContent);
			bean.setAccount(account_src);
			bean.setSid(sid);
			list.add(bean);
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (null != cursor) {
			cursor.close();
		}
	}



		return list;
	}

	/**
	 * Returns the account's undone schedules whose lable text equals labelname, leaving out doType
	 * 3 and above, in no set order. getGroupedScheduleList uses it to fill each label group.
	 */
	public List<ScheduleInfo> getUndoneTasksByLabelName(String labelname, String account) {
		List<ScheduleInfo> list = new ArrayList<>();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] projection = {
					"id",
					"sid",
					"prioritynew",
					"account",
					"title",
					"readstate",
					"content",
					"priority",
					"priorityname",
					"remindtime",
					"creattime",
					"happentime",
					"remindState",
					"donestate",
					"orderposition",
					"lable",
					"lableId",
					"typefrom",
					"attContent",
					"doType"
			};
			// donestate=0 and doType<3 are written into the SQL; only the name and account are
			// bound.
			String selection = "lable=?"+ " and "+ "account=?"+ " and "+ "donestate=0" + " and "
					+ "doType<3"
					+ " ";

			String[] selectionArgs = {labelname, account};

			cursor = NBSSQLiteInstrumentation.query(db,
					"ScheduleTable",   // The table to query
					projection,             // The columns to return
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null
			);
			while (cursor != null && cursor.moveToNext()) {
				int cid = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String lable = cursor.getString(cursor.getColumnIndex("lable"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String priorityname = cursor.getString(cursor
						.getColumnIndex("priorityname"));
				long remindtime = cursor.getLong(cursor
						.getColumnIndex("remindtime"));
				long creattime = cursor.getLong(cursor
						.getColumnIndex("creattime"));
				long happentime = cursor.getLong(cursor
						.getColumnIndex("happentime"));
				int remindState = cursor.getInt(cursor
						.getColumnIndex("remindState"));
				int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
				int readstate=cursor.getInt(cursor.getColumnIndex("readstate"));
				int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));

				int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
				int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
				String attContent = cursor.getString(cursor
						.getColumnIndex("attContent"));

				String account_src = cursor.getString(cursor
						.getColumnIndex("account"));

				int sid = cursor.getInt(cursor.getColumnIndex("sid"));
				int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

				ScheduleInfo bean = new ScheduleInfo();
				bean.setCid(cid);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setLable(lable);
				bean.setPriority(priority);
				bean.setPriorityname(priorityname);
				bean.setCreattime(creattime);
				bean.setRemindtime(remindtime);
				bean.setHappentime(happentime);
				bean.setDonestate(donestate);
				bean.setReadstate(readstate);
				bean.setRemindState(remindState);
				bean.setOrderposition(orderposition);
				bean.setLableId(lableId);
				bean.setTypefrom(typefrom);
				bean.setAttContent(attContent);
				bean.setAccount(account_src);
				bean.setSid(sid);
				bean.setPrioritynew(prioritynew);

				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}



		return list;
	}

	/**
	 * Builds one flat list for a grouped view. It holds a group per label in getLabelList order,
	 * then an unlabeled group, then a done group, each opened by a title-only ScheduleInfo with
	 * flag 1. Groups with no tasks get no title. Example: label A with 2 undone tasks, label B
	 * with none, 1 unlabeled and 3 done gives 9 entries: A title, 2 tasks, default title, 1 task,
	 * done title, 3 tasks.
	 */
	public List<ScheduleInfo> getGroupedScheduleList(String account) {
		List<ScheduleLabelInfo> labelList = getLabelList(account);
		List<ScheduleInfo> resultList = new ArrayList<>();
		
		// Each group is preceded by a title entry with flag 1
		for (ScheduleLabelInfo labelInfo : labelList) {
			ScheduleInfo flagInfo = new ScheduleInfo();
			flagInfo.setTitle(labelInfo.getLabelname());
			flagInfo.setFlag(1);
			// Tasks join a group by lable name, not lableId, so they follow the text stored on
			// each schedule.
			List<ScheduleInfo> taskInfoLS = getUndoneTasksByLabelName(labelInfo.getLabelname(), account);
			// The title entry is built first but added only when the label has tasks, so empty
			// labels leave no title behind.
			if(!CollectionUtils.isEmpty(taskInfoLS)) {
				resultList.add(flagInfo);
				resultList.addAll(taskInfoLS);
			}
		}
		
		ScheduleInfo defaultLabelFlagInfo = new ScheduleInfo();
		// The default and done titles come from string resources through the stored application
		// context.
		defaultLabelFlagInfo.setTitle(context.getResources().getString(R.string.schedule_default_label));
		defaultLabelFlagInfo.setFlag(1);
		List<ScheduleInfo> undefinedTaskInfoList = getUnlabeledSchedules(account);
		if(!CollectionUtils.isEmpty(undefinedTaskInfoList)) {
			resultList.add(defaultLabelFlagInfo);
			resultList.addAll(undefinedTaskInfoList);
		}
		
		ScheduleInfo defaultDoneFlagInfo = new ScheduleInfo();
		defaultDoneFlagInfo.setTitle(context.getResources().getString(R.string.schedule_has_done));
		defaultDoneFlagInfo.setFlag(1);
		// The done group uses the current AccountManager uid rather than the account argument, and
		// it goes through the shared instance, not necessarily this one.
		List<ScheduleInfo> doneInfoList = ScheduleDao.getInstance(context).getSchedulesByDoneFlagSortedByCreateTime(1,
				AccountManager.getInstance().getAccount().getUid());
		if(!CollectionUtils.isEmpty(doneInfoList)) {
			resultList.add(defaultDoneFlagInfo);
			resultList.addAll(doneInfoList);
		}
		return resultList;
	}

	/**
	 * Same layout as getGroupedScheduleList, but tasks are matched by lableId against each label's
	 * sid and no doType filter applies inside the groups. The unlabeled group is lableId 0. The
	 * done group uses the account argument, sorted by happentime descending.
	 */
	public List<ScheduleInfo> getGroupedScheduleListByLabelId(String account) {
		List<ScheduleLabelInfo> labelList = getLabelList(account);
		List<ScheduleInfo> resultList = new ArrayList<>();

		for (ScheduleLabelInfo labelInfo : labelList) {
			ScheduleInfo flagInfo = new ScheduleInfo();
			flagInfo.setTitle(labelInfo.getLabelname());
			flagInfo.setFlag(1);
			// getSid, not getCid: a schedule's lableId holds its label's sid, as written by
			// updateScheduleLabel and updateScheduleLabelId.
			List<ScheduleInfo> taskInfoLS = getSchedulesByLabelIdSorted(labelInfo.getSid(), account);
			if(!CollectionUtils.isEmpty(taskInfoLS)) {
				resultList.add(flagInfo);
				resultList.addAll(taskInfoLS);
			}
		}

		ScheduleInfo defaultLabelFlagInfo = new ScheduleInfo();
		defaultLabelFlagInfo.setTitle(context.getResources().getString(R.string.schedule_default_label));
		defaultLabelFlagInfo.setFlag(1);
		// 0 is the lableId that detachLabel and deleteLabelWithSchedules write, so detached
		// schedules land in this default group even when their lable text remains.
		List<ScheduleInfo> undefinedTaskInfoList = getSchedulesByLabelIdSorted(0, account);
		if(!CollectionUtils.isEmpty(undefinedTaskInfoList)) {
			resultList.add(defaultLabelFlagInfo);
			resultList.addAll(undefinedTaskInfoList);
		}

		ScheduleInfo defaultDoneFlagInfo = new ScheduleInfo();
		defaultDoneFlagInfo.setTitle(context.getResources().getString(R.string.schedule_has_done));
		defaultDoneFlagInfo.setFlag(1);
		// Done flag 1 with "happentime" orders the done group by latest event first.
		List<ScheduleInfo> doneInfoList = getSchedulesSortedByFieldAndAccount(1, "happentime",
				account);
		if(!CollectionUtils.isEmpty(doneInfoList)) {
			resultList.add(defaultDoneFlagInfo);
			resultList.addAll(doneInfoList);
		}
		return resultList;
	}
}
