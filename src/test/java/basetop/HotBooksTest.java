/*
 * Seeds books on a local bookstore backend over plain HTTP, downloads one of them once, and then
 * runs BookListTask to read the hot books page. The task reports each catalogue as a HotBookGroup
 * through onUpdateProgress. The test checks that the Maths catalogue lists its three books with
 * the downloaded one first. The top book must carry its download URL as its path and the ssid from
 * that URL as its number, and the Poetry catalogue must hold its one book.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.HotBookGroup;
import com.gartetor.task.TaskListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.task.BookListTask;

/** The bookstore's hot books page: each catalogue with its most downloaded books, from the bookstore server. */
@RunWith(RobolectricTestRunner.class)
public class HotBooksTest {

    /** The publisher's side and other readers: plain requests to the bookstore stand-in. */
    private static String call(String url) throws Exception {
        // Only the body text is kept and the response code is not checked, so a failing request
        // throws from getInputStream instead.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String publish(int cataId, String catalogue, String title) throws Exception {
        // Only the title is URL-encoded; the catalogue name goes in as given, which works for
        // single words such as Maths.
        String book = call("http://backend.local/bookstore/books?cataId=" + cataId + "&catalogue=" + catalogue
                + "&author=Li&fileType=epub&title=" + URLEncoder.encode(title, "UTF-8"));
        // Keeps only the value of downloadUrl and drops the rest of the JSON. The leading .* is
        // greedy, so the last occurrence wins, and if the key is absent the whole response comes
        // back unchanged.
        return book.replaceAll(".*\"downloadUrl\":\"([^\"]+)\".*", "$1");
    }

    private static String titleOf(BaseBookInfo book) {
        return ((BookInfo) book).getTitle();
    }

    @Test
    public void catalogueGroupsArriveWithTheirMostDownloadedBooksFirst() throws Exception {
        publish(501, "Maths", "Algebra");
        String geometry = publish(501, "Maths", "Geometry 2");
        publish(502, "Poetry", "Tang poems");
        publish(501, "Maths", "Calculus");
        // Requesting Geometry 2's download URL once gives it one download, which puts it ahead of
        // the other Maths books.
        call(geometry);

        List<HotBookGroup> groups = new ArrayList<>();
        BookListTask task = new BookListTask(new TaskListener() {
            @Override
            public void onUpdateProgress(Object progress) {
                groups.add((HotBookGroup) progress);
            }
        });
        // execute runs the task in the background, and get waits up to 60 seconds for its result.
        // Idling the main looper then delivers any progress updates still queued there.
        task.execute();
        assertTrue(task.get(60, TimeUnit.SECONDS));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        HotBookGroup maths = null;
        for (HotBookGroup g : groups) {
            if (g.cataId == 501) maths = g;
        }
        assertEquals("Maths", maths.name);
        assertEquals(3, maths.books.size());
        assertEquals("Geometry 2", titleOf(maths.books.get(0)));
        // Neither Algebra nor Calculus was downloaded, and Calculus, published later, is expected
        // before Algebra.
        assertEquals("Calculus", titleOf(maths.books.get(1)));
        BookInfo top = (BookInfo) maths.books.get(0);
        assertEquals(geometry, top.getBookPath());
        // ssnum is the part of the download URL after ssid=; 5 is the length of that marker.
        assertEquals(geometry.substring(geometry.indexOf("ssid=") + 5), top.getSsnum());
        assertEquals("epub", top.getFileType());
        assertTrue(groups.stream().anyMatch(g -> g.cataId == 502 && g.books.size() == 1));
    }
}
