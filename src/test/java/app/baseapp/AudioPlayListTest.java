/*
 * Publishes a 52-episode series to the server, then checks that ScribeAudioPlayListFetcher loads
 * page 2 of it. The fetcher reports the chapters together with the page number and the page count.
 * With 50 episodes a page, the series spans two pages, so page 2 holds ep51 and ep52.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;


import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.player.ScribeAudioPlayListFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import study.FollowTest;

/** A subscribed audio series' play list, a page at a time (MyAudios' fetcher through app.video.loader.PlayListLoader). */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayListTest {

    @Test
    public void aPageOfTheSeriesArrivesWithItsEpisodesAndPaging() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 52; i++) ids.add("ep" + i);
        // The episode ids go comma-joined in the query, ep1 through ep52 in order, which fixes
        // their positions in the series.
        Request publish = new Request.Builder()
                .url("http://backend.local/scribe/episodes?dxid=series-9&episodes=" + String.join(",", ids)).build();
        try (Response response = new OkHttpClient().newCall(publish).execute()) {
            // A code other than 200 stops the test here, before the fetcher is tried against an
            // unpublished series.
            assertEquals(200, response.code());
        }

        AtomicReference<List<ObdeNiaPlayListBean>> loaded = new AtomicReference<>();
        int[] paging = new int[2];
        ScribeAudioPlayListFetcher fetcher = new ScribeAudioPlayListFetcher("series-9");
        // The listener runs when the page arrives. The int array and the AtomicReference carry the
        // page, the page count and the chapters out of the lambda.
        fetcher.setPlayListListener((chapters, series, page, pageTotal) -> {
            paging[0] = page;
            paging[1] = pageTotal;
            loaded.set(chapters);
        });
        fetcher.loadPage(2); // 50 a page: the second page holds the last two
        FollowTest.await(() -> loaded.get() != null);
        List<ObdeNiaPlayListBean> episodes = loaded.get();
        assertEquals(2, episodes.size());
        assertEquals("ep51", episodes.get(0).getStrVideoId());
        // Each episode's name is expected to be its number in the series, 51 for ep51, and its
        // remote url is built from its id.
        assertEquals("51", episodes.get(0).getStrVideoName());
        assertEquals("series-9", episodes.get(1).getStrSeriesId());
        assertEquals("https://learn.vendor.example/audio/ep52.mp3", episodes.get(1).getStrVideoRemoteUrl());
        assertEquals(2, paging[0]);
        // There are ceil(52 / 50) = 2 pages in total.
        assertEquals(2, paging[1]);
    }
}
