/*
 * Gathers Android helpers: typed SharedPreferences reads and writes, recursive file deletion,
 * view-tree lookups, and a reflection mapper that copies the current Cursor row into a new bean.
 * For the mapper, cursorToBean asks getSetters for a per-class map from lowercased property names
 * to ColumnReader objects. ColumnReader.create picks the typed Cursor getter that matches each
 * setter's parameter type. The map is built once per class and kept in setterCache, so later calls
 * for the same class skip the reflection scan.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewParent;

import com.elnoren.android.log.LogFacade;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class AndroidUtil
{
	/**
	 * Filled lazily by getSetters: keyed by bean class, then by setter name without "set",
	 * lowercased (setUserName becomes "username").
	 */
	public static HashMap<Class<?>, HashMap<String, ColumnReader>> setterCache = new HashMap<Class<?>, HashMap<String, ColumnReader>>();

	/**
	 * Returns 1 if the path existed when called, otherwise 0; the results of the individual
	 * delete() calls are ignored. Children are removed before their directory, because delete() on
	 * a non-empty directory does nothing.
	 */
	public int deleteRecursively(File f){
		int i=0;		
		if(f.exists()){			
			if(f.isFile()){
				f.delete();
			}else if(f.isDirectory()){				
		        File[] file = f.listFiles();
		        for(int j = 0; j < file.length; j++){
		            deleteRecursively(file[j]);
		        }
				f.delete();
			}			
			i = 1;
		}else{			
			System.out.println("file not exist:" + f);
		}		
		return i;
  }

	public static final String logTag = "l";

	/**
	 * Missing keys read as false.
	 */
	public static boolean getBoolean2(Context context, String tableName, String key) {
		SharedPreferences sp = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	/**
	 * Missing keys read as 0.
	 */
	public static int getInt(Context context, String tableName, String key) {
		SharedPreferences sp = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
		if (sp.contains(key))
			return sp.getInt(key, 0);
		else
			return 0;
	}

	/**
	 * Missing keys read as an empty string.
	 */
	public static String getString3(Context context, String tableName, String key) {
		SharedPreferences sp = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * The store type is chosen from the lowercased runtime class name: Integer 5 gives
	 * "java.lang.integer" and goes through putInt. A type outside the five listed, such as Double,
	 * writes nothing, but commit still runs synchronously.
	 */
	public static void putValue(Context context, String tableName, String key, Object value) {
		String valueType = value.getClass().getName().toLowerCase(Locale.getDefault());
		SharedPreferences.Editor sepperferences = context.getSharedPreferences(tableName, Context.MODE_PRIVATE).edit();
		if ("java.lang.integer".equals(valueType))
			sepperferences.putInt(key, (Integer) value);
		else if ("java.lang.boolean".equals(valueType))
			sepperferences.putBoolean(key, (Boolean) value);
		else if ("java.lang.string".equals(valueType))
			sepperferences.putString(key, (String) value);
		else if ("java.lang.float".equals(valueType))
			sepperferences.putFloat(key, (Float) value);
		else if ("java.lang.long".equals(valueType))
			sepperferences.putLong(key, (Long) value);
		sepperferences.commit();
	}

	/**
	 * Needs a public no-arg constructor and a cursor already moved to a row. If construction
	 * fails, the error is logged and obj stays null, so every setter call fails, is logged, and
	 * null is returned. Column names match case-insensitively: "USER_ID" finds setUser_id. A
	 * column with no usable setter throws IllegalAccessError.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cursorToBean(Class<T> claz, Cursor cursor, String[] cols)
	{
		T obj = null;
		try
		{
			obj = claz.newInstance();
		}
		catch (Exception e)
		{
			LogFacade.createWriter().e(logTag, null, e);
		}

		// 取set方法
		HashMap<String,ColumnReader> setters = getSetters(claz);

		for (String col : cols)
		{
			ColumnReader reader = setters.get(col.toLowerCase(Locale.getDefault()));
			if (reader == null)
				throw new IllegalAccessError("Can't find \"" + col + "\"+ setter for " + claz + ".");
			try
			{
				// A failed read or setter call is logged and skipped, so the bean may come back
				// partly filled.
				reader.setter.invoke(obj, reader.readColumn(cursor, col));
			}
			catch (Exception e)
			{
				LogFacade.createWriter().e(logTag, null, e);
			}
		}

		return obj;
	}

	/**
	 * Scans public methods, inherited ones included, named set-something with exactly one
	 * parameter. Setters whose type ColumnReader.create rejects are left out. Overloads share one
	 * key, such as setAge(int) and setAge(String) under "age", and the one seen later in
	 * getMethods order wins.
	 */
	public static HashMap<String,ColumnReader> getSetters(Class<?> claz)
	{
		HashMap<String,ColumnReader> setters = setterCache.get(claz);
		if (setters == null)
		{
			setters = new HashMap<String,ColumnReader>();
			Method[] methods = claz.getMethods();
			for (Method m : methods)
			{
				String methodName = m.getName();
				if (methodName.startsWith("set"))
				{
					Class<?>[] argTypes = m.getParameterTypes();
					if (argTypes.length != 1)
						continue;
					String fieldName = methodName.substring(3).toLowerCase(Locale.getDefault());
					
					ColumnReader reader = ColumnReader.create(m, argTypes[0]);
					if (reader != null)
						setters.put(fieldName, reader);
				}
			}
			setterCache.put(claz, setters);
		}
		return setters;
	}

	/**
	 * Pairs a bean setter with the Cursor getter that yields a value of that setter's parameter
	 * type.
	 */
	public static abstract class ColumnReader
	{
		public Method setter;

		public abstract Object readColumn(Cursor cursor, String columnName);

		public ColumnReader(Method setter)
		{
			this.setter = setter;
		}

		/**
		 * Matches on Class.getName: primitive int, float, short, long, double, plus String and
		 * byte[] ("[B"). Anything else, such as boolean or boxed Integer, returns null and the
		 * setter is skipped.
		 */
		public static ColumnReader create(Method setter, Class<?> argType)
		{
			if ("int".equals(argType.getName()))
			{
				return new ColumnReader(setter) {
					@Override
					public Object readColumn(Cursor cursor, String columnName)
					{
						return cursor.getInt(cursor.getColumnIndex(columnName));
					}
				};
			}
			else if ("java.lang.String".equals(argType.getName()))
			{
				return new ColumnReader(setter) {
					@Override
					public Object readColumn(Cursor cursor, String columnName)
					{
						return cursor.getString(cursor.getColumnIndex(columnName));
					}
				};
			}
			else if ("float".equals(argType.getName()))
			{
				return new ColumnReader(setter) {
					@Override
					public Object readColumn(Cursor cursor, String columnName)
					{
						return cursor.getFloat(cursor.getColumnIndex(columnName));
					}
				};
			}
			else if ("short".equals(argType.getName()))
			{
				return new ColumnReader(setter) {
					@Override
					public Object readColumn(Cursor cursor, String columnName)
					{
						return cursor.getShort(cursor.getColumnIndex(columnName));
					}
				};
			}
			else if ("long".equals(argType.getName()))
			{
				return new ColumnReader(setter) {
					@Override
					public Object readColumn(Cursor cursor, String columnName)
					{
						return cursor.getLong(cursor.getColumnIndex(columnName));
					}
				};
			}
			else if ("[B".equals(argType.getName()))
			{
				return new ColumnReader(setter) {
					@Override
					public Object readColumn(Cursor cursor, String columnName)
					{
						return cursor.getBlob(cursor.getColumnIndex(columnName));
					}
				};
			}
			else if ("double".equals(argType.getName()))
			{
				return new ColumnReader(setter) {
					@Override
					public Object readColumn(Cursor cursor, String columnName)
					{
						return cursor.getDouble(cursor.getColumnIndex(columnName));
					}
				};
			}
			
			return null;
		}
	}

	/**
	 * deep 0 gives the parent and -1 gives the root view. For deep n ≥ 1, the loop starts at the
	 * parent, climbs one level per pass while counting from 1, and so returns the ancestor n+1
	 * levels up. For deep 1 that is the grandparent. Returns null if the tree ends first.
	 */
	public static View getAncestorView(View view, int deep) {
		if (deep < -1)
			throw new IllegalArgumentException("deep must be >= -1 ");
		if (deep == 0)
			return (View) view.getParent();
		if (-1 == deep)
			return view.getRootView();
		int i = 1;
		ViewParent viewParent = view.getParent();
		while (viewParent != null && (viewParent = viewParent.getParent()) != null) {
			if (i++ == deep)
				return (View) viewParent;

		}
		return null;
	}

	public static View getParentView(View view) {
		return getAncestorView(view, 0);
	}

	public static <T extends View> T findActivityView (Activity activity, int viewId) {
		return activity.findViewById(viewId);
	}

	public static <T extends View> T findChildView (View parent, int viewId) {
		return parent.findViewById(viewId);
	}
}
