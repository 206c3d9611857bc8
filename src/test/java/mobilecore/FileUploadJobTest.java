/*
 * Holds two Robolectric tests of uploading books, each signing a new account in through
 * AppLoginFlow and copying a test PDF under the app's external files. Each follows the upload
 * screen's empty-list button to the scan, then the scan result rows into the form. The first
 * checks the form's default title, its refusal of a blank title, and that an upload with title and
 * author is listed. The second uploads 11 books, then on a fresh list checks that scrolling loads
 * page 2, clears hasMore, and that another scroll asks for nothing. Waits poll while advancing the
 * main looper.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.upload.FileUploadFormActivity;
import com.elnoren.mobile.upload.UplaodScanResultActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.account.EmptyAccountListener;

import host.ShadowServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Upload books from this phone: the scan finds a book in the app's files, the form refuses a blank title, and the book
 * uploaded with its title and author is listed among the user's uploads; a list of two pages asks for no page past its
 * last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class FileUploadJobTest {

    @Test
    public void aScannedBookUploadedWithItsTitleIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        manager.loginWithAccount(owner, "upload" + System.nanoTime(), null, "secret1", new EmptyAccountListener());
        await(() -> !manager.isGuest());
        // The file's name becomes the form's default title, as asserted below.
        File book = new File(app.getExternalFilesDir(null), "books/optics-notes.pdf");
        book.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so this needs a fresh files directory.
        Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), book.toPath());

        FileUploadActivity uploads = Robolectric.buildActivity(FileUploadActivity.class).setup().get();
        uploads.findViewById(R.id.btnNocontentUpload).performClick();
        Intent[] found = new Intent[1];
        await(() -> {
            // Advances 200 ms per poll so that the scan's half-second display ends and the result
            // screen is started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the scan's counts stay up half a second
            // getNextStartedActivity removes the intent it returns, so the first one found is kept
            // in the array rather than read again.
            if (found[0] == null) found[0] = shadowOf(uploads).getNextStartedActivity();
            return found[0] != null;
        });
        UplaodScanResultActivity scan = Robolectric.buildActivity(UplaodScanResultActivity.class, found[0]).setup().get();
        scan.findViewById(R.id.vChild).performClick();
        FileUploadFormActivity form = Robolectric.buildActivity(FileUploadFormActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        EditText title = form.findViewById(R.id.editFileTitle);
        // The default title is the scanned file's name.
        assertEquals("optics-notes.pdf", title.getText().toString());
        // A single space counts as blank and must be refused.
        title.setText(" ");
        form.findViewById(R.id.btnStartUpload).performClick();
        await(() -> ShadowToast.showedCustomToast("Enter a title for the book", R.id.cx_widget_toast_text_view));
        // Nothing is started after the refusal, so the form is still the screen in use.
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        title.setText("Optics notes");
        ((EditText) form.findViewById(R.id.editAutor)).setText("Ann Lee");
        form.findViewById(R.id.btnStartUpload).performClick();
        // Waits on the first screen's list, which must pick up the new upload; get(0) below
        // assumes it comes first.
        await(() -> uploads.uploadedFiles.stream().anyMatch(u -> "Optics notes".equals(u.getTitle())));
        assertEquals("Ann Lee", uploads.uploadedFiles.get(0).getAutor());
    }

    @Test
    public void oncePastTheLastPageOfUploadsTheListAsksForNoMore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        manager.loginWithAccount(owner, "pages" + System.nanoTime(), null, "secret1", new EmptyAccountListener());
        await(() -> !manager.isGuest());
        File books = new File(app.getExternalFilesDir(null), "books");
        books.mkdirs();
        for (int i = 1; i <= 11; i++) { // the list counts 10 to a page, so 11 books make two pages
            // Each copy gets its own name, notes-1 to notes-11.
            Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), new File(books, "notes-" + i + ".pdf").toPath());
        }

        FileUploadActivity uploads = Robolectric.buildActivity(FileUploadActivity.class).setup().get();
        uploads.findViewById(R.id.btnNocontentUpload).performClick();
        Intent[] found = new Intent[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (found[0] == null) found[0] = shadowOf(uploads).getNextStartedActivity();
            return found[0] != null;
        });
        UplaodScanResultActivity scan = Robolectric.buildActivity(UplaodScanResultActivity.class, found[0]).setup().get();
        // One row for each of the 11 files found.
        assertEquals(11, scan.itemViews.size());
        for (UplaodScanResultActivity.ScanItemHolder row : scan.itemViews) {
            row.itemView.performClick();
            // Each row opens its own form, and its default title is kept, so the upload needs no
            // typing.
            Robolectric.buildActivity(FileUploadFormActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get()
                    .findViewById(R.id.btnStartUpload).performClick();
        }
        // All 11 must be listed and loading finished before a new screen is opened.
        await(() -> uploads.uploadedFiles.size() == 11 && !uploads.isLoading);

        FileUploadActivity list = Robolectric.buildActivity(FileUploadActivity.class).setup().get();
        await(() -> list.uploadedFiles.size() == 11 && list.hasMore && !list.isLoading);
        list.recordListView.setSelection(11); // scrolled down to the list's end, the second page is asked for
        // Passes once page 2 has loaded, or at once if a third page was asked for; in that case
        // the asserts below fail.
        await(() -> list.pageIndex == 2 && !list.isLoading || list.pageIndex > 2); // or it has gone on to a third
        assertEquals(false, list.hasMore);
        list.recordListView.setSelection(11); // and scrolled there again, nothing more is asked for
        // Gives a wrongly asked-for page 500 ms to show up in pageIndex or in the list size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, list.pageIndex);
        assertEquals(11, list.uploadedFiles.size());
    }
}
