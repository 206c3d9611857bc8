/*
 * Checks that SSImageLoader decodes a picture from a local file path synchronously and returns
 * null for an empty path or a file that does not exist. The ImageLoader singleton is initialised
 * before the loader is fetched.
 */
package com.gartetor.loader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SSImageLoaderTest {

    @Test
    public void loadsLocalPicturesOnly() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        // An 8 by 6 PNG is written into the cache directory so that the width can be checked after
        // decoding.
        Bitmap source = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SSImageLoader loader = SSImageLoader.getInstance();
        Bitmap loaded = loader.loadLocalImageSync(file.getAbsolutePath());
        assertNotNull(loaded);
        assertEquals(8, loaded.getWidth());
        // Both failure cases give null instead of throwing.
        assertNull(loader.loadLocalImageSync(""));
        assertNull(loader.loadLocalImageSync(new File(file.getParent(), "missing.png").getAbsolutePath()));
    }
}
