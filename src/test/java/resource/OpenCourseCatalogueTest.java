/*
 * Publishes videos to the test backend and drives the open courses screen: its catalogue list, one
 * catalogue's videos, and the play record adapter's selection. The listing tests wait for
 * catalogLoaded, find a catalogue by name in items, and ask the course fragment to load its videos
 * into the pager's list fragment. They then wait until that fragment has stopped loading and holds
 * the expected count. The count checks assume the named catalogue holds only the videos these
 * tests publish.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.mobile.opencourse.ui.OpenCourseListFragment;
import com.elnoren.mobile.opencourse.ui.PlayRecordAdapter;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.document.NamedInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import study.FollowTest;

/** Open courses list the publisher's video catalogue: its catalogues, and a catalogue's videos. */
@RunWith(RobolectricTestRunner.class)
public class OpenCourseCatalogueTest {

    /** The publisher's side: a video with its MP4 as the body. */
    private static void publish(String catalogue, String name) throws Exception {
        // The catalogue, video name, lecturer and college go in the query string; the MP4 bytes
        // are the body, sent as application/octet-stream.
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.local/video?catalogue=" + catalogue
                + "&videoname=" + name + "&lecturer=Ann&college=Hill").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            out.write(Files.readAllBytes(Path.of("src/test/resources/media/lecture.mp4")));
        }
        // Reading the response completes the request, and its text is discarded; an HTTP error
        // status makes getInputStream throw, which fails the test here.
        try (InputStream in = c.getInputStream()) {
            new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aCataloguesVideosAreListed() throws Exception {
        publish("Waves", "Sound");
        publish("Waves", "Light");
        OpenCourseActivity activity = Robolectric.buildActivity(OpenCourseActivity.class).setup().get();
        // items is read only after catalogLoaded is set.
        FollowTest.await(() -> activity.catalogLoaded);
        NamedInfo waves = null;
        // If several catalogues are named Waves the last one wins; if none is, waves stays null
        // and the next line throws.
        for (NamedInfo c : activity.items) {
            if ("Waves".equals(c.getName())) waves = c;
        }
        activity.courseFragment.loadCourseList(waves.getId());
        OpenCourseListFragment list = activity.courseFragment.pagerAdapter3.getListFragment();
        // The wait needs loading to be over and both videos present, and the order checked below
        // is Light before Sound, the reverse of how they were published.
        FollowTest.await(() -> !list.loading && list.adapter.getCount() == 2);
        assertEquals("Light", ((OpenCourseRecommendInfo) list.adapter.getItem(0)).getVideoname());
        assertEquals("Sound", ((OpenCourseRecommendInfo) list.adapter.getItem(1)).getVideoname());
    }

    /** A record ticked, then all records cleared: a later delete of the ticked ones finds none left. */
    @Test
    public void bClearingRecordsDropsTheirSelection() throws Exception {
        OpenCourseActivity activity = Robolectric.buildActivity(OpenCourseActivity.class).setup().get();
        // The adapter is built directly on the activity, so only its own records and selection are
        // exercised.
        PlayRecordAdapter records = new PlayRecordAdapter(activity);
        VideoPlayRecordInfo info = new VideoPlayRecordInfo();
        info.setSeriesId("1");
        records.addRecord(info);
        records.setEditMode(true);
        // Position 0 is selected and then all records are cleared, so the later delete of selected
        // records must find none and leave the count at zero.
        records.toggleSelection(0);
        records.clearRecords();
        records.deleteSelectedRecords();
        assertEquals(0, records.getCount());
    }

    /** The screen left while a catalogue's videos load, and come back to: the list loads. */
    @Test
    public void cAListLeftWhileLoadingLoadsOnReturn() throws Exception {
        publish("Optics", "Lenses");
        ActivityController<OpenCourseActivity> screen = Robolectric.buildActivity(OpenCourseActivity.class).setup();
        OpenCourseActivity activity = screen.get();
        FollowTest.await(() -> activity.catalogLoaded);
        NamedInfo optics = null;
        for (NamedInfo c : activity.items) {
            if ("Optics".equals(c.getName())) optics = c;
        }
        activity.courseFragment.loadCourseList(optics.getId());
        OpenCourseListFragment list = activity.courseFragment.pagerAdapter3.getListFragment();
        // Pausing and resuming right after the load request stands for leaving and returning while
        // the list loads; the list must still finish with the one video.
        screen.pause().resume();
        FollowTest.await(() -> !list.loading && list.adapter.getCount() == 1);
        assertFalse(list.loading);
        assertEquals("Lenses", ((OpenCourseRecommendInfo) list.adapter.getItem(0)).getVideoname());
    }
}
