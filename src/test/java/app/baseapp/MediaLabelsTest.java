/*
 * Checks MediaUtils' size and duration strings under a US default locale, and the album titles for
 * ids 1 and 5.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;

import app.gallery.MediaUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the gallery labels files: sizes, play lengths and album names. */
@RunWith(RobolectricTestRunner.class)
public class MediaLabelsTest {

    @Test
    public void sizesLengthsAndAlbumNames() {
        Locale before = Locale.getDefault();
        // The decimal point in results such as 1.5K depends on the default locale, so it is fixed
        // to US and restored in finally even if an assertion fails.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("500B", MediaUtils.formatSize(500));
            assertEquals("1.5K", MediaUtils.formatSize(1536));
            assertEquals("1.0M", MediaUtils.formatSize(1048576));
            assertEquals("2.0G", MediaUtils.formatSize(2L * 1024 * 1024 * 1024));

            assertEquals("01:05", MediaUtils.formatDuration(65000));
            assertEquals("1:02:05", MediaUtils.formatDuration(3725000));
            assertEquals("00:00", MediaUtils.formatDuration(0));
            // A full 24 hours formats as 00:00, the same as zero, while 3725000 ms shows as
            // 1:02:05.
            assertEquals("00:00", MediaUtils.formatDuration(24L * 60 * 60 * 1000));
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("All videos", MediaUtils.getAlbumTitle(RuntimeEnvironment.getApplication(), 1));
        assertEquals("Pictures and videos", MediaUtils.getAlbumTitle(RuntimeEnvironment.getApplication(), 5));
    }
}
