/*
 * Reads images and videos from the MediaStore external content tables into Album objects and
 * groups them into AlbumFolder lists. loadAlbumFolders calls queryImages, queryVideos or both,
 * sorts the combined list newest first, then buckets it by parent id and appends one extra folder
 * holding everything. The query methods share the projection arrays and the column helpers, which
 * fall back to 0, 0L or an empty string when a column is absent. Each query builds either a
 * content Uri from the row id or a file Uri from the data path, depending on the UriMode.
 * loadAlbumByUri reads a single row the same way.
 */
package app.gallery2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.bean.AlbumFolder;
import com.elnoren.gallery.data.MediaMineType;

import app.file.FileExtensionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AlbumQuery {

    /**
     * Columns are looked up by name through the getXColumn helpers, so a column left out of these
     * arrays is not an error and simply reads as that helper's default; only the video projection
     * carries DURATION.
     */
    public static final String[] VIDEO_PROJECTION = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION};
    /**
     * DISPLAY_NAME is only in the image projection because queryImages needs it for the extension
     * filter.
     */
    public static final String[] IMAGE_PROJECTION = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * The folder starts with an empty mutable list so callers can add to getAlbumList() straight
     * away; the album count is not set here and must be set once the list is filled.
     */
    public static AlbumFolder createAlbumFolder(String bucketId, String bucketName) {
        AlbumFolder album = new AlbumFolder(bucketId);
        album.setBucketName(bucketName);
        album.setAlbumList(new ArrayList<>());
        return album;
    }

    /**
     * Appends the id to the external images URI, e.g. id 42 gives that URI with /42 on the end.
     */
    public static Uri imageUri(long mediaId) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    public static Uri videoUri(long mediaId) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    /**
     * selectMediaType 0 loads only images, 1 only videos, and any other value both; filterSet
     * applies to images only. The returned list holds the bucket folders first and the catch-all
     * folder last.
     */
    public static List<AlbumFolder> loadAlbumFolders(Context context, int selectMediaType, AlbumSelector.UriMode uriMode, List<String> filterSet) {
        List<Album> albums = new ArrayList<>();
        if (selectMediaType == 0) {
            albums.addAll(queryImages(context, uriMode, filterSet));
        } else if (selectMediaType == 1) {
            albums.addAll(queryVideos(context, uriMode));
        } else {
            albums.addAll(queryImages(context, uriMode, filterSet));
            albums.addAll(queryVideos(context, uriMode));
        }
        // Sorting before grouping makes each folder's list newest first, and because the
        // LinkedHashMap keeps insertion order, folders come out ordered by their newest item.
        sortByDateTaken(albums);
        Map<String, AlbumFolder> linkedHashMap = new LinkedHashMap<>();
        for (Iterator<Album> albumItr = albums.iterator(); albumItr.hasNext(); ) {
            Album album = albumItr.next();
            // Albums with the same parent id share one folder, whose name comes from the first
            // album seen for that id, which after sorting is the newest one.
            AlbumFolder folder = linkedHashMap.get(album.getParentId());
            if (folder == null) {
                folder = createAlbumFolder(album.getParentId(), album.getParentName());
                linkedHashMap.put(album.getParentId(), folder);
            }
            folder.getAlbumList().add(album);
        }
        List<AlbumFolder> folderList = new ArrayList<>();
        for (AlbumFolder albumFolder : linkedHashMap.values()) {
            // The count is only set here, after every album has been added to its folder.
            albumFolder.setAlbumCount(albumFolder.getAlbumList().size());
            folderList.add(albumFolder);
        }
        {
            // Extra folder that holds every album
            AlbumFolder albumFolder = createAlbumFolder("-1", getAllAlbumTitle(context, selectMediaType));
            // The catch-all folder uses id "-1" and receives the whole sorted list, so each album
            // appears twice: once in its bucket folder and once here.
            albumFolder.getAlbumList().addAll(albums);
            albumFolder.setAlbumCount(albumFolder.getAlbumList().size());
            folderList.add(albumFolder);
        }
        return folderList;
    }

    /**
     * Rows arrive ordered by DATE_MODIFIED descending. A null or empty cursor gives an empty list;
     * any Throwable during the loop is printed and the albums built so far are returned, with the
     * cursor closed in finally in every case.
     */
    public static List<Album> queryImages(Context context, AlbumSelector.UriMode uriMode, List<String> filterSet) {
        List<Album> albums = new ArrayList<>();
        Cursor cursor = null;
        try {
            Context appContext = context.getApplicationContext();
            ContentResolver mContentResolver = appContext.getContentResolver();
            String order = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, order);
            if (cursor == null || cursor.getCount() == 0) return albums;
            // A null or empty filterSet turns filtering off, so every row passes.
            boolean existFilters = filterSet != null && !filterSet.isEmpty();
            Album album;
            while (cursor.moveToNext()) {
                String displayName = getStringColumn(cursor, MediaStore.Images.Media.DISPLAY_NAME);
                // A row whose display name has no extension listed in filterSet is skipped before
                // any other column is read.
                if (existFilters && !isInFilter(filterSet, displayName)) {
                    //filter name
                    continue;
                }
                // The numeric _ID is kept as a string and parsed back to a long below to build the
                // content Uri.
                album = new Album(getLongColumn(cursor, MediaStore.Images.Media._ID) + "");
                album.setMediaMineType(new MediaMineType(getStringColumn(cursor, MediaStore.Images.Media.MIME_TYPE)));
                album.setWidth(getIntColumn(cursor, MediaStore.Images.Media.WIDTH));
                album.setHeight(getIntColumn(cursor, MediaStore.Images.Media.HEIGHT));
                album.setSize(getLongColumn(cursor, MediaStore.Images.Media.SIZE));
                // DATE_MODIFIED is stored as the date taken, and the later sort orders albums by
                // this value.
                album.setDateTaken(getLongColumn(cursor, MediaStore.Images.Media.DATE_MODIFIED));
                String path = getStringColumn(cursor, MediaStore.Images.Media.DATA);
                String bucketId = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_ID);
                String bucketName = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                album.setParentId(bucketId);
                album.setParentName(bucketName);
                // In MEDIA mode the Uri comes from the id; in any other mode a row with an empty
                // data path is dropped instead of being added without a Uri.
                if (uriMode == AlbumSelector.UriMode.MEDIA) {
                    album.setUri(imageUri(Long.parseLong(album.getId())));
                } else {
                    if (TextUtils.isEmpty(path)) continue;
                    album.setUri(Uri.fromFile(new File(path)));
                }
                albums.add(album);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albums;
    }

    /**
     * Same flow as queryImages but over the video table, with no name filter and with the duration
     * read as well.
     */
    public static List<Album> queryVideos(Context context, AlbumSelector.UriMode uriMode) {
        List<Album> albums = new ArrayList<>();
        Cursor cursor = null;
        try {
            Context appContext = context.getApplicationContext();
            ContentResolver mContentResolver = appContext.getContentResolver();
            String order = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, order);
            if (cursor == null || cursor.getCount() == 0) return albums;
            Album album;
            while (cursor.moveToNext()) {
                album = new Album(getLongColumn(cursor, MediaStore.Video.Media._ID) + "");
                album.setMediaMineType(new MediaMineType(getStringColumn(cursor, MediaStore.Video.Media.MIME_TYPE)));
                album.setWidth(getIntColumn(cursor, MediaStore.Video.Media.WIDTH));
                album.setHeight(getIntColumn(cursor, MediaStore.Video.Media.HEIGHT));
                album.setSize(getLongColumn(cursor, MediaStore.Video.Media.SIZE));
                album.setDateTaken(getLongColumn(cursor, MediaStore.Video.Media.DATE_MODIFIED));
                album.setDuration(getLongColumn(cursor, MediaStore.Video.Media.DURATION));
                String path = getStringColumn(cursor, MediaStore.Video.Media.DATA);
                String bucketId = getStringColumn(cursor, MediaStore.Video.Media.BUCKET_ID);
                String bucketName = getStringColumn(cursor, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                album.setParentId(bucketId);
                album.setParentName(bucketName);
                if (uriMode == AlbumSelector.UriMode.MEDIA) {
                    album.setUri(videoUri(Long.parseLong(album.getId())));
                } else {
                    if (TextUtils.isEmpty(path)) continue;
                    album.setUri(Uri.fromFile(new File(path)));
                }
                albums.add(album);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albums;
    }

    /**
     * 0 gives the all-pictures title, 1 the all-videos title and any other value the all-media
     * title, matching the branches in loadAlbumFolders.
     */
    public static String getAllAlbumTitle(Context context, int selectMediaType) {
        if (selectMediaType == 0) {
            return context.getResources().getString(R.string.cx_gallery_album_all_picture);
        } else {
            return selectMediaType == 1 ? context.getResources().getString(R.string.cx_gallery_album_all_video) : context.getResources().getString(R.string.cx_gallery_album_all_media);
        }
    }

    /**
     * getColumnIndex returns -1 when the column is not in the cursor, and that case yields 0
     * instead of a read at an invalid index.
     */
    public static int getIntColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getInt(index) : 0;
    }

    /**
     * Same -1 fallback as getIntColumn, returning 0L for an absent column.
     */
    public static Long getLongColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getLong(index) : 0L;
    }

    /**
     * An absent column gives an empty string.
     */
    public static String getStringColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getString(index) : "";
    }

    /**
     * The extension from FileExtensionUtils is lower-cased but each filter entry is compared
     * exactly as given, so an entry with upper-case letters never matches. A null name or a null
     * extension returns false.
     */
    public static boolean isInFilter(List<String> filterSet, String displayName) {
        if (displayName != null) {
            String extension = FileExtensionUtils.getExtension(displayName);
            if (extension != null) {
                for (Iterator iterator = filterSet.iterator(); iterator.hasNext(); ) {
                    String filterItem = (String) iterator.next();
                    if (Objects.equals(extension.toLowerCase(), filterItem)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads only the first row for the given Uri with the image projection and returns null when
     * there is no row or the query throws. Unlike queryImages, outside MEDIA mode an empty path
     * still returns the album, just with no Uri set.
     */
    public static Album loadAlbumByUri(Context context, Uri uri, AlbumSelector.UriMode uriMode) {
        Context appContext = context.getApplicationContext();
        Album album = null;
        try {
            ContentResolver mContentResolver = appContext.getContentResolver();
            try (Cursor cursor = mContentResolver.query(uri, IMAGE_PROJECTION, null, null, null)) {
                if (cursor != null && cursor.moveToNext()) {
                    album = new Album(getLongColumn(cursor, MediaStore.Images.Media._ID) + "");
                    album.setMediaMineType(new MediaMineType(getStringColumn(cursor, MediaStore.Images.Media.MIME_TYPE)));
                    album.setWidth(getIntColumn(cursor, MediaStore.Images.Media.WIDTH));
                    album.setHeight(getIntColumn(cursor, MediaStore.Images.Media.HEIGHT));
                    album.setSize(getLongColumn(cursor, MediaStore.Images.Media.SIZE));
                    album.setDateTaken(getLongColumn(cursor, MediaStore.Images.Media.DATE_MODIFIED));
                    String path = getStringColumn(cursor, MediaStore.Images.Media.DATA);
                    String bucketId = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_ID);
                    String bucketName = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    album.setParentId(bucketId);
                    album.setParentName(bucketName);
                    if (uriMode == AlbumSelector.UriMode.MEDIA) {
                        album.setUri(imageUri(Long.parseLong(album.getId())));
                    } else {
                        if (!TextUtils.isEmpty(path)) {
                            album.setUri(Uri.fromFile(new File(path)));
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return album;
    }

    /**
     * The arguments are swapped in Long.compare so larger dateTaken values sort first, e.g. an
     * album at 200 comes before one at 100.
     */
    public static int compareByDateTaken(Album lhs, Album rhs) {
        return Long.compare(rhs.getDateTaken(), lhs.getDateTaken());
    }

    /**
     * A null or empty list is left untouched.
     */
    public static void sortByDateTaken(List<Album> albums) {
        if (albums != null && !albums.isEmpty()) {
            Collections.sort(albums, (lhs, rhs) -> compareByDateTaken(lhs, rhs));
        }
    }
}
