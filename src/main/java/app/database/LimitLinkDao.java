/*
 * Binds database to the LimitLinkDbHelper singleton, which DbConfig opens with the limited-link
 * tables.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class LimitLinkDao extends BaseDao {
    public DatabaseManager database;

    public LimitLinkDao(Context context) {
        database = LimitLinkDbHelper.getInstance(context);
    }
}
