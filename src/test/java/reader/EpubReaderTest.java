/*
 * Copies the one-chapter EPUB into a temporary folder, opens it in the EPUB reader through the
 * shelf's open intent and waits until the first page has a live thumbnail. It then checks that the
 * activity stays open with one page. Finally it scans the thumbnail for a dark pixel, as evidence
 * that text was drawn and not only a background.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.reader.epub.EpubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.book.BookUtils;
import study.FollowTest;

/** An EPUB on the shelf opens, as the shelf opens it, in the EPUB reader: the book is laid out and its page drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubReaderTest {

    @Test
    public void anEpubOnTheShelfOpensWithItsPageDrawn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File epub = new File(Files.createTempDirectory("books").toFile(), "first-book.epub");
        Files.copy(Paths.get("src/test/resources/start/first-book.epub"), epub.toPath());
        Book book = new Book();
        book.setSsid("e1");
        book.setTitle("A First Book");
        book.setBookPath(epub.getAbsolutePath());

        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class,
                BookUtils.createOpenIntentQuietly(true, app, book)).setup().visible().get();
        // pageDrawn is the condition awaited here and checked again below, so the assertion
        // reports clearly if the wait ended without it.
        FollowTest.await(() -> pageDrawn(activity));
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.adapter.getItemCount());
        assertTrue("the book's page is drawn", pageDrawn(activity));
        Bitmap page = activity.adapter.getPage(0).getData().getThumbnail();
        boolean ink = false;
        // The scan stops at the first pixel whose red, green and blue are all below 0x60; a page
        // of light background only leaves ink false.
        for (int y = 0; y < page.getHeight() && !ink; y++) {
            for (int x = 0; x < page.getWidth() && !ink; x++) {
                int pixel = page.getPixel(x, y);
                ink = Color.red(pixel) < 0x60 && Color.green(pixel) < 0x60 && Color.blue(pixel) < 0x60;
            }
        }
        assertTrue("the page holds the chapter's text", ink);
    }

    /**
     * Checks the item count first, so page 0 is read only when the adapter has one; the rest
     * matches EpubReaderBarsTest.drawn.
     */
    private static boolean pageDrawn(EpubActivity activity) {
        if (activity.adapter.getItemCount() == 0) {
            return false;
        }
        EpubPage page = activity.adapter.getPage(0).getData();
        return page.getThumbnail() != null && !page.getThumbnail().isRecycled();
    }
}
