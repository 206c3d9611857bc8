/*
 * Binds database to the GroupDatabase singleton, which DbConfig opens as the chat file.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class ChatDao extends BaseDao {

    public DatabaseManager database;

    public ChatDao(Context context) {
        database = GroupDatabase.getInstance(context);
    }
}
