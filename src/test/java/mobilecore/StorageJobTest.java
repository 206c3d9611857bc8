/*
 * Robolectric tests drive the cache settings screens end to end: they put files in the app's cache
 * folders or import a book onto the shelf, open the cache list or the downloaded-files list, tick
 * the first row, press "Clean up(1)" and confirm the dialog's OK. They then check the rows' sizes,
 * the files on disk and the shelf's records. Two helpers read the screen: one takes a row's size
 * label, the other finds a view by its exact text anywhere under a root view. Every test moves the
 * system clock forward before opening a screen, and the two cache-list tests also tear Glide down
 * first.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.study.settings.cache.CacheActivity;
import com.elnoren.study.settings.cache.CacheFileActivity;
import com.elnoren.study.settings.cache.CacheFileFragment;

import host.ShadowServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Storage (General settings): the system cache and a downloaded book, ticked and cleaned up, leave nothing behind. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class StorageJobTest {

    /**
     * Returns the row's size label, or an empty string while the layout manager has not laid that
     * row out yet, so await predicates can poll it before the list is filled without a null
     * pointer failing them.
     */
    private static String sizeOfRow(RecyclerView list, int row) {
        View item = list.getLayoutManager().findViewByPosition(row);
        return item == null ? "" : ((TextView) item.findViewById(R.id.tv_size)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null when none
     * does; buttons and dialog buttons are reached by their label this way, without their ids. The
     * loop's instanceof check ends the walk at a plain View.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The first row sums the external cache folder and Glide's disk cache folder: 2048 + 1024 =
     * 3072 bytes, shown as "3.00KB", while the Downloads row shows "0KB".
     */
    @Test
    public void theTickedSystemCacheIsClearedAndShowsNothingLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = new File(app.getExternalCacheDir(), "images/page.jpg");
        File glide = new File(app.getCacheDir(), "image_manager_disk_cache/cover.0");
        // Parent folders are made first, because Files.write creates only the file and throws if
        // its folder is missing.
        page.getParentFile().mkdirs();
        glide.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[2048]);
        Files.write(glide.toPath(), new byte[1024]);

        // the click throttle keeps the last tap's time across the tests of a run: this one comes later
        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1000);
        com.bumptech.glide.Glide.tearDown(); // and Glide its instance, made for another test's application and cache
        CacheActivity screen = Robolectric.buildActivity(CacheActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_cache_list);
        // Sizes are worked out off the main thread, so the test polls until both rows show their
        // expected sizes.
        await(() -> sizeOfRow(list, 0).equals("3.00KB") && sizeOfRow(list, 1).equals("0KB"));

        // Ticking one row is expected to turn the bottom button's label into "Clean up(1)"; the
        // test waits for that label before it presses the button.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.cb_select).performClick();
        await(() -> withText(screen.getWindow().getDecorView(), "Clean up(1)") != null);
        withText(screen.getWindow().getDecorView(), "Clean up(1)").performClick();
        // Clean up asks for confirmation first; the OK button is looked up in the latest dialog's
        // window, not in the activity's window.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        await(() -> sizeOfRow(list, 0).equals("0KB"));
        // Both files must be gone, so the one ticked row covers both cache folders.
        assertFalse(page.exists());
        assertFalse(glide.exists());
        // The unticked second row is still there and still titled Downloads after the clean up.
        assertEquals("Downloads", ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * A book is imported onto the shelf through the import screen, then ticked and cleaned on the
     * download list; both its shelf record and its file on disk must go.
     */
    @Test
    public void aTickedDownloadedBookIsClearedFromThePhoneAndTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The import screen is granted write access to external storage before it is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A temporary folder holding one epub is passed as the "path" extra, so the import list
        // has exactly one entry to pick.
        File dir = Files.createTempDirectory("storage-books").toFile();
        Files.copy(Paths.get("src/test/resources/start/first-book.epub"), new File(dir, "first-book.epub").toPath());
        ImportLocalBooksActivity shelfImport = Robolectric.buildActivity(ImportLocalBooksActivity.class,
                new Intent(app, ImportLocalBooksActivity.class).putExtra("path", dir.getAbsolutePath())).setup().get();
        ListView files = shelfImport.findViewById(R.id.lvFiles);
        await(() -> files.getAdapter().getCount() == 1);
        files.performItemClick(null, 0, 0);
        shelfImport.findViewById(R.id.btnImport).performClick();
        // The import finishes in the background; the book's path is read back from the shelf only
        // after the shelf holds it.
        await(() -> new WidgetShelfDao(app).getAllshelfbooks().size() == 1);
        File book = new File(new WidgetShelfDao(app).getAllshelfbooks().get(0).getBookPath());

        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1000);
        // The "download" key under ARG_CACHE_ITEM_KEY opens the file list for downloaded books.
        CacheFileActivity screen = Robolectric.buildActivity(CacheFileActivity.class,
                new Intent(app, CacheFileActivity.class).putExtra(CacheFileFragment.ARG_CACHE_ITEM_KEY, "download")).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_cache_file);
        await(() -> list.getLayoutManager().findViewByPosition(0) != null);
        // The row shows the book's title, not its file name.
        assertEquals("A First Book", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_name)).getText().toString());
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.cb_select).performClick();
        await(() -> withText(screen.getWindow().getDecorView(), "Clean up(1)") != null);
        withText(screen.getWindow().getDecorView(), "Clean up(1)").performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        // The shelf record is removed asynchronously, so the test waits for an empty shelf before
        // it checks the file.
        await(() -> new WidgetShelfDao(app).getAllshelfbooks().isEmpty());
        assertFalse(book.exists());
    }

    /**
     * A file two folders deep under the external cache: the clean up must remove the file and the
     * "images" folder that held it, not only the files.
     */
    @Test
    public void aFolderInAFolderOfTheSystemCacheGoesWithItsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = new File(app.getExternalCacheDir(), "images/thumbs/page.jpg");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[2048]);

        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1000);
        com.bumptech.glide.Glide.tearDown();
        CacheActivity screen = Robolectric.buildActivity(CacheActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_cache_list);
        // 2048 bytes shows as "2.00KB", which counts the file inside the nested "thumbs" folder.
        await(() -> sizeOfRow(list, 0).equals("2.00KB"));

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.cb_select).performClick();
        await(() -> withText(screen.getWindow().getDecorView(), "Clean up(1)") != null);
        withText(screen.getWindow().getDecorView(), "Clean up(1)").performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        await(() -> sizeOfRow(list, 0).equals("0KB"));
        assertFalse(page.exists());
        assertFalse(new File(app.getExternalCacheDir(), "images").exists());
    }

    /**
     * After importing a book, the test plants a file two folders deep in the book's folder, which
     * is named by the book's ssid under the book directory; cleaning the book must remove the
     * whole folder along with the nested file.
     */
    @Test
    public void aBooksFolderWithFoldersInItIsClearedWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("storage-books").toFile();
        Files.copy(Paths.get("src/test/resources/start/first-book.epub"), new File(dir, "first-book.epub").toPath());
        ImportLocalBooksActivity shelfImport = Robolectric.buildActivity(ImportLocalBooksActivity.class,
                new Intent(app, ImportLocalBooksActivity.class).putExtra("path", dir.getAbsolutePath())).setup().get();
        ListView files = shelfImport.findViewById(R.id.lvFiles);
        await(() -> files.getAdapter().getCount() == 1);
        files.performItemClick(null, 0, 0);
        shelfImport.findViewById(R.id.btnImport).performClick();
        await(() -> new WidgetShelfDao(app).getAllshelfbooks().size() == 1);
        String ssid = new WidgetShelfDao(app).getAllshelfbooks().get(0).getSsid();
        // The folder is found by the same ssid the shelf stored, so the planted page sits inside
        // the folder that belongs to this book.
        File bookFolder = new File(BookDirectories.getBookDirectory(app).getDirectory(), ssid);
        File page = new File(bookFolder, "pages/1/page.png");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[1024]);

        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1000);
        CacheFileActivity screen = Robolectric.buildActivity(CacheFileActivity.class,
                new Intent(app, CacheFileActivity.class).putExtra(CacheFileFragment.ARG_CACHE_ITEM_KEY, "download")).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_cache_file);
        await(() -> list.getLayoutManager().findViewByPosition(0) != null);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.cb_select).performClick();
        await(() -> withText(screen.getWindow().getDecorView(), "Clean up(1)") != null);
        withText(screen.getWindow().getDecorView(), "Clean up(1)").performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        await(() -> new WidgetShelfDao(app).getAllshelfbooks().isEmpty());
        assertFalse(page.exists());
        assertFalse(bookFolder.exists());
    }
}
