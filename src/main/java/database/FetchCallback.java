package database;

import com.elnoren.core.dao.TableSchema;

/**
 * Schema of the note_imgs table (the pictures of notes, read and written by NoteImageDao); id holds
 * the picture's code and gets a unique index when the table is created.
 */
public class FetchCallback extends TableSchema {
    public static final String TABLE_NAME = "note_imgs";

    public static final String[] COLUMNS = new String[]{
            "id", "img_url", "litimg", "width", "height", "lit_width", "lit_height", "local_path",
            "is_uploadoriginal", "local_file_time"
    };

    /** In the order of COLUMNS. */
    public static final String[] COLUMN_TYPES = new String[]{
            TEXT_TYPE, TEXT_TYPE, TEXT_TYPE, INTEGER_TYPE, INTEGER_TYPE, INTEGER_TYPE, INTEGER_TYPE, TEXT_TYPE,
            INTEGER_TYPE, INTEGER_TYPE
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }
}
