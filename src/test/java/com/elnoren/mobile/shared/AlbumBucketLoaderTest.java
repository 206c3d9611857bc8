package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.elnoren.mobile.util.AlbumBucketLoader;
import com.gartetor.common.AlbumBucket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumBucketLoaderTest {

    /** The device's media table: two pictures in Camera, one in Screenshots, one video. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().contains("video")) {
                c.addRow(new Object[]{"9", "/v/a.mp4", 10L, 1, 1, 400L, "b3", "Movies", "a.mp4", 3000L});
                return c;
            }
            c.addRow(new Object[]{"1", "/c/new.jpg", 10L, 1, 1, 300L, "b1", "Camera", "new.jpg"});
            c.addRow(new Object[]{"2", "/s/shot.png", 10L, 1, 1, 200L, "b2", "Screenshots", "shot.png"});
            c.addRow(new Object[]{"3", "/c/old.jpg", 10L, 1, 1, 100L, "b1", "Camera", "old.jpg"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picturesAreGroupedByFolderWithTheWholeAlbumLast() {
        ShadowContentResolver.registerProviderInternal("media", new Media());
        AlbumBucketLoader loader = new AlbumBucketLoader(RuntimeEnvironment.getApplication());

        List<AlbumBucket> images = loader.getImageBuckets(RuntimeEnvironment.getApplication());
        assertEquals(3, images.size());
        assertEquals("Camera", images.get(0).getBucketName());
        assertEquals(2, images.get(0).getCount());
        assertEquals(3, images.get(2).getCount());

        List<AlbumBucket> all = loader.getAllBuckets(RuntimeEnvironment.getApplication());
        AlbumBucket whole = all.get(all.size() - 1);
        assertEquals(4, whole.getCount());
        assertEquals("/v/a.mp4", whole.getImageList().get(0).getMediaPath());
        assertEquals(400000L, whole.getImageList().get(0).getTokenTime());

        assertEquals("/c/new.jpg", loader.getLatestItem(RuntimeEnvironment.getApplication()).getMediaPath());
        loader.release();
        assertEquals(1, loader.getVideoBuckets(RuntimeEnvironment.getApplication()).size());
    }
}
