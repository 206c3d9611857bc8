/*
 * Binds database to the TopicDbHelper singleton, which DbConfig opens with the topic file's
 * tables.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class TopicDao extends BaseDao{

    public DatabaseManager database;

    public TopicDao(Context context){
        database = TopicDbHelper.getInstance(context);
    }
}
