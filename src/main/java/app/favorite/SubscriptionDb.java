/*
 * Stores and queries RSS subscription rows in the "subscription" table of the shared RssDatabase,
 * converting rows to and from RssCollectionsInfo through cursorToInfo and toContentValues. Callers
 * get one process-wide instance from getInstance. Each database method fetches a readable or
 * writable handle from dbHelper and returns false, 0, null or an empty list when that handle is
 * closed; most also catch query errors. Rows are keyed by siteId, unitId and owner. Most reads
 * with a non-null puid also match rows whose owner is null, while deletes and updates match the
 * owner exactly. save chooses between insert and updateFrom, and insert and reorder maintain the
 * siteOrder column that the listing queries sort by.
 */
package app.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SubscriptionDb {

	/**
	 * Created lazily by getInstance and returned on every later call; the public constructor can
	 * still build separate instances.
	 */
	public static SubscriptionDb instance;
	/**
	 * Shared helper that supplies the readable and writable handles every query here uses.
	 */
	public RssDatabase dbHelper;

	public SubscriptionDb(Context context) {
		dbHelper = RssDatabase.getInstance(context);
	}
	
	/**
	 * synchronized so two first callers cannot each create an instance; the application context is
	 * kept because the singleton lives as long as the process, beyond any single activity.
	 */
	public static synchronized SubscriptionDb getInstance(Context context) {

		if (instance == null) {
			instance = new SubscriptionDb(context.getApplicationContext());
		}
		return instance;
	}
	
	public void release() {
	}
	
	/**
	 * Deletes rows whose siteOrder is negative; returns true only when at least one row was
	 * removed, so a table with no such rows yields false.
	 */
	public synchronized boolean removeInvalid(){
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
			return false;
		String whereClause = "siteOrder < 0";

		return NBSSQLiteInstrumentation.delete(db,"subscription",whereClause,null) > 0;
	}

	public synchronized boolean removeSubscription(String siteId,String schoolId,String puid) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
		    return false;

		String where;
		boolean ret = false;
		ArrayList<String> args = new ArrayList<String>();

		// A null puid selects rows with no owner, since a null cannot be bound to "owner = ?".
		if (puid == null)
			where = "owner is null";
		else{			where = "owner = ? ";
		 args.add(puid);}



		where = "siteId = ? and unitId = ? and " + where;

		 // Inserted at the front so the argument order siteId, unitId, then owner matches the
		 // placeholders; for puid "u" the array becomes {siteId, schoolId, "u"}.
		 args.add(0,siteId);
		 args.add(1,schoolId);
		try {
			if (NBSSQLiteInstrumentation.delete(db,"subscription", where, args.toArray(new String[args.size()])) > 0)
				ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public synchronized boolean clearAll() {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
			return false;

		boolean ret = false;

		try {
			// A null where clause deletes every row; an empty table makes the result false even
			// though the delete ran.
			if (NBSSQLiteInstrumentation.delete(db,"subscription", null,
					null) > 0)
				ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	public synchronized boolean hasSubscription(String siteId,String schoolId, String puid) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen())
			return false;

		Cursor c = null;
		String where;
		String[] args;
		// With a puid, a row owned by nobody also counts, so a shared subscription is reported as
		// present for every user.
		if(puid==null){
			where = "siteId = ? AND unitId = ? AND (owner IS NULL)";
		    args = new String[] { siteId,schoolId};
		}else{
			where = "siteId = ? AND unitId = ? AND (owner = ? OR owner IS NULL)";
			args = new String[] { siteId,schoolId,puid};
		}
		try {
			c = NBSSQLiteInstrumentation.query(db,"subscription", null, where,
					args, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c == null)
			return false;

		boolean ret = false;
		// Only the row count matters, so the cursor is closed before the result is decided.
		int count = c.getCount();
		c.close();

		if (count > 0)
			ret = true;

		return ret;
	}

	public List<RssCollectionsInfo> getAll() {
	   SQLiteDatabase db = dbHelper.getReadableDb();

		if (!db.isOpen())
			return null;

		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		Cursor c = null;
		try {
			// No selection and no order, so rows of every unit and owner come back in storage
			// order.
			c = NBSSQLiteInstrumentation.query(db,"subscription", null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c == null)
			return list;

		int count = c.getCount();

		if (count == 0) {
			c.close();
			return list;
		}

		while (c.moveToNext()) {
			RssCollectionsInfo file = cursorToInfo(c);
			list.add(file);
		}
		c.close();

		return list;
	}

	/**
	 * Returns rows of one unit visible to puid, sorted by siteOrder ascending; a closed database
	 * gives null while a failed query gives an empty list.
	 */
	public List<RssCollectionsInfo> getBySchool(String schoolId,String puid) {
		SQLiteDatabase db = dbHelper.getReadableDb();

		if (!db.isOpen())
			return null;

		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		Cursor c = null;
		String selection;
		String[] selectionArgs;
		if(puid==null){
			selection = "unitId = ? and (owner is null)";
			selectionArgs = new String[] { schoolId };
		}else{
			selection = "unitId = ? and (owner = ? or owner is null)";
			selectionArgs = new String[] { schoolId, puid };

		}

		try {
			c = NBSSQLiteInstrumentation.query(db,"subscription", null, selection,
					selectionArgs,null, null, "siteOrder");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c == null)
			return list;

		int count = c.getCount();

		if (count == 0) {
			c.close();
			return list;
		}

		while (c.moveToNext()) {
			RssCollectionsInfo file = cursorToInfo(c);
			list.add(file);
		}
		c.close();

		return list;
	}

	public List<RssCollectionsInfo> getByResourceTypes(int[] types,String schoolId,String puid) {
		return queryByResourceTypes(types, schoolId, puid,false);
	}
	/**
	 * types must hold at least one value because types[0] is read unconditionally.
	 */
	public List<RssCollectionsInfo> queryByResourceTypes(int[] types,String schoolId,String puid,boolean isDesc) {
		SQLiteDatabase db = dbHelper.getReadableDb();

		if (!db.isOpen())
			return null;

		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		Cursor c = null;
		String selection = "";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		if(puid==null){
			selectionArgs.add("" + types[0]);
			selection = "resourceType = ? ";
			for (int i = 1; i < types.length; i++) {
				selection += "or resourceType = ? ";
				selectionArgs.add("" + types[i]);
			}
			// The OR chain is wrapped in parentheses so the unit and owner conditions apply to
			// every type; for types {1,3}, school "s" and a null puid the clause is "(resourceType
			// = ? or resourceType = ? ) AND unitId = ? AND (owner IS NULL)" with args
			// {"1","3","s"}.
			selection = "("+selection+")"+" AND unitId = ? AND (owner IS NULL)";
            selectionArgs.add(schoolId);
		}else{
			selectionArgs.add("" + types[0]);
			selection = "resourceType = ? ";
			for (int i = 1; i < types.length; i++) {
				selection += "or resourceType = ? ";
				selectionArgs.add("" + types[i]);
			}
			// Same shape with the owner placeholder last, so the args for puid "u" end with "s",
			// "u".
			selection = "("+selection+")"+" AND unitId = ? AND (owner = ? OR owner IS NULL)";
			selectionArgs.add(schoolId);
			selectionArgs.add(puid);
		}

		// isDesc only flips the siteOrder direction; getByResourceTypes always passes false.
		String orderBy = "siteOrder"+(isDesc?" desc":"");
		try {
			c = NBSSQLiteInstrumentation.query(db,"subscription", null, selection,
					selectionArgs.toArray(new String[selectionArgs.size()]),
					null, null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c == null)
			return list;

		int count = c.getCount();

		if (count == 0) {
			c.close();
			return list;
		}

		while (c.moveToNext()) {
			RssCollectionsInfo file = cursorToInfo(c);
			list.add(file);
		}
		c.close();

		return list;
	}

	/**
	 * Reads each column by name, so it fits cursors from the queries here that select all columns;
	 * it returns null only for a null cursor.
	 */
	public RssCollectionsInfo cursorToInfo(Cursor cursor) {
		RssCollectionsInfo info = null;

		if (cursor != null) {
			info = new RssCollectionsInfo();
			info.setSiteId(cursor.getString(cursor
					.getColumnIndex("siteId")));
			info.setSiteName(cursor.getString(cursor
					.getColumnIndex("siteName")));
			info.setCateId(cursor.getString(cursor
					.getColumnIndex("cateId")));
			info.setCateName(cursor.getString(cursor
					.getColumnIndex("cateName")));
			info.setLogoUrl(cursor.getString(cursor
					.getColumnIndex("logoUrl")));
			info.setCover(cursor.getString(cursor
					.getColumnIndex("cover")));
			info.setOwner(cursor.getString(cursor
					.getColumnIndex("owner")));
			info.setUnitId(cursor.getString(cursor
					.getColumnIndex("unitId")));
			// The siteOrder column maps to the order property.
			info.setOrder(cursor.getInt(cursor
					.getColumnIndex("siteOrder")));
			info.setLastUpdate(cursor.getLong(cursor.getColumnIndex("lastUpdate")));
			info.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
			info.setReadOffline(cursor.getInt(cursor.getColumnIndex("readOffline")));
			info.setAudioEpisode(cursor.getInt(cursor.getColumnIndex("audioepisode")));
			info.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
			info.setLastUpdate(cursor.getLong(cursor.getColumnIndex("lastUpdate")));
		}
		return info;
	}

	/**
	 * Builds the full row for insert, update and updateFrom; siteOrder is taken from info here,
	 * but insert may replace it.
	 */
	public final ContentValues toContentValues(RssCollectionsInfo info) {

		ContentValues values = new ContentValues();

		values.put("siteId", info.getSiteId());
		values.put("siteName", info.getSiteName());
		values.put("cateId", info.getCateId());
		values.put("cateName", info.getCateName());
		values.put("logoUrl", info.getLogoUrl());
		values.put("cover", info.getCover());
		values.put("owner", info.getOwner());
		values.put("unitId", info.getUnitId());
		values.put("siteOrder", info.getOrder());
		values.put("lastUpdate", info.getLastUpdate());
		values.put("abstract", info.getAbstracts());
		values.put("readOffline", info.getReadOffline());
		values.put("resourceType", info.getResourceType());
		values.put("audioepisode",info.getAudioEpisode());
		// Replaces the lastUpdate put above, so every insert or update through these values
		// records the current time rather than info's value.
		values.put("lastUpdate",System.currentTimeMillis());
		return values;
	}

	public int countSubscriptions(String schoolId,String puid) {

		SQLiteDatabase db = dbHelper.getReadableDb();

		if (!db.isOpen())
			return 0;

		Cursor c = null;
		String selection;

		ArrayList<String> args = new ArrayList<String>();

		if (puid == null)
			selection = "owner IS NULL";
		else{			selection = "owner = ? OR owner IS NULL";
		 args.add(puid);}
		// The unitId placeholder comes first, so schoolId is inserted at index 0 below; for puid
		// "u" the args become {schoolId, "u"}.
		String sql = "SELECT count(*) "+ " FROM subscription WHERE unitId = ?" +
				" AND ("+selection+")";

		args.add(0,schoolId);
		try {
			c = NBSSQLiteInstrumentation.rawQuery(db,sql, args.toArray(new String[args.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c == null)
			return 0;

		int count = 0;

		// count(*) returns a single row whose first column is the total.
		if (c.moveToFirst())
			count = c.getInt(0);

		c.close();
		return count;
		
	}

	/**
	 * Lists offline-marked sites of one unit owned by puid, oldest lastUpdate first, filling only
	 * siteId, siteName and resourceType; no rows gives null rather than an empty list.
	 */
	public List<RssCollectionsInfo> getOfflineList(String unitId, String puid) {
		SQLiteDatabase db=dbHelper.getReadableDb();
		if(!db.isOpen()){
			return null;
		}	
		String[] columns=new String[]{
				"siteId",
				"siteName",
				"resourceType",
				"lastUpdate"
		};
		// Matches owner by equality only. A null puid cannot be bound and yields no rows, so
		// guest rows with a null owner are never returned here.
		if (puid == null)
			return null;
		String selection="unitId = ? and owner=? and readOffline= 1";
		String[] selectionArgs=new String[]{unitId,puid};
		String groupBy=null;
		String having=null;
		String orderBy="lastUpdate";
		// Unlike the other queries this call is not wrapped in a try, so a query error propagates
		// to the caller.
		Cursor c=NBSSQLiteInstrumentation.query(db,"subscription", columns, selection, selectionArgs, groupBy, having, orderBy);
		int count=c.getCount();
		if(count==0){
			c.close();
			return null;
		}
		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		while(c.moveToNext()){
			RssCollectionsInfo info=new RssCollectionsInfo();
			info.setSiteId(c.getString(0));
			info.setSiteName(c.getString(1));
			info.setResourceType(c.getInt(2));
		    list.add(info);
		}
		c.close();
		return list;
	}

	/**
	 * Guest rows carry the literal owner 'guest'; unitId <= 0 also admits rows not tied to a unit.
	 */
	public List<RssCollectionsInfo> getGuestByResourceTypes(int[]
			types, String schoolId, boolean isDesc) {
		SQLiteDatabase db = dbHelper.getReadableDb();

		if (!db.isOpen())
			return null;

		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		Cursor c = null;
		String selection = "";
		selection += "resourceType = ? ";
		for (int i = 1; i < types.length; i++) {
			selection += "or resourceType = ? ";
		}
		selection = "("+selection+")"+" and (unitId = ? or unitId<=0) and owner = 'guest'";
		// One slot per type plus a final slot for schoolId, matching the placeholder order; types
		// {2,5} and school "s" give {"2","5","s"}.
		String[] selectionArgs = new String[types.length+1];
		for (int i = 0; i < types.length; i++) {
			selectionArgs[i] = String.valueOf(types[i]);
		}
		selectionArgs[types.length] = schoolId;

		String orderBy = "siteOrder"+(isDesc?" desc":"");
		try {
			c = NBSSQLiteInstrumentation.query(db,"subscription", null, selection,
					selectionArgs,null, null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c == null)
			return list;

		int count = c.getCount();

		if (count == 0) {
			c.close();
			return list;
		}

		while (c.moveToNext()) {
			RssCollectionsInfo file = cursorToInfo(c);
			list.add(file);
		}
		c.close();

		return list;
	}

	/**
	 * Returns the highest siteOrder visible to puid, across all units when schoolId is empty;
	 * Integer.MAX_VALUE - 1 is returned when the value cannot be read.
	 */
	public int getMaxOrder(String schoolId,String puid) {
		SQLiteDatabase db = dbHelper.getReadableDb();

		// Fallback when the maximum cannot be read
		if (!db.isOpen())
			return Integer.MAX_VALUE - 1;

		Cursor c = null;
		String selection;
        ArrayList<String> args = new ArrayList<String>();

		if (puid == null)
			selection = "owner IS NULL";
		else{ selection = "owner = ? OR owner IS NULL";
		  args.add(puid);}

		String sql = "SELECT max(siteOrder) FROM subscription"
				+" WHERE "+ selection+(StringUtils3.isEmpty(schoolId)?"":" AND unitId = ?");
		if (!StringUtils3.isEmpty(schoolId))
			args.add(schoolId);
		try {
			c = NBSSQLiteInstrumentation.rawQuery(db,sql, args.toArray(new String[args.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((c == null)||(!c.moveToFirst()))
			return Integer.MAX_VALUE - 1;

		// With no matching rows max() yields NULL, which getInt reads as 0.
		int max = c.getInt(0);
		c.close();
		return max;
	}

	/**
	 * With a puid, both the user's row and a shared null-owner row can match; the first row
	 * returned is used, and the query sets no order.
	 */
	public RssCollectionsInfo find(String siteId, String schoolId, String puid) {
		SQLiteDatabase db = dbHelper.getReadableDb();

		if (!db.isOpen())
			return null;

		Cursor c = null;
		String where ;
		String[] args;
		if(puid==null){
			where = "siteId = ? AND unitId = ? AND (owner IS NULL)";
			args = new String[] { siteId,schoolId};
		}else{
					where = "siteId = ? AND unitId = ? AND (owner = ? OR owner IS NULL)";
			args = new String[] { siteId,schoolId,puid};
		}
		
		try {
			c = NBSSQLiteInstrumentation.query(db,"subscription", null, where,
					args, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c == null)
			return null;

		int count = c.getCount();

		if (count == 0) {
			c.close();
			return null;
		}

		RssCollectionsInfo info = null;
		if (c.moveToFirst())
			info = cursorToInfo(c);
		c.close();

		return info;
	}
	
	public synchronized boolean insert(RssCollectionsInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
		    return false;

		ContentValues values = toContentValues(info);
		int order = info.getOrder();

		// An order of 0 means append one past the current maximum: a maximum of 4 gives 5, an
		// empty unit (maximum read as 0) gives 1, and a negative maximum is raised to 0 so the row
		// still gets 1.
		if (order == 0)
			order = Math.max(getMaxOrder(info.getUnitId(),info.getOwner()), 0) + 1;
		values.put("siteOrder", order);

		boolean ret = false;

		try {
			if (NBSSQLiteInstrumentation.insert(db,"subscription", null, values) > 0)
				ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A null info or siteId returns false without touching the database. When hasSubscription
	 * finds a match, updateFrom rewrites the row keyed by origin's siteId and unitId and info's
	 * owner; otherwise a new row is inserted.
	 */
	public boolean save(RssCollectionsInfo info) {
		if (info == null || info.getSiteId() == null)
			return false;

		RssCollectionsInfo origin = find(info.getSiteId(),info.getUnitId(), info.getOwner());

		if (hasSubscription(info.getSiteId(),info.getUnitId(),info.getOwner()))
			return updateFrom(origin, info);
		else
			return insert(info);

	}

	/**
	 * Clears the offline flag for the row matching unitId, exact owner and siteId; returns true
	 * whenever the database is open, since execSQL reports no row count.
	 */
	public synchronized boolean markNotReadOffline(String unitId,String puid,String siteId){
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
			return false;
		String sql="update subscription set readOffline=? where unitId=? and owner=? and siteId=?";
		NBSSQLiteInstrumentation.execSQL(db,sql, new String[]{"0",unitId,puid,siteId});
		return true;
	}
	/**
	 * Rewrites every column of the row keyed by info's own siteId, unitId and exact owner; returns
	 * true only if a row changed.
	 */
	public synchronized boolean update(RssCollectionsInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
		    return false;

		boolean ret = false;
		ContentValues values = toContentValues(info);

		String where;
		String puid = info.getOwner();
		ArrayList<String> selectionArgs = new ArrayList<String>();

		if (puid == null)
			where = "owner is null";
		else{			where = "owner = ? ";
		 selectionArgs.add(puid);}


		where = "siteId=? and unitId=? and " + where;

        selectionArgs.add(0, info.getSiteId());
		selectionArgs.add(1,info.getUnitId());

		try {
			if (NBSSQLiteInstrumentation.update(db,"subscription", values, where,
					selectionArgs.toArray(new String[selectionArgs.size()])) > 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * origin supplies the siteId and unitId to match, and replacement supplies the owner and all
	 * new values, so a row can move to a new siteId or unit.
	 */
	public synchronized boolean updateFrom(RssCollectionsInfo origin, RssCollectionsInfo replacement) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
		    return false;

		boolean ret = false;
		ContentValues values = toContentValues(replacement);

		String where;
		String puid = replacement.getOwner();
		ArrayList<String> selectionArgs = new ArrayList<String>();
		if (puid == null)
			where = "owner is null";
		else{			where = "owner = ? ";
		 selectionArgs.add(puid);}
		where = "siteId=? and unitId=? and " + where;
		selectionArgs.add(0, origin.getSiteId());
		selectionArgs.add(1, origin.getUnitId());

		try {
			if (NBSSQLiteInstrumentation.update(db,"subscription", values, where,
					selectionArgs.toArray(new String[selectionArgs.size()])) > 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Applies to every row with this siteId regardless of unit or owner; visibility is stored as
	 * its decimal text.
	 */
	public synchronized boolean setAudioEpisode(int visibility,String siteId){
		SQLiteDatabase mSQLiteDatabase=dbHelper.getWritableDb();
		if(!mSQLiteDatabase.isOpen()){
			return false;
		}else{
			String sql = "update subscription set audioepisode=? where siteId=?";
			String[] argc={visibility+"",siteId};
			try {
				NBSSQLiteInstrumentation.execSQL(mSQLiteDatabase, sql, argc);
				return true;
			} catch (SQLException e) {
				return false;
			}
		}

	}

	/**
	 * Writes only the cover column; an owner that StringUtils3.isEmpty reports empty is matched as
	 * a null owner, unlike in update.
	 */
	public synchronized boolean updateCover(RssCollectionsInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDb();

		if (!db.isOpen())
			return false;

		boolean ret = false;

		ContentValues values = new ContentValues();
		values.put("cover", info.getCover());
        ArrayList<String> selectionArgs = new ArrayList<String>();
		String where;
		String puid = info.getOwner();

		if (StringUtils3.isEmpty(puid))
			where = "owner is null";
		else{			where = "owner = ? ";
		 selectionArgs.add(puid);}

		where = "siteId=? and unitId=? and " + where;
        selectionArgs.add(0, info.getSiteId());
		selectionArgs.add(1,info.getUnitId());
		try {
			if (NBSSQLiteInstrumentation.update(db,"subscription", values, where,
					selectionArgs.toArray(new String[selectionArgs.size()])) > 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// Assigns consecutive orders in list order; stops at the first failed update
	public synchronized boolean reorder(List<String> siteIds, String schoolId,String puid) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
		    return false;

		// A missing list or owner returns false before the transaction starts.
		if (siteIds == null || puid == null || "".equals(puid))
			return false;

		boolean ret = false;
		int order = 0;

		// All updates share one transaction, so when it is not marked successful every order set
		// in this call is rolled back.
		db.beginTransaction();

		try {
			for (String id:siteIds) {
				if (id == null)
					continue;

				RssCollectionsInfo info = find(id, schoolId, puid);
				if (info == null)
					continue;

				// Numbering counts only rows that were found, so ids {"a", null, "x", "b"} with
				// "x" absent give "a" order 1 and "b" order 2.
				info.setOrder(++order);
				// updateFrom is synchronized on this same object, which the current thread already
				// holds, so the nested call does not block.
				ret = updateFrom(info, info);
				if (!ret)
					break;
				
			}

			// ret stays false when no id matched, so nothing is committed and false is returned.
			if (ret)
				db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}

		return ret;
	}

	/**
	 * Sets the offline flag and stamps lastUpdate with the current time, which getOfflineList
	 * sorts by; returns true whenever the database is open.
	 */
	public synchronized boolean markReadOffline(String unitId, String puid, String siteId){
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen())
			return false;
		String sql="update subscription set readOffline=?,lastUpdate=?"
				+" where unitId=? and owner=? and siteId=?";
		NBSSQLiteInstrumentation.execSQL(db,sql, new String[]{"1",System.currentTimeMillis()+"",unitId,puid,siteId});
		return true;
	}
}
