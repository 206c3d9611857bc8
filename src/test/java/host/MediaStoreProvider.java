package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store (content://media), which the Robolectric host lacks: the index a phone's media scanner keeps
 * of the user's files, in one table as on a device (external/file, and images/media, video/media, audio/media and
 * downloads as views of it; an id on the end for one row). host.Start adds each file its file: step puts on the device;
 * the app's galleries, pickers and file browsers query it and read a file through it; what the app inserts (a picture
 * saved to the gallery) is kept the same way, its file written through openFile.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> COLUMNS = Arrays.asList("_id", "_data", "_display_name", "title", "mime_type",
            "media_type", "_size", "date_added", "date_modified", "datetaken", "width", "height", "orientation",
            "duration", "bucket_id", "bucket_display_name", "parent", "relative_path", "volume_name", "is_pending", "is_music");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, duration INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, parent INTEGER, relative_path TEXT, volume_name TEXT, is_pending INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        return true;
    }

    /** A file on the device's storage, as the media scanner indexes it; its content Uri. */
    public Uri add(File file) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        return insert(MediaStore.Files.getContentUri("external"), v);
    }

    /** The MIME type a device gives a file name (by its extension). */
    public static String mimeOf(String name) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name.replace(' ', '_')).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    /** The view a Uri names: the rows it holds, as a where clause. */
    private static String where(Uri uri) {
        List<String> s = uri.getPathSegments();
        String kind = s.size() > 1 ? s.get(1) : "";
        String where = kind.equals("images") ? "media_type = 1" : kind.equals("audio") ? "media_type = 2"
                : kind.equals("video") ? "media_type = 3" : kind.equals("downloads") ? "relative_path LIKE 'Download/%'"
                : kind.equals("file") ? "1" : "0";
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? where + " AND _id = " + last : where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // no thumbnails are kept (none made yet, as on a fresh device): a reader falls back to the file itself
        if (uri.getPathSegments().contains("thumbnails")) return new MatrixCursor(projection != null ? projection : new String[]{"_data"});
        List<String> columns = new ArrayList<>();
        for (String c : projection != null ? projection : COLUMNS.toArray(new String[0])) {
            // a column this index doesn't keep is answered empty
            columns.add(c.matches("\\w+") && !COLUMNS.contains(c.toLowerCase()) ? "NULL AS " + c : c);
        }
        String sel = where(uri) + (selection != null && !selection.isEmpty() ? " AND (" + selection + ")" : "");
        return db.query("files", columns.toArray(new String[0]), sel, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        File root = Environment.getExternalStorageDirectory();
        String name = v.getAsString("_display_name");
        if (v.getAsString("_data") == null) {
            String dir = v.getAsString("relative_path") != null ? v.getAsString("relative_path") : Environment.DIRECTORY_DOWNLOADS;
            v.put("_data", new File(new File(root, dir), name).getAbsolutePath());
        }
        File file = new File(v.getAsString("_data"));
        if (name == null) v.put("_display_name", name = file.getName());
        if (v.getAsString("mime_type") == null) v.put("mime_type", mimeOf(name));
        String mime = v.getAsString("mime_type");
        v.put("media_type", mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0);
        v.put("is_music", mime.startsWith("audio/") ? 1 : 0);
        v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("relative_path", root.toPath().relativize(file.getParentFile().toPath()) + "/");
        v.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        v.put("bucket_display_name", file.getParentFile().getName());
        v.put("volume_name", "external_primary");
        long now = System.currentTimeMillis();
        v.put("date_added", now / 1000);
        v.put("date_modified", (file.exists() ? file.lastModified() : now) / 1000);
        v.put("datetaken", file.exists() ? file.lastModified() : now);
        v.put("_size", file.length());
        if (mime.startsWith("image/")) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, o);
            } catch (IOException e) {
                // not there yet: the app writes it next
            }
            v.put("width", o.outWidth);
            v.put("height", o.outHeight);
        }
        long id = db.insert("files", null, v);
        String kind = mime.startsWith("image/") ? "images" : mime.startsWith("audio/") ? "audio" : mime.startsWith("video/") ? "video" : null;
        return kind != null ? ContentUris.withAppendedId(Uri.parse("content://media/external/" + kind + "/media"), id)
                : ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String where = where(uri) + (selection != null ? " AND (" + selection + ")" : "");
        ContentValues v = new ContentValues(values);
        // a pending item published (is_pending 0) has its file written by now: its size is read, as a device's scan does
        if (Integer.valueOf(0).equals(values.getAsInteger("is_pending"))) {
            try (Cursor c = db.query("files", new String[]{"_data"}, where, args, null, null, null)) {
                if (c.moveToFirst()) v.put("_size", new File(c.getString(0)).length());
            }
        }
        return db.update("files", v, where, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri) + (selection != null ? " AND (" + selection + ")" : ""), args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            if (mode.contains("w")) file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
