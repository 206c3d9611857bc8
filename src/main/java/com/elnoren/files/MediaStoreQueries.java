/*
 * Reads Android MediaStore rows into typed column objects for audio, images, videos and the
 * generic files table. Each getXLiveData call copies the projection, starts a new thread that runs
 * the matching queryX method, and returns a LiveData that gets the result list later through
 * postValue. queryX walks the cursor row by row: createColumns builds the object with its content
 * uri, id and volume name, fillColumns hands it to the type-specific filler, which runs
 * fillCommonColumns and then its own switch, and an optional filter decides which rows are kept.
 * fromUri takes the same fill path for the single row behind one uri.
 */
package com.elnoren.files;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreQueries {

    // Builds the columns object of the requested type with its content uri; the cursor's volume name wins over the given one
    public static <T extends MediaColumns> T createColumns(Cursor cursor, Class<T> clz, String _volume_name) {
        // The id stays 0 when the cursor has no _id column, so the uri built below then ends in 0.
        long _id = 0;
        int columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
            _id = cursor.getLong(columnIndex);
        }
        String volume_name = null;
        int _volumeNameColumnIndex = cursor.getColumnIndex(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "volume_name" : "external");
        if (_volumeNameColumnIndex != -1) {
            volume_name = cursor.getString(_volumeNameColumnIndex);
        }
        // A null or empty cursor value falls back to the caller's name, which is "external" for
        // every queryX method here.
        if (volume_name == null || volume_name.length() == 0) {
            volume_name = _volume_name;
        }

        MediaColumns columns = null;
        // The branches are tested in this order and each creates exactly the listed type, so the
        // first listed class that clz is assignable to decides what gets built.
        if (AudioColumns.class.isAssignableFrom(clz)) {
            // withAppendedId puts the row id at the end of the volume's audio uri, e.g. id 17
            // gives a uri ending in /17.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume_name), _id);
            columns = new AudioColumns(uri);
        } else if (ImageColumns.class.isAssignableFrom(clz)) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(volume_name), _id);
            columns = new ImageColumns(uri);
        } else if (VideoColumns.class.isAssignableFrom(clz)) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(volume_name), _id);
            columns = new VideoColumns(uri);
        } else if (FileColumns.class.isAssignableFrom(clz)) {
            // The Files uri takes the id as a direct argument instead of through withAppendedId.
            Uri uri = MediaStore.Files.getContentUri(volume_name, _id);
            columns = new FileColumns(uri);
        } else {
            // Any other class, plain MediaColumns included, ends in a RuntimeException, since none
            // of the tests above match it.
            throw new RuntimeException("创建 MediaColumns 失败: " + clz.getName());
        }
        // The volume name is set here before filling, and fillCommonColumns only writes
        // volume_name while it is still null, so this value survives the fill.
        columns.set_id(_id);
        columns.setVolume_name(volume_name);
        return (T) columns;
    }

    /**
     * Shared fields are written first, then the audio-only ones from the same projection. A name
     * the cursor lacks is skipped through the -1 index check, and a name that matches no case is
     * ignored.
     */
    public static void fillAudioColumns(Cursor cursor, String[] projection, AudioColumns audioColumns) {
        fillCommonColumns(cursor, projection, audioColumns);
        for (String column : projection) {
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex == -1) {
                continue;
            }
            // String cases match exactly, so a projection name that differs only in letter case is
            // silently skipped.
            switch (column) {
                case MediaStore.Audio.AudioColumns.TITLE_KEY:
                    audioColumns.setTitle_key(cursor.getString(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.IS_MUSIC:
                    audioColumns.setIs_music(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.IS_PODCAST:
                    audioColumns.setIs_podcast(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.IS_RINGTONE:
                    audioColumns.setIs_ringtone(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.IS_ALARM:
                    audioColumns.setIs_alarm(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.IS_NOTIFICATION:
                    audioColumns.setIs_notification(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.ARTIST_ID:
                    audioColumns.setArtist_id(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.ARTIST:
                    audioColumns.setArtist(cursor.getString(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.COMPOSER:
                    audioColumns.setComposer(cursor.getString(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.ALBUM_ID:
                    audioColumns.setAlbum_id(cursor.getString(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.ALBUM:
                    audioColumns.setAlbum(cursor.getString(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.TRACK:
                    audioColumns.setTrack(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.YEAR:
                    audioColumns.setYear(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.IS_AUDIOBOOK:
                    audioColumns.setIs_audiobook(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.ALBUM_KEY:
                    audioColumns.setAlbum_key(cursor.getString(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.ARTIST_KEY:
                    audioColumns.setArtist_key(cursor.getString(columnIndex));
                    break;
                case MediaStore.Audio.AudioColumns.BOOKMARK:
                    audioColumns.setBookmark(cursor.getInt(columnIndex));
                    break;
            }
        }
    }

    /**
     * Picks the filler by runtime type, testing ImageColumns first, then AudioColumns,
     * VideoColumns and FileColumns. An object of none of these types, such as the plain
     * MediaColumns from fromUri, gets only the common fields.
     */
    public static void fillColumns(Cursor cursor, String[] projection, MediaColumns columns) {
        if (columns instanceof ImageColumns) {
            fillImageColumns(cursor, projection, (ImageColumns) columns);
        } else if (columns instanceof AudioColumns) {
            fillAudioColumns(cursor, projection, (AudioColumns) columns);
        } else if (columns instanceof VideoColumns) {
            fillVideoColumns(cursor, projection, (VideoColumns) columns);
        } else if (columns instanceof FileColumns) {
            fillFileColumns(cursor, projection, (FileColumns) columns);
        } else {
            fillCommonColumns(cursor, projection, columns);
        }
    }

    /**
     * The common fields are filled first. MIME_TYPE and TITLE also match cases in
     * fillCommonColumns, so those two columns are read and written a second time here from the
     * same row.
     */
    public static void fillFileColumns(Cursor cursor, String[] projection, FileColumns fileColumns) {
        fillCommonColumns(cursor, projection, fileColumns);

        for (String column : projection) {
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex == -1) {
                continue;
            }
            switch (column) {
                case MediaStore.Files.FileColumns.MEDIA_TYPE:
                    fileColumns.setMedia_type(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Files.FileColumns.MIME_TYPE:
                    fileColumns.setMime_type(cursor.getString(columnIndex));
                    break;
                case MediaStore.Files.FileColumns.TITLE:
                    fileColumns.setTitle(cursor.getString(columnIndex));
                    break;
                case MediaStore.Files.FileColumns.PARENT:
                    fileColumns.setParent(cursor.getInt(columnIndex));
                    break;
            }
        }
    }

    /**
     * Image-only fields are added after the common ones, and the private flag is matched by the
     * literal name "isprivate" rather than a MediaStore constant.
     */
    public static void fillImageColumns(Cursor cursor, String[] projection, ImageColumns imageColumns) {
        fillCommonColumns(cursor, projection, imageColumns);
        for (String column : projection) {
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex == -1) {
                continue;
            }
            switch (column) {
                case MediaStore.Images.ImageColumns.DESCRIPTION:
                    imageColumns.setDescription(cursor.getString(columnIndex));
                    break;
                case MediaStore.Images.ImageColumns.WIDTH:
                    imageColumns.setWidth(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Images.ImageColumns.HEIGHT:
                    imageColumns.setHeight(cursor.getInt(columnIndex));
                    break;
                case "isprivate":
                    imageColumns.setIsprivate(cursor.getInt(columnIndex));
                    break;
            }
        }
    }

    /**
     * Base filler that every typed filler calls. For each projection name present in the cursor it
     * copies that row's value into the matching setter. Fields for names that are absent or
     * unknown keep whatever value they already held.
     */
    public static void fillCommonColumns(Cursor cursor, String[] projection, MediaColumns mediaColumns) {
        for (String column : projection) {
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex == -1) {
                continue;
            }
            switch (column) {
                // The id is written again even though createColumns already set it from the same
                // row, so for those objects the value does not change.
                case "_id":
                    mediaColumns.set_id(cursor.getLong(columnIndex));
                    break;
                case "bucket_display_name":
                    mediaColumns.setBucket_display_name(cursor.getString(columnIndex));
                    break;
                case "bucket_id":
                    mediaColumns.setBucket_id(cursor.getInt(columnIndex));
                    break;
                case "date_added":
                    mediaColumns.setDate_added(cursor.getLong(columnIndex));
                    break;
                case "date_modified":
                    mediaColumns.setDate_modified(cursor.getLong(columnIndex));
                    break;
                case "date_expires":
                    mediaColumns.setDate_expires(cursor.getLong(columnIndex));
                    break;
                case "_data":
                    mediaColumns.setData(cursor.getString(columnIndex));
                    break;
                case "datetaken":
                    mediaColumns.setDatetaken(cursor.getLong(columnIndex));
                    break;
                case "_size":
                    mediaColumns.setSize(cursor.getLong(columnIndex));
                    break;
                case "_display_name":
                    mediaColumns.setDisplay_name(cursor.getString(columnIndex));
                    break;
                case "title":
                    mediaColumns.setTitle(cursor.getString(columnIndex));
                    break;
                case "duration":
                    mediaColumns.setDuration(cursor.getLong(columnIndex));
                    break;
                case "is_pending":
                    mediaColumns.setIs_pending(cursor.getInt(columnIndex));
                    break;
                case "orientation":
                    mediaColumns.setOrientation(cursor.getInt(columnIndex));
                    break;
                case "mime_type":
                    mediaColumns.setMime_type(cursor.getString(columnIndex));
                    break;
                case "instance_id":
                    mediaColumns.setInstance_id(cursor.getString(columnIndex));
                    break;
                case "document_id":
                    mediaColumns.setDocument_id(cursor.getString(columnIndex));
                    break;
                case "original_document_id":
                    mediaColumns.setOriginal_document_id(cursor.getString(columnIndex));
                    break;
                case "relative_path":
                    mediaColumns.setRelative_path(cursor.getString(columnIndex));
                    break;
                // The volume name comes from the cursor only when nothing set it earlier.
                // createColumns always sets it, and fromUri sets it when the uri has more than one
                // path segment, so in those cases the row's own column is ignored here.
                case "volume_name":
                    if (mediaColumns.getVolume_name() == null) {
                        mediaColumns.setVolume_name(cursor.getString(columnIndex));
                    }
                    break;
                case "owner_package_name":
                    mediaColumns.setOwner_package_name(cursor.getString(columnIndex));
                    break;
            }
        }
    }

    /**
     * Video-only fields are added after the common ones, with the private flag matched by the
     * literal "isprivate" as in fillImageColumns.
     */
    public static void fillVideoColumns(Cursor cursor, String[] projection, VideoColumns videoColumns) {
        fillCommonColumns(cursor, projection, videoColumns);

        for (String column : projection) {
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex == -1) {
                continue;
            }
            switch (column) {
                case MediaStore.Video.VideoColumns.RESOLUTION:
                    videoColumns.setResolution(cursor.getString(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.CATEGORY:
                    videoColumns.setCategory(cursor.getString(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.LANGUAGE:
                    videoColumns.setLanguage(cursor.getString(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.ARTIST:
                    videoColumns.setArtist(cursor.getString(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.ALBUM:
                    videoColumns.setAlbum(cursor.getString(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.DESCRIPTION:
                    videoColumns.setDescription(cursor.getString(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.TAGS:
                    videoColumns.setTags(cursor.getString(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.WIDTH:
                    videoColumns.setWidth(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.HEIGHT:
                    videoColumns.setHeight(cursor.getInt(columnIndex));
                    break;
                case "isprivate":
                    videoColumns.setIs_private(cursor.getInt(columnIndex));
                    break;
                case MediaStore.Video.VideoColumns.BOOKMARK:
                    videoColumns.setBookmark(cursor.getLong(columnIndex));
                    break;
            }
        }
    }

    /**
     * Runs on the calling thread, and getAudioLiveData calls it on a worker thread. A list is
     * posted whenever the query ends normally or with an Exception: it is empty if the cursor is
     * null, and it holds the rows gathered so far if a row fails partway through.
     */
    public static void queryAudio(Context context, String[] projection, String sortOrder, MediaColumnsFilter filter, MutableLiveData<ArrayList<AudioColumns>> data) {
        ArrayList<AudioColumns> list = new ArrayList<>();
        // A null selection asks for every row. A null sortOrder becomes newest-modified-first, and
        // any other sortOrder is passed to the provider unchanged. try-with-resources closes the
        // cursor even when a row throws.
        try (Cursor query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder != null ? sortOrder : MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC")) {
            if (query != null) {
                // A null projection made the provider return all columns, so the cursor's own
                // column names become the names to fill. Otherwise a copy of the given names is
                // used.
                if (projection == null) {
                    projection = query.getColumnNames();
                } else {
                    projection = Arrays.copyOf(projection, projection.length);
                }
                // With no names to fill, the loop is skipped and an empty list is posted.
                if (projection != null && projection.length != 0) {
                    while (query.moveToNext()) {
                        // "external" is only the fallback here, because createColumns prefers the
                        // row's own volume value.
                        AudioColumns columns = createColumns(query, AudioColumns.class, "external");
                        fillColumns(query, projection, columns);
                        // The filter sees each object after it is fully filled, and a null filter
                        // keeps every row.
                        boolean accept = filter != null ? filter.accept(columns) : true;
                        if (accept) {
                            list.add(columns);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only printed, and control falls through to post whatever the list
            // holds.
            e.printStackTrace();
        }
        // postValue hands the list over to the main thread, so observers receive it there even
        // though this method runs on a worker thread.
        data.postValue(list);
    }

    /**
     * Same flow as queryAudio, but over the Files table of the external volume, building
     * FileColumns objects.
     */
    public static void queryFiles(Context context, String[] projection, String sortOrder, MediaColumnsFilter filter, MutableLiveData<ArrayList<FileColumns>> data) {
        ArrayList<FileColumns> list = new ArrayList<>();
        // The Files uri is built from the volume name "external", the same name passed below as
        // the createColumns fallback.
        Uri contentUri = MediaStore.Files.getContentUri("external");
        try (Cursor query = context.getContentResolver().query(contentUri, projection, null, null, sortOrder != null ? sortOrder : MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            if (query != null) {
                if (projection == null) {
                    projection = query.getColumnNames();
                } else {
                    projection = Arrays.copyOf(projection, projection.length);
                }
                if (projection != null && projection.length != 0) {
                    while (query.moveToNext()) {
                        FileColumns columns = createColumns(query, FileColumns.class, "external");
                        fillColumns(query, projection, columns);
                        boolean accept = filter != null ? filter.accept(columns) : true;
                        if (accept) {
                            list.add(columns);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.postValue(list);
    }

    /**
     * Same flow as queryAudio, against the external images table, producing ImageColumns objects.
     */
    public static void queryImages(Context context, String[] projection, String sortOrder, MediaColumnsFilter filter, MutableLiveData<ArrayList<ImageColumns>> data) {
        ArrayList<ImageColumns> list = new ArrayList<>();
        try (Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder != null ? sortOrder : MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC")) {
            if (query != null) {
                if (projection == null) {
                    projection = query.getColumnNames();
                } else {
                    projection = Arrays.copyOf(projection, projection.length);
                }
                if (projection != null && projection.length != 0) {
                    while (query.moveToNext()) {
                        ImageColumns columns = createColumns(query, ImageColumns.class, "external");
                        fillColumns(query, projection, columns);
                        boolean accept = filter != null ? filter.accept(columns) : true;
                        if (accept) {
                            list.add(columns);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.postValue(list);
    }

    /**
     * Same flow as queryAudio, against the external video table, producing VideoColumns objects.
     */
    public static void queryVideos(Context context, String[] projection, String sortOrder, MediaColumnsFilter filter, MutableLiveData<ArrayList<VideoColumns>> data) {
        ArrayList<VideoColumns> list = new ArrayList<>();
        try (Cursor query = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder != null ? sortOrder : MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC")) {
            if (query != null) {
                if (projection == null) {
                    projection = query.getColumnNames();
                } else {
                    projection = Arrays.copyOf(projection, projection.length);
                }
                if (projection != null && projection.length != 0) {
                    while (query.moveToNext()) {
                        VideoColumns columns = createColumns(query, VideoColumns.class, "external");
                        fillColumns(query, projection, columns);
                        boolean accept = filter != null ? filter.accept(columns) : true;
                        if (accept) {
                            list.add(columns);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.postValue(list);
    }

    /**
     * Returns at once with a LiveData that holds no value yet. The list arrives only when the
     * background query posts it, so code reading the value right after the call finds nothing.
     */
    @NonNull
    public static LiveData<ArrayList<AudioColumns>> getAudioLiveData(@NonNull Context context, @Nullable String[] projection, @Nullable String sortOrder, @Nullable MediaColumnsFilter filter) {
        MutableLiveData<ArrayList<AudioColumns>> data = new MutableLiveData<>();
        // The worker thread captures only the application context, so a shorter-lived caller
        // context such as an activity is not held while the query runs.
        Context applicationContext = context.getApplicationContext();
        // An empty array becomes null so that the provider returns all columns. A non-empty array
        // is copied, so changes the caller makes to it later do not reach the running query.
        if (projection != null && projection.length != 0) {
            projection = Arrays.copyOf(projection, projection.length);
        } else {
            projection = null;
        }
        String[] finalProjection = projection;
        // Each call starts its own new thread, so repeated calls run their queries concurrently,
        // each posting into its own LiveData.
        new Thread(() -> queryAudio(applicationContext, finalProjection, sortOrder, filter, data)).start();
        return data;
    }

    @NonNull
    public static LiveData<ArrayList<FileColumns>> getFilesLiveData(@NonNull Context context, @Nullable String[] projection, @Nullable String sortOrder, @Nullable MediaColumnsFilter filter) {
        MutableLiveData<ArrayList<FileColumns>> data = new MutableLiveData<>();
        Context applicationContext = context.getApplicationContext();
        if (projection != null && projection.length != 0) {
            projection = Arrays.copyOf(projection, projection.length);
        } else {
            projection = null;
        }
        String[] finalProjection = projection;
        new Thread(() -> {
            queryFiles(applicationContext, finalProjection, sortOrder, filter, data);
        }).start();
        return data;
    }

    @NonNull
    public static LiveData<ArrayList<ImageColumns>> getImagesLiveData(@NonNull Context context, @Nullable String[] projection, @Nullable String sortOrder, @Nullable MediaColumnsFilter filter) {
        MutableLiveData<ArrayList<ImageColumns>> data = new MutableLiveData<>();
        Context applicationContext = context.getApplicationContext();
        if (projection != null && projection.length != 0) {
            projection = Arrays.copyOf(projection, projection.length);
        } else {
            projection = null;
        }
        String[] finalProjection = projection;
        new Thread(() -> {
            queryImages(applicationContext, finalProjection, sortOrder, filter, data);
        }).start();
        return data;
    }

    @NonNull
    public static LiveData<ArrayList<VideoColumns>> getVideosLiveData(@NonNull Context context, @Nullable String[] projection, @Nullable String sortOrder, @Nullable MediaColumnsFilter filter) {
        MutableLiveData<ArrayList<VideoColumns>> data = new MutableLiveData<>();
        Context applicationContext = context.getApplicationContext();
        if (projection != null && projection.length != 0) {
            projection = Arrays.copyOf(projection, projection.length);
        } else {
            projection = null;
        }
        String[] finalProjection = projection;
        new Thread(() -> {
            queryVideos(applicationContext, finalProjection, sortOrder, filter, data);
        }).start();
        return data;
    }

    @Nullable
    public static MediaColumns fromUri(@NonNull Context context, @NonNull Uri mediaUri, @Nullable String[] projection) {
        if (!UriFile.isMediaUri(mediaUri)) {
            return null;
        }
        Cursor cursor = context.getApplicationContext().getContentResolver().query(mediaUri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        MediaColumns columns = null;
        try {
            // Only the first row is read. Its type comes from the shape of the uri, not from the
            // cursor, tested in the order audio, files, images, video, and any other media uri
            // gets a plain MediaColumns.
            if (cursor.moveToNext()) {
                if (UriFile.isMediaAudioUri(mediaUri)) {
                    columns = new AudioColumns(mediaUri);
                } else if (UriFile.isMediaFileUri(mediaUri)) {
                    columns = new FileColumns(mediaUri);
                } else if (UriFile.isMediaImageUri(mediaUri)) {
                    columns = new ImageColumns(mediaUri);
                } else if (UriFile.isMediaVideoUri(mediaUri)) {
                    columns = new VideoColumns(mediaUri);
                } else {
                    columns = new MediaColumns(mediaUri);
                }
                List<String> pathSegments = mediaUri.getPathSegments();
                if (pathSegments != null && pathSegments.size() > 1) {
                    columns.setVolume_name(pathSegments.get(0));
                }
                // Every cursor column is filled whatever projection was passed, since the cursor
                // already reflects that projection.
                fillColumns(cursor, cursor.getColumnNames(), columns);
                return columns;
            }
        } finally {
            // The cursor is closed on the early return above, on an exception, and on the empty
            // case alike.
            cursor.close();
        }
        // Reached only when the cursor had no row, so this returns null.
        return columns;
    }
}
