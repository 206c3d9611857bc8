/*
 * Covers the PDF reader's note tools in two tests. The first opens a copied two-page PDF, turns on
 * the tag tool, taps the middle of the pages view, and opens the menu's notes tab to find one row
 * for page one. The second builds a NoteSubView directly, with no reader, to check how a highlight
 * placed past a 100 by 100 page is clamped. tap sends a down and an up event through the root
 * view, at the centre of the given view in window coordinates.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reader.EpubReaderBarsTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.reader.pdz.PdzActivity;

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

/** In the PDF reader a tag placed on a page with the note tools is listed under the menu's notes tab (标记). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTagNoteTest {

    @Test
    public void aTagNoteIsListedInTheMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = new File(Files.createTempDirectory("books").toFile(), "optics-notes.pdf");
        Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), pdf.toPath());
        Book book = new Book();
        book.setSsid("tag1");
        book.setTitle("optics-notes.pdf");
        book.setBookType(2);
        book.setBookPath(pdf.getAbsolutePath());
        PdzActivity activity = Robolectric.buildActivity(PdzActivity.class,
                BookUtils.createOpenIntentQuietly(true, app, book)).setup().visible().get();
        RecyclerView pages = activity.findViewById(R.id.rvBookView);
        // Only the two pages are awaited here, not the page indicator.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);

        // The note tools are opened first, then the tag tool inside them, before the tap.
        activity.findViewById(R.id.iv_note).performClick();
        activity.findViewById(R.id.iv_note_tag).performClick();
        // The middle of the pages view lies on the first page, hence the expected row for page 1.
        tap(pages);
        // Idling lets the tap's queued work run before the menu is opened.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.iv_menu).performClick();
        ((ViewGroup) activity.findViewById(R.id.pdg_tab)).getChildAt(1).performClick();
        waitFor(() -> activity.findViewById(R.id.rv_book_note) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_book_note)).getChildCount() == 1);
        android.view.View row = ((RecyclerView) activity.findViewById(R.id.rv_book_note)).getChildAt(0);
        // The expected label carries the one-based page number 1.
        assertEquals("第1页", ((TextView) row.findViewById(R.id.tv_note_pageNum)).getText().toString());
    }

    /** A note past the page's right edge, at zoom 2, is pulled back onto the page, and stays there when refreshed again. */
    @Test
    public void aNotePastThePageEdgeIsPulledBackOntoIt() {
        app.note.shape.HighlightRect note = new app.note.shape.HighlightRect();
        // The stroke spans x 90 to 130 and y 10 to 30, so it is 40 wide and starts inside the
        // 100-wide view.
        note.beginStroke(90, 10);
        note.addPoint(90, 10);
        note.extendStroke(90, 10, 130, 30);
        app.annotation.ZoomRatio zoom = new app.annotation.ZoomRatio();
        // Setting numerator to 2 gives the zoom of 2 that this test uses.
        zoom.numerator = 2;
        com.elnoren.reader.pdz.booknote.widget.NoteSubView view =
                new com.elnoren.reader.pdz.booknote.widget.NoteSubView(RuntimeEnvironment.getApplication())
                        .setWidth(100).setHeight(100).setNoteParams(zoom).setNote(note);
        // The second refresh checks that the clamped bounds stay put rather than moving again.
        view.refresh();
        view.refresh();
        // Worked numbers: the note runs 30 past the right edge at 100, so keeping its 40 width
        // puts it at left 100 − 40 = 60 and right 100.
        assertEquals(60f, note.getBounds().left, 0.01f);
        assertEquals(100f, note.getBounds().right, 0.01f);
    }

    /** A finger put down and lifted in the middle of the view. */
    private static void tap(android.view.View view) {
        // The window offset turns the view's centre into root coordinates. For example, a view at
        // (0, 120) of size 1080×1500 gets its tap at (540, 870).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Down and up share down time t, with the up 50 ms later, so the pair reads as a short
        // tap.
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }
}
