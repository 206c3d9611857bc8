/*
 * Reads MediaStore rows into typed column objects and writes new images and videos into shared
 * Pictures and Movies folders. Reads go through query*List, which calls createColumns to build
 * each object and its content URI, then fillColumns, which picks the type-specific fill method;
 * each of those runs fillBaseColumns first. The load*List methods run the same queries on a
 * background job and post the result to LiveData. Writes branch on SDK level: below Q they write a
 * real file and insert a row by path; from Q they insert a pending row, stream bytes into it, then
 * publish it. Every writer takes its subfolder from getMediaFolderName.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.provider.columns.AudioColumns;
import com.elnoren.android.provider.columns.FileColumns;
import com.elnoren.android.provider.columns.ImageColumns;
import com.elnoren.android.provider.columns.MediaColumns;
import com.elnoren.android.provider.columns.VideoColumns;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.file.FileUtils2;
import app.file.MediaTypes;

import task.JobFactory;
import task.TaskCallback;

import appinfo.AppInfo2;
import filter.MediaFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, and mediaFolderName is the only mutable state, shared by all writers in
 * the process.
 */
@NBSInstrumented
public class MediaStoreUtils {
    /**
     * Used as the top folder of the absolute path below Q and as the first segment of
     * relative_path from Q, so both branches end up in the same visible folder.
     */
    public static final String picturesDirectory = Environment.DIRECTORY_PICTURES;
    public static final String moviesDirectory = Environment.DIRECTORY_MOVIES;

    /**
     * Process-wide subfolder name read by every save and copy method; a change made through
     * setMediaFolderName affects all later saves, and null means the package name is used instead.
     */
    public static String mediaFolderName = AppInfo2.getAppName();

    /**
     * Null is accepted and makes getMediaFolderName fall back to the package name; the value is
     * stored as given, with no checks.
     */
    public static void setMediaFolderName(@Nullable String mediaAppDirectory) {
        mediaFolderName = mediaAppDirectory;
    }

