/*
 * Runs the import screen's Scan over a temporary folder whose Download subfolder holds an EPUB, a
 * PDF and a non-book file. The test waits for the scan to start its result activity, then builds
 * that activity from the captured intent. Rows of the result page are found by walking the whole
 * view tree from the container and matching the row id. Each row is recorded by its label and
 * clicked to pick it, and Import then puts both books on the shelf. Shelf titles come back as the
 * EPUB's own title and the PDF's file name.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.bookshelf.imports.ScanBookResultActivity;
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
import java.util.HashSet;
import java.util.Set;
import study.FollowTest;

/** Scan on the import page finds the books under its folder, and its result page puts the picked ones on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ScanBooksTest {

    @Test
    public void scanFindsTheFoldersBooksAndImportsThePickedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("books").toFile();
        File sub = new File(dir, "Download");
        sub.mkdirs();
        Files.copy(Paths.get("src/test/resources/start/first-book.epub"), new File(sub, "first-book.epub").toPath());
        Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), new File(sub, "optics-notes.pdf").toPath());
        // A three-byte .doc file is placed with the books, and the expected result rows leave it
        // out.
        Files.write(new File(sub, "notes.doc").toPath(), new byte[]{1, 2, 3});

        ImportLocalBooksActivity activity = Robolectric.buildActivity(ImportLocalBooksActivity.class,
                new Intent(app, ImportLocalBooksActivity.class).putExtra("path", dir.getAbsolutePath())).setup().get();
        // Scan starts from the folder in the "path" extra, and the books sit one level below it.
        activity.findViewById(R.id.btnScan).performClick();
        Intent result = null;
        // For up to 60 s, each pass advances the main looper by 100 ms and checks for a started
        // activity. getNextStartedActivity removes the intent it returns, so each intent is read
        // only once.
        for (long end = System.nanoTime() + 60_000_000_000L; result == null && System.nanoTime() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the popup shows its counts a while
            result = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the scan opens its result page", result);
        assertEquals(ScanBookResultActivity.class.getName(), result.getComponent().getClassName());

        // Robolectric does not launch a started activity by itself, so the test builds it from the
        // captured intent.
        ScanBookResultActivity found = Robolectric.buildActivity(ScanBookResultActivity.class, result).setup().get();
        View container = found.findViewById(R.id.viewContainer);
        Set<String> names = new HashSet<>();
        for (View child : children(container)) {
            // Only views with the row id vChild are taken, which skips the container and the rows'
            // own children.
            if (child.getId() == R.id.vChild) {
                names.add(((TextView) child.findViewById(R.id.tvFileName)).getText().toString());
                child.performClick();
            }
        }
        // Each label is the file name, two spaces, then the size in parentheses, as the expected
        // strings show.
        assertEquals(new HashSet<>(java.util.Arrays.asList("first-book.epub  (1.41K)", "optics-notes.pdf  (1.24K)")), names);
        found.findViewById(R.id.btnImport).performClick();
        // The shelf is polled through a new DAO until both picked books appear.
        FollowTest.await(() -> new WidgetShelfDao(app).getAllshelfbooks().size() >= 2);
        Set<String> shelf = new HashSet<>();
        for (Book book : new WidgetShelfDao(app).getAllshelfbooks()) {
            shelf.add(book.getTitle());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("A First Book", "optics-notes.pdf")), shelf);
    }

    /**
     * Collects the view and all its descendants depth-first, each parent before its children. For
     * example, a container with one row yields the container, then the row, then the row's
     * children.
     */
    private static java.util.List<View> children(View view) {
        java.util.List<View> all = new java.util.ArrayList<>();
        all.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.addAll(children(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }
}
