/*
 * Opens the series player the way a web page hands it a play list, and checks how the JSON list
 * becomes its episodes, title, download flag and starting index. The shared helper waits until the
 * playlist is filled, so each test inspects the player only after the list has been read.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.video.player.ObdeniaPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** The series player opened with a web page's play list: the list's videos become its episodes. */
@RunWith(RobolectricTestRunner.class)
public class SeriesPlayerTest {

    /**
     * Builds the player with videoType 1, moduleId 6 and from "webapp", passing the list as raw
     * JSON text. It then waits until at least one episode has been read from it.
     */
    private static ObdeniaPlayerActivity open(String videoList) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObdeniaPlayerActivity.class);
        intent.putExtra("videoType", 1);
        intent.putExtra("moduleId", 6);
        intent.putExtra("from", "webapp");
        intent.putExtra("videoListString", videoList);
        ObdeniaPlayerActivity activity = Robolectric.buildActivity(ObdeniaPlayerActivity.class, intent).setup().get();
        FollowTest.await(() -> !activity.playList.isEmpty());
        return activity;
    }

    @Test
    public void webPageListBecomesTheEpisodes() throws Exception {
        // The first video has only an mp4 path and the second only an m3u8 path; both become
        // episodes, in list order.
        ObdeniaPlayerActivity activity = open("{\"seriesid\":\"s1\",\"title\":\"Optics\",\"candownload\":1,"
                + "\"videolist\":[{\"videoid\":\"v1\",\"title\":\"Lenses\",\"videopathmp4\":\"https://video.example/1.mp4\"},"
                + "{\"videoid\":\"v2\",\"title\":\"Mirrors\",\"videopathm3u8\":\"https://video.example/2.m3u8\"}]}");
        assertEquals(2, activity.playList.size());
        assertEquals("v2", activity.playList.get(1).getStrVideoId());
        assertEquals("Optics", activity.titleView.getText().toString());
        // the list of a web page (module 6) says itself whether it may be downloaded
        assertTrue(activity.canDownload);
        // Playback starts from the first episode of the list.
        assertEquals(0, activity.currentIndex);
    }

    @Test
    public void listThatMayNotBeDownloaded() throws Exception {
        // This list has no title, and candownload 0 turns the download flag off.
        ObdeniaPlayerActivity activity = open("{\"seriesid\":\"s2\",\"candownload\":0,"
                + "\"videolist\":[{\"videoid\":\"v3\",\"title\":\"Waves\",\"videopathmp4\":\"https://video.example/3.mp4\"}]}");
        assertEquals(1, activity.playList.size());
        assertFalse(activity.canDownload);
    }
}
