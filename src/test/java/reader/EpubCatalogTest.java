/*
 * Opens the six-page EPUB, taps the page to show the bars and opens the drawer with the navigation
 * button. The drawer's contents list must show the three chapters in order, with the second
 * starting on page 3. A click on that row must close the drawer and bring the page counter to
 * "3/6". The tap and waitFor helpers come from EpubReaderBarsTest, and a local helper reads a
 * row's text.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reader.EpubReaderBarsTest.tap;
import static reader.EpubReaderBarsTest.waitFor;

import android.Manifest;
import android.app.Application;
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

/** In the EPUB reader the bottom bar's contents button opens the drawer, which lists the book's chapters with their pages; a chapter's row turns to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubCatalogTest {

    @Test
    public void theContentsListTurnsToAChapter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File epub = new File(Files.createTempDirectory("books").toFile(), "three-chapters.epub");
        Files.copy(Paths.get("src/test/resources/reader/three-chapters.epub"), epub.toPath());
        Book book = new Book();
        book.setSsid("catalog1");
        book.setTitle("Three Chapters");
        book.setBookPath(epub.getAbsolutePath());
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class,
                BookUtils.createOpenIntentQuietly(true, app, book)).setup().visible().get();
        // Six pages and a thumbnail on the first page mark the end of layout; before that there
        // would be no pages to act on.
        waitFor(() -> activity.adapter.getItemCount() == 6 && activity.adapter.getPage(0).getData().getThumbnail() != null);

        tap(activity.pager);
        waitFor(() -> activity.barsController.areBarsVisible());
        activity.findViewById(R.id.ib_navigation).performClick();
        waitFor(() -> activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        RecyclerView list = activity.findViewById(R.id.rv_catalog);
        // Rows are read by child position, which follows chapter order only once all three rows
        // are attached, so the wait is for three children.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Light", text(list.getChildAt(0), R.id.tv_catalog));
        assertEquals("Sound", text(list.getChildAt(1), R.id.tv_catalog));
        assertEquals("Heat", text(list.getChildAt(2), R.id.tv_catalog));
        assertEquals("3", text(list.getChildAt(1), R.id.tv_page_number));

        // The row itself takes the click here, unlike the bookmark list, whose click goes to an
        // inner view.
        list.getChildAt(1).performClick();
        TextView paging = activity.findViewById(R.id.tv_paging_percent);
        waitFor(() -> !activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The two waits run in turn, and the counter check passes at once if the page turned
        // before the drawer closed.
        waitFor(() -> "3/6".contentEquals(paging.getText()));
    }

    /**
     * Reads the text of the view with the given id inside a row; that view must be a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger put down and lifted in the middle of the view. */
}