    /**
     * Builds the typed object for the cursor's current row and sets only its id, volume and
     * content URI, so the caller must have moved the cursor to a row and must still call a fill
     * method. If the row has no _id column, id stays 0 and the URI ends in /0.
     */
    public static <T extends MediaColumns> T createColumns(Cursor c, Class<T> mediaColumns, String volumeName) {
        int col;

        long id = 0;
        col = c.getColumnIndex("_id");
        if (col != -1) {
            id = c.getLong(col);
        }

        // The column name is chosen by SDK level; when that column exists and holds a non-empty
        // value it replaces the volumeName argument, so the row's own volume wins over the
        // caller's default.
        col = c.getColumnIndex(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.MediaColumns.VOLUME_NAME : "external");
        if (col != -1) {
            String tmp = c.getString(col);
            if (tmp != null && tmp.length() != 0) {
                volumeName = tmp;
            }
        }

        MediaColumns columns;
        if (AudioColumns.class.isAssignableFrom(mediaColumns)) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volumeName), id);
            columns = new AudioColumns(uri);
        } else if (ImageColumns.class.isAssignableFrom(mediaColumns)) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(volumeName), id);
            columns = new ImageColumns(uri);
        } else if (VideoColumns.class.isAssignableFrom(mediaColumns)) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(volumeName), id);
            columns = new VideoColumns(uri);
        } else if (FileColumns.class.isAssignableFrom(mediaColumns)) {
            // The Files collection has a two-argument getContentUri that takes the id directly
            // instead of appending it.
            Uri uri = MediaStore.Files.getContentUri(volumeName, id);
            columns = new FileColumns(uri);
        } else {
            throw new RuntimeException("创建 MediaColumns 失败: " + mediaColumns.getName());
        }
        // Setting the volume here means fillBaseColumns later finds it non-null and leaves it
        // unchanged even if the projection includes volume_name.
        columns.set_id(id);
        columns.setVolume_name(volumeName);
        // Unchecked because of erasure; the object is exactly one of the four types created above,
        // never a subclass of them.
        return (T) columns;
    }


    /**
     * Base fields are filled first, then the audio-only ones; a name is read only if it is both in
     * columnNames and present in the cursor, so every other field keeps its default. album_id is
     * read as a string while artist_id is read as an int.
     */
    public static void fillAudioColumns(Cursor c, String[] columnNames, AudioColumns columns) {
        int col;

        fillBaseColumns(c, columnNames, columns);

        // getColumnIndex returns -1 for an unknown or misspelled name, which is skipped silently
        // rather than throwing.
        for (String projection : columnNames) {
            col = c.getColumnIndex(projection);

            if (col != -1) {
                switch (projection) {
                    case "album":
                        columns.setAlbum(c.getString(col));
                        break;
                    case "album_id":
                        columns.setAlbum_id(c.getString(col));
                        break;
                    case "album_key":
                        columns.setAlbum_key(c.getString(col));
                        break;
                    case "artist":
                        columns.setArtist(c.getString(col));
                        break;
                    case "artist_id":
                        columns.setArtist_id(c.getInt(col));
                        break;
                    case "artist_key":
                        columns.setArtist_key(c.getString(col));
                        break;
                    case "bookmark":
                        columns.setBookmark(c.getInt(col));
                        break;
                    case "composer":
                        columns.setComposer(c.getString(col));
                        break;
                    case "is_alarm":
                        columns.setIs_alarm(c.getInt(col));
                        break;
                    case "is_audiobook":
                        columns.setIs_audiobook(c.getInt(col));
                        break;
                    case "is_music":
                        columns.setIs_music(c.getInt(col));
                        break;
                    case "is_notification":
                        columns.setIs_notification(c.getInt(col));
                        break;
                    case "is_podcast":
                        columns.setIs_podcast(c.getInt(col));
                        break;
                    case "is_ringtone":
                        columns.setIs_ringtone(c.getInt(col));
                        break;
                    case "title_key":
                        columns.setTitle_key(c.getString(col));
                        break;
                    case "track":
                        columns.setTrack(c.getInt(col));
                        break;
                    case "year":
                        columns.setYear(c.getInt(col));
                        break;
                }
            }
        }
    }

    /**
     * Dispatches on the runtime type of columns, not on the cursor's contents. Each typed method
     * calls fillBaseColumns itself, so callers never call it separately, and a plain MediaColumns
     * gets only the base fields.
     */
    public static void fillColumns(Cursor c, String[] columnNames, MediaColumns columns) {
        if (columns instanceof ImageColumns) {
            fillImageColumns(c, columnNames, (ImageColumns) columns);
        } else if (columns instanceof AudioColumns) {
            fillAudioColumns(c, columnNames, (AudioColumns) columns);
        } else if (columns instanceof VideoColumns) {
            fillVideoColumns(c, columnNames, (VideoColumns) columns);
        } else if (columns instanceof FileColumns) {
            fillFileColumns(c, columnNames, (FileColumns) columns);
        } else {
            fillBaseColumns(c, columnNames, columns);
        }
    }

    /**
     * mime_type and title are also handled in fillBaseColumns; here they are read again from the
     * same cursor column, so the final value is the same.
     */
    public static void fillFileColumns(Cursor c, String[] columnNames, FileColumns columns) {
        int col;

        fillBaseColumns(c, columnNames, columns);

        for (String projection : columnNames) {
            col = c.getColumnIndex(projection);

            if (col != -1) {
                switch (projection) {
                    case "media_type":
                        columns.setMedia_type(c.getInt(col));
                        break;
                    case "mime_type":
                        columns.setMime_type(c.getString(col));
                        break;
                    case "parent":
                        columns.setParent(c.getInt(col));
                        break;
                    case "title":
                        columns.setTitle(c.getString(col));
                        break;
                }
            }
        }
    }

    /**
     * Only four image-specific names are handled; width and height are read as int, and isprivate
     * maps to setIsprivate.
     */
    public static void fillImageColumns(Cursor c, String[] columnNames, ImageColumns columns) {
        int col;

        fillBaseColumns(c, columnNames, columns);

        for (String projection : columnNames) {
            col = c.getColumnIndex(projection);

            if (col != -1) {
                switch (projection) {
                    case "description":
                        columns.setDescription(c.getString(col));
                        break;
                    case "height":
                        columns.setHeight(c.getInt(col));
                        break;
                    case "isprivate":
                        columns.setIsprivate(c.getInt(col));
                        break;
                    case "width":
                        columns.setWidth(c.getInt(col));
                        break;
                }
            }
        }
    }

    /**
     * Shared by every typed fill method. Each requested name is matched against a fixed set of
     * MediaStore column names, and any name not in the switch is ignored, so extra projection
     * entries do no harm.
     */
    public static void fillBaseColumns(Cursor c, String[] columnNames, MediaColumns columns) {
        int col;

        for (String projection : columnNames) {
            col = c.getColumnIndex(projection);

            if (col != -1) {
                switch (projection) {
                    case "bucket_display_name":
                        columns.setBucket_display_name(c.getString(col));
                        break;
                    case "bucket_id":
                        columns.setBucket_id(c.getInt(col));
                        break;
                    case "date_added":
                        columns.setDate_added(c.getLong(col));
                        break;
                    case "date_expires":
                        columns.setDate_expires(c.getLong(col));
                        break;
                    case "date_modified":
                        columns.setDate_modified(c.getLong(col));
                        break;
                    case "_data":
                        columns.setData(c.getString(col));
                        break;
                    case "datetaken":
                        columns.setDatetaken(c.getLong(col));
                        break;
                    case "_display_name":
                        columns.setDisplay_name(c.getString(col));
                        break;
                    case "document_id":
                        columns.setDocument_id(c.getString(col));
                        break;
                    case "duration":
                        columns.setDuration(c.getLong(col));
                        break;
                    case "instance_id":
                        columns.setInstance_id(c.getString(col));
                        break;
                    case "is_pending":
                        columns.setIs_pending(c.getInt(col));
                        break;
                    case "mime_type":
                        columns.setMime_type(c.getString(col));
                        break;
                    case "orientation":
                        columns.setOrientation(c.getInt(col));
                        break;
                    case "original_document_id":
                        columns.setOriginal_document_id(c.getString(col));
                        break;
                    case "owner_package_name":
                        columns.setOwner_package_name(c.getString(col));
                        break;
                    case "relative_path":
                        columns.setRelative_path(c.getString(col));
                        break;
                    case "_size":
                        columns.setSize(c.getLong(col));
                        break;
                    case "title":
                        columns.setTitle(c.getString(col));
                        break;
                    case "volume_name":
                        // The cursor's volume_name is taken only if nothing set it yet;
                        // createColumns and queryMediaColumns both set it beforehand, so on those
                        // paths the earlier value is kept.
                        if (columns.getVolume_name() == null) {
                            columns.setVolume_name(c.getString(col));
                        }
                        break;
                    // This overwrites the id, but the content URI given to the constructor was
                    // already built from the id read in createColumns; both come from the same
                    // row, so they match.
                    case "_id":
                        columns.set_id(c.getLong(col));
                        break;
                }
            }
        }
    }

    /**
     * bookmark is read as long here but as int for audio, and isprivate maps to setIs_private here
     * while ImageColumns uses setIsprivate.
     */
    public static void fillVideoColumns(Cursor c, String[] columnNames, VideoColumns columns) {
        int col;

        fillBaseColumns(c, columnNames, columns);

        for (String projection : columnNames) {
            col = c.getColumnIndex(projection);

            if (col != -1) {
                switch (projection) {
                    case "album":
                        columns.setAlbum(c.getString(col));
                        break;
                    case "artist":
                        columns.setArtist(c.getString(col));
                        break;
                    case "bookmark":
                        columns.setBookmark(c.getLong(col));
                        break;
                    case "category":
                        columns.setCategory(c.getString(col));
                        break;
                    case "description":
                        columns.setDescription(c.getString(col));
                        break;
                    case "height":
                        columns.setHeight(c.getInt(col));
                        break;
                    case "isprivate":
                        columns.setIs_private(c.getInt(col));
                        break;
                    case "language":
                        columns.setLanguage(c.getString(col));
                        break;
                    case "resolution":
                        columns.setResolution(c.getString(col));
                        break;
                    case "tags":
                        columns.setTags(c.getString(col));
                        break;
                    case "width":
                        columns.setWidth(c.getInt(col));
                        break;
                }
            }
        }
    }

    /**
     * Returns the configured folder name, or the package name when it is null, so every save path
     * always has a subfolder.
     */
    public static String getMediaFolderName(Context context) {
        return mediaFolderName == null ? context.getPackageName() : mediaFolderName;
    }

    /**
     * Encodes bm as JPEG at quality 95 under Pictures/<folder> with a generated .jpg name and
     * returns the new media URI, or null after any failure. It does disk and provider I/O, hence
     * the worker-thread mark, and it never recycles bm, which stays with the caller.
     */
    @Nullable
    @WorkerThread
    public static Uri saveBitmap(@NonNull Context context, @NonNull Bitmap bm) {
        // Below Q the app writes into the public directory itself and registers the file by path;
        // from Q the provider owns the file and the app writes through a descriptor it hands out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // /storage/emulated/0/Pictures/appFolder/filename.jpg
                File appDir = new File(Environment.getExternalStoragePublicDirectory(picturesDirectory), getMediaFolderName(context));
                // The result of mkdirs is not checked; if the folder can't be made, the
                // FileOutputStream constructor throws and the outer catch ends in null.
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                String fileName = FileUtils2.generateFileName("jpg");
                File file = new File(appDir, fileName);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                } finally {
                    // Closing in finally releases the file handle even when compress throws,
                    // before the outer catch logs the error and returns null.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only datetaken, mime_type and _data are supplied, and the provider takes the
                // rest from the file at that path; datetaken is in milliseconds since the epoch.
                ContentValues values = new ContentValues();
                values.put("datetaken", System.currentTimeMillis());
                values.put("mime_type", "image/jpeg");
                values.put("_data", file.getAbsolutePath());
                // A null from insert is returned as is, so the caller sees the same null as on an
                // exception.
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri destUri = null;
            try {
                // /storage/emulated/0/Pictures/appFolder/filename.jpg
                ContentValues values = new ContentValues();
                values.put("_display_name", FileUtils2.generateFileName("jpg"));
                values.put("mime_type", "image/jpeg");
                // For folder name MyApp this gives relative_path "Pictures/MyApp"; is_pending=1
                // keeps the new item hidden from other apps while its bytes are still being
                // written.
                values.put("relative_path", picturesDirectory + File.separator + getMediaFolderName(context));
                values.put("is_pending", 1);
                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                // If insert returns null, openFileDescriptor below throws, and the catch finds
                // destUri null and skips the delete.
                destUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                ParcelFileDescriptor pfd = null;
                FileOutputStream fos = null;
                try {
                    // Mode "w" opens the provider-owned file for writing; in finally the stream is
                    // closed before the descriptor it wraps.
                    pfd = resolver.openFileDescriptor(destUri, "w");
                    fos = new FileOutputStream(pfd.getFileDescriptor());
                    bm.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (pfd != null) {
                        try {
                            pfd.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Clearing first makes the update carry only is_pending instead of resending name
                // and path. Setting it to 0 publishes the item, and it runs only after both
                // streams are closed, so readers never see a half-written file.
                values.clear();
                values.put("is_pending", 0);
                resolver.update(destUri, values, null, null);
                return destUri;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure after the insert deletes the pending row, so no empty or partial
                // entry is left in the collection.
                if (destUri != null) {
                    try {
                        context.getContentResolver().delete(destUri, null, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies an image URI into Pictures/<folder> by one of three routes. A file URI goes through
     * saveImageFile; a media image URI is copied byte for byte, keeping its display name and MIME
     * type; any other URI is decoded to a Bitmap and re-encoded by saveBitmap, so it becomes a
     * JPEG with a generated name. Every exception is caught and ends in null.
     */
    @Nullable
    @WorkerThread
    public static Uri copyImageUri(@NonNull Context context, @NonNull Uri srcUri) {
        try {
            if (UriFile.isFileUri(srcUri)) {
                return saveImageFile(context, new File(srcUri.getPath()), null);
            } else if (UriFile.isMediaImageUri(srcUri)) {
                // Only the display name is used from this row; a URI whose row can't be read stops
                // the copy with null.
                MediaColumns mediaColumns = queryMediaColumns(context, srcUri, MediaColumns.SIMPLE_PROJECTION);
                if (mediaColumns == null) return null;
                String fileName = mediaColumns.getDisplay_name();
                String mimeType = MediaTypes.getMimeType(context, srcUri);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        // /storage/emulated/0/Pictures/appFolder/filename.jpg
                        File appDir = new File(Environment.getExternalStoragePublicDirectory(picturesDirectory), getMediaFolderName(context));
                        if (!appDir.exists()) {
                            appDir.mkdirs();
                        }
                        // The copy keeps the source display name. As in saveImageFile, a name
                        // clash is resolved through getUniqueFile rather than by overwriting.
                        File file = new File(appDir, fileName);
                        if (file.exists()) {
                            file = FileUtils2.getUniqueFile(file);
                        }
                        // The bytes go to the path chosen above, and only then is the row
                        // inserted; if the copy throws, the inner catch logs it and the method
                        // falls through to null without inserting a row.
                        FileUtils2.copyUriToFile(context, srcUri, file);


                        ContentValues values = new ContentValues();
                        values.put("datetaken", System.currentTimeMillis());
                        values.put("mime_type", mimeType);
                        values.put("_data", file.getAbsolutePath());
                        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Uri destUri = null;
                    try {
                        // /storage/emulated/0/Pictures/appFolder/filename.jpg
                        ContentValues values = new ContentValues();
                        values.put("_display_name", fileName);
                        values.put("mime_type", mimeType);
                        values.put("relative_path", picturesDirectory + File.separator + getMediaFolderName(context));
                        values.put("is_pending", 1);
                        ContentResolver resolver = context.getApplicationContext().getContentResolver();
                        destUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // Bytes stream from the source URI into the pending row; a throw here
                        // reaches the catch below, which deletes the row.
                        FileUtils2.copyUriToUri(context, srcUri, destUri);

                        values.clear();
                        values.put("is_pending", 0);
                        resolver.update(destUri, values, null, null);
                        return destUri;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (destUri != null) {
                            try {
                                context.getContentResolver().delete(destUri, null, null);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                InputStream inputStream = null;
                Bitmap bitmap = null;
                try {
                    // The input stream is closed in finally before saving, so a decode failure
                    // still releases it.
                    inputStream = context.getContentResolver().openInputStream(srcUri);
                    bitmap = NBSBitmapFactoryInstrumentation.decodeStream(inputStream);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // If decoding gave null, saveBitmap fails inside its own catch and returns null,
                // which becomes this method's result.
                return saveBitmap(context, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies an existing regular file into Pictures/<folder>, optionally under displayName, and
     * returns the new media URI or null. A missing path or a directory returns null before any
     * I/O.
     */
    @Nullable
    @WorkerThread
    public static Uri saveImageFile(@NonNull Context context, @NonNull File srcFile, @Nullable String displayName) {
        if (!srcFile.exists() || srcFile.isDirectory()) return null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // /storage/emulated/0/Pictures/appFolder/filename.jpg
                File appDir = new File(Environment.getExternalStoragePublicDirectory(picturesDirectory), getMediaFolderName(context));
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // When displayName is given it replaces the source file name in the target path; a
                // clash is then resolved through getUniqueFile.
                File file = new File(appDir, displayName == null ? srcFile.getName() : displayName);
                if (file.exists()) {
                    file = FileUtils2.getUniqueFile(file);
                }
                FileUtils2.copyFileOrDirectory(srcFile, file);


                ContentValues values = new ContentValues();
                values.put("datetaken", System.currentTimeMillis());
                // Below Q the MIME type is always looked up from the source file, even when
                // displayName is given.
                values.put("mime_type", MediaTypes.getMimeType(context, Uri.fromFile(srcFile)));
                values.put("_data", file.getAbsolutePath());
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri destUri = null;
            try {
                // From Q the MIME type is looked up from displayName when given, else from the
                // source file; a source "tmp123" saved as "photo.png" is typed from "photo.png".
                String mimeType = MediaTypes.getMimeType(context, Uri.fromFile(displayName != null ? new File(displayName) : srcFile));
                // With no MIME type no typed row is inserted; the file is instead decoded and
                // re-encoded as JPEG by saveBitmap, which generates its own name, so displayName
                // is not used on this path.
                if (mimeType != null) {
                    // /storage/emulated/0/Pictures/appFolder/filename.jpg
                    ContentValues values = new ContentValues();
                    values.put("_display_name", displayName == null ? srcFile.getName() : displayName);
                    values.put("mime_type", mimeType);
                    values.put("relative_path", picturesDirectory + File.separator + getMediaFolderName(context));
                    values.put("is_pending", 1);
                    ContentResolver resolver = context.getApplicationContext().getContentResolver();
                    destUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    FileUtils2.copyFileToUri(context, srcFile, destUri);

                    values.clear();
                    values.put("is_pending", 0);
                    resolver.update(destUri, values, null, null);
                    return destUri;
                } else {
                    Bitmap bitmap = null;
                    try {
                        bitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcFile.getAbsolutePath());
                        // The return value is computed before finally runs, so the bitmap is
                        // recycled only after saveBitmap has finished compressing it.
                        return saveBitmap(context, bitmap);
                    } finally {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // destUri is set only on the typed path, so the bitmap fallback never reaches this
                // delete.
                if (destUri != null) {
                    try {
                        context.getContentResolver().delete(destUri, null, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Video counterpart of copyImageUri writing into Movies/<folder>. A URI that is neither a file
     * URI nor a media video URI returns null, as there is no decode fallback. There is also no
     * outer catch, so an exception thrown by queryMediaColumns reaches the caller.
     */
    @Nullable
    @WorkerThread
    public static Uri copyVideoUri(@NonNull Context context, @NonNull Uri srcUri) {
        if (UriFile.isFileUri(srcUri)) {
            // The URI's path is used directly as a filesystem path; saveVideoFile returns null if
            // nothing regular exists there.
            return saveVideoFile(context, new File(srcUri.getPath()), null);
        } else if (UriFile.isMediaVideoUri(srcUri)) {
            MediaColumns mediaColumns = queryMediaColumns(context, srcUri, MediaColumns.SIMPLE_PROJECTION);
            if (mediaColumns == null) return null;
            String fileName = mediaColumns.getDisplay_name();
            String mimeType = MediaTypes.getMimeType(context, srcUri);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    // /storage/emulated/0/Movies/appFolder/filename
                    File appDir = new File(Environment.getExternalStoragePublicDirectory(moviesDirectory), getMediaFolderName(context));
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    // As with images, the copy keeps the source display name, and a name clash is
                    // resolved through getUniqueFile.
                    File file = new File(appDir, fileName);
                    if (file.exists()) {
                        file = FileUtils2.getUniqueFile(file);
                    }
                    FileUtils2.copyUriToFile(context, srcUri, file);


                    ContentValues values = new ContentValues();
                    values.put("datetaken", System.currentTimeMillis());
                    values.put("mime_type", mimeType);
                    values.put("_data", file.getAbsolutePath());
                    return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Uri destUri = null;
                try {
                    // /storage/emulated/0/Movies/appFolder/filename
                    ContentValues values = new ContentValues();
                    values.put("_display_name", fileName);
                    values.put("mime_type", mimeType);
                    values.put("relative_path", moviesDirectory + File.separator + getMediaFolderName(context));
                    values.put("is_pending", 1);
                    ContentResolver resolver = context.getApplicationContext().getContentResolver();
                    // The row is created pending in the Video collection, so the item stays hidden
                    // until is_pending is cleared below.
                    destUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    FileUtils2.copyUriToUri(context, srcUri, destUri);

                    values.clear();
                    values.put("is_pending", 0);
                    resolver.update(destUri, values, null, null);
                    return destUri;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (destUri != null) {
                        try {
                            context.getContentResolver().delete(destUri, null, null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same contract as saveImageFile but for Movies and the Video collection, with the SDK
     * branches in the opposite order. There is no bitmap fallback, so a null MIME type is put into
     * the row as is.
     */
    @Nullable
    @WorkerThread
    public static Uri saveVideoFile(@NonNull Context context, @NonNull File srcFile, @Nullable String displayName) {
        if (!srcFile.exists() || srcFile.isDirectory()) return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri destUri = null;
            try {
                // /storage/emulated/0/Movies/appFolder/filename
                ContentValues values = new ContentValues();
                values.put("_display_name", displayName != null ? displayName : srcFile.getName());
                // As in saveImageFile, displayName, when given, decides the MIME type on this
                // branch.
                values.put("mime_type", MediaTypes.getMimeType(context, Uri.fromFile(displayName != null ? new File(displayName) : srcFile)));
                values.put("relative_path", moviesDirectory + File.separator + getMediaFolderName(context));
                values.put("is_pending", 1);
                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                destUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                FileUtils2.copyFileToUri(context, srcFile, destUri);

                values.clear();
                values.put("is_pending", 0);
                resolver.update(destUri, values, null, null);
                return destUri;
            } catch (Exception e) {
                e.printStackTrace();
                if (destUri != null) {
                    try {
                        context.getContentResolver().delete(destUri, null, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            try {
                // /storage/emulated/0/Movies/appFolder/filename
                File appDir = new File(Environment.getExternalStoragePublicDirectory(moviesDirectory), getMediaFolderName(context));
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // displayName, when given, replaces the source file name; a clash goes through
                // getUniqueFile rather than overwriting.
                File file = new File(appDir, displayName == null ? srcFile.getName() : displayName);
                if (file.exists()) {
                    file = FileUtils2.getUniqueFile(file);
                }
                FileUtils2.copyFileOrDirectory(srcFile, file);


                ContentValues values = new ContentValues();
                values.put("datetaken", System.currentTimeMillis());
                // On this branch the MIME type always comes from the source file, whatever
                // displayName is.
                values.put("mime_type", MediaTypes.getMimeType(context, Uri.fromFile(srcFile)));
                values.put("_data", file.getAbsolutePath());
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Queries the whole external audio collection with no selection, newest date_modified first
     * unless sortOrder is given, and returns each row the filter accepts. The result is never
     * null: a null or empty cursor gives an empty list. The query runs on the calling thread.
     */
    public static ArrayList<AudioColumns> queryAudioList(Context context, String[] projection, String sortOrder, MediaFilter filter) {
        ArrayList<AudioColumns> fileList = new ArrayList<>();
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder != null ? sortOrder : (MediaStore.Audio.Media.DATE_MODIFIED + " DESC"));
        if (c != null) {
            // A null projection makes the provider return all columns, so the cursor's own names
            // are used; otherwise a copy of the projection is used. Only these names are filled,
            // so projection {"_id", "title"} sets just the id and title.
            String[] columnNames = projection != null ? Arrays.copyOf(projection, projection.length) : c.getColumnNames();
            if (columnNames != null && columnNames.length != 0) {
                while (c.moveToNext()) {
                    // Each row gets its own object, and the filter sees it fully filled, so it may
                    // test any requested field.
                    AudioColumns columns = createColumns(c, AudioColumns.class, MediaStore.VOLUME_EXTERNAL);
                    fillColumns(c, columnNames, columns);
                    if (filter == null || filter.accept(columns)) {
                        fileList.add(columns);
                    }
                }
            }
            c.close();
        }
        return fileList;
    }

    /**
     * Same loop over the Files collection, which holds rows of every media type on the external
     * volume.
     */
    public static ArrayList<FileColumns> queryFileList(Context context, String[] projection, String sortOrder, MediaFilter filter) {
        ArrayList<FileColumns> fileList = new ArrayList<>();
        Cursor c = context.getContentResolver().query(
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                projection, null, null, sortOrder != null ? sortOrder : (MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"));
        if (c != null) {
            String[] columnNames = projection != null ? Arrays.copyOf(projection, projection.length) : c.getColumnNames();
            if (columnNames != null && columnNames.length != 0) {
                while (c.moveToNext()) {
                    FileColumns columns = createColumns(c, FileColumns.class, MediaStore.VOLUME_EXTERNAL);
                    fillColumns(c, columnNames, columns);
                    if (filter == null || filter.accept(columns)) {
                        fileList.add(columns);
                    }
                }
            }
            c.close();
        }
        return fileList;
    }

    /**
     * Same loop over the external Images collection, defaulting to newest modified first.
     */
    public static ArrayList<ImageColumns> queryImageList(Context context, String[] projection, String sortOrder, MediaFilter filter) {
        ArrayList<ImageColumns> fileList = new ArrayList<>();
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder != null ? sortOrder : (MediaStore.Images.Media.DATE_MODIFIED + " DESC"));
        if (c != null) {
            String[] columnNames = projection != null ? Arrays.copyOf(projection, projection.length) : c.getColumnNames();
            if (columnNames != null && columnNames.length != 0) {
                while (c.moveToNext()) {
                    ImageColumns columns = createColumns(c, ImageColumns.class, MediaStore.VOLUME_EXTERNAL);
                    fillColumns(c, columnNames, columns);
                    if (filter == null || filter.accept(columns)) {
                        fileList.add(columns);
                    }
                }
            }
            c.close();
        }
        return fileList;
    }

    /**
     * Same loop over the external Video collection, defaulting to newest modified first.
     */
    public static ArrayList<VideoColumns> queryVideoList(Context context, String[] projection, String sortOrder, MediaFilter filter) {
        ArrayList<VideoColumns> fileList = new ArrayList<>();
        Cursor c = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder != null ? sortOrder : (MediaStore.Video.Media.DATE_MODIFIED + " DESC"));
        if (c != null) {
            String[] columnNames = projection != null ? Arrays.copyOf(projection, projection.length) : c.getColumnNames();
            if (columnNames != null && columnNames.length != 0) {
                while (c.moveToNext()) {
                    VideoColumns columns = createColumns(c, VideoColumns.class, MediaStore.VOLUME_EXTERNAL);
                    fillColumns(c, columnNames, columns);
                    if (filter == null || filter.accept(columns)) {
                        fileList.add(columns);
                    }
                }
            }
            c.close();
        }
        return fileList;
    }

    /**
     * Asynchronous form of queryAudioList: it returns the LiveData at once and posts the list when
     * the background job ends. An error posts an empty list instead of passing the throwable on,
     * so observers can't tell a failure from no results. The application context is captured so
     * the job holds no shorter-lived context.
     */
    @NonNull
    public static LiveData<ArrayList<AudioColumns>> loadAudioList(@NonNull Context context, @Nullable String[] projection, @Nullable String sortOrder, @Nullable final MediaFilter filter) {
        final MutableLiveData<ArrayList<AudioColumns>> fileList = new MutableLiveData<>();
        final Context applicationContext = context.getApplicationContext();
        // An empty projection becomes null, meaning all columns; without this, queryAudioList
        // would get zero column names, skip its loop and return an empty list. A non-empty
        // projection is copied, so the caller's later changes don't reach the job.
        final String[] projection2 = projection == null || projection.length == 0 ? null : Arrays.copyOf(projection, projection.length);
        JobFactory.createRetryJob().submit(
                () -> queryAudioList(applicationContext, projection2, sortOrder, filter)
        ).enqueue(new TaskCallback<ArrayList<AudioColumns>>() {
            @Override
            public void onComplete(ArrayList<AudioColumns> task_result) {
                // postValue can be called from the job's thread; observers receive the value on
                // the main thread, and if several posts land before delivery, only the last one is
                // seen.
                fileList.postValue(task_result);
            }

            @Override
            public void onError(Throwable tr) {
                fileList.postValue(new ArrayList<AudioColumns>());
            }
        });
        return fileList;
    }

    /**
     * Same pattern as loadAudioList over queryFileList, including the empty-list result on error.
     */
    @NonNull
    public static LiveData<ArrayList<FileColumns>> loadFileList(@NonNull Context context, @Nullable String[] projection, @Nullable String sortOrder, @Nullable final MediaFilter filter) {
        final MutableLiveData<ArrayList<FileColumns>> fileList = new MutableLiveData<>();
        final Context applicationContext = context.getApplicationContext();
        final String[] projection2 = projection == null || projection.length == 0 ? null : Arrays.copyOf(projection, projection.length);
        JobFactory.createRetryJob().submit(
                () -> queryFileList(applicationContext, projection2, sortOrder, filter)
        ).enqueue(new TaskCallback<ArrayList<FileColumns>>() {
            @Override
            public void onComplete(ArrayList<FileColumns> task_result) {
                fileList.postValue(task_result);
            }

            @Override
            public void onError(Throwable tr) {
                fileList.postValue(new ArrayList<FileColumns>());
            }
        });
        return fileList;
    }

    /**
     * Same pattern as loadAudioList over queryImageList, including the empty-list result on error.
     */
    @NonNull
    public static LiveData<ArrayList<ImageColumns>> loadImageList(@NonNull Context context, @Nullable String[] projection, @Nullable String sortOrder, @Nullable final MediaFilter filter) {
        final MutableLiveData<ArrayList<ImageColumns>> fileList = new MutableLiveData<>();
        final Context applicationContext = context.getApplicationContext();
        final String[] projection2 = projection == null || projection.length == 0 ? null : Arrays.copyOf(projection, projection.length);
        JobFactory.createRetryJob().submit(
                () -> queryImageList(applicationContext, projection2, sortOrder, filter)
        ).enqueue(new TaskCallback<ArrayList<ImageColumns>>() {
            @Override
            public void onComplete(ArrayList<ImageColumns> task_result) {
                fileList.postValue(task_result);
            }

            @Override
            public void onError(Throwable tr) {
                fileList.postValue(new ArrayList<ImageColumns>());
            }
        });
        return fileList;
    }

    /**
     * Reads the single row a media URI points at into a typed object. It returns null for a
     * non-media URI, a null cursor or an empty result, and runs the query on the calling thread.
     */
    @Nullable
    public static MediaColumns queryMediaColumns(@NonNull Context context, @NonNull Uri uri, @Nullable String[] projection) {
        if (!UriFile.isMediaUri(uri)) return null;
        MediaColumns columns = null;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    // The type follows the URI kind, checked in the order audio, file, image,
                    // video, with plain MediaColumns as the fallback.
                    if (UriFile.isMediaAudioUri(uri)) {
                        columns = new AudioColumns(uri);
                    } else if (UriFile.isMediaFileUri(uri)) {
                        columns = new FileColumns(uri);
                    } else if (UriFile.isMediaImageUri(uri)) {
                        columns = new ImageColumns(uri);
                    } else if (UriFile.isMediaVideoUri(uri)) {
                        columns = new VideoColumns(uri);
                    } else {
                        columns = new MediaColumns(uri);
                    }

                    // the volume name is the first path segment of a media URI
                    final List<String> segments = uri.getPathSegments();
                    if (segments != null && segments.size() > 0) {
                        columns.setVolume_name(segments.get(0));
                    }
                    // The cursor's own column names are used, not the projection, so with a null
                    // projection every known field is filled.
                    fillColumns(cursor, cursor.getColumnNames(), columns);
                }
            } finally {
                // The cursor is closed in finally, so an exception during the fill doesn't leave
                // it open.
                cursor.close();
            }
        }
        return columns;
    }

    /**
     * Same pattern as loadAudioList over queryVideoList, including the empty-list result on error.
     */
    @NonNull
    public static LiveData<ArrayList<VideoColumns>> loadVideoList(@NonNull Context context, @Nullable String[] projection, @Nullable String sortOrder, @Nullable final MediaFilter filter) {
        final MutableLiveData<ArrayList<VideoColumns>> fileList = new MutableLiveData<>();
        final Context applicationContext = context.getApplicationContext();
        final String[] projection2 = projection == null || projection.length == 0 ? null : Arrays.copyOf(projection, projection.length);
        JobFactory.createRetryJob().submit(
                () -> queryVideoList(applicationContext, projection2, sortOrder, filter)
        ).enqueue(new TaskCallback<ArrayList<VideoColumns>>() {
            @Override
            public void onComplete(ArrayList<VideoColumns> task_result) {
                fileList.postValue(task_result);
            }

            @Override
            public void onError(Throwable tr) {
                fileList.postValue(new ArrayList<VideoColumns>());
            }
        });
        return fileList;
    }
}
