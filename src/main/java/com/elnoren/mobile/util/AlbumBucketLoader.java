/*
 * Reads the external MediaStore images and videos with a size above 0, newest first, into
 * AlbumItem objects. While reading, it keeps each item's folder id and name in an identity map
 * until group or getLatestItem takes them out. The public getters query, merge and sort where
 * needed, then group the items into one bucket per folder in first-seen order, followed by a
 * bucket of all items. The volatile released flag is checked before and during each cursor walk,
 * so a release() from another thread ends a load early with the rows read so far.
 */
package com.elnoren.mobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.gartetor.common.AlbumBucket;
import com.gartetor.common.AlbumItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures and videos from MediaStore and groups them by folder (bucket).
 * The bucket lists end with one bucket holding every item, newest first, which pickers show
 * first. release() stops a load that is still running.
 */
public class AlbumBucketLoader {

    /**
     * Id of the bucket of all items, which group always puts last.
     */
    public static final String ALL_BUCKET_ID = "all";

    private final ContentResolver resolver;
    private volatile boolean released;
    /** The folder (id, name) each item read was found in. */
    private final Map<AlbumItem, String[]> folders = new java.util.IdentityHashMap<>();

    public AlbumBucketLoader(Context context) {
        // Uses the application context's resolver when there is one, so the loader does not hold
        // the given context, and falls back to that context otherwise.
        this.resolver = context.getApplicationContext() != null
                ? context.getApplicationContext().getContentResolver() : context.getContentResolver();
    }

    /** Pictures and videos. */
    public List<AlbumBucket> getAllBuckets(Context context) {
        List<AlbumItem> items = queryImages(0);
        // Each query is already sorted by date, but appending the videos after the images breaks
        // that order, so the combined list is sorted again.
        items.addAll(queryVideos(0));
        sortNewestFirst(items);
        return group(items, "所有照片和视频");
    }

    public List<AlbumBucket> getVideoBuckets(Context context) {
        return group(queryVideos(0), "所有视频");
    }

    public List<AlbumBucket> getImageBuckets(Context context) {
        return group(queryImages(0), "所有照片");
    }

    /** The newest picture on the device, or null when there is none. */
    public AlbumItem getLatestItem(Context context) {
        // A limit of 1 stops after the first row, which the DATE_ADDED DESC order makes the
        // newest.
        List<AlbumItem> items = queryImages(1);
        if (items.isEmpty()) {
            return null;
        }
        synchronized (folders) {
            // No grouping follows, so this item's folder entry is removed here.
            folders.remove(items.get(0));
        }
        return items.get(0);
    }

    public void release() {
        released = true;
    }

    private List<AlbumItem> queryImages(int limit) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME};
        return query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, AlbumItem.MEDIATYPE.TYPE_PICTURE, limit);
    }

    private List<AlbumItem> queryVideos(int limit) {
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, AlbumItem.MEDIATYPE.TYPE_VIDEO, limit);
    }

    private List<AlbumItem> query(Uri uri, String[] projection, AlbumItem.MEDIATYPE type, int limit) {
        List<AlbumItem> items = new ArrayList<>();
        if (released) {
            return items;
        }
        Cursor cursor = null;
        try {
            // The selection leaves out zero-size rows, and the order puts the newest additions
            // first.
            cursor = resolver.query(uri, projection, MediaStore.MediaColumns.SIZE + ">0", null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // The released flag is read for each row, so a release ends the loop and returns the
            // list built so far.
            while (cursor != null && cursor.moveToNext() && !released) {
                AlbumItem item = new AlbumItem();
                // Column indexes follow the projection order. Index 9 exists only in the video
                // projection, which is why duration is read under the video check.
                item.setId(cursor.getString(0));
                item.setMediaPath(cursor.getString(1));
                item.setThumbPath(cursor.getString(1));
                item.setSize(cursor.getLong(2));
                item.setWidth(cursor.getInt(3));
                item.setHeight(cursor.getInt(4));
                // DATE_ADDED is in seconds and the token time is in milliseconds, for example 5
                // becomes 5000.
                item.setTokenTime(cursor.getLong(5) * 1000L);
                synchronized (folders) {
                    folders.put(item, new String[]{cursor.getString(6), cursor.getString(7)});
                }
                item.setFileTitle(cursor.getString(8));
                item.setMediaType(type.ordinal());
                if (type == AlbumItem.MEDIATYPE.TYPE_VIDEO) {
                    item.setDuration(cursor.getLong(9));
                }
                items.add(item);
                // A limit of 0 or less means no limit.
                if (limit > 0 && items.size() >= limit) {
                    break;
                }
            }
        } catch (Exception e) {
            // A failing query or read is only printed, and the items read before it are still
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    private static void sortNewestFirst(List<AlbumItem> items) {
        // Comparing b with a gives descending order. The sort is stable, so with equal times the
        // images stay ahead of the videos.
        java.util.Collections.sort(items, (a, b) -> Long.compare(b.getTokenTime(), a.getTokenTime()));
    }

    /** One bucket per folder in the items' order, then the bucket of every item last. */
    private List<AlbumBucket> group(List<AlbumItem> items, String allName) {
        // Insertion order makes the buckets follow the first appearance of each folder in the
        // items.
        Map<String, AlbumBucket> buckets = new LinkedHashMap<>();
        for (AlbumItem item : items) {
            String[] tag;
            synchronized (folders) {
                // Removing the entry both reads the folder and frees it.
                tag = folders.remove(item);
            }
            // An item with no stored folder, or a null folder id, goes to the bucket with id "",
            // which is also named "".
            String bucketId = tag == null || tag[0] == null ? "" : tag[0];
            AlbumBucket bucket = buckets.get(bucketId);
            if (bucket == null) {
                bucket = new AlbumBucket();
                bucket.setBucketId(bucketId);
                bucket.setBucketName(tag == null || tag[1] == null ? bucketId : tag[1]);
                buckets.put(bucketId, bucket);
            }
            bucket.getImageList().add(item);
            bucket.setCount(bucket.getImageList().size());
        }
        List<AlbumBucket> result = new ArrayList<>(buckets.values());
        AlbumBucket all = new AlbumBucket();
        all.setBucketId(ALL_BUCKET_ID);
        all.setBucketName(allName);
        // Example: items a (folder F1), b (F2), c (F1) give F1 [a, c], then F2 [b], then the all
        // bucket [a, b, c] holding its own copy of the list.
        all.setImageList(new ArrayList<>(items));
        all.setCount(items.size());
        result.add(all);
        return result;
    }
}
