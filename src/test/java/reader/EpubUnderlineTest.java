/*
 * Opens the six-page EPUB, finds the first word of the second line on the first page from the
 * page's layout data, and double-taps it in window coordinates to start a selection. A later touch
 * on the same point shows the mark menu, whose Underline entry must add one mark holding the
 * selected text to the adapter. A second opening must load that mark and list it under the
 * drawer's tab_booknote tab. This file keeps its own tap and waitFor, both built on touch, which
 * turns view coordinates into window coordinates.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.book.BookUtils;

/** A word of an EPUB page double-tapped is selected; a touch on its handle shows the menu, whose Underline keeps it, drawn on the page and listed in the drawer's underline tab when the book is opened again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubUnderlineTest {

    @Test
    public void aDoubleTappedWordIsUnderlinedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File epub = new File(Files.createTempDirectory("books").toFile(), "three-chapters.epub");
        Files.copy(Paths.get("src/test/resources/reader/three-chapters.epub"), epub.toPath());
        Book book = new Book();
        book.setSsid("underline1");
        book.setTitle("Three Chapters");
        book.setBookPath(epub.getAbsolutePath());
        Intent open = BookUtils.createOpenIntentQuietly(true, app, book);

        EpubActivity first = opened(open);
        // The page view is taken from the pager's layout manager at position 0, which opened waits
        // for.
        PageView page = (PageView) first.pager.getLayoutManager().findViewByPosition(0).findViewById(R.id.page_view);
        // lineArr[1].wordArr[0] is the first word of the second line in the page's layout data.
        WordInfo word = page.getEpubPage().getPageInfo().textInfo.lineArr[1].wordArr[0];
        float density = first.markHandler.helper.getDensity();
        // Layout units are scaled to pixels by the helper's density; x is 2 pixels inside the
        // word's left edge and y is at its vertical middle. With density 2 and a word at x 10, y
        // 40 and height 20, the touch goes to (22, 100).
        float x = word.x * density + 2, y = (word.y + word.height / 2f) * density;
        long down = 0;
        for (int i = 0; i < 4; i++) { // a double tap; the selection and its handles are drawn while the finger is down
            long t = SystemClock.uptimeMillis();
            // Events 0 and 2 are downs and start a new down time; the ups at 1 and 3 carry the
            // down time of the touch before them.
            down = i % 2 == 0 ? t : down;
            touch(page, down, t, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y);
            // 50 ms of looper time after each event keeps the two taps close enough to count as a
            // double tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(page.isMarking());
        // The selected text is read now, to compare with the kept mark and with the drawer's row
        // later.
        String selected = first.markHandler.helper.getSelectedText(page);

        // A second of looper time passes first, which sets this touch well apart from the double
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        touch(page, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(page, t, t + 50, MotionEvent.ACTION_UP, x, y);
        assertTrue(first.markHandler.markPopup.isShowing());
        assertEquals("Underline", ((TextView) first.markHandler.markPopup.getContentView().findViewById(R.id.drawLineTv)).getText().toString());
        first.markHandler.markPopup.getContentView().findViewById(R.id.drawLineTv).performClick();
        // The mark list is polled rather than checked at once after the click.
        waitFor(() -> first.adapter.getMarkList().size() == 1);
        assertEquals(selected, first.adapter.getMarkList().get(0).getContent());
        first.finish();

        EpubActivity again = opened(open);
        waitFor(() -> again.adapter.getMarkList().size() == 1);
        tap(again.pager);
        waitFor(() -> again.barsController.areBarsVisible());
        again.findViewById(R.id.ib_navigation).performClick();
        again.findViewById(R.id.tab_booknote).performClick();
        // The list is found inside the navigation view's dash view, under the generic recyclerView
        // id.
        RecyclerView list = again.naviView.getDashView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(selected, ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }

    /**
     * Waits for six pages, page info on page 0 and a view bound at position 0, since the word
     * lookup reads that view's page info.
     */
    private static EpubActivity opened(Intent open) throws InterruptedException {
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, open).setup().visible().get();
        waitFor(() -> activity.adapter.getItemCount() == 6 && activity.adapter.getPage(0).getData().getPageInfo() != null
                && activity.pager.getLayoutManager().findViewByPosition(0) != null);
        return activity;
    }

    /** A finger's touch at x, y of the view, handed in through the window. */
    private static void touch(View view, long downAt, long at, int action, float x, float y) {
        int[] where = new int[2];
        view.getLocationInWindow(where);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(downAt, at, action, where[0] + x, where[1] + y, 0));
    }

    /** A finger put down and lifted in the middle of the view. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * Polls for up to 60 seconds; each round is a 50 ms sleep followed by 300 ms of looper time,
     * and the final check fails the test if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(done.getAsBoolean());
    }
}
