package dbutil;

import android.database.Cursor;

/** Column lookups of a cursor by name. */
public class CursorColumns {
    /** The index of the named column, or -1 when the cursor has no such column. */
    public static int getColumnIndex(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }
}
