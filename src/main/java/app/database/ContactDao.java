/*
 * Binds database to the ChatDatabase singleton, which DbConfig opens as the contact file.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class ContactDao extends BaseDao {

    public DatabaseManager database;

    public ContactDao(Context context) {
        database = ChatDatabase.getInstance(context);
    }
}
