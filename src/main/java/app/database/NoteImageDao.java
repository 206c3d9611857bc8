/*
 * Stores and looks up note image metadata in the note_imgs table of the database reached through
 * NoteDao. Lookups run a query, map one row through NOTE_IMAGE_MAPPER, and then check it for
 * staleness. If a row records a local file time, its path is an existing file, and that file's
 * lastModified differs, the row is deleted and null is returned. Writes fill local_file_time from
 * the file while it is still zero, which gives later lookups their baseline. The InDb variants
 * take a caller's SQLiteDatabase so several calls can share one transaction. save and
 * fillImageDetails lock on the instance.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.note.NoteImage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends NoteDao, so the inherited database field is the NoteDbHelper singleton.
 */
@NBSInstrumented
public class NoteImageDao extends NoteDao {

    /**
     * Shared instance set by getInstance. save and fillImageDetails lock on the instance, so an
     * extra object made with the public constructor would not share that lock.
     */
    public static NoteImageDao instance;

    public NoteImageDao(Context context) {
        super(context);
    }

    /**
     * Keeps the application context rather than the caller's, so an Activity passed here is not
     * held by the static field.
     */
    public synchronized static NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns false for a null or empty code without querying. Otherwise the inherited
     * exist(Cursor) decides from the id match.
     */
    public boolean exist(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        SQLiteDatabase db = database.getReadDatabase();
        Cursor c = NBSSQLiteInstrumentation.query(db, getTableName(), null, getIdWhereClause(), new String[]{code}, null, null, null);
        return exist(c);
    }

