/*
 * Checks PlayRecordDao's per-episode play records: saving a shorter play length than the stored
 * one returns false and changes nothing. Also checks paging of played series through
 * getPagedRecords, and DownloadThreadDao's downloaded length as the sum of saved thread positions.
 * The record helper fixes the series to series-4, so callers override it when they need another
 * series.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoPlayRecordInfo;

import app.video.db.DownloadThreadDao;
import app.video.db.PlayHistoryManager;
import app.video.db.PlayRecordDao;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video's play record is kept per series and episode; a shorter record does not overwrite a longer one. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayRecordTest {

    private static VideoPlayRecordInfo record(int episode, int played, int total) {
        VideoPlayRecordInfo info = new VideoPlayRecordInfo();
        info.setSeriesId("series-4");
        info.setVideoEpisode(episode);
        info.setPlayLength(played);
        info.setTotlaLength(total);
        return info;
    }

    @Test
    public void longerRecordWinsPerEpisode() throws Exception {
        PlayRecordDao dao = PlayRecordDao.getInstance(RuntimeEnvironment.getApplication());
        // Checked before any record of series-4 is saved in this test's database.
        assertTrue(dao.isSeriesMissing("series-4"));
        assertTrue(dao.saveRecord(record(1, 300, 900)));
        assertTrue(dao.saveRecord(record(2, 40, 600)));

        // 120 is less than the stored 300, so the save is refused even though the total length
        // also differs.
        assertFalse(dao.saveRecord(record(1, 120, 800)));
        assertEquals(300, dao.getRecord(record(1, 0, 0)).getPlayLength());

        // 500 beats 300, so this save replaces the record for episode 1 rather than adding a
        // third.
        assertTrue(dao.saveRecord(record(1, 500, 900)));
        assertEquals(500, dao.getRecord(record(1, 0, 0)).getPlayLength());
        assertEquals(2, dao.getRecordsBySeriesId("series-4").size());
        assertFalse(dao.isSeriesMissing("series-4"));
    }

    @Test
    public void playedSeriesComeOnePageAtATime() {
        // new ones: getInstance may still hold the database of an earlier test's device
        PlayHistoryManager history = new PlayHistoryManager(RuntimeEnvironment.getApplication());
        PlayRecordDao dao = new PlayRecordDao(RuntimeEnvironment.getApplication());
        for (String series : new String[]{"series-5", "series-6"}) {
            ObdeNiaPlayListBean bean = new ObdeNiaPlayListBean();
            bean.setStrSeriesId(series);
            history.insert(bean);
            history.updateCurrentPlay(series, 1, 1);
            VideoPlayRecordInfo played = record(0, 60, 600);
            played.setSeriesId(series);
            dao.saveRecord(played);
        }
        // Only the second argument changes between the two calls: 0 and 1 each give one series,
        // and they are different ones.
        String first = dao.getPagedRecords(1, 0).get(0).getSeriesId();
        assertEquals(1, dao.getPagedRecords(1, 1).size());
        assertNotEquals(first, dao.getPagedRecords(1, 1).get(0).getSeriesId());
    }

    @Test
    public void downloadedLengthIsTheSumOfTheThreadPositions() {
        DownloadThreadDao dao = DownloadThreadDao.getInstance(RuntimeEnvironment.getApplication());
        Map<Integer, Integer> threads = new HashMap<>();
        threads.put(1, 512);
        threads.put(2, 256);
        dao.saveThreads("video-7", threads, 2048);

        // 512 plus 256 gives 768; the 2048 passed when saving is not part of the sum.
        assertEquals(768, dao.getDownloadedLength("video-7"));
        // An id with no saved threads gives -1 rather than 0.
        assertEquals(-1, dao.getDownloadedLength("video-8"));
    }
}
