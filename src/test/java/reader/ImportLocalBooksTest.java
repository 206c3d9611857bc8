/*
 * Drives the local import screen under Robolectric against temporary folders holding copies of
 * test resources. The first test lists a folder with one EPUB and one PDF, picks both rows,
 * presses Import and reads the shelf back through the shelf DAO, keyed by title. The second walks
 * two folders deep and presses back while the deeper folder is still loading. Each test starts the
 * app lifecycle manager and grants storage write permission before building the activity, which
 * takes its starting folder from the "path" extra. Results are polled with FollowTest.await rather
 * than asserted right after the call that starts them.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import study.FollowTest;

/**
 * Add books from this phone: the browser lists a folder's books, picking them offers to import them, and Import reads
 * the EPUB (its title and author) and the PDF onto the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportLocalBooksTest {

    @Test
    public void aBookInTheFolderIsListedAndPickingItOffersToImportIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh temporary folder per test keeps the listing to exactly the two copied files,
        // which the count of 2 below relies on.
        File dir = Files.createTempDirectory("books").toFile();
        Files.copy(Paths.get("src/test/resources/start/first-book.epub"), new File(dir, "first-book.epub").toPath());
        Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), new File(dir, "optics-notes.pdf").toPath());

        ImportLocalBooksActivity activity = Robolectric.buildActivity(ImportLocalBooksActivity.class,
                new Intent(app, ImportLocalBooksActivity.class).putExtra("path", dir.getAbsolutePath())).setup().get();
        ListView list = activity.findViewById(R.id.lvFiles);
        // The adapter starts empty, so the test waits for any rows and then asserts exactly 2,
        // proving both files were listed.
        FollowTest.await(() -> list.getAdapter().getCount() != 0);
        assertEquals(dir.getAbsolutePath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        // Clicking positions 0 and 1 picks both rows, so the expected button label counts two
        // picks.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        TextView importButton = activity.findViewById(R.id.btnImport);
        assertEquals(View.VISIBLE, importButton.getVisibility());
        assertEquals("Import to bookshelf (2)", importButton.getText().toString());

        importButton.performClick();
        // The shelf is read again on each poll, through a new DAO each time, until at least the
        // two imported books are present.
        FollowTest.await(() -> new WidgetShelfDao(app).getAllshelfbooks().size() >= 2);
        // The keys differ in kind: the EPUB is found by the title read from its contents ("A First
        // Book"), while the PDF is found by its file name. The asserted book types are 1 for the
        // EPUB and 2 for the PDF.
        Map<String, Book> shelf = new HashMap<>();
        for (Book book : new WidgetShelfDao(app).getAllshelfbooks()) {
            shelf.put(book.getTitle(), book);
        }
        assertEquals("Ann Reader", shelf.get("A First Book").getAuthor());
        assertEquals(1, shelf.get("A First Book").getBookType());
        assertEquals(2, shelf.get("optics-notes.pdf").getBookType());
    }

    @Test
    public void backWhileAFolderIsStillScanningShowsTheParentFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("books").toFile();
        // Layout: dir/maths holds the EPUB and the folder optics, and optics holds the PDF. The
        // root therefore lists only maths, and maths lists two entries.
        File maths = new File(dir, "maths");
        File optics = new File(maths, "optics");
        optics.mkdirs();
        Files.copy(Paths.get("src/test/resources/start/first-book.epub"), new File(maths, "first-book.epub").toPath());
        Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), new File(optics, "optics-notes.pdf").toPath());

        ImportLocalBooksActivity activity = Robolectric.buildActivity(ImportLocalBooksActivity.class,
                new Intent(app, ImportLocalBooksActivity.class).putExtra("path", dir.getAbsolutePath())).setup().get();
        ListView list = activity.findViewById(R.id.lvFiles);
        View waitView = activity.findViewById(R.id.pbWait);
        // The wait view turning GONE marks a finished listing, so the test waits on it after the
        // first load and after each folder click.
        FollowTest.await(() -> waitView.getVisibility() == View.GONE);
        // Row 0 of the root is maths, its only entry.
        list.performItemClick(null, 0, 0);
        FollowTest.await(() -> waitView.getVisibility() == View.GONE);
        assertEquals("[first-book.epub, optics]", names(activity));

        // The order of activity.files is not assumed, so the optics row is found by name. For
        // example, if files[0] is first-book.epub, the click goes to row 1.
        int opticsRow = "optics".equals(activity.files.get(0).getName()) ? 0 : 1;
        list.performItemClick(null, opticsRow, opticsRow);
        // Back while the optics folder is still being scanned: its listing is not shown yet.
        activity.onBackPressed();
        // The sleep gives the optics scan started above time to finish. If its result still
        // reached the screen after back, the assertions below would see it.
        Thread.sleep(1000);
        FollowTest.await(() -> waitView.getVisibility() == View.GONE);
        // After back, both the path label and the listing must be those of maths, not the single
        // PDF inside optics.
        assertEquals(maths.getAbsolutePath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());
        assertEquals("[first-book.epub, optics]", names(activity));
    }

    /**
     * Sorting makes the string independent of listing order. For example, [optics,
     * first-book.epub] becomes "[first-book.epub, optics]".
     */
    private static String names(ImportLocalBooksActivity activity) {
        List<String> names = new ArrayList<>();
        for (File file : activity.files) {
            names.add(file.getName());
        }
        Collections.sort(names);
        return names.toString();
    }
}
