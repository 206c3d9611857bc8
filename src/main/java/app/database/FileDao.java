/*
 * Binds database to the NoteDatabase singleton, which DbConfig opens with the file database's
 * tables.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class FileDao extends BaseDao {

    public DatabaseManager database;

    public FileDao(Context context) {
        database = NoteDatabase.getInstance(context);
    }
}
