/*
 * Copies a file named as a PDF into a temporary folder, registers it as a shelf book and starts
 * the PDF reader with the intent the shelf builds for it. The test then waits until the activity
 * finishes and checks for the reader's failure toast.
 */
package reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.reader.pdz.PdzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.book.BookUtils;
import study.FollowTest;

/** A shelf book whose file is no PDF: the PDF reader says it failed to open it and closes. */
@RunWith(RobolectricTestRunner.class)
public class BrokenPdfTest {

    @Test
    public void aFileThatIsNoPdfShowsTheReadersMessageAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh temporary directory on each run keeps copies apart, since Files.copy fails when
        // the target already exists.
        File pdf = new File(Files.createTempDirectory("books").toFile(), "torn-notes.pdf");
        Files.copy(Paths.get("src/test/resources/reader/torn-notes.pdf"), pdf.toPath());
        Book book = new Book();
        book.setSsid("p1");
        book.setTitle("torn-notes.pdf");
        book.setBookType(2);
        book.setBookPath(pdf.getAbsolutePath());

        PdzActivity activity = Robolectric.buildActivity(PdzActivity.class,
                BookUtils.createOpenIntentQuietly(true, app, book)).setup().visible().get();
        // The reader finishes only after setup, so the test waits for it instead of checking at
        // once.
        FollowTest.await(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        // showedCustomToast matches the text inside the custom toast's view with this id, so a
        // plain toast with the same text would not pass.
        assertTrue(ShadowToast.showedCustomToast("打开失败!", R.id.cx_widget_toast_text_view));
    }
}
