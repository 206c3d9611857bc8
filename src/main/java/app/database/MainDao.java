/*
 * Points database at the getInstance2 singleton that DbConfig initializes with the main file's
 * tables.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class MainDao extends BaseDao {

    public DatabaseManager database;

    public MainDao(Context context) {
        database = DatabaseManager.getInstance2(context);
    }
}
