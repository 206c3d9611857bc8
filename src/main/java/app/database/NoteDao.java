/*
 * Gives subclasses such as NoteImageDao the NoteDbHelper singleton, which DbConfig binds to the
 * note file.
 */
package app.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

public class NoteDao extends BaseDao{

    public DatabaseManager database;

    public NoteDao(Context context){
        database = NoteDbHelper.getInstance(context);
    }
}
