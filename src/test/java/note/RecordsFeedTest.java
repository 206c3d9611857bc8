/*
 * Uploads two books for puid 7601 through plain GET calls, Open with openedState 3 and Friends
 * with 1, and one note in each. fetchRecommendList with tag 1 is observed until it yields a result
 * that is not loading. Its rows are cast to RecommendNote and narrowed to those created by 7601,
 * because public notes of other accounts are listed too. Only Tides from the open book may remain,
 * and the last page must be 1.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.elnoren.mobile.study.home.mainpage2.recommend.RecommendRepository;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendListData;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.gartetor.to.TData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import app.net2.Resource2;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import study.FollowTest;

/** Home's Records: the notes kept in a public book (openedState 3) are listed; those of a friends-only book are not. */
@RunWith(RobolectricTestRunner.class)
public class RecordsFeedTest {

    /**
     * Puid 7601 is always added first; params are read as name and value pairs, so they must come
     * in even numbers.
     */
    private static void get(String url, String... params) throws Exception {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder().addQueryParameter("puid", "7601");
        for (int i = 0; i < params.length; i += 2) b.addQueryParameter(params[i], params[i + 1]);
        // The response is closed by try-with-resources; only the status code is checked.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(b.build()).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void recordsListThePublicNotes() throws Exception {
        get("https://notes.example/apis/note/uploadNotebook", "cid", "book-open", "name", "Open", "openedState", "3");
        get("https://notes.example/apis/note/uploadNotebook", "cid", "book-friends", "name", "Friends", "openedState", "1");
        get("https://notes.example/apis/note/uploadNote", "from", "rec-1", "notebookCid", "book-open", "title", "Tides", "content", "Two a day");
        get("https://notes.example/apis/note/uploadNote", "from", "rec-2", "notebookCid", "book-friends", "title", "Diary", "content", "Met Ann");

        AtomicReference<Resource2<TData<RecommendListData>>> got = new AtomicReference<>();
        RecommendRepository.getInstance().fetchRecommendList(Map.of("puid", "7601", "pageSize", "20", "tag", "1"))
                .observeForever(r -> {
                    // Loading emissions are skipped, so the first finished result, success or
                    // failure, is the one kept.
                    if (r != null && !r.isLoading()) got.set(r);
                });
        FollowTest.await(() -> got.get() != null);
        assertNotNull(got.get());
        RecommendListData data = got.get().data.getData();
        // the stand-in keeps the public notes other tests wrote too: this account's are Tides alone
        List<RecommendNote> mine = data.getList().stream().map(r -> (RecommendNote) r.getContents())
                .filter(n -> "7601".equals(n.getCreaterPuid())).collect(Collectors.toList());
        assertEquals(1, mine.size());
        assertEquals("Tides", mine.get(0).getTitle());
        assertEquals(1, data.getLastPage());
    }
}
