/*
 * Copies a test PNG into the app's external files folder and registers it with MediaStoreProvider
 * to get a media Uri. It passes that Uri and a cache path to UriUtils.saveAllToFiles. It waits for
 * the returned LiveData to carry a result, then checks for TRUE and that the copy matches the
 * source byte for byte. ShadowDescriptorClose is installed for the whole class.
 */
package chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import app.imageedit.UriUtils;
import host.MediaStoreProvider;
import host.ShadowDescriptorClose;
import study.FollowTest;

/** A picture picked for a chat (its media Uri) is copied to the chat's cache file before it is sent, as ChattingFragment does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDescriptorClose.class)
public class ChatPictureCopyTest {

    @Test
    public void aPickedPictureIsCopiedForSending() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        Files.copy(Path.of("src/test/resources/start/photo.png"), picture.toPath());
        Uri uri = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).add(picture);
        // The chat subfolder is not created by the test itself.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat/photo.png");
        // The two lists pair by index: the i-th Uri is written to the i-th path.
        LiveData<Boolean> done = UriUtils.saveAllToFiles(RuntimeEnvironment.getApplication(), List.of(uri), List.of(target.getPath()));
        // The LiveData holds null until the copy ends, so the test polls for any value.
        FollowTest.await(() -> done.getValue() != null);
        assertEquals(Boolean.TRUE, done.getValue());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(target.toPath()));
    }
}
