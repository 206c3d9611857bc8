/*
 * Checks the article-detail task against a running content server. Each open builds a channel item
 * and runs RssArticleDetailTask with the paper's SiteNewsCache and the user's FavoriteDao. It then
 * blocks until the task's listener fills a shared AtomicReference. The test publishes one article
 * and opens it several times. The server's read counter shows which opens reached the server, and
 * saving or deleting the favourite changes where the next open reads from.
 */
package readerrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.favorite.FavoriteDao;
import app.favorite.SiteNewsCache;
import app.rss.RssArticleDetailTask;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.TaskListener;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;


/**
 * Opening a newspaper article: the item's detail is read from the content server, its page is fetched and kept in
 * the paper's news cache, and opening it again reads the cached copy; a favourite article opens from the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsArticleDetailTest {

    /**
     * Fetches a URL with a plain GET and returns the whole reply as UTF-8 text; the stream is
     * closed even when reading fails.
     */
    private static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Blocks until the listener has stored something, so callers must make sure the listener never
     * stores null.
     */
    private static Object await(AtomicReference<Object> result) throws Exception {
        FollowTest.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Adapts the task's callback to the shared reference; a null result is stored as the marker
     * "none" so that await still ends when the task yields nothing.
     */
    private static TaskListener into(AtomicReference<Object> result) {
        return new TaskListener() {
            @Override
            public void onPostExecute(Object obj) {
                result.set(obj == null ? "none" : obj);
            }
        };
    }

    /**
     * Runs one detail task for item id of the given paper and returns its detail, or null when the
     * task produced anything else, including the "none" marker from a null result.
     */
    private static RssNewsDetailInfo open(SiteNewsCache cache, FavoriteDao favourites, String paper, String id)
            throws Exception {
        RssChannelItemInfo item = new RssChannelItemInfo();
        item.setChnlUuid(paper);
        item.setId(id);
        item.setResourceType(2);
        AtomicReference<Object> result = new AtomicReference<>();
        RssArticleDetailTask task = new RssArticleDetailTask(RuntimeEnvironment.getApplication());
        task.setSiteDao(cache);
        task.setFavoriteDao(favourites);
        task.setTaskListener(into(result)); // the name NewRssArticleFragment calls
        task.execute(item);
        // await returns once the reference is set; the value is read a second time for the cast,
        // which is the same object because only one callback sets it.
        return await(result) instanceof RssNewsDetailInfo ? (RssNewsDetailInfo) result.get() : null;
    }

    /**
     * Stores a favourite built from the shown detail's id, title and article, and fails the test
     * if the DAO reports that the save failed.
     */
    private static void favourite(FavoriteDao favourites, RssNewsDetailInfo detail) {
        RssFavoriteInfo kept = new RssFavoriteInfo();
        kept.setNewsId(detail.getId());
        kept.setTitle(detail.getTitle());
        kept.setArticle(detail.getArticle());
        assertTrue(favourites.save(kept));
    }

    @Test
    public void anArticleIsLoadedFromTheServerOnceAndThenFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The regex replaces the whole publish reply by the digits of its "id" field, e.g.
        // {"id":"42"} becomes 42; the title is URL-encoded because it contains markup.
        String id = call("http://backend.local/news/publish?dxid=np7&newsname=Evening%20Post&title="
                + URLEncoder.encode("Rain <b>tomorrow</b>", "UTF-8") + "&description=Weather&body=Bring%20an%20umbrella")
                .replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        // The cache is keyed by the same paper id "np7" that the item carries in open.
        SiteNewsCache cache = SiteNewsCache.getInstance(context, "np7");
        FavoriteDao favourites = FavoriteDao.getInstance(context, "u81");

        RssNewsDetailInfo first = open(cache, favourites, "np7", id);
        assertNotNull(first);
        assertTrue(first.getArticle().contains("Bring an umbrella"));
        assertEquals("Rain <b>tomorrow</b>", first.getTitle());
        assertEquals(1, first.getVersion());
        // After the first open the server counts exactly one read, and the fetched page has been
        // stored in the cache under the article id.
        assertEquals("1", call("http://backend.local/news/reads?id=" + id));
        assertEquals(first.getArticle(), cache.getNews(id).getArticle());

        RssNewsDetailInfo again = open(cache, favourites, "np7", id);
        assertNotNull(again);
        assertFalse(again.isFavorite());
        assertEquals(first.getArticle(), again.getArticle());
        assertEquals(first.getLink(), again.getLink());
        // The read count is still 1 after the second open, so the second open was served from the
        // cache and not from the server.
        assertEquals("1", call("http://backend.local/news/reads?id=" + id));

        // kept as a favourite, the article opens from the favourites; removed, from the cache again
        favourite(favourites, again);
        // With the favourite saved, the detail returned is marked as a favourite.
        assertTrue(open(cache, favourites, "np7", id).isFavorite());
        assertEquals("Rain <b>tomorrow</b>", favourites.getByNewsId(id).getTitle());
        // After the favourite is deleted, the next open is no longer marked as a favourite and the
        // DAO no longer holds the id.
        assertTrue(favourites.deleteById(id));
        assertFalse(open(cache, favourites, "np7", id).isFavorite());
        assertFalse(favourites.exists(id));

        // an item the paper doesn't hold gives no article
        assertEquals(null, open(cache, favourites, "np7", "1"));
    }
}
