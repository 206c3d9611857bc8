/*
 * Holds two tests of the EPUB reader's bars and the helpers that the other reader tests import.
 * The first test opens the six-page book, taps to show the bars, checks the font name, turns to
 * page 2 and raises the text level from the zoom control. It then waits for page 2 to be rebuilt
 * and drawn, and checks a text level of 20 with the bottom bar still on page 2. The second test
 * opens a one-page book and expects "1/1". Every step that depends on background work goes through
 * waitFor, and drawn is the readiness test for a page.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.R;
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
import java.util.function.BooleanSupplier;

import app.book.BookUtils;

/** In the EPUB reader a tap on the page's middle shows its bars; the bottom bar names the font, turns the page and sets a larger text, which lays the book out again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubReaderBarsTest {

    @Test
    public void theBarsTurnThePageAndEnlargeTheText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File epub = new File(Files.createTempDirectory("books").toFile(), "three-chapters.epub");
        Files.copy(Paths.get("src/test/resources/reader/three-chapters.epub"), epub.toPath());
        Book book = new Book();
        book.setSsid("bars1");
        book.setTitle("Three Chapters");
        book.setBookPath(epub.getAbsolutePath());
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class,
                BookUtils.createOpenIntentQuietly(true, app, book)).setup().visible().get();
        // A page counts as drawn only when its thumbnail exists and has not been recycled.
        waitFor(() -> activity.adapter.getItemCount() == 6 && drawn(activity.adapter.getPage(0).getData()));

        tap(activity.pager);
        waitFor(() -> activity.barsController.areBarsVisible());
        assertEquals("Default font", ((TextView) activity.findViewById(R.id.fontSetNameTv)).getText().toString());
        activity.findViewById(R.id.ib_next_page).performClick();
        TextView paging = activity.findViewById(R.id.tv_paging_percent);
        waitFor(() -> "2/6".contentEquals(paging.getText()) && drawn(activity.adapter.getPage(1).getData()));

        activity.findViewById(R.id.ib_text_level).performClick();
        // Running the queued main-thread work opens the text panel, so textZoomLevelView has a
        // position and size when the tap aims at its middle.
        shadowOf(Looper.getMainLooper()).idle();
        // The old page object is kept so the wait can tell a relaid page from it by identity
        // rather than by content.
        EpubPage before = activity.adapter.getPage(1).getData();
        tap(activity.findViewById(R.id.textZoomLevelView));
        waitFor(() -> activity.adapter.getPage(1).getData() != before && drawn(activity.adapter.getPage(1).getData()));
        // The level is read from the view model's reader settings, so the check covers the stored
        // value and not only the drawn page.
        assertEquals(20, activity.viewModel.readerState.ensureSettings().getTextLevel());
        // Page 2 after the relayout shows that the reading position survived the new layout.
        assertEquals(2, activity.bottomBar.getPageNo());
    }

    @Test
    public void theBarsOfAOnePageBookShowItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File epub = new File(Files.createTempDirectory("books").toFile(), "first-book.epub");
        Files.copy(Paths.get("src/test/resources/start/first-book.epub"), epub.toPath());
        Book book = new Book();
        book.setSsid("bars2");
        book.setTitle("A First Book");
        book.setBookPath(epub.getAbsolutePath());
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class,
                BookUtils.createOpenIntentQuietly(true, app, book)).setup().visible().get();
        waitFor(() -> activity.adapter.getItemCount() == 1 && drawn(activity.adapter.getPage(0).getData()));

        tap(activity.pager);
        waitFor(() -> activity.barsController.areBarsVisible());
        TextView paging = activity.findViewById(R.id.tv_paging_percent);
        waitFor(() -> "1/1".contentEquals(paging.getText()));
    }

    /**
     * The other reader tests import this to wait for a page with a live thumbnail.
     */
    static boolean drawn(EpubPage page) {
        return page.getThumbnail() != null && !page.getThumbnail().isRecycled();
    }

    /** A finger put down and lifted in the middle of the view. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window location plus half the size gives the middle: a view at (0, 100) sized 480 by 800
        // is tapped at (240, 500).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the down at the same point, well short of a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Polls for up to 60 seconds. Each round sleeps 50 ms of real time so worker threads can run,
     * then advances the main looper by 300 ms to run what they posted.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        // When the time runs out, this check fails the test with the condition still false.
        assertTrue(done.getAsBoolean());
    }
}
