/*
 * Describes the SQLite schema of the department table: its table name, 16 column names and a
 * parallel array of 16 SQL types, handed to the DaoHelper machinery through the TableSchema
 * overrides. The upgrade hook rebuilds the table from scratch for databases older than schema
 * version 14, which discards every stored department row.
 */
package app.contacts;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

/**
 * 部门通讯录 部门信息表
 */
public class ContactDepartmentTable extends TableSchema {

	/**
	 * Name passed to DaoHelper when the table is dropped and recreated in shouldUpgrade.
	 */
	public static final String tableName = "contact_department";
	/**
	 * 部门ID
	 */
	public static final String idColumn = "id";

	/**
	 * 部门名字
	 */
	public static final String nameColumn = "name";

	public static final String levelColumn = "level";

	/**
	 * 父部门ID
	 */
	public static final String pidColumn = "pid";

	public static final String typeColumn = "type";

	/**
	 * 是否是自定义部门
	 */
	public static final String customColumn = "custom";

	/**
	 * 创建者ID
	 */
	public static final String creatorIdColumn = "creatorid";

	/**
	 * 团队中的用户数量
	 */
	public static final String userCountColumn = "usercount";

	/**
	 * 配置信息
	 */
	public static final String configColumn = "config";

	/**
	 * 统一ID
	 */
	public static final String fidColumn = "fid";

	public static final String openColumn = "open";

	public static final String unitColumn = "unit";
	/**
	 * 名字全拼
	 */
	public static final String fullPinyinColumn = "fullpinyin";

	/**
	 * 简拼
	 */
	public static final String simplePinyinColumn = "simplepinyin";

	/**
	 * 通过ppath 来确定父子关系
	 */
	public static final String ppathColumn = "ppath";

	/**
	 * 是否隐藏用户
	 */
	public static final String hideUserColumn = "hideUser";
	public static final String indexIdColumn = "INDEX_ID";

	/**
	 * 所有字段名字集合
	 */
	public static final String[] columnNames = new String[] { idColumn, nameColumn, levelColumn, pidColumn, typeColumn, customColumn, creatorIdColumn
			, userCountColumn, configColumn, fidColumn, openColumn, unitColumn, fullPinyinColumn, simplePinyinColumn, ppathColumn, hideUserColumn };

	/**
	 * 所有字段 的属性
	 */
	public static final String[] columnTypes = new String[] { " integer", " text", " integer", " integer", " integer", " integer", " integer", " integer",
			" text", " text", " text", " text", " text", " text", " text", " integer" };

	/**
	 * Each getter returns the shared static array itself, so a caller that writes into it changes
	 * the schema seen by every later call.
	 */
	@Override
	public String getTableName() {
		return tableName;
	}

	/**
	 * The 16 names in columnNames line up by position with the 16 entries of columnTypes, e.g. id
	 * pairs with integer and name with text; adding a column means adding both at the same index.
	 */
	@Override
	public String[] getColumns() {
		return columnNames;
	}

	/**
	 * Returns null rather than an empty array, so no index is declared for this table.
	 */
	@Override
	public String[] getIndexColumns() {
		return null;
	}

	@Override
	public String[] getUniqueColumns() {
		return columnTypes;
	}

	@Override
	public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A database at version 13 or lower loses all its department rows here and gets an empty
		// table with the current columns; version 14 and above fall through and keep their data.
		if (oldVersion < 14) {
			// 旧版本的表先删除再重建
			DaoHelper.dropTable(db, getTableName());
			// Creation must follow the drop, since the old table under the same name would
			// otherwise still be in the way.
			DaoHelper.createTable(db, this, getTableName());
			// True reports that this hook already brought the table up to date.
			return true;
		}
		return false;
	}

}
