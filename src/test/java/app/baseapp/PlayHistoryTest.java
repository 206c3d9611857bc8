package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.video.database.ObdeNiaPlayListBean;

import app.video.db.PlayHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player remembers, per series, which episode was playing and where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {

    @Test
    public void seriesResumesAtTheEpisodeAndTimeItStopped() throws Exception {
        PlayHistoryManager history = PlayHistoryManager.getInstance(RuntimeEnvironment.getApplication());
        assertNull(history.findBySeriesId("s-9"));

        ObdeNiaPlayListBean first = new ObdeNiaPlayListBean();
        first.setStrSeriesId("s-9");
        first.setStrVideoId("v-1");
        first.setStrVideoName("Lecture 1");
        first.setnCurrentPlay(1);
        history.insert(first);
        history.insert(first);

        history.updatePlayProgress("s-9", 3, 95, 95, 12, 7, "Lecture 3");
        history.updatePlayRecord("s-9", 3, 140, 0);
        ObdeNiaPlayListBean kept = history.findBySeriesId("s-9");
        assertEquals(3, kept.getnCurrentPlay());
        assertEquals(140, kept.getnCurrentPlayTime());
        assertEquals("Lecture 3", kept.getStrVideoName());

        history.deleteBySeriesId("s-9");
        assertNull(history.findBySeriesId("s-9"));
    }
}
