/*
 * Covers two note helpers. A byte-level replace swaps every local image path in a note's HTML for
 * its uploaded URL. A scanner walks a directory tree, keeps non-empty video files, groups them by
 * folder and orders both the folders and the videos newest first, then reports the result to a
 * callback.
 */
package features;

import static org.junit.Assert.assertEquals;


import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.manager.VideoDirScanner;
import com.elnoren.mobile.note.util.ByteArrayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import task.TaskCallback;
import study.FollowTest;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    @Test
    public void everyLocalImagePathInANoteResourceBecomesItsUrl() throws Exception {
        String resource = "<p>Lab photo</p><img src=\"file:///sdcard/DCIM/lab.jpg\" data-original=\"file:///sdcard/DCIM/lab.jpg\">";
        // Both occurrences (src and data-original) are replaced even though the replacement is
        // longer than the pattern, so the output array is larger than the input.
        byte[] out = ByteArrayUtil.replaceAll(resource.getBytes(StandardCharsets.UTF_8),
                "file:///sdcard/DCIM/lab.jpg".getBytes(StandardCharsets.UTF_8),
                "https://img.example/note/2024/lab-photo-original.jpg".getBytes(StandardCharsets.UTF_8), 0);
        assertEquals("<p>Lab photo</p><img src=\"https://img.example/note/2024/lab-photo-original.jpg\" "
                + "data-original=\"https://img.example/note/2024/lab-photo-original.jpg\">", new String(out, StandardCharsets.UTF_8));
    }

    private static File video(File dir, String name, long modified, int bytes) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[bytes]);
        // The time is set after writing, because writing the file would otherwise set it to now.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void videosArePickedByFolderNewestFolderFirst() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        File camera = new File(root, "DCIM/Camera");
        File lectures = new File(root, "Movies/lectures");
        video(lectures, "week1.mp4", 1_600_000_000_000L, 10);
        video(lectures, "week2.flv", 1_600_000_100_000L, 10);
        video(camera, "clip.3gp", 1_700_000_000_000L, 10);
        // The uppercase .MP4 file is still picked up.
        video(camera, "clip2.MP4", 1_700_000_100_000L, 10);
        // The zero-byte file is left out, as is notes.txt in the next line.
        video(camera, "empty.mp4", 1_700_000_200_000L, 0);
        video(camera, "notes.txt", 1_700_000_300_000L, 10);
        File downloads = new File(root, "Download");
        video(downloads, "newest.mp4", 1_800_000_000_000L, 10);

        AtomicReference<List<VideoDirBean>> found = new AtomicReference<>();
        // The scan reports through a callback, so the test polls until the result arrives.
        new VideoDirScanner().loadVideos(root, new TaskCallback<List<VideoDirBean>>() {
            @Override
            public void onComplete(List<VideoDirBean> result) {
                found.set(result);
            }
        });
        FollowTest.await(() -> found.get() != null);
        List<VideoDirBean> dirs = found.get();
        // The folders are ordered by their newest video: Download (1.8e12), then Camera (1.7e12),
        // then lectures (1.6e12).
        assertEquals(3, dirs.size());
        assertEquals(downloads, dirs.get(0).getDir());
        assertEquals(camera, dirs.get(1).getDir());
        assertEquals(2, dirs.get(1).getVideoList().size());
        // Within a folder the newest video comes first: clip2.MP4 before clip.3gp, and empty.mp4
        // is gone.
        assertEquals("clip2.MP4", dirs.get(1).getVideoList().get(0).getName());
        assertEquals(lectures, dirs.get(2).getDir());
    }
}
