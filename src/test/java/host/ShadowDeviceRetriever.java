package host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.player.MediaProbe;

/**
 * Stand-in, on the Robolectric host, for the device's media metadata reader (android.media.MediaMetadataRetriever): a
 * file set as its source is read as the device's player reads it (stubs/ MediaProbe), so its length (milliseconds) and
 * picture size are there to extract, as on a phone; a file that holds no media known here gives none.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try {
            MediaProbe probe = MediaProbe.read(new File(path));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probe.duration));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(probe.width));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(probe.height));
        } catch (IOException e) {
            // no media read: nothing to extract
        }
        super.setDataSource(path);
    }
}
