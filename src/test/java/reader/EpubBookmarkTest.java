/*
 * Opens the six-page EPUB in the reader, pulls down on pages 2 and 4 to bookmark them, finishes,
 * and opens the same intent again. In the new activity a tap shows the bars, the navigation button
 * opens the drawer, and its bookmark tab lists both bookmarks in page order with their page
 * numbers and the start of their text. A click on the first row turns to page 2, and a second pull
 * there leaves only the page 4 bookmark. The local helpers open a reader and wait for its layout,
 * read a row's text and play a downward drag; tap and waitFor come from EpubReaderBarsTest.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reader.EpubReaderBarsTest.tap;
import static reader.EpubReaderBarsTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubActivity;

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

/** Pages of the EPUB reader pulled down are bookmarked; the drawer lists the bookmarks with their pages when the book is opened again and turns to one; pulled down again, that page loses its bookmark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubBookmarkTest {

    @Test
    public void aPulledDownPageIsBookmarkedListedAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File epub = new File(Files.createTempDirectory("books").toFile(), "three-chapters.epub");
        Files.copy(Paths.get("src/test/resources/reader/three-chapters.epub"), epub.toPath());
        Book book = new Book();
        book.setSsid("bookmark1");
        book.setTitle("Three Chapters");
        book.setBookPath(epub.getAbsolutePath());
        // One intent serves both openings, so both activities read the same book and its kept
        // bookmarks.
        Intent open = BookUtils.createOpenIntentQuietly(true, app, book);

        EpubActivity first = opened(open);
        first.findViewById(R.id.ib_next_page).performClick();
        // The counter reads "2/6" as soon as the page turns, so the pull also waits until the
        // adapter has page 2's page info.
        waitFor(() -> "2/6".contentEquals(((TextView) first.findViewById(R.id.tv_paging_percent)).getText())
                && first.adapter.getPage(1).getData().getPageInfo() != null);
        pull(first.pager);
        first.findViewById(R.id.ib_next_page).performClick();
        waitFor(() -> "3/6".contentEquals(((TextView) first.findViewById(R.id.tv_paging_percent)).getText()));
        first.findViewById(R.id.ib_next_page).performClick();
        waitFor(() -> "4/6".contentEquals(((TextView) first.findViewById(R.id.tv_paging_percent)).getText())
                && first.adapter.getPage(3).getData().getPageInfo() != null);
        pull(first.pager);
        // What the second opening lists can only come from what this activity kept, as the
        // bookmarks are read back through a new activity.
        first.finish();

        EpubActivity again = opened(open);
        tap(again.pager);
        waitFor(() -> again.barsController.areBarsVisible());
        again.findViewById(R.id.ib_navigation).performClick();
        again.findViewById(R.id.tab_bookmark).performClick();
        RecyclerView list = again.findViewById(R.id.rv_bookmark);
        // The wait needs both rows and the page number in the second row, so the checks below run
        // only once the list holds page 2 and then page 4.
        waitFor(() -> list.getChildCount() == 2 && "4".contentEquals(text(list.getChildAt(1), R.id.tv_pageNo)));
        assertEquals("2", text(list.getChildAt(0), R.id.tv_pageNo));
        // Both expected excerpts are 30 characters long, and the second is cut inside a word.
        assertEquals("a point. The speed of light in", text(list.getChildAt(0), R.id.tv_content));
        assertEquals("thunder comes after the lightn", text(list.getChildAt(1), R.id.tv_content));

        ((View) list.getChildAt(0).findViewById(R.id.tv_content).getParent()).performClick();
        waitFor(() -> !again.drawerLayout.isDrawerOpen(GravityCompat.START)
                && "2/6".contentEquals(((TextView) again.findViewById(R.id.tv_paging_percent)).getText()));
        // After the jump, the pull waits for page 2's page info again, as it did on the first
        // opening.
        waitFor(() -> again.adapter.getPage(1).getData().getPageInfo() != null);
        pull(again.pager);
        // Only one mark is left, and it is page 4's, so the pull on a bookmarked page removed that
        // bookmark rather than adding a second one.
        waitFor(() -> again.naviView.getBookmarkView().getMarkList().size() == 1);
        assertEquals("thunder comes after the lightn", again.naviView.getBookmarkView().getMarkList().get(0).getContent());
    }

    /**
     * Reads the text of the view with the given id inside a list row; that view must be a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Starts the reader and waits until all six pages are counted and the first has a thumbnail,
     * so callers act on a laid-out, drawn book.
     */
    private static EpubActivity opened(Intent open) throws InterruptedException {
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, open).setup().visible().get();
        waitFor(() -> activity.adapter.getItemCount() == 6 && activity.adapter.getPage(0).getData().getThumbnail() != null);
        return activity;
    }

    /** A finger put down near the view's top, drawn down half its height and lifted. */
    private static void pull(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The finger starts an eighth of the way down the view and moves half its height; on an
        // 800-pixel-high view it goes from 100 to 500 below the top.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 8f, length = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves follow, 20 ms apart, each a tenth of the length further down; the lift comes
        // 20 ms after the last move, at t + 220.
        for (int i = 1; i <= 10; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + length * i / 10, 0));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + length, 0));
    }

    /** A finger put down and lifted in the middle of the view. */
}
