/*
 * One Robolectric test copies a resource file into a new temporary directory and opens
 * ImportLocalBooksActivity on it through the path extra. It selects the first listed file and
 * imports it. It then checks both custom toasts and that the shelf holds no books.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import study.FollowTest;

/** A file named .epub that holds no book: Import says it could not import it and the shelf stays empty. */
@RunWith(RobolectricTestRunner.class)
public class BrokenEpubImportTest {

    @Test
    public void aFileThatIsNoEpubIsNotImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Write storage permission is granted before the activity opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new directory per run, holding only the copied file.
        File dir = Files.createTempDirectory("books").toFile();
        Files.copy(Paths.get("src/test/resources/reader/torn-book.epub"), new File(dir, "torn-book.epub").toPath());

        ImportLocalBooksActivity activity = Robolectric.buildActivity(ImportLocalBooksActivity.class,
                new Intent(app, ImportLocalBooksActivity.class).putExtra("path", dir.getAbsolutePath())).setup().get();
        ListView list = activity.findViewById(R.id.lvFiles);
        // The file list loads asynchronously.
        FollowTest.await(() -> list.getAdapter().getCount() != 0);
        // An item click with no view at position 0 and id 0 selects the first row; the button
        // label then counts one selected file.
        list.performItemClick(null, 0, 0);
        TextView importButton = activity.findViewById(R.id.btnImport);
        assertEquals("Import to bookshelf (1)", importButton.getText().toString());

        importButton.performClick();
        // Waits for the summary toast. Both toasts are asserted after it, because the await can
        // also end without it.
        FollowTest.await(() -> ShadowToast.showedCustomToast("0 books imported", R.id.cx_widget_toast_text_view));
        assertTrue(ShadowToast.showedCustomToast("Could not import torn-book.epub", R.id.cx_widget_toast_text_view));
        assertTrue(ShadowToast.showedCustomToast("0 books imported", R.id.cx_widget_toast_text_view));
        // A new DAO reads the shelf table itself, so books imported anyway would show here.
        assertEquals(0, new WidgetShelfDao(app).getAllshelfbooks().size());
    }
}
