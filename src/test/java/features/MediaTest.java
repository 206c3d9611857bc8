/*
 * Covers playback persistence and media loading. Video play positions are stored one row per video
 * and account. Course play records are also split by chapter. A live replay resume time is tied to
 * the signed-in account and expires. A web video series page is parsed into series info and
 * episodes and handed to a callback, which the test waits for.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Looper;

import com.elnoren.mobile.live.ReplayTimeStore;
import com.elnoren.mobile.player.web.VideoSeriesLoader;
import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.videoplayer.db.PlayerDatabase;
import com.elnoren.videoplayer.db.PlayerRecord;
import com.elnoren.videoplayer.db.PlayerRecordDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.CoursePlayRecordDao;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import study.FollowTest;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Builds a record whose only varying values are the ids and playingTime; the name comes from
     * videoId and extId is empty.
     */
    private static PlayerRecord record(String videoId, String puid, long playingTime) {
        PlayerRecord record = new PlayerRecord();
        record.setVideoId(videoId);
        record.setExtId("");
        record.setPuid(puid);
        record.setVideoName("Lecture " + videoId);
        record.setDuration(600000);
        record.setPlayingTime(playingTime);
        record.setInsertTime(System.currentTimeMillis());
        return record;
    }

    @Test
    public void videoPlayPositionIsOneRowPerVideoAndAccount() {
        PlayerDatabase db = PlayerDatabase.buildDatabase(RuntimeEnvironment.getApplication());
        PlayerRecordDao dao = db.getRecordDao();
        dao.insert(record("v1", "u1", 1000));
        dao.insert(record("v1", "u2", 5000));
        // saving again for the same video and account replaces the row
        dao.insert(record("v1", "u1", 42000));
        assertEquals(42000, dao.findRecord("v1", "u1").getPlayingTime());
        assertEquals(5000, dao.findRecord("v1", "u2").getPlayingTime());

        // This object was never read from the database, so update finds the stored row from the
        // key values it carries.
        PlayerRecord moved = record("v1", "u2", 90000);
        dao.update(moved);
        assertEquals(90000, dao.findRecord("v1", "u2").getPlayingTime());
        assertEquals("Lecture v1", dao.findRecord("v1", "u2").getVideoName());
        // A video with no saved row gives null.
        assertNull(dao.findRecord("v2", "u1"));
        db.close();
    }

    @Test
    public void coursePlayRecordIsKeptPerChapter() {
        Context context = RuntimeEnvironment.getApplication();
        // A second, unrelated PlayerDatabase class is named in full to avoid clashing with the
        // imported one.
        com.elnoren.mobile.player.db.PlayerDatabase db = com.elnoren.mobile.player.db.PlayerDatabase.buildDatabase(context);
        CoursePlayRecordDao dao = db.getDao();
        CoursePlayRecord first = new CoursePlayRecord();
        first.setVideoId("v9");
        first.setChapterId("ch1");
        first.setPuid("u1");
        first.setPlayingTime(3000);
        first.setMaxPlayedTime(3000);
        first.setDuration(120000);
        dao.insert(first);
        CoursePlayRecord second = new CoursePlayRecord();
        second.setVideoId("v9");
        second.setChapterId("ch2");
        second.setPuid("u1");
        second.setPlayingTime(8000);
        // The same video and account under another chapter gets its own row.
        dao.insert(second);

        first.setPlayingTime(1000);
        // Only playingTime changed. maxPlayedTime stays 3000 because the object still carries that
        // value.
        dao.update(first);
        CoursePlayRecord found = dao.findRecord("v9", "ch1", "u1");
        assertEquals(1000, found.getPlayingTime());
        assertEquals(3000, found.getMaxPlayedTime());
        assertEquals(8000, dao.findRecord("v9", "ch2", "u1").getPlayingTime());
        // The same video and chapter under another account has no row.
        assertNull(dao.findRecord("v9", "ch1", "u2"));
        db.close();
    }

    /**
     * Signs in by placing an account directly on the manager singleton; uid and puid are the same
     * value.
     */
    private static void signIn(String puid) {
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
    }

    @Test
    public void liveReplayResumesForItsAccountWithinSixMinutes() {
        Context context = RuntimeEnvironment.getApplication();
        // The singleton must be created before signIn calls getInstance.
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        signIn("7001");
        ReplayTimeStore.saveReplayTimes(context, "live-5", 754);
        // Idling the main looper moves the test clock forward five minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(754, ReplayTimeStore.getJumpTime(context, "live-5"));
        assertFalse(ReplayTimeStore.isReplayInsertExpired(context, "live-5"));

        signIn("7002");
        // Another account sees 0, so the saved time is kept per account.
        assertEquals(0, ReplayTimeStore.getJumpTime(context, "live-5"));
        signIn("7001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // After 7 minutes in total the time has expired, so the cutoff lies between 5 and 7
        // minutes.
        assertTrue(ReplayTimeStore.isReplayInsertExpired(context, "live-5"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webVideoSeriesGivesThePlayerItsEpisodesAndClarities() throws Exception {
        String page = "{\"title\":\"Calculus\",\"candownload\":1,\"playPosition\":1,\"introduction\":\"Limits first\","
                + "\"videolist\":[{\"videoid\":\"e1\",\"title\":\"Limits\",\"videopathmp4\":\"https://v.example/e1.mp4\","
                + "\"clarityList\":[{\"type\":\"hd\",\"clarityString\":\"HD\",\"url\":\"https://v.example/e1-hd.mp4\"},"
                + "{\"type\":\"sd\",\"clarityString\":\"SD\",\"url\":\"https://v.example/e1-sd.mp4\"}]},"
                + "\"not a video\",{\"videoid\":\"e2\",\"title\":\"Derivatives\",\"videopathmp4\":\"https://v.example/e2.mp4\"}]}";
        AtomicReference<Object[]> loaded = new AtomicReference<>();
        // The callback receives the info and the episode list together. It may not run on the test
        // thread, so the result goes into an AtomicReference and is polled.
        new VideoSeriesLoader().loadSeries(page, (info, list) -> loaded.set(new Object[]{info, list}));
        FollowTest.await(() -> loaded.get() != null);
        VideoSeriesInfo info = (VideoSeriesInfo) loaded.get()[0];
        // The string element in videolist was skipped, so two episodes remain.
        List<VideoSeriesItem> episodes = (List<VideoSeriesItem>) loaded.get()[1];
        assertEquals("Calculus", info.getTitle());
        assertTrue(info.isCanDownLoad());
        assertEquals(1, info.getPlayPosition());
        // no series id in the page: the page's digest names the series
        assertEquals(32, info.getSeriesid().length());
        assertEquals(2, episodes.size());
        // Clarity entries keep page order, so index 1 is the SD entry.
        assertEquals("https://v.example/e1-sd.mp4", episodes.get(0).getClarityList().get(1).getUrl());
        assertEquals("Derivatives", episodes.get(1).getVideoName());
        // Each episode carries the same series id as the info.
        assertEquals(info.getSeriesid(), episodes.get(1).getSeriesId());
        // An episode without a clarityList gets null, not an empty list.
        assertNull(episodes.get(1).getClarityList());
    }
}
