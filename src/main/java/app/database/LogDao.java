/*
 * Binds database to the LogDbHelper singleton, which DbConfig opens with the log file's tables.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class LogDao extends BaseDao {

    public DatabaseManager database;

    public LogDao(Context context) {
        database = LogDbHelper.getInstance(context);
    }
}