    public List<NoteImage> getAll() {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "note_imgs", null, null, null, null, null, null);
        return query(cursor, NOTE_IMAGE_MAPPER);
    }

    /**
     * Returns null for a null or empty code before any query runs.
     */
    public NoteImage getById(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "note_imgs", null, getIdWhereClause(),
                new String[]{code}, null, null, null);
        NoteImage noteImage = get(cursor, NOTE_IMAGE_MAPPER);
        // Staleness example: stored local_file_time is 1000 and the file at local_path now reports
        // 2000, so the row is deleted and null is returned. If the file is gone, isFile is false
        // and the row is returned as stored.
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File imageFile = new File(noteImage.getLocalPath());
            if (imageFile.isFile() && imageFile.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                return null;
            }
        }
        return noteImage;
    }

    /**
     * Same lookup on a caller-supplied handle, returning null when db is null. A stale row is
     * still removed through deleteById, which opens this DAO's own database rather than db.
     */
    public NoteImage getByIdInDb(String code, SQLiteDatabase db) {
        if (db == null) {
            return null;
        }
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "note_imgs", null, getIdWhereClause(),
                new String[]{code}, null, null, null);
        NoteImage noteImage = get(cursor, NOTE_IMAGE_MAPPER);
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File imageFile = new File(noteImage.getLocalPath());
            if (imageFile.isFile() && imageFile.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                return null;
            }
        }
        return noteImage;
    }

    /**
     * Finds a row by exact img_url and applies the same file-time staleness check as getById.
     */
    public NoteImage getByUrl(String url) {
        SQLiteDatabase db = database.getReadDatabase();
        String selection = "img_url =?";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "note_imgs", null, selection,
                new String[]{url}, null, null, null);
        NoteImage noteImage = get(cursor, NOTE_IMAGE_MAPPER);
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File imageFile = new File(noteImage.getLocalPath());
            if (imageFile.isFile() && imageFile.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                return null;
            }
        }
        return noteImage;
    }

    /**
     * Compares the argument with the local_path column and applies the staleness check as in
     * getById.
     */
    public NoteImage getByLocalPath(String url) {
        SQLiteDatabase db = database.getReadDatabase();
        String selection = "local_path =?";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "note_imgs", null, selection,
                new String[]{url}, null, null, null);
        NoteImage noteImage = get(cursor, NOTE_IMAGE_MAPPER);
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File imageFile = new File(noteImage.getLocalPath());
            if (imageFile.isFile() && imageFile.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                return null;
            }
        }
        return noteImage;
    }

    /**
     * Matches the file_Uri column and checks staleness against the path of getFileUri() rather
     * than local_path.
     */
    public NoteImage getByFileUri(String url) {
        SQLiteDatabase db = database.getReadDatabase();
        String selection = "file_Uri =?";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "note_imgs", null, selection,
                new String[]{url}, null, null, null);
        NoteImage noteImage = get(cursor, NOTE_IMAGE_MAPPER);
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getFileUri().getPath())) {
            File imageFile = new File(noteImage.getFileUri().getPath());
            if (imageFile.isFile() && imageFile.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                return null;
            }
        }
        return noteImage;
    }

    /**
     * One argument fills both placeholders, so a row matches when either column equals value. db
     * is not checked for null here.
     */
    public NoteImage getByPathOrUrl(String value, SQLiteDatabase db) {
        String selection = "local_path =? or img_url =?";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "note_imgs", null, selection,
                new String[]{value,value}, null, null, null);
        NoteImage noteImage = get(cursor, NOTE_IMAGE_MAPPER);
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File imageFile = new File(noteImage.getLocalPath());
            if (imageFile.isFile() && imageFile.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                return null;
            }
        }
        return noteImage;
    }

    /**
     * Returns null, not an empty list, for null or empty input. All lookups share one
     * write-database transaction. Results keep input order and skip unmatched paths, so the list
     * can be shorter than path.
     */
    public List<NoteImage> getByLocalPaths(List<String> path) {
        List<NoteImage> images = null;
        if (path != null && !path.isEmpty()) {
            images = new ArrayList<>();
            SQLiteDatabase db = database.getWriteDatabase();
            db.beginTransaction();
            for (String imagePath : path) {
                NoteImage image = getByPathOrUrl(imagePath, db);
                if (image != null) {
                    images.add(image);
                }
            }
            // Marked successful without checking any result, since no step in the loop reports
            // failure.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return images;
    }

    /**
     * Fills the caller's images in place from stored rows and returns the same list. Null or empty
     * input comes back untouched. It locks the instance like save, so a save cannot interleave
     * with the read and the stale-row deletes.
     */
    public List<NoteImage> fillImageDetails(List<NoteImage> imageList){
        synchronized(this){
            if(imageList != null && !imageList.isEmpty()){
                SQLiteDatabase db = database.getReadDatabase();

                StringBuilder stb = new StringBuilder();
                for(int i=0; i<imageList.size(); i++){
                    NoteImage image = imageList.get(i);
                    // Images with a null or empty code are left out of the query and keep their
                    // fields.
                    if(image != null && !TextUtils.isEmpty(image.getCode())){
                        if(stb.length() > 0){
                            stb.append(",");
                        }
                        // sqlEscapeString quotes and escapes each code. For example, codes a and
                        // b'c become 'a','b''c', so the id in (...) clause needs no bind
                        // arguments.
                        stb.append(DatabaseUtils.sqlEscapeString(image.getCode()));
                    }
                }

                LogFacade.createWriter().i("convertFromMyNote", "------getNoteImageByIds------stb====" + stb.toString());
                String where = "id in (" + stb.toString() + ")";
                // Empty selection arguments, because every value is already inlined in where.
                Cursor cursor = NBSSQLiteInstrumentation.query(db, "note_imgs", null, where, new String[]{}, null, null, null);
                List<NoteImage> imageResult = query(cursor, NOTE_IMAGE_MAPPER);
                if (imageResult != null && !imageResult.isEmpty()) {
                    LogFacade.createWriter().i("convertFromMyNote", "------getNoteImageByIds------imageList====" + imageResult.size());
                    // Walks backwards so that removing a stale entry does not shift the indices
                    // still to be visited.
                    for(int i=imageResult.size()-1; i>=0; i--){
                        NoteImage noteImage = imageResult.get(i);
                        // A stale row is deleted from the table and dropped from the result, so
                        // the matching caller image keeps the fields it already had.
                        if(noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())){
                            File imageFile = new File(noteImage.getLocalPath());
                            if(imageFile.isFile() && imageFile.lastModified() != noteImage.getLocalFileTime()){
                                LogFacade.createWriter().i("convertFromMyNote", "------getNoteImageByIds------file.lastModified() != noteImage.getLocalFileTime()--------");
                                deleteById(noteImage.getCode());
                                imageResult.remove(noteImage);
                                continue;
                            }
                        }
                        // Every input image with the same code is updated, so duplicates in
                        // imageList all receive the stored values. The code itself is not copied.
                        for(NoteImage image : imageList) {
                            if(image != null && TextUtils.equals(image.getCode(), noteImage.getCode())){
                                LogFacade.createWriter().i("convertFromMyNote", "------getNoteImageByIds------image----code----" + image.getCode());
                                image.setImgUrl(noteImage.getImgUrl());
                                image.setLocalFileTime(noteImage.getLocalFileTime());
                                image.setHeight(noteImage.getHeight());
                                image.setWidth(noteImage.getWidth());
                                image.setLitWidth(noteImage.getLitWidth());
                                image.setLitHeight(noteImage.getLitHeight());
                                image.setLitimg(noteImage.getLitimg());
                                image.setUploadOriginal(noteImage.isUploadOriginal());

                                image.setLocalPath(noteImage.getLocalPath());
                            }
                        }
                    }
                }
            }
            return imageList;
        }
    }

    /**
     * Deletes through the handle from getReadDatabase and returns true when at least one row
     * matched the id.
     */
    public boolean deleteById(String code) {
        SQLiteDatabase db = database.getReadDatabase();
        int result = NBSSQLiteInstrumentation.delete(db, "note_imgs", getIdWhereClause(), new String[]{code});
        return result > 0;
    }

    /**
     * Removes only rows whose id is null and that share the image's url or local path, so rows
     * already keyed by a code are kept. Returns false without touching the database when both
     * fields are empty.
     */
    public boolean deleteByUrlOrPath(NoteImage image) {
        List<String> whereList = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        if (!TextUtils.isEmpty(image.getImgUrl())) {
            whereList.add("img_url=?");
            whereArgs.add(image.getImgUrl());
        }
        if (!TextUtils.isEmpty(image.getLocalPath())) {
            whereList.add("local_path=?");
            whereArgs.add(image.getLocalPath());
        }
        if (whereList.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = database.getWriteDatabase();
        StringBuilder where = new StringBuilder();
        where.append("id").append(" is null and ");
        // The parentheses keep the or inside the id test. With both values the clause is id is
        // null and (img_url=? or local_path=?) with args [url, path]. With only a path it is id is
        // null and local_path=?.
        if (whereList.size() > 1) {
            where.append("(");
        }
        for (int i = 0; i < whereList.size(); i++) {
            String w = whereList.get(i);
            if (i > 0) {
                where.append(" or ");
            }
            where.append(w);
        }
        if (whereList.size() > 1) {
            where.append(")");
        }
        int result = NBSSQLiteInstrumentation.delete(db, "note_imgs", where.toString(),
                whereArgs.toArray(new String[0]));
        return result > 0;
    }

    /**
     * Always returns true; the count of deleted rows is not checked.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = database.getWriteDatabase();
        NBSSQLiteInstrumentation.delete(db, "note_imgs", null, null);
        return true;
    }

    /**
     * Used by exist and existsInDb. The other queries write note_imgs out directly, so a rename
     * has to change both.
     */
    public final String getTableName() {
        return "note_imgs";
    }

    /**
     * Id match used by exist, getById, deleteById and update. The single placeholder takes the
     * image code.
     */
    public final String getIdWhereClause() {
        return "id = ?";
    }

    /**
     * Changes image itself: when local_file_time is 0 and local_path is an existing file, its
     * lastModified is recorded first. insert returns the new row id or -1, so true means a row was
     * added.
     */
    public boolean insertImage(NoteImage image) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File imageFile = new File(image.getLocalPath());
            if (imageFile.isFile()) {
                image.setLocalFileTime(imageFile.lastModified());
            }
        }
        ContentValues cv = toContentValues(image);
        long result = NBSSQLiteInstrumentation.insert(db, "note_imgs", null, cv);
        return result > 0;
    }

    /**
     * Same as insertImage on a caller's handle; returns false if db is null.
     */
    public boolean insertInDb(NoteImage image, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File imageFile = new File(image.getLocalPath());
            if (imageFile.isFile()) {
                image.setLocalFileTime(imageFile.lastModified());
            }
        }
        ContentValues cv = toContentValues(image);
        long result = NBSSQLiteInstrumentation.insert(db, "note_imgs", null, cv);
        return result > 0;
    }

    /**
     * All or nothing: the first failed insert stops the loop and leaves the transaction unmarked,
     * so endTransaction rolls back the earlier rows. Unlike insertImage it does not fill
     * local_file_time, so rows stored with 0 are never treated as stale. A null list throws on
     * iteration.
     */
    public boolean insertAll(List<NoteImage> list_noteInfo) {
        boolean insert = true;
        SQLiteDatabase db = database.getWriteDatabase();
        db.beginTransaction();
        for (NoteImage image : list_noteInfo) {
            ContentValues cv = toContentValues(image);
            long result = NBSSQLiteInstrumentation.insert(db, "note_imgs", null, cv);
            if (result <= 0) {
                insert = false;
                break;
            }
        }
        if (insert) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return insert;
    }

    /**
     * Fills local_file_time as insertImage does, then rewrites every mapped column of the row
     * whose id equals the code. Returns true when a row changed.
     */
    public boolean update(NoteImage image) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File imageFile = new File(image.getLocalPath());
            if (imageFile.isFile()) {
                image.setLocalFileTime(imageFile.lastModified());
            }
        }
        ContentValues cv = toContentValues(image);
        int result = NBSSQLiteInstrumentation.update(db, "note_imgs", cv, getIdWhereClause(),
                new String[]{image.getCode()});
        return result > 0;
    }

    /**
     * Same as update on a caller's handle; returns false if db is null.
     */
    public boolean updateInDb(NoteImage image, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File imageFile = new File(image.getLocalPath());
            if (imageFile.isFile()) {
                image.setLocalFileTime(imageFile.lastModified());
            }
        }
        ContentValues cv = toContentValues(image);
        int result = NBSSQLiteInstrumentation.update(db, "note_imgs", cv, getIdWhereClause(), new String[]{image.getCode()});
        return result > 0;
    }

    /**
     * Locking the instance means two saves of the same code cannot both find no row and insert
     * twice. Example: an image first stored with no code under url U, then saved with code C and
     * url U, has the id-less U row removed before C is inserted.
     */
    public boolean save(NoteImage image) {
        synchronized (this) {
            boolean exist = exist(image.getCode());
            if (exist) {
                return update(image);
            } else {
                deleteByUrlOrPath(image);//删除无id且地址相同的旧记录
                return insertImage(image);
            }
        }
    }

    /**
     * Not synchronized; it runs on the caller's handle. Concatenation turns a null code into the
     * text null, which passes existsInDb's empty check. Unlike save, it does not remove id-less
     * rows with the same address first.
     */
    public boolean saveInDb(NoteImage image, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        boolean exist = existsInDb(image.getCode() + "", db);
        if (exist) {
            return updateInDb(image, db);
        } else {
            return insertInDb(image, db);
        }
    }

    /**
     * Like exist but on a caller's handle; an empty code returns false.
     */
    public boolean existsInDb(String code, SQLiteDatabase db) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        Cursor c = NBSSQLiteInstrumentation.query(db, getTableName(), null, getIdWhereClause(), new String[]{code}, null, null, null);
        return exist(c);
    }

    /**
     * Column mapping shared by every insert and update. The boolean is stored as an integer, which
     * NOTE_IMAGE_MAPPER reads back by comparing it with 1.
     */
    public final ContentValues toContentValues(NoteImage image) {
        ContentValues cv = new ContentValues();
        cv.put("id", image.getCode());
        cv.put("img_url", image.getImgUrl());
        cv.put("litimg", image.getLitimg());
        cv.put("width", image.getWidth());
        cv.put("height", image.getHeight());
        cv.put("lit_width", image.getLitWidth());
        cv.put("lit_height", image.getLitHeight());
        cv.put("local_path", image.getLocalPath());
        cv.put("is_uploadoriginal", image.isUploadOriginal());
        cv.put("local_file_time", image.getLocalFileTime());
        return cv;
    }

    /**
     * Reads each column by name, so column order in the table does not matter. It reverses
     * toContentValues, and local_file_time is read as a long so millisecond times stay intact.
     */
    public static final RowMapper<NoteImage> NOTE_IMAGE_MAPPER = new AbstractRowMapper<NoteImage>() {
        @Override
        public NoteImage mapRow(Cursor cursor) throws SQLiteException {
            NoteImage image = new NoteImage();
            image.setCode(getString(cursor, "id"));
            image.setImgUrl(getString(cursor, "img_url"));
            image.setLitimg(getString(cursor, "litimg"));
            image.setWidth(getInt(cursor, "width"));
            image.setHeight(getInt(cursor, "height"));
            image.setLitWidth(getInt(cursor, "lit_width"));
            image.setLitHeight(getInt(cursor, "lit_height"));
            image.setLocalPath(getString(cursor, "local_path"));
            image.setUploadOriginal(1 == getInt(cursor, "is_uploadoriginal"));
            image.setLocalFileTime(getLong(cursor, "local_file_time"));
            return image;
        }
    };
}
