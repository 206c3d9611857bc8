/*
 * Binds database to the NoticeDatabase singleton, which DbConfig opens as the conversation file.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class ConversationDao extends BaseDao {

    public DatabaseManager database;

    public ConversationDao(Context context) {
        database = NoticeDatabase.getInstance(context);
    }
}
